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
import com.smart.drip.support.PreferenceConnector;
import com.smart.drip.webservice.PayLoad;
import com.smart.drip.webservice.StartApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * App Database Handler class to perform Database work
 */
public class DataBaseHelper extends SQLiteOpenHelper
{
    /**
     * Lists the nodes mapped to a controller for the given user, joined with their node details.
     * Each node gets a starting value of "0".
     */
    public static String getCommonCalibrationSetting(Activity activity,String userId,String controller_id)
    {
        JSONObject calibrationObject = LocalJson.getMyDeviceFailure();
        String userID = "";
        // When the stored controller type is anything other than "OWN" (the default when unset),
        // the userId argument is replaced by the stored shared user id, which defaults to "0".
        // Queries then read the owner's rows for a shared controller.
        if(!PreferenceConnector.readString(activity, "controllerType", "OWN").equals("OWN")){

            userID = PreferenceConnector.readString(activity, "shareUserId", "0");
            userId = userID;
        }
        JSONArray jsonArray = new JSONArray();
        DataBaseHelper myDbHelper = new DataBaseHelper(activity);
        SQLiteDatabase sqLiteDatabase = null;
        StartApplication startApplication = new StartApplication();
        try
        {
            myDbHelper.openDataBase();
            sqLiteDatabase = myDbHelper.getReadableDatabase();

            String sql1= "SELECT mapNode.SERIAL_NUM , node.QR_CODE,node.NODE_NAME,node.NODE_ID FROM MAPPED_NODE as mapNode, NODE as node WHERE node.NODE_ID =  mapNode.NODE_ID AND mapNode.USER_ID=? AND mapNode.CONTROLLER_ID=?";
            Cursor c = sqLiteDatabase.rawQuery(sql1, new String[]{userId, controller_id});

            // With no mapped nodes the failure payload is returned. Success is used only when at
            // least one row matches.
            if (c.getCount()> 0)
            {
                calibrationObject = LocalJson.getMyDeviceSuccess();
                try
                {
                    while (c.moveToNext())
                    {
                        JSONObject jsonObject = new JSONObject();

                        String serial = c.getString(c.getColumnIndex("SERIAL_NUM"));
                        String qr_code = c.getString(c.getColumnIndex("QR_CODE"));
                        String node_name = c.getString(c.getColumnIndex("NODE_NAME"));
                        String node_id = c.getString(c.getColumnIndex("NODE_ID"));

                        jsonObject.put(startApplication.QRCode, qr_code);
                        jsonObject.put(startApplication.nodeName, node_name);
                        jsonObject.put(startApplication.nodeId, node_id);
                        jsonObject.put(startApplication.serialNo, serial);
                        jsonObject.put(startApplication.nodeValue, "0");
                        jsonArray.put(jsonObject);
                    }
                    c.close();

                    calibrationObject.put(startApplication.data, jsonArray);
                    Log.i("View Request ", calibrationObject+"");
                }
                catch (JSONException e)
                {
                    Log.i("getSetting JSON",e.getMessage());
                    // A JSON error replaces any partial node list with the error payload.
                    calibrationObject = PayLoad.getErrorJSON();
                }
            }
            c.close();
            sqLiteDatabase.close();
            myDbHelper.close();
        }
        catch (SQLException mSQLException)
        {
            Log.i("getSetting",mSQLException.getMessage());

            sqLiteDatabase.close();
            myDbHelper.close();
            calibrationObject = PayLoad.getErrorJSON();
        }
        return calibrationObject.toString();
    }

