/*
 * Loads the current user's service requests and shows the ones not yet closed in a list. When
 * online, an AsyncTask asks ServiceConnector for the list, and the reply comes back through
 * callbackReturn, registered in getObjectCreation. When offline, the same JSON shape is read from
 * DataBaseHelper and passed straight to callbackReturn. getServiceListResponse parses that JSON,
 * fills mArrayList, builds the adapter and, only for network data, inserts or updates controller
 * and request rows in the database. Tapping a row opens ViewControllerCustomer. The adapter's
 * callbacks open a detail dialog or UpdateServiceRequest, and a preference flag checked in
 * onResume triggers a reload.
 */
package com.smart.drip;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.smart.drip.adapter.IssuesListAdapter;
import com.smart.drip.database.DataBaseHelper;
import com.smart.drip.methods.CommonMethods;
import com.smart.drip.methods.ProgressUtil;
import com.smart.drip.model.Issues;
import com.smart.drip.support.ConnectionDetector;
import com.smart.drip.support.PreferenceConnector;
import com.smart.drip.webservice.ServiceConnector;
import com.smart.drip.webservice.StartApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the open service requests and stores them in the database
 *
 */
public class ServiceRequest extends AppBaseActivity implements ServiceConnector.ServiceCallBack, View.OnClickListener {

    /**
     * Supplies the key names (code, message, data and each request field) used to read the
     * response JSON.
     */
    StartApplication mStartApplication;
    ConnectionDetector mConnectionDetector;
    ServiceConnector mServiceConnector;
    ProgressDialog mProgressDialog;
    CommonMethods mCommonMethods;
    String mUserId;
    /**
     * Set again on every load; it picks the data source and also decides whether parsed rows are
     * written back to the database.
     */
    Boolean isInternetPresent = false;
    int mUserType;
    /**
     * Holds only requests whose status is not "3", in the same order as the adapter, so a list
     * position indexes straight into it.
     */
    ArrayList<Issues> mArrayList = new ArrayList<Issues>();
    ListView lvIssuesList;
    TextView tvNoIssue;
    ImageView mBackIcon;
    /**
     * Built in getAdapterCallBack and handed to every IssuesListAdapter created while parsing.
     */
    IssuesListAdapter.IssueCallBack issueCallBack;
    /**
     * Fixed value passed as the device-type argument for every controller row written while
     * parsing.
     */
    int ownDevice=4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_request);
        getWidgetConfiguration();
        getObjectCreation();
        // Must run before getServiceRequestList, because the offline path parses synchronously and
        // builds the adapter with issueCallBack straight away.
        getAdapterCallBack();
        getServiceRequestList();
        getItemSelectListener();
        registerBaseActivityReceiver();
    }
    //Initialize all the widgets in the page

    private void getWidgetConfiguration() {
        lvIssuesList = (ListView) findViewById(R.id.lv_issues_dealer_home);
        tvNoIssue = (TextView) findViewById(R.id.no_issues);
        mBackIcon = (ImageView) findViewById(R.id.iv_my_devices_back_icon);
        mBackIcon.setOnClickListener(this);
        // Stays hidden until a response decides between the list and a message.
        tvNoIssue.setVisibility(View.GONE);
    }
    //Common methods objet creation
    private void getObjectCreation() {
        mCommonMethods = new CommonMethods();
        mServiceConnector = new ServiceConnector();
        mServiceConnector.registerCallback(this);
        mStartApplication = new StartApplication();
        mConnectionDetector = new ConnectionDetector(this);
        // Falls back to "0" when no user id is stored; this id goes both to the web call and to
        // the database queries.
        mUserId = PreferenceConnector.readString(getApplicationContext(), "user_id", "0");
        mUserType = PreferenceConnector.readInteger(getApplicationContext(), "user_type", 0);
    }
    //Get the list of service Request details from webservice, and from the database when there is no connection
    private void getServiceRequestList() {
        // Checked on each call, so a reload from onResume can switch between network and database.
        isInternetPresent = mConnectionDetector.isConnectingToInternet();
        if (isInternetPresent)
            new GetServiceList().execute();
        else {
            // The dialog is created before parsing because each handled outcome in
            // getServiceListResponse dismisses mProgressDialog.
            mProgressDialog = ProgressUtil.showDialog(this, getString(R.string.loading_message));

            // Runs on the UI thread and returns before onCreate continues, so the list is filled
            // during onCreate itself.
            callbackReturn(DataBaseHelper.getServiceRequest(this, mUserId));


        }
    }
