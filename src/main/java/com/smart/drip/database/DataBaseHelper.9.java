package com.smart.drip.database;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import com.smart.drip.support.PreferenceConnector;
import com.smart.drip.webservice.PayLoad;
import com.smart.drip.webservice.StartApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers over the app database. Each call creates its own DataBaseHelper, opens it, and
 * closes it before returning.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

    /**
     * Rewrites the MAPPED_NODE rows that match user, node and controller, with ACTIVE set to 1 and
     * both timestamps set to now. USER_ID must be numeric text, because Integer.valueOf throws
     * NumberFormatException and only SQLException is caught.
     */
    public static Boolean updateMappedNode(Activity activity, int NODE_ID, int CONTROLLER_ID,String SERIAL_NUM,String USER_ID,String CATEGORY_NAME) {
        Boolean isUpdate = false;
        String shareType;
        // Any stored controllerType other than "OWN" counts as shared. A missing key defaults to
        // "OWN".
        if (!PreferenceConnector.readString(activity, "controllerType", "OWN").equals("OWN")){
            shareType = "Share";
        } else {
            shareType = "OWN";
        }

        // shared controllers are stored under the sharing user's id
        if (!shareType.equals("OWN")) {
            USER_ID = PreferenceConnector.readString(activity, "shareUserId", "0");
        }

        DataBaseHelper myDbHelper = new DataBaseHelper(activity);
        try {
            myDbHelper.openDataBase();
            SQLiteDatabase db = myDbHelper.getReadableDatabase();
            ContentValues values = new ContentValues();
            values.put("NODE_ID", NODE_ID);
            values.put("CONTROLLER_ID", CONTROLLER_ID);
            values.put("SERIAL_NUM", SERIAL_NUM);
            values.put("USER_ID", Integer.valueOf(USER_ID).intValue());
            values.put("CATEGORY_NAME", CATEGORY_NAME);
            values.put("ACTIVE", 1);
            values.put("CREATE_TS", System.currentTimeMillis());
            values.put("MODIFY_TS", System.currentTimeMillis());
            // CREATE_TS is overwritten along with MODIFY_TS, so after an update it holds the
            // update time, not the first insert time.
            long value = db.update("MAPPED_NODE", values, "USER_ID='" + Integer.valueOf(USER_ID) + "' AND NODE_ID='" + NODE_ID + "' AND CONTROLLER_ID='" + CONTROLLER_ID + "'", null);
            if (value > -1) {
                isUpdate = true;
            }
            Log.i("Update MappedNode", "" + isUpdate);
            db.close();
            myDbHelper.close();

        } catch (SQLException sqle) {

        }

        return isUpdate;
    }

    /**
     * Returns a JSON string with code, message and a data array of menu entries under REF_MENU_ID.
     * GLOBAL_SETTING_ID > 0 selects that one entry, 0 selects every entry with a positive id, and
     * a negative value matches nothing.
     */
    public static String getSetting(Activity activity,String USER_ID, String CONTROLLER_ID, int REF_MENU_ID, int GLOBAL_SETTING_ID) {
        String phaseStatus = "0";
        String shareType;
        if (!PreferenceConnector.readString(activity, "controllerType", "OWN").equals("OWN")){
            shareType = "Share";
        } else {
            shareType = "OWN";
        }

        if (!shareType.equals("OWN")) {
            USER_ID = PreferenceConnector.readString(activity, "shareUserId", "0");
        }
        JSONObject responseJson = new JSONObject();
        DataBaseHelper myDbHelper = new DataBaseHelper(activity);
        StartApplication application = new StartApplication();
        SQLiteDatabase db = null;
        try {
            myDbHelper.openDataBase();
            db = myDbHelper.getReadableDatabase();
            // The phase status comes from the USER_SETTING rows with REF_MENU_ID 1 and MENU_ID 8.
            // If several rows parse, the last one wins. It stays "0" when no row matches.
            String query_all = "SELECT * FROM USER_SETTING  WHERE USER_ID = ? AND CONTROLLER_ID = ? AND REF_MENU_ID = 1 AND MENU_ID = 8 AND ACTIVE = '1' ";
            Cursor cursor_all = db.rawQuery(query_all, new String[]{USER_ID, CONTROLLER_ID});
            if (cursor_all.getCount() > 0) {
                while (cursor_all.moveToNext()) {
                    String sendData = cursor_all.getString(cursor_all.getColumnIndex("SENT_DATA"));
                    try {
                        JSONObject object = new JSONObject(sendData);
                        // getString also throws JSONException when the toggle key is absent, so
                        // such rows are skipped as well.
                        phaseStatus = object.getString(application.toggleStatus);
                    } catch (JSONException e) {
                        // rows whose sent data is not valid JSON are skipped
                        continue;
                    }
                }
            }
            cursor_all.close();

            // The six ? placeholders are bound in the order hidden-menu subquery, user program
            // name join, user setting join, each taking user then controller. REF_MENU_ID and
            // GLOBAL_SETTING_ID are concatenated in rather than bound. GROUP BY keeps one row per
            // menu entry when the joins multiply rows.
            String query = "SELECT DISTINCT menuSetting.GLOBAL_SETTING_ID as menuSettingId, menuSetting.REFERENCE_ID as referenceId,\n" +
                    "IFNULL(usrPgmName.PROGRAM_NAME,'') AS userProgramName, \n" +
                    " IFNULL(setting.SENT_DATA,'') AS sendData,IFNULL(setting.RCVD_DATA,'') AS receivedData,\n" +
                    " menuSetting.MENU_ITEM as menuItem, \n" +
                    "IFNULL(temp.TEMPLATE_NAME,'') AS templateName, \n" +
                    "IFNULL(temp.TEMPLATE_JSON,'') AS templateJson, \n" +
                    "IFNULL(temp.SMS_FORMAT,'') AS smsFormat,\n" +
                    "IFNULL(temp.TEMPLATE_TYPE,'0') AS templateType,\n" +
                    "(SELECT COUNT(GLOBAL_SETTING_ID) FROM GLOBAL_SETTING WHERE REFERENCE_ID = menuSetting.GLOBAL_SETTING_ID AND ACTIVE = 1) as submenu ,\n" +
                    "(SELECT COUNT(HIDDEN_MENU_ID) FROM HIDDEN_MENU WHERE REF_MENU_ID = " + REF_MENU_ID + " AND HIDDEN_ID = menuSetting.GLOBAL_SETTING_ID\n" +
                    " AND ACTIVE = 1 AND USER_ID = ?  AND CONTROLLER_ID = ?) as hiddenFlag FROM GLOBAL_SETTING  AS menuSetting\n" +
                    "LEFT JOIN PROGRAMS prgms ON prgms.PROGRAM_NAME = menuSetting.MENU_ITEM " +
                    "LEFT JOIN USER_PROGRAM_NAME usrPgmName ON usrPgmName.PROGRAM_ID = prgms.PROGRAM_ID AND usrPgmName.USER_ID = ? AND usrPgmName.CONTROLLER_ID = ?" +
                    " LEFT JOIN SCREEN_TEMPLATE temp ON temp.MENU_ID = menuSetting.GLOBAL_SETTING_ID \n" +
                    " LEFT JOIN USER_SETTING setting ON setting.MENU_ID = menuSetting.GLOBAL_SETTING_ID AND setting.USER_ID = ? AND setting.CONTROLLER_ID = ?\n" +
                    " WHERE menuSetting.ACTIVE = 1 AND menuSetting.REFERENCE_ID = " + REF_MENU_ID + " AND ((" +
                    " menuSetting.GLOBAL_SETTING_ID = " + GLOBAL_SETTING_ID + " AND  " + GLOBAL_SETTING_ID + " > 0 ) \n" +
                    " OR (menuSetting.GLOBAL_SETTING_ID > 0 AND " + GLOBAL_SETTING_ID + " = 0)) GROUP BY menuSetting.GLOBAL_SETTING_ID ";
            Log.i("Query", query);
            // The argument order must match the placeholder order described above.
            Cursor cursor = db.rawQuery(query, new String[]{USER_ID, CONTROLLER_ID,
                    USER_ID, CONTROLLER_ID, USER_ID, CONTROLLER_ID});
            JSONArray dataArray = new JSONArray();
            // With no matching menu rows, code and message are never set, and the response holds
            // only an empty data array.
            if (cursor.getCount() > 0) {
                responseJson.put(application.code, application.codeSuccess);
                responseJson.put(application.message, application.messageSuccess);
                while (cursor.moveToNext()) {
                    JSONObject jsonObject = new JSONObject();
                    int menuSettingId = cursor.getInt(cursor.getColumnIndex("menuSettingId"));
                    int referenceId = cursor.getInt(cursor.getColumnIndex("referenceId"));
                    String sendData = cursor.getString(cursor.getColumnIndex("sendData"));
                    String receivedData = cursor.getString(cursor.getColumnIndex("receivedData"));
                    String menuItem = cursor.getString(cursor.getColumnIndex("menuItem"));
                    String templateName = cursor.getString(cursor.getColumnIndex("templateName"));
                    String templateJson = cursor.getString(cursor.getColumnIndex("templateJson"));
                    String smsFormat = cursor.getString(cursor.getColumnIndex("smsFormat"));
                    String templateType = cursor.getString(cursor.getColumnIndex("templateType"));
                    int submenu = cursor.getInt(cursor.getColumnIndex("submenu"));

                    String hiddenFlag = cursor.getString(cursor.getColumnIndex("hiddenFlag"));

                    String nodeName = "";
                    // For entries 53 to 58 the user's own program name is shown. It is '' when no
                    // USER_PROGRAM_NAME row exists, because of the IFNULL.
                    if (menuSettingId == 53 || menuSettingId == 54 || menuSettingId == 55 || menuSettingId == 56 || menuSettingId == 57 || menuSettingId == 58) {
                        nodeName = cursor.getString(cursor.getColumnIndex("userProgramName"));
                    } else {
                        nodeName = menuItem;
                    }

                    // The count is inverted into a visibility flag. No active HIDDEN_MENU row
                    // gives "1", and one or more gives "0".
                    if (hiddenFlag.equals("0")) {
                        hiddenFlag = "1";
                    } else {
                        hiddenFlag = "0";
                    }
                    Log.i("hiddenFlag", hiddenFlag);
                    // Entries 2 to 5 are dropped when the controller has no mapped nodes of the
                    // matching kind. Every other entry always passes.
                    if (checkSetting(menuSettingId, db, USER_ID, CONTROLLER_ID)) {
                        jsonObject.put(application.menuSettingId, menuSettingId);
                        jsonObject.put(application.referenceId, referenceId);
                        jsonObject.put(application.menuItem, nodeName);

                        jsonObject.put(application.templateName, templateName);
                        try {
                            // The regex removes every single backslash so that escaped JSON text
                            // parses. If parsing still fails, including on '', the raw string is
                            // kept instead.
                            JSONObject teJSON = new JSONObject(templateJson.replaceAll("\\\\", ""));
                            jsonObject.put(application.templateJson, teJSON);
                        } catch (JSONException e) {
                            jsonObject.put(application.templateJson, templateJson);
                        }

                        try {
                            JSONObject fJSON = new JSONObject(smsFormat.replaceAll("\\\\", ""));
                            jsonObject.put(application.smsFormat, fJSON);
                        } catch (JSONException e) {
                            jsonObject.put(application.smsFormat, smsFormat);
                        }

                        // IFNULL only covers NULL, so an empty stored TEMPLATE_TYPE is normalised
                        // to "0" here.
                        if (templateType.equals("")) {
                            templateType = "0";
                        }

                        jsonObject.put(application.templateType, templateType);
                        jsonObject.put(application.subMenuCount, submenu);
                        jsonObject.put(application.sendData, sendData);
                        jsonObject.put(application.receivedData, receivedData);
                        jsonObject.put(application.hiddenFlag, hiddenFlag);
                        jsonObject.put(application.programId, 1);
                        jsonObject.put(application.programFlag, 1);
                        // phaseStatus must be integer text. A non-numeric toggle value throws
                        // NumberFormatException, which neither catch block handles.
                        jsonObject.put(application.phaseFlag, Integer.valueOf(phaseStatus));
                        dataArray.put(jsonObject);
                    }
                }
            }
            cursor.close();
            responseJson.put(application.data, dataArray);
            Log.i("MainSetting", "" + responseJson.toString());
        } catch (SQLException e) {
            Log.i("getSetting", e.getMessage());
            // Any SQL or JSON failure replaces the whole response, including entries already
            // built, with the PayLoad error JSON.
            responseJson = PayLoad.getErrorJSON();
        } catch (JSONException e) {
            Log.i("getSetting JSON", e.getMessage());
            responseJson = PayLoad.getErrorJSON();
        }
        db.close();
        myDbHelper.close();
        return responseJson.toString();
    }

    /**
     * Menu 2 needs valves, 3 needs lights, 4 needs flow meters, and 5 needs any sensor. Other ids
     * are always available, and a query error marks the entry unavailable. Rows are counted
     * regardless of ACTIVE.
     */
    private static boolean checkSetting(int menuSettingId, SQLiteDatabase db, String USER_ID, String CONTROLLER_ID) {
        boolean isAvailable = true;
        if (menuSettingId == 2 || menuSettingId == 3 || menuSettingId == 4 || menuSettingId == 5) {
            try {
                int valve = 0, light = 0, sensor = 0, flow_meter = 0;
                String query = "SELECT CATEGORY_NAME,COUNT(*) AS TOTAL_COUNT FROM MAPPED_NODE WHERE USER_ID = ? AND CONTROLLER_ID = ? GROUP BY CATEGORY_NAME";
                Cursor cursor = db.rawQuery(query, new String[]{USER_ID, CONTROLLER_ID});
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        String categoryName = cursor.getString(cursor.getColumnIndex("CATEGORY_NAME"));
                        String totalCount = cursor.getString(cursor.getColumnIndex("TOTAL_COUNT"));

                        // Category names must match exactly, since equals is case-sensitive. The
                        // sensor total adds humidity, level, moisture and flow meter counts.
                        // Example: Valves 0, Moisture sensors 3, Flow meter sensors 2 gives sensor
                        // 5 and flow_meter 2, so menus 4 and 5 stay and menu 2 is hidden.
                        if (categoryName.equals("Humidity sensors")) {
                            sensor = sensor + Integer.valueOf(totalCount);
                        }
                        if (categoryName.equals("Level sensors")) {
                            sensor = sensor + Integer.valueOf(totalCount);
                        }
                        if (categoryName.equals("Moisture sensors")) {
                            sensor = sensor + Integer.valueOf(totalCount);
                        }

                        if (categoryName.equals("Valves")) {
                            valve = Integer.valueOf(totalCount);
                        }
                        if (categoryName.equals("Lights")) {
                            light = Integer.valueOf(totalCount);
                        }
                        if (categoryName.equals("Flow meter sensors")) {
                            flow_meter = Integer.valueOf(totalCount);
                            sensor = sensor + Integer.valueOf(totalCount);
                        }
                    }
                }

                if (menuSettingId == 2) {
                    if (valve <= 0) {
                        isAvailable = false;
                    }
                } else if (menuSettingId == 3) {
                    if (light <= 0) {
                        isAvailable = false;
                    }
                } else if (menuSettingId == 4) {
                    if (flow_meter <= 0) {
                        isAvailable = false;
                    }
                } else {
                    if (sensor <= 0) {
                        isAvailable = false;
                    }
                }
                cursor.close();
            } catch (SQLException e) {
                e.printStackTrace();
                isAvailable = false;
            }
        }

        return isAvailable;

    }

    /**
     * Returns true when any MAPPED_NODE row exists for user, controller and node, active or not.
     * Unlike most methods here, USER_ID is used as given, with no shared-user substitution.
     */
    public static boolean CheckMappedNodeId(Activity activity,
                                            String USER_ID, int NODE_ID,
                                            int CONTROLLER_ID) {
        boolean isUpdate = false;
        DataBaseHelper myDbHelper = new DataBaseHelper(activity);
        try {
            myDbHelper.openDataBase();
            SQLiteDatabase db = myDbHelper.getReadableDatabase();
            String query = "SELECT NODE_ID FROM MAPPED_NODE WHERE USER_ID = ?"
                    + " AND CONTROLLER_ID = ? AND NODE_ID = ?";
            Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(USER_ID),
                    String.valueOf(CONTROLLER_ID), String.valueOf(NODE_ID)});
            if (cursor.getCount() > 0) {
                isUpdate = true;
            }
            db.close();
            myDbHelper.close();
        } catch (SQLException sqle) {

        }
        return isUpdate;
    }

    /**
     * Returns the first column of the last matching HIDDEN_MENU row, or 0 when none match. ACTIVE
     * is not checked.
     */
    public static int isHiddenMenuAvailable(Activity activity,
                                            String USER_ID, String CONTROLLER_ID,
                                            int REF_MENU_ID, int HIDDEN_ID) {
        int isAvailable = 0;
        String shareType;
        if (!PreferenceConnector.readString(activity, "controllerType", "OWN").equals("OWN")){
            shareType = "Share";
        } else {
            shareType = "OWN";
        }

        if (!shareType.equals("OWN")) {
            USER_ID = PreferenceConnector.readString(activity, "shareUserId", "0");
        }
        DataBaseHelper myDbHelper = new DataBaseHelper(activity);
        try {
            myDbHelper.openDataBase();
            SQLiteDatabase db = myDbHelper.getReadableDatabase();
            String query = "Select * from HIDDEN_MENU where USER_ID = ?"
                    + " AND CONTROLLER_ID = ?"
                    + " AND REF_MENU_ID = " + REF_MENU_ID
                    + " AND HIDDEN_ID = " + HIDDEN_ID;
            Cursor cursor = db.rawQuery(query, new String[]{USER_ID, CONTROLLER_ID});
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    // Column 0 is whatever comes first in the table's column order under SELECT *.
                    isAvailable = cursor.getInt(0);
                }
            }
            cursor.close();
            db.close();
            myDbHelper.close();
        } catch (SQLException sqle) {

        }
        return isAvailable;
    }

    /**
     * Always inserts a new row with ACTIVE 1, and no existing row is checked, so repeated calls
     * add duplicates. The isActive argument is written to SYNC. USER_ID and CONTROLLER_ID must be
     * numeric text.
     */
    public static Boolean addHiddenMenu(Activity activity, String USER_ID,
                                        String CONTROLLER_ID, int REF_MENU_ID, int HIDDEN_ID,
                                        int isActive, String jsonString) {
        Boolean isInserted = false;
        String shareType;
        if (!PreferenceConnector.readString(activity, "controllerType", "OWN").equals("OWN")){
            shareType = "Share";
        } else {
            shareType = "OWN";
        }

        if (!shareType.equals("OWN")) {
            USER_ID = PreferenceConnector.readString(activity, "shareUserId", "0");
        }
        DataBaseHelper myDbHelper = new DataBaseHelper(activity);
        try {
            myDbHelper.openDataBase();
            SQLiteDatabase db = myDbHelper.getReadableDatabase();

            ContentValues track = new ContentValues();

            track.put("USER_ID", Integer.valueOf(USER_ID).intValue());
            track.put("CONTROLLER_ID", Integer.valueOf(CONTROLLER_ID).intValue());
            track.put("REF_MENU_ID", REF_MENU_ID);
            track.put("HIDDEN_ID", HIDDEN_ID);
            track.put("ACTIVE", 1);
            track.put("METHOD", jsonString);
            track.put("SYNC", isActive);
            track.put("CREATE_TS", System.currentTimeMillis());
            track.put("MODIFY_TS", System.currentTimeMillis());

            // insert returns -1 on failure and the new row id otherwise.
            long value = db.insert("HIDDEN_MENU", null, track);

            if (value > -1) {
                isInserted = true;
            }
            db.close();
            System.out.println("Insert=" + isInserted);

            myDbHelper.close();
        } catch (SQLException sqle) {

        }
        return isInserted;
    }

    /**
     * Chooses the row by HIDDEN_MENU_ID alone. User, controller, menu ids, METHOD and both
     * timestamps are then overwritten from the arguments.
     */
    public static Boolean updateHiddenMenu(Activity activity, String USER_ID,
                                           String CONTROLLER_ID, int REF_MENU_ID, int HIDDEN_ID,
                                           int HIDDEN_MENU_ID, int isSync, int isActive,
                                           String jsonString) {
        Boolean isUpdate = false;
        String shareType;
        if (!PreferenceConnector.readString(activity, "controllerType", "OWN").equals("OWN")){
            shareType = "Share";
        } else {
            shareType = "OWN";
        }

        if (!shareType.equals("OWN")) {
            USER_ID = PreferenceConnector.readString(activity, "shareUserId", "0");
        }
        DataBaseHelper myDbHelper = new DataBaseHelper(activity);
        try {
            myDbHelper.openDataBase();
            SQLiteDatabase db = myDbHelper.getReadableDatabase();
            ContentValues values = new ContentValues();

            values.put("USER_ID", Integer.valueOf(USER_ID).intValue());
            values.put("CONTROLLER_ID", Integer.valueOf(CONTROLLER_ID).intValue());
            values.put("REF_MENU_ID", REF_MENU_ID);
            values.put("HIDDEN_ID", HIDDEN_ID);
            values.put("ACTIVE", isActive);
            values.put("METHOD", jsonString);
            values.put("SYNC", isSync);
            values.put("CREATE_TS", System.currentTimeMillis());
            values.put("MODIFY_TS", System.currentTimeMillis());

            long value = db.update("HIDDEN_MENU", values, "HIDDEN_MENU_ID='"
                    + HIDDEN_MENU_ID + "'", null);

            if (value > -1) {
                isUpdate = true;
            }
            System.out.println("isUpdate=" + isUpdate);
            db.close();

            myDbHelper.close();
        } catch (SQLException sqle) {

        }
        return isUpdate;
    }

    /**
     * Takes a Context and applies no shared-user substitution, so the caller must pass the
     * effective user id. Every row matching all four ids is updated.
     */
    public static Boolean syncUpdateHiddenMenu(Context context, String USER_ID,
                                               String CONTROLLER_ID, String REF_MENU_ID, String HIDDEN_ID,
                                               int isSync, int isActive) {
        Boolean isUpdate = false;

        DataBaseHelper myDbHelper = new DataBaseHelper(context);
        try {
            myDbHelper.openDataBase();
            SQLiteDatabase db = myDbHelper.getReadableDatabase();
            ContentValues values = new ContentValues();

            values.put("ACTIVE", isActive);
            values.put("SYNC", isSync);
            values.put("CREATE_TS", System.currentTimeMillis());
            values.put("MODIFY_TS", System.currentTimeMillis());

            long value = db.update("HIDDEN_MENU", values, "USER_ID=?"
                    + " AND CONTROLLER_ID=?"
                    + " AND REF_MENU_ID=?"
                    + " AND HIDDEN_ID=?",
                    new String[]{USER_ID, CONTROLLER_ID, REF_MENU_ID, HIDDEN_ID});

            if (value > -1) {
                isUpdate = true;
            }
            System.out.println("isUpdate=" + isUpdate);
            db.close();

            myDbHelper.close();
        } catch (SQLException sqle) {

        }
        return isUpdate;
    }

    /**
     * Sets SYNC to 0 on the CREATE_REQUEST rows that match user, controller and request, and
     * resets both timestamps to now.
     */
    public static Boolean syncCustomerRequest(Context context, String USER_ID,
                                              String CONTROLLER_ID, String REQUEST_ID) {
        Boolean isUpdate = false;

        DataBaseHelper myDbHelper = new DataBaseHelper(context);
        try {
            myDbHelper.openDataBase();
            SQLiteDatabase db = myDbHelper.getReadableDatabase();
            ContentValues values = new ContentValues();

            values.put("SYNC", 0);
            values.put("CREATE_TS", System.currentTimeMillis());
            values.put("MODIFY_TS", System.currentTimeMillis());

            long value = db.update("CREATE_REQUEST", values, "USER_ID=?"
                    + " AND CONTROLLER_ID=?"
                    + " AND REQUEST_ID =?",
                    new String[]{USER_ID, CONTROLLER_ID, REQUEST_ID});

            if (value > -1) {
                isUpdate = true;
            }
            System.out.println("isUpdate=" + isUpdate);
            db.close();

            myDbHelper.close();
        } catch (SQLException sqle) {

        }
        return isUpdate;
    }

    /**
     * Sets SYNC to 0 on the SERVICE_REQUEST rows that match user and request id. CREATE_TS is
     * overwritten too.
     */
    public static Boolean syncUpdateRequest(Context context, String USER_ID,
                                            String SERVICE_REQUEST_ID) {
        Boolean isUpdate = false;

        DataBaseHelper myDbHelper = new DataBaseHelper(context);
        try {
            myDbHelper.openDataBase();
            SQLiteDatabase db = myDbHelper.getReadableDatabase();
            ContentValues values = new ContentValues();

            values.put("SYNC", 0);
            values.put("CREATE_TS", System.currentTimeMillis());
            values.put("MODIFY_TS", System.currentTimeMillis());

            long value = db.update("SERVICE_REQUEST", values, "USER_ID=?"
                    + " AND SERVICE_REQUEST_ID =?",
                    new String[]{USER_ID, SERVICE_REQUEST_ID});

            if (value > -1) {
                isUpdate = true;
            }
            System.out.println("isUpdate=" + isUpdate);
            db.close();

            myDbHelper.close();
        } catch (SQLException sqle) {

        }
        return isUpdate;
    }
}
