package com.p244860950.im.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Chat text view. The app's emoji are Unicode characters (see EmojiVpAdapter), so the text is
 * shown as it is; the handler only brings a call from another thread onto the UI thread.
 */
public class GifTextView extends AppCompatTextView {

    public GifTextView(Context context) {
        super(context);
    }

    public GifTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSpanText(Handler handler, final String text, boolean isGif) {
        if (Looper.myLooper() == Looper.getMainLooper() || handler == null) {
            setText(text);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    setText(text);
                }
            });
        }
    }
}
