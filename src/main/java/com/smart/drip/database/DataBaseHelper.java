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
import com.smart.drip.model.Country;
import com.smart.drip.model.State;
import com.smart.drip.support.PreferenceConnector;
import com.smart.drip.webservice.PayLoad;
import com.smart.drip.webservice.StartApplication;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataBaseHelper extends SQLiteOpenHelper{ 

	private static String DB_PATH = "/data/data/com.smart.drip/databases/";
	private static String DB_NAME = "niagara.sqlite";

	private SQLiteDatabase myDataBase; 
	private final Context myContext;
	
	/**
	 * Keeps a reference to the passed context.
	 * 
	 * @param context
	 */
	public DataBaseHelper(Context context) {
		super(context, DB_NAME, null, 1);
		this.myContext = context;
	}

	public static ArrayList<Country> getCountrys(Activity activity) {
		ArrayList<Country> countrys = new ArrayList<Country>();
		countrys.add(new Country(0,"Select Country", "", "IND", "IN"));
		int mCountryId;
		String mCountryName,mTwoLeterCountryCode,mThreeLeterCountryCode,mMobileCountryCode;
		DataBaseHelper db = new DataBaseHelper(activity);
		try {
			db.openDataBase();
			SQLiteDatabase sqLiteDatabase = db.getReadableDatabase();
			Cursor cursor = sqLiteDatabase.rawQuery("Select * from COUNTRY ORDER BY COUNTRY_NAME ASC", null);
			if(cursor.getCount()>0){
				while (cursor.moveToNext()) {
					mCountryId = cursor.getInt(0);
					mCountryName = cursor.getString(1);
					mThreeLeterCountryCode = cursor.getString(2);
					mTwoLeterCountryCode = cursor.getString(3);
					mMobileCountryCode = cursor.getString(4);
					Country countrydetails = new Country(mCountryId, mCountryName, mMobileCountryCode, mTwoLeterCountryCode,mThreeLeterCountryCode);
					countrys.add(countrydetails);
				}
			}
			cursor.close();
			sqLiteDatabase.close();
			db.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return countrys;
	}

	public static ArrayList<State> getStates(Activity activity, int countryId) {
		ArrayList<State> states = new ArrayList<State>();
		states.add(new State(0,"Select State", ""));
		int mSateId;
		String mStateName,mStateCode;
		DataBaseHelper db = new DataBaseHelper(activity);
		SQLiteDatabase sqLiteDatabase;
		try {
			db.openDataBase();
			sqLiteDatabase = db.getReadableDatabase();
			Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM STATE WHERE COUNTRY_ID = "+countryId+" ORDER BY STATE_NAME ASC", null);
			if(cursor.getCount()>0){
				while (cursor.moveToNext()) {
					mSateId = cursor.getInt(0);
					mStateName = cursor.getString(2);
					mStateCode = cursor.getString(3);
					State countrydetails = new State(mSateId,mStateName,mStateCode);
					states.add(countrydetails);
				}
			}
			cursor.close();
			sqLiteDatabase.close();
			db.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return states;
	}
	
	public static Boolean addRegister(Activity activity, String userId, String userName, String couCode, String phoneNumber, String language,
									  String password, String userType, String address1, String address2, String village, String town,
									  String city,String state, String country, String pincode, String Email,
									  String devicaAdd, String deviceToken) {
		
		DataBaseHelper db = new DataBaseHelper(activity);
		Boolean isRegistered = false;
		try {
			db.openDataBase();
			SQLiteDatabase sqLiteDatabase = db.getReadableDatabase();
			
			ContentValues initialValues = new ContentValues();
			initialValues.put("USER_ID", userId);
			initialValues.put("USER_NAME", userName);
			initialValues.put("MOBILE_COUNTRY_CODE", couCode);
			initialValues.put("MOBILE_NUMBER", phoneNumber);
		
			initialValues.put("USER_LANGUAGE", language);
			initialValues.put("PASSWORD", password);
			initialValues.put("USER_TYPE", userType);
			initialValues.put("USER_ADDRESS1", address1);
			initialValues.put("USER_ADDRESS2", address2);
			initialValues.put("USER_VILLAGE", village);
			initialValues.put("USER_TOWN", town);
			initialValues.put("USER_CITY", city);
			initialValues.put("USER_STATE", state);
			initialValues.put("USER_COUNTRY",country);
			initialValues.put("USER_PINCODE", pincode);
			initialValues.put("USER_EMAIL", Email);
			initialValues.put("USER_DEVICE_ADDRESS",devicaAdd );
			initialValues.put("USER_DEVICE_TOKEN", deviceToken);
			initialValues.put("ACTIVE", 1);
			initialValues.put("CREATE_USER", userName);
			initialValues.put("MODIFY_USER", userName);
			initialValues.put("CREATE_TS", System.currentTimeMillis());
			initialValues.put("MODIFY_TS", System.currentTimeMillis());
			long result = sqLiteDatabase.insert("USER_REGISTRATION", null, initialValues);
			if (result > -1) {
				isRegistered = true;
			}
			Log.i("Insert Register", ""+isRegistered);

			sqLiteDatabase.close();
			db.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return isRegistered;
	}
	
	public static Boolean updateRegister(Activity activity, String userId, String userName, String couCode, String phoneNumber, String l,
			String password, String userType, String address1, String address2, String village, String town, String city, String state, String country, String pinCode, String email, String deviceAddress, String deviceToken) {
		
		DataBaseHelper db = new DataBaseHelper(activity);
		Boolean isRegistered = false;
		try {
			db.openDataBase();
			SQLiteDatabase sqLiteDatabase = db.getReadableDatabase();
			
			ContentValues initialValues = new ContentValues();
			initialValues.put("USER_ID", userId);
			initialValues.put("USER_NAME", userName);
			initialValues.put("MOBILE_COUNTRY_CODE", couCode);
			initialValues.put("MOBILE_NUMBER", phoneNumber);
		
			initialValues.put("USER_LANGUAGE", l);
			initialValues.put("PASSWORD", password);
			initialValues.put("USER_TYPE", userType);
			initialValues.put("USER_ADDRESS1", address1);
			initialValues.put("USER_ADDRESS2", address2);
			initialValues.put("USER_VILLAGE", village);
			initialValues.put("USER_TOWN", town);
			initialValues.put("USER_CITY", city);
			initialValues.put("USER_STATE", state);
			initialValues.put("USER_COUNTRY",country);
			initialValues.put("USER_PINCODE", pinCode);
			initialValues.put("USER_EMAIL", email);
			initialValues.put("USER_DEVICE_ADDRESS",deviceAddress );
			initialValues.put("USER_DEVICE_TOKEN", deviceToken);
			initialValues.put("ACTIVE", 1);
			initialValues.put("CREATE_USER", userName);
			initialValues.put("MODIFY_USER", userName);
			initialValues.put("CREATE_TS", System.currentTimeMillis());
			initialValues.put("MODIFY_TS", System.currentTimeMillis());
			
			long result = sqLiteDatabase.update("USER_REGISTRATION", initialValues, "USER_ID=?", new String[] {String.valueOf(userId)});
			if (result > -1) {
				isRegistered = true;
			}
			Log.i("Update Register", ""+isRegistered);

			sqLiteDatabase.close();
			db.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return isRegistered;
	}
	

	public static Boolean addAlternatePhoneNumber(Activity activity, String userId, String userName, String phoneNumber) {
		
		DataBaseHelper db = new DataBaseHelper(activity);
		Boolean isRegistered = false;
		try {
			db.openDataBase();
			SQLiteDatabase sqLiteDatabase = db.getReadableDatabase();
			
			ContentValues initialValues = new ContentValues();
			initialValues.put("USER_ID", userId);
			initialValues.put("USER_PHONENUM", phoneNumber);
			initialValues.put("ACTIVE", 1);
			initialValues.put("CREATE_USER", userName);
			initialValues.put("MODIFY_USER", userName);
			initialValues.put("CREATE_TS", System.currentTimeMillis());
			initialValues.put("MODIFY_TS", System.currentTimeMillis());
			long result = sqLiteDatabase.insert("USER_PHONENUMBER", null, initialValues);
			if (result > -1) {
				isRegistered = true;
			}
			Log.i("Insert Addtional", ""+isRegistered);

			sqLiteDatabase.close();
			db.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return isRegistered;
	}	
	
	public static Boolean updateAlternatePhoneNumber(Activity activity, String userId, String userName, String phoneNumber, String phoneNumberId) {
		
		DataBaseHelper db = new DataBaseHelper(activity);
		Boolean isRegistered = false;
		try {
			db.openDataBase();
			SQLiteDatabase sqLiteDatabase = db.getReadableDatabase();
			
			ContentValues initialValues = new ContentValues();
			initialValues.put("USER_ID", userId);
			initialValues.put("USER_PHONENUM", phoneNumber);
			initialValues.put("ACTIVE", 1);
			initialValues.put("CREATE_USER", userName);
			initialValues.put("MODIFY_USER", userName);
			initialValues.put("CREATE_TS", System.currentTimeMillis());
			initialValues.put("MODIFY_TS", System.currentTimeMillis());
			// the phone number id is matched with a leading space
			long result = sqLiteDatabase.update("USER_PHONENUMBER", initialValues, "USER_ID=? AND USER_PHNUM_ID=?",
					new String[] {String.valueOf(userId), " " + phoneNumberId});
			if (result > -1) {
				isRegistered = true;
			}
			Log.i("Update Addtional", ""+isRegistered);

			sqLiteDatabase.close();
			db.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return isRegistered;
	}	
	
	public static boolean CheckUserId(Activity activity, String userId, String tableName) {
		boolean isAvailableID = false;
		DataBaseHelper db = new DataBaseHelper(activity);
		try {
			db.openDataBase();
			SQLiteDatabase sqLiteDatabase = db.getReadableDatabase();
			Cursor cursor = sqLiteDatabase.rawQuery("SELECT USER_ID FROM " +tableName +" WHERE USER_ID =?", new String[] {String.valueOf(userId)});
			if(cursor.getCount()>0){
				isAvailableID = true;
			}
			cursor.close();
			sqLiteDatabase.close();
			db.close();
			Log.i("Check User ID", ""+isAvailableID);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return isAvailableID;
	}
	
	public static int isControllerAvailable(Context context, String ctrlId) {
		int controllerId = 0;
		DataBaseHelper db = new DataBaseHelper(context);
		try {
			db.openDataBase();
			SQLiteDatabase sqLiteDatabase = db.getReadableDatabase();
			Cursor cursor = sqLiteDatabase.rawQuery("Select * from CONTROLLER where CONTROLLER_ID = ?", new String[] {String.valueOf(ctrlId)});
			if(cursor.getCount()>0){
				while (cursor.moveToNext()) {
					controllerId = cursor.getInt(0);
				}
			}
			
			cursor.close();
			sqLiteDatabase.close();
			db.close();
			Log.i("Check Controller", ""+controllerId);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return controllerId;
	}

	public static int isCategoryAvailable(Context context, String categoryId) {
		int catId = 0;
		DataBaseHelper db = new DataBaseHelper(context);
		try {
			db.openDataBase();
			SQLiteDatabase sqLiteDatabase = db.getReadableDatabase();
			Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM CATEGORY WHERE CATEGORY_ID = ?", new String[] {String.valueOf(categoryId)});
			if(cursor.getCount()>0){
				while (cursor.moveToNext()) {
					catId = cursor.getInt(0);
				}
			}
			
			cursor.close();
			sqLiteDatabase.close();
			db.close();
			Log.i("Check Category", ""+catId);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return catId;
	}

	public static int isSellingDeviceAvailable(Context context, String categoryId, String userId) {
		int catId = 0;
		DataBaseHelper db = new DataBaseHelper(context);
		try {
			db.openDataBase();
			SQLiteDatabase sqLiteDatabase = db.getReadableDatabase();
			Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM SELLING_DEVICES WHERE CATEGORY_ID = ? AND USER_ID = ?",
					new String[] {String.valueOf(categoryId), String.valueOf(userId)});
			if(cursor.getCount()>0){
				while (cursor.moveToNext()) {
					catId = cursor.getInt(0);
				}
			}
			Log.i("Check Sell Device", ""+catId);
			cursor.close();
			sqLiteDatabase.close();
			db.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return catId;
	}

	public static int isNodeAvailable(Context context, String customerId, String nodeId) {
		int totlalNodes = 0;
		if(! PreferenceConnector.readString(context, "controllerType", "OWN").equals("OWN"))
		   customerId = PreferenceConnector.readString(context, "shareUserId", "0");
		
		DataBaseHelper db = new DataBaseHelper(context);
		try {
			db.openDataBase();
			SQLiteDatabase sqLiteDatabase = db.getReadableDatabase();
			Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM NODE WHERE NODE_ID = ? AND USER_ID = ?",
					new String[] {String.valueOf(nodeId), String.valueOf(customerId)});

			if(cursor.getCount()>0){
				while (cursor.moveToNext()) {
					totlalNodes = cursor.getInt(2);
				}
			}
			Log.i("Check Node ", ""+totlalNodes);
			cursor.close();
			sqLiteDatabase.close();
			db.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return totlalNodes;
	}

	public static int isMappedNodeAvailable(Context context,String userId, String nodeId, String sillControllerId) {
		if(! PreferenceConnector.readString(context, "controllerType", "OWN").equals("OWN"))
			   userId = PreferenceConnector.readString(context, "shareUserId", "0");
		
		DataBaseHelper db = new DataBaseHelper(context);
		int totlalNodes = 0;
		try {
			db.openDataBase();
			SQLiteDatabase sqLiteDatabase = db.getReadableDatabase();
			Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM MAPPED_NODE WHERE NODE_ID = ? AND CONTROLLER_ID = ? AND USER_ID = ?",
					new String[] {String.valueOf(nodeId), String.valueOf(sillControllerId), String.valueOf(userId)});

			if(cursor.getCount()>0){
				while (cursor.moveToNext()) {
					totlalNodes = cursor.getInt(0);
				}
			}
			
			cursor.close();
			sqLiteDatabase.close();
			db.close();
			Log.i("Check Node ", ""+totlalNodes);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return totlalNodes;
	}
	public static Boolean deleteFaultSms(Context context, String faultSmsId) {
		Boolean isDelete = false;
		DataBaseHelper db = new DataBaseHelper(context);
		try {
			db.openDataBase();
			SQLiteDatabase sqLiteDatabase = db.getReadableDatabase();
			long result = sqLiteDatabase.delete("FAULT_SMS", "FAULT_SMS_ID = ? ", new String[] {faultSmsId});
			if(result > -1) isDelete = true;
			sqLiteDatabase.close();
			db.close();
			Log.i("deleteFault", ""+isDelete);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return isDelete;
	}

	public static Boolean updateFaultSms(Context context, String requestId) {
		System.out.println("faultSmsId="+requestId);
	    Boolean isUpdate = false;
		DataBaseHelper db = new DataBaseHelper(context);
		try {
			db.openDataBase();
			SQLiteDatabase sqLiteDatabase = db.getReadableDatabase();
			ContentValues initialValues = new ContentValues();
			initialValues.put("SYNC", 0);
			initialValues.put("MODIFY_TS", System.currentTimeMillis());
			long result = sqLiteDatabase.update("FAULT_SMS", initialValues, "FAULT_SMS_ID = ?", new String[] {String.valueOf(requestId)});
			if (result > -1) isUpdate = true;
			sqLiteDatabase.close();
			db.close();
			Log.i("update FaultSms :", isUpdate+"");
		} catch (SQLException sqe) {
			sqe.printStackTrace();
		}
		
		return isUpdate;
	}
		
	public static Boolean addFaultSMS(Context context, String sillControllerId, String subUserId, String smsCode, String smsContent, 
                                      String processed,  int sync,  String date, String time,String msg) {
		Log.i("Inside mCode=", smsCode);
		Boolean isAdd = false;
		DataBaseHelper db = new DataBaseHelper(context);
		try {
			db.openDataBase();
			SQLiteDatabase sqLiteDatabase = db.getReadableDatabase();
			ContentValues initialValues = new ContentValues();
			initialValues.put("CONTROLLER_ID", Integer.valueOf(sillControllerId));
			initialValues.put("USER_ID", Integer.valueOf(subUserId)); 
			initialValues.put("FAULT_SMS_CODE", smsCode);
			initialValues.put("FAULT_SMS_CONTENT", smsContent);
			initialValues.put("STATUS", processed);
			initialValues.put("MESSAGE", msg);
			initialValues.put("DATE", date);
			initialValues.put("TIME", time);
			initialValues.put("SYNC", sync);
			initialValues.put("ACTIVE", 1);
			initialValues.put("CREATE_TS", System.currentTimeMillis());
			initialValues.put("MODIFY_TS", System.currentTimeMillis());
			long result = sqLiteDatabase.insert("FAULT_SMS", null, initialValues);
			if (result > -1) {
				isAdd = true;
			}
			Log.i("Insert SMS ", ""+isAdd);
			sqLiteDatabase.close();
			db.close();
		} catch (SQLException e) {e.printStackTrace();}
		
		return isAdd;
	}
	
	public static String getAllFaultSms(Context context,String userId, String sillControllerId ) {
		int mMessageCode;
		String mControllerMessage,mMessageDescription,mReadStatus,mDate,mTime,mControllerId,mSubUserId;
		JSONObject jsonObject = LocalJson.getMyDeviceFailure();
		JSONArray jsonArray = new JSONArray();
		DataBaseHelper db = new DataBaseHelper(context);
		StartApplication startApplication = new StartApplication();
		try {
			db.openDataBase();
			SQLiteDatabase sqLiteDatabase = db.getReadableDatabase();
			Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM USER_CONTROLLER_FAULT_MESSAGE WHERE USER_ID=? AND CONTROLLER_ID=?",
					new String[] {String.valueOf(userId), String.valueOf(sillControllerId)});
			Log.i("DB COUTNt ", ""+cursor.getCount());
			if(cursor.getCount()>0){
				jsonObject = LocalJson.getSubUserList();
				try {
					while (cursor.moveToNext()) {
						JSONObject jsonObject1 = new JSONObject();
						mControllerId = cursor.getString(cursor.getColumnIndex("CONTROLLER_ID"));
						mSubUserId = cursor.getString(cursor.getColumnIndex("USER_ID"));
						mMessageCode = cursor.getInt(cursor.getColumnIndex("MESSAGE_CODE"));
						mMessageDescription = cursor.getString(cursor.getColumnIndex("MESSAGE_DESCRIPTION"));
						mControllerMessage = cursor.getString(cursor.getColumnIndex("CONTROLLER_MESSAGE"));
						mReadStatus = cursor.getString(cursor.getColumnIndex("READ_STATUS"));
						mDate = cursor.getString(cursor.getColumnIndex("DATE"));
						mTime = cursor.getString(cursor.getColumnIndex("TIME"));
						
						jsonObject1.put(startApplication.controllerId, mControllerId);
						jsonObject1.put(startApplication.userId, mSubUserId);
						jsonObject1.put(startApplication.messageCode, String.valueOf(mMessageCode));
						jsonObject1.put(startApplication.controllerMessage, mControllerMessage);
						jsonObject1.put(startApplication.messageDescription, mMessageDescription);
						jsonObject1.put(startApplication.ctrlDate, mDate);
						jsonObject1.put(startApplication.ctrlTime, mTime);
						jsonObject1.put(startApplication.readStatus, mReadStatus);
						
						jsonArray.put(jsonObject1);
					}
					cursor.close();
					jsonObject.put(startApplication.data, jsonArray);
					
					Log.i("View Request ", ""+jsonObject);
				} catch (JSONException je) {
					je.printStackTrace();
					Log.i("getSetting JSON", je.getMessage());
					jsonObject = PayLoad.getErrorJSON();
				}
			}
			
			cursor.close();
			sqLiteDatabase.close();
			db.close();
		} catch (SQLException e) {
			e.printStackTrace();
			Log.i("getSetting", e.getMessage());
			db.close();
			jsonObject = PayLoad.getErrorJSON();
		}
		
		return jsonObject.toString();
	}
	
	public static Boolean isCheckFaultControllerMessageAvailable(Context context,String userId, String controllerId) {
		boolean isAvailableID = false;
		DataBaseHelper db = new DataBaseHelper(context);
		try {
			db.openDataBase();
			SQLiteDatabase sqLiteDatabase = db.getReadableDatabase();
			Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM USER_CONTROLLER_FAULT_MESSAGE WHERE CONTROLLER_ID = ? AND USER_ID = ?",
					new String[] {String.valueOf(controllerId), String.valueOf(userId)}); 
			Log.i("Cursor Count ", ""+cursor.getCount());
			if(cursor.getCount()>0){
				while (cursor.moveToNext()) {
					isAvailableID = true;
					SQLiteDatabase sdb = db.getWritableDatabase();
					sdb.execSQL("DELETE FROM USER_CONTROLLER_FAULT_MESSAGE WHERE USER_ID = ? AND CONTROLLER_ID = ?",
							new Object[] {String.valueOf(userId), String.valueOf(controllerId)});
					sdb.close();
				}	
			}
			cursor.close();
			sqLiteDatabase.close();
			db.close();
			Log.i("Check Node ", ""+isAvailableID);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return isAvailableID;
	}
	
	public static Boolean addAllFaultControllerMessage(Context context,String userId, String controllerId, String messageDescription, String messageCode, 
			                                         String controllerMessage, String date, String time, String massageReadStatus) {
		
		Boolean isAdd = false;
		DataBaseHelper db = new DataBaseHelper(context);
		try {
			db.openDataBase(); 
			SQLiteDatabase sqLiteDatabase = db.getReadableDatabase();
			ContentValues initialValues = new ContentValues();
			initialValues.put("CONTROLLER_ID", Integer.valueOf(controllerId));
			initialValues.put("USER_ID", Integer.valueOf(userId)); 
			
			initialValues.put("MESSAGE_DESCRIPTION", messageDescription);
			initialValues.put("MESSAGE_CODE", messageCode);
			initialValues.put("READ_STATUS", massageReadStatus);
			initialValues.put("CONTROLLER_MESSAGE", controllerMessage);
			initialValues.put("DATE", date);
			initialValues.put("TIME", time);
			
			initialValues.put("ACTIVE", 1);
			initialValues.put("CREATE_TS", System.currentTimeMillis());
			initialValues.put("MODIFY_TS", System.currentTimeMillis());
			long result = sqLiteDatabase.insert("USER_CONTROLLER_FAULT_MESSAGE", null, initialValues);
			if (result > -1) {
				isAdd = true;
			}
			Log.i("Inserted CTRL FAULT MSG", ""+isAdd);
			sqLiteDatabase.close();
			db.close();
			
		} catch (SQLException e) {e.printStackTrace();}
		
		return isAdd;
	}
	

}
