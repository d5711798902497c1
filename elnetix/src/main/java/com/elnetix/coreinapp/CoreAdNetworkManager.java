/*
 * Wraps the Tapjoy SDK so native code can open an offer wall and be told about earned coins.
 * setActivity must precede initTapJoy, which connects to Tapjoy and installs the notifiers.
 * getFreeCoin records the native callback value and opens the offers view. The resume and pause
 * methods forward lifecycle events only after initialization has completed.
 */
package com.elnetix.coreinapp;

import android.app.Activity;

import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyEarnedPointsNotifier;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoyOffersNotifier;
import com.tapjoy.TapjoyViewNotifier;

import java.util.Hashtable;

public class CoreAdNetworkManager
{
   private static Activity activity = null;
   private static boolean isInitialized = false;
   /**
    * Zero until getFreeCoin runs; earned points reported before then reach the native side with
    * zero.
    */
   private static long freeCoinsCallbackAddr = 0;
   
   public static void setActivity(Activity activity)
   {
      CoreAdNetworkManager.activity = activity;
   }
   
   public static void initTapJoy(String appId, String secretKey)
   {
      Hashtable<String, String> flags = new Hashtable<String, String>();
      flags.put("enable_logging", "true");
      TapjoyConnect.requestTapjoyConnect(activity, appId, secretKey, flags);
      TapjoyConnect.getTapjoyConnectInstance().setEarnedPointsNotifier(new TapjoyEarnedPointsNotifier()
      {
         // Called by Tapjoy when points are earned; forwards the amount with whatever callback
         // value getFreeCoin stored most recently.
         public void earnedTapPoints(int amount)
         {
            System.out.println("************************Earned Coins : " + amount);
            nativeFreeCoinCallback(freeCoinsCallbackAddr, amount);
         }
      });
      
      TapjoyConnect.getTapjoyConnectInstance().setTapjoyViewNotifier(new TapjoyViewNotifier(){
            public void viewWillOpen(int viewType){;}
            public void viewWillClose(int viewType){;}
            public void viewDidOpen(int viewType){;}
            // After the Tapjoy view closes, the point total is queried, but the result is only
            // logged; the earned-points notifier is what reaches native code.
            public void viewDidClose(int viewType)
            {
               TapjoyConnect.getTapjoyConnectInstance().getTapPoints(new TapjoyNotifier()
               {
                  public void getUpdatePoints(String currencyName, int pointTotal)
                  {
                     System.out.println("***********Total*************Coins : " + pointTotal);
                  }
                  public void getUpdatePointsFailed(String error){;}
               });
            }});   
      // Set only after the connect call and notifiers, so lifecycle calls made earlier skip
      // Tapjoy.
      isInitialized = true;
   }
    
    public static void getFreeCoin(long callbackAddr)
    {
      // Overwritten on each call, so the latest value receives all later earned-points callbacks.
      freeCoinsCallbackAddr = callbackAddr;
      TapjoyConnect.getTapjoyConnectInstance().showOffers(new TapjoyOffersNotifier() 
      {
         public void getOffersResponse(){;}
         public void getOffersResponseFailed(String error){;}
      });
    }
   
   
   private static native void nativeFreeCoinCallback(long callbackAddr, int amount);

   public static void onResumeTapJoy()
   {
      // Guards against using the Tapjoy instance before initTapJoy has connected.
      if(isInitialized)
      {
         TapjoyConnect.getTapjoyConnectInstance().enableDisplayAdAutoRefresh(true);
         TapjoyConnect.getTapjoyConnectInstance().appResume();  
      }
   }

   public static void onPauseTapJoy()
   {
      if(isInitialized)
      {
         TapjoyConnect.getTapjoyConnectInstance().enableDisplayAdAutoRefresh(false);
         TapjoyConnect.getTapjoyConnectInstance().appPause();
      }
   }
}
