/*
 * Binds a grid of numbered question cells for a practice screen and colours each cell from the
 * local record database. Each DataStore row supplies a "tid" used for the lookups and a
 * "questionId" shown as the cell text. onBindViewHolder first asks whether a record exists for
 * that tid, the question type given at construction and the stored student id. Only when one
 * exists does it ask for the answer result and pick red-pink, green or grey. Clicks go to the
 * OnItemClickLitener registered with setOnItemClickLitener.
 */
package com.p244860950.yqz.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.p244860950.myapp.application.IApp;
import com.p244860950.myapp.exception.AppException;
import com.p244860950.myapp.sqlite.SQLiteUtils;
import com.p244860950.myapp.sqliteRecord.SQLiteUtilsRecord;
import com.p244860950.myapp.utils.DataStore;
import com.p244860950.yqz.R;

public class RandomPracticeSelectTabAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private DataStore list_data;
    private LayoutInflater inflater;
    private OnItemClickLitener mOnItemClickLitener;
    private SQLiteUtils mSqLiteUtils;
    private SQLiteUtilsRecord mSqLiteUtilsRecord;
    /**
     * Question type passed in by the caller; it is turned into a string for the existence query
     * and passed as an int to queryQuestionIsRight.
     */
    private int mQuestionType;
    /**
     * Student id read once in the constructor from the "yunautoUSP" values under "stuid", with 0
     * as the default argument; every existence lookup made by this adapter uses this snapshot.
     */
    private int userId=0;

    public RandomPracticeSelectTabAdapter(DataStore data, Context context,int type) {
        list_data = data;
        inflater = LayoutInflater.from(context);
        this.context = context;
        mQuestionType = type;
        mSqLiteUtils = new SQLiteUtils(context);
        mSqLiteUtilsRecord = new SQLiteUtilsRecord(context);
        userId=IApp.getIntValue("yunautoUSP", "stuid",0);
    }

    /**
     * Rebinds every cell so the colours are read again from the record database; the data set
     * itself is not changed.
     */
    public void changeIsRecordShowStatus() {
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

        // Inflated against the parent with attachToRoot false so the grid item keeps its layout
        // params; RecyclerView adds the view itself.
        View view = inflater.inflate(R.layout.activity_pinned_griditem, parent, false);
        return new gViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final gViewHolder gridHolder = (gViewHolder) holder;
        try {
            // A missing key raises AppException, which is caught below. The rest of the styling
            // for this cell is then skipped, but the click listener is still attached.
            String tid = list_data.getString(position, "tid");
            int questionId = list_data.getInt(position, "questionId");
            gridHolder.numberText.setText(questionId + "");

            // Zero matching records leaves the cell grey with grey text, and the answer query is
            // skipped.
            long countByType= SQLiteUtilsRecord.queryRecordExists(tid,String.valueOf(mQuestionType),"1",String.valueOf(userId));

            if(countByType==0){
                gridHolder.backgroundLayout.setBackgroundResource(R.drawable.round_grey_grey_50dp);
                gridHolder.numberText.setTextColor(context.getResources().getColor(R.color.color_grey_21));
            }else {

                 // Only reached when a record exists. A result of "1" selects the red-pink
                 // background with orange text and "0" selects the green one. TextUtils.isEmpty
                 // also covers null, so a null or empty result falls back to the grey style.
                 String result=SQLiteUtilsRecord.queryQuestionIsRight(tid,mQuestionType,String.valueOf(IApp.getIntValue("yunautoUSP", "stuid",0)));

                    if (!TextUtils.isEmpty(result) && result.length() != 0) {
                        if (!TextUtils.isEmpty(result) && result.equals("1")) {
                            gridHolder.backgroundLayout.setBackgroundResource(R.drawable.round_red_pink_50dp);
                            gridHolder.numberText.setTextColor(context.getResources().getColor(R.color.color_orange_09));

                        } else if (!TextUtils.isEmpty(result) && result.equals("0")) {
                            gridHolder.backgroundLayout.setBackgroundResource(R.drawable.round_green_green_50dp);
                            gridHolder.numberText.setTextColor(context.getResources().getColor(R.color.color_green_10));

                        }
                    } else {
                        gridHolder.backgroundLayout.setBackgroundResource(R.drawable.round_grey_grey_50dp);
                        gridHolder.numberText.setTextColor(context.getResources().getColor(R.color.color_grey_21));
                    }
                }
        } catch (AppException e) {
            e.printStackTrace();
        }

        // The listener is attached at bind time only if one is registered, so
        // setOnItemClickLitener should be called before rows are bound. Rows bound earlier get no
        // click handler until they are rebound.
        if (mOnItemClickLitener != null) {
            gridHolder.gridLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the position captured when this cell was bound, together with the
                    // whole item view rather than the inner layout that was tapped.
                    mOnItemClickLitener.OnItemClick(gridHolder.itemView, position);
                }
            });

        }
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    @Override
    public int getItemCount() {
        // A null DataStore gives an empty grid instead of a NullPointerException.
        return list_data == null ? 0 : this.list_data.size();
    }

    /**
     * This adapter only ever calls OnItemClick, but implementers must still provide
     * OnItemLongClick.
     */
    public interface OnItemClickLitener {
        void OnItemClick(View view, int position);
        void OnItemLongClick(View view, int position);
    }


    /**
     * Caches three views, looked up once per inflated cell: the click target, the layout whose
     * background shows the state, and the number label.
     */
    class gViewHolder extends RecyclerView.ViewHolder {
        LinearLayout gridLayout;
        LinearLayout backgroundLayout;

        TextView numberText;
        public gViewHolder(View view) {

            super(view);
            gridLayout = (LinearLayout) view.findViewById(R.id.linear_g);

            numberText = (TextView) view.findViewById(R.id.txt_pGName);

            backgroundLayout = (LinearLayout) view.findViewById(R.id.background_ll);

        }
    }

}
