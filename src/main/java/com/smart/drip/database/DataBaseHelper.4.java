package com.smart.drip.database;

import android.app.Activity;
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
 * Static helpers that each build their own DataBaseHelper, query the CONTROLLER table and return a
 * JSON string. The result starts as LocalJson.getMyDeviceFailure() and becomes
 * getMyDeviceSuccess() with a data array only when the query returns at least one row.
 */
public class DataBaseHelper extends SQLiteOpenHelper{
 
	/**
	 * Lists the controllers whose USER_ID equals userId, with name, QR code, SIM number and
	 * country code. Rows whose SIM number is empty are left out of the data array.
	 */
	public static String getMyDevices(Activity activity,String userId)
	{
		Cursor mCursorMaxNo=null;
		
		// This object is what gets returned. If a SQLException or JSONException is caught, the
		// method returns whichever object is held at that point, which may be the success object
		// before its data array was attached.
		JSONObject jResultObjGetMyDeviceRateInfo = LocalJson.getMyDeviceFailure();
		JSONArray jDataArray = null;
		int count=0;
		DataBaseHelper myDbHelper = new DataBaseHelper(activity);
		StartApplication responseparameters = new StartApplication();
		try {
			
				myDbHelper.openDataBase();
			 	final SQLiteDatabase sqlitedatabase = myDbHelper.getReadableDatabase();

			 	String query="SELECT * FROM CONTROLLER WHERE USER_ID = ? ";
				// userId is passed as a bound argument, so it is compared as a value and never
				// spliced into the SQL text.
				mCursorMaxNo =  sqlitedatabase.rawQuery(query, new String[]{userId});
					
				count=mCursorMaxNo.getCount();				
				// With no matching rows, the failure object from LocalJson is returned unchanged
				// and has no data key.
				if(count>0)
				{
					jResultObjGetMyDeviceRateInfo = LocalJson.getMyDeviceSuccess();
					jDataArray = new JSONArray();
					
					while(mCursorMaxNo.moveToNext())
			        {
						JSONObject jItem = new JSONObject();
						// getColumnIndex returns -1 for a name that is not in the result set.
						// These column names must match the CONTROLLER columns exactly.
						String controllerName = mCursorMaxNo.getString(mCursorMaxNo.getColumnIndex("CONTROLLER_NAME"));
						String controllerQrcode = mCursorMaxNo.getString(mCursorMaxNo.getColumnIndex("QRCODE"));
						String controllerSimNo = mCursorMaxNo.getString(mCursorMaxNo.getColumnIndex("SIM_NUMBER"));
						String controllerCountryCode = mCursorMaxNo.getString(mCursorMaxNo.getColumnIndex("COUNTRY_CODE"));
																	
						// controllers without a SIM number are skipped
						if(!controllerSimNo.equals(""))
						{								
							// JSON keys are taken from StartApplication fields, so renaming those
							// fields changes the JSON that callers read. Android's JSONObject.put
							// removes the key when the value is null, so a NULL column yields a
							// missing key rather than a null entry.
							jItem.put(responseparameters.controllerName, controllerName);
							jItem.put(responseparameters.QRCode, controllerQrcode);
							jItem.put(responseparameters.simNumber, controllerSimNo);
							jItem.put(responseparameters.countryCode, controllerCountryCode);
							jDataArray.put(jItem);
						}
			        }
					// If every matching row has an empty SIM number, the success object is still
					// returned, with an empty data array.
					jResultObjGetMyDeviceRateInfo.put(responseparameters.data, jDataArray);
				}
				
				// The cursor is closed before its database, and the database before the helper
				// that opened it.
				mCursorMaxNo.close();
				sqlitedatabase.close();
				myDbHelper.close();
        		Log.i("MyDevices", jResultObjGetMyDeviceRateInfo.toString());
		    }
			 catch (SQLException mSQLException) 
			{
				Log.i("mSQLException", mSQLException.getMessage());
			}
			 catch (JSONException e) 
		    {
		    	
		    }
		return jResultObjGetMyDeviceRateInfo.toString();
	}
	
