/*
 * Platform general reply body of 5 bytes. It holds the serial number and the message id being
 * answered, each as an unsigned 16-bit value, then one result byte. array writes them in that
 * order into a buffer of size(), and from reads them back in the same order.
 */
package com.p244860950.yqz.bean;

import com.p244860950.myapp.utils.ByteIO;
import com.p244860950.yqz.xy808.IPacket;

/**
 * 平台通用应答
 */
public class PlatformUniversalReplyBody implements  IPacket {
    private int responseSerialNumber;//应答的消息流水号
    private int responseCommand;//应答的消息id
    private byte result;//结果

    public int getResponseSerialNumber() {
        return responseSerialNumber;
    }

    public void setResponseSerialNumber(int responseSerialNumber) {
        this.responseSerialNumber = responseSerialNumber;
    }

    public int getResponseCommand() {
        return responseCommand;
    }

    public void setResponseCommand(int responseCommand) {
        this.responseCommand = responseCommand;
    }

    public byte getResult() {
        return result;
    }

    public void setResult(byte result) {
        this.result = result;
    }

    @Override
    public void from(byte[] data) {
        ByteIO input = new ByteIO(data);
        responseSerialNumber = input.getUshort();
        responseCommand = input.getUshort();
        result = input.get();

    }

    @Override
    public byte[] array() {
        // Allocated at exactly size(), so the three fields fill it with nothing left over.
        byte[] buffer = new byte[size()];
        ByteIO out = new ByteIO(buffer);
        out.putUshort(responseSerialNumber);
        out.putUshort(responseCommand);
        out.put(result);
        return out.array();
    }

    @Override
    public int size() {
        return 2+2+1;
    }
}
