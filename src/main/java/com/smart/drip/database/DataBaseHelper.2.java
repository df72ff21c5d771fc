package com.smart.drip.database;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.smart.drip.methods.LocalJson;
import com.smart.drip.webservice.PayLoad;
import com.smart.drip.webservice.StartApplication;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers over the local SQLite store. Every method builds its own DataBaseHelper and
 * closes it before returning, so no connection is shared between calls. The JSON readers start
 * from a "no data" or failure object and switch to the LocalJson.getSubUserList() object only when
 * the query returns rows.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

    /**
     * Inserts one NOTIFICATION row for a user and controller and returns true only when insert()
     * gives a row id. insert() reports a constraint conflict as -1 rather than throwing, so a
     * duplicate key yields false.
     */
    public static Boolean updateNotification(Context context, String user_id,
                                             String controller_id, String msg_id,
                                             String msg_code, String msg_desc,
                                             String status,
                                             int sync) {
        DataBaseHelper myDbHelper = new DataBaseHelper(context);
        Boolean isInsert = false;
        try {
            myDbHelper.openDataBase();
            SQLiteDatabase db = myDbHelper.getReadableDatabase();
            ContentValues values = new ContentValues();
            // user_id, controller_id, msg_id and status must be decimal integer strings. Anything
            // else throws NumberFormatException, which the SQLException catch does not handle, so
            // it reaches the caller.
            values.put("USER_ID", Integer.valueOf(user_id));
            values.put("CONTROLLER_ID", Integer.valueOf(controller_id));
            values.put("MSG_ID", Integer.valueOf(msg_id));
            values.put("CODE", msg_code);
            values.put("MESSAGE", msg_desc);
            values.put("STATUS", Integer.valueOf(status).intValue());
            values.put("SYNC", Integer.valueOf(sync));
            values.put("ACTIVE", 1);
            // CREATE_TS and MODIFY_TS come from separate clock reads and can differ by a
            // millisecond.
            values.put("CREATE_TS", Long.valueOf(System.currentTimeMillis()));
            values.put("MODIFY_TS", Long.valueOf(System.currentTimeMillis()));
            if (db.insert("NOTIFICATION", null, values) > -1) {
                isInsert = true;
            }
            Log.i("updateNotification", "" + isInsert);
            db.close();
            myDbHelper.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return isInsert;
    }

    /**
     * Sets SYNC on every notification row of this user and controller, not on a single message.
     * Both timestamps, including CREATE_TS, are reset to now.
     */
    public static Boolean syncUpdateNotification(Context context, String user_id, String controller_id, int sync) {
        Boolean isUpdate = false;
        DataBaseHelper myDbHelper = new DataBaseHelper(context);
        try {
            myDbHelper.openDataBase();
            SQLiteDatabase db = myDbHelper.getReadableDatabase();
            ContentValues values = new ContentValues();
            values.put("SYNC", Integer.valueOf(sync));
            values.put("CREATE_TS", Long.valueOf(System.currentTimeMillis()));
            values.put("MODIFY_TS", Long.valueOf(System.currentTimeMillis()));
            // update() returns the number of changed rows, which is never negative. The result is
            // true even when no row matched, so true does not prove a row changed.
            if (db.update("NOTIFICATION", values, "USER_ID = ? AND CONTROLLER_ID = ?", new String[]{user_id, controller_id}) > -1) {
                isUpdate = true;
            }

            System.out.println("isUpdate=" + isUpdate);
            db.close();
            myDbHelper.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return isUpdate;
    }

    /**
     * Returns the notifications of one user and controller as JSON. With no rows the
     * getMyDeviceFailure() object is returned unchanged. A JSON error returns
     * PayLoad.getErrorJSON().
     */
    public static String getNotification(Activity activity, String userId, String controllerId) {
        JSONObject fail = LocalJson.getMyDeviceFailure();
        DataBaseHelper myDbHelper = new DataBaseHelper(activity);
        try {
            myDbHelper.openDataBase();
            SQLiteDatabase db = myDbHelper.getReadableDatabase();
            String selectQuery = "SELECT * FROM NOTIFICATION WHERE USER_ID = ? AND CONTROLLER_ID = ?";
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(userId), String.valueOf(controllerId)});
            if (cursor.getCount() > 0) {
                fail = LocalJson.getSubUserList();
                JSONArray msgCodeArray = new JSONArray();
                try {
                    while (cursor.moveToNext()) {
                        JSONObject companyObj = new JSONObject();
                        int msg_id = cursor.getInt(cursor.getColumnIndex("MSG_ID"));
                        String msg_code = cursor.getString(cursor.getColumnIndex("CODE"));
                        String msg_desc = cursor.getString(cursor.getColumnIndex("MESSAGE"));
                        int status = cursor.getInt(cursor.getColumnIndex("STATUS"));

                        companyObj.put("msgId", msg_id);
                        companyObj.put("msgCode", msg_code);
                        companyObj.put("msgDesc", msg_desc);
                        // STATUS is sent under "checkFlag".
                        companyObj.put("checkFlag", status);

                        msgCodeArray.put(companyObj);
                    }

                    cursor.close();

                    fail.put("data", msgCodeArray);

                    Log.i("getNotification", "" + fail.toString());
                } catch (JSONException e) {
                    Log.i("getNotification", e.getMessage());
                    fail = PayLoad.getErrorJSON();
                }
            }

            db.close();
            myDbHelper.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return fail.toString();
    }

    /**
     * Builds the upload payload of unsynced notifications (SYNC = 1) as one entry per controller,
     * each holding its list of messages. With no such rows the getNoData() object is returned.
     */
    public static String getNotificationSync(Context context) {
        JSONObject fail = LocalJson.getNoData();
        DataBaseHelper myDbHelper = new DataBaseHelper(context);
        StartApplication startApplication = new StartApplication();
        try {
            myDbHelper.openDataBase();
            SQLiteDatabase db = myDbHelper.getReadableDatabase();
            // GROUP BY CONTROLLER_ID gives one row per controller. USER_ID is a bare column here,
            // so SQLite takes it from one row of the group. If several users have rows for the
            // same controller, only one of their ids is reported.
            String selectQuery = "SELECT CONTROLLER_ID,USER_ID FROM NOTIFICATION WHERE SYNC = 1 GROUP BY CONTROLLER_ID";
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.getCount() > 0) {
                fail = LocalJson.getSubUserList();
                JSONArray companyArray = new JSONArray();

                while (cursor.moveToNext()) {
                    JSONObject companyObj = new JSONObject();
                    int controller_id = cursor.getInt(cursor.getColumnIndex("CONTROLLER_ID"));
                    int user_id = cursor.getInt(cursor.getColumnIndex("USER_ID"));

                    // This inner query filters by controller only, so it collects the SYNC = 1
                    // messages of every user of that controller. controller_id is an int read from
                    // the cursor.
                    Cursor cursor2 = db.rawQuery("SELECT * FROM NOTIFICATION WHERE CONTROLLER_ID = " + controller_id + " AND SYNC = 1", null);

                    companyObj.put(startApplication.userId, user_id);
                    companyObj.put(startApplication.controllerId, controller_id);

                    JSONArray msgCodeArray = new JSONArray();
                    JSONObject msgCodeObj = new JSONObject();
                    while (cursor2.moveToNext()) {
                        JSONObject msgCodeSubObj = new JSONObject();
                        int msg_id = cursor2.getInt(cursor2.getColumnIndex("MSG_ID"));
                        int status = cursor2.getInt(cursor2.getColumnIndex("STATUS"));

                        // The "msgCode" key carries MSG_ID, not the CODE column.
                        msgCodeSubObj.put("msgCode", msg_id);
                        msgCodeSubObj.put("checkStatus", status);
                        msgCodeArray.put(msgCodeSubObj);
                    }

                    msgCodeObj.put(startApplication.msgCodeList, msgCodeArray);
                    companyObj.put(startApplication.notification, msgCodeObj);

                    companyArray.put(companyObj);

                    cursor2.close();
                }

                cursor.close();

                fail.put("data", companyArray);
            }

            db.close();
            myDbHelper.close();
        } catch (SQLException | JSONException e) {
            Log.i("getNotification", e.toString());
            fail = PayLoad.getErrorJSON();
        }

        return fail.toString();
    }

    /**
     * Removes every notification of the user and controller. As with update, delete() counts rows,
     * so the result is true even when nothing matched. It is false only when a SQLException is
     * swallowed.
     */
    public static Boolean deleteNotification(Context context, String user_id, String controller_id) {
        DataBaseHelper myDbHelper = new DataBaseHelper(context);
        Boolean isDelete = false;
        try {
            myDbHelper.openDataBase();
            SQLiteDatabase db = myDbHelper.getReadableDatabase();
            if (db.delete("NOTIFICATION", "USER_ID = ? AND CONTROLLER_ID = ?", new String[]{user_id, controller_id}) > -1) {
                isDelete = true;
            }
            db.close();
            myDbHelper.close();
            Log.i("deleteNotification", "" + isDelete);
        } catch (SQLException ignored) {

        }
        return isDelete;
    }

    /**
     * Collects all FAULT_SMS rows with SYNC = 1 under application.controllerMsg. The JSON key
     * names come from the StartApplication instance fields. Every column is read as a string, so
     * numeric columns are sent as strings.
     */
    public static String syncAllFaultSms(Context context) {
        JSONObject fail = LocalJson.getNoData();
        JSONArray arr = new JSONArray();

        DataBaseHelper myDbHelper = new DataBaseHelper(context);
        StartApplication application = new StartApplication();

        try {
            myDbHelper.openDataBase();
            SQLiteDatabase db = myDbHelper.getReadableDatabase();
            String selectQuery = "SELECT * FROM FAULT_SMS WHERE SYNC = 1";
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.getCount() > 0) {
                fail = LocalJson.getSubUserList();
                try {
                    while (cursor.moveToNext()) {
                        JSONObject companyObj = new JSONObject();

                        String faultSmsCode, smsStatus, message, controller_id, user_id, faultSmsId, sync;

                        controller_id = cursor.getString(cursor.getColumnIndex("CONTROLLER_ID"));
                        user_id = cursor.getString(cursor.getColumnIndex("USER_ID"));
                        faultSmsCode = cursor.getString(cursor.getColumnIndex("FAULT_SMS_CODE"));
                        message = cursor.getString(cursor.getColumnIndex("MESSAGE"));
                        smsStatus = cursor.getString(cursor.getColumnIndex("STATUS"));
                        faultSmsId = cursor.getString(cursor.getColumnIndex("FAULT_SMS_ID"));
                        sync = cursor.getString(cursor.getColumnIndex("SYNC"));

                        // Log.i throws NullPointerException for a null message. A NULL
                        // FAULT_SMS_CODE therefore ends in the NullPointerException branch below
                        // and returns the error payload.
                        Log.i("smsCode=", faultSmsCode);

                        companyObj.put(application.faultSmsId, faultSmsId);
                        companyObj.put(application.controllerId, controller_id);
                        companyObj.put(application.messageCode, faultSmsCode);
                        companyObj.put(application.userId, user_id);
                        companyObj.put(application.controllerMessage, message);
                        companyObj.put(application.messageStatus, smsStatus);
                        // "Sync" is a literal key, unlike the other keys taken from
                        // StartApplication.
                        companyObj.put("Sync", sync);

                        arr.put(companyObj);

                    }

                    cursor.close();

                    fail.put(application.controllerMsg, arr);

                    Log.i("View Request ", "" + fail.toString());

                } catch (JSONException e) {
                    Log.i("getSetting JSON", e.getMessage());
                    fail = PayLoad.getErrorJSON();
                }
            }

            cursor.close();
            db.close();
            myDbHelper.close();

        } catch (SQLException e) {
            Log.i("getSetting", e.getMessage());
            myDbHelper.close();
            fail = PayLoad.getErrorJSON();
        } catch (NullPointerException e) {
            Log.i("getSetting", e.getMessage());
            myDbHelper.close();
            fail = PayLoad.getErrorJSON();
        }

        return fail.toString();
    }

    /**
     * Collects controllers with SYNC = 1 and reports MOTOR_ON_OFF under application.status.
     */
    public static String syncAllFControllerStatus(Context context) {
        JSONObject fail = LocalJson.getNoData();
        JSONArray arr = new JSONArray();

        DataBaseHelper myDbHelper = new DataBaseHelper(context);
        StartApplication application = new StartApplication();
        // db stays null if openDataBase() or getReadableDatabase() throws, which is why the catch
        // checks it before closing.
        SQLiteDatabase db = null;
        try {
            myDbHelper.openDataBase();
            db = myDbHelper.getReadableDatabase();
            // The add methods store MODIFY_TS as a long. Under SQLite comparison rules an integer
            // never equals the text 'OFFLINE', so numeric rows always pass. Only rows whose
            // MODIFY_TS holds that exact text are excluded. A NULL SYNC or MODIFY_TS also fails
            // the filter.
            String selectQuery = "SELECT * FROM CONTROLLER WHERE SYNC = 1 AND MODIFY_TS != 'OFFLINE'";
            Cursor cursor = db.rawQuery(selectQuery, null);

            if (cursor.getCount() > 0) {
                fail = LocalJson.getSubUserList();
                try {
                    while (cursor.moveToNext()) {
                        JSONObject companyObj = new JSONObject();

                        String controller_id, user_id, motor_on_off, share_user_id;

                        controller_id = cursor.getString(cursor.getColumnIndex("CONTROLLER_ID"));
                        user_id = cursor.getString(cursor.getColumnIndex("USER_ID"));
                        motor_on_off = cursor.getString(cursor.getColumnIndex("MOTOR_ON_OFF"));
                        share_user_id = cursor.getString(cursor.getColumnIndex("SHARE_USER_ID"));

                        companyObj.put(application.userId, user_id);
                        companyObj.put(application.controllerId, controller_id);
                        // The motor flag shares the application.status key with the operation mode
                        // in syncAllFControllerOperationMode. A consumer can tell them apart only
                        // by which call produced the payload.
                        companyObj.put(application.status, motor_on_off);
                        companyObj.put(application.sharedUserId, share_user_id);

                        arr.put(companyObj);
                    }

                    cursor.close();

                    fail.put(application.controllerMsg, arr);
                } catch (JSONException e) {
                    Log.i("getSetting JSON", e.getMessage());
                    fail = PayLoad.getErrorJSON();
                }
            }
            cursor.close();
            db.close();
            myDbHelper.close();
        } catch (SQLException e) {
            Log.i("getSetting", e.getMessage());
            if (db != null)
                db.close();
            myDbHelper.close();
            fail = PayLoad.getErrorJSON();
        }

        return fail.toString();
    }

    /**
     * Like syncAllFControllerStatus, but it reports OPERATION_MODE under application.status. It
     * skips controllers whose mode is 0, and rows with a NULL mode fail the != test as well.
     */
    public static String syncAllFControllerOperationMode(Context context) {
        JSONObject fail = LocalJson.getNoData();
        JSONArray arr = new JSONArray();

        DataBaseHelper myDbHelper = new DataBaseHelper(context);
        StartApplication application = new StartApplication();
        SQLiteDatabase db = null;
        try {
            myDbHelper.openDataBase();
            db = myDbHelper.getReadableDatabase();
            String selectQuery = "SELECT * FROM CONTROLLER WHERE SYNC = 1 AND OPERATION_MODE != 0";
            Cursor cursor = db.rawQuery(selectQuery, null);

            if (cursor.getCount() > 0) {
                fail = LocalJson.getSubUserList();
                try {
                    while (cursor.moveToNext()) {
                        JSONObject companyObj = new JSONObject();

                        String controller_id, user_id, operation_mode, share_user_id;

                        controller_id = cursor.getString(cursor.getColumnIndex("CONTROLLER_ID"));
                        user_id = cursor.getString(cursor.getColumnIndex("USER_ID"));
                        operation_mode = cursor.getString(cursor.getColumnIndex("OPERATION_MODE"));
                        share_user_id = cursor.getString(cursor.getColumnIndex("SHARE_USER_ID"));

                        companyObj.put(application.userId, user_id);
                        companyObj.put(application.controllerId, controller_id);
                        companyObj.put(application.status, operation_mode);
                        companyObj.put(application.sharedUserId, share_user_id);

                        arr.put(companyObj);
                    }

                    cursor.close();

                    fail.put(application.controllerMsg, arr);


                } catch (JSONException e) {
                    Log.i("getSetting JSON", e.getMessage());
                    fail = PayLoad.getErrorJSON();
                }
            }
            cursor.close();
            db.close();
            myDbHelper.close();
        } catch (SQLException e) {
            Log.i("getSetting", e.getMessage());
            db.close();
            myDbHelper.close();
            fail = PayLoad.getErrorJSON();
        }

        return fail.toString();
    }

    /**
     * Returns every active program name under application.programNameList. The filter is ACTIVE =
     * 1, not SYNC, so each call sends the full active list again.
     */
    public static String syncAllProgram(Context context) {
        JSONObject fail = LocalJson.getNoData();
        JSONArray arr = new JSONArray();

        DataBaseHelper myDbHelper = new DataBaseHelper(context);
        StartApplication application = new StartApplication();
        SQLiteDatabase db = null;
        try {
            myDbHelper.openDataBase();
            db = myDbHelper.getReadableDatabase();
            String selectQuery = "SELECT * FROM USER_PROGRAM_NAME WHERE ACTIVE = 1";
            Cursor cursor = db.rawQuery(selectQuery, null);

            if (cursor.getCount() > 0) {
                fail = LocalJson.getSubUserList();
                try {
                    while (cursor.moveToNext()) {
                        JSONObject companyObj = new JSONObject();
                        String user_id, controller_id, program_id, program_name;

                        user_id = cursor.getString(cursor.getColumnIndex("USER_ID"));
                        controller_id = cursor.getString(cursor.getColumnIndex("CONTROLLER_ID"));
                        program_id = cursor.getString(cursor.getColumnIndex("PROGRAM_ID"));
                        program_name = cursor.getString(cursor.getColumnIndex("PROGRAM_NAME"));

                        companyObj.put(application.userId, user_id);
                        companyObj.put(application.controllerId, controller_id);
                        companyObj.put(application.programId, program_id);
                        companyObj.put(application.programName, program_name);

                        arr.put(companyObj);
                    }

                    cursor.close();

                    fail.put(application.programNameList, arr);


                } catch (JSONException e) {
                    Log.i("getSetting JSON", e.getMessage());
                    fail = PayLoad.getErrorJSON();
                }
            }
            cursor.close();
            db.close();
            myDbHelper.close();
        } catch (SQLException e) {
            Log.i("getSetting", e.getMessage());
            db.close();
            myDbHelper.close();
            fail = PayLoad.getErrorJSON();
        }

        return fail.toString();
    }


    /**
     * Returns one map per CONTROLLER row with this QR code, with keys controllerId, userId and
     * qrCode. The list is empty when nothing matches or when a SQLException is swallowed.
     */
    public static ArrayList<HashMap<String, String>> getControllerQRcode(Context context, String qrcode) {
        ArrayList<HashMap<String, String>> idList = new ArrayList<>();

        DataBaseHelper myDbHelper = new DataBaseHelper(context);
        try {
            myDbHelper.openDataBase();
            SQLiteDatabase db = myDbHelper.getReadableDatabase();
            String selectQuery = "SELECT CONTROLLER_ID,USER_ID,QRCODE FROM CONTROLLER where QRCODE = ?";
            // String.valueOf on a null qrcode gives the text "null", so a null argument matches
            // only rows whose QRCODE is that literal text.
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(qrcode)});
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String controller_id;
                    String user_id;
                    String qrCode;

                    controller_id = cursor.getString(cursor.getColumnIndex("CONTROLLER_ID"));
                    user_id = cursor.getString(cursor.getColumnIndex("USER_ID"));
                    qrCode = cursor.getString(cursor.getColumnIndex("QRCODE"));

                    HashMap<String, String> map = new HashMap<>();
                    map.put("controllerId", controller_id);
                    map.put("userId", user_id);
                    map.put("qrCode", qrCode);
                    idList.add(map);
                }
            }
            cursor.close();
            db.close();
            myDbHelper.close();

            Log.i("idList", "" + idList);
        } catch (SQLException ignored) {

        }
        return idList;
    }

    /**
     * Despite the name, this returns the SMS_COUNT of the controller with this QR code as a
     * string. "-1" means no row matched or the query failed. If several rows match, the last one
     * read wins.
     */
    public static String isControllerQrAvailable(Context context, String qr) {
        String sms_balance = "-1";
        DataBaseHelper myDbHelper = new DataBaseHelper(context);

        try {
            myDbHelper.openDataBase();

            SQLiteDatabase db = myDbHelper.getReadableDatabase();

            String selectQuery = "SELECT * FROM CONTROLLER where QRCODE=?";

            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(qr)});
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    sms_balance = cursor.getString(cursor.getColumnIndex("SMS_COUNT"));
                    // An empty SMS_COUNT is reported as "0", so "0" cannot be told apart from a
                    // stored empty value. A NULL SMS_COUNT makes equals() throw
                    // NullPointerException, which is not caught here.
                    if (sms_balance.equals("")) sms_balance = "0";
                }
            }

            Log.i("Check Controller QR", "" + sms_balance);

            db.close();
            myDbHelper.close();
        } catch (SQLException e) {
            Log.i("Check Controller QR", e.getMessage());
        }

        return sms_balance;
    }

    /**
     * Inserts a full CONTROLLER row, including the program, zone and flow status columns. It
     * returns true only when insert() yields a row id, so a key conflict gives false.
     */
    public static Boolean addController(Activity activity, String controller_id, String user_id, int group_id,
            int own_controller,
            String controller_sim_number,
            String controller_name,
            String controllerQr,
            String motor_on_off,
            String sms_count,
            String last_sms,
            String operation_mode,
            String gprs_mode,
            String dnd_on_off,
            String cctv,
            String wapIp,
            String wapPort,
            String wpsIp,
            String wpsPort,
            String controller_state,
            int sync,
            String motor_status,
            String program_no,
            String program_name,
            String zone_no,
            String zone_run_time,
            String zone_remain_time,
            String set_flow,
            String remaining_flow,
            String msg_desc) {
        DataBaseHelper myDbHelper = new DataBaseHelper(activity);
        Boolean isInsert = false;
        try {
            myDbHelper.openDataBase();
            SQLiteDatabase db = myDbHelper.getReadableDatabase();
            ContentValues values = new ContentValues();
            // controller_id, user_id, dnd_on_off and motor_on_off must be integer strings.
            // Otherwise NumberFormatException escapes, because only SQLException is caught.
            values.put("CONTROLLER_ID", Integer.valueOf(controller_id));
            values.put("USER_ID", Integer.valueOf(user_id));
            values.put("GROUP_ID", Integer.valueOf(group_id));
            // Dealer, share user and customer start at 0, and group name and country code start
            // empty. PRODUCT_ID is fixed at 1.
            values.put("DEALER_ID", 0);
            values.put("OWN", own_controller);
            values.put("CONTROLLER_NAME", controller_name);
            values.put("GROUP_NAME", "");
            values.put("COUNTRY_CODE", "");
            values.put("SIM_NUMBER", controller_sim_number);
            values.put("SHARE_USER_ID", 0);
            values.put("SHARE_USER_NAME", "");
            values.put("CUSTOMER_ID", 0);
            // OPERATION_MODE is stored as the given string. syncAllFControllerOperationMode later
            // compares it with 0.
            values.put("OPERATION_MODE", operation_mode);
            values.put("DND_ON_OFF", Integer.valueOf(dnd_on_off).intValue());
            values.put("SIM_NUMBER", controller_sim_number);
            values.put("GPRS_MODE", gprs_mode);
            values.put("CCTV", cctv);
            values.put("QRCODE", controllerQr);
            values.put("MOTOR_ON_OFF", Integer.valueOf(motor_on_off));
            values.put("SMS_COUNT", sms_count);
            values.put("LAST_SMS", last_sms);
            values.put("WAP_IP", wapIp);
            values.put("WAP_PORT", wapPort);
            values.put("WPS_IP", wpsIp);
            values.put("WPS_PORT", wpsPort);
            values.put("CONTROLLER_STATE", controller_state);
            values.put("SYNC", Integer.valueOf(sync));
            values.put("MOTOR_STATUS", motor_status);
            values.put("PROGRAM_NO", program_no);
            values.put("PROGRAM_NAME", program_name);
            values.put("ZONE_NO", zone_no);
            values.put("ZONE_RUN_TIME", zone_run_time);
            values.put("ZONE_REMAIN_TIME", zone_remain_time);
            values.put("SET_FLOW", set_flow);
            values.put("REMAINING_FLOW", remaining_flow);
            values.put("MSG_DESC", msg_desc);
            values.put("CREATE_TS", Long.valueOf(System.currentTimeMillis()));
            values.put("MODIFY_TS", Long.valueOf(System.currentTimeMillis()));
            values.put("PRODUCT_ID", 1);
            if (db.insert("CONTROLLER", null, values) > -1) {
                isInsert = true;
            }
            db.close();
            myDbHelper.close();

            Log.i("Insert Controller", "" + isInsert);
        } catch (SQLException ignored) {

        }
        return isInsert;
    }

    /**
     * Same insert as addController without the motor status, program, zone, flow and MSG_DESC
     * columns. Those columns get whatever the table defines when they are left out.
     */
    public static Boolean addController1(
            Activity activity,
            String controller_id,
            String user_id,
            int group_id,
            int is_own,
            String controller_sim_number,
            String controller_name,
            String controller_qr,
            String motor_status,
            String sms_count,
            String last_sms,
            String operation_mode,
            String gprs_mode,
            String dnd_on_off,
            String cctv,
            String wapIp,
            String wapPort,
            String wpsIp,
            String wpsPort,
            String controller_state,
            int sync) {
        DataBaseHelper myDbHelper = new DataBaseHelper(activity);
        Boolean isInsert = false;
        try {
            myDbHelper.openDataBase();
            SQLiteDatabase db = myDbHelper.getReadableDatabase();
            ContentValues values = new ContentValues();
            values.put("CONTROLLER_ID", Integer.valueOf(controller_id));
            values.put("USER_ID", Integer.valueOf(user_id));
            values.put("GROUP_ID", Integer.valueOf(group_id));
            values.put("DEALER_ID", 0);
            values.put("OWN", is_own);
            values.put("CONTROLLER_NAME", controller_name);
            values.put("GROUP_NAME", "");
            values.put("COUNTRY_CODE", "");
            values.put("SIM_NUMBER", controller_sim_number);
            values.put("SHARE_USER_ID", 0);
            values.put("SHARE_USER_NAME", "");
            values.put("CUSTOMER_ID", 0);
            values.put("OPERATION_MODE", operation_mode);
            values.put("DND_ON_OFF", Integer.valueOf(dnd_on_off).intValue());
            values.put("SIM_NUMBER", controller_sim_number);
            values.put("GPRS_MODE", gprs_mode);
            values.put("CCTV", cctv);
            values.put("QRCODE", controller_qr);
            values.put("MOTOR_ON_OFF", Integer.valueOf(motor_status));
            values.put("SMS_COUNT", sms_count);
            values.put("LAST_SMS", last_sms);
            values.put("WAP_IP", wapIp);
            values.put("WAP_PORT", wapPort);
            values.put("WPS_IP", wpsIp);
            values.put("WPS_PORT", wpsPort);
            values.put("CONTROLLER_STATE", controller_state);
            values.put("SYNC", Integer.valueOf(sync));
            values.put("CREATE_TS", Long.valueOf(System.currentTimeMillis()));
            values.put("MODIFY_TS", Long.valueOf(System.currentTimeMillis()));
            values.put("PRODUCT_ID", 1);
            if (db.insert("CONTROLLER", null, values) > -1) {
                isInsert = true;
            }
            db.close();
            myDbHelper.close();

            Log.i("Insert Controller", "" + isInsert);
        } catch (SQLException ignored) {

        }
        return isInsert;
    }
}
