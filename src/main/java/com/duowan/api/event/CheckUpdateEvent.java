/*
 * Result event for an update check: it carries the request that was sent together with either the
 * parsed response or the Volley error. The response's data holds the offered version code, version
 * name and url.
 */
package com.duowan.api.event;

import com.android.volley.VolleyError;
import com.duowan.api.comm.Rsp;

public class CheckUpdateEvent {
    public CheckUpdateReq req;
    public CheckUpdateRsp rsp;
    /**
     * Null when the success constructor was used; rsp stays null when this one is set, so a
     * receiver checks which field is present.
     */
    public VolleyError error;

    public CheckUpdateEvent(CheckUpdateReq req, CheckUpdateRsp rsp) {
        this.req = req;
        this.rsp = rsp;
    }

    public CheckUpdateEvent(CheckUpdateReq req, VolleyError error) {
        this.req = req;
        this.error = error;
    }

    public static class CheckUpdateReq {
        public int verCode;
        public String channelName;
        public String appId;
        public boolean isAuto;

        public CheckUpdateReq(int verCode, String channelName, String appId, boolean isAuto) {
            this.verCode = verCode;
            this.channelName = channelName;
            this.appId = appId;
            this.isAuto = isAuto;
        }
    }

    public static class CheckUpdateRsp extends Rsp {
        public Update data;
    }

    public static class Update {
        public int versionCode;
        public String versionName;
        public String url;
    }
}
