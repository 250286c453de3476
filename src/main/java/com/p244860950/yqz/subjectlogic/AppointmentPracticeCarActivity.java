/*
 * Shows the student's practice-car bookings in a list and lets a booking whose ddzt is 3 be
 * withdrawn. initData calls getStuOrderlist. A successful response stores the returned DataStore
 * in orderDetailDataStore and wraps it in a new AppointmentPracticeCarAdapter, which reads that
 * same DataStore for every row. Tapping a row with ddzt 3 opens showCancelAttentionToDialog, and
 * its confirm button calls delStuOrder with the booking's ddid and row position. delStuOrder
 * removes that position from the shared DataStore only when the server answers isok 1 and flag 1,
 * so it depends on getStuOrderlist having succeeded first.
 */
package com.p244860950.yqz.subjectlogic;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.p244860950.myapp.application.BaseActivity;
import com.app.myapp.client.AppCallback;
import com.app.myapp.client.HttpURLConnectionParam;
import com.p244860950.myapp.exception.AppException;
import com.p244860950.myapp.utils.DataObject;
import com.p244860950.myapp.utils.DataStore;
import com.p244860950.yqz.R;

public class AppointmentPracticeCarActivity extends BaseActivity {

    /**
     * Set only by a successful getStuOrderlist response. The adapter holds this same DataStore, so
     * removing a row here and then notifying the adapter keeps the list and its data in step.
     */
    private DataStore orderDetailDataStore;
    private ListView practice_car_list;
    private AppointmentPracticeCarAdapter appointmentPracticeCarAdapter;

    @Override
    protected void initView() throws Exception {
        setContentView(R.layout.activity_appointment_practice_car);
        TextView title = (TextView) findViewById(R.id.toolbar_title);
        title.setText(R.string.my_reservation_for_the_train);
        LinearLayout back = (LinearLayout) findViewById(R.id.toolbar_left_btn);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(backClickListener);

        practice_car_list = (ListView) findViewById(R.id.practice_car_list);

    }

