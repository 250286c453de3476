package com.xiaomi.mimc;

import java.util.List;

/**
 * Stand-in for the Xiaomi MIMC SDK (not served): what a signed-in user is told, on the SDK's
 * worker thread.
 */
public interface MIMCMessageHandler {

    /** Messages of this user's conversations that this login did not send itself, oldest first. */
    void handleMessage(List<MIMCMessage> messages);

    /** The server took a message this user sent. */
    void handleServerAck(MIMCServerAck serverAck);

    /** A message this user sent did not reach the server. */
    void handleSendMessageTimeout(MIMCMessage message);
}
