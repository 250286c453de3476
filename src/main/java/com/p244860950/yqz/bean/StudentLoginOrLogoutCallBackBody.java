/*
 * Holds a trainee sign-in reply as a fixed 18-byte body: one result byte, a 16-byte trainee
 * number, then one state byte. from and array keep that order through ByteIO. The trainee number
 * is reached through getTrainerBh and setTrainerBh, the same accessor names the coach reply uses.
 */
package com.p244860950.yqz.bean;

import com.p244860950.myapp.utils.ByteIO;
import com.p244860950.yqz.xy808.IPacket;

/**
 * 学员签到返回
 */
public class StudentLoginOrLogoutCallBackBody implements IPacket {
    private byte result;//结果
    private byte[] studentBh = new byte[16];//学员id
    private byte state;//签到状态

    public byte getResult() {
        return result;
    }

    public void setResult(byte result) {
        this.result = result;
    }

    public byte[] getTrainerBh() {
        return studentBh;
    }

    public void setTrainerBh(byte[] studentBh) {
        this.studentBh = studentBh;
    }

    public byte getState() {
        return state;
    }

    public void setState(byte state) {
        this.state = state;
    }

    @Override
    public void from(byte[] data) {
        ByteIO in = new ByteIO(data);
        result = in.get();
        in.get(studentBh);
        state = in.get();
    }

    @Override
    public byte[] array() {
        ByteIO out = new ByteIO(size());
        out.put(result);
        out.put(studentBh);
        out.put(state);
        return out.array();
    }

    @Override
    public int size() {
        return 1+16+1;
    }
}
