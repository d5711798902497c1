/*
 * Bridges native code to AdMob banner and interstitial ads, with MobileCore interstitials as a
 * fallback. setAdNetwork must be called before any other method, because each one reaches the
 * Activity through the stored IAdNetwork. initAd stores the three callback values, then for each
 * non-empty id builds the banner, prepares an interstitial, or starts MobileCore, posting view and
 * load work to the UI thread. showInterstitialAd picks whichever provider is ready and reports the
 * outcome through the two native methods, passing the stored values back unchanged.
 */
package com.elnetix.coreads;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.ironsource.mobilcore.CallbackResponse;
import com.ironsource.mobilcore.MobileCore;

public class CoreAdNetwork
{
	/**
	 * Set by setAdNetwork; every method dereferences it without a null check, so it must be set
	 * before initAd or any show or hide call.
	 */
	static IAdNetwork adNetwork;
	public static final int BANNER_POSITION_TOP = 0;
	public static final int BANNER_POSITION_BOTTOM = 1;
    /**
     * Values supplied by the native side through initAd and handed back untouched to the native
     * methods; they stay zero until initAd runs.
     */
    static long interstitialAdDisplayedCallback = 0;
    static long interstitialAdClosedCallback = 0;
    static long interstitialAdClickedCallback = 0;
    /**
     * Created on the UI thread inside initAd only when a banner id is given; it stays null
     * otherwise, which showBannerAd and hideBannerAd tolerate.
     */
    static AdView adView;
    /**
     * Created in initAd when an interstitial id is given, and loaded again after each close.
     */
    static InterstitialAd interstitialAd;
    
    public static void setAdNetwork(IAdNetwork adNetwork)
    {
        CoreAdNetwork.adNetwork = adNetwork;
    }
    
