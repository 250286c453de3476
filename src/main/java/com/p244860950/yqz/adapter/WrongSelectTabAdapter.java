/*
 * Shows a grid of numbered circles, one per DataStore row, each coloured by that row's integer
 * "status". The label is the 1-based position, not a field of the row. A click handler is attached
 * to each item's linearG view only when a listener was set before binding, and it passes the item
 * view and bound position to OnItemClick. removePosition only redraws every item from the shared
 * DataStore, so callers must change the store before calling it.
 */
package com.p244860950.yqz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.p244860950.myapp.exception.AppException;
import com.p244860950.myapp.utils.DataStore;
import com.p244860950.yqz.R;

public class WrongSelectTabAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    /**
     * Rows are read by index. A null store is reported by getItemCount as zero items.
     */
    private DataStore list_data;
    private OnItemClickLitener mOnItemClickLitener;
    /**
     * Used to resolve colour resources while binding.
     */
    private Context context;

    /**
     * Removes nothing itself. It asks RecyclerView to rebind all items, so the row must already be
     * gone from list_data.
     */
    public void removePosition() {
        notifyDataSetChanged();
    }

    /**
     * Views bound while this is still null get no click handler until they are bound again.
     */
    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public WrongSelectTabAdapter(DataStore list_data, Context context, int width) {
        this.list_data = list_data;
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false lets the item take layout params from the
        // RecyclerView without adding it to the parent here.
        View view = inflater.inflate(R.layout.activity_pinned_griditem, parent,false);
        final gViewHolder viewHolder = new gViewHolder(view);
        return viewHolder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        gViewHolder viewHolder = (gViewHolder) holder;

        /**
         * 按状态设置背景和字色：0错误为红色，1正确为绿色，其余为灰色
         */
        try {
            // Set before the status is read, so the number shows even if the read below fails.
            // Position 0 shows "1".
            viewHolder.pGNameText.setText((position+1)+"");
            // If getInt throws AppException, the catch skips all colouring, so a recycled holder
            // keeps the colours of its previous row.
            int state = list_data.getInt(position,"status");
            if (state == 0) {
                viewHolder.backgroundLayout.setBackgroundResource(R.drawable.round_red_pink_50dp);
                viewHolder.pGNameText.setTextColor(context.getResources().getColor(R.color.color_orange_09));
            } else if (state == 1) {
                viewHolder.backgroundLayout.setBackgroundResource(R.drawable.round_green_green_50dp);
                viewHolder.pGNameText.setTextColor(context.getResources().getColor(R.color.color_green_10));
            } else{
                viewHolder.backgroundLayout.setBackgroundResource(R.drawable.round_grey_grey_50dp);
                viewHolder.pGNameText.setTextColor(context.getResources().getColor(R.color.color_grey_21));
            }
        } catch (AppException e) {
            e.printStackTrace();
        }
        //Item 被点击的监听
        if (mOnItemClickLitener != null) {
            viewHolder.linearG.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the position captured at bind time and the whole item view, not the
                    // clicked linearG.
                    mOnItemClickLitener.OnItemClick(viewHolder.itemView, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null store yields zero, so RecyclerView binds nothing and list_data is never read.
        return list_data == null ? 0 : list_data.size();
    }

    class gViewHolder extends RecyclerView.ViewHolder {
        TextView pGNameText;
        LinearLayout linearG,backgroundLayout;


        public gViewHolder(View itemView) {
            super(itemView);
            linearG = itemView.findViewById(R.id.linear_g);
            pGNameText = itemView.findViewById(R.id.txt_pGName);
            backgroundLayout = itemView.findViewById(R.id.background_ll);
        }
    }

    //Item 被点击的监听
    public interface OnItemClickLitener {
        void OnItemClick(View view, int position);

        void OnItemLongClick(View view, int position);
    }
}
