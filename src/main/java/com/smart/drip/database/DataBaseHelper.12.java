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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps a prebuilt SQLite file that ships in assets as DB_NAME and is copied to DB_PATH the first
 * time createDataBase runs. Each static method builds its own helper, opens the file and closes
 * everything before it returns.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

    /**
     * This must be the directory where SQLiteOpenHelper keeps DB_NAME. createDataBase creates the
     * file through the helper and then writes the copy to DB_PATH + DB_NAME, so both have to refer
     * to the same file.
     */
    private static String DB_PATH = "/data/data/com.smart.drip/databases/";
    private static String DB_NAME = "niagara.sqlite";
    private SQLiteDatabase myDataBase;

    private final Context myContext;
    public static String getAllUpdateServiceRequest(Context context) {

        // The result starts as the "no data" JSON. It is replaced by the list template with a data
        // array when at least one row has SYNC = 1, and by the error JSON on a JSON or SQL
        // failure.
        JSONObject resultJSON = LocalJson.getNoData();
        JSONArray jsonArray = new JSONArray();
        // The helper holds two handles per call: openDataBase stores one in myDataBase, and
        // getReadableDatabase returns the helper's own. dbHelper.close() closes both.
        DataBaseHelper dbHelper = new DataBaseHelper(context);
        SQLiteDatabase db = null;
        StartApplication sa = new StartApplication();

        try {
            dbHelper.openDataBase();
            db = dbHelper.getReadableDatabase();

            String sqlQuery = "SELECT * FROM SERVICE_REQUEST WHERE SYNC = 1";
            Cursor cursor = db.rawQuery(sqlQuery, null);
            if (cursor.getCount() > 0) {
                resultJSON = LocalJson.getSubUserList();
                JSONObject jsonObject;
                String serviceReqId,userId,serviceStatus,inProgRemark,closedRemark,userDeviceId;
                try {
                    while (cursor.moveToNext()) {
                        jsonObject = new JSONObject();
                        serviceReqId = cursor.getString(cursor.getColumnIndex("SERVICE_REQUEST_ID"));
                        userId = cursor.getString(cursor.getColumnIndex("USER_ID"));
                        // Read as an int and then turned into text, so the JSON carries "2" rather
                        // than 2. A NULL column reads as 0 and becomes "0".
                        serviceStatus = String.valueOf(cursor.getInt(cursor.getColumnIndex("SERVICE_STATUS")));
                        inProgRemark = cursor.getString(cursor.getColumnIndex("INPROGRESS_REMARK"));
                        closedRemark = cursor.getString(cursor.getColumnIndex("CLOSED_REMARK"));
                        userDeviceId = cursor.getString(cursor.getColumnIndex("USER_DEVICE_ID"));

                        jsonObject.put(sa.serviceReqId, serviceReqId);
                        jsonObject.put(sa.userId, userId);
                        jsonObject.put(sa.serviceStatus,serviceStatus);
                        jsonObject.put(sa.inProgRemark,inProgRemark);
                        jsonObject.put(sa.closedRemark,closedRemark);
                        jsonObject.put(sa.userDeviceId,userDeviceId);
                        jsonArray.put(jsonObject);
                    }

                    cursor.close();
                    resultJSON.put(sa.data, jsonArray);
                    Log.i("View Request ",""+resultJSON);

                }catch (JSONException e) {
                    Log.i("getSetting JSON", e.getMessage());
                    resultJSON = PayLoad.getErrorJSON();
                }
            }
            cursor.close();
            db.close();
            dbHelper.close();
        } catch (SQLException e) {
            Log.i("getSetting", e.getMessage());
            if (db != null) {
                db.close();
            }
            dbHelper.close();
            resultJSON = PayLoad.getErrorJSON();
        }
        return resultJSON.toString();
    }

    public static Integer ifCommonIdExists(Activity activity,String importUserId,String importCtrlrId, String commonId) {


        DataBaseHelper dbHelper = new DataBaseHelper(activity);
        int commonIdStatus = 0;

        try {
            dbHelper.openDataBase();
            SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
            String sql = "SELECT * FROM COMMON_ID_SETTINGS WHERE USER_ID = ? AND CONTROLLER_ID = ? AND NODE_ID = ?";

            sqLiteDatabase.delete("COMMON_ID_SETTINGS","USER_ID = ? AND CONTROLLER_ID =",new String[]{importCtrlrId, commonId});
            Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[]{importUserId, importCtrlrId, commonId});

            if (cursor.getCount() > 0) {

                while (cursor.moveToNext()) {
                    // Takes the first column of the last matching row. A 0 result means no row, an
                    // SQL error, or a stored 0, and callers cannot tell these apart.
                    commonIdStatus = cursor.getInt(0);
                }
            }

            cursor.close();
            sqLiteDatabase.close();
            dbHelper.close();
            Log.i("if CommonIdExists ", ""+commonIdStatus);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // returns 0 incase of sql error or 0 rows found.
        return commonIdStatus;
    }

    public static Boolean removeCommonId(Activity activity,String userId,String nodeId) {

        String importUserId;
        // Shared controllers keep their rows under shareUserId instead of the caller's userId. If
        // that preference is missing, "0" is used.
        String controllerType = PreferenceConnector.readString(activity, "controllerType", "OWN");
        if (controllerType.equals("OWN")) {
            importUserId =userId;
        }else{
            importUserId = PreferenceConnector.readString(activity, "shareUserId", "0");
        }
        DataBaseHelper dbHelper = new DataBaseHelper(activity);
        Boolean isDeleted = false;

        try {
            dbHelper.openDataBase();
            SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();

            // Removes every COMMON_ID_SETTINGS row for this user whose CONTROLLER_ID equals
            // nodeId.
            int row  = sqLiteDatabase.delete("COMMON_ID_SETTINGS","USER_ID = ? AND CONTROLLER_ID = ?",new String[]{importUserId, nodeId});


            if (row > -1) {
                isDeleted =true;
            }
            sqLiteDatabase.close();
            dbHelper.close();
            Log.i("delete CommonId ", ""+isDeleted);

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return isDeleted;
    }

    public static Boolean deleteSellingDevice(Activity activity, String userId, String simNumber) {

        DataBaseHelper dbHelper = new DataBaseHelper(activity);
        Boolean isDeleted = false;

        try {
            dbHelper.openDataBase();
            SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();

            // simNumber is matched against the PRODUCT_ID column.
            int row  = sqLiteDatabase.delete("SELLING_DEVICES","USER_ID = ? AND PRODUCT_ID = ? ",new String[]{userId, simNumber});


            if (row > -1) {
                isDeleted =true;
            }
            sqLiteDatabase.close();
            dbHelper.close();
            Log.i("deleteSellingDevice", ""+isDeleted);

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return isDeleted;
    }

    public static Integer ifZoneExists(Activity activity,String importUserId,String importCtrlrId, String programId,String commonId) {

        String userId;
        String controllerType = PreferenceConnector.readString(activity, "controllerType", "OWN");

        if (controllerType.equals("OWN")) {
            userId = importUserId;
        }else{
            userId = PreferenceConnector.readString(activity, "shareUserId", "0");
        }
        DataBaseHelper dbHelper = new DataBaseHelper(activity);
        int commonIdStatus = 0;

        try {
            dbHelper.openDataBase();
            SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
            String sql = "SELECT * FROM USER_PROGRAM WHERE USER_ID = ? AND CONTROLLER_ID = ? AND PROGRAM_ID = ? AND NODE_ID = ?";
            Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[]{userId, importCtrlrId, programId, commonId});

            if (cursor.getCount() > 0) {

                while (cursor.moveToNext()) {
                    commonIdStatus = cursor.getInt(0);
                }
            }

            cursor.close();
            sqLiteDatabase.close();
            dbHelper.close();
            Log.i("ifZoneExists ", ""+commonIdStatus);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // returns 0 incase of sql error or 0 rows found.
        return commonIdStatus;
    }

    public static String isSimAvailable(Context context, String simNumbers) {

        // Returns "-1" when no controller row has this SIM or an SQLException occurs, "0" when
        // SMS_COUNT is an empty string, and otherwise the value from the last matching row.
        String mSmsCount = "-1";
        DataBaseHelper dbHelper = new DataBaseHelper(context);
        SQLiteDatabase db = null;


        try {
            dbHelper.openDataBase();
            db = dbHelper.getReadableDatabase();

            String sqlQuery = "SELECT * FROM CONTROLLER WHERE SIM_NUMBER = ?";
            Cursor cursor = db.rawQuery(sqlQuery, new String[]{String.valueOf(simNumbers)});
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String COLUMN_NAME_SIM_NUMBER = "SMS_COUNT";
                    int HOME_SMS_AVAILABLE_COLUMN_INDEX = cursor.getColumnIndex(COLUMN_NAME_SIM_NUMBER);
                    mSmsCount = cursor.getString(HOME_SMS_AVAILABLE_COLUMN_INDEX);
                    Log.i("Db mSmsCount", ""+mSmsCount);
                    if (mSmsCount.equals("")) {
                        mSmsCount = "0";
                    }
                }
            }
            Log.i("Check mSmsCount", ""+mSmsCount);
            cursor.close();
            db.close();
            dbHelper.close();
        } catch (SQLException e) {
            Log.i("check Sim Number", e.getMessage());
        }

        return mSmsCount;
    }

    public static Boolean updateSMS(Context context, String timeStamp, int smsChangeStatus, int smsCount, String simNumber, String msgDesc) {


        DataBaseHelper dbHelper = new DataBaseHelper(context);
        boolean isControllerUpdate = false;
        try {
            dbHelper.openDataBase();
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            ContentValues values = new ContentValues();
            values.put("LAST_SMS", timeStamp);
            values.put("SMS_COUNT", smsCount);
            values.put("SYNC", smsChangeStatus);
            values.put("MSG_DESC", msgDesc);
            values.put("CREATE_TS", System.currentTimeMillis());
            // This path stores the literal text "OFFLINE" in MODIFY_TS, while updateWifiSMS stores
            // milliseconds. Code that reads MODIFY_TS must accept both.
            values.put("MODIFY_TS", "OFFLINE");

            // Updates every CONTROLLER row with this SIM number, not just one.
            int row = db.update("CONTROLLER", values, "SIM_NUMBER = ?", new String[]{String.valueOf(simNumber)});

            if (row > -1) {
                isControllerUpdate = true;
            }
            Log.i("update Controller SMS ", ""+isControllerUpdate);

            db.close();
            dbHelper.close();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return isControllerUpdate;
    }

    public static Boolean updateWifiSMS(Context context, String current_time, int smsChangeStatus, int smsCount,String qrCode) {


        DataBaseHelper dbHelper = new DataBaseHelper(context);
        boolean isControllerUpdate = false;
        try {
            dbHelper.openDataBase();
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            ContentValues values = new ContentValues();
            values.put("LAST_SMS", current_time);
            values.put("SMS_COUNT", smsCount);
            values.put("SYNC", smsChangeStatus);
            values.put("CREATE_TS", System.currentTimeMillis());
            values.put("MODIFY_TS", System.currentTimeMillis());

            int row = db.update("CONTROLLER", values, "QRCODE = ?", new String[]{String.valueOf(qrCode)});

            if (row > -1) {
                isControllerUpdate = true;
            }
            Log.i("update SMS ", ""+isControllerUpdate);

            db.close();
            dbHelper.close();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return isControllerUpdate;
    }

    public static Boolean updateControllerWps(Context context, String importUserId, String controllerId, String wpsMode,String columnName,boolean wpsupdateResponse) {


        int wpsstatus = 0;
        // SYNC becomes 1 when wpsupdateResponse is false and 0 when it is true.
        if (!wpsupdateResponse) {
            wpsstatus = 1;
        }
        DataBaseHelper dbHelper = new DataBaseHelper(context);
        boolean isControllerUpdate = false;
        try {
            dbHelper.openDataBase();
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            ContentValues values = new ContentValues();
            // columnName is used as the column name exactly as given. wpsMode must be a decimal
            // integer: a NumberFormatException is not an SQLException, so it is not caught here
            // and reaches the caller.
            values.put(columnName, Integer.valueOf(wpsMode));
            values.put("MODIFY_TS", System.currentTimeMillis());
            values.put("SYNC", wpsstatus);

            int row = db.update("CONTROLLER", values, "CONTROLLER_ID = ? AND USER_ID = ?",
                    new String[]{String.valueOf(controllerId), String.valueOf(importUserId)});
            if (row > -1) {
                isControllerUpdate = true;
            }
            db.close();
            dbHelper.close();
            Log.i("Update Ctrlr WPS Mode", ""+isControllerUpdate);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return isControllerUpdate;
    }

    public static Boolean updateProgramStatus(Context context, String importUserId, String controllerId, String importProgId) {

        DataBaseHelper dbHelper = new DataBaseHelper(context);
        boolean isProgramName = false;

        try {

            dbHelper.openDataBase();
            SQLiteDatabase db = dbHelper.getReadableDatabase();

            ContentValues values = new ContentValues();
            // The program is deactivated by setting ACTIVE to "0"; the row is kept.
            values.put("ACTIVE", "0");

            int row = db.update("USER_PROGRAM_NAME", values, "CONTROLLER_ID = ? AND PROGRAM_ID = ? AND USER_ID = ?",
                    new String[]{String.valueOf(controllerId), String.valueOf(importProgId), String.valueOf(importUserId)});

            if (row > -1) {
                isProgramName = true;
            }

            db.close();
            dbHelper.close();
            Log.i("Update ProgramName", ""+isProgramName);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return isProgramName;
    }

    public static Boolean getPowerOnOff(Context context, String powerStatus, String phase,String simNumber) {

        DataBaseHelper dbHelper = new DataBaseHelper(context);
        boolean isProgramName = false;

        try {

            dbHelper.openDataBase();
            SQLiteDatabase db = dbHelper.getReadableDatabase();

            ContentValues values = new ContentValues();
            // powerStatus and phase must parse as integers. A NumberFormatException reaches the
            // caller because only SQLException is caught.
            values.put("POWER_STATUS", Integer.parseInt(powerStatus));
            values.put("PHASE", Integer.parseInt(phase));
            values.put("SIM_NUMBER", simNumber);

           long rows =  db.insert(
                    "DEVICE_POWER_ON_OFF", null, values);


            if (rows > 1) {
                isProgramName = true;
            }

            db.close();
            dbHelper.close();
            Log.i("Update ProgramName", ""+isProgramName);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return isProgramName;
    }

    public static Boolean deletePowerOnOff(Context context) {

        DataBaseHelper dbHelper = new DataBaseHelper(context);
        boolean isProgramName = false;

        try {
            dbHelper.openDataBase();
            SQLiteDatabase db = dbHelper.getReadableDatabase();

            // A null where clause removes every row in DEVICE_POWER_ON_OFF.
            long rows =  db.delete(
                    "DEVICE_POWER_ON_OFF", null, null);


            if (rows > 1) {
                isProgramName = true;
            }

            db.close();
            dbHelper.close();
            Log.i("Update ProgramName", ""+isProgramName);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return isProgramName;
    }

    public static Boolean checkProgramName(Context context, String progName, String importUserId, String controllerId) {

        DataBaseHelper dbHelper = new DataBaseHelper(context);
        boolean isProgramName = false;

        try {

            dbHelper.openDataBase();
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String sql = "SELECT * FROM USER_PROGRAM_NAME WHERE CONTROLLER_ID = ? and PROGRAM_NAME = ? and USER_ID = ?";
            Cursor cursor = db.rawQuery(sql, new String[]{controllerId, progName, importUserId});

            // True when at least one row matches controller, name and user. The count alone
            // decides the result; no column is read.
            if (cursor.getCount() > 0) {
                isProgramName = true;
            }
            db.close();
            dbHelper.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return isProgramName;

    }

    public static Boolean updateProgramName(Context context, String progName,String userId, String controllerId, int progId, int progStatus) {


        DataBaseHelper dbHelper = new DataBaseHelper(context);
        boolean isProgramName = false;

        try {

            dbHelper.openDataBase();
            SQLiteDatabase db = dbHelper.getReadableDatabase();

            ContentValues values = new ContentValues();
            values.put("ACTIVE", progStatus);
            values.put("PROGRAM_NAME", progName);

            int row = db.update("USER_PROGRAM_NAME", values, "CONTROLLER_ID = ? and PROGRAM_ID = ? and USER_ID = ?",
                    new String[]{String.valueOf(controllerId), String.valueOf(progId), String.valueOf(userId)});


            if (row > -1) {
                isProgramName = true;
            }
            db.close();
            dbHelper.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return isProgramName;
    }

    /**
     * Upsert keyed by controller, program and user. The update path changes only ACTIVE and
     * PROGRAM_NAME and leaves CREATE_TS and MODIFY_TS as they were. The insert path sets both
     * timestamps to the current time.
     */
    public static Boolean verifyInsertProgramName(Context context, String progName, String userId, String controllerId, int progId, int progStatus) {

        DataBaseHelper dbHelper = new DataBaseHelper(context);
        boolean isName = false;

        try {
            dbHelper.openDataBase();
            SQLiteDatabase db = dbHelper.getReadableDatabase();

            String sql = "SELECT * FROM USER_PROGRAM_NAME where CONTROLLER_ID = ? and PROGRAM_ID = ? and USER_ID = ?";
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(controllerId), String.valueOf(progId), String.valueOf(userId)});

            if (cursor.getCount() > 0) {
                cursor.close();
                ContentValues values = new ContentValues();
                values.put("ACTIVE", progStatus);
                values.put("PROGRAM_NAME", progName);
                int row = db.update("USER_PROGRAM_NAME", values, "CONTROLLER_ID = ? and PROGRAM_ID = ? and USER_ID = ?",
                        new String[]{String.valueOf(controllerId), String.valueOf(progId), String.valueOf(userId)});

                if (row > -1) {
                    isName = true;
                }else {
                    isName = false;
                }

                Log.i("Program Name", "Updated "+isName);

            } else {
                cursor.close();
                ContentValues values = new ContentValues();
                values.put("USER_ID", userId);
                values.put("CONTROLLER_ID", controllerId);
                values.put("PROGRAM_ID", progId);
                values.put("PROGRAM_NAME", progName);
                values.put("ACTIVE", progStatus);
                values.put("CREATE_TS", System.currentTimeMillis());
                values.put("MODIFY_TS", System.currentTimeMillis());

                long row = db.insert("USER_PROGRAM_NAME", null, values);
                if (row > -1) {
                    isName = true;
                }else{
                    isName = false;
                }
                Log.i("Program Name", "Insert "+isName);
            }

            db.close();
            dbHelper.close();
        } catch (SQLException e) {
            Log.i("verifyInsertProgramName", e.toString());
        }

        return isName;
    }

    /**
     * SQLiteDatabase.deleteDatabase also removes the journal and other side files for this path.
     * After this call, createDataBase copies a fresh asset.
     */
    public static void deleteDatabase() throws IOException {
        String fullPath = DB_PATH + DB_NAME;
        File dir = new File(fullPath);
        SQLiteDatabase.deleteDatabase(dir);
    }
    /**
     * Creates a empty database on the system and rewrites it with your own
     * database.
     */
    public void createDataBase() throws IOException {

        boolean dbExist = checkDataBase();
        if (!dbExist) {
            // getReadableDatabase runs first so that SQLiteOpenHelper creates the databases
            // directory and an empty DB_NAME file. copyDataBase then overwrites that file with the
            // asset. Without this step, FileOutputStream can fail because the directory does not
            // exist yet.
            this.getReadableDatabase();
            try {
                copyDataBase();
            } catch (IOException e) {
                // The IOException is rethrown as an Error, so callers that catch only Exception do
                // not catch a failed copy.
                throw new Error("Error copying database");
            }
        }

    }

    /**
     * Check if the database already exist to avoid re-copying the file each
     * time you open the application.
     *
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDataBase() {

        SQLiteDatabase checkDB = null;
        try {
            String myPath = DB_PATH + DB_NAME;
            // Any failure to open read-write, whether the file is missing or cannot be opened as a
            // database, counts as "not present", and createDataBase then copies the asset over
            // that path.
            checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
        } catch (SQLiteException e) {
            Log.e("SQlite", "Could not open database");
        } catch (Exception e) {
            Log.e("SQlite", "Could not open database");
        }
        if (checkDB != null) {
            checkDB.close();
        }
        return checkDB != null ? true : false;
    }

    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        return super.getReadableDatabase();
    }

    /**
     * Copies your database from your local assets-folder to the just created
     * empty database in the system folder, from where it can be accessed and
     * handled. This is done by transferring bytestream.
     */
    private void copyDataBase() throws IOException {

        InputStream myInput = myContext.getAssets().open(DB_NAME);
        String outFileName = DB_PATH + DB_NAME;
        OutputStream myOutput = new FileOutputStream(outFileName);

        byte[] buffer = new byte[1024];
        int length;
        // read returns -1 at end of stream, which ends the loop. Data moves in chunks of at most
        // 1024 bytes, so a 3000-byte asset takes three reads and writes.
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }
        myOutput.flush();
        myOutput.close();
        myInput.close();

    }

    private void openDataBase() throws SQLException {
        String myPath = DB_PATH + DB_NAME;
        // NO_LOCALIZED_COLLATORS carries no read-only bit, and OPEN_READWRITE is zero, so this
        // handle is opened read-write.
        myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    }

    @Override
    public synchronized void close() {

        // myDataBase is opened outside SQLiteOpenHelper, so super.close() does not close it and it
        // has to be closed here.
        if (myDataBase != null) {
            myDataBase.close();
        }

        super.close();

    }

    /**
     * The schema comes from the copied asset file, so nothing is created here.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    /**
     * Version changes run no migration, so schema changes reach devices only through a new asset
     * copy.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // disable Write Ahead Logging
        db.disableWriteAheadLogging();
    }

}
