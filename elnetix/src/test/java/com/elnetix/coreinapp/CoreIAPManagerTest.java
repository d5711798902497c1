/*
 * Robolectric tests of CoreIAPManager running over IabHelper. A shadow records each transaction
 * callback as "address success sku". setUp uses a CA certificate's public key from the JDK's
 * cacerts as the billing key, so no signature made here verifies and a purchase can only end
 * false. setUpWithBillingService registers UnpaidBilling for the billing bind intent, so setup
 * succeeds and a purchase starts.
 */
package com.elnetix.coreinapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CoreIAPManagerTest.ShadowCoreIAPManager.class)
public class CoreIAPManagerTest {
    @Implements(CoreIAPManager.class)
    public static class ShadowCoreIAPManager {
        /**
         * "7 false " ends in a space because the failure callback carries an empty SKU.
         */
        static final List<String> calls = new ArrayList<>();

        @Implementation
        protected static void nativeTransactionCallback(long callbackAddr, boolean success, String sku) {
            calls.add(callbackAddr + " " + success + " " + sku);
        }
    }

    // A billing service that answers unpaid: billing supported, a buy intent, nothing owned.
    static class UnpaidBilling extends IInAppBillingService.Stub {
        Activity activity;

        public int isBillingSupported(int apiVersion, String packageName, String type) {
            // 0 is OK, so IabHelper keeps this service as set up.
            return 0;
        }

        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            Bundle buy = new Bundle();
            buy.putInt("RESPONSE_CODE", 0);
            // Needs activity to be set first; setUpWithBillingService assigns it before binding.
            buy.putParcelable("BUY_INTENT", PendingIntent.getActivity(activity, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
            return buy;
        }

        /**
         * Puts no continuation token in the bundle, so IabHelper stops after this one page.
         */
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuation) {
            Bundle owned = new Bundle();
            owned.putInt("RESPONSE_CODE", 0);
            owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
            owned.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
            return owned;
        }

        public int consumePurchase(int apiVersion, String packageName, String token) {
            return 8; // item not owned
        }
    }

    private Activity activity;
    private String publicKey; // a certificate authority's key from the JDK: no one here can sign for it

    @Before
    public void setUp() throws Exception {
        ShadowCoreIAPManager.calls.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        KeyStore cacerts = KeyStore.getInstance(KeyStore.getDefaultType());
        // The file is read from the running JDK's lib/security directory; a null password loads it
        // without an integrity check.
        try (InputStream in = new FileInputStream(System.getProperty("java.home") + "/lib/security/cacerts")) {
            cacerts.load(in, null);
        }
        // The key is taken from whichever alias comes first and encoded with NO_WRAP. IabHelper
        // decodes it with Base64.DEFAULT, which accepts that form.
        publicKey = Base64.encodeToString(cacerts.getCertificate(Collections.list(cacerts.aliases()).get(0))
                .getPublicKey().getEncoded(), Base64.NO_WRAP);
    }

    private void setUpWithBillingService() {
        UnpaidBilling billing = new UnpaidBilling();
        billing.activity = activity;
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // bindService for this exact action and package now connects to billing. Without this
        // registration, as in the first test, setup ends with the "unavailable" message.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName("com.android.vending", "Billing"), billing);
        CoreIAPManager.setupIAP(activity, publicKey);
        shadowOf(Looper.getMainLooper()).idle();
        // The first CORE_IAP log entry is the setup outcome.
        assertEquals("In-app Billing is set up OK", ShadowLog.getLogsForTag("CORE_IAP").get(0).msg);
        CoreIAPManager.buyProductByID(7, "coins");
        // The test expects the buy intent to have been started with request code 10001, which the
        // later tests pass back to handleActivityResult.
        assertEquals(10001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
    }

    @Test
    public void noBillingServiceSetupFailsAndPurchaseEndsFalse() {
        CoreIAPManager.setupIAP(activity, publicKey);
        shadowOf(Looper.getMainLooper()).idle();
        String log = ShadowLog.getLogsForTag("CORE_IAP").get(0).msg;
        assertTrue(log, log.startsWith("In-app Billing setup failed") && log.contains("unavailable"));

        CoreIAPManager.buyProductByID(7, "coins");
        shadowOf(Looper.getMainLooper()).idle();
        // Setup failed, so IabHelper reports NOT_SET_UP and the manager's callback gets address 7,
        // false and an empty SKU once the looper is idled.
        assertEquals(Arrays.asList("7 false "), ShadowCoreIAPManager.calls);
    }

    @Test
    public void cancelledPurchaseEndsFalse() {
        setUpWithBillingService();
        // Returns true because the request code matches and a purchase is pending. The cancelled
        // result becomes USER_CANCELED even though data is null.
        assertTrue(CoreIAPManager.mHelper.handleActivityResult(10001, Activity.RESULT_CANCELED, null));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("7 false "), ShadowCoreIAPManager.calls);
    }

    @Test
    public void purchaseWithSignatureNotVerifyingIsRefused() {
        setUpWithBillingService();
        // The service reports OK, but the blank 128-byte signature cannot verify against the test
        // key, so IabHelper reports VERIFICATION_FAILED and the callback gets false.
        Intent data = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"coins\",\"purchaseToken\":\"t\"}")
                .putExtra("INAPP_DATA_SIGNATURE", Base64.encodeToString(new byte[128], Base64.NO_WRAP));
        assertTrue(CoreIAPManager.mHelper.handleActivityResult(10001, Activity.RESULT_OK, data));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("7 false "), ShadowCoreIAPManager.calls);
    }
}
