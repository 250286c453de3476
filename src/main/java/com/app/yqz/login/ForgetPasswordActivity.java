/*
 * Runs a two-step password reset by phone. The first fragment collects a phone number through an
 * in-app digit keypad, asks the server to send a code, then verifies the code the user enters. The
 * second fragment collects and confirms a new password and submits it. The activity swaps both
 * fragments in one container and keeps the shared progress in static fields: sendResMsg fills
 * mPhoneNumber, mServerData and isCode, toNext needs isCode and then stores mCode, and
 * changePassByPhone sends all three back with an MD5 hash of the password. Each network callback
 * checks serverError before isok.
 */
package com.app.yqz.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.p244860950.myapp.application.BaseActivity;
import com.p244860950.myapp.application.BaseFragment;
import com.app.myapp.client.AppCallback;
import com.app.myapp.client.HttpURLConnectionParam;
import com.p244860950.myapp.utils.CheckUtil;
import com.p244860950.myapp.utils.DataObject;
import com.p244860950.myapp.utils.Utils;
import com.p244860950.yqz.R;

public class ForgetPasswordActivity extends BaseActivity {
    private LinearLayout toolBarLeftBtn;
    private TextView toolBarTitle;
    /**
     * Fragment manager tags; TAG_1ST_SETP is also the name of the back-stack entry added when step
     * two replaces step one.
     */
    private static final String TAG_1ST_SETP = "code";
    private static final String TAG_2ST_SETP = "password";
    /**
     * Only set after the server accepts sendResMsg, so it holds the number the code was sent to,
     * not whatever is typed later.
     */
    private static String mPhoneNumber = "";   //输入的手机号
    /**
     * Set from the code that passed checkPhoneYzm; step two sends it again as yzm.
     */
    private static String mCode = "";   //输入的验证码
    /**
     * Written by each fragment in its initView and compared by identity against
     * secondStepForgetPwd in both back handlers, so it must point at the same instance the
     * activity placed in the container.
     */
    static Fragment currentFragment;
    /**
     * Only overwritten when the server returns a non-empty suiji, so an empty reply keeps the
     * previous value.
     */
    private static String mServerData = "";   // 服务器发来的随机数
    /**
     * Gate for toNext: set true after a successful send, and set false again in initView and once
     * the code has been verified.
     */
    private static boolean isCode = false;    // 判断是否获取过验证码
    /**
     * These initial instances are replaced by new ones in initView before any fragment transaction
     * uses them.
     */
    private static FirstStepForgetPwd firstStepForgetPwd = new FirstStepForgetPwd();
    private static SecondStepForgetPwd secondStepForgetPwd = new SecondStepForgetPwd();


    @Override
    protected void initData() throws Exception {

    }

