// Stand-in for the Facebook Android SDK 3.x (com.facebook.Request), which no registry serves.
// Requests are answered by the stand-in graph (Graph) from the run's data.
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphUser;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

public class Request {
    private final Session session;
    private final String graphPath;
    private Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    public interface GraphUserListCallback {
        void onCompleted(List<GraphUser> users, Response response);
    }

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.httpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, final GraphUserCallback callback) {
        return new Request(session, "me", null, null, new Callback() {
            @Override
            public void onCompleted(Response response) {
                callback.onCompleted((GraphUser) response.getGraphObject(), response);
            }
        });
    }

    public static Request newMyFriendsRequest(Session session, final GraphUserListCallback callback) {
        return new Request(session, "me/friends", null, null, new Callback() {
            @Override
            public void onCompleted(Response response) {
                List<GraphUser> users = null;
                if (response.getGraphObject() != null) {
                    users = new ArrayList<GraphUser>();
                    JSONArray data = response.getGraphObject().getInnerJSONObject().optJSONArray("data");
                    for (int i = 0; data != null && i < data.length(); i++) {
                        users.add(new GraphData(data.optJSONObject(i)));
                    }
                }
                callback.onCompleted(users, response);
            }
        });
    }

    public static Request newGraphPathRequest(Session session, String graphPath, Callback callback) {
        return new Request(session, graphPath, null, null, callback);
    }

    /**
     * Unlike the SDK, whose RequestAsyncTask is an AsyncTask that sends the requests on a
     * background thread and calls back on the UI thread, this stub runs each request on the main
     * thread's next turn.
     */
    public static RequestAsyncTask executeBatchAsync(Request... requests) {
        return new RequestAsyncTask(requests).execute();
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public Callback getCallback() {
        return callback;
    }

    public RequestAsyncTask executeAsync() {
        return executeBatchAsync(this);
    }

    /** Sends the request to the graph and hands its answer to the callback. */
    void run() {
        Response response = Graph.get().answer(session, httpMethod, graphPath, parameters);
        if (callback != null) {
            callback.onCompleted(response);
        }
    }
}
