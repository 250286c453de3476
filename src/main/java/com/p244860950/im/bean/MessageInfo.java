/*
 * All fields are fixed at construction except sendState, which ChatActivity updates when the
 * server acknowledges a send or it times out. msgId holds the MIMC packet id that those updates
 * look the row up by.
 */
package com.p244860950.im.bean;

/**
 * One row of the chat screen: a message sent (with its send state) or received.
 */
public class MessageInfo {

    /**
     * These two values are used as the list's view types.
     */
    public static final int SEND = 1;
    public static final int ACCEPT = 2;

    /** Send states: 3 sending, 4 failed, 5 sent. */
    public static final int SENDING = 3;
    public static final int FAILED = 4;
    public static final int SENT = 5;

    private final int type;
    private final String content;
    private final String header;
    private final String time;
    private final String msgId;
    /**
     * For received rows the chat screen stores SENT.
     */
    private int sendState;

    public MessageInfo(int type, String content, String header, String time, int sendState, String msgId) {
        this.type = type;
        this.content = content;
        this.header = header;
        this.time = time;
        this.sendState = sendState;
        this.msgId = msgId;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getHeader() {
        return header;
    }

    public String getTime() {
        return time;
    }

    public String getMsgId() {
        return msgId;
    }

    public int getSendState() {
        return sendState;
    }

    public void setSendState(int sendState) {
        this.sendState = sendState;
    }
}
