/*
 * Stand-in for Google Play Games services: not the real library. One in-process server shared by
 * every client in the JVM keeps the signed-in players (id: the account name; display name: the
 * part before '@'), their invitation listeners, best scores and achievements; rooms and messages
 * are RoomServer's. The Play Games app's screens are not rebuilt: their intents only name the
 * screen. Tests and the example read the state through the public static methods at the end.
 */
package com.google.android.gms.games;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class Games {
    public static final String EXTRA_PLAYER_IDS = "player_ids";
    public static final Scope SCOPE_GAMES = new Scope("games");

    static final Map<GoogleApiClient, String> players = new ConcurrentHashMap<>();
    static final Map<GoogleApiClient, OnInvitationReceivedListener> invitationListeners = new ConcurrentHashMap<>();
    private static final Map<String, Long> bestScores = new ConcurrentHashMap<>();
    private static final Map<String, Integer> achievementSteps = new ConcurrentHashMap<>();
    private static final Set<String> unlocked = ConcurrentHashMap.newKeySet();
    static final RoomServer server = new RoomServer();

    public static final RealTimeMultiplayer RealTimeMultiplayer = server;

    public static final Api API = new Api() {
        @Override
        protected void connect(GoogleApiClient client, String account) {
            players.put(client, account);
        }

        @Override
        protected void disconnect(GoogleApiClient client) {
            signOut(client);
        }
    };

    public static void signOut(GoogleApiClient client) {
        players.remove(client);
        invitationListeners.remove(client);
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static String displayName(String playerId) {
        int at = playerId.indexOf('@');
        return at < 0 ? playerId : playerId.substring(0, at);
    }

    static Intent screen(String name) {
        return new Intent("com.google.android.gms.games." + name);
    }

    public static final class Players {
        public static String getCurrentPlayerId(GoogleApiClient client) {
            return players.get(client);
        }

        public static Player getCurrentPlayer(GoogleApiClient client) {
            String id = players.get(client);
            return id == null ? null : new Player(id, displayName(id));
        }
    }

    public static final class Leaderboards {
        public static Intent getAllLeaderboardsIntent(GoogleApiClient client) {
            return screen("LEADERBOARDS");
        }

        public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            return screen("LEADERBOARD").putExtra("leaderboard_id", leaderboardId);
        }

        public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            bestScores.merge(players.get(client) + "/" + leaderboardId, score, Math::max);
        }
    }

    public static final class Achievements {
        public static void unlock(GoogleApiClient client, String achievementId) {
            unlocked.add(players.get(client) + "/" + achievementId);
        }

        public static void increment(GoogleApiClient client, String achievementId, int numSteps) {
            achievementSteps.merge(players.get(client) + "/" + achievementId, numSteps, Integer::sum);
        }

        public static Intent getAchievementsIntent(GoogleApiClient client) {
            return screen("ACHIEVEMENTS");
        }
    }

    public static final class Invitations {
        public static void registerInvitationListener(GoogleApiClient client, OnInvitationReceivedListener listener) {
            invitationListeners.put(client, listener);
        }

        /** The inbox lists the player's pending invitations under "invitations". */
        public static Intent getInvitationInboxIntent(GoogleApiClient client) {
            return screen("INVITATION_INBOX").putParcelableArrayListExtra("invitations",
                    server.pending(players.get(client)));
        }
    }

    /** The player's best score on the leaderboard, -1 if none was submitted. */
    public static long getBestScore(String playerId, String leaderboardId) {
        return bestScores.getOrDefault(playerId + "/" + leaderboardId, -1L);
    }

    public static int getAchievementSteps(String playerId, String achievementId) {
        return achievementSteps.getOrDefault(playerId + "/" + achievementId, 0);
    }

    public static boolean isAchievementUnlocked(String playerId, String achievementId) {
        return unlocked.contains(playerId + "/" + achievementId);
    }

    /** Forgets every player, score, achievement, room and invitation. */
    public static void reset() {
        players.clear();
        invitationListeners.clear();
        bestScores.clear();
        achievementSteps.clear();
        unlocked.clear();
        server.reset();
        RemotePlayer.players.clear();
    }
}
