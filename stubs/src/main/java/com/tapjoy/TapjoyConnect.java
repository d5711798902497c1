package com.tapjoy;

import android.content.Context;

import java.util.Hashtable;

public final class TapjoyConnect {
    private static TapjoyConnect instance;

    public static void requestTapjoyConnect(Context context, String appId, String secretKey, Hashtable<String, String> flags) {
        instance = new TapjoyConnect();
    }

    public static TapjoyConnect getTapjoyConnectInstance() {
        return instance;
    }

    public void setEarnedPointsNotifier(TapjoyEarnedPointsNotifier notifier) {
    }

    public void setTapjoyViewNotifier(TapjoyViewNotifier notifier) {
    }

    public void showOffers(TapjoyOffersNotifier notifier) {
    }

    public void getTapPoints(TapjoyNotifier notifier) {
    }

    public void enableDisplayAdAutoRefresh(boolean enable) {
    }

    public void appResume() {
    }

    public void appPause() {
    }
}
