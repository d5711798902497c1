package com.elnetix.core.multiplayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.RemotePlayer;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CoreMultiplayerActivityTest.ShadowNatives.class)
public class CoreMultiplayerActivityTest {
    static final String ME = "alice@example.com", BOB = "bob@example.com", CAROL = "carol@example.com";
    static final List<List<Object>> calls = new ArrayList<>();

    /** Records each native callback: its name, the handle, then its arguments. An activity's shadow extends ShadowActivity. */
    @Implements(CoreMultiplayerActivity.class)
    public static class ShadowNatives extends ShadowActivity {
        static void rec(Object... call) {
            calls.add(Arrays.asList(call));
        }

        @Implementation protected static void onSignInSuccessed(long c, String player) { rec("onSignInSuccessed", c, player); }
        @Implementation protected static void onSignInFailed(long c) { rec("onSignInFailed", c); }
        @Implementation protected static void onConnectedToMatch(long c, String player, String room) { rec("onConnectedToMatch", c, player, room); }
        @Implementation protected static void onLeftMatch(long c, int status, String roomId) { rec("onLeftMatch", c, status, roomId); }
        @Implementation protected static void onMatchConnected(long c, int status, String room) { rec("onMatchConnected", c, status, room); }
        @Implementation protected static void onPlayerDeclined(long c, String room, String ids) { rec("onPlayerDeclined", c, room, ids); }
        @Implementation protected static void onPlayerInvitedToMatch(long c, String room, String ids) { rec("onPlayerInvitedToMatch", c, room, ids); }
        @Implementation protected static void onPlayerJoined(long c, String room, String ids) { rec("onPlayerJoined", c, room, ids); }
        @Implementation protected static void onPlayerLeft(long c, String room, String ids) { rec("onPlayerLeft", c, room, ids); }
        @Implementation protected static void onMessageReceived(long c, byte[] data) { rec("onMessageReceived", c, new String(data)); }
        @Implementation protected static void onShowCustomWaitingUI(long c) { rec("onShowCustomWaitingUI", c); }
        @Implementation protected static void onInvitationReceived(long c, String id, String data) { rec("onInvitationReceived", c, id, data); }
        @Implementation protected static void onRealTimeMessageSent(long c, int status, int token, String to) { rec("onRealTimeMessageSent", c, status, token, to); }
    }

    CoreMultiplayerActivity activity;

