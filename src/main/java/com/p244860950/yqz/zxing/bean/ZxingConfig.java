package com.p244860950.yqz.zxing.bean;

import java.io.Serializable;

/**
 * Options of the scanning screen, handed to CaptureActivity as the Serializable extra
 * "zxingConfig": whether a decoded code is confirmed with a beep and with a vibration.
 */
public class ZxingConfig implements Serializable {

    private boolean isPlayBeep = true;
    private boolean isShake = true;

    public boolean isPlayBeep() {
        return isPlayBeep;
    }

    public boolean isShake() {
        return isShake;
    }
}
