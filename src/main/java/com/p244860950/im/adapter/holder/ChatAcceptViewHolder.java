/*
 * Binds one received chat message to a list row built from the item_chat_accept layout. It shows
 * or hides the timestamp, loads the avatar with Glide, forwards avatar taps to the adapter's
 * listener, and renders text content through the GifTextView. A long press on the text opens a
 * small popup whose copy button puts the text on the clipboard. The handler passed in at
 * construction is used for span rendering, and the context is used for inflating the popup and
 * reaching the clipboard service.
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
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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

public class ChatAcceptViewHolder extends BaseViewHolder<MessageInfo> {
    TextView date;
    RoundImageView header;
    GifTextView contentText;
    BubbleImageView contentImage;
    LinearLayout contentLayout;
    TextView voiceTime;

    private ChatAdapter.onItemClickListener onItemClickListener;
    private Handler handler;
    private Context context;
    /**
     * Every child view is looked up once here, so setData can rebind a recycled row without
     * searching the view tree again.
     */
    public ChatAcceptViewHolder(ViewGroup viewGroup, final ChatAdapter.onItemClickListener onItemClickListener, Handler handler, Context context) {
        super(viewGroup, R.layout.item_chat_accept);
        date = itemView.findViewById(R.id.chat_item_date);
        header = itemView.findViewById(R.id.chat_item_header);
        contentText = itemView.findViewById(R.id.chat_item_content_text);
        contentImage = itemView.findViewById(R.id.chat_item_content_image);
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
        // The disk cache keeps every fetched avatar, but skipping the memory cache means each bind
        // loads it from disk again; a failed load shows the default_02 image instead.
        options.diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .error(R.mipmap.default_02);
        Glide.with(getContext()).load(o.getHeader()).apply(options).into(header);
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, not when the listener was set, so a
                // recycled row reports the item it currently shows.
                onItemClickListener.onHeaderClick(getDataPosition());
            }
        });

        contentText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showPopWindows(v);
                // Returning false leaves the long press unconsumed, so the view's own long-press
                // handling may still run after the popup opens.
                return false;
            }
        });
        // With null content no visibility is changed, so the row keeps whatever the layout or the
        // previously bound message left.
        if (o.getContent() != null) {
            // The last argument is true here, while the sending row passes false.
            contentText.setSpanText(handler,o.getContent(), true);

            contentText.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.VISIBLE);
            voiceTime.setVisibility(View.GONE);
            contentImage.setVisibility(View.GONE);
        }
    }

    private void showPopWindows(View v) {
        View popView = LayoutInflater.from(context).inflate(R.layout.menu_copy_popup_window, null);
        final PopupWindow popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);

        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        popupWindow.setBackgroundDrawable(dw);

        // The popup is measured before it is shown so its size is known for centering: a 120 px
        // popup over a 300 px view starting at x 100 gets its left edge at 100 + 150 - 60 = 190.
        popView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int width = popView.getMeasuredWidth();
        int height = popView.getMeasuredHeight();
        final int[] location = new int[2];
        v.getLocationOnScreen(location);
        // Vertically, the popup starts at the view's top edge plus a third of the popup's own
        // height.
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, (location[0] + v.getWidth() / 2) - width / 2, location[1] + height / 3);
        popupWindow.update();
        popView.findViewById(R.id.copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // The text is read from the view at the moment of the tap, not captured when the
                // popup opened.
                ClipData clipData = ClipData.newPlainText("Label", contentText.getText().toString());
                clipboard.setPrimaryClip(clipData);
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
    }
}
