/*
 * Displays one irrigation node's details and lets the user rename or delete it. onCreate binds the
 * views, reads the node and user ids, then loads details from the server through ServiceConnector
 * or, when offline, from the local database; both routes end in callbackReturn. The shared
 * API_TYPE field, set in each AsyncTask's onPreExecute, tells callbackReturn which parser handles
 * the next result, so only one request should run at a time. Each parser dismisses the shared
 * mProgressDialog and either fills the views or shows the server message. Rename and delete both
 * need network access and a confirmation dialog.
 */
package com.smart.drip;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.smart.drip.database.DataBaseHelper;
import com.smart.drip.dialog.AlertDialogView;
import com.smart.drip.methods.CommonMethods;
import com.smart.drip.methods.ProgressUtil;
import com.smart.drip.support.ConnectionDetector;
import com.smart.drip.support.PreferenceConnector;
import com.smart.drip.webservice.ServiceConnector;
import com.smart.drip.webservice.StartApplication;

import org.json.JSONException;
import org.json.JSONObject;

//Edit and Delete Node
public class EditNode extends AppBaseActivity implements ServiceConnector.ServiceCallBack, View.OnClickListener, TextWatcher {

    CommonMethods mCommonMethods;

    StartApplication mStartApplication;
    ServiceConnector mServiceConnector;
    ConnectionDetector mConnectionDetector;

    /**
     * mUserId is either the owner's id or the shared user's id, depending on the controllerType
     * preference, and is sent with every request; mNodeId comes from the launching intent.
     */
    String mUserId, mNodeId, mDeviceId;

    /**
     * Filled from the details response; mNodeName is later overwritten with the edited text just
     * before an update is confirmed.
     */
    String mNodeName,mModel,mCategory,mDateOfManufacturing,mDealerName,mDealerMobile;

    /**
     * Request kinds that callbackReturn switches on to choose a parser.
     */
    public final int API_NODE_DETAILS = 1;
    public final int API_NODE_UPDATE = 2;
    public final int API_NODE_DELETE = 3;

    /**
     * Starts as the details request; each task overwrites it before sending, so a result is always
     * parsed as the most recently started request.
     */
    public int API_TYPE = API_NODE_DETAILS;

    /**
     * Replaced by each task's onPreExecute; the parsers dismiss whichever dialog is current.
     */
    ProgressDialog mProgressDialog;
    ImageView ivEditNode,ivBackIcon,ivNodeNameTxtClear;
    TextView tvDeviceId,tvNodeName,tvModel,tvCategory,tvDateOfManufacturing,tvDealerName,tvDealerMobile,tvEmpty;
    ScrollView svView;
    LinearLayout llView;

