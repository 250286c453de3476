package com.p244860950.yqz.zxing.decode;

import com.google.zxing.Result;

/** Outcome of decoding a QR code from a picture file (DecodeImgThread). */
public interface DecodeImgCallback {

    void onImageDecodeSuccess(Result result);

    void onImageDecodeFailed();
}
