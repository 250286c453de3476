package com.p244860950.im.bean;

/**
 * A chat message as it travels in a MIMC payload (JSON, the text bytes in Base64).
 */
public class Msg {

    private byte[] payload;

    public byte[] getPayload() {
        return payload;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }
}
