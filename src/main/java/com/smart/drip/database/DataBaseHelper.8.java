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
import com.smart.drip.webservice.StartApplication;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static data-access helpers. Each call builds its own helper, opens the database, does one
 * statement, and closes both handles. An SQLException is logged or swallowed, and the caller then
 * sees false, 0 or an empty collection rather than an exception.
 */
public class DataBaseHelper extends SQLiteOpenHelper {
    public static Boolean addSubuser(Activity actv,String userid, String sharedUserid, String subUserCode,String subUserName, String phoneno) {
        DataBaseHelper myDbHelper = new DataBaseHelper(actv);
        boolean status = false;
        try {
            myDbHelper.openDataBase();
            // Writes go through getReadableDatabase. SQLiteOpenHelper returns a writable handle
            // from it unless the database can only be opened read-only.
            SQLiteDatabase db = myDbHelper.getReadableDatabase();
            ContentValues insertValues = new ContentValues();
            insertValues.put("USER_ID",userid);
            insertValues.put("SHARED_USER_ID",sharedUserid);
            insertValues.put("SUB_USER_CODE",subUserCode);
            insertValues.put("SUB_USER_NAME",subUserName);
            insertValues.put("SUB_USER_PHONENO",phoneno);
            insertValues.put("ACTIVE",1);
            // CREATE_TS and MODIFY_TS come from two separate clock reads and can differ by a
            // millisecond.
            insertValues.put("CREATE_TS",System.currentTimeMillis());
            insertValues.put("MODIFY_TS",System.currentTimeMillis());
            long returnvalue = db.insert("SUB_USER",null, insertValues);
            // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, so status
            // is true only when a row was added.
            if (returnvalue > -1) {
                status = true;
            }
            Log.i("Add Subuser", ""+status);
            db.close();
            myDbHelper.close();
        } catch (SQLException sqlEx)
        {
            Log.i("addSubuser", sqlEx.getMessage());
        }
        return status;
    }

    public static boolean checkSubUser(Activity actv,String userId,String subUserCode) {
        boolean result = false;
        DataBaseHelper myDbHelper = new DataBaseHelper(actv);
        try {
            myDbHelper.openDataBase();
            SQLiteDatabase db = myDbHelper.getReadableDatabase();
            String query="SELECT * FROM SUB_USER WHERE USER_ID = ? AND SUB_USER_CODE = ?";
            Cursor cursor = db.rawQuery(query, new String[] {String.valueOf(userId), String.valueOf(subUserCode)});

            // Any matching row makes the result true. Both values are bound as strings.
            if (cursor.getCount() > 0) {
                result = true;
            }
            Log.i("Check Subuser", ""+result);
            db.close();
            myDbHelper.close();
        } catch (SQLException sqlEx)
        {
            Log.i("checkSubUser", sqlEx.getMessage());
        }

        return result;
    }


    public static Boolean updateSubuser(Activity actv,String userId, String sharedUserid, String subUserCode,String subUserName, String phoneno) {

        boolean result = false;
        // An empty sharedUserid skips the database and returns false. A null sharedUserid throws
        // NullPointerException here, before the try block.
        if(!sharedUserid.equals("")) {
            DataBaseHelper myDbHelper = new DataBaseHelper(actv);
            try {
                myDbHelper.openDataBase();
                SQLiteDatabase db = myDbHelper.getReadableDatabase();

                ContentValues updateValues = new ContentValues();
                updateValues.put("USER_ID", userId);
                updateValues.put("SUB_USER_CODE", subUserCode);
                updateValues.put("SUB_USER_NAME", subUserName);
                updateValues.put("SUB_USER_PHONENO", phoneno);
                updateValues.put("ACTIVE", 1);
                updateValues.put("CREATE_TS", System.currentTimeMillis());
                updateValues.put("MODIFY_TS", System.currentTimeMillis());
                // Rows are matched by SHARED_USER_ID alone, so every row carrying that id receives
                // the same code, name and phone values.
                long StatusUpdate = db.update("SUB_USER", updateValues, "SHARED_USER_ID" + " = ?", new String[] {sharedUserid});
                if (StatusUpdate > -1) {
                    result = true;
                }
                db.close();
                myDbHelper.close();
                Log.i("update Subuser", ""+result);
            } catch (SQLException sqlEx) {
                Log.i("updateSubuser", sqlEx.getMessage());
            }
        }
        return result;
    }

