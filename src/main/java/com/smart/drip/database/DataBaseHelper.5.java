package com.smart.drip.database;

import android.app.Activity;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.smart.drip.methods.LocalJson;
import com.smart.drip.support.PreferenceConnector;
import com.smart.drip.webservice.StartApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each static query opens its own helper, builds a JSON reply from a LocalJson template and
 * returns it as a string. The reply starts as the failure template and is replaced by the success
 * template only once a query yields rows. A JSONException is swallowed, so the caller receives
 * whatever object was current at that point.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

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

	
}
