// Stand-in for the Facebook Android SDK 3.x (com.facebook.model.GraphObject), which no registry serves.
package com.facebook.model;

import org.json.JSONObject;

public interface GraphObject {
    Object getProperty(String propertyName);

    JSONObject getInnerJSONObject();
}
