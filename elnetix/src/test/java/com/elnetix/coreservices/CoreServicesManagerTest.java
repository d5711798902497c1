/*
 * Tests both CoreServicesManager classes, the score one and the multiplayer one, against a
 * CoreServicesBackend that is started before and stopped after each test. Shadows replace the
 * native callbacks with entries in got, keyed by method name and address, with multiplayer keys
 * prefixed "m.". Calls return before their results arrive, so tests wait with await or until,
 * which poll while idling the main looper. assertProfile compares the five multiplayer counters.
 */
package com.elnetix.coreservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.appspot.twopxmob_core_services.CoreServicesBackend;
import com.elnetix.coresocial.CoreSocialManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CoreServicesManagerTest.ShadowScore.class, CoreServicesManagerTest.ShadowMultiplayer.class})
public class CoreServicesManagerTest {
    // The game package name sent with every request and used to read the backend back.
    static final String GAME = "com.example.game";
    /** "callback address" -> the text it got ("" when it gets none). */
    static final Map<String, String> got = new HashMap<>();

    @Implements(CoreServicesManager.class)
    public static class ShadowScore {
        /**
         * Callbacks without a payload store "", so await can still see that they arrived.
         */
        @Implementation protected static void nativeCreateUserCallback(long a) { got.put("createUser " + a, ""); }
        @Implementation protected static void nativeGetUserCallback(long a, String json) { got.put("getUser " + a, json); }
        @Implementation protected static void nativeGetUsersCallback(long a, String json) { got.put("getUsers " + a, json); }
        @Implementation protected static void nativePostScoreAtLevelCallback(long a) { got.put("postScoreAtLevel " + a, ""); }
        @Implementation protected static void nativeGetScoreAtLevelCallback(long a, String json) { got.put("getScoreAtLevel " + a, json); }
        @Implementation protected static void nativePostScoresCallback(long a) { got.put("postScores " + a, ""); }
    }

    @Implements(com.elnetix.coreservices.multiplayer.CoreServicesManager.class)
    public static class ShadowMultiplayer {
        @Implementation protected static void nativeCreateUserCallback(long a) { got.put("m.createUser " + a, ""); }
        @Implementation protected static void nativeGetUserCallback(long a, String json) { got.put("m.getUser " + a, json); }
        @Implementation protected static void nativePostUserCallback(long a) { got.put("m.postUser " + a, ""); }
    }

    @Before
    public void setUp() throws Exception {
        got.clear();
        CoreServicesBackend.start();
    }

    @After
    public void tearDown() {
        CoreServicesBackend.stop();
    }

