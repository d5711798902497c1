package com.appspot.twopxmob_core_services.twopxmobcoreservicesmultiplayer;

import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;

import java.io.IOException;

public class Twopxmobcoreservicesmultiplayer {
    public static final class Builder {
        public Builder(HttpTransport transport, JsonFactory jsonFactory, HttpRequestInitializer initializer) {
        }

        public Twopxmobcoreservicesmultiplayer build() {
            return new Twopxmobcoreservicesmultiplayer();
        }
    }

    public CreateUser createUser(String gamePackage, String userId, String fullName, Long rank, Long exp, Long coins, Long win, Long lose, String platform) {
        return new CreateUser();
    }

    public class CreateUser {
        public Void execute() throws IOException {
            return null;
        }
    }

    public GetUser getUser(String gamePackage, String userId) {
        return new GetUser();
    }

    public class GetUser {
        public com.appspot.twopxmob_core_services.twopxmobcoreservicesmultiplayer.model.User execute() throws IOException {
            return null;
        }
    }

    public PostRank postRank(String gamePackage, String userId, Long value) {
        return new PostRank();
    }

    public class PostRank {
        public Void execute() throws IOException {
            return null;
        }
    }

    public PostExp postExp(String gamePackage, String userId, Long value) {
        return new PostExp();
    }

    public class PostExp {
        public Void execute() throws IOException {
            return null;
        }
    }

    public PostCoins postCoins(String gamePackage, String userId, Long value) {
        return new PostCoins();
    }

    public class PostCoins {
        public Void execute() throws IOException {
            return null;
        }
    }

    public PostWin postWin(String gamePackage, String userId, Long value) {
        return new PostWin();
    }

    public class PostWin {
        public Void execute() throws IOException {
            return null;
        }
    }

    public PostLose postLose(String gamePackage, String userId, Long value) {
        return new PostLose();
    }

    public class PostLose {
        public Void execute() throws IOException {
            return null;
        }
    }

    public PostUser postUser(String gamePackage, String userId, Long rank, Long exp, Long coins, Long win, Long lose) {
        return new PostUser();
    }

    public class PostUser {
        public Void execute() throws IOException {
            return null;
        }
    }
}
