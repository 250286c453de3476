package com.p244860950.myapp.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of the sign pager: its layout and views, with the asset image path and texts they show.
 */
public class PagerKeeper {
    public View layout;
    public ImageView imageView;
    public TextView titleTv, describeTv;
    public String path, title, describe;

    public PagerKeeper(View layout, ImageView imageView, TextView titleTv, TextView describeTv, String path, String title, String describe) {
        this.layout = layout;
        this.imageView = imageView;
        this.titleTv = titleTv;
        this.describeTv = describeTv;
        this.path = path;
        this.title = title;
        this.describe = describe;
    }
}
