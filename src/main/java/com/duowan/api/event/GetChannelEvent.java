/*
 * Result event for a channel list request: it pairs the appId and cType request with either the
 * parsed list of id and name channels or the Volley error. Each constructor sets only one of rsp
 * and error.
 */
package com.duowan.api.event;

import com.android.volley.VolleyError;
import com.duowan.api.comm.Rsp;

import java.util.List;

public class GetChannelEvent {
    public GetChannelReq req;
    public GetChannelRsp rsp;
    public VolleyError error;

    public GetChannelEvent(GetChannelReq req, GetChannelRsp rsp) {
        this.req = req;
        this.rsp = rsp;
    }

    public GetChannelEvent(GetChannelReq req, VolleyError error) {
        this.req = req;
        this.error = error;
    }

    public static class GetChannelReq {
        public String appId;
        public int cType;

        public GetChannelReq(String appId, int cType) {
            this.appId = appId;
            this.cType = cType;
        }
    }

    public static class GetChannelRsp extends Rsp {
        public List<Channel> data;
    }

    public static class Channel {
        public String id;
        public String name;
    }
}
