/*
 * Collects free-text feedback and sends it with the stored stuname to the server as the
 * Person/updloadYj command. The submit listener trims the text and either calls updloadYj or shows
 * a prompt toast. The request's callback closes the wait dialog and shows a status toast. It
 * finishes the activity only when the server reports both isok 1 and flag 1.
 */
package com.p244860950.yqz.setting;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.p244860950.myapp.application.BaseActivity;
import com.p244860950.myapp.application.IApp;
import com.app.myapp.client.AppCallback;
import com.app.myapp.client.HttpURLConnectionParam;
import com.p244860950.myapp.utils.DataObject;
import com.p244860950.myapp.utils.Utils;
import com.p244860950.yqz.R;

/**
 * 意见反馈
 */
public class OpinionBackActivity extends BaseActivity {

    private EditText ob_appraise;//意见反馈内容

    @Override
    protected void initView() throws Exception{
        setContentView(R.layout.activity_opinion_back);

        TextView title = findViewById(R.id.toolbar_title);
        title.setText(R.string.opinion_back);

        LinearLayout back = findViewById(R.id.toolbar_left_btn);
        back.setVisibility(View.VISIBLE);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The feedback text is read only when submit is pressed.
        ob_appraise = findViewById(R.id.ob_appraise);

        findViewById(R.id.ob_submit).setOnClickListener(submitClickListener);
    }

    @Override
    protected void initData() throws Exception{

    }

    View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId())
            {
                case R.id.ob_submit:
                    //提交填写的反馈内容
                    String appraise_msg = ob_appraise.getText().toString().trim();
                    // Input made only of whitespace trims to empty and gets the fill-in prompt
                    // instead of a request.
                    if(!TextUtils.isEmpty(appraise_msg) && appraise_msg.length()>0)
                        updloadYj(appraise_msg);
                    else
                        showToast(getString(R.string.please_fill_in_the_evaluation));
                    break;
            };
        };
    };

    public void updloadYj(String msg)
    {
        final Dialog waitDialog = Utils.showWaitDialog(this);//开启加载框
        waitDialog.show();
        try {
            //创建Http操作对象
            HttpURLConnectionParam httpClient = HttpURLConnectionParam.getInstance();
            //命令字、参数创建数据对象
            DataObject dataObject = new DataObject();

            // The sender name comes from the stuname value in the yunautoUSP store.
            String stuname = IApp.getStringValue("yunautoUSP", "stuname","");
            dataObject.put("stuname",stuname);
            dataObject.put("text",msg);
            //调用服务器数据请求的方法并绑定回调
            httpClient.doRequest(this, "Person", "updloadYj", dataObject, new AppCallback() {
                @Override
                public void callBack(DataObject response) throws Exception {
                    // The wait dialog is cancelled before any status branch runs, so it closes
                    // even if reading the response later throws.
                    waitDialog.cancel();
                    int serverError = response.getInt("serverError");//服务器状态码
                    if(-10 == serverError)
                    {
                        showToast(R.string.net_error_5);
                    }
                    else{

                        if(-20 == serverError)
                            showToast(R.string.net_error_1);
                        else if (-30 == serverError)
                            showToast(R.string.net_error_2);
                        else{
                            // For isok, -1 and any unlisted value show generic error strings, 0
                            // shows the server's msg text, and 1 goes on to check flag.
                            int isok = response.getInt("isok");//是否执行成功
                            if (-1 == isok)//异常
                            {
                                showToast(R.string.net_error_3);
                            }
                            else if (0 == isok) //执行失败
                            {
                                String error = response.getString("msg");
                                showToast(error);
                            }
                            else if (1 == isok) //执行成功
                            {
                                // flag is read only when isok is 1. Any flag other than 1 leaves
                                // the screen open with no toast.
                                int flag = response.getInt("flag");//录入是否成功
                                if(1 == flag){
                                    showToast("感谢您的反馈！您的关注是我们进步的动力！");
                                    finish();
                                }
                            }
                            else{
                                showToast(R.string.net_error_4);
                            }
                        }

                    }

                }
            });
        } catch (Exception e) {
            // Exceptions thrown while building or sending the request are only printed.
            e.printStackTrace();
        }
    }
}
