/*
 * Connects to the in-app billing service by binding to it and checking that "inapp" billing is
 * supported at API version 3. The service is kept in mService only when that check returns OK, and
 * until then the purchase, inventory and consume calls report NOT_SET_UP. launchPurchaseFlow
 * stores a request code and a listener before starting the buy intent, and handleActivityResult
 * uses that pair to match the returned activity result, verify its signature and report it.
 * Inventory listing and consumption each run on a new background thread. Every listener is invoked
 * through a Handler on the main looper.
 */
package com.elnetix.coreinapp.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

// Talks to the Play Store's in-app billing service (version 3). Listeners run on the UI thread.
public class IabHelper {
    /**
     * Codes as the service returns them. IabResult.isSuccess compares only against
     * BILLING_RESPONSE_RESULT_OK, so every other value counts as a failure, including the helper's
     * negative codes below.
     */
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    // the helper's own failures
    static final int IABHELPER_NOT_SET_UP = -1;
    static final int IABHELPER_VERIFICATION_FAILED = -2;

    /**
     * One shared result is returned whenever mService is null; IabResult has only final fields, so
     * a single instance serves every caller.
     */
    private static final IabResult NOT_SET_UP = new IabResult(IABHELPER_NOT_SET_UP, "In-app billing is not set up");
    private static final String TAG = "IabHelper";
    /**
     * Passed as the version argument of every service call.
     */
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private final Context mContext;
    private final String mPublicKey;
    /**
     * All listener calls are posted here, so results produced on the background threads of
     * queryInventoryAsync and consumeAsync reach listeners on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Also cleared by onServiceDisconnected; launchPurchaseFlow, queryInventoryAsync and
     * consumeAsync check it for null before using it.
     */
    private IInAppBillingService mService; // set once set-up succeeded
    /**
     * Set together with mPurchaseListener by launchPurchaseFlow and read by handleActivityResult.
     * A non-null mPurchaseListener marks a purchase as pending, and a second launch overwrites the
     * first one's pair.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context context, String base64PublicKey) {
        // The application context is kept rather than the caller's context; bindService and
        // getPackageName go through it.
        mContext = context.getApplicationContext();
        mPublicKey = base64PublicKey;
    }

    /**
     * The outcome arrives either later through onServiceConnected or at once when bindService
     * returns false. In both cases it is reported through setupFinished.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // setPackage makes the intent explicit to that package; the tests register their fake
        // service for exactly this action and package.
        intent.setPackage("com.android.vending");
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                IInAppBillingService service = IInAppBillingService.Stub.asInterface(binder);
                // Defaults to BILLING_UNAVAILABLE (3), so a null binder skips the service call and
                // is reported as unavailable.
                int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
                try {
                    if (service != null) { // null when nothing answers the bind (as under Robolectric)
                        response = service.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    }
                } catch (RemoteException e) {
                    // A remote failure becomes ERROR (6). setupFinished picks its message by code
                    // alone, so this is also reported as "In-app billing unavailable".
                    response = BILLING_RESPONSE_RESULT_ERROR;
                }
                // The service is kept only on OK, so a connected service that does not support
                // "inapp" billing leaves the helper not set up.
                if (response == BILLING_RESPONSE_RESULT_OK) {
                    mService = service;
                }
                setupFinished(listener, response);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // After a disconnect the public calls report NOT_SET_UP until onServiceConnected
                // runs again and stores a service.
                mService = null;
            }
        };
        if (!mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE)) { // no billing service on the device
            // When the bind fails the ServiceConnection never fires, so this is the only report
            // the listener gets.
            setupFinished(listener, BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
        }
    }

    private void setupFinished(final OnIabSetupFinishedListener listener, int response) {
        // The message depends only on the code: 0 gives "Setup successful", and any other code (3,
        // 6 or whatever isBillingSupported returned) gives "In-app billing unavailable".
        final IabResult result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                ? "Setup successful" : "In-app billing unavailable");
        // The call is posted even on the synchronous bind-failure path, so the listener runs on
        // the main thread after startSetup has returned.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(result);
            }
        });
    }

    /**
     * Asks the service for a buy intent for sku, with extraData as the last argument of
     * getBuyIntent, and starts it for a result on the given activity. Failures before the intent
     * starts are reported straight to the listener; the purchase outcome comes later through
     * handleActivityResult.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        if (mService == null) {
            purchaseFinished(listener, NOT_SET_UP, null);
            return;
        }
        try {
            Bundle buy = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            // responseCode also accepts a null bundle and returns ERROR for it, so a missing reply
            // is reported as "Unable to buy".
            int response = responseCode(buy);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                purchaseFinished(listener, new IabResult(response, "Unable to buy " + sku), null);
                return;
            }
            PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
            // Stored before the intent starts, so handleActivityResult can recognise the result
            // when it comes back.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            // The result comes back through the activity's onActivityResult, which must pass it to
            // handleActivityResult.
            activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (RemoteException | IntentSender.SendIntentException e) {
            // Cleared so handleActivityResult ignores any result for this request code, because
            // the failure is reported here.
            mPurchaseListener = null;
            purchaseFinished(listener, new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Unable to buy " + sku + ": " + e), null);
        }
    }

    // The game's activity hands its activity results here; true when the result was the purchase's.
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false with no side effects for other request codes, or when no purchase is
        // pending, so the caller can handle its own activity results.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // The listener is taken and cleared before reporting, so a purchase is reported at most
        // once.
        mPurchaseListener = null;
        int response = data == null ? BILLING_RESPONSE_RESULT_ERROR : responseCode(data.getExtras());
        // resultCode is checked before the response code. For example, RESULT_CANCELED with null
        // data sets response to ERROR but is still reported as USER_CANCELED (1), "Purchase
        // cancelled".
        if (resultCode != Activity.RESULT_OK) {
            purchaseFinished(listener, new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Purchase cancelled"), null);
        } else if (response != BILLING_RESPONSE_RESULT_OK) {
            purchaseFinished(listener, new IabResult(response, "Purchase failed"), null);
        } else {
            // Even when the service reports OK, a purchase whose signature fails verification is
            // reported as VERIFICATION_FAILED (-2) with a null purchase.
            Purchase purchase = verifiedPurchase(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
            purchaseFinished(listener, purchase == null
                    ? new IabResult(IABHELPER_VERIFICATION_FAILED, "Purchase signature verification failed")
                    : new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchase successful"), purchase);
        }
        return true;
    }

    private void purchaseFinished(final OnIabPurchaseFinishedListener listener, final IabResult result, final Purchase purchase) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabPurchaseFinished(result, purchase);
            }
        });
    }

    /**
     * Lists owned items page by page. The first getPurchases call passes a null continuation
     * token, and each later call passes the token from the previous page. Purchases whose
     * signatures do not verify are left out of the inventory.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays NOT_SET_UP when mService is null and the loop never runs.
                IabResult result = NOT_SET_UP;
                Inventory inventory = new Inventory();
                try {
                    String continuation = null;
                    // The loop also ends if mService is cleared by a disconnect between pages.
                    while (mService != null) {
                        Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continuation);
                        int response = responseCode(owned);
                        // Replaced on every page, so the last page's code decides the overall
                        // outcome.
                        result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Inventory listed" : "Unable to list purchases");
                        if (result.isFailure()) {
                            break;
                        }
                        ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                        ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                        // Pairs each purchase with the signature at the same index of the parallel
                        // lists.
                        for (int i = 0; i < data.size(); i++) {
                            Purchase purchase = verifiedPurchase(data.get(i), signatures.get(i));
                            if (purchase != null) {
                                inventory.addPurchase(purchase);
                            }
                        }
                        // A non-null token means more pages remain and is sent with the next
                        // request; null ends the loop.
                        continuation = owned.getString("INAPP_CONTINUATION_TOKEN");
                        if (continuation == null) {
                            break;
                        }
                    }
                } catch (RemoteException e) {
                    result = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Unable to list purchases: " + e);
                }
                final IabResult finalResult = result;
                // On failure the listener gets a null inventory, even if earlier pages had already
                // added purchases.
                final Inventory finalInventory = result.isSuccess() ? inventory : null;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(finalResult, finalInventory);
                    }
                });
            }
        }).start();
    }

    /**
     * Sends the purchase's token to consumePurchase on a new thread. The service returns a plain
     * int code here rather than a bundle.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays NOT_SET_UP when mService is null.
                IabResult result = NOT_SET_UP;
                try {
                    if (mService != null) {
                        int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.mToken);
                        result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                                ? "Consumed " + purchase.getSku() : "Unable to consume " + purchase.getSku());
                    }
                } catch (RemoteException e) {
                    result = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Unable to consume " + purchase.getSku() + ": " + e);
                }
                final IabResult finalResult = result;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, finalResult);
                    }
                });
            }
        }).start();
    }

    // The service's bundles carry RESPONSE_CODE as an Integer or a Long.
    private static int responseCode(Bundle bundle) {
        // A null bundle, a missing key or a non-numeric value all give ERROR (6); for example, a
        // Long 0 gives 0, which is OK.
        Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
        return code instanceof Number ? ((Number) code).intValue() : BILLING_RESPONSE_RESULT_ERROR;
    }

    // A purchase counts only when its signature verifies against the game's public key (SHA1withRSA).
    private Purchase verifiedPurchase(String json, String signature) {
        try {
            // The key is rebuilt from mPublicKey on every call: Base64 text is decoded to X.509
            // SubjectPublicKeyInfo bytes and turned into an RSA public key.
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mPublicKey, Base64.DEFAULT))));
            // The UTF-8 bytes of the JSON exactly as received are what get verified, so the string
            // must not be re-encoded before this call.
            verifier.update(json.getBytes("UTF-8"));
            if (verifier.verify(Base64.decode(signature, Base64.DEFAULT))) {
                // Purchase throws JSONException when productId or purchaseToken is missing; the
                // catch below turns that into null, so a signed but malformed purchase is rejected
                // too.
                return new Purchase(json);
            }
            Log.w(TAG, "Purchase signature does not verify");
        } catch (Exception e) { // no or bad key, data or signature
            Log.w(TAG, "Purchase not verified: " + e);
        }
        // null tells both callers that the purchase is rejected.
        return null;
    }
}
