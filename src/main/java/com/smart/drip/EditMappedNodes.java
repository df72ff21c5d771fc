/*
 * Shows the stored details of one mapped node and sends an ID-setting command built from its QR
 * code to the controller. onCreate reads the node id from the intent and the controller and user
 * ids from preferences, then loads the details from the web service when online or from the local
 * database when offline. Both paths end in callbackReturn, which uses the shared API_TYPE field to
 * pick a parser, so each task must set API_TYPE before its response arrives. setData builds
 * smsCode, which the edit icon later sends through the service (ViewStatus) or a Wi-Fi socket
 * (SendSocketData). mProgressDialog is shown before each request and dismissed by whichever step
 * handles the response.
 */
package com.smart.drip;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smart.drip.database.DataBaseHelper;
import com.smart.drip.dialog.AlertDialogView;
import com.smart.drip.methods.CommonMethods;
import com.smart.drip.methods.ProgressUtil;
import com.smart.drip.model.GlobalData;
import com.smart.drip.sms.SendSms;
import com.smart.drip.sms.WifiSocket;
import com.smart.drip.support.ConnectionDetector;
import com.smart.drip.support.PreferenceConnector;
import com.smart.drip.webservice.ServiceConnector;
import com.smart.drip.webservice.StartApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditMappedNodes extends AppBaseActivity implements ServiceConnector.ServiceCallBack, View.OnClickListener {

    /**
     * Values that API_TYPE can hold; callbackReturn switches on them to route a response to the
     * matching parser.
     */
    public final int API_GET_MAPPED_NODE_DETAILS = 1;
    public final int API_VIEW_STATUS = 2;

    /**
     * Shared between the background tasks and callbackReturn: it records which request is in
     * flight and starts as API_GET_MAPPED_NODE_DETAILS.
     */
    public int API_TYPE = 1;

    RelativeLayout flViewController;
    TextView tvQrCode, tvManufacturingDate, tvModelName, tvDealerName, tvDealerNumber, tvNodeName,
            tvCategoryName, tvEmptytxt;

    GlobalData mGlobalData;
    CommonMethods mCommonMethods;
    ServiceConnector mServiceConnector;
    ProgressDialog mProgressDialog;
    InputMethodManager mInputMethodManager;
    ImageView ivSendSms;
    SendSms smsObject;
    ConnectionDetector mConnectionDetector;
    /**
     * smsCode stays null until setData finishes parsing a node record; mNodeId and mControllerID
     * are overwritten by getIntentValues.
     */
    String mUserId, smsCode, mNodeId = "", mControllerID = "";
    Boolean isInternetPresent = false;
    String serialNo = "";

    /**
     * The order matters: helpers and the service callback exist before the views are looked up,
     * and the ids are read before getNodeDetails starts a request that needs them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_mappednode_customer);
        getObjectCreation();
        getWidgetConfiguration();
        getIntentValues();
        getNodeDetails();

        Log.i("Edit Mapped Node", "gfgfgfgf");
    }

    private void getWidgetConfiguration() {
        flViewController = (RelativeLayout) findViewById(R.id.viewController);
        // Hidden until a successful response with at least one node record makes it visible.
        flViewController.setVisibility(View.GONE);

        tvQrCode = (TextView) findViewById(R.id.tv_device_id);
        tvModelName = (TextView) findViewById(R.id.tv_model_id);
        tvCategoryName = (TextView) findViewById(R.id.tv_category_name);
        tvManufacturingDate = (TextView) findViewById(R.id.tv_date);
        tvDealerName = (TextView) findViewById(R.id.et_dealer_name);
        tvDealerNumber = (TextView) findViewById(R.id.et_dealer_number);
        tvEmptytxt = (TextView) findViewById(R.id.tv_empty_txt);
        tvNodeName = (TextView) findViewById(R.id.et_node_name);

        ivSendSms = (ImageView) findViewById(R.id.img_edit);
        ivSendSms.setOnClickListener(this);
    }

    private void getObjectCreation() {
        mGlobalData = GlobalData.getInstance();
        mGlobalData.setCountryCode(0);
        mCommonMethods = new CommonMethods();
        mServiceConnector = new ServiceConnector();
        // Registers this activity so that service responses come back through callbackReturn.
        mServiceConnector.registerCallback(this);
        mConnectionDetector = new ConnectionDetector(this);
        mInputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        smsObject = new SendSms(EditMappedNodes.this);
    }

    private void getIntentValues() {
        try {
            mNodeId = getIntent().getStringExtra("NODEID");
            // Controller and user ids come from preferences, not the intent, and fall back to "0"
            // when unset.
            mControllerID = PreferenceConnector.readString(EditMappedNodes.this, "controllerId", "0");
            mUserId = PreferenceConnector.readString(EditMappedNodes.this, "user_id", "0");

        } catch (NullPointerException e) {
            Log.i("NullPointerException", e.getMessage().toString());
        }
    }

    private void getNodeDetails() {
        // Connectivity is checked once, at load time, to choose between the service request and
        // the local database query.
        isInternetPresent = mConnectionDetector.isConnectingToInternet();
        if (isInternetPresent) {
            new GetNodeDetails().execute();
        } else {
            new OfflineGetNodeDetails().execute();
        }
    }

    @Override
    public void callbackReturn(String result) {
        switch (API_TYPE) {
            case API_GET_MAPPED_NODE_DETAILS:
                getNodeDetails(result);
                break;

            case API_VIEW_STATUS:
                getViewStatus(result);
                break;
        }
    }

    private void getViewStatus(String result) {
        StartApplication obj = new StartApplication();
        // The dialog is dismissed before parsing so that it closes even when the JSON is
        // malformed.
        mProgressDialog.dismiss();
        try {
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.getInt(obj.code);
            String message = jsonObject.getString(obj.message);
            switch (code) {
                // A 200 code needs no UI change; 502 and every other code show the server message
                // in a warning dialog.
                case 200:
                    break;

                case 502:
                    new AlertDialogView(EditMappedNodes.this,
                            getString(R.string.warning), message).show();
                    break;

                default:
                    new AlertDialogView(EditMappedNodes.this,
                            getString(R.string.warning), message).show();
                    break;
            }
        } catch (JSONException e) {
            new AlertDialogView(EditMappedNodes.this,
                    getString(R.string.warning), e.getMessage()).show();
        }
    }

    private void getNodeDetails(String result) {
        // Handles both online and offline results, so the database helper must return the same
        // JSON shape (code, message, data array) as the service.
        mProgressDialog.dismiss();
        StartApplication obj = new StartApplication();
        try {
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.getInt(obj.code);
            String message = jsonObject.getString(obj.message);
            switch (code) {
                // With a 200 code, a non-empty data array fills the panel; an empty array shows
                // the no_controller text and hides the panel instead.
                case 200:
                    tvEmptytxt.setVisibility(View.GONE);
                    flViewController.setVisibility(View.VISIBLE);
                    JSONArray jsonArray = jsonObject.getJSONArray(obj.data);
                    if (jsonArray.length() > 0) {
                        setData(jsonArray);
                    } else {
                        tvEmptytxt.setVisibility(View.VISIBLE);
                        tvEmptytxt.setText(getString(R.string.no_controller));
                        flViewController.setVisibility(View.GONE);
                    }
                    break;
                // Any non-200 code shows the server message in the empty-state text and hides the
                // detail panel.
                case 502:
                    tvEmptytxt.setVisibility(View.VISIBLE);
                    tvEmptytxt.setText(message);
                    flViewController.setVisibility(View.GONE);
                    break;
                default:
                    tvEmptytxt.setVisibility(View.VISIBLE);
                    tvEmptytxt.setText(message);
                    flViewController.setVisibility(View.GONE);
                    break;
            }


        } catch (JSONException e) {
            // A parse failure is shown in place of the details, using the exception message as the
            // text.
            tvEmptytxt.setVisibility(View.VISIBLE);
            tvEmptytxt.setText(e.getMessage());
            flViewController.setVisibility(View.GONE);
        }
    }

    private void setData(JSONArray result) {
        // Only the first record of the array is displayed; any further records are ignored.
        StartApplication obj = new StartApplication();
        try {
            JSONObject jsonObject = result.getJSONObject(0);
            tvQrCode.setText(jsonObject.getString(obj.QRCode));
            tvModelName.setText(jsonObject.getString(obj.modelName));
            tvManufacturingDate.setText(jsonObject.getString(obj.dateManufacture));
            tvDealerName.setText(jsonObject.getString(obj.userName));
            tvDealerNumber.setText(jsonObject.getString(obj.mobileNumber));
            tvCategoryName.setText(jsonObject.getString(obj.categoryName));
            tvNodeName.setText(jsonObject.getString(obj.nodeName));
            serialNo = jsonObject.getString(obj.serialNo);
            // smsCode is assigned only if every field read above succeeds; a missing key throws
            // before it and leaves the previous value in place.
            StringBuffer SMS = new StringBuffer();

            // Split the QR code into comma-separated groups of three characters
            int count = 0;
            String code = jsonObject.getString(obj.QRCode);
            // The counter resets to 1, not 0, because the character that follows the comma starts
            // the next group. For example, "ABCDEFG" becomes "ABC,DEF,G".
            for (int i = 0; i < code.length(); i++) {
                if (count == 3) {
                    SMS.append(",").append(code.charAt(i));
                    count = 1;
                } else {
                    count = count + 1;
                    SMS.append(code.charAt(i));
                }
            }
            String qrcode = SMS.toString();
            // With a serial number of 5 and the QR code above, the command is "IDSET5,ABC,DEF,G";
            // an empty QR code yields "IDSET5,".
            smsCode = "IDSET" + serialNo + "," + qrcode;
        } catch (JSONException e) {
            Log.i("JsonException", e.getMessage());
        }
    }

    @Override
    protected void onStop() {
        // Stops the SMS helper before the activity stops, so that it is not left running while the
        // screen is not visible.
        smsObject.stopSms(EditMappedNodes.this);

        super.onStop();
    }

    @Override
    public void onClick(View v) {
        // The controller SIM number is read on every click but is only used by the voice-call
        // branch.
        String simNumber = PreferenceConnector.readString(EditMappedNodes.this,
                "controllerSimNumber", "");
        switch (v.getId()) {
            case R.id.img_edit:
                mCommonMethods.keyboardDisable(EditMappedNodes.this, v);
                // The stored operation mode defaults to "SMS" and is compared against string
                // resources to choose the transport.
                String operationMode = PreferenceConnector.readString(EditMappedNodes.this, "operationMode", "SMS");

                if (operationMode.equals(getString(R.string.voicecall))) {
                    // Voice-call mode places a call instead of sending smsCode, so no progress
                    // dialog is opened.
                    mCommonMethods.voiceCallOperationMode(this, simNumber);
                } else {
                    // The dialog opened here is closed later by getViewStatus or by
                    // SendSocketData.onPostExecute, depending on the path taken.
                    mProgressDialog = ProgressUtil.showDialog(EditMappedNodes.this, getString(R.string.loading_message));

                    if (operationMode.equals(getString(R.string.sms))) {
                        new ViewStatus().execute();
                    } else if (operationMode.equals(getString(R.string.wap)) || operationMode.equals(getString(R.string.wps))) {
                        new SendSocketData().execute();
                    }
                }

                break;
        }

    }

    /**
     * Reports the command through the web service; its response reaches getViewStatus because
     * onPreExecute switches API_TYPE first.
     */
    private class ViewStatus extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            API_TYPE = API_VIEW_STATUS;
        }

        @Override
        protected Void doInBackground(String... params) {

            String controllerId = PreferenceConnector.readString(EditMappedNodes.this,
                    "controllerId", "0");
            String controllerType = PreferenceConnector.readString(EditMappedNodes.this, "controllerType", "OWN");
            // Owned controllers send "0" as the share user id; shared controllers send the stored
            // share user id. Both cases pass the logged-in user id.
            if (controllerType.equals("OWN")) {
                String shareUserId = "0";
                mServiceConnector.viewResendStatus(mUserId, shareUserId, controllerId, smsCode);
            } else {
                String shareUserId = PreferenceConnector.readString(EditMappedNodes.this, "shareUserId", "0");
                mServiceConnector.viewResendStatus(mUserId, shareUserId, controllerId, smsCode);
            }
            return null;
        }
    }

    /**
     * Sends smsCode straight to the controller over a Wi-Fi socket and handles the reply itself,
     * without going through callbackReturn.
     */
    private class SendSocketData extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            return WifiSocket.getSocketReceive(EditMappedNodes.this, smsCode);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            StartApplication obj = new StartApplication();
            try {
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.getInt(obj.code);
                // On success the result is also reported to the service if a connection exists,
                // and the dialog stays open until getViewStatus dismisses it. Offline, the dialog
                // is dismissed at once.
                if (code == 200) {
                    String message = jsonObject.getString(obj.message);
                    Log.i("AFTER RESPONSE", "\n" + message);
                    isInternetPresent = mConnectionDetector.isConnectingToInternet();
                    if (isInternetPresent) {
                        new ViewStatus().execute();
                    } else {
                        mProgressDialog.dismiss();
                    }
                } else {
                    // A non-200 code or a parse failure closes the dialog and shows the message as
                    // a warning.
                    mProgressDialog.dismiss();
                    String message = jsonObject.getString(obj.message);
                    new AlertDialogView(EditMappedNodes.this, getString(R.string.warning), message).show();
                }
            } catch (JSONException e) {
                mProgressDialog.dismiss();
                new AlertDialogView(EditMappedNodes.this, getString(R.string.warning), e.getMessage()).show();
            }
        }
    }


    /**
     * Reads the node details from the local database; onPostExecute passes the JSON string to
     * callbackReturn on the UI thread.
     */
    private class OfflineGetNodeDetails extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            API_TYPE = API_GET_MAPPED_NODE_DETAILS;
            mProgressDialog = ProgressUtil.showDialog(EditMappedNodes.this, getString(R.string.loading_message));
        }

        @Override
        protected String doInBackground(String... params) {
            // The user id is read again from preferences here, rather than taken from mUserId.
            String user_id = PreferenceConnector.readString(EditMappedNodes.this, "user_id", "0");
            return DataBaseHelper.getMappedNodeDetails(EditMappedNodes.this, user_id, mControllerID, mNodeId);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            callbackReturn(result);
        }
    }

    /**
     * Starts the service request for the node details; the response is delivered later through
     * callbackReturn, not through this task's result.
     */
    private class GetNodeDetails extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            API_TYPE = API_GET_MAPPED_NODE_DETAILS;
            mProgressDialog = ProgressUtil.showDialog(EditMappedNodes.this, getString(R.string.loading_message));
        }

        @Override
        protected Void doInBackground(String... params) {
            String user_id = PreferenceConnector.readString(EditMappedNodes.this, "user_id", "0");
            String controllerType = PreferenceConnector.readString(EditMappedNodes.this,
                    "controllerType", "OWN");
            // For shared controllers the details are requested under the share user id, so that
            // the owner's record is returned.
            if (controllerType.equals("OWN")) {
                mServiceConnector.getSingleNodeDetails(user_id, mControllerID, mNodeId);
            } else {
                String shareUserId = PreferenceConnector.readString(EditMappedNodes.this,
                        "shareUserId", "0");
                mServiceConnector.getSingleNodeDetails(shareUserId, mControllerID, mNodeId);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

}