    /**
     * Returns the zones of one program with status "0", plus the program's display name.
     */
    public static String getStandAlone(Activity activity,String userId,String controller_id,String programId)
    {
        String userID = "";
        if(!PreferenceConnector.readString(activity, "controllerType", "OWN").equals("OWN")){

            userID = PreferenceConnector.readString(activity, "shareUserId", "0");
            userId = userID;
        }
        JSONObject calibrationObject = LocalJson.getMyDeviceFailure();
        JSONArray jsonArray = new JSONArray();
        DataBaseHelper myDbHelper = new DataBaseHelper(activity);
        SQLiteDatabase sqLiteDatabase = null;
        StartApplication startApplication = new StartApplication();
        try
        {
            myDbHelper.openDataBase();
            sqLiteDatabase = myDbHelper.getReadableDatabase();

            String sql= "SELECT * FROM USER_PROGRAM WHERE PROGRAM_ID=? AND USER_ID=? AND CONTROLLER_ID=?";
            Cursor c = sqLiteDatabase.rawQuery(sql, new String[]{programId, userId, controller_id});
            // Success is set before any row is read, so a program with no zones still returns
            // success with an empty zone list.
            calibrationObject = LocalJson.getMyDeviceSuccess();
            try
            {
                while (c.moveToNext())
                {
                    JSONObject jsonObject = new JSONObject();
                    String zone_name = c.getString(c.getColumnIndex("ZONE_NAME"));
                    jsonObject.put(startApplication.zoneNumber, zone_name);
                    jsonObject.put(startApplication.status, "0");
                    jsonArray.put(jsonObject);
                }
                c.close();

                // This default is used when no name row exists. For program "3" it gives "Program
                // 3".
                String programName = "Program "+programId;
                String sql1= "SELECT * FROM USER_PROGRAM_NAME WHERE PROGRAM_ID=? AND USER_ID=? AND CONTROLLER_ID=?";
                c = sqLiteDatabase.rawQuery(sql1, new String[]{programId, userId, controller_id});
                if (c.getCount()> 0) {
                    while (c.moveToNext())
                    {
                        // If several name rows match, the last one read is kept.
                        programName = c.getString(c.getColumnIndex("PROGRAM_NAME"));
                    }
                }
                c.close();
                JSONObject jsonObject2 = new JSONObject();
                jsonObject2.put(startApplication.zoneList, jsonArray);
                jsonObject2.put(startApplication.Name, programName);

                calibrationObject.put(startApplication.data, jsonObject2);

                Log.i("View Request ", calibrationObject+"");
            }
            catch (JSONException e)
            {
                Log.i("getSetting JSON",e.getMessage());
                calibrationObject = PayLoad.getErrorJSON();
            }
            c.close();
            sqLiteDatabase.close();
            myDbHelper.close();
        }
        catch (SQLException mSQLException)
        {
            Log.i("getSetting",mSQLException.getMessage());

            sqLiteDatabase.close();
            myDbHelper.close();
            calibrationObject = PayLoad.getErrorJSON();
        }
        return calibrationObject.toString();
    }

