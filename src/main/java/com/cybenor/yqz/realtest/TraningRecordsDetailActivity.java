/*
 * Shows one booking passed in through intent extras, fetches its records from the server by
 * tradeno, and lists each record with a time line, a coloured status note and a QR code bitmap.
 * initData fills the header views from the extras and calls getRecordList. The getRecordList
 * callback installs a QrCodeAdapter and rebuilds stateList, setting recordsLoaded only after the
 * loop. The bottom sheet opened from the shouhoufuwu_rl row reads recordsLoaded and stateList to
 * decide whether the refund button appears. Confirming a refund calls retreatRecord, and a success
 * with flag 1 shows a dialog whose button closes the activity.
 */
package com.cybenor.yqz.realtest;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.p244860950.myapp.application.BaseActivity;
import com.p244860950.myapp.application.IApp;
import com.app.myapp.client.AppCallback;
import com.app.myapp.client.HttpURLConnectionParam;
import com.p244860950.myapp.exception.AppException;
import com.p244860950.myapp.utils.DataObject;
import com.p244860950.myapp.utils.DataStore;
import com.p244860950.myapp.utils.Utils;
import com.p244860950.myapp.view.ListViewForScrollView;
import com.p244860950.yqz.R;
import com.p244860950.yqz.zxing.QRCodeUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * initData looks up views in the layout that initView sets, so initView must have run first or
 * those findViewById calls return null.
 */
public class TraningRecordsDetailActivity extends BaseActivity {

    private ListViewForScrollView qrcode_list;
    /**
     * Booking key from the "tradeno" extra; it is the only parameter sent by both getRecordList
     * and retreatRecord.
     */
    private String tradeno;
    private TextView kaochang_name;
    /**
     * Number from the "roomphone" extra, appended after "tel:" to pre-fill the dialer from the
     * kaochang_kefu_tv action.
     */
    private String roomphone;
    /**
     * Holds the state of every record, as text. It is refilled from each successful record list
     * response, and getView adds repeats as rows are drawn.
     */
    private List<String> stateList = new ArrayList<>();
    /**
     * Stays false until a successful record response has fully refilled stateList. While it is
     * false the refund button stays hidden, so a sheet opened before the reply arrives never
     * offers a refund.
     */
    private boolean recordsLoaded = false;

    @Override
    protected void initView() throws Exception {
        // The layout must be set before any findViewById below, or every lookup returns null.
        setContentView(R.layout.activity_traning_records_detail);
        TextView title = (TextView) findViewById(R.id.toolbar_title);
        title.setText("考场练车记录详情");
        LinearLayout backBtn = (LinearLayout) findViewById(R.id.toolbar_left_btn);
        backBtn.setVisibility(View.VISIBLE);
        // The back button and the two rows below share clickListener, which dispatches on the
        // clicked view's id.
        backBtn.setOnClickListener(clickListener);

        // This list stays without an adapter until the getRecordList callback installs a
        // QrCodeAdapter.
        qrcode_list = (ListViewForScrollView) findViewById(R.id.qrcode_list);

        findViewById(R.id.shouhoufuwu_rl).setOnClickListener(clickListener);
        findViewById(R.id.kaochanglianche_rl).setOnClickListener(clickListener);

        kaochang_name = (TextView) findViewById(R.id.kaochang_name);
    }

    @Override
    protected void initData() throws Exception {
        // getStringExtra returns null for any key the launching intent did not supply.
        Intent intent = getIntent();
        String sub = intent.getStringExtra("sub");
        String cartype = intent.getStringExtra("cartype");
        String km = intent.getStringExtra("km");
        String examname = intent.getStringExtra("examname");
        String yydate = intent.getStringExtra("yydate");
        roomphone = intent.getStringExtra("roomphone");

        TextView use_date_tv = (TextView) findViewById(R.id.use_date_tv);
        use_date_tv.setText(yydate);
        TextView car_model_tv = (TextView) findViewById(R.id.car_model_tv);
        car_model_tv.setText(sub);
        TextView car_km_tv = (TextView) findViewById(R.id.car_km_tv);
        car_km_tv.setText(km);
        TextView car_tv = (TextView) findViewById(R.id.car_tv);
        car_tv.setText(cartype);
        TextView examination_room_tv = (TextView) findViewById(R.id.examination_room_tv);
        examination_room_tv.setText(examname);

        tradeno = intent.getStringExtra("tradeno");

        // examname is shown twice, in examination_room_tv above and again in kaochang_name.
        kaochang_name.setText(examname);

        // tradeno is assigned just above because the request built in getRecordList reads it;
        // records arrive later through the AppCallback.
        getRecordList();
    }

