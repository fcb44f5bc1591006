/*
 * Result event for a page of videos: the request carries appId, page and channelId, and the result
 * is either a list of videos or the Volley error. Each Video holds an id, title and url, and
 * GetVideoDetailEvent reuses this class for a single video.
 */
package com.duowan.api.event;

import com.android.volley.VolleyError;
import com.duowan.api.comm.Rsp;

import java.util.List;

public class GetVideoListEvent {
    public GetVideoListReq req;
    public GetVideoListRsp rsp;
    public VolleyError error;

    public GetVideoListEvent(GetVideoListReq req, GetVideoListRsp rsp) {
        this.req = req;
        this.rsp = rsp;
    }

    public GetVideoListEvent(GetVideoListReq req, VolleyError error) {
        this.req = req;
        this.error = error;
    }

    public static class GetVideoListReq {
        public String appId;
        public int page;
        public String channelId;

        public GetVideoListReq(String appId, int page, String channelId) {
            this.appId = appId;
            this.page = page;
            this.channelId = channelId;
        }
    }

    public static class GetVideoListRsp extends Rsp {
        public List<Video> data;
    }

    public static class Video {
        public String id;
        public String title;
        public String url;
    }
}
