/*
 * Background service that uploads pending local records to the server, one record at a time, when
 * the device reports a connection. The records come from DataBaseHelper: settings, notification
 * settings, hidden menus, service requests and their updates, fault SMS, controller on/off state,
 * operation mode and program names. onCreate queues each source's JSON array with its API type,
 * and startNextList takes the lists in that order. For each record a prepare method copies the
 * item into shared m* fields and runs an AsyncTask that sets API_TYPE and calls a ServiceConnector
 * method. The reply arrives in callbackReturn, which marks the record in the database and sends
 * the next one, so only one upload is in flight at a time.
 */
package com.smart.drip.sync;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.smart.drip.database.DataBaseHelper;
import com.smart.drip.methods.CommonMethods;
import com.smart.drip.support.ConnectionDetector;
import com.smart.drip.support.PreferenceConnector;
import com.smart.drip.webservice.RequestApi;
import com.smart.drip.webservice.ServiceConnector;
import com.smart.drip.webservice.StartApplication;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;

/**
 * Implements ServiceConnector.ServiceCallBack so that each upload's server reply reaches
 * callbackReturn through the registration made in onCreate.
 */
public class Sync extends Service implements ServiceConnector.ServiceCallBack{
    /**
     * Task codes. Each AsyncTask stores one of them in API_TYPE, and startNextList pairs each
     * queued list with one. API_UNHIDE_MENU is never queued, because the hidden-menu list picks
     * hide or unhide per item.
     */
    public final int API_UPDATE_SETTING = 1;
    public final int API_UPDATE_NOTIFICATION = 2;
    public final int API_HIDE_MENU = 3;
    public final int API_UNHIDE_MENU = 4;
    public final int API_CREATE_REQUEST = 5;
    public final int API_UPDATE_REQUEST = 6;
    public final int API_ADD_FAULT_SMS = 7;
    public final int API_ONOFF_STATUS = 8;
    public final int API_OPERATION_MODE_STATUS = 9;
    public final int API_PROGRAM_SYNC = 10;
    final String TAG = "Sync";
    /**
     * Type of the task launched most recently, set in each task's onPreExecute. callbackReturn
     * switches on it to know which kind of record the reply belongs to.
     */
    public int API_TYPE = API_UPDATE_SETTING;
    /**
     * Supplies the JSON key names used for parsing, such as code, data and userId, and the base
     * URL for Retrofit.
     */
    StartApplication appConfig = new StartApplication();
    ConnectionDetector mConnectionDetector;
    ServiceConnector mServiceConnector;
    /**
     * The list being uploaded now. startNextList replaces it, and each prepare method reads the
     * item at currPosition from it.
     */
    JSONArray mJsonObjectData;
    /**
     * Fields of the item in flight. The prepare methods, and some tasks, fill them, and
     * callbackReturn reads them after the reply. The next item overwrites them, which is why items
     * must go one at a time.
     */
    String mUserId = "",mControllerId = "",mDealerId = "",
            mServiceDesc = "",mServiceReqId = "";
    String mReferenceId = "",mMenuId = "";
    String mSentData = "",mReceivedData = "";
    String mSmsFormat = "";
    String mServiceStatus = "", mInProgRemark = "",
            mClosedRemark = "";
    String mIsMethod = "";
    String mStatus="";
    String mIsActive,mMessageCode="",
            mMessageStatus="",mControllerMessage="",faultSmsId="";
    /**
     * Notification settings body of the current item, parsed in prepareNotificationSettings and
     * sent by SendNotification.
     */
    JSONObject jsonNotification;
    String mProgramName="",mProgramId="";

    /**
     * mSync is the sync flag written back for hidden menus. mActive (1) and mInActive (0) are the
     * is-active values stored after a hide or an unhide reply.
     */
    int mSync = 0, mActive = 1, mInActive = 0;
    boolean isInternetPresent = false;
    /**
     * Index into mJsonObjectData of the item in flight. It is reset to 0 for each list and
     * advanced only on a 200 reply.
     */
    int currPosition = 0;
    /** The lists read in onCreate, each as {JSONArray, API type}, sent one list after another. */
    ArrayDeque<Object[]> mPendingLists = new ArrayDeque<>();

