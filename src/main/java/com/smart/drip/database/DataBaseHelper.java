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
import com.smart.drip.model.AlternatePhoneNumber;
import com.smart.drip.model.Country;
import com.smart.drip.model.Register;
import com.smart.drip.model.State;
import com.smart.drip.support.PreferenceConnector;
import com.smart.drip.webservice.PayLoad;
import com.smart.drip.webservice.StartApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps a prebuilt SQLite file that ships in assets as DB_NAME and is copied to DB_PATH the first
 * time createDataBase runs. Each static method builds its own helper, opens the file and closes
 * everything before it returns.
 */
public class DataBaseHelper extends SQLiteOpenHelper{ 

    /**
     * The directory where SQLiteOpenHelper keeps DB_NAME; the constructor sets it from
     * context.getDatabasePath, so createDataBase's copy to DB_PATH + DB_NAME is the helper's file.
     */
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
		DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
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
	
	public static Boolean updateRegister(Activity activity, String userId, String userName, String couCode, String phoneNumber, String language,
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

	public static int isMappedNodeAvailable(Context context,String userId, String nodeId, String controllerId) {
		if(! PreferenceConnector.readString(context, "controllerType", "OWN").equals("OWN"))
			   userId = PreferenceConnector.readString(context, "shareUserId", "0");
		
		DataBaseHelper db = new DataBaseHelper(context);
		int totlalNodes = 0;
		try {
			db.openDataBase();
			SQLiteDatabase sqLiteDatabase = db.getReadableDatabase();
			Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM MAPPED_NODE WHERE NODE_ID = ? AND CONTROLLER_ID = ? AND USER_ID = ?",
					new String[] {String.valueOf(nodeId), String.valueOf(controllerId), String.valueOf(userId)});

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
		
	public static Boolean addFaultSMS(Context context, String controllerId, String userId, String smsCode, String smsContent, 
                                      String processed,  int sync,  String date, String time,String msg) {
		Log.i("Inside mCode=", smsCode);
		Boolean isAdd = false;
		DataBaseHelper db = new DataBaseHelper(context);
		try {
			db.openDataBase();
			SQLiteDatabase sqLiteDatabase = db.getReadableDatabase();
			ContentValues initialValues = new ContentValues();
			initialValues.put("CONTROLLER_ID", Integer.valueOf(controllerId));
			initialValues.put("USER_ID", Integer.valueOf(userId)); 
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
	
	public static String getAllFaultSms(Context context,String userId, String controllerId ) {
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
					new String[] {String.valueOf(userId), String.valueOf(controllerId)});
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
	


/**
 * Static helpers over the local SQLite store. Every method builds its own DataBaseHelper and
 * closes it before returning, so no connection is shared between calls. The JSON readers start
 * from a "no data" or failure object and switch to the LocalJson.getSubUserList() object only when
 * the query returns rows.
 */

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

/**
 * Static helpers that read and write the CONTROLLER table. Each call opens its own helper and
 * closes both the database and the helper before returning, so no connection is held between
 * calls.
 */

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

/**
 * Static helpers that each build their own DataBaseHelper, query the CONTROLLER table and return a
 * JSON string. The result starts as LocalJson.getMyDeviceFailure() and becomes
 * getMyDeviceSuccess() with a data array only when the query returns at least one row.
 */
 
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

/**
 * Each static query opens its own helper, builds a JSON reply from a LocalJson template and
 * returns it as a string. The reply starts as the failure template and is replaced by the success
 * template only once a query yields rows. A JSONException is swallowed, so the caller receives
 * whatever object was current at that point.
 */

	public static String getCategoryList(Activity mActivity, String mUserID) {
		StartApplication application=new StartApplication();
		JSONObject myDeviceFailure = LocalJson.getMyDeviceFailure();
		DataBaseHelper mDataBaseHelper = new DataBaseHelper(mActivity);
		try {
			mDataBaseHelper.openDataBase();
			SQLiteDatabase mSQLiteDatabase = mDataBaseHelper
					.getReadableDatabase();
			Cursor mCursor = mSQLiteDatabase.rawQuery(
					"SELECT * FROM CATEGORY WHERE USER_ID=?"
							+ " ORDER BY CATEGORY_ID",new String[] {mUserID});
			JSONArray myDeviceSubNode;
			// With no rows the failure template is returned unchanged, with no data key.
			if (mCursor.getCount() > 0) {
				myDeviceFailure = LocalJson.getMyDeviceSuccess();
				myDeviceSubNode = new JSONArray();
				while (mCursor.moveToNext()) {
					JSONObject mJsonObject = new JSONObject();
					// getInt makes categoryId a JSON number here, whereas getNewNodes and
					// getViewNodes send it as text.
					int mCategoryID = mCursor.getInt(mCursor
							.getColumnIndex("CATEGORY_ID"));
					String mCategoryName = mCursor.getString(mCursor
							.getColumnIndex("CATEGORY_NAME"));
					mJsonObject.put(application.categoryId,
							mCategoryID);
					mJsonObject.put(application.categoryName,
							mCategoryName);
					myDeviceSubNode.put(mJsonObject);
				}
				myDeviceFailure.put(application.data,
						myDeviceSubNode);
			}
			// On the normal path the cursor is closed first, then the database, then the helper.
			mCursor.close();
			mSQLiteDatabase.close();
			mDataBaseHelper.close();
			Log.i("CategoryList", myDeviceFailure.toString());
		} catch (SQLException mSQLException) {
			Log.i("mSQLException", mSQLException.getMessage());
		} catch (JSONException e) {
		}
		return myDeviceFailure.toString();
	}
	
	/**
	 * Lists the user's selling devices in one category. Every entry carries the category id and
	 * name passed in.
	 */
	public static String getCategorySellingDevices(Activity mActivity, String mUserID, String categoryId, String categoryName) {
		StartApplication application=new StartApplication();
		JSONObject myDeviceFailure = LocalJson.getMyDeviceFailure();
		DataBaseHelper mDataBaseHelper = new DataBaseHelper(mActivity);
		try {
			mDataBaseHelper.openDataBase();
			SQLiteDatabase mSQLiteDatabase = mDataBaseHelper
					.getReadableDatabase();
			Cursor mCursor = mSQLiteDatabase.rawQuery(
					"SELECT * FROM SELLING_DEVICES WHERE USER_ID=?"
							+ " AND CATEGORY_ID=?", new String[]{mUserID, categoryId});
			JSONArray myDeviceSubNode;
			if (mCursor.getCount() > 0) {
				myDeviceFailure = LocalJson.getMyDeviceSuccess();
				myDeviceSubNode = new JSONArray();
				while (mCursor.moveToNext()) {
					JSONObject mJsonObject = new JSONObject();
					String qrCode = mCursor.getString(mCursor
							.getColumnIndex("QR_CODE"));
					String productId = mCursor.getString(mCursor
							.getColumnIndex("PRODUCT_ID"));
					String modelId = mCursor.getString(mCursor
							.getColumnIndex("MODEL_ID"));
					String modelName = mCursor.getString(mCursor
							.getColumnIndex("MODEL_NAME"));

					mJsonObject.put(application.deviceId,
							qrCode);
					mJsonObject.put(application.productId,
							productId);
					mJsonObject.put(application.modelId,
							modelId);
					mJsonObject.put(application.modelName,
							modelName);
					// categoryId comes from the parameter, not the row, and must parse as an int.
					// categoryName is likewise copied from the parameter into every entry.
					mJsonObject.put(application.categoryId,
							Integer.valueOf(categoryId));
					mJsonObject.put(application.categoryName,
							categoryName);
					
					myDeviceSubNode.put(mJsonObject);
				}
				myDeviceFailure.put(application.data,
						myDeviceSubNode);
			}
			mCursor.close();
			mSQLiteDatabase.close();
			mDataBaseHelper.close();
			Log.i("Selling Devices", myDeviceFailure.toString());
		} catch (SQLException mSQLException) {
			Log.i("mSQLException", mSQLException.getMessage());
		} catch (JSONException e) {
		}
		return myDeviceFailure.toString();
	}
	
	/**
	 * Looks up a selling device by QR_CODE, which is passed in as productId.
	 */
	public static String getSellingDevices(Activity mActivity, String mUserID, String productId) {
		StartApplication application=new StartApplication();
		JSONObject myDeviceFailure = LocalJson.getMyDeviceFailure();
		DataBaseHelper mDataBaseHelper = new DataBaseHelper(mActivity);
		try {
			mDataBaseHelper.openDataBase();
			SQLiteDatabase mSQLiteDatabase = mDataBaseHelper
					.getReadableDatabase();
			Cursor mCursor = mSQLiteDatabase.rawQuery(
					"SELECT * FROM SELLING_DEVICES WHERE USER_ID=?"
							+ " AND QR_CODE=?",new String[]{mUserID, productId});
			// Here data is one object, not an array. Every matching row writes the same keys, so
			// with several rows the last row's values remain.
			JSONObject myDeviceSubNode;
			if (mCursor.getCount() > 0) {
				myDeviceFailure = LocalJson.getMyDeviceSuccess();
				myDeviceSubNode = new JSONObject();
				while (mCursor.moveToNext()) {
					String categoryName = mCursor.getString(mCursor
							.getColumnIndex("CATEGORY_NAME"));
					String dateOfManufacture = mCursor.getString(mCursor
							.getColumnIndex("DATE_OF_MANUFACTURE"));
					String modelName = mCursor.getString(mCursor
							.getColumnIndex("MODEL_NAME"));
					
					myDeviceSubNode.put(application.modelId,
							modelName);
					myDeviceSubNode.put(application.categoryId,
							categoryName);
					myDeviceSubNode.put(application.dateManufacture,
							dateOfManufacture);
				}
				myDeviceFailure.put(application.data,
						myDeviceSubNode);
			}
			mCursor.close();
			mSQLiteDatabase.close();
			mDataBaseHelper.close();
			Log.i("Selling Devices", myDeviceFailure.toString());
		} catch (SQLException mSQLException) {
			Log.i("mSQLException", mSQLException.getMessage());
		} catch (JSONException e) {
		}
		return myDeviceFailure.toString();
	}
	
	/**
	 * Lists each category of the user except "1", with the nodes of that category whose
	 * MAPPED_STATUS equals mMappedStatus.
	 */
	public static String getNewNodes(Activity mActivity, String mUserId, int mMappedStatus ) {
		StartApplication application=new StartApplication();
		JSONObject myDeviceFailure = LocalJson.getMyDeviceFailure();
		DataBaseHelper mDataBaseHelper = new DataBaseHelper(mActivity);
				
		try {
			mDataBaseHelper.openDataBase();
			SQLiteDatabase mSQLiteDatabase = mDataBaseHelper
					.getReadableDatabase();
			
			Cursor mCursor = mSQLiteDatabase.rawQuery("SELECT * FROM CATEGORY WHERE USER_ID=? ORDER BY CATEGORY_ID",new String[] {mUserId});
						
			JSONArray myDeviceSubNode;
			if (mCursor.getCount() > 0) {
				myDeviceFailure = LocalJson.getMyDeviceSuccess();
				myDeviceSubNode = new JSONArray();
				while (mCursor.moveToNext()) {
					
					String categoryId = mCursor.getString(mCursor.getColumnIndex("CATEGORY_ID"));
					String categoryName = mCursor.getString(mCursor.getColumnIndex("CATEGORY_NAME"));
					JSONObject mJsonObject = new JSONObject();
					// CATEGORY_ID is compared as text, and category "1" never appears in the
					// output. If it is the only category, data is an empty array on the success
					// template.
					if (!categoryId.equals("1")){
				
						mJsonObject.put(application.categoryName,
								categoryName);
						mJsonObject.put(application.categoryId,
								categoryId);						
				
				// This query matches nodes by category and mapped status only. The user id limits
				// which categories are visited, not which nodes are listed.
				Cursor mCursorCount = mSQLiteDatabase.rawQuery("SELECT * FROM NODE WHERE CATEGORY_ID = ? AND MAPPED_STATUS = ?", new String[] {categoryId, String.valueOf(mMappedStatus)});
				
				JSONArray subNodeArray;
				JSONObject nodeDetailObject;
				subNodeArray = new JSONArray();
				
				while (mCursorCount.moveToNext()) {
					
					nodeDetailObject = new JSONObject();
					
					String nodeName = mCursorCount.getString(mCursorCount.getColumnIndex("NODE_NAME"));
					String qrCode = mCursorCount.getString(mCursorCount.getColumnIndex("QR_CODE"));
					String nodeId = mCursorCount.getString(mCursorCount.getColumnIndex("NODE_ID"));
					String dealerName = mCursorCount.getString(mCursorCount.getColumnIndex("DEALER_NAME"));
					String modelName = mCursorCount.getString(mCursorCount.getColumnIndex("MODEL_NAME"));
					String dateOfManufacture = mCursorCount.getString(mCursorCount.getColumnIndex("DATE_OF_MANUFACTURE"));
					String nodeCategoryId = mCursorCount.getString(mCursorCount.getColumnIndex("CATEGORY_ID"));
					
					// Integer.valueOf throws NumberFormatException for a null or non-numeric
					// NODE_ID or CATEGORY_ID. That exception is not one of those caught below, so
					// it reaches the caller.
					nodeDetailObject.put(application.nodeId,
							Integer.valueOf(nodeId));
					nodeDetailObject.put(application.nodeName,
							nodeName);
					nodeDetailObject.put(application.userName,
							dealerName);
					nodeDetailObject.put(application.dateManufacture,
							dateOfManufacture);
					nodeDetailObject.put(application.modelName,
							modelName);
					nodeDetailObject.put(application.categoryId,
							Integer.valueOf(nodeCategoryId));
					nodeDetailObject.put(application.categoryName,
							categoryName);
					nodeDetailObject.put(application.QRCode,
							qrCode);
					
					subNodeArray.put(nodeDetailObject);
				}	
				mCursorCount.close();
				
				mJsonObject.put(application.nodeList,
						subNodeArray);

						myDeviceSubNode.put(mJsonObject);
					}
				}
				myDeviceFailure.put(application.data,
						myDeviceSubNode);
			}
			mCursor.close();
			mSQLiteDatabase.close();
			mDataBaseHelper.close();
			Log.i("New Nodes", myDeviceFailure.toString());
		} catch (SQLException mSQLException) {
			Log.i("mSQLException", mSQLException.getMessage());
		} catch (JSONException e) {
		}
		return myDeviceFailure.toString();
	}
	
	/**
	 * mNodeMappedStatus filters the nodes joined to this controller's mappings. mMappedStatus
	 * filters the nodes listed under each category.
	 */
	public static String getViewNodes(Activity mActivity, String mUserId, String mControllerId, int mMappedStatus, int mNodeMappedStatus) {
		
		// For a controller whose type isn't "OWN", the queries run under the shared user id
		// instead of the caller's. An unset shareUserId reads as "0".
		String mActiveUserId = PreferenceConnector.readString(mActivity,
				"controllerType",
				"OWN");
		if (!mActiveUserId.equals("OWN")) {
			mUserId = PreferenceConnector.readString(mActivity,
					"shareUserId", "0");
		}
		
		
		StartApplication application=new StartApplication();
		JSONObject myDeviceFailure = LocalJson.getMyDeviceFailure();
		DataBaseHelper mDataBaseHelper = new DataBaseHelper(mActivity);
		JSONArray nodeObjectsArray = new JSONArray();
		JSONObject mapNodeObject;
		try {
			mDataBaseHelper.openDataBase();
			SQLiteDatabase mSQLiteDatabase = mDataBaseHelper
					.getReadableDatabase();
			
			// The filter on node.MAPPED_STATUS sits in WHERE, so mapped rows with no matching NODE
			// row drop out despite the LEFT JOIN.
			Cursor mapCursor = mSQLiteDatabase.rawQuery("SELECT * FROM MAPPED_NODE mapNode"
					+ " LEFT JOIN NODE node ON mapNode.USER_ID= node.USER_ID "
					+ " AND mapNode.NODE_ID = node.NODE_ID"
					+ " WHERE mapNode.USER_ID= ? AND mapNode.CONTROLLER_ID = ? AND node.MAPPED_STATUS = ?", new String[]{mUserId, mControllerId, String.valueOf(mNodeMappedStatus)});
			
			
			JSONArray mapNodeArray;
			
			mapNodeArray = new JSONArray();
			
			if (mapCursor.getCount() > 0) {
				myDeviceFailure = LocalJson.getMyDeviceSuccess();
				
				while (mapCursor.moveToNext()) {
				String nodeId = mapCursor.getString(mapCursor.getColumnIndex("NODE_ID"));
				String serialNum = mapCursor.getString(mapCursor.getColumnIndex("SERIAL_NUM"));
				String categoryName = mapCursor.getString(mapCursor.getColumnIndex("CATEGORY_NAME"));
				String nodeName = mapCursor.getString(mapCursor.getColumnIndex("NODE_NAME"));
				String qrCode = mapCursor.getString(mapCursor.getColumnIndex("QR_CODE"));
				String dealerName = mapCursor.getString(mapCursor.getColumnIndex("DEALER_NAME"));
				String modelName = mapCursor.getString(mapCursor.getColumnIndex("MODEL_NAME"));
				String dateOfManufacture = mapCursor.getString(mapCursor.getColumnIndex("DATE_OF_MANUFACTURE"));
				String categoryId = mapCursor.getString(mapCursor.getColumnIndex("CATEGORY_ID"));
				String dealerMobileNumber = mapCursor.getString(mapCursor.getColumnIndex("DEALER_MOBILE_NUMBER"));
				
				mapNodeObject  = new JSONObject();
				
				mapNodeObject.put(application.nodeId,
						Integer.valueOf(nodeId));
				mapNodeObject.put(application.nodeName,
						nodeName);
				mapNodeObject.put(application.userName,
						dealerName);
				mapNodeObject.put(application.dateManufacture,
						dateOfManufacture);
				mapNodeObject.put(application.modelName,
						modelName);
				mapNodeObject.put(application.categoryId,
						Integer.valueOf(categoryId));
				mapNodeObject.put(application.categoryName,
						categoryName);
				mapNodeObject.put(application.controllerId, mControllerId);
				mapNodeObject.put(application.serialNo, serialNum);
				
				mapNodeObject.put(application.QRCode,
						qrCode);
				mapNodeObject.put(application.mobileNumber,
						dealerMobileNumber);
				
				mapNodeArray.put(mapNodeObject);
				
				
				}
				
			}
			
			// The mapped-node block is always the first element of data, even when its list is
			// empty. Category entries follow it.
			JSONObject mappedNodesObject = new JSONObject();		
			mappedNodesObject.put(application.viewMappedNodes, mapNodeArray);		
			nodeObjectsArray.put(mappedNodesObject);
			
			// GROUP BY CATEGORY_NAME yields one row per name. When several categories share a
			// name, SQLite decides which CATEGORY_ID comes back.
			Cursor mCursor = mSQLiteDatabase.rawQuery("SELECT * FROM CATEGORY WHERE USER_ID=? GROUP BY CATEGORY_NAME ORDER BY CATEGORY_ID",new String[] {mUserId});
			
			if (mCursor.getCount() > 0) {
				myDeviceFailure = LocalJson.getMyDeviceSuccess();
				while (mCursor.moveToNext()) {
					
					String categoryId = mCursor.getString(mCursor.getColumnIndex("CATEGORY_ID"));
					String categoryName = mCursor.getString(mCursor.getColumnIndex("CATEGORY_NAME"));
					JSONObject mJsonObject = new JSONObject();
					if (!categoryId.equals("1")){
				
						mJsonObject.put(application.categoryName,
								categoryName);
						mJsonObject.put(application.categoryId,
								categoryId);
						
						// count is always 0 here. The nodes themselves follow under nodeList.
						mJsonObject.put(application.count,
								0);
				
				Cursor mCursorCount = mSQLiteDatabase.rawQuery("SELECT * FROM NODE WHERE CATEGORY_ID = ? AND MAPPED_STATUS = ?", new String[] {categoryId, String.valueOf(mMappedStatus)});
				
				JSONArray subNodeArray;
				JSONObject nodeDetailObject;
				subNodeArray = new JSONArray();
				
				while (mCursorCount.moveToNext()) {
					
					nodeDetailObject = new JSONObject();
					
					String nodeName = mCursorCount.getString(mCursorCount.getColumnIndex("NODE_NAME"));
					String qrCode = mCursorCount.getString(mCursorCount.getColumnIndex("QR_CODE"));
					String nodeId = mCursorCount.getString(mCursorCount.getColumnIndex("NODE_ID"));
					String dealerName = mCursorCount.getString(mCursorCount.getColumnIndex("DEALER_NAME"));
					String modelName = mCursorCount.getString(mCursorCount.getColumnIndex("MODEL_NAME"));
					String dateOfManufacture = mCursorCount.getString(mCursorCount.getColumnIndex("DATE_OF_MANUFACTURE"));
					String nodeCategoryId = mCursorCount.getString(mCursorCount.getColumnIndex("CATEGORY_ID"));
					String dealerMobileNumber = mCursorCount.getString(mCursorCount.getColumnIndex("DEALER_MOBILE_NUMBER"));
					
					nodeDetailObject.put(application.nodeId,
							Integer.valueOf(nodeId));
					nodeDetailObject.put(application.nodeName,
							nodeName);
					nodeDetailObject.put(application.userName,
							dealerName);
					nodeDetailObject.put(application.dateManufacture,
							dateOfManufacture);
					nodeDetailObject.put(application.modelName,
							modelName);
					nodeDetailObject.put(application.categoryId,
							Integer.valueOf(nodeCategoryId));
					nodeDetailObject.put(application.categoryName,
							categoryName);
					nodeDetailObject.put(application.QRCode,
							qrCode);
					nodeDetailObject.put(application.mobileNumber,
							dealerMobileNumber);
					
					subNodeArray.put(nodeDetailObject);
				}	
				mCursorCount.close();
				
				mJsonObject.put(application.nodeList,
						subNodeArray);
						
						nodeObjectsArray.put(mJsonObject);
						
						
					}
				}
			}
			// data is written even when both queries returned nothing. In that case the failure
			// template still carries the one mapped-node block.
			myDeviceFailure.put(application.data,
					nodeObjectsArray);
			mCursor.close();
			
			mSQLiteDatabase.close();
			mDataBaseHelper.close();
			Log.i("View Nodes", myDeviceFailure.toString());
		} catch (SQLException mSQLException) {
			Log.i("mSQLException", mSQLException.getMessage());
		} catch (JSONException e) {
		}
		return myDeviceFailure.toString();
	}

	
	/**
	 * Returns one node's details for the given user. The category name comes from the joined
	 * CATEGORY row.
	 */
	public static String getNodeDetails(Activity mActivity, String mUserId, String nodeId) {
		StartApplication application=new StartApplication();
		JSONObject myDeviceFailure = LocalJson.getMyDeviceFailure();
		DataBaseHelper mDataBaseHelper = new DataBaseHelper(mActivity);
		
		try {
			mDataBaseHelper.openDataBase();
			SQLiteDatabase mSQLiteDatabase = mDataBaseHelper
					.getReadableDatabase();
			// The INNER JOIN leaves out a node whose CATEGORY_ID has no CATEGORY row, which gives
			// the failure reply. If several rows match, each one replaces data, so the last row
			// wins.
			Cursor mCursor = mSQLiteDatabase.rawQuery("SELECT * FROM NODE node"
					+ " INNER JOIN CATEGORY category ON node.CATEGORY_ID =category.CATEGORY_ID "
					+ " WHERE node.USER_ID = ? AND node.NODE_ID = ?", new String[]{mUserId, nodeId});
	
			JSONObject nodeDetailObject;
			
			while (mCursor.moveToNext()) {
				
				myDeviceFailure = LocalJson.getMyDeviceSuccess();
				
				nodeDetailObject = new JSONObject();				
				
				String nodeName = mCursor.getString(mCursor.getColumnIndex("NODE_NAME"));
				String qrCode = mCursor.getString(mCursor.getColumnIndex("QR_CODE"));
				String dealerName = mCursor.getString(mCursor.getColumnIndex("DEALER_NAME"));
				String modelName = mCursor.getString(mCursor.getColumnIndex("MODEL_NAME"));
				String dateOfManufacture = mCursor.getString(mCursor.getColumnIndex("DATE_OF_MANUFACTURE"));
				String categoryId = mCursor.getString(mCursor.getColumnIndex("CATEGORY_ID"));
				String categoryName = mCursor.getString(mCursor.getColumnIndex("CATEGORY_NAME"));
				String dealerMobileNumber = mCursor.getString(mCursor.getColumnIndex("DEALER_MOBILE_NUMBER"));
				
				
				
				nodeDetailObject.put(application.nodeName,
						nodeName);
				nodeDetailObject.put(application.modelName,
						modelName);
				nodeDetailObject.put(application.categoryName,
						categoryName);
				nodeDetailObject.put(application.dateManufacture,
						dateOfManufacture);
				nodeDetailObject.put(application.dealerName,
						dealerName);
				nodeDetailObject.put(application.mobileNumber,
						dealerMobileNumber);
				nodeDetailObject.put(application.categoryId,
						Integer.valueOf(categoryId));
				nodeDetailObject.put(application.QRCode,
						qrCode);					
				
				myDeviceFailure.put(application.data,
						nodeDetailObject);
			}
			
			mCursor.close();
			mSQLiteDatabase.close();
			mDataBaseHelper.close();
			Log.i("GET NodeDetails", myDeviceFailure.toString());
		 
		} catch (SQLException mSQLException) {
			Log.i("mSQLException", mSQLException.getMessage());
		} catch (JSONException e) {
		}
		return myDeviceFailure.toString();
	}
	
	/**
	 * Returns one node as mapped to a controller. The lookup uses the shared user id when the
	 * controller type is not "OWN".
	 */
	public static String getMappedNodeDetails(Activity mActivity, String mUserId, String mControllerId, String nodeId) {
		String mActiveUserId = PreferenceConnector.readString(mActivity,
				"controllerType",
				"OWN");
		if (!mActiveUserId.equals("OWN")) {
			mUserId = PreferenceConnector.readString(mActivity,
					"shareUserId", "0");
		}
		StartApplication application=new StartApplication();
		JSONObject myDeviceFailure = LocalJson.getMyDeviceFailure();
		DataBaseHelper mDataBaseHelper = new DataBaseHelper(mActivity);
		
		try {
			mDataBaseHelper.openDataBase();
			SQLiteDatabase mSQLiteDatabase = mDataBaseHelper
					.getReadableDatabase();
			// Rows are narrowed by the mapping's user, controller and node. NODE is joined on
			// NODE_ID alone.
			Cursor mCursor = mSQLiteDatabase.rawQuery("SELECT * FROM MAPPED_NODE mapnode"
					+ " INNER JOIN NODE node ON node.NODE_ID = mapnode.NODE_ID "
					+ " WHERE mapnode.USER_ID = ? AND mapnode.CONTROLLER_ID = ? AND mapnode.NODE_ID = ?", new String[]{mUserId, mControllerId, nodeId});	

			JSONObject nodeDetailObject;
			
			while (mCursor.moveToNext()) {
				
				
				myDeviceFailure = LocalJson.getMyDeviceSuccess();
				
				nodeDetailObject = new JSONObject();
								
				String nodeName = mCursor.getString(mCursor.getColumnIndex("NODE_NAME"));
				String qrCodeResult = mCursor.getString(mCursor.getColumnIndex("QR_CODE"));
				String dealerName = mCursor.getString(mCursor.getColumnIndex("DEALER_NAME"));
				String modelName = mCursor.getString(mCursor.getColumnIndex("MODEL_NAME"));
				String dateOfManufacture = mCursor.getString(mCursor.getColumnIndex("DATE_OF_MANUFACTURE"));				
				String categoryName = mCursor.getString(mCursor.getColumnIndex("CATEGORY_NAME"));
				String dealerMobileNumber = mCursor.getString(mCursor.getColumnIndex("DEALER_MOBILE_NUMBER"));
				String serialNum = mCursor.getString(mCursor.getColumnIndex("SERIAL_NUM"));				
				
				
				nodeDetailObject.put(application.QRCode,
						qrCodeResult);	
				nodeDetailObject.put(application.modelName,
						modelName);
				nodeDetailObject.put(application.dateManufacture,
						dateOfManufacture);				
				nodeDetailObject.put(application.userName,
						dealerName);
				nodeDetailObject.put(application.mobileNumber,
						dealerMobileNumber);				
				nodeDetailObject.put(application.categoryName,
						categoryName);
				nodeDetailObject.put(application.nodeName,
						nodeName);
				nodeDetailObject.put(application.serialNo,
						serialNum);				
				
				// The single detail object is wrapped in a one-element array, whereas
				// getNodeDetails puts the object itself under data.
				JSONArray mNodeDetailsArray = new JSONArray();
				mNodeDetailsArray.put(0, nodeDetailObject);
				
				
				
				myDeviceFailure.put(application.data,	
						mNodeDetailsArray);						
			}
			
			mCursor.close();
			mSQLiteDatabase.close();
			mDataBaseHelper.close();
			Log.i("GET NodeDetails", myDeviceFailure.toString());
		 
		} catch (SQLException mSQLException) {
			Log.i("mSQLException", mSQLException.getMessage());
		} catch (JSONException e) {
		}
		return myDeviceFailure.toString();
	}
	
	/**
	 * Builds one entry per program with its grouped zones, then appends the common-settings entry.
	 * The lookup uses the shared user id when the controller type is not "OWN".
	 */
	public static String getPrograms(Activity mActivity, String mUserId, String mControllerId) {
		
		String mActiveUserId = PreferenceConnector.readString(mActivity,
				"controllerType",
				"OWN");
		if (!mActiveUserId.equals("OWN")) {
			mUserId = PreferenceConnector.readString(mActivity,
					"shareUserId", "0");
		}
		
		
		StartApplication application=new StartApplication();
		JSONObject myDeviceFailure = LocalJson.getMyDeviceFailure();
		DataBaseHelper mDataBaseHelper = new DataBaseHelper(mActivity);
		JSONArray programAllList = new JSONArray();
		try {
			mDataBaseHelper.openDataBase();
			SQLiteDatabase mSQLiteDatabase = mDataBaseHelper
					.getReadableDatabase();
			
			Cursor mapCursor = mSQLiteDatabase.rawQuery("SELECT * FROM MAPPED_NODE  WHERE USER_ID= ? AND CONTROLLER_ID = ?", new String[]{mUserId, mControllerId});
			
			// Programs are listed only for a controller with at least one mapped node. Otherwise
			// the failure template is returned without data.
			if (mapCursor.getCount() > 0) {
				
				// user-defined program names, falling back to the default names
				Cursor mCursor = mSQLiteDatabase.rawQuery("SELECT pgm.PROGRAM_ID AS programId, pgm.PROGRAM_NAME AS programNameDefault, IFNULL(usrPgmName.PROGRAM_NAME,'') AS programName FROM PROGRAMS pgm" +
						" LEFT JOIN USER_PROGRAM_NAME usrPgmName ON usrPgmName.PROGRAM_ID = pgm.PROGRAM_ID AND usrPgmName.USER_ID = ?" +
						" AND usrPgmName.CONTROLLER_ID = ?", new String[]{mUserId, mControllerId});
				
				if (mCursor.getCount() > 0) {
					myDeviceFailure = LocalJson.getMyDeviceSuccess();
					JSONArray zoneListArray = new JSONArray();
					
					while (mCursor.moveToNext()) {
					
					JSONObject programDetailObject = new JSONObject();	
					
					String programId = mCursor.getString(mCursor.getColumnIndex("programId"));
					String programName = mCursor.getString(mCursor.getColumnIndex("programName"));
					
					
					// IFNULL turns a missing user name into '', so this check covers both cases:
					// no USER_PROGRAM_NAME row, and a stored empty name. For example, program 3
					// with no override shows its PROGRAMS name.
					if(programName.equals("")){
						programName = mCursor.getString(mCursor.getColumnIndex("programNameDefault"));
					}
					
					
					// GROUP BY ZONE_NAME keeps one row per zone name. Its ZONE_ID and NODE_ID come
					// from whichever grouped row SQLite picks.
					Cursor groupZoneCursor = mSQLiteDatabase.rawQuery("SELECT * FROM USER_PROGRAM WHERE PROGRAM_ID = ? AND USER_ID = ? AND CONTROLLER_ID = ? GROUP BY ZONE_NAME ", new String[]{programId, mUserId, mControllerId});						
					
					programDetailObject.put(application.programId, Integer.valueOf(programId));
					programDetailObject.put(application.programName, programName);
					
					zoneListArray = new JSONArray();					
					
					while (groupZoneCursor.moveToNext()) {						
						JSONObject groupDetailObject = new JSONObject();					
						
						String zoneId = groupZoneCursor.getString(groupZoneCursor.getColumnIndex("ZONE_ID"));
						String zoneName = groupZoneCursor.getString(groupZoneCursor.getColumnIndex("ZONE_NAME"));
						String nodeId = groupZoneCursor.getString(groupZoneCursor.getColumnIndex("NODE_ID"));
						
						
						groupDetailObject.put(application.nodeId, Integer.valueOf(nodeId));						
						groupDetailObject.put(application.zoneName, zoneName);	
						groupDetailObject.put(application.zoneId, Integer.valueOf(zoneId));
						
						zoneListArray.put(groupDetailObject);
						
					}	
					groupZoneCursor.close();
					programDetailObject.put(application.zoneList, zoneListArray);
					
					programAllList.put(programDetailObject);
					
					}
					
					// common settings entry carries the zone list of the last program
					JSONObject commonZoneListObject = new JSONObject();
					// Program id 0 marks the common-settings entry. It is appended after all real
					// programs under the fixed key "COMMON ID SETTINGS".
					commonZoneListObject.put(application.programId, 0);
					commonZoneListObject.put(application.zoneList, zoneListArray);
					
					JSONObject commonZoneListSettingsObject = new JSONObject();
					commonZoneListSettingsObject.put("COMMON ID SETTINGS", commonZoneListObject);
					programAllList.put(commonZoneListSettingsObject);
					
				}
				// If the controller has mapped nodes but the program query returns no rows, data
				// is an empty array on the failure template.
				myDeviceFailure.put(application.data,
						programAllList);
				mCursor.close();
				}
			
			mSQLiteDatabase.close();
			mDataBaseHelper.close();
			Log.i("View Programs", myDeviceFailure.toString());
		} catch (SQLException mSQLException) {
			Log.i("mSQLException", mSQLException.getMessage());
		} catch (JSONException e) {
		}
		return myDeviceFailure.toString();
	}

	

/**
 * Static helpers that each build their own DataBaseHelper, open it, run their queries and return
 * the result as a JSON string. The result starts from the LocalJson failure or success template.
 */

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


/**
 * Static helpers over the local SQLite store. Each call builds its own DataBaseHelper, opens it,
 * and closes both the database and the helper before returning, so no connection is kept between
 * calls. SQL errors are caught and become a default result: the failure JSON, an empty list, or
 * false.
 */

	/**
	 * Builds the JSON for one controller. The result starts as the failure JSON and becomes the
	 * success JSON only when at least one CONTROLLER row matches controllerId.
	 */
	public static String getMyViewControllerDetails(Activity activity, String controllerId){
		JSONObject controllerDetailsJson = LocalJson.getMyDeviceFailure();
		DataBaseHelper mDataBaseHelper = new DataBaseHelper(activity);
		StartApplication mStartApplication = new StartApplication();
		try {

			mDataBaseHelper.openDataBase();

			SQLiteDatabase mDataBase = mDataBaseHelper.getReadableDatabase();

			Cursor mCursor1 = mDataBase.rawQuery("SELECT * FROM CONTROLLER WHERE CONTROLLER_ID=?",
					new String[]{controllerId});

			// If a JSONException is thrown after this point, the success object is returned
			// without its data entry.
			if(mCursor1.getCount() > 0){
				JSONObject mData = new JSONObject();
				controllerDetailsJson = LocalJson.getMyDeviceSuccess();

				// This starts with the controller's own GROUP_NAME column. A GROUPS row whose
				// GROUP_ID equals the controller's GROUP_ID replaces it. For example, a controller
				// in group 2 with groups 1 "A", 2 "B" and 3 "C" reports "B".
				String mGroupName = "";
				// controllerDetails and groupDetails are plain keys on mData, so when several rows
				// match, the last row's values are the ones returned.
				while(mCursor1.moveToNext()){
					JSONObject mUserData  = new JSONObject();

					String mControllerName = mCursor1.getString(mCursor1.getColumnIndex("CONTROLLER_NAME"));
					mGroupName = mCursor1.getString(mCursor1.getColumnIndex("GROUP_NAME"));
					String mControllerQrCode = mCursor1.getString(mCursor1.getColumnIndex("QRCODE"));
					String mSimNumber = mCursor1.getString(mCursor1.getColumnIndex("SIM_NUMBER"));
					String mCountryCode = mCursor1.getString(mCursor1.getColumnIndex("COUNTRY_CODE"));
					String mOperationMode = mCursor1.getString(mCursor1.getColumnIndex("OPERATION_MODE"));
					String mModelNo = mCursor1.getString(mCursor1.getColumnIndex("MODEL_NUMBER"));
					String mDateOfManufacture = mCursor1.getString(mCursor1.getColumnIndex("DATE_OF_MANUFACTURE"));
					String mServiceDealerId = mCursor1.getString(mCursor1.getColumnIndex("DEALER_ID"));
					String mServiceDealerName = mCursor1.getString(mCursor1.getColumnIndex("DEALER_NAME"));
					String mServiceDealerMobile = mCursor1.getString(mCursor1.getColumnIndex("DEALER_MOLBIE_NO"));
					String mManualStatus = mCursor1.getString(mCursor1.getColumnIndex("MOTOR_ON_OFF"));
					String mDndStatus = mCursor1.getString(mCursor1.getColumnIndex("DND_ON_OFF"));
					String mCctvNo = mCursor1.getString(mCursor1.getColumnIndex("CCTV"));
					String mCctvFlag = mCursor1.getString(mCursor1.getColumnIndex("CCTV_FLAG"));
					String mGprsMode = mCursor1.getString(mCursor1.getColumnIndex("GPRS_MODE"));
					String mApIpAddress = mCursor1.getString(mCursor1.getColumnIndex("WAP_IP"));
					String mApPort = mCursor1.getString(mCursor1.getColumnIndex("WAP_PORT"));
					String mLanIpAddress = mCursor1.getString(mCursor1.getColumnIndex("WPS_IP"));
					String mLanPort = mCursor1.getString(mCursor1.getColumnIndex("WPS_PORT"));
					int mUserGroupId = mCursor1.getInt(mCursor1.getColumnIndex("GROUP_ID"));
					String mUserId = mCursor1.getString(mCursor1.getColumnIndex("USER_ID"));
					String mProductId = mCursor1.getString(mCursor1.getColumnIndex("PRODUCT_ID"));
					String mAppSms = mCursor1.getString(mCursor1.getColumnIndex("APP_SMS_MODE"));
					String mControllerFlag = mCursor1.getString(mCursor1.getColumnIndex("CONTROLLER_STATE"));

					// The group list covers every group of the controller's owner, sorted by name,
					// and not only the controller's own group. With three groups, groupDetails
					// holds three entries.
					Cursor mCursor2 = mDataBase.rawQuery("SELECT * FROM GROUPS where USER_ID = ? ORDER BY GROUP_NAME ASC",
							new String[]{String.valueOf(mUserId)});
					JSONArray mGroupData  = new JSONArray();

					if(mCursor2.getCount() > 0) {
						while (mCursor2.moveToNext()) {

							String mGroupId = mCursor2.getString(mCursor2.getColumnIndex("GROUP_ID"));
							String mGroupDetailsName = mCursor2.getString(mCursor2.getColumnIndex("GROUP_NAME"));

							// A GROUP_ID that is not numeric throws NumberFormatException. That is
							// not caught here and escapes the method.
							if(mUserGroupId == Integer.valueOf(mGroupId))
								mGroupName = mGroupDetailsName;

							JSONObject mAddGroupData = new JSONObject();
							mAddGroupData.put(mStartApplication.userGroupId, Integer.valueOf(mGroupId));
							// USER_ID must parse as an integer here, while userId below is written
							// as the raw string.
							mAddGroupData.put(mStartApplication.userId, Integer.valueOf(mUserId));
							mAddGroupData.put(mStartApplication.groupName, mGroupDetailsName);
							mGroupData.put(mAddGroupData);

						}

					}
					mCursor2.close();
					mUserData.put(mStartApplication.simNumber, mSimNumber);
					mUserData.put(mStartApplication.deviceName, mControllerName);
					mUserData.put(mStartApplication.mobileCountryCode, mCountryCode);
					mUserData.put(mStartApplication.serviceDealerId, 1);
					mUserData.put(mStartApplication.manualStatus, mManualStatus);
					mUserData.put(mStartApplication.dndStatus, mDndStatus);
					mUserData.put(mStartApplication.serviceDealerName, mServiceDealerName);
					mUserData.put(mStartApplication.serviceDealerMobileNumber, mServiceDealerMobile);
					mUserData.put(mStartApplication.deviceId, mControllerQrCode);
					mUserData.put(mStartApplication.productDesc, "controller");
					mUserData.put(mStartApplication.dateOfManufacture, mDateOfManufacture);
					mUserData.put(mStartApplication.modelName, mModelNo);
					mUserData.put(mStartApplication.productId, mProductId);
					mUserData.put(mStartApplication.userId, mUserId);
					mUserData.put(mStartApplication.categoryName, "Controllers");
					mUserData.put(mStartApplication.operationMode, mOperationMode);
					mUserData.put(mStartApplication.gprsMode, mGprsMode);
					mUserData.put(mStartApplication.mobCctv, mCctvNo);
					mUserData.put(mStartApplication.cctvStatusFlag, mCctvFlag);
					mUserData.put(mStartApplication.wapIp, mApIpAddress);
					mUserData.put(mStartApplication.wapPort, mApPort);
					mUserData.put(mStartApplication.wpsIp, mLanIpAddress);
					mUserData.put(mStartApplication.wpsPort, mLanPort);
					mUserData.put(mStartApplication.ctrlStatusFlag, mControllerFlag);
					mUserData.put(mStartApplication.groupName, mGroupName);
					mUserData.put(mStartApplication.groupId, mUserGroupId);
					mUserData.put(mStartApplication.dealerId, mServiceDealerId);
					// controllerId must be numeric. A non-numeric value throws
					// NumberFormatException out of the method instead of returning the failure
					// JSON.
					mUserData.put(mStartApplication.userDeviceId, Integer.valueOf(controllerId));
					mUserData.put(mStartApplication.customerName, mServiceDealerName);
					mUserData.put(mStartApplication.appSmsMode, mAppSms);
					mUserData.put(mStartApplication.cutomerNumber, mServiceDealerMobile);
					mData.put(mStartApplication.groupDetails, mGroupData);

					mData.put(mStartApplication.controllerDetails, mUserData);
				}

				controllerDetailsJson.put(mStartApplication.data, mData);

			}

			mCursor1.close();
			mDataBase.close();
			mDataBaseHelper.close();
			Log.i("Controller Details", controllerDetailsJson.toString());
		} catch (SQLException mSQLException) {
			Log.i("mSQLException", mSQLException.getMessage());
		} catch (JSONException mJSONException) {
			mJSONException.printStackTrace();
		}
		return controllerDetailsJson.toString();
	}

	/**
	 * Lists the group names of a user's controllers. Because of the INNER JOIN, a controller whose
	 * GROUP_ID has no GROUPS row is left out. If none match, the failure JSON is returned.
	 */
	public static String getMyControllerList(Activity activity, String userId, String groupId){
		JSONObject controllerListJson = LocalJson.getMyDeviceFailure();
		DataBaseHelper mDataBaseHelper = new DataBaseHelper(activity);
		StartApplication mStartApplication = new StartApplication();
		try {

			mDataBaseHelper.openDataBase();

			SQLiteDatabase mDataBase = mDataBaseHelper.getReadableDatabase();

			Cursor mCursor1 = mDataBase.rawQuery("SELECT * FROM CONTROLLER controller INNER JOIN GROUPS groups ON " +
					"controller.GROUP_ID = groups.GROUP_ID WHERE controller.USER_ID=?",
					new String[]{userId});

			if(mCursor1.getCount() > 0){

				controllerListJson = LocalJson.getMyDeviceSuccess();
				JSONArray mData = new JSONArray();
				while(mCursor1.moveToNext()){
					JSONObject mUserData  = new JSONObject();

					String mGroupName = mCursor1.getString(mCursor1.getColumnIndex("GROUP_NAME"));
					// The groupId argument is copied unchanged into every entry. The query does
					// not filter on it.
					mUserData.put(mStartApplication.userGroupId, groupId);
					// userId must be numeric, or NumberFormatException escapes the method.
					mUserData.put(mStartApplication.userId, Integer.valueOf(userId));
					mUserData.put(mStartApplication.groupName, mGroupName);
					mData.put(mUserData);

				}

				controllerListJson.put(mStartApplication.data, mData);

			}

			mCursor1.close();
			mDataBase.close();
			mDataBaseHelper.close();
			Log.i("Controller Details", controllerListJson.toString());
		} catch (SQLException mSQLException) {
			Log.i("mSQLException", mSQLException.getMessage());
		} catch (JSONException mJSONException) {
		}
		return controllerListJson.toString();
	}

	/**
	 * Returns one entry per USER_PHONENUMBER row of the user, in cursor order. It returns an empty
	 * list, never null, when there are no rows or a SQLException occurs.
	 */
	public static ArrayList<AlternatePhoneNumber> getAlternatePhoneNumber(Activity activity, String userId){
		DataBaseHelper mDataBaseHelper = new DataBaseHelper(activity);
		ArrayList<AlternatePhoneNumber> mArrayList = new ArrayList<>();
		try {

			mDataBaseHelper.openDataBase();

			SQLiteDatabase mDataBase = mDataBaseHelper.getReadableDatabase();

			Cursor mCursor1 = mDataBase.rawQuery(
					"Select * from USER_PHONENUMBER where USER_ID=?", new String[]{String.valueOf(userId)});

			if (mCursor1.getCount() > 0) {
				while (mCursor1.moveToNext()) {

					String mNumber  = mCursor1.getString(mCursor1.getColumnIndex("USER_PHONENUM"));
					mArrayList.add(new AlternatePhoneNumber(mNumber));

				}

			}
			mCursor1.close();
			mDataBase.close();
			mDataBaseHelper.close();
			Log.i("Addtinonal Number", mArrayList.toString());
		}catch (SQLException mSQLException) {
		}

		return mArrayList;

	}

	/**
	 * Each USER_REGISTRATION row for the user becomes one Register, built from the columns read
	 * below. It returns an empty list when nothing matches or the query fails.
	 */
	public static ArrayList<Register> getEditProfileDetails(Activity activity, String userId){
		DataBaseHelper mDataBaseHelper = new DataBaseHelper(activity);
		ArrayList<Register> mArrayList = new ArrayList<>();
		try {

			mDataBaseHelper.openDataBase();

			SQLiteDatabase mDataBase = mDataBaseHelper.getReadableDatabase();

			Cursor mCursor1 = mDataBase.rawQuery(
					"Select * from USER_REGISTRATION where USER_ID=?", new String[]{String.valueOf(userId)});

			if (mCursor1.getCount() > 0) {
				while (mCursor1.moveToNext()) {

					String mCountryCode  = mCursor1.getString(mCursor1.getColumnIndex("MOBILE_COUNTRY_CODE"));
					String mMobileNumber = mCursor1.getString(mCursor1.getColumnIndex("MOBILE_NUMBER"));
					String mUserName = mCursor1.getString(mCursor1.getColumnIndex("USER_NAME"));
					String mUserType = mCursor1.getString(mCursor1.getColumnIndex("USER_TYPE"));
					String mUserLanguage = mCursor1.getString(mCursor1.getColumnIndex("USER_LANGUAGE"));
					String mUserAddress1 = mCursor1.getString(mCursor1.getColumnIndex("USER_ADDRESS1"));
					String mUserAddress2 = mCursor1.getString(mCursor1.getColumnIndex("USER_ADDRESS2"));
					String mUserTown = mCursor1.getString(mCursor1.getColumnIndex("USER_TOWN"));
					String mUserVillage = mCursor1.getString(mCursor1.getColumnIndex("USER_VILLAGE"));
					String mCountry = mCursor1.getString(mCursor1.getColumnIndex("USER_COUNTRY"));
					String mState = mCursor1.getString(mCursor1.getColumnIndex("USER_STATE"));
					String mCity = mCursor1.getString(mCursor1.getColumnIndex("USER_CITY"));
					String mPinCode = mCursor1.getString(mCursor1.getColumnIndex("USER_PINCODE"));
					String mEmail = mCursor1.getString(mCursor1.getColumnIndex("USER_EMAIL"));
					String mPassword = mCursor1.getString(mCursor1.getColumnIndex("PASSWORD"));
					// The constructor argument order must match Register's parameter order. All of
					// these are strings, so a swapped pair still compiles.
					mArrayList.add(new Register(mCountryCode, mMobileNumber, mUserName, mUserType, mUserLanguage, mUserAddress1,
							mUserAddress2, mUserTown, mUserVillage, mCountry, mState,
							mCity, mPinCode, mEmail, mPassword));

				}

			}
			mCursor1.close();
			mDataBase.close();
			mDataBaseHelper.close();
			Log.i("Register details", mArrayList.toString());
		}catch (SQLException mSQLException) {
		}

		return mArrayList;

	}

	/**
	 * Rewrites the CATEGORY row matched by both CATEGORY_ID and USER_ID. Both ids must be numeric
	 * for the Integer.valueOf calls, or NumberFormatException escapes.
	 */
	public static Boolean updateCategory(Activity activity, String userId, String categoryId, String categoryName){
		DataBaseHelper mDataBaseHelper = new DataBaseHelper(activity);
		Boolean mCategory = false;
		try {

			mDataBaseHelper.openDataBase();

			SQLiteDatabase mDataBase = mDataBaseHelper.getReadableDatabase();

			ContentValues mContentValues = new ContentValues();
			mContentValues.put("CATEGORY_ID", Integer.valueOf(categoryId));
			mContentValues.put("USER_ID", Integer.valueOf(userId));
			mContentValues.put("CATEGORY_NAME", categoryName);
			mContentValues.put("ACTIVE", 1);
			mContentValues.put("CREATE_TS", System.currentTimeMillis());
			mContentValues.put("MODIFY_TS", System.currentTimeMillis());

			long mCursor1 = mDataBase.update("CATEGORY",mContentValues, "CATEGORY_ID=? AND USER_ID=?",
					new String[]{categoryId, userId});


			if (mCursor1 > -1)
				mCategory = true;
			Log.i("Update Category", mCategory +"");

			mDataBase.close();
			mDataBaseHelper.close();

		}catch (SQLException mSQLException) {
		}

		return mCategory;
	}

	/**
	 * Inserts a new CATEGORY row marked active, with the create and modify times both set to now.
	 */
	public static Boolean addCategory(Activity activity, String userId, String categoryId, String categoryName){
		DataBaseHelper mDataBaseHelper = new DataBaseHelper(activity);
		Boolean mCategory = false;
		try {

			mDataBaseHelper.openDataBase();

			SQLiteDatabase mDataBase = mDataBaseHelper.getReadableDatabase();

			ContentValues mContentValues = new ContentValues();
			mContentValues.put("CATEGORY_ID", Integer.valueOf(categoryId));
			mContentValues.put("USER_ID", Integer.valueOf(userId));
			mContentValues.put("CATEGORY_NAME", categoryName);
			mContentValues.put("ACTIVE", 1);
			mContentValues.put("CREATE_TS", System.currentTimeMillis());
			mContentValues.put("MODIFY_TS", System.currentTimeMillis());

			// insert reports failure by returning -1 rather than throwing. This happens, for
			// example, when the table rejects the row, and that -1 is what turns the result to
			// false.
			long mCursor1 = mDataBase.insert("CATEGORY",null,mContentValues);


			if (mCursor1 > -1)
				mCategory = true;
			Log.i("Add Category", mCategory +"");

			mDataBase.close();
			mDataBaseHelper.close();

		}catch (SQLException mSQLException) {
		}

		return mCategory;
	}

	/**
	 * Inserts a SELLING_DEVICES row. categoryId, userId, productId and modelId must all be
	 * numeric.
	 */
	public static Boolean addCategoryDevices(Activity activity, String userId, String categoryId, String productId, String modelId,
											 String qrCode, String modelName){
		DataBaseHelper mDataBaseHelper = new DataBaseHelper(activity);
		Boolean mCategory = false;
		try {

			mDataBaseHelper.openDataBase();

			SQLiteDatabase mDataBase = mDataBaseHelper.getReadableDatabase();

			ContentValues mContentValues = new ContentValues();
			mContentValues.put("CATEGORY_ID", Integer.valueOf(categoryId));
			mContentValues.put("USER_ID", Integer.valueOf(userId));
			mContentValues.put("PRODUCT_ID", Integer.valueOf(productId));
			mContentValues.put("QR_CODE", qrCode);
			mContentValues.put("MODEL_ID", Integer.valueOf(modelId));
			mContentValues.put("MODEL_NAME", modelName);
			mContentValues.put("ACTIVE", 1);
			mContentValues.put("CREATE_TS", System.currentTimeMillis());
			mContentValues.put("MODIFY_TS", System.currentTimeMillis());

			long mCursor1 = mDataBase.insert("SELLING_DEVICES",null,mContentValues);
			
			
			
			if (mCursor1 > -1)
				mCategory = true;
			Log.i("Add Selling Devices", mCategory +"");
			
			mDataBase.close();
			mDataBaseHelper.close();

		}catch (SQLException mSQLException) {
		}

		return mCategory;
	}

	/**
	 * Inserts a NODE row. DEALER_ID is always stored as 0, and isMapped is stored as
	 * MAPPED_STATUS.
	 */
	public static Boolean addNode(Activity activity, String userId, String nodeId, String categoryId, String nodeName, String qrCode,
								  String dealerName, String dealerMobileNumber, String modelName, String dateOfManufacture, int isMapped){
		DataBaseHelper mDataBaseHelper = new DataBaseHelper(activity);
		Boolean mNode = false;
		try {
			// Shared controllers are stored under the sharing user's id
			String controllerType = PreferenceConnector.readString(activity,"controllerType","OWN");
			if(!controllerType.equals("OWN")){
				// If no sharing user is stored, the row is written under user id "0".
				userId = PreferenceConnector.readString(activity,"shareUserId","0");
			}

			mDataBaseHelper.openDataBase();

			SQLiteDatabase mDataBase = mDataBaseHelper.getReadableDatabase();

			ContentValues mContentValues = new ContentValues();
			mContentValues.put("NODE_ID", Integer.valueOf(nodeId));
			mContentValues.put("USER_ID", Integer.valueOf(userId));
			mContentValues.put("CATEGORY_ID", Integer.valueOf(categoryId));
			mContentValues.put("NODE_NAME", nodeName);
			mContentValues.put("QR_CODE", qrCode);
			mContentValues.put("DEALER_ID", Integer.valueOf(0));
			mContentValues.put("DEALER_NAME", dealerName);
			mContentValues.put("DEALER_MOBILE_NUMBER", dealerMobileNumber);
			mContentValues.put("DATE_OF_MANUFACTURE", dateOfManufacture);
			mContentValues.put("MODEL_NAME", modelName);
			mContentValues.put("MAPPED_STATUS", isMapped);
			mContentValues.put("ACTIVE", 1);
			mContentValues.put("CREATE_TS", System.currentTimeMillis());
			mContentValues.put("MODIFY_TS", System.currentTimeMillis());

			long mCursor1 = mDataBase.insert("NODE",null,mContentValues);

			if (mCursor1 > -1)
				mNode = true;
			Log.i("Add Node", mNode +"");

			mDataBase.close();
			mDataBaseHelper.close();

		}catch (SQLException mSQLException) {
		}

		return mNode;
	}

	/**
	 * Unlike addNode, this uses the caller's userId as given, with no shared-controller
	 * substitution. Only rows matching both USER_ID and NODE_ID are removed.
	 */
	public static Boolean deleteNode(Activity activity, String userId, String nodeId){
		DataBaseHelper mDataBaseHelper = new DataBaseHelper(activity);
		Boolean mNode = false;
		try {

			mDataBaseHelper.openDataBase();

			SQLiteDatabase mDataBase = mDataBaseHelper.getReadableDatabase();

			long mCursor1	= mDataBase.delete("NODE",
					"USER_ID = ? AND NODE_ID = ? ",
					new String[]{userId,nodeId});

			if (mCursor1 > -1)
				mNode = true;

			mDataBase.close();
			mDataBaseHelper.close();
			Log.i("deleteNode", mNode +"");

		}catch (SQLException mSQLException) {
		}

		return mNode;
	}

	/**
	 * Collects the USER_PHNUM_ID of every phone number row of the user, as strings in cursor
	 * order. It returns an empty list when there are none.
	 */
	public static ArrayList<String> getPhoneNumberId(Activity activity, String userId, String mobileNumber){
		ArrayList<String> mPhoneNumberId = new ArrayList<>();
		DataBaseHelper mDataBaseHelper = new DataBaseHelper(activity);
		try {
			mDataBaseHelper.openDataBase();

			SQLiteDatabase mDataBase = mDataBaseHelper.getReadableDatabase();

			Cursor mCursor = mDataBase.rawQuery(
					"Select * from USER_PHONENUMBER where USER_ID=?", new String[]{String.valueOf(userId)});
			Log.i("mCursor=", ""+ mCursor.getCount());

			if (mCursor.getCount() > 0) {
				for (int i = 0; i < mCursor.getCount(); i++) {

					mCursor.moveToPosition(i);
					int mUserPhoneNumberId = mCursor.getInt(mCursor.getColumnIndex("USER_PHNUM_ID"));
					System.out.println("mMobileNumber="+ mUserPhoneNumberId);
					mPhoneNumberId.add(String.valueOf(mUserPhoneNumberId));
				}
			}

			mDataBase.close();
			mDataBaseHelper.close();
		}catch (SQLException mSQLException) {
		}
		return mPhoneNumberId;
	}

	/**
	 * Updates the NODE row matched by category, node and user. Those three keys and CREATE_TS are
	 * left unchanged.
	 */
	public static Boolean updateNewNode(Activity activity, String userId, String nodeId, String categoryId, String nodeName, String qrCode,
										String dealerName, String dealerMobileNumber, String modelName, String dateOfManufacture, int isMapped){
		DataBaseHelper mDataBaseHelper = new DataBaseHelper(activity);
		Boolean mNode = false;
		// The shared-user substitution runs before the try block, so a failure while reading
		// preferences is not caught by the SQLException handler.
		String controllerType = PreferenceConnector.readString(activity,"controllerType","OWN");
		if(!controllerType.equals("OWN")){
			userId = PreferenceConnector.readString(activity,"shareUserId","0");
		}
		try {
			mDataBaseHelper.openDataBase();

			SQLiteDatabase mDataBase = mDataBaseHelper.getReadableDatabase();

			ContentValues mContentValues = new ContentValues();
			mContentValues.put("QR_CODE", qrCode);
			mContentValues.put("NODE_NAME", nodeName);
			mContentValues.put("DEALER_NAME", dealerName);
			mContentValues.put("DEALER_MOBILE_NUMBER", dealerMobileNumber);
			mContentValues.put("DATE_OF_MANUFACTURE", dateOfManufacture);
			mContentValues.put("MODEL_NAME", modelName);
			mContentValues.put("MAPPED_STATUS", isMapped);
			mContentValues.put("ACTIVE", 1);
			mContentValues.put("MODIFY_TS", System.currentTimeMillis());

			long mCursor1 = mDataBase.update("NODE",mContentValues, "CATEGORY_ID = ? AND NODE_ID = ? AND USER_ID = ?",
					new String[]{String.valueOf(categoryId), String.valueOf(nodeId), String.valueOf(userId)});


			if (mCursor1 > -1)
				mNode = true;
			Log.i("Update Node", mNode +"");

			mDataBase.close();
			mDataBaseHelper.close();

		}catch (SQLException mSQLException) {
		}

		return mNode;
	}

	/**
	 * Matches on category, product and user, and always uses the caller's userId. Only QR_CODE,
	 * MODEL_ID, MODEL_NAME, ACTIVE and MODIFY_TS are rewritten.
	 */
	public static Boolean updateCategoryDevices(Activity activity, String userId, String categoryId, String productId, String modelId,
												String qrCode, String modelName){
		DataBaseHelper mDataBaseHelper = new DataBaseHelper(activity);
		Boolean mNode = false;
		try {

			mDataBaseHelper.openDataBase();

			SQLiteDatabase mDataBase = mDataBaseHelper.getReadableDatabase();

			ContentValues mContentValues = new ContentValues();
			mContentValues.put("QR_CODE", qrCode);
			mContentValues.put("MODEL_ID", Integer.valueOf(modelId));
			mContentValues.put("MODEL_NAME", modelName);
			mContentValues.put("ACTIVE", 1);
			mContentValues.put("MODIFY_TS", System.currentTimeMillis());

			long mCursor1 = mDataBase.update("SELLING_DEVICES",mContentValues, "CATEGORY_ID=? AND PRODUCT_ID=? AND USER_ID=?",
					new String[]{String.valueOf(categoryId), String.valueOf(productId), String.valueOf(userId)});


			if (mCursor1 > -1)
				mNode = true;
			Log.i("Update Category", mNode +"");

			mDataBase.close();
			mDataBaseHelper.close();

		}catch (SQLException mSQLException) {
		}

		return mNode;
	}

	/**
	 * Matches SELLING_DEVICES rows by QR_CODE and user instead of by ids, so every row of that
	 * user with the same QR code is updated.
	 */
	public static Boolean updateSellingDevices(Activity activity, String userId, String qrCode, String modelName,
												String categoryName, String dateOfManufacture){
		DataBaseHelper mDataBaseHelper = new DataBaseHelper(activity);
		Boolean mNode = false;
		try {

			mDataBaseHelper.openDataBase();

			SQLiteDatabase mDataBase = mDataBaseHelper.getReadableDatabase();

			ContentValues mContentValues = new ContentValues();
			mContentValues.put("CATEGORY_NAME", categoryName);
			mContentValues.put("DATE_OF_MANUFACTURE", dateOfManufacture);
			mContentValues.put("MODEL_NAME", modelName);
			mContentValues.put("ACTIVE", 1);
			mContentValues.put("MODIFY_TS", System.currentTimeMillis());

			long mCursor1 = mDataBase.update("SELLING_DEVICES",mContentValues, "QR_CODE=? AND USER_ID=?",
					new String[]{String.valueOf(qrCode), String.valueOf(userId)});


			if (mCursor1 > -1)
				mNode = true;
			Log.i("Update Category", mNode +"");

			mDataBase.close();
			mDataBaseHelper.close();

		}catch (SQLException mSQLException) {
		}

		return mNode;
	}

	/**
	 * Removes the mapping only when user, node and controller all match. For shared controllers,
	 * the stored sharing user's id replaces userId.
	 */
	public static Boolean deleteMappedNode(Activity activity, String userId, String controllerId, String nodeId){
		DataBaseHelper mDataBaseHelper = new DataBaseHelper(activity);
		Boolean mNode = false;
		String controllerType = PreferenceConnector.readString(activity,"controllerType","OWN");
		if(!controllerType.equals("OWN")){
			userId = PreferenceConnector.readString(activity,"shareUserId","0");
		}
		try {

			mDataBaseHelper.openDataBase();

			SQLiteDatabase mDataBase = mDataBaseHelper.getReadableDatabase();

			long mCursor1	= mDataBase.delete("MAPPED_NODE",
								"USER_ID = ? AND NODE_ID = ? AND CONTROLLER_ID = ? ", 
								new String[]{userId,nodeId,controllerId});

			if (mCursor1 > -1)
				mNode = true;

			mDataBase.close();
			mDataBaseHelper.close();
			Log.i("deleteMappedNode", mNode +"");

		}catch (SQLException mSQLException) {
		}

		return mNode;
	}

	/**
	 * ZONE_NAME has to match exactly, along with user, program and controller. The same
	 * shared-user substitution applies.
	 */
	public static Boolean deleteUserProgram(Activity activity, String userId, String controllerId, String programId, String zoneName){
		DataBaseHelper mDataBaseHelper = new DataBaseHelper(activity);
		Boolean mNode = false;
		String controllerType = PreferenceConnector.readString(activity,"controllerType","OWN");
		if(!controllerType.equals("OWN")){
			userId = PreferenceConnector.readString(activity,"shareUserId","0");
		}
		try {

			mDataBaseHelper.openDataBase();

			SQLiteDatabase mDataBase = mDataBaseHelper.getReadableDatabase();

			long mCursor1	= mDataBase.delete("USER_PROGRAM",
					"USER_ID = ? AND PROGRAM_ID = ? AND CONTROLLER_ID = ? AND ZONE_NAME = ?",
					new String[]{userId,programId,controllerId,zoneName});

			if (mCursor1 > -1)
				mNode = true;

			mDataBase.close();
			mDataBaseHelper.close();

		}catch (SQLException mSQLException) {
		}

		return mNode;
	}

/**
 * Static data-access helpers. Each call builds its own helper, opens the database, does one
 * statement, and closes both handles. An SQLException is logged or swallowed, and the caller then
 * sees false, 0 or an empty collection rather than an exception.
 */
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
            int rows = db.delete("GROUPS", "USER_ID = ? AND GROUP_ID = ?",
                    new String[] {String.valueOf(userId), String.valueOf(groupId)});
            if (rows > 0) {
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


/**
 * Static helpers over the app database. Each call creates its own DataBaseHelper, opens it, and
 * closes it before returning.
 */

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
     * add duplicates. USER_ID and CONTROLLER_ID must be numeric text.
     */
    public static Boolean addHiddenMenu(Activity activity, String USER_ID,
                                        String CONTROLLER_ID, int REF_MENU_ID, int HIDDEN_ID,
                                        int isSync, String method) {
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
            track.put("METHOD", method);
            track.put("SYNC", isSync);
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
                                           String method) {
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
            values.put("METHOD", method);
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

/**
 * App Database Handler class to perform Database work
 */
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
            Cursor c = sqLiteDatabase.rawQuery(sql, new String[]{userId, controllerId, programId});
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

/**
 * Static helpers over the app's local SQLite file. Each call builds its own helper, opens it,
 * works and closes it again, so nothing stays open between calls; results come back as JSON text
 * or a Boolean.
 */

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

    public static Boolean deleteSellingDevice(Activity activity, String userId, String productId) {

        DataBaseHelper dbHelper = new DataBaseHelper(activity);
        Boolean isDeleted = false;

        try {
            dbHelper.openDataBase();
            SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();

            int row  = sqLiteDatabase.delete("SELLING_DEVICES","USER_ID = ? AND PRODUCT_ID = ? ",new String[]{userId, productId});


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
                    String COLUMN_NAME_SMS_COUNT = "SMS_COUNT";
                    int HOME_SMS_AVAILABLE_COLUMN_INDEX = cursor.getColumnIndex(COLUMN_NAME_SMS_COUNT);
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

    public static Boolean updateSMS(Context context, String lastSms, int sync, int smsCount, String simNumber, String msgDesc) {


        DataBaseHelper dbHelper = new DataBaseHelper(context);
        boolean isControllerUpdate = false;
        try {
            dbHelper.openDataBase();
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            ContentValues values = new ContentValues();
            values.put("LAST_SMS", lastSms);
            values.put("SMS_COUNT", smsCount);
            values.put("SYNC", sync);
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

    public static Boolean updateWifiSMS(Context context, String lastSms, int sync, int smsCount,String qrCode) {


        DataBaseHelper dbHelper = new DataBaseHelper(context);
        boolean isControllerUpdate = false;
        try {
            dbHelper.openDataBase();
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            ContentValues values = new ContentValues();
            values.put("LAST_SMS", lastSms);
            values.put("SMS_COUNT", smsCount);
            values.put("SYNC", sync);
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

    public static Boolean updateControllerWps(Context context, String importUserId, String controllerId, String wpsMode,String columnName,boolean synced) {


        int wpsstatus = 0;
        // SYNC becomes 1 when synced is false and 0 when it is true.
        if (!synced) {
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

    public static Boolean addPowerOnOff(Context context, String powerStatus, String phase,String simNumber) {

        DataBaseHelper dbHelper = new DataBaseHelper(context);
        boolean isInserted = false;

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
                isInserted = true;
            }

            db.close();
            dbHelper.close();
            Log.i("Update ProgramName", ""+isInserted);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return isInserted;
    }

    public static Boolean deletePowerOnOff(Context context) {

        DataBaseHelper dbHelper = new DataBaseHelper(context);
        boolean isDeleted = false;

        try {
            dbHelper.openDataBase();
            SQLiteDatabase db = dbHelper.getReadableDatabase();

            // A null where clause removes every row in DEVICE_POWER_ON_OFF.
            long rows =  db.delete(
                    "DEVICE_POWER_ON_OFF", null, null);


            if (rows > 1) {
                isDeleted = true;
            }

            db.close();
            dbHelper.close();
            Log.i("Update ProgramName", ""+isDeleted);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return isDeleted;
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

}
