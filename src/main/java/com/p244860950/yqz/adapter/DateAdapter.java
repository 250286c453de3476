/*
 * Shows one time slot per DataStore row and tracks which slot the user picked. Each slot's
 * "startdate" is compared with the supplied system time. Slots that are not yet past and whose
 * yynum is below yxnum are clickable; the rest are greyed and take no clicks. Selection state
 * lives in selectList, which starts as a copy of the already-chosen ids and is rebuilt from them
 * on every change, so it holds at most one id beyond them. A click either toggles the slot or
 * opens a tip dialog, depending on the row's ifjs flag and the isyy value given to the
 * constructor.
 */
package com.p244860950.yqz.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.p244860950.myapp.exception.AppException;
import com.p244860950.myapp.utils.DataStore;
import com.p244860950.yqz.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DateAdapter extends HeaderViewRecyclerAdapter {

    private Context mContext;
    private DataStore mListData;
    private String mSysdate;
    /**
     * Ids currently marked selected: the already-chosen ids plus at most one newly picked id.
     */
    private List<Integer> selectList = new ArrayList<>();
    private int mIsyy;
    /**
     * Keeps the very list passed to the constructor, so this initial empty list is replaced
     * straight away.
     */
    private List<Integer> mHavenChooseId = new ArrayList<>();
    /**
     * Startdate of the last clicked row, set on every click even when the click ends in a dialog
     * or a deselection.
     */
    private String date = "";

    public DateAdapter(Context context, DataStore listData, String sysDate, List<Integer> haven, int isyy){
        mContext = context;
        mListData = listData;
        mSysdate = sysDate;
        mIsyy = isyy;
        mHavenChooseId = haven;
        // Seeds the selection so already-chosen slots show as selected on first bind.
        selectList.addAll(mHavenChooseId);
    }

    @Override
    public int getHeaderViewCount() {
        return 0;
    }

    @Override
    public int getItemViewCount() {
        // A null DataStore is treated as an empty list.
        return mListData == null ? 0 : mListData.size();
    }

    @Override
    public int getFooterViewCount() {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.date_item_layout,null);
        return new ViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        try{
            int mId = mListData.getInt(position,"id");
            mListData.getInt(position,"coachno");
            String mStartdate = mListData.getString(position,"startdate");
            mListData.getInt(position,"time");
            int mYxnum = mListData.getInt(position,"yxnum");
            int mYynum = mListData.getInt(position,"yynum");

            // Example: for a startdate "<date> 08:30:00", sd[1] is "08:30:00" and ss is "08:30".
            // min keeps the colon as ":30", and hour becomes "08", which is shown as "8".
            String[] sd = mStartdate.split(" ");
            String ss = sd[1].substring(0,sd[1].length()-3);
            String min = ss.substring(ss.length()-3,ss.length());
            String hour = ss.substring(0,ss.length()-3);
            String hourV = "";
            // Only one leading zero is stripped, so an hour of "00" is shown as "0".
            if(hour.startsWith("0")){
                hourV = hour.substring(1,hour.length());
                viewHolder.hourView.setText(hourV);
            }else{
                hourV = hour;
                viewHolder.hourView.setText(hourV);
            }
            viewHolder.pointsView.setText(min);

            // Reset to the unselected mark first because holders are recycled and may still carry
            // the mark of another row.
            viewHolder.selectedView.setBackgroundResource(R.mipmap.selected_white);

            // True when the slot starts at or after the system time, i.e. it is not yet past.
            if(compareTime(mSysdate, mStartdate)){
                if(mYynum < mYxnum){
                    // The row position is stored as the view id so the shared clickListener can
                    // read it back with v.getId().
                    viewHolder.selectView.setId(position);
                    viewHolder.selectView.setOnClickListener(clickListener);
                    viewHolder.hourView.setTextColor(mContext.getResources().getColor(R.color.color_grey_15));
                    viewHolder.pointsView.setTextColor(mContext.getResources().getColor(R.color.color_grey_15));
                    // Bookable slots show the live selection, including a newly picked id.
                    if(selectList.contains(mId)){
                        viewHolder.selectedView.setBackgroundResource(R.mipmap.selected);
                    }else{
                        viewHolder.selectedView.setBackgroundResource(R.mipmap.selected_white);
                    }
                }else {
                    // Full slots cannot be clicked, even when a recycled holder still carries the
                    // listener, and they show a mark only if the slot was among the ids passed in.
                    viewHolder.selectView.setClickable(false);
                    viewHolder.hourView.setTextColor(mContext.getResources().getColor(R.color.color_grey_13));
                    viewHolder.pointsView.setTextColor(mContext.getResources().getColor(R.color.color_grey_13));
                    if(mHavenChooseId.contains(mId)){
                        viewHolder.selectedView.setBackgroundResource(R.mipmap.selected);
                    }else{
                        viewHolder.selectedView.setBackgroundResource(R.mipmap.selected_white);
                    }
                }
            }else{
                // Past slots follow the same rules as full ones: not clickable, greyed, and marked
                // only if already chosen.
                viewHolder.selectView.setClickable(false);
                viewHolder.selectedView.setBackgroundResource(R.mipmap.selected_white);
                viewHolder.hourView.setTextColor(mContext.getResources().getColor(R.color.color_grey_13));
                viewHolder.pointsView.setTextColor(mContext.getResources().getColor(R.color.color_grey_13));
                if(mHavenChooseId.contains(mId)){
                    viewHolder.selectedView.setBackgroundResource(R.mipmap.selected);
                }else{
                    viewHolder.selectedView.setBackgroundResource(R.mipmap.selected_white);
                }
            }

        }catch(AppException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    class ViewHolder extends RecyclerView.ViewHolder{

        TextView hourView;
        TextView pointsView;
        RelativeLayout selectView;
        LinearLayout selectedView;
        RelativeLayout noSelectView;

        public ViewHolder(View itemView) {
            super(itemView);
            hourView = (TextView) itemView.findViewById(R.id.date_hour);
            pointsView = (TextView) itemView.findViewById(R.id.date_points);
            selectView = (RelativeLayout) itemView.findViewById(R.id.date_select_rl);
            selectedView = (LinearLayout) itemView.findViewById(R.id.date_selected_rl);
            noSelectView = (RelativeLayout) itemView.findViewById(R.id.date_noselect_bg);
        }
    }

    /**
     * One listener is shared by all clickable rows; it recovers the row from the view id set
     * during binding.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int position = v.getId();

            try {
                int ifjs = mListData.getInt(position,"ifjs");
                final int mId = mListData.getInt(position,"id");

                date = mListData.getString(position,"startdate");

                // With ifjs 0 and isyy 0, a click toggles the slot: it clears any other new pick
                // and either adds this id or leaves only the seeded ids. With isyy 1 it shows the
                // appointment tip instead. With ifjs 1, a selected slot is deselected and an
                // unselected one asks for confirmation first. Other values change nothing but
                // still redraw the list.
                if(ifjs == 0){
                    if(mIsyy == 0){
                        if(selectList.contains(mId)){
                            selectList.clear();
                            selectList.addAll(mHavenChooseId);
                        }else{
                            selectList.clear();
                            selectList.addAll(mHavenChooseId);
                            selectList.add(mId);
                        }
                    }else if(mIsyy == 1){
                        showIsAppointmentTipsDialog(mContext,mContext.getString(R.string.appointment_time_tips));
                    }
                }else if(ifjs == 1){
                    if(selectList.contains(mId)){
                        selectList.clear();
                        selectList.addAll(mHavenChooseId);
                    }else{
                        showOvertimeTipsDialog(mContext,mId);
                    }
                }
                // Redraws every row so the previously picked slot loses its mark.
                notifyDataSetChanged();
            } catch (AppException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Removes the seeded ids from selectList itself, then returns the remaining new id, or 0 when
     * nothing new was picked.
     */
    public int getSelectedId(){
        selectList.removeAll(mHavenChooseId);
        if(selectList != null && selectList.size() != 0){
            return selectList.get(0);
        }
        return 0;
    }

    public String getSelectedDate(){
        return date;
    }

    //比较时间
    private boolean compareTime(String sysdate, String startdate){
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
        Date d1 = null;
        Date d2 = null;
        try {
            d1 = df.parse(sysdate);
            d2 = df.parse(startdate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        assert d1 != null;
        assert d2 != null;
        // Example: sysdate "... 10:00:00" and startdate "... 10:00:00" give diff 0 and true; a
        // startdate one second earlier gives 1000 and false.
        long diff = d1.getTime() - d2.getTime();// 返回的是毫秒
        if(diff <= 0){
            return true;
        }else{
            return false;
        }
    }

    /**
     * The dialog cannot be dismissed by back or an outside touch, so only its buttons close it. OK
     * replaces any other new pick with id and redraws the list; cancel leaves the selection
     * unchanged. The context is cast to Activity, so it must be one.
     */
    private void showOvertimeTipsDialog(Context context, int id){
        final Dialog addDialog = new Dialog(context, R.style.Translucent_NoTitle);
        final int fId = id;
        LayoutInflater inflater = ((Activity)context).getLayoutInflater();
        final View dialogView = inflater
                .inflate(R.layout.dialog_overtime_layout, null);
        TextView content = dialogView.findViewById(R.id.content);
        content.setText(R.string.overtime_tips);
        addDialog.setContentView(dialogView);
        addDialog.setCanceledOnTouchOutside(false);
        addDialog.setCancelable(false);
        addDialog.show();

        View okTV= dialogView.findViewById(R.id.ok_button);
        okTV.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                selectList.clear();
                selectList.addAll(mHavenChooseId);
                selectList.add(fId);
                notifyDataSetChanged();
                addDialog.cancel();
            }
        });
        View cancelTV= dialogView.findViewById(R.id.cancel_button);
        cancelTV.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                addDialog.cancel();
            }
        });
    }

    /**
     * Shows tips text in a non-cancellable dialog that only its OK button closes; it does not
     * touch the selection.
     */
    private void showIsAppointmentTipsDialog(Context context, String tips){
        final Dialog addDialog = new Dialog(context, R.style.Translucent_NoTitle);
        LayoutInflater inflater = ((Activity)context).getLayoutInflater();
        final View dialogView = inflater
                .inflate(R.layout.dialog_time_up_layout, null);
        TextView content = dialogView.findViewById(R.id.content);
        content.setText(tips);
        addDialog.setContentView(dialogView);
        addDialog.setCanceledOnTouchOutside(false);
        addDialog.setCancelable(false);
        addDialog.show();

        View okTV= dialogView.findViewById(R.id.ok_button);
        okTV.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                addDialog.cancel();
            }
        });
    }

}
