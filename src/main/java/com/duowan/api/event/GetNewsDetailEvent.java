/*
 * Result event for one article: the request, GetAppcodeReq, carries a channelId and tag, and the
 * result is either a response with the article's title and content or the Volley error. Each
 * constructor sets only one of rsp and error.
 */
package com.duowan.api.event;

import com.android.volley.VolleyError;
import com.duowan.api.comm.Rsp;

public class GetNewsDetailEvent {
    public GetAppcodeReq req;
    public GetAppcodeRsp rsp;
    public VolleyError error;

    public GetNewsDetailEvent(GetAppcodeReq req, GetAppcodeRsp rsp) {
        this.req = req;
        this.rsp = rsp;
    }

    public GetNewsDetailEvent(GetAppcodeReq req, VolleyError error) {
        this.req = req;
        this.error = error;
    }

    public static class GetAppcodeReq {
        public String channelId;
        public String tag;

        public GetAppcodeReq(String channelId, String tag) {
            this.channelId = channelId;
            this.tag = tag;
        }
    }

    public static class GetAppcodeRsp extends Rsp {
        public Article data;
    }

    public static class Article {
        public String title;
        public String content;
    }
}
