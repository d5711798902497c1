package com.elnetix.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnetix.core.multiplayer.CoreMultiplayerActivity;
import com.elnetix.coreads.CoreAdNetwork;
import com.elnetix.coreads.IAdNetwork;
import com.elnetix.coreinapp.CoreAdNetworkManager;
import com.elnetix.coreinapp.CoreIAPManager;
import com.elnetix.coreservices.multiplayer.CoreServicesManager;
import com.elnetix.coresocial.CoreSocialManager;

/**
 * The game's activity, as a cocos2d-x game writes it: it hands itself to every part that asks for
 * an activity and hands on its life cycle and activity results. Settings: game.publicKey (the
 * game's base64 billing key) and game.bannerPosition (0 top, 1 bottom).
 */
public class GameActivity extends CoreMultiplayerActivity implements IAdNetwork {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CoreSocialManager.setActivity(this);
        CoreSocialManager.onCreate(savedInstanceState);
        CoreAdNetwork.setAdNetwork(this);
        CoreAdNetworkManager.setActivity(this);
        CoreServicesManager.setActivity(this);
        CoreIAPManager.setupIAP(this, System.getProperty("game.publicKey", ""));
    }

    @Override
    public void onStart() {
        super.onStart();
        CoreSocialManager.onStart();
    }

    @Override
    protected void onStop() {
        CoreSocialManager.onStop();
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CoreSocialManager.onResume();
        CoreAdNetworkManager.onResumeTapJoy();
    }

    @Override
    protected void onPause() {
        CoreAdNetworkManager.onPauseTapJoy();
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        CoreSocialManager.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A purchase result is the billing helper's alone.
        if (CoreIAPManager.mHelper.handleActivityResult(requestCode, resultCode, data))
            return;
        super.onActivityResult(requestCode, resultCode, data);
        CoreSocialManager.onActivityResult(requestCode, resultCode, data);
    }

    public int getBannerPosition() {
        return Integer.getInteger("game.bannerPosition", CoreAdNetwork.BANNER_POSITION_BOTTOM);
    }

    public Activity getActivity() {
        return this;
    }
}