    @Before
    public void launch() {
        Games.reset();
        calls.clear();
        System.setProperty("games.account", ME);
        activity = Robolectric.buildActivity(CoreMultiplayerActivity.class).setup().get();
        CoreMultiplayerActivity.registerCallbacks(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<List<Object>> calls(String name) {
        List<List<Object>> found = new ArrayList<>();
        for (List<Object> call : calls) {
            if (call.get(0).equals(name)) {
                found.add(call);
            }
        }
        return found;
    }

    static List<Object> only(String name) {
        assertEquals(name, 1, calls(name).size());
        return calls(name).get(0);
    }

    /** The player names in a Match's JSON. */
    static List<String> names(Object match) {
        List<String> names = new ArrayList<>();
        for (JsonElement p : JsonParser.parseString((String) match).getAsJsonObject().getAsJsonArray("players")) {
            names.add(p.getAsJsonObject().get("player_name").getAsString());
        }
        return names;
    }

    static int count(String text, String part) {
        return text.split(part, -1).length - 1;
    }

    void signIn(String... others) {
        CoreMultiplayerActivity.signInGGS();
        for (String other : others) {
            RemotePlayer.signIn(other);
        }
        idle();
    }

    Intent started(String screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.google.android.gms.games." + screen, intent.getAction());
        return intent;
    }

    String participantId(String name) {
        for (Participant p : activity.mParticipants) {
            if (p.getDisplayName().equals(name)) {
                return p.getParticipantId();
            }
        }
        return null;
    }

    /** The activity and bob quick-match into a connected room. */
    Intent quickMatch() {
        signIn(BOB);
        CoreMultiplayerActivity.startQuickMatch(0);
        RemotePlayer.quickMatch(BOB, 1, 1);
        idle();
        return started("WAITING_ROOM");
    }

    /** The activity invites bob and carol by id; only bob joins. */
    void inviteBobAndCarol() {
        signIn(BOB, CAROL);
        CoreMultiplayerActivity.invitePlayers(BOB + "," + CAROL);
        idle();
        RemotePlayer.accept(BOB);
        idle();
    }

    @Test
    public void g1LaunchesAndShowsThenDismissesTheProcessingPopup() {
        assertSame(activity, CoreMultiplayerActivity.instance);
        assertFalse(CoreMultiplayerActivity.isSignedIn());
        CoreMultiplayerActivity.showProcessingPopup();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertEquals(R.style.full_screen_dialog, ((ContextThemeWrapper) popup.getContext()).getThemeResId());
        ViewGroup layout = (ViewGroup) ((ViewGroup) popup.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(layout instanceof RelativeLayout && layout.getChildAt(0) instanceof ProgressBar);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, popup.getWindow().getAttributes().height);
        CoreMultiplayerActivity.dismissProcessingPopup();
        assertFalse(popup.isShowing());
    }

    @Test
    public void g2SignsInAndOut() {
        signIn();
        assertTrue(CoreMultiplayerActivity.isSignedIn());
        assertEquals(Arrays.asList("onSignInSuccessed", 1L,
                "{\"user_id\":\"alice@example.com\",\"user_name\":\"alice\",\"email\":\"\"}"), only("onSignInSuccessed"));
        CoreMultiplayerActivity.signOutGGS();
        assertFalse(CoreMultiplayerActivity.isSignedIn());
        assertNull(Games.Players.getCurrentPlayerId(activity.mGoogleApiClient));
    }

    @Test
    public void signInFailsWithoutNetworkAndCancelledSignInReportsFailure() {
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        signIn();
        assertFalse(CoreMultiplayerActivity.isSignedIn());
        assertEquals("Connection Error", ShadowToast.getTextOfLatestToast());
        assertTrue(calls.isEmpty());
        activity.onActivityResult(9001, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("onSignInFailed", 2L), only("onSignInFailed"));
    }

    @Test
    public void g3LeaderboardsKeepTheBestScoreAndShowTheScreens() {
        CoreMultiplayerActivity.submitScore("board", 90);
        CoreMultiplayerActivity.showLeaderboards();
        idle();
        assertNotNull(only("onSignInSuccessed"));
        CoreMultiplayerActivity.submitScore("board", 50);
        CoreMultiplayerActivity.submitScore("board", 30);
        assertEquals(50, Games.getBestScore(ME, "board"));
        CoreMultiplayerActivity.showLeaderboards();
        started("LEADERBOARDS");
        CoreMultiplayerActivity.showLeaderboard("board");
        assertEquals("board", started("LEADERBOARD").getStringExtra("leaderboard_id"));
    }

    @Test
    public void g4AchievementsUnlockIncrementAndShow() {
        signIn();
        CoreMultiplayerActivity.unlockAchievement("first");
        CoreMultiplayerActivity.incrementAchievement("steps", 2);
        CoreMultiplayerActivity.incrementAchievement("steps", 3);
        assertTrue(Games.isAchievementUnlocked(ME, "first"));
        assertEquals(5, Games.getAchievementSteps(ME, "steps"));
        CoreMultiplayerActivity.showAchievements();
        started("ACHIEVEMENTS");
    }

    @Test
    public void g5QuickMatchConnectsAndLeaves() {
        Intent waiting = quickMatch();
        String room = activity.mRoomId;
        assertEquals(room, waiting.getStringExtra("room_id"));
        List<Object> connected = only("onConnectedToMatch");
        assertTrue(((String) connected.get(2)).contains("\"player_name\":\"alice\""));
        assertEquals(Arrays.asList("bob"), names(connected.get(3)));
        assertEquals(Arrays.asList("bob"), names(only("onMatchConnected").get(3)));
        assertTrue(RemotePlayer.events(BOB).contains("roomConnected 0"));
        CoreMultiplayerActivity.leaveMatch();
        idle();
        assertEquals(Arrays.asList("onLeftMatch", 4L, 0, room), only("onLeftMatch"));
        assertNull(activity.mRoomId);
        assertTrue(RemotePlayer.events(BOB).contains("peerLeft"));
    }

    @Test
    public void g5PickerInvitesThenReportsDeclinesAndJoins() {
        signIn(BOB, CAROL);
        CoreMultiplayerActivity.configRoom(1, 2);
        CoreMultiplayerActivity.invitePlayers();
        Intent picker = started("SELECT_OPPONENTS");
        assertEquals(2, picker.getIntExtra("max_players", 0));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(Games.EXTRA_PLAYER_IDS, new ArrayList<>(Arrays.asList(BOB, CAROL))));
        idle();
        assertNotNull(only("onShowCustomWaitingUI"));
        assertEquals(2, JsonParser.parseString((String) only("onPlayerInvitedToMatch").get(3)).getAsJsonArray().size());
        RemotePlayer.decline(CAROL);
        RemotePlayer.accept(BOB);
        idle();
        assertEquals("[\"" + participantId("carol") + "\"]", only("onPlayerDeclined").get(3));
        assertEquals(Arrays.asList("bob"), names(only("onMatchConnected").get(3)));
    }

    @Test
    public void waitingRoomLeftRoomLeavesOnce() {
        Intent waiting = quickMatch();
        shadowOf(activity).receiveResult(waiting, GamesActivityResultCodes.RESULT_LEFT_ROOM, null);
        shadowOf(activity).receiveResult(waiting, GamesActivityResultCodes.RESULT_LEFT_ROOM, null);
        idle();
        assertEquals(0, only("onLeftMatch").get(2));
        assertEquals(1, count(RemotePlayer.events(BOB), "peerLeft"));
    }

    @Test
    public void failedRoomCreationOrJoinDismissesThePopup() {
        CoreMultiplayerActivity.startQuickMatch(0); // not signed in
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        signIn();
        CoreMultiplayerActivity.acceptInvitation("no-such-invitation");
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void g6InvitationsAreOfferedRemovedAcceptedAndNotOfferedInARoom() {
        signIn(BOB, CAROL);
        RemotePlayer.invite(BOB, ME);
        idle();
        assertEquals("bob is inviting you to play an online match. Would you like to join?",
                only("onInvitationReceived").get(3));
        RemotePlayer.leave(BOB);
        idle();
        assertNull(activity.mIncomingInvitationId);
        calls.clear();
        RemotePlayer.invite(CAROL, ME);
        idle();
        CoreMultiplayerActivity.acceptInvitation((String) only("onInvitationReceived").get(2));
        idle();
        assertEquals(Arrays.asList("carol"), names(only("onMatchConnected").get(3)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        RemotePlayer.invite(BOB, ME);
        idle();
        assertEquals(1, calls("onInvitationReceived").size());
    }

    @Test
    public void g6InboxAcceptsTheChosenInvitation() {
        signIn(BOB);
        RemotePlayer.invite(BOB, ME);
        idle();
        CoreMultiplayerActivity.showInvitations();
        Intent inbox = started("INVITATION_INBOX");
        ArrayList<Invitation> pending = inbox.getParcelableArrayListExtra("invitations");
        shadowOf(activity).receiveResult(inbox, Activity.RESULT_OK,
                new Intent().putExtra(Multiplayer.EXTRA_INVITATION, pending.get(0)));
        idle();
        assertEquals(Arrays.asList("bob"), names(only("onMatchConnected").get(3)));
    }

    @Test
    public void g7MessagesReachTheOtherPlayerAndNativeCode() {
        quickMatch();
        CoreMultiplayerActivity.sendMessage(CoreMultiplayerActivity.MESSAGE_RELIABLE, "hello");
        int token = activity.reliableMessages.keySet().iterator().next();
        CoreMultiplayerActivity.sendMessage(CoreMultiplayerActivity.MESSAGE_UNRELIABLE, "fast".getBytes(), 4);
        idle();
        assertTrue(RemotePlayer.events(BOB).contains("message hello\nmessage fast"));
        assertEquals(Arrays.asList("onRealTimeMessageSent", 13L, 0, token, participantId("bob")),
                only("onRealTimeMessageSent"));
        assertTrue(activity.reliableMessages.isEmpty());
        RemotePlayer.send(BOB, "hi");
        idle();
        assertEquals(Arrays.asList("onMessageReceived", 10L, "hi"), only("onMessageReceived"));
    }

    @Test
    public void failedReliableMessageIsResentToEveryJoinedPeerWithNewTokens() {
        inviteBobAndCarol();
        RemotePlayer.accept(CAROL);
        idle();
        RemotePlayer.disconnect(BOB);
        CoreMultiplayerActivity.sendMessage(CoreMultiplayerActivity.MESSAGE_RELIABLE, "x");
        Set<Integer> first = new HashSet<>(activity.reliableMessages.keySet());
        RemotePlayer.connect(BOB);
        idle();
        Set<Object> reported = new HashSet<>();
        for (List<Object> sent : calls("onRealTimeMessageSent")) {
            reported.add(sent.get(3));
        }
        assertEquals(3, reported.size());
        reported.removeAll(first);
        assertEquals(2, reported.size());
        assertTrue(activity.reliableMessages.isEmpty());
        assertEquals(1, count(RemotePlayer.events(BOB), "message x"));
        assertEquals(2, count(RemotePlayer.events(CAROL), "message x"));
        RemotePlayer.disconnect(BOB); // bytes that are no text are resent as they were
        CoreMultiplayerActivity.sendMessage(CoreMultiplayerActivity.MESSAGE_RELIABLE, new byte[] {(byte) 0xff, 1}, 2);
        RemotePlayer.connect(BOB);
        idle();
        assertTrue(RemotePlayer.events(BOB).contains("message \u00ff\u0001"));
    }

    @Test
    public void sendMessageAndRoomDataSkipThePlayerAndPeersNotJoined() {
        inviteBobAndCarol();
        assertEquals(Arrays.asList("bob"), names(only("onPlayerJoined").get(2)));
        CoreMultiplayerActivity.sendMessage(CoreMultiplayerActivity.MESSAGE_RELIABLE, "m");
        assertEquals(1, activity.reliableMessages.size());
        idle();
        assertTrue(calls("onMessageReceived").isEmpty());
        assertTrue(RemotePlayer.events(BOB).contains("message m"));
    }
}
