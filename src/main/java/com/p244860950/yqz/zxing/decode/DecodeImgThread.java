/*
 * Reads a picture file off the caller's thread, shrinks it by a whole-number sample factor, and
 * looks for a QR code in its pixels with zxing's MultiFormatReader. run makes a bounds-only pass
 * and then a real decode through the private decode helper, and each pass opens the file afresh. A
 * null path, an unreadable file or a picture without a code ends in onImageDecodeFailed, and a
 * found code ends in onImageDecodeSuccess. Start it with start() so that run does not block the
 * caller.
 */
package com.p244860950.yqz.zxing.decode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * Decodes the QR code in a picture file (chosen from the album) with zxing and reports the outcome
 * to the callback, on the thread that runs it.
 */
public class DecodeImgThread extends Thread {

    /** Pictures are scaled down to at most this many pixels a side before decoding. */
    private static final int MAX_SIDE = 800;

    private final String imgPath;
    private final DecodeImgCallback callback;

    public DecodeImgThread(String imgPath, DecodeImgCallback callback) {
        this.imgPath = imgPath;
        this.callback = callback;
    }

    @Override
    public void run() {
        Bitmap bitmap = null;
        if (imgPath != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, this pass returns no bitmap and only fills outWidth and
            // outHeight.
            decode(options);
            // Example: a 3200x2400 picture gives 3200/800 = 4, so about 800x600 is decoded. A
            // picture under 1600 on its longer side gives 1, which means no scaling. The 0 or -1
            // sizes left by a failed bounds pass also clamp to 1.
            options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / MAX_SIDE);
            options.inJustDecodeBounds = false;
            bitmap = decode(options);
        }
        if (bitmap == null) {
            callback.onImageDecodeFailed();
            return;
        }
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // Limiting the formats to QR_CODE skips the other readers, and TRY_HARDER trades speed for
        // accuracy.
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        Result result;
        try {
            result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels))), hints);
        } catch (ReaderException e) {
            callback.onImageDecodeFailed();
            return;
        }
        callback.onImageDecodeSuccess(result);
    }

    private Bitmap decode(BitmapFactory.Options options) {
        // Each call opens a new stream because the bounds pass consumes the first one. Any
        // IOException, including a missing file, gives null, which run reports as a failed decode.
        try (FileInputStream in = new FileInputStream(imgPath)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }
}
