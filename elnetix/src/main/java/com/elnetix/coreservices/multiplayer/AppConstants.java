/*
 * Builds client handles for the multiplayer backend API, using its own static HTTP transport and
 * JSON factory, separate from those of the same-named class in the parent package.
 */
package com.elnetix.coreservices.multiplayer;

import com.appspot.twopxmob_core_services.twopxmobcoreservicesmultiplayer.Twopxmobcoreservicesmultiplayer;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;

public class AppConstants {
    public static final JsonFactory JSON_FACTORY = new AndroidJsonFactory();
    public static final HttpTransport HTTP_TRANSPORT = AndroidHttp.newCompatibleTransport();

    public static Twopxmobcoreservicesmultiplayer getMultiplayerApiServiceHandle() {
        // A new service object is built on every call; null leaves the builder without a request
        // initializer.
        Twopxmobcoreservicesmultiplayer.Builder builder = new Twopxmobcoreservicesmultiplayer.
                Builder(AppConstants.HTTP_TRANSPORT, AppConstants.JSON_FACTORY, null);
        return builder.build();
    }
}
