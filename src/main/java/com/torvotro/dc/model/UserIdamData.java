/*
 * Holds one process-wide JSON object of user identity fields and reads named string fields out of
 * it on demand. A caller stores the object with setJson on the instance returned by getInstance,
 * and every getter then reads from that object on each call rather than caching. Each reader
 * returns an empty string when no JSON is set or when the lookup throws JSONException, so callers
 * get "" instead of an exception. clearUserIdamData drops the shared instance, so the next
 * getInstance starts with no JSON.
 */
package com.torvotro.dc.model;

import org.json.JSONException;
import org.json.JSONObject;

public class UserIdamData {

    private static UserIdamData instance = null;
    private final static String TAG = "UserIdamData";

    private UserIdamData() {
    }

    public static UserIdamData getInstance() {
        if(instance==null) {
            instance = new UserIdamData();
        }
        return instance;
    }

    private JSONObject jsonObject = null;

    public void setJson(JSONObject jsonObject){
        this.jsonObject = jsonObject;
    }

    public String getUserId() {
        String value = "";
        if(jsonObject!=null){
            try {
                // A missing key, or a value the library cannot return as a string, throws
                // JSONException and leaves value at its empty default.
                value = jsonObject.getString("userId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    public String getSSDSId(){
        String value = "";
        if(jsonObject!=null){
            try {
                value = jsonObject.getString("ssdsRefId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    public String getFirstName(){
        String firstName = "";
        if(jsonObject!=null){
            try {
                firstName = jsonObject.getString("firstName");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return  firstName;
    }

    public String getLastName(){
        String lastName = "";
        if(jsonObject!=null){
            try {
                lastName = jsonObject.getString("lastName");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return  lastName;
    }

    public String getFullName() {
        // With firstName "Ana" and lastName "Ray" this returns "Ana Ray"; with no JSON set both
        // getters return "", so the result is a single space.
        return ((getFirstName()!=null && getLastName()!=null)?
                    getFirstName()+" "+getLastName(): "");
    }

    public String getInitialsOfFirstNameAndLastName() {
        String initials = "";
        if( getFirstName()!=null) {
            StringBuilder firstLastInitial  = new StringBuilder();
            // Each initial is added only when its part is non-empty, so "Ana" with an empty last
            // name gives "A", and two empty parts give "".
            if(getFirstName().length() > 0) {
                firstLastInitial.append(getFirstName().charAt(0));
            }
            if(getLastName().length() > 0) {
                firstLastInitial.append(getLastName().charAt(0));
            }
            initials = firstLastInitial.toString();
        }
        return initials;
    }

    public void clearUserIdamData(){
        // Only the static reference is cleared; a caller still holding the old instance keeps its
        // JSON.
        instance = null;
    }

}
