/*
 * Socket event hooks that do nothing by default; subclasses override only the events they need.
 */
package com.p244860950.myapp.socket;

public abstract class ClientCallback {

    /** 连接成功 */
    public void connected() {
    }

    /** 收到数据 */
    public void receive(int length, byte[] buffer) {
    }

    /** 连接断开 */
    public void disconnect() {
    }
}
