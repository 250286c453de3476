package com.p244860950.yqz.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.p244860950.myapp.application.IApp;
import com.p244860950.myapp.sqlite.SQLiteUtils;
import com.p244860950.myapp.sqliteRecord.SQLiteUtilsRecord;
import com.p244860950.yqz.R;
import com.p244860950.yqz.bean.Data;

import java.util.List;

public class MyRecycleViewAdapter extends RecyclerView.Adapter<MyRecycleViewAdapter.MyHolder> {

    private LayoutInflater inflater;
    private List<Data> data;
    private Context context;
    private static final int TYPE_TITLE = 0;  // 组头
    private static final int TYPE_CONTENT = 1;  // 普通条目
    //当前点击的item
    private int mCurremtItem = 0;
    private OnItemClickLitener mOnItemClickLitener;
    private SQLiteUtilsRecord mSqLiteUtilsRecord;
    private SQLiteUtils mSqLiteUtils;
    private int mQuestionType;
    private int userId = 0;

    public MyRecycleViewAdapter(Context context, List<Data> data, int questionType) {
        this.context = context;
        this.data = data;
        inflater = LayoutInflater.from(context);
        this.mQuestionType = questionType;
        mSqLiteUtils = new SQLiteUtils(context);
        mSqLiteUtilsRecord = new SQLiteUtilsRecord(context);
        userId = IApp.getIntValue("yunautoUSP","stuid",0);
    }

    /**
     * 改变样式
     */
    public void changeIsRecordShowStatus() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int i) {
        //设置样式
        if (data.get(i).getTYPE() == TYPE_TITLE) {
            return TYPE_TITLE;
        } else {
            return TYPE_CONTENT;
        }

    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view;
        if (i == TYPE_TITLE) {
            view = LayoutInflater.from(context).inflate(R.layout.activity_pinned_titleitem, viewGroup, false);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.activity_pinned_griditem, viewGroup, false);
        }

        return new MyHolder(view);
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    @Override
    public void onBindViewHolder(final MyHolder holder, final int position) {
        if (holder.getItemViewType() == TYPE_TITLE) {//若显示组头，将组头赋值给它
            TextView txt = (TextView) holder.itemView.findViewById(R.id.txt_pTitle);
            txt.setText(data.get(position).getTitle());
        }
        //若显示普通条目，将普通条目赋值给它
        else {
            String showContent = data.get(position).getContent();
            TextView textView = (TextView) holder.itemView.findViewById(R.id.txt_pGName);
            LinearLayout llBackground = (LinearLayout)holder.itemView.findViewById(R.id.background_ll);
            LinearLayout linearLayout = (LinearLayout) holder.itemView.findViewById(R.id.linear_g);
            textView.setText(String.valueOf(data.get(position).getNum()));
            //判断这道题是不是做过（做过检查对错），如果没有做过，就默认是正常状态
            if(SQLiteUtilsRecord.queryRecordExists(showContent,String.valueOf(mQuestionType),"0",String.valueOf(userId)) == 0){
                //判断这道题是不是被点击了，如果被点击了，就设置被点击的样式
                if (mCurremtItem == position) {
                    llBackground.setBackgroundResource(R.drawable.round_colorprimary_white_50dp);
                } else {
                    llBackground.setBackgroundResource(R.drawable.select_grey_white_50dp);
                }
                textView.setTextColor(context.getResources().getColor(R.color.color_grey_21));
            }else{
                //直接在数据库中查这道题的对错，然后给不同颜色
                //查询数据库
                String isRight = SQLiteUtilsRecord.queryQuestionIsRight(showContent,mQuestionType,String.valueOf(
                        IApp.getIntValue("yunautoUSP","stuid",0)));
                if(TextUtils.isEmpty(isRight) || isRight.length() == 0){
                    //判断这道题是不是被点击了，如果被点击了，就设置被点击的样式
                    if (mCurremtItem == position) {
                        llBackground.setBackgroundResource(R.drawable.round_colorprimary_white_50dp);
                    } else {
                        llBackground.setBackgroundResource(R.drawable.select_grey_white_50dp);
                    }
                    textView.setTextColor(context.getResources().getColor(R.color.color_grey_21));
                }else{
                    if(!TextUtils.isEmpty(isRight) && isRight.equals("1")){
                        llBackground.setBackgroundResource(R.drawable.round_red_pink_50dp);
                        textView.setTextColor(context.getResources().getColor(R.color.color_orange_09));
                    }else if(!TextUtils.isEmpty(isRight) && isRight.equals("0")){
                        //做过，做对了
                        llBackground.setBackgroundResource(R.drawable.round_green_green_50dp);
                        textView.setTextColor(context.getResources().getColor(R.color.color_green_10));
                    }
                }
            }
            if (mOnItemClickLitener != null) {
                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCurremtItem = position;
                        notifyDataSetChanged();
                        mOnItemClickLitener.OnItemClick(holder.itemView, position,1);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        final GridLayoutManager layoutManager = (GridLayoutManager) recyclerView
                .getLayoutManager();
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (data.get(position).getTYPE() == TYPE_TITLE) {
                    return layoutManager.getSpanCount();
                } else {
                    return 1;
                }
            }
        });
    }

    class MyHolder extends RecyclerView.ViewHolder {

        public MyHolder(final View itemView) {
            super(itemView);
        }
    }

    public interface OnItemClickLitener {

        //这里可以把整个条目的view传出去，用holder.itemView代替
        void OnItemClick(View view, int position, int type);

        void OnItemLongClick(View view, int position);
    }

}
