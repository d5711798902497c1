/* Stand-in for an OAuth scope of Google Play services: not the real library; only named. */
package com.google.android.gms.common.api;

public final class Scope {
    final String uri;

    public Scope(String uri) {
        this.uri = uri;
    }
}