//When we click on the item in the list the page moves to ViewControllerCustomer
    private void getItemSelectListener() {
        lvIssuesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent viewControllerCustomer = new Intent(ServiceRequest.this, ViewControllerCustomer.class);
                // Position maps onto mArrayList because the adapter was built from that same list.
                viewControllerCustomer.putExtra("userDeviceId", mArrayList.get(position).getUserDeviceId());
                // The literal "CUSTOMER" travels under the "userId" key, while the request's own
                // user id goes under "subUserId".
                viewControllerCustomer.putExtra("userId", "CUSTOMER");
                viewControllerCustomer.putExtra("subUserId",mArrayList.get(position).getUserId());
                startActivity(viewControllerCustomer);
            }
        });
    }
//implementatoin of call backs
    private void getAdapterCallBack() {
        issueCallBack = new IssuesListAdapter.IssueCallBack() {
            //Shows the dialog while click on more button
            @Override
            public void doClickMore(String tittle, String label1, String value1, String label2, String value2) {
                moreDialog(tittle, label1, value1, label2, value2);
            }
            //moves to UpdateServiceRequest while clicking on update button
            @Override
            public void doUpdateRequest(String QRCode, String CustomerName, String ServiceStatus, String serviceReqId,
                                        String DealerName, String userDeviceId, String userId) {

                Intent updateServiceRequest = new Intent(ServiceRequest.this, UpdateServiceRequest.class);
                updateServiceRequest.putExtra("QRCode", QRCode);
                updateServiceRequest.putExtra("CustomerName", CustomerName);
                updateServiceRequest.putExtra("ServiceStatus", ServiceStatus);
                updateServiceRequest.putExtra("ServiceReqId", serviceReqId);
                updateServiceRequest.putExtra("DealerName", DealerName);
                updateServiceRequest.putExtra("userDeviceId", userDeviceId);
                updateServiceRequest.putExtra("userId", userId);
                // Opened with request code 1.
                startActivityForResult(updateServiceRequest, 1);
            }

        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_my_devices_back_icon:
                finish();
                break;
        }
    }
