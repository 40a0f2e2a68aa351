/*
 * Builds Volley HTTP requests for the app's web calls, queues them, and turns each outcome into a
 * call on a WebServiceListener or LoadImageListener. A request method logs the URL, creates a
 * JSON, string, multipart or image request, and usually sets a single-attempt retry policy with a
 * 30 or 60 second timeout. It then hands the request to the application queue, sometimes under a
 * tag that allows group cancellation. Failures are sorted by VolleyError subclass into fixed
 * user-facing messages passed to listener.error. The GET JSON calls may show a modal progress
 * dialog that belongs to that one request and is dismissed when it ends. getImageLoader and
 * encodeUrl are standalone helpers.
 */
package com.torvotro.dc.webservice;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.torvotro.dc.activity.DashboardActivity;
import com.torvotro.dc.activity.LoginActivity;
import com.torvotro.dc.activity.ScheduleActivity;
import com.torvotro.dc.activity.SplashActivity;
import com.torvotro.dc.activity.WelcomeScreenActivity;
import com.torvotro.dc.app.ApplicationClass;
import com.torvotro.dc.interfaces.LoadImageListener;
import com.torvotro.dc.interfaces.WebServiceListener;
import com.torvotro.dc.log.LogConstant;
import com.torvotro.dc.utils.Const;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VolleyClass {

    /**
     * Tag for the entries written to ApplicationClass.fileLogger in this class.
     */
    private static final String WEB_SERVICE = "WEB_SERVICE";
    /**
     * Prefixes for log lines. Callback parameters named response and error hide these fields,
     * which is why the callbacks reach them as VolleyClass.response and VolleyClass.error.
     */
    private static String response = "Response ", error = "Error ", request = "Request URL ";
    /**
     * Message passed to listeners for both ServerError and ParseError across the request methods.
     */
    private static final  String SERVER_ERROR = "There was a problem communicating with the server. Please try again.";
    /**
     * Same text as SERVER_ERROR. It is used where a string reply cannot be turned into a
     * JSONObject in the login, refresh and user-info callbacks.
     */
    private static final  String PARSE_ERROR = "There was a problem communicating with the server. Please try again.";
    private String tag_json_obj = "jobj_req";
    //30 sec
    private static final int MY_SOCKET_TIMEOUT_MS = 30000;
    /**
     * Longer timeout, used by the token refresh and the log upload requests.
     */
    private static final int MY_SOCKET_TIMEOUT_MS_REFRESH = 60000;

    /*
         * Get method
     */

    public static void getJsonRequest(final Context mContext, final String TAG, final String Url, final String requestTag, final WebServiceListener listener) {
        // Delegates with a null header map, so only the two fixed cache headers are sent.
        getJsonRequest(mContext, TAG, Url, requestTag, listener, null);
    }

    /*
     * Get method
     */

    public static void getJsonRequest(final Context mContext, final String TAG, final String Url, final String requestTag, final WebServiceListener listener, final HashMap<String, String> authorizationHeader) {
        // Logs the URL and maybe shows a dialog, then builds a bodiless GET JsonObjectRequest
        // whose success and failure paths both end by dismissing that dialog. The request is
        // queued under requestTag so callers can cancel the whole group.
        ApplicationClass.fileLogger.i(WEB_SERVICE, request + " " + Url);
        Log.d(TAG, "VolleyClass : " + mContext);

        // These four screens never show a progress dialog. Every other context gets its own
        // modal, non-cancelable dialog until the response or the error arrives.
        final ProgressDialog pDialog = !(mContext instanceof DashboardActivity) && !(mContext instanceof SplashActivity) && !(mContext instanceof WelcomeScreenActivity) && !(mContext instanceof ScheduleActivity)
                ? showProgressDialog(mContext) : null;
        Log.d(TAG, request + Url);
        // Volley parses the reply into a JSONObject before onResponse runs. A body that is not
        // JSON therefore arrives in the error branch as a ParseError, not here.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, Url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(final JSONObject response) {
                        ApplicationClass.fileLogger.i(WEB_SERVICE, VolleyClass.response + " " + response);
                        try {
                            // A JSONException thrown by the listener is printed and dropped; the
                            // dialog is still hidden below.
                            listener.response(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.d(TAG, VolleyClass.response + Url + "\n" + response.toString());
                        // Hiding comes after the listener runs; a dialog the listener opens for
                        // its own request stays until that request ends.
                        hideProgressDialog(pDialog);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(final VolleyError error) {
                Log.d(TAG, VolleyClass.error + Url + error.getMessage());
                // The second argument to listener.error is always empty in this branch; only the
                // first carries the message.
                String errorStatus = "";
                // Order matters: in Volley NoConnectionError is a subclass of NetworkError, so it
                // must be tested first. Otherwise an offline user would see 'Network is
                // unavailable' instead of the connection prompt.
                if (error instanceof TimeoutError) {
                    listener.error("Internet is too slow", errorStatus);
                } else if (error instanceof NoConnectionError) {
                    listener.error("Please check your internet connection and try again.", errorStatus);
                } else if (error instanceof AuthFailureError) {
                    listener.error("AuthFailure", errorStatus);
                } else if (error instanceof ServerError) {
                    listener.error(SERVER_ERROR, errorStatus);
                } else if (error instanceof NetworkError) {
                    listener.error("Network is unavailable", errorStatus);
                } else if (error instanceof ParseError) {
                    listener.error(SERVER_ERROR, errorStatus);
                } else {
                    // Any other VolleyError, such as a plain VolleyError, falls through to the
                    // slow-internet message.
                    listener.error("Internet is too slow", errorStatus);
                }
                // fillInStackTrace resets the error's recorded trace to the current call point
                // before LogConstant formats it, so the logged frames are those of this callback.
                ApplicationClass.fileLogger.e(WEB_SERVICE, Url + " " + LogConstant.getStackTrace(error.fillInStackTrace()));
                error.printStackTrace();
                hideProgressDialog(pDialog);
            }
        }) {

            /*
			 * Passing some request headers
			 */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                HashMap<String, String> headers = new HashMap<String, String>();
                // Both headers go on every GET sent through here. A caller's map is merged after
                // them, so it can add Authorization and can also override either of these keys.
                headers.put("Cache-Control", "no-cache, no-store");
                headers.put("Pragma", "akamai-x-cache-on");
                if (authorizationHeader != null) {
                    headers.putAll(authorizationHeader);
                }
                return headers;
            }

        };
        // Together with the no-cache headers, this bypasses Volley's response cache so each call
        // reaches the network.
        jsonObjReq.setShouldCache(false);
        // Single attempt: 30 s timeout, zero retries, backoff multiplier 0. A slow server yields
        // one TimeoutError after 30 s, with no repeated request.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 0, 0f));
        ApplicationClass.getInstance().addToRequestQueue(jsonObjReq, requestTag);
    }

    /**
     * GET variant that exempts only the login and splash screens from the dialog and adds no extra
     * headers. Neither a retry policy nor caching is set, so Volley's defaults apply. It is queued
     * under the fixed tag "validateTime".
     */
    public static void validateServerTime(final Context mContext, final String TAG, final String Url, final WebServiceListener listener) {
        ApplicationClass.fileLogger.i(WEB_SERVICE, request + " " + Url);

        final ProgressDialog pDialog = !(mContext instanceof LoginActivity) && !(mContext instanceof SplashActivity) ? showProgressDialog(mContext) : null;
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, Url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(final JSONObject response) {
                        ApplicationClass.fileLogger.i(WEB_SERVICE, VolleyClass.response + " " + response);
                        // Unlike getJsonRequest, the dialog is dismissed before the listener runs,
                        // so the listener already sees it gone.
                        hideProgressDialog(pDialog);
                        try {
                            listener.response(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.d(TAG, VolleyClass.response + Url + "\n" + response.toString());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                Log.d(TAG, VolleyClass.error + error.getMessage());
                String errorStatus = "";
                if (error instanceof TimeoutError) {
                    listener.error("Internet is too slow", errorStatus);
                } else if (error instanceof NoConnectionError) {
                    listener.error("Please check your internet connection and try again.", errorStatus);
                } else if (error instanceof AuthFailureError) {
                    listener.error("AuthFailure", errorStatus);
                } else if (error instanceof ServerError) {
                    listener.error(SERVER_ERROR, errorStatus);
                } else if (error instanceof NetworkError) {
                    listener.error("Network is unavailable", errorStatus);
                } else if (error instanceof ParseError) {
                    listener.error(SERVER_ERROR, errorStatus);
                } else {
                    listener.error("Internet is too slow", errorStatus);
                }
                // Logs the error as passed, without refreshing its stack trace.
                ApplicationClass.fileLogger.e(WEB_SERVICE, Url + " " + LogConstant.getStackTrace(error));
                error.printStackTrace();
                hideProgressDialog(pDialog);
            }
        });
        ApplicationClass.getInstance().addToRequestQueue(jsonObjReq, "validateTime");
    }

    /*
     * Post method
	 */

    public static void postJsonRequest(final Context mContext, final String TAG, final String userName, final String password, final String client_id, final String client_secret, final WebServiceListener listener) {
        // Sends a form-encoded POST of the four credential fields to Const.Login_Idam and shows no
        // dialog whatever the context. The parsed JSON body or a mapped message goes to the
        // listener.
        ApplicationClass.fileLogger.i(WEB_SERVICE, request + " " + Const.Login_Idam);

        // The login POST goes on the application queue untagged, so it is not cancelled by tag.
        StringRequest postRequest = new StringRequest(Request.Method.POST, Const.Login_Idam,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {

                        try {
                            ApplicationClass.fileLogger.i(WEB_SERVICE, VolleyClass.response + " " + Const.Login_Idam + " Login Successfully");
                            // A body that is not valid JSON reaches the listener as an error.
                            JSONObject responseObject = new JSONObject(response);
                            listener.response(responseObject);
                        } catch (Exception e) {
                            // Unlike the other callbacks, the exception message is passed as the
                            // second argument here.
                            listener.error(PARSE_ERROR, e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {

                        String errorStatus = "";
                        // NoConnectionError is tested before its superclass NetworkError. An HTTP
                        // error status from the login endpoint, which Volley maps to
                        // AuthFailureError or ServerError, is reported as bad credentials either
                        // way.
                        if (error instanceof TimeoutError) {
                            listener.error("Timeout", errorStatus);
                        } else if (error instanceof NoConnectionError) {
                            listener.error("Please check your internet connection and try again.", errorStatus);
                        } else if (error instanceof AuthFailureError) {
                            listener.error("Invalid username or password", errorStatus);
                        } else if (error instanceof ServerError) {
                            listener.error("Invalid username or password", errorStatus);
                        } else if (error instanceof NetworkError) {
                            listener.error("Network is unavailable", errorStatus);
                        } else if (error instanceof ParseError) {
                            listener.error(SERVER_ERROR, errorStatus);
                        }
                        ApplicationClass.fileLogger.e(WEB_SERVICE, VolleyClass.response + " " + Const.Login_Idam + " " + LogConstant.getStackTrace(error));
                        error.printStackTrace();
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // No headers are added; the Content-Type comes from getBodyContentType instead.
                Map<String, String> headers = new HashMap<String, String>();
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                // StringRequest URL-encodes this map into the body. For example, username "a b"
                // and password "p" give username=a+b&password=p plus the two client fields, in
                // HashMap order.
                Map<String, String> params = new HashMap<String, String>();
                params.put("username", userName);
                params.put("password", password);
                params.put("clientId", client_id);
                params.put("clientSecret", client_secret);
                return params;
            }

            @Override
            public String getBodyContentType() {
                // Matches the encoding Volley applies to getParams, so the server reads the body
                // as an HTML form.
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 0, 0f));
        ApplicationClass.getInstance().addToRequestQueue(postRequest);
    }

    //Refresh token request

    public static void refreshJsonRequest(final Context mContext, final String TAG, final String refreshToken, final String client_id, final String client_secret, final WebServiceListener listener) {
        // Posts the refresh token with the client id and secret as form fields. The parsed JSON
        // reply or a mapped error message reaches the listener.
        ApplicationClass.fileLogger.i(WEB_SERVICE, request + " " + Const.Refresh_URL);
        // The refresh call gets 60 s instead of 30 s, again with no retry.
        Log.d(TAG, "request refreshtoken");

        StringRequest postRequest = new StringRequest(Request.Method.POST, Const.Refresh_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {

                        try {
                            ApplicationClass.fileLogger.i(WEB_SERVICE, VolleyClass.response + " " + Const.Refresh_URL + " Refresh token Success");
                            JSONObject obj = new JSONObject(response);
                            listener.response(obj);

                        } catch (Exception e) {
                            e.printStackTrace();
                            listener.error(PARSE_ERROR, "");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        Log.d("getAmenties err", error.toString());
                        String errorStatus = "";
                        if (error instanceof TimeoutError) {
                            listener.error("Timeout", errorStatus);
                        } else if (error instanceof NoConnectionError) {
                            listener.error("Please check your internet connection and try again.", errorStatus);
                        } else if (error instanceof AuthFailureError) {
                            listener.error("AuthFailure", errorStatus);
                        } else if (error instanceof ServerError) {
                            // A 400 from the refresh endpoint gets the same "AuthFailure" message
                            // as an AuthFailureError, so callers see a rejected refresh token as
                            // an authorization failure. Other server statuses get the generic
                            // message.
                            if (error.networkResponse.statusCode == 400) {
                                listener.error("AuthFailure", errorStatus);
                            } else {
                                listener.error(SERVER_ERROR, errorStatus);
                            }
                        } else if (error instanceof NetworkError) {
                            listener.error("Network is unavailable", errorStatus);
                        } else if (error instanceof ParseError) {
                            listener.error(SERVER_ERROR, errorStatus);
                        }
                        ApplicationClass.fileLogger.e(WEB_SERVICE, VolleyClass.response + " " + Const.Refresh_URL + " " + LogConstant.getStackTrace(error));
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                try {
                    Log.d("clientId", client_id);
                    params.put("refreshToken", refreshToken);
                    params.put("clientId", client_id);
                    params.put("clientSecret", client_secret);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS_REFRESH, 0, 0f));
        ApplicationClass.getInstance().addToRequestQueue(postRequest);
    }

    /*
     * Jwt token
	 */
    public static void userJsonRequest(final Context mContext, final String TAG, final String authorization, final WebServiceListener listener) {

        // GET to Const.User_info that forwards the caller's authorization string unchanged as the
        // Authorization header. Success and error handling match the refresh request, except that
        // every ServerError gets the generic message.
        ApplicationClass.fileLogger.i(WEB_SERVICE, request + " " + Const.User_info);
        Log.d(TAG, "request" + Const.User_info);

        StringRequest postRequest = new StringRequest(Request.Method.GET, Const.User_info,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {

                        try {
                            ApplicationClass.fileLogger.i(WEB_SERVICE, VolleyClass.response + " " + Const.User_info + " Success");
                            JSONObject obj = new JSONObject(response);
                            listener.response(obj);

                        } catch (Exception e) {
                            e.printStackTrace();
                            listener.error(PARSE_ERROR, "");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        Log.d("getAmenties err", error.toString());
                        String errorStatus = "";
                        if (error instanceof TimeoutError) {
                            listener.error("Timeout", errorStatus);
                        } else if (error instanceof NoConnectionError) {
                            listener.error("Please check your internet connection and try again.", errorStatus);
                        } else if (error instanceof AuthFailureError) {
                            listener.error("AuthFailure", errorStatus);
                        } else if (error instanceof ServerError) {
                            listener.error(SERVER_ERROR, errorStatus);
                        } else if (error instanceof NetworkError) {
                            listener.error("Network is unavailable", errorStatus);
                        } else if (error instanceof ParseError) {
                            listener.error(SERVER_ERROR, errorStatus);
                        }
                        ApplicationClass.fileLogger.e(WEB_SERVICE, VolleyClass.response + " " + Const.User_info + " " + LogConstant.getStackTrace(error));
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();

               headers.put("Authorization",authorization);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization",authorization);
                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 0, 0f));
        ApplicationClass.getInstance().addToRequestQueue(postRequest);
    }

    /**
     * Hands the file to MultipartRequest for Const.LOG with a 60 s single-attempt policy and no
     * tag. A failure arrives with an empty first argument and "logger " plus the Volley message as
     * the second.
     */
    public static void uploadLogFilesToServer(final Context context, final String TAG, final File file, final WebServiceListener webServiceListener) {
        Log.d(TAG, "logger request" + Const.LOG);

        MultipartRequest multipartRequest = new MultipartRequest(Const.LOG, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                error.printStackTrace();
                webServiceListener.error("", "logger " + error.getMessage());
            }
        }, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {

                try {
                    Log.d(TAG, response);
                    // A reply that fails to parse stops here after printing; neither listener
                    // method is called for it.
                    JSONObject responseObj = new JSONObject(response);
                    webServiceListener.response(responseObj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, file);
        Log.d(TAG, "logger method" + multipartRequest.getMethod());
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS_REFRESH, 0, 0f));
        ApplicationClass.getInstance().addToRequestQueue(multipartRequest);
    }


    /**
     * ImageRequest decodes the image as ARGB_8888, sized for a width by height CENTER_CROP target;
     * 0 for either leaves that side unbounded. Only success reaches the listener. The request is
     * tagged with TAG so a screen can cancel its pending images.
     */
    public static void loadImage(Context mContext, final String TAG, String Url, int width, int height, final LoadImageListener listener) {
        ImageRequest request = new ImageRequest(Url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                listener.response(bitmap);
            }
        }, width, height, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 0, 0f));
        ApplicationClass.getInstance().addToRequestQueue(request, TAG);
    }

    /**
     * Each request keeps the dialog shown for it and hides that one when it ends.
     */
    private static ProgressDialog showProgressDialog(final Context mContext) {
        // The dialog is not cancelable, so a back press cannot close it before its request ends.
        // If show throws, the object is still returned and later passed to hideProgressDialog.
        ProgressDialog pDialog = new ProgressDialog(mContext);
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);
        try {
            pDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pDialog;
    }

    /**
     * A null dialog (none was shown) is skipped. The catch absorbs dismiss failures after its
     * window is gone.
     */
    private static void hideProgressDialog(ProgressDialog pDialog) {
        try {
            if (pDialog != null) {
                pDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh RequestQueue and LruBitmapCache on every call, separate from the application
     * queue. Loaders from different calls therefore share neither a queue nor a cache.
     */
    public static ImageLoader getImageLoader(Context context) {
        RequestQueue queue = Volley.newRequestQueue(context);
        return new ImageLoader(queue, new LruBitmapCache());
    }

    public static String encodeUrl(final String Url) {
        return Url.substring(0, Url.lastIndexOf("/")) + "/" + Uri.encode(Url.substring(Url.lastIndexOf("/") + 1), "utf-8");
    }
}
