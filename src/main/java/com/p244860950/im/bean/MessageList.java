package com.p244860950.im.bean;

import java.util.List;

/**
 * The conversation list as the MIMC cloud gives it (read with Gson): per other account, the last
 * message, whose payload is a Base64 {@link Msg}.
 */
public class MessageList {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String userType;
        private String id;
        private String name;
        private long timestamp;
        private LastMessageBean lastMessage;

        public String getUserType() {
            return userType;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public LastMessageBean getLastMessage() {
            return lastMessage;
        }

        public static class LastMessageBean {
            private String fromAccount;
            private String payload;

            public String getFromAccount() {
                return fromAccount;
            }

            public String getPayload() {
                return payload;
            }
        }
    }
}
