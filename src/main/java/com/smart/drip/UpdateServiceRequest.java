/*
 * Lets a user move a service request to a later status and record a remark. The change is sent to
 * the server when online, or written to the local database when offline. onCreate wires the views,
 * creates helpers and reads stored preferences, then reads the intent extras to build the list of
 * allowed statuses, and finally binds that list to the status spinner. This order matters because
 * each step uses fields set by the one before it. Saving requires a non-blank remark and a status
 * different from the starting one, followed by a confirmation dialog. The network path and the
 * offline database path both report through callbackReturn, which shows the outcome and, after a
 * server success while online, mirrors the change locally.
 */
package com.smart.drip;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.KeyListener;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.smart.drip.adapter.ServiceTypeAdapter;
import com.smart.drip.database.DataBaseHelper;
import com.smart.drip.dialog.AlertDialogView;
import com.smart.drip.methods.ProgressUtil;
import com.smart.drip.model.GlobalData;
import com.smart.drip.model.ServiceType;
import com.smart.drip.sms.SendSms;
import com.smart.drip.support.ConnectionDetector;
import com.smart.drip.support.PreferenceConnector;
import com.smart.drip.webservice.ServiceConnector;
import com.smart.drip.webservice.StartApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateServiceRequest extends AppBaseActivity implements ServiceConnector.ServiceCallBack, View.OnClickListener {

    EditText etStatus, etRemark;
    Button btnSave, btnCancel;
    TextView tvQRCOde, tvCustomerName;
    Spinner spStatus;
    InputMethodManager mInputMethodManager;
    /**
     * mStatusType starts as the status code from the intent extra and is later overwritten with
     * the label of the spinner's chosen item.
     */
    String mQrCode, mCustomerName, mStatusType = "", mStatusTypeData = "", mServiceReqID, mDealerName, mUserID, mRemark, mUserName;
    KeyListener keyListener;
    /**
     * defaultStatusTypeId keeps the starting status so save can tell whether the user changed it;
     * mStatusTypeId follows the spinner.
     */
    int mStatusTypeId = 0, defaultStatusTypeId = 0;
    ArrayList<ServiceType> serviceTypeList;
    ImageView mBackIcon;
    ServiceConnector mServiceConnector;
    ProgressDialog mProgressDialog;
    ConnectionDetector mConnectionDetector;
    Boolean isInternetPresent = false;
    GlobalData mGlobalData;
    SendSms smsObject;
    String mControllerSIMNumber, userDeviceId, requesterUserId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_service_request);
        getWidgetConfiguration();
        getObjectCreation();
        getIntentValues();
        setSpinnerValues();
    }

    /**
     * Get Widget Id's
     */
    private void getWidgetConfiguration() {
        etStatus = (EditText) findViewById(R.id.et_status);
        etRemark = (EditText) findViewById(R.id.tv_remark);
        tvQRCOde = (TextView) findViewById(R.id.tv_device_id);
        tvCustomerName = (TextView) findViewById(R.id.tv_customer_name);
        spStatus = (Spinner) findViewById(R.id.spinner_status);
        btnSave = (Button) findViewById(R.id.btn_save);
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        mBackIcon = (ImageView) findViewById(R.id.iv_my_devices_back_icon);
        // The original key listener is saved so editing can be restored later. Setting it to null
        // makes the remark read-only until a non-Open status is chosen.
        keyListener = etRemark.getKeyListener();
        etStatus.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        mBackIcon.setOnClickListener(this);
        etRemark.setKeyListener(null);
    }

    /**
     * Get Object Creation Objs
     */
    private void getObjectCreation() {
        mGlobalData = GlobalData.getInstance();
        mGlobalData.setCountryCode(0);
        //get service call back
        mServiceConnector = new ServiceConnector();
        // Registers this activity so the connector's responses arrive in callbackReturn.
        mServiceConnector.registerCallback(this);
        //check network connection
        mConnectionDetector = new ConnectionDetector(this);
        //send notification
        smsObject = new SendSms(UpdateServiceRequest.this);
        //declare input manager
        mInputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        //get sim number
        mControllerSIMNumber = PreferenceConnector.readString(getApplicationContext(), "controllerSimNumber", "");
        //get user id
        mUserID = PreferenceConnector.readString(UpdateServiceRequest.this, "user_id", "0");
        //get user name
        mUserName = PreferenceConnector.readString(UpdateServiceRequest.this, "userName", "");
    }

    /**
     * Set Spinners
     */
    private void setSpinnerValues() {

        //hold service list in a array adapter
        ServiceTypeAdapter serviceTypeAdapter =
                new ServiceTypeAdapter(UpdateServiceRequest.this, R.layout.list_item_country, serviceTypeList);
        //set this adapter in spinnerstatus
        spStatus.setAdapter(serviceTypeAdapter);
        // Choosing Open (id 1) locks the remark field, and any other status unlocks it. The chosen
        // label is copied into etStatus, which the save path, the confirmation message and the SMS
        // marker all read.
        spStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mStatusType = serviceTypeList.get(position).getmServiceType();
                mStatusTypeId = serviceTypeList.get(position).getmServiceTypeId();
                mGlobalData.setServiceType(position);
                if (mStatusTypeId == 1) {
                    //disable remark if selected open
                    etRemark.setEnabled(false);
                    etRemark.setKeyListener(null);
                } else {
                    //enable remark if selected other than open
                    etRemark.setEnabled(true);
                    etRemark.setKeyListener(keyListener);
                }
                etStatus.setText(mStatusType);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The loop preselects the entry whose id equals the starting status code. For example,
        // intent status "2" with the list [2 In-Progress, 3 Closed] selects index 0. Only a
        // NullPointerException is caught here, and it is ignored.
        try {
            //select the spinner item matching the current status
            for (int i = 0; i < serviceTypeList.size(); i++) {
                //get status id by the index of spinner
                int IdContry = serviceTypeList.get(i).getmServiceTypeId();
                //compare model status type id with spinnerdata id
                if (Integer.valueOf(mStatusType) == IdContry) {
                    //----if condition satisfied set selection for spinner of index i
                    spStatus.setSelection(i);
                }
            }
        } catch (NullPointerException nullPointer) {
        }

    }

    /**
     * on click listener
     */
    @Override
    public void onClick(View v) {
        // Cancel and back both return RESULT_CANCELED with this empty intent.
        Intent setAntIntent = new Intent();
        switch (v.getId()) {
            case R.id.et_status:
                //close key board
                mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        spStatus.performClick();
                    }
                }, 100);
                break;
            case R.id.btn_save:
                //check if remark length 0 show error else show confirmation screen
                if (etRemark.getText().toString().trim().length() == 0) {
                    new AlertDialogView(UpdateServiceRequest.this, getResources().getString(R.string.warning), getResources().getString(R.string.remark_length_error)).show();
                } else {
                    if (defaultStatusTypeId == mStatusTypeId) {
                        //--if status not changed
                        new AlertDialogView(UpdateServiceRequest.this, getResources().getString(R.string.warning), getResources().getString(R.string.change_status_length_error)).show();
                    } else {
                        //--if status changed show the status update confirmation screen
                        confirmationWindow();
                    }
                }
                break;
            case R.id.btn_cancel:
                setResult(Activity.RESULT_CANCELED, setAntIntent);
                finish();
                break;
            case R.id.iv_my_devices_back_icon:
                setResult(Activity.RESULT_CANCELED, setAntIntent);
                finish();
                break;
        }
    }

    /**
     * confirmation window
     */
    private void confirmationWindow() {
        // Only the positive button triggers updateRequest; the negative button just closes the
        // dialog.
        final SimpleDialog.Builder mBuilder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                updateRequest();
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }
        };
        ((SimpleDialog.Builder) mBuilder).message(getString(R.string.change_req) + " " + etStatus.getText().toString() + "?")
                .positiveAction(getString(R.string.okCaps))
                .negativeAction(getString(R.string.cancelCaps));
        DialogFragment fragment = DialogFragment.newInstance(mBuilder);
        fragment.show(getSupportFragmentManager(), null);
    }

    /**
     * update service request
     */
    private void updateRequest() {
        //check Internet is connected to phone
        isInternetPresent = mConnectionDetector.isConnectingToInternet();
        // Online, the AsyncTask sends the update and the connector's callback delivers the reply.
        // Offline, the change is written locally with a final flag of 1. The string returned by
        // the database helper is fed straight into callbackReturn and parsed like a server reply.
        if (isInternetPresent) {
            //if internet present updateServiceRequest to server
            new UpdateService().execute();
        } else {
            //get remark to update
            mRemark = etRemark.getText().toString();
            //get current date
            Date mCurrentDate = new Date();
            // "HH" is a 24-hour clock, e.g. 14:05 is stored as "14:05".
            SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
            // Date and time are formatted from the same Date object, so both strings describe one
            // instant.
            SimpleDateFormat mSimpleTimeFormat = new SimpleDateFormat("HH:mm");
            String serviceDate = mSimpleDateFormat.format(mCurrentDate);
            String serviceTime = mSimpleTimeFormat.format(mCurrentDate);
            //if internet absent save the service request update in local database
            callbackReturn(DataBaseHelper.updateServiceRequest(UpdateServiceRequest.this,
                    mStatusTypeId, Integer.parseInt(mServiceReqID), serviceDate, serviceTime, mUserName, mRemark, 1));
        }

    }


    /**
     * get Intent Data from the requesting intent
     */
    private void getIntentValues() {
        // This method runs after getWidgetConfiguration because it toggles etRemark and reuses the
        // saved keyListener.
        serviceTypeList = new ArrayList<>();
        //get values from intent
        Bundle getValues = getIntent().getExtras();
        if (getValues != null) {
            mQrCode = getValues.getString("QRCode");
            mCustomerName = getValues.getString("CustomerName");
            mStatusType = getValues.getString("ServiceStatus");
            mServiceReqID = getValues.getString("ServiceReqId");
            mDealerName = getValues.getString("DealerName");
            userDeviceId = getValues.getString("userDeviceId");
            requesterUserId = getValues.getString("userId");
        }
        //set status text in edittext and id's based on current status
        switch (mStatusType) {
            case "2":
                mStatusTypeData = "In-Progress";
                mStatusTypeId = 2;
                defaultStatusTypeId = 2;
                etRemark.setEnabled(true);
                etRemark.setKeyListener(keyListener);
                //get possible status if current status is in progress
                serviceTypeList.add(new ServiceType(2, "In-Progress"));
                serviceTypeList.add(new ServiceType(3, "Closed"));
                break;
            case "3":
                mStatusTypeData = "Closed";
                mStatusTypeId = 3;
                defaultStatusTypeId = 3;
                etRemark.setEnabled(true);
                etRemark.setKeyListener(keyListener);
                //get possible status if current status is closed
                serviceTypeList.add(new ServiceType(3, "Closed"));
                break;
            default:
                mStatusTypeData = "Open";
                mStatusTypeId = 1;
                defaultStatusTypeId = 1;
                etRemark.setEnabled(false);
                etRemark.setKeyListener(null);
                //get possible status if current status is open
                serviceTypeList.add(new ServiceType(1, "Open"));
                serviceTypeList.add(new ServiceType(2, "In-Progress"));
                serviceTypeList.add(new ServiceType(3, "Closed"));
                break;
        }
        tvQRCOde.setText(mQrCode);
        tvCustomerName.setText(mCustomerName);
        etStatus.setText(mStatusTypeData);

    }

    /**
     * update service request to server
     */
    private class UpdateService extends AsyncTask<String, Void, Void> {
        String sentSms = "";

        @Override
        protected void onPreExecute() {
            // A status label of Closed sends the "SERVICEOF" marker with the request; any other
            // label sends an empty string.
            if (etStatus.getText().toString().trim().equals("Closed")) {
                sentSms = "SERVICEOF";
            } else {
                sentSms = "";
            }
            super.onPreExecute();
            //get remark
            mRemark = etRemark.getText().toString();
            //progress dialog
            mProgressDialog = ProgressUtil.showDialog(UpdateServiceRequest.this, getString(R.string.loading_message));
        }

        //----get updateService response thro webservice
        @Override
        protected Void doInBackground(String... params) {
            // The connector's reply reaches callbackReturn through the registered callback; the
            // task itself returns nothing.
            mServiceConnector.updateServiceRequest(mUserID, mServiceReqID,
                    String.valueOf(mStatusTypeId),mRemark,requesterUserId,userDeviceId,sentSms);
            return null;
        }
    }

    /**
     * Update Service Response get status code & update to database in item to synch flag
     */
    @Override
    public void callbackReturn(String response) {
        // The offline path opens no progress dialog, hence the null check before dismissing.
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
        StartApplication mStartApplication = new StartApplication();
        try {
            JSONObject jResponse = new JSONObject(response);
            // Code 200 is success; 502 and every other code show the returned message as a warning
            // in the same way.
            int jStasuCode = jResponse.getInt(mStartApplication.code);
            String mMessage = jResponse.getString(mStartApplication.message);
            switch (jStasuCode) {
                case 200:
                    //notify when the service request is closed
                    if (etStatus.getText().toString().trim().equals("Closed")) {
                        SendSms.sendToastSms(UpdateServiceRequest.this,"Service Request closed sent");
                    }
                    //flag the controller list for refresh
                    PreferenceConnector.writeBoolean(UpdateServiceRequest.this, "controllerRefresh", true);
                    new AlertDialogView(UpdateServiceRequest.this, getString(R.string.success), mMessage, "finish_ok").show();
                    //check Internet is connected to phone
                    isInternetPresent = mConnectionDetector.isConnectingToInternet();
                    // Connectivity is checked again because this method also handles replies from
                    // the offline database write. Only on the online path is the local copy
                    // updated here, with a final flag of 0 rather than the 1 used offline.
                    if (isInternetPresent) {
                        //get remark to update
                        mRemark = etRemark.getText().toString();
                        //get current date
                        Date mCurrentDate = new Date();
                        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                        SimpleDateFormat mSimpleTimeFormat = new SimpleDateFormat("HH:mm");
                        String serviceDate = mSimpleDateFormat.format(mCurrentDate);
                        String serviceTime = mSimpleTimeFormat.format(mCurrentDate);
                        //update the service request in local database
                        DataBaseHelper.updateServiceRequest(UpdateServiceRequest.this,
                                mStatusTypeId, Integer.parseInt(mServiceReqID),
                                serviceDate, serviceTime, mUserName, mRemark, 0);
                    }
                    break;
                case 502:
                    new AlertDialogView(UpdateServiceRequest.this, getResources().getString(R.string.warning), mMessage).show();
                    break;
                default:
                    new AlertDialogView(UpdateServiceRequest.this, getResources().getString(R.string.warning), mMessage).show();
                    break;
            }

        } catch (JSONException jException) {
            // A reply that isn't JSON, or that lacks the code or message key, shows the parser's
            // message as a warning.
            new AlertDialogView(UpdateServiceRequest.this, getResources().getString(R.string.warning), jException.getMessage()).show();
        }
    }

    @Override
    protected void onStop() {
        // smsObject's SMS handling is stopped whenever the screen leaves the foreground.
        smsObject.stopSms(UpdateServiceRequest.this);
        super.onStop();
    }


    @Override
    public void onBackPressed() {
        // The hardware back button returns RESULT_CANCELED, the same as the cancel button.
        Intent setAntIntent = new Intent();
        setResult(Activity.RESULT_CANCELED, setAntIntent);
        finish();
    }
}
