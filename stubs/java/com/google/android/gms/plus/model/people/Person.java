// Stand-in for Google Play services' Person (plus client, 2013), which no registry serves: a
// person as the run's data file describes it ({"id", "name", "ageRange": {"min"}}).
package com.google.android.gms.plus.model.people;

import org.json.JSONObject;

public final class Person {
    public static final class AgeRange {
        private final JSONObject json;

        AgeRange(JSONObject json) {
            this.json = json;
        }

        public boolean hasMin() {
            return json.has("min");
        }

        public int getMin() {
            return json.optInt("min");
        }
    }

    private final JSONObject json;

    public Person(JSONObject json) {
        this.json = json;
    }

    public String getId() {
        return json.optString("id", null);
    }

    public boolean hasAgeRange() {
        return json.has("ageRange");
    }

    public AgeRange getAgeRange() {
        return hasAgeRange() ? new AgeRange(json.optJSONObject("ageRange")) : null;
    }
}
