package com.ironsource.mobilcore;

public interface CallbackResponse {
    enum TYPE {
        INTERSTITIAL_BACK, INTERSTITIAL_QUIT
    }

    void onConfirmation(TYPE type);
}
