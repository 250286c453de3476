package com.p244860950.yqz.xy808;

import com.p244860950.myapp.utils.BytesUtil;
import com.p244860950.myapp.utils.ByteIO;

/**
 * A JT/T 808 frame of the training platform: 0x7e, header (protocol version 1, message id 2,
 * attributes 2 whose low 10 bits are the body length, serial number 2, terminal phone BCD 8,
 * reserved 1), body, XOR check of header and body, 0x7e; 0x7e and 0x7d inside are escaped.
 */
public class JTT808Packet<T extends IPacket> {
    private static final int HEADER = 16;

    private byte protocolVersion;
    private int command;
    private int flag;
    private int serialNumber;
    private String number = "0";
    private byte yl;
    private T body;

    public T getBody() {
        return body;
    }

    public void setBody(T body) {
        this.body = body;
    }

    public int getCommand() {
        return command;
    }

    public void setCommand(int command) {
        this.command = command;
    }

    /** The attribute word. */
    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    /** Sets the low 10 bits of the attribute word. */
    public void setBodyLength(int length) {
        flag = (flag & ~0x3FF) | (length & 0x3FF);
    }

    public void setProtocolVersion(byte protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public void setSerialNumber(int serialNumber) {
        this.serialNumber = serialNumber;
    }

    /** The terminal phone number, sent as 16 BCD digits. */
    public void setNumber(String number) {
        this.number = number;
    }

    public void setYl(byte yl) {
        this.yl = yl;
    }

    /** The frame as sent: flags, header, body, checksum, escaped. */
    public byte[] array() {
        byte[] content = body == null ? new byte[0] : body.array();
        byte[] frame = new byte[HEADER + content.length + 3];
        ByteIO out = new ByteIO(frame);
        out.put((byte) 0x7e);
        out.put(protocolVersion);
        out.putUshort(command);
        out.putUshort(flag);
        out.putUshort(serialNumber);
        String digits = String.format("%16s", number.replaceAll("\\D", "")).replace(' ', '0');
        out.put(BytesUtil.str2Bcd(digits.substring(digits.length() - 16)));
        out.put(yl);
        out.put(content);
        frame[frame.length - 1] = 0x7e;
        JTT808Util.xor(frame);
        return JTT808Util.escape(frame);
    }

    /** Reads a frame with its flags, already unescaped, checksum included; the body reads the rest. */
    public void from(byte[] frame) {
        ByteIO in = new ByteIO(frame);
        in.get();
        protocolVersion = in.get();
        command = in.getUshort();
        flag = in.getUshort();
        serialNumber = in.getUshort();
        in.getBytes(8);
        yl = in.get();
        byte[] content = in.getBytes(frame.length - HEADER - 3);
        if (body != null) {
            body.from(content);
        }
    }
}
