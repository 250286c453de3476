/*
 * Feeds a grid of emoji strings, one TextView cell each, with the cell at position 20 drawn as a
 * delete key instead of text.
 */
package com.p244860950.yqz.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.p244860950.yqz.R;

public class EmojiGvAdapter extends BaseAdapter {

    private Context mContext;
    private String[] mEmojis;

    public EmojiGvAdapter(Context mContext, String[] emojis){
        this.mContext = mContext;
        this.mEmojis = emojis;
    }

    @Override
    public int getCount() {
        return mEmojis == null ? 0 : mEmojis.length;
    }

    @Override
    public String getItem(int position) {
        // A null array yields an empty string, matching the zero count above.
        return mEmojis == null ? "" : mEmojis[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_emoji_pinglun, null);
            holder.emojiTv = (TextView) convertView.findViewById(R.id.tv_emoji);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Position 20 is the delete key: it gets an icon background and a bottom margin instead of
        // emoji text.
        if (position == 20) {
            holder.emojiTv.setBackgroundResource(R.mipmap.ic_emojis_delete);
            // The cast requires the TextView's parent in item_emoji_pinglun to be a FrameLayout.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) holder.emojiTv.getLayoutParams();
            // The margin is changed on the view's existing layout params object.
            lp.bottomMargin = (int) mContext.getResources().getDimension(R.dimen.dp12);
        } else {
            holder.emojiTv.setText(getItem(position));
        }
        return convertView;
    }

    private static class ViewHolder {

        private TextView emojiTv;

    }

}
