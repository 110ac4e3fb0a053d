/*
 * Calls the request layer against the local TestServer and checks both sides: what the callbacks
 * receive, and what the server recorded for each path. The answers come from network threads and
 * are delivered later, so awaitResults sleeps and idles the main looper until the expected count
 * is in. The server's record is read by reflection from a class in the system class loader. The
 * fields recorded per request are its params and its Authorization header.
 */
package com.zenrario.renrenmusic.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.prinotec.nativeutils.HBNativeUtils;
import com.zenrario.renrenmusic.UserInfo;
import com.zenrario.renrenmusic.UserInfoManager;
import com.zenrario.renrenmusic.common.UserInfoChangedEvent;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import retrofit2.Call;
import retrofit2.http.GET;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class RequestTest {

    /**
     * Shared by the callback and the EventBus subscriber, in arrival order.
     */
    private final List<Object> results = new ArrayList<>();

    /** Records each answer, or "off main" when it does not arrive on the main looper. */
    private final BaseCallback callback = new BaseCallback() {
        @Override
        public void onResponseSucceed(ResultData result) {
            results.add(Looper.myLooper() == Looper.getMainLooper() ? result : "off main");
        }

        @Override
        public void onResponseFailed() {
            results.add("failed");
        }
    };

    @After
    public void logOut() {
        // Clearing the token makes the next test start as a visitor, which the null Authorization
        // check depends on.
        UserInfoManager.INSTANCE.setToken("");
    }

    @Test
    public void helperCallCarriesCommonFieldsSignAndAuthorizationOnlyWhenLoggedIn() throws Exception {
        MusicRequestHelper.INSTANCE.getCurrentMusicInfo(callback);
        awaitResults(1);
        // This also fails if the answer arrived off the main looper, because the callback then
        // records a string instead.
        assertTrue(results.get(0) instanceof ResultData);
        Map<String, String> visitor = params("/api/guessmusic/currentMusicInfo");
        assertNull(authorization("/api/guessmusic/currentMusicInfo"));
        for (String key : Arrays.asList("os", "version", "app_id", "channel_id", "device_id", "imei", "imei_device_id", "timestamp")) {
            assertTrue(key, visitor.containsKey(key));
        }
        assertEquals("com.zenrario.renrenmusic", visitor.get("package_name"));
        Map<String, String> signed = new HashMap<>();
        // Only these five fields go into the sign. timestamp and the imei fields are sent but are
        // not part of it, so recomputing the sign over this map must match the one the server
        // received.
        for (String key : Arrays.asList("os", "version", "app_id", "channel_id", "device_id")) {
            signed.put(key, visitor.get(key));
        }
        assertEquals(HBNativeUtils.getEncodeRequestString(signed, RuntimeEnvironment.getApplication()), visitor.get("sign"));

        String token = UUID.randomUUID().toString();
        UserInfoManager.INSTANCE.setToken(token);
        // With a token set, the helper calls the ByAuth path that is read back below.
        MusicRequestHelper.INSTANCE.commitMusicAnswer(101, "夏日微风", 120, 15, callback);
        awaitResults(2);
        Map<String, String> user = params("/api/guessmusic/commitMusicAnswerByAuth");
        assertEquals("Bearer " + token, authorization("/api/guessmusic/commitMusicAnswerByAuth"));
        assertEquals("夏日微风", user.get("answer"));
        // The sign is the same for the visitor call and the logged-in call, since none of the
        // signed fields depend on the token.
        assertEquals(visitor.get("sign"), user.get("sign"));
        ResultData answer = (ResultData) results.get(1);
        assertEquals(0, answer.getCode());
        assertEquals(1, ((JSONObject) answer.getData()).getInt("isRight"));
    }

    @Test
    public void updateUserInfoFillsUserInfoAndPostsEvent() throws Exception {
        // Starts from an empty UserInfo, so the nickname and exchange rate checked below can only
        // come from the update.
        UserInfoManager.INSTANCE.setUserInfo(new UserInfo());
        EventBus.getDefault().register(this);
        UserInfoManager.INSTANCE.updateUserInfo();
        // The application's own update at start may post its event too.
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(results.get(0) instanceof UserInfoChangedEvent);
        EventBus.getDefault().unregister(this);
        assertTrue(UserInfoManager.INSTANCE.getUserInfo().getNickName().startsWith("游客"));
        assertTrue(UserInfoManager.INSTANCE.getUserInfo().getCoinsToMoneyExchangeRate() > 0);
    }

    @Subscribe
    public void onUserInfoChanged(UserInfoChangedEvent event) {
        results.add(event);
    }

    /** A path the stand-in server does not serve: it answers 404. */
    interface Missing {
        @GET("api/guessmusic/missing")
        Call<ResponseBody> missing();
    }

    @Test
    public void failedCallReachesOnResponseFailed() throws Exception {
        // The 404 answer reaches onResponseFailed, not onResponseSucceed.
        RequestManager.INSTANCE.getRetrofit().create(Missing.class).missing().enqueue(callback);
        awaitResults(1);
        assertEquals(Arrays.asList("failed"), results);
    }

    private void awaitResults(int count) throws InterruptedException {
        // Polls for at most about 5 s, then requires the exact count, so an extra result also
        // fails the test.
        for (int i = 0; i < 500 && results.size() < count; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(count, results.size());
    }

    /** The stand-in server runs in the system class loader (TestServer), outside the sandbox. */
    private static Object lastRequest(String path, String field) throws Exception {
        // Robolectric loads test classes in its own loader, so the server class is fetched from
        // the system loader to see the same static lastRequests map, which is keyed by path.
        Class<?> server = Class.forName("com.zenrario.renrenmusic.stubserver.StubServer", true, ClassLoader.getSystemClassLoader());
        Object request = ((Map<?, ?>) server.getField("lastRequests").get(null)).get(path);
        // A path the server never received gives a null request here, and the field read then
        // throws.
        return request.getClass().getField(field).get(request);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> params(String path) throws Exception {
        return (Map<String, String>) lastRequest(path, "params");
    }

    private static String authorization(String path) throws Exception {
        return (String) lastRequest(path, "authorization");
    }
}
