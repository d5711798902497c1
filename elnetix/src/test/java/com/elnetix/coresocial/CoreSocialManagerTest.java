/*
 * Tests CoreSocialManager under Robolectric by swapping its native callback methods for a shadow
 * that records each callback as a pipe-joined string in the static list calls. setUp clears that
 * list, the Graph data and the active session, then seeds users and registers the activity and app
 * id before calling onCreate and onStart. A typical test logs in through login, calls manager
 * methods (private ones too) through call, answers permission screens with answer, presses dialog
 * buttons with press, and polls with await for the expected record. Message strings are never
 * recorded, so the assertions depend only on request ids, result codes and data.
 */
package com.elnetix.coresocial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.facebook.Graph;
import com.facebook.Session;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CoreSocialManagerTest.ShadowNatives.class)
public class CoreSocialManagerTest {
    /**
     * Static because the shadow's static methods must reach it; background work adds entries while
     * await reads them on the test thread.
     */
    static final List<String> calls = new ArrayList<>();

    /**
     * Registered through the Config annotation above; each replacement records a kind word, the
     * request id a, the code c and usually the data string, and leaves out the message m.
     */
    @Implements(CoreSocialManager.class)
    public static class ShadowNatives {
        /**
         * Each argument is followed by '|', so ("session", 2L, 10, "") gives "session|2|10||"; a
         * null argument is written as "null".
         */
        static void rec(Object... args) {
            StringBuilder s = new StringBuilder();
            for (Object a : args)
                s.append(a).append('|');
            calls.add(s.toString());
        }

        @Implementation protected static void nativeFBSessionCallback(long a, int c, String m, String d) { rec("session", a, c, d); }
        @Implementation protected static void nativeFBMessageCallback(long a, int c, String m) { rec("message", a, c); }
        @Implementation protected static void nativeFBUserDetailsCallback(long a, int c, String m, String d) { rec("details", a, c, d); }
        @Implementation protected static void nativeFBHighScoreCallback(long a, int c, String m, String d) { rec("scores", a, c, d); }
        /**
         * The ids string is recorded in place of the message, so a test can read request ids from
         * the fourth field.
         */
        @Implementation protected static void nativeIncomingRequestCallback(long a, int c, String ids, String m) { rec("incoming", a, c, ids); }
        @Implementation protected static void nativeRequestSentCallback(long a, int c, String m, String d) { rec("sent", a, c, d); }
        /**
         * Records every field except the two message strings; type takes the place of a result
         * code.
         */
        @Implementation protected static void nativeFacebookRequestReceived(long a, int type, String id, String m,
                String senderId, String senderName, String receiverId, String data, String m2) {
            rec("received", a, type, id, m, senderId, senderName, receiverId, data);
        }
        @Implementation protected static void nativeFBPageLikeCallback(long a, int c, String m) { rec("like", a, c); }
        @Implementation protected static void nativePhotoPostCallback(long a, int c, String d) { rec("photo", a, c, d); }
        @Implementation protected static void nativeFBFriendsRequestCallback(long a, int c, String m, String d) { rec("friends", a, c, d); }
    }

    /**
     * Built in setUp; answer reads its started-for-result intents to learn which request code to
     * answer.
     */
    Activity activity;

    @Before
    public void setUp() {
        // The list is static, so entries left over from an earlier test would otherwise satisfy
        // await.
        calls.clear();
        Graph.reset();
        Session.setActiveSession(null);
        Graph.addUser("1", "Ann Lee", "ann@example.org", "female", "Paris", "Lyon");
        Graph.addUser("2", "Bob Roy", "", "male", "", "");
        Graph.addUser("3", "Cid Moe", "", "", "", "");
        Graph.addUser("4", "Dan Fox", "", "", "", "");
        // Friendships go only from user 1; of those friends, 2 and 4 get the app installed and 3
        // does not, which the friend-list tests rely on.
        for (String friend : new String[] {"2", "3", "4"})
            Graph.addFriends("1", friend);
        Graph.installApp("2");
        Graph.installApp("4");
        Graph.addApp("777", "Elnetix");
        // setup() drives the activity through create, start and resume before the manager is
        // handed it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The activity and app id are set before onCreate and onStart, in the same order
        // GameActivity uses.
        CoreSocialManager.setActivity(activity);
        CoreSocialManager.setAppID("777");
        CoreSocialManager.onCreate(null);
        CoreSocialManager.onStart();
    }