    public static JSONArray getSubUser(Activity actv) {
        JSONArray jsonArr = new JSONArray();
        DataBaseHelper myDbHelper = new DataBaseHelper(actv);
        StartApplication dirObj=new StartApplication();
        try {
            myDbHelper.openDataBase();
            SQLiteDatabase db = myDbHelper.getReadableDatabase();
            String query="Select * from SUB_USER";
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {

                    // Columns are read by position: 2 is SHARED_USER_ID, 3 SUB_USER_CODE, 4
                    // SUB_USER_NAME and 5 SUB_USER_PHONENO. This depends on the column order of
                    // SUB_USER in the schema, and reordering that table breaks the mapping without
                    // an error.
                    String user_name = cursor.getString(4);
                    String mobile_no = cursor.getString(5);
                    String sub_user_code = cursor.getString(3);
                    String shared_user_id = cursor.getString(2);

                    try {
                        // A row that raises JSONException is left out of the array, and the loop
                        // goes on with the next row. An empty table yields an empty array, "[]".
                        JSONObject jsonObj = new JSONObject();
                        // JSON key names come from the fields of StartApplication, so consumers
                        // must read them through the same fields.
                        jsonObj.put(dirObj.userName, user_name);
                        jsonObj.put(dirObj.mobileNumber, mobile_no);
                        jsonObj.put(dirObj.subUserCode, sub_user_code);
                        jsonObj.put(dirObj.sharedUserId, shared_user_id);
                        jsonArr.put(jsonObj);
                    } catch (JSONException e) {
                    }
                }
            }
            cursor.close();
            db.close();
            myDbHelper.close();
            Log.i("View Subuser", ""+jsonArr.toString());
        } catch (SQLException sqlEx) {
            Log.i("getSubUser", sqlEx.getMessage());
        }

