// Stand-in for the MobileCore ad SDK: not the real SDK; an interstitial is ready once init has run,
// shows as a full-screen dialog with a plain placeholder and a "Close" button, and the next one
// is ready once it is closed.
package com.ironsource.mobilcore;

import android.app.Activity;

import com.elnetix.stubs.PlaceholderAd;

import java.util.Arrays;

public final class MobileCore {
    private static boolean interstitialReady;

    public enum LOG_TYPE {
        PRODUCTION
    }

    public enum AD_UNITS {
        INTERSTITIAL
    }

    public static void init(Activity activity, String devHash, LOG_TYPE logType, AD_UNITS... adUnits) {
        interstitialReady |= Arrays.asList(adUnits).contains(AD_UNITS.INTERSTITIAL);
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    public static void showInterstitial(Activity activity, CallbackResponse callback) {
        if (!interstitialReady) {
            return;
        }
        interstitialReady = false;
        PlaceholderAd.show(activity, 0xFF6A1B9A, () -> {
            interstitialReady = true;
            callback.onConfirmation(CallbackResponse.TYPE.INTERSTITIAL_QUIT);
        });
    }
}
