// Stand-in for the MobileCore SDK's CallbackResponse: not the real SDK; told how an interstitial ended.
package com.ironsource.mobilcore;

public interface CallbackResponse {
    enum TYPE {
        INTERSTITIAL_QUIT
    }

    void onConfirmation(TYPE type);
}
