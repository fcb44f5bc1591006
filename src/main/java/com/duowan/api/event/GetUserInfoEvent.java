/*
 * Result of a user-info request, with no request object kept: either the response holding the
 * user's yyuid and nick, or the Volley error.
 */
package com.duowan.api.event;

import com.android.volley.VolleyError;
import com.duowan.api.comm.Rsp;

public class GetUserInfoEvent {
    public UserInfoRsp rsp;
    public VolleyError error;

    public GetUserInfoEvent(UserInfoRsp rsp) {
        this.rsp = rsp;
    }

    public GetUserInfoEvent(VolleyError error) {
        this.error = error;
    }

    public static class UserInfoRsp extends Rsp {
        public UserInfo data;
    }

    public static class UserInfo {
        public long yyuid;
        public String nick;
    }
}
