/*
 * Names the string keys and values shared by the xiaoyou SDK classes. These include intent extras
 * between IxvatraAuthPaySdk and SdkActivity, resource names looked up at run time, server paths,
 * local file names and Alipay settings. Changing a value changes what each side must agree on.
 */
package com.ixvatra.xiaoyouauthpaysdk.utils;

public class XY_Constants {

	// SdkActivity extras
	public static final String IXVATRA_ACTIVITY_FUNCTION = "function";
	/**
	 * These are the values of IXVATRA_ACTIVITY_FUNCTION. IxvatraAuthPaySdk.login sends the first
	 * and Pay sends the second, and SdkActivity reads them to pick its screen.
	 */
	public static final String IXVATRA_ACTIVITY_LOGIN = "login";
	public static final String IXVATRA_ACTIVITY_PAY = "pay";
	/**
	 * Pay fills these extras from its own arguments. The price is a string, and the key spelling
	 * of the description must match what SdkActivity reads.
	 */
	public static final String IXVATRA_ACTIVITY_ORDER_ID = "orderid";
	public static final String IXVATRA_ACTIVITY_PRODUCT_NAME = "productname";
	public static final String IXVATRA_ACTIVITY_PRODUCTDESCRIBTION = "productdescribtion";
	public static final String IXVATRA_ACTIVITY_PRICE = "price";

	// Resources (looked up by name)
	public static final String IXVATRA_LAYOUT_DEF_TYPE = "layout";
	/**
	 * These must equal Android's resource type names, because resources are found by name and
	 * type.
	 */
	public static final String IXVATRA_ID_DEF_TYPE = "id";
	public static final String IXVATRA_STRING_DEF_TYPE = "string";

	/**
	 * These layout names must match the layout files in the app's resources exactly.
	 */
	public static final String IXVATRA_LAYOUT_NAME_AUTOLOGIN = "xy_login_auto";
	public static final String IXVATRA_LAYOUT_NAME_LOGIN_MAIN = "xy_login_main";
	public static final String IXVATRA_LAYOUT_NAME_LOGIN_REGISTER = "xy_login_register";
	public static final String IXVATRA_LAYOUT_NAME_LOGIN_FORGOTPASSWORD = "xy_login_password";
	public static final String IXVATRA_LAYOUT_NAME_PAY_MAIN = "xy_pay_main";
	public static final String IXVATRA_LAYOUT_NAME_ACCOUNT_LIST = "xy_account_list";

	/**
	 * These view ids are case-sensitive and mixed in style, for example Login_btn and
	 * AliPay_Button. Each one must match the id in the layouts word for word.
	 */
	public static final String IXVATRA_ID_CHANGE_ACCOUNT_BTN = "changeaccount_btn";
	public static final String IXVATRA_ID_NEW_REGISTER_BTN = "newregister_btn";
	public static final String IXVATRA_ID_CHANGE_PASSWORD_BTN = "changepassword_btn";
	public static final String IXVATRA_ID_LOGIN_BTN = "Login_btn";
	public static final String IXVATRA_ID_NEW_REGISTER_PAGE = "newregisterpage";
	public static final String IXVATRA_ID_FORGOTPASSWORD_PAGE = "forgotpassword";
	public static final String IXVATRA_ID_GET_VERIFICATION_BTN = "GetVerification_btn";
	public static final String IXVATRA_ID_ALI_PAY_BTN = "AliPay_Button";
	public static final String IXVATRA_ID_WX_PAY_BTN = "WxPay_Button";
	public static final String IXVATRA_ID_CLOSE_BTN = "Close";
	public static final String IXVATRA_ID_BACK_BTN = "Back";
	public static final String IXVATRA_ID_PRODUCTNAME = "ProductName";
	public static final String IXVATRA_ID_PRODUCT_PRICE = "ProductPrice";
	public static final String IXVATRA_ID_AUTO_LOGIN_ACCOUNT = "AutoLoginAccount";
	public static final String IXVATRA_ID_ACCOUNT_INPUT = "AccountInput";
	public static final String IXVATRA_ID_PASSWORD_INPUT = "PasswordInput";
	public static final String IXVATRA_ID_NEW_ACCOUNT_INPUT = "NewAccountInput";
	public static final String IXVATRA_ID_NEW_PASSWORD_INPUT = "NewPasswordInput";
	public static final String IXVATRA_ID_VERICATION_INPUT = "VerificationInput";
	public static final String IXVATRA_ID_AUTO_LOGIN_CHECK = "AutoLoginCheckBox";
	public static final String IXVATRA_ID_USER_AGREEMENT_CHECK = "UserAgreementCheckBox";