    @Override
    protected void initData() throws Exception {
        getStuOrderlist();
    }

    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The switch checks the view id, so only the toolbar back button finishes the
            // activity; any other view passed to this listener does nothing.
            switch (v.getId()) {
                case R.id.toolbar_left_btn:
                    finish();
                    break;
            }
        }
    };

    //   get学生订单列表
    public void getStuOrderlist() {
        try {
            // Sends an empty DataObject to getStuOrderlist on CybeNor. The callback first checks
            // serverError against -10, -20 and -30, each mapped to its own toast, and reads isok
            // only when none of them match.
            HttpURLConnectionParam.getInstance().doRequest(this, "CybeNor", "getStuOrderlist"
                    , new DataObject(), new AppCallback() {
                        @Override
                        public void callBack(DataObject rstCtx) throws Exception {
                            int serverError = rstCtx.getInt("serverError");
                            if (serverError == -10) {
                                showToast(R.string.net_error_5);
                            } else if(serverError == -20) {
                                showToast(R.string.net_error_1);
                            } else if(serverError == -30) {
                                showToast(R.string.net_error_2);
                            } else  {
                                int isok = rstCtx.getInt("isok");
                                if(isok == -1){
                                    showToast(R.string.net_error_3) ;
                                }else if(isok == 0){
                                    // For isok 0 the server's own msg text is shown as is.
                                    String msg = rstCtx.getString("msg");
                                    showToast(msg);
                                }else if(isok == 1){
                                    // A new adapter is built on the returned data and set on the
                                    // ListView, so any earlier adapter and its rows are replaced
                                    // rather than updated.
                                    orderDetailDataStore = rstCtx.getDataStore("data");
                                    appointmentPracticeCarAdapter = new AppointmentPracticeCarAdapter(orderDetailDataStore);
                                    practice_car_list .setAdapter(appointmentPracticeCarAdapter);
                                    appointmentPracticeCarAdapter.notifyDataSetChanged();
                                }else{
                                    showToast(R.string.net_error_4);
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            // An exception while sending is only printed, with no toast, and the list stays as it
            // was.
            e.printStackTrace();
        }
    }

    // 删除学生订单
    public void delStuOrder(String ddid, final int position) {
        try {
            HttpURLConnectionParam instance = HttpURLConnectionParam.getInstance();
            DataObject params = new DataObject();
            // ddid identifies the booking on the server. The position is kept separately because
            // the local row is removed by index, not by ddid.
            params.put("ddid", ddid);
            instance.doRequest(this, "CybeNor", "DelStuOrder"
                    , params, new AppCallback() {
                        @Override
                        public void callBack(DataObject rstCtx) throws Exception {
                            int serverError = rstCtx.getInt("serverError");
                            if (serverError == -10) {
                                showToast(R.string.net_error_5);
                            } else if(serverError == -20) {
                                showToast(R.string.net_error_1);
                            } else if(serverError == -30) {
                                showToast(R.string.net_error_2);
                            } else {
                                int isok = rstCtx.getInt("isok");
                                if(isok == -1){
                                    showToast(R.string.net_error_3) ;
                                }else if(isok == 0){
                                    String msg = rstCtx.getString("msg");
                                    showToast(msg);
                                }else if(isok == 1){
                                    // isok 1 alone does not mean the withdrawal happened. flag
                                    // must also be 1; otherwise the server's msg is shown and the
                                    // list is left untouched.
                                    int flag = rstCtx.getInt("flag");
                                    if(flag == 1) {
                                        // Removes by the index captured when the row was bound.
                                        // Example: withdrawing row 2 of 5 leaves 4 rows.
                                        // notifyDataSetChanged then rebinds them, so the former
                                        // row 3 gets position 2 in its new click listener.
                                        orderDetailDataStore.remove(position);
                                        appointmentPracticeCarAdapter.notifyDataSetChanged();
                                        showToast(getString(R.string.successful_withdrawal));
                                    } else {
                                        String msg = rstCtx.getString("msg");
                                        showToast(msg);
                                    }
                                }else{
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
     * 取消预约操作
     */
    public void showCancelAttentionToDialog(final Activity activity, final String ddid, final int position) {
        final Dialog dialog = new Dialog(activity, R.style.Translucent_NoTitle);
        LayoutInflater myInflater = activity.getLayoutInflater();
        // Inflated with a null parent because the view is attached to the dialog through
        // setContentView below.
        View view = myInflater.inflate(R.layout.dialog_attention_to_layout, null);
        TextView content = (TextView) view.findViewById(R.id.content);
        content.setText(R.string.are_you_sure_to_return_the_order);
        TextView cancelButton = (TextView) view.findViewById(R.id.cancel_button);
        TextView okButton = (TextView) view.findViewById(R.id.ok_button);
        // The confirm button reuses the single_back text that status-3 rows show, tinted with the
        // primary colour.
        okButton.setText(R.string.single_back);
        okButton.setTextColor(getResources().getColor(R.color.colorPrimary));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This only sends the deletion request, and the dialog closes either way. The row
                // disappears later, in delStuOrder's callback, and only if the server reports flag
                // 1.
                delStuOrder(ddid, position);
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Reads rows straight from the DataStore it was built with, which is the activity's
     * orderDetailDataStore, so a removal made in delStuOrder shows after notifyDataSetChanged.
     */
    private class AppointmentPracticeCarAdapter extends BaseAdapter {
        private DataStore dataStore;

        private AppointmentPracticeCarAdapter(DataStore dataStore) {
            this.dataStore = dataStore;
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
            // The position doubles as the id, so a row's id shifts when any row before it is
            // removed.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            AppointmentPracticeCarViewHolder appointmentPracticeCarViewHolder;
            View view;
            // Child views are looked up only for a newly inflated row. A recycled convertView
            // carries its holder in its tag, which skips the findViewById calls.
            if (convertView == null) {
                appointmentPracticeCarViewHolder = new AppointmentPracticeCarViewHolder();
                view = LayoutInflater.from(AppointmentPracticeCarActivity.this).inflate(R.layout.appointment_practice_car_item_layout, null);
                appointmentPracticeCarViewHolder.aboutCarLayout = (RelativeLayout) view.findViewById(R.id.online_about_car_rl);
                appointmentPracticeCarViewHolder.dailiancheLayout = (LinearLayout) view.findViewById(R.id.dailianche_ll);
                appointmentPracticeCarViewHolder.startTime = (TextView) view.findViewById(R.id.online_car_start_time);
                appointmentPracticeCarViewHolder.status = (TextView) view.findViewById(R.id.online_car_status);
                appointmentPracticeCarViewHolder.kmName = (TextView) view.findViewById(R.id.online_car_km_name);
                appointmentPracticeCarViewHolder.time = (TextView) view.findViewById(R.id.online_car_time);
                appointmentPracticeCarViewHolder.operation = (TextView) view.findViewById(R.id.online_car_operation);
                view.setTag(appointmentPracticeCarViewHolder);
            } else {
                view = convertView;
                appointmentPracticeCarViewHolder = (AppointmentPracticeCarViewHolder) view.getTag();
            }

            // An AppException from reading the row's fields is only printed, and the view is
            // returned with whatever it already showed.
            try {
                final int statusCode = dataStore.getInt(position, "ddzt");
                final String ddid = dataStore.getString(position, "ddid");
                String coachname = dataStore.getString(position, "coachname");
                String startdate = dataStore.getString(position, "startdate");
                String enddate = dataStore.getString(position, "enddate");
                int km = dataStore.getInt(position, "km");

                // Recycled rows may have had the operation view hidden, so it is shown again on
                // every bind. Statuses 0 and 4 hide it. Only statuses 0, 3 and 4 set the status
                // text and background; other statuses clear them.
                appointmentPracticeCarViewHolder.operation.setVisibility(View.VISIBLE);
                // setPadding takes pixels: 20 on the left and right, 6 on the top and bottom. It
                // is applied on every bind.
                appointmentPracticeCarViewHolder.operation.setPadding(20, 6, 20, 6);
                if (statusCode == 0) {
                    appointmentPracticeCarViewHolder.status.setText(R.string.single_back);
                    appointmentPracticeCarViewHolder.status.setTextColor(getResources().getColor(R.color.color_grey_14));
                    appointmentPracticeCarViewHolder.dailiancheLayout.setBackgroundResource(R.mipmap.yilianche);
                    appointmentPracticeCarViewHolder.operation.setVisibility(View.GONE);
                } else if (statusCode == 3) {
                    appointmentPracticeCarViewHolder.status.setText(R.string.practice_car);
                    appointmentPracticeCarViewHolder.status.setTextColor(getResources().getColor(R.color.colorPrimary));
                    appointmentPracticeCarViewHolder.dailiancheLayout.setBackgroundResource(R.mipmap.dailianche);
                    // Only status 3 gives the operation view its text, and only status 3 rows
                    // react to taps (see the listener below).
                    appointmentPracticeCarViewHolder.operation.setBackgroundResource(R.drawable.corners_colorprimary_white_5dp);
                    appointmentPracticeCarViewHolder.operation.setText(R.string.single_back);

                } else if (statusCode == 4) {
                    appointmentPracticeCarViewHolder.status.setText(R.string.has_been_completed);
                    appointmentPracticeCarViewHolder.status.setTextColor(getResources().getColor(R.color.color_grey_14));
                    appointmentPracticeCarViewHolder.dailiancheLayout.setBackgroundResource(R.mipmap.yilianche);
                    appointmentPracticeCarViewHolder.operation.setBackgroundResource(R.drawable.corners_orange14_white_5dp);
                    appointmentPracticeCarViewHolder.operation.setVisibility(View.GONE);
                } else {
                    appointmentPracticeCarViewHolder.status.setText("");
                    appointmentPracticeCarViewHolder.dailiancheLayout.setBackgroundResource(0);
                }
                // Only km values 2 and 3 set the subject label; any other value leaves kmName's
                // text as it was.
                if (km == 2) {
                    appointmentPracticeCarViewHolder.kmName.setText(R.string.two_subjects);
                } else if (km == 3) {
                    appointmentPracticeCarViewHolder.kmName.setText(R.string.three_subjects);
                }

                // startdate must be a date and a time joined by one space, with seconds at the
                // end. For the form yyyy-MM-dd HH:mm:ss, dropping the last three characters of the
                // time gives HH:mm, and cutting after the first dash gives MM-dd. Without a space,
                // indexing [1] throws, and only AppException is caught here.
                String[] startSplit = startdate.split(" ");
                String startTime = startSplit[1].substring(0, startSplit[1].length() - 3);
                String startDate = startSplit[0].substring(startSplit[0].indexOf("-") + 1, startSplit[0].length());
                appointmentPracticeCarViewHolder.startTime.setText(startTime);

                // enddate is parsed the same way, but only its time is used. The row reads MM-dd
                // HH:mm-HH:mm with the start day only, so a slot that crosses midnight still shows
                // a single day.
                String[] endSplit = enddate.split(" ");
                String endTime = endSplit[1].substring(0, endSplit[1].length() - 3);
                appointmentPracticeCarViewHolder.time.setText(startDate + " " + startTime + "-" + endTime);

                // A new listener is attached on every bind, so a recycled row acts on its current
                // ddid, position and status rather than those of the row it showed before. Taps on
                // rows with any other status do nothing.
                appointmentPracticeCarViewHolder.aboutCarLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(statusCode == 3) {
                            showCancelAttentionToDialog(AppointmentPracticeCarActivity.this, ddid, position);
                        }
                    }
                });
            } catch (AppException e) {
                e.printStackTrace();
            }
            return view;
        }

        /**
         * Holds one row's child views and is stored as that row view's tag.
         */
        class AppointmentPracticeCarViewHolder {
            RelativeLayout aboutCarLayout;
            LinearLayout dailiancheLayout;
            TextView startTime;
            TextView status;
            TextView kmName;
            TextView time;
            TextView operation;
        }
    }
}
