/*
 * Tests FacebookService through the native bridge. Each test starts AppActivity, logs out, and
 * points Graph API requests at a local HTTP server that records every query. Sign-in is driven by
 * fb_login followed by a result returned to the activity. Async answers are read from the shadow
 * bridge's callback queue in the form: the call's id, a space, then JSON.
 */
package gms.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.ralvilor.tq.AppActivity;
import com.sun.net.httpserver.HttpServer;

import gms.nativeBridge.NativeBridge;
import gms.nativeBridge.ShadowNativeBridge;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNativeBridge.class)
public class FacebookServiceTest {
    /**
     * One day in milliseconds past class load, which gives an expiry that stays in the future for
     * every test.
     */
    private static final long TOMORROW = System.currentTimeMillis() + 86400000L;

    private AppActivity activity;
    private HttpServer graph;
    /**
     * The server's handler threads add to this list while the test thread reads it, so it must be
     * safe for concurrent use.
     */
    private final List<String> queries = new CopyOnWriteArrayList<>();

    @Before
    public void start() throws Exception {
        // The callback queue is static, so answers left over from a previous test are dropped.
        ShadowNativeBridge.callbacks.clear();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Logs out first so no token survives from an earlier test.
        NativeBridge.call("fb_logout", "{}");

        // Port 0 lets the system choose a free port, and the real port is read back below.
        graph = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        graph.createContext("/", exchange -> {
            queries.add(exchange.getRequestURI().getPath() + "?" + exchange.getRequestURI().getQuery());
            String path = exchange.getRequestURI().getPath();
            // /me gets a user, and anything else gets a friends list in which only Bo has a
            // picture.
            String body = path.equals("/me") ? "{\"id\":\"42\",\"name\":\"Ann\",\"picture\":{\"data\":{}}}"
                    : "{\"data\":[{\"id\":\"7\",\"name\":\"Bo\",\"picture\":{\"data\":{}}},{\"id\":\"8\",\"name\":\"Cy\"}]}";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // Only paths starting with /me get 200, which includes /me/friends; others, such as
            // /broken/me, get 500 with the same body.
            exchange.sendResponseHeaders(path.startsWith("/me") ? 200 : 500, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        graph.start();
        // Graph requests are sent to the base URL in this system property, and stop clears it
        // again.
        System.setProperty(GraphRequest.GRAPH_URL_PROPERTY, "http://127.0.0.1:" + graph.getAddress().getPort());
    }

    @After
    public void stop() {
        graph.stop(0);
        System.clearProperty(GraphRequest.GRAPH_URL_PROPERTY);
    }

    /** fb_login, then the sign-in screen returns to AppActivity; gives what is called back. */
    private String signIn(int resultCode, Intent data) throws Exception {
        NativeBridge.callAsync("fb_login", "{}", 1);
        ShadowActivity shadowActivity = shadowOf(activity);
        // The started sign-in intent is answered with the given code and data, which AppActivity
        // passes on to FacebookService.
        shadowActivity.receiveResult(shadowActivity.getNextStartedActivityForResult().intent, resultCode, data);
        // Returns null if no callback arrives within 5 seconds.
        return ShadowNativeBridge.callbacks.poll(5, TimeUnit.SECONDS);
    }

    private static Intent token(long expires) {
        // expires is a long in milliseconds, which is compared against the current time.
        return new Intent().putExtra("token", "abc").putExtra("userId", "42").putExtra("expires", expires);
    }

    private static String call(String name) {
        return NativeBridge.call(name, "{}");
    }

    @Test
    public void signInSucceedsThenTheTokenAnswersUntilLogout() throws Exception {
        // The answer carries callback id 1 from signIn, then the JSON.
        assertEquals("1 {\"result\":\"success\"}", signIn(Activity.RESULT_OK, token(TOMORROW)));
        assertEquals("{\"result\":true}", call("fb_isLoggedIn"));
        assertEquals("{\"userId\":\"42\"}", call("fb_getUserId"));
        assertEquals("{\"sign\":\"abc\"}", call("fb_getSign"));

        NativeBridge.call("fb_logout", "{}");
        assertEquals("{\"result\":false}", call("fb_isLoggedIn"));
        assertEquals("{\"userId\":\"\"}", call("fb_getUserId"));
        assertEquals("{\"sign\":\"\"}", call("fb_getSign"));
    }

    @Test
    public void signInCanceledOrFailedAnswersOnceAndLeavesNoToken() throws Exception {
        assertEquals("1 {\"result\":\"canceled\"}", signIn(Activity.RESULT_CANCELED, null));
        // An OK result without token extras still counts as an error.
        assertEquals("1 {\"result\":\"error\"}", signIn(Activity.RESULT_OK, new Intent()));

        // The callback unregistered itself: a later result reaches nobody.
        FacebookService.onActivityResult(LoginManager.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        // poll without a timeout only checks what is already queued.
        assertNull(ShadowNativeBridge.callbacks.poll());
        assertEquals("{\"result\":false}", call("fb_isLoggedIn"));
    }

    @Test
    public void anExpiredTokenCountsAsLoggedOut() throws Exception {
        // A token that expired one second ago still signs in successfully, but afterwards it reads
        // as logged out.
        assertEquals("1 {\"result\":\"success\"}", signIn(Activity.RESULT_OK, token(System.currentTimeMillis() - 1000)));
        assertEquals("{\"result\":false}", call("fb_isLoggedIn"));
        assertEquals("{\"userId\":\"\"}", call("fb_getUserId"));
        assertEquals("{\"sign\":\"\"}", call("fb_getSign"));
    }

    @Test
    public void loadUserAndFriendsFromTheGraphApi() throws Exception {
        signIn(Activity.RESULT_OK, token(TOMORROW));

        NativeBridge.callAsync("fb_loadUser", "{}", 2);
        String user = ShadowNativeBridge.callbacks.poll(5, TimeUnit.SECONDS);
        assertEquals("2 ", user.substring(0, 2));
        JSONObject json = new JSONObject(user.substring(2));
        assertEquals("42", json.getString("id"));
        assertEquals("Ann", json.getString("name"));
        // photoUrl is built from the user id against the public Graph host; it is never fetched,
        // so the local server does not need to serve it.
        assertEquals("https://graph.facebook.com/42/picture?width=100&height=100", json.getString("photoUrl"));

        NativeBridge.callAsync("fb_loadAppFriends", "{}", 3);
        String friends = ShadowNativeBridge.callbacks.poll(5, TimeUnit.SECONDS);
        assertEquals("3 ", friends.substring(0, 2));
        JSONObject first = new JSONObject(friends.substring(2)).getJSONArray("data").getJSONObject(0);
        assertEquals("Bo", first.getString("name"));
        assertEquals("https://graph.facebook.com/7/picture?width=100&height=100", first.getString("photoUrl"));
        // The picture object is removed once photoUrl has been added.
        assertEquals(false, first.has("picture"));

        // Both queries carry the token and the fields, and the friends request adds limit=50.
        assertEquals("/me?access_token=abc&fields=id,name,picture", queries.get(0));
        assertEquals("/me/friends?access_token=abc&fields=id,name,picture&limit=50", queries.get(1));
    }

    @Test
    public void noTokenOrAFailedRequestCallsBackAnEmptyObject() throws Exception {
        NativeBridge.callAsync("fb_loadUser", "{}", 2);
        NativeBridge.callAsync("fb_loadAppFriends", "{}", 3);
        assertEquals("2 {}", ShadowNativeBridge.callbacks.poll(5, TimeUnit.SECONDS));
        assertEquals("3 {}", ShadowNativeBridge.callbacks.poll(5, TimeUnit.SECONDS));
        // Without a token, no request reaches the server.
        assertEquals(0, queries.size());

        signIn(Activity.RESULT_OK, token(TOMORROW));
        // With /broken prepended, the paths no longer start with /me, so the server answers 500
        // and both loads call back {}, even though both requests were made.
        System.setProperty(GraphRequest.GRAPH_URL_PROPERTY, "http://127.0.0.1:" + graph.getAddress().getPort() + "/broken");
        NativeBridge.callAsync("fb_loadUser", "{}", 4);
        assertEquals("4 {}", ShadowNativeBridge.callbacks.poll(5, TimeUnit.SECONDS));
        NativeBridge.callAsync("fb_loadAppFriends", "{}", 5);
        assertEquals("5 {}", ShadowNativeBridge.callbacks.poll(5, TimeUnit.SECONDS));
        assertEquals(2, queries.size());
    }
}
