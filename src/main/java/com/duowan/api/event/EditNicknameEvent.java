/*
 * Result of a nickname change: the requested nick plus either the plain response envelope or the
 * Volley error.
 */
package com.duowan.api.event;

import com.android.volley.VolleyError;
import com.duowan.api.comm.Rsp;

public class EditNicknameEvent {
    public String nick;
    public Rsp rsp;
    public VolleyError error;

    public EditNicknameEvent(String nick, Rsp rsp) {
        this.nick = nick;
        this.rsp = rsp;
    }

    public EditNicknameEvent(String nick, VolleyError error) {
        this.nick = nick;
        this.error = error;
    }
}
