package com.p244860950.yqz.bean;

import com.p244860950.yqz.xy808.IPacket;

/** A message body kept as its raw bytes (empty for the heartbeat). */
public class RawBody implements IPacket {
    private byte[] raw = new byte[0];

    public byte[] getRaw() {
        return raw;
    }

    @Override
    public int size() {
        return raw.length;
    }

    @Override
    public byte[] array() {
        return raw;
    }

    @Override
    public void from(byte[] src) {
        raw = src;
    }
}
