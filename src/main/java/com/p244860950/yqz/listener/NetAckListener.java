package com.p244860950.yqz.listener;

import com.p244860950.yqz.bean.CoachLoginOrLogoutCallBackBody;
import com.p244860950.yqz.bean.StudentLoginOrLogoutCallBackBody;

/**
 * Acknowledgement callbacks; onSendHttpMsgAck reports success as an int flag, keyed by msgId.
 */
public interface NetAckListener {
    void onCoachLoginOrLogoutAck(CoachLoginOrLogoutCallBackBody body);
    void onStudentLoginOrLogoutAck(StudentLoginOrLogoutCallBackBody body);
    void onSendHttpMsgAck(int msgId, int isSuccess);
}
