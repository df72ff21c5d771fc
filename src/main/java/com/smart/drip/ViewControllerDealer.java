/*
 * Shows the model, category and manufacture date of one device, identified by the "QrCode" intent
 * extra. Online, GetControllerDetail asks ServiceConnector, which answers through callbackReturn.
 * Offline, OffLineGetControllerDetail reads the stored record and passes it to the same
 * callbackReturn, so the database string must use the same JSON layout as the server. A successful
 * online answer is written back to the database so it can be read later without a connection. The
 * base receiver registered in onCreate is removed in onDestroy.
 */
package com.smart.drip;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smart.drip.database.DataBaseHelper;
import com.smart.drip.methods.CommonMethods;
import com.smart.drip.methods.ProgressUtil;
import com.smart.drip.support.ConnectionDetector;
import com.smart.drip.support.PreferenceConnector;
import com.smart.drip.webservice.ServiceConnector;
import com.smart.drip.webservice.StartApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewControllerDealer extends AppBaseActivity implements View.OnClickListener, ServiceConnector.ServiceCallBack {
    TextView tvDeviceId, tvModel, tvCategory, tvDateOfManufacturing, tvEmpty;
    String mDeviceId, mModel, mCategory, mDateOfManufacturing;
    ImageView mBackIcon;
    LinearLayout llView;
    ProgressDialog mProgressDialog;
    CommonMethods mCommonMethods;
    ServiceConnector mServiceConnector;
    ConnectionDetector mConnectionDetector;
    Boolean isInternetPresent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_controller_dealer);
        // Widgets and objects must exist before getControllerDetails, whose response writes into
        // the views and needs mDeviceId.
        getWidgetConfiguration();
        getObjectCreation();
        registerBaseActivityReceiver();
        getControllerDetails();
    }

    private void getWidgetConfiguration() {
        tvDeviceId = (TextView) findViewById(R.id.tv_device_id);
        tvModel = (TextView) findViewById(R.id.tv_model_id);
        tvCategory = (TextView) findViewById(R.id.tv_controller);
        tvDateOfManufacturing = (TextView) findViewById(R.id.tv_date);
        tvEmpty = (TextView) findViewById(R.id.tv_empty);
        mBackIcon = (ImageView) findViewById(R.id.iv_view_controller_back_icon);
        llView = (LinearLayout) findViewById(R.id.ll_view);
        mBackIcon.setOnClickListener(this);
        // Both the details panel and the empty message stay hidden until a response decides which
        // one to show.
        tvEmpty.setVisibility(View.GONE);
        llView.setVisibility(View.GONE);
    }

    private void getObjectCreation() {
        mServiceConnector = new ServiceConnector();
        mServiceConnector.registerCallback(this);
        mConnectionDetector = new ConnectionDetector(ViewControllerDealer.this);
        // The scanned QR code is used as the device id for the lookup and is displayed as-is.
        mDeviceId = getIntent().getStringExtra("QrCode");
    }

    private void getControllerDetails() {
        isInternetPresent = mConnectionDetector.isConnectingToInternet();
        if (isInternetPresent) {
            new GetControllerDetail().execute();
        } else {
            new OffLineGetControllerDetail().execute();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_view_controller_back_icon:
                finish();
                break;
        }
    }

    @Override
    public void callbackReturn(String result) {
        controllerDetailRespose(result);
    }

    /**
     * Dismisses the dialog opened by whichever task ran. On code 200, "data" is read as a string
     * and parsed again, and its fields fill the views. Any other code or a parse error shows the
     * message in tvEmpty and hides the panel.
     */
    private void controllerDetailRespose(String result) {
        mProgressDialog.dismiss();
        StartApplication mStartApplication = new StartApplication();
        try {
            JSONObject mJsonObject = new JSONObject(result);
            int code = mJsonObject.getInt(mStartApplication.code);
            String message = mJsonObject.getString(mStartApplication.message);
            if (code == 200) {
                llView.setVisibility(View.VISIBLE);
                tvEmpty.setVisibility(View.GONE);
                String data = mJsonObject.getString(mStartApplication.data);
                JSONObject mDataJsonObject = new JSONObject(data);
                mModel = mDataJsonObject.getString(mStartApplication.modelId);
                mCategory = mDataJsonObject.getString(mStartApplication.categoryId);
                mDateOfManufacturing = mDataJsonObject.getString(mStartApplication.dateManufacture);
                tvDeviceId.setText(mDeviceId);
                tvModel.setText(mModel);
                tvCategory.setText(mCategory);
                tvDateOfManufacturing.setText(mDateOfManufacturing);

                // Update Response Data in Database
                isInternetPresent = mConnectionDetector.isConnectingToInternet();
                if (isInternetPresent) {
                    DataBaseHelper.updateSellingDevices(ViewControllerDealer.this, PreferenceConnector.readString(ViewControllerDealer.this, "user_id", "0"), mDeviceId,
                            mModel, mCategory, mDateOfManufacturing);
                }
            } else if (code == 502) {
                tvEmpty.setText(message);
                tvEmpty.setVisibility(View.VISIBLE);
                llView.setVisibility(View.GONE);
            } else {
                tvEmpty.setText(message);
                tvEmpty.setVisibility(View.VISIBLE);
                llView.setVisibility(View.GONE);
            }
        } catch (JSONException ex) {
            tvEmpty.setText(ex.getMessage());
            tvEmpty.setVisibility(View.VISIBLE);
            llView.setVisibility(View.GONE);
        }
    }

    private class GetControllerDetail extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = ProgressUtil.showDialog(ViewControllerDealer.this, getString(R.string.loading_message));
        }

        @Override
        protected Void doInBackground(String... params) {
            String mUserId = PreferenceConnector.readString(ViewControllerDealer.this, "user_id", "0");
            // Returns nothing itself; the server answer reaches controllerDetailRespose through
            // callbackReturn.
            mServiceConnector.getDeviceDealer(mUserId, mDeviceId);
            return null;
        }
    }

    private class OffLineGetControllerDetail extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = ProgressUtil.showDialog(ViewControllerDealer.this, getString(R.string.loading_message));
        }

        @Override
        protected String doInBackground(String... params) {
            String mUserId = PreferenceConnector.readString(ViewControllerDealer.this, "user_id", "0");
            // Looks up the local record for this user and device; the string returned goes through
            // the same parsing as a server reply.
            return DataBaseHelper.getSellingDevices(ViewControllerDealer.this, mUserId, mDeviceId);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs on the UI thread, so the stored result updates the views just as a server reply
            // would.
            callbackReturn(result);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterBaseActivityReceiver();
    }
}
