/*
 * Activity that shows the user's notification messages as a checklist, loading them from a web
 * service when online or from the local database when offline, and saving the chosen
 * subscriptions. onCreate binds the views, builds the helpers and the adapter callback, then calls
 * getNotification. Every load or save ends in callbackReturn, which picks a response handler from
 * API_TYPE, so API_TYPE must be set before each request starts. listArray is the shared state: the
 * adapter draws it, the checkboxes edit its checkFlag values, and subscribing sends it to the
 * server or writes it to the database.
 */
package com.smart.drip;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import com.smart.drip.adapter.NotificationAdapter;
import com.smart.drip.database.DataBaseHelper;
import com.smart.drip.dialog.AlertDialogView;
import com.smart.drip.methods.CommonMethods;
import com.smart.drip.methods.ProgressUtil;
import com.smart.drip.support.ConnectionDetector;
import com.smart.drip.support.PreferenceConnector;
import com.smart.drip.webservice.ServiceConnector;
import com.smart.drip.webservice.StartApplication;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Notification extends AppBaseActivity implements View.OnClickListener, ServiceConnector.ServiceCallBack {

    /**
     * Request kinds; API_TYPE records which one is pending so callbackReturn knows how to parse
     * the next result.
     */
    public final int API_GET_NOTIFICATION = 1;
    public final int API_UPDATE_NOTIFICATION = 2;

    public int API_TYPE = API_GET_NOTIFICATION;

    CommonMethods mCommonMethods;
    ProgressDialog mProgressDialog;
    ServiceConnector mServiceConnector;
    ConnectionDetector mConnectionDetector;
    StartApplication mStartApplication;

    String mUserID = "";
    String mShareUserID="";
    String mControllerID = "";

    Boolean isInternetPresent = false;

    CheckBox cbSelectAll;
    ImageView ivBackIcon;
    ListView lvMessage;
    Button btnSubscribe, btnCancel;


    /**
     * One map per message with keys msgId, msgCode, msgDesc and checkFlag, where checkFlag is "1"
     * when checked and "0" when not.
     */
    ArrayList<HashMap<String, String>> listArray = new ArrayList<>();
    NotificationAdapter adapter;
    NotificationAdapter.NotificationCallBack callBack = null;
    /**
     * Passed as the last argument of DataBaseHelper.updateNotification: rows written after a
     * server success get mSync (0), rows saved while offline get mNotSync (1).
     */
    int mSync = 0, mNotSync = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        getWidgetConfiguration();
        getObjectConfiguration();
        // Must run before getNotification, because the adapter built in getNotificationResponse is
        // handed callBack and would otherwise get null.
        callBackAdapter();

        // Paired with unRegisterBaseActivityReceiver in onDestroy.
        registerBaseActivityReceiver();
        getNotification();
    }

    private void callBackAdapter() {
        // Runs when a row's checkbox is tapped: it stores the new flag on that row, redraws the
        // list, then checks select-all only if no row is left at "0".
        callBack = new NotificationAdapter.NotificationCallBack() {
            @Override
            public void doClickCheckBox(int position, int flag) {

                listArray.get(position).put("checkFlag", String.valueOf(flag));
                adapter.notifyDataSetChanged();

                // For example, flags 1,0,1 turn allSelectFlag to 0 and clear select-all, while
                // 1,1,1 leave it at 1 and check it. Every row must have a checkFlag entry for the
                // equals call.
                int allSelectFlag = 1;
                for (int i = 0; i < listArray.size(); i++) {
                    String type = listArray.get(i).get("checkFlag");
                    if (type.equals("0") && allSelectFlag == 1) {
                        allSelectFlag = 0;
                    }
                }


                if (allSelectFlag == 1) {
                    cbSelectAll.setChecked(true);
                } else {
                    cbSelectAll.setChecked(false);
                }
            }

        };
    }

    private void getNotification() {
        // Each id falls back to "0" when the preference has never been saved.
        mUserID = PreferenceConnector.readString(Notification.this, "user_id", "0");
        mShareUserID = PreferenceConnector.readString(Notification.this, "shareUserId", "0");
        mControllerID = PreferenceConnector.readString(Notification.this, "controllerId", "0");
        isInternetPresent = mConnectionDetector.isConnectingToInternet();

        // Online loads run in an AsyncTask, while offline loads read the database directly on this
        // thread.
        if (isInternetPresent) {
            new GetNotification().execute();

        } else {
            getLocalDatabaseList();
        }
    }

    private void getLocalDatabaseList() {
        // GetNotification.onPreExecute is skipped on this path, so API_TYPE and the progress
        // dialog are set here. getNotificationResponse dismisses the dialog and parses the stored
        // string as the same JSON shape the server returns.
        API_TYPE = API_GET_NOTIFICATION;
        mProgressDialog = ProgressUtil.showDialog(Notification.this, getString(R.string.loading_message));
        String lDatabaseValue = DataBaseHelper.getNotification(Notification.this, mUserID, mControllerID);
        Log.e("Notification response", lDatabaseValue);
        callbackReturn(lDatabaseValue);
    }

    private void getWidgetConfiguration() {
        cbSelectAll = (CheckBox) findViewById(R.id.cb_select_all);
        lvMessage = (ListView) findViewById(R.id.lv_message);
        ivBackIcon = (ImageView) findViewById(R.id.iv_back_icon);
        btnSubscribe = (Button) findViewById(R.id.btn_subscribe);
        btnCancel = (Button) findViewById(R.id.btn_cancel);

        // All four widgets share this activity's onClick, which switches on the view id.
        cbSelectAll.setOnClickListener(this);
        ivBackIcon.setOnClickListener(this);
        btnSubscribe.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    private void getObjectConfiguration() {
        mServiceConnector = new ServiceConnector();
        // Lets ServiceConnector hand each server response back through callbackReturn.
        mServiceConnector.registerCallback(this);
        mConnectionDetector = new ConnectionDetector(Notification.this);
        mCommonMethods = new CommonMethods();
        mStartApplication = new StartApplication();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterBaseActivityReceiver();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cb_select_all:

                // Select-all sets every row's flag to match the checkbox. With no rows it flips
                // the checkbox back, undoing the click, so it stays as it was.
                try {
                    if (listArray.size() > 0) {
                        if (cbSelectAll.isChecked()) {
                            for (int i = 0; i < listArray.size(); i++) {
                                listArray.get(i).put("checkFlag", String.valueOf(1));
                            }

                        } else {
                            for (int i = 0; i < listArray.size(); i++) {
                                listArray.get(i).put("checkFlag", String.valueOf(0));
                            }

                        }

                        adapter.notifyDataSetChanged();
                    } else {
                        if (cbSelectAll.isChecked()) {
                            cbSelectAll.setChecked(false);
                        } else {
                            cbSelectAll.setChecked(true);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case R.id.iv_back_icon:
                finish();
                break;
            case R.id.btn_subscribe:
                // Online, the whole list is sent and the local copy is refreshed in
                // getUpdateNotificationResponse. Offline, the local rows are replaced with the
                // current flags marked mNotSync. An empty list does nothing in either case.
                isInternetPresent = mConnectionDetector.isConnectingToInternet();

                if (isInternetPresent) {
                    if (listArray.size() > 0) {
                        new SendNotification().execute();
                    }

                } else {
                    if (listArray.size() > 0) {
                        // The old rows for this user and controller are deleted first, then every
                        // row is written again, so the table holds exactly the current list.
                        DataBaseHelper.deleteNotification(Notification.this, mUserID, mControllerID);
                        for (int i = 0; i < listArray.size(); i++) {
                            String checkFlag = listArray.get(i).get("checkFlag");
                            String msgId = listArray.get(i).get("msgId");
                            String msgCode = listArray.get(i).get("msgCode");
                            String msgDesc = listArray.get(i).get("msgDesc");
                            DataBaseHelper.updateNotification(Notification.this, mUserID, mControllerID, msgId, msgCode, msgDesc, checkFlag, mNotSync);
                        }

                        AlertDialogView alert = new AlertDialogView(Notification.this, getString(R.string.warning), "You have successfully subscribed Notification", "finish");
                        alert.show();

                    }
                }
                break;
            case R.id.btn_cancel:
                finish();
                break;
        }
    }

    @Override
    public void callbackReturn(String result) {
        // API_TYPE is read only when the response arrives, so a new request started before this
        // one returns would send the response to the wrong handler.
        switch (API_TYPE) {
            case API_GET_NOTIFICATION:
                getNotificationResponse(result);
                break;

            case API_UPDATE_NOTIFICATION:
                getUpdateNotificationResponse(result);
                break;

            default:
                break;
        }
    }

    private void getNotificationResponse(String result) {
        // Assumes a progress dialog was opened by whichever path started the request.
        mProgressDialog.dismiss();
        try {
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.getInt(mStartApplication.code);
            String message = jsonObject.getString(mStartApplication.message);
            // Code 200 builds the list. A 502 and every other code only show the server's message,
            // so the list stays empty.
            if (code == 200) {
                isInternetPresent = mConnectionDetector.isConnectingToInternet();
                // On the offline path the data came from the database, so connectivity is false
                // and the stored rows are kept rather than deleted.
                if (isInternetPresent) {
                    DataBaseHelper.deleteNotification(Notification.this, mUserID, mControllerID);
                }
                String data = jsonObject.getString(mStartApplication.data);
                JSONArray jsonArray = new JSONArray(data);
                // Starts at 1 and drops to 0 at the first unchecked row, so select-all is checked
                // only when every row is "1". An empty array also leaves it checked.
                int allSelectFlag = 1;
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);

                    HashMap<String, String> mapList = new HashMap<>();
                    String msgId = object.getString(mStartApplication.msgId);
                    String msgCode = object.getString(mStartApplication.msgCode);
                    String msgDesc = object.getString(mStartApplication.msgDesc);
                    String checkFlage = object.getString(mStartApplication.checkFlag);

                    if (checkFlage.equals("0") && allSelectFlag == 1) {
                        allSelectFlag = 0;
                    }

                    mapList.put("msgId", msgId);
                    mapList.put("msgCode", msgCode);
                    mapList.put("msgDesc", msgDesc);
                    mapList.put("checkFlag", checkFlage);
                    // Rows are appended without clearing, which works because getNotification runs
                    // only once, from onCreate.
                    listArray.add(mapList);

                    // Connectivity is checked again for each row, so rows are cached with mSync
                    // only while online. Rows loaded from the database are never written back.
                    isInternetPresent = mConnectionDetector.isConnectingToInternet();

                    if (isInternetPresent) {
                        DataBaseHelper.updateNotification(Notification.this, mUserID, mControllerID, msgId, msgCode, msgDesc, checkFlage, mSync);
                    }
                }
                Log.i("Item Size", "" + listArray.size());
                // A new adapter is built on each load and given callBack so row taps reach the
                // select-all logic above.
                adapter = new NotificationAdapter(Notification.this, listArray, callBack);
                lvMessage.setAdapter(adapter);
                if (allSelectFlag == 1) {
                    cbSelectAll.setChecked(true);
                }
            } else if (code == 502) {
                AlertDialogView alert = new AlertDialogView(Notification.this, getString(R.string.warning), message);
                alert.show();
            } else {
                AlertDialogView alert = new AlertDialogView(Notification.this, getString(R.string.warning), message);
                alert.show();
            }
        } catch (JSONException e) {
            // Parse failures, including a missing key or a malformed database string, show the
            // exception message in a warning dialog.
            AlertDialogView alert = new AlertDialogView(Notification.this, getString(R.string.warning), e.getMessage());
            alert.show();
        }
    }

    /**
     * Handles the reply to SendNotification. On success it shows the confirmation, then, if still
     * online, rewrites the local table from listArray with mSync so the cache matches what the
     * server accepted.
     */
    private void getUpdateNotificationResponse(String result) {
        mProgressDialog.dismiss();
        try {
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.getInt(mStartApplication.code);
            String message = jsonObject.getString(mStartApplication.message);
            if (code == 200) {

                AlertDialogView alert = new AlertDialogView(Notification.this, getString(R.string.warning), "You have successfully subscribed Notification", "finish");
                alert.show();
                isInternetPresent = mConnectionDetector.isConnectingToInternet();
                if (isInternetPresent) {
                    DataBaseHelper.deleteNotification(Notification.this, mUserID, mControllerID);
                    for (int i = 0; i < listArray.size(); i++) {
                        String checkFlag = listArray.get(i).get("checkFlag");
                        String msgId = listArray.get(i).get("msgId");
                        String msgCode = listArray.get(i).get("msgCode");
                        String msgDesc = listArray.get(i).get("msgDesc");
                        DataBaseHelper.updateNotification(Notification.this, mUserID, mControllerID, msgId, msgCode, msgDesc, checkFlag, mSync);
                    }
                }

            } else if (code == 502) {
                AlertDialogView alert = new AlertDialogView(Notification.this, getString(R.string.warning), message);
                alert.show();
            } else {
                AlertDialogView alert = new AlertDialogView(Notification.this, getString(R.string.warning), message);
                alert.show();
            }
        } catch (JSONException e) {
            AlertDialogView alert = new AlertDialogView(Notification.this, getString(R.string.warning), e.getMessage());
            alert.show();
        }
    }

    /**
     * onPreExecute runs on the UI thread, so API_TYPE and the dialog are set before the background
     * call. The response comes back through callbackReturn, not onPostExecute.
     */
    private class GetNotification extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            API_TYPE = API_GET_NOTIFICATION;
            mProgressDialog = ProgressUtil.showDialog(Notification.this, getString(R.string.loading_message));
        }

        @Override
        protected Void doInBackground(Void... voids) {
            mServiceConnector.getNotificationSettings(mUserID,mShareUserID, mControllerID);
            return null;
        }
    }

    /**
     * Sends every row's current check state to the server. API_TYPE is switched to the update kind
     * so the reply goes to getUpdateNotificationResponse.
     */
    private class SendNotification extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            API_TYPE = API_UPDATE_NOTIFICATION;
            mProgressDialog = ProgressUtil.showDialog(Notification.this, getString(R.string.loading_message));
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                JSONObject jsonBody = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                // Each row becomes one entry whose msgCode key holds the row's msgId. For example,
                // msgId "7" with checkFlag "1" gives {"msgCode":"7","checkStatus":"1"} inside
                // msgCodeList.
                for (int i = 0; i < listArray.size(); i++) {
                    JSONObject jsonObject = new JSONObject();
                    String msgId = listArray.get(i).get("msgId");
                    String checkFlag = listArray.get(i).get("checkFlag");
                    jsonObject.put("msgCode", msgId);
                    jsonObject.put("checkStatus", checkFlag);

                    jsonArray.put(jsonObject);
                }
                jsonBody.put("msgCodeList", jsonArray);
                Log.i("Request Body", jsonBody.toString());
                // The body uses ServiceConnector.JSON as its media type and carries the full list,
                // checked or not.
                RequestBody body = RequestBody.create(ServiceConnector.JSON, jsonBody.toString());
                mServiceConnector.updateNotificationSettings(mUserID, mShareUserID,mControllerID, body);
            } catch (JSONException e) {
                // A JSON error here is only printed, and no request is sent.
                e.printStackTrace();
            }
            return null;
        }
    }

}
