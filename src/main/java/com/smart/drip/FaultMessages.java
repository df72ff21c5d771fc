/*
 * Shows a controller's fault messages as an expandable list. The messages come from the web
 * service when the device is online and from the local database otherwise. onCreate sets up the
 * views and the service connector, reads the intent extras and then starts one of two AsyncTasks.
 * Each task sets API_TYPE before it runs, so callbackReturn can send the JSON reply to the
 * matching parser. Both parsers fill the shared static parent and child lists with one row per
 * message and bind them to a new adapter; the online parser also saves each message to the
 * database. Expanding a group marks it read and collapses the group that was open before.
 */
package com.smart.drip;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.smart.drip.adapter.FaultMessageExpListAdapter;
import com.smart.drip.database.DataBaseHelper;
import com.smart.drip.methods.CommonMethods;
import com.smart.drip.methods.ProgressUtil;
import com.smart.drip.model.FaultMessage;
import com.smart.drip.support.ConnectionDetector;
import com.smart.drip.support.PreferenceConnector;
import com.smart.drip.webservice.ServiceConnector;
import com.smart.drip.webservice.StartApplication;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaultMessages extends AppBaseActivity implements ServiceConnector.ServiceCallBack, View.OnClickListener {

    /**
     * Values for API_TYPE; callbackReturn compares against them to choose the online or the
     * offline parser.
     */
    public final int API_FAULT_MESSSAGE = 1;
    public final int API_OFFLINE_FAULT_MESSSAGE = 2;
    /**
     * Each task sets this in onPreExecute, before its request starts, so it must name the request
     * whose reply arrives next; the starting value 1 selects the online parser.
     */
    public int API_TYPE = 1;
    String mUserId, mControllerId, mSubUserId;
    ImageView mBackIcon;
    CommonMethods mCommonMethods;
    ServiceConnector mServiceConnector;
    StartApplication mStartApplication;
    ProgressDialog mProgressDialog;
    ConnectionDetector mConnectionDetector;
    Boolean isInternetPresent = false;
    ExpandableListView expListViewFaultMsgList;
    /**
     * Static and handed to the adapter. parentListArray holds one header map per message, and
     * childListArray holds that message's detail map at the same index. The two lists must
     * therefore keep equal length and order. Both parsers clear and refill them.
     */
    public static ArrayList<HashMap<String, String>> parentListArray;
    public static ArrayList<HashMap<String, String>> childListArray;
    FaultMessageExpListAdapter mFaultMessageExpListAdapter;
    TextView tvNoIssue;
    ScrollView scrollView;
    String mSharedKey;
    ArrayList<FaultMessage> mArrayList = new ArrayList<>();
    /**
     * mGroupPosition and lastExpanded both record the group that was expanded most recently; only
     * onGroupExpand writes them.
     */
    int mGroupPosition = 0;
    int lastExpanded = -1;
    String mMessageCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fault_message);

        // Runs first so the views exist before clickEvents attaches listeners and before a parser
        // writes results into them.
        getWidgetConfiguration();

        // Must run before getFaultMessageList, which needs the connector, the detector and the
        // lists.
        getObjectCreation();

        // Must come before getFaultMessageList, because GetFaultMessageList sends mControllerId
        // and mSubUserId with the request.
        getIntentValues();

        clickEvents();

        getFaultMessageList();

        // Paired with unRegisterBaseActivityReceiver in onDestroy.
        registerBaseActivityReceiver();
    }

    /**
     * @nameEN getIntentValues
     * @codeEN used to get values of intent
     */
    private void getIntentValues() {

        // The "userId" extra is kept as mSharedKey and only decides the controllerType preference
        // below; mUserId is read from preferences in getObjectCreation instead.
        this.mControllerId = getIntent().getStringExtra("userDeviceId");
        this.mSharedKey = getIntent().getStringExtra("userId");
        this.mSubUserId = getIntent().getStringExtra("subUserId");
        // "SHARED" stores controllerType "SHARE", and any other value stores "OWN".
        switch (mSharedKey) {

            case "SHARED":
                PreferenceConnector.writeString(getApplicationContext(), "controllerType", "SHARE");
                break;
            default:
                PreferenceConnector.writeString(getApplicationContext(), "controllerType", "OWN");
                break;
        }
    }

    /**
     * @nameEN getWidgetConfiguration
     * @codeEN used to get declare widgets and click listener
     */
    private void getWidgetConfiguration() {

        expListViewFaultMsgList = (ExpandableListView) findViewById(R.id.exp_lv_fault_msg);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        tvNoIssue = (TextView) findViewById(R.id.no_fault_msg);
        mBackIcon = (ImageView) findViewById(R.id.iv_fault_msg_back_icon);
        // Taps on the back icon are handled in onClick.
        mBackIcon.setOnClickListener(this);

        // Stays hidden until a parser finds no messages or an error to show.
        tvNoIssue.setVisibility(View.GONE);
    }

    /**
     * @nameEN getObjectCreation
     * @codeEN used to get object creation
     */
    private void getObjectCreation() {

        //Create new objects
        mCommonMethods = new CommonMethods();
        mServiceConnector = new ServiceConnector();
        // Registers this activity so the connector's reply comes back through callbackReturn.
        mServiceConnector.registerCallback(FaultMessages.this);
        mStartApplication = new StartApplication();
        mConnectionDetector = new ConnectionDetector(FaultMessages.this);
        // Falls back to "0" when no user id has been saved.
        mUserId = PreferenceConnector.readString(getApplicationContext(), "user_id", "0");
        // Static fields outlive the activity, so they are replaced here with empty lists for this
        // screen.
        parentListArray = new ArrayList<HashMap<String, String>>();
        childListArray = new ArrayList<HashMap<String, String>>();
    }

    /**
     * @nameEN getFaultMessageList
     * @codeEN used to check network connection and Check Condition for call service
     */
    private void getFaultMessageList() {

        // Online, the service reply reaches callbackReturn through the registered callback;
        // offline, the database task's onPostExecute calls callbackReturn directly.
        isInternetPresent = mConnectionDetector.isConnectingToInternet();
        if (isInternetPresent) {
            new GetFaultMessageList().execute();
        } else {
            new OffLineGetFaultMessageList().execute();
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            //back button clicked
            case R.id.iv_fault_msg_back_icon:

                // Sets the same controllerRefresh flag as onBackPressed before the screen closes.
                PreferenceConnector.writeBoolean(FaultMessages.this, "controllerRefresh" , true);
                finish();
                break;
        }
    }

    /**
     * @nameEN clickEvents
     * @codeEN used to click events
     */
    private void clickEvents() {

        expListViewFaultMsgList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,

                                        int groupPosition, long id) {

                // Returning false lets the list run its default expand or collapse for the tapped
                // group.
                return false;

            }

        });

        //listening to collapsing a group of the list
        expListViewFaultMsgList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                // Recalculates the list height through CommonMethods.setDynamicHeight after each
                // collapse, as is also done after an expand and after data is bound.
                CommonMethods.setDynamicHeight(expListViewFaultMsgList);
            }
        });


        //listening to expanding a group that is being collapsed
        expListViewFaultMsgList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            // Held by this listener instance to remember the open group, so only one group stays
            // expanded; -1 means no group has been expanded yet.
            int lastExpandedPosition = -1;

            @Override
            public void onGroupExpand(int groupPosition) {

                mGroupPosition = groupPosition;
                    // Marks the header read only in memory, and notifyDataSetChanged redraws it;
                    // nothing is written to the database here.
                    parentListArray.get(groupPosition).put("readStatus", "1");
                    mFaultMessageExpListAdapter.notifyDataSetChanged();

                // Example: group 2 is open and the user expands group 5. Since 5 differs from 2,
                // group 2 is collapsed, which also fires onGroupCollapse, and 5 is then
                // remembered. Re-expanding the remembered group collapses nothing.
                if (lastExpandedPosition != -1
                        && groupPosition != lastExpandedPosition) {
                    expListViewFaultMsgList.collapseGroup(lastExpandedPosition);
                }
                lastExpandedPosition = groupPosition;

                lastExpanded = groupPosition;
                CommonMethods.setDynamicHeight(expListViewFaultMsgList);
            }
        });

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterBaseActivityReceiver();
    }

    @Override
    public void callbackReturn(String mResponse) {

        // Prints the raw reply to standard output.
        System.out.println("mResponse=" + mResponse);

        // Chooses the parser from the type set by the task that started last.
        switch (API_TYPE) {

            case API_FAULT_MESSSAGE:
                getFaultMessageResponse(mResponse);
                break;

            case API_OFFLINE_FAULT_MESSSAGE:
                getOfflineFaultMessageResponse(mResponse);
                break;
        }
    }

    /**
     * Parses the JSON text built by DataBaseHelper.getAllFaultSms, which has the same code,
     * message and data shape as the service reply. Rows are only shown, not written back to the
     * database.
     */
    private void getOfflineFaultMessageResponse(String mResponse) {

        try {

            // Clearing first means a reload replaces the rows instead of appending to them; if
            // parsing then fails, the lists keep only the rows added before the failure.
            parentListArray.clear();
            childListArray.clear();
            final JSONObject mJsonObject = new JSONObject(mResponse);
            // getInt throws JSONException when the key is missing or not numeric, and the catch
            // below handles it.
            final int code = mJsonObject.getInt(mStartApplication.code);
            final String message = mJsonObject.getString(mStartApplication.message);

            switch (code) {

                case 200:

                    // data is read as a string and then parsed again, which accepts either an
                    // embedded array or its text form.
                    String data = mJsonObject.getString(mStartApplication.data);
                    JSONArray mJsonArray = new JSONArray(data);
                    for (int i = 0; i < mJsonArray.length(); i++) {

                        // If any row lacks one of these keys, a JSONException stops the whole loop
                        // and the catch shows its message.
                        JSONObject jsonObject = mJsonArray.getJSONObject(i);
                        String ctrlTime = jsonObject.getString(mStartApplication.ctrlTime);
                        String ctrlDate = jsonObject.getString(mStartApplication.ctrlDate);
                        String messageDescription = jsonObject.getString(mStartApplication.messageDescription);
                        String controllerMessage = jsonObject.getString(mStartApplication.controllerMessage);
                        String readStatus = jsonObject.getString(mStartApplication.readStatus);

                        HashMap<String, String> mHashMap = new HashMap<>();
                        mHashMap.put("ctrlTime", ctrlTime);
                        mHashMap.put("ctrlDate", ctrlDate);
                        mHashMap.put("messageDescription", messageDescription);
                        mHashMap.put("controllerMessage", controllerMessage);
                        mHashMap.put("readStatus", readStatus);
                        parentListArray.add(mHashMap);

                        // The detail map is added at the same index as its header so the adapter
                        // can pair them.
                        HashMap<String, String> mHashMapChield = new HashMap<>();
                        String userId = jsonObject.getString(mStartApplication.userId);
                        String controllerId = jsonObject.getString(mStartApplication.controllerId);
                        String messageCode = jsonObject.getString(mStartApplication.messageCode);
                        messageDescription = jsonObject.getString(mStartApplication.messageDescription);
                        mHashMapChield.put("userId", userId);
                        mHashMapChield.put("controllerId", controllerId);
                        mHashMapChield.put("messageDescription", messageDescription);
                        mHashMapChield.put("messageCode", messageCode);
                        mHashMapChield.put("controllerMessage", controllerMessage);
                        childListArray.add(mHashMapChield);
                    }

                    // A new adapter is built for each parse over the same static lists.
                    mFaultMessageExpListAdapter = new FaultMessageExpListAdapter(FaultMessages.this, parentListArray, childListArray);
                    expListViewFaultMsgList.setAdapter(mFaultMessageExpListAdapter);
                    CommonMethods.setDynamicHeight(expListViewFaultMsgList);
                    // The list is shown by default and hidden again below if empty. Example: data
                    // is [], the loop never runs, the list is hidden and no_fault_message is
                    // shown.
                    scrollView.setVisibility(View.VISIBLE);
                    tvNoIssue.setVisibility(View.GONE);

                    if (mJsonArray.length() == 0) {

                        scrollView.setVisibility(View.GONE);
                        tvNoIssue.setText(getString(R.string.no_fault_message));
                        tvNoIssue.setVisibility(View.VISIBLE);
                    }

                    // Every branch and the catch dismiss the dialog that the task opened in
                    // onPreExecute.
                    mProgressDialog.dismiss();
                    break;

                case 502:

                    // For a 502 the server's message text is shown in place of the list; the
                    // default branch does the same for any other code.
                    mProgressDialog.dismiss();
                    scrollView.setVisibility(View.GONE);
                    tvNoIssue.setVisibility(View.VISIBLE);
                    tvNoIssue.setText(message);
                    break;

                default:

                    mProgressDialog.dismiss();
                    tvNoIssue.setVisibility(View.VISIBLE);
                    scrollView.setVisibility(View.GONE);
                    tvNoIssue.setText(message);
                    break;
            }

        } catch (JSONException | NumberFormatException mException) {

            // The exception's message is shown in the text view in place of the list.
            mProgressDialog.dismiss();
            tvNoIssue.setVisibility(View.VISIBLE);
            tvNoIssue.setText(mException.getMessage());
            scrollView.setVisibility(View.GONE);
        }
    }

    /**
     * Same parsing as the offline parser, but it first calls DataBaseHelper with the user and
     * controller and then stores every received message locally.
     */
    private void getFaultMessageResponse(String mResponse) {

        try {

            parentListArray.clear();
            childListArray.clear();
            final JSONObject mJsonObject = new JSONObject(mResponse);
            final int code = mJsonObject.getInt(mStartApplication.code);
            final String message = mJsonObject.getString(mStartApplication.message);

            switch (code) {

                case 200:

                    // Called once before the rows are stored; its return value is not used here.
                    DataBaseHelper.isCheckFaultControllerMessageAvailable(this, mUserId, mControllerId);

                    String data = mJsonObject.getString(mStartApplication.data);
                    JSONArray mJsonArray = new JSONArray(data);
                    for (int i = 0; i < mJsonArray.length(); i++) {

                        JSONObject jsonObject = mJsonArray.getJSONObject(i);
                        String ctrlTime = jsonObject.getString(mStartApplication.ctrlTime);
                        String ctrlDate = jsonObject.getString(mStartApplication.ctrlDate);
                        String messageDescription = jsonObject.getString(mStartApplication.messageDescription);
                        String controllerMessage = jsonObject.getString(mStartApplication.controllerMessage);
                        String readStatus = jsonObject.getString(mStartApplication.readStatus);

                        HashMap<String, String> mHashMap = new HashMap<>();
                        mHashMap.put("ctrlTime", ctrlTime);
                        mHashMap.put("ctrlDate", ctrlDate);
                        mHashMap.put("messageDescription", messageDescription);
                        mHashMap.put("controllerMessage", controllerMessage);
                        mHashMap.put("readStatus", readStatus);
                        parentListArray.add(mHashMap);

                        HashMap<String, String> mHashMapChield = new HashMap<>();
                        String userId = jsonObject.getString(mStartApplication.userId);
                        String controllerId = jsonObject.getString(mStartApplication.controllerId);
                        String messageCode = jsonObject.getString(mStartApplication.messageCode);
                        mHashMapChield.put("userId", userId);
                        mHashMapChield.put("controllerId", controllerId);
                        mHashMapChield.put("messageDescription", messageDescription);
                        mHashMapChield.put("messageCode", messageCode);
                        mHashMapChield.put("controllerMessage", controllerMessage);
                        childListArray.add(mHashMapChield);

                        // Each message is saved with the user and controller ids taken from the
                        // reply row, not from the intent; the result is only logged.
                        Boolean isInserted = DataBaseHelper.addAllFaultControllerMessage(this, userId, controllerId,
                                messageDescription,
                                messageCode, controllerMessage, ctrlDate, ctrlTime, readStatus);

                        Log.i("Inserted=", "" + isInserted.booleanValue());
                    }

                    mFaultMessageExpListAdapter = new FaultMessageExpListAdapter(FaultMessages.this, parentListArray, childListArray);
                    expListViewFaultMsgList.setAdapter(mFaultMessageExpListAdapter);
                    CommonMethods.setDynamicHeight(expListViewFaultMsgList);
                    scrollView.setVisibility(View.VISIBLE);
                    tvNoIssue.setVisibility(View.GONE);

                    if (mJsonArray.length() == 0) {

                        scrollView.setVisibility(View.GONE);
                        tvNoIssue.setText(getString(R.string.no_fault_message));
                        tvNoIssue.setVisibility(View.VISIBLE);
                    }

                    mProgressDialog.dismiss();
                    break;

                case 502:

                    mProgressDialog.dismiss();
                    scrollView.setVisibility(View.GONE);
                    tvNoIssue.setVisibility(View.VISIBLE);
                    tvNoIssue.setText(message);
                    break;

                default:

                    mProgressDialog.dismiss();
                    tvNoIssue.setVisibility(View.VISIBLE);
                    scrollView.setVisibility(View.GONE);
                    tvNoIssue.setText(message);
                    break;
            }

        } catch (JSONException | NumberFormatException mException) {

            mProgressDialog.dismiss();
            tvNoIssue.setVisibility(View.VISIBLE);
            tvNoIssue.setText(mException.getMessage());
            scrollView.setVisibility(View.GONE);
        }
    }


    @Override
    public void onBackPressed() {

        // Tells the next screen to refresh its controller data.
        PreferenceConnector.writeBoolean(FaultMessages.this, "controllerRefresh" , true);

        finish();
    }

    /**
     * @nameEN GetFaultMessageList
     * @codeEN used to call service
     */
    private class GetFaultMessageList extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            // Set before the request so that callbackReturn sends the reply to
            // getFaultMessageResponse.
            API_TYPE = API_FAULT_MESSSAGE;
            // Stored in mProgressDialog so the parser can dismiss it when the reply arrives.
            mProgressDialog = ProgressUtil.showDialog(FaultMessages.this, getString(R.string.loading_message));
        }

        @Override
        protected Void doInBackground(String... params) {

            // The reply is not returned here; the connector delivers it to callbackReturn through
            // the registered callback, so this task has no onPostExecute.
            mServiceConnector.getFaultMessageList(mUserId, mSubUserId, mControllerId);
            return null;
        }
    }

    /**
     * @nameEN OffLineGetFaultMessageList
     * @codeEN used to Offline Get Fault Message List
     */
    private class OffLineGetFaultMessageList extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            API_TYPE = API_OFFLINE_FAULT_MESSSAGE;
            mProgressDialog = ProgressUtil.showDialog(FaultMessages.this, getString(R.string.loading_message));
        }

        @Override
        protected String doInBackground(String... params) {

            // Reads the ids from preferences, falling back to "0" for each, rather than using the
            // intent's controller id.
            String userId = PreferenceConnector.readString(FaultMessages.this, "user_id", "0");
            String controllerId = PreferenceConnector.readString(FaultMessages.this, "controllerId", "0");
            // The returned JSON text is passed to onPostExecute on the main thread.
            return DataBaseHelper.getAllFaultSms(FaultMessages.this, userId, controllerId);
        }

        @Override
        protected void onPostExecute(String mResponse) {
            super.onPostExecute(mResponse);

            // Uses the same entry point as a service reply; API_TYPE was already set to the
            // offline type in onPreExecute.
            callbackReturn(mResponse);
        }
    }
}
