/*
 * Builds each endpoint here from the API_HOST value that MyApplication.getMetaValue returns. All
 * endpoints share one address and differ only in the route given as query parameter r. The strings
 * are fixed when the class is first loaded, so a later change to that value is not seen.
 */
package com.duowan.api;

import com.duowan.MyApplication;

public class ApiUrls {
    public static final String HOST = MyApplication.getMetaValue("API_HOST");
    public static final String APP_ID = "dwcoc";

    private static final String BASE = "http://" + HOST + "/?r=";

    public static final String URL_CHANNEL_CONFIG = BASE + "channel/config";
    public static final String URL_SPLASH = BASE + "splash";
    public static final String URL_CHANNEL = BASE + "channel/list";
    public static final String URL_NEWS_LIST = BASE + "news/list";
    public static final String URL_NEWS_LIST_BY_TAG = BASE + "news/tag";
    public static final String URL_VIDEO_LIST = BASE + "video/list";
    public static final String URL_VIDEO_DETAIL = BASE + "video/detail";
    public static final String URL_NEWS_DETAIL = BASE + "news/detail";
    public static final String URL_GALLERY_DETAIL = BASE + "gallery/detail";
    public static final String URL_USER_INFO = BASE + "user/info";
    public static final String URL_EDIT_NICKNAME = BASE + "user/nick";
    public static final String URL_MESSAGES = BASE + "message/list";
    public static final String URL_CHECK_UPDATE = BASE + "update/check";
    public static final String URL_REPORT_STAT = BASE + "stat/report";
    public static final String URL_COMMENT_INFO = BASE + "comment/info";
    public static final String URL_NEWS_TYPE = BASE + "news/type";
    public static final String URL_COMMENT_LIST = BASE + "comment/list";
    public static final String URL_REPLY_LIST = BASE + "comment/replies";
    public static final String URL_ZAN = BASE + "comment/zan";
    public static final String URL_REPLY = BASE + "comment/reply";
}
