/*
 * Part of the Play Games stand-in (not in the real library): a player on another device, with its
 * own GoogleApiClient (setAccountName) on the in-process server. Tests and the example play the
 * other side of a room through these static methods, by player id; what the player's client is
 * told is kept as lines of text, read with events().
 */
package com.google.android.gms.games;

import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class RemotePlayer implements GoogleApiClient.ConnectionCallbacks, RoomUpdateListener,
        RoomStatusUpdateListener, RealTimeMessageReceivedListener, OnInvitationReceivedListener,
        RealTimeMultiplayer.ReliableMessageSentCallback {
    static final Map<String, RemotePlayer> players = new ConcurrentHashMap<>();

    private final GoogleApiClient client;
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private Room room;
    private String invitationId;

    private RemotePlayer(String playerId) {
        // The real Play services Builder rejects a null Context; in this stub, a null Context
        // makes connect() skip the network check and sign in at once.
        client = new GoogleApiClient.Builder(null).setAccountName(playerId).addApi(Games.API)
                .addConnectionCallbacks(this).build();
    }

    private static RemotePlayer get(String playerId) {
        return players.get(playerId);
    }

    private RoomConfig.Builder config() {
        return RoomConfig.builder(this).setMessageReceivedListener(this).setRoomStatusUpdateListener(this);
    }

    public static void signIn(String playerId) {
        players.put(playerId, new RemotePlayer(playerId));
        connect(playerId);
    }

    /** Signs in again after disconnect(), keeping the player's place in its room. */
    public static void connect(String playerId) {
        RemotePlayer p = get(playerId);
        p.client.connect();
        Games.Invitations.registerInvitationListener(p.client, p);
    }

    public static void disconnect(String playerId) {
        get(playerId).client.disconnect();
    }

    public static void quickMatch(String playerId, int minOpponents, int maxOpponents) {
        RemotePlayer p = get(playerId);
        Games.RealTimeMultiplayer.create(p.client, p.config()
                .setAutoMatchCriteria(RoomConfig.createAutoMatchCriteria(minOpponents, maxOpponents, 0)).build());
    }

    /** Invites the comma-separated player ids to a new room. */
    public static void invite(String playerId, String playerIds) {
        RemotePlayer p = get(playerId);
        Games.RealTimeMultiplayer.create(p.client,
                p.config().addPlayersToInvite(new ArrayList<>(Arrays.asList(playerIds.split(",")))).build());
    }

    /** Accepts the last invitation received. */
    public static void accept(String playerId) {
        RemotePlayer p = get(playerId);
        Games.RealTimeMultiplayer.join(p.client, p.config().setInvitationIdToAccept(p.invitationId).build());
    }

    public static void decline(String playerId) {
        RemotePlayer p = get(playerId);
        Games.RealTimeMultiplayer.declineInvitation(p.client, p.invitationId);
    }

    public static void leave(String playerId) {
        RemotePlayer p = get(playerId);
        Games.RealTimeMultiplayer.leave(p.client, p, p.room.getRoomId());
    }

    /** Sends the text reliably to every other joined participant of the player's room. */
    public static void send(String playerId, String text) {
        RemotePlayer p = get(playerId);
        String me = p.room.getParticipantId(playerId);
        for (Participant other : p.room.getParticipants()) {
            if (!other.getParticipantId().equals(me) && other.getStatus() == Participant.STATUS_JOINED) {
                Games.RealTimeMultiplayer.sendReliableMessage(p.client, p, text.getBytes(), p.room.getRoomId(),
                        other.getParticipantId());
            }
        }
    }

    /** What the player's client was told so far, one line each. */
    public static String events(String playerId) {
        return String.join("\n", get(playerId).events);
    }

    private void event(String line, Room r) {
        if (r != null) {
            room = r;
        }
        events.add(line);
    }

    public void onConnected(Bundle connectionHint) {
        event("connected", null);
    }

    public void onConnectionSuspended(int cause) {
        event("suspended " + cause, null);
    }

    public void onRoomCreated(int statusCode, Room r) {
        event("roomCreated " + statusCode, r);
    }

    public void onJoinedRoom(int statusCode, Room r) {
        event("joinedRoom " + statusCode, r);
    }

    public void onLeftRoom(int statusCode, String roomId) {
        event("leftRoom " + statusCode, null);
    }

    public void onRoomConnected(int statusCode, Room r) {
        event("roomConnected " + statusCode, r);
    }

    public void onRoomConnecting(Room r) {
        event("roomConnecting", r);
    }

    public void onRoomAutoMatching(Room r) {
        event("roomAutoMatching", r);
    }

    public void onPeerInvitedToRoom(Room r, List<String> ids) {
        event("peerInvited " + ids, r);
    }

    public void onPeerDeclined(Room r, List<String> ids) {
        event("peerDeclined " + ids, r);
    }

    public void onPeerJoined(Room r, List<String> ids) {
        event("peerJoined " + ids, r);
    }

    public void onPeerLeft(Room r, List<String> ids) {
        event("peerLeft " + ids, r);
    }

    public void onConnectedToRoom(Room r) {
        event("connectedToRoom", r);
    }

    public void onDisconnectedFromRoom(Room r) {
        event("disconnectedFromRoom", r);
    }

    public void onPeersConnected(Room r, List<String> ids) {
        event("peersConnected " + ids, r);
    }

    public void onPeersDisconnected(Room r, List<String> ids) {
        event("peersDisconnected " + ids, r);
    }

    public void onP2PConnected(String participantId) {
        event("p2pConnected " + participantId, null);
    }

    public void onP2PDisconnected(String participantId) {
        event("p2pDisconnected " + participantId, null);
    }

    /** One character per byte (ISO-8859-1), so the line shows the bytes exactly. */
    public void onRealTimeMessageReceived(RealTimeMessage message) {
        event("message " + new String(message.getMessageData(), StandardCharsets.ISO_8859_1), null);
    }

    public void onRealTimeMessageSent(int statusCode, int tokenId, String recipientParticipantId) {
        event("sent " + statusCode, null);
    }

    public void onInvitationReceived(Invitation invitation) {
        invitationId = invitation.getInvitationId();
        event("invitation from " + invitation.getInviter().getDisplayName(), null);
    }

    public void onInvitationRemoved(String id) {
        event("invitationRemoved", null);
    }
}
