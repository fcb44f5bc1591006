/*
 * Result event for one video, looked up by a game string and an id: the result is either a
 * response or the Volley error. Its data reuses GetVideoListEvent.Video, so a detail carries the
 * same id, title and url as a list entry.
 */
package com.duowan.api.event;

import com.android.volley.VolleyError;
import com.duowan.api.comm.Rsp;

public class GetVideoDetailEvent {
    public GetVideoDetailReq req;
    public GetVideoDetailRsp rsp;
    public VolleyError error;

    public GetVideoDetailEvent(GetVideoDetailReq req, GetVideoDetailRsp rsp) {
        this.req = req;
        this.rsp = rsp;
    }

    public GetVideoDetailEvent(GetVideoDetailReq req, VolleyError error) {
        this.req = req;
        this.error = error;
    }

    public static class GetVideoDetailReq {
        public String game;
        public String id;

        public GetVideoDetailReq(String game, String id) {
            this.game = game;
            this.id = id;
        }
    }

    public static class GetVideoDetailRsp extends Rsp {
        public GetVideoListEvent.Video data;
    }
}
