/*
 * Stand-in for an API of Google Play services: not the real library. A client connects and
 * disconnects each API it was built with (Games signs its player in and out).
 */
package com.google.android.gms.common.api;

public class Api {
    protected void connect(GoogleApiClient client, String account) {
    }

    protected void disconnect(GoogleApiClient client) {
    }
}
