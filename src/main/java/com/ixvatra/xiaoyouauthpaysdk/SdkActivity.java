/*
 * Runs a full-screen login, registration, password-reset and payment flow for a Unity game, driven
 * by one integer state field. onCreate reads the intent extras and starts either the login flow or
 * the pay flow. Every screen change goes through setState, which inflates a layout looked up by
 * resource name and calls setContentElement to rebind and disable all widgets, then re-enables
 * only the widgets the new state uses. Button handlers check the input, pass the request to
 * IxvatraAuthPayUtils and move to a matching *_RUNNING state. The public result callbacks then
 * either return to the editable state or move to STATE_OFFFOCUS, which finishes the activity.
 */
package com.ixvatra.xiaoyouauthpaysdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;
import com.galnenia.chinasdk.utils.Debug;
import com.ixvatra.xiaoyouauthpaysdk.utils.XY_Constants;
import com.ixvatra.xiaoyouauthpaysdk.utils.IxvatraAuthPayUtils;

import java.util.ArrayList;

/**
 * Every widget field points into whichever layout is currently shown, so each one is reassigned,
 * and may become null, whenever setContentElement runs.
 */
public class SdkActivity extends Activity {

	/**
	 * STATE_OFFFOCUS is both the starting value and the terminal state: entering it from any other
	 * state finishes the activity. Each *_RUNNING state is entered right after a request is handed
	 * to IxvatraAuthPayUtils, and a result callback moves the activity out of it.
	 */
	private static final int STATE_OFFFOCUS = 0;
	private static final int STATE_AUTOLOGIN_RUNNING = 1;
	private static final int STATE_LOGIN = 2;
	private static final int STATE_LOGIN_RUNNING = 3;
	private static final int STATE_REGISTER = 4;
	private static final int STATE_REGISTER_RUNNING = 5;
	private static final int STATE_FORGOTPASSWORD = 6;
	private static final int STATE_FORGOTPASSWORD_RUNNING = 7;
	private static final int STATE_PAY = 8;
	private static final int STATE_PAY_RUNNING = 9;
	/**
	 * STATE_CANCEL is transient: setState reports the cancel and immediately moves on to
	 * STATE_OFFFOCUS, so m_iCurrentState never rests at this value.
	 */
	private static final int STATE_CANCEL = 10;

	/**
	 * The length limits are inclusive. An account must have 6 to 12 characters, so "abcde" (5) is
	 * rejected and "abcdef" (6) passes. A password must have 6 to 20 characters. Nothing in this
	 * class changes these values.
	 */
	private static int ACCOUNT_MIN_LENGTH = 6;
	private static int ACCOUNT_MAX_LENGTH = 12;
	private static int PASSWORD_MIN_LENGTH = 6;
	private static int PASSWORD_MAX_LENGTH = 20;

	/**
	 * setState ignores a request equal to this value, so a state is never entered twice in a row
	 * and its layout is not re-inflated.
	 */
	private int m_iCurrentState = STATE_OFFFOCUS;

	private ImageButton m_ChangeAccount_btn;
	private ImageButton m_Register_btn;
	private ImageButton m_ChangePassword_btn;
	private ImageButton m_Login_btn;
	private ImageButton m_NewRegisterPage_btn;
	private ImageButton m_ForgotPasswordPage_btn;
	private ImageButton m_GetVerification_btn;
	private ImageButton m_Ali_Pay_btn;
	private ImageButton m_Wx_Pay_btn;
	private ImageButton m_Close_btn;
	private ImageButton m_Back_btn;

	private EditText m_AccountInput;
	private EditText m_PasswordInput;
	private EditText m_NewAccountInput;
	private EditText m_NewPasswordInput;
	private EditText m_VerificationInput;

	private TextView m_Pay_Product_Name_Text;
	private TextView m_Pay_Price_Text;
	private TextView m_AutoLogin_UserAccount_Text;

	/**
	 * Holds the intent extras read in onCreate. The pay screen and pay handlers read the order id,
	 * product name, description and price from here, and onPaySuccess reads them again for its
	 * result string.
	 */
	private Bundle m_bundle;
	/**
	 * Set by the pay button handlers before the request is sent, and appended as the last field of
	 * the string passed to Unity in onPaySuccess.
	 */
	private String m_PayType;
	/**
	 * Holds the last account typed into a login, register or reset form, or sent with a
	 * verification request. setState fills it back into the account field when returning to LOGIN,
	 * REGISTER or FORGOTPASSWORD, so a failed attempt keeps the account the user entered.
	 */
	private String m_sAccount;

	/**
	 * The verification throttle lives in fields that survive setState. A request made on the
	 * register screen therefore also blocks requests on the reset screen until the 60 s timer
	 * clears the flag.
	 */
	private Handler m_AllowVerificationHandler;
	private Boolean m_bAllowVerification = true;

	/**
	 * The auto-login poll uses these fields: the flag is set by onLoginSuccess, and the timer
	 * counts up in 500 ms steps.
	 */
	private Handler m_AutoLoginWaitHandler;
	private Boolean m_bAutoLoginResult = false;
	private int m_AutoLoginWaitTimer = 0;

	// Polls every 500 ms; finishes once auto-login succeeded and at least 2 s have passed.
	private void AutoLoginWait() {
		// Both values are reset on every call, so an earlier result cannot end a new wait.
		// Example: a result arriving at 700 ms is first seen at the 1000 ms poll. That poll and
		// the 1500 ms poll repost, because less than 2000 ms has passed, and the 2000 ms poll
		// finishes the activity. A result arriving at 3200 ms ends the wait at the 3500 ms poll.
		m_bAutoLoginResult = false;
		m_AutoLoginWaitTimer = 0;
		m_AutoLoginWaitHandler = new Handler();
		m_AutoLoginWaitHandler.postDelayed(new Runnable() {
			public void run() {
				m_AutoLoginWaitTimer += 500;
				if (m_bAutoLoginResult && (m_AutoLoginWaitTimer >= 2000)) {
					IxvatraAuthPayUtils.InformLoginSuccess();
					setState(STATE_OFFFOCUS);
				} else {
					// Without a result the poll reposts itself with no upper bound. It only stops
					// when setContentElement clears the handler, which happens on any state
					// change, for example when onLoginFail moves to STATE_LOGIN.
					m_AutoLoginWaitHandler.postDelayed(this, 500);
				}
			}
		}, 500);
	}

