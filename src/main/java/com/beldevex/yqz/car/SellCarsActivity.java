/*
 * Collects a phone number, then a name and a car description through a dialog, and submits all
 * three to "Car"/"AddSellYuYue" as a sell appointment. The shared click listener checks the number
 * with CheckUtil.isMobileNO before opening the dialog. The dialog's commit button needs both
 * fields non-empty before it calls addSellYuYue and closes. A consulting row opens a call prompt
 * through Utils.showCallDialog. initData is empty, so nothing is requested when the screen opens.
 */
package com.beldevex.yqz.car;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.p244860950.myapp.application.BaseActivity;
import com.app.myapp.client.AppCallback;
import com.app.myapp.client.HttpURLConnectionParam;
import com.p244860950.myapp.utils.CheckUtil;
import com.p244860950.myapp.utils.DataObject;
import com.p244860950.myapp.utils.Utils;
import com.p244860950.yqz.R;

public class SellCarsActivity extends BaseActivity {

    private EditText input_phone_number;
    private TextView free_to_sell_cars;
    private LinearLayout consulting_ll;

    @Override
    protected void initView() throws Exception{
        setContentView(R.layout.activity_sell_cars);

        TextView toolbar_title = findViewById(R.id.toolbar_title);
        toolbar_title.setText(R.string.sell_cars);
        LinearLayout toolbar_left_btn = findViewById(R.id.toolbar_left_btn);
        toolbar_left_btn.setVisibility(View.VISIBLE);
        toolbar_left_btn.setOnClickListener(onClickListener);

        input_phone_number = (EditText) findViewById(R.id.input_phone_number);
        free_to_sell_cars = (TextView) findViewById(R.id.free_to_sell_cars);
        free_to_sell_cars.setOnClickListener(onClickListener);
        consulting_ll = (LinearLayout) findViewById(R.id.consulting_ll);
        consulting_ll.setOnClickListener(onClickListener);
    }

    @Override
    protected void initData() throws Exception{

    }

    /**
     * Sends phone, name and cardesc as request parameters. On success it only shows
     * make_an_appointment_success; the inputs on screen are left as they are.
     */
    public void addSellYuYue(String phone, String name, String cardesc){

        try{

            HttpURLConnectionParam mHttpURLConnectionParam = HttpURLConnectionParam.getInstance();
            DataObject params = new DataObject();
            params.put("phone", phone);
            params.put("cardesc", cardesc);
            params.put("name", name);
            mHttpURLConnectionParam.doRequest(this, "Car", "AddSellYuYue", params, new AppCallback(){
                @Override
                public void callBack(DataObject rootValue) throws Exception {

                    // -10, -20 and -30 each show their own network toast. Any other value falls
                    // through to isok, where -1, 0 (server "msg"), 1 (success) and other values
                    // each get a different toast.
                    int result = rootValue.getInt("serverError");
                    if(result == -10){
                        showToast(R.string.net_error_5);
                    }else if(result == -20){
                        showToast(R.string.net_error_1);
                    }else if(result == -30){
                        showToast(R.string.net_error_2);
                    }else {
                        //服务器状态
                        int isok = rootValue.getInt("isok");
                        if (isok == -1) {
                            showToast(R.string.net_error_3);
                        } else if (isok == 0) {
                            String msg = rootValue.getString("msg");
                            showToast(msg);
                        } else if (isok == 1) {	//操作成功
                            showToast(getString(R.string.make_an_appointment_success));
                        } else {
                            showToast(R.string.net_error_4);
                        }
                    }
                }
            });
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One listener serves the back button, the submit text and the consulting row, and it picks
     * the action by view id.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int i = v.getId();
            if (i == R.id.toolbar_left_btn) {
                finish();
            } else if (i == R.id.free_to_sell_cars) {
                String fromString = input_phone_number.getText().toString();
                // An empty entry shows the input prompt, and one that fails isMobileNO shows the
                // format error. Only a number that passes opens the dialog. The text is not
                // trimmed, so surrounding spaces reach isMobileNO as typed.
                if (TextUtils.isEmpty(fromString) || fromString.length() == 0) {
                    showToast(R.string.input_your_phone_num);
                } else if (!CheckUtil.isMobileNO(fromString)) {
                    showToast(R.string.input_phone_num_error);
                } else {
                    showCarInfoDialog(SellCarsActivity.this, fromString);
                }
            } else if (i == R.id.consulting_ll) {
                Utils.showCallDialog(SellCarsActivity.this, "0123 4567890", getString(R.string.call_tip), getString(R.string.call_todo));
            }
        }
    };

    /**
     * phone is captured so commit submits the number already checked. context is cast to Activity
     * for its inflater, so callers must pass an Activity, as the listener does with
     * SellCarsActivity.this.
     */
    public void showCarInfoDialog(final Context context, final String phone) {

        final Dialog dialog = new Dialog(context, R.style.Translucent_NoTitle);
        View dialogLayout = ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_car_info_layout, null);

        final EditText nameEditText = (EditText) dialogLayout.findViewById(R.id.sell_car_name_et);
        final EditText infoEditText = (EditText) dialogLayout.findViewById(R.id.sell_car_info_et);

        dialog.setContentView(dialogLayout);
        dialog.setCanceledOnTouchOutside(true); // Sets whether this dialog is canceled when touched outside the window's bounds. If setting to true, the dialog is set to be cancelable if not already set.
        dialog.setCancelable(true); // Sets whether this dialog is cancelable with the BACK key.
        dialog.show();

        View commit = dialogLayout.findViewById(R.id.commit);
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = nameEditText.getText().toString();
                String cardesc = infoEditText.getText().toString();

                // Name is checked before description, so with both empty only the name prompt
                // shows. On either prompt the dialog stays open for correction.
                if(TextUtils.isEmpty(name)){
                    showToast(getString(R.string.input_name));
                } else if(TextUtils.isEmpty(cardesc)){
                    showToast(getString(R.string.input_brand_cars));
                } else {
                    addSellYuYue(phone,  name, cardesc);
                    // Closes the dialog right after the request is started. Result toasts come
                    // later from addSellYuYue's callback.
                    dialog.cancel();
                }
            }
        });
    }

}
