package com.smart.drip.database;

import android.app.Activity;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.smart.drip.methods.LocalJson;
import com.smart.drip.support.PreferenceConnector;
import com.smart.drip.webservice.StartApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers that each build their own DataBaseHelper, open it, run their queries and return
 * the result as a JSON string. The result starts from the LocalJson failure or success template.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

    /**
     * Lists every program for the controller, using the user's own name for a program where one is
     * stored for this user and controller. If PROGRAMS has no rows, the failure template is
     * returned unchanged.
     */
    public static String getProgramList(Activity activity, String userId, String controllerId) {
        // This stays the failure response unless the query returns at least one row. A
        // JSONException thrown after the switch returns the success template without its data.
        JSONObject outputResponce = LocalJson.getMyDeviceFailure();
        DataBaseHelper mDbHelper = new DataBaseHelper(activity);
        StartApplication startApplication = new StartApplication();
        try {
            mDbHelper.openDataBase();
            SQLiteDatabase mDb = mDbHelper.getReadableDatabase();
            // The user and controller conditions sit in the ON clause rather than WHERE, so
            // programs with no rename row still come back with an empty programName. IFNULL turns
            // a missing rename into '' so the check below needs no null test. String.valueOf binds
            // a null id as the text "null" instead of passing null to rawQuery.
            Cursor c = mDb.rawQuery("SELECT pgm.PROGRAM_ID AS programId, pgm.PROGRAM_NAME AS programNameDefault, IFNULL(usrPgmName.PROGRAM_NAME,'') AS programName FROM PROGRAMS pgm LEFT JOIN USER_PROGRAM_NAME usrPgmName ON usrPgmName.PROGRAM_ID = pgm.PROGRAM_ID AND usrPgmName.USER_ID = ? AND usrPgmName.CONTROLLER_ID = ?", new String[]{String.valueOf(userId), String.valueOf(controllerId)});
            if (c.getCount() > 0) {
                outputResponce = LocalJson.getMyDeviceSuccess();
                JSONArray dataArray = new JSONArray();
                while (c.moveToNext()) {
                    JSONObject dataObject = new JSONObject();
                    String programId = c.getString(c.getColumnIndex("programId"));
                    String programName = c.getString(c.getColumnIndex("programName"));
                    // Fall back to the default program name when the user has not renamed it
                    if(programName.equals("")){
                        programName = c.getString(c.getColumnIndex("programNameDefault"));
                    }
                    // Integer.valueOf throws NumberFormatException for a non-numeric id, and
                    // neither catch clause handles it.
                    dataObject.put(startApplication.programId, Integer.valueOf(programId));
                    dataObject.put(startApplication.programName, programName);
                    dataArray.put(dataObject);
                }
                outputResponce.put(startApplication.data, dataArray);
            }
            c.close();
            mDb.close();
            mDbHelper.close();
            Log.i("View Programs", outputResponce.toString());
        } catch (SQLException mSQLException) {
            Log.i("mSQLException", mSQLException.getMessage());
        } catch (JSONException e) {

        }
        return outputResponce.toString();
    }

    /**
     * Returns the nodes assigned to one program zone together with the controller's nodes not
     * assigned to that zone.
     */
    public static String getZoneDetails(Activity activity, String userId, String controllerId, String programId, String zone) {
        String controllerType = PreferenceConnector.readString(activity, "controllerType", "OWN");
        // For any controller type other than OWN, the caller's userId is replaced by the stored
        // shareUserId, or "0" if none is stored. Every query below then runs under that id.
        if(!controllerType.equals("OWN")){
            userId = PreferenceConnector.readString(activity, "shareUserId", "0");
        }
        JSONObject outputResponce = LocalJson.getMyDeviceFailure();
        DataBaseHelper mDbHelper = new DataBaseHelper(activity);
        StartApplication startApplication = new StartApplication();
        try {
            mDbHelper.openDataBase();
            SQLiteDatabase mDb = mDbHelper.getReadableDatabase();
            // Success is set before any query runs, so an empty zone still returns success with
            // empty node lists.
            outputResponce = LocalJson.getMyDeviceSuccess();
            JSONObject mappedNodes = getMappedNodeList(mDb, userId, controllerId, programId, zone);
            JSONObject unMappedNodes = getUnMappedNodeList(mDb, userId, controllerId, programId, zone);
            JSONObject dataObject = new JSONObject();
            dataObject.put(startApplication.mappedNodes, mappedNodes);
            dataObject.put(startApplication.unMappedNodes, unMappedNodes);
            outputResponce.put(startApplication.data, dataObject);
            mDb.close();
            mDbHelper.close();
        } catch (JSONException e) {
        }
        Log.i("View ZoneDetails", outputResponce.toString());
        return outputResponce.toString();
    }

    /**
     * Returns the six common-id categories with the nodes set up for this user and controller. The
     * userId is swapped for a shared controller the same way as in getZoneDetails.
     */
    public static String getCommonIdDetails(Activity activity, String userId, String controllerId) {
        String controllerType = PreferenceConnector.readString(activity, "controllerType", "OWN");
        if(!controllerType.equals("OWN")){
            userId = PreferenceConnector.readString(activity, "shareUserId", "0");
        }
        JSONObject outputResponce = LocalJson.getMyDeviceFailure();
        DataBaseHelper mDbHelper = new DataBaseHelper(activity);
        StartApplication startApplication = new StartApplication();
        try {
            mDbHelper.openDataBase();
            SQLiteDatabase mDb = mDbHelper.getReadableDatabase();
            outputResponce = LocalJson.getMyDeviceSuccess();

            // Always six entries in a fixed order, even when no nodes match.
            JSONArray commonCategory = getCommonCategory(mDb, userId, controllerId);
            outputResponce.put(startApplication.data, commonCategory);

            mDb.close();
            mDbHelper.close();
        } catch (JSONException e) {

        }
        Log.i("CommonId details", outputResponce.toString());
        return outputResponce.toString();
    }

    /**
     * Groups the user's common-id nodes into six fixed categories by their CATEGORY_GROUP text.
     * Rows whose group matches none of the six names are dropped. A JSONException returns whatever
     * has been added to the array so far, possibly nothing.
     */
    private static JSONArray getCommonCategory(SQLiteDatabase mDb, String userId, String controllerId) {
        JSONArray commonIdCategoryArray = new JSONArray();
        try {
            StartApplication startApplication = new StartApplication();
            // DISTINCT applies to every joined column, so rows collapse only when all of them
            // match.
            Cursor c = mDb.rawQuery("SELECT DISTINCT * FROM COMMON_ID_SETTINGS userProg INNER JOIN MAPPED_NODE mapNode ON mapNode.NODE_ID = userProg.NODE_ID INNER JOIN NODE node ON mapNode.NODE_ID = node.NODE_ID WHERE userProg.USER_ID = ? AND userProg.CONTROLLER_ID = ?", new String[]{userId, controllerId});
            JSONObject commonIdCategoryObject1 = new JSONObject();
            JSONObject commonIdCategoryObject2 = new JSONObject();
            JSONObject commonIdCategoryObject3 = new JSONObject();
            JSONObject commonIdCategoryObject4 = new JSONObject();
            JSONObject commonIdCategoryObject5 = new JSONObject();
            JSONObject commonIdCategoryObject6 = new JSONObject();

            JSONArray commonIdCategoryNodeArray1 = new JSONArray();
            JSONArray commonIdCategoryNodeArray2 = new JSONArray();
            JSONArray commonIdCategoryNodeArray3 = new JSONArray();
            JSONArray commonIdCategoryNodeArray4 = new JSONArray();
            JSONArray commonIdCategoryNodeArray5 = new JSONArray();
            JSONArray commonIdCategoryNodeArray6 = new JSONArray();

            // These category names must match CATEGORY_GROUP values exactly, because the loop
            // below buckets rows by case-sensitive equality with the same strings.
            commonIdCategoryObject1.put(startApplication.categoryName, "Lights and Fans");
            // smsFormat is stored as a string that holds JSON, not as a nested object, so readers
            // must parse it a second time.
            commonIdCategoryObject1.put(startApplication.smsFormat, "{\"IDSET0016\": \"IDLIGHTFANSET\",\"IDSET0017\": \"VIDLIGHTFANSET\"}");

            commonIdCategoryObject2.put(startApplication.categoryName, "Humidity and Temperature sensors");
            commonIdCategoryObject2.put(startApplication.smsFormat, "{\"IDSET022\": \"IDHUMTEMPSET\",\"IDSET023\": \"VIDHUMTEMPSET\"}");

            commonIdCategoryObject3.put(startApplication.categoryName, "Flow meter sensors");
            commonIdCategoryObject3.put(startApplication.smsFormat, "{\"IDSET024\": \"IDFLOWSET\",\"IDSET025\": \"VIDFLOWSET\"}");

            commonIdCategoryObject4.put(startApplication.categoryName, "Fertilizer pumps");
            commonIdCategoryObject4.put(startApplication.smsFormat, "{\"IDSET020\": \"IDFERTSET\",\"IDSET021\": \"VIDFERTSET\"}");

            commonIdCategoryObject5.put(startApplication.categoryName, "Foggers");
            commonIdCategoryObject5.put(startApplication.smsFormat, "{\"IDSET018\": \"IDFOGSET\",\"IDSET019\": \"VIDFOGSET\"}");

            commonIdCategoryObject6.put(startApplication.categoryName, "Energy meters");
            commonIdCategoryObject6.put(startApplication.smsFormat, "{\"IDSET026\": \"IDEMSET\",\"IDSET029\": \"VIDEMSET\"}");

            while (c.moveToNext()) {
                JSONObject dataObject = new JSONObject();
                String qrCode = c.getString(c.getColumnIndex("QR_CODE"));
                String nodeName = c.getString(c.getColumnIndex("NODE_NAME"));
                String categoryName = c.getString(c.getColumnIndex("CATEGORY_NAME"));
                String nodeId = c.getString(c.getColumnIndex("NODE_ID"));
                String categoryId = c.getString(c.getColumnIndex("CATEGORY_ID"));
                String serialNumList = c.getString(c.getColumnIndex("SERIAL_NO_LIST"));
                String serialNo = c.getString(c.getColumnIndex("SERIAL_NUM"));
                String orderNo = c.getString(c.getColumnIndex("ORDER_ID"));
                // A null CATEGORY_GROUP makes the equals call below throw NullPointerException,
                // which the JSONException handler does not catch.
                String category = c.getString(c.getColumnIndex("CATEGORY_GROUP"));

                dataObject.put(startApplication.QRCode, qrCode);
                dataObject.put(startApplication.nodeName, nodeName);
                dataObject.put(startApplication.categoryName, categoryName);
                dataObject.put(startApplication.nodeId, Integer.valueOf(nodeId));
                dataObject.put(startApplication.categoryId, Integer.valueOf(categoryId));
                dataObject.put(startApplication.serialNoList, serialNumList);
                dataObject.put(startApplication.serialNo, serialNo);
                dataObject.put(startApplication.orderNumber, orderNo);

                if (category.equals("Lights and Fans")) {
                    commonIdCategoryNodeArray1.put(dataObject);
                } else if (category.equals("Humidity and Temperature sensors")) {
                    commonIdCategoryNodeArray2.put(dataObject);
                } else if (category.equals("Flow meter sensors")) {
                    commonIdCategoryNodeArray3.put(dataObject);
                } else if (category.equals("Fertilizer pumps")) {
                    commonIdCategoryNodeArray4.put(dataObject);
                } else if (category.equals("Foggers")) {
                    commonIdCategoryNodeArray5.put(dataObject);
                } else if (category.equals("Energy meters")) {
                    commonIdCategoryNodeArray6.put(dataObject);
                }
            }
            c.close();
            commonIdCategoryObject1.put(startApplication.nodeList, commonIdCategoryNodeArray1);
            commonIdCategoryObject2.put(startApplication.nodeList, commonIdCategoryNodeArray2);
            commonIdCategoryObject3.put(startApplication.nodeList, commonIdCategoryNodeArray3);
            commonIdCategoryObject4.put(startApplication.nodeList, commonIdCategoryNodeArray4);
            commonIdCategoryObject5.put(startApplication.nodeList, commonIdCategoryNodeArray5);
            commonIdCategoryObject6.put(startApplication.nodeList, commonIdCategoryNodeArray6);

            // The order of these puts is the order of categories in the returned array.
            commonIdCategoryArray.put(commonIdCategoryObject1);
            commonIdCategoryArray.put(commonIdCategoryObject2);
            commonIdCategoryArray.put(commonIdCategoryObject3);
            commonIdCategoryArray.put(commonIdCategoryObject4);
            commonIdCategoryArray.put(commonIdCategoryObject5);
            commonIdCategoryArray.put(commonIdCategoryObject6);
        } catch (JSONException e) {

        }

        return commonIdCategoryArray;
    }

    /**
     * Returns the nodes assigned to this program zone, grouped by category id: 2 goes to Valves, 6
     * to LevelSensors and 5 to MoistureSensors. Other ids are dropped. Each group is a one-element
     * array wrapping an object with a nodeList, for example Valves: [{nodeList: [...]}].
     */
    private static JSONObject getMappedNodeList(SQLiteDatabase mDb, String userId, String controllerId, String programId, String zone) {
        JSONObject outputResponce = new JSONObject();
        try {
            StartApplication startApplication = new StartApplication();
            // ZONE_NAME must equal the zone argument exactly. A zone with no assigned nodes gives
            // three groups with empty nodeLists.
            Cursor c = mDb.rawQuery("SELECT * FROM USER_PROGRAM userProg INNER JOIN MAPPED_NODE mapNode ON mapNode.NODE_ID =  userProg.NODE_ID INNER JOIN NODE node ON mapNode.NODE_ID = node.NODE_ID WHERE userProg.PROGRAM_ID = ?  AND userProg.USER_ID = ? AND userProg.CONTROLLER_ID = ? AND userProg.ZONE_NAME = ?", new String[]{programId, userId, controllerId, zone});

            JSONObject valveObject = new JSONObject();
            JSONObject levelObject = new JSONObject();
            JSONObject moistureObject = new JSONObject();
            JSONArray valveNodeObjectArray = new JSONArray();
            JSONArray levelSensorObjectArray = new JSONArray();
            JSONArray moistureSensorObjectArray = new JSONArray();

            while (c.moveToNext()) {
                JSONObject dataObject = new JSONObject();
                String categoryId = c.getString(c.getColumnIndex("CATEGORY_ID"));
                String nodeId = c.getString(c.getColumnIndex("NODE_ID"));
                String nodeName = c.getString(c.getColumnIndex("NODE_NAME"));
                String qrCode = c.getString(c.getColumnIndex("QR_CODE"));
                String nodeAllotedUser = c.getString(c.getColumnIndex("DEALER_NAME"));
                String nodeModelName = c.getString(c.getColumnIndex("MODEL_NAME"));
                String nodeManufacturingDate = c.getString(c.getColumnIndex("DATE_OF_MANUFACTURE"));
                String nodeAllotedUserPhone = c.getString(c.getColumnIndex("DEALER_MOBILE_NUMBER"));
                String serialNo = c.getString(c.getColumnIndex("SERIAL_NUM"));
                String categoryName = c.getString(c.getColumnIndex("CATEGORY_NAME"));

                dataObject.put(startApplication.nodeId, Integer.valueOf(nodeId));
                dataObject.put(startApplication.nodeName, nodeName);
                dataObject.put(startApplication.userName, nodeAllotedUser);
                dataObject.put(startApplication.dateManufacture, nodeManufacturingDate);
                dataObject.put(startApplication.modelName, nodeModelName);
                dataObject.put(startApplication.categoryId, Integer.valueOf(categoryId));
                dataObject.put(startApplication.categoryName, categoryName);
                dataObject.put(startApplication.serialNo, serialNo);
                dataObject.put(startApplication.QRCode, qrCode);
                dataObject.put(startApplication.mobileNumber, nodeAllotedUserPhone);

                // Category ids are compared as text read from the cursor.
                if (categoryId.equals("2")) {
                    valveNodeObjectArray.put(dataObject);
                } else if (categoryId.equals("6")) {
                    levelSensorObjectArray.put(dataObject);
                } else if (categoryId.equals("5")) {
                    moistureSensorObjectArray.put(dataObject);
                }
            }
            c.close();
            valveObject.put(startApplication.nodeList, valveNodeObjectArray);
            levelObject.put(startApplication.nodeList, levelSensorObjectArray);
            moistureObject.put(startApplication.nodeList, moistureSensorObjectArray);

            // The single-object array wrapper is part of the response shape, so removing it
            // changes what readers of Valves, LevelSensors and MoistureSensors receive.
            JSONArray valveObjectFinal = new JSONArray();
            valveObjectFinal.put(valveObject);
            JSONArray levelSensorObjectFinal = new JSONArray();
            levelSensorObjectFinal.put(levelObject);
            JSONArray moistureSensorObjectFinal = new JSONArray();
            moistureSensorObjectFinal.put(moistureObject);

            outputResponce.put(startApplication.Valves, valveObjectFinal);
            outputResponce.put(startApplication.LevelSensors, levelSensorObjectFinal);
            outputResponce.put(startApplication.MoistureSensors, moistureSensorObjectFinal);
        } catch (JSONException e) {

        }
        return outputResponce;
    }

    /**
     * Lists every node mapped to this user and controller that has no USER_PROGRAM row for this
     * program and zone. Grouping by category id is the same as in getMappedNodeList.
     */
    private static JSONObject getUnMappedNodeList(SQLiteDatabase mDb, String userId, String controllerId, String programId, String zone) {
        JSONObject outputResponce = new JSONObject();
        try {
            StartApplication startApplication = new StartApplication();
            // All of the controller's mapped nodes are fetched here, and the filtering happens per
            // row below. That costs one extra query per node.
            Cursor c = mDb.rawQuery("SELECT * FROM MAPPED_NODE mapNode INNER JOIN NODE node ON mapNode.NODE_ID = node.NODE_ID WHERE mapNode.USER_ID = ? AND mapNode.CONTROLLER_ID = ?", new String[]{userId, controllerId});

            JSONObject valveObject = new JSONObject();
            JSONObject levelObject = new JSONObject();
            JSONObject moistureObject = new JSONObject();

            // Only the unmapped groups carry a categoryId next to their nodeList; the mapped
            // groups have none.
            valveObject.put(startApplication.categoryId, 2);
            levelObject.put(startApplication.categoryId, 5);
            moistureObject.put(startApplication.categoryId, 6);

            JSONArray valveNodeObjectArray = new JSONArray();
            JSONArray levelSensorObjectArray = new JSONArray();
            JSONArray moistureSensorObjectArray = new JSONArray();

            while (c.moveToNext()) {
                JSONObject dataObject = new JSONObject();
                String categoryId = c.getString(c.getColumnIndex("CATEGORY_ID"));
                String nodeId = c.getString(c.getColumnIndex("NODE_ID"));

                // Only nodes not yet assigned to this program zone are listed
                Cursor cursor = mDb.rawQuery("SELECT * FROM USER_PROGRAM WHERE PROGRAM_ID = ?  AND USER_ID = ? AND CONTROLLER_ID = ? AND ZONE_NAME = ? AND NODE_ID = ?", new String[]{programId, userId, controllerId, zone, nodeId});
                // A node assigned to a different zone or program of the same controller still
                // counts as unmapped here. The check is scoped to this exact program and zone.
                if (cursor.getCount() == 0) {
                    String nodeName = c.getString(c.getColumnIndex("NODE_NAME"));
                    String qrCode = c.getString(c.getColumnIndex("QR_CODE"));
                    String nodeAllotedUser = c.getString(c.getColumnIndex("DEALER_NAME"));
                    String nodeModelName = c.getString(c.getColumnIndex("MODEL_NAME"));
                    String nodeManufacturingDate = c.getString(c.getColumnIndex("DATE_OF_MANUFACTURE"));
                    String nodeAllotedUserPhone = c.getString(c.getColumnIndex("DEALER_MOBILE_NUMBER"));
                    String serialNo = c.getString(c.getColumnIndex("SERIAL_NUM"));
                    String categoryName = c.getString(c.getColumnIndex("CATEGORY_NAME"));

                    dataObject.put(startApplication.nodeId, Integer.valueOf(nodeId));
                    dataObject.put(startApplication.nodeName, nodeName);
                    dataObject.put(startApplication.userName, nodeAllotedUser);
                    dataObject.put(startApplication.dateManufacture, nodeManufacturingDate);
                    dataObject.put(startApplication.modelName, nodeModelName);
                    dataObject.put(startApplication.categoryId, Integer.valueOf(categoryId));
                    dataObject.put(startApplication.categoryName, categoryName);
                    dataObject.put(startApplication.serialNo, serialNo);
                    dataObject.put(startApplication.QRCode, qrCode);
                    dataObject.put(startApplication.mobileNumber, nodeAllotedUserPhone);

                    if (categoryId.equals("2")) {
                        valveNodeObjectArray.put(dataObject);
                    } else if (categoryId.equals("6")) {
                        levelSensorObjectArray.put(dataObject);
                    } else if (categoryId.equals("5")) {
                        moistureSensorObjectArray.put(dataObject);
                    }
                }
                // The per-node cursor is closed on every pass, whether or not the node was kept,
                // so cursors do not pile up across the loop.
                cursor.close();
            }
            c.close();
            valveObject.put(startApplication.nodeList, valveNodeObjectArray);
            levelObject.put(startApplication.nodeList, levelSensorObjectArray);
            moistureObject.put(startApplication.nodeList, moistureSensorObjectArray);

            JSONArray valveObjectFinal = new JSONArray();
            valveObjectFinal.put(valveObject);
            JSONArray levelSensorObjectFinal = new JSONArray();
            levelSensorObjectFinal.put(levelObject);
            JSONArray moistureSensorObjectFinal = new JSONArray();
            moistureSensorObjectFinal.put(moistureObject);

            outputResponce.put(startApplication.Valves, valveObjectFinal);
            outputResponce.put(startApplication.LevelSensors, levelSensorObjectFinal);
            outputResponce.put(startApplication.MoistureSensors, moistureSensorObjectFinal);

        } catch (JSONException e) {

        }
        return outputResponce;
    }

    /**
     * Returns the customer's controllers whose OWN column equals "3". If none match, the failure
     * template is returned.
     */
    public static String getCustomerControllerDetails(Activity activity, String userId) {
        JSONObject outputResponce = LocalJson.getMyDeviceFailure();
        DataBaseHelper mDbHelper = new DataBaseHelper(activity);
        StartApplication appObject = new StartApplication();
        try {
            mDbHelper.openDataBase();
            SQLiteDatabase mDb = mDbHelper.getReadableDatabase();

            // OWN is bound as the string "3", so the comparison follows SQLite's type affinity for
            // that column.
            Cursor c = mDb.rawQuery("SELECT * FROM CONTROLLER WHERE CUSTOMER_ID=? AND OWN=?", new String[]{userId, "3"});
            if (c.getCount() > 0) {
                outputResponce = LocalJson.getMyDeviceSuccess();
                JSONArray dataArray = new JSONArray();
                while (c.moveToNext()) {
                    JSONObject dataObject = new JSONObject();
                    int userDeviceId = c.getInt(c.getColumnIndex("CONTROLLER_ID"));
                    String deviceName = c.getString(c.getColumnIndex("CONTROLLER_NAME"));
                    String deviceId = c.getString(c.getColumnIndex("QRCODE"));
                    String simNumber = c.getString(c.getColumnIndex("SIM_NUMBER"));
                    String groupId = c.getString(c.getColumnIndex("GROUP_ID"));
                    String groupName = c.getString(c.getColumnIndex("GROUP_NAME"));
                    String status = c.getString(c.getColumnIndex("MOTOR_ON_OFF"));
                    String operationMode = c.getString(c.getColumnIndex("OPERATION_MODE"));
                    String gprsMode = c.getString(c.getColumnIndex("GPRS_MODE"));
                    String dndStatus = c.getString(c.getColumnIndex("DND_ON_OFF"));
                    String wapIp = c.getString(c.getColumnIndex("WAP_IP"));
                    String wapPort = c.getString(c.getColumnIndex("WAP_PORT"));
                    String wpsIp = c.getString(c.getColumnIndex("WPS_IP"));
                    String wpsPort = c.getString(c.getColumnIndex("WPS_PORT"));
                    String cctv = c.getString(c.getColumnIndex("CCTV"));
                    String shareUserId = c.getString(c.getColumnIndex("SHARE_USER_ID"));
                    String ctrlStatusFlag = c.getString(c.getColumnIndex("CONTROLLER_STATE"));

                    // userDeviceId is the numeric CONTROLLER_ID. deviceId carries the controller's
                    // QRCODE text, not its row id.
                    dataObject.put(appObject.userDeviceId, userDeviceId);
                    // SHARE_USER_ID is sent under the subUserId key.
                    dataObject.put(appObject.subUserId, shareUserId);
                    dataObject.put(appObject.deviceName, deviceName);
                    dataObject.put(appObject.deviceId, deviceId);
                    dataObject.put(appObject.simNumber, simNumber);
                    dataObject.put(appObject.groupId, groupId);
                    dataObject.put(appObject.groupName, groupName);
                    dataObject.put(appObject.status, status);
                    dataObject.put(appObject.operationMode, operationMode);
                    dataObject.put(appObject.dndStatus, dndStatus);
                    dataObject.put(appObject.gprsMode, gprsMode);
                    dataObject.put(appObject.mobCctv, cctv);
                    dataObject.put(appObject.wapIp, wapIp);
                    dataObject.put(appObject.wapPort, wapPort);
                    dataObject.put(appObject.wpsIp, wpsIp);
                    dataObject.put(appObject.wpsPort, wpsPort);
                    dataObject.put(appObject.ctrlStatusFlag, ctrlStatusFlag);

                    dataArray.put(dataObject);
                }
                outputResponce.put(appObject.data, dataArray);
            }
            c.close();
            mDb.close();
            mDbHelper.close();
            Log.i("Controller Details", outputResponce.toString());
        } catch (SQLException mSQLException) {
            Log.i("mSQLException", mSQLException.getMessage());
        } catch (JSONException e) {

        }
        return outputResponce.toString();
    }

}