    static void until(BooleanSupplier done) throws InterruptedException {
        // Polls up to 1000 times, 10 ms apart, for about 10 seconds before failing with "timed
        // out". Each round idles the main looper so that posted callbacks are delivered.
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("timed out", i < 1000);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static String await(String callback) throws InterruptedException {
        until(() -> got.containsKey(callback));
        // The entry is removed, so a later await on the same key waits for a fresh callback.
        return got.remove(callback);
    }

    static void assertProfile(String json, long... values) throws Exception {
        JSONObject user = new JSONObject(json);
        // values must be given in this order: rank, exp, coins, win, lose. The assertion message
        // names the field that differs.
        String[] names = {"rank", "exp", "coins", "win", "lose"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], values[i], user.getLong(names[i]));
        }
    }

    @Test
    public void crossPromotionRecordsRequestsAndClicks() throws Exception {
        CoreServicesManager.requestAds(GAME, "com.example.ad");
        CoreServicesManager.requestAds(GAME, "com.example.ad");
        CoreServicesManager.clickAds(GAME, "com.example.ad");
        // Waits on the click count, then expects both earlier requests to have been recorded.
        until(() -> CoreServicesBackend.adClicks(GAME, "com.example.ad") == 1);
        assertEquals(2, CoreServicesBackend.adRequests(GAME, "com.example.ad"));
    }

    @Test
    public void scoreUsersAreCreatedAndReadBack() throws Exception {
        CoreServicesManager.createUser(1, GAME, "ann", "Ann Lee", "ann@example.com");
        CoreServicesManager.createUser(2, GAME, "bob", "Bob Roe", "bob@example.com");
        await("createUser 1");
        await("createUser 2");
        assertEquals("Ann Lee", new JSONObject(CoreServicesBackend.scoreUser(GAME, "ann")).getString("fullname"));

        CoreServicesManager.getUser(3, GAME, "ann");
        JSONObject ann = new JSONObject(await("getUser 3"));
        assertEquals(GAME, ann.getString("gamePackage"));
        assertEquals("ann", ann.getString("userId"));
        assertEquals("Ann Lee", ann.getString("fullname"));
        assertEquals("ann@example.com", ann.getString("email"));

        // Ids are comma-separated, and the items come back in the order asked, so bob's entry is
        // first.
        CoreServicesManager.getUsers(4, GAME, "bob,ann");
        JSONArray items = new JSONObject(await("getUsers 4")).getJSONArray("items");
        assertEquals(2, items.length());
        assertEquals("Bob Roe", items.getJSONObject(0).getString("fullname"));
        assertEquals("ann", items.getJSONObject(1).getString("userId"));
    }

    @Test
    public void scoresArePostedAndReadBack() throws Exception {
        CoreServicesManager.createUser(1, GAME, "ann", "Ann Lee", "ann@example.com");
        // Arguments after the user are level 3 and score 1200; createUser is not awaited first.
        CoreServicesManager.postScoreAtLevel(2, GAME, "ann", 3, 1200);
        await("postScoreAtLevel 2");
        assertEquals(1200, CoreServicesBackend.score(GAME, "ann", 3));

        CoreServicesManager.getScoreAtLevel(3, GAME, "ann", 3);
        JSONObject score = new JSONObject(await("getScoreAtLevel 3"));
        assertEquals("ann", score.getString("userId"));
        assertEquals(3, score.getLong("level"));
        assertEquals(1200, score.getLong("score"));

        // Levels "1,2" pair with scores "10,20" by position, giving level 1 → 10 and level 2 → 20.
        CoreServicesManager.postScores(4, GAME, "ann", "1,2", "10,20");
        await("postScores 4");
        assertEquals(10, CoreServicesBackend.score(GAME, "ann", 1));
        assertEquals(20, CoreServicesBackend.score(GAME, "ann", 2));
    }

    @Test
    public void multiplayerProfileIsCreatedAndReadBack() throws Exception {
        // The numbers are rank 1, exp 2, coins 3, win 4 and lose 5, followed by the platform. This
        // profile's name field is "fullName", unlike the score user's "fullname".
        com.elnetix.coreservices.multiplayer.CoreServicesManager.createUser(1, GAME, "pat", "Pat Kim", 1, 2, 3, 4, 5, "android");
        await("m.createUser 1");
        assertProfile(CoreServicesBackend.multiplayerUser(GAME, "pat"), 1, 2, 3, 4, 5);

        com.elnetix.coreservices.multiplayer.CoreServicesManager.getUser(2, GAME, "pat");
        String json = await("m.getUser 2");
        assertProfile(json, 1, 2, 3, 4, 5);
        assertEquals("Pat Kim", new JSONObject(json).getString("fullName"));
        assertEquals("android", new JSONObject(json).getString("platform"));
    }

    @Test
    public void multiplayerPostsChangeTheNamedValues() throws Exception {
        com.elnetix.coreservices.multiplayer.CoreServicesManager.createUser(1, GAME, "pat", "Pat Kim", 1, 2, 3, 4, 5, "android");
        // Each post call changes one counter and reports through the shared postUser callback with
        // its own address, 2 to 6.
        com.elnetix.coreservices.multiplayer.CoreServicesManager.postRank(2, GAME, "pat", 10);
        com.elnetix.coreservices.multiplayer.CoreServicesManager.postExp(3, GAME, "pat", 20);
        com.elnetix.coreservices.multiplayer.CoreServicesManager.postCoins(4, GAME, "pat", 30);
        com.elnetix.coreservices.multiplayer.CoreServicesManager.postWin(5, GAME, "pat", 40);
        com.elnetix.coreservices.multiplayer.CoreServicesManager.postLose(6, GAME, "pat", 50);
        for (int a = 2; a <= 6; a++) {
            await("m.postUser " + a);
        }
        assertProfile(CoreServicesBackend.multiplayerUser(GAME, "pat"), 10, 20, 30, 40, 50);

        // postUser sets all five counters in a single call.
        com.elnetix.coreservices.multiplayer.CoreServicesManager.postUser(7, GAME, "pat", 11, 21, 31, 41, 51);
        await("m.postUser 7");
        com.elnetix.coreservices.multiplayer.CoreServicesManager.getUser(8, GAME, "pat");
        String json = await("m.getUser 8");
        assertProfile(json, 11, 21, 31, 41, 51);
        assertEquals("Pat Kim", new JSONObject(json).getString("fullName"));
    }

    @Test
    public void networkCheckFollowsTheActiveNetwork() throws Exception {
        // The activity is only built, not set up; both classes are given it before their network
        // checks.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        com.elnetix.coreservices.multiplayer.CoreServicesManager.setActivity(activity);
        CoreSocialManager.setActivity(activity);
        // androidNetworkStatus is private and static, so it is called by reflection with a null
        // receiver, an address of 0 and a host name.
        Method status = CoreSocialManager.class.getDeclaredMethod("androidNetworkStatus", long.class, String.class);
        status.setAccessible(true);
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
        // Three cases: connected Wi-Fi gives true, disconnected Wi-Fi gives false, and no active
        // network (null) gives false, for both checks.
        NetworkInfo[] active = {
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED),
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED),
                null};
        boolean[] expected = {true, false, false};
        for (int i = 0; i < active.length; i++) {
            cm.setActiveNetworkInfo(active[i]);
            assertEquals(expected[i], com.elnetix.coreservices.multiplayer.CoreServicesManager.isNetworkAvailable());
            assertEquals(expected[i], status.invoke(null, 0L, "example.com"));
        }
    }

    @Test
    public void backendDownStillCallsBackAndGetsGiveEmpty() throws Exception {
        // With the backend down, every call still gets its callback, and the read calls deliver
        // "".
        CoreServicesBackend.stop();
        CoreServicesManager.createUser(1, GAME, "ann", "Ann Lee", "ann@example.com");
        CoreServicesManager.postScoreAtLevel(2, GAME, "ann", 3, 1200);
        CoreServicesManager.getUser(3, GAME, "ann");
        CoreServicesManager.getUsers(4, GAME, "ann");
        CoreServicesManager.getScoreAtLevel(5, GAME, "ann", 3);
        await("createUser 1");
        await("postScoreAtLevel 2");
        assertEquals("", await("getUser 3"));
        assertEquals("", await("getUsers 4"));
        assertEquals("", await("getScoreAtLevel 5"));
    }

    @Test
    public void missingUserOrScoreGivesEmpty() throws Exception {
        // An unknown user, a level with no score (9) and an unknown multiplayer user each give "".
        CoreServicesManager.createUser(1, GAME, "ann", "Ann Lee", "ann@example.com");
        CoreServicesManager.getUser(2, GAME, "nobody");
        CoreServicesManager.getScoreAtLevel(3, GAME, "ann", 9);
        com.elnetix.coreservices.multiplayer.CoreServicesManager.getUser(4, GAME, "nobody");
        assertEquals("", await("getUser 2"));
        assertEquals("", await("getScoreAtLevel 3"));
        assertEquals("", await("m.getUser 4"));
    }
}
