package com.appspot.twopxmob_core_services.twopxmobcoreservicesscore;

import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;

import java.io.IOException;

public class Twopxmobcoreservicesscore {
    public static final class Builder {
        public Builder(HttpTransport transport, JsonFactory jsonFactory, HttpRequestInitializer initializer) {
        }

        public Twopxmobcoreservicesscore build() {
            return new Twopxmobcoreservicesscore();
        }
    }

    public CreateUser createUser(String gamePackage, String userId, String fullname, String email) {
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
        public com.appspot.twopxmob_core_services.twopxmobcoreservicesscore.model.User execute() throws IOException {
            return null;
        }
    }

    public GetUsers getUsers(String gamePackage, String userIds) {
        return new GetUsers();
    }

    public class GetUsers {
        public com.appspot.twopxmob_core_services.twopxmobcoreservicesscore.model.UserCollection execute() throws IOException {
            return null;
        }
    }

    public PostScoreAtLevel postScoreAtLevel(String gamePackage, String userId, Long level, Long score) {
        return new PostScoreAtLevel();
    }

    public class PostScoreAtLevel {
        public Void execute() throws IOException {
            return null;
        }
    }

    public GetScoreAtLevel getScoreAtLevel(String gamePackage, String userId, Long level) {
        return new GetScoreAtLevel();
    }

    public class GetScoreAtLevel {
        public com.appspot.twopxmob_core_services.twopxmobcoreservicesscore.model.Score execute() throws IOException {
            return null;
        }
    }

    public PostScores postScores(String gamePackage, String userId, String levels, String scores) {
        return new PostScores();
    }

    public class PostScores {
        public Void execute() throws IOException {
            return null;
        }
    }
}
