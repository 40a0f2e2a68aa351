package com.lanviza.network.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Form fields of a request, kept in the order they were put.
 */
public class RequestParams {

    /**
     * LinkedHashMap keeps put order in the body. Putting a key again replaces its value but keeps
     * its first position.
     */
    private final Map<String, String> params = new LinkedHashMap<>();

    public RequestParams() {
    }

    public void put(String key, String value) {
        params.put(key, value);
    }

    /**
     * The fields as an application/x-www-form-urlencoded body, UTF-8 encoded.
     */
    public String getParamString() {
        StringBuilder builder = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // The separator goes only between fields, so there is no leading or trailing '&';
                // no fields gives "".
                if (builder.length() > 0) {
                    builder.append('&');
                }
                // Keys and values are encoded alike; for example, put("data", "a b&c") gives
                // data=a+b%26c.
                builder.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                // A null value is sent as the bare key.
                if (entry.getValue() != null) {
                    builder.append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported
            throw new IllegalStateException(e);
        }
        return builder.toString();
    }
}
