/*
 * Holders are picked by the row's message type: SEND gives a ChatSendViewHolder and any other
 * value a ChatAcceptViewHolder. The adapter reads the caller's list directly, so the caller must
 * notify it after each change it makes. One Handler and one click listener are shared by all
 * holders.
 */
package com.p244860950.im.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.p244860950.im.adapter.holder.ChatAcceptViewHolder;
import com.p244860950.im.adapter.holder.ChatSendViewHolder;
import com.p244860950.im.bean.MessageInfo;

import java.util.List;

/**
 * The chat screen's rows: sent messages on the right, received ones on the left.
 */
public class ChatAdapter extends RecyclerView.Adapter<BaseViewHolder<MessageInfo>> {

    public interface onItemClickListener {
        void onHeaderClick(int position);
    }

    private final Context context;
    private final List<MessageInfo> messages;
    private final onItemClickListener onItemClickListener;
    private final Handler handler = new Handler();

    public ChatAdapter(Context context, List<MessageInfo> messages, onItemClickListener onItemClickListener) {
        this.context = context;
        this.messages = messages;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // The message type (1 send, 2 accept) doubles as the RecyclerView view type.
        return messages.get(position).getType();
    }

    @Override
    public BaseViewHolder<MessageInfo> onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only SEND is tested, so ACCEPT and any unknown type fall through to the received layout.
        if (viewType == MessageInfo.SEND) {
            return new ChatSendViewHolder(parent, onItemClickListener, handler, context);
        }
        return new ChatAcceptViewHolder(parent, onItemClickListener, handler, context);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder<MessageInfo> holder, int position) {
        holder.setData(messages.get(position));
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }
}