	/**
	 * Lists one entry per SHARE_USER_ID among rows whose OWN equals shareOwn, with the share
	 * user's id and name.
	 */
	public static String getShareUserList(Activity activity,String userId,String shareOwn)
	{	
		Cursor mCursorMaxNo=null;
		
		JSONObject jResultObjGetMyDeviceRateInfo = LocalJson.getMyDeviceFailure();
		JSONArray jDataArray = null;
		int count=0;
		DataBaseHelper myDbHelper = new DataBaseHelper(activity);
		StartApplication responseparameters = new StartApplication();
		try {
			
				myDbHelper.openDataBase();
			 	final SQLiteDatabase sqlitedatabase = myDbHelper.getReadableDatabase();
			 	
			 	// GROUP BY SHARE_USER_ID yields one row per share user. SQLite takes
			 	// SHARE_USER_NAME from one arbitrary row of each group, so if rows disagree on the
			 	// name for an id, only one of them is returned. Rows are selected by OWN alone.
			 	String query="SELECT * FROM CONTROLLER WHERE OWN=? GROUP BY SHARE_USER_ID";
				mCursorMaxNo =  sqlitedatabase.rawQuery(query, new String[]{shareOwn});
					
				// getCount decides between the failure and success response before any row is
				// read. It counts rows, not rows that pass the SIM check below.
				count=mCursorMaxNo.getCount();				
				if(count>0)
				{
					jResultObjGetMyDeviceRateInfo = LocalJson.getMyDeviceSuccess();
					jDataArray = new JSONArray();
					
					while(mCursorMaxNo.moveToNext())
			        {
						JSONObject jItem = new JSONObject();
						// SHARE_USER_ID is read as an int here but as a String in
						// getShareControllerDetails, so the JSON value types differ between the
						// two responses.
						int shareUserId = mCursorMaxNo.getInt(mCursorMaxNo.getColumnIndex("SHARE_USER_ID"));
						String userName = mCursorMaxNo.getString(mCursorMaxNo.getColumnIndex("SHARE_USER_NAME"));
		                        
						jItem.put(responseparameters.userName, userName);
						jItem.put(responseparameters.shareUserId, shareUserId);
						jDataArray.put(jItem);
			        	
			        }

					jResultObjGetMyDeviceRateInfo.put(responseparameters.data, jDataArray);
				}
				
				mCursorMaxNo.close();
				sqlitedatabase.close();
				myDbHelper.close();
        		Log.i("SharedDevices", jResultObjGetMyDeviceRateInfo.toString());
		    }
			 catch (SQLException mSQLException) 
			{
				Log.i("mSQLException", mSQLException.getMessage());
			}
			 catch (JSONException e) 
		        {
		        	
		        }
		
		return jResultObjGetMyDeviceRateInfo.toString();
		
	}
        
        /**
         * Lists one entry per distinct CUSTOMER_NAME among rows whose OWN equals own, with
         * customer id, name and mobile number.
         */
        public static String getCustomerController(Activity activity, String own) {
            
            Cursor mCursorMaxNo=null;
            
            JSONObject jResultObjGetMyDeviceRateInfo = LocalJson.getMyDeviceFailure();
            JSONArray jDataArray = null;
            int count=0;
            DataBaseHelper myDbHelper = new DataBaseHelper(activity);
            StartApplication responseparameters = new StartApplication();
            try {
                
                    myDbHelper.openDataBase();
                    final SQLiteDatabase sqlitedatabase = myDbHelper.getReadableDatabase();

                    // GROUP BY CUSTOMER_NAME merges customers that have the same name into one
                    // entry. CUSTOMER_ID and CUSTOMER_MOBILE_NO then come from one arbitrary row
                    // of that group.
                    String query="SELECT * FROM CONTROLLER WHERE OWN=? GROUP BY CUSTOMER_NAME";
                    mCursorMaxNo =  sqlitedatabase.rawQuery(query, new String[]{own});

                    count=mCursorMaxNo.getCount();				
                    if(count>0)
                    {
                            jResultObjGetMyDeviceRateInfo = LocalJson.getMyDeviceSuccess();
                            jDataArray = new JSONArray();

                            while(mCursorMaxNo.moveToNext())
                    {
                            JSONObject jItem = new JSONObject();
                            // CUSTOMER_ID is sent under the userId key and CUSTOMER_NAME under
                            // userName, so callers read customer data under user key names.
                            int userId = mCursorMaxNo.getInt(mCursorMaxNo.getColumnIndex("CUSTOMER_ID"));
                            String userName = mCursorMaxNo.getString(mCursorMaxNo.getColumnIndex("CUSTOMER_NAME"));
                            String mobileNo = mCursorMaxNo.getString(mCursorMaxNo.getColumnIndex("CUSTOMER_MOBILE_NO"));

                            jItem.put(responseparameters.userId, userId);
                            jItem.put(responseparameters.userName, userName);
                            jItem.put(responseparameters.mobileNumber, mobileNo);
                            jDataArray.put(jItem);

                    }

                            jResultObjGetMyDeviceRateInfo.put(responseparameters.data, jDataArray);
                    }

                    mCursorMaxNo.close();
                    sqlitedatabase.close();
                    myDbHelper.close();
                    Log.i("CustomerDevices", jResultObjGetMyDeviceRateInfo.toString());
                }
                     catch (SQLException mSQLException) 
                    {
                            Log.i("mSQLException", mSQLException.getMessage());
                    }
                     catch (JSONException e) 
                {

                }

            return jResultObjGetMyDeviceRateInfo.toString();
	}
	