    /**
     * Builds the toolbar, creates fresh fragment instances, clears isCode and shows step one; step
     * one is added without a back-stack entry, so back from it closes the activity.
     */
    @Override
    protected void initView() throws Exception {
        setContentView(R.layout.activity_forget);
        toolBarLeftBtn = (LinearLayout) findViewById(R.id.toolbar_left_btn);
        toolBarTitle = (TextView) findViewById(R.id.toolbar_title);

        toolBarLeftBtn.setVisibility(View.VISIBLE);
        toolBarTitle.setText(R.string.find_password);

        toolBarLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On step two the toolbar arrow pops back to step one, using the entry added in
                // toNext; on any other fragment it closes the activity, matching onBackPressed.
                if ( view.getId() == R.id.toolbar_left_btn && currentFragment == secondStepForgetPwd){
                    getSupportFragmentManager().popBackStack();

                } else if(view.getId() == R.id.toolbar_left_btn
                        && currentFragment != secondStepForgetPwd){
                    finish();
                }
            }
        });

        // Recreating the fragments here gives each launch of the screen new fragment objects with
        // isCode cleared, while mPhoneNumber, mCode and mServerData keep their static values until
        // step one overwrites them.
        firstStepForgetPwd = new FirstStepForgetPwd();
        secondStepForgetPwd = new SecondStepForgetPwd();
        isCode = false;
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.act_forget_pwd, firstStepForgetPwd, TAG_1ST_SETP)
                .commit();
    }

    @Override
    public void onBackPressed() {

        // Same rule as the toolbar arrow: pop to step one from step two, otherwise use the default
        // back behaviour.
        if (currentFragment == secondStepForgetPwd){
            getSupportFragmentManager().popBackStack();
        }else {
            super.onBackPressed();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static references are cleared when the activity goes away; the next initView assigns
        // new ones.
        currentFragment = null;
        firstStepForgetPwd = null;
        secondStepForgetPwd = null;
    }

    //找回密码第一步输入手机和验证码
    public static class FirstStepForgetPwd extends BaseFragment {
        private Button forget_code;   //发送验证码
        private EditText inputCode;   //输入的验证码
        private Button nextStep;      //下一步
        private ImageView clear_editext;
        private LinearLayout keyboardContainer;
        private TextView inputPhoneNum, forget_phone_num_text;
        /**
         * Digits typed on the keypad dialog. mNumStr mirrors it as a String and is what sendResMsg
         * and toNext read; inputPhoneNum only displays it.
         */
        private StringBuffer mPhoneStr = new StringBuffer();
        private String mNumStr = "";
        private Toast toast;

        @Override
        public void initData() throws Exception {

        }

        @Override
        public View initView(LayoutInflater inflater, ViewGroup container) throws Exception {
            View rootView = inflater.inflate(R.layout.act_get_code, container, false);
            // Records this fragment as current, so back navigation closes the activity while step
            // one is shown.
            currentFragment = firstStepForgetPwd;
            inputPhoneNum = (TextView) rootView.findViewById(R.id.forget_phone_num);
            forget_phone_num_text = (TextView) rootView.findViewById(R.id.forget_phone_num_text);
            inputCode = (EditText) rootView.findViewById(R.id.forget_ed_code);   //输入的验证码

            forget_code = (Button) rootView.findViewById(R.id.forget_code);   //发送验证码
            forget_code.setOnClickListener(clickListener);

            nextStep = (Button) rootView.findViewById(R.id.forget_next_step);  //"下一步"提交
            nextStep.setOnClickListener(clickListener);

            //登录注册隐藏协议
            View phone_protocol_ll = rootView.findViewById(R.id.protocol_selected_ll);
            phone_protocol_ll.setVisibility(View.GONE);

            clear_editext = (ImageView) rootView.findViewById(R.id.clear_editext);
            clear_editext.setOnClickListener(clickListener);

            // The phone field is a TextView filled only by appendStr and the delete key, so this
            // watcher reacts to those updates and to clearing.
            inputPhoneNum.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // The clear icon is shown whenever the field has text. When the text becomes
                    // empty, whether from the clear icon, deleting the last digit or the reset in
                    // toNext, the keypad buffer is emptied too, so mPhoneStr, mNumStr and the
                    // display stay in step.
                    if (charSequence.length() > 0) {
                        clear_editext.setVisibility(View.VISIBLE);
                    } else {
                        clear_editext.setVisibility(View.GONE);
                    }

                    if (charSequence.length() == 0) {
                        mPhoneStr.setLength(0);
                        mNumStr = "";
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            inputPhoneNum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The code field loses focusability before the keypad opens, so digits go
                    // through the dialog buttons; the dialog's cancel listener makes it focusable
                    // again.
                    if (inputCode.isFocusable()) {
                        inputCode.setFocusable(false);
                        inputCode.setFocusableInTouchMode(false);
                    }
                    showKeyBoardDialog(getActivity());
                }
            });
            return rootView;
        }

        /**
         * One listener shared by the fragment's own buttons and by every key of the keypad dialog,
         * dispatching on view id.
         */
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.forget_code:
                        sendResMsg();
                        break;
                    case R.id.forget_next_step:
                        toNext();
                        break;
                    case R.id.clear_editext:
                        // Resets the display and both buffers together; the text watcher would
                        // also reset them once the text is empty.
                        inputPhoneNum.setText("");
                        mPhoneStr.setLength(0);
                        mNumStr = "";
                        break;
                    // cancel() rather than dismiss() is used because cancel fires the
                    // OnCancelListener, which gives focus back to the code field.
                    case R.id.keyboardDone:
                        if (mKeyBoardDialog != null) {
                            mKeyBoardDialog.cancel();
                        }
                        break;
                    case R.id.keyboard_1_btn:
                        appendStr("1");
                        break;
                    case R.id.keyboard_2_btn:
                        appendStr("2");
                        break;
                    case R.id.keyboard_3_btn:
                        appendStr("3");
                        break;
                    case R.id.keyboard_4_btn:
                        appendStr("4");
                        break;
                    case R.id.keyboard_5_btn:
                        appendStr("5");
                        break;
                    case R.id.keyboard_6_btn:
                        appendStr("6");
                        break;
                    case R.id.keyboard_7_btn:
                        appendStr("7");
                        break;
                    case R.id.keyboard_8_btn:
                        appendStr("8");
                        break;
                    case R.id.keyboard_9_btn:
                        appendStr("9");
                        break;
                    case R.id.keyboard_0_btn:
                        appendStr("0");
                        break;
                    case R.id.keyboard_del_btn:
                        // Removes the last digit and redisplays, e.g. 138 becomes 13; on an empty
                        // buffer the key does nothing.
                        if (mPhoneStr.length() > 0) {
                            mPhoneStr.delete(mPhoneStr.length() - 1, mPhoneStr.length());
                            mNumStr = mPhoneStr.toString();
                            inputPhoneNum.setText(mNumStr);
                        }
                        break;

                }
            }
        };

        /**
         * Caps the number at 11 digits: once 11 are entered, further key presses are ignored and
         * the buffer stays as it is.
         */
        private void appendStr(String str) {
            if (mPhoneStr.length() < 11) {
                mPhoneStr.append(str);
                mNumStr = mPhoneStr.toString();
                inputPhoneNum.setText(mNumStr);
            }
        }

        /**
         * Disables the send button until a failure path turns it back on or the countdown
         * finishes, so repeated taps can't start parallel requests. The number must be non-empty
         * and pass CheckUtil.isMobileNO before any request is made.
         */
        private void sendResMsg() {

            forget_code.setClickable(false);
            final String inputPhone = mNumStr;

            if (TextUtils.isEmpty(inputPhone) || inputPhone.length() == 0) {
                showToast(R.string.input_phone_num);
                forget_code.setClickable(true);
            } else if (!CheckUtil.isMobileNO(inputPhone)) {
                showToast(R.string.input_phone_num_error);
                forget_code.setClickable(true);
            } else {

                // While the request runs, the editable field is swapped for a read-only label
                // showing the number; an isok of 0 swaps them back so the number can be corrected.
                forget_phone_num_text.setText(inputPhone);
                inputPhoneNum.setVisibility(View.GONE);
                clear_editext.setVisibility(View.GONE);
                forget_phone_num_text.setVisibility(View.VISIBLE);

                // The trimmed label text is the number that is sent and, on success, is stored as
                // mPhoneNumber.
                final String dap_phone_num = forget_phone_num_text.getText().toString().trim();

                try {
                    HttpURLConnectionParam httpURLConnectionParam = HttpURLConnectionParam.getInstance();
                    DataObject dp = new DataObject();
                    dp.put("phone", dap_phone_num);
                    dp.put("msgtype", "SMS_47895163");
                    httpURLConnectionParam.doRequest(getActivity(), "StuLogin", "sendResMsg", dp, new AppCallback() {
                        @Override
                        public void callBack(DataObject dp) throws Exception {
                            // serverError is checked first: -10, -20 and -30 each show their own
                            // message and re-enable the button, and only any other value leads on
                            // to reading isok.
                            int mIserror = dp.getInt("serverError");
                            if (mIserror == -10) {
                                showToast(R.string.net_error_0);
                                forget_code.setClickable(true);
                            } else if (mIserror == -20) {
                                showToast(R.string.net_error_1);
                                forget_code.setClickable(true);
                            } else if (mIserror == -30) {
                                showToast(R.string.net_error_2);
                                forget_code.setClickable(true);
                            } else {
                                // For isok, -1 and any value other than 0 or 1 show generic
                                // errors, 0 shows the server's msg and restores the editable
                                // field, and 1 means the send succeeded.
                                int isok = dp.getInt("isok");
                                if (isok == -1) {
                                    showToast(R.string.net_error_3);
                                    forget_code.setClickable(true);
                                } else if (isok == 0) {
                                    String message = dp.getString("msg");
                                    showToast(message);
                                    forget_phone_num_text.setText("");
                                    inputPhoneNum.setVisibility(View.VISIBLE);
                                    clear_editext.setVisibility(View.VISIBLE);
                                    forget_phone_num_text.setVisibility(View.GONE);
                                    forget_code.setClickable(true);
                                } else if (isok == 1) {
                                    // On success the phone field loses its key listener, the
                                    // button turns grey and the 60-second countdown starts; the
                                    // button stays unclickable until onFinish. The sent number,
                                    // the server's suiji and isCode are kept for toNext.
                                    inputPhoneNum.setKeyListener(null);
                                    forget_code.setBackgroundResource(R.drawable.corners_grey14_grey14_100dp);
                                    timer.start();
                                    String serverData = dp.getString("suiji");
                                    if (!"".equals(serverData)) {
                                        mServerData = serverData;
                                    }
                                    mPhoneNumber = dap_phone_num;
                                    isCode = true;
                                } else {
                                    showToast(R.string.net_error_4);
                                    forget_code.setClickable(true);
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Checks run in order: phone present, phone format, code present, code exactly 6
         * characters, then a successful send in this session. The first check that fails shows its
         * message and re-enables the button, e.g. a 5-digit code stops at the length check without
         * any request.
         */
        private void toNext() {
            nextStep.setClickable(false);
            final String inputPhone = mNumStr;
            final String inputCodeString = inputCode.getText().toString().trim();

            if (TextUtils.isEmpty(inputPhone) || inputPhone.length() == 0) {
                showToast(R.string.input_phone_num);
                nextStep.setClickable(true);
            } else if (!CheckUtil.isMobileNO(inputPhone)) {
                showToast(R.string.input_phone_num_error);
                nextStep.setClickable(true);
            } else if (TextUtils.isEmpty(inputCodeString) || inputCodeString.length() == 0) {
                showToast(R.string.input_code);
                nextStep.setClickable(true);
            } else if (inputCodeString.length() != 6) {
                showToast(R.string.input_code_error);
                nextStep.setClickable(true);
            } else if (!isCode) {
                showToast(R.string.get_code_no);
                nextStep.setClickable(true);
            } else {
                try {
                    HttpURLConnectionParam httpURLConnectionParam = HttpURLConnectionParam.getInstance();
                    DataObject dp = new DataObject();
                    // Sends mPhoneNumber, the number the code went to, rather than mNumStr, which
                    // was only validated above.
                    dp.put("phone", mPhoneNumber);
                    dp.put("yzm", inputCodeString);
                    dp.put("suiji", mServerData);
                    httpURLConnectionParam.doRequest(getActivity(), "StuLogin", "checkPhoneYzm", dp, new AppCallback() {
                        @Override
                        public void callBack(DataObject dp) throws Exception {
                            // The reply is handled the same way as in sendResMsg: serverError
                            // first, then isok, with every failure turning the button back on.
                            int mIserror = dp.getInt("serverError");
                            if (mIserror == -10) {
                                showToast(R.string.net_error_0);
                                nextStep.setClickable(true);
                            } else if (mIserror == -20) {
                                showToast(R.string.net_error_1);
                                nextStep.setClickable(true);
                            } else if (mIserror == -30) {
                                showToast(R.string.net_error_2);
                                nextStep.setClickable(true);
                            } else {
                                int isok = dp.getInt("isok");
                                if (isok == -1) {
                                    showToast(R.string.net_error_3);
                                    nextStep.setClickable(true);
                                } else if (isok == 0) {
                                    String message = dp.getString("msg");
                                    showToast(message);
                                    nextStep.setClickable(true);
                                } else if (isok == 1) {
                                    // The verified code is kept for step two. Clearing isCode
                                    // means that going back to step one needs a new send before
                                    // toNext passes again.
                                    mCode = inputCodeString;
                                    isCode = false;
                                    // Stops the countdown, but the send button's onFinish reset is
                                    // skipped, so it keeps its grey look and disabled state.
                                    if (timer != null){
                                        timer.cancel();
                                    }
                                    // Emptying the phone text also triggers the text watcher,
                                    // which resets mPhoneStr and mNumStr.
                                    inputPhoneNum.setText("");
                                    inputCode.setText("");
                                    // addToBackStack lets the activity's popBackStack bring step
                                    // one back from step two.
                                    getActivity().getSupportFragmentManager().beginTransaction()
                                            .addToBackStack(TAG_1ST_SETP)
                                            .replace(R.id.act_forget_pwd, secondStepForgetPwd, TAG_2ST_SETP)
                                            .commit();
                                } else {
                                    showToast(R.string.net_error_4);
                                    nextStep.setClickable(true);
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Runs 60400 ms in 1000 ms steps. The first onTick gets about 60400 ms left, which l /
         * 1000 shows as 60, and later ticks count down toward 0 before onFinish restores the send
         * button.
         */
        private CountDownTimer timer = new CountDownTimer(60400, 1000) {
            @Override
            public void onTick(long l) {
                // getString and the button update need the fragment attached, and the timer can
                // still fire after it is detached, so each tick checks isAdded first.
                if (isAdded()) {
                    forget_code.setText(String.format(getString(R.string.phone_code_button_count_down), l / 1000));
                }
            }

            @Override
            public void onFinish() {
                // Makes the button clickable again and restores its normal background and label,
                // allowing a new code to be requested.
                if (isAdded()) {
                    forget_code.setClickable(true);
                    forget_code.setBackgroundResource(R.drawable.select_colorprimary_colorprimary_100dp);
                    forget_code.setText(R.string.send_code);
                }
            }
        };

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Stops the countdown with the fragment so no later tick or finish touches its views.
            timer.cancel();
        }

        private Dialog mKeyBoardDialog = null;
        /**
         * The Dialog object is created once and reused, but a new keypad layout is inflated on
         * every call. Because of that, the key listeners are bound again to the new views each
         * time. The window is stretched to the full display width and placed at the bottom.
         */
        public void showKeyBoardDialog(Activity context) {
            if (mKeyBoardDialog == null) {
                mKeyBoardDialog = new Dialog(context, R.style.MyDialog);
            }
            View view = getLayoutInflater().inflate(R.layout.dialog_keyboard_layout, null);
            mKeyBoardDialog.setContentView(view);

            Display display = ((WindowManager)context.getSystemService(context.WINDOW_SERVICE)).getDefaultDisplay();
            WindowManager.LayoutParams lp = mKeyBoardDialog.getWindow().getAttributes();
            lp.width = display.getWidth(); 			//设置宽度
            mKeyBoardDialog.getWindow().setAttributes(lp);
            mKeyBoardDialog.getWindow().setGravity(Gravity.BOTTOM);
            // The dialog is shown only while the fragment is attached; the listeners below are
            // still bound either way.
            if (isAdded()) {
                mKeyBoardDialog.show();
            }

            view.findViewById(R.id.keyboard_1_btn).setOnClickListener(clickListener);
            view.findViewById(R.id.keyboard_2_btn).setOnClickListener(clickListener);
            view.findViewById(R.id.keyboard_3_btn).setOnClickListener(clickListener);
            view.findViewById(R.id.keyboard_4_btn).setOnClickListener(clickListener);
            view.findViewById(R.id.keyboard_5_btn).setOnClickListener(clickListener);
            view.findViewById(R.id.keyboard_6_btn).setOnClickListener(clickListener);
            view.findViewById(R.id.keyboard_7_btn).setOnClickListener(clickListener);
            view.findViewById(R.id.keyboard_8_btn).setOnClickListener(clickListener);
            view.findViewById(R.id.keyboard_9_btn).setOnClickListener(clickListener);
            view.findViewById(R.id.keyboard_0_btn).setOnClickListener(clickListener);
            view.findViewById(R.id.keyboard_del_btn).setOnClickListener(clickListener);
            view.findViewById(R.id.keyboardDone).setOnClickListener(clickListener);

            // Every way of cancelling the dialog, including the Done key, makes the code field
            // focusable again after the phone field click disabled it.
            mKeyBoardDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    inputCode.setFocusable(true);
                    inputCode.setFocusableInTouchMode(true);
                }
            });
        }
    }


    //找回密码输入新密码
    public static class SecondStepForgetPwd extends BaseFragment {
        private EditText inputNewPwd,input_new_pwd_too; //输入的新密码,确认新密码
        private LinearLayout eyeLL,show_new_pwd_too; //查看密码.确认密码
        private ImageView eyeImg,new_pwd_eye_too; //查看密码.确认密码
        private Button newPwdCibfurm;         //确定提交
        /**
         * True while the new-password field hides its text; each eye tap flips it together with
         * the input type and the icon. isPasswordTextToo does the same for the confirmation field.
         */
        private boolean isPasswordText = true;
        private boolean isPasswordTextToo = true;

        @Override
        public void initData() throws Exception {

        }

        @Override
        public View initView(LayoutInflater inflater, ViewGroup container) throws Exception {
            View rootView = inflater.inflate(R.layout.set_new_password, container, false);
            // Marks step two as current, which makes back navigation pop to step one instead of
            // closing the activity.
            currentFragment = secondStepForgetPwd;
            inputNewPwd = (EditText) rootView.findViewById(R.id.input_new_pwd);  //新密码
            newPwdCibfurm = (Button) rootView.findViewById(R.id.new_pwd_cibfurm);
            newPwdCibfurm.setOnClickListener(clickListener);
            eyeLL = (LinearLayout) rootView.findViewById(R.id.show_new_pwd);
            eyeLL.setOnClickListener(clickListener);
            eyeImg = (ImageView) rootView.findViewById(R.id.new_pwd_eye);
            show_new_pwd_too = (LinearLayout) rootView.findViewById(R.id.show_new_pwd_too);
            show_new_pwd_too.setOnClickListener(clickListener);
            new_pwd_eye_too = (ImageView)rootView.findViewById(R.id.new_pwd_eye_too);
            input_new_pwd_too = (EditText) rootView.findViewById(R.id.input_new_pwd_too);   //确认新密码
            return rootView;
        }

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.new_pwd_cibfurm:
                        changePassByPhone();
                        break;
                    case R.id.show_new_pwd:
                        // Toggles between visible and hidden password input and swaps the eye
                        // icon. setSelection then puts the cursor back at the end of the text
                        // after the input type change.
                        if (isPasswordText) {
                            inputNewPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                            eyeImg.setImageResource(R.mipmap.psw_display);
                            isPasswordText = false;
                        } else if (!isPasswordText) {
                            inputNewPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            eyeImg.setImageResource(R.mipmap.psw_hide);
                            isPasswordText = true;
                        }
                        inputNewPwd.requestFocus();
                        inputNewPwd.setSelection(inputNewPwd.getText().toString().length());
                        inputNewPwd.requestFocus();
                        break;
                    case R.id.show_new_pwd_too:
                        // Same toggle as above, applied to the confirmation field and its own eye
                        // icon.
                        if (isPasswordTextToo) {
                            input_new_pwd_too.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                            new_pwd_eye_too.setImageResource(R.mipmap.psw_display);
                            isPasswordTextToo = false;
                        } else if (!isPasswordTextToo) {
                            input_new_pwd_too.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            new_pwd_eye_too.setImageResource(R.mipmap.psw_hide);
                            isPasswordTextToo = true;
                        }
                        input_new_pwd_too.requestFocus();
                        input_new_pwd_too.setSelection(input_new_pwd_too.getText().toString().length());
                        input_new_pwd_too.requestFocus();
                        break;
                }
            }
        };

        /**
         * Disables the submit button while it works. The new password must be non-empty, pass
         * CheckUtil.isPasswordFormat and equal the confirmation. Only then are the stored phone,
         * suiji and verified code sent with the hashed password. If both entries pass the format
         * check but differ by one character, the mismatch toast is shown and nothing is sent.
         */
        private void changePassByPhone() {
            newPwdCibfurm.setClickable(false);
            // Both entries are trimmed, so leading or trailing spaces are neither compared nor
            // sent.
            String inputPwd = inputNewPwd.getText().toString().trim();   //输入的新密码
            String inputPwdToo = input_new_pwd_too.getText().toString().trim();  //确认输入的新密码

            if (TextUtils.isEmpty(inputPwd) || inputPwd.length() == 0) {
                showToast(R.string.input_new_pwd);
                newPwdCibfurm.setClickable(true);
            } else if (!CheckUtil.isPasswordFormat(inputPwd)) {
                showToast(R.string.wrong_pwd);
                newPwdCibfurm.setClickable(true);
            } else if (!inputPwd.equals(inputPwdToo)) {
                showToast("两次输入密码不一致");
                newPwdCibfurm.setClickable(true);
            } else {
                try {
                    HttpURLConnectionParam httpURLConnectionParam = HttpURLConnectionParam.getInstance();
                    DataObject dp = new DataObject();
                    // The keys here are Phone and Suiji, capitalised, unlike the phone and suiji
                    // keys of the step-one requests. The values come from the static fields filled
                    // during step one.
                    dp.put("Phone",mPhoneNumber);
                    dp.put("Suiji",mServerData);
                    dp.put("yzm",mCode);
                    // Only the MD5 digest from Utils.MD5.getMD5 is sent, never the password text.
                    dp.put("passWord", Utils.MD5.getMD5(inputPwd));
                    httpURLConnectionParam.doRequest(getActivity(), "StuLogin", "changePassByPhone", dp, new AppCallback() {
                        @Override
                        public void callBack(DataObject dp) throws Exception {
                            // serverError and isok are handled as in step one, with every failure
                            // re-enabling the submit button.
                            int mIserror = dp.getInt("serverError");
                            if (mIserror == -10) {
                                showToast(R.string.net_error_0);
                                newPwdCibfurm.setClickable(true);
                            } else if (mIserror == -20) {
                                showToast(R.string.net_error_1);
                                newPwdCibfurm.setClickable(true);
                            } else if (mIserror == -30) {
                                showToast(R.string.net_error_2);
                                newPwdCibfurm.setClickable(true);
                            } else {
                                int isok = dp.getInt("isok");
                                if (isok == -1) {
                                    showToast(R.string.net_error_3);
                                    newPwdCibfurm.setClickable(true);
                                } else if (isok == 0) {
                                    String message = dp.getString("msg");
                                    showToast(message);
                                    newPwdCibfurm.setClickable(true);
                                } else if (isok == 1) {
                                    // On success the whole activity finishes, which runs onDestroy
                                    // and clears the static fragment references.
                                    showToast(R.string.re_psw_ok);
                                    getActivity().finish();
                                } else {
                                    showToast(R.string.net_error_4);
                                    newPwdCibfurm.setClickable(true);
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