    /**
     * Picks the first declared method with that name, whatever its parameters, and invokes it with
     * a null receiver, so only static methods work; boxed arguments such as 3L are unboxed by
     * invoke.
     */
    static Object call(String name, Object... args) throws Exception {
        for (Method m : CoreSocialManager.class.getDeclaredMethods())
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                return m.invoke(null, args);
            }
        throw new NoSuchMethodException(name);
    }

    /** The first native call recorded with this prefix, waiting for the background work. */
    static String await(String prefix) throws InterruptedException {
        // Up to 500 rounds of 10 ms sleep, about five seconds; each round first runs the main
        // looper so callbacks posted there get recorded.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String c : calls)
                if (c.startsWith(prefix)) {
                    // Removing during the loop is followed at once by return, so iteration never
                    // continues; the removal lets a later await with the same prefix find the next
                    // record, as f5 does three times with "message|".
                    calls.remove(c);
                    return c;
                }
            Thread.sleep(10);
        }
        throw new AssertionError("no " + prefix + " in " + calls);
    }

    /** The login or permission screen answers. */
    void answer(int result, Intent data) {
        // Takes the oldest intent started for a result that has not yet been consumed, so each
        // answer pairs with one screen in start order; with none pending the field access throws
        // NullPointerException.
        int code = shadowOf(activity).getNextStartedActivityForResult().requestCode;
        CoreSocialManager.onActivityResult(code, result, data);
    }

    /**
     * Waits for the login record with the user id as its data, e.g. login("2") waits for
     * "session|1|8|2|".
     */
    void login(String user) throws Exception {
        Graph.setLoginAccount(user);
        CoreSocialManager.loginFacebook(1, false);
        answer(Activity.RESULT_OK, null);
        await("session|1|8|" + user + "|");
    }

    /**
     * findViewsWithText matches case-insensitively on contained text; the first match is clicked,
     * and no match throws IndexOutOfBoundsException.
     */
    static void press(String word) {
        ArrayList<View> views = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(views, word, View.FIND_VIEWS_WITH_TEXT);
        views.get(0).performClick();
    }

    @Test
    public void f1_sessionSavedRestoredAndCached() throws Exception {
        // The activity is torn down while the login screen is open; the session must come back
        // from the saved Bundle so the later answer can open it.
        CoreSocialManager.setPlatformCompatibility(true);
        Graph.setLoginAccount("1");
        CoreSocialManager.loginFacebook(1, false);
        Bundle saved = new Bundle(); // the activity goes while the login screen shows
        CoreSocialManager.onSaveInstanceState(saved);
        CoreSocialManager.onStop();
        Session.setActiveSession(null);
        CoreSocialManager.onCreate(saved);
        CoreSocialManager.onStart();
        CoreSocialManager.onResume();
        answer(Activity.RESULT_OK, null);
        assertTrue(Session.getActiveSession().isOpened());
        String token = Session.getActiveSession().getAccessToken();
        Session.setActiveSession(null); // the next start opens with the cached token
        CoreSocialManager.onCreate(null);
        assertTrue(Session.getActiveSession().isOpened());
        assertEquals(token, Session.getActiveSession().getAccessToken());
    }

    @Test
    public void f2_loginAndLogout() throws Exception {
        login("1");
        // The login grants exactly these two permissions in this order; the second login, after
        // logout, must grant the same list.
        assertEquals(Arrays.asList("user_friends", "email"), Session.getActiveSession().getPermissions());
        CoreSocialManager.logoutFacebook(2);
        assertEquals("session|2|10||", await("session|"));
        assertTrue(Session.getActiveSession().isClosed());
        login("2");
        assertEquals(Arrays.asList("user_friends", "email"), Session.getActiveSession().getPermissions());
    }

    @Test
    public void f3_userDetails() throws Exception {
        login("1");
        call("getUserDetails", 3L, true);
        // User details are key;value pairs, each item ending in ';', with the session token first.
        assertEquals("details|3|12|token;" + Session.getActiveSession().getAccessToken() + ";user_id;1;"
                + "email;ann@example.org;first_name;Ann;last_name;Lee;gender;female;location;Paris;hometown;Lyon;|",
                await("details|"));
    }

    @Test
    public void f4_feedDialogAndAutoPostAfterGrant() throws Exception {
        login("1");
        // The feed post shows a dialog and reports only after its Send button is pressed; the
        // automatic post first asks for a permission that answer grants.
        call("postMessageOnWall", 4L, "Win", "Level 3", "I won", "Hard", "pic.png", "game://3");
        press("Send");
        assertEquals("message|4|15|", await("message|"));
        call("autoPostMessageOnWall", 5L, "Win", "Level 3", "I won", "Hard", "pic.png", "game://3");
        answer(Activity.RESULT_OK, null); // publish_actions granted: the saved post goes out
        assertEquals("message|5|17|", await("message|"));
    }

    @Test
    public void f5_scores() throws Exception {
        login("1");
        // Posting a score needs a permission screen answered first; after deleteScore the same
        // query returns empty data under the same code 23.
        call("postScore", 5L, 1500.0);
        answer(Activity.RESULT_OK, null);
        assertEquals("message|5|19|", await("message|"));
        call("getHighScores", 6L);
        assertEquals("scores|6|23|score;1500;name;Ann Lee;user_id;1;|", await("scores|"));
        call("deleteScore", 5L);
        assertEquals("message|5|21|", await("message|"));
        call("getHighScores", 6L);
        assertEquals("scores|6|23||", await("scores|"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void f6_photoFromAssetOrFile() throws Exception {
        login("1");
        // The first path is relative and needs a permission answer; the second is a real 8x6 PNG
        // written to the cache dir, posted without another answer since the permission is already
        // granted. Native graphics make compress write a real PNG.
        call("postPhoto", 7L, "images/android-logo-mask.png", "Look");
        answer(Activity.RESULT_OK, null);
        assertEquals("photo|7|52|Success|", await("photo|"));
        File file = new File(activity.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        call("postPhoto", 8L, file.getPath(), "Look");
        assertEquals("photo|8|52|Success|", await("photo|"));
    }

    @Test
    public void f7_requestSentReceivedDeleted() throws Exception {
        login("1");
        // The comma-separated data "level,3" comes back in the received record as "level;3;".
        call("sendRequestToFriends", 8L, "2", 1, "Beat me", "level,3");
        press("Send");
        assertEquals("sent|8|29|2;|", await("sent|"));
        CoreSocialManager.logoutFacebook(2);
        login("2");
        call("setIncomingRequestCallback", 9L, 10L);
        call("checkAnyIncomingRequest");
        // Splitting on '|' makes element 3 the recorded ids string.
        String id = await("incoming|9|45|").split("\\|")[3];
        call("processRequestID", 10L, id);
        assertEquals("received|10|47|" + id + "|Beat me|1|Ann Lee|2|level;3;|", await("received|"));
        call("deleteRequest", id);
        call("checkAnyIncomingRequest");
        // After deletion the check reports a different code with an empty ids field.
        assertEquals("incoming|9|46||", await("incoming|"));
    }

    @Test
    public void f8_openPageAndLike() throws Exception {
        // Needs no login: the page opens with a plain startActivity, not for a result.
        call("openFacebookPage", "elnetix");
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://www.facebook.com/elnetix", page.getDataString());
        Graph.likePage("1", "500", "Elnetix");
        login("1");
        call("checkIfUserLikeFacebookPage", 11L, "500");
        // Page 500 is liked by user 1 and page 501 is not, and the two give different codes.
        assertEquals("like|11|35|", await("like|"));
        call("checkIfUserLikeFacebookPage", 11L, "501");
        assertEquals("like|11|34|", await("like|"));
    }

    @Test
    public void f9_friendsPagedAndNotInstalled() throws Exception {
        login("1");
        // Right after login only user_friends and email are granted, so publishing is not.
        assertEquals(false, call("isPublishGranted"));
        // Friends are 2, 3 and 4; the arguments 1 and 1 yield only the second, Cid Moe.
        call("getFriends", 12L, CoreSocialManager.FRIEND_ALL, 1, 1);
        assertEquals("friends|12|37|name;Cid Moe;user_id;3;installed;0;|", await("friends|"));
        // User 3 is the only friend without the app installed, so the filtered list holds just Cid
        // Moe.
        call("getFriends", 12L, CoreSocialManager.FRIEND_NOT_INSTALL, 0, 0);
        assertEquals("friends|12|37|name;Cid Moe;user_id;3;installed;0;|", await("friends|"));
    }

    @Test
    public void loginCancelledThenDenied() throws Exception {
        // No login account is set; a plain cancel and a cancel carrying error=access_denied give
        // different session codes.
        CoreSocialManager.loginFacebook(1, false);
        answer(Activity.RESULT_CANCELED, null);
        await("session|1|9|");
        CoreSocialManager.loginFacebook(1, false);
        answer(Activity.RESULT_CANCELED, new Intent().putExtra("error", "access_denied"));
        await("session|1|7|");
        // Each answer produced exactly one record, and await removed both.
        assertTrue(calls.isEmpty());
    }

    @Test
    public void publishPermissionRefused() throws Exception {
        login("1");
        // Refusing the publish permission ends the automatic post with code 2 and leaves
        // publishing not granted.
        call("autoPostMessageOnWall", 5L, "Win", "Level 3", "I won", "Hard", "pic.png", "game://3");
        answer(Activity.RESULT_CANCELED, null);
        assertEquals("message|5|2|", await("message|"));
        assertEquals(false, call("isPublishGranted"));
    }

    @Test
    public void noNetwork() throws Exception {
        login("1");
        // With no active network the details call reports code 0 and empty data.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        call("getUserDetails", 3L, true);
        assertEquals("details|3|0||", await("details|"));
    }

    @Test
    public void receivedRequestWithoutDataIsGift() throws Exception {
        // The request is placed in Graph before login with empty data, so it is reported with code
        // 48 instead of 47 and an empty data field.
        String id = Graph.sendRequest("2", "1", "A gift", "");
        login("1");
        call("processRequestID", 10L, id);
        assertEquals("received|10|48|" + id + "|A gift|2|Bob Roy|1||", await("received|"));
    }

    @Test
    public void installedFriendsKeepTheirWindow() throws Exception {
        login("1");
        // The installed friends are 2 and 4; the window 1,1 is applied after filtering, giving Dan
        // Fox rather than an empty list.
        call("getFriends", 12L, CoreSocialManager.FRIEND_INSTALLED, 1, 1);
        assertEquals("friends|12|37|name;Dan Fox;user_id;4;installed;1;|", await("friends|"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void badImagePath() throws Exception {
        login("1");
        // The file is never created, so the photo post reports code 50 with the path in its text.
        String path = new File(activity.getCacheDir(), "missing.png").getPath();
        call("postPhoto", 7L, path, "Look");
        answer(Activity.RESULT_OK, null);
        assertEquals("photo|7|50|" + path + " not found.|", await("photo|"));
    }

    @Test
    public void highScoreFetchError() throws Exception {
        login("1");
        // The app id changes after login to one Graph was never given, so the score fetch reports
        // code 22 with empty data.
        CoreSocialManager.setAppID("999"); // no such app
        call("getHighScores", 6L);
        assertEquals("scores|6|22||", await("scores|"));
    }
}
