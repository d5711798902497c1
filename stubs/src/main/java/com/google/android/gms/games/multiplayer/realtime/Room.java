/* Stand-in for a Play Games real-time room, as it stood when a callback was sent: not the real library. */
package com.google.android.gms.games.multiplayer.realtime;

import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;

public interface Room {
    String getRoomId();

    ArrayList<Participant> getParticipants();

    String getParticipantId(String playerId);
}
