/*
 * Stand-in for the backend's generated multiplayer API client: not the generated code; each call
 * is a real HTTP request (see CoreServicesClient).
 */
package com.appspot.twopxmob_core_services.twopxmobcoreservicesmultiplayer;

import com.appspot.twopxmob_core_services.CoreServicesClient;
import com.appspot.twopxmob_core_services.twopxmobcoreservicesmultiplayer.model.User;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;

public class Twopxmobcoreservicesmultiplayer extends CoreServicesClient {
    public static final class Builder extends CoreServicesClient.Builder {
        /**
         * Unlike the generated client, with its fixed default root URL, this one takes the
         * coreservices.rootUrl system property, which CoreServicesBackend.start or a test must set
         * before building.
         */
        public Builder(HttpTransport transport, JsonFactory jsonFactory, HttpRequestInitializer initializer) {
            super(transport, jsonFactory, initializer, "twopxmobcoreservicesmultiplayer");
        }

        @Override
        public Twopxmobcoreservicesmultiplayer build() {
            return new Twopxmobcoreservicesmultiplayer(this);
        }
    }

    private Twopxmobcoreservicesmultiplayer(Builder builder) {
        super(builder);
    }

    public CreateUser createUser(String gamePackage, String userId, String fullName, Long rank, Long exp, Long coins, Long win, Long lose, String platform) {
        return new CreateUser("gamePackage", gamePackage, "userId", userId, "fullName", fullName, "rank", rank, "exp", exp,
                "coins", coins, "win", win, "lose", lose, "platform", platform);
    }

    public class CreateUser extends Call<Void> {
        CreateUser(Object... params) {
            super("POST", "createUser", Void.class, params);
        }
    }

    public GetUser getUser(String gamePackage, String userId) {
        return new GetUser("gamePackage", gamePackage, "userId", userId);
    }

    public class GetUser extends Call<User> {
        GetUser(Object... params) {
            super("GET", "getUser", User.class, params);
        }
    }

    public PostRank postRank(String gamePackage, String userId, Long value) {
        return new PostRank("gamePackage", gamePackage, "userId", userId, "rank", value);
    }

    public class PostRank extends Call<Void> {
        PostRank(Object... params) {
            super("POST", "postRank", Void.class, params);
        }
    }

    public PostExp postExp(String gamePackage, String userId, Long value) {
        return new PostExp("gamePackage", gamePackage, "userId", userId, "exp", value);
    }

    public class PostExp extends Call<Void> {
        PostExp(Object... params) {
            super("POST", "postExp", Void.class, params);
        }
    }

    public PostCoins postCoins(String gamePackage, String userId, Long value) {
        return new PostCoins("gamePackage", gamePackage, "userId", userId, "coins", value);
    }

    public class PostCoins extends Call<Void> {
        PostCoins(Object... params) {
            super("POST", "postCoins", Void.class, params);
        }
    }

    public PostWin postWin(String gamePackage, String userId, Long value) {
        return new PostWin("gamePackage", gamePackage, "userId", userId, "win", value);
    }

    public class PostWin extends Call<Void> {
        PostWin(Object... params) {
            super("POST", "postWin", Void.class, params);
        }
    }

    public PostLose postLose(String gamePackage, String userId, Long value) {
        return new PostLose("gamePackage", gamePackage, "userId", userId, "lose", value);
    }

    public class PostLose extends Call<Void> {
        PostLose(Object... params) {
            super("POST", "postLose", Void.class, params);
        }
    }

    public PostUser postUser(String gamePackage, String userId, Long rank, Long exp, Long coins, Long win, Long lose) {
        return new PostUser("gamePackage", gamePackage, "userId", userId, "rank", rank, "exp", exp, "coins", coins, "win", win, "lose", lose);
    }

    public class PostUser extends Call<Void> {
        PostUser(Object... params) {
            super("POST", "postUser", Void.class, params);
        }
    }
}