    boolean mEditMode = false;
    Boolean isInternetPresent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutConfiguration();
        getWidgetConfiguration();
        getObjectConfiguration();
        getNodeDetails();
        // Paired with unRegisterBaseActivityReceiver in onDestroy.
        registerBaseActivityReceiver();
    }

    //Set the layout
    private void getLayoutConfiguration() {
        setContentView(R.layout.activity_edit_delete_node);
    }

    //Bind widgets
    private void getWidgetConfiguration() {
        ivEditNode = (ImageView) findViewById(R.id.iv_edit);
        ivBackIcon = (ImageView) findViewById(R.id.iv_edit_node_back_icon);
        ivNodeNameTxtClear = (ImageView) findViewById(R.id.iv_controller_name_text_clear);

        tvDeviceId = (TextView) findViewById(R.id.tv_device_id);
        tvNodeName = (TextView) findViewById(R.id.et_node_name);
        tvModel = (TextView) findViewById(R.id.tv_model_id);
        tvCategory = (TextView) findViewById(R.id.tv_controller);
        tvDateOfManufacturing = (TextView) findViewById(R.id.tv_date);
        tvDealerName = (TextView) findViewById(R.id.tv_dealer_name);
        tvDealerMobile = (TextView) findViewById(R.id.tv_dealer_number);
        tvEmpty = (TextView) findViewById(R.id.tv_empty);

        llView = (LinearLayout)findViewById(R.id.ll_bottom_view);
        svView = (ScrollView)findViewById(R.id.sv_view);
        // Neither the details nor the empty message shows until getReadNodeDetails decides which
        // one applies.
        svView.setVisibility(View.GONE);
        tvEmpty.setVisibility(View.GONE);

        // The name field stays read-only, with its clear icon hidden and disabled, until the edit
        // icon turns on edit mode.
        tvNodeName.setEnabled(false);
        ivNodeNameTxtClear.setEnabled(false);
        ivNodeNameTxtClear.setVisibility(View.GONE);

        ivEditNode.setOnClickListener(this);
        ivBackIcon.setOnClickListener(this);
        ivNodeNameTxtClear.setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
        findViewById(R.id.btn_delete).setOnClickListener(this);

    }

    //Variable intialization
    private void getObjectConfiguration() {
        mCommonMethods = new CommonMethods();
        mStartApplication = new StartApplication();
        mServiceConnector = new ServiceConnector();
        // Registering lets ServiceConnector hand server responses to callbackReturn, because the
        // online tasks return nothing themselves.
        mServiceConnector.registerCallback(this);
        mConnectionDetector = new ConnectionDetector(this);

        // Expects the intent to carry extras; QRCODE is only displayed as the device id, while
        // NODEID identifies the node in every request.
        mDeviceId = getIntent().getExtras().getString("QRCODE");

        mNodeId = getIntent().getExtras().getString("NODEID");
        mUserId = PreferenceConnector.readString(EditNode.this, "user_id", "0");

        // controllerType defaults to "OWN" when unset; any other value, for example "SHARED",
        // switches requests to the shareUserId preference.
        if(!PreferenceConnector.readString(EditNode.this,"controllerType","OWN").equals("OWN")){
            mUserId = PreferenceConnector.readString(EditNode.this, "shareUserId", "0");
        }
    }

    //Get Node details from server or database based on network availability
    private void getNodeDetails(){
        // Offline, the database result goes through the same parser as the server reply, so it
        // must have the same code/message/data JSON shape.
        isInternetPresent = mConnectionDetector.isConnectingToInternet();
        if (isInternetPresent) {
            new GetNodeDetails().execute();//AsyncTask for Get Node Details from server
        } else {
            new OffLineNodeDetails().execute();//AsyncTask for Get Node Details from database
        }
    }

    @Override
    public void onClick(View v){
        // Clicks on views other than these five are ignored.
        switch (v.getId()){
            case R.id.iv_edit_node_back_icon:
                // Hides the soft keyboard before closing so it does not linger over the previous
                // screen.
                mCommonMethods.keyboardDisable(this,v);
                finish();
                break;
            case R.id.iv_edit:
                enableEditMode();
                break;
            case R.id.btn_submit:
                updateNode();
                break;
            case R.id.btn_delete:
                getDeleteNodeConfirmation();
                break;
            case R.id.iv_controller_name_text_clear:
                // Emptying the field lets afterTextChanged hide the clear icon while the field has
                // focus.
                tvNodeName.setText("");
                break;
        }
    }

    //Confirm and update Node Details to server
    private void updateNode(){

        isInternetPresent = mConnectionDetector.isConnectingToInternet();
        if (isInternetPresent) {
            // The trimmed name is captured before the dialog shows; UpdateNode sends this value,
            // not whatever the field holds later.
            mNodeName = tvNodeName.getText().toString().trim();
            SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
                @Override
                public void onPositiveActionClicked(DialogFragment fragment) {
                    super.onPositiveActionClicked(fragment);
                    // Only the positive action starts the request; the negative action just closes
                    // the dialog through the superclass.
                    new UpdateNode().execute();
                }

                @Override
                public void onNegativeActionClicked(DialogFragment fragment) {
                    super.onNegativeActionClicked(fragment);
                }
            };
            builder.message(getString(R.string.confirm_node_update))
                    .positiveAction("OK")
                    .negativeAction("CANCEL");
            DialogFragment fragment = DialogFragment.newInstance(builder);
            fragment.show(getSupportFragmentManager(), null);
        } else {
            // Offline, only a warning is shown and nothing is sent.
            AlertDialogView alertDialogView = new AlertDialogView(EditNode.this, getString(R.string.warning), getString(R.string.networkConnectionError));
            alertDialogView.show();
        }
    }

    //Confirm and delete node in server
    private void getDeleteNodeConfirmation(){

        isInternetPresent = mConnectionDetector.isConnectingToInternet();
        if (isInternetPresent) {
            SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
                @Override
                public void onPositiveActionClicked(DialogFragment fragment) {
                    super.onPositiveActionClicked(fragment);
                    new DeleteNode().execute();
                }

                @Override
                public void onNegativeActionClicked(DialogFragment fragment) {
                    super.onNegativeActionClicked(fragment);
                }
            };
            // The prompt quotes the name as currently shown in the field, untrimmed.
            builder.message(getString(R.string.confirm_node_delete) + " " + tvNodeName.getText().toString() + " ?")
                    .positiveAction("OK")
                    .negativeAction("CANCEL");
            DialogFragment fragment = DialogFragment.newInstance(builder);
            fragment.show(getSupportFragmentManager(), null);
        } else {
            AlertDialogView alertDialogView = new AlertDialogView(EditNode.this, getString(R.string.warning), getString(R.string.networkConnectionError));
            alertDialogView.show();
        }
    }

    //Edit Mode
    private void enableEditMode(){
        mEditMode = true;
        tvNodeName.setEnabled(true);
        // The clear icon appears only when there is text to clear.
        if(tvNodeName.getText().length() > 0){
            ivNodeNameTxtClear.setVisibility(View.VISIBLE);
        }

        ivNodeNameTxtClear.setEnabled(true);
        // The focus listener is installed only once editing starts; each tap on the edit icon sets
        // a new listener, replacing the previous one.
        getTextFocusListener();
    }

    /*Service Connector call back */
    @Override
    public void callbackReturn(String result) {
        // Results are routed by API_TYPE alone; any other value drops the result silently.
        switch (API_TYPE){
            case API_NODE_DETAILS:
                getReadNodeDetails(result);
                break;
            case API_NODE_UPDATE:
                getUpdateNode(result);
                break;
            case API_NODE_DELETE:
                getDeleteNode(result);
                break;

        }
    }

    //Async task for Read Details
    private class GetNodeDetails extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set before the request so the server reply reaches getReadNodeDetails.
            API_TYPE = API_NODE_DETAILS;
            mProgressDialog = ProgressUtil.showDialog(EditNode.this, getString(R.string.loading_message));
        }

        @Override
        protected Void doInBackground(String... params) {
            // The reply arrives through callbackReturn, not through this task's result, which is
            // always null.
            mServiceConnector.getNodeDetails(mUserId,mNodeId);
            return null;
        }
    }

    private class OffLineNodeDetails extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            API_TYPE = API_NODE_DETAILS;
            mProgressDialog = ProgressUtil.showDialog(EditNode.this, getString(R.string.loading_message));
        }

        @Override
        protected String doInBackground(String... params) {
            // onPostExecute runs on the UI thread and feeds this string into callbackReturn,
            // reusing the online parser.
            return DataBaseHelper.getNodeDetails(EditNode.this,mUserId,mNodeId);//Get node details from database to display offline
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            callbackReturn(result);
        }
    }

    //Read node details to display node details fields
    private void getReadNodeDetails(String result) {
        // Expects an object with code, message and data keys, named by StartApplication fields;
        // data holds the node's fields.
        try {
            JSONObject object = new JSONObject(result);
            int code = object.getInt(mStartApplication.code);
            String message = object.getString(mStartApplication.message);
            // Code 200 fills the views; 502 and any other code hide the details, the bottom
            // buttons and the edit icon and show the message instead.
            if (code == 200) {
                mProgressDialog.dismiss();
                svView.setVisibility(View.VISIBLE);
                tvEmpty.setVisibility(View.GONE);
                // data is read as a string and parsed again, yielding a JSONObject whether it
                // arrived nested or as encoded JSON text.
                String jsonData = object.getString(mStartApplication.data);
                JSONObject jsonObject = new JSONObject(jsonData);
                mNodeName = jsonObject.getString(mStartApplication.nodeName);
                mModel = jsonObject.getString(mStartApplication.modelName);
                mCategory = jsonObject.getString(mStartApplication.categoryName);
                mDateOfManufacturing = jsonObject.getString(mStartApplication.dateManufacture);
                mDealerName = jsonObject.getString(mStartApplication.dealerName);
                mDealerMobile = jsonObject.getString(mStartApplication.mobileNumber);
                tvDeviceId.setText(mDeviceId);
                tvNodeName.setText(mNodeName);
                tvModel.setText(mModel);
                tvCategory.setText(mCategory);
                tvDateOfManufacturing.setText(mDateOfManufacturing);
                tvDealerName.setText(mDealerName);
                tvDealerMobile.setText(mDealerMobile);

                // Edit mode is not active after loading, so the clear icon stays hidden even
                // though the name field now has text.
                ivNodeNameTxtClear.setVisibility(View.GONE);
            } else if(code == 502){
                mProgressDialog.dismiss();
                llView.setVisibility(View.GONE);
                svView.setVisibility(View.GONE);
                ivEditNode.setVisibility(View.GONE);
                tvEmpty.setText(message);
                tvEmpty.setVisibility(View.VISIBLE);
            } else{
                mProgressDialog.dismiss();
                mProgressDialog.dismiss();
                llView.setVisibility(View.GONE);
                svView.setVisibility(View.GONE);
                ivEditNode.setVisibility(View.GONE);
                tvEmpty.setText(message);
                tvEmpty.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            // A malformed reply or missing key leaves the screen in the same empty state as an
            // error code, showing the exception message.
            mProgressDialog.dismiss();
            mProgressDialog.dismiss();
            llView.setVisibility(View.GONE);
            svView.setVisibility(View.GONE);
            ivEditNode.setVisibility(View.GONE);
            tvEmpty.setText(e.getMessage());
            tvEmpty.setVisibility(View.VISIBLE);
        }
    }

    //Async task for Update Node Details
    private class UpdateNode extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Marks the next callback as an update result.
            API_TYPE = API_NODE_UPDATE;
            mProgressDialog = ProgressUtil.showDialog(EditNode.this, getString(R.string.loading_message));
        }

        @Override
        protected Void doInBackground(String... params) {
            // Sends the name captured in updateNode; the reply arrives through callbackReturn.
            mServiceConnector.updateNode(mUserId,mNodeId,mNodeName);
            return null;
        }
    }

    //Show the result of the node update
    private void getUpdateNode(String result) {
        try {
            JSONObject object = new JSONObject(result);
            int code = object.getInt(mStartApplication.code);
            String message = object.getString(mStartApplication.message);
            if (code == 200) {
                mProgressDialog.dismiss();
                // Only the success dialog passes the "editUnMapp" argument to AlertDialogView; the
                // warning dialogs use the three-argument form.
                AlertDialogView alertDialogView = new AlertDialogView(EditNode.this, getString(R.string.success), message, "editUnMapp");
                alertDialogView.show();
            } else if(code == 502){
                mProgressDialog.dismiss();
                AlertDialogView alertDialogView = new AlertDialogView(EditNode.this, getString(R.string.warning), message);
                alertDialogView.show();
            } else{
                mProgressDialog.dismiss();
                AlertDialogView alertDialogView = new AlertDialogView(EditNode.this, getString(R.string.warning), message);
                alertDialogView.show();
            }
        } catch (JSONException e) {
            mProgressDialog.dismiss();
            AlertDialogView alertDialogView = new AlertDialogView(EditNode.this, getString(R.string.warning), e.getMessage());
            alertDialogView.show();
        }
    }

    //Async task for Delete Node
    private class DeleteNode extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Marks the next callback as a delete result.
            API_TYPE = API_NODE_DELETE;
            mProgressDialog = ProgressUtil.showDialog(EditNode.this, getString(R.string.loading_message));
        }

        @Override
        protected Void doInBackground(String... params) {
            mServiceConnector.deleteNode(mUserId,mNodeId);
            return null;
        }
    }

    //Show the result of the node delete and remove the node from the database on success
    private void getDeleteNode(String result) {
        try {
            JSONObject object = new JSONObject(result);
            int code = object.getInt(mStartApplication.code);
            String message = object.getString(mStartApplication.message);
            if (code == 200) {
                mProgressDialog.dismiss();
                // The two branches differ only in spacing: name "Pump" gives "<success> Pump
                // <suffix>", while an empty name gives "<success>  <suffix>" without a doubled
                // space before the suffix.
                if(!tvNodeName.getText().toString().trim().equals("")){
                    AlertDialogView alertDialogView = new AlertDialogView(EditNode.this,
                            getString(R.string.success),
                            getString(R.string.node_delete_success)+" "+tvNodeName.getText().toString().trim()+" "+getString(R.string.node_delete_success_name),
                            "editUnMapp");
                    alertDialogView.show();
                }else{
                    AlertDialogView alertDialogView = new AlertDialogView(EditNode.this,
                            getString(R.string.success),
                            getString(R.string.node_delete_success)+" "+tvNodeName.getText().toString().trim()+getString(R.string.node_delete_success_name),
                            "editUnMapp");
                    alertDialogView.show();
                }

                // The local record is removed only after the server confirms with code 200, so a
                // failed delete leaves the offline copy intact.
                DataBaseHelper.deleteNode(EditNode.this,mUserId,mNodeId);//Node Delete from database

            } else if(code == 502){
                mProgressDialog.dismiss();
                AlertDialogView alertDialogView = new AlertDialogView(EditNode.this, getString(R.string.warning), message);
                alertDialogView.show();
            }else{
                mProgressDialog.dismiss();
                AlertDialogView alertDialogView = new AlertDialogView(EditNode.this, getString(R.string.warning), message);
                alertDialogView.show();
            }
        } catch (JSONException e) {
            mProgressDialog.dismiss();
            AlertDialogView alertDialogView = new AlertDialogView(EditNode.this, getString(R.string.warning), e.getMessage());
            alertDialogView.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the receiver registered in onCreate.
        unRegisterBaseActivityReceiver();

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // When the text starts with a space, every space is removed, not only the leading ones: "
        // my node" becomes "mynode".
        if (tvNodeName.getText().toString().startsWith(" ")) {
            tvNodeName.setText(tvNodeName.getText().toString().replaceAll(" ", ""));
        }
        // Expects the focused view to exist and be an EditText; the lookup by its own id returns
        // that same view.
        EditText editText = (EditText) getCurrentFocus().findViewById(getCurrentFocus().getId());
        // The clear icon is only toggled while the node name field has focus; edits elsewhere
        // leave it unchanged.
        if (getCurrentFocus().getId() == tvNodeName.getId()){
            if (editText.getText().length() > 0) {
                ivNodeNameTxtClear.setVisibility(View.VISIBLE);
            } else {
                ivNodeNameTxtClear.setVisibility(View.GONE);
            }
        }
    }

    private void getTextFocusListener() {
        tvNodeName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus shows the clear icon only for non-empty text; losing focus leaves
                // the icon as it was.
                if (hasFocus) {
                    if (tvNodeName.getText().toString().length() > 0) {
                        ivNodeNameTxtClear.setVisibility(View.VISIBLE);
                    } else {
                        ivNodeNameTxtClear.setVisibility(View.GONE);
                    }
                }
            }
        });
    }
}