    public static void initAd(final String admobBannerId, final String admobInterstitialId, final String mcId, long adDisplayedCb, long adClickedCb, long adClosedCb)
    {
       Log.i("CORE_AD", "INIT AD");
        
        interstitialAdDisplayedCallback = adDisplayedCb;
        interstitialAdClickedCallback = adClickedCb;
        interstitialAdClosedCallback = adClosedCb;
        // A null or empty id skips the banner entirely, leaving adView null.
        if(admobBannerId != null && !admobBannerId.isEmpty())
        {
            adNetwork.getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run() 
                {
                    // The banner is wrapped in its own RelativeLayout so the ALIGN_PARENT rule
                    // positions it inside that wrapper, which addContentView then lays over the
                    // activity's existing content rather than replacing it.
                    RelativeLayout relativeLayout = new RelativeLayout(adNetwork.getActivity());
                    
                    RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    
                    
                    
                    // Any position other than BOTTOM, including values outside the two constants,
                    // aligns the banner to the top.
                    if (adNetwork.getBannerPosition() == BANNER_POSITION_BOTTOM)
                    {
                        adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    }
                    else
                        adParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    adView = new AdView(adNetwork.getActivity());
                    adView.setAdSize(AdSize.SMART_BANNER);
                    adView.setAdUnitId(admobBannerId);
                    // AdMob treats requests from the emulator and the listed devices as test
                    // requests.
                    AdRequest adRequest = new AdRequest.Builder()
                            .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                            .addTestDevice("A35A2E3B5B87BEE2269B09F8F7DEC3D7")
                            .addTestDevice("4BE69CDE0A373A0AD6A4B459BBB972CB")
                            .addTestDevice("E89EDE57BF446F1CDC8AFC80CD21F9DA")
                            .build();
                    adView.setLayoutParams(adParams);
                    adView.loadAd(adRequest);
                    adView.setBackgroundColor(Color.BLACK);
                    adView.setBackgroundColor(Color.TRANSPARENT);
                    relativeLayout.addView(adView, adParams);
                    adNetwork.getActivity().addContentView(relativeLayout, adParams);
                }
            });
        }
        if(admobInterstitialId != null && !admobInterstitialId.isEmpty())
        {
        	// The ad object is created on the calling thread, while its first load is posted to
        	// the UI thread below.
        	interstitialAd = new InterstitialAd(adNetwork.getActivity());
        	if (interstitialAd != null)
            {
        		interstitialAd.setAdUnitId(admobInterstitialId);
        		// An AdMob interstitial can be shown only once per load, so after notifying the
        		// native side the close handler requests a fresh ad for the next show.
        		interstitialAd.setAdListener(new AdListener()
                {
        			@Override
        			public void onAdClosed()
        			{
        				adNetwork.getActivity().runOnUiThread(new Runnable(){

						@Override
						public void run()
						{
							Log.i("CORE_AD", "ON ADMOB INTERSTITIAL AD CLOSED");
		    				nativeInterstitialAdClosedCallback(interstitialAdClosedCallback);
		    				
		    				// Load the next interstitial right after this one is closed
		    				AdRequest wallAdRequest = new AdRequest.Builder()
		    				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
		    				.addTestDevice("A35A2E3B5B87BEE2269B09F8F7DEC3D7")
							.addTestDevice("4BE69CDE0A373A0AD6A4B459BBB972CB")
							.addTestDevice("E89EDE57BF446F1CDC8AFC80CD21F9DA")
		    				.build();
		    				interstitialAd.loadAd(wallAdRequest);
						}});
        			}
                });
                // Until this first load completes, isLoaded is false and showInterstitialAd falls
                // back to MobileCore or reports failure.
                adNetwork.getActivity().runOnUiThread(new Runnable(){

    				@Override
    				public void run()
    				{
    					AdRequest wallAdRequest = new AdRequest.Builder()
                        .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                        .addTestDevice("A35A2E3B5B87BEE2269B09F8F7DEC3D7")
						.addTestDevice("4BE69CDE0A373A0AD6A4B459BBB972CB")
						.addTestDevice("E89EDE57BF446F1CDC8AFC80CD21F9DA")
                        .build();
        				interstitialAd.loadAd(wallAdRequest);
    				}});
            }	
        }
        
        // MobileCore is started only when its id is non-empty, and only for the interstitial ad
        // unit.
        if(mcId != null && !mcId.isEmpty())
        {
            adNetwork.getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run() 
                {
                    MobileCore.init(adNetwork.getActivity(), mcId, MobileCore.LOG_TYPE.PRODUCTION, new MobileCore.AD_UNITS[]{MobileCore.AD_UNITS.INTERSTITIAL});
                }
            });
        }
    }
    
    /**
     * Views may only be touched on the UI thread, so the change is posted there; it does nothing
     * when no banner was created.
     */
    public static void showBannerAd()
    {
        adNetwork.getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run() 
            {
                Log.i("CORE_AD", "SHOW BANNER AD");
                if (adView != null)
                    adView.setVisibility(View.VISIBLE);
            }
        });
        
    }
    
    /**
     * GONE rather than INVISIBLE, so the hidden banner takes no layout space.
     */
    public static void hideBannerAd()
    {
        adNetwork.getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run() 
            {
                Log.i("CORE_AD", "HIDE BANNER AD");
                if (adView != null)
                    adView.setVisibility(View.GONE);
            }
        });
        
    }
    
    /**
     * The displayed callback fires right after show is requested, not when the ad is confirmed on
     * screen; the closed callback comes later, from the AdMob listener set in initAd or from the
     * MobileCore confirmation below.
     */
    public static void showInterstitialAd()
    {
        adNetwork.getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run() 
            {
                // AdMob first, MobileCore as fallback
                if (interstitialAd != null && interstitialAd.isLoaded())
                {
                	interstitialAd.show();
                    nativeInterstitialAdDiplayedCallback(interstitialAdDisplayedCallback, true);
                    Log.i("CORE_AD", "SHOW ADMOB INTERSTITIAL AD");
                }
                else if (MobileCore.isInterstitialReady())
                {
                    Log.i("CORE_AD", "SHOW MC INTERSTITIAL AD");
                    MobileCore.showInterstitial(adNetwork.getActivity(), new CallbackResponse() 
                    {
                        @Override
                        public void onConfirmation(TYPE type)
                        {
                        	// The native close callback is posted to the UI thread, the same
                        	// thread the AdMob close path uses.
                        	adNetwork.getActivity().runOnUiThread(new Runnable()
							{						
								@Override
								public void run()
								{
									nativeInterstitialAdClosedCallback(interstitialAdClosedCallback);
									Log.i("CORE_AD", "ON MC INTERSTITIAL AD CLOSED");
								}
							});
                        }
                    });
                    nativeInterstitialAdDiplayedCallback(interstitialAdDisplayedCallback, true);
                }
                else
                {
                    Log.i("CORE_AD", "NO INTERSTITIAL AD DISPLAYED");
                    // false tells the native side nothing was shown; no closed callback follows in
                    // this branch.
                    nativeInterstitialAdDiplayedCallback(interstitialAdDisplayedCallback, false);  
                }
            }
        });
    }
    
    static native void nativeInterstitialAdDiplayedCallback(long cb, boolean success);
    
    static native void nativeInterstitialAdClosedCallback(long cb);
}
