/*
 * Adapts PictureSelector's image-loading calls to Glide, sharing one lazily created instance.
 * Folder and grid thumbnails are decoded at a fixed size and centre-cropped. The preview variant
 * loads into the long-image view when that view is visible, otherwise into the plain ImageView. It
 * brackets the load with the callback's show and hide loading calls.
 */
package com.p244860950.myapp.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.widget.longimage.ImageSource;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

/**
 * PictureSelector's picture loading, done by Glide.
 */
public class GlideEngine implements ImageEngine {

    private static GlideEngine instance;

    /**
     * Created on the first call and reused afterwards.
     */
    public static GlideEngine createGlideEngine() {
        if (instance == null) {
            instance = new GlideEngine();
        }
        return instance;
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView, SubsamplingScaleImageView longImageView, final OnImageCompleteCallback callback) {
        // Both listeners below call onHideLoading on success and on failure, so the spinner shown
        // here is always cleared.
        callback.onShowLoading();
        // A visible long-image view gets a decoded Bitmap, because SubsamplingScaleImageView takes
        // an ImageSource, not a Glide target.
        if (longImageView != null && longImageView.getVisibility() == View.VISIBLE) {
            Glide.with(context).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    callback.onHideLoading();
                }

                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    callback.onHideLoading();
                    longImageView.setImage(ImageSource.bitmap(resource));
                }
            });
            // Stops here so the plain ImageView is not loaded as well.
            return;
        }
        Glide.with(context).load(url).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                callback.onHideLoading();
                // Returning false lets Glide go on and set its error handling on the ImageView
                // itself.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                callback.onHideLoading();
                // Returning false lets Glide put the drawable into the ImageView as usual.
                return false;
            }
        }).into(imageView);
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView, SubsamplingScaleImageView longImageView) {
        // The long-image view is ignored; this overload always loads the plain ImageView.
        Glide.with(context).load(url).into(imageView);
    }

    @Override
    public void loadFolderImage(Context context, String url, ImageView imageView) {
        // Folder covers are decoded at 180×180 and centre-cropped, which keeps memory small.
        Glide.with(context).load(url).override(180, 180).centerCrop().into(imageView);
    }

    @Override
    public void loadAsGifImage(Context context, String url, ImageView imageView) {
        // Forces GIF decoding so the image animates instead of showing one frame.
        Glide.with(context).asGif().load(url).into(imageView);
    }

    @Override
    public void loadGridImage(Context context, String url, ImageView imageView) {
        // Grid cells use 200×200, slightly larger than folder covers.
        Glide.with(context).load(url).override(200, 200).centerCrop().into(imageView);
    }
}