//Get the Response and Extract the Service Request List and store in database also
    @Override
    public void callbackReturn(String Response) {
        // Single entry point for both the web callback and the offline database string.
        getServiceListResponse(Response);
    }

    private void getServiceListResponse(String strResponse) {
        try {
            JSONObject jsonObject = new JSONObject(strResponse);
            // A missing or non-numeric code throws JSONException, which the catch below turns into
            // an error message.
            int Code = jsonObject.getInt(mStartApplication.code);
            String Message = jsonObject.getString(mStartApplication.message);
            switch (Code) {
                case 200:
                    // Cleared first so a reload replaces the previous rows instead of appending to
                    // them.
                    mArrayList.clear();
                    tvNoIssue.setVisibility(View.GONE);
                    lvIssuesList.setVisibility(View.VISIBLE);
                    String Data = jsonObject.getString(mStartApplication.data);
                    JSONArray jArray = new JSONArray(Data);
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject jsonObject1 = jArray.getJSONObject(i);
                        String UserName = jsonObject1.getString(mStartApplication.userName);
                        String MobileNumber = jsonObject1.getString(mStartApplication.mobileNumber);
                        String CountryCode=jsonObject1.getString(mStartApplication.countryCode);
                        String ServiceDesc = jsonObject1.getString(mStartApplication.serviceDesc);
                        String ServiceStatus = jsonObject1.getString(mStartApplication.serviceStatus);
                        String ServiceReqId = jsonObject1.getString(mStartApplication.serviceRequestId);
                        String Date = jsonObject1.getString(mStartApplication.date);
                        String Time = jsonObject1.getString(mStartApplication.time);
                        String userDeviceId = jsonObject1.getString(mStartApplication.userDeviceId);
                        String QRCode = jsonObject1.getString(mStartApplication.QRCode);
                        String DealerId = jsonObject1.getString(mStartApplication.dealerId);
                        String DealerName = jsonObject1.getString(mStartApplication.dealerName);
                        String userId = jsonObject1.getString(mStartApplication.userId);
                        String InProgressDate = jsonObject1.getString(mStartApplication.inProgDate);
                        String InProgressTime = jsonObject1.getString(mStartApplication.inProgTime);
                        String ClosedDate = jsonObject1.getString(mStartApplication.closedDate);
                        String ClosedTime = jsonObject1.getString(mStartApplication.closedTime);
                        String InProgUserName = jsonObject1.getString(mStartApplication.inProgUser);
                        String ClosedUserName = jsonObject1.getString(mStartApplication.closedUser);
                        String InProgRemark = jsonObject1.getString(mStartApplication.inProgRemark);
                        String ClosedRemark = jsonObject1.getString(mStartApplication.closedRemark);

                        // Closed requests (status 3) are stored but not listed
                        if (!ServiceStatus.equals("3")) {
                            mArrayList.add(new Issues(UserName, MobileNumber, CountryCode, ServiceDesc,
                                    ServiceStatus, ServiceReqId, Date, Time, userDeviceId, QRCode, DealerId,
                                    DealerName, userId, InProgressDate, InProgressTime, ClosedDate, ClosedTime,
                                    InProgUserName, ClosedUserName, InProgRemark, ClosedRemark));
                        }
                        // Database writes happen only for network data, so an offline load does
                        // not rewrite rows it has just read.
                        if (isInternetPresent) {
                            // A count of 0 means the controller is not stored yet, so it is
                            // inserted; otherwise the existing row is updated with the same
                            // values.
                            if (DataBaseHelper.isControllerAvailable(ServiceRequest.this,userDeviceId) == 0)
                                DataBaseHelper.addRequestController(this, userDeviceId, mUserId, QRCode, ownDevice, DealerId, DealerName, mUserId,UserName,MobileNumber);
                            else
                                DataBaseHelper.updateServiceRequestController(this, userDeviceId, mUserId, QRCode, ownDevice, DealerId, DealerName, mUserId,UserName,MobileNumber);
                            // Upserts by ServiceReqId, so a request seen again is updated rather
                            // than duplicated, including closed ones left out of the list.
                            if (!DataBaseHelper.isServiceRequestAvailable(ServiceRequest.this, ServiceReqId))
                                DataBaseHelper.addServiceRequest(ServiceRequest.this, UserName, MobileNumber,CountryCode, ServiceDesc, ServiceStatus, ServiceReqId, Date,
                                        Time, userDeviceId, QRCode, DealerId, DealerName, userId, InProgressDate,
                                        InProgressTime, ClosedDate, ClosedTime, InProgUserName, ClosedUserName,
                                        InProgRemark, ClosedRemark, 0);
                            else
                                DataBaseHelper.addUpdateServiceRequest(this, UserName, MobileNumber,CountryCode, ServiceDesc, ServiceStatus, ServiceReqId, Date,
                                        Time, userDeviceId, QRCode, DealerId, DealerName, userId, InProgressDate,
                                        InProgressTime, ClosedDate, ClosedTime, InProgUserName, ClosedUserName,
                                        InProgRemark, ClosedRemark, 0);
                        }
                    }
                    // A fresh adapter is set on each successful response rather than refreshing
                    // the old one.
                    lvIssuesList.setAdapter(new IssuesListAdapter(this, issueCallBack, mArrayList));
                    mProgressDialog.dismiss();
                    // Example: a reply with two entries, both status "3", leaves mArrayList empty,
                    // so the list hides and the "no issues" text shows even though the code was
                    // 200.
                    if (mArrayList.size() != 0)
                        lvIssuesList.setVisibility(View.VISIBLE);
                    else {
                        lvIssuesList.setVisibility(View.GONE);
                        tvNoIssue.setVisibility(View.VISIBLE);
                        tvNoIssue.setText(getString(R.string.no_issues_error));
                    }
                    break;
                // For 502 the server's message is shown in place of the list.
                case 502:
                    mProgressDialog.dismiss();
                    lvIssuesList.setVisibility(View.GONE);
                    tvNoIssue.setVisibility(View.VISIBLE);
                    tvNoIssue.setText(Message);
                    break;
                // Any other code is handled like 502: dismiss, hide the list and show the server
                // message.
                default:
                    mProgressDialog.dismiss();
                    tvNoIssue.setVisibility(View.VISIBLE);
                    tvNoIssue.setText(Message);
                    lvIssuesList.setVisibility(View.GONE);
                    break;
            }
        } catch (JSONException je) {
            // Malformed JSON or a missing field ends parsing, and the exception text is shown to
            // the user.
            mProgressDialog.dismiss();
            tvNoIssue.setVisibility(View.VISIBLE);
            tvNoIssue.setText(je.getMessage());
            lvIssuesList.setVisibility(View.GONE);
        } catch (NumberFormatException ne) {
            mProgressDialog.dismiss();
            tvNoIssue.setVisibility(View.VISIBLE);
            tvNoIssue.setText(ne.getMessage());
            lvIssuesList.setVisibility(View.GONE);
        }
    }
