/*
 * Common response envelope holding a numeric code, where zero means success, and a message.
 */
package com.duowan.api.comm;

public class Rsp {
    public int code;
    public String msg;

    public boolean isSuccess() {
        return code == 0;
    }
}
