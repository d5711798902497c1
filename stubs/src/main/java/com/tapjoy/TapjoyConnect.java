// Stand-in for the Tapjoy SDK's TapjoyConnect: not the real SDK. It plays Tapjoy's server in memory:
// the offers (filled with addOffer) and the user's balance of points. The offer wall is a
// full-screen dialog on the main looper, one button per offer with its name and points; completing
// an offer credits its points and removes it; "Close" closes the wall.
package com.tapjoy;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

public final class TapjoyConnect {
    private static final int OFFER_WALL_VIEW = 0;
    private static final String CURRENCY = "Coins";
    private static final Map<String, Integer> offers = new LinkedHashMap<>();
    private static int balance;
    private static TapjoyConnect instance;

    private final Context context;
    private TapjoyEarnedPointsNotifier earnedPointsNotifier;
    private TapjoyViewNotifier viewNotifier;

    private TapjoyConnect(Context context) {
        this.context = context;
    }

    public static void addOffer(String name, int points) {
        offers.put(name, points);
    }

    /**
     * Ignores the app id, secret key and flags and contacts no server; each call replaces the
     * instance, so notifiers set on the old one are lost.
     */
    public static void requestTapjoyConnect(Context context, String appId, String secretKey, Hashtable<String, String> flags) {
        instance = new TapjoyConnect(context);
    }

    public static TapjoyConnect getTapjoyConnectInstance() {
        return instance;
    }

    public void setEarnedPointsNotifier(TapjoyEarnedPointsNotifier notifier) {
        earnedPointsNotifier = notifier;
    }

    public void setTapjoyViewNotifier(TapjoyViewNotifier notifier) {
        viewNotifier = notifier;
    }

    public void showOffers(TapjoyOffersNotifier notifier) {
        new Handler(Looper.getMainLooper()).post(() -> {
            viewNotifier.viewWillOpen(OFFER_WALL_VIEW);
            Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setBackgroundColor(0xFF2E7D32);
            TextView title = new TextView(context);
            title.setText("Earn " + CURRENCY);
            title.setTextSize(28);
            title.setTextColor(Color.WHITE);
            layout.addView(title);
            for (Map.Entry<String, Integer> offer : offers.entrySet()) {
                Button button = button(offer.getKey() + ": " + offer.getValue() + " " + CURRENCY, Color.WHITE);
                button.setOnClickListener(v -> {
                    offers.remove(offer.getKey());
                    layout.removeView(button);
                    balance += offer.getValue();
                    earnedPointsNotifier.earnedTapPoints(offer.getValue());
                });
                layout.addView(button);
            }
            Button close = button("Close", 0xFFFFEB3B);
            close.setOnClickListener(v -> {
                viewNotifier.viewWillClose(OFFER_WALL_VIEW);
                dialog.dismiss();
                viewNotifier.viewDidClose(OFFER_WALL_VIEW);
            });
            layout.addView(close);
            dialog.setContentView(layout);
            dialog.setCancelable(false);
            dialog.show();
            viewNotifier.viewDidOpen(OFFER_WALL_VIEW);
            notifier.getOffersResponse();
        });
    }

    private Button button(String text, int color) {
        Button button = new Button(context);
        button.setText(text);
        button.setTextColor(Color.BLACK);
        button.setBackgroundColor(color);
        return button;
    }

    /**
     * Answers at once, on the caller's thread, from the in-memory balance, where the real SDK asks
     * Tapjoy's server and answers later; getUpdatePointsFailed is never called.
     */
    public void getTapPoints(TapjoyNotifier notifier) {
        notifier.getUpdatePoints(CURRENCY, balance);
    }

    // No display ads and no session reporting here: these change nothing.
    public void enableDisplayAdAutoRefresh(boolean enable) {
    }

    public void appResume() {
    }

    public void appPause() {
    }
}