//Show the more information dialog
    private void moreDialog(String tittle, String label1, String value1, String label2, String value2) {
        final Dialog mDialog = new Dialog(this);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Transparent window background so only the dialog_more layout's own shape is visible.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        mDialog.setContentView(R.layout.dialog_more);
        // Not cancelable, so the OK text below is the only way to close it.
        mDialog.setCancelable(false);
        mDialog.show();
        TextView tvOk = (TextView) mDialog.findViewById(R.id.tv_ok);
        TextView tvMessage = (TextView) mDialog.findViewById(R.id.tv_message_txt);
        TextView tvRemarkTittle = (TextView) mDialog.findViewById(R.id.tv_remark_title);
        TextView tvRemarkTxt1 = (TextView) mDialog.findViewById(R.id.tv_remark_txt1);
        TextView tvRemarkTxt2 = (TextView) mDialog.findViewById(R.id.tv_remark_txt2);
        // All three remark views start hidden and are shown only for non-empty values.
        tvRemarkTittle.setVisibility(View.GONE);
        tvRemarkTxt1.setVisibility(View.GONE);
        tvRemarkTxt2.setVisibility(View.GONE);
        tvMessage.setText(tittle);
        // Example: label1 "Remark:" and value1 "Done" become "Remark:" in green followed by "Done"
        // in grey once passed through Html.fromHtml.
        String RemarkTxt1 = "<font color=#5f8b66>" + label1 + "</font> <font color=#545454>" + value1 + "</font>";
        String RemarkTxt2 = "<font color=#5f8b66>" + label2 + "</font> <font color=#545454>" + value2 + "</font>";
        // The remark title appears only with the first value; a second value alone shows its line
        // without the title.
        if (!(value1.equals(""))) {
            tvRemarkTxt1.setVisibility(View.VISIBLE);
            tvRemarkTittle.setVisibility(View.VISIBLE);
            tvRemarkTxt1.setText(Html.fromHtml(RemarkTxt1));
        }
        if (!(value2.equals(""))) {
            tvRemarkTxt2.setVisibility(View.VISIBLE);
            tvRemarkTxt2.setText(Html.fromHtml(RemarkTxt2));
        }
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
    }

    /**
     * Has no onPostExecute: the dialog shown here is dismissed in getServiceListResponse once
     * callbackReturn receives the reply.
     */
    private class GetServiceList extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = ProgressUtil.showDialog(ServiceRequest.this, getString(R.string.loading_message));

        }

        @Override
        protected Void doInBackground(String... params) {
            // Runs off the UI thread; the response is delivered through the ServiceCallBack
            // registered in getObjectCreation, not returned here.
            mServiceConnector.serviceRequestList(mUserId);
            return null;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterBaseActivityReceiver();
    }

    @Override
    public void onResume() {
        // The flag is cleared before reloading, so one refresh request causes exactly one reload.
        if (PreferenceConnector.readBoolean(this, "controllerRefresh", false)) {
            PreferenceConnector.writeBoolean(this, "controllerRefresh", false);
            getServiceRequestList();
        }
        super.onResume();
    }
}
