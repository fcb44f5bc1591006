/*
 * Result event for a page of a user's messages: the request carries yyuid, appId, a message type
 * and page p, and the result is either a message list or a Volley error. MessageRsp is generic and
 * held here as a wildcard, so the element class, such as ReplyMessage or SystemMessage, is not
 * fixed by this type; isSystemMessage on the request gives a way to tell the two kinds apart.
 */
package com.duowan.api.event;

import com.android.volley.VolleyError;
import com.duowan.api.comm.Rsp;

import java.util.List;

public class GetMessageEvent {
    public MessageReq req;
    public MessageRsp<?> rsp;
    public VolleyError error;

    public GetMessageEvent(MessageReq req, MessageRsp<?> rsp) {
        this.req = req;
        this.rsp = rsp;
    }

    public GetMessageEvent(MessageReq req, VolleyError error) {
        this.req = req;
        this.error = error;
    }

    public static class MessageReq {
        public long yyuid;
        public String appId;
        public int type;
        public int p;

        public MessageReq(long yyuid, String appId, int type, int p) {
            this.yyuid = yyuid;
            this.appId = appId;
            this.type = type;
            this.p = p;
        }

        /** 1: replies to the user; 2: system messages. */
        public boolean isSystemMessage() {
            // Any type other than 2, including 1 and unknown values, counts as not a system
            // message.
            return type == 2;
        }
    }

    public static class MessageRsp<T> extends Rsp {
        public List<T> data;
    }

    public static class ReplyMessage {
        public String nick;
        public String content;
    }

    public static class SystemMessage {
        public String content;
    }
}
