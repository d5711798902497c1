/*
 * Stand-in for Play Games' real-time multiplayer API: not the real library. Games.RealTimeMultiplayer
 * is the in-process server (RoomServer). The intents name the Play Games app's screens, which are
 * not rebuilt: their answers come back as activity results.
 */
package com.google.android.gms.games.multiplayer.realtime;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public interface RealTimeMultiplayer {
    interface ReliableMessageSentCallback {
        void onRealTimeMessageSent(int statusCode, int tokenId, String recipientParticipantId);
    }

    void create(GoogleApiClient client, RoomConfig config);

    void join(GoogleApiClient client, RoomConfig config);

    void declineInvitation(GoogleApiClient client, String invitationId);

    void leave(GoogleApiClient client, RoomUpdateListener listener, String roomId);

    int sendReliableMessage(GoogleApiClient client, ReliableMessageSentCallback callback, byte[] messageData,
            String roomId, String recipientParticipantId);

    int sendUnreliableMessage(GoogleApiClient client, byte[] messageData, String roomId, String recipientParticipantId);

    Intent getSelectOpponentsIntent(GoogleApiClient client, int minPlayers, int maxPlayers);

    Intent getWaitingRoomIntent(GoogleApiClient client, Room room, int minParticipantsToStart);
}
