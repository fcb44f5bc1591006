/*
 * Result event for the replies under a parent comment: the request carries the url, parentId and a
 * flag string, and the result is either a reply list or a Volley error. Replies reuse
 * GetCommentEvent.Comment, so each reply has the same pid, nick, content and zan fields as a
 * top-level comment.
 */
package com.duowan.api.event;

import com.android.volley.VolleyError;
import com.duowan.api.comm.Rsp;

import java.util.List;

public class GetCommentReplyEvent {
    public GetCommentReplyReq req;
    public GetCommentReplyRsp rsp;
    public VolleyError error;

    public GetCommentReplyEvent(GetCommentReplyReq req, GetCommentReplyRsp rsp) {
        this.req = req;
        this.rsp = rsp;
    }

    public GetCommentReplyEvent(GetCommentReplyReq req, VolleyError error) {
        this.req = req;
        this.error = error;
    }

    public static class GetCommentReplyReq {
        public String url;
        public String parentId;
        public String flag;

        public GetCommentReplyReq(String url, String parentId, String flag) {
            this.url = url;
            this.parentId = parentId;
            this.flag = flag;
        }
    }

    public static class GetCommentReplyRsp extends Rsp {
        public List<GetCommentEvent.Comment> data;
    }
}
