// Stand-in for Facebook's Session: not the real SDK; logs in through the in-memory Graph. The login
// and permission screens are started for result as plain intents (actions LOGIN_SCREEN and
// PERMISSION_SCREEN); their answers come back through onActivityResult. The token is cached in the
// app's SharedPreferences.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * A session awaits at most one screen result at a time: starting another screen replaces the
 * pending permissions, request code and login flag.
 */
public class Session {
    public static final String LOGIN_SCREEN = "com.facebook.LOGIN";
    public static final String PERMISSION_SCREEN = "com.facebook.PERMISSIONS";
    static final int LOGIN_REQUEST_CODE = 0xface;
    private static final String SAVED = "com.facebook.Session";

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class OpenRequest {
        final Activity activity;
        StatusCallback callback;
        List<String> permissions = new ArrayList<>();

        public OpenRequest(Activity activity) {
            this.activity = activity;
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }

        public OpenRequest setPermissions(String... permissions) {
            this.permissions = Arrays.asList(permissions);
            return this;
        }
    }

    public static class NewPermissionsRequest {
        final Activity activity;
        final List<String> permissions;
        int requestCode = LOGIN_REQUEST_CODE;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.activity = activity;
            this.permissions = permissions;
        }

        public NewPermissionsRequest setDefaultAudience(SessionDefaultAudience audience) {
            return this; // the in-memory graph keeps no audience
        }

        public NewPermissionsRequest setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }
    }

    private static Session active;
    final Context context;
    private SessionState state;
    private String token;
    private List<String> permissions = new ArrayList<>();
    private final List<StatusCallback> callbacks = new ArrayList<>();
    private List<String> pending; // permissions asked on the screen awaiting its result
    private int pendingCode;
    private boolean pendingLogin;

    public Session(Context context) {
        this.context = context.getApplicationContext();
        SharedPreferences cache = cache();
        token = cache.getString("token", null);
        if (token != null)
            permissions.addAll(cache.getStringSet("permissions", new HashSet<>()));
        state = token == null ? SessionState.CREATED : SessionState.CREATED_TOKEN_LOADED;
    }

    public static Session getActiveSession() {
        return active;
    }

    public static void setActiveSession(Session session) {
        active = session;
    }

    /** Back from saveSession: state, token, permissions and the screen whose result is awaited. */
    public static Session restoreSession(Context context, Object cachingStrategy, StatusCallback callback, Bundle bundle) {
        // cachingStrategy is ignored here; the token cache is always the app's
        // "com.facebook.TokenCache" preferences.
        Bundle saved = bundle.getBundle(SAVED);
        if (saved == null)
            return null;
        Session session = new Session(context);
        session.state = SessionState.valueOf(saved.getString("state"));
        session.token = saved.getString("token");
        session.permissions = saved.getStringArrayList("permissions");
        session.pending = saved.getStringArrayList("pending");
        session.pendingCode = saved.getInt("pendingCode");
        session.pendingLogin = saved.getBoolean("pendingLogin");
        if (callback != null)
            session.addCallback(callback);
        return session;
    }

    public static void saveSession(Session session, Bundle bundle) {
        Bundle saved = new Bundle();
        saved.putString("state", session.state.name());
        saved.putString("token", session.token);
        saved.putStringArrayList("permissions", new ArrayList<>(session.permissions));
        if (session.pending != null)
            saved.putStringArrayList("pending", new ArrayList<>(session.pending));
        saved.putInt("pendingCode", session.pendingCode);
        saved.putBoolean("pendingLogin", session.pendingLogin);
        bundle.putBundle(SAVED, saved);
    }

    /** Makes a new active session and opens it: at once with a cached token, else through the login screen if allowed. */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, List<String> permissions, StatusCallback callback) {
        // This always sets and returns the new session, where the Facebook SDK returns null and
        // leaves the active session unchanged when there is no cached token and login UI is not
        // allowed.
        Session session = new Session(activity);
        setActiveSession(session);
        if (allowLoginUI || session.state == SessionState.CREATED_TOKEN_LOADED)
            session.openForRead(new OpenRequest(activity).setCallback(callback)
                    .setPermissions(permissions.toArray(new String[0])));
        return session;
    }

    public SessionState getState() {
        return state;
    }

    public void openForRead(OpenRequest request) {
        if (request.callback != null)
            addCallback(request.callback);
        if (state == SessionState.CREATED_TOKEN_LOADED) {
            setState(SessionState.OPENED, null);
            return;
        }
        setState(SessionState.OPENING, null);
        startScreen(request.activity, LOGIN_SCREEN, request.permissions, LOGIN_REQUEST_CODE, true);
    }

    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        // Nothing checks that the session is open or that no other screen result is pending, where
        // the Facebook SDK throws in those cases.
        startScreen(request.activity, PERMISSION_SCREEN, request.permissions, request.requestCode, false);
    }

    private void startScreen(Activity activity, String screen, List<String> asked, int requestCode, boolean login) {
        pending = asked;
        pendingCode = requestCode;
        pendingLogin = login;
        activity.startActivityForResult(new Intent(screen)
                .putStringArrayListExtra("permissions", new ArrayList<>(asked)), requestCode);
    }

    /** The login or permission screen's answer; false when this session awaits no such result. */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (pending == null || requestCode != pendingCode)
            return false;
        List<String> asked = pending;
        pending = null;
        String error = data == null ? null : data.getStringExtra("error");
        boolean ok = resultCode == Activity.RESULT_OK && error == null;
        // A refused or cancelled permission screen leaves the state unchanged and calls no
        // callback, where the Facebook SDK reports the failure to the session's callbacks.
        if (!pendingLogin) {
            if (ok) {
                Graph.grant(token, asked);
                permissions.addAll(asked);
                saveToken();
                setState(SessionState.OPENED_TOKEN_UPDATED, null);
            }
            return true;
        }
        FacebookException failure = null;
        if (error != null)
            failure = new FacebookException("access_denied".equals(error)
                    ? "access_denied: The user denied the app access to the account." : error);
        else if (!ok)
            failure = new FacebookOperationCanceledException("Log in attempt aborted.");
        else if ((token = Graph.login(asked)) == null)
            failure = new FacebookException("No Facebook account to log in with.");
        if (failure != null) {
            setState(SessionState.CLOSED_LOGIN_FAILED, failure);
            return true;
        }
        permissions = new ArrayList<>(asked);
        saveToken();
        setState(SessionState.OPENED, null);
        return true;
    }

    public void closeAndClearTokenInformation() {
        Graph.logout(token);
        cache().edit().clear().apply();
        token = null;
        permissions = new ArrayList<>();
        setState(SessionState.CLOSED, null);
    }

    public boolean isOpened() {
        return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
    }

    public boolean isClosed() {
        return state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED;
    }

    public List<String> getPermissions() {
        return new ArrayList<>(permissions);
    }

    public String getAccessToken() {
        return token;
    }

    public void addCallback(StatusCallback callback) {
        if (!callbacks.contains(callback))
            callbacks.add(callback);
    }

    public void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    private void setState(SessionState state, Exception exception) {
        this.state = state;
        for (StatusCallback callback : new ArrayList<>(callbacks))
            callback.call(this, state, exception);
    }

    private SharedPreferences cache() {
        return context.getSharedPreferences("com.facebook.TokenCache", Context.MODE_PRIVATE);
    }

    private void saveToken() {
        cache().edit().putString("token", token).putStringSet("permissions", new HashSet<>(permissions)).apply();
    }
}
