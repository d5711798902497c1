/*
 * Stand-in for the backend's generated score API client: not the generated code; each call is a
 * real HTTP request (see CoreServicesClient).
 */
package com.appspot.twopxmob_core_services.twopxmobcoreservicesscore;

import com.appspot.twopxmob_core_services.CoreServicesClient;
import com.appspot.twopxmob_core_services.twopxmobcoreservicesscore.model.Score;
import com.appspot.twopxmob_core_services.twopxmobcoreservicesscore.model.User;
import com.appspot.twopxmob_core_services.twopxmobcoreservicesscore.model.UserCollection;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;

/**
 * Each factory method turns its arguments into alternating parameter name, value pairs and passes
 * them, with the HTTP verb, the endpoint name and the answer's model class, to
 * CoreServicesClient's Call.
 */
public class Twopxmobcoreservicesscore extends CoreServicesClient {
    public static final class Builder extends CoreServicesClient.Builder {
        public Builder(HttpTransport transport, JsonFactory jsonFactory, HttpRequestInitializer initializer) {
            super(transport, jsonFactory, initializer, "twopxmobcoreservicesscore");
        }

        @Override
        public Twopxmobcoreservicesscore build() {
            return new Twopxmobcoreservicesscore(this);
        }
    }

    private Twopxmobcoreservicesscore(Builder builder) {
        super(builder);
    }

    public CreateUser createUser(String gamePackage, String userId, String fullname, String email) {
        return new CreateUser("gamePackage", gamePackage, "userId", userId, "fullname", fullname, "email", email);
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

    public GetUsers getUsers(String gamePackage, String userIds) {
        return new GetUsers("gamePackage", gamePackage, "userIds", userIds);
    }

    public class GetUsers extends Call<UserCollection> {
        GetUsers(Object... params) {
            super("GET", "getUsers", UserCollection.class, params);
        }
    }

    public PostScoreAtLevel postScoreAtLevel(String gamePackage, String userId, Long level, Long score) {
        return new PostScoreAtLevel("gamePackage", gamePackage, "userId", userId, "level", level, "score", score);
    }

    public class PostScoreAtLevel extends Call<Void> {
        PostScoreAtLevel(Object... params) {
            super("POST", "postScoreAtLevel", Void.class, params);
        }
    }

    public GetScoreAtLevel getScoreAtLevel(String gamePackage, String userId, Long level) {
        return new GetScoreAtLevel("gamePackage", gamePackage, "userId", userId, "level", level);
    }

    public class GetScoreAtLevel extends Call<Score> {
        GetScoreAtLevel(Object... params) {
            super("GET", "getScoreAtLevel", Score.class, params);
        }
    }

    public PostScores postScores(String gamePackage, String userId, String levels, String scores) {
        return new PostScores("gamePackage", gamePackage, "userId", userId, "levels", levels, "scores", scores);
    }

    public class PostScores extends Call<Void> {
        PostScores(Object... params) {
            super("POST", "postScores", Void.class, params);
        }
    }
}
