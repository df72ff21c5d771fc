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
import com.smart.drip.webservice.StartApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers that read and write the CONTROLLER table. Each call opens its own helper and
 * closes both the database and the helper before returning, so no connection is held between
 * calls.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

    /**
     * Inserts a CONTROLLER row from shared-controller data and returns true when SQLite assigns a
     * row id. The reserved argument is not written. Columns not put here take their table
     * defaults.
     */
    public static Boolean addShareController(Activity activity, String CONTROLLER_ID, String USER_ID,
                                             String GROUP_ID, int OWN, String SIM_NUMBER,
                                             String CONTROLLER_NAME, String QRCODE, String SHARE_USER_ID,
                                             String SHARE_USER_NAME, String MOTOR_ON_OFF, String SMS_COUNT,
                                             String LAST_SMS, String GROUP_NAME, String OPERATION_MODE,
                                             String CCTV, String reserved, String GPRS_MODE,
                                             String WAP_IP, String WAP_PORT, String WPS_IP,
                                             String WPS_PORT, String CONTROLLER_STATE,
                                             int SYNC,
                                             String MOTOR_STATUS, String PROGRAM_NO, String PROGRAM_NAME,
                                             String ZONE_NO, String ZONE_RUN_TIME,
                                             String ZONE_REMAIN_TIME, String SET_FLOW ,String REMAINING_FLOW,String MSG_DESC) {
        Boolean mStatus_cntrl = false;
        DataBaseHelper myDbHelper_Ctrl = new DataBaseHelper(activity);
        SQLiteDatabase mDb;
        try {

            myDbHelper_Ctrl.openDataBase();
            mDb = myDbHelper_Ctrl.getReadableDatabase();

            ContentValues cv = new ContentValues();

            // Integer.valueOf throws NumberFormatException on null or non-digit text. That
            // exception is not an SQLException, so it escapes this method and reaches the caller.
            // CONTROLLER_ID, USER_ID, GROUP_ID and MOTOR_ON_OFF must be plain integers.
            cv.put("CONTROLLER_ID", Integer.valueOf(CONTROLLER_ID));
            cv.put("USER_ID", Integer.valueOf(USER_ID));
            cv.put("GROUP_ID", Integer.valueOf(GROUP_ID));
            cv.put("GROUP_NAME", GROUP_NAME);
            cv.put("OWN", OWN);
            cv.put("CONTROLLER_NAME", CONTROLLER_NAME);
            cv.put("SIM_NUMBER", SIM_NUMBER);
            cv.put("QRCODE", QRCODE);
            cv.put("SHARE_USER_ID", SHARE_USER_ID);
            cv.put("SHARE_USER_NAME", SHARE_USER_NAME);
            cv.put("OPERATION_MODE", OPERATION_MODE);
            cv.put("GPRS_MODE", GPRS_MODE);
            cv.put("CCTV", CCTV);
            cv.put("MOTOR_ON_OFF", Integer.valueOf(MOTOR_ON_OFF));
            cv.put("SMS_COUNT", SMS_COUNT);
            cv.put("LAST_SMS", LAST_SMS);
            cv.put("WAP_IP", WAP_IP);
            cv.put("WAP_PORT", WAP_PORT);
            cv.put("WPS_IP", WPS_IP);
            cv.put("WPS_PORT", WPS_PORT);
            cv.put("CONTROLLER_STATE", CONTROLLER_STATE);
            cv.put("SYNC", SYNC);
            cv.put("MOTOR_STATUS", MOTOR_STATUS);
            cv.put("PROGRAM_NO", PROGRAM_NO);
            cv.put("PROGRAM_NAME", PROGRAM_NAME);
            cv.put("ZONE_NO", ZONE_NO);
            cv.put("ZONE_RUN_TIME", ZONE_RUN_TIME);
            cv.put("ZONE_REMAIN_TIME", ZONE_REMAIN_TIME);
            cv.put("SET_FLOW", SET_FLOW);
            cv.put("REMAINING_FLOW", REMAINING_FLOW);
            cv.put("MSG_DESC", MSG_DESC);

            // CREATE_TS and MODIFY_TS are epoch milliseconds from separate clock reads, so they
            // can differ by a millisecond, for example 1700000000000 and 1700000000001.
            cv.put("CREATE_TS", System.currentTimeMillis());
            cv.put("MODIFY_TS", System.currentTimeMillis());
            cv.put("PRODUCT_ID", 1);
            // insert catches SQL errors itself and returns -1, so a rejected row, such as one
            // breaking a constraint, gives false here instead of reaching the catch below.
            if (mDb.insert("CONTROLLER", null, cv) > -1)
                mStatus_cntrl = true;
            // This close is skipped when an SQLException is thrown above. The catch returns false
            // without closing the database or the helper.
            mDb.close();
            myDbHelper_Ctrl.close();
            Log.i("Insert Share Controller", "" + mStatus_cntrl);
        } catch (SQLException ignored) {
        }
        return mStatus_cntrl;
    }

    /**
     * Returns a JSON string listing each group that contains at least one of the user's
     * controllers. Each entry holds the group id, the numeric user id and the group name.
     */
    public static String getMyControllerGroups(Activity act, String mUserId) {

        JSONObject object;

        // The failure JSON is the default return value. It is replaced only when the query yields
        // rows, so no rows, a bad user id, or an SQLException all return the failure form.
        object = LocalJson.getMyDeviceFailure();
        DataBaseHelper myDbHelper_Ctrl = new DataBaseHelper(act);
        SQLiteDatabase mDb;
        StartApplication key = new StartApplication();

        try {
            myDbHelper_Ctrl.openDataBase();
            mDb = myDbHelper_Ctrl.getReadableDatabase();

            // one row per group that holds at least one of the user's controllers
            String mSQLqueryStartDate = "SELECT * FROM CONTROLLER controller INNER JOIN GROUPS groups ON controller.GROUP_ID = groups.GROUP_ID"
                    + " WHERE controller.USER_ID=?"
                    + " GROUP BY controller.GROUP_ID";
            Cursor c = mDb.rawQuery(mSQLqueryStartDate, new String[]{mUserId});
            if (c.getCount() > 0) {

                object = LocalJson.getMyDeviceSuccess();

                JSONArray myDeviceArray = new JSONArray();
                while (c.moveToNext()) {

                    JSONObject mObject = new JSONObject();
                    int mGroupid = c.getInt(c.getColumnIndex("GROUP_ID"));
                    // CONTROLLER also stores a GROUP_NAME. If GROUPS has one too, getColumnIndex
                    // resolves only one of the two, so the name read here is not necessarily the
                    // GROUPS copy.
                    String mGroupName = c.getString(c.getColumnIndex("GROUP_NAME"));

                    mObject.put(key.userGroupId, mGroupid);
                    // mUserId must be numeric. Integer.valueOf throws NumberFormatException here,
                    // and only SQLException and JSONException are caught.
                    mObject.put(key.userId, Integer.valueOf(mUserId));
                    mObject.put(key.groupName, mGroupName);
                    myDeviceArray.put(mObject);
                }

                // If a JSONException is thrown inside the loop, the success object is returned
                // without this data array. The cursor and database are then left open.
                object.put(key.data, myDeviceArray);
            }

            c.close();
            mDb.close();
            myDbHelper_Ctrl.close();
            Log.i("MyDevices", object.toString());
        } catch (SQLException e) {
            Log.i("mSQLException", e.getMessage());

        } catch (JSONException e) {
        }
        return object.toString();
    }

    /**
     * Inserts a customer-held controller with DEALER_ID 0, blank dealer and manufacture fields,
     * SMS_COUNT 0 and SYNC 0. Returns true only when the insert produces a row id.
     */
    public static Boolean addCustomerController(Activity activity, String CONTROLLER_ID, String USER_ID,
                                                String SHARE_USER_ID, String GROUP_ID, int OWN,
                                                String SIM_NUMBER, String CONTROLLER_NAME, String QRCODE,
                                                String MOTOR_ON_OFF, String CUSTOMER_ID, String CUSTOMER_NAME,
                                                String CUSTOMER_MOBILE_NO, String GROUP_NAME, String CCTV,
                                                String GPRS_MODE, String WAP_IP, String WAP_PORT,
                                                String WPS_IP, String WPS_PORT, String CONTROLLER_STATE,
                                                String OPERATION_MODE) {

        Boolean mStatus_cntrl = false;
        DataBaseHelper myDbHelper_Ctrl = new DataBaseHelper(activity);
        SQLiteDatabase mDb;
        try {

            myDbHelper_Ctrl.openDataBase();
            mDb = myDbHelper_Ctrl.getReadableDatabase();

            ContentValues cv = new ContentValues();

            cv.put("CONTROLLER_ID", Integer.valueOf(CONTROLLER_ID));
            cv.put("USER_ID", Integer.valueOf(USER_ID));
            cv.put("GROUP_ID", Integer.valueOf(GROUP_ID));
            // The numeric defaults here are what the update methods later overwrite. They are not
            // left null.
            cv.put("DEALER_ID", 0);
            cv.put("OWN", OWN);
            cv.put("CONTROLLER_NAME", CONTROLLER_NAME);
            cv.put("GROUP_NAME", GROUP_NAME);
            cv.put("COUNTRY_CODE", "");
            cv.put("SIM_NUMBER", SIM_NUMBER);
            cv.put("QRCODE", QRCODE);
            cv.put("CCTV", CCTV);
            cv.put("GPRS_MODE", GPRS_MODE);
            cv.put("SHARE_USER_ID", SHARE_USER_ID);
            cv.put("SHARE_USER_NAME", "");
            cv.put("CUSTOMER_ID", CUSTOMER_ID);
            cv.put("CUSTOMER_NAME", CUSTOMER_NAME);
            cv.put("CUSTOMER_MOBILE_NO", CUSTOMER_MOBILE_NO);
            cv.put("OPERATION_MODE", OPERATION_MODE);
            cv.put("MODEL_NUMBER", "");
            cv.put("DATE_OF_MANUFACTURE", "");
            cv.put("DEALER_NAME", "");
            cv.put("DEALER_MOLBIE_NO", "");
            cv.put("MOTOR_ON_OFF", Integer.valueOf(MOTOR_ON_OFF));
            cv.put("DND_ON_OFF", 0);
            cv.put("SMS_COUNT", 0);
            cv.put("WAP_IP", WAP_IP);
            cv.put("WAP_PORT", WAP_PORT);
            cv.put("WPS_IP", WPS_IP);
            cv.put("WPS_PORT", WPS_PORT);
            cv.put("CONTROLLER_STATE", CONTROLLER_STATE);
            cv.put("LAST_SMS", "");
            cv.put("SYNC", 0);
            cv.put("CREATE_TS", System.currentTimeMillis());
            cv.put("MODIFY_TS", System.currentTimeMillis());
            cv.put("PRODUCT_ID", 1);

            if (mDb.insert("CONTROLLER", null, cv) > -1)
                mStatus_cntrl = true;
            mDb.close();
            myDbHelper_Ctrl.close();
            Log.i("Insert Customer Ctr", "" + mStatus_cntrl);
        } catch (SQLException ignored) {
        }
        return mStatus_cntrl;
    }

    /**
     * Inserts a placeholder row that carries only ids, the QR code, dealer and customer data.
     * Name, SIM and group are blank, and the motor, DND and SMS fields are 0.
     */
    public static Boolean addRequestController(Activity activity, String CONTROLLER_ID, String USER_ID,
                                               String QRCODE, int OWN, String dealer_id, String dealer_name,
                                               String CUSTOMER_ID, String CUSTOMER_NAME, String CUSTOMER_MOBILE_NO) {

        Boolean mStatus_cntrl = false;
        DataBaseHelper myDbHelper_Ctrl = new DataBaseHelper(activity);
        SQLiteDatabase mDb;
        try {

            myDbHelper_Ctrl.openDataBase();
            mDb = myDbHelper_Ctrl.getReadableDatabase();

            ContentValues cv = new ContentValues();

            cv.put("CONTROLLER_ID", Integer.valueOf(CONTROLLER_ID));
            cv.put("USER_ID", Integer.valueOf(USER_ID));
            // GROUP_ID 0 means the row joins GROUPS in getMyControllerGroups only if a group with
            // id 0 exists.
            cv.put("GROUP_ID", 0);
            cv.put("DEALER_ID", dealer_id);
            cv.put("OWN", OWN);
            cv.put("CONTROLLER_NAME", "");
            cv.put("GROUP_NAME", "");
            cv.put("COUNTRY_CODE", "");
            cv.put("SIM_NUMBER", "");
            cv.put("QRCODE", QRCODE);

            // SHARE_USER_ID is stored as the integer 0 here. Elsewhere it is a caller string.
            cv.put("SHARE_USER_ID", 0);
            cv.put("SHARE_USER_NAME", "");
            cv.put("CUSTOMER_ID", CUSTOMER_ID);
            cv.put("CUSTOMER_NAME", CUSTOMER_NAME);
            cv.put("CUSTOMER_MOBILE_NO", CUSTOMER_MOBILE_NO);
            cv.put("OPERATION_MODE", "");
            cv.put("MODEL_NUMBER", "");
            cv.put("DATE_OF_MANUFACTURE", "");
            cv.put("DEALER_NAME", dealer_name);
            cv.put("DEALER_MOLBIE_NO", "");
            cv.put("MOTOR_ON_OFF", 0);
            cv.put("DND_ON_OFF", 0);
            cv.put("SMS_COUNT", 0);
            cv.put("LAST_SMS", "");
            cv.put("SYNC", 0);
            cv.put("CREATE_TS", System.currentTimeMillis());
            cv.put("MODIFY_TS", System.currentTimeMillis());
            cv.put("PRODUCT_ID", 1);

            if (mDb.insert("CONTROLLER", null, cv) > -1) mStatus_cntrl = true;
            mDb.close();
            myDbHelper_Ctrl.close();
            Log.i("Insert Customer Ctr", "" + mStatus_cntrl);
        } catch (SQLException ignored) {
        }
        return mStatus_cntrl;
    }

    /**
     * Rewrites the full status of one controller, including program, zone and flow fields, for the
     * row keyed by CONTROLLER_ID and USER_ID. DND_ON_OFF and MOTOR_ON_OFF must parse as integers.
     */
    public static Boolean updateController(Activity activity, String CONTROLLER_ID, String USER_ID,
                                           int GROUP_ID, int OWN, String SIM_NUMBER, String CONTROLLER_NAME,
                                           String QRCODE, String MOTOR_ON_OFF, String SMS_COUNT,
                                           String LAST_SMS, String OPERATION_MODE, String GPRS_MODE,
                                           String DND_ON_OFF, String CCTV, String WAP_IP, String WAP_PORT,
                                           String WPS_IP, String WPS_PORT, String CONTROLLER_STATE, int SYNC,
                                           String MOTOR_STATUS, String PROGRAM_NO, String PROGRAM_NAME,
                                           String ZONE_NO, String ZONE_RUN_TIME, String ZONE_REMAIN_TIME,
                                           String SET_FLOW, String REMAINING_FLOW, String MSG_DESC) {

        Boolean mStatus_cntrl = false;
        DataBaseHelper myDbHelper_Ctrl = new DataBaseHelper(activity);
        SQLiteDatabase mDb;
        try {

            myDbHelper_Ctrl.openDataBase();
            mDb = myDbHelper_Ctrl.getReadableDatabase();

            ContentValues cv = new ContentValues();

            cv.put("GROUP_ID", GROUP_ID);
            cv.put("OWN", OWN);
            cv.put("CONTROLLER_NAME", CONTROLLER_NAME);
            cv.put("SIM_NUMBER", SIM_NUMBER);
            cv.put("QRCODE", QRCODE);
            cv.put("GPRS_MODE", GPRS_MODE);
            cv.put("CCTV", CCTV);
            cv.put("OPERATION_MODE", OPERATION_MODE);
            cv.put("DND_ON_OFF", Integer.valueOf(DND_ON_OFF));
            cv.put("MOTOR_ON_OFF", Integer.valueOf(MOTOR_ON_OFF));
            cv.put("SMS_COUNT", SMS_COUNT);
            cv.put("LAST_SMS", LAST_SMS);
            cv.put("WAP_IP", WAP_IP);
            cv.put("WAP_PORT", WAP_PORT);
            cv.put("WPS_IP", WPS_IP);
            cv.put("WPS_PORT", WPS_PORT);
            cv.put("CONTROLLER_STATE", CONTROLLER_STATE);
            cv.put("SYNC", SYNC);
            cv.put("MOTOR_STATUS", MOTOR_STATUS);
            cv.put("PROGRAM_NO", PROGRAM_NO);
            cv.put("PROGRAM_NAME", PROGRAM_NAME);
            cv.put("ZONE_NO", ZONE_NO);
            cv.put("ZONE_RUN_TIME", ZONE_RUN_TIME);
            cv.put("ZONE_REMAIN_TIME", ZONE_REMAIN_TIME);
            cv.put("SET_FLOW", SET_FLOW);
            cv.put("REMAINING_FLOW", REMAINING_FLOW);
            cv.put("MSG_DESC", MSG_DESC);
            cv.put("MODIFY_TS", System.currentTimeMillis());

            // update returns the number of rows changed and never -1, so this reports true even
            // when no row matches the CONTROLLER_ID and USER_ID pair. Callers cannot tell an
            // update from a no-op.
            if (mDb.update("CONTROLLER", cv, "CONTROLLER_ID=? AND USER_ID=?",
                    new String[]{String.valueOf(CONTROLLER_ID), String.valueOf(USER_ID)}) > -1)
                mStatus_cntrl = true;
            mDb.close();
            myDbHelper_Ctrl.close();
            Log.i("Update Controller", "" + mStatus_cntrl);
        } catch (SQLException ignored) {
        }
        return mStatus_cntrl;
    }

    /**
     * Same as updateController, but it leaves MOTOR_STATUS, PROGRAM_*, ZONE_*, SET_FLOW,
     * REMAINING_FLOW and MSG_DESC unchanged.
     */
    public static Boolean updateController1(Activity activity, String CONTROLLER_ID, String USER_ID,
                                            int GROUP_ID, int OWN, String SIM_NUMBER, String CONTROLLER_NAME,
                                            String QRCODE, String MOTOR_ON_OFF, String SMS_COUNT,
                                            String LAST_SMS, String OPERATION_MODE, String GPRS_MODE,
                                            String DND_ON_OFF, String CCTV, String WAP_IP, String WAP_PORT,
                                            String WPS_IP, String WPS_PORT, String CONTROLLER_STATE, int SYNC) {

        Boolean mStatus_cntrl = false;
        DataBaseHelper myDbHelper_Ctrl = new DataBaseHelper(activity);
        SQLiteDatabase mDb;
        try {

            myDbHelper_Ctrl.openDataBase();
            mDb = myDbHelper_Ctrl.getReadableDatabase();

            ContentValues cv = new ContentValues();

            cv.put("GROUP_ID", GROUP_ID);
            cv.put("OWN", OWN);
            cv.put("CONTROLLER_NAME", CONTROLLER_NAME);
            cv.put("SIM_NUMBER", SIM_NUMBER);
            cv.put("QRCODE", QRCODE);
            cv.put("GPRS_MODE", GPRS_MODE);
            cv.put("CCTV", CCTV);
            cv.put("OPERATION_MODE", OPERATION_MODE);
            cv.put("DND_ON_OFF", Integer.valueOf(DND_ON_OFF));
            cv.put("MOTOR_ON_OFF", Integer.valueOf(MOTOR_ON_OFF));
            cv.put("SMS_COUNT", SMS_COUNT);
            cv.put("LAST_SMS", LAST_SMS);
            cv.put("WAP_IP", WAP_IP);
            cv.put("WAP_PORT", WAP_PORT);
            cv.put("WPS_IP", WPS_IP);
            cv.put("WPS_PORT", WPS_PORT);
            cv.put("CONTROLLER_STATE", CONTROLLER_STATE);
            cv.put("SYNC", SYNC);
            cv.put("MODIFY_TS", System.currentTimeMillis());

            if (mDb.update("CONTROLLER", cv, "CONTROLLER_ID=? AND USER_ID=?",
                    new String[]{String.valueOf(CONTROLLER_ID), String.valueOf(USER_ID)}) > -1)
                mStatus_cntrl = true;
            mDb.close();
            myDbHelper_Ctrl.close();
            Log.i("Update Controller", "" + mStatus_cntrl);
        } catch (SQLException ignored) {
        }
        return mStatus_cntrl;
    }

    /**
     * Updates the shared-controller fields, including GROUP_NAME and SHARE_USER_*. GROUP_ID
     * arrives as text and must parse as an integer. The reserved argument is not written.
     */
    public static Boolean updateShareController(Activity activity, String CONTROLLER_ID, String USER_ID,
                                                String GROUP_ID, int OWN, String SIM_NUMBER,
                                                String CONTROLLER_NAME, String QRCODE, String SHARE_USER_ID,
                                                String SHARE_USER_NAME, String MOTOR_ON_OFF, String SMS_COUNT,
                                                String LAST_SMS, String GROUP_NAME, String OPERATION_MODE,
                                                String CCTV, String reserved, String GPRS_MODE,
                                                String WAP_IP, String WAP_PORT, String WPS_IP,
                                                String WPS_PORT, String CONTROLLER_STATE,
                                                int SYNC,
                                                String MOTOR_STATUS, String PROGRAM_NO, String PROGRAM_NAME,
                                                String ZONE_NO, String ZONE_RUN_TIME,
                                                String ZONE_REMAIN_TIME, String SET_FLOW, String REMAINING_FLOW, String MSG_DESC) {

        Boolean mStatus_cntrl = false;
        DataBaseHelper myDbHelper_Ctrl = new DataBaseHelper(activity);
        SQLiteDatabase mDb;
        try {

            myDbHelper_Ctrl.openDataBase();
            mDb = myDbHelper_Ctrl.getReadableDatabase();

            ContentValues cv = new ContentValues();

            cv.put("OWN", OWN);
            cv.put("GROUP_ID", Integer.valueOf(GROUP_ID));
            cv.put("GROUP_NAME", GROUP_NAME);
            cv.put("CONTROLLER_NAME", CONTROLLER_NAME);
            cv.put("SIM_NUMBER", SIM_NUMBER);
            cv.put("QRCODE", QRCODE);
            cv.put("SHARE_USER_ID", SHARE_USER_ID);
            cv.put("SHARE_USER_NAME", SHARE_USER_NAME);
            cv.put("MOTOR_ON_OFF", Integer.valueOf(MOTOR_ON_OFF));
            cv.put("OPERATION_MODE", OPERATION_MODE);
            cv.put("GPRS_MODE", GPRS_MODE);
            cv.put("CCTV", CCTV);
            cv.put("SMS_COUNT", SMS_COUNT);
            cv.put("LAST_SMS", LAST_SMS);
            cv.put("WAP_IP", WAP_IP);
            cv.put("WAP_PORT", WAP_PORT);
            cv.put("WPS_IP", WPS_IP);
            cv.put("WPS_PORT", WPS_PORT);
            cv.put("CONTROLLER_STATE", CONTROLLER_STATE);
            cv.put("SYNC", SYNC);
            cv.put("MOTOR_STATUS", MOTOR_STATUS);
            cv.put("PROGRAM_NO", PROGRAM_NO);
            cv.put("PROGRAM_NAME", PROGRAM_NAME);
            cv.put("ZONE_NO", ZONE_NO);
            cv.put("ZONE_RUN_TIME", ZONE_RUN_TIME);
            cv.put("ZONE_REMAIN_TIME", ZONE_REMAIN_TIME);
            cv.put("SET_FLOW", SET_FLOW);
            cv.put("REMAINING_FLOW", REMAINING_FLOW);
            cv.put("MSG_DESC", MSG_DESC);
            cv.put("MODIFY_TS", System.currentTimeMillis());

            if (mDb.update("CONTROLLER", cv, "CONTROLLER_ID=? AND USER_ID=?",
                    new String[]{String.valueOf(CONTROLLER_ID), String.valueOf(USER_ID)}) > -1)
                mStatus_cntrl = true;
            mDb.close();
            myDbHelper_Ctrl.close();
            Log.i("Update Share Controller", "" + mStatus_cntrl);
        } catch (SQLException ignored) {
        }
        return mStatus_cntrl;
    }

    /**
     * Updates customer fields and always resets SYNC to 0, whatever it was before. Customer and
     * dealer fields are overwritten, with DEALER_ID forced to 0.
     */
    public static Boolean updateCustomerController(Activity activity, String CONTROLLER_ID, String USER_ID,
                                                   String SHARE_USER_ID, String GROUP_ID, int OWN,
                                                   String SIM_NUMBER, String CONTROLLER_NAME, String QRCODE,
                                                   String MOTOR_ON_OFF, String CUSTOMER_ID, String CUSTOMER_NAME,
                                                   String CUSTOMER_MOBILE_NO, String GROUP_NAME, String CCTV,
                                                   String GPRS_MODE, String WAP_IP, String WAP_PORT,
                                                   String WPS_IP, String WPS_PORT, String CONTROLLER_STATE,
                                                   String OPERATION_MODE) {

        Boolean mStatus_cntrl = false;
        DataBaseHelper myDbHelper_Ctrl = new DataBaseHelper(activity);
        SQLiteDatabase mDb;
        try {

            myDbHelper_Ctrl.openDataBase();
            mDb = myDbHelper_Ctrl.getReadableDatabase();

            ContentValues cv = new ContentValues();

            cv.put("GROUP_ID", Integer.valueOf(GROUP_ID));
            cv.put("DEALER_ID", 0);
            cv.put("OWN", OWN);
            cv.put("CONTROLLER_NAME", CONTROLLER_NAME);
            cv.put("SIM_NUMBER", SIM_NUMBER);
            cv.put("QRCODE", QRCODE);
            cv.put("GROUP_NAME", GROUP_NAME);
            cv.put("CCTV", CCTV);
            cv.put("GPRS_MODE", GPRS_MODE);
            cv.put("SHARE_USER_ID", SHARE_USER_ID);
            cv.put("CUSTOMER_ID", CUSTOMER_ID);
            cv.put("CUSTOMER_NAME", CUSTOMER_NAME);
            cv.put("OPERATION_MODE", OPERATION_MODE);
            cv.put("CUSTOMER_MOBILE_NO", CUSTOMER_MOBILE_NO);
            cv.put("MOTOR_ON_OFF", Integer.valueOf(MOTOR_ON_OFF));
            cv.put("WAP_IP", WAP_IP);
            cv.put("WAP_PORT", WAP_PORT);
            cv.put("WPS_IP", WPS_IP);
            cv.put("WPS_PORT", WPS_PORT);
            cv.put("CONTROLLER_STATE", CONTROLLER_STATE);
            // This forced 0 overrides any SYNC value set by an earlier updateControllerOnOff call
            // for the same row.
            cv.put("SYNC", 0);
            cv.put("MODIFY_TS", System.currentTimeMillis());

            if (mDb.update("CONTROLLER", cv, "CONTROLLER_ID=? AND USER_ID=?",
                    new String[]{String.valueOf(CONTROLLER_ID), String.valueOf(USER_ID)}) > -1)
                mStatus_cntrl = true;
            mDb.close();
            myDbHelper_Ctrl.close();
            Log.i("Update Cust Controller", "" + mStatus_cntrl);
        } catch (SQLException ignored) {
        }
        return mStatus_cntrl;
    }

    /**
     * Touches only ownership, dealer, customer and QR fields. It moves the row to GROUP_ID 0 and
     * resets SYNC to 0. Name, SIM and status fields keep their values.
     */
    public static Boolean updateServiceRequestController(Activity activity, String CONTROLLER_ID, String USER_ID,
                                                         String QRCODE, int OWN, String dealer_id,
                                                         String dealer_name, String CUSTOMER_ID,
                                                         String CUSTOMER_NAME, String CUSTOMER_MOBILE_NO) {

        Boolean mStatus_cntrl = false;
        DataBaseHelper myDbHelper_Ctrl = new DataBaseHelper(activity);
        SQLiteDatabase mDb;
        try {

            myDbHelper_Ctrl.openDataBase();
            mDb = myDbHelper_Ctrl.getReadableDatabase();

            ContentValues cv = new ContentValues();

            cv.put("GROUP_ID", 0);
            cv.put("DEALER_ID", 0);
            cv.put("OWN", OWN);
            // ContentValues keeps one value per key, so this put replaces the 0 above. DEALER_ID
            // is stored as dealer_id.
            cv.put("DEALER_ID", dealer_id);
            cv.put("DEALER_NAME", dealer_name);
            cv.put("QRCODE", QRCODE);
            cv.put("CUSTOMER_ID", CUSTOMER_ID);
            cv.put("CUSTOMER_NAME", CUSTOMER_NAME);
            cv.put("CUSTOMER_MOBILE_NO", CUSTOMER_MOBILE_NO);
            cv.put("SYNC", 0);
            cv.put("MODIFY_TS", System.currentTimeMillis());

            if (mDb.update("CONTROLLER", cv, "CONTROLLER_ID=? AND USER_ID=?",
                    new String[]{String.valueOf(CONTROLLER_ID), String.valueOf(USER_ID)}) > -1)
                mStatus_cntrl = true;
            mDb.close();
            myDbHelper_Ctrl.close();
            Log.i("Update Cust Controller", "" + mStatus_cntrl);
        } catch (SQLException ignored) {
        }
        return mStatus_cntrl;
    }

    /**
     * Takes a Context rather than an Activity, so it can run outside an Activity. The extra
     * argument is not written. MOTOR_ON_OFF must parse as an integer.
     */
    public static Boolean updateControllerOnOff(Context context, String USER_ID, String CONTROLLER_ID,
                                                String MOTOR_ON_OFF, String extra, boolean synced) {
        // SYNC is set to 1 only when the change has not been synced yet
        int mSync = !synced ? 1 : 0;
        Boolean mStatus_cntrl = false;
        DataBaseHelper myDbHelper_Ctrl = new DataBaseHelper(context);
        SQLiteDatabase mDb;
        try {

            myDbHelper_Ctrl.openDataBase();
            mDb = myDbHelper_Ctrl.getReadableDatabase();

            ContentValues cv = new ContentValues();

            cv.put("MOTOR_ON_OFF", Integer.valueOf(MOTOR_ON_OFF));
            cv.put("MODIFY_TS", System.currentTimeMillis());
            cv.put("SYNC", mSync);

            // As in the other updates, zero matching rows still yields true. SYNC is written
            // together with the motor state, so every change is flagged against the synced
            // argument.
            if (mDb.update("CONTROLLER", cv, "CONTROLLER_ID=? AND USER_ID=?",
                    new String[]{String.valueOf(CONTROLLER_ID), String.valueOf(USER_ID)}) > -1)
                mStatus_cntrl = true;
            mDb.close();
            myDbHelper_Ctrl.close();
            Log.i("Update Controller ONOF", "" + mStatus_cntrl);
        } catch (SQLException ignored) {
        }
        return mStatus_cntrl;
    }

    /**
     * Writes the device-detail columns such as dealer, model, CCTV_FLAG, APP_SMS_MODE and
     * PRODUCT_ID. It leaves SYNC and SMS fields untouched. MOTOR_ON_OFF and DND_ON_OFF must parse
     * as integers.
     */
    public static Boolean updateControllerDetails(Activity activity, String USER_ID, String CONTROLLER_ID,
                                                  int GROUP_ID, String DEALER_ID, String COUNTRY_CODE,
                                                  String SIM_NUMBER, String QRCODE, String CONTROLLER_NAME,
                                                  String GROUP_NAME, String OPERATION_MODE, String MODEL_NUMBER,
                                                  String DATE_OF_MANUFACTURE, String DEALER_NAME,
                                                  String DEALER_MOLBIE_NO, String MOTOR_ON_OFF, String DND_ON_OFF,
                                                  String GPRS_MODE, String CCTV, int CCTV_FLAG, String WAP_IP,
                                                  String WAP_PORT, String WPS_IP, String WPS_PORT,
                                                  String APP_SMS_MODE, String PRODUCT_ID) {

        Boolean mStatus_cntrl = false;
        DataBaseHelper myDbHelper_Ctrl = new DataBaseHelper(activity);
        SQLiteDatabase mDb;
        try {

            myDbHelper_Ctrl.openDataBase();
            mDb = myDbHelper_Ctrl.getReadableDatabase();

            ContentValues cv = new ContentValues();

            cv.put("GROUP_ID", GROUP_ID);
            cv.put("DEALER_ID", DEALER_ID);
            cv.put("COUNTRY_CODE", COUNTRY_CODE);
            cv.put("CONTROLLER_NAME", CONTROLLER_NAME);
            cv.put("GROUP_NAME", GROUP_NAME);
            cv.put("MODEL_NUMBER", MODEL_NUMBER);
            cv.put("OPERATION_MODE", OPERATION_MODE);
            cv.put("GPRS_MODE", GPRS_MODE);
            cv.put("CCTV", CCTV);
            cv.put("CCTV_FLAG", CCTV_FLAG);
            cv.put("SIM_NUMBER", SIM_NUMBER);
            cv.put("DATE_OF_MANUFACTURE", DATE_OF_MANUFACTURE);
            cv.put("DEALER_NAME", DEALER_NAME);
            cv.put("DEALER_MOLBIE_NO", DEALER_MOLBIE_NO);
            cv.put("QRCODE", QRCODE);
            cv.put("MOTOR_ON_OFF", Integer.valueOf(MOTOR_ON_OFF));
            cv.put("DND_ON_OFF", Integer.valueOf(DND_ON_OFF));
            cv.put("WAP_IP", WAP_IP);
            cv.put("WAP_PORT", WAP_PORT);
            cv.put("WPS_IP", WPS_IP);
            cv.put("WPS_PORT", WPS_PORT);
            cv.put("APP_SMS_MODE", APP_SMS_MODE);
            cv.put("MODIFY_TS", System.currentTimeMillis());
            // PRODUCT_ID comes from the caller here, while the insert methods always store 1.
            cv.put("PRODUCT_ID", PRODUCT_ID);

            if (mDb.update("CONTROLLER", cv, "CONTROLLER_ID = ? AND USER_ID=?",
                    new String[]{String.valueOf(CONTROLLER_ID), String.valueOf(USER_ID)}) > -1)
                mStatus_cntrl = true;
            mDb.close();
            myDbHelper_Ctrl.close();
            Log.i("Update Controller", "" + mStatus_cntrl);
        } catch (SQLException ignored) {
        }
        return mStatus_cntrl;
    }
}
