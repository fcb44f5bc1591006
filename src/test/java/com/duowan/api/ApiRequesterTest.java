/*
 * Runs ApiRequester's requests against a local HTTP API server and checks the replies, mostly as
 * EventBus events. It then checks the caching, stale-then-refresh delivery, duplicate filtering
 * and error routing of ApiRequester.ApiRequest. One server, on the port in ApiUrls.HOST, serves
 * the whole class, so data one test changes stays for later ones. Each test registers on the bus
 * and empties ApiRequester's cache; onEvent collects events, await takes them out by type, and
 * waitFor pumps the main looper so Volley can deliver.
 */
package com.duowan.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.duowan.MyApplication;
import com.duowan.api.comm.Rsp;
import com.duowan.api.comm.UrlModel;
import com.duowan.api.event.CheckUpdateEvent;
import com.duowan.api.event.EditNicknameEvent;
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
import com.duowan.login.LoginManager;
import com.duowan.server.ApiServer;
import com.facebook.drawee.backends.pipeline.Fresco;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Each job of ApiRequester against the stand-in API server in stubs/, then GsonCacheRequest's rules. */
@RunWith(RobolectricTestRunner.class)
public class ApiRequesterTest {
    /**
     * Static because JUnit makes a new instance per test, while the server and its in-memory data
     * must persist between tests.
     */
    private static ApiServer server;

