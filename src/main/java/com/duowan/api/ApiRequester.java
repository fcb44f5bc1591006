/*
 * Builds and sends the app's HTTP GET calls to its content API through one shared Volley queue.
 * Each call turns its parameters into a URL-encoded query string, and the Gson-backed ApiRequest
 * parses the JSON reply into a typed Rsp subclass. Most request methods wrap their arguments in a
 * Req object and post a matching event to the default EventBus on both success and failure, so
 * screens get results by subscribing rather than through return values. requestNewsType calls a
 * passed listener instead, and a few calls drop their result. The queue and a lazily built
 * User-Agent string are static state shared by every call; list endpoints pass a cache key only
 * for page 1.
 */
package com.duowan.api;

import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.duowan.MyApplication;
import com.duowan.api.comm.Rsp;
import com.duowan.api.comm.UrlModel;
import com.duowan.api.event.CheckUpdateEvent;
import com.duowan.api.event.EditNicknameEvent;
import com.duowan.api.event.GetAppSplashEvent;
import com.duowan.api.event.GetChannelEvent;
import com.duowan.api.event.GetCommentEvent;
import com.duowan.api.event.GetCommentInfoEvent;
import com.duowan.api.event.GetCommentReplyEvent;
import com.duowan.api.event.GetGalleryDetailEvent;
import com.duowan.api.event.GetMessageEvent;
import com.duowan.api.event.GetNewsDetailEvent;
import com.duowan.api.event.GetNewsListEvent;
import com.duowan.api.event.GetNewsTypeEvent;
import com.duowan.api.event.GetUserInfoEvent;
import com.duowan.api.event.GetVideoDetailEvent;
import com.duowan.api.event.GetVideoListEvent;
import com.duowan.api.event.ReplyEvent;
import com.duowan.api.event.ZanEvent;
import com.duowan.helper.PreferenceHelper;
import com.duowan.login.LoginManager;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds no instance state; every method is static and relies on the queue built in the static
 * initializer. Every request built here is a GET with a 30 second timeout and no retries.
 */
public class ApiRequester {
    /**
     * The single queue that every request in this class is added to, and whose cache clearCache
     * empties.
     */
    private static RequestQueue requestQueue;

    /**
     * Stays null until the first getUserAgent call, then holds the cached header value for the
     * life of the process.
     */
    private static String userAgent;

    static {
        // Runs when the class is first loaded, so MyApplication.getInstance() must already return
        // the application before any member of ApiRequester is touched.
        requestQueue = Volley.newRequestQueue(MyApplication.getInstance());
    }

    /**
     * Builds the User-Agent string on first use and returns the cached copy afterwards, so a
     * change to the version or the suffix after the first call is not picked up until the process
     * restarts.
     */
    static String getUserAgent() {
        if (userAgent == null) {
            PackageInfo info = MyApplication.getInstance().getPackageInfo();
            // Produces slash-separated fields of the form
            // dwcoc/<versionName>_<versionCode>/<Android release>/<device model>/<suffix>, with
            // version name and code joined by an underscore.
            userAgent = "dwcoc" + "/" + info.versionName + "_" + info.versionCode + "/" + Build.VERSION.RELEASE + "/" + Build.MODEL + "/" + MyApplication.getInstance().getUserAgentSuffix();
        }
        return userAgent;
    }

    /**
     * Adapts the parent GsonCacheRequest, whose listener receives a Pair, to a plain listener of
     * the parsed type T. It also replaces the request headers with a fixed set.
     */
    public static class ApiRequest<T extends Rsp> extends com.duowan.bbs.request.GsonCacheRequest<T> {

        public ApiRequest(int method, String url, Type type, String tag, final long ttl, final long maxCacheAge,
                          boolean dupFilter, final Response.Listener<T> listener, Response.ErrorListener errorListener) {
            // Wraps the caller's listener in an anonymous one because the parent delivers a Pair
            // of response and Boolean. A null listener is allowed, and the response is then
            // discarded.
            super(method, url, type, tag, ttl, maxCacheAge, dupFilter, new Response.Listener<Pair<T, Boolean>>() {
                @Override
                public void onResponse(Pair<T, Boolean> response) {
                    // Only the parsed response is passed on; the flag in the pair is dropped.
                    if (listener != null){
                        listener.onResponse(response.first);
                    }
                }
            }, errorListener);
        }

