/*
 * Response shape for splash images: the envelope with a list of entries, each holding one src
 * string.
 */
package com.duowan.api.event;

import com.duowan.api.comm.Rsp;

import java.util.List;

public class GetAppSplashEvent {
    public static class GetAppSplashRsp extends Rsp {
        public List<Splash> data;
    }

    public static class Splash {
        public String src;
    }
}
