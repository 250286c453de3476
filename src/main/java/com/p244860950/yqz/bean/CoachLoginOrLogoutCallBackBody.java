/*
 * Holds a coach's sign-in or sign-out reply as a fixed 18-byte body: one result byte, a 16-byte
 * coach number, then one state byte. from and array read and write the fields in that same order
 * through ByteIO. Any added field has to go into both methods and into size().
 */
package com.p244860950.yqz.bean;

import com.p244860950.myapp.utils.ByteIO;
import com.p244860950.yqz.xy808.IPacket;

/**
 * 教练 注册登录/注销返回
 */
public class CoachLoginOrLogoutCallBackBody implements IPacket {
    private byte result;
    private byte[] trainerBh = new byte[16];
    private byte state;//签到状态

    public byte getResult() {
        return result;
    }

    public void setResult(byte result) {
        this.result = result;
    }

    public byte[] getTrainerBh() {
        return trainerBh;
    }

    public void setTrainerBh(byte[] trainerBh) {
        this.trainerBh = trainerBh;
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
        in.get(trainerBh);
        state = in.get();
    }

    @Override
    public byte[] array() {
        ByteIO out = new ByteIO(size());
        out.put(result);
        out.put(trainerBh);
        out.put(state);
        return out.array();
    }

    @Override
    public int size() {
        return 1+16+1;
    }
}
