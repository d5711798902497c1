package com.appspot.twopxmob_core_services.twopxmobcoreservicescrosspromotion;

import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;

import java.io.IOException;

public class Twopxmobcoreservicescrosspromotion {
    public static final class Builder {
        public Builder(HttpTransport transport, JsonFactory jsonFactory, HttpRequestInitializer initializer) {
        }

        public Twopxmobcoreservicescrosspromotion build() {
            return new Twopxmobcoreservicescrosspromotion();
        }
    }

    public RequestAds requestAds(String gamePackage, String adsPackage) {
        return new RequestAds();
    }

    public class RequestAds {
        public Void execute() throws IOException {
            return null;
        }
    }

    public ClickAds clickAds(String gamePackage, String adsPackage) {
        return new ClickAds();
    }

    public class ClickAds {
        public Void execute() throws IOException {
            return null;
        }
    }
}