	/**
	 * Called by the 60 s timer posted in onGetVerificationBtnClick to allow verification requests
	 * again.
	 */
	private void AllowVerification(Boolean bAllow) {
		m_bAllowVerification = bAllow;
		Debug.Log("AllowVerification m_bAllowVerification = "
				+ m_bAllowVerification);
	}

	/**
	 * Acts only from the initial state. When IxvatraAuthPayUtils.AutoLogin(this) returns true, the
	 * auto-login screen is shown and the 2 s poll starts. Otherwise the manual login form is
	 * shown.
	 */
	private void Login() {
		if (m_iCurrentState == STATE_OFFFOCUS) {
			if (IxvatraAuthPayUtils.AutoLogin(this)) {
				setState(STATE_AUTOLOGIN_RUNNING);
				AutoLoginWait();
			} else {
				setState(STATE_LOGIN);
			}
		}

	}

	/**
	 * Acts only from the initial state and shows the pay screen. The order data already sits in
	 * m_bundle.
	 */
	private void pay() {
		if (m_iCurrentState == STATE_OFFFOCUS) {
			setState(STATE_PAY);
		}
	}

	/**
	 * The new value is stored before branching, so nested calls (STATE_CANCEL moving on to
	 * STATE_OFFFOCUS) compare against it. Editable states inflate a layout, bind it and re-enable
	 * their own widgets. Running states keep the current layout and only call setContentElement,
	 * which disables every bound widget and enables none, so the form stays locked until a
	 * callback changes the state again.
	 */
	private void setState(int state) {
		if (m_iCurrentState == state)
			return;

		m_iCurrentState = state;

		if (m_iCurrentState == STATE_OFFFOCUS) {
			// Binding again before finish() clears the pending auto-login poll and disables the
			// widgets, so no click or poll acts while the activity is closing.
			setContentElement();
			finish();
		}

		else if (m_iCurrentState == STATE_AUTOLOGIN_RUNNING) {
			// The layout id is looked up by name at run time with getIdentifier, which is why
			// setContentElement must run after setContentView: findViewById searches only the
			// layout that was just set.
			setContentView(getResources().getIdentifier(
					XY_Constants.IXVATRA_LAYOUT_NAME_AUTOLOGIN,
					XY_Constants.IXVATRA_LAYOUT_DEF_TYPE, getPackageName()));
			setContentElement();

			// On this screen only the change-account button is enabled. The user can leave the
			// wait only through it, which goes to STATE_LOGIN.
			if (m_ChangeAccount_btn != null)
				m_ChangeAccount_btn.setEnabled(true);

			if (m_AutoLogin_UserAccount_Text != null)
				m_AutoLogin_UserAccount_Text.setText(IxvatraAuthPayUtils
						.getUserAccount());
		}

		else if (m_iCurrentState == STATE_LOGIN) {
			setContentView(getResources().getIdentifier(
					XY_Constants.IXVATRA_LAYOUT_NAME_LOGIN_MAIN,
					XY_Constants.IXVATRA_LAYOUT_DEF_TYPE, getPackageName()));
			setContentElement();

			if (m_Login_btn != null)
				m_Login_btn.setEnabled(true);

			if (m_NewRegisterPage_btn != null)
				m_NewRegisterPage_btn.setEnabled(true);

			if (m_ForgotPasswordPage_btn != null)
				m_ForgotPasswordPage_btn.setEnabled(true);

			// Fills in the account from the last attempt. The password field is left empty after
			// re-inflation.
			if (m_AccountInput != null) {
				m_AccountInput.setEnabled(true);
				m_AccountInput.setText(m_sAccount);
			}

			if (m_PasswordInput != null)
				m_PasswordInput.setEnabled(true);

			if (m_Close_btn != null)
				m_Close_btn.setEnabled(true);

		}

		else if (m_iCurrentState == STATE_LOGIN_RUNNING) {
			// No new layout is inflated, so the form the user filled stays on screen but locked
			// while the login request runs.
			setContentElement();
		}

		else if (m_iCurrentState == STATE_REGISTER) {
			setContentView(getResources().getIdentifier(
					XY_Constants.IXVATRA_LAYOUT_NAME_LOGIN_REGISTER,
					XY_Constants.IXVATRA_LAYOUT_DEF_TYPE, getPackageName()));
			setContentElement();

			if (m_Register_btn != null)
				m_Register_btn.setEnabled(true);

			if (m_GetVerification_btn != null)
				m_GetVerification_btn.setEnabled(true);

			// The register and reset layouts share the new-account, new-password and verification
			// ids, so the same fields and prefill logic serve both.
			if (m_NewAccountInput != null) {
				m_NewAccountInput.setEnabled(true);
				m_NewAccountInput.setText(m_sAccount);
			}

			if (m_NewPasswordInput != null) {
				m_NewPasswordInput.setEnabled(true);
			}

			if (m_VerificationInput != null)
				m_VerificationInput.setEnabled(true);

			if (m_Back_btn != null)
				m_Back_btn.setEnabled(true);
		}

		else if (m_iCurrentState == STATE_REGISTER_RUNNING) {
			setContentElement();
		}

		else if (m_iCurrentState == STATE_FORGOTPASSWORD) {
			// The reset screen enables the change-password button instead of the register button.
			// The rest of its widgets are the same as on the register screen.
			Debug.Log("setState = STATE_FORGOTPASSWORD");
			setContentView(getResources().getIdentifier(
					XY_Constants.IXVATRA_LAYOUT_NAME_LOGIN_FORGOTPASSWORD,
					XY_Constants.IXVATRA_LAYOUT_DEF_TYPE, getPackageName()));
			setContentElement();

			if (m_ChangePassword_btn != null)
				m_ChangePassword_btn.setEnabled(true);

			if (m_GetVerification_btn != null)
				m_GetVerification_btn.setEnabled(true);

			if (m_NewAccountInput != null) {
				m_NewAccountInput.setEnabled(true);
				m_NewAccountInput.setText(m_sAccount);
			}

			if (m_NewPasswordInput != null)
				m_NewPasswordInput.setEnabled(true);

			if (m_VerificationInput != null)
				m_VerificationInput.setEnabled(true);

			if (m_Back_btn != null)
				m_Back_btn.setEnabled(true);
		}

		else if (m_iCurrentState == STATE_FORGOTPASSWORD_RUNNING) {
			setContentElement();
		}

		else if (m_iCurrentState == STATE_PAY) {
			setContentView(getResources().getIdentifier(
					XY_Constants.IXVATRA_LAYOUT_NAME_PAY_MAIN,
					XY_Constants.IXVATRA_LAYOUT_DEF_TYPE, getPackageName()));
			setContentElement();

			// Product name and price are shown as received in the extras, with no formatting.
			if (m_Pay_Product_Name_Text != null)
				m_Pay_Product_Name_Text.setText(m_bundle
						.getString(XY_Constants.IXVATRA_ACTIVITY_PRODUCT_NAME));

			if (m_Pay_Price_Text != null)
				m_Pay_Price_Text.setText(m_bundle
						.getString(XY_Constants.IXVATRA_ACTIVITY_PRICE));

			if (m_Ali_Pay_btn != null)
				m_Ali_Pay_btn.setEnabled(true);

			if (m_Wx_Pay_btn != null)
				m_Wx_Pay_btn.setEnabled(true);

			if (m_Close_btn != null)
				m_Close_btn.setEnabled(true);

		}

		else if (m_iCurrentState == STATE_PAY_RUNNING) {
			setContentElement();
		}

		else if (m_iCurrentState == STATE_CANCEL) {
			// Both the close button and back on the pay screen arrive here. The cancel is reported
			// once, and then the activity finishes through STATE_OFFFOCUS.
			IxvatraAuthPayUtils.UserCancel("User Canceled");
			setState(STATE_OFFFOCUS);
		}
	}

