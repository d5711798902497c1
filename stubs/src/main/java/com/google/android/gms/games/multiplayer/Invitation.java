/*
 * Stand-in for a Play Games invitation: not the real library. Parcelable only so that it can go
 * into a Bundle in this process.
 */
package com.google.android.gms.games.multiplayer;

import android.os.Parcelable;

public interface Invitation extends Parcelable {
    String getInvitationId();

    Participant getInviter();
}
