/*
 * Result event for looking up a news item's type by id: the result is either a response whose data
 * holds a type string or the Volley error. UrlModel.GetNewsTypeListener receives this event.
 */
package com.duowan.api.event;

import com.android.volley.VolleyError;
import com.duowan.api.comm.Rsp;

public class GetNewsTypeEvent {
    public GetNewsTypeReq req;
    public GetNewsTypeRsp rsp;
    public VolleyError error;

    public GetNewsTypeEvent(GetNewsTypeReq req, GetNewsTypeRsp rsp) {
        this.req = req;
        this.rsp = rsp;
    }

    public GetNewsTypeEvent(GetNewsTypeReq req, VolleyError error) {
        this.req = req;
        this.error = error;
    }

    public static class GetNewsTypeReq {
        public String id;

        public GetNewsTypeReq(String id) {
            this.id = id;
        }
    }

    public static class GetNewsTypeRsp extends Rsp {
        public NewsType data;
    }

    public static class NewsType {
        public String type;
    }
}
