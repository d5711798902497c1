/*
 * Stand-in for the Play Games real-time multiplayer server: not the real service. Rooms,
 * invitations, auto-match and messages live in this process, shared by every client; each
 * callback goes through the main looper with the room as it stood when it was sent. A room
 * connects once no invitation is pending and its auto-match minimum has joined; it ends when
 * its last joined player leaves, which withdraws its pending invitations.
 */
package com.google.android.gms.games;

import static com.google.android.gms.games.multiplayer.Participant.*;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

final class RoomServer implements RealTimeMultiplayer {
    private final Map<String, Game> rooms = new LinkedHashMap<>();
    private final Map<String, Member> invited = new HashMap<>();
    private int lastId;

    static final class Member implements Participant {
        final String id, playerId, name;
        int status;
        GoogleApiClient client;
        RoomConfig config;
        Inv invitation;
        Game game;

        Member(String id, String playerId, String name, int status) {
            this.id = id;
            this.playerId = playerId;
            this.name = name;
            this.status = status;
        }

        public String getParticipantId() {
            return id;
        }

        public String getDisplayName() {
            return name;
        }

        public int getStatus() {
            return status;
        }
    }

    static final class Game implements Room {
        final String id;
        final ArrayList<Member> members = new ArrayList<>();
        int autoMin, autoMax;
        boolean connected;

        Game(String id) {
            this.id = id;
        }

        public String getRoomId() {
            return id;
        }

        public ArrayList<Participant> getParticipants() {
            return new ArrayList<>(members);
        }

        public String getParticipantId(String playerId) {
            Member m = byPlayer(playerId);
            return m == null ? null : m.id;
        }

        Member byPlayer(String playerId) {
            for (Member m : members) {
                if (m.playerId.equals(playerId)) {
                    return m;
                }
            }
            return null;
        }

        Game snapshot() {
            Game copy = new Game(id);
            for (Member m : members) {
                copy.members.add(new Member(m.id, m.playerId, m.name, m.status));
            }
            return copy;
        }
    }

    static final class Inv implements Invitation {
        final String id;
        final Participant inviter;

        Inv(String id, Participant inviter) {
            this.id = id;
            this.inviter = inviter;
        }

        public String getInvitationId() {
            return id;
        }

        public Participant getInviter() {
            return inviter;
        }

        public int describeContents() {
            return 0;
        }

