/*
 * Runs Google Play in-app purchases of consumable products through IabHelper and reports each
 * outcome to native code. setupIAP must run first to create mHelper and store the activity. A
 * purchase chains three asynchronous steps, launchPurchaseFlow, queryInventoryAsync and
 * consumeAsync, and any failure or the final consume result calls nativeTransactionCallback with
 * the stored callback value. The callback value and SKU travel between steps in static fields, so
 * a second purchase started before the first finishes overwrites them.
 */
package com.elnetix.coreinapp;

import android.app.Activity;
import android.util.Log;

import com.elnetix.coreinapp.utils.IabHelper;
import com.elnetix.coreinapp.utils.IabResult;
import com.elnetix.coreinapp.utils.Inventory;
import com.elnetix.coreinapp.utils.Purchase;

public class CoreIAPManager
{
   /**
    * Overwritten by each buyProductByID and read by every listener in the chain.
    */
   private static long transactionCallbackAddr = 0;
   private static Activity activity = null;
   /**
    * Set from the completed purchase and read by the inventory listener to find the purchase to
    * consume.
    */
   private static String sku; 
   public static IabHelper mHelper;
   
   public static void setupIAP(Activity activity, final String base64EncodedPublicKey)
   {
      CoreIAPManager.activity = activity;
      
      // Setup is asynchronous and its result is only logged; nothing here records whether billing
      // became available.
      mHelper = new IabHelper(activity, base64EncodedPublicKey);
      mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() 
      {
         @Override
         public void onIabSetupFinished(IabResult result)
         {
            if (!result.isSuccess())
            {
                // Oh noes, there was a problem.
                Log.d("CORE_IAP", "In-app Billing setup failed: " +
                        result);
            }
            else
            {
                Log.d("CORE_IAP", "In-app Billing is set up OK");
            }
         }
      });
   }
   
   public static void buyProductByID(long callbackAddr, String productId)
   {
      transactionCallbackAddr = callbackAddr;
      // The outcome arrives later in mPurchaseFinishedListener, not as a return value.
      mHelper.launchPurchaseFlow(activity, productId, 10001, mPurchaseFinishedListener, "mypurchasetoken");
   }
    
    
    
    private static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() 
    {
      public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
      {
         if (result.isFailure())
         {
             // Handle error
             nativeTransactionCallback(transactionCallbackAddr, false, "");
             return;
         }      
         
         sku = purchase.getSku();

         // The item is consumed immediately so the same product can be bought again.
         consumeItem();
      }
    };
    
    private static void consumeItem()
    {
       // The inventory is queried to obtain the Purchase object for the stored SKU, which
       // consumeAsync needs.
       mHelper.queryInventoryAsync(mReceivedInventoryListener);
    }

   private static native void nativeTransactionCallback(long callbackAddr, boolean success, String sku);

    private static IabHelper.QueryInventoryFinishedListener mReceivedInventoryListener = new IabHelper.QueryInventoryFinishedListener()
    {
       public void onQueryInventoryFinished(IabResult result, Inventory inventory)
       {
          if (result.isFailure())
          {
             // Reports failure with the SKU already known from the purchase, even though the
             // purchase itself succeeded.
             nativeTransactionCallback(transactionCallbackAddr, false, sku);
          }
          else
          {
             mHelper.consumeAsync(inventory.getPurchase(sku), mConsumeFinishedListener);
          }
       }
    };
    
   private static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener()
   {
      public void onConsumeFinished(Purchase purchase, IabResult result)
      {
          // Success is reported only after consumption succeeds, so the native side learns of a
          // purchase only once it has been consumed.
          if(result.isSuccess())
          {
             nativeTransactionCallback(transactionCallbackAddr, true, purchase.getSku());
          }
          else
          {
             nativeTransactionCallback(transactionCallbackAddr, false, purchase.getSku());
          }
      }
   };
}
