/*
 * Callbacks for a call's lifecycle, keyed by call id: launch, answer or rejection, incoming data,
 * and closing with error information.
 */
package com.p244860950.im.listener;

import com.xiaomi.mimc.data.RtsDataType;

public interface OnCallStateListener {

    void onLaunched(String fromAccount, String toAccount, long callId, byte[] accInfo);

    void onAnswered(long callId, boolean accepted, String accInfo);

    void handleData(long callId, RtsDataType dataType, byte[] data);

    void onClosed(long callId, String errInfo);
}