    /**
     * Filled by onEvent on the posting thread and read by the polling test thread, hence a
     * thread-safe list.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        if (server == null) {
            // The second ':'-separated piece of HOST is parsed as the port; a HOST without a colon
            // throws ArrayIndexOutOfBoundsException here.
            server = new ApiServer(Integer.parseInt(ApiUrls.HOST.split(":")[1]));
        }
        EventBus.getDefault().register(this);
        // Without this, responses cached by earlier tests could answer a request, and the server
        // hit counts the tests check would not move.
        ApiRequester.clearCache();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        server = null;
    }

    /**
     * Takes Object, so EventBus hands it every event type.
     */
    public void onEvent(Object event) {
        events.add(event);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            // Runs the tasks queued on the main looper, where Volley delivers responses; without
            // it no listener fires. 1000 rounds of 10 ms make a never-true condition fail after
            // about ten seconds.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /**
     * Removes and returns the earliest event of the type, so repeated calls yield one type's
     * events in arrival order, such as a cached reply followed by its refresh.
     */
    private <E> E await(Class<E> type) throws InterruptedException {
        waitFor(() -> events.stream().anyMatch(type::isInstance));
        Object event = events.stream().filter(type::isInstance).findFirst().get();
        events.remove(event);
        return type.cast(event);
    }

    private static long hits(String route) {
        // Counts queries starting with r=route&, so r must come first with other parameters after
        // it; a longer route sharing the prefix never matches.
        return server.requests.stream().filter(q -> q.startsWith("r=" + route + "&")).count();
    }

    @Test
    public void channelConfigSendsTheAppsChannel() throws Exception {
        ApiRequester.requestChannelConfig();
        waitFor(() -> server.requests.stream().anyMatch(q -> q.startsWith("r=channel/config&") && q.contains("channelId=coc")));
    }

    @Test
    public void splashUrlIsKeptAndItsImagePrefetchedToDisk() throws Exception {
        ApiRequester.requestSplash();
        waitFor(() -> PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance()).contains("splash_url"));
        String url = PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance()).getString("splash_url", null);
        assertEquals("http://" + ApiUrls.HOST + "/splash.png", url);
        waitFor(() -> Fresco.getImagePipeline().isInDiskCacheSync(Uri.parse(url)));
    }

    @Test
    public void allChannelsOfBothTypes() throws Exception {
        ApiRequester.requestAllChannels();
        // The two events come in no fixed order, so each is checked against its own request's
        // cType.
        for (int i = 0; i < 2; i++) {
            GetChannelEvent event = await(GetChannelEvent.class);
            assertEquals(event.req.cType == 1 ? "coc" : "hero", event.rsp.data.get(0).id);
            assertEquals(event.req.cType == 1 ? 2 : 1, event.rsp.data.size());
        }
    }

    @Test
    public void newsListSecondPage() throws Exception {
        // The server pages five items at a time, so page 2 holds only n6.
        ApiRequester.requestNewsList("coc", 2, false);
        GetNewsListEvent event = await(GetNewsListEvent.class);
        assertEquals(1, event.rsp.data.size());
        assertEquals("n6", event.rsp.data.get(0).id);
    }

    @Test
    public void newsByTagWithAndWithoutChannel() throws Exception {
        ApiRequester.requestNewsListByTag("coc", "guide", 1, false);
        assertEquals(3, await(GetNewsListEvent.class).rsp.data.size());
        // Without a channel the tag search spans every channel, finding one item more.
        ApiRequester.requestNewsListByTag(null, "guide", 1, false);
        assertEquals(4, await(GetNewsListEvent.class).rsp.data.size());
    }

    @Test
    public void videoList() throws Exception {
        ApiRequester.requestVideoList("coc", 1, false);
        GetVideoListEvent event = await(GetVideoListEvent.class);
        assertEquals(1, event.rsp.data.size());
        assertEquals("v1", event.rsp.data.get(0).id);
    }

    @Test
    public void videoDetail() throws Exception {
        ApiRequester.requestVideoDetail("cr", "v2");
        assertEquals("http://localhost/v2.mp4", await(GetVideoDetailEvent.class).rsp.data.url);
    }

    @Test
    public void newsDetail() throws Exception {
        ApiRequester.requestNewsDetail("coc", "n2");
        GetNewsDetailEvent event = await(GetNewsDetailEvent.class);
        assertEquals("周末活动", event.rsp.data.title);
        assertEquals("<p>活动开始。</p>", event.rsp.data.content);
    }

    @Test
    public void galleryDetail() throws Exception {
        ApiRequester.requestGalleryDetail("g1");
        assertEquals(2, await(GetGalleryDetailEvent.class).rsp.data.pics.size());
    }

    @Test
    public void userInfoOfTheSignedInUser() throws Exception {
        // login puts a yyuid cookie for the API host in the default CookieManager; the server
        // picks the user from that cookie.
        LoginManager.getInstance().login(1001);
        ApiRequester.requestUserInfo();
        GetUserInfoEvent event = await(GetUserInfoEvent.class);
        assertEquals(1001, event.rsp.data.yyuid);
        assertEquals("野蛮人", event.rsp.data.nick);
    }

    @Test
    public void editNicknameThenUserInfoShowsIt() throws Exception {
        LoginManager.getInstance().login(1002);
        // The nickname stays on the server for the following user info; an empty one is refused.
        ApiRequester.requestEditNickname("新昵称");
        assertTrue(await(EditNicknameEvent.class).rsp.isSuccess());
        ApiRequester.requestUserInfo();
        assertEquals("新昵称", await(GetUserInfoEvent.class).rsp.data.nick);
        ApiRequester.requestEditNickname("");
        assertFalse(await(EditNicknameEvent.class).rsp.isSuccess());
    }

    @Test
    public void repliesAndSystemMessages() throws Exception {
        LoginManager.getInstance().login(1001);
        // First argument: replies (1) or system messages (2); second: page. User 1001's replies
        // fit on page 1 of five, and messages follow the signed-in user, so 1002 gets none.
        ApiRequester.requestMessages(1, 1, true);
        GetMessageEvent replies = await(GetMessageEvent.class);
        assertEquals("弓箭手", ((GetMessageEvent.ReplyMessage) replies.rsp.data.get(0)).nick);
        ApiRequester.requestMessages(2, 1, true);
        GetMessageEvent system = await(GetMessageEvent.class);
        assertEquals("欢迎使用", ((GetMessageEvent.SystemMessage) system.rsp.data.get(0)).content);
        ApiRequester.requestMessages(1, 2, true);
        assertTrue(await(GetMessageEvent.class).rsp.data.isEmpty());
        LoginManager.getInstance().login(1002);
        ApiRequester.requestMessages(2, 1, true);
        assertTrue(await(GetMessageEvent.class).rsp.data.isEmpty());
    }

    @Test
    public void checkUpdateOffersTheNewestVersion() throws Exception {
        ApiRequester.requestCheckUpdate(false);
        CheckUpdateEvent event = await(CheckUpdateEvent.class);
        assertEquals(3, event.rsp.data.versionCode);
        assertEquals("1.2", event.rsp.data.versionName);
    }

    @Test
    public void reportStatIsCounted() throws Exception {
        // Reads the count first because the shared server may already hold 1/coc reports from
        // earlier tests.
        int before = server.stats.getOrDefault("1/coc", 0);
        ApiRequester.reportStat(1, "coc");
        waitFor(() -> server.stats.getOrDefault("1/coc", 0) == before + 1);
    }

    @Test
    public void commentInfo() throws Exception {
        ApiRequester.requestCommentInfo("coc", "http://coc/n2");
        assertEquals(1, await(GetCommentInfoEvent.class).rsp.data.count);
    }

    @Test
    public void newsTypeThroughTheListener() throws Exception {
        ApiRequester.requestNewsType("v1", "coc", new UrlModel.GetNewsTypeListener() {
            @Override
            public void onResponse(GetNewsTypeEvent event) {
                events.add(event);
            }
        });
        assertEquals("video", await(GetNewsTypeEvent.class).rsp.data.type);
    }

    @Test
    public void commentListHoldsTopLevelComments() throws Exception {
        ApiRequester.requestCommentList("coc", "http://coc/n1", 1, "hot", false);
        GetCommentEvent event = await(GetCommentEvent.class);
        assertEquals("c1", event.rsp.data.get(0).pid);
        assertTrue(event.rsp.data.stream().noneMatch(c -> c.pid.equals("c2")));
        ApiRequester.requestCommentList("coc", "http://coc/n2", 1, "hot", false);
        assertEquals("c3", await(GetCommentEvent.class).rsp.data.get(0).pid);
    }

    @Test
    public void replyList() throws Exception {
        ApiRequester.requestReplyList("http://coc/n1", "c1", "1", false);
        assertEquals("c2", await(GetCommentReplyEvent.class).rsp.data.get(0).pid);
    }

    @Test
    public void zanCountGoesUp() throws Exception {
        // Likes persist on the server, so 2 holds only while no other test likes c3.
        ApiRequester.requestZan("http://coc/n2", "1", "c3", null, null);
        assertEquals(2, await(ZanEvent.class).rsp.data.zan);
    }

    @Test
    public void replyThenTheReplyListHoldsIt() throws Exception {
        ApiRequester.requestReply("http://coc/n1", "c1", "1", "c2", "content", "我也同意");
        assertTrue(await(ReplyEvent.class).rsp.isSuccess());
        ApiRequester.requestReplyList("http://coc/n1", "c1", "1", false);
        assertTrue(await(GetCommentReplyEvent.class).rsp.data.stream().anyMatch(c -> c.content.equals("我也同意")));
    }

    @Test
    public void freshResponseIsServedFromCacheUntilCleared() throws Exception {
        // While the entry is fresh, the second request is answered from cache, leaving the server
        // count unchanged; after clearCache the third reaches the server.
        ApiRequester.requestChannel(2);
        await(GetChannelEvent.class);
        long hits = hits("channel/list");
        ApiRequester.requestChannel(2);
        assertEquals("hero", await(GetChannelEvent.class).rsp.data.get(0).id);
        assertEquals(hits, hits("channel/list"));
        ApiRequester.clearCache();
        ApiRequester.requestChannel(2);
        await(GetChannelEvent.class);
        assertEquals(hits + 1, hits("channel/list"));
    }

    @Test
    public void staleResponseIsDeliveredThenRefreshedOnceWithDupFilter() throws Exception {
        // Liking c1 changes the server's list, so the next request delivers twice: first the
        // cached copy with the old count, then the network refresh with the new one. This is how a
        // soft-expired entry still within its maximum age is delivered.
        ApiRequester.requestCommentList("coc", "http://coc/n1", 1, "hot", true);
        int zan = await(GetCommentEvent.class).rsp.data.get(0).zan;
        ApiRequester.requestZan("http://coc/n1", "1", "c1", null, null);
        await(ZanEvent.class);
        ApiRequester.requestCommentList("coc", "http://coc/n1", 1, "hot", true);
        assertEquals(zan, await(GetCommentEvent.class).rsp.data.get(0).zan);
        assertEquals(zan + 1, await(GetCommentEvent.class).rsp.data.get(0).zan);

        // This time the refresh equals the copy just delivered, so the duplicate filter drops it
        // although the server is hit.
        long hits = hits("comment/list");
        ApiRequester.requestCommentList("coc", "http://coc/n1", 1, "hot", true);
        assertEquals(zan + 1, await(GetCommentEvent.class).rsp.data.get(0).zan);
        waitFor(() -> hits("comment/list") == hits + 1);
        // A dropped delivery gives nothing to wait for, so the test sleeps and pumps once more
        // before checking that no event came.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.isEmpty());
    }

    @Test
    public void httpErrorAndBadBodyReachTheErrorListener() throws Exception {
        RequestQueue queue = Volley.newRequestQueue(MyApplication.getInstance());
        List<VolleyError> errors = new CopyOnWriteArrayList<>();
        // An unknown route answers 404, reported as a ServerError with that status. /splash.png
        // answers 200 with PNG bytes, which fail JSON parsing and give a ParseError.
        for (final String path : new String[]{"/?r=no/such/route", "/splash.png"}) {
            queue.add(new ApiRequester.ApiRequest<Rsp>(Request.Method.GET, "http://" + ApiUrls.HOST + path, Rsp.class,
                    null, 0, 0, false, null, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    errors.add(error);
                }
            }));
            // Waits for one error after the first path and two after the second, keeping them in
            // path order.
            waitFor(() -> errors.size() == (path.equals("/splash.png") ? 2 : 1));
        }
        assertTrue(errors.get(0) instanceof ServerError);
        assertEquals(404, errors.get(0).networkResponse.statusCode);
        assertTrue(errors.get(1) instanceof ParseError);
        queue.stop();
    }
}
