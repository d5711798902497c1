// Stand-in for the AdMob SDK's InterstitialAd: not the real SDK; loaded once the main looper runs
// the load, shown as a full-screen dialog with a plain placeholder and a "Close" button.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elnetix.stubs.PlaceholderAd;

public final class InterstitialAd {
    private final Context context;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        // one placeholder serves every ad unit
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> loaded = true);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        PlaceholderAd.show(context, 0xFF1565C0, () -> listener.onAdClosed());
    }
}
