/*
 * Builds the login form inside the dialog's RelativeLayout: mail and password fields, a
 * save-password check box, an update-account button, a Q&A button, and optional logout and login
 * buttons. When the account's save flag is set, the fields are prefilled with the saved ID and a
 * run of x characters as long as the saved password. At login, isChangePass decides whether the
 * typed password or the stored one goes to manager.tryLogin. clearTextField, setLoginbutton and
 * setLogoutbutton only set flags, so they must be called before createUi builds the views if they
 * are to change what it shows.
 */
package com.galnenia.auth.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.galnenia.auth.GalneniaAccount;
import com.galnenia.auth.util.AuthUtil;

public class LoginDialog extends AuthDialogBase {
    /**
     * View IDs that the RelativeLayout rules below use as anchors; they only need to be distinct
     * among the children of rl.
     */
    private final int InputLayoutId = 1;
    private final int SaveCheckBoxLayoutId = 2;
    private final int loginbuttonId = 3;

    private EditText mailInput;
    private EditText passwordInput;
    private CheckBox saveCheckBox;

    protected BitmapDrawable checkOnDrawable = null;
    protected BitmapDrawable checkOffDrawable = null;

    private BitmapDrawable button2BaseDrawable;
    private BitmapDrawable button3BaseDrawable;

    /**
     * True once the password field holds something the user typed rather than the placeholder. It
     * starts true when no password is saved and becomes true on the first focus of the password
     * field.
     */
    private boolean isChangePass = false;
    /**
     * Set by clearTextField and not reset in this class, so once set it empties both fields on
     * every createUi of this instance.
     */
    private boolean isClear = false;
    /**
     * Both default to false, so neither the logout nor the login button appears unless the owner
     * sets them before the UI is built.
     */
    private boolean logoutbutton = false;
    private boolean loginbutton = false;

    public LoginDialog(Context context, AuthViewManager manager,
            Bitmap backgroundBitmap, Bitmap button1Bitmap, Bitmap button2Bitmap, Bitmap closeBitmap,
            Bitmap checkBoxOnBitmap, Bitmap checkBoxOffBitmap) {
        super(context, manager, backgroundBitmap, button1Bitmap, button2Bitmap, closeBitmap);

        button1BaseDrawable = new BitmapDrawable(context.getResources(), button1Bitmap);
        button2BaseDrawable = new BitmapDrawable(context.getResources(), button1Bitmap);
        button3BaseDrawable = new BitmapDrawable(context.getResources(), button2Bitmap);
    }

    public void clearTextField()
    {
        isClear = true;
    }