        return jsonArr;
    }


    public static boolean isGroupIdAvailable(Activity actv,String userId,String TABLE_NAME,int groupId) {
        DataBaseHelper DataBaseHelper = new DataBaseHelper(actv);
        boolean status=false;
        try {
            DataBaseHelper.openDataBase();
            SQLiteDatabase db = DataBaseHelper.getReadableDatabase();
            // Integer.valueOf throws NumberFormatException for a null or non-numeric userId. Only
            // SQLException is caught, so that exception reaches the caller. TABLE_NAME must name a
            // table with USER_ID and GROUP_ID columns.
            String query="SELECT GROUP_ID FROM "+TABLE_NAME+" WHERE USER_ID ='"+Integer.valueOf(userId)+"' AND GROUP_ID= '"+groupId+"'";
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.getCount() > 0) {
                status=true;
            }
            db.close();
            DataBaseHelper.close();
            Log.i("GroupId Available", ""+status);
            return status;
        }
        catch (SQLException sqle) {
        }
        return status;
    }

    public static Integer getGroupId(Activity actv,String userId,String groupName) {
        int group_id=0;
        DataBaseHelper DataBaseHelper = new DataBaseHelper(actv);
        try {
            DataBaseHelper.openDataBase();
            SQLiteDatabase db = DataBaseHelper.getReadableDatabase();
            // Values are bound as parameters, so names containing quotes need no escaping.
            String selectQuery = "SELECT GROUP_ID FROM GROUPS WHERE USER_ID = ? AND GROUP_NAME = ?";
            Cursor cursor = db.rawQuery(selectQuery, new String[] {userId,groupName});
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    // When several groups share a name for this user, the loop leaves the GROUP_ID
                    // of the last row read. When none match, the result stays 0.
                    group_id = cursor.getInt(cursor.getColumnIndex("GROUP_ID"));
                }
            }
            db.close();
            DataBaseHelper.close();
            Log.i("GroupId", ""+group_id);
        } catch (SQLException sqle) {}
        return group_id;
    }




    public static Boolean addGroup(Activity actv,String userId, int groupId, String groupName) {
        DataBaseHelper myDbHelper = new DataBaseHelper(actv);
        boolean status = false;
        try {
            myDbHelper.openDataBase();
            SQLiteDatabase db = myDbHelper.getReadableDatabase();
            ContentValues insertValues = new ContentValues();
            insertValues.put("GROUP_ID",groupId);
            // USER_ID is stored as an integer. A non-numeric userId throws NumberFormatException,
            // which is not caught here.
            insertValues.put("USER_ID",Integer.valueOf(userId));
            insertValues.put("GROUP_NAME",groupName);
            insertValues.put("ACTIVE",1);
            insertValues.put("CREATE_TS",System.currentTimeMillis());
            insertValues.put("MODIFY_TS",System.currentTimeMillis());
            long returnvalue = db.insert("GROUPS",null, insertValues);
            if (returnvalue > -1) {
                status = true;
            }
            Log.i("Insert Group", ""+status);
            db.close();
            myDbHelper.close();
        } catch (SQLException sqlEx) {}
        return status;
    }

    public static Boolean updateGroup(Activity actv,String userId, int groupId, String groupName) {

        DataBaseHelper myDbHelper = new DataBaseHelper(actv);
        boolean status = false;
        try {
            myDbHelper.openDataBase();
            SQLiteDatabase db = myDbHelper.getReadableDatabase();

            ContentValues updateValues = new ContentValues();
            updateValues.put("USER_ID",Integer.valueOf(userId));
            updateValues.put("GROUP_ID",groupId);
            updateValues.put("GROUP_NAME",groupName);
            updateValues.put("ACTIVE", 1);
            updateValues.put("CREATE_TS",System.currentTimeMillis());
            updateValues.put("MODIFY_TS",System.currentTimeMillis());

            long update = db.update("GROUPS", updateValues, "USER_ID='"+Integer.valueOf(userId)+"' AND GROUP_ID='"+groupId+"'", null);
            if(update > -1)
            {
                status = true;
            }
            Log.i("Update Group", ""+status);
            db.close();
            myDbHelper.close();
        } catch (SQLException sqlEx) {
        }
        return status;
    }

    public static Boolean deleteGroup(Activity actv,String userId,int groupId) {

        DataBaseHelper DataBaseHelper = new DataBaseHelper(actv);
        boolean status = false;
        try {
            DataBaseHelper.openDataBase();
            SQLiteDatabase db = DataBaseHelper.getReadableDatabase();
            String deleteQuery = "DELETE FROM GROUPS" + " WHERE "
                    + "USER_ID" + " ="
                    + "?" +" AND " + "GROUP_ID" + "=" + "'" + groupId + "'";
            Cursor cursor = db.rawQuery(deleteQuery, new String[] {String.valueOf(userId)});
            if (cursor.getCount() > 0) {
                status = true;
            }
            db.close();
            DataBaseHelper.close();
        } catch (SQLException sqlEx) {
        }
        Log.i("DeleteGroup", ""+status);
        return status;
    }

    public static ArrayList<HashMap<String, String>> getGroupValues(Activity actv,String userid) {
        ArrayList<HashMap<String, String>> groupList = new ArrayList<>();
        DataBaseHelper DataBaseHelper = new DataBaseHelper(actv);
        try {
            DataBaseHelper.openDataBase();
            SQLiteDatabase db = DataBaseHelper.getReadableDatabase();
            // Groups come back sorted by GROUP_NAME ascending. Each map holds the keys "groupId"
            // and "groupName", and no match gives an empty list.
            String selectQuery = "SELECT * FROM GROUPS where USER_ID=?"+" ORDER BY GROUP_NAME ASC";
        Cursor cursor = db.rawQuery(selectQuery, new String[] {String.valueOf(userid)});
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                String groupId = cursor.getString(cursor.getColumnIndex("GROUP_ID"));
                String groupName = cursor.getString(cursor.getColumnIndex("GROUP_NAME"));
                HashMap<String, String> temp = new HashMap<String, String>();
                temp.put("groupId", groupId);
                temp.put("groupName", groupName);
                groupList.add(temp);
            }
        }
        cursor.close();
        db.close();
        DataBaseHelper.close();
            Log.i("GroupList", ""+groupList);
    } catch (SQLException sqlEx) {}
        return groupList;
}


