package com.ixvatra.xworld.yijie;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int GalneniaInputBackground=0x7f050000;
    }
    public static final class drawable {
        public static final int app_banner=0x7f020000;
        public static final int app_icon=0x7f020001;
        public static final int custom_checkbox=0x7f020002;
        public static final int sfonlie_splash_image_0=0x7f020003;
        public static final int xy_activity_background=0x7f020004;
        public static final int xy_alipay_icon=0x7f020005;
        public static final int xy_back_btn=0x7f020006;
        public static final int xy_change_password_btn=0x7f020007;
        public static final int xy_changeaccount_btn=0x7f020008;
        public static final int xy_checkbox_checked=0x7f020009;
        public static final int xy_checkbox_unchecked=0x7f02000a;
        public static final int xy_close_btn=0x7f02000b;
        public static final int xy_forgot_btn=0x7f02000c;
        public static final int xy_get_verification_btn=0x7f02000d;
        public static final int xy_input_blank=0x7f02000e;
        public static final int xy_login_background=0x7f02000f;
        public static final int xy_login_btn=0x7f020010;
        public static final int xy_logo=0x7f020011;
        public static final int xy_mid_line=0x7f020012;
        public static final int xy_password_icon=0x7f020013;
        public static final int xy_phone_number_icon=0x7f020014;
        public static final int xy_product_display_blank=0x7f020015;
        public static final int xy_register_btn=0x7f020016;
        public static final int xy_register_page_btn=0x7f020017;
        public static final int xy_verification_icon=0x7f020018;
        public static final int xy_wxpay_icon=0x7f020019;
    }
    public static final class id {
        public static final int Account=0x7f07000c;
        public static final int AccountInput=0x7f07000d;
        public static final int AccountInputBlank=0x7f07000b;
        public static final int AccountInput_layer=0x7f07000a;
        public static final int AliPayButton_layer=0x7f07002b;
        public static final int AliPay_Button=0x7f07002c;
        public static final int AliPay_Text=0x7f07002d;
        public static final int AutoLoginAccount=0x7f070006;
        public static final int AutoLoginAccountText=0x7f070005;
        public static final int AutoLoginCheckBox=0x7f070012;
        public static final int AutoLoginText=0x7f070007;
        public static final int Back=0x7f070020;
        public static final int Close=0x7f070017;
        public static final int GetVerification_btn=0x7f07001d;
        public static final int Login_btn=0x7f070013;
        public static final int Mid_Line=0x7f070014;
        public static final int NewAccountInput=0x7f070018;
        public static final int NewPasswordInput=0x7f07001e;
        public static final int Password=0x7f070010;
        public static final int PasswordInput=0x7f070011;
        public static final int PasswordInputBlank=0x7f07000f;
        public static final int PasswordInput_layer=0x7f07000e;
        public static final int PayButton_layer=0x7f070029;
        public static final int PaySelect_Text=0x7f07002a;
        public static final int ProductDisplayBlank=0x7f070025;
        public static final int ProductDisplayText=0x7f070026;
        public static final int ProductDisplay_layer=0x7f070024;
        public static final int ProductName=0x7f070027;
        public static final int ProductPrice=0x7f070028;
        public static final int UserAgreementCheckBox=0x7f070021;
        public static final int UserAgreement_btn=0x7f070022;
        public static final int Verification=0x7f07001b;
        public static final int VerificationInput=0x7f07001c;
        public static final int VerificationInputBlank=0x7f07001a;
        public static final int VerificationInput_layer=0x7f070019;
        public static final int WxPayButton_layer=0x7f07002e;
        public static final int WxPay_Button=0x7f07002f;
        public static final int WxPay_Text=0x7f070030;
        public static final int galneniaInputDialogAcceptButton=0x7f070001;
        public static final int galneniaInputDialogInputText=0x7f070000;
        public static final int button_layer=0x7f070008;
        public static final int changeaccount_btn=0x7f070009;
        public static final int changepassword_btn=0x7f07001f;
        public static final int forgotpassword=0x7f070016;
        public static final int input_layer=0x7f070004;
        public static final int newregister_btn=0x7f070023;
        public static final int newregisterpage=0x7f070015;
        public static final int title=0x7f070003;
        public static final int title_layer=0x7f070002;
    }
    public static final class layout {
        public static final int galnenia_input_dialog_layout=0x7f030000;
        public static final int xy_account_list=0x7f030001;
        public static final int xy_login_auto=0x7f030002;
        public static final int xy_login_main=0x7f030003;
        public static final int xy_login_password=0x7f030004;
        public static final int xy_login_register=0x7f030005;
        public static final int xy_pay_main=0x7f030006;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int xy_description_account=0x7f06000e;
        public static final int xy_description_account_new=0x7f06000f;
        public static final int xy_description_autologin=0x7f060013;
        public static final int xy_description_forgetpassword=0x7f060017;
        public static final int xy_description_loginingaccount=0x7f060018;
        public static final int xy_description_loginingtext=0x7f060019;
        public static final int xy_description_password=0x7f060010;
        public static final int xy_description_password_new=0x7f060011;
        public static final int xy_description_readcheckbox=0x7f060014;
        public static final int xy_description_register=0x7f060016;
        public static final int xy_description_useragreement=0x7f060015;
        public static final int xy_description_verifycode=0x7f060012;
        public static final int xy_error=0x7f06000d;
        public static final int xy_error_accounterror=0x7f060007;
        public static final int xy_error_accountexist=0x7f060004;
        public static final int xy_error_accountpassword=0x7f060003;
        public static final int xy_error_accountpasswordlength=0x7f060002;
        public static final int xy_error_auth=0x7f060008;
        public static final int xy_error_device=0x7f06000c;
        public static final int xy_error_mailexist=0x7f060006;
        public static final int xy_error_mobileexist=0x7f060005;
        public static final int xy_error_server=0x7f06000b;
        public static final int xy_error_useragreement=0x7f06000a;
        public static final int xy_error_verificationformat=0x7f060009;
        public static final int xy_get_verification_result_fail=0x7f060022;
        public static final int xy_get_verification_result_success=0x7f060021;
        public static final int xy_pay_ali_text=0x7f06001b;
        public static final int xy_pay_order_generating=0x7f060020;
        public static final int xy_pay_result_fail=0x7f06001f;
        public static final int xy_pay_result_success=0x7f06001e;
        public static final int xy_pay_select_text=0x7f06001d;
        public static final int xy_pay_wx_text=0x7f06001c;
        public static final int xy_product_display_text=0x7f06001a;
        public static final int zy_class_name=0x7f060001;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f040000;
        public static final int GalneniaAlertDialog=0x7f040003;
        public static final int GalneniaEditText=0x7f040002;
        public static final int GalneniaInputDialog=0x7f040001;
        public static final int CustomCheckBox=0x7f040004;
        public static final int UnityThemeSelector=0x7f040005;
    }
}
