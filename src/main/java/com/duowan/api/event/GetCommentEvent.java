/*
 * Result event for a page of comments: the request names the url, a sort string and page p, and
 * the result is either a list of comments or a Volley error. Each comment has a pid, nick, content
 * and zan count, and GetCommentReplyEvent reuses the same Comment type for replies.
 */
package com.duowan.api.event;

import com.android.volley.VolleyError;
import com.duowan.api.comm.Rsp;

import java.util.List;

public class GetCommentEvent {
    public GetCommentReq req;
    public GetCommentRsp rsp;
    public VolleyError error;

    public GetCommentEvent(GetCommentReq req, GetCommentRsp rsp) {
        this.req = req;
        this.rsp = rsp;
    }

    public GetCommentEvent(GetCommentReq req, VolleyError error) {
        this.req = req;
        this.error = error;
    }

    public static class GetCommentReq {
        public String url;
        public String sort;
        public int p;

        public GetCommentReq(String url, String sort, int p) {
            this.url = url;
            this.sort = sort;
            this.p = p;
        }
    }

    public static class GetCommentRsp extends Rsp {
        public List<Comment> data;
    }

    public static class Comment {
        public String pid;
        public String nick;
        public String content;
        public int zan;
    }
}
