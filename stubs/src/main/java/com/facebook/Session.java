package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

public class Session {
    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class OpenRequest {
        public OpenRequest(Activity activity) {
        }

        public OpenRequest setCallback(StatusCallback callback) {
            return this;
        }

        public OpenRequest setPermissions(String... permissions) {
            return this;
        }
    }

    public static class NewPermissionsRequest {
        public NewPermissionsRequest(Activity activity, List<String> permissions) {
        }

        public NewPermissionsRequest setDefaultAudience(SessionDefaultAudience audience) {
            return this;
        }

        public NewPermissionsRequest setRequestCode(int requestCode) {
            return this;
        }
    }

    public Session(Context context) {
    }

    public static Session getActiveSession() {
        return null;
    }

    public static void setActiveSession(Session session) {
    }

    public static Session restoreSession(Context context, Object cachingStrategy, StatusCallback callback, Bundle bundle) {
        return null;
    }

    public static void saveSession(Session session, Bundle bundle) {
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, List<String> permissions, StatusCallback callback) {
        return null;
    }

    public SessionState getState() {
        return SessionState.CREATED;
    }

    public void openForRead(OpenRequest request) {
    }

    public void requestNewPublishPermissions(NewPermissionsRequest request) {
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void closeAndClearTokenInformation() {
    }

    public boolean isOpened() {
        return false;
    }

    public boolean isClosed() {
        return false;
    }

    public List<String> getPermissions() {
        return null;
    }

    public String getAccessToken() {
        return null;
    }

    public void addCallback(StatusCallback callback) {
    }

    public void removeCallback(StatusCallback callback) {
    }
}
