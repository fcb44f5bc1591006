/*
 * Result event for the comment summary of a url: the request carries only the url, and the result
 * is either a response whose data holds the count or the Volley error that ended the request.
 */
package com.duowan.api.event;

import com.android.volley.VolleyError;
import com.duowan.api.comm.Rsp;

public class GetCommentInfoEvent {
    public GetCommentInfoReq req;
    public GetCommentInfoRsp rsp;
    public VolleyError error;

    public GetCommentInfoEvent(GetCommentInfoReq req, GetCommentInfoRsp rsp) {
        this.req = req;
        this.rsp = rsp;
    }

    public GetCommentInfoEvent(GetCommentInfoReq req, VolleyError error) {
        this.req = req;
        this.error = error;
    }

    public static class GetCommentInfoReq {
        public String url;

        public GetCommentInfoReq(String url) {
            this.url = url;
        }
    }

    public static class GetCommentInfoRsp extends Rsp {
        public CommentInfo data;
    }

    public static class CommentInfo {
        public int count;
    }
}
