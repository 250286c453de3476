package com.p244860950.myapp.utils;

import android.content.Context;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Size of a question picture shipped in assets (km1_km4_imgs/*.webp), read from its header
 * without decoding the pixels, so the question pages can size the image view first.
 */
public class ImageUtils {

    public static ImageBean getWebpSize(Context context, String assetPath) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getAssets().open(assetPath)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        return new ImageBean(options.outWidth, options.outHeight);
    }

    public static class ImageBean {
        private final int width;
        private final int height;

        ImageBean(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