/**
 * Takes a Context rather than an Activity, so it can be called without an activity. One SIM number
 * can map to several controllers, and each match becomes one map with the keys "controllerId" and
 * "userId".
 */
public static ArrayList<HashMap<String, String>> getControllerId(Context actv,String simNum)
{
    ArrayList<HashMap<String, String>> idList = new ArrayList<>();
    DataBaseHelper DataBaseHelper = new DataBaseHelper(actv);
    try {
        DataBaseHelper.openDataBase();
        SQLiteDatabase db = DataBaseHelper.getReadableDatabase();
        String selectQuery = "SELECT CONTROLLER_ID,USER_ID FROM CONTROLLER where SIM_NUMBER=?";
        Cursor cursor = db.rawQuery(selectQuery, new String[] {String.valueOf(simNum)});
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                String controllerId = cursor.getString(cursor.getColumnIndex("CONTROLLER_ID"));
                String userId = cursor.getString(cursor.getColumnIndex("USER_ID"));
                HashMap<String, String> temp = new HashMap<String, String>();
                temp.put("controllerId", controllerId);
                temp.put("userId", userId);
                idList.add(temp);
            }
        }
        cursor.close();
        db.close();
        DataBaseHelper.close();
        Log.i("idList", ""+idList);
    } catch (SQLException sqlEx) {}
    return idList;
}

    /**
     * Each matching row becomes one map with the keys "powerStatus", "phase" and "sim_number". A
     * SIM number with no rows gives an empty list.
     */
    public static ArrayList<HashMap<String, String>> getPowerStatus(Context actv,String simNum)
    {
        ArrayList<HashMap<String, String>> idList = new ArrayList<>();
        DataBaseHelper DataBaseHelper = new DataBaseHelper(actv);
        try {
            DataBaseHelper.openDataBase();
            SQLiteDatabase db = DataBaseHelper.getReadableDatabase();
            String selectQuery = "SELECT POWER_STATUS,PHASE,SIM_NUMBER FROM DEVICE_POWER_ON_OFF where SIM_NUMBER=?";
            Cursor cursor = db.rawQuery(selectQuery, new String[] {String.valueOf(simNum)});
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String powerStatus = cursor.getString(cursor.getColumnIndex("POWER_STATUS"));
                    String phaseStatus = cursor.getString(cursor.getColumnIndex("PHASE"));
                    String simNumber = cursor.getString(cursor.getColumnIndex("SIM_NUMBER"));
                    HashMap<String, String> temp = new HashMap<String, String>();
                    temp.put("powerStatus", powerStatus);
                    temp.put("phase", phaseStatus);
                    temp.put("sim_number", simNumber);
                    idList.add(temp);
                }
            }
            cursor.close();
            db.close();
            DataBaseHelper.close();
            Log.i("idList", ""+idList);
        } catch (SQLException sqlEx) {}
        return idList;
    }


    public static Boolean addPrograms(Activity actv,String userId, String controllerId, String programId, String nodeId, String zoneId, String zoneName, int categoryId) {

        // For a controller whose type is not "OWN", the row is stored under the "shareUserId"
        // preference instead of the caller's userId. An unset type counts as "OWN". An unset share
        // id gives "0".
        String controllerType=PreferenceConnector.readString(actv,"controllerType","OWN");
        if(!controllerType.equals("OWN")) {
            userId = PreferenceConnector.readString(actv, "shareUserId", "0");
        }
        DataBaseHelper myDbHelper = new DataBaseHelper(actv);
        boolean status = false;
        try {
            myDbHelper.openDataBase();
            SQLiteDatabase db = myDbHelper.getReadableDatabase();
            ContentValues insertValues = new ContentValues();
            // Every numeric string is converted with Integer.valueOf. A null or non-numeric value
            // throws NumberFormatException before the insert, and it is not caught.
            insertValues.put("USER_ID",Integer.valueOf(userId));
            insertValues.put("PROGRAM_ID",Integer.valueOf(programId));
            insertValues.put("ZONE_ID",Integer.valueOf(zoneId));
            insertValues.put("ZONE_NAME",zoneName);
            insertValues.put("CATEGORY_ID",categoryId);
            insertValues.put("NODE_ID",Integer.valueOf(nodeId));
            insertValues.put("CONTROLLER_ID",Integer.valueOf(controllerId));
            insertValues.put("ACTIVE",1);
            insertValues.put("CREATE_TS",System.currentTimeMillis());
            insertValues.put("MODIFY_TS",System.currentTimeMillis());
            long returnvalue = db.insert("USER_PROGRAM",null, insertValues);
            if (returnvalue > -1) {
                status = true;
            }
            Log.i("Insert Program", ""+status);
            db.close();
            myDbHelper.close();
        } catch (SQLException sqlEx) {
        }
        return status;
    }

    public static Boolean addCommonIds(Activity actv,String userId, String controllerId, String node_id, int category_id, String category_group, String serialNoList, String order_id, String smsFormat) {

        // Shared controllers store settings under the "shareUserId" preference, the same rule
        // addPrograms uses.
        String controllerType=PreferenceConnector.readString(actv,"controllerType","OWN");
        if(!controllerType.equals("OWN")) {
            userId = PreferenceConnector.readString(actv, "shareUserId", "0");
        }
        DataBaseHelper myDbHelper = new DataBaseHelper(actv);
        boolean status = false;
        try {
            myDbHelper.openDataBase();
            SQLiteDatabase db = myDbHelper.getReadableDatabase();
            ContentValues insertValues = new ContentValues();
            insertValues.put("USER_ID",Integer.valueOf(userId));
            insertValues.put("ORDER_ID", Integer.valueOf(order_id));
            insertValues.put("CATEGORY_GROUP",category_group);
            insertValues.put("SERIAL_NO_LIST", serialNoList);
            insertValues.put("CATEGORY_ID",category_id);
            insertValues.put("NODE_ID",Integer.valueOf(node_id));
            insertValues.put("SMS_FORMAT",smsFormat);
            insertValues.put("CONTROLLER_ID",Integer.valueOf(controllerId));
            insertValues.put("ACTIVE",1);
            insertValues.put("CREATE_TS",System.currentTimeMillis());
            insertValues.put("MODIFY_TS",System.currentTimeMillis());
            long returnvalue = db.insert("COMMON_ID_SETTINGS",null, insertValues);
            if (returnvalue > -1) {
                status = true;
            }
            Log.i("Insert CommonIdSettings", ""+status);
            db.close();
            myDbHelper.close();
        } catch (SQLException sqlEx) {
        }
        return status;
    }

    public static Boolean updatePrograms(Activity actv,String userId, String controllerId, String programId, String nodeId, String zoneId,String zoneName,int categoryId) {

        // The same userId substitution as in addPrograms is applied so the WHERE clause matches
        // the rows that method stored under the sharing user's id.
        String controllerType=PreferenceConnector.readString(actv,"controllerType","OWN");
        if(!controllerType.equals("OWN")) {
            userId = PreferenceConnector.readString(actv, "shareUserId", "0");
        }
        DataBaseHelper myDbHelper = new DataBaseHelper(actv);
        boolean status = false;
        try {
            myDbHelper.openDataBase();
            SQLiteDatabase db = myDbHelper.getReadableDatabase();

            // Only zone, name, category and MODIFY_TS change, and CREATE_TS keeps its original
            // value. Rows are matched on controller, user, node and program together.
            ContentValues updateValues = new ContentValues();
            updateValues.put("ZONE_ID",zoneId);
            updateValues.put("ZONE_NAME",zoneName);
            updateValues.put("CATEGORY_ID",categoryId);
            updateValues.put("MODIFY_TS",System.currentTimeMillis());
            long update = db.update("USER_PROGRAM", updateValues, "CONTROLLER_ID=? AND USER_ID=? AND NODE_ID=? AND PROGRAM_ID=?",
                    new String[] {String.valueOf(controllerId), String.valueOf(userId), String.valueOf(nodeId), String.valueOf(programId)});
            if(update > -1)
            {
                status = true;
            }
            Log.i("Update Program", ""+status);
            db.close();
            myDbHelper.close();
        } catch (SQLException sqlEx) {
        }
        return status;
    }

    /**
     * userId is used exactly as passed. The shareUserId substitution done in addCommonIds is not
     * repeated here, so callers must pass the id the row was stored under.
     */
    public static Boolean updateCommonIds(Activity actv,String userId, String controllerId, String nodeId, int category_id, String category_group, String serialNoList, String order_id) {

        DataBaseHelper myDbHelper = new DataBaseHelper(actv);
        boolean status = false;
        try {
            myDbHelper.openDataBase();
            SQLiteDatabase db = myDbHelper.getReadableDatabase();

            // Only order, group, serial list, category and MODIFY_TS change. Rows are matched on
            // controller, user and node.
            ContentValues updateValues = new ContentValues();
            updateValues.put("ORDER_ID",Integer.valueOf(order_id));
            updateValues.put("CATEGORY_GROUP",category_group);
            updateValues.put("SERIAL_NO_LIST",serialNoList);
            updateValues.put("CATEGORY_ID",category_id);
            updateValues.put("MODIFY_TS",System.currentTimeMillis());
            long update = db.update("COMMON_ID_SETTINGS", updateValues, "CONTROLLER_ID=? AND USER_ID=? AND NODE_ID=?",
                    new String[] {String.valueOf(controllerId), String.valueOf(userId), String.valueOf(nodeId)});
            if(update > -1)
            {
                status = true;
            }
            Log.i("Update CommonIdSetting", ""+status);
            db.close();
            myDbHelper.close();
        } catch (SQLException sqlEx) {
        }
        return status;
    }

    public static boolean CheckNodeId(Activity actv,String userId,int nodeId)
    {
        DataBaseHelper DataBaseHelper = new DataBaseHelper(actv);
        boolean status=false;
        try {
            DataBaseHelper.openDataBase();
            SQLiteDatabase db = DataBaseHelper.getReadableDatabase();
            // A node counts as present only when both USER_ID and NODE_ID match.
            String query="SELECT NODE_ID FROM NODE WHERE USER_ID =? AND NODE_ID='"+nodeId+"'";
            Cursor cursor = db.rawQuery(query, new String[] {String.valueOf(userId)});
            if (cursor.getCount() > 0) {
                status=true;
            }
            db.close();
            DataBaseHelper.close();
            return status;
        }
        catch (SQLException sqle) {

        }
        return status;
    }

    public static Boolean addNode(Activity actv,int nodeId, String qrCode,String nodeName,String categoryName,String userName,String phoneNumber,String date_of_manufacture,String model_number,int mappedStatus, String userId, int categoryId){

        DataBaseHelper myDbHelper = new DataBaseHelper(actv);
        boolean status = false;
        try {
            myDbHelper.openDataBase();
            SQLiteDatabase db = myDbHelper.getReadableDatabase();
            ContentValues insertValues = new ContentValues();
            insertValues.put("NODE_ID", nodeId);
            insertValues.put("QRCODE", qrCode);
            insertValues.put("NODE_NAME",nodeName);
            insertValues.put("CATEGORY_NAME", categoryName);
            insertValues.put("USER_NAME",userName);
            insertValues.put("MOBILE_NUMBER", phoneNumber);
            insertValues.put("DATE_OF_MANUFACTURE",date_of_manufacture);
            insertValues.put("MODEL_NAME", model_number);
            insertValues.put("MAPPED_STATUS",mappedStatus);
            insertValues.put("USER_ID",Integer.valueOf(userId));
            insertValues.put("CATEGORY_ID",categoryId);
            insertValues.put("ACTIVE",1);
            insertValues.put("CREATE_TS",System.currentTimeMillis());
            insertValues.put("MODIFY_TS",System.currentTimeMillis());
            long returnvalue = db.insert("NODE",null, insertValues);
            if (returnvalue > -1) {
                status = true;
            }
            Log.i("addNode", ""+status);
            db.close();
            myDbHelper.close();
        } catch (SQLException sqlEx) {
        }
        return status;
    }

    public static Boolean updateNode(Activity actv,int nodeId,String qrCode,String nodeName,String categoryName,String userName,String phoneNumber,String date_of_manufacture,String model_number,int mappedStatus, String userId, int categoryId) {

        DataBaseHelper DataBaseHelper = new DataBaseHelper(actv);
        boolean status = false;
        try {
            DataBaseHelper.openDataBase();
            SQLiteDatabase db = DataBaseHelper.getReadableDatabase();

            ContentValues updateValues = new ContentValues();
            updateValues.put("NODE_ID", nodeId);
            updateValues.put("QRCODE", qrCode);
            updateValues.put("NODE_NAME",nodeName);
            updateValues.put("CATEGORY_NAME", categoryName);
            updateValues.put("USER_NAME",userName);
            updateValues.put("MOBILE_NUMBER", phoneNumber);
            updateValues.put("DATE_OF_MANUFACTURE",date_of_manufacture);
            updateValues.put("MODEL_NAME", model_number);
            updateValues.put("MAPPED_STATUS",mappedStatus);
            updateValues.put("USER_ID",Integer.valueOf(userId));
            updateValues.put("CATEGORY_ID",categoryId);
            updateValues.put("ACTIVE", 1);
            updateValues.put("CREATE_TS",System.currentTimeMillis());
            updateValues.put("MODIFY_TS",System.currentTimeMillis());
            // Rows are matched on USER_ID and NODE_ID. Those two columns are also written back
            // with the same values, so the key of the matched row does not change.
            long update = db.update("NODE", updateValues, "USER_ID='"+Integer.valueOf(userId)+"' AND NODE_ID='"+nodeId+"'", null);
            if(update > -1)
            {
                status = true;
            }
            Log.i("updateNode", ""+status);
            db.close();
            DataBaseHelper.close();
        } catch (SQLException sqlEx) {
        }
        return status;
    }

    /**
     * Shared controllers store the mapping under the "shareUserId" preference, so lookups must use
     * that id rather than the signed-in user's.
     */
    public static Boolean addMappedNode(Activity actv,int nodeId, int controllerId,String serialNum ,String userId, String categoryName ) {

        String controllerType=PreferenceConnector.readString(actv,"controllerType","OWN");
        if(!controllerType.equals("OWN")) {
            userId = PreferenceConnector.readString(actv, "shareUserId", "0");
        }
        DataBaseHelper myDbHelper = new DataBaseHelper(actv);
        boolean status = false;
        try {
            myDbHelper.openDataBase();
            SQLiteDatabase db = myDbHelper.getReadableDatabase();
            ContentValues insertValues = new ContentValues();
            insertValues.put("NODE_ID", nodeId);
            insertValues.put("CONTROLLER_ID", controllerId);
            insertValues.put("SERIAL_NUM", serialNum);
            insertValues.put("CATEGORY_NAME", categoryName);
            insertValues.put("USER_ID",Integer.valueOf(userId));
            insertValues.put("ACTIVE",1);
            insertValues.put("CREATE_TS",System.currentTimeMillis());
            insertValues.put("MODIFY_TS",System.currentTimeMillis());
            long returnvalue = db.insert("MAPPED_NODE",null, insertValues);
            if (returnvalue > -1) {
                status = true;
            }
            Log.i("Insert MappedNode", ""+status);
            db.close();
            myDbHelper.close();
        } catch (SQLException sqlEx) {
        }
        return status;
    }

}
