/*
 * Packet contract: report size, produce bytes, and load from bytes.
 */
package com.p244860950.yqz.xy808;

public interface IPacket {
    int size();

    byte[] array();

    void from(byte[] src);
}
