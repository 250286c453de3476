/*
 * Registration form that collects a name and an ID card number, validates them locally, and asks
 * the server through Pay/checkStuinfo whether the student can sign up. The submit button is made
 * unclickable while a check runs. It is made clickable again on each validation failure and after
 * the server reply. Every server outcome, including network errors, is shown through
 * showSignUpDialog, where a type code picks the message and decides whether OK also closes the
 * screen. The back key is swallowed, so back does not close this screen.
 */
package com.p244860950.yqz.staging;

import android.app.Dialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.p244860950.myapp.application.BaseActivity;
import com.app.myapp.client.AppCallback;
import com.app.myapp.client.HttpURLConnectionParam;
import com.p244860950.myapp.utils.CheckUtil;
import com.p244860950.myapp.utils.DataObject;
import com.p244860950.myapp.utils.Utils;
import com.p244860950.yqz.R;

import java.text.ParseException;

/**
 * 报名信息填写
 */

public class RegistrationInformationActivity extends BaseActivity {

    private EditText ri_name;

    private EditText ri_idcard;

    private Button ri_submit;

    /**
     * A new wait dialog is built on each server check and dismissed in that check's callback.
     */
    private Dialog wait = null;

    @Override
    protected void initView() throws Exception {
        setContentView(R.layout.activity_registration_information);

        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.registration_information);
        ri_submit = (Button) findViewById(R.id.ri_submit);
        ri_submit.setOnClickListener(clickListener);