	/**
	 * Returns the full detail set for every controller matching both userId and own, including
	 * GROUP_ID and the raw LAST_SMS.
	 */
	public static String getMyAllControllerDetails(Activity activity,String userId,String own)
	{
		Cursor mCursorMaxNo=null;
		
		JSONObject jResultObjGetMyDeviceRateInfo = LocalJson.getMyDeviceFailure();
		JSONArray jDataArray = null;
		int count=0;
		DataBaseHelper myDbHelper = new DataBaseHelper(activity);
		StartApplication responseparameters = new StartApplication();
		try {
			
				myDbHelper.openDataBase();
			 	final SQLiteDatabase sqlitedatabase = myDbHelper.getReadableDatabase();

			 	String query="SELECT * FROM CONTROLLER controller WHERE USER_ID=? AND OWN=?";
				// Both arguments are bound in order: userId to USER_ID, then own to OWN.
				mCursorMaxNo =  sqlitedatabase.rawQuery(query, new String[]{userId, own});
					
				count=mCursorMaxNo.getCount();				
				if(count>0)
				{
					jResultObjGetMyDeviceRateInfo = LocalJson.getMyDeviceSuccess();
					jDataArray = new JSONArray();
					
					while(mCursorMaxNo.moveToNext())
			        {
						JSONObject jItem = new JSONObject();
						int controllerRowId = mCursorMaxNo.getInt(mCursorMaxNo.getColumnIndex("CONTROLLER_ID"));
						String controllerName = mCursorMaxNo.getString(mCursorMaxNo.getColumnIndex("CONTROLLER_NAME"));
						String controllerQrcode = mCursorMaxNo.getString(mCursorMaxNo.getColumnIndex("QRCODE"));
                                                String controllerSimNo = mCursorMaxNo.getString(mCursorMaxNo.getColumnIndex("SIM_NUMBER"));
                                                String controllerStatus = mCursorMaxNo.getString(mCursorMaxNo.getColumnIndex("MOTOR_ON_OFF"));
                                                String smsCount = mCursorMaxNo.getString(mCursorMaxNo.getColumnIndex("SMS_COUNT"));
                                                String ctrlLatestSMS = mCursorMaxNo.getString(mCursorMaxNo.getColumnIndex("LAST_SMS"));
                                                int groupId = mCursorMaxNo.getInt(mCursorMaxNo.getColumnIndex("GROUP_ID"));
                                                String opType = mCursorMaxNo.getString(mCursorMaxNo.getColumnIndex("OPERATION_MODE"));
                                                String gprsFlag = mCursorMaxNo.getString(mCursorMaxNo.getColumnIndex("GPRS_MODE"));
                                                String dndFlag = mCursorMaxNo.getString(mCursorMaxNo.getColumnIndex("DND_ON_OFF"));
                                                String mobCctv = mCursorMaxNo.getString(mCursorMaxNo.getColumnIndex("CCTV"));
                                                String wapIp = mCursorMaxNo.getString(mCursorMaxNo.getColumnIndex("WAP_IP"));
                                                String wapPort = mCursorMaxNo.getString(mCursorMaxNo.getColumnIndex("WAP_PORT"));
                                                String wpsIp = mCursorMaxNo.getString(mCursorMaxNo.getColumnIndex("WPS_IP"));
                                                String wpsPort = mCursorMaxNo.getString(mCursorMaxNo.getColumnIndex("WPS_PORT"));
                                                String appCtrlStatusFlag = mCursorMaxNo.getString(mCursorMaxNo.getColumnIndex("CONTROLLER_STATE"));
                                                String appMotorFlag = mCursorMaxNo.getString(mCursorMaxNo.getColumnIndex("MOTOR_STATUS"));
                                                String appProNo = mCursorMaxNo.getString(mCursorMaxNo.getColumnIndex("PROGRAM_NO"));
                                                String appUserProName = mCursorMaxNo.getString(mCursorMaxNo.getColumnIndex("PROGRAM_NAME"));
                                                String appZoneNo = mCursorMaxNo.getString(mCursorMaxNo.getColumnIndex("ZONE_NO"));
                                                String appZoneRunTime = mCursorMaxNo.getString(mCursorMaxNo.getColumnIndex("ZONE_RUN_TIME"));
                                                String appZoneRemTime = mCursorMaxNo.getString(mCursorMaxNo.getColumnIndex("ZONE_REMAIN_TIME"));
                                                String setFlow = mCursorMaxNo.getString(mCursorMaxNo.getColumnIndex("SET_FLOW"));
                                                String remFlow = mCursorMaxNo.getString(mCursorMaxNo.getColumnIndex("REMAINING_FLOW"));
                                                String msgDesc = mCursorMaxNo.getString(mCursorMaxNo.getColumnIndex("MSG_DESC"));

							// CONTROLLER_ID is sent as userDeviceId and QRCODE as deviceId.
							// getMyControllerDetails and getShareControllerDetails use the same
							// key mapping, so keep all three aligned.
							jItem.put(responseparameters.userDeviceId, controllerRowId);
							jItem.put(responseparameters.deviceName, controllerName);
							jItem.put(responseparameters.deviceId, controllerQrcode);
                                                        jItem.put(responseparameters.simNumber, controllerSimNo);	
                                                        jItem.put(responseparameters.status, controllerStatus);
                                                        jItem.put(responseparameters.smsCount, smsCount);		
                                                        jItem.put(responseparameters.operationMode, opType);	
                                                        jItem.put(responseparameters.dndStatus, dndFlag);
                                                        jItem.put(responseparameters.gprsMode, gprsFlag);
                                                        jItem.put(responseparameters.mobCctv, mobCctv);								
                                                        jItem.put(responseparameters.lastSms, ctrlLatestSMS);									
                                                        // GROUP_ID is included here because this query spans
                                                        // all of the user's groups. getMyControllerDetails
                                                        // filters on one group and does not send it.
                                                        jItem.put(responseparameters.groupId, groupId);	
                                                        jItem.put(responseparameters.wapIp, wapIp);
                                                        jItem.put(responseparameters.wapPort, wapPort);	
                                                        jItem.put(responseparameters.wpsIp, wpsIp);
                                                        jItem.put(responseparameters.wpsPort, wpsPort);	
                                                        jItem.put(responseparameters.ctrlStatusFlag, appCtrlStatusFlag);
                                                        // The same unmodified LAST_SMS value goes out under
                                                        // both lastSms and ctrlLatestMsg.
                                                        jItem.put(responseparameters.ctrlLatestMsg, ctrlLatestSMS);
                                                        jItem.put(responseparameters.motorStatus, appMotorFlag);
                                                        jItem.put(responseparameters.programNo, appProNo);
                                                        jItem.put(responseparameters.userProgramName, appUserProName);
                                                        jItem.put(responseparameters.zoneNo, appZoneNo);
                                                        jItem.put(responseparameters.ZoneRunTime, appZoneRunTime);
                                                        jItem.put(responseparameters.zoneRemainingTime, appZoneRemTime);
                                                        jItem.put(responseparameters.setFlow, setFlow);
                                                        jItem.put(responseparameters.remFlow, remFlow);
                                                        jItem.put(responseparameters.msgDesc, msgDesc);
							jDataArray.put(jItem);
			        }
					// The data array is attached only after every row has been added, so a
					// JSONException thrown mid-loop leaves the success object without data.
					jResultObjGetMyDeviceRateInfo.put(responseparameters.data, jDataArray);
				}
				
				mCursorMaxNo.close();
				sqlitedatabase.close();
				myDbHelper.close();
        		Log.i("Controller Details", jResultObjGetMyDeviceRateInfo.toString());
		    }
			 catch (SQLException mSQLException) 
			{
				Log.i("mSQLException", mSQLException.getMessage());
			}
			 catch (JSONException e) 
		    {
		    	
		    }
		return jResultObjGetMyDeviceRateInfo.toString();
		
	}
	
