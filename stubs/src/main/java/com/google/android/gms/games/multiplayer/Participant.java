/* Stand-in for a participant in a Play Games room: not the real library. */
package com.google.android.gms.games.multiplayer;

public interface Participant {
    int STATUS_INVITED = 1;
    int STATUS_JOINED = 2;
    int STATUS_DECLINED = 3;
    int STATUS_LEFT = 4;

    String getParticipantId();

    String getDisplayName();

    int getStatus();
}
