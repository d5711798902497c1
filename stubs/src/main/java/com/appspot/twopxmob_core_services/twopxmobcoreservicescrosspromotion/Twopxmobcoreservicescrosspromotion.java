/*
 * Stand-in for the backend's generated cross-promotion API client: not the generated code; each
 * call is a real HTTP request (see CoreServicesClient).
 */
package com.appspot.twopxmob_core_services.twopxmobcoreservicescrosspromotion;

import com.appspot.twopxmob_core_services.CoreServicesClient;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;

public class Twopxmobcoreservicescrosspromotion extends CoreServicesClient {
    public static final class Builder extends CoreServicesClient.Builder {
        /**
         * Unlike the generated client, with its fixed default root URL, this one takes the
         * coreservices.rootUrl system property, which CoreServicesBackend.start or a test must set
         * first.
         */
        public Builder(HttpTransport transport, JsonFactory jsonFactory, HttpRequestInitializer initializer) {
            super(transport, jsonFactory, initializer, "twopxmobcoreservicescrosspromotion");
        }

        @Override
        public Twopxmobcoreservicescrosspromotion build() {
            return new Twopxmobcoreservicescrosspromotion(this);
        }
    }

    private Twopxmobcoreservicescrosspromotion(Builder builder) {
        super(builder);
    }

    public RequestAds requestAds(String gamePackage, String adsPackage) {
        return new RequestAds("gamePackage", gamePackage, "adsPackage", adsPackage);
    }

    public class RequestAds extends Call<Void> {
        RequestAds(Object... params) {
            super("POST", "requestAds", Void.class, params);
        }
    }

    public ClickAds clickAds(String gamePackage, String adsPackage) {
        return new ClickAds("gamePackage", gamePackage, "adsPackage", adsPackage);
    }

    public class ClickAds extends Call<Void> {
        ClickAds(Object... params) {
            super("POST", "clickAds", Void.class, params);
        }
    }
}