	/**
	 * Rebinds every widget field from the current layout, attaches its click handler and disables
	 * it. setState then enables only what the current state needs. A widget absent from this
	 * layout leaves its field null, which is why later code checks the fields for null before use.
	 */
	private void setContentElement() {
		// The auto-login poll is dropped on every state change; the 60 s verification timer runs on.
		if (m_AutoLoginWaitHandler != null) {
			m_AutoLoginWaitHandler.removeCallbacksAndMessages(null);
		}

		// Each lookup resolves an id by name at run time. An id missing from the current layout
		// gives null from findViewById, and the guarded block is then skipped.
		m_ChangeAccount_btn = (ImageButton) findViewById(getResources()
				.getIdentifier(XY_Constants.IXVATRA_ID_CHANGE_ACCOUNT_BTN,
						XY_Constants.IXVATRA_ID_DEF_TYPE, getPackageName()));
		if (m_ChangeAccount_btn != null) {
			m_ChangeAccount_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onChangeAccountBtnClick();
				}
			});

			m_ChangeAccount_btn.setEnabled(false);
		}

		m_Register_btn = (ImageButton) findViewById(getResources()
				.getIdentifier(XY_Constants.IXVATRA_ID_NEW_REGISTER_BTN,
						XY_Constants.IXVATRA_ID_DEF_TYPE, getPackageName()));
		if (m_Register_btn != null) {
			m_Register_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onRegisterBtnClick();
				}
			});

			m_Register_btn.setEnabled(false);
		}

		m_ChangePassword_btn = (ImageButton) findViewById(getResources()
				.getIdentifier(XY_Constants.IXVATRA_ID_CHANGE_PASSWORD_BTN,
						XY_Constants.IXVATRA_ID_DEF_TYPE, getPackageName()));
		if (m_ChangePassword_btn != null) {
			m_ChangePassword_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onChangePasswordBtnClick();
				}
			});

			m_ChangePassword_btn.setEnabled(false);
		}

		m_Login_btn = (ImageButton) findViewById(getResources()
				.getIdentifier(XY_Constants.IXVATRA_ID_LOGIN_BTN,
						XY_Constants.IXVATRA_ID_DEF_TYPE, getPackageName()));
		if (m_Login_btn != null) {
			m_Login_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onLoginBtnClick();
				}
			});

			m_Login_btn.setEnabled(false);

			// The saved accounts are attached as suggestions only when the login button exists,
			// that is, on the login layout. A threshold of 1 shows suggestions after the first
			// typed character.
			ArrayList<String> account_list = IxvatraAuthPayUtils
					.CheckLocalAccount();
			if (!account_list.isEmpty()) {
				ArrayAdapter adapter = new ArrayAdapter<String>(this,
						getResources().getIdentifier(
								XY_Constants.IXVATRA_LAYOUT_NAME_ACCOUNT_LIST,
								XY_Constants.IXVATRA_LAYOUT_DEF_TYPE,
								getPackageName()),
						account_list);

				// This uses the same id as m_AccountInput, viewed as an AutoCompleteTextView so
				// that an adapter can be set on it.
				AutoCompleteTextView login_accountinput = (AutoCompleteTextView) findViewById(getResources()
						.getIdentifier(XY_Constants.IXVATRA_ID_ACCOUNT_INPUT,
								XY_Constants.IXVATRA_ID_DEF_TYPE,
								getPackageName()));
				login_accountinput.setAdapter(adapter);
				login_accountinput.setThreshold(1);
			}

		}

		m_NewRegisterPage_btn = (ImageButton) findViewById(getResources()
				.getIdentifier(XY_Constants.IXVATRA_ID_NEW_REGISTER_PAGE,
						XY_Constants.IXVATRA_ID_DEF_TYPE, getPackageName()));
		if (m_NewRegisterPage_btn != null) {
			m_NewRegisterPage_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onNewRegisterPageBtnClick();
				}
			});

			m_NewRegisterPage_btn.setEnabled(false);
		}

		m_ForgotPasswordPage_btn = (ImageButton) findViewById(getResources()
				.getIdentifier(XY_Constants.IXVATRA_ID_FORGOTPASSWORD_PAGE,
						XY_Constants.IXVATRA_ID_DEF_TYPE, getPackageName()));
		if (m_ForgotPasswordPage_btn != null) {
			m_ForgotPasswordPage_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onForgotPasswordPageBtnClick();
				}
			});

			m_ForgotPasswordPage_btn.setEnabled(false);
		}

		m_GetVerification_btn = (ImageButton) findViewById(getResources()
				.getIdentifier(XY_Constants.IXVATRA_ID_GET_VERIFICATION_BTN,
						XY_Constants.IXVATRA_ID_DEF_TYPE, getPackageName()));
		if (m_GetVerification_btn != null) {
			m_GetVerification_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onGetVerificationBtnClick();
				}
			});

			m_GetVerification_btn.setEnabled(false);
		}

		m_Ali_Pay_btn = (ImageButton) findViewById(getResources()
				.getIdentifier(XY_Constants.IXVATRA_ID_ALI_PAY_BTN,
						XY_Constants.IXVATRA_ID_DEF_TYPE, getPackageName()));
		if (m_Ali_Pay_btn != null) {
			m_Ali_Pay_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onAliPayBtnClick();
				}
			});

			m_Ali_Pay_btn.setEnabled(false);
		}

		m_Wx_Pay_btn = (ImageButton) findViewById(getResources()
				.getIdentifier(XY_Constants.IXVATRA_ID_WX_PAY_BTN,
						XY_Constants.IXVATRA_ID_DEF_TYPE, getPackageName()));
		if (m_Wx_Pay_btn != null) {
			m_Wx_Pay_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onWxPayBtnClick();
				}
			});

			m_Wx_Pay_btn.setEnabled(false);
		}

		m_Close_btn = (ImageButton) findViewById(getResources()
				.getIdentifier(XY_Constants.IXVATRA_ID_CLOSE_BTN,
						XY_Constants.IXVATRA_ID_DEF_TYPE, getPackageName()));
		if (m_Close_btn != null) {
			m_Close_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Close cancels from whichever screen shows it (login or pay), ending the flow
					// with IxvatraAuthPayUtils.UserCancel.
					setState(STATE_CANCEL);
				}
			});

			m_Close_btn.setEnabled(false);
		}

		m_Back_btn = (ImageButton) findViewById(getResources()
				.getIdentifier(XY_Constants.IXVATRA_ID_BACK_BTN,
						XY_Constants.IXVATRA_ID_DEF_TYPE, getPackageName()));
		if (m_Back_btn != null) {
			m_Back_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The on-screen back button reuses the hardware back-key logic, so both behave
					// the same in every state.
					onKeyDown(KeyEvent.KEYCODE_BACK, null);
				}
			});

			m_Back_btn.setEnabled(false);
		}

		m_Pay_Product_Name_Text = (TextView) findViewById(getResources()
				.getIdentifier(XY_Constants.IXVATRA_ID_PRODUCTNAME,
						XY_Constants.IXVATRA_ID_DEF_TYPE, getPackageName()));

		m_Pay_Price_Text = (TextView) findViewById(getResources()
				.getIdentifier(XY_Constants.IXVATRA_ID_PRODUCT_PRICE,
						XY_Constants.IXVATRA_ID_DEF_TYPE, getPackageName()));

		m_AutoLogin_UserAccount_Text = (TextView) findViewById(getResources()
				.getIdentifier(XY_Constants.IXVATRA_ID_AUTO_LOGIN_ACCOUNT,
						XY_Constants.IXVATRA_ID_DEF_TYPE, getPackageName()));

		m_AccountInput = (EditText) findViewById(getResources()
				.getIdentifier(XY_Constants.IXVATRA_ID_ACCOUNT_INPUT,
						XY_Constants.IXVATRA_ID_DEF_TYPE, getPackageName()));
		if (m_AccountInput != null) {
			m_AccountInput.setEnabled(false);
		}

		m_PasswordInput = (EditText) findViewById(getResources()
				.getIdentifier(XY_Constants.IXVATRA_ID_PASSWORD_INPUT,
						XY_Constants.IXVATRA_ID_DEF_TYPE, getPackageName()));
		if (m_PasswordInput != null) {
			m_PasswordInput.setEnabled(false);
		}

		m_NewAccountInput = (EditText) findViewById(getResources()
				.getIdentifier(XY_Constants.IXVATRA_ID_NEW_ACCOUNT_INPUT,
						XY_Constants.IXVATRA_ID_DEF_TYPE, getPackageName()));
		if (m_NewAccountInput != null) {
			m_NewAccountInput.setEnabled(false);
		}

		m_NewPasswordInput = (EditText) findViewById(getResources()
				.getIdentifier(XY_Constants.IXVATRA_ID_NEW_PASSWORD_INPUT,
						XY_Constants.IXVATRA_ID_DEF_TYPE, getPackageName()));
		if (m_NewPasswordInput != null) {
			m_NewPasswordInput.setEnabled(false);
		}

		m_VerificationInput = (EditText) findViewById(getResources()
				.getIdentifier(XY_Constants.IXVATRA_ID_VERICATION_INPUT,
						XY_Constants.IXVATRA_ID_DEF_TYPE, getPackageName()));
		if (m_VerificationInput != null) {
			m_VerificationInput.setEnabled(false);
		}

		CheckBox autologin_check = (CheckBox) findViewById(getResources()
				.getIdentifier(XY_Constants.IXVATRA_ID_AUTO_LOGIN_CHECK,
						XY_Constants.IXVATRA_ID_DEF_TYPE, getPackageName()));
		if (autologin_check != null) {
			// The checkbox is set from the stored auto-login setting each time a layout is bound.
			// The user's choice is written back only when the login button passes validation.
			autologin_check.setChecked(IxvatraAuthPayUtils
					.CheckConfigAutoLogin());
		}

		CheckBox useragreement_check = (CheckBox) findViewById(getResources()
				.getIdentifier(XY_Constants.IXVATRA_ID_USER_AGREEMENT_CHECK,
						XY_Constants.IXVATRA_ID_DEF_TYPE, getPackageName()));
		if (useragreement_check != null) {
			// The agreement box starts checked on every bind, so onRegisterBtnClick rejects the
			// request only if the user unchecks it.
			useragreement_check.setChecked(true);
		}
	}

	/**
	 * Only the pay screen can start a payment. The handler then moves to STATE_PAY_RUNNING, which
	 * locks both pay buttons and so prevents a second order.
	 */
	private void onAliPayBtnClick() {
		if (m_iCurrentState == STATE_PAY) {
			m_PayType = "AliPay";
			IxvatraAuthPayUtils.AliPay(
					this,
					m_bundle.getString(XY_Constants.IXVATRA_ACTIVITY_ORDER_ID),
					m_bundle.getString(XY_Constants.IXVATRA_ACTIVITY_PRODUCT_NAME),
					m_bundle.getString(XY_Constants.IXVATRA_ACTIVITY_PRODUCTDESCRIBTION),
					m_bundle.getString(XY_Constants.IXVATRA_ACTIVITY_PRICE));
			Toast.makeText(this, getResources().getIdentifier(XY_Constants.IXVATRA_STRING_PAY_ORDER_GENERATING, XY_Constants.IXVATRA_STRING_DEF_TYPE,getPackageName()),
					Toast.LENGTH_LONG).show();
			// The outcome arrives through onPaySuccess or onPayFail. If onLoginFail or onError
			// arrives instead, the pay screen is shown again.
			setState(STATE_PAY_RUNNING);
		}
	}

	/**
	 * Leaves the auto-login wait for the manual form. setState's rebind clears the pending poll.
	 */
	private void onChangeAccountBtnClick() {
		if (m_iCurrentState == STATE_AUTOLOGIN_RUNNING) {
			setState(STATE_LOGIN);
		}
	}

	/**
	 * Checks run in a fixed order: account and password lengths first, then a verification code of
	 * exactly 6 characters, then digits only. "12a456" passes the length check but fails the digit
	 * check and shows the same format message.
	 */
	private void onChangePasswordBtnClick() {
		if (m_iCurrentState == STATE_FORGOTPASSWORD) {

			if (m_NewAccountInput == null && m_NewPasswordInput == null
					&& m_VerificationInput == null)
				return;

			m_sAccount = m_NewAccountInput.getText().toString();
			String password = m_NewPasswordInput.getText().toString();
			String verification = m_VerificationInput.getText().toString();

			if (m_sAccount.length() < ACCOUNT_MIN_LENGTH
					|| m_sAccount.length() > ACCOUNT_MAX_LENGTH
					|| password.length() < PASSWORD_MIN_LENGTH
					|| password.length() > PASSWORD_MAX_LENGTH) {
				Toast.makeText(this, getResources().getIdentifier(XY_Constants.IXVATRA_STRING_ERROR_ACCOUNT_PASSWORD_LENGTH, XY_Constants.IXVATRA_STRING_DEF_TYPE,getPackageName()),
						Toast.LENGTH_LONG).show();
			} else if(verification.length() != 6){
				Toast.makeText(this, getResources().getIdentifier(XY_Constants.IXVATRA_STRING_ERROR_VERIFICATION_FORMAT, XY_Constants.IXVATRA_STRING_DEF_TYPE,getPackageName()),
						Toast.LENGTH_LONG).show();
			} else {
				// matches tests the whole string, so together with the length check this requires
				// exactly six digits.
				if(verification.matches("[0-9]+")) {
					IxvatraAuthPayUtils.ChangePassword(this, m_sAccount,
							password, verification);

					setState(STATE_FORGOTPASSWORD_RUNNING);
				}
				else {
					Toast.makeText(this, getResources().getIdentifier(XY_Constants.IXVATRA_STRING_ERROR_VERIFICATION_FORMAT, XY_Constants.IXVATRA_STRING_DEF_TYPE,getPackageName()),
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	private void onForgotPasswordPageBtnClick() {
		if (m_iCurrentState == STATE_LOGIN) {
			setState(STATE_FORGOTPASSWORD);
		}
	}

	/**
	 * Serves both the register and reset screens, and checks only the account length. A valid
	 * request starts a 60 s lockout at the moment it is sent, whatever onGetVerification later
	 * reports. A tap during the lockout only shows the failure message.
	 */
	private void onGetVerificationBtnClick() {
		if (m_iCurrentState == STATE_REGISTER
				|| m_iCurrentState == STATE_FORGOTPASSWORD) {
			if (m_bAllowVerification) {

				if (m_NewAccountInput == null)
					return;

				m_sAccount = m_NewAccountInput.getText().toString();
				Debug.Log("onGetVerificationBtnClick = " + m_sAccount);
				if (m_sAccount.length() < ACCOUNT_MIN_LENGTH
						|| m_sAccount.length() > ACCOUNT_MAX_LENGTH) {
					Toast.makeText(
							this,
							getResources().getIdentifier(
									XY_Constants.IXVATRA_STRING_ERROR_ACCOUNT_PASSWORD_LENGTH,
									XY_Constants.IXVATRA_STRING_DEF_TYPE,
									getPackageName()), Toast.LENGTH_LONG).show();
				} else {
					IxvatraAuthPayUtils.GetVerification(this, m_sAccount);
					m_bAllowVerification = false;
					Debug.Log("onGetVerificationBtnClick m_bAllowVerification = "
							+ m_bAllowVerification);

					// The delayed reset is posted on a new Handler bound to the main thread's
					// looper, because click handlers run on that thread.
					m_AllowVerificationHandler = new Handler();
					m_AllowVerificationHandler.postDelayed(new Runnable() {
						public void run() {
							AllowVerification(true);
						}
					}, 60000);
				}
			} else {
				Toast.makeText(
						this,
						getResources().getIdentifier(
								XY_Constants.IXVATRA_STRING_GET_VERIFICATION_RESULT_FAIL,
								XY_Constants.IXVATRA_STRING_DEF_TYPE,
								getPackageName()), Toast.LENGTH_LONG).show();
			}

		}
	}

	/**
	 * Validation uses the same inclusive limits as the other forms. Only when it passes is the
	 * auto-login choice saved and the request sent.
	 */
	private void onLoginBtnClick() {
		if (m_iCurrentState == STATE_LOGIN) {

			if (m_AccountInput == null && m_PasswordInput == null)
				return;

			m_sAccount = m_AccountInput.getText().toString();
			String password = m_PasswordInput.getText().toString();

			if (m_sAccount.length() < ACCOUNT_MIN_LENGTH
					|| m_sAccount.length() > ACCOUNT_MAX_LENGTH
					|| password.length() < PASSWORD_MIN_LENGTH
					|| password.length() > PASSWORD_MAX_LENGTH) {
				Toast.makeText(
						this,
						getResources().getIdentifier(
								XY_Constants.IXVATRA_STRING_ERROR_ACCOUNT_PASSWORD_LENGTH,
								XY_Constants.IXVATRA_STRING_DEF_TYPE,
								getPackageName()), Toast.LENGTH_LONG).show();
			} else {
				CheckBox autologin_check = (CheckBox) findViewById(getResources()
						.getIdentifier(XY_Constants.IXVATRA_ID_AUTO_LOGIN_CHECK,
								XY_Constants.IXVATRA_ID_DEF_TYPE,
								getPackageName()));
				// The checkbox setting is saved before the login request, so it is kept even if
				// the login later fails.
				IxvatraAuthPayUtils.ChangeConfigAutoLogin(autologin_check
						.isChecked());
				IxvatraAuthPayUtils.Login(this, m_sAccount, password);

				setState(STATE_LOGIN_RUNNING);
			}
		}
	}

	private void onNewRegisterPageBtnClick() {
		if (m_iCurrentState == STATE_LOGIN) {
			setState(STATE_REGISTER);
		}
	}

	/**
	 * The agreement check comes first and is skipped when the layout has no agreement box.
	 * Verification rules are looser here than on the reset screen: up to 6 letters or digits. So
	 * "ab12" is accepted here but rejected on the reset screen. An empty code passes the length
	 * test but fails the regex, because "+" needs at least one character.
	 */
	private void onRegisterBtnClick() {
		if (m_iCurrentState == STATE_REGISTER) {
			Debug.Log("onRegisterBtnClick");
			CheckBox useragreement_check = (CheckBox) findViewById(getResources()
					.getIdentifier(XY_Constants.IXVATRA_ID_USER_AGREEMENT_CHECK,
							XY_Constants.IXVATRA_ID_DEF_TYPE,
							getPackageName()));
			if (useragreement_check != null) {
				Debug.Log("UserAgreementCheckBox = "
						+ useragreement_check.isChecked());
				if (!useragreement_check.isChecked()) {
					Toast.makeText(
							this,
							getResources().getIdentifier(
									XY_Constants.IXVATRA_STRING_ERROR_USERAGREEMENT,
									XY_Constants.IXVATRA_STRING_DEF_TYPE,
									getPackageName()), Toast.LENGTH_LONG)
							.show();
					return;
				}
			}

			if (m_NewAccountInput == null && m_NewPasswordInput == null
					&& m_VerificationInput == null)
				return;

			m_sAccount = m_NewAccountInput.getText().toString();
			String password = m_NewPasswordInput.getText().toString();
			String verification = m_VerificationInput.getText().toString();

			if (m_sAccount.length() < ACCOUNT_MIN_LENGTH
					|| m_sAccount.length() > ACCOUNT_MAX_LENGTH
					|| password.length() < PASSWORD_MIN_LENGTH
					|| password.length() > PASSWORD_MAX_LENGTH) {
				Toast.makeText(
						this,
						getResources().getIdentifier(
								XY_Constants.IXVATRA_STRING_ERROR_ACCOUNT_PASSWORD_LENGTH,
								XY_Constants.IXVATRA_STRING_DEF_TYPE,
								getPackageName()), Toast.LENGTH_LONG).show();
			} else if(verification.length() > 6){
				Toast.makeText(this, getResources().getIdentifier(XY_Constants.IXVATRA_STRING_ERROR_VERIFICATION_FORMAT, XY_Constants.IXVATRA_STRING_DEF_TYPE,getPackageName()),
						Toast.LENGTH_LONG).show();
			} else {
				if(verification.matches("[0-9a-zA-Z]+")) {
					IxvatraAuthPayUtils.NewRegister(this, m_sAccount,
							password, verification);

					setState(STATE_REGISTER_RUNNING);
				}
				else {
					Toast.makeText(this, getResources().getIdentifier(XY_Constants.IXVATRA_STRING_ERROR_VERIFICATION_FORMAT, XY_Constants.IXVATRA_STRING_DEF_TYPE,getPackageName()),
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Same flow as onAliPayBtnClick, with m_PayType set to "WxPay" and the request going to
	 * IxvatraAuthPayUtils.WxPay.
	 */
	private void onWxPayBtnClick() {
		if (m_iCurrentState == STATE_PAY) {
			m_PayType = "WxPay";
			IxvatraAuthPayUtils.WxPay(
					this,
					m_bundle.getString(XY_Constants.IXVATRA_ACTIVITY_ORDER_ID),
					m_bundle.getString(XY_Constants.IXVATRA_ACTIVITY_PRODUCT_NAME),
					m_bundle.getString(XY_Constants.IXVATRA_ACTIVITY_PRODUCTDESCRIBTION),
					m_bundle.getString(XY_Constants.IXVATRA_ACTIVITY_PRICE));
			Toast.makeText(this, getResources().getIdentifier(XY_Constants.IXVATRA_STRING_PAY_ORDER_GENERATING, XY_Constants.IXVATRA_STRING_DEF_TYPE,getPackageName()),
					Toast.LENGTH_LONG).show();
			setState(STATE_PAY_RUNNING);
		}
	}

	/**
	 * The function extra chooses between the login and pay flows. Any other value leaves the
	 * activity in STATE_OFFFOCUS with no layout set.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		m_bundle = this.getIntent().getExtras();

		if (m_bundle.getString(XY_Constants.IXVATRA_ACTIVITY_FUNCTION).equals(
				XY_Constants.IXVATRA_ACTIVITY_LOGIN)) {
			Login();
		} else if (m_bundle.getString(XY_Constants.IXVATRA_ACTIVITY_FUNCTION)
				.equals(XY_Constants.IXVATRA_ACTIVITY_PAY)) {
			pay();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back from register or forgot-password returns to the login screen. In login, auto-login
		// and every running state, returning false swallows the key, so the activity is not
		// finished. In STATE_PAY it cancels like the close button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (m_iCurrentState == STATE_PAY) {
				setState(STATE_CANCEL);
				return true;
			} else if (m_iCurrentState == STATE_REGISTER
					|| m_iCurrentState == STATE_FORGOTPASSWORD) {
				setState(STATE_LOGIN);
				return false;
			} else if (m_iCurrentState == STATE_LOGIN
					|| m_iCurrentState == STATE_AUTOLOGIN_RUNNING
					|| m_iCurrentState == STATE_LOGIN_RUNNING
					|| m_iCurrentState == STATE_REGISTER_RUNNING
					|| m_iCurrentState == STATE_FORGOTPASSWORD_RUNNING
					|| m_iCurrentState == STATE_PAY_RUNNING)
				return false;

		}
		// Reached for keys other than back, and for back in STATE_OFFFOCUS or STATE_CANCEL, where
		// default handling applies.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The lifecycle overrides only forward to the superclass. Screen state is kept solely in the
	 * fields above.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Only shows a toast. It does not touch the 60 s lockout or the current state.
	 */
	public void onGetVerification(Boolean bSuccess) {
		if (bSuccess) {
			Toast.makeText(
					this,
					getResources().getIdentifier(
							XY_Constants.IXVATRA_STRING_GET_VERIFICATION_RESULT_SUCCESS,
							XY_Constants.IXVATRA_STRING_DEF_TYPE,
							getPackageName()), Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(
					this,
					getResources().getIdentifier(
							XY_Constants.IXVATRA_STRING_GET_VERIFICATION_RESULT_FAIL,
							XY_Constants.IXVATRA_STRING_DEF_TYPE,
							getPackageName()), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * From any running form state other than pay, the login is reported and the activity finishes.
	 * In STATE_PAY_RUNNING it is reported but the pay screen stays, waiting for the pay result. In
	 * STATE_AUTOLOGIN_RUNNING only the flag is set, and the poll finishes once 2 s have passed.
	 * Other states ignore the call.
	 */
	public void onLoginSuccess(String info) {
		if (m_iCurrentState == STATE_LOGIN_RUNNING
				|| m_iCurrentState == STATE_REGISTER_RUNNING
				|| m_iCurrentState == STATE_FORGOTPASSWORD_RUNNING
				|| m_iCurrentState == STATE_PAY_RUNNING) {

			IxvatraAuthPayUtils.InformLoginSuccess();

			if (m_iCurrentState != STATE_PAY_RUNNING)
				setState(STATE_OFFFOCUS);
		} else if (m_iCurrentState == STATE_AUTOLOGIN_RUNNING) {
			m_bAutoLoginResult = true;
		}

	}

	/**
	 * Each running state goes back to its editable form, re-inflated with m_sAccount filled in. A
	 * failed auto-login falls through to the manual login form. Editable states ignore the call.
	 */
	public void onLoginFail(String info) {
		if (m_iCurrentState == STATE_LOGIN_RUNNING
				|| m_iCurrentState == STATE_AUTOLOGIN_RUNNING)
			setState(STATE_LOGIN);
		else if (m_iCurrentState == STATE_REGISTER_RUNNING)
			setState(STATE_REGISTER);
		else if (m_iCurrentState == STATE_FORGOTPASSWORD_RUNNING)
			setState(STATE_FORGOTPASSWORD);
		else if (m_iCurrentState == STATE_PAY_RUNNING)
			setState(STATE_PAY);
	}

	/**
	 * Shows a message for codes "101" to "109", with "104" and "106" sharing the same string; any
	 * other code gets the generic message. Every path then calls onLoginFail to unlock the form.
	 * For example, "105" during STATE_LOGIN_RUNNING shows the password message and then returns to
	 * STATE_LOGIN.
	 */
	public void onError(String err) {
		if (err.equals("101")) {
			Toast.makeText(this, getResources().getIdentifier(XY_Constants.IXVATRA_STRING_ERROR_ACCOUNT_EXIST, XY_Constants.IXVATRA_STRING_DEF_TYPE,getPackageName()),
					Toast.LENGTH_LONG).show();
		}
		else if (err.equals("102")) {
			Toast.makeText(this, getResources().getIdentifier(XY_Constants.IXVATRA_STRING_ERROR_MOBLIE_EXIST,XY_Constants.IXVATRA_STRING_DEF_TYPE,getPackageName()),
					Toast.LENGTH_LONG).show();
		}
		else if (err.equals("103")) {
			Toast.makeText(this, getResources().getIdentifier(XY_Constants.IXVATRA_STRING_ERROR_MAIL_EXIST,XY_Constants.IXVATRA_STRING_DEF_TYPE,getPackageName()),
					Toast.LENGTH_LONG).show();
		}
		else if (err.equals("104")) {
			Toast.makeText(this, getResources().getIdentifier(XY_Constants.IXVATRA_STRING_ERROR_ACCOUNT_AUTH,XY_Constants.IXVATRA_STRING_DEF_TYPE,getPackageName()),
					Toast.LENGTH_LONG).show();
		}
		else if (err.equals("105")) {
			Toast.makeText(this, getResources().getIdentifier(XY_Constants.IXVATRA_STRING_ERROR_ACCOUNT_PASSWORD,XY_Constants.IXVATRA_STRING_DEF_TYPE,getPackageName()),
					Toast.LENGTH_LONG).show();
		}
		else if (err.equals("106")) {
			Toast.makeText(this, getResources().getIdentifier(XY_Constants.IXVATRA_STRING_ERROR_ACCOUNT_AUTH,XY_Constants.IXVATRA_STRING_DEF_TYPE,getPackageName()),
					Toast.LENGTH_LONG).show();
		}
		else if (err.equals("107")) {
			Toast.makeText(this, getResources().getIdentifier(XY_Constants.IXVATRA_STRING_ERROR_ACCOUNT_ERROR,XY_Constants.IXVATRA_STRING_DEF_TYPE,getPackageName()),
					Toast.LENGTH_LONG).show();
		}
		else if (err.equals("108")) {
			Toast.makeText(this, getResources().getIdentifier(XY_Constants.IXVATRA_STRING_ERROR_ACCOUNT_SERVER,XY_Constants.IXVATRA_STRING_DEF_TYPE,getPackageName()),
					Toast.LENGTH_LONG).show();
		}
		else if (err.equals("109")) {
			Toast.makeText(this, getResources().getIdentifier(XY_Constants.IXVATRA_STRING_ERROR_ACCOUNT_DEVICE,XY_Constants.IXVATRA_STRING_DEF_TYPE,getPackageName()),
					Toast.LENGTH_LONG).show();
		}
		else {
			Toast.makeText(this, getResources().getIdentifier(XY_Constants.IXVATRA_STRING_ERROR_ERROR,XY_Constants.IXVATRA_STRING_DEF_TYPE,getPackageName()),
					Toast.LENGTH_LONG).show();
		}

		onLoginFail(err);
	}

	/**
	 * Builds "orderId,price,payType" from the extras and m_PayType. For example, order "A1", price
	 * "6.00" and a pay started by onAliPayBtnClick give "A1,6.00,AliPay". Java string
	 * concatenation writes a missing extra as "null". The activity then finishes, whatever the
	 * current state.
	 */
	public void onPaySuccess(String info) {
		Toast.makeText(
				this,
				getResources().getIdentifier(
						XY_Constants.IXVATRA_STRING_PAY_RESULT_SUCCESS,
						XY_Constants.IXVATRA_STRING_DEF_TYPE,
						getPackageName()), Toast.LENGTH_LONG).show();
		String result = "";
		result += m_bundle
				.getString(XY_Constants.IXVATRA_ACTIVITY_ORDER_ID);
		result += ",";
		result += m_bundle.getString(XY_Constants.IXVATRA_ACTIVITY_PRICE);
		result += ",";
		result += m_PayType;
		sendMessageToUnity("Pay", result);
		setState(STATE_OFFFOCUS);
	}

	/**
	 * Unlike onLoginFail, a failed payment does not return to the pay screen: from
	 * STATE_PAY_RUNNING the activity finishes.
	 */
	public void onPayFail(String info) {
		Toast.makeText(
				this,
				getResources().getIdentifier(XY_Constants.IXVATRA_STRING_PAY_RESULT_FAIL,
						XY_Constants.IXVATRA_STRING_DEF_TYPE,getPackageName()),
				Toast.LENGTH_LONG).show();
		if (m_iCurrentState == STATE_PAY_RUNNING)
			setState(STATE_OFFFOCUS);

	}

	/**
	 * Delivers the event to the Unity object "AndroidMessageController". Each known function name
	 * maps to one receiving method, and any other name sends nothing. Only "Pay" is sent from this
	 * class.
	 */
	public void sendMessageToUnity(String function, String param) {
		if ("Register".equals(function)) {
			UnityPlayer.UnitySendMessage("AndroidMessageController",
					"OnRegisterSuccess", param);
		}

		if ("Login".equals(function)) {
			UnityPlayer.UnitySendMessage("AndroidMessageController",
					"OnLoginSuccess", param);
		}

		if ("Pay".equals(function)) {
			UnityPlayer.UnitySendMessage("AndroidMessageController",
					"OnPaySuccess", param);
		}
	}
}