	/**
	 * These are string resource names for the messages shown to the user. A name with no matching
	 * string resource is not found at run time.
	 */
	public static final String IXVATRA_STRING_ERROR_ERROR = "xy_error";
	public static final String IXVATRA_STRING_ERROR_ACCOUNT_AUTH = "xy_error_auth";
	public static final String IXVATRA_STRING_ERROR_ACCOUNT_DEVICE = "xy_error_device";
	public static final String IXVATRA_STRING_ERROR_ACCOUNT_ERROR = "xy_error_accounterror";
	public static final String IXVATRA_STRING_ERROR_ACCOUNT_EXIST = "xy_error_accountexist";
	public static final String IXVATRA_STRING_ERROR_ACCOUNT_PASSWORD = "xy_error_accountpassword";
	public static final String IXVATRA_STRING_ERROR_ACCOUNT_PASSWORD_LENGTH = "xy_error_accountpasswordlength";
	public static final String IXVATRA_STRING_ERROR_ACCOUNT_SERVER = "xy_error_server";
	public static final String IXVATRA_STRING_ERROR_MAIL_EXIST = "xy_error_mailexist";
	public static final String IXVATRA_STRING_ERROR_MOBLIE_EXIST = "xy_error_mobileexist";
	public static final String IXVATRA_STRING_ERROR_USERAGREEMENT = "xy_error_useragreement";
	public static final String IXVATRA_STRING_ERROR_VERIFICATION_FORMAT = "xy_error_verificationformat";
	public static final String IXVATRA_STRING_GET_VERIFICATION_RESULT_SUCCESS = "xy_get_verification_result_success";
	public static final String IXVATRA_STRING_GET_VERIFICATION_RESULT_FAIL = "xy_get_verification_result_fail";
	public static final String IXVATRA_STRING_PAY_ORDER_GENERATING = "xy_pay_order_generating";
	public static final String IXVATRA_STRING_PAY_RESULT_SUCCESS = "xy_pay_result_success";
	public static final String IXVATRA_STRING_PAY_RESULT_FAIL = "xy_pay_result_fail";

	// Account server
	public static final String IXVATRA_SERVER_URL = "https://account.xiaoyou.example/";
	/**
	 * The paths are relative to IXVATRA_SERVER_URL, which ends with '/', so joining them needs no
	 * extra separator. The pay paths sit beside the api paths on the same server.
	 */
	public static final String IXVATRA_SERVER_API_REGISTER = "api/register";
	public static final String IXVATRA_SERVER_API_LOGIN = "api/login";
	public static final String IXVATRA_SERVER_API_VALIDATE = "api/validate";
	public static final String IXVATRA_SERVER_API_GET_VERIFICATION = "api/verifycode";
	public static final String IXVATRA_SERVER_API_CHANGE_PASSWORD = "api/changepassword";
	public static final String IXVATRA_SERVER_API_WX_ORDER = "pay/wx_unifiedorder";
	public static final String IXVATRA_SERVER_API_ALI_SIGN = "pay/ali_sign";
	/**
	 * When used as a CryptAES key, its UTF-8 byte length has to stay 16, 24 or 32.
	 */
	public static final String IXVATRA_ENCRYPTION_KEY = "XyQarlFgyBwuHwa2";

	// Local files: token and accounts under xiaoyou/ in the app's files, config beside them
	public static final String IXVATRA_PATH = "/xiaoyou/";
	/**
	 * These file names go under IXVATRA_PATH. That path starts and ends with '/', so it can sit
	 * between a directory path and a file name.
	 */
	public static final String IXVATRA_TOKEN_FILE = "xy_token";
	public static final String IXVATRA_ACCOUNT_FILE = "xy_account";
	public static final String IXVATRA_GAME_CONFIG_FILE = "xy_config";
	/**
	 * A setting name tied to the game config file.
	 */
	public static final String IXVATRA_GAME_CONFIG_AUTOLOGIN = "autologin";

	// Alipay
	public static final int IXVATRA_ALI_SDK_PAY_FLAG = 1;
	/**
	 * Fixed Alipay order settings, kept as strings. The notify address is on the same server as
	 * the account API.
	 */
	public static final String IXVATRA_ALI_PARTNER = "2088000000000001";
	public static final String IXVATRA_ALI_SELLER = "pay@xiaoyou.example";
	public static final String IXVATRA_ALI_NOTIFY_URL = "https://account.xiaoyou.example/pay/ali_notify";
}
