package com.smart.drip.database;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.smart.drip.methods.LocalJson;
import com.smart.drip.support.PreferenceConnector;
import com.smart.drip.webservice.PayLoad;
import com.smart.drip.webservice.StartApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers over the app's local SQLite file. Each call builds its own helper, opens it,
 * works and closes it again, so nothing stays open between calls; results come back as JSON text
 * or a Boolean.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

    /*
    * get sub user list from local database
    * */
    public static String getSubUserList(Activity activity, String userId) {
        DataBaseHelper dataBaseHelper = null;
        SQLiteDatabase sqLiteDatabase = null;

        // Zero rows leave this failure template as the answer. Only when rows exist is it swapped
        // for the list template and filled.
        JSONObject mainJsonObj = LocalJson.getMyDeviceFailure();
        JSONArray mJsonArray = new JSONArray();

        JSONObject mJsonObject = new JSONObject();
        dataBaseHelper = new DataBaseHelper(activity);
        StartApplication startApplication = new StartApplication();
        try {
            dataBaseHelper.openDataBase();
            sqLiteDatabase = dataBaseHelper.getReadableDatabase();
            String selectQuery = "SELECT * FROM SUB_USER WHERE USER_ID = ?";
            Cursor cursor = sqLiteDatabase.rawQuery(selectQuery, new String[]{userId});
            if (cursor.getCount() > 0) {
                mainJsonObj = LocalJson.getSubUserList();
                try {
                    while (cursor.moveToNext()) {
                        JSONObject mDeviceObject = new JSONObject();
                        String subUserCode = cursor.getString(cursor.getColumnIndex("SUB_USER_CODE"));
                        // getInt turns a NULL or empty SHARED_USER_ID into 0. That is the value
                        // removeControllerForSubUsers leaves behind, so a cleared row shows as
                        // "0".
                        String sharedUserId = String.valueOf(cursor.getInt(cursor.getColumnIndex("SHARED_USER_ID")));
                        String sharedUserName = cursor.getString(cursor.getColumnIndex("SUB_USER_NAME"));
                        String sharedUserPhoneNo = cursor.getString(cursor.getColumnIndex("SUB_USER_PHONENO"));

                        mDeviceObject.put(startApplication.userName, sharedUserName);
                        mDeviceObject.put(startApplication.mobileNumber, sharedUserPhoneNo);
                        mDeviceObject.put(startApplication.subUserCode, subUserCode);
                        mDeviceObject.put(startApplication.sharedUserId, sharedUserId);

                        mJsonArray.put(mDeviceObject);
                    }
                    cursor.close();
                    mJsonObject.put(startApplication.subUserList, mJsonArray);

                    mainJsonObj.put(startApplication.data, mJsonObject);
                    Log.i("View Request ", mainJsonObj + "");

                } catch (JSONException jsonException) {
                    Log.i("getSetting JSON", jsonException.getMessage());
                    mainJsonObj = PayLoad.getErrorJSON();
                }
            }
            // This second close covers the zero-row and JSON-error paths, which skip the close
            // inside the loop block.
            cursor.close();
            sqLiteDatabase.close();
            dataBaseHelper.close();
        } catch (SQLException mSQLException) {
            Log.i("getSetting", mSQLException.getMessage());
            if (sqLiteDatabase != null) {
                sqLiteDatabase.close();
            }
            dataBaseHelper.close();
            mainJsonObj = PayLoad.getErrorJSON();
        }
        return mainJsonObj.toString();
    }

    /*
    * Add controller for sub user in local database. if it is already exist then update the record
    * */
    public static Boolean addControllerForSubUser(Activity activity, String userId, String controllerId,
                                                  String controllerName, String qrId, String simNo,
                                                  String dndStatus) {
        DataBaseHelper dataBaseHelper = null;
        SQLiteDatabase sqLiteDatabase = null;

        Boolean subUserCntlAvailable = false;
        Boolean isInsert = false;
        Boolean isUpdate = false;

        dataBaseHelper = new DataBaseHelper(activity);
        ContentValues values = new ContentValues();
        try {
            dataBaseHelper.openDataBase();
            sqLiteDatabase = dataBaseHelper.getReadableDatabase();
            String selectQuery = "SELECT * FROM SUB_USER_CTR WHERE SUB_USER_ID = ?";
            Cursor cursor = sqLiteDatabase.rawQuery(selectQuery, new String[]{userId});
            // The loop only sets the flag; any row for this sub user sends the call down the
            // update path.
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    subUserCntlAvailable = true;
                }
                Log.i("SubUserCntlAvailable", subUserCntlAvailable + "");
            }
            if (!subUserCntlAvailable) {
                // Integer.valueOf throws NumberFormatException for non-numeric input. Only
                // SQLiteException is caught, so that error reaches the caller.
                values.put("SUB_USER_ID", Integer.valueOf(userId));
                values.put("CTR_ID", controllerId);
                values.put("CTR_NAME", controllerName);
                values.put("CTR_QR_CODE", qrId);
                values.put("CTR_SIM_NO", simNo);
                values.put("CTR_DND_STATUS", dndStatus);

                values.put("ACTIVE", 1);
                values.put("CREATE_TS", System.currentTimeMillis());
                values.put("MODIFY_TS", System.currentTimeMillis());
                isInsert = sqLiteDatabase.insert("SUB_USER_CTR", null, values) > -1;
                Log.i("InsertSubUserController", isInsert + "");
            } else {
                values.put("CTR_ID", controllerId);
                values.put("CTR_NAME", controllerName);
                values.put("CTR_QR_CODE", qrId);
                values.put("CTR_SIM_NO", simNo);
                values.put("CTR_DND_STATUS", dndStatus);

                values.put("ACTIVE", 1);
                values.put("CREATE_TS", System.currentTimeMillis());
                values.put("MODIFY_TS", System.currentTimeMillis());
                System.out.println("DATA=" + controllerId + "  " + controllerName + "  " + qrId + "  " + simNo + "  " + dndStatus + "  " + userId);
                // The update rewrites every SUB_USER_CTR row of this sub user, not one controller.
                // CREATE_TS is reset as well, so afterwards it holds the time of the last update.
                isUpdate = sqLiteDatabase.update("SUB_USER_CTR", values, "SUB_USER_ID = ?", new String[]{userId}) > -1;
                Log.i("updateSubUserController", (isUpdate) + "");
            }
            cursor.close();
            sqLiteDatabase.close();
            dataBaseHelper.close();
        } catch (SQLiteException mSQLiteException) {
            mSQLiteException.printStackTrace();
            Log.e("mException", mSQLiteException.getMessage());
        }
        // Only isInsert is returned: true just when a new row went in. The update path always
        // returns false, whatever it changed.
        return isInsert;
    }

    /*
    * Remove controller from Local database according to the sub users
    * */
    public static Boolean removeControllerForSubUsers(Activity activity, String userId) {
        DataBaseHelper dataBaseHelper = null;
        SQLiteDatabase sqLiteDatabase = null;

        Boolean isUpdate = false;

        dataBaseHelper = new DataBaseHelper(activity);
        try {
            dataBaseHelper.openDataBase();
            sqLiteDatabase = dataBaseHelper.getWritableDatabase();

            // Integer.valueOf means only a parsed number is joined into the SQL. A non-numeric
            // userId throws NumberFormatException, which the SQLException catch does not handle,
            // so it leaves the method.
            String deleteQuery = "DELETE FROM SUB_USER_CTR WHERE SUB_USER_ID = " + Integer.valueOf(userId);
            sqLiteDatabase.execSQL(deleteQuery);

            // The SUB_USER row is kept but emptied: SHARED_USER_ID, name and phone become "".
            // Later reads of SHARED_USER_ID through getInt then give 0, so getSubUserList shows
            // such a row with sharedUserId "0".
            ContentValues contentValues = new ContentValues();
            contentValues.put("SHARED_USER_ID", "");
            contentValues.put("SUB_USER_NAME", "");
            contentValues.put("SUB_USER_PHONENO", "");

            // This matches on SHARED_USER_ID while the delete above matches SUB_USER_ID with the
            // same number. Once blanked, the row no longer matches, so a repeat call updates
            // nothing.
            isUpdate = sqLiteDatabase.update("SUB_USER", contentValues, "SHARED_USER_ID = " + Integer.valueOf(userId), null) > -1;
            Log.i("updateSubUserController", isUpdate + "");

            sqLiteDatabase.close();
            dataBaseHelper.close();
        } catch (SQLException mSQLException) {
            mSQLException.printStackTrace();
        }
        return isUpdate;
    }

    /*
    * Log out from Local database and delete the user details and it controller and setting relate tables
    * */
    public static Boolean logOut(Activity activity) {
        DataBaseHelper dataBaseHelper = null;
        SQLiteDatabase sqLiteDatabase = null;

        dataBaseHelper = new DataBaseHelper(activity);
        try {
            dataBaseHelper.openDataBase();
            sqLiteDatabase = dataBaseHelper.getWritableDatabase();

            // The deletes run one by one with no transaction. An exception part way leaves the
            // earlier tables empty and the rest untouched. FAULT_SMS is not in this list;
            // deleteFaultSMS clears it.
            sqLiteDatabase.execSQL("DELETE FROM CATEGORY");
            sqLiteDatabase.execSQL("DELETE FROM COMMON_ID_SETTINGS");
            sqLiteDatabase.execSQL("DELETE FROM CONTROLLER");
            sqLiteDatabase.execSQL("DELETE FROM CREATE_REQUEST");
            sqLiteDatabase.execSQL("DELETE FROM GROUPS");
            sqLiteDatabase.execSQL("DELETE FROM HIDDEN_MENU");
            sqLiteDatabase.execSQL("DELETE FROM MAPPED_NODE");
            sqLiteDatabase.execSQL("DELETE FROM NODE");
            sqLiteDatabase.execSQL("DELETE FROM SELLING_DEVICES");
            sqLiteDatabase.execSQL("DELETE FROM SERVICE_REQUEST");
            sqLiteDatabase.execSQL("DELETE FROM SMS");
            sqLiteDatabase.execSQL("DELETE FROM SUB_USER");
            sqLiteDatabase.execSQL("DELETE FROM SUB_USER_CTR");
            sqLiteDatabase.execSQL("DELETE FROM USER_LOGIN_STATUS");
            sqLiteDatabase.execSQL("DELETE FROM USER_PHONENUMBER");
            sqLiteDatabase.execSQL("DELETE FROM USER_PROGRAM");
            sqLiteDatabase.execSQL("DELETE FROM USER_REGISTRATION");
            sqLiteDatabase.execSQL("DELETE FROM USER_SETTING");
            sqLiteDatabase.close();
            dataBaseHelper.close();
        } catch (SQLException mSQLException) {
            mSQLException.printStackTrace();
        }
        // Always false, whether or not the deletes ran.
        return false;
    }

    /*
    * Remove all failure sms from the local database
    * */
    public static Boolean deleteFaultSMS(Activity activity) {
        DataBaseHelper dataBaseHelper = null;
        SQLiteDatabase sqLiteDatabase = null;

        dataBaseHelper = new DataBaseHelper(activity);
        try {
            dataBaseHelper.openDataBase();
            sqLiteDatabase = dataBaseHelper.getWritableDatabase();

            sqLiteDatabase.execSQL("DELETE FROM FAULT_SMS");

            sqLiteDatabase.close();
            dataBaseHelper.close();
        } catch (SQLException mSQLException) {
            mSQLException.printStackTrace();
        }
        return false;
    }

    /*
    * Delete controller related tables according to user id and controller id
    * */
    public static Boolean deleteLocalDbController(Activity activity, String userId, String controllerId) {
        DataBaseHelper dataBaseHelper = null;
        SQLiteDatabase sqLiteDatabase = null;

        dataBaseHelper = new DataBaseHelper(activity);
        try {
            dataBaseHelper.openDataBase();
            sqLiteDatabase = dataBaseHelper.getWritableDatabase();

            // Each table is cleared for this user and controller before the CONTROLLER row itself,
            // which goes last. As above, there is no transaction, so a failure part way stops at
            // the table it reached.
            sqLiteDatabase.execSQL("DELETE FROM COMMON_ID_SETTINGS WHERE USER_ID = ? AND CONTROLLER_ID = ?", new Object[]{userId, controllerId});
            sqLiteDatabase.execSQL("DELETE FROM CREATE_REQUEST WHERE USER_ID = ? AND CONTROLLER_ID = ?", new Object[]{userId, controllerId});
            sqLiteDatabase.execSQL("DELETE FROM FAULT_SMS WHERE USER_ID = ? AND CONTROLLER_ID = ?", new Object[]{userId, controllerId});
            sqLiteDatabase.execSQL("DELETE FROM HIDDEN_MENU WHERE USER_ID = ? AND CONTROLLER_ID = ?", new Object[]{userId, controllerId});
            sqLiteDatabase.execSQL("DELETE FROM MAPPED_NODE WHERE USER_ID = ? AND CONTROLLER_ID = ?", new Object[]{userId, controllerId});
            // SMS and SUB_USER_CTR are matched on the controller id alone, so these rows go for
            // every user of that controller.
            sqLiteDatabase.execSQL("DELETE FROM SMS WHERE CONTROLLER_ID = ?", new Object[]{controllerId});
            sqLiteDatabase.execSQL("DELETE FROM SUB_USER_CTR WHERE CTR_ID = ?", new Object[]{controllerId});
            sqLiteDatabase.execSQL("DELETE FROM USER_PROGRAM WHERE USER_ID = ? AND CONTROLLER_ID = ?", new Object[]{userId, controllerId});
            sqLiteDatabase.execSQL("DELETE FROM USER_SETTING WHERE USER_ID = ? AND CONTROLLER_ID = ?", new Object[]{userId, controllerId});
            sqLiteDatabase.execSQL("DELETE FROM CONTROLLER WHERE USER_ID = ? AND CONTROLLER_ID = ?", new Object[]{userId, controllerId});

            sqLiteDatabase.close();
            dataBaseHelper.close();
        } catch (SQLException mSQLException) {
            mSQLException.printStackTrace();
        }
        // Always false, whether or not the deletes ran.
        return false;
    }

    /*
    * Get controller list for one sub user from Local database
    * */
    public static String getSubUserControllerList(Activity activity, String userId) {
        DataBaseHelper dataBaseHelper = null;
        SQLiteDatabase sqLiteDatabase = null;

        JSONArray mJsonArray = new JSONArray();
        JSONObject mainJsonObj = new JSONObject();

        dataBaseHelper = new DataBaseHelper(activity);
        StartApplication startApplication = new StartApplication();
        try {
            dataBaseHelper.openDataBase();
            sqLiteDatabase = dataBaseHelper.getReadableDatabase();
            String selectQuery = "SELECT * FROM SUB_USER_CTR WHERE SUB_USER_ID = ?";
            Cursor cursor = sqLiteDatabase.rawQuery(selectQuery, new String[]{String.valueOf(userId)});
            // The list template is set before the count check. With zero rows it gets code "400"
            // and the offline message instead of data. If opening or querying throws first, the
            // result is "{}".
            mainJsonObj = LocalJson.getSubUserList();
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String CTR_ID = cursor.getString(cursor.getColumnIndex("CTR_ID"));
                    String CTR_NAME = cursor.getString(cursor.getColumnIndex("CTR_NAME"));
                    String CTR_QR_CODE = cursor.getString(cursor.getColumnIndex("CTR_QR_CODE"));
                    String CTR_SIM_NO = cursor.getString(cursor.getColumnIndex("CTR_SIM_NO"));
                    String CTR_DND_STATUS = cursor.getString(cursor.getColumnIndex("CTR_DND_STATUS"));

                    try {
                        JSONObject object = new JSONObject();
                        object.put(startApplication.userDeviceId, CTR_ID);
                        object.put(startApplication.deviceName, CTR_NAME);
                        object.put(startApplication.deviceId, CTR_QR_CODE);
                        object.put(startApplication.simNumber, CTR_SIM_NO);
                        object.put(startApplication.dndStatus, CTR_DND_STATUS);

                        mJsonArray.put(object);
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    }
                }
                mainJsonObj.put(startApplication.data, mJsonArray);
            } else {
                mainJsonObj.put(startApplication.code, "400");
                mainJsonObj.put(startApplication.message, "Internet connection appears to be offline");
            }
            cursor.close();
            sqLiteDatabase.close();
            dataBaseHelper.close();
            Log.i("View Subuser", mJsonArray.toString());
        } catch (SQLException | JSONException mSQLException) {
            Log.i("getSubUser", mSQLException.getMessage());
        }
        return mainJsonObj.toString();
    }

    /*
    * Update latest setting details to local database and map with user id and controller id
    * */
    public static String updateSetting(Context context, String userId, String controllerId,
                                       String refMenuId, String menuId, String sentData, String rcvdData,
                                       String smsFormat, int sync) {
        Boolean isUpdate = false, settingAvailable = false, isInsert = false;

        // For a controller that is not "OWN", the setting is stored and looked up under the
        // shareUserId preference instead of the given userId. If that preference is missing, the
        // id "0" is used.
        String controllerType = PreferenceConnector.readString(context, "controllerType", "OWN");
        if (!controllerType.equals("OWN")) {
            userId = PreferenceConnector.readString(context, "shareUserId", "0");
        }
        DataBaseHelper dataBaseHelper = null;
        SQLiteDatabase sqLiteDatabase = null;
        StartApplication startApplication = new StartApplication();
        JSONObject mainJsonObject = LocalJson.getMyDeviceFailure();
        dataBaseHelper = new DataBaseHelper(context);
        try {
            dataBaseHelper.openDataBase();
            sqLiteDatabase = dataBaseHelper.getReadableDatabase();
            // The four values together pick the row. If one exists it is updated, otherwise one is
            // inserted.
            String selectQuery = "SELECT * FROM USER_SETTING WHERE CONTROLLER_ID = ? AND USER_ID = ? AND REF_MENU_ID = ? AND MENU_ID = ?";
            Cursor cursor = sqLiteDatabase.rawQuery(selectQuery, new String[]
                    {controllerId, userId, String.valueOf(refMenuId), String.valueOf(menuId)});
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    settingAvailable = true;
                }
            }
            Log.i("SettingAvailable", settingAvailable + "");
            if (settingAvailable) {
                ContentValues values = new ContentValues();
                // Non-numeric ids throw NumberFormatException here. It is not among the caught
                // types, so it reaches the caller.
                values.put("USER_ID", Integer.valueOf(userId));
                values.put("CONTROLLER_ID", Integer.valueOf(controllerId));

                values.put("REF_MENU_ID", Integer.valueOf(refMenuId));
                values.put("MENU_ID", Integer.valueOf(menuId));
                values.put("SENT_DATA", sentData);
                values.put("RCVD_DATA", rcvdData);
                values.put("SMS_FORMAT", smsFormat);

                values.put("SYNC", sync);
                values.put("ACTIVE", 1);
                // CREATE_TS is set again on update too, so it is not the first-save time.
                values.put("CREATE_TS", System.currentTimeMillis());
                values.put("MODIFY_TS", System.currentTimeMillis());

                // USER_ID is joined in as a parsed number, while the other three values are bound.
                // The bind order must follow the ? order: controller, menu, reference menu.
                String updateWhere = "USER_ID='" + Integer.valueOf(userId) +
                        "' AND CONTROLLER_ID=?" +
                        " AND MENU_ID=?" +
                        " AND REF_MENU_ID=?";
                isUpdate = sqLiteDatabase.update("USER_SETTING", values, updateWhere,
                        new String[]{controllerId, menuId, refMenuId}) > -1;
                Log.i("isUpdate Setting", isUpdate + "");
                mainJsonObject.put(startApplication.code, 200);
                mainJsonObject.put(startApplication.message, "Success");
            } else {
                ContentValues values = new ContentValues();
                values.put("USER_ID", Integer.valueOf(userId));
                values.put("CONTROLLER_ID", Integer.valueOf(controllerId));

                values.put("REF_MENU_ID", Integer.valueOf(refMenuId));
                values.put("MENU_ID", Integer.valueOf(menuId));
                values.put("SENT_DATA", sentData);
                values.put("RCVD_DATA", rcvdData);
                values.put("SMS_FORMAT", smsFormat);

                values.put("SYNC", sync);
                values.put("ACTIVE", 1);
                values.put("CREATE_TS", System.currentTimeMillis());
                values.put("MODIFY_TS", System.currentTimeMillis());
                isInsert = sqLiteDatabase.insert("USER_SETTING", null, values) > -1;
                Log.i("isInsert Setting", isInsert + "");
            }
            cursor.close();
            sqLiteDatabase.close();
            dataBaseHelper.close();
            mainJsonObject.put(startApplication.code, 200);
            mainJsonObject.put(startApplication.message, "Success");
        } catch (SQLiteException | JSONException e) {
            Log.e("mException", e.getMessage());
        }
        return mainJsonObject.toString();
    }

    /*
    * get all settings marked for sync from local database
    * */
    public static String getAllSetting(Context context) {
        DataBaseHelper dataBaseHelper = null;
        SQLiteDatabase sqLiteDatabase = null;

        // With no matching rows the "no data" template is returned unchanged.
        JSONObject mainJsonObject = LocalJson.getNoData();
        JSONArray jsonArray = new JSONArray();
        dataBaseHelper = new DataBaseHelper(context);
        StartApplication startApplication = new StartApplication();
        try {
            dataBaseHelper.openDataBase();
            sqLiteDatabase = dataBaseHelper.getReadableDatabase();
            // Only rows with SYNC = 1 are read. Nothing is reset here, so the same rows come back
            // on every call until SYNC is changed somewhere else.
            String query = "SELECT * FROM USER_SETTING WHERE SYNC = 1";
            Cursor cursor = sqLiteDatabase.rawQuery(query, new String[]{});
            if (cursor.getCount() > 0) {
                mainJsonObject = LocalJson.getSubUserList();
                try {
                    while (cursor.moveToNext()) {
                        JSONObject jsonObject = new JSONObject();
                        String userId = cursor.getString(cursor.getColumnIndex("USER_ID"));
                        // CONTROLLER_ID goes through getInt, so NULL becomes "0". USER_ID and the
                        // menu ids are passed on as stored text.
                        String controllerId = String.valueOf(cursor.getInt(cursor.getColumnIndex("CONTROLLER_ID")));
                        String refMenuId = cursor.getString(cursor.getColumnIndex("REF_MENU_ID"));
                        String menuId = cursor.getString(cursor.getColumnIndex("MENU_ID"));
                        String sendData = cursor.getString(cursor.getColumnIndex("SENT_DATA"));
                        String rcvdData = cursor.getString(cursor.getColumnIndex("RCVD_DATA"));
                        String smsFormat = cursor.getString(cursor.getColumnIndex("SMS_FORMAT"));

                        jsonObject.put(startApplication.userId, userId);
                        jsonObject.put(startApplication.controllerId, controllerId);
                        jsonObject.put(startApplication.referenceId, refMenuId);
                        jsonObject.put(startApplication.menuId, menuId);
                        jsonObject.put(startApplication.sendData, sendData);
                        jsonObject.put(startApplication.receivedData, rcvdData);
                        jsonObject.put(startApplication.smsFormat, smsFormat);

                        jsonArray.put(jsonObject);
                    }
                    cursor.close();
                    mainJsonObject.put(startApplication.data, jsonArray);
                    Log.i("View Request ", mainJsonObject + "");
                } catch (JSONException jsonException) {
                    Log.i("getSetting JSON", jsonException.getMessage());
                    mainJsonObject = PayLoad.getErrorJSON();
                }
            }
            // Closes the cursor on the zero-row and JSON-error paths too.
            cursor.close();
            sqLiteDatabase.close();
            dataBaseHelper.close();
        } catch (SQLException mSQLException) {
            Log.i("getSetting", mSQLException.getMessage());
            if (sqLiteDatabase != null) {
                sqLiteDatabase.close();
            }
            dataBaseHelper.close();
            mainJsonObject = PayLoad.getErrorJSON();
        }
        return mainJsonObject.toString();
    }

    /*
    * get all hidden menus of controller and user marked for sync
    * */
    public static String getAllHiddenSetting(Context context) {
        DataBaseHelper dataBaseHelper = null;
        SQLiteDatabase sqLiteDatabase = null;

        JSONObject mainJsonObject = LocalJson.getNoData();
        JSONArray jsonArray = new JSONArray();
        dataBaseHelper = new DataBaseHelper(context);
        StartApplication startApplication = new StartApplication();
        try {
            dataBaseHelper.openDataBase();
            sqLiteDatabase = dataBaseHelper.getReadableDatabase();
            String query = "SELECT * FROM HIDDEN_MENU WHERE SYNC = 1";
            // Only rows with SYNC = 1 are read, and they are left marked.
            Cursor cursor = sqLiteDatabase.rawQuery(query, null);
            if (cursor.getCount() > 0) {
                mainJsonObject = LocalJson.getSubUserList();
                try {
                    while (cursor.moveToNext()) {
                        JSONObject jsonObject = new JSONObject();
                        String userId = cursor.getString(cursor.getColumnIndex("USER_ID"));
                        String controllerId = String.valueOf(cursor.getInt(cursor.getColumnIndex("CONTROLLER_ID")));
                        String refMenuId = cursor.getString(cursor.getColumnIndex("REF_MENU_ID"));
                        // HIDDEN_ID is sent under the menuId key. ACTIVE and METHOD are passed on
                        // as text.
                        String menuId = cursor.getString(cursor.getColumnIndex("HIDDEN_ID"));
                        String isActive = cursor.getString(cursor.getColumnIndex("ACTIVE"));
                        String isMethod = cursor.getString(cursor.getColumnIndex("METHOD"));

                        jsonObject.put(startApplication.userId, userId);
                        jsonObject.put(startApplication.controllerId, controllerId);
                        jsonObject.put(startApplication.referenceId, refMenuId);
                        jsonObject.put(startApplication.menuId, menuId);
                        jsonObject.put(startApplication.isActive, isActive);
                        jsonObject.put(startApplication.isMethod, isMethod);

                        jsonArray.put(jsonObject);
                    }
                    cursor.close();
                    mainJsonObject.put(startApplication.data, jsonArray);
                    Log.i("View Request ", mainJsonObject + "");
                } catch (JSONException jsonException) {
                    Log.i("getSetting JSON", jsonException.getMessage());
                    mainJsonObject = PayLoad.getErrorJSON();
                }
            }
            cursor.close();
            sqLiteDatabase.close();
            dataBaseHelper.close();
        } catch (SQLException mSQLException) {
            if (sqLiteDatabase != null) {
                sqLiteDatabase.close();
            }
            dataBaseHelper.close();
            Log.i("getSetting", mSQLException.getMessage());
            mainJsonObject = PayLoad.getErrorJSON();
        }
        return mainJsonObject.toString();
    }

    /*
    * get customer service requests marked for sync from local database
    * */
    public static String getAllCustomerServiceRequest(Context context) {
        DataBaseHelper dataBaseHelper = null;
        SQLiteDatabase sqLiteDatabase = null;

        JSONObject mainJsonObject = LocalJson.getNoData();
        JSONArray jsonArray = new JSONArray();
        dataBaseHelper = new DataBaseHelper(context);
        StartApplication startApplication = new StartApplication();
        try {
            dataBaseHelper.openDataBase();
            sqLiteDatabase = dataBaseHelper.getReadableDatabase();
            String query = "SELECT * FROM CREATE_REQUEST WHERE SYNC = 1";
            // Only service requests with SYNC = 1 are read, and they are left marked.
            Cursor cursor = sqLiteDatabase.rawQuery(query, null);
            if (cursor.getCount() > 0) {
                mainJsonObject = LocalJson.getSubUserList();
                try {
                    while (cursor.moveToNext()) {
                        JSONObject jsonObject = new JSONObject();
                        String requestId = cursor.getString(cursor.getColumnIndex("REQUEST_ID"));
                        String dealerId = cursor.getString(cursor.getColumnIndex("DEALER_ID"));
                        // CONTROLLER_ID is read with getInt, so NULL becomes "0". REQUEST_ID and
                        // DEALER_ID stay text.
                        String controllerId = String.valueOf(cursor.getInt(cursor.getColumnIndex("CONTROLLER_ID")));
                        String serviceDesc = cursor.getString(cursor.getColumnIndex("SERVICE_DESC"));

                        jsonObject.put(startApplication.serviceReqId, requestId);
                        jsonObject.put(startApplication.dealerId, dealerId);
                        jsonObject.put(startApplication.controllerId, controllerId);
                        jsonObject.put(startApplication.serviceDesc, serviceDesc);

                        jsonArray.put(jsonObject);
                    }
                    cursor.close();
                    mainJsonObject.put(startApplication.data, jsonArray);
                    Log.i("View Request ", mainJsonObject + "");
                } catch (JSONException jsonException) {
                    Log.i("getSetting JSON", jsonException.getMessage());
                    mainJsonObject = PayLoad.getErrorJSON();
                }
            }
            // Closes the cursor on the zero-row and JSON-error paths too.
            cursor.close();
            sqLiteDatabase.close();
            dataBaseHelper.close();
        } catch (SQLException mSQLException) {
            Log.i("getSetting", mSQLException.getMessage());
            if (sqLiteDatabase != null) {
                sqLiteDatabase.close();
            }
            dataBaseHelper.close();
            mainJsonObject = PayLoad.getErrorJSON();
        }
        return mainJsonObject.toString();
    }
}