        ri_name = (EditText) findViewById(R.id.ri_name);
        ri_idcard = (EditText) findViewById(R.id.ri_idcard);
    }

    @Override
    protected void initData() throws Exception {
        // Turns a typed lowercase x into X in the ID field as the user types.
        ri_idcard.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Calling setText inside the watcher fires it again. The second pass finds no
                // lowercase x and stops, so there is no loop; for example "12x" becomes "12X"
                // after one extra pass.
                String otherNumber = ri_idcard.getText().toString();
                if(otherNumber.contains("x")){
                    otherNumber = otherNumber.replace("x","X");
                    ri_idcard.setText(otherNumber);
                    // setText resets the cursor, so it is moved back to the end for continued
                    // typing.
                    ri_idcard.setSelection(ri_idcard.getText().length());
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ri_submit:
                    // Disabled before validating to block repeat taps; checkStuinfo makes it
                    // clickable again on its failure paths and after the reply.
                    ri_submit.setClickable(false);
                    checkStuinfo();
                    break;
            }
        }
    };

    /**
     * 验证学员信息是否符合报名
     */
    public void checkStuinfo() {
        try {
            String ri_name_str = ri_name.getText().toString().trim();
            // Upper-casing here covers every letter in the number, not only the x the watcher
            // converts.
            String ri_idcard_str = ri_idcard.getText().toString().trim().toUpperCase();
            // Name is checked first, then ID presence, then ID format. The first failure shows a
            // toast, re-enables submit and stops.
            if (TextUtils.isEmpty(ri_name_str) || ri_name_str.length() == 0) {
                showToast(R.string.ri_input_name);
                ri_submit.setClickable(true);
            } else {
                if (TextUtils.isEmpty(ri_idcard_str) || ri_idcard_str.length() == 0) {
                    showToast(R.string.constraint_card_num);
                    ri_submit.setClickable(true);
                } else {
                    // An empty result from IDCardValidate is treated as valid; any other result is
                    // the toast text, so the validator is called a second time to show it.
                    if (!TextUtils.isEmpty(CheckUtil.IDCardValidate(ri_idcard_str))) {
                        showToast(CheckUtil.IDCardValidate(ri_idcard_str));
                        ri_submit.setClickable(true);
                    } else {
                        // Only a fully valid form reaches the request, which sends Stuname and
                        // cardid to Pay/checkStuinfo.
                        wait = Utils.showWaitDialog(RegistrationInformationActivity.this);
                        wait.show();
                        HttpURLConnectionParam httpURLConnectionParam = HttpURLConnectionParam
                                .getInstance();
                        DataObject dataObject = new DataObject();
                        dataObject.put("Stuname", ri_name_str);
                        dataObject.put("cardid", ri_idcard_str);

                        httpURLConnectionParam.doRequest(RegistrationInformationActivity.this, "Pay", "checkStuinfo",
                                dataObject, new AppCallback() {

                                    @Override
                                    public void callBack(DataObject object) throws Exception {
                                        // Network-level errors and isok values -1, 0 or unknown
                                        // all go to showSignUpDialog with type -1; isok 1 passes
                                        // the server's flag on as the type.
                                        int serverError = object.getInt("serverError");
                                        if (serverError == -10) {
                                            showSignUpDialog(-1, getString(R.string.net_error_5));
                                        } else if (serverError == -20) {
                                            showSignUpDialog(-1, getString(R.string.net_error_1));
                                        } else if (serverError == -30) {
                                            showSignUpDialog(-1, getString(R.string.net_error_2));
                                        } else {
                                            int isok = object.getInt("isok");
                                            if (isok == -1) {
                                                showSignUpDialog(-1, getString(R.string.net_error_3));
                                            } else if (isok == 0) {
                                                String msg = object.getString("msg");
                                                showSignUpDialog(-1, msg);
                                            } else if (isok == 1) {
                                                int flag = object.getInt("flag");
                                                // Only flag 2 reads phone from the reply; other
                                                // flags pass an empty message.
                                                if (flag == 2) {
                                                    String msg = object.getString("phone");
                                                    showSignUpDialog(flag, msg);
                                                } else {
                                                    showSignUpDialog(flag, "");
                                                }

                                            } else {
                                                showSignUpDialog(-1, getString(R.string.net_error_4));
                                            }
                                        }
                                        // Dismissed and re-enabled after whichever dialog was
                                        // chosen, so a new submit is possible.
                                        wait.dismiss();
                                        ri_submit.setClickable(true);
                                    }
                                });
                    }
                }
            }
        } catch (ParseException e) {
            // A ParseException during the ID checks is reported as a bad format and re-enables
            // submit.
            e.printStackTrace();
            showToast("身份证号码格式不正确！");
            ri_submit.setClickable(true);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

    }

    /**
     * @param type 状态，-1 为失败
     * @param msg 失败时显示的提示内容
     */
    private void showSignUpDialog(final int type, String msg) {
        final Dialog dialog = new Dialog(this, R.style.Translucent_NoTitle);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_sign_up_layout, null);
        TextView su_content = (TextView) view.findViewById(R.id.su_content);
        TextView su_ok = (TextView) view.findViewById(R.id.su_ok);
        String content, btnText;
        // Only type -1 uses msg, adding a retry line under it. Type 1 is the one case whose button
        // also finishes the activity. Types 2, 3 and 4 and every other value get fixed texts and a
        // dismiss-only button, with 3 and 4 sharing ri_03.
        if (type == -1) {
            content = msg + "\n请重试";
            btnText = getString(R.string.ri_btn_01);
            su_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } else if (type == 1) {
            content = getString(R.string.ri_01);
            btnText = getString(R.string.ri_btn_02);
            su_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    finish();
                }
            });
        } else if (type == 2) {
            content = getString(R.string.ri_02);
            btnText = getString(R.string.ri_btn_01);
            su_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } else if (type == 3 || type == 4) {
            content = getString(R.string.ri_03);
            btnText = getString(R.string.ri_btn_01);
            su_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } else {
            content = getString(R.string.ri_04);
            btnText = getString(R.string.ri_btn_01);
            su_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        su_content.setText(content);
        su_ok.setText(btnText);

        dialog.setContentView(view);
        // Not cancelable, so the user has to press the button to close it.
        dialog.setCancelable(false);
        dialog.show();
    }

    // 屏蔽返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed on every back event, so it never closes this screen; other keys get the
        // default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                event.getRepeatCount();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
