/*
 * Robolectric tests of CoreAdNetwork's banner and interstitial handling. A shadow replaces the two
 * native interstitial callbacks with recorders, so each test asserts the exact sequence of
 * callback arguments. reset clears CoreAdNetwork's static ads and MobileCore's interstitialReady
 * flag before each test. start installs an IAdNetwork that supplies a fresh activity and a banner
 * position, idle runs queued main-looper work, and press clicks the first view in the latest
 * dialog whose text matches.
 */
package com.elnetix.coreads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.ads.AdView;
import com.ironsource.mobilcore.MobileCore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CoreAdNetworkTest.ShadowCoreAdNetwork.class)
public class CoreAdNetworkTest
{
    @Implements(CoreAdNetwork.class)
    public static class ShadowCoreAdNetwork
    {
        /**
         * Static so the static shadow methods can append to it; entries keep call order and are
         * cleared in reset.
         */
        static final List<String> calls = new ArrayList<String>();

        @Implementation
        protected static void nativeInterstitialAdDiplayedCallback(long cb, boolean success)
        {
            calls.add("displayed " + cb + " " + success);
        }

        @Implementation
        protected static void nativeInterstitialAdClosedCallback(long cb)
        {
            calls.add("closed " + cb);
        }
    }

    @Before
    public void reset()
    {
        ShadowCoreAdNetwork.calls.clear();
        // These are statics, so without the reset a loaded ad or readiness flag from an earlier
        // test would carry over.
        CoreAdNetwork.interstitialAd = null;
        CoreAdNetwork.adView = null;
        ReflectionHelpers.setStaticField(MobileCore.class, "interstitialReady", false);
    }

    static Activity start(final int bannerPosition)
    {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CoreAdNetwork.setAdNetwork(new IAdNetwork()
        {
            public int getBannerPosition() { return bannerPosition; }
            public Activity getActivity() { return activity; }
        });
        return activity;
    }

    static void idle()
    {
        // Work posted during initAd, such as creating the banner or loading the AdMob
        // interstitial, runs only when the main looper is idled. Tests that skip this leave the
        // interstitial unloaded.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void press(String word)
    {
        ArrayList<View> found = new ArrayList<View>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        // found.get(0) throws when no view shows the word, which fails the test.
        found.get(0).performClick();
    }

    @Test
    public void bannerAtTheBannerPositionThenShownAndHidden()
    {
        // Checks both positions in one test, with start creating a new activity each round.
        for (int position : new int[] {CoreAdNetwork.BANNER_POSITION_TOP, CoreAdNetwork.BANNER_POSITION_BOTTOM})
        {
            Activity activity = start(position);
            // In the interstitial tests the last three numbers return as callback values: the
            // first appears in the displayed callback and the third in the closed one.
            CoreAdNetwork.initAd("banner-id", null, null, 1, 2, 3);
            idle();
            View content = activity.findViewById(android.R.id.content);
            AdView adView = CoreAdNetwork.adView;
            int[] contentAt = new int[2], adAt = new int[2];
            content.getLocationInWindow(contentAt);
            adView.getLocationInWindow(adAt);
            assertTrue(adView.getHeight() > 0);
            // At the top, the ad's top edge equals the content's top edge. At the bottom, the
            // bottom edges match: contentAt[1] + content height equals adAt[1] + ad height.
            if (position == CoreAdNetwork.BANNER_POSITION_TOP)
                assertEquals(contentAt[1], adAt[1]);
            else
                assertEquals(contentAt[1] + content.getHeight(), adAt[1] + adView.getHeight());

            CoreAdNetwork.hideBannerAd();
            assertEquals(View.GONE, adView.getVisibility());
            CoreAdNetwork.showBannerAd();
            assertEquals(View.VISIBLE, adView.getVisibility());
        }
    }

    @Test
    public void showAndHideWithoutABannerId()
    {
        start(CoreAdNetwork.BANNER_POSITION_BOTTOM);
        // With an empty banner id no ad view is created, and show and hide must still return
        // without failing.
        CoreAdNetwork.initAd("", null, null, 1, 2, 3);
        idle();
        CoreAdNetwork.showBannerAd();
        CoreAdNetwork.hideBannerAd();
        assertNull(CoreAdNetwork.adView);
    }

    @Test
    public void admobInterstitialShownClosedAndTheNextOneLoaded()
    {
        start(CoreAdNetwork.BANNER_POSITION_BOTTOM);
        CoreAdNetwork.initAd(null, "interstitial-id", "mc-id", 1, 2, 3);
        idle();
        // The idle above let the AdMob interstitial load, so it is shown first: "displayed 1 true"
        // is recorded, it is no longer loaded, and MobileCore's readiness is left alone.
        CoreAdNetwork.showInterstitialAd();
        assertEquals("[displayed 1 true]", ShadowCoreAdNetwork.calls.toString());
        assertFalse(CoreAdNetwork.interstitialAd.isLoaded());
        assertTrue(MobileCore.isInterstitialReady());

        // Closing records the third number, 3. After idling, the next AdMob interstitial has
        // loaded.
        press("Close");
        assertEquals("[displayed 1 true, closed 3]", ShadowCoreAdNetwork.calls.toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        idle();
        assertTrue(CoreAdNetwork.interstitialAd.isLoaded());
    }

    @Test
    public void mobileCoreInterstitialWhenAdmobIsNotLoaded()
    {
        start(CoreAdNetwork.BANNER_POSITION_BOTTOM);
        CoreAdNetwork.initAd(null, "interstitial-id", "mc-id", 4, 5, 6);
        // No idle after initAd, so AdMob is not loaded and MobileCore is shown instead. It stays
        // not ready until the close, and then it is ready again.
        CoreAdNetwork.showInterstitialAd();
        assertEquals("[displayed 4 true]", ShadowCoreAdNetwork.calls.toString());
        assertFalse(MobileCore.isInterstitialReady());

        press("Close");
        assertEquals("[displayed 4 true, closed 6]", ShadowCoreAdNetwork.calls.toString());
        assertTrue(MobileCore.isInterstitialReady());
    }

    @Test
    public void noInterstitialWhenNeitherIsReady()
    {
        start(CoreAdNetwork.BANNER_POSITION_BOTTOM);
        // With a null MobileCore id and no idle, neither source is ready. The displayed callback
        // reports false and no close is recorded.
        CoreAdNetwork.initAd(null, "interstitial-id", null, 7, 8, 9);
        CoreAdNetwork.showInterstitialAd();
        assertEquals("[displayed 7 false]", ShadowCoreAdNetwork.calls.toString());
    }
}
