/*
 * Lets the user enter an ID card number, checks it locally with CheckUtil and, if it passes, sends
 * it upper-cased through the "CybeNor" / "tongbustu" request. A text watcher turns any lowercase x
 * into X while the user types. On success the response's flag decides the outcome: flag 1 stores
 * returned account fields under "yunautoUSP" and then shows a dialog or toast depending on isjh,
 * flag 2 shows a dialog offering a call to a phone number, and flags 3 to 6 show the server's
 * message or a fallback text. A wait dialog shown before the request is cancelled when the
 * callback finishes, and both back paths report RESULT_OK before the screen closes.
 */
package com.p244860950.yqz.payactivate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.p244860950.myapp.application.BaseActivity;
import com.p244860950.myapp.application.IApp;
import com.app.myapp.client.AppCallback;
import com.app.myapp.client.HttpURLConnectionParam;
import com.p244860950.myapp.utils.CheckUtil;
import com.p244860950.myapp.utils.DataObject;
import com.p244860950.myapp.utils.Utils;
import com.p244860950.yqz.R;

import java.text.ParseException;

public class PayActivateActivity extends BaseActivity {
    private EditText input_id_card_num;
    private LinearLayout submit;

    /**
     * Holds the wait dialog of the most recent submit; the callback cancels it and onDestroy
     * dismisses it.
     */
    private Dialog wait;

    @Override
    protected void initView() throws Exception {
        setContentView(R.layout.activity_pay_activate);

        TextView toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        toolbar_title.setText(getString(R.string.pay_to_activate));
        LinearLayout toolbar_left_btn = (LinearLayout) findViewById(R.id.toolbar_left_btn);
        toolbar_left_btn.setVisibility(View.VISIBLE);
        toolbar_left_btn.setOnClickListener(clickListener);

        input_id_card_num = findViewById(R.id.input_id_card_num);

        // Submit goes to the same listener as the back button, which dispatches by view id.
        findViewById(R.id.submit).setOnClickListener(clickListener);

    }

    @Override
    protected void initData() throws Exception {
        //大小写都可以
        input_id_card_num.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            //实时改变输入小写 “x”
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field rather than s. After setText the watcher fires again, but the
                // text then holds no lowercase x, so this branch is skipped and the re-entry
                // stops.
                String str = input_id_card_num.getText().toString();
                if (str.contains("x")) {
                    str = str.replace("x", "X");
                    input_id_card_num.setText(str);
                    // Moves the cursor to the end of the text that setText just replaced.
                    input_id_card_num.setSelection(
                            input_id_card_num.getText().length());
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
                case R.id.toolbar_left_btn:
                    // Reports the same result as onBackPressed, so the caller sees RESULT_OK
                    // however the user leaves.
                    setResult(Activity.RESULT_OK);
                    PayActivateActivity.this.finish();
                    break;
                case R.id.submit:
                    String cardid = input_id_card_num.getText().toString();
                    try {
                        // The validator returns an empty string when the number is valid and a
                        // message otherwise; on failure that message is shown. A ParseException
                        // from the validator is printed and a generic message is shown.
                        if (TextUtils.isEmpty(CheckUtil.IDCardValidate(cardid))) {
                            // Upper-cased so a trailing x is sent as X, matching what the text
                            // watcher enforces while typing.
                            synchronizationInformation(cardid.toUpperCase());
                        } else {
                            showToast(CheckUtil.IDCardValidate(cardid));
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                        showToast("身份证号码格式不正确！");
                    }
                    break;
            }
        }
    };

