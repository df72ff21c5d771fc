/*
 * Builds the JSON request bodies that the app's web-service calls send, with one static builder
 * per operation and a helper that returns a status JSONObject. Every builder fills a fresh
 * JSONObject whose keys are read from fields of the shared StartApplication instance sA, nests
 * arrays where a list is involved, and serializes the result into an OkHttp RequestBody tagged
 * with the JSON media type. The builders keep no state between calls apart from reading sA, so
 * they can be called in any order. A JSONException is logged and the partly filled object is still
 * sent, while number parsing failures are not caught and reach the caller.
 */
package com.smart.drip.webservice;

import android.util.Log;

import com.smart.drip.model.ControllerSettingsMenu;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayLoad {

    /**
     * Content type attached to every body built here; the charset parameter declares the
     * serialized JSON text as UTF-8.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Shared instance whose fields supply every JSON key name, plus the success code and message
     * values. Because it is public, static and not final, replacing it changes the keys of all
     * bodies built afterwards.
     */
    public static StartApplication sA = new StartApplication();


    /**
     * Returns a plain JSONObject, not a RequestBody, holding the code and message keys set to sA's
     * codeSuccess and messageSuccess values. If put fails, the exception is logged under the tag
     * shown and whatever was added so far is returned.
     */
    public static JSONObject getErrorJSON() {
        JSONObject errorJSONObject = new JSONObject();

        try {
            errorJSONObject.put(sA.code, sA.codeSuccess);
            errorJSONObject.put(sA.message, sA.messageSuccess);

        } catch (JSONException e) {
            Log.i("getSetting JSON", e.getMessage());
        }

        return errorJSONObject;

    }

    /**
     * Builds the registration body. Alternate numbers become an array of one-key objects:
     * ["98","97"] gives [{mobileNumber:"98"},{mobileNumber:"97"}], using the same sA key as the
     * primary number at the top level. userType and language must be numeric strings, because
     * Integer.valueOf turns them into JSON numbers and throws NumberFormatException on anything
     * else, which the JSONException handler does not catch. Unlike most builders here, the body is
     * not logged.
     */
    public static RequestBody getRegisterRequestBody(String mobileCountryCode, String mobileNumber,
                                                     String userName, String userType, String language,
                                                     String addressOne, String addressTwo, String town,
                                                     String village, String country, String state,
                                                     String city, String postalCode, ArrayList<String> altMobileNumber,
                                                     String email, String password, String deviceToken,
                                                     String macAddress) {

        JSONArray altPhoneNumArray = new JSONArray();
        JSONObject userObject = new JSONObject();

        try {

            // Index i runs from 0 upward, so put(i, ...) fills the array in list order. An empty
            // list yields an empty array, while a null list throws before any field is set.
            for (int i = 0; i < altMobileNumber.size(); i++) {
                JSONObject altNumObj = new JSONObject();
                altNumObj.put(sA.mobileNumber, altMobileNumber.get(i));
                altPhoneNumArray.put(i, altNumObj);
            }

            userObject.put(sA.mobileCountryCode, mobileCountryCode);
            userObject.put(sA.mobileNumber, mobileNumber);
            userObject.put(sA.userName, userName);
            // Stored as Integer, so "2" is written as 2 rather than "2" in the JSON.
            userObject.put(sA.userType, Integer.valueOf(userType));
            userObject.put(sA.language, Integer.valueOf(language));
            userObject.put(sA.addressOne, addressOne);
            userObject.put(sA.addressTwo, addressTwo);
            userObject.put(sA.town, town);
            userObject.put(sA.village, village);
            userObject.put(sA.country, country);
            userObject.put(sA.state, state);
            userObject.put(sA.city, city);
            userObject.put(sA.postalCode, postalCode);
            userObject.put(sA.altPhoneNum, altPhoneNumArray);
            userObject.put(sA.email, email);
            userObject.put(sA.password, password);
            userObject.put(sA.deviceToken, deviceToken);
            userObject.put(sA.macAddress, macAddress);

        } catch (JSONException ex) {
            Log.i("JSONException", ex.getMessage().toString());
        }
        // On JSONException the object is serialized as it stands, so the server can receive a body
        // holding only the fields added before the failure.
        return RequestBody.create(JSON, userObject.toString());
    }

    /**
     * Sign-in body with six top-level keys. language is put as the given string here, whereas the
     * register and update-register builders convert it to a JSON number. The body is not logged.
     */
    public static RequestBody getSignInRequestBody(String mobileCountryCode, String mobileNumber, String password, String language, String deviceToken, String macAddress) {
        JSONObject userObject = new JSONObject();
        try {

            userObject.put(sA.mobileCountryCode, mobileCountryCode);
            userObject.put(sA.mobileNumber, mobileNumber);
            userObject.put(sA.password, password);
            userObject.put(sA.language, language);
            userObject.put(sA.deviceToken, deviceToken);
            userObject.put(sA.macAddress, macAddress);


        } catch (JSONException ex) {
            Log.i("JSONException", ex.getMessage().toString());
        }
        return RequestBody.create(JSON, userObject.toString());
    }

    /**
     * userId is sent as a string, while productId and dealerId are parsed into JSON numbers. A
     * non-numeric or null productId or dealerId makes Integer.valueOf throw NumberFormatException
     * out of this method.
     */
    public static RequestBody getSimVerificationRequestBody(String userId, String productId, String dealerId, String countryCode, String simNumber) {
        JSONObject userObject = new JSONObject();

        try {

            userObject.put(sA.userId, userId);
            userObject.put(sA.productId, Integer.valueOf(productId));
            userObject.put(sA.dealerId, Integer.valueOf(dealerId));
            userObject.put(sA.countryCode, countryCode);
            userObject.put(sA.simNumber, simNumber);


        } catch (JSONException ex) {
            Log.i("JSONException", ex.getMessage().toString());
        }
        // Logs the finished body at info level before it is wrapped, so the exact JSON of each
        // request shows up in the log.
        Log.i("Request Body", userObject.toString());
        return RequestBody.create(JSON, userObject.toString());
    }

    /**
     * Same fields as the SIM verification body plus deviceName, with the same numeric parsing of
     * productId and dealerId.
     */
    public static RequestBody getSMSVerificationRequestBody(String userId, String productId, String dealerId, String countryCode, String simNumber, String deviceName) {
        JSONObject userObject = new JSONObject();

        try {

            userObject.put(sA.userId, userId);
            userObject.put(sA.productId, Integer.valueOf(productId));
            userObject.put(sA.dealerId, Integer.valueOf(dealerId));
            userObject.put(sA.countryCode, countryCode);
            userObject.put(sA.simNumber, simNumber);
            userObject.put(sA.deviceName, deviceName);


        } catch (JSONException ex) {
            Log.i("JSONException", ex.getMessage().toString());
        }
        Log.i("Request Body", userObject.toString());
        return RequestBody.create(JSON, userObject.toString());
    }

    /**
     * Three-key body holding the mobile number, its country code and the password. Like the other
     * builders that carry a password, it does not log the body.
     */
    public static RequestBody getForgotPasswordRequestBody(String mobileCountryCode, String mobileNumber, String password) {
        JSONObject userObject = new JSONObject();
        try {

            userObject.put(sA.mobileNumber, mobileNumber);
            userObject.put(sA.password, password);
            userObject.put(sA.mobileCountryCode, mobileCountryCode);

        } catch (JSONException ex) {
            Log.i("JSONException", ex.getMessage().toString());
        }
        return RequestBody.create(JSON, userObject.toString());
    }

    /**
     * Same shape as the register body, except that password is absent and userId is added as a
     * JSON number. userType, language and userId all go through Integer.valueOf, so each must be a
     * numeric string. Unlike registration, the finished body is logged.
     */
    public static RequestBody getUpdateRegisterRequestBody(String mobileCountryCode, String mobileNumber, String userName, String userType, String language, String addressOne, String addressTwo, String town, String village, String country, String state, String city, String postalCode, ArrayList<String> altMobileNumber, String email, String deviceToken, String macAddress, String userId) {
        JSONArray altPhoneNumArray = new JSONArray();
        JSONObject userObject = new JSONObject();

        try {

            // Same per-number wrapping as in registration. Entries keep list order, and an empty
            // list gives an empty array under the altPhoneNum key.
            for (int i = 0; i < altMobileNumber.size(); i++) {
                JSONObject altNumObj = new JSONObject();
                altNumObj.put(sA.mobileNumber, altMobileNumber.get(i));
                altPhoneNumArray.put(i, altNumObj);
            }

            userObject.put(sA.mobileCountryCode, mobileCountryCode);
            userObject.put(sA.mobileNumber, mobileNumber);
            userObject.put(sA.userName, userName);
            userObject.put(sA.userType, Integer.valueOf(userType));
            userObject.put(sA.language, Integer.valueOf(language));
            userObject.put(sA.addressOne, addressOne);
            userObject.put(sA.addressTwo, addressTwo);
            userObject.put(sA.town, town);
            userObject.put(sA.village, village);
            userObject.put(sA.country, country);
            userObject.put(sA.state, state);
            userObject.put(sA.city, city);
            userObject.put(sA.postalCode, postalCode);
            userObject.put(sA.altPhoneNum, altPhoneNumArray);
            userObject.put(sA.email, email);
            userObject.put(sA.deviceToken, deviceToken);
            userObject.put(sA.macAddress, macAddress);
            // Parsed last, so a bad userId throws only after every other field is in place; the
            // exception still leaves the method and no body is returned.
            userObject.put(sA.userId, Integer.valueOf(userId));

        } catch (JSONException ex) {
            Log.i("JSONException", ex.getMessage().toString());
        }
        Log.i("Request Body", userObject.toString());
        return RequestBody.create(JSON, userObject.toString());
    }

    /**
     * The caller-built selling-unit array is embedded as a nested JSON array, not as a string. It
     * is serialized when toString runs below, so changes the caller makes to it afterwards do not
     * affect the returned body. userId and userType stay strings here.
     */
    public static RequestBody getSellingUnitRequestBody(String userId, String userType, String userName, String mobileCountryCode, String mobileNumber, JSONArray sellingUnitArrayObj) {

        JSONObject userObject = new JSONObject();
        try {


            userObject.put(sA.userId, userId);
            userObject.put(sA.userName, userName);
            userObject.put(sA.userType, userType);
            userObject.put(sA.mobileCountryCode, mobileCountryCode);
            userObject.put(sA.mobileNumber, mobileNumber);
            userObject.put(sA.sellingUnits, sellingUnitArrayObj);

        } catch (JSONException ex) {
            Log.i("JSONException", ex.getMessage().toString());
        }
        Log.i("Request Body", userObject.toString());
        return RequestBody.create(JSON, userObject.toString());
    }

    /**
     * Takes ints, so both ids are written as JSON numbers with no parsing step that could fail.
     */
    public static RequestBody getAddControllerRequestBody(int userId, int productId) {
        JSONObject userObject = new JSONObject();
        try {

            userObject.put(sA.userId, userId);
            userObject.put(sA.productId, productId);


        } catch (JSONException ex) {
            Log.i("JSONException", ex.getMessage().toString());
        }
        Log.i("Request Body", userObject.toString());
        return RequestBody.create(JSON, userObject.toString());
    }

    /**
     * Each device id becomes {userDeviceId: id} in the array stored under the controllerList key;
     * ["7","9"] gives two objects in that order. dndStatus is written as a JSON number, and the
     * three id strings stay strings.
     */
    public static RequestBody getAddSubUserRequestBody(String userId, String subUserId, String subUserCode, ArrayList<String> userDeviceId, int dndStatus) {
        JSONObject userObject = new JSONObject();
        JSONArray userDeviceArray = new JSONArray();

        try {

            for (int i = 0; i < userDeviceId.size(); i++) {
                JSONObject deviceIdObject = new JSONObject();
                deviceIdObject.put(sA.userDeviceId, userDeviceId.get(i));
                userDeviceArray.put(i, deviceIdObject);
            }
            userObject.put(sA.userId, userId);
            userObject.put(sA.subUserId, subUserId);
            userObject.put(sA.subUserCode, subUserCode);
            userObject.put(sA.controllerList, userDeviceArray);
            userObject.put(sA.dndStatus, dndStatus);


        } catch (JSONException ex) {
            Log.i("JSONException", ex.getMessage().toString());
        }
        Log.i("Request Body", userObject.toString());
        return RequestBody.create(JSON, userObject.toString());
    }

    /**
     * Extends the SMS verification fields with a group and the sentSms value. groupNumber is
     * already an int and goes under the groupId key as a number. productId and dealerId are parsed
     * and must be numeric strings.
     */
    public static RequestBody getAddUnitBody(String userId, String productId, String dealerId, String countryCode, String simNumber, String deviceName, int groupNumber, String sentSms) {
        JSONObject userObject = new JSONObject();
        try {

            userObject.put(sA.userId, userId);
            userObject.put(sA.productId, Integer.valueOf(productId));
            userObject.put(sA.dealerId, Integer.valueOf(dealerId));
            userObject.put(sA.countryCode, countryCode);
            userObject.put(sA.simNumber, simNumber);
            userObject.put(sA.deviceName, deviceName);
            userObject.put(sA.groupId, groupNumber);
            userObject.put(sA.sentSms, sentSms);


        } catch (JSONException ex) {
            Log.i("JSONException", ex.getMessage().toString());
        }
        Log.i("Request Body", userObject.toString());
        return RequestBody.create(JSON, userObject.toString());
    }

    /**
     * Single-key body. A null groupName leaves the object empty, because JSONObject.put with a
     * null value removes the key instead of storing it.
     */
    public static RequestBody getAddGroupRequestBody(String groupName) {
        JSONObject userObject = new JSONObject();
        try {

            userObject.put(sA.groupName, groupName);


        } catch (JSONException ex) {
            Log.i("JSONException", ex.getMessage().toString());
        }
        Log.i("Request Body", userObject.toString());
        return RequestBody.create(JSON, userObject.toString());
    }

    /**
     * groupId is parsed into a JSON number first, so a non-numeric id throws NumberFormatException
     * before the name is added.
     */
    public static RequestBody updateGroupRequestBody(String groupName, String groupId) {
        JSONObject userObject = new JSONObject();
        try {
            userObject.put(sA.groupId, Integer.valueOf(groupId));
            userObject.put(sA.groupName, groupName);


        } catch (JSONException ex) {
            Log.i("JSONException", ex.getMessage().toString());
        }
        Log.i("Request Body", userObject.toString());
        return RequestBody.create(JSON, userObject.toString());
    }

    /**
     * Both values are sent as strings, with no conversion.
     */
    public static RequestBody getOnOffRequestBody(String status, String sentSms) {
        JSONObject userObject = new JSONObject();
        try {

            userObject.put(sA.status, status);
            userObject.put(sA.sentSms, sentSms);


        } catch (JSONException ex) {
            Log.i("JSONException", ex.getMessage().toString());
        }
        Log.i("Request Body", userObject.toString());
        return RequestBody.create(JSON, userObject.toString());

    }

    /**
     * Edit body for an existing unit, addressed by userDeviceId rather than by product and dealer
     * ids. Every field is a string except groupNumber, which goes under groupId as a number, and
     * smsMode is written under the appSmsMode key rather than a key of its own name.
     */
    public static RequestBody getEditUnitBody(String userId, String userDeviceId, String countryCode, String simNumber, String deviceName, int groupNumber, String operationMode, String editType, String gprsMode, String smsMode, String sentSms) {
        JSONObject userObject = new JSONObject();
        try {

            userObject.put(sA.userId, userId);
            userObject.put(sA.userDeviceId, userDeviceId);
            userObject.put(sA.countryCode, countryCode);
            userObject.put(sA.simNumber, simNumber);
            userObject.put(sA.deviceName, deviceName);
            userObject.put(sA.groupId, groupNumber);
            userObject.put(sA.operationMode, operationMode);
            userObject.put(sA.editType, editType);
            userObject.put(sA.gprsMode, gprsMode);
            userObject.put(sA.appSmsMode, smsMode);
            userObject.put(sA.sentSms, sentSms);


        } catch (JSONException ex) {
            Log.i("JSONException", ex.getMessage().toString());
        }
        Log.i("Request Body", userObject.toString());
        return RequestBody.create(JSON, userObject.toString());
    }

    /**
     * Node bodies reuse the unit keys, so nodeName goes under deviceName. Unlike getAddUnitBody,
     * productId, dealerId and groupId are not parsed, so they are sent as JSON strings and no
     * NumberFormatException can arise.
     */
    public static RequestBody getAddNodeRequestBody(String userId, String productId, String dealerId, String nodeName, String countryCode, String simNumber, String groupId) {

        JSONObject userObject = new JSONObject();
        try {

            userObject.put(sA.userId, userId);
            userObject.put(sA.productId, productId);
            userObject.put(sA.deviceName, nodeName);
            userObject.put(sA.countryCode, countryCode);
            userObject.put(sA.simNumber, simNumber);
            userObject.put(sA.groupId, groupId);
            userObject.put(sA.dealerId, dealerId);

        } catch (JSONException ex) {
            Log.i("JSONException", ex.getMessage().toString());
        }
        Log.i("Request Body", userObject.toString());
        return RequestBody.create(JSON, userObject.toString());
    }


    /**
     * Builds three arrays of {nodeId: id} objects, one per input list, and stores them under the
     * valve, moisture-sensor and level-sensor keys together with the zone number and the two SMS
     * strings. For example, valveNode ["4","5"] with empty sensor lists gives two valve entries
     * and two empty arrays. A null list throws NullPointerException, which is not caught.
     */
    public static RequestBody getAddZones(String zoneNo, ArrayList<String> valveNode, ArrayList<String> levelNode, ArrayList<String> moistureNode, String valveSms, String sensorSms) {

        JSONObject userObject = new JSONObject();
        try {
            // A fresh object is assigned for every node, so each array entry is a separate object.
            JSONObject nodeObj = null;
            JSONArray valveNodeArray = new JSONArray();
            JSONArray levelNodeArray = new JSONArray();
            JSONArray moistureNodeArray = new JSONArray();
            // Append-style put keeps list order within each array. The moisture array is filled
            // before the level array, but each key ends up with its own list either way.
            for (int i = 0; i < valveNode.size(); i++) {
                nodeObj = new JSONObject();
                nodeObj.put(sA.nodeId, valveNode.get(i));

                valveNodeArray.put(nodeObj);
            }

            for (int i = 0; i < moistureNode.size(); i++) {
                nodeObj = new JSONObject();
                nodeObj.put(sA.nodeId, moistureNode.get(i));

                moistureNodeArray.put(nodeObj);
            }

            for (int i = 0; i < levelNode.size(); i++) {
                nodeObj = new JSONObject();
                nodeObj.put(sA.nodeId, levelNode.get(i));

                levelNodeArray.put(nodeObj);
            }


            userObject.put(sA.valves, valveNodeArray);
            userObject.put(sA.moistureSensor, moistureNodeArray);
            userObject.put(sA.levelSensor, levelNodeArray);
            userObject.put(sA.zoneNumber, zoneNo);
            userObject.put(sA.valveSms, valveSms);
            userObject.put(sA.sensorSms, sensorSms);


        } catch (JSONException ex) {
            Log.i("JSONException", ex.getMessage().toString());
        }
        Log.i("Request Body", userObject.toString());
        return RequestBody.create(JSON, userObject.toString());


    }

    /**
     * Only the new name is in the body; nothing in it identifies which node is renamed.
     */
    public static RequestBody updateNodeRequestBody(String nodeName) {

        JSONObject userObject = new JSONObject();
        try {

            userObject.put(sA.nodeName, nodeName);


        } catch (JSONException ex) {
            Log.i("JSONException", ex.getMessage().toString());
        }
        Log.i("Request Body", userObject.toString());
        return RequestBody.create(JSON, userObject.toString());
    }

    /**
     * Wraps a caller-built node list under the nodeList key as a nested array; the overload below
     * also adds sentSms.
     */
    public static RequestBody getMappedNodeRequestBody(JSONArray nodeListJsonArray) {
        JSONObject userObject = new JSONObject();
        try {

            userObject.put(sA.nodeList, nodeListJsonArray);


        } catch (JSONException ex) {
            Log.i("JSONException", ex.getMessage().toString());
        }
        Log.i("Request Body", userObject.toString());
        return RequestBody.create(JSON, userObject.toString());
    }

    /**
     * Body carrying only the sentSms value, under the same key the other builders use for it.
     */
    public static RequestBody getViewStatus(String sentSms) {
        JSONObject userObject = new JSONObject();
        try {

            userObject.put(sA.sentSms, sentSms);


        } catch (JSONException ex) {
            Log.i("JSONException", ex.getMessage().toString());
        }
        Log.i("Request Body", userObject.toString());
        return RequestBody.create(JSON, userObject.toString());
    }

    /**
     * Same as the one-argument getMappedNodeRequestBody, plus the sentSms string.
     */
    public static RequestBody getMappedNodeRequestBody(JSONArray nodeListJsonArray, String sentSms) {
        JSONObject userObject = new JSONObject();
        try {

            userObject.put(sA.nodeList, nodeListJsonArray);
            userObject.put(sA.sentSms, sentSms);


        } catch (JSONException ex) {
            Log.i("JSONException", ex.getMessage().toString());
        }
        Log.i("Request Body", userObject.toString());
        return RequestBody.create(JSON, userObject.toString());
    }

    /**
     * sendData and receivedData are sent as strings exactly as given, with no parsing or nesting.
     */
    public static RequestBody updateSetting(String menuSettingId, String sendData, String receivedData, String sentSms) {
        JSONObject userObject = new JSONObject();
        try {

            // menuSettingId must be a numeric string, or NumberFormatException escapes.
            userObject.put(sA.menuSettingId, Integer.valueOf(menuSettingId));
            userObject.put(sA.sendData, sendData);
            userObject.put(sA.receivedData, receivedData);
            userObject.put(sA.sentSms, sentSms);


        } catch (JSONException ex) {
            Log.i("JSONException", ex.getMessage().toString());
        }
        Log.i("Request Body", userObject.toString());
        return RequestBody.create(JSON, userObject.toString());
    }

    /**
     * Same keys as updateSetting minus sentSms. sendData holds the text of a one-key object rather
     * than a nested object: with lightStatus "1", obj serializes to {"<type key>":"1"}, and that
     * string is stored, so it appears escaped inside the outer JSON. The sms argument goes under
     * receivedData.
     */
    public static RequestBody lightSubMenuPopupRequestBody(String menuId, String lightStatus, String sms) {
        JSONObject obj = new JSONObject();

        JSONObject userObject = new JSONObject();
        try {

            obj.put(sA.type, lightStatus);
            userObject.put(sA.menuSettingId, Integer.valueOf(menuId));
            userObject.put(sA.sendData, obj.toString());
            userObject.put(sA.receivedData, sms);


        } catch (JSONException ex) {
            Log.i("JSONException", ex.getMessage().toString());
        }
        Log.i("Request Body", userObject.toString());
        return RequestBody.create(JSON, userObject.toString());
    }

    /**
     * Each menu contributes {menuId: n}, where n is its main settings id converted with
     * Integer.valueOf and stored as an int, so it is written as a JSON number. An empty list sends
     * an empty hidden-menu list.
     */
    public static RequestBody menuHide(ArrayList<ControllerSettingsMenu> menuArrayList) {
        JSONObject userObject = new JSONObject();
        JSONArray menuArray = new JSONArray();
        try {

            for (int i = 0; i < menuArrayList.size(); i++) {
                JSONObject menu = new JSONObject();
                int id = Integer.valueOf(menuArrayList.get(i).getmMainSettingsId());
                menu.put(sA.menuId, id);
                menuArray.put(i, menu);

            }

            userObject.put(sA.hiddenMenuList, menuArray);


        } catch (JSONException ex) {
            Log.i("JSONException", ex.getMessage().toString());
        }
        Log.i("Request Body", userObject.toString());
        return RequestBody.create(JSON, userObject.toString());
    }

    /**
     * Produces the same hiddenMenuList shape as menuHide but with exactly one entry, built from a
     * single id string that must be numeric.
     */
    public static RequestBody syncMenuHide(String menuId) {
        JSONObject userObject = new JSONObject();
        JSONArray menuArray = new JSONArray();
        try {


            JSONObject menu = new JSONObject();

            menu.put(sA.menuId, Integer.valueOf(menuId));
            menuArray.put(0, menu);

            userObject.put(sA.hiddenMenuList, menuArray);


        } catch (JSONException ex) {
            Log.i("JSONException", ex.getMessage().toString());
        }
        Log.i("Request Body", userObject.toString());
        return RequestBody.create(JSON, userObject.toString());
    }

    /**
     * dndFlag is sent as a string here, whereas getAddSubUserRequestBody writes dndStatus as a
     * number.
     */
    public static RequestBody getDndRequestBody(String dndFlag, String sentSms) {
        JSONObject userObject = new JSONObject();
        try {

            userObject.put(sA.dndStatus, dndFlag);
            userObject.put(sA.sentSms, sentSms);


        } catch (JSONException ex) {
            Log.i("JSONException", ex.getMessage().toString());
        }
        Log.i("Request Body", userObject.toString());
        return RequestBody.create(JSON, userObject.toString());
    }

    /**
     * productId and replaceProductId map to the old and new product keys, and the replacement SIM
     * number goes under the ordinary simNumber key. All four values stay strings.
     */
    public static RequestBody getReplaceRequestBody(String userDeviceId, String productId, String replaceProductId,String replaceSimNo) {
        JSONObject userObject = new JSONObject();
        try {

            userObject.put(sA.userDeviceId, userDeviceId);
            userObject.put(sA.oldProductId, productId);
            userObject.put(sA.newProductId, replaceProductId);
            userObject.put(sA.simNumber, replaceSimNo);


        } catch (JSONException ex) {
            Log.i("JSONException", ex.getMessage().toString());
        }
        Log.i("Request Body", userObject.toString());
        return RequestBody.create(JSON, userObject.toString());
    }

    /**
     * Wraps one issue object in a one-element array under the serviceRequest key. sentSms sits
     * inside the issue object, not at the top level as in most other builders.
     */
    public static RequestBody createServiceRequestBody(String dealerId, String controllerId, String issueDetail, String sentSms) {
        JSONObject userObject = new JSONObject();
        JSONArray arrayObject = new JSONArray();
        try {
            JSONObject issueObj = new JSONObject();
            issueObj.put(sA.dealerId, dealerId);
            issueObj.put(sA.controllerId, controllerId);
            issueObj.put(sA.serviceDesc, issueDetail);
            issueObj.put(sA.sentSms, sentSms);

            arrayObject.put(0, issueObj);
            userObject.put(sA.serviceRequest, arrayObject);

        } catch (JSONException ex) {
            Log.i("JSONException", ex.getMessage().toString());
        }

        Log.i("Request Body", userObject.toString());
        return RequestBody.create(JSON, userObject.toString());
    }

    /**
     * Counterpart of createServiceRequestBody with the same one-element serviceRequest array. Its
     * object carries the request id, status, remark, user, controller and sentSms, all as strings.
     */
    public static RequestBody updateServiceRequestBody(String id, String status, String remark, String userId, String controllerId, String sentSms) {
        JSONObject userObject = new JSONObject();
        JSONArray arrayObject = new JSONArray();
        try {
            JSONObject issueObj = new JSONObject();
            issueObj.put(sA.serviceReqId, id);
            issueObj.put(sA.serviceStatus, status);
            issueObj.put(sA.remark, remark);
            issueObj.put(sA.userId, userId);
            issueObj.put(sA.controllerId, controllerId);
            issueObj.put(sA.sentSms, sentSms);

            arrayObject.put(0, issueObj);
            userObject.put(sA.serviceRequest, arrayObject);

        } catch (JSONException ex) {
            Log.i("JSONException", ex.getMessage().toString());
        }

        Log.i("Request Body", userObject.toString());
        return RequestBody.create(JSON, userObject.toString());
    }

    /**
     * Four string keys: user id, MAC address, device token and device type.
     */
    public static RequestBody getLogOutRequestBody(String userId, String macAddress, String deviceToken, String deviceType) {
        JSONObject userObject = new JSONObject();
        try {

            userObject.put(sA.userId, userId);
            userObject.put(sA.macAddress, macAddress);
            userObject.put(sA.deviceToken, deviceToken);
            userObject.put(sA.deviceType, deviceType);


        } catch (JSONException ex) {
            Log.i("JSONException", ex.getMessage().toString());
        }
        Log.i("Request Body", userObject.toString());
        return RequestBody.create(JSON, userObject.toString());
    }

    /**
     * Reuses sA.message, the same key that getErrorJSON fills with the success message, for the
     * message text.
     */
    public static RequestBody messageRequestBody(String message, String senderName, String receiverName) {
        JSONObject userObject = new JSONObject();
        try {

            userObject.put(sA.message, message);
            userObject.put(sA.senderName, senderName);
            userObject.put(sA.receiverName, receiverName);


        } catch (JSONException ex) {
            Log.i("JSONException", ex.getMessage().toString());
        }
        Log.i("Request Body", userObject.toString());
        return RequestBody.create(JSON, userObject.toString());
    }

    /**
     * mode goes under the operationMode key, which getEditUnitBody also uses.
     */
    public static RequestBody getOperationRequestBody(String mode, String sentSms) {
        JSONObject userObject = new JSONObject();
        try {

            userObject.put(sA.operationMode, mode);
            userObject.put(sA.sentSms, sentSms);


        } catch (JSONException ex) {
            Log.i("JSONException", ex.getMessage().toString());
        }
        Log.i("Request Body", userObject.toString());
        return RequestBody.create(JSON, userObject.toString());
    }

    /**
     * Builds a one-element controllerMsg array. The userDeviceId parameter is stored under the
     * controllerId key, and faultCode, faultMessage and faultStatus go under the message code,
     * controller message and message status keys.
     */
    public static RequestBody addFaultSmsBody(String userDeviceId, String faultCode, String faultMessage, String faultStatus) {
        JSONObject userObject = new JSONObject();
        JSONArray arrayObject = new JSONArray();
        try {
            JSONObject faultObj = new JSONObject();
            faultObj.put(sA.messageCode, faultCode);
            faultObj.put(sA.controllerMessage, faultMessage);
            faultObj.put(sA.messageStatus, faultStatus);
            faultObj.put(sA.controllerId, userDeviceId);
            arrayObject.put(faultObj);

            userObject.put(sA.controllerMsg, arrayObject);
        } catch (JSONException ex) {
            Log.i("JSONException", ex.getMessage().toString());
        }
        Log.i("Request Body", userObject.toString());
        return RequestBody.create(JSON, userObject.toString());
    }

    /**
     * One-element programNameList array holding the program id, name and controller id as strings.
     * The catch logs ex.toString(), which includes the exception class, instead of getMessage() as
     * the other builders do.
     */
    public static RequestBody updateProgramNameBody(String programId,String programName, String controllerId) {
        JSONObject userObject = new JSONObject();
        try {

            JSONObject programObj = new JSONObject();
            JSONArray programArray = new JSONArray();

            programObj.put(sA.programId, programId);
            programObj.put(sA.programName, programName);
            programObj.put(sA.controllerId, controllerId);

            programArray.put(programObj);

            userObject.put(sA.programNameList, programArray);
        } catch (JSONException ex) {
            Log.i("JSONException", ex.toString());
        }

        Log.i("Request Body", userObject.toString());
        return RequestBody.create(JSON, userObject.toString());
    }


}
