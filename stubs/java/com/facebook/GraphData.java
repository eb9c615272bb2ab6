// Part of the stand-in for the Facebook Android SDK 3.x, which no registry serves: the graph
// objects it answers with, over their JSON.
package com.facebook;

import com.facebook.model.GraphUser;

import org.json.JSONObject;

class GraphData implements GraphUser {
    private final JSONObject json;

    GraphData(JSONObject json) {
        this.json = json;
    }

    @Override
    public Object getProperty(String propertyName) {
        return json.opt(propertyName);
    }

    @Override
    public JSONObject getInnerJSONObject() {
        return json;
    }

    @Override
    public String getId() {
        return json.optString("id", null);
    }
}
