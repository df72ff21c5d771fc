package com.smart.drip.database;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.smart.drip.methods.LocalJson;
import com.smart.drip.model.AlternatePhoneNumber;
import com.smart.drip.model.Register;
import com.smart.drip.support.PreferenceConnector;
import com.smart.drip.webservice.StartApplication;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers over the local SQLite store. Each call builds its own DataBaseHelper, opens it,
 * and closes both the database and the helper before returning, so no connection is kept between
 * calls. SQL errors are caught and become a default result: the failure JSON, an empty list, or
 * false.
 */
public class DataBaseHelper extends SQLiteOpenHelper{

	/**
	 * Builds the JSON for one controller. The result starts as the failure JSON and becomes the
	 * success JSON only when at least one CONTROLLER row matches controllerId.
	 */
	public static String getMyViewControllerDetails(Activity activity, String controllerId){
		JSONObject mMyCamerasSuccess = LocalJson.getMyDeviceFailure();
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
				mMyCamerasSuccess = LocalJson.getMyDeviceSuccess();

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
							mAddGroupData.put(mStartApplication.userGroupId, mUserGroupId);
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

				mMyCamerasSuccess.put(mStartApplication.data, mData);

			}

			mCursor1.close();
			mDataBase.close();
			mDataBaseHelper.close();
			Log.i("Controller Details", mMyCamerasSuccess.toString());
		} catch (SQLException mSQLException) {
			Log.i("mSQLException", mSQLException.getMessage());
		} catch (JSONException mJSONException) {
			mJSONException.printStackTrace();
		}
		return mMyCamerasSuccess.toString();
	}

	/**
	 * Lists the group names of a user's controllers. Because of the INNER JOIN, a controller whose
	 * GROUP_ID has no GROUPS row is left out. If none match, the failure JSON is returned.
	 */
	public static String getMyControllerList(Activity activity, String userId, String groupId){
		JSONObject mMyCamerasSuccess = LocalJson.getMyDeviceFailure();
		DataBaseHelper mDataBaseHelper = new DataBaseHelper(activity);
		StartApplication mStartApplication = new StartApplication();
		try {

			mDataBaseHelper.openDataBase();

			SQLiteDatabase mDataBase = mDataBaseHelper.getReadableDatabase();

			Cursor mCursor1 = mDataBase.rawQuery("SELECT * FROM CONTROLLER controller INNER JOIN GROUPS groups ON " +
					"controller.GROUP_ID = groups.GROUP_ID WHERE controller.USER_ID=?",
					new String[]{userId});

			if(mCursor1.getCount() > 0){

				mMyCamerasSuccess = LocalJson.getMyDeviceSuccess();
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

				mMyCamerasSuccess.put(mStartApplication.data, mData);

			}

			mCursor1.close();
			mDataBase.close();
			mDataBaseHelper.close();
			Log.i("Controller Details", mMyCamerasSuccess.toString());
		} catch (SQLException mSQLException) {
			Log.i("mSQLException", mSQLException.getMessage());
		} catch (JSONException mJSONException) {
		}
		return mMyCamerasSuccess.toString();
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
}
