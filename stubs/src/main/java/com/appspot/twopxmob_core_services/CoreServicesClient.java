/*
 * Stand-in for what the game backend's generated API clients share: not the generated code. Each
 * call is a real HTTP request (GET or POST of the call's name, its parameters in the query) to the
 * root URL named by the system property "coreservices.rootUrl" (CoreServicesBackend.start sets it).
 */
package com.appspot.twopxmob_core_services;

import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient;
import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;

public abstract class CoreServicesClient extends AbstractGoogleJsonClient {
    public static final String ROOT_URL = "coreservices.rootUrl";

    protected CoreServicesClient(AbstractGoogleJsonClient.Builder builder) {
        super(builder);
    }

    /** Builds a client of the named API at the root URL setting. */
    protected abstract static class Builder extends AbstractGoogleJsonClient.Builder {
        protected Builder(HttpTransport transport, JsonFactory jsonFactory, HttpRequestInitializer initializer, String api) {
            super(transport, jsonFactory, System.getProperty(ROOT_URL), api + "/v1/", initializer, false);
            setApplicationName(api);
        }
    }

    /** One call; params are name/value pairs. */
    public class Call<T> extends AbstractGoogleJsonClientRequest<T> {
        protected Call(String method, String name, Class<T> responseClass, Object... params) {
            super(CoreServicesClient.this, method, name, null, responseClass);
            for (int i = 0; i < params.length; i += 2) {
                set((String) params[i], params[i + 1]);
            }
        }
    }
}
