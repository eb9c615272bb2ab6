// Part of the stand-in for the Facebook Android SDK 3.x, which no registry serves: the Graph
// API it talks to. It answers from the JSON file named by the system property facebook.data
// and keeps what requests change, for as long as the app runs:
// {"user": id of who logs in, "token": their access token, "grants": [permissions they grant],
//  "users": {id: {"id", "name", "installed": true if they installed the app,
//                 "pictures": {type: picture URL}}},
//  "friends": [ids of the user's friends],
//  "requests": [{"id", "from": {"id", "name"}, "to": {"id", "name"}, "message", "data"}],
//  "scores": {id: score}, "posts": [{"id", "from", ...}]}
package com.facebook;

import android.app.ActivityThread;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class Graph {
    static final String TAG = "FacebookGraph";
    private static Graph graph;

    private final Application app;
    final JSONObject data;

    private Graph(Application app, JSONObject data) {
        this.app = app;
        this.data = data;
    }

    /** The graph of the running app, loaded when the app first asks. */
    public static Graph get() {
        Application app = ActivityThread.currentApplication();
        if (graph == null || graph.app != app) {
            String path = System.getProperty("facebook.data");
            try {
                graph = new Graph(app, path == null ? new JSONObject()
                        : new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8)));
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("facebook.data " + path, e);
            }
        }
        return graph;
    }

    String me() {
        return data.optString("user");
    }

    /**
     * Requests are answered at once from the in-memory data, with no network call, whereas the
     * real Graph API is a remote HTTP service.
     */
    Response answer(Session session, HttpMethod method, String graphPath, Bundle params) {
        JSONObject result = null;
        String error = null;
        try {
            if (session == null || !session.isOpened()) {
                throw new FacebookException("An active access token must be used to query information.");
            }
            result = route(method, graphPath.split("/"), params);
        } catch (FacebookException | JSONException e) {
            error = e.getMessage();
        }
        Log.d(TAG, method + " /" + graphPath + " " + params + " -> " + (error == null ? result : "error: " + error));
        return new Response(result == null ? null : new GraphData(result), error == null ? null : new FacebookRequestError(error));
    }

    private JSONObject route(HttpMethod method, String[] path, Bundle params) throws JSONException {
        String id = "me".equals(path[0]) ? me() : path[0];
        String edge = path.length > 1 ? method + " " + path[1] : method.toString();
        JSONObject result = new JSONObject();
        switch (edge) {
        case "GET":
            if (id.isEmpty()) {
                for (String each : params.getString("ids", "").split(",")) {
                    result.put(each, fields(user(each), params));
                }
                return result;
            }
            if (users().has(id)) {
                return fields(user(id), params);
            }
            for (int i = 0; i < requests().length(); i++) {
                JSONObject request = requests().getJSONObject(i);
                if (id.equals(request.getString("id")) || id.equals(requestKey(request))) {
                    return request;
                }
            }
            throw new FacebookException("Unknown object " + id);
        case "GET friends":
            JSONArray friends = new JSONArray();
            JSONArray ids = data.optJSONArray("friends");
            for (int i = 0; id.equals(me()) && ids != null && i < ids.length(); i++) {
                friends.put(fields(user(ids.getString(i)), params));
            }
            return result.put("data", friends);
        case "GET apprequests":
            JSONArray received = new JSONArray();
            for (int i = 0; i < requests().length(); i++) {
                JSONObject request = requests().getJSONObject(i);
                if (id.equals(request.getJSONObject("to").getString("id"))) {
                    received.put(new JSONObject(request.toString()).put("id", requestKey(request)));
                }
            }
            return result.put("data", received);
        case "GET picture":
            JSONObject pictures = user(id).optJSONObject("pictures");
            String url = pictures == null ? null : pictures.optString(params.getString("type", "square"), null);
            if (url == null) {
                throw new FacebookException("No picture of " + id + " for " + params);
            }
            return result.put("data", new JSONObject().put("url", url).put("is_silhouette", false));
        case "POST scores":
            data.put("scores", scores().put(id, Integer.parseInt(String.valueOf(params.get("score")))));
            return result.put("success", true);
        case "POST feed":
            JSONArray posts = data.optJSONArray("posts") == null ? new JSONArray() : data.optJSONArray("posts");
            JSONObject post = new JSONObject().put("id", id + "_" + (posts.length() + 1)).put("from", userRef(id));
            for (String key : params.keySet()) {
                post.put(key, params.get(key));
            }
            data.put("posts", posts.put(post));
            return result.put("id", post.getString("id"));
        case "DELETE":
            JSONArray kept = new JSONArray();
            for (int i = 0; i < requests().length(); i++) {
                if (!id.equals(requestKey(requests().getJSONObject(i)))) {
                    kept.put(requests().getJSONObject(i));
                }
            }
            if (kept.length() == requests().length()) {
                throw new FacebookException("Unknown request " + id);
            }
            data.put("requests", kept);
            return result.put("success", true);
        default:
            throw new FacebookException("Unsupported " + method + " request /" + String.join("/", path));
        }
    }

    /**
     * The requests dialog: sends one request to the recipients named in "to" and gives its id and
     * recipients, or null when none are named (the dialog is closed without sending).
     */
    public Bundle sendRequest(Bundle params) throws JSONException {
        String to = params.getString("to", "");
        Bundle values = null;
        if (!to.isEmpty()) {
            values = new Bundle();
            long next = 1;
            for (int i = 0; i < requests().length(); i++) {
                next = Math.max(next, Long.parseLong(requests().getJSONObject(i).getString("id")) + 1);
            }
            values.putString("request", String.valueOf(next));
            String[] recipients = to.split(",");
            JSONArray requests = requests();
            for (int i = 0; i < recipients.length; i++) {
                values.putString("to[" + i + "]", recipients[i].trim());
                requests.put(new JSONObject().put("id", String.valueOf(next)).put("from", userRef(me()))
                        .put("to", userRef(recipients[i].trim())).put("message", params.getString("message"))
                        .put("title", params.getString("title")).put("data", params.getString("data")));
            }
            data.put("requests", requests);
        }
        Log.d(TAG, "requests dialog " + params + " -> " + values);
        return values;
    }

    private JSONObject users() {
        return data.optJSONObject("users") == null ? new JSONObject() : data.optJSONObject("users");
    }

    private JSONObject user(String id) {
        JSONObject user = users().optJSONObject(id);
        if (user == null) {
            throw new FacebookException("Unknown user " + id);
        }
        return user;
    }

    /** Only the fields that the "fields" parameter names, when it names some. */
    private static JSONObject fields(JSONObject object, Bundle params) throws JSONException {
        if (params.getString("fields") == null) {
            return object;
        }
        JSONObject selected = new JSONObject();
        for (String field : params.getString("fields").split(",")) {
            selected.putOpt(field, object.opt(field));
        }
        return selected;
    }

    private JSONObject userRef(String id) throws JSONException {
        return new JSONObject().put("id", id).put("name", user(id).optString("name"));
    }

    private JSONArray requests() {
        return data.optJSONArray("requests") == null ? new JSONArray() : data.optJSONArray("requests");
    }

    private JSONObject scores() {
        return data.optJSONObject("scores") == null ? new JSONObject() : data.optJSONObject("scores");
    }

    /** A recipient's copy of a request is addressed as request id + "_" + recipient id. */
    private static String requestKey(JSONObject request) throws JSONException {
        return request.getString("id") + "_" + request.getJSONObject("to").getString("id");
    }
}
