// Stand-in for the AdMob SDK's AdListener: not the real SDK; told when an interstitial is closed.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
