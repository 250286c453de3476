/*
 * Edits one profile field, either the nickname or the sex, as chosen by the motifyinfo extra: 0
 * selects nickname and 1 selects sex. initData reads that extra, shows the matching input section,
 * fills it from the caller's extras and picks the request name kept in urlName, so it relies on
 * the views found in initView. The right toolbar button sends a Person request with urlName and
 * the new value. On success the value goes back to the caller with RESULT_OK, is saved through
 * IApp in the yunautoUSP store, and the screen closes.
 */
package com.p244860950.yqz.setting;

import android.app.Dialog;
import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.p244860950.myapp.application.BaseActivity;
import com.p244860950.myapp.application.IApp;
import com.app.myapp.client.AppCallback;
import com.app.myapp.client.HttpURLConnectionParam;
import com.p244860950.myapp.utils.DataObject;
import com.p244860950.myapp.utils.Utils;
import com.p244860950.yqz.R;

public class InformationActivity extends BaseActivity {

    private EditText et_data;
    private InputMethodManager imm;
    /**
     * Display text of the chosen sex, handed back to the caller as the sex extra; sexparam holds
     * the matching number sent to the server.
     */
    private String sex = "";
    /**
     * Set from the motifyinfo extra in initData and stays -1 when the extra is missing, in which
     * case initData shows neither section and urlName stays empty.
     */
    private int motifyinfo = -1;
    private String urlName = "";
    /**
     * Value sent as stusex: 0 for the boy choice and 1 for the girl choice, and -1 until a choice
     * is made or matched in initData.
     */
    private int sexparam = -1;
    private ImageView select_boy_img,select_girl_img;

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId()){
                // Each sex row updates both the display text and the number and swaps the two
                // check images so exactly one appears selected; nothing is sent until the right
                // toolbar button is pressed.
                case R.id.select_boy_sex:
                    sex = getString(R.string.boy);
                    sexparam = 0;
                    select_boy_img.setImageResource(R.mipmap.selected_sex);
                    select_girl_img.setImageResource(R.mipmap.selected_sex_bank);
                    break;
                case R.id.select_girl_sex:
                    sex=getString(R.string.girl);
                    sexparam = 1;
                    select_girl_img.setImageResource(R.mipmap.selected_sex);
                    select_boy_img.setImageResource(R.mipmap.selected_sex_bank);
                    break;
                case R.id.toolbar_left_btn:
                    finish();
                    break;
                case R.id.toolbar_right_btn:
                    // Only nickname mode rejects empty input; in sex mode the request is sent with
                    // whatever sexparam holds.
                    if(motifyinfo==0) {
                        if (TextUtils.isEmpty(et_data.getText()) ){
                            showToast(getString(R.string.content_cannot_be_empty));
                            return;
                        }
                    }
                    Dialog waitDialog= Utils.showWaitDialog(InformationActivity.this);
                    waitDialog.show();
                    try {
                        DataObject param = new DataObject();
                        // Puts only the field for the current mode into the request, so each
                        // request to urlName changes a single value.
                        if(motifyinfo == 0){
                            param.put("nickname",et_data.getText().toString());
                        }else if(motifyinfo == 1){
                            param.put("stusex",sexparam);
                        }
                        HttpURLConnectionParam.getInstance().doRequest(InformationActivity.this,"Person",urlName,param,
                                new AppCallback(){
                                    @Override
                                    public void callBack(DataObject resultObject) throws Exception {
                                        // serverError -10, -20 and -30 each show their own toast,
                                        // and only another value lets isok decide: -1 and any
                                        // unknown value show fixed error strings, 0 shows the
                                        // server's msg, and 1 is success.
                                        int aint = resultObject.getInt("serverError");
                                        if(aint == -10){
                                            showToast(R.string.net_error_5);
                                        }else if(aint==-20){
                                            showToast(R.string.net_error_1);
                                        }else if(aint==-30){
                                            showToast(R.string.net_error_2);
                                        }else{
                                            switch (resultObject.getInt("isok")){
                                                case -1:
                                                    showToast(R.string.net_error_3);
                                                    break;
                                                case 0:
                                                    String str = resultObject.getString("msg");
                                                    showToast(str);
                                                    break;
                                                case 1:
                                                    Intent intent = new Intent();
                                                    if(motifyinfo==0) {
                                                        // On nickname success the new text goes back to the
                                                        // caller as usernickname with RESULT_OK and is
                                                        // written to IApp under nickname, and the keyboard
                                                        // is closed before finish so it does not stay open
                                                        // over the previous screen.
                                                        et_data.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                                                        intent.putExtra("usernickname", et_data.getText().toString());
                                                        setResult(RESULT_OK, intent);
                                                        /*关闭软键盘*/
                                                        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                                        imm.hideSoftInputFromWindow(et_data.getWindowToken(), 0);
                                                        IApp.putStringValue("yunautoUSP", "nickname",et_data.getText().toString());
                                                        finish();
                                                    }else if(motifyinfo == 1){
                                                        // On sex success the caller gets the display text as
                                                        // sex, while IApp stores the number sexparam as
                                                        // stusex, so the two hold different forms of the
                                                        // same choice.
                                                        intent.putExtra("sex",sex);
                                                        setResult(RESULT_OK,intent);
                                                        IApp.putIntValue("yunautoUSP", "stusex",sexparam);
                                                        finish();
                                                    }
                                                    break;
                                                default:
                                                    showToast(R.string.net_error_4);
                                            }
                                        }
                                        // Reached after every branch, including the success paths
                                        // that call finish, so the wait dialog is closed for each
                                        // reply.
                                        waitDialog.dismiss();
                                    }
                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    protected void initView() throws Exception {
        setContentView(R.layout.activity_information);
        LinearLayout layout = findViewById(R.id.toolbar_left_btn);
        layout.setVisibility(View.VISIBLE);
        layout.setOnClickListener(clickListener);
        findViewById(R.id.toolbar_left_btn_tv).setVisibility(View.VISIBLE);
        findViewById(R.id.toolbar_left_btn_img).setVisibility(View.GONE);
        RelativeLayout layout1 = findViewById(R.id.toolbar_right_btn);
        layout1.setVisibility(View.VISIBLE);
        layout1.setOnClickListener(clickListener);
        findViewById(R.id.toolbar_right_btn_tv).setVisibility(View.VISIBLE);
        findViewById(R.id.select_boy_sex).setOnClickListener(clickListener);
        findViewById(R.id.select_girl_sex).setOnClickListener(clickListener);

        et_data = findViewById(R.id.information_et_modify_data);
        select_boy_img = findViewById(R.id.select_boy_img);
        select_girl_img = findViewById(R.id.select_girl_img);
    }

    @Override
    protected void initData() throws Exception {
        // Default that stays in place when the screen opens in nickname mode, where the sex extra
        // is never read.
        sex = getString(R.string.boy);
        Intent intent = getIntent();
        motifyinfo = intent.getIntExtra("motifyinfo",-1);
        if(motifyinfo == 0){
            ((TextView)findViewById(R.id.toolbar_title)).setText(R.string.modify_the_nickname);
            findViewById(R.id.modify_nickname).setVisibility(View.VISIBLE);
            findViewById(R.id.select_sex).setVisibility(View.GONE);
            String usernickname = intent.getStringExtra("usernickname");
            et_data.setText(usernickname);
            urlName = "updateStudentnickName";
        } else if(motifyinfo == 1){
            ((TextView)findViewById(R.id.toolbar_title)).setText(R.string.modify_the_sex);
            findViewById(R.id.select_sex).setVisibility(View.VISIBLE);
            findViewById(R.id.modify_nickname).setVisibility(View.GONE);
            // The caller's sex text is compared with the boy and girl strings; a match sets
            // sexparam and the check images, and any other text leaves sexparam at -1 with neither
            // image changed from the layout.
            sex = intent.getStringExtra("sex");
            if(sex.equals(getString(R.string.boy))){
                sexparam = 0;
                select_boy_img.setImageResource(R.mipmap.selected_sex);
                select_girl_img.setImageResource(R.mipmap.selected_sex_bank);
            }else if(sex.equals(getString(R.string.girl))){
                sexparam = 1;
                select_girl_img.setImageResource(R.mipmap.selected_sex);
                select_boy_img.setImageResource(R.mipmap.selected_sex_bank);
            }
            urlName = "updateStudentsex";
        }
    }
}
