/*
 * Result event for one gallery looked up by id: either a response holding the gallery's title and
 * its list of picture strings, or the Volley error. The request travels with the result, so the id
 * is available to whoever handles the event.
 */
package com.duowan.api.event;

import com.android.volley.VolleyError;
import com.duowan.api.comm.Rsp;

import java.util.List;

public class GetGalleryDetailEvent {
    public GetGalleryDetailReq req;
    public GetGalleryDetailRsp rsp;
    public VolleyError error;

    public GetGalleryDetailEvent(GetGalleryDetailReq req, GetGalleryDetailRsp rsp) {
        this.req = req;
        this.rsp = rsp;
    }

    public GetGalleryDetailEvent(GetGalleryDetailReq req, VolleyError error) {
        this.req = req;
        this.error = error;
    }

    public static class GetGalleryDetailReq {
        public String id;

        public GetGalleryDetailReq(String id) {
            this.id = id;
        }
    }

    public static class GetGalleryDetailRsp extends Rsp {
        public Gallery data;
    }

    public static class Gallery {
        public String title;
        public List<String> pics;
    }
}
