/*
 * Binds one sent chat message to a list row built from the item_chat_send layout. It shows or
 * hides the timestamp, loads the avatar with Glide, forwards avatar taps with the row's data
 * position, and renders text through the GifTextView. It also switches the progress bar and
 * failure icon according to the message's send state. A long press on the text opens a popup whose
 * copy button puts the shown text on the clipboard. The handler and context kept at construction
 * serve span rendering, popup inflation and clipboard access.
 */
package com.p244860950.im.adapter.holder;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.p244860950.im.adapter.ChatAdapter;
import com.p244860950.im.bean.MessageInfo;
import com.p244860950.im.widget.BubbleImageView;
import com.p244860950.im.widget.GifTextView;
import com.p244860950.myapp.view.RoundImageView;
import com.p244860950.yqz.R;

public class ChatSendViewHolder extends BaseViewHolder<MessageInfo>{
    TextView date;
    RoundImageView header;
    GifTextView contentText;
    BubbleImageView contentImage;
    ImageView failIcon;
    ProgressBar progress;
    LinearLayout contentLayout;
    TextView voiceTime;

    private ChatAdapter.onItemClickListener onItemClickListener;
    private Handler handler;
    private Context context;
    /**
     * Every child view, including the progress bar and failure icon, is looked up once so that
     * rebinding a recycled row needs no further tree searches.
     */
    public ChatSendViewHolder(ViewGroup viewGroup, final ChatAdapter.onItemClickListener onItemClickListener, Handler handler, Context context) {
        super(viewGroup, R.layout.item_chat_send);
        date = itemView.findViewById(R.id.chat_item_date);
        header = itemView.findViewById(R.id.chat_item_header);
        contentText = itemView.findViewById(R.id.chat_item_content_text);
        contentImage = itemView.findViewById(R.id.chat_item_content_image);
        failIcon = itemView.findViewById(R.id.chat_item_fail);
        progress = itemView.findViewById(R.id.chat_item_progress);
        contentLayout = itemView.findViewById(R.id.chat_item_layout_content);
        voiceTime = itemView.findViewById(R.id.chat_item_voice_time);

        this.onItemClickListener = onItemClickListener;
        this.handler = handler;
        this.context = context;
    }

    @Override
    public void setData(MessageInfo o) {
        String time = o.getTime();
        if(!TextUtils.isEmpty(time) && time.length() > 0){
            date.setVisibility(View.VISIBLE);
            date.setText(time);
        }else{
            date.setVisibility(View.GONE);
        }

        RequestOptions options = new RequestOptions();
        // Avatars are stored in the disk cache but kept out of the memory cache, so each bind
        // reads from disk again; a failed load shows the default_02 image.
        options.diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .error(R.mipmap.default_02);
        Glide.with(getContext()).load(o.getHeader()).apply(options).into(header);
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getDataPosition is evaluated at tap time, so after recycling the callback gets
                // the position of the item the row now shows.
                onItemClickListener.onHeaderClick(getDataPosition());
            }
        });

        contentText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showPopWindows(v);
                // Returning false does not consume the long press, so the view's default
                // long-press handling may also run.
                return false;
            }
        });
        // When content is null nothing is made visible or hidden, so views keep the state left by
        // the layout or the previous message.
        if (o.getContent() != null) {
            // The last argument is false here, while the received-message row passes true.
            contentText.setSpanText(handler,o.getContent(), false);

            contentText.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.VISIBLE);
            voiceTime.setVisibility(View.GONE);
            contentImage.setVisibility(View.GONE);
        }

        // 3: sending, 4: failed, 5: sent
        int state = o.getSendState();
        // A state matching none of the three cases leaves the progress bar and fail icon as the
        // previous bind set them, because a recycled row is not reset first.
        switch (state) {
            case MessageInfo.SENDING:
                progress.setVisibility(View.VISIBLE);
                failIcon.setVisibility(View.GONE);
                break;
            case MessageInfo.FAILED:
                progress.setVisibility(View.GONE);
                failIcon.setVisibility(View.VISIBLE);
                break;
            case MessageInfo.SENT:
                progress.setVisibility(View.GONE);
                failIcon.setVisibility(View.GONE);
                break;
        }
    }

    private void showPopWindows(View v) {
        View popView = LayoutInflater.from(context).inflate(R.layout.menu_copy_popup_window, null);
        final PopupWindow popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);

        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        popupWindow.setBackgroundDrawable(dw);

        // Measuring up front gives the popup's size before it appears; for a 120 px popup over a
        // 300 px view at x 100, the left edge is 100 + 150 - 60 = 190, centering it.
        popView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int width = popView.getMeasuredWidth();
        int height = popView.getMeasuredHeight();
        final int[] location = new int[2];
        v.getLocationOnScreen(location);
        // The y position is the view's top edge plus one third of the popup height, so the popup
        // overlaps the upper part of the text.
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, (location[0] + v.getWidth() / 2) - width / 2, location[1] + height / 3);
        popupWindow.update();
        popView.findViewById(R.id.copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // The clipboard receives the text view's content as it is when copy is tapped,
                // under the fixed label "Label".
                ClipData clipData = ClipData.newPlainText("Label", contentText.getText().toString());
                clipboard.setPrimaryClip(clipData);
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
    }
}