    private void getRecordList() {
        try {
            HttpURLConnectionParam connectionParam = HttpURLConnectionParam.getInstance();
            DataObject dataObject = new DataObject();
            dataObject.put("tradeno", tradeno);

            // Sends tradeno under the "getRecordList" operation name; the reply comes back as a
            // DataObject carrying serverError, isok, msg and data fields.
            connectionParam.doRequest(this, "CybeNor", "getRecordList", dataObject,
                    new AppCallback() {
                        @Override
                        public void callBack(DataObject dataObject) throws Exception {
                            // serverError is checked before anything else: -10, -20 and -30 each
                            // show a fixed toast and stop, and any other value, 0 included, falls
                            // through to isok.
                            int serverError = dataObject.getInt("serverError");
                            if (serverError == -10) {
                                showToast(R.string.net_error_5);
                                return;
                            } else if (serverError == -20) {
                                showToast(R.string.net_error_1);
                                return;
                            } else if (serverError == -30) {
                                showToast(R.string.net_error_2);
                                return;
                            } else {
                                // isok -1 and any value outside -1..1 give fixed toasts, 0 shows
                                // the server's msg, and only 1 carries a data list.
                                int isok = dataObject.getInt("isok");
                                if (isok == -1) {
                                    showToast(R.string.net_error_3);
                                } else if (isok == 0) {
                                    String msg = dataObject.getString("msg");
                                    showToast(msg);
                                } else if (isok == 1) {
                                    DataStore data = dataObject.getDataStore("data");
                                    QrCodeAdapter adapter = new QrCodeAdapter(data);
                                    qrcode_list.setAdapter(adapter);
                                    // The flag is cleared before the list is emptied and set again
                                    // after the loop. The refund check therefore sees true only
                                    // with a complete list. For example, states 1, 2, 1 give
                                    // ["1","2","1"] and the button shows; a single 3 hides it.
                                    recordsLoaded = false;
                                    stateList.clear();
                                    for (int i = 0; i < data.size(); i++) {
                                        stateList.add(String.valueOf(data.getInt(i, "state")));
                                    }
                                    recordsLoaded = true;

                                } else {
                                    showToast(R.string.net_error_4);
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            // A failure while building or sending the request is only printed, so no toast appears
            // and recordsLoaded keeps its previous value.
            e.printStackTrace();
        }

    }

    /**
     * Field initializer, created with the activity, so it already exists when initView attaches it
     * to views.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View view) {
            int viewId = view.getId();
            switch (viewId) {
                case R.id.toolbar_left_btn:
                    finish();
                    break;
                case R.id.shouhoufuwu_rl:
                    showChangePhotoDialog();
                    break;
                case R.id.kaochanglianche_rl:
                    // Opens ShuangTongRealTestActivity without passing any extras.
                    Intent intent2 = new Intent(TraningRecordsDetailActivity.this, ShuangTongRealTestActivity.class);
                    startActivity(intent2);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds a full-width bottom sheet from dialog_shouhou_layout with two contact actions and an
     * optional refund action.
     */
    public void showChangePhotoDialog() {
        final Dialog dialog = new Dialog(this,
                R.style.Translucent_NoTitle);
        View root = getLayoutInflater().inflate(
                R.layout.dialog_shouhou_layout, null);
        dialog.setContentView(root);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
        // 设置宽度为屏宽, 前提设置位置应为下方
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = dialog.getWindow()
                .getAttributes();
        layoutParams.width = display.getWidth();
        dialog.getWindow().setAttributes(layoutParams);

        // 考场客服
        root.findViewById(R.id.kaochang_kefu_tv).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // ACTION_DIAL only opens the dialer with the number filled in and places
                        // no call, so no call permission is needed.
                        dialog.cancel();
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + roomphone));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        dialog.cancel();
                    }
                });
        // 平台客服
        root.findViewById(R.id.pingtai_kefu_tv).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // pttype is read with "" as the default. Only "1" and "2" open the dialer
                        // and close the sheet; any other value, the default included, does nothing
                        // and leaves the sheet open.
                        String pttype = IApp.getStringValue("yunautoUSP", "pttype", "");
                        if ("1".equals(pttype)) {
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:01000000001"));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            dialog.cancel();
                        } else if ("2".equals(pttype)) {
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:01000000002"));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            dialog.cancel();
                        }
                    }
                });
        // 练车记录中没有状态为3或4的记录时才能申请退款
        if (recordsLoaded && !stateList.contains("3") && !stateList.contains("4")) {
            root.findViewById(R.id.apply_for_refund).setVisibility(View.VISIBLE);
            root.findViewById(R.id.apply_for_refund).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            // Asks for confirmation before any refund request. The back callback
                            // is empty, so choosing cancel sends nothing.
                            Utils.showSubmitDialog(TraningRecordsDetailActivity.this,
                                    "因支付平台（微信、支付宝）在支付过程中会收取手续费，退款过程中将扣取总费用2%的手续费，您是否继续申请退款？",
                                    "确定", "取消", new Utils.OnDialogClick() {
                                        @Override
                                        public void dialogInnerBack() {
                                        }

                                        @Override
                                        public void dialogInnerSure() {
                                            retreatRecord();
                                        }
                                    });
                            // The sheet closes right after the confirmation dialog is requested,
                            // whichever button the user later picks.
                            dialog.cancel();
                        }
                    });
        } else {
            root.findViewById(R.id.apply_for_refund).setVisibility(View.GONE);
        }

    }

    /**
     * Uses the same serverError and isok ladder as getRecordList. On isok 1 it branches on the
     * reply's flag rather than on a data list.
     */
    private void retreatRecord() {
        try {
            HttpURLConnectionParam connectionParam = HttpURLConnectionParam.getInstance();
            DataObject dataObject = new DataObject();
            dataObject.put("tradeno", tradeno);

            connectionParam.doRequest(this, "CybeNor", "retreatRecord", dataObject,
                    new AppCallback() {
                        @Override
                        public void callBack(DataObject dataObject) throws Exception {
                            int serverError = dataObject.getInt("serverError");
                            if (serverError == -10) {
                                showToast(R.string.net_error_5);
                                return;
                            } else if (serverError == -20) {
                                showToast(R.string.net_error_1);
                                return;
                            } else if (serverError == -30) {
                                showToast(R.string.net_error_2);
                                return;
                            } else {
                                int isok = dataObject.getInt("isok");
                                if (isok == -1) {
                                    showToast(R.string.net_error_3);
                                } else if (isok == 0) {
                                    String msg = dataObject.getString("msg");
                                    showToast(msg);
                                } else if (isok == 1) {
                                    int flag = dataObject.getInt("flag");
                                    // Only flag 1 leads to the dialog that ends this screen. Any
                                    // other flag shows the server's msg as a toast and leaves the
                                    // activity open.
                                    if (flag == 1) {
                                        String msg = dataObject.getString("msg");
                                        showTuiKuanDialog(msg);
                                    } else {
                                        String msg = dataObject.getString("msg");
                                        showToast(msg);
                                    }

                                } else {
                                    showToast(R.string.net_error_4);
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the server's refund message. Its only button dismisses the dialog and finishes the
     * activity, returning to the previous screen. Unlike the sheet, no gravity or width is set
     * here.
     */
    public void showTuiKuanDialog(String msg) {
        final Dialog dialog = new Dialog(this, R.style.Translucent_NoTitle);
        View root = getLayoutInflater().inflate(R.layout.dialog_tuikuan_tips_layout, null);
        ((TextView) root.findViewById(R.id.content)).setText(msg);
        root.findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.setContentView(root);
        dialog.show();
    }

    /**
     * Adapts the DataStore from the record reply, so list positions map directly to DataStore
     * indexes.
     */
    private class QrCodeAdapter extends BaseAdapter {
        private DataStore dataStore;

        private QrCodeAdapter(DataStore data) {
            this.dataStore = data;
        }

        @Override
        public int getCount() {
            return dataStore.size();
        }

        @Override
        public Object getItem(int position) {
            return dataStore.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id, since records carry no numeric id used here.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A row is inflated and given a holder tag only when convertView is null. Recycled
            // rows reuse that holder, so every view in it must be set again on each call.
            View row = convertView;
            PracticeCarViewHolder holder = null;
            if (row == null) {
                holder = new PracticeCarViewHolder();
                row = LayoutInflater.from(TraningRecordsDetailActivity.this).inflate(R.layout.list_traning_records_item, null);
                holder.useTimeView = (TextView) row.findViewById(R.id.use_time_tv);
                holder.useStatusView = (TextView) row.findViewById(R.id.use_status_tv);
                holder.qrCodeImage = (ImageView) row.findViewById(R.id.qrcode_img);
                holder.lineView = row.findViewById(R.id.view_line);
                row.setTag(holder);
            } else {
                holder = (PracticeCarViewHolder) row.getTag();
            }
            try {
                // Only yytime, carname, guid, state, notes and colors are used below; the other
                // values read here are not shown.
                String yytime = dataStore.getString(position, "yytime");
                String guid = dataStore.getString(position, "guid");
                String carname = dataStore.getString(position, "carname");
                String tradeno = dataStore.getString(position, "tradeno");
                String phone = dataStore.getString(position, "phone");
                int state = dataStore.getInt(position, "state");
                String yydate = dataStore.getString(position, "yydate");
                String notes = dataStore.getString(position, "notes");
                String colors = dataStore.getString(position, "colors");

                holder.useTimeView.setText("使用时间：" + yytime + "　" + carname);
                // The QR content is guid followed by the current time in milliseconds, so each
                // call to getView encodes different content and builds a new bitmap.
                Bitmap qrCode = QRCodeUtil.createQRCode(guid + String.valueOf(new Date().getTime()), 200);
                holder.qrCodeImage.setImageBitmap(qrCode);
                holder.useStatusView.setText(notes);
                // colors holds a hex colour without the leading '#'; for example "FF0000" becomes
                // "#FF0000".
                holder.useStatusView.setTextColor(Color.parseColor("#" + colors));

                stateList.add(String.valueOf(state));

                // 最后一项不显示分隔线
                if (position == dataStore.size() - 1) {
                    holder.lineView.setVisibility(View.GONE);
                } else {
                    holder.lineView.setVisibility(View.VISIBLE);
                }
            } catch (AppException e) {
                e.printStackTrace();
            }
            return row;
        }

        /**
         * Caches the four child views looked up once per inflated row, so recycled rows skip
         * findViewById.
         */
        class PracticeCarViewHolder {
            TextView useTimeView;
            TextView useStatusView;
            ImageView qrCodeImage;
            View lineView;
        }

    }

}
