// Stand-in for New Relic's Android agent (com.newrelic.agent.android), which no registry serves.
// The agent would time these calls; here they only pass through.
package com.newrelic.agent.android.instrumentation;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONObjectInstrumentation {

    public static JSONObject init(String json) throws JSONException {
        return new JSONObject(json);
    }

    public static String toString(JSONObject object) {
        return object.toString();
    }
}