    private void synchronizationInformation(String cardid) {
        // Shown before the request starts; the callback cancels it after handling the response.
        wait = Utils.showWaitDialog(this);
        wait.show();
        try {
            HttpURLConnectionParam httpURLConnectionParam = HttpURLConnectionParam.getInstance();
            DataObject params = new DataObject();
            params.put("cardid", cardid);
            httpURLConnectionParam.doRequest(this, "CybeNor", "tongbustu", params, new AppCallback() {
                @Override
                public void callBack(DataObject dataObject) throws Exception {

                    // serverError values -10, -20 and -30 map to network error toasts; any other
                    // value means the request went through and isok decides.
                    int serverError = dataObject.getInt("serverError");
                    if (serverError == -10) {
                        showToast(R.string.net_error_5);
                    } else if (serverError == -20) {
                        showToast(R.string.net_error_1);
                    } else if (serverError == -30) {
                        showToast(R.string.net_error_2);
                    } else {
                        int isok = dataObject.getInt("isok");
                        if (isok == -1) {//失败
                            showToast(R.string.net_error_3);
                        } else if (isok == 0) {//出错
                            String msg = dataObject.getString("msg");
                            showToast(msg);
                        } else if (isok == 1) {//成功
                            // Flag 1 stores vgid, vgname, studentn and isjh before branching, so
                            // they are saved whatever isjh is. isjh 0 shows the account dialog,
                            // whose confirm closes this screen; isjh 1 shows a toast; any other
                            // value shows nothing.
                            int flag = dataObject.getInt("flag");
                            if (flag == 1) {
                                int vgid = dataObject.getInt("vgid");
                                IApp.putIntValue("yunautoUSP", "vgid", vgid);
                                String vgname = dataObject.getString("vgname");
                                IApp.putStringValue("yunautoUSP", "vgname", vgname);
                                int studentn = dataObject.getInt("studentn");
                                IApp.putIntValue("yunautoUSP", "studentn", studentn);
                                int isjh = dataObject.getInt("isjh");
                                IApp.putIntValue("yunautoUSP", "isjh", isjh);
                                if (isjh == 0) {
                                    Utils.showAccountTipsDialog(PayActivateActivity.this, new Utils.OnAccountDialogDialogClick() {
                                        @Override
                                        public void dialogInnerSure() {
                                            finish();
                                        }
                                    });
                                } else if (isjh == 1) {
                                    showToastLong("您已经激活，无需再次操作！");
                                }
                            } else if (flag == 2) {
                                // The returned number becomes the target of the dialog's dial
                                // button.
                                final String kfdh = dataObject.getString("kfdh");
                                String msg = dataObject.getString("msg");
                                showTipsDialog(PayActivateActivity.this, kfdh, msg);
                            } else if (flag == 3) {
                                // Flags 3 to 6 prefer the server's "msg" when the key is present
                                // and fall back to fixed text otherwise; a flag outside 1 to 6
                                // shows nothing.
                                if (dataObject.containsKey("msg")) {
                                    showToastLong(dataObject.getString("msg"));
                                } else {
                                    showToastLong("您本账号已经绑定身份信息！");
                                }
                            } else if (flag == 4) {
                                if (dataObject.containsKey("msg")) {
                                    showToastLong(dataObject.getString("msg"));
                                } else {
                                    showToastLong("驾校没有录入学员信息！");
                                }
                            } else if (flag == 5) {
                                if (dataObject.containsKey("msg")) {
                                    showToastLong(dataObject.getString("msg"));
                                } else {
                                    showToastLong("此学员信息被多次录入，联系驾校处理！");
                                }
                            } else if (flag == 6) {
                                if (dataObject.containsKey("msg")) {
                                    showToastLong(dataObject.getString("msg"));
                                } else {
                                    showToastLong("更新数据失败，需要再次上传数据从新绑定数据！");
                                }
                            }
                        } else {
                            showToast(R.string.net_error_4);
                        }
                    }
                    // Reached after every branch of the callback, including error toasts, so the
                    // wait dialog closes whatever the outcome.
                    wait.cancel();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Covers a wait dialog still showing when the activity is destroyed, for example while a
        // request is pending.
        if (wait != null) {
            wait.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // Sets RESULT_OK before the default back handling finishes the activity.
        setResult(Activity.RESULT_OK);
        super.onBackPressed();
    }

    // 提示身份信息问题，并可拨打客服电话
    public void showTipsDialog(final Activity context, final String phone, String msg) {
        // Built on the activity passed in, which also launches the dialer, so it must be a live
        // Activity.
        final Dialog dialog = new Dialog(context, R.style.Translucent_NoTitle);
        View root = context.getLayoutInflater().inflate(R.layout.dialog_idcard_info_layout, null);
        TextView content = (TextView) root.findViewById(R.id.content);
        content.setText(msg);
        TextView ok_button = (TextView) root.findViewById(R.id.ok_button);
        ok_button.setText(R.string.contact_customer_service);

        dialog.setContentView(root);
        dialog.show();
        // The click closes the dialog, then opens the dialer with "tel:" plus the given number;
        // ACTION_DIAL only fills in the number and places no call.
        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                Intent phoneIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + phone));
                // Starts the dialer as a new task.
                phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(phoneIntent);
            }
        });
    }
}