        /**
         * Writes only the id, and Inv has no CREATOR, so a parcelled invitation cannot be read
         * back, unlike the real Invitation, which parcels in full.
         */
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
        }
    }

    private String newId(String prefix) {
        return prefix + ++lastId;
    }

    private Member add(Game g, String playerId, GoogleApiClient client, RoomConfig config, int status) {
        Member m = new Member(newId("p"), playerId, Games.displayName(playerId), status);
        m.client = client;
        m.config = config;
        m.game = g;
        g.members.add(m);
        return m;
    }

    /** Tells every joined member but one, through its status listener. */
    private void tellOthers(Game g, Member except, Consumer<RoomStatusUpdateListener> call) {
        for (Member m : g.members) {
            if (m != except && m.status == STATUS_JOINED) {
                RoomStatusUpdateListener l = m.config.getRoomStatusUpdateListener();
                Games.post(() -> call.accept(l));
            }
        }
    }

    private void tellInvitee(String playerId, Consumer<OnInvitationReceivedListener> call) {
        for (Map.Entry<GoogleApiClient, OnInvitationReceivedListener> e : Games.invitationListeners.entrySet()) {
            if (playerId.equals(Games.players.get(e.getKey()))) {
                Games.post(() -> call.accept(e.getValue()));
            }
        }
    }

    public synchronized void create(GoogleApiClient client, RoomConfig config) {
        String me = Games.players.get(client);
        RoomUpdateListener listener = config.getRoomUpdateListener();
        if (me == null) {
            Games.post(() -> listener.onRoomCreated(GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED, null));
            return;
        }
        Bundle criteria = config.getAutoMatchCriteria();
        Game g = null;
        // Auto-match takes the first unconnected room with a free slot that this player is not
        // already in, ignoring the joiner's own minimum, maximum and exclusive bit mask, whereas
        // the real service matches players by their criteria.
        if (criteria != null && config.getInvitedPlayerIds().isEmpty()) {
            for (Game open : rooms.values()) {
                if (!open.connected && open.autoMax > 0 && open.byPlayer(me) == null) {
                    g = open;
                    break;
                }
            }
        }
        boolean matched = g != null;
        if (matched) {
            g.autoMin--;
            g.autoMax--;
        } else {
            g = new Game(newId("r"));
            rooms.put(g.id, g);
            if (criteria != null) {
                g.autoMin = criteria.getInt(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS);
                g.autoMax = criteria.getInt(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS);
            }
        }
        Member m = add(g, me, client, config, STATUS_JOINED);
        Game created = g.snapshot();
        Games.post(() -> listener.onRoomCreated(GamesStatusCodes.STATUS_OK, created));
        if (matched) {
            joined(g, m);
            return;
        }
        List<String> invitedIds = new ArrayList<>();
        for (String playerId : config.getInvitedPlayerIds()) {
            if (!playerId.equals(me) && g.byPlayer(playerId) == null) {
                Member i = add(g, playerId, null, null, STATUS_INVITED);
                i.invitation = new Inv(newId("i"), created.byPlayer(me));
                invited.put(i.invitation.id, i);
                invitedIds.add(i.id);
                tellInvitee(playerId, l -> l.onInvitationReceived(i.invitation));
            }
        }
        if (!invitedIds.isEmpty()) {
            Game room = g.snapshot();
            RoomStatusUpdateListener l = config.getRoomStatusUpdateListener();
            Games.post(() -> l.onPeerInvitedToRoom(room, invitedIds));
        }
    }

    public synchronized void join(GoogleApiClient client, RoomConfig config) {
        Member m = invited.remove(config.getInvitationId());
        RoomUpdateListener listener = config.getRoomUpdateListener();
        if (m == null || !m.playerId.equals(Games.players.get(client))) {
            Games.post(() -> listener.onJoinedRoom(GamesStatusCodes.STATUS_INVALID_REAL_TIME_ROOM_ID, null));
            return;
        }
        m.status = STATUS_JOINED;
        m.client = client;
        m.config = config;
        Game room = m.game.snapshot();
        Games.post(() -> listener.onJoinedRoom(GamesStatusCodes.STATUS_OK, room));
        joined(m.game, m);
    }

    private void joined(Game g, Member m) {
        Game room = g.snapshot();
        List<String> ids = Collections.singletonList(m.id);
        // Joined and connected are reported together, at once, whereas the real service reports
        // onPeersConnected only once its peer-to-peer link is up.
        tellOthers(g, m, l -> {
            l.onPeerJoined(room, ids);
            l.onPeersConnected(room, ids);
        });
        connectIfReady(g);
    }

    private void connectIfReady(Game g) {
        int joined = 0;
        for (Member m : g.members) {
            if (m.status == STATUS_INVITED) {
                return;
            }
            joined += m.status == STATUS_JOINED ? 1 : 0;
        }
        if (g.connected || g.autoMin > 0 || joined < 2) {
            return;
        }
        g.connected = true;
        Game room = g.snapshot();
        for (Member m : g.members) {
            if (m.status == STATUS_JOINED) {
                RoomStatusUpdateListener status = m.config.getRoomStatusUpdateListener();
                RoomUpdateListener update = m.config.getRoomUpdateListener();
                Games.post(() -> {
                    status.onConnectedToRoom(room);
                    update.onRoomConnected(GamesStatusCodes.STATUS_OK, room);
                });
            }
        }
    }

    public synchronized void declineInvitation(GoogleApiClient client, String invitationId) {
        Member m = invited.get(invitationId);
        if (m != null && m.playerId.equals(Games.players.get(client))) {
            invited.remove(invitationId);
            m.status = STATUS_DECLINED;
            Game room = m.game.snapshot();
            List<String> ids = Collections.singletonList(m.id);
            tellOthers(m.game, m, l -> l.onPeerDeclined(room, ids));
            connectIfReady(m.game);
        }
    }

    public synchronized void leave(GoogleApiClient client, RoomUpdateListener listener, String roomId) {
        Game g = rooms.get(roomId);
        Member m = g == null ? null : g.byPlayer(Games.players.get(client));
        if (m == null || m.status != STATUS_JOINED) {
            Games.post(() -> listener.onLeftRoom(GamesStatusCodes.STATUS_REAL_TIME_ROOM_NOT_JOINED, roomId));
            return;
        }
        m.status = STATUS_LEFT;
        Games.post(() -> listener.onLeftRoom(GamesStatusCodes.STATUS_OK, roomId));
        Game room = g.snapshot();
        List<String> ids = Collections.singletonList(m.id);
        tellOthers(g, m, l -> {
            l.onPeerLeft(room, ids);
            l.onPeersDisconnected(room, ids);
        });
        for (Member other : g.members) {
            if (other.status == STATUS_JOINED) {
                return;
            }
        }
        rooms.remove(roomId);
        for (Member i : g.members) {
            if (i.status == STATUS_INVITED) {
                i.status = STATUS_LEFT;
                invited.remove(i.invitation.id);
                tellInvitee(i.playerId, l -> l.onInvitationRemoved(i.invitation.id));
            }
        }
    }

    public synchronized int sendReliableMessage(GoogleApiClient client, ReliableMessageSentCallback callback,
            byte[] messageData, String roomId, String recipientParticipantId) {
        // A fresh token comes back even when delivery fails, whereas the real service returns
        // REAL_TIME_MESSAGE_FAILED; here the failure shows only in the callback's status. The
        // token draws on the same counter as room, participant and invitation ids.
        int token = ++lastId;
        int status = deliver(client, messageData, roomId, recipientParticipantId);
        Games.post(() -> callback.onRealTimeMessageSent(status, token, recipientParticipantId));
        return token;
    }

    /**
     * Delivered in the same way as a reliable message and never dropped, unlike the real
     * unreliable channel, which may lose messages.
     */
    public synchronized int sendUnreliableMessage(GoogleApiClient client, byte[] messageData, String roomId,
            String recipientParticipantId) {
        return deliver(client, messageData, roomId, recipientParticipantId);
    }

    private int deliver(GoogleApiClient client, byte[] data, String roomId, String to) {
        Game g = rooms.get(roomId);
        Member from = g == null ? null : g.byPlayer(Games.players.get(client));
        if (from == null || from.status != STATUS_JOINED) {
            return GamesStatusCodes.STATUS_REAL_TIME_ROOM_NOT_JOINED;
        }
        for (Member m : g.members) {
            if (m.id.equals(to) && m.status == STATUS_JOINED && m.client.isConnected()) {
                RealTimeMessage message = new RealTimeMessage(from.id, data.clone());
                RealTimeMessageReceivedListener l = m.config.getMessageReceivedListener();
                Games.post(() -> l.onRealTimeMessageReceived(message));
                return GamesStatusCodes.STATUS_OK;
            }
        }
        return GamesStatusCodes.STATUS_REAL_TIME_MESSAGE_SEND_FAILED;
    }

    public Intent getSelectOpponentsIntent(GoogleApiClient client, int minPlayers, int maxPlayers) {
        return Games.screen("SELECT_OPPONENTS").putExtra("min_players", minPlayers).putExtra("max_players", maxPlayers);
    }

    public Intent getWaitingRoomIntent(GoogleApiClient client, Room room, int minParticipantsToStart) {
        return Games.screen("WAITING_ROOM").putExtra("room_id", room.getRoomId())
                .putExtra("min_participants", minParticipantsToStart);
    }

    synchronized ArrayList<Invitation> pending(String playerId) {
        ArrayList<Invitation> list = new ArrayList<>();
        for (Member m : invited.values()) {
            if (m.playerId.equals(playerId)) {
                list.add(m.invitation);
            }
        }
        return list;
    }

    synchronized void reset() {
        rooms.clear();
        invited.clear();
    }
}