    @Override
    public void onCreate() {
        try {
            mServiceConnector = new ServiceConnector();
            // Registration must come before any task runs, because every reply reaches
            // callbackReturn only through it.
            mServiceConnector.registerCallback(this);
            mConnectionDetector = new ConnectionDetector(this);
            // The stored user id, "0" when none is saved, is the parameter of a profile request
            // that only probes the server.
            String getHandShakeData= PreferenceConnector.readString(this, "user_id","0");
            getNetworkConnection(getHandShakeData);

            // This check does not wait for the probe above, which answers asynchronously. Only
            // this result decides whether anything is uploaded; with no connection the service
            // starts nothing.
            isInternetPresent = mConnectionDetector.isConnectingToInternet();
            Log.i("isInternetPresent",""+isInternetPresent);
            if (isInternetPresent) {
                Log.i(TAG, "Service Started");
                String mSettingList = DataBaseHelper.getAllSetting(getApplicationContext());
                Log.i("mSettingList", mSettingList);

                try {
                    // Each source is parsed in its own try block, so a malformed answer or a
                    // missing code key drops only that list and the other sources are still
                    // queued. The list is queued only when code holds 200.
                    JSONObject jsonObject = new JSONObject(mSettingList);
                    if (jsonObject.getInt(appConfig.code) == 200) {
                        String mJSonArray = jsonObject.getString(appConfig.data);
                        mPendingLists.add(new Object[]{new JSONArray(mJSonArray), API_UPDATE_SETTING});
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                String mFaultSmsMessage = DataBaseHelper.syncAllFaultSms(getApplicationContext());
                Log.i("mFaultSmsMessage", mFaultSmsMessage);

                try {
                    JSONObject jsonObject = new JSONObject(mFaultSmsMessage);
                    if (jsonObject.getInt(appConfig.code) == 200) {
                        // Fault SMS, on/off status and operation mode sources keep their array
                        // under the controllerMsg key rather than data.
                        String mJSonArray = jsonObject.getString(appConfig.controllerMsg);
                        mPendingLists.add(new Object[]{new JSONArray(mJSonArray), API_ADD_FAULT_SMS});
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String mControllerOnOff = DataBaseHelper.syncAllFControllerStatus(getApplicationContext());
                Log.i("mControllerOnOff", mControllerOnOff);

                try {
                    JSONObject jsonObject = new JSONObject(mControllerOnOff);
                    if (jsonObject.getInt(appConfig.code) == 200) {
                        String mJSonArray = jsonObject.getString(appConfig.controllerMsg);
                        mPendingLists.add(new Object[]{new JSONArray(mJSonArray), API_ONOFF_STATUS});
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String mNotificationList = DataBaseHelper.getNotificationSync(getApplicationContext());
                Log.i("NotificationList", mNotificationList);

                try {
                    JSONObject jsonObject = new JSONObject(mNotificationList);
                    if (jsonObject.getInt(appConfig.code) == 200) {
                        String mJSonArray = jsonObject.getString(appConfig.data);
                        mPendingLists.add(new Object[]{new JSONArray(mJSonArray), API_UPDATE_NOTIFICATION});
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String mHiddenMenuList = DataBaseHelper.getAllHiddenSetting(getApplicationContext());
                Log.i("hiddenList", mHiddenMenuList);
                try {
                    JSONObject jsonObject = new JSONObject(mHiddenMenuList);
                    if (jsonObject.getInt(appConfig.code) == 200) {
                        String mJSonArray = jsonObject.getString(appConfig.data);
                        mPendingLists.add(new Object[]{new JSONArray(mJSonArray), API_HIDE_MENU});
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String mCreateRequestList = DataBaseHelper.getAllCustomerServiceRequest(getApplicationContext());
                Log.i("createRequestList", mCreateRequestList);
                try {
                    JSONObject jsonObject = new JSONObject(mCreateRequestList);
                    if (jsonObject.getInt(appConfig.code) == 200) {
                        String mJSonArray = jsonObject.getString(appConfig.data);
                        mPendingLists.add(new Object[]{new JSONArray(mJSonArray), API_CREATE_REQUEST});
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String mUpdateServiceRequest = DataBaseHelper.getAllUpdateServiceRequest(getApplicationContext());
                Log.i("updateServiceRequest", mUpdateServiceRequest);
                try {
                    JSONObject jsonObject = new JSONObject(mUpdateServiceRequest);
                    if (jsonObject.getInt(appConfig.code) == 200) {
                        String mJSonArray = jsonObject.getString(appConfig.data);
                        mPendingLists.add(new Object[]{new JSONArray(mJSonArray), API_UPDATE_REQUEST});
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                //  ControllerOperation Mode
                String mControllerModeOfOperation = DataBaseHelper.syncAllFControllerOperationMode(getApplicationContext());
                Log.i("ControllerOperationMode", mControllerModeOfOperation);
                try {
                    JSONObject jsonObject = new JSONObject(mControllerModeOfOperation);
                    if (jsonObject.getInt(appConfig.code) == 200) {
                        String mJSonArray = jsonObject.getString(appConfig.controllerMsg);
                        mPendingLists.add(new Object[]{new JSONArray(mJSonArray), API_OPERATION_MODE_STATUS});
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                //  Program Name Sync
                String mProgramList = DataBaseHelper.syncAllProgram(getApplicationContext());
                Log.i("syncAllProgram", mProgramList);
                try {
                    JSONObject jsonObject = new JSONObject(mProgramList);
                    if (jsonObject.getInt(appConfig.code) == 200) {
                        // Program names come under the programNameList key.
                        String mJSonArray = jsonObject.getString(appConfig.programNameList);
                        mPendingLists.add(new Object[]{new JSONArray(mJSonArray), API_PROGRAM_SYNC});
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Lists run in the order of the blocks above, settings first and program names
                // last. If no non-empty list was queued, nothing is sent.
                startNextList();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new client on every call. Each request carries the header deviceType: mobile, and
     * connect, write and read each time out after 20 seconds. No converter factory is added, so
     * the interface methods return raw ResponseBody.
     */
    private Retrofit getRetrofit() {
        OkHttpClient client = new OkHttpClient()
                .newBuilder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        return chain.proceed(request.newBuilder().addHeader("deviceType", "mobile").build());
                    }
                })
                .connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();
        return new Retrofit.Builder()
                .baseUrl(appConfig.baseUrl)
                .client(client)
                .build();

    }

    /**
     * Any HTTP answer, whatever its status code, sets the shared flag
     * ConnectionDetector.isNetworkConnection to true, and a transport failure sets it to false.
     * The result arrives later through Retrofit's callback and has no effect on the upload
     * decision in onCreate.
     */
    private void getNetworkConnection(String mParam) {
        try {
            RequestApi requestApi = getRetrofit().create(RequestApi.class);
            Call<ResponseBody> call = requestApi.getProfile(mParam);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(final Call<ResponseBody> call, final retrofit2.Response<ResponseBody> response) {
                    ConnectionDetector.isNetworkConnection = true;
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    ConnectionDetector.isNetworkConnection = false;
                }
            });
        } catch (NullPointerException e) {
            // A NullPointerException while building or sending the call also counts as no network.
            ConnectionDetector.isNetworkConnection = false;
        }
    }

    /**
     * Starts the next queued list at index 0, skipping empty lists. The lists go one after another
     * because they share mJsonObjectData, currPosition, API_TYPE and the m* fields; each advances
     * one item per successful response.
     */
    private void startNextList() {
        Object[] next = mPendingLists.poll();
        // Empty arrays are polled and dropped. Their prepare method would send nothing, so no
        // reply would ever come to move on to the next list.
        while (next != null && ((JSONArray) next[0]).length() == 0) {
            next = mPendingLists.poll();
        }
        if (next == null) return;
        mJsonObjectData = (JSONArray) next[0];
        currPosition = 0;
        // API_TYPE is not set here. The task started by the prepare method sets it in its
        // onPreExecute.
        switch ((Integer) next[1]) {
            case API_UPDATE_SETTING: prepareSettings(); break;
            case API_ADD_FAULT_SMS: prepareFaultSMS(); break;
            case API_ONOFF_STATUS: prepareControllerONOFFSMS(); break;
            case API_UPDATE_NOTIFICATION: prepareNotificationSettings(); break;
            // Hidden-menu items choose hide or unhide per item, so this one list serves both task
            // types.
            case API_HIDE_MENU: prepareHiddenSettings(); break;
            case API_CREATE_REQUEST: prepareServiceRequest(); break;
            case API_UPDATE_REQUEST: prepareUpdateServiceRequest(); break;
            case API_OPERATION_MODE_STATUS: prepareControllerOperation(); break;
            case API_PROGRAM_SYNC: prepareProgramNames(); break;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding returns no interface, so all work runs from onCreate and the callbacks.
        return null;
    }

    /**
     * Reads the fault SMS at currPosition into the shared fields and sends it. faultSmsId stays
     * set so callbackReturn can delete that row after a 200 reply. A missing key throws
     * JSONException, which is only printed. In that case no task starts and no reply follows, so
     * later lists are not started in this run; every prepare method behaves the same way.
     */
    private void prepareFaultSMS() {
        try {
            // Once currPosition passes the end of the array nothing is sent, which is how every
            // chain stops; callbackReturn then starts the next list. Each prepare method uses the
            // same check.
            if (mJsonObjectData.length() > currPosition) {
                JSONObject jsonObject = mJsonObjectData.getJSONObject(currPosition);
                faultSmsId = jsonObject.getString(appConfig.faultSmsId);
                mControllerId = jsonObject.getString(appConfig.controllerId);
                mUserId = jsonObject.getString(appConfig.userId);
                mMessageCode = jsonObject.getString(appConfig.messageCode);
                mControllerMessage = jsonObject.getString(appConfig.controllerMessage);
                mMessageStatus = jsonObject.getString(appConfig.messageStatus);


                // A code of "0" is widened to "000" before the task runs. The task then maps the
                // code again through CommonMethods.getMessageCode, so "0" enters that mapping as
                // "000".
                if(mMessageCode.equals("0")) {
                    mMessageCode = "000";
                }
                new UpdateFault().execute(mUserId,mControllerId,mMessageCode,mControllerMessage,mMessageStatus);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the on/off state of the controller at currPosition. mStatus stays set for
     * updateControllerOnOff after the reply, and the shared user id decides in UpdateONOFF which
     * user the request is made as.
     */
    private void prepareControllerONOFFSMS() {
        try {
            if (mJsonObjectData.length() > currPosition) {
                JSONObject jsonObject = mJsonObjectData.getJSONObject(currPosition);
                mUserId = jsonObject.getString(appConfig.userId);
                mControllerId = jsonObject.getString(appConfig.controllerId);
                mStatus = jsonObject.getString(appConfig.status);
                String mShareUserId = jsonObject.getString(appConfig.sharedUserId);
                new UpdateONOFF().execute(mUserId,mControllerId,mStatus,mShareUserId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * mUserId, mControllerId and mStatus are kept so that callbackReturn can write them back
     * through updateControllerWps with the OPERATION_MODE tag.
     */
    private void prepareControllerOperation() {
        try {
            if (mJsonObjectData.length() > currPosition) {
                JSONObject jsonObject = mJsonObjectData.getJSONObject(currPosition);
                mUserId = jsonObject.getString(appConfig.userId);
                mControllerId = jsonObject.getString(appConfig.controllerId);
                mStatus = jsonObject.getString(appConfig.status);

                // Only status "0" (command WPSOF) and "2" (WPSON) are sent. Any other status
                // starts no task and gets no callback, so this list ends at that item for this
                // run and the next list starts.
                switch (mStatus) {
                    case "0":
                        new GetModeOfOperation().execute(mUserId,mControllerId,mStatus,"WPSOF");
                        break;
                    case "2":
                        new GetModeOfOperation().execute(mUserId,mControllerId,mStatus,"WPSON");
                        break;
                    default:
                        // startNextList is called directly here because no reply will come for
                        // this item. When this runs from callbackReturn, a non-empty new list has
                        // currPosition reset to 0, so the end check there does not skip it.
                        startNextList();
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the program name at currPosition. mProgramId stays set for updateProgramStatus in
     * callbackReturn.
     */
    private void prepareProgramNames() {
        try {
            if (mJsonObjectData.length() > currPosition) {
                JSONObject jsonObject = mJsonObjectData.getJSONObject(currPosition);
                mUserId = jsonObject.getString(appConfig.userId);
                mControllerId = jsonObject.getString(appConfig.controllerId);
                mProgramId = jsonObject.getString(appConfig.programId);
                mProgramName = jsonObject.getString(appConfig.programName);
                new ProgramSync().execute(mUserId,mControllerId,mProgramId,mProgramName);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a status change for the existing service request at currPosition. mUserId and
     * mServiceReqId stay set for syncUpdateRequest after the reply.
     */
    private void prepareUpdateServiceRequest() {
        try {
            if (mJsonObjectData.length() > currPosition) {
                JSONObject jsonObject = mJsonObjectData.getJSONObject(currPosition);
                mServiceReqId = jsonObject.getString(appConfig.serviceReqId);
                mUserId = jsonObject.getString(appConfig.userId);
                mServiceStatus = jsonObject.getString(appConfig.serviceStatus);
                mInProgRemark = jsonObject.getString(appConfig.inProgRemark);
                mClosedRemark = jsonObject.getString(appConfig.closedRemark);
                String mUserDeviceId = jsonObject.getString(appConfig.userDeviceId);
                // The item's user id is read a second time into mUser_Id, which UpdateService
                // passes to the connector as its own argument.
                String mUser_Id = jsonObject.getString(appConfig.userId);

                // Status "2" sends the in-progress remark with an empty command; any other status
                // sends the closed remark with the command SERVICEOF. For example, status "3"
                // sends mClosedRemark and SERVICEOF.
                if (mServiceStatus.equals("2")){
                    new UpdateService().execute(mUserId,mServiceReqId,mServiceStatus,mInProgRemark,mUserDeviceId,mUser_Id,"");
                } else {
                    new UpdateService().execute(mUserId,mServiceReqId,mServiceStatus,mClosedRemark,mUserDeviceId,mUser_Id,"SERVICEOF");
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a service request on the server for the item at currPosition. The request sends
     * dealer, controller and description; mServiceReqId is kept only for the database update after
     * the reply.
     */
    private void prepareServiceRequest() {
        try {
            if (mJsonObjectData.length() > currPosition) {
                JSONObject jsonObject = mJsonObjectData.getJSONObject(currPosition);
                mDealerId = jsonObject.getString(appConfig.dealerId);
                mServiceDesc = jsonObject.getString(appConfig.serviceDesc);
                mControllerId = jsonObject.getString(appConfig.controllerId);
                mServiceReqId = jsonObject.getString(appConfig.serviceReqId);
                // The list item has no user id, so the id read here is the one callbackReturn
                // passes to syncCustomerRequest.
                mUserId = PreferenceConnector.readString(getApplicationContext(),"user_id","0");
                new CreateServiceRequest().execute(mDealerId,mControllerId,mServiceDesc);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void prepareHiddenSettings() {
        try {
            if (mJsonObjectData.length() > currPosition) {
                JSONObject jsonObject = mJsonObjectData.getJSONObject(currPosition);
                mUserId = jsonObject.getString(appConfig.userId);
                mControllerId = jsonObject.getString(appConfig.controllerId);
                mReferenceId = jsonObject.getString(appConfig.referenceId);
                mMenuId = jsonObject.getString(appConfig.menuId);
                mIsActive = jsonObject.getString(appConfig.isActive);
                mIsMethod = jsonObject.getString(appConfig.isMethod);

                // isMethod "POST" selects hide and any other value selects unhide. The chosen task
                // sets API_TYPE, which decides in callbackReturn whether mActive (1) or mInActive
                // (0) is stored.
                if (mIsMethod.equals("POST")) {
                    new HideMenu().execute(mUserId,mControllerId,mReferenceId,mMenuId);
                } else {
                    new UnHideMenu().execute(mUserId,mControllerId,mReferenceId,mMenuId);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void prepareNotificationSettings() {
        try {
            if (mJsonObjectData.length() > currPosition) {
                JSONObject jsonObject = mJsonObjectData.getJSONObject(currPosition);
                mUserId = jsonObject.getString(appConfig.userId);
                mControllerId = jsonObject.getString(appConfig.controllerId);
                String mNotificationSettings = jsonObject.getString(appConfig.notification);
                // The notification value is itself a JSON string, parsed here into
                // jsonNotification for SendNotification to send as the request body. If it is not
                // valid JSON, the JSONException ends the run as in prepareFaultSMS.
                jsonNotification = new JSONObject(mNotificationSettings);

                new SendNotification().execute(mUserId,mControllerId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies all seven fields of the setting at currPosition, mSmsFormat included, into the shared
     * fields, because updateSetting in callbackReturn needs all of them after the reply.
     */
    private void prepareSettings() {
        try {
            if (mJsonObjectData.length() > currPosition) {
                JSONObject jsonObject = mJsonObjectData.getJSONObject(currPosition);
                mUserId = jsonObject.getString(appConfig.userId);
                mControllerId = jsonObject.getString(appConfig.controllerId);
                mReferenceId = jsonObject.getString(appConfig.referenceId);
                mMenuId = jsonObject.getString(appConfig.menuId);
                mSentData = jsonObject.getString(appConfig.sendData);
                mReceivedData = jsonObject.getString(appConfig.receivedData);
                mSmsFormat = jsonObject.getString(appConfig.smsFormat);

                new UpdateSetting().execute(mUserId,mControllerId,mReferenceId,mMenuId,mSentData,mReceivedData,mSmsFormat);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Drives every upload chain. Each prepare method sends the item at currPosition. Only a
     * response with code 200 marks that item in the database, advances currPosition and sends the
     * next one; after a list's last item the next list starts. Any other code is logged and ends
     * the chain at that item, leaving it and the rest for a later run, and the next list starts.
     * A response without code or message ends the run there.
     */
    @Override
    public void callbackReturn(String response) {
        StartApplication startApplication = new StartApplication();
        try {
            // A reply that is not JSON, or has no code or message key, throws JSONException. It is
            // only logged, so no next item or list starts.
            JSONObject jsonObject = new JSONObject(response);
            int mCode = jsonObject.getInt(startApplication.code);
            String mMessage = jsonObject.getString(startApplication.message);

            if (mCode == 200) {
                // API_TYPE names the task of the item just sent. The database update below
                // reads the fields that the matching prepare method or task set for the item just
                // sent, so those fields must keep their values until this callback arrives.
                switch (API_TYPE) {
                    case API_UPDATE_SETTING:
                        Log.i("API_UPDATE_SETTING", mMessage);
                        DataBaseHelper.updateSetting(getApplicationContext(), mUserId, mControllerId, mReferenceId,
                                mMenuId, mSentData, mReceivedData, mSmsFormat, 0);
                        // Each case first marks the sent record, then advances and calls the same
                        // prepare method. That method sends the next item, or nothing once past
                        // the end.
                        currPosition = currPosition + 1;
                        prepareSettings();
                        break;

                    case API_UPDATE_NOTIFICATION:
                        Log.i("API_UPDATE_NOTIFICATION", mMessage);
                        DataBaseHelper.syncUpdateNotification(getApplicationContext(), mUserId, mControllerId, 0);
                        currPosition = currPosition + 1;
                        prepareNotificationSettings();
                        break;

                    case API_HIDE_MENU:
                        Log.i("API_HIDE_MENU", mMessage);
                        DataBaseHelper.syncUpdateHiddenMenu(getApplicationContext(), mUserId, mControllerId, mReferenceId, mMenuId, mSync, mActive);
                        currPosition = currPosition + 1;
                        prepareHiddenSettings();
                        break;

                    case API_UNHIDE_MENU:
                        Log.i("API_UNHIDE_MENU", mMessage);
                        DataBaseHelper.syncUpdateHiddenMenu(getApplicationContext(), mUserId, mControllerId, mReferenceId, mMenuId, mSync, mInActive);
                        currPosition = currPosition + 1;
                        prepareHiddenSettings();
                        break;

                    case API_CREATE_REQUEST:
                        Log.i("API_CREATE_REQUEST", mMessage);
                        // mUserId here is the preference user id that prepareServiceRequest
                        // stored, since the item itself has none.
                        DataBaseHelper.syncCustomerRequest(getApplicationContext(), mUserId, mControllerId, mServiceReqId);
                        currPosition = currPosition + 1;
                        prepareServiceRequest();
                        break;

                    case API_UPDATE_REQUEST:
                        Log.i("API_UPDATE_REQUEST", mMessage);
                        DataBaseHelper.syncUpdateRequest(getApplicationContext(), mUserId, mServiceReqId);
                        currPosition = currPosition + 1;
                        prepareUpdateServiceRequest();
                        break;

                    case API_ADD_FAULT_SMS:
                        Log.i("API_ADD_FAULT_SMS", mMessage);
                        // Fault SMS rows are deleted rather than flagged, using the faultSmsId of
                        // the item just sent.
                        DataBaseHelper.deleteFaultSms(getApplicationContext(), faultSmsId);
                        currPosition = currPosition + 1;
                        prepareFaultSMS();
                        break;

                    case API_ONOFF_STATUS:
                        Log.i("API_ONOFF_STATUS", mMessage);
                        // The on/off row is updated with the status just sent and the MOTOR_ON_OFF
                        // tag.
                        DataBaseHelper.updateControllerOnOff(getApplicationContext(), mUserId, mControllerId, mStatus, "MOTOR_ON_OFF", true);
                        currPosition = currPosition + 1;
                        prepareControllerONOFFSMS();
                        break;

                    case API_OPERATION_MODE_STATUS:
                        Log.i("API_OPERATION_MODE", mMessage);
                        DataBaseHelper.updateControllerWps(getApplicationContext(), mUserId, mControllerId, mStatus, "OPERATION_MODE", true);
                        currPosition = currPosition + 1;
                        prepareControllerOperation();
                        break;

                    case API_PROGRAM_SYNC:
                        Log.i("API_PROGRAM_SYNC", mMessage);
                        DataBaseHelper.updateProgramStatus(getApplicationContext(), mUserId, mControllerId,mProgramId);
                        currPosition = currPosition + 1;
                        prepareProgramNames();
                        break;

                }
                // For a list of two items, the first reply moves currPosition from 0 to 1 and
                // sends item 1; since 1 < 2, nothing more happens. The second reply moves it to 2,
                // the prepare call sends nothing, and 2 >= 2 starts the next list.
                if (currPosition >= mJsonObjectData.length()) startNextList();
            } else {
                Log.i("Sync", mMessage);
                startNextList();
            }
        } catch (JSONException e) {
            Log.i("Sync", e.getMessage());
        }
    }

    private class UpdateSetting extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            // onPreExecute runs before doInBackground on the thread that called execute, so
            // API_TYPE holds this task's type before its request can be answered. Every task sets
            // API_TYPE the same way.
            API_TYPE = API_UPDATE_SETTING;
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... mParams) {
            // Params arrive in the order prepareSettings passes them: user id, controller id,
            // reference id, menu id, sent data, received data.
            String mUser_Id = mParams[0];
            String mController_Id = mParams[1];
            String mRefering_Id = mParams[2];
            String mMenu_Id = mParams[3];
            String mSending_Data = mParams[4];
            String mReceve_Data = mParams[5];

            mServiceConnector.AllSettingUpdate(mUser_Id, "0", mController_Id, mRefering_Id, mMenu_Id,
                    mSending_Data, mReceve_Data, "");
            return null;
        }
    }

    /**
     * Uploads the notification settings parsed into jsonNotification. Any exception is only
     * printed, so no callback follows and the run ends there.
     */
    private class SendNotification extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            API_TYPE = API_UPDATE_NOTIFICATION;
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                String mUser_Id = params[0];
                String mController_Id = params[1];
                Log.i("Request Body", jsonNotification.toString());
                // jsonNotification is read here on the background thread, after
                // prepareNotificationSettings set it for this item.
                RequestBody mRequestBody = RequestBody.create(ServiceConnector.JSON, jsonNotification.toString());
                mServiceConnector.updateNotificationSettings(mUser_Id, "0", mController_Id, mRequestBody);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
    }

    /**
     * Sends an unhide for one menu. Its params are user id, controller id, reference id and menu
     * id, the same order HideMenu uses. The locals shadow the fields of the same name, so
     * doInBackground changes no shared state.
     */
    private class UnHideMenu extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            API_TYPE = API_UNHIDE_MENU;
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
            String mUserId = params[0];
            String mControllerId = params[1];
            String mReferenceId = params[2];
            String menuId = params[3];
            mServiceConnector.syncMenuUnHide(mUserId, "0", mControllerId, mReferenceId, menuId);
            return null;
        }
    }

    /**
     * Sends a hide for one menu. Like UnHideMenu it works only on locals, and the API_TYPE it sets
     * makes callbackReturn store mActive.
     */
    private class HideMenu extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            API_TYPE = API_HIDE_MENU;
        }

        @Override
        protected Void doInBackground(String... params) {
            String mUserId = params[0];
            String mControllerId = params[1];
            String mReferenceId = params[2];
            String menuId = params[3];

            mServiceConnector.syncMenuHide(mUserId, "0", mControllerId, mReferenceId, menuId);
            return null;
        }
    }

    /**
     * Params are dealer id, controller id and description. The user id is read from preferences
     * again here; it is the same value prepareServiceRequest stored in mUserId.
     */
    private class CreateServiceRequest extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            API_TYPE = API_CREATE_REQUEST;
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
            String mDealerId = params[0];
            String mControllerId = params[1];
            String mServiceDesc = params[2];
            String mUserId = PreferenceConnector.readString(getApplicationContext(),"user_id","0");


            mServiceConnector.createServiceRequest(mUserId,"0",mDealerId,mControllerId,mServiceDesc," SERVICEON");
            return null;
        }
    }

    private class UpdateService extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            API_TYPE = API_UPDATE_REQUEST;
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
            String mService_ReqId = params[1];
            String mStatus = params[2];
            String mRemark = params[3];
            String mUserDeviceId = params[4];
            String mUser_Id = params[5];
            String mServiceCommand = params[6];


            // The first argument sent is the preference user id. The item's user id (params[5])
            // goes after the remark, followed by the device id (params[4]), so the connector's
            // order differs from the params order.
            String mUserId = PreferenceConnector.readString(getApplicationContext(),"user_id","0");

            mServiceConnector.updateServiceRequest(mUserId,mService_ReqId,mStatus,mRemark,mUser_Id,mUserDeviceId,mServiceCommand);
            return null;
        }
    }

    /**
     * Unlike most tasks, this one writes its params back into the shared fields from the
     * background thread. They hold the same values prepareFaultSMS set, except mMessageCode, which
     * becomes the result of CommonMethods.getMessageCode.
     */
    private class UpdateFault extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            API_TYPE = API_ADD_FAULT_SMS;
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
            mUserId = params[0];
            mControllerId = params[1];
            mMessageCode = params[2];
            mControllerMessage = params[3];
            mMessageStatus = params[4];

            Log.i("mMessageCode=",mMessageCode);

            mMessageCode = CommonMethods.getMessageCode(mMessageCode);

            Log.d("From_Service", mControllerMessage);
            mServiceConnector.addFaultSmsRequest(mUserId, "0", mControllerId, mMessageCode, mControllerMessage, mMessageStatus);
            return null;
        }
    }

    private class UpdateONOFF extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            API_TYPE = API_ONOFF_STATUS;
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
            mUserId = params[0];
            mControllerId = params[1];
            mStatus = params[2];
            String mShareUserId = params[3];
            // Status "0" switches the command to MTROF; any other status keeps MTRON.
            String mOnOffCommand = "MTRON";

            if (mStatus.equals("0"))
                mOnOffCommand = "MTROF";

            // A shared user id of "0" sends the request as the item's own user; otherwise it goes
            // out as the shared user. For example, status "1" with shared id "7" sends
            // getOnOffStatus("7", controller, "1", "0", "MTRON").
            if(mShareUserId.equals("0")) {
                mServiceConnector.getOnOffStatus(mUserId, mControllerId, mStatus,
                        "0", mOnOffCommand);
            } else {
                mServiceConnector.getOnOffStatus(mShareUserId, mControllerId, mStatus,
                        "0", mOnOffCommand);
            }
            return null;
        }
    }

    private class GetModeOfOperation extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            API_TYPE = API_OPERATION_MODE_STATUS;
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
            // The user id comes from the field mUserId, which prepareControllerOperation set just
            // before execute, not from params[0]. params[3] is the WPSOF or WPSON command chosen
            // there.
            mServiceConnector.getOperationStatus(mUserId,params[1],params[2],"0",params[3]);
            return null;
        }
    }

    private class ProgramSync extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            API_TYPE = API_PROGRAM_SYNC;
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
             mUserId = params[0];
             mControllerId = params[1];
             mProgramId = params[2];
             mProgramName = params[3];

            // updateProgramName takes the program id and name before the controller id, an order
            // that differs from the params.
            mServiceConnector.updateProgramName(mUserId, mProgramId, mProgramName,mControllerId);
            return null;
        }
    }

}
