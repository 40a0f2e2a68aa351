/*
 * Receives a JSON response, whose handler may throw JSONException, or an error title and message.
 */
package com.torvotro.dc.interfaces;

import org.json.JSONException;
import org.json.JSONObject;

public interface WebServiceListener {
    void response(JSONObject jsonObject) throws JSONException;

    void error(String title, String message);
}
