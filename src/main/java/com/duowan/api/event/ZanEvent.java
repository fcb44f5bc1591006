/*
 * Result event for a zan action: the request carries url, cid, replyId and currentFlag, and the
 * result is either a response whose data holds a zan count or the Volley error. Each constructor
 * sets only one of rsp and error.
 */
package com.duowan.api.event;

import com.android.volley.VolleyError;
import com.duowan.api.comm.Rsp;

public class ZanEvent {
    public DoZanReq req;
    public DoZanRsp rsp;
    public VolleyError error;

    public ZanEvent(DoZanReq req, DoZanRsp rsp) {
        this.req = req;
        this.rsp = rsp;
    }

    public ZanEvent(DoZanReq req, VolleyError error) {
        this.req = req;
        this.error = error;
    }

    public static class DoZanReq {
        public String url;
        public String cid;
        public String replyId;
        public String currentFlag;

        public DoZanReq(String url, String cid, String replyId, String currentFlag) {
            this.url = url;
            this.cid = cid;
            this.replyId = replyId;
            this.currentFlag = currentFlag;
        }
    }

    public static class DoZanRsp extends Rsp {
        public Zan data;
    }

    public static class Zan {
        public int zan;
    }
}
