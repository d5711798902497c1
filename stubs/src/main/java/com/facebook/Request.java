// Stand-in for Facebook's Graph API Request: not the real SDK; asks the in-memory Graph on
// AsyncTask's serial executor (so requests run in the order made) and calls back on the main
// thread. No active network gives an error with request status code -1.
package com.facebook;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;

import org.json.JSONObject;


/**
 * Without a session the network is not checked and Graph gets a null token, so such a request
 * fails with status 400 rather than a network error.
 */
public class Request {
    public interface Callback {
        void onCompleted(Response response);
    }

    private final Session session;
    private final String graphPath;
    private Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    public static Request newGraphPathRequest(Session session, String graphPath, Callback callback) {
        return new Request(session, graphPath, null, HttpMethod.GET, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        executeBatchAsync(this);
    }

    public static void executeBatchAsync(final Request... requests) {
        final Handler main = new Handler(Looper.getMainLooper());
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            for (Request request : requests) {
                Response response = request.execute();
                // Each callback is posted as soon as its own request finishes, where the Facebook
                // SDK calls a batch's callbacks once the whole batch returns.
                main.post(() -> {
                    if (request.callback != null)
                        request.callback.onCompleted(response);
                });
            }
        });
    }

    private Response execute() {
        if (session != null) {
            NetworkInfo network = ((ConnectivityManager) session.context
                    .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (network == null || !network.isConnected())
                return new Response(null, new FacebookRequestError(-1, "No network connection"));
        }
        try {
            String answer = Graph.handle(session == null ? null : session.getAccessToken(), graphPath,
                    parameters, httpMethod);
            return new Response(new GraphObject(new JSONObject(answer)), null);
        } catch (Graph.Failure e) {
            return new Response(null, new FacebookRequestError(e.status, e.getMessage()));
        } catch (Exception e) {
            return new Response(null, new FacebookRequestError(400, e.toString()));
        }
    }
}
