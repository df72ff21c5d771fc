/*
 * Builds fixed status responses as JSON objects with two entries, a numeric code and a message.
 * Their keys are read from the code and message fields of a newly created StartApplication.
 * Successes carry 200, and failures or empty results carry 400. Each method replaces the shared
 * static instance before building its object. Any JSONException from put is caught and ignored, so
 * the object is returned as filled so far.
 */
package com.smart.drip.methods;

import com.smart.drip.webservice.StartApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalJson {
    /**
     * Every builder call overwrites this, so it holds only the instance from the most recent call.
     */
    public static StartApplication mStartApplication;

    public static JSONObject getMyDeviceSuccess() {
        mStartApplication = new StartApplication();
        JSONObject jsonObject = new JSONObject();
        try {
            // Success responses use code 200 with a message fixed for each method.
            jsonObject.put(mStartApplication.code, 200);
            jsonObject.put(mStartApplication.message, "Group List successfully Listed");
        } catch (JSONException e) {
        }
        return jsonObject;
    }

    public static JSONObject getHiddenSuccess() {
        mStartApplication = new StartApplication();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(mStartApplication.code, 200);
            jsonObject.put(mStartApplication.message, "Hidden menu insert successfully");
        } catch (JSONException e) {
        }
        return jsonObject;
    }

    public static JSONObject getMyDeviceFailure() {
        mStartApplication = new StartApplication();
        JSONObject jsonObject = new JSONObject();
        try {
            // Here 400 goes with the offline message; getNoData uses the same code for an empty
            // result.
            jsonObject.put(mStartApplication.code, 400);
            jsonObject.put(mStartApplication.message, "Internet connection appears to be offline");
        } catch (JSONException e) {
        }
        return jsonObject;
    }

    /**
     * Unlike the other builders, this returns the serialized text from toString and not the
     * JSONObject itself.
     */
    public static String getControllerStatus() {
        mStartApplication = new StartApplication();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(mStartApplication.code, 200);
            jsonObject.put(mStartApplication.message, "Controller status updated successfully");
        } catch (JSONException e) {
        }
        return jsonObject.toString();
    }

    public static JSONObject getNoData() {
        mStartApplication = new StartApplication();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(mStartApplication.code, 400);
            jsonObject.put(mStartApplication.message, "No Record Found");
        } catch (JSONException e) {
        }
        return jsonObject;
    }

    public static JSONObject getUpdateServiceRequestSuccess() {
        mStartApplication = new StartApplication();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(mStartApplication.code, 200);
            jsonObject.put(mStartApplication.message, "Service Request status updated successfully");
        } catch (JSONException e) {
        }
        return jsonObject;
    }

    public static JSONObject getSubUserList() {
        mStartApplication = new StartApplication();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(mStartApplication.code, 200);
            jsonObject.put(mStartApplication.message, "Sub-Users Successfully Listed");
        } catch (JSONException e) {
        }
        return jsonObject;
    }

}