	/**
	 * Returns the full detail set for the user's controllers in one group with OWN "1". The
	 * leading numeric prefix of LAST_SMS is stripped before it is sent.
	 */
	public static String getMyControllerDetails(Activity activity,String userId,String groupId)
	{
		Cursor mCursorMaxNo=null;
		
		JSONObject jResultObjGetMyDeviceRateInfo = LocalJson.getMyDeviceFailure();
		JSONArray jDataArray = null;
		int count=0;
		DataBaseHelper myDbHelper = new DataBaseHelper(activity);
		StartApplication responseparameters = new StartApplication();
		try {
			
				myDbHelper.openDataBase();
			 	final SQLiteDatabase sqlitedatabase = myDbHelper.getReadableDatabase();
			 	String query="SELECT * FROM CONTROLLER controller WHERE USER_ID=? AND GROUP_ID=? AND OWN=?";
				// OWN is bound to the fixed value "1", so only rows with that OWN value are
				// returned for the given user and group. getMyAllControllerDetails instead takes
				// OWN from its caller.
				mCursorMaxNo =  sqlitedatabase.rawQuery(query, new String[]{userId,groupId,"1"});
					
				count=mCursorMaxNo.getCount();				
				if(count>0)
				{
					jResultObjGetMyDeviceRateInfo = LocalJson.getMyDeviceSuccess();
					jDataArray = new JSONArray();
					
					while(mCursorMaxNo.moveToNext())
			        {
						JSONObject jItem = new JSONObject();
						int controllerRowId = mCursorMaxNo.getInt(mCursorMaxNo.getColumnIndex("CONTROLLER_ID"));
						String controllerName = mCursorMaxNo.getString(mCursorMaxNo.getColumnIndex("CONTROLLER_NAME"));
						String controllerQrcode = mCursorMaxNo.getString(mCursorMaxNo.getColumnIndex("QRCODE"));
                                                String controllerSimNo = mCursorMaxNo.getString(mCursorMaxNo.getColumnIndex("SIM_NUMBER"));
                                                String controllerStatus = mCursorMaxNo.getString(mCursorMaxNo.getColumnIndex("MOTOR_ON_OFF"));
                                                String smsCount = mCursorMaxNo.getString(mCursorMaxNo.getColumnIndex("SMS_COUNT"));
                                                String ctrlLatestSMS = mCursorMaxNo.getString(mCursorMaxNo.getColumnIndex("LAST_SMS"));
                                                String opType = mCursorMaxNo.getString(mCursorMaxNo.getColumnIndex("OPERATION_MODE"));
                                                String gprsFlag = mCursorMaxNo.getString(mCursorMaxNo.getColumnIndex("GPRS_MODE"));
                                                String dndFlag = mCursorMaxNo.getString(mCursorMaxNo.getColumnIndex("DND_ON_OFF"));
                                                String wapIp = mCursorMaxNo.getString(mCursorMaxNo.getColumnIndex("WAP_IP"));
                                                String wapPort = mCursorMaxNo.getString(mCursorMaxNo.getColumnIndex("WAP_PORT"));
                                                String wpsIp = mCursorMaxNo.getString(mCursorMaxNo.getColumnIndex("WPS_IP"));
                                                String wpsPort = mCursorMaxNo.getString(mCursorMaxNo.getColumnIndex("WPS_PORT"));
                                                String mobCctv = mCursorMaxNo.getString(mCursorMaxNo.getColumnIndex("CCTV"));
                                                String appCtrlStatusFlag = mCursorMaxNo.getString(mCursorMaxNo.getColumnIndex("CONTROLLER_STATE"));
                                                String appMotorFlag = mCursorMaxNo.getString(mCursorMaxNo.getColumnIndex("MOTOR_STATUS"));
                                                String appProNo = mCursorMaxNo.getString(mCursorMaxNo.getColumnIndex("PROGRAM_NO"));
                                                String appUserProName = mCursorMaxNo.getString(mCursorMaxNo.getColumnIndex("PROGRAM_NAME"));
                                                String appZoneNo = mCursorMaxNo.getString(mCursorMaxNo.getColumnIndex("ZONE_NO"));
                                                String appZoneRunTime = mCursorMaxNo.getString(mCursorMaxNo.getColumnIndex("ZONE_RUN_TIME"));
                                                String appZoneRemTime = mCursorMaxNo.getString(mCursorMaxNo.getColumnIndex("ZONE_REMAIN_TIME"));
                                                String setFlow = mCursorMaxNo.getString(mCursorMaxNo.getColumnIndex("SET_FLOW"));
                                                String remFlow = mCursorMaxNo.getString(mCursorMaxNo.getColumnIndex("REMAINING_FLOW"));
                                                String msgDesc = mCursorMaxNo.getString(mCursorMaxNo.getColumnIndex("MSG_DESC"));
                                                // drop a leading five-character prefix whose last three characters are numeric
                                                if (ctrlLatestSMS.length() >= 5) {

                                                    String start = ctrlLatestSMS.substring(0, 5);
                                                    // trim() drops whitespace only at the two ends of
                                                    // the five characters. A prefix that starts or ends
                                                    // with a space therefore fails this check, while one
                                                    // with a space in the middle passes it.
                                                    if (start.trim().length() >= 5) {

                                                        // Worked example: "AB123Motor ON" gives start
                                                        // "AB123" and subStatus "123", which parses, so only
                                                        // "Motor ON" is kept. "AB1x3Motor ON" does not
                                                        // parse, and the whole text is kept.
                                                        String subStatus = start.substring(2);
                                                        try {
                                                            // Integer.valueOf also accepts a leading '+' or '-',
                                                            // so a prefix such as "AB-12" is stripped too. A
                                                            // space among the last three characters makes it
                                                            // throw, and the text is left as it is.
                                                            Integer.valueOf(subStatus);
                                                            // Only getMyControllerDetails removes this prefix.
                                                            // getMyAllControllerDetails and
                                                            // getShareControllerDetails send LAST_SMS as stored.
                                                            ctrlLatestSMS = ctrlLatestSMS.substring(5, ctrlLatestSMS.length());
                                                        } catch (final NumberFormatException e) {

                                                        }
                                                    }
                                                }

							jItem.put(responseparameters.userDeviceId, controllerRowId);
							jItem.put(responseparameters.deviceName, controllerName);
							jItem.put(responseparameters.deviceId, controllerQrcode);
                                                        jItem.put(responseparameters.simNumber, controllerSimNo);	
                                                        jItem.put(responseparameters.status, controllerStatus);
                                                        jItem.put(responseparameters.smsCount, smsCount);		
                                                        jItem.put(responseparameters.ctrlLatestMsg, ctrlLatestSMS);									
                                                        jItem.put(responseparameters.operationMode, opType);	
                                                        jItem.put(responseparameters.dndStatus, dndFlag);
                                                        jItem.put(responseparameters.gprsMode, gprsFlag);
                                                        jItem.put(responseparameters.mobCctv, mobCctv);								
                                                        jItem.put(responseparameters.wapIp, wapIp);
                                                        jItem.put(responseparameters.wapPort, wapPort);	
                                                        jItem.put(responseparameters.wpsIp, wpsIp);
                                                        jItem.put(responseparameters.wpsPort, wpsPort);	
                                                        jItem.put(responseparameters.ctrlStatusFlag, appCtrlStatusFlag);
                                                        jItem.put(responseparameters.motorStatus, appMotorFlag);
                                                        jItem.put(responseparameters.programNo, appProNo);
                                                        jItem.put(responseparameters.userProgramName, appUserProName);
                                                        jItem.put(responseparameters.zoneNo, appZoneNo);
                                                        jItem.put(responseparameters.ZoneRunTime, appZoneRunTime);
                                                        jItem.put(responseparameters.zoneRemainingTime, appZoneRemTime);
                                                        jItem.put(responseparameters.setFlow, setFlow);
                                                        jItem.put(responseparameters.remFlow, remFlow);
                                                        jItem.put(responseparameters.msgDesc, msgDesc);
							jDataArray.put(jItem);
			        }
					jResultObjGetMyDeviceRateInfo.put(responseparameters.data, jDataArray);
				}
				
				mCursorMaxNo.close();
				sqlitedatabase.close();
				myDbHelper.close();
        		Log.i("Controller Details", jResultObjGetMyDeviceRateInfo.toString());
		    }
			 catch (SQLException mSQLException) 
			{
				Log.i("mSQLException", mSQLException.getMessage());
			}
			 catch (JSONException e) 
		    {
		    	
		    }
		return jResultObjGetMyDeviceRateInfo.toString();
		
	}
	/**
	 * Returns the full detail set, plus group name and share user id, for rows shared with ownId
	 * where OWN is "2". LAST_SMS is sent unmodified.
	 */
	public static String getShareControllerDetails(Activity activity,String userId,String ownId)
	{
		Cursor mCursorMaxNo=null;
		
		JSONObject jResultObjGetMyDeviceRateInfo = LocalJson.getMyDeviceFailure();
		JSONArray jDataArray = null;
		int count=0;
		DataBaseHelper myDbHelper = new DataBaseHelper(activity);
		StartApplication responseparameters = new StartApplication();
		try {
			myDbHelper.openDataBase();
			 final SQLiteDatabase sqlitedatabase = myDbHelper.getReadableDatabase();
			 	
                        String query="SELECT * FROM CONTROLLER WHERE SHARE_USER_ID=? AND OWN=?";
			// ownId is matched against SHARE_USER_ID, not USER_ID, and OWN is fixed to "2".
			mCursorMaxNo =  sqlitedatabase.rawQuery(query, new String[]{ownId,"2"});
					
				count=mCursorMaxNo.getCount();				
				if(count>0)
				{
					jResultObjGetMyDeviceRateInfo = LocalJson.getMyDeviceSuccess();
					jDataArray = new JSONArray();
					
					while(mCursorMaxNo.moveToNext())
			        {
						JSONObject jItem = new JSONObject();
						int controllerRowId = mCursorMaxNo.getInt(mCursorMaxNo.getColumnIndex("CONTROLLER_ID"));
                        int groupId = mCursorMaxNo.getInt(mCursorMaxNo.getColumnIndex("GROUP_ID"));
                        // Read as a String and sent under subUserId. getShareUserList sends the
                        // same column as an int under shareUserId.
                        String shareUserId = mCursorMaxNo.getString(mCursorMaxNo.getColumnIndex("SHARE_USER_ID"));
                        String groupName = mCursorMaxNo.getString(mCursorMaxNo.getColumnIndex("GROUP_NAME"));
						String controllerName = mCursorMaxNo.getString(mCursorMaxNo.getColumnIndex("CONTROLLER_NAME"));
                        String controllerQrcode = mCursorMaxNo.getString(mCursorMaxNo.getColumnIndex("QRCODE"));
						String controllerSimNo = mCursorMaxNo.getString(mCursorMaxNo.getColumnIndex("SIM_NUMBER"));
                        String controllerStatus = mCursorMaxNo.getString(mCursorMaxNo.getColumnIndex("MOTOR_ON_OFF"));
                        String controllerDndFlag = mCursorMaxNo.getString(mCursorMaxNo.getColumnIndex("DND_ON_OFF"));
                        String smsCount = mCursorMaxNo.getString(mCursorMaxNo.getColumnIndex("SMS_COUNT"));
                        String ctrlLatestSMS = mCursorMaxNo.getString(mCursorMaxNo.getColumnIndex("LAST_SMS"));
										
                        String opType = mCursorMaxNo.getString(mCursorMaxNo.getColumnIndex("OPERATION_MODE"));
                        String mobCctv = mCursorMaxNo.getString(mCursorMaxNo.getColumnIndex("CCTV"));
                        String gprsFlag = mCursorMaxNo.getString(mCursorMaxNo.getColumnIndex("GPRS_MODE"));
                        String wapIp = mCursorMaxNo.getString(mCursorMaxNo.getColumnIndex("WAP_IP"));
                        String wapPort = mCursorMaxNo.getString(mCursorMaxNo.getColumnIndex("WAP_PORT"));
                        String wpsIp = mCursorMaxNo.getString(mCursorMaxNo.getColumnIndex("WPS_IP"));
                        String wpsPort = mCursorMaxNo.getString(mCursorMaxNo.getColumnIndex("WPS_PORT"));
                        String appCtrlStatusFlag = mCursorMaxNo.getString(mCursorMaxNo.getColumnIndex("CONTROLLER_STATE"));
                        String appMotorFlag = mCursorMaxNo.getString(mCursorMaxNo.getColumnIndex("MOTOR_STATUS"));
                        String appProNo = mCursorMaxNo.getString(mCursorMaxNo.getColumnIndex("PROGRAM_NO"));
                        String appUserProName = mCursorMaxNo.getString(mCursorMaxNo.getColumnIndex("PROGRAM_NAME"));
                        String appZoneNo = mCursorMaxNo.getString(mCursorMaxNo.getColumnIndex("ZONE_NO"));
                        String appZoneRunTime = mCursorMaxNo.getString(mCursorMaxNo.getColumnIndex("ZONE_RUN_TIME"));
                        String appZoneRemTime = mCursorMaxNo.getString(mCursorMaxNo.getColumnIndex("ZONE_REMAIN_TIME"));
                        String setFlow = mCursorMaxNo.getString(mCursorMaxNo.getColumnIndex("SET_FLOW"));
                        String remFlow = mCursorMaxNo.getString(mCursorMaxNo.getColumnIndex("REMAINING_FLOW"));
                        String msgDesc = mCursorMaxNo.getString(mCursorMaxNo.getColumnIndex("MSG_DESC"));
                        
							jItem.put(responseparameters.userDeviceId, controllerRowId);
							// Each shared controller carries its GROUP_ID and GROUP_NAME, because
							// the query does not restrict by group.
							jItem.put(responseparameters.groupId, groupId);
                                                        jItem.put(responseparameters.groupName, groupName);
                                                        jItem.put(responseparameters.subUserId, shareUserId);
							jItem.put(responseparameters.deviceName, controllerName);
							jItem.put(responseparameters.deviceId, controllerQrcode);
							jItem.put(responseparameters.simNumber, controllerSimNo);	
							
							jItem.put(responseparameters.operationMode, opType);	
                                                        jItem.put(responseparameters.dndStatus, controllerDndFlag);
                                                        jItem.put(responseparameters.status, controllerStatus);
                                                        jItem.put(responseparameters.smsCount, smsCount);
							jItem.put(responseparameters.ctrlLatestMsg, ctrlLatestSMS);
                                                        jItem.put(responseparameters.gprsMode, gprsFlag);
                                                        jItem.put(responseparameters.mobCctv, mobCctv);
                                                        jItem.put(responseparameters.wapIp, wapIp);
                                                        jItem.put(responseparameters.wapPort, wapPort);	
                                                        jItem.put(responseparameters.wpsIp, wpsIp);
                                                        jItem.put(responseparameters.wpsPort, wpsPort);	
                                                        jItem.put(responseparameters.ctrlStatusFlag, appCtrlStatusFlag);
                                                        jItem.put(responseparameters.motorStatus, appMotorFlag);
                                                        jItem.put(responseparameters.programNo, appProNo);
                                                        jItem.put(responseparameters.userProgramName, appUserProName);
                                                        jItem.put(responseparameters.zoneNo, appZoneNo);
                                                        jItem.put(responseparameters.ZoneRunTime, appZoneRunTime);
                                                        jItem.put(responseparameters.zoneRemainingTime, appZoneRemTime);
                                                        jItem.put(responseparameters.setFlow, setFlow);
                                                        jItem.put(responseparameters.remFlow, remFlow);
                                                        jItem.put(responseparameters.msgDesc, msgDesc);
							jDataArray.put(jItem);
			        }
					jResultObjGetMyDeviceRateInfo.put(responseparameters.data, jDataArray);
				}
				
				mCursorMaxNo.close();
				sqlitedatabase.close();
				myDbHelper.close();
        		Log.i("Share Ctr Details", jResultObjGetMyDeviceRateInfo.toString());
		    }
			 catch (SQLException mSQLException) 
			{
				Log.i("mSQLException", mSQLException.getMessage());
			}
			 catch (JSONException e) 
		    {
		    	
		    }
		return jResultObjGetMyDeviceRateInfo.toString();
	}
}
