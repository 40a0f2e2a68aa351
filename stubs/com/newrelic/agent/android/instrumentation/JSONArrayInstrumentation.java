// Stand-in for New Relic's Android agent (com.newrelic.agent.android), which no registry serves.
// The agent would time these calls; here they only pass through.
package com.newrelic.agent.android.instrumentation;

import org.json.JSONArray;

public class JSONArrayInstrumentation {

    public static String toString(JSONArray array) {
        return array.toString();
    }
}
