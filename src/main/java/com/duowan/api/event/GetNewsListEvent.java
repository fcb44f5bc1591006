/*
 * Result event for a page of news: the request carries appId, page, channelId and an optional tag,
 * and the result is either a list of news items with id and title or the Volley error. Each
 * constructor sets only one of rsp and error.
 */
package com.duowan.api.event;

import com.android.volley.VolleyError;
import com.duowan.api.comm.Rsp;

import java.util.List;

public class GetNewsListEvent {
    public GetNewsListReq req;
    public GetNewsListRsp rsp;
    public VolleyError error;

    public GetNewsListEvent(GetNewsListReq req, GetNewsListRsp rsp) {
        this.req = req;
        this.rsp = rsp;
    }

    public GetNewsListEvent(GetNewsListReq req, VolleyError error) {
        this.req = req;
        this.error = error;
    }

    public static class GetNewsListReq {
        public String appId;
        public int page;
        public String channelId;
        public String tag;

        public GetNewsListReq(String appId, int page, String channelId) {
            // The three-argument form leaves tag null, so a request without a tag still goes
            // through the single four-field constructor.
            this(appId, page, channelId, null);
        }

        public GetNewsListReq(String appId, int page, String channelId, String tag) {
            this.appId = appId;
            this.page = page;
            this.channelId = channelId;
            this.tag = tag;
        }
    }

    public static class GetNewsListRsp extends Rsp {
        public List<News> data;
    }

    public static class News {
        public String id;
        public String title;
    }
}