    @Override
    protected void createUi(RelativeLayout rl) {
        boolean saveflag = GalneniaAccount.getInstance().getSaveFlag();
        if (!saveflag) {
            isChangePass = true;
        }

        mailInput = new EditText(getOwnerActivity());
        passwordInput = new EditText(getOwnerActivity());
        TableLayout inputLayout = ViewUtil.mailPasswordInput(mailInput,
                passwordInput, manager, getOwnerActivity());

        // Focusing the password field wipes the placeholder and switches login to the typed
        // password, so the x characters are never sent as a password.
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    isChangePass = true;
                    passwordInput.setText("");
                }
            }
        });
        if (saveflag) {
            mailInput.setText(GalneniaAccount.getInstance().getAccountID());
            // Only the saved password's length is shown: for a count of 6 the loop builds
            // "xxxxxx", and a count of 0 or less leaves the field empty.
            int pass_num = GalneniaAccount.getInstance()
                    .getAccountPasswordNum();
            // Placeholder characters matching the length of the saved password
            String placeholder = "";
            for (int i = 0; i < pass_num; i++) {
                placeholder += "x";
            }
            passwordInput.setText(placeholder);
        }
        // Runs after the prefill so that a pending clear wins over the saved values; isChangePass
        // is left as set above.
        if (isClear) {
            mailInput.setText("");
            passwordInput.setText("");
        }
        
        rl.addView(inputLayout);
        inputLayout.setId(InputLayoutId);
        inputLayout.setPadding(0, manager.dpToScaledPix(10), 0, 0);

        Button updateAccountButton = ViewUtil.createButton(
                MsgId.MSG_UPDATE_ACCOUNT, button1BaseDrawable, new Button.OnClickListener() {
                    public void onClick(View v) {
                        manager.createDialog(AuthViewManager.ACCOUNT_UPDATE_SELECT_DIALOG);
                    }
                }, manager, getOwnerActivity());
        RelativeLayout.LayoutParams updateAccountButtonParam = new RelativeLayout.LayoutParams(manager.dpToScaledPix(90), manager.dpToScaledPix(30));
        // alignWithParent makes the parent the anchor when no child has loginbuttonId, which is
        // the case whenever loginbutton is false. ALIGN_RIGHT then lines the button up with the
        // parent's right edge.
        updateAccountButtonParam.alignWithParent = true;
        updateAccountButtonParam.addRule(RelativeLayout.BELOW, InputLayoutId);
        updateAccountButtonParam.addRule(RelativeLayout.ALIGN_RIGHT, loginbuttonId);
        updateAccountButtonParam.setMargins(0, manager.dpToScaledPix(2), 0, 0);

        rl.addView(updateAccountButton, updateAccountButtonParam);

        saveCheckBox = new CheckBox(getOwnerActivity());
        saveCheckBox.setId(SaveCheckBoxLayoutId);
        RelativeLayout.LayoutParams saveCheckBoxParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        saveCheckBoxParam.setMargins(0, manager.dpToScaledPix(5), 0, 0);
        saveCheckBoxParam.addRule(RelativeLayout.BELOW, InputLayoutId);
        saveCheckBoxParam.addRule(RelativeLayout.ALIGN_LEFT, InputLayoutId);
        // The check box starts from the stored save flag; its state is written back to the account
        // only when login is pressed.
        if (saveflag) {
            saveCheckBox.setChecked(true);
        } else {
            saveCheckBox.setChecked(false);
        }

        rl.addView(saveCheckBox, saveCheckBoxParam);

        TextView saveCheckBoxText = new TextView(getOwnerActivity());
        saveCheckBoxText.setText(manager.getLocalize().GetString(MsgId.MSG_SAVE_PASSWORD));
        saveCheckBoxText.setTextSize(TypedValue.COMPLEX_UNIT_PX, manager.dpToScaledPix(AuthViewConst.FONT_DEFAULT));
        saveCheckBoxText.setTextColor(0xFFF0F0F0);

        RelativeLayout.LayoutParams saveCheckBoxTextParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        saveCheckBoxTextParam.addRule(RelativeLayout.RIGHT_OF, SaveCheckBoxLayoutId);
        saveCheckBoxTextParam.addRule(RelativeLayout.ALIGN_BASELINE, SaveCheckBoxLayoutId);

        rl.addView(saveCheckBoxText, saveCheckBoxTextParam);

        // Same image as the update-account button, with its own drawable for its own bounds.
        ViewUtil.addButtonOnBottomLeft(rl, ViewUtil.createButton(MsgId.MSG_QA,
                        new BitmapDrawable(getOwnerActivity().getResources(), buttonBmp), new View.OnClickListener() {
                            public void onClick(View v) {
                                manager.createWebViewQandA();
                            }
                        }, manager, getOwnerActivity()), manager);
        if (logoutbutton) {
            ViewUtil.addButtonOnBottomCenter(rl, ViewUtil.createButton(
                            MsgId.MSG_LOGOUT, button2BaseDrawable,
                            new View.OnClickListener() {
                                public void onClick(View v) {
                                    AuthUtil.DebugOutput("SubmitBottunClicked manager.tryLogout();");
                                    manager.tryLogout();
                                }
                            }, manager, getOwnerActivity()), manager);
        }
        if (loginbutton) {
            Button b = ViewUtil.createButton(MsgId.MSG_LOGIN,
                    button3BaseDrawable, new View.OnClickListener() {
                        public void onClick(View v) {
                            AuthUtil.DebugOutput("SubmitBottunClicked manager.tryLogin");
                            // The save flag is stored from the check box before tryLogin is
                            // called, so pressing login commits the choice whatever tryLogin then
                            // does.
                            GalneniaAccount.getInstance().setSaveFlag(
                                    saveCheckBox.isChecked());
                            String aid = mailInput.getText().toString();
                            // Drops any platform picked earlier; PlatformSelectDialog sets one
                            // with onPlatformSelected before it repeats a login.
                            GalneniaAccount.getInstance()
                                    .clearSelectedPlatform();
                            // The third tryLogin argument, which PlatformSelectDialog passes on as
                            // doEncrypt, is true for a password typed here and false for the one
                            // read back from the account.
                            if (isChangePass) {
                                String pass = passwordInput.getText()
                                        .toString();
                                manager.tryLogin(aid, pass, true);

                            } else {
                                String pass = GalneniaAccount.getInstance().getAccountPassword();
                                manager.tryLogin(aid, pass, false);

                            }
                        }
                    }, manager, getOwnerActivity());

            ViewUtil.addButtonOnBottomRight(rl, b, manager);
            // The ID is set after the button is added, which still works because RelativeLayout
            // resolves the update-account button's ALIGN_RIGHT rule at layout time.
            b.setId(loginbuttonId);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setLoginbutton(boolean loginbutton) {
        this.loginbutton = loginbutton;
    }

    public void setLogoutbutton(boolean logoutbutton) {
        this.logoutbutton = logoutbutton;
    }
}
