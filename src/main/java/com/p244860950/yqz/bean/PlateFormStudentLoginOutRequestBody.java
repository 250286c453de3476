/*
 * Encodes and decodes a trainee sign-in or sign-out request as a fixed 76-byte body. In order, it
 * holds the operation type, an 8-byte timestamp, a 16-byte trainee number, a 24-byte name, an
 * 18-byte ID number, one subject byte and an 8-byte device number. The timestamp and device number
 * are kept as hexadecimal strings and packed as 8-byte big-endian values. array and from walk the
 * fields in the same order, so both methods and size() must change together.
 */
package com.p244860950.yqz.bean;

import com.p244860950.myapp.utils.ByteIO;
import com.p244860950.yqz.xy808.IPacket;

import java.math.BigInteger;
import java.util.Arrays;

/**
 * 学员签到/注销
 */
public class PlateFormStudentLoginOutRequestBody implements IPacket {
    private String devnum;
    private byte optionType;     //操作类型
    private String currentTime; //时间戳
    private byte[] studentBh = new byte[16];//学员id
    private byte[] name = new byte[24];//姓名
    private byte[] personNumber = new byte[18];//身份证号
    private byte km;//科目

    public String getDevnum() {
        return devnum;
    }

    public void setDevnum(String devnum) {
        this.devnum = devnum;
    }

    public byte getOptionType() {
        return optionType;
    }

    public void setOptionType(byte optionType) {
        this.optionType = optionType;
    }

    public String getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(String currentTime) {
        this.currentTime = currentTime;
    }

    public byte[] getStudentBh() {
        return studentBh;
    }

    public void setStudentBh(byte[] studentBh) {
        this.studentBh = studentBh;
    }

    public byte[] getName() {
        return name;
    }

    public void setName(byte[] name) {
        this.name = name;
    }

    public byte[] getPersonNumber() {
        return personNumber;
    }

    public void setPersonNumber(byte[] personNumber) {
        this.personNumber = personNumber;
    }

    public byte getKm() {
        return km;
    }

    public void setKm(byte km) {
        this.km = km;
    }

    @Override
    public byte[] array() {
        byte[] buffer = new byte[size()];
        ByteIO byteIO = new ByteIO(buffer);

        // currentTime and devnum must be set before array() is called, since both are parsed
        // below.
        byteIO.put(optionType);

        // The string is parsed as hex. For example, "5f" gives the single byte 0x5f, which is then
        // left-padded with seven zero bytes to 8.
        BigInteger current = new BigInteger(currentTime,16);
        byte[] tempByte = stripSignByte(current.toByteArray());
        // A value needing more than 8 bytes makes this size negative, and array throws
        // NegativeArraySizeException.
        byteIO.put(new byte[8 - tempByte.length]);
        byteIO.put(tempByte);

        byteIO.put(studentBh);
        byteIO.put(name);
        byteIO.put(personNumber);
        byteIO.put(km);

        BigInteger devnumIO = new BigInteger(devnum,16);
        byte[] devnumByte = stripSignByte(devnumIO.toByteArray());
        byteIO.put(new byte[8 - devnumByte.length]);
        byteIO.put(devnumByte);

        return buffer;
    }

    @Override
    public void from(byte[] data) {
        ByteIO byteIO = new ByteIO(data);
        optionType = byteIO.get();

        BigInteger bi = new BigInteger(byteIO.getBytes(8));
        // Leading zero bytes vanish in the hex string. For example, seven zero bytes followed by
        // 0x5f read back as "5f".
        currentTime = bi.toString(16);

        byteIO.get(studentBh);
        byteIO.get(name);
        byteIO.get(personNumber);
        km = byteIO.get();

        BigInteger bi2 = new BigInteger(byteIO.getBytes(8));
        devnum = bi2.toString(16);
    }

    /**
     * BigInteger adds a leading zero byte when the top bit of a positive value is set, so hex
     * "8000000000000000" gives 9 bytes. Dropping that byte keeps the field at 8. Every other
     * length passes through unchanged.
     */
    private static byte[] stripSignByte(byte[] bytes) {
        if (bytes.length == 9 && bytes[0] == 0) {
            return Arrays.copyOfRange(bytes, 1, 9);
        }
        return bytes;
    }

    @Override
    public int size() {
        return 1+8+16+24+18+1+8;
    }
}
