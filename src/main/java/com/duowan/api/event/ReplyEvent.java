/*
 * Result event for posting a reply: the request carries the url plus five strings, replyId,
 * replyFlag, replyedPid, floor and currentPid, and the result is either the response or the Volley
 * error. Each constructor sets only one of rsp and error.
 */
package com.duowan.api.event;

import com.android.volley.VolleyError;
import com.duowan.api.comm.Rsp;

public class ReplyEvent {
    public ReplyReq req;
    public ReplyRsp rsp;
    public VolleyError error;

    public ReplyEvent(ReplyReq req, ReplyRsp rsp) {
        this.req = req;
        this.rsp = rsp;
    }

    public ReplyEvent(ReplyReq req, VolleyError error) {
        this.req = req;
        this.error = error;
    }

    public static class ReplyReq {
        public String url;
        public String replyId;
        public String replyFlag;
        public String replyedPid;
        public String floor;
        public String currentPid;

        public ReplyReq(String url, String replyId, String replyFlag, String replyedPid, String floor, String currentPid) {
            this.url = url;
            this.replyId = replyId;
            this.replyFlag = replyFlag;
            this.replyedPid = replyedPid;
            this.floor = floor;
            this.currentPid = currentPid;
        }
    }

    /**
     * Adds nothing to Rsp, so only code and msg tell the outcome; isSuccess is true when code is
     * 0.
     */
    public static class ReplyRsp extends Rsp {
    }
}
