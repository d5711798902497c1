/*
 * Stand-in for Google Play services' API client: not the real library. connect() signs the
 * account's player in to the in-process Play Games stand-in when the device's ConnectivityManager
 * has an active network; the callbacks come through the main looper. The account is the one set
 * with setAccountName, else the device's default player, the system property games.account.
 * A client built without a Context is another device's (RemotePlayer), which is always online.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final Context context;
        private String account = System.getProperty("games.account", "player@device");
        private final List<Api> apis = new ArrayList<>();
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public Builder setAccountName(String accountName) {
            account = accountName;
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private final Builder config;
    private volatile boolean connected;

    private GoogleApiClient(Builder config) {
        this.config = config;
    }

    public void connect() {
        if (connected) {
            return;
        }
        Handler main = new Handler(Looper.getMainLooper());
        if (config.context != null) {
            ConnectivityManager cm = (ConnectivityManager) config.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = cm.getActiveNetworkInfo();
            if (network == null || !network.isConnected()) {
                ConnectionResult result = new ConnectionResult(ConnectionResult.NETWORK_ERROR);
                for (OnConnectionFailedListener l : config.failedListeners) {
                    main.post(() -> l.onConnectionFailed(result));
                }
                return;
            }
        }
        connected = true;
        for (Api api : config.apis) {
            api.connect(this, config.account);
        }
        for (ConnectionCallbacks c : config.callbacks) {
            main.post(() -> c.onConnected(null));
        }
    }

    public void disconnect() {
        if (connected) {
            connected = false;
            for (Api api : config.apis) {
                api.disconnect(this);
            }
        }
    }

    public boolean isConnected() {
        return connected;
    }
}
