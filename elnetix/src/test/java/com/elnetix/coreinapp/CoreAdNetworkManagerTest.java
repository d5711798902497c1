/*
 * Robolectric tests of CoreAdNetworkManager's Tapjoy wiring. A shadow records each free-coin
 * callback as "address amount". reset clears the recorded calls, the manager's isInitialized flag
 * and TapjoyConnect's instance, so each test starts uninitialized. press clicks the first view in
 * the given dialog whose text matches.
 */
package com.elnetix.coreinapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.tapjoy.TapjoyConnect;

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
@Config(shadows = CoreAdNetworkManagerTest.ShadowCoreAdNetworkManager.class)
public class CoreAdNetworkManagerTest
{
    @Implements(CoreAdNetworkManager.class)
    public static class ShadowCoreAdNetworkManager
    {
        static final List<String> calls = new ArrayList<String>();

        @Implementation
        protected static void nativeFreeCoinCallback(long callbackAddr, int amount)
        {
            calls.add(callbackAddr + " " + amount);
        }
    }

    @Before
    public void reset()
    {
        ShadowCoreAdNetworkManager.calls.clear();
        ReflectionHelpers.setStaticField(CoreAdNetworkManager.class, "isInitialized", false);
        ReflectionHelpers.setStaticField(TapjoyConnect.class, "instance", null);
    }

    static void press(Dialog dialog, String word)
    {
        ArrayList<View> found = new ArrayList<View>();
        dialog.getWindow().getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        // found.get(0) throws when nothing matches, which fails the test.
        found.get(0).performClick();
    }

    @Test
    public void freeCoinsFromACompletedOffer()
    {
        CoreAdNetworkManager.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
        CoreAdNetworkManager.initTapJoy("app-id", "secret-key");
        // The offer is worth 40 coins. getFreeCoin's 77 is the address passed back, so clicking
        // the offer records "77 40", address first and amount second.
        TapjoyConnect.addOffer("Install Puzzle Quest", 40);
        CoreAdNetworkManager.getFreeCoin(77);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog wall = ShadowDialog.getLatestDialog();

        press(wall, "Install Puzzle Quest");
        assertEquals("[77 40]", ShadowCoreAdNetworkManager.calls.toString());
        // The wall dialog stays open after an offer click and is dismissed only by "Close".
        press(wall, "Close");
        assertFalse(wall.isShowing());
    }

    @Test
    public void pauseAndResumeBeforeInitDoNothing()
    {
        // Calling pause and resume before initTapJoy must not throw; the test passes if neither
        // call fails.
        CoreAdNetworkManager.onResumeTapJoy();
        CoreAdNetworkManager.onPauseTapJoy();
    }
}