        /**
         * Returns a fresh map on each call without reading the parent's headers, so only these
         * four headers are set by this class.
         */
        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            Map<String, String> headers = new HashMap<String, String>();
            // Sends ApiUrls.HOST as an explicit Host header, whatever host the request URL names.
            headers.put("Host", ApiUrls.HOST);
            headers.put("Connection", "keep-alive");
            headers.put("Accept-Encoding", "gzip");
            headers.put("User-Agent", getUserAgent());
            return headers;
        }
    }

    /**
     * Appends app_id and version=2 to the caller's map and renders every entry as &key=value. Keys
     * are written as-is, and values go through String.valueOf and then URLEncoder with UTF-8, so a
     * space becomes '+'. A map holding only p=2 plus the two added entries yields three &-prefixed
     * pairs in HashMap order, for example &p=2&app_id=...&version=2.
     */
    public static String buildQueryString(HashMap<String, Object> paramMap) {
        // A null map yields an empty string, so app_id and version are not added either.
        if (paramMap == null) {
            return "";
        }
        // Writes into the map the caller passed in, so these two keys overwrite any caller entries
        // of the same name and stay in the map after the call.
        paramMap.put("app_id", ApiUrls.APP_ID);
        paramMap.put("version", 2);
        StringBuilder s = new StringBuilder();
        // HashMap iteration order is unspecified, so parameter order in the URL can differ between
        // maps holding the same entries.
        for (Map.Entry<String, Object> entry : paramMap.entrySet()){
            try {
                // Each pair begins with '&', so the result starts with '&' and is meant to be
                // appended after the URL constant.
                s.append('&').append(entry.getKey()).append('=');
                // String.valueOf on a null value gives the text "null", so a null parameter is
                // sent as key=null instead of being omitted.
                String value = String.valueOf(entry.getValue());
                // UTF-8 support is required on every Java platform, so the empty catch below is
                // not reached in practice.
                s.append(URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException ignored) {
            }
        }
        return s.toString();
    }

    /**
     * Empties the whole Volley cache, including the entries written under every cache key built in
     * this class.
     */
    public static void clearCache() {
        requestQueue.getCache().clear();
    }

    /**
     * Sends the app's channel id to the channel-config endpoint. Both listeners are empty, so the
     * response is parsed as a bare Rsp and then dropped.
     */
    public static void requestChannelConfig() {
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("channelId", MyApplication.getInstance().getChannelId());
        String queryString = ApiUrls.URL_CHANNEL_CONFIG + buildQueryString(paramMap);
        // The anonymous TypeToken subclass keeps the full generic type at runtime, which Gson
        // needs to pick the response class.
        Type type = new TypeToken<Rsp>() {}.getType();
        ApiRequest<Rsp> request = new ApiRequest<Rsp>(
                Request.Method.GET, queryString, type, null, 0, 0, false,
                new Response.Listener<Rsp>() {
                    @Override
                    public void onResponse(Rsp rsp) {

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // 30000 ms initial timeout and zero retries, so a request makes one attempt and a timeout
        // goes straight to the error listener.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * Fetches splash data and, on success, stores the first item's image URL and starts
     * downloading that image. Nothing is posted to the EventBus, and errors are ignored.
     */
    public static void requestSplash() {
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        String queryString = ApiUrls.URL_SPLASH + buildQueryString(paramMap);
        Type type = new TypeToken<GetAppSplashEvent.GetAppSplashRsp>() {}.getType();
        ApiRequest<GetAppSplashEvent.GetAppSplashRsp> request = new ApiRequest<GetAppSplashEvent.GetAppSplashRsp>(
                Request.Method.GET, queryString, type, null, 0, 0, false,
                new Response.Listener<GetAppSplashEvent.GetAppSplashRsp>() {
                    @Override
                    public void onResponse(GetAppSplashEvent.GetAppSplashRsp response) {
                        if (response.isSuccess()) {
                            // A null or empty data list means no splash is configured; the stored
                            // splash_url is then left unchanged rather than cleared.
                            if (response.data != null && response.data.size() > 0) {
                                // Only the first entry is used; any further splash items in the
                                // list are ignored.
                                String url = response.data.get(0).src;
                                if (!TextUtils.isEmpty(url)) {
                                    PreferenceHelper.putString("splash_url", url);
                                    prefetchImage(url);
                                }
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * Returns true when the image is already in Fresco's disk cache. Otherwise it starts a
     * background prefetch and returns false, without waiting for the download to finish.
     */
    public static boolean prefetchImage(String url){
        ImagePipeline pipeline = Fresco.getImagePipeline();
        Uri uri = Uri.parse(url);
        boolean inCache = pipeline.isInDiskCacheSync(uri);
        if (!inCache){
            // The null second argument is the caller context Fresco attaches to the request, so no
            // context is tracked for this prefetch.
            pipeline.prefetchToDiskCache(ImageRequest.fromUri(uri), null);
        }
        return inCache;
    }

    /**
     * Requests channel type 2 and then type 1 as two independent requests. Each posts its own
     * GetChannelEvent, and their replies may arrive in either order.
     */
    public static void requestAllChannels() {
        requestChannel(2);
        requestChannel(1);
    }

    /**
     * Loads the channel list for one c_type and posts a GetChannelEvent carrying the original Req,
     * so subscribers can tell the types apart.
     */
    public static void requestChannel(int cType) {
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("c_type", cType);
        String queryString = ApiUrls.URL_CHANNEL + buildQueryString(paramMap);
        Type type = new TypeToken<GetChannelEvent.GetChannelRsp>() {}.getType();
        // One key per channel type, for example APP_ID + "_channel_2" for cType 2, so the two
        // channel lists are cached separately.
        String cacheKey = ApiUrls.APP_ID + "_channel_" + cType;
        final GetChannelEvent.GetChannelReq req = new GetChannelEvent.GetChannelReq(ApiUrls.APP_ID, cType);
        // Passes 300 and 86400 (3600 * 24) in the parent's ttl and maxCacheAge positions, and true
        // as dupFilter.
        ApiRequest<GetChannelEvent.GetChannelRsp> request = new ApiRequest<GetChannelEvent.GetChannelRsp>(
                Request.Method.GET, queryString, type, cacheKey, 300, 3600 * 24, true,
                new Response.Listener<GetChannelEvent.GetChannelRsp>() {
                    @Override
                    public void onResponse(GetChannelEvent.GetChannelRsp rsp) {
                        EventBus.getDefault().post(new GetChannelEvent(req, rsp));
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                EventBus.getDefault().post(new GetChannelEvent(req, error));
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * Requests one page of a channel's news list and hands it to sendNewsList, which posts a
     * GetNewsListEvent.
     */
    public static void requestNewsList(String channelId, int page, boolean isDownRefresh) {
        HashMap<String, Object> paramMap = new HashMap<String, Object>();

        String url = ApiUrls.URL_NEWS_LIST;
        paramMap.put("channel_id", channelId);
        paramMap.put("p", page);

        // Only page 1 gets a key, for example APP_ID + "_news_channel_abc" for channel abc; later
        // pages pass null.
        String cacheKey = page == 1 ? ApiUrls.APP_ID + "_news_channel_" + paramMap.get("channel_id") : null;
        GetNewsListEvent.GetNewsListReq req = new GetNewsListEvent.GetNewsListReq(ApiUrls.APP_ID, page, channelId);

        sendNewsList(url, paramMap, req, isDownRefresh, cacheKey);
    }

    /**
     * Like requestNewsList but filtered by tag. This endpoint takes the channel as channelId
     * rather than channel_id.
     */
    public static void requestNewsListByTag(String channelId, String tag, int page, boolean isDownRefresh) {
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        String url = ApiUrls.URL_NEWS_LIST_BY_TAG;
        paramMap.put("channelId", channelId);
        paramMap.put("tag", tag);
        paramMap.put("p", page);

        // Page 1 with a channel abc and tag t gives APP_ID_news_game_abc_tag_t; an empty or null
        // channel gives APP_ID_news_tag_t. Other pages get null.
        String cacheKey = page == 1? (!TextUtils.isEmpty(channelId)? ApiUrls.APP_ID + "_news_game_" + channelId + "_tag_" + paramMap.get("tag") :
                        ApiUrls.APP_ID + "_news_tag_" + paramMap.get("tag")) : null;
        GetNewsListEvent.GetNewsListReq req = new GetNewsListEvent.GetNewsListReq(ApiUrls.APP_ID, page, channelId, tag);

        sendNewsList(url, paramMap, req, isDownRefresh, cacheKey);
    }

    /**
     * Shared sender for both news list variants. It builds the URL, passes cacheKey and the
     * isUpdate flag through to ApiRequest, and posts a GetNewsListEvent with the caller's Req on
     * both success and failure.
     */
    public static void sendNewsList(String url, HashMap<String, Object> paramMap, final GetNewsListEvent.GetNewsListReq req, final boolean isUpdate, String cacheKey) {
        String queryString = url + buildQueryString(paramMap);
        // ttl 300 and maxCacheAge 86400, with isUpdate given as the dupFilter argument.
        ApiRequest<GetNewsListEvent.GetNewsListRsp> request = new ApiRequest<GetNewsListEvent.GetNewsListRsp>(
                Request.Method.GET, queryString, new TypeToken<GetNewsListEvent.GetNewsListRsp>() {
        }.getType(), cacheKey, 300, 3600 * 24, isUpdate,
                new Response.Listener<GetNewsListEvent.GetNewsListRsp>() {
                    @Override
                    public void onResponse(GetNewsListEvent.GetNewsListRsp rsp) {
                        EventBus.getDefault().post(new GetNewsListEvent(req, rsp));
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                EventBus.getDefault().post(new GetNewsListEvent(req, error));
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * Requests one page of a channel's video list and posts a GetVideoListEvent with the Req built
     * from app id, page and channel.
     */
    public static void requestVideoList(String channelId, int page, boolean isDownRefresh) {
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        String url = ApiUrls.URL_VIDEO_LIST;
        paramMap.put("channel_id", channelId);
        // Page 1 only, for example APP_ID + "_video_channel_abc"; other pages pass null.
        String cacheKey = page == 1? ApiUrls.APP_ID + "_video_channel_" + channelId : null;

        final GetVideoListEvent.GetVideoListReq req = new GetVideoListEvent.GetVideoListReq(ApiUrls.APP_ID, page, channelId);
        // Added after the Req is built but before buildQueryString reads the map, so the page
        // still reaches the URL.
        paramMap.put("p", page);

        String queryString = url + buildQueryString(paramMap);
        ApiRequest<GetVideoListEvent.GetVideoListRsp> request = new ApiRequest<GetVideoListEvent.GetVideoListRsp>(
                Request.Method.GET, queryString,
                new TypeToken<GetVideoListEvent.GetVideoListRsp>() {
                }.getType(), cacheKey, 300, 3600 * 24, isDownRefresh,
                new Response.Listener<GetVideoListEvent.GetVideoListRsp>() {
                    @Override
                    public void onResponse(GetVideoListEvent.GetVideoListRsp rsp) {
                        EventBus.getDefault().post(new GetVideoListEvent(req, rsp));
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                EventBus.getDefault().post(new GetVideoListEvent(req, error));
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * Fetches one video's detail. The game is sent as video_channel and the id as tag, and a
     * GetVideoDetailEvent is posted.
     */
    public static void requestVideoDetail(String game, String id) {
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("video_channel", game);
        paramMap.put("tag", id);
        // For game g and id 7 the key is APP_ID_video_channel_g_tag_7, so each video detail is
        // cached under its own key.
        String cacheKey = ApiUrls.APP_ID + "_video_channel_" + game + "_tag_" + id;
        final GetVideoDetailEvent.GetVideoDetailReq req = new GetVideoDetailEvent.GetVideoDetailReq(game, id);
        String url = ApiUrls.URL_VIDEO_DETAIL + buildQueryString(paramMap);
        ApiRequest<GetVideoDetailEvent.GetVideoDetailRsp> request = new ApiRequest<GetVideoDetailEvent.GetVideoDetailRsp>(
                Request.Method.GET, url,
                new TypeToken<GetVideoDetailEvent.GetVideoDetailRsp>() {
                }.getType(), cacheKey, 300, 3600 * 24, true,
                new Response.Listener<GetVideoDetailEvent.GetVideoDetailRsp>() {
                    @Override
                    public void onResponse(GetVideoDetailEvent.GetVideoDetailRsp rsp) {
                        EventBus.getDefault().post(new GetVideoDetailEvent(req, rsp));
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                EventBus.getDefault().post(new GetVideoDetailEvent(req, error));
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * Fetches an article by id for a channel and posts a GetNewsDetailEvent. No cache key is
     * passed here, unlike the other detail calls.
     */
    public static void requestNewsDetail(final String channelId, final String tag) {
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("article_id", tag);
        paramMap.put("channelId", channelId);

        String url = ApiUrls.URL_NEWS_DETAIL + buildQueryString(paramMap);
        ApiRequest<GetNewsDetailEvent.GetAppcodeRsp> request = new ApiRequest<>(
                Request.Method.GET, url,
                new TypeToken<GetNewsDetailEvent.GetAppcodeRsp>() {
                }.getType(), null, 3600,
                3600 * 24, false,
                new Response.Listener<GetNewsDetailEvent.GetAppcodeRsp>() {
                    @Override
                    public void onResponse(GetNewsDetailEvent.GetAppcodeRsp rsp) {
                        // The Req is rebuilt from the captured channelId and tag inside each
                        // callback, so success and error events carry equal request data.
                        EventBus.getDefault().post(new GetNewsDetailEvent(new GetNewsDetailEvent.GetAppcodeReq(channelId, tag), rsp));
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                EventBus.getDefault().post(new GetNewsDetailEvent(new GetNewsDetailEvent.GetAppcodeReq(channelId, tag), error));
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);

    }

    /**
     * Fetches a picture gallery by id and posts a GetGalleryDetailEvent. The key is APP_ID +
     * "_gallery_" + id, for example APP_ID_gallery_42 for id 42.
     */
    public static void requestGalleryDetail(final String id) {
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("picid", id);
        String cacheKey = ApiUrls.APP_ID + "_gallery_" + id;
        String url = ApiUrls.URL_GALLERY_DETAIL + buildQueryString(paramMap);
        ApiRequest<GetGalleryDetailEvent.GetGalleryDetailRsp> request = new ApiRequest<>(
                Request.Method.GET, url,
                new TypeToken<GetGalleryDetailEvent.GetGalleryDetailRsp>() {
                }.getType(), cacheKey, 3600,
                3600 * 24, true,
                new Response.Listener<GetGalleryDetailEvent.GetGalleryDetailRsp>() {
                    @Override
                    public void onResponse(GetGalleryDetailEvent.GetGalleryDetailRsp rsp) {
                        EventBus.getDefault().post(new GetGalleryDetailEvent(new GetGalleryDetailEvent.GetGalleryDetailReq(id), rsp));
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                EventBus.getDefault().post(new GetGalleryDetailEvent(new GetGalleryDetailEvent.GetGalleryDetailReq(id), error));
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * Fetches user info for the current channel with no cache key and ttl 0.
     */
    public static void requestUserInfo(){
        HashMap<String, Object> paramMap = new HashMap<>();
        paramMap.put("channelId", MyApplication.getInstance().getChannelId());
        String queryString = ApiUrls.URL_USER_INFO + buildQueryString(paramMap);
        ApiRequest<GetUserInfoEvent.UserInfoRsp> request = new ApiRequest<>(
                Request.Method.GET, queryString,
                new TypeToken<GetUserInfoEvent.UserInfoRsp>() {
                }.getType(), null, 0, 3600 * 24, false,
                new Response.Listener<GetUserInfoEvent.UserInfoRsp>() {
                    @Override
                    public void onResponse(GetUserInfoEvent.UserInfoRsp rsp) {
                        // GetUserInfoEvent is built from the response or error alone, with no Req
                        // object, so subscribers cannot tell overlapping calls apart.
                        EventBus.getDefault().post(new GetUserInfoEvent(rsp));
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                EventBus.getDefault().post(new GetUserInfoEvent(error));
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * Sends the logged-in user's yyuid and the new nickname as GET parameters; the nickname is
     * URL-encoded by buildQueryString.
     */
    public static void requestEditNickname(final String nick){
        HashMap<String, Object> paramMap = new HashMap<>();
        long yyuid = LoginManager.getInstance().getYyuid();
        paramMap.put("yyuid", yyuid);
        paramMap.put("nick", nick);
        String queryString = ApiUrls.URL_EDIT_NICKNAME + buildQueryString(paramMap);
        ApiRequest<Rsp> request = new ApiRequest<Rsp>(
                Request.Method.GET, queryString,
                new TypeToken<Rsp>() {
                }.getType(), null, 0, 3600 * 24, false,
                new Response.Listener<Rsp>() {
                    @Override
                    public void onResponse(Rsp rsp) {
                        // The requested nickname travels in the event so subscribers can apply it
                        // once the Rsp reports success.
                        EventBus.getDefault().post(new EditNicknameEvent(nick, rsp));
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                EventBus.getDefault().post(new EditNicknameEvent(nick, error));
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * Builds one query for a message page of the logged-in user, then lets the Req decide whether
     * to send it as a system-message or comment-message request.
     */
    public static void requestMessages(int type, int p, boolean isRefresh){
        HashMap<String, Object> paramMap = new HashMap<>();
        long yyuid = LoginManager.getInstance().getYyuid();
        paramMap.put("yyuid", yyuid);
        paramMap.put("type", type);
        paramMap.put("p", p);
        paramMap.put("channelId", MyApplication.getInstance().getChannelId());
        String queryString = ApiUrls.URL_MESSAGES + buildQueryString(paramMap);
        GetMessageEvent.MessageReq req = new GetMessageEvent.MessageReq(yyuid, ApiUrls.APP_ID, type, p);
        // Both branches send the same URL. They differ only in the element type Gson parses,
        // SystemMessage or ReplyMessage, and in the cache key suffix.
        if (req.isSystemMessage()){
            requestSystemMessages(queryString, req, isRefresh);
        } else {
            requestCommentMessages(queryString, req, isRefresh);
        }
    }

    /**
     * Sends a prebuilt message URL and parses the list items as ReplyMessage. It posts a
     * GetMessageEvent on success and on failure.
     */
    public static void requestCommentMessages(String url, final GetMessageEvent.MessageReq req, boolean isRefresh){
        // The key depends on user and page only, for example APP_ID_42_1_comment_msg for yyuid 42
        // page 1, so the message type sent in the query does not change the key.
        final String cacheKey = ApiUrls.APP_ID + "_" + req.yyuid + "_" + req.p + "_comment_msg";
        ApiRequest<GetMessageEvent.MessageRsp<GetMessageEvent.ReplyMessage>> request = new ApiRequest<GetMessageEvent.MessageRsp<GetMessageEvent.ReplyMessage>>(
                Request.Method.GET, url,
                new TypeToken<GetMessageEvent.MessageRsp<GetMessageEvent.ReplyMessage>>() {
                }.getType(), cacheKey, 0, 3600 * 24, isRefresh,
                new Response.Listener<GetMessageEvent.MessageRsp<GetMessageEvent.ReplyMessage>>() {
                    @Override
                    public void onResponse(GetMessageEvent.MessageRsp<GetMessageEvent.ReplyMessage> rsp) {
                        EventBus.getDefault().post(new GetMessageEvent(req, rsp));
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                EventBus.getDefault().post(new GetMessageEvent(req, error));
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * Same as requestCommentMessages but parses SystemMessage items and caches under a _system_msg
     * suffix, keeping the two message lists apart.
     */
    public static void requestSystemMessages(String url, final GetMessageEvent.MessageReq req, boolean isRefresh){
        final String cacheKey = ApiUrls.APP_ID + "_" + req.yyuid + "_" + req.p + "_system_msg";
        ApiRequest<GetMessageEvent.MessageRsp<GetMessageEvent.SystemMessage>> request = new ApiRequest<GetMessageEvent.MessageRsp<GetMessageEvent.SystemMessage>>(
                Request.Method.GET, url,
                new TypeToken<GetMessageEvent.MessageRsp<GetMessageEvent.SystemMessage>>() {
                }.getType(), cacheKey, 0, 3600 * 24, isRefresh,
                new Response.Listener<GetMessageEvent.MessageRsp<GetMessageEvent.SystemMessage>>() {
                    @Override
                    public void onResponse(GetMessageEvent.MessageRsp<GetMessageEvent.SystemMessage> rsp) {
                        EventBus.getDefault().post(new GetMessageEvent(req, rsp));
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                EventBus.getDefault().post(new GetMessageEvent(req, error));
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * Asks the update endpoint about this build's version code and distribution channel, then
     * posts a CheckUpdateEvent.
     */
    public static void requestCheckUpdate(boolean isAuto){
        HashMap<String, Object> paramMap = new HashMap<>();
        // The channel name comes from MyApplication.getMetaValue for the HIIDO_CHANNEL key; a null
        // result is sent as the text "null".
        String channelName = MyApplication.getMetaValue("HIIDO_CHANNEL");
        int verCode = MyApplication.getVersionCode();
        paramMap.put("vchannel_name", channelName);
        paramMap.put("version_code", verCode);
        String url = ApiUrls.URL_CHECK_UPDATE + buildQueryString(paramMap);
        // isAuto is not sent to the server; it only travels in the Req so subscribers can tell an
        // automatic check from a user-started one.
        final CheckUpdateEvent.CheckUpdateReq req = new CheckUpdateEvent.CheckUpdateReq(verCode, channelName, ApiUrls.APP_ID, isAuto);
        ApiRequest<CheckUpdateEvent.CheckUpdateRsp> request = new ApiRequest<>(
                Request.Method.GET, url,
                new TypeToken<CheckUpdateEvent.CheckUpdateRsp>() {
                }.getType(), null, 0, 3600 * 24, false,
                new Response.Listener<CheckUpdateEvent.CheckUpdateRsp>() {
                    @Override
                    public void onResponse(CheckUpdateEvent.CheckUpdateRsp rsp) {
                        EventBus.getDefault().post(new CheckUpdateEvent(req, rsp));
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                EventBus.getDefault().post(new CheckUpdateEvent(req, error));
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);

    }

    /**
     * Reports a statistic of the given type for a channel. Both listeners are empty, so a failed
     * report is neither retried nor surfaced.
     */
    public static void reportStat(int type, String channelId) {
        HashMap<String, Object> paramMap = new HashMap<>();
        paramMap.put("type", type);
        paramMap.put("channelId", channelId);
        // platform is sent as the fixed value 1.
        paramMap.put("platform", 1);
        paramMap.put("version", MyApplication.getVersionCode());
        String queryString = ApiUrls.URL_REPORT_STAT + buildQueryString(paramMap);
        ApiRequest<Rsp> request = new ApiRequest<Rsp>(
                Request.Method.GET, queryString,
                new TypeToken<Rsp>() {
                }.getType(), null, 0, 3600, false,
                new Response.Listener<Rsp>() {
                    @Override
                    public void onResponse(Rsp rsp) {
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * Looks up comment metadata for a page URL. The URL is sent URL-encoded as the url parameter
     * and kept in the Req for the posted GetCommentInfoEvent.
     */
    public static void requestCommentInfo(String channelId, final String url) {
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("url", url);
        String queryString = ApiUrls.URL_COMMENT_INFO + buildQueryString(paramMap);
        final GetCommentInfoEvent.GetCommentInfoReq req =
                new GetCommentInfoEvent.GetCommentInfoReq(url);
        ApiRequest<GetCommentInfoEvent.GetCommentInfoRsp> request = new ApiRequest<GetCommentInfoEvent.GetCommentInfoRsp>(
                Request.Method.GET, queryString,
                new TypeToken<GetCommentInfoEvent.GetCommentInfoRsp>() {
                }.getType(), null, 0, 3600 * 24, false,
                new Response.Listener<GetCommentInfoEvent.GetCommentInfoRsp>() {
                    @Override
                    public void onResponse(GetCommentInfoEvent.GetCommentInfoRsp rsp) {
                        EventBus.getDefault().post(new GetCommentInfoEvent(req, rsp));
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                EventBus.getDefault().post(new GetCommentInfoEvent(req, error));
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * Unlike the other calls, delivers the GetNewsTypeEvent to the passed listener instead of the
     * EventBus, so only that caller sees the result.
     */
    public static void requestNewsType(String id, String channelId, final UrlModel.GetNewsTypeListener listener) {
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("id", id);
        paramMap.put("channelId", channelId);

        String url = ApiUrls.URL_NEWS_TYPE + buildQueryString(paramMap);
        final GetNewsTypeEvent.GetNewsTypeReq req = new GetNewsTypeEvent.GetNewsTypeReq(id);

        ApiRequest<GetNewsTypeEvent.GetNewsTypeRsp> request = new ApiRequest<>(
                Request.Method.GET, url,
                new TypeToken<GetNewsTypeEvent.GetNewsTypeRsp>() {
                }.getType(), null, 0, 3600 * 24, false,
                new Response.Listener<GetNewsTypeEvent.GetNewsTypeRsp>() {
                    @Override
                    public void onResponse(GetNewsTypeEvent.GetNewsTypeRsp rsp) {
                        // With a null listener the request is still sent, but both the response
                        // and the error are dropped.
                        if (listener != null) {
                            listener.onResponse(new GetNewsTypeEvent(req, rsp));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    listener.onResponse(new GetNewsTypeEvent(req, error));
                }
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * Requests one page of comments for a page URL. The sort value travels only in the Req
     * attached to the posted GetCommentEvent.
     */
    public static void requestCommentList(String channelId, final String url, final int p, final String sort, boolean isUpdate) {
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("url", url);
        paramMap.put("p", p);
        String queryString = ApiUrls.URL_COMMENT_LIST + buildQueryString(paramMap);
        String cacheKey = null;
        // Page 1 only: channel c and url u give APP_ID_c_u_commentlist, with the url unencoded in
        // the key.
        if (p == 1) {
            cacheKey = ApiUrls.APP_ID + "_" + channelId + "_" + url + "_commentlist";
        }
        final GetCommentEvent.GetCommentReq req =
                new GetCommentEvent.GetCommentReq(url, sort, p);
        ApiRequest<GetCommentEvent.GetCommentRsp> request = new ApiRequest<GetCommentEvent.GetCommentRsp>(
                Request.Method.GET, queryString,
                new TypeToken<GetCommentEvent.GetCommentRsp>() {
                }.getType(), cacheKey, 0, 3600 * 24, isUpdate,
                new Response.Listener<GetCommentEvent.GetCommentRsp>() {
                    @Override
                    public void onResponse(GetCommentEvent.GetCommentRsp rsp) {
                        EventBus.getDefault().post(new GetCommentEvent(req, rsp));
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                EventBus.getDefault().post(new GetCommentEvent(req, error));
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * Requests the replies under one comment, identified by the page url, parent id and flag, and
     * posts a GetCommentReplyEvent.
     */
    public static void requestReplyList(final String url, final String parentId, final String flag, boolean isUpdate) {
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("url", url);
        paramMap.put("parent_id", parentId);
        paramMap.put("flag_id", flag);
        String queryString = ApiUrls.URL_REPLY_LIST + buildQueryString(paramMap);
        // The key uses only parentId, for example APP_ID_p1_replylist, so replies with the same
        // parent id under different urls or flags share a cache entry.
        final String cacheKey = ApiUrls.APP_ID + "_" + parentId + "_replylist";
        final GetCommentReplyEvent.GetCommentReplyReq req =
                new GetCommentReplyEvent.GetCommentReplyReq(url, parentId, flag);
        ApiRequest<GetCommentReplyEvent.GetCommentReplyRsp> request = new ApiRequest<GetCommentReplyEvent.GetCommentReplyRsp>(
                Request.Method.GET, queryString,
                new TypeToken<GetCommentReplyEvent.GetCommentReplyRsp>() {
                }.getType(), cacheKey, 0, 3600 * 24, isUpdate,
                new Response.Listener<GetCommentReplyEvent.GetCommentReplyRsp>() {
                    @Override
                    public void onResponse(GetCommentReplyEvent.GetCommentReplyRsp rsp) {
                        EventBus.getDefault().post(new GetCommentReplyEvent(req, rsp));
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                EventBus.getDefault().post(new GetCommentReplyEvent(req, error));
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * Sends a like for a comment or reply. It posts a ZanEvent whose Req holds url, cid, replyId
     * and currentFlag.
     */
    public static void requestZan(final String url, final String currentFlag, final String cid, final String replyId, final String replyFlag) {
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("url", url);
        paramMap.put("cid", cid);
        // currentFlag goes out as PID, replyId as parent_id and replyFlag as flag_id; the
        // upper-case PID key is sent exactly as written.
        paramMap.put("PID", currentFlag);
        paramMap.put("parent_id", replyId);
        paramMap.put("flag_id", replyFlag);
        String queryString = ApiUrls.URL_ZAN + buildQueryString(paramMap);
        final ZanEvent.DoZanReq req = new ZanEvent.DoZanReq(url, cid, replyId, currentFlag);
        ApiRequest<ZanEvent.DoZanRsp> request = new ApiRequest<ZanEvent.DoZanRsp>(
                Request.Method.GET, queryString,
                new TypeToken<ZanEvent.DoZanRsp>() {
                }.getType(), null, 0, 3600 * 24, false,
                new Response.Listener<ZanEvent.DoZanRsp>() {
                    @Override
                    public void onResponse(ZanEvent.DoZanRsp rsp) {
                        EventBus.getDefault().post(new ZanEvent(req, rsp));
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                EventBus.getDefault().post(new ZanEvent(req, error));
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * Shorthand for replying at top level, passing null replyId and replyFlag; the null parent_id
     * is then sent as the text "null".
     */
    public static void requestReply(String url, String replyedPid, String floor, String currentPid) {
        requestReply(url, null, null, replyedPid, floor, currentPid);
    }

    /**
     * Posts a reply as a GET request. The floor value is used both as the key parameter and as the
     * name of a second parameter holding currentPid, and a ReplyEvent is posted on success or
     * failure.
     */
    public static void requestReply(String url, String replyId, String replyFlag, String replyedPid, String floor, String currentPid){
        HashMap<String, Object> paramMap = new HashMap<>();
        paramMap.put("url", url);
        paramMap.put("parent_id", replyId);
        paramMap.put("key", floor);
        // With floor "3" and currentPid "p9" the query carries key=3 and 3=p9. A floor equal to
        // another key such as url or PID would overwrite that entry.
        paramMap.put(floor, currentPid);
        paramMap.put("PID", replyedPid);
        String queryString = ApiUrls.URL_REPLY + buildQueryString(paramMap);

        // replyFlag is kept only in the Req; it is not added to the query parameters.
        final ReplyEvent.ReplyReq req = new ReplyEvent.ReplyReq(url, replyId, replyFlag, replyedPid, floor, currentPid);
        ApiRequest<ReplyEvent.ReplyRsp> request = new ApiRequest<ReplyEvent.ReplyRsp>(
                Request.Method.GET, queryString,
                new TypeToken<ReplyEvent.ReplyRsp>() {
                }.getType(), null, 0, 3600 * 24, false,
                new Response.Listener<ReplyEvent.ReplyRsp>() {
                    @Override
                    public void onResponse(ReplyEvent.ReplyRsp rsp) {
                        EventBus.getDefault().post(new ReplyEvent(req, rsp));
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                EventBus.getDefault().post(new ReplyEvent(req, error));
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }
}
