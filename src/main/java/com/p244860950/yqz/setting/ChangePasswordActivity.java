/*
 * Lets a user change the password by entering the old password and the new one twice. One
 * clickListener serves every button: three eye buttons toggle whether each field shows its text,
 * and the confirm button validates the input, sends the old and new passwords through
 * Utils.MD5.getMD5 in the StuLogin changePassByOldPass request, and handles the reply in an
 * AppCallback. On success it opens LoginActivity with a log_in_out value of "0" and closes itself.
 * The three boolean flags are the only state kept between clicks, and initView must have stored
 * the views before any click arrives.
 */
package com.p244860950.yqz.setting;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.p244860950.myapp.application.BaseActivity;
import com.app.myapp.client.AppCallback;
import com.app.myapp.client.HttpURLConnectionParam;
import com.p244860950.myapp.utils.CheckUtil;
import com.p244860950.myapp.utils.DataObject;
import com.p244860950.myapp.utils.Utils;
import com.p244860950.yqz.R;
import com.app.yqz.login.LoginActivity;

public class ChangePasswordActivity extends BaseActivity{

    private EditText input_old_password;
    private EditText input_new_password;
    private EditText input_twice_new_password;
    private ImageView pwd_old_eye;
    private ImageView pwd_new_eye;
    private ImageView pwd_twice_eye;
    /**
     * Each of these three flags is true while its field masks its text; a click on the matching
     * eye button flips it, so the first click shows the text with the psw_display icon and the
     * next hides it again with psw_hide.
     */
    private boolean isOldPasswordText = true;
    private boolean isNewPasswordText = true;
    private boolean isTwicePasswordText = true;

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.toolbar_left_btn:
                    finish();
                    break;
                case R.id.show_old_pwd:
                    if (isOldPasswordText) {
                        input_old_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        pwd_old_eye.setImageResource(R.mipmap.psw_display);
                        isOldPasswordText = false;
                    } else {
                        input_old_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        pwd_old_eye.setImageResource(R.mipmap.psw_hide);
                        isOldPasswordText = true;
                    }
                    // Changing the input type can move the cursor, so the field takes focus and
                    // the cursor is put back after the last character, letting the user keep
                    // typing at the end.
                    input_old_password.requestFocus();
                    input_old_password.setSelection(input_old_password.getText().toString().length());
                    break;
                case R.id.show_new_pwd:
                    if (isNewPasswordText) {
                        input_new_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        pwd_new_eye.setImageResource(R.mipmap.psw_display);
                        isNewPasswordText = false;
                    } else {
                        input_new_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        pwd_new_eye.setImageResource(R.mipmap.psw_hide);
                        isNewPasswordText = true;
                    }
                    input_new_password.requestFocus();
                    input_new_password.setSelection(input_new_password.getText().toString().length());
                    break;
                case R.id.show_twice_pwd:
                    if (isTwicePasswordText) {
                        input_twice_new_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        pwd_twice_eye.setImageResource(R.mipmap.psw_display);
                        isTwicePasswordText = false;
                    } else {
                        input_twice_new_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        pwd_twice_eye.setImageResource(R.mipmap.psw_hide);
                        isTwicePasswordText = true;
                    }
                    input_twice_new_password.requestFocus();
                    input_twice_new_password.setSelection(input_twice_new_password.getText().toString().length());
                    break;
                // Checks run in a fixed order, and the first failure shows its toast and returns
                // before any dialog or request: any empty field, then CheckUtil.isPasswordFormat
                // on both new entries, then whether the two new entries match.
                case R.id.cibfurm:
                    String newPassword = input_new_password.getText().toString();
                    String twiceNewPassword = input_twice_new_password.getText().toString();
                    String oldPassword = input_old_password.getText().toString();
                    if (TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(twiceNewPassword)
                            || TextUtils.isEmpty(oldPassword)) {
                        showToast(R.string.pwd_null);
                        return;
                    }
                    // Only the two new entries go through the format check; the old password only
                    // has to be non-empty.
                    if(!CheckUtil.isPasswordFormat(newPassword)||!CheckUtil.isPasswordFormat(twiceNewPassword)){
                        showToast(R.string.wrong_pwd);
                        return;
                    }
                    // Reached only when both new entries pass the format check, so a mismatch such
                    // as abc123 against abc124 shows input_pwd_worng rather than wrong_pwd.
                    if(!newPassword.equals(twiceNewPassword)) {
                        showToast(R.string.input_pwd_worng);
                        return;
                    }
                    // The wait dialog is shown before the request is built and is dismissed at the
                    // end of the callback.
                    Dialog waitDialog= Utils.showWaitDialog(ChangePasswordActivity.this);
                    waitDialog.show();
                    try {
                        DataObject param = new DataObject();
                        // Both passwords go through Utils.MD5.getMD5 rather than being sent as
                        // typed; the new one is stored under "password" and the old one under
                        // "opwd".
                        param.put("password",Utils.MD5.getMD5(newPassword));
                        param.put("opwd",Utils.MD5.getMD5(oldPassword));
                        HttpURLConnectionParam.getInstance().doRequest(ChangePasswordActivity.this,"StuLogin","changePassByOldPass",param,
                                new AppCallback(){
                                    @Override
                                    public void callBack(DataObject resultObject) throws Exception {
                                        // serverError is checked first: -10, -20 and -30 each map
                                        // to their own toast, and only another value lets the isok
                                        // field of the reply decide the outcome.
                                        int aint = resultObject.getInt("serverError");
                                        if(aint == -10){
                                            showToast(R.string.net_error_0);
                                        }else if(aint==-20){
                                            showToast(R.string.net_error_1);
                                        }else if(aint==-30){
                                            showToast(R.string.net_error_2);
                                        }else{
                                            // isok -1 shows net_error_3, 0 shows the server's msg
                                            // text as a long toast, 1 means the change took
                                            // effect, and any other value shows net_error_4.
                                            switch (resultObject.getInt("isok")){
                                                case -1:
                                                    showToast(R.string.net_error_3);
                                                    break;
                                                case 0:
                                                    String str = resultObject.getString("msg");
                                                    showToastLong(str);
                                                    break;
                                                case 1:
                                                    Intent intent = new Intent(ChangePasswordActivity.this, LoginActivity.class);
                                                    //向登录界面传递退出登录标志
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("log_in_out", "0");
                                                    // The bundle is attached before startActivity so
                                                    // that LoginActivity can read the "0" under
                                                    // log_in_out when it starts.
                                                    intent.putExtras(bundle);
                                                    startActivity(intent);
                                                    showToast(getString(R.string.password_modifies_success));
                                                    // finish comes after startActivity so this screen is
                                                    // removed and the user lands on LoginActivity;
                                                    // execution still continues to the dismiss below.
                                                    finish();
                                                    break;
                                                default:
                                                    showToastLong(R.string.net_error_4);
                                            }
                                        }
                                        // Runs after every branch above, including the success
                                        // path that has already called finish, so whichever reply
                                        // arrives does not leave the dialog showing.
                                        waitDialog.dismiss();
                                    }
                                });
                    } catch (Exception e) {
                        // An exception while building or sending the request is only printed, and
                        // the click ends there.
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    protected void initView() throws Exception {
        setContentView(R.layout.activity_change_password);
        ((TextView)findViewById(R.id.toolbar_title)).setText(R.string.change_password);
        LinearLayout layout = findViewById(R.id.toolbar_left_btn);
        layout.setVisibility(View.VISIBLE);
        layout.setOnClickListener(clickListener);
        findViewById(R.id.cibfurm).setOnClickListener(clickListener);
        input_old_password = findViewById(R.id.input_old_password);
        input_new_password = findViewById(R.id.input_new_password);
        input_twice_new_password = findViewById(R.id.input_twice_new_password);
        findViewById(R.id.show_old_pwd).setOnClickListener(clickListener);
        findViewById(R.id.show_new_pwd).setOnClickListener(clickListener);
        findViewById(R.id.show_twice_pwd).setOnClickListener(clickListener);
        pwd_old_eye = findViewById(R.id.pwd_old_eye);
        pwd_new_eye = findViewById(R.id.pwd_new_eye);
        pwd_twice_eye = findViewById(R.id.pwd_twice_eye);
    }

    @Override
    protected void initData() throws Exception {

    }
}
