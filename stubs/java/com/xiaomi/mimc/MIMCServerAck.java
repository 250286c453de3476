package com.xiaomi.mimc;

/**
 * Stand-in for the Xiaomi MIMC SDK (not served): the server's receipt of a sent message.
 */
public class MIMCServerAck {

    private final String packetId;

    MIMCServerAck(String packetId) {
        this.packetId = packetId;
    }

    public String getPacketId() {
        return packetId;
    }
}