    /**
     * Builds the zone sets for a program. The result's data array holds one object with the
     * program name first, then one object per zone set of up to eight zones, each with Time and
     * Liters set to 0.
     */
    public static String getZoneSets(Activity activity,String userId,String controllerId,String programId)
    {
        String userID = "";
        if(!PreferenceConnector.readString(activity, "controllerType", "OWN").equals("OWN")){

            userID = PreferenceConnector.readString(activity, "shareUserId", "0");
            userId = userID;
        }
        JSONObject zoneSets = LocalJson.getMyDeviceFailure();

        SQLiteDatabase sqLiteDatabase;
        DataBaseHelper myDbHelper = new DataBaseHelper(activity);
        StartApplication startApplication = new StartApplication();
        try {
            myDbHelper.openDataBase();
            sqLiteDatabase = myDbHelper.getReadableDatabase();

            // Grouping by ZONE_NAME makes each zone appear once even if the join matches it more
            // than once.
            String sql = "SELECT userProgram.ZONE_NAME,pgm.PROGRAM_NAME FROM USER_PROGRAM userProgram INNER JOIN PROGRAMS pgm ON pgm.PROGRAM_ID = userProgram.PROGRAM_ID WHERE userProgram.USER_ID = ? AND userProgram.CONTROLLER_ID = ? AND userProgram.PROGRAM_ID = ? GROUP BY userProgram.ZONE_NAME";
            Cursor c = sqLiteDatabase.rawQuery(sql, new String[]{userId, controllerId,"1"});
            // With no rows the failure payload built above is returned unchanged.
            if(c.getCount()>0){

                zoneSets = LocalJson.getMyDeviceSuccess();
                // The row total is kept so the last row can close a set holding fewer than eight
                // zones. Without it, trailing zones would be dropped.
                int cursorCount = c.getCount();
                int count = 0;
                int count2 = 0;
                JSONObject jsonObject = new JSONObject();
                JSONArray mjsonArray = new JSONArray();
                JSONArray njsonArray = new JSONArray();
                while (c.moveToNext()) {

                    String programName = c.getString(c.getColumnIndex("PROGRAM_NAME"));
                    String zoneName = c.getString(c.getColumnIndex("ZONE_NAME"));

                    // Only the first row adds the name entry, so the program name comes from that
                    // row alone and stays at index 0 of the data array, ahead of every zone set.
                    if(count==0) {
                        JSONObject jsonNObject = new JSONObject();
                        try {
                            jsonNObject.put(startApplication.Name,programName);
                            njsonArray.put(jsonNObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    count++;
                    // A zone set is closed after every eighth zone and at the last row
                    if (mjsonArray.length() == 7|| cursorCount==count) {

                        JSONObject jsonZoneObject = new JSONObject();
                        jsonZoneObject.put(startApplication.zoneNumber, zoneName);
                        jsonZoneObject.put(startApplication.Time, 0);
                        jsonZoneObject.put(startApplication.Liters, 0);

                        mjsonArray.put(jsonZoneObject);
                        jsonObject.put(startApplication.zoneList, mjsonArray);
                        count2 = count2+1;
                        jsonObject.put(startApplication.zoneSet, "zone Set " + count2);
                        njsonArray.put(jsonObject);
                        // A new object and array are started after each closed set so the next set
                        // does not add zones to one already put into the result.
                        jsonObject = new JSONObject();
                        mjsonArray = new JSONArray();
                    } else {

                        JSONObject jsonZoneObject = new JSONObject();
                        jsonZoneObject.put(startApplication.zoneNumber, zoneName);
                        jsonZoneObject.put(startApplication.Time, 0);
                        jsonZoneObject.put(startApplication.Liters, 0);

                        mjsonArray.put(jsonZoneObject);
                    }
                }
                zoneSets.put(startApplication.data, njsonArray);
                Log.i("Zone Set ", zoneSets.toString());
                c.close();
                sqLiteDatabase.close();
                myDbHelper.close();
            }
        }
        catch (JSONException e)
        {
            // A JSON error drops any zone sets built so far and returns the failure payload.
            zoneSets = LocalJson.getMyDeviceFailure();
        }
        return zoneSets.toString();
    }

    /**
     * Returns true when at least one SERVICE_REQUEST row has this id.
     */
    public static Boolean isServiceRequestAvailable(Context context, String serviceRequestID)
    {
        SQLiteDatabase sqLiteDatabase;
        DataBaseHelper myDbHelper = new DataBaseHelper(context);
        boolean isAvailable = false;
        try
        {
            myDbHelper.openDataBase();
            sqLiteDatabase = myDbHelper.getReadableDatabase();

            String sql = "SELECT * FROM SERVICE_REQUEST WHERE SERVICE_REQUEST_ID = ?";

            Cursor c = sqLiteDatabase.rawQuery(sql, new String[]{String.valueOf(serviceRequestID)});

            if (c.getCount() > 0)
            {
                while (c.moveToNext())
                {
                    isAvailable = true;
                }
            }
            c.close();
            sqLiteDatabase.close();
            myDbHelper.close();
            Log.i("isServiceRequest ", isAvailable + "");
        }
        catch (SQLException e)
        {
            Log.e("SQLException", e.getMessage());
        }

        // Also false when the query throws SQLException, so a database error reads the same as an
        // absent request.
        return isAvailable;
    }

    /**
     * Inserts a CREATE_REQUEST row and returns whether SQLite accepted it.
     */
    public static Boolean addCreateRequest(Activity activity, String userId,String controller_id,String dealerId,String serviceDesc, int sync)
    {
        SQLiteDatabase sqLiteDatabase;
        DataBaseHelper myDbHelper = new DataBaseHelper(activity);
        boolean isSuccess = false;
        try
        {
            myDbHelper.openDataBase();
            sqLiteDatabase = myDbHelper.getReadableDatabase();

            ContentValues contentValue = new ContentValues();
            // userId, controller_id and dealerId must be decimal integer strings. Otherwise
            // Integer.valueOf throws NumberFormatException, which the SQLException handler does
            // not catch.
            contentValue.put("USER_ID", Integer.valueOf(userId));
            contentValue.put("CONTROLLER_ID", Integer.valueOf(controller_id));
            contentValue.put("DEALER_ID", Integer.valueOf(dealerId));
            contentValue.put("SERVICE_DESC", serviceDesc);
            contentValue.put("SYNC", sync);
            // Both timestamps are epoch milliseconds from separate calls, so they can differ by a
            // millisecond.
            contentValue.put("CREATE_TS", System.currentTimeMillis());
            contentValue.put("MODIFY_TS", System.currentTimeMillis());
            // SQLiteDatabase.insert returns -1 on failure instead of throwing, so the row id
            // decides success.
            long insert = sqLiteDatabase.insert("CREATE_REQUEST", null, contentValue);
            if (insert > -1)
            {
                isSuccess = true;
            }
            sqLiteDatabase.close();
            Log.i("add CreateRequest ", isSuccess + "");
            myDbHelper.close();
        }
        catch (SQLException e)
        {
            Log.e("SQLException", e.getMessage());
        }
        return isSuccess;
    }

    /**
     * Inserts a SERVICE_REQUEST row using the id given by the caller. No id is generated here.
     */
    public static Boolean addServiceRequest(Activity activity, String userName, String mobileNumber,String countryCode,String serviceDesc,
                                            String serviceStatus, String serviceRequestId,String date, String time,String userDeviceId,
                                            String qr_code,String dealerId, String dealerName,String userId, String inProgressDate, String inProgressTime,
                                            String closedDate, String closedTime,String inProgressUser, String closedUser,String inProgressRemark,
                                            String closedRemark, int sync)
    {
        SQLiteDatabase sqLiteDatabase;
        DataBaseHelper myDbHelper = new DataBaseHelper(activity);
        boolean isSuccess = false;
        try
        {
            myDbHelper.openDataBase();
            sqLiteDatabase = myDbHelper.getReadableDatabase();

            ContentValues contentValue = new ContentValues();
            // serviceRequestId, userId, userDeviceId, dealerId, countryCode and serviceStatus must
            // be decimal integer strings. Otherwise NumberFormatException escapes this method.
            contentValue.put("SERVICE_REQUEST_ID", Integer.valueOf(serviceRequestId));
            contentValue.put("USER_ID", Integer.valueOf(userId));
            contentValue.put("USER_DEVICE_ID", Integer.valueOf(userDeviceId));
            contentValue.put("DEALER_ID", Integer.valueOf(dealerId));
            contentValue.put("USER_NAME", userName);
            contentValue.put("MOBILE_NUMBER", mobileNumber);
            contentValue.put("COUNTRY_CODE", Integer.valueOf(countryCode));
            contentValue.put("SERVICE_DESC", serviceDesc);
            contentValue.put("SERVICE_STATUS", Integer.valueOf(serviceStatus));
            contentValue.put("DATE", date);
            contentValue.put("TIME", time);
            contentValue.put("QR_CODE", qr_code);
            contentValue.put("DEALER_NAME", dealerName);
            contentValue.put("INPROGRESS_DATE", inProgressDate);
            contentValue.put("INPROGRESS_TIME", inProgressTime);
            contentValue.put("CLOSED_DATE", closedDate);
            contentValue.put("CLOSED_TIME", closedTime);
            contentValue.put("INPROGRESS_USER", inProgressUser);
            contentValue.put("CLOSED_USER", closedUser);
            contentValue.put("INPROGRESS_REMARK", inProgressRemark);
            contentValue.put("CLOSED_REMARK", closedRemark);
            contentValue.put("SYNC", sync);
            contentValue.put("CREATE_TS", System.currentTimeMillis());
            contentValue.put("MODIFY_TS", System.currentTimeMillis());
            long insert = sqLiteDatabase.insert("SERVICE_REQUEST", null, contentValue);
            if (insert > -1)
            {
                isSuccess = true;
            }
            sqLiteDatabase.close();
            Log.i("add CreateRequest ", isSuccess + "");
            myDbHelper.close();
        }
        catch (SQLException e)
        {
            Log.e("SQLException",e.getMessage());
        }
        return isSuccess;
    }

    /**
     * Rewrites every column of the SERVICE_REQUEST row whose id matches serviceRequestId.
     */
    public static Boolean addUpdateServiceRequest(Activity activity, String userName, String mobileNumber, String countryCode,String serviceDesc,
                                                  String serviceStatus, String serviceRequestId,String date, String time,String userDeviceId,
                                                  String qr_code,String dealerId, String dealerName,String userId, String inProgressDate, String inProgressTime,
                                                  String closedDate, String closedTime,String inProgressUser, String closedUser,String inProgressRemark,
                                                  String closedRemark, int sync)
    {
        SQLiteDatabase sqLiteDatabase;
        DataBaseHelper myDbHelper = new DataBaseHelper(activity);
        boolean isSuccess = false;
        try
        {
            myDbHelper.openDataBase();
            sqLiteDatabase = myDbHelper.getReadableDatabase();

            ContentValues contentValue = new ContentValues();
            // This conversion runs before the update, so a non-numeric serviceRequestId throws
            // here before it can reach the WHERE text.
            contentValue.put("SERVICE_REQUEST_ID", Integer.valueOf(serviceRequestId));
            contentValue.put("USER_ID", Integer.valueOf(userId));
            contentValue.put("USER_DEVICE_ID", Integer.valueOf(userDeviceId));
            contentValue.put("DEALER_ID", Integer.valueOf(dealerId));
            contentValue.put("USER_NAME", userName);
            contentValue.put("MOBILE_NUMBER", mobileNumber);
            contentValue.put("COUNTRY_CODE", Integer.valueOf(countryCode));
            contentValue.put("SERVICE_DESC", serviceDesc);
            contentValue.put("SERVICE_STATUS", Integer.valueOf(serviceStatus));
            contentValue.put("DATE", date);
            contentValue.put("TIME", time);
            contentValue.put("QR_CODE", qr_code);
            contentValue.put("DEALER_NAME", dealerName);
            contentValue.put("INPROGRESS_DATE", inProgressDate);
            contentValue.put("INPROGRESS_TIME", inProgressTime);
            contentValue.put("CLOSED_DATE", closedDate);
            contentValue.put("CLOSED_TIME", closedTime);
            contentValue.put("INPROGRESS_USER", inProgressUser);
            contentValue.put("CLOSED_USER", closedUser);
            contentValue.put("INPROGRESS_REMARK", inProgressRemark);
            contentValue.put("CLOSED_REMARK", closedRemark);
            contentValue.put("SYNC", sync);
            contentValue.put("CREATE_TS", System.currentTimeMillis());
            contentValue.put("MODIFY_TS", System.currentTimeMillis());
            // The id is placed directly in the WHERE text, and no selection arguments are passed.
            Integer insert = sqLiteDatabase.update("SERVICE_REQUEST",contentValue ,"SERVICE_REQUEST_ID" + "=" + serviceRequestId,null);
            if (insert > -1)
            {
                isSuccess = true;
            }
            sqLiteDatabase.close();
            Log.i("Update CreateRequest ", isSuccess + "");
            myDbHelper.close();
        }
        catch (SQLException e)
        {
            Log.e("SQLException",e.getMessage());
        }
        return isSuccess;
    }

    /**
     * Updates a service request's status and the in-progress or closing details for that status,
     * then returns the update success payload.
     */
    public static String updateServiceRequest(Activity activity,int serviceStatus, int serviceRequestId,
                                              String date, String time,String userName, String remark,
                                              int sync)
    {
        JSONObject object = LocalJson.getMyDeviceFailure();
        SQLiteDatabase sqLiteDatabase;
        DataBaseHelper myDbHelper = new DataBaseHelper(activity);

        try
        {
            object = LocalJson.getUpdateServiceRequestSuccess();

            myDbHelper.openDataBase();
            sqLiteDatabase = myDbHelper.getReadableDatabase();

            // Only the columns put here change. The details of the other stage stay as stored, so
            // closing a request keeps its in-progress fields.
            ContentValues contentValue = new ContentValues();
            contentValue.put("SERVICE_REQUEST_ID", Integer.valueOf(serviceRequestId));
            contentValue.put("SERVICE_STATUS", Integer.valueOf(serviceStatus));

            // Status 2 stores the in-progress details, any other status the closing details
            if(serviceStatus == 2) {
                contentValue.put("INPROGRESS_DATE", date);
                contentValue.put("INPROGRESS_TIME", time);
                contentValue.put("INPROGRESS_USER", userName);
                contentValue.put("INPROGRESS_REMARK", remark);
            }else{
                contentValue.put("CLOSED_DATE", date);
                contentValue.put("CLOSED_TIME", time);
                contentValue.put("CLOSED_USER", userName);
                contentValue.put("CLOSED_REMARK", remark);
            }

            contentValue.put("SYNC", sync);
            contentValue.put("CREATE_TS", System.currentTimeMillis());
            contentValue.put("MODIFY_TS", System.currentTimeMillis());
            Integer insert = sqLiteDatabase.update("SERVICE_REQUEST",contentValue ,"SERVICE_REQUEST_ID" + "=" + serviceRequestId,null);
            boolean isSuccess = (insert > -1) ;
            sqLiteDatabase.close();
            Log.i("Update CreateRequest ", isSuccess + "");
            myDbHelper.close();
        }
        catch (SQLException e)
        {
            Log.e("SQLException",e.getMessage());
        }
        return object.toString();
    }

    /**
     * Returns every service request stored for a dealer, with all fields as strings.
     */
    public static String getServiceRequest(Activity activity, String dealerId)
    {
        JSONObject object = LocalJson.getMyDeviceFailure();
        JSONArray jsonArray = new JSONArray();
        DataBaseHelper myDbHelper = new DataBaseHelper(activity);
        SQLiteDatabase sqLiteDatabase = null;
        StartApplication startApplication = new StartApplication();
        try
        {
            myDbHelper.openDataBase();
            sqLiteDatabase = myDbHelper.getReadableDatabase();

            String sql = "SELECT * FROM SERVICE_REQUEST WHERE DEALER_ID =?";
            Cursor c = sqLiteDatabase.rawQuery(sql, new String[]{dealerId});
            // With no requests for the dealer, the failure payload is returned.
            if (c.getCount() > 0)
            {
                object = LocalJson.getMyDeviceSuccess();
                try
                {
                    while (c.moveToNext())
                    {
                        JSONObject jsonObject = new JSONObject();
                        String userName = c.getString(c.getColumnIndex("USER_NAME"));
                        String mobileNumber= c.getString(c.getColumnIndex("MOBILE_NUMBER"));
                        // Integer columns are read with getInt, so a NULL stored there comes out
                        // as "0" instead of null.
                        String countryCode=String.valueOf(c.getInt(c.getColumnIndex("COUNTRY_CODE")));
                        String serviceDesc = c.getString(c.getColumnIndex("SERVICE_DESC"));
                        String serviceStatus=String.valueOf(c.getInt(c.getColumnIndex("SERVICE_STATUS")));
                        // The request id is read as text, so it keeps its stored form.
                        String serviceRequestId=c.getString(c.getColumnIndex("SERVICE_REQUEST_ID"));
                        String date= c.getString(c.getColumnIndex("DATE"));
                        String time= c.getString(c.getColumnIndex("TIME"));
                        String userDeviceId=String.valueOf(c.getInt(c.getColumnIndex("USER_DEVICE_ID")));
                        String qr_code = c.getString(c.getColumnIndex("QR_CODE"));
                        String dealer_id=String.valueOf(c.getInt(c.getColumnIndex("DEALER_ID")));
                        String dealer_name = c.getString(c.getColumnIndex("DEALER_NAME"));
                        String user_id=String.valueOf(c.getInt(c.getColumnIndex("USER_ID")));
                        String inProgDate=c.getString(c.getColumnIndex("INPROGRESS_DATE"));
                        String inProgTime=c.getString(c.getColumnIndex("INPROGRESS_TIME"));
                        String closedDate=c.getString(c.getColumnIndex("CLOSED_DATE"));
                        String closedTime=c.getString(c.getColumnIndex("CLOSED_TIME"));
                        String inProgUser=c.getString(c.getColumnIndex("INPROGRESS_USER"));
                        String closedUser=c.getString(c.getColumnIndex("CLOSED_USER"));
                        String inProgRemark= c.getString(c.getColumnIndex("INPROGRESS_REMARK"));
                        String closedRemark = c.getString(c.getColumnIndex("CLOSED_REMARK"));

                        jsonObject.put(startApplication.userName, userName);
                        jsonObject.put(startApplication.mobileNumber,mobileNumber);
                        jsonObject.put(startApplication.countryCode,countryCode);
                        jsonObject.put(startApplication.serviceDesc, serviceDesc);
                        jsonObject.put(startApplication.serviceStatus,serviceStatus);
                        jsonObject.put(startApplication.serviceRequestId,serviceRequestId);
                        jsonObject.put(startApplication.date,date);
                        jsonObject.put(startApplication.time, time);
                        jsonObject.put(startApplication.userDeviceId,userDeviceId);
                        jsonObject.put(startApplication.QRCode, qr_code);
                        jsonObject.put(startApplication.dealerId,dealer_id);
                        jsonObject.put(startApplication.dealerName, dealer_name);
                        jsonObject.put(startApplication.userId,user_id);
                        jsonObject.put(startApplication.inProgDate,inProgDate);
                        jsonObject.put(startApplication.inProgTime,inProgTime);
                        jsonObject.put(startApplication.closedDate,closedDate);
                        jsonObject.put(startApplication.closedTime,closedTime);
                        jsonObject.put(startApplication.inProgUser,inProgUser);
                        jsonObject.put(startApplication.closedUser,closedUser);
                        jsonObject.put(startApplication.inProgRemark,inProgRemark);
                        jsonObject.put(startApplication.closedRemark,closedRemark);

                        jsonArray.put(jsonObject);
                    }
                    c.close();

                    object.put(startApplication.data, jsonArray);
                    Log.i("View Request ", object+"");
                }
                catch (JSONException e)
                {
                    Log.i("getSetting JSON",e.getMessage());
                    object = PayLoad.getErrorJSON();
                }
            }
            c.close();
            sqLiteDatabase.close();
            myDbHelper.close();
        }
        catch (SQLException mSQLException)
        {
            Log.i("getSetting",mSQLException.getMessage());

            // sqLiteDatabase is still null if opening or getting the database threw, so it is
            // closed only when it was obtained.
            if(sqLiteDatabase!=null)
                sqLiteDatabase.close();
            myDbHelper.close();
            object = PayLoad.getErrorJSON();
        }
        return object.toString();
    }
}
