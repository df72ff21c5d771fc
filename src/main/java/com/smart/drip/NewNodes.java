/*
 * Shows the user's nodes grouped by category in an expandable list, and lets the user rename a
 * node or open the add and edit screens. The list comes from the web service when a connection is
 * present and from the local database otherwise. Every load or update runs as an AsyncTask whose
 * onPreExecute sets API_TYPE and opens a progress dialog. The reply, whether from
 * ServiceConnector's callback or an offline task's onPostExecute, reaches callbackReturn, which
 * dispatches on API_TYPE. A good list reply goes to LocalDataInsert, which stores each category
 * and node locally and installs the fresh data with a new adapter; a successful rename or a
 * RESULT_OK from a child screen reloads the list.
 */
package com.smart.drip;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.smart.drip.adapter.NewNodeAdapter;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ServiceConnector.ServiceCallBack so the connector registered in
 * getObjectConfiguration can hand each raw JSON reply to callbackReturn.
 */
public class NewNodes extends AppBaseActivity implements View.OnClickListener, ServiceConnector.ServiceCallBack {
    ImageView mBackIcon;       //BACK ICON

    /**
     * Request kinds stored in API_TYPE; callbackReturn matches on them to choose a parser.
     */
    public final int API_NODE_LIST_DETAILS = 1;
    public final int API_NODE_DETAILS = 2;
    public final int API_NODE_UPDATE = 3;
    /**
     * Shared by the AddNode and EditNode launches, so onActivityResult reloads the list after
     * either screen returns RESULT_OK.
     */
    private final int REQUEST_CODE = 1;
    /**
     * Holds the kind of the most recently started request; a reply is parsed according to whatever
     * value it holds when the reply arrives.
     */
    public int API_TYPE = 1;
    //CLASS CREATION START
    ConnectionDetector mConnectionDetector;           //INTERNET CONNECTION DETECTOR
    ServiceConnector mServiceConnector;               //SERVICE CONNECTOR
    StartApplication mStartApplication;               //GLOBAL STRINGS
    ProgressDialog mProgressDialog;                   //PROGRESS DIALOG OBJECT

    CommonMethods mCommonMethods;                     //COMMON METHODS OBJECT
    boolean isInternetPresent = false;                //INTERNET AVAILABLE OR NOT
    Dialog dialog;                                    //DIALOG SCREEN

    ExpandableListView elvNodes;                      //EXPANDABLELIST VIEW
    TextView tvNoNodes;                               //NO DATA TEXT VIEW
    ScrollView scrollView;                            //SCROLL VIEW
    ImageView ivAddNode;                              //ADD NODE

    List<String> listDataHeader;                      //LIST HEADER
    /**
     * Keyed by category name, each value being the node rows (nodeId, nodeQRCode, nodeName) shown
     * under that header; replaced as a whole on each successful load.
     */
    HashMap<String, ArrayList<HashMap<String, String>>> listDataChild;    //LIST CHILD
    NewNodeAdapter mNewNodeAdapter;                   //NEW NODE ADAPTER OBJECT
    NewNodeAdapter.NewNodeCallBack callBack;          //NEW NODE ADAPTER CALLBACK

    int mGroupPosition = 0;                           //LAST EXPANDED GROUP POSITION
    /**
     * Outlives adapter swaps and is read by LocalDataInsert to reopen the same group after a
     * reload; -1 means no group has been opened yet.
     */
    int lastExpanded = -1;     //SAVE LAST EXPANDABLE POSITION
    String mUserId = "";
    /**
     * Set when a row's edit icon is tapped and then read by GetNodeDetails and UpdateNode, so it
     * must be assigned before either task starts.
     */
    String mNodeId = ""; //NODE ID
    String mNodeName = "";             //NODE NAME
    EditText etNodeName;        //NODE NAME

    /**
     * Passed unchanged to DataBaseHelper when offline nodes are read and when nodes are inserted
     * or updated.
     */
    int newNode = 0; //GET NEW NODE

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_nodes);
        // Widgets must be bound and ServiceConnector, ConnectionDetector and the lists created
        // before getNodes runs, since the load reads and writes all of them.
        getWidgetConfiguration();
        getObjectConfiguration();
        registerBaseActivityReceiver();
        getNodes();
        clickEvents();
        // Assigned after the load starts, but the adapter that uses callBack is only built in
        // LocalDataInsert.onPostExecute, which is posted to the main thread and so runs after
        // onCreate has returned.
        callBackAdapter();
    }

    /* INITIALIZE WIDGETS */
    private void getWidgetConfiguration() {
        elvNodes = (ExpandableListView) findViewById(R.id.exp_listview);
        tvNoNodes = (TextView) findViewById(R.id.no_nodes);
        ivAddNode = (ImageView) findViewById(R.id.iv_new_nodes_add);
        mBackIcon = (ImageView) findViewById(R.id.iv_my_devices_back_icon);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        tvNoNodes.setVisibility(View.GONE);
        mBackIcon.setOnClickListener(this);
        ivAddNode.setOnClickListener(this);
    }

    /* CLASS CREATION */
    private void getObjectConfiguration() {
        mCommonMethods = new CommonMethods();
        mServiceConnector = new ServiceConnector();
        // Registers this activity to receive every ServiceConnector reply through callbackReturn.
        mServiceConnector.registerCallback(this);
        mConnectionDetector = new ConnectionDetector(NewNodes.this);
        mStartApplication = new StartApplication();
        listDataChild = new HashMap<String, ArrayList<HashMap<String, String>>>();
        listDataHeader = new ArrayList<String>();
        PreferenceConnector.writeString(NewNodes.this, "controllerType", "OWN");
        // Falls back to "0" when no user id has been saved; the value is passed with every service
        // and database call.
        mUserId = PreferenceConnector.readString(this, "user_id", "0");
    }

    private void callBackAdapter() {
        // Adapter callback: the edit icon opens the rename popup, a row tap opens EditNode.
        callBack = new NewNodeAdapter.NewNodeCallBack() {
            @Override
            public void doClickView(String nodeId, String qrCodeId, String nodeName) {
                // Stored here because the popup only receives the name, while the later update
                // request needs the node id.
                mNodeId = nodeId;
                popupUpdateNodeName(nodeName);
            }

            @Override
            public void doClickRow(String nodeId, String qrCodeId, String nodeName) {
                //GO TO EDIT NODE SCREEN
                Intent intent = new Intent(NewNodes.this, EditNode.class);
                intent.putExtra("QRCODE", qrCodeId);
                intent.putExtra("NODEID", nodeId);
                // A RESULT_OK from EditNode lands in onActivityResult and reloads the list.
                startActivityForResult(intent, REQUEST_CODE);
            }
        };
    }

    /* GET NODE DETAILS */
    private void getNodeDetails() {
        /* GET INTERNET CONNECTION IS AVAILABLE OR NOT */
        isInternetPresent = mConnectionDetector.isConnectingToInternet();
        if (isInternetPresent) {
            /* CALL SERVICE CONNECTOR */
            new GetNodeDetails().execute();
        } else {
            // Offline, the details come from the local database and go through callbackReturn just
            // as an online reply would.
            new OffLineNodeDetails().execute();
        }
    }

    /* CALL SERVICE CONNECTOR API UPDATE NODE DETAILS */
    private void updateNode() {
        /* GET INTERNET CONNECTION IS AVAILABLE OR NOT */
        isInternetPresent = mConnectionDetector.isConnectingToInternet();
        if (isInternetPresent) {
            // Reads the popup's EditText, so updateNode only works after popupUpdateNodeName has
            // bound etNodeName.
            mNodeName = etNodeName.getText().toString().trim();
            /* CONFIRM UPDATE ALERT */
            SimpleDialog.Builder style;
            // The same builder is referenced as both style and builder; it sets the message and
            // buttons and is then wrapped in a DialogFragment.
            SimpleDialog.Builder builder = style = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
                @Override
                public void onPositiveActionClicked(DialogFragment fragment) {
                    super.onPositiveActionClicked(fragment);
                    // The rename is sent only after confirmation, and the edit popup closes at
                    // once while the request runs; cancelling leaves the popup open.
                    new UpdateNode().execute();
                    dialog.dismiss();
                }

                @Override
                public void onNegativeActionClicked(DialogFragment fragment) {
                    super.onNegativeActionClicked(fragment);
                }
            };
            style.message(getString(R.string.confirm_node_update))
                    .positiveAction("OK")
                    .negativeAction("CANCEL");

            DialogFragment fragment = DialogFragment.newInstance(builder);
            fragment.show(getSupportFragmentManager(), null);
            /* NO INTERNET CONNECTION */
        } else {
            // Offline, the rename is refused with a warning and nothing is written locally.
            new AlertDialogView(NewNodes.this, getString(R.string.warning), getString(R.string.networkConnectionError)).show();
        }
    }

    /* POPUP EDIT NODE NAME SCREEN */
    private void popupUpdateNodeName(String nodeName) {
        /* DIALOG CREATION */
        dialog = new Dialog(this, R.style.Theme_Dialog);
        // A new Dialog is stored in the dialog field each time, so the confirm button in
        // updateNode dismisses the popup that is currently open.
        dialog.setContentView(R.layout.dialog_edit_node_name);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();

        TextView cancelView = (TextView) dialog.findViewById(R.id.cancel);  //CANCEL DIALOG
        TextView okView = (TextView) dialog.findViewById(R.id.ok);          //OK BUTTON
        // Stored in a field so updateNode and getReadNodeDetails can read or fill the popup's
        // text.
        etNodeName = (EditText) dialog.findViewById(R.id.et_node_name);
        etNodeName.setText(nodeName);
        // Places the cursor after the prefilled name.
        etNodeName.setSelection(etNodeName.getText().length());
        final ImageView imgSimNumberClear = (ImageView) dialog.findViewById(R.id.img_clear_mobilenumber);


        /* CANCEL BUTTON CLICK OPERATION */
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        /* OK BUTTON CLICK OPERATION */
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A blank or whitespace-only name raises a warning and no request is made.
                if (etNodeName.getText().toString().trim().equals("")) {
                    new AlertDialogView(NewNodes.this, getString(R.string.warning), getString(R.string.node_name_empty)).show();
                } else {
                    mNodeName = etNodeName.getText().toString().trim();
                    updateNode();
                }

            }
        });
        /* CLEAR NODE NAME OPERATION */
        imgSimNumberClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etNodeName.setText("");
            }
        });

        /* EDIT TEXT FOCUS CHANGE OPERATION */
        etNodeName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The clear icon shows only while the field has focus and holds text; losing focus
                // always hides it.
                if (hasFocus) {
                    if (etNodeName.getText().toString().length() > 0) {
                        imgSimNumberClear.setVisibility(View.VISIBLE);
                    } else {
                        imgSimNumberClear.setVisibility(View.GONE);
                    }
                } else {
                    imgSimNumberClear.setVisibility(View.GONE);
                }
            }
        });
        /* EDIT TEXT VALUE CLEAR EVENTS */
        etNodeName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.i("info", "text change Listner");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.i("info", "text change Listner");

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the clear icon in step with typing: for example, after the clear icon
                // empties the field, length is 0 and the icon hides.
                if (etNodeName.getText().length() > 0) {
                    imgSimNumberClear.setVisibility(View.VISIBLE);
                } else {
                    imgSimNumberClear.setVisibility(View.GONE);
                }
            }
        });
    }

    /* WIDGET CLICKABLE EVENTS */
    private void clickEvents() {
        elvNodes.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // Every header gets a child entry in LocalDataInsert, so the lookup finds a list;
                // an empty list means the category has no nodes.
                if (listDataChild.get(listDataHeader.get(groupPosition)).size() == 0) {
                    new AlertDialogView(NewNodes.this, getString(R.string.warning),
                            getString(R.string.you_dont_have_node) + " " + listDataHeader.get(groupPosition) + " " + getString(R.string.add_one)).show();
                    // Returning true consumes the click, so the empty group does not expand and
                    // only the alert appears.
                    return true;
                } else {
                    return false;
                }
            }
        });

        elvNodes.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

            @Override
            public void onGroupCollapse(int groupPosition) {
                // The list height is recalculated after every collapse and expand, as the number
                // of visible rows changes.
                mCommonMethods.setDynamicHeight(elvNodes);
            }
        });
        elvNodes.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            // Private to this listener, unlike the activity's lastExpanded, and used only to
            // collapse the previous group.
            int lastExpandedPosition = -1;

            @Override
            public void onGroupExpand(int groupPosition) {
                mGroupPosition = groupPosition;
                // Keeps one group open at a time: expanding group 3 while group 1 is open
                // collapses group 1 first, which also fires the collapse listener.
                if (lastExpandedPosition != -1 && groupPosition != lastExpandedPosition) {
                    elvNodes.collapseGroup(lastExpandedPosition);
                }
                lastExpandedPosition = groupPosition;
                // Saved at activity level so a reload can reopen this group.
                lastExpanded = groupPosition;
                mCommonMethods.setDynamicHeight(elvNodes);
            }
        });
    }

    /* GET NODES */
    private void getNodes() {
        /* GET INTERNET CONNECTION IS AVAILABLE OR NOT */
        isInternetPresent = mConnectionDetector.isConnectingToInternet();
        if (isInternetPresent) {
            /* CALL SERVICE CONNECTOR */
            new getNodes().execute();
        } else {
            // Offline, the list is read from the database and goes through the same parsing as a
            // server reply.
            new OffLineNodes().execute();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_my_devices_back_icon:
                // Closes this screen without reloading anything.
                finish();
                break;
            case R.id.iv_new_nodes_add:
                Intent intent = new Intent(NewNodes.this, AddNode.class);
                // AddNode is started for a result, so adding a node refreshes this list on return.
                startActivityForResult(intent, REQUEST_CODE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerBaseActivityReceiver in onCreate.
        unRegisterBaseActivityReceiver();
    }

    /* CALL BACK RETURN */
    @Override
    public void callbackReturn(String result) {
        // Dispatch uses the API_TYPE set by the task that started the request; any other value is
        // ignored.
        switch (API_TYPE) {
            case API_NODE_LIST_DETAILS:
                getReadNodeListDetails(result);
                break;
            case API_NODE_DETAILS:
                getReadNodeDetails(result);
                break;
            case API_NODE_UPDATE:
                getUpdateNode(result);
                break;
        }
    }

    /* GET NEW NODES */
    private void getReadNodeListDetails(String result) {
        // LocalDataInsert builds fresh lists on its background thread and swaps them in, with a
        // new adapter, only in its onPostExecute, so a reload does not append categories a
        // second time.
        try {
            JSONObject jObj = new JSONObject(result);
            int code = jObj.getInt(mStartApplication.code);
            String message = jObj.getString(mStartApplication.message);
            // 200 means success; 502 and every other code are handled alike, by hiding the list
            // and showing the server message in its place.
            if (code == 200) {
                /* GET NODE DATA */
                String mData = jObj.getString(mStartApplication.data);
                // The progress dialog stays up here and is dismissed by LocalDataInsert once
                // parsing and storing finish.
                new LocalDataInsert().execute(mData);
            } else if (code == 502) {
                mProgressDialog.dismiss();
                scrollView.setVisibility(View.GONE);
                tvNoNodes.setVisibility(View.VISIBLE);
                tvNoNodes.setText(message);

            } else {
                mProgressDialog.dismiss();
                scrollView.setVisibility(View.GONE);
                tvNoNodes.setVisibility(View.VISIBLE);
                tvNoNodes.setText(message);
            }
        } catch (JSONException e) {
            // Malformed JSON, or a missing code or message field, shows the parser's error text
            // where the list would be.
            mProgressDialog.dismiss();
            scrollView.setVisibility(View.GONE);
            tvNoNodes.setVisibility(View.VISIBLE);
            tvNoNodes.setText(e.getMessage());
        }
    }

    /* GET NODE DETAILS */
    private void getReadNodeDetails(String result) {
        try {
            JSONObject jObj = new JSONObject(result);
            int code = jObj.getInt(mStartApplication.code);
            String message = jObj.getString(mStartApplication.message);
            // Only the node name from the reply is used, to fill the popup's EditText, so the
            // popup must be open.
            if (code == 200) {
                mProgressDialog.dismiss();
                /* GET DATA */
                String mData = jObj.getString(mStartApplication.data);
                JSONObject object = new JSONObject(mData);
                mNodeName = object.getString(mStartApplication.nodeName);
                String mapName = object.getString(mStartApplication.modelName);
                String categoryName = object.getString(mStartApplication.categoryName);
                String dateOfMates = object.getString(mStartApplication.dateManufacture);
                String dealerCode = object.getString(mStartApplication.dealerName);
                String simCardno = object.getString(mStartApplication.mobileNumber);
                // Overwrites whatever the user had typed in the popup with the stored name.
                etNodeName.setText(mNodeName);
                etNodeName.setSelection(etNodeName.getText().length());
            } else if (code == 502) {
                mProgressDialog.dismiss();
                new AlertDialogView(NewNodes.this, getString(R.string.warning), message).show();
            } else {
                mProgressDialog.dismiss();
                new AlertDialogView(NewNodes.this, getString(R.string.warning), message).show();
            }
        } catch (JSONException e) {
            mProgressDialog.dismiss();
            new AlertDialogView(NewNodes.this, getString(R.string.warning), e.getMessage()).show();
        }
    }

    /* UPDATE NODE DETATILS */
    private void getUpdateNode(String result) {
        try {
            JSONObject jObj = new JSONObject(result);
            int code = jObj.getInt(mStartApplication.code);
            String message = jObj.getString(mStartApplication.message);
            // A successful rename reloads the whole list, which reopens the last expanded group.
            if (code == 200) {
                mProgressDialog.dismiss();
                getNodes();
            } else if (code == 502) {
                mProgressDialog.dismiss();
                new AlertDialogView(NewNodes.this, getString(R.string.warning), message).show();
            } else {
                mProgressDialog.dismiss();
                new AlertDialogView(NewNodes.this, getString(R.string.warning), message).show();
            }
        } catch (JSONException e) {
            mProgressDialog.dismiss();
            new AlertDialogView(NewNodes.this, getString(R.string.warning), e.getMessage()).show();
        }
    }

    /* ASYNC TASK GET NODES */
    private class getNodes extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set before the request is sent, so the reply is routed to getReadNodeListDetails.
            API_TYPE = API_NODE_LIST_DETAILS;
            /* SHOW PROGRESS DIALOG */
            mProgressDialog = ProgressUtil.showDialog(NewNodes.this, getString(R.string.loading_message));
        }

        @Override
        protected Void doInBackground(String... params) {
            // Returns nothing itself; the reply arrives through callbackReturn from
            // ServiceConnector.
            mServiceConnector.getNewNodes(mUserId);
            return null;
        }
    }

    /* ASYNC TASK GET NODE DETAILS */
    private class GetNodeDetails extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            API_TYPE = API_NODE_DETAILS;
            /* SHOW PROGRESS DIALOG */
            mProgressDialog = ProgressUtil.showDialog(NewNodes.this, getString(R.string.loading_message));
        }

        @Override
        protected Void doInBackground(String... params) {
            mServiceConnector.getNodeDetails(mUserId, mNodeId);
            return null;
        }
    }

    /* ASYNC TASK GET OFFLINE NODE DETAILS */
    private class OffLineNodeDetails extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Same request kind as GetNodeDetails, so the database reply is parsed by
            // getReadNodeDetails.
            API_TYPE = API_NODE_DETAILS;
            /* SHOW PROGRESS DIALOG */
            mProgressDialog = ProgressUtil.showDialog(NewNodes.this, getString(R.string.loading_message));
        }

        @Override
        protected String doInBackground(String... params) {
            // Reads from the local database using mUserId and mNodeId.
            return DataBaseHelper.getNodeDetails(NewNodes.this, mUserId, mNodeId);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Passes the database string through the same dispatcher as a server reply, so it must
            // carry the same code, message and data fields.
            callbackReturn(s);
        }
    }

    /* ASYNC TASK GET OFFLINE NODES */
    private class OffLineNodes extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            API_TYPE = API_NODE_LIST_DETAILS;
            /* SHOW PROGRESS DIALOG */
            mProgressDialog = ProgressUtil.showDialog(NewNodes.this, getString(R.string.loading_message));
        }

        @Override
        protected String doInBackground(String... params) {
            // The database result must match the server's list format, since it is handed to
            // callbackReturn and then LocalDataInsert.
            return DataBaseHelper.getNewNodes(NewNodes.this, mUserId, newNode);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            callbackReturn(s);
        }
    }

    /* ASYNC TASK UPDATE NODE */
    private class UpdateNode extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Routes the reply to getUpdateNode.
            API_TYPE = API_NODE_UPDATE;
            /* SHOW PROGRESS DIALOG */
            mProgressDialog = ProgressUtil.showDialog(NewNodes.this, getString(R.string.loading_message));
        }

        @Override
        protected Void doInBackground(String... params) {
            // Sends mNodeName as read in updateNode, trimmed.
            mServiceConnector.updateNode(mUserId, mNodeId, mNodeName);
            return null;
        }
    }

    /* ASYNC TASK GET DATA AND INSERT INTO LOCAL */
    private class LocalDataInsert extends AsyncTask<String, Void, Boolean> {
        /**
         * Filled only on a JSON error and shown in place of the list.
         */
        String errorMsg = "";
        /**
         * New collections per task; the activity's fields are replaced only in onPostExecute.
         */
        List<String> headers = new ArrayList<String>();
        HashMap<String, ArrayList<HashMap<String, String>>> children = new HashMap<String, ArrayList<HashMap<String, String>>>();

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // Expects an array of categories, each with a nodeList field holding a JSON array
                // string of nodes.
                JSONArray jArray = new JSONArray(params[0]);
                for (int i = 0; i < jArray.length(); i++) { //CATEGORY ARRAY VALUES
                    JSONObject object = jArray.getJSONObject(i);
                    String categoryName = object.getString(mStartApplication.categoryName);
                    String categoryId = object.getString(mStartApplication.categoryId);
                    String nodeList = object.getString(mStartApplication.nodeList);
                    // Upsert: a count of 0 means the category is new and is added, otherwise its
                    // stored row is updated; nodes below follow the same rule.
                    if (DataBaseHelper.isCategoryAvailable(NewNodes.this, categoryId) == 0) {
                        DataBaseHelper.addCategory(NewNodes.this, mUserId, categoryId, categoryName);
                    } else {
                        DataBaseHelper.updateCategory(NewNodes.this, mUserId, categoryId, categoryName);
                    }
                    // Header order follows the order of the array, which sets group positions in
                    // the list.
                    headers.add(categoryName);
                    JSONArray listObjects = new JSONArray(nodeList);
                    ArrayList<HashMap<String, String>> nodeArrayList = new ArrayList<HashMap<String, String>>();
                    for (int j = 0; j < listObjects.length(); j++) {
                        JSONObject jObj = listObjects.getJSONObject(j);
                        String qrCodeId = jObj.getString(mStartApplication.QRCode);
                        String nodeName = jObj.getString(mStartApplication.nodeName);
                        String nodeId = jObj.getString(mStartApplication.nodeId);
                        String userName = jObj.getString(mStartApplication.userName);
                        String modelName = jObj.getString(mStartApplication.modelName);
                        String manufacture = jObj.getString(mStartApplication.dateManufacture);
                        String categoryId1 = jObj.getString(mStartApplication.categoryId);
                        HashMap<String, String> nodeMap = new HashMap<>();
                        nodeMap.put("nodeId", nodeId);
                        nodeMap.put("nodeQRCode", qrCodeId);
                        nodeMap.put("nodeName", nodeName);
                        nodeArrayList.add(nodeMap);
                        // Each node is written to the database as it is parsed, so a JSON error
                        // partway through leaves the nodes already parsed in storage.
                        if (DataBaseHelper.isNodeAvailable(NewNodes.this, mUserId, nodeId) == 0) {
                            DataBaseHelper.addNode(NewNodes.this, mUserId, nodeId, categoryId1, nodeName, qrCodeId, userName, "",
                                    modelName, manufacture, newNode);
                        } else {
                            DataBaseHelper.updateNewNode(NewNodes.this, mUserId, nodeId, categoryId1, nodeName, qrCodeId, userName, "",
                                    modelName, manufacture, newNode);
                        }
                    }
                    // headers gains exactly one entry per outer iteration, so index i is
                    // this category's name. Children are keyed by name, so two categories with the
                    // same name share one map entry, and the later list wins while the header
                    // appears twice.
                    children.put(headers.get(i), nodeArrayList);
                }
                // The result is reversed from a success flag: false means parsed and stored, true
                // means a JSON error.
                return false;
            } catch (JSONException e) {
                errorMsg = e.getMessage();
                // Any JSONException stops the whole load; the partly built headers and children
                // are discarded.
                return true;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Dismisses the dialog opened by getNodes or OffLineNodes, whichever started this
            // load.
            mProgressDialog.dismiss();
            if (aBoolean) {
                scrollView.setVisibility(View.GONE);
                tvNoNodes.setVisibility(View.VISIBLE);
                tvNoNodes.setText(errorMsg);
            } else {
                // Swapping in new collections on the main thread means the adapter never sees a
                // half-built list.
                listDataHeader = headers;
                listDataChild = children;
                // A new adapter is built on every load, carrying the callBack set in onCreate.
                mNewNodeAdapter = new NewNodeAdapter(NewNodes.this, callBack, listDataHeader, listDataChild);
                elvNodes.setAdapter(mNewNodeAdapter);
                mCommonMethods.setDynamicHeight(elvNodes);
                scrollView.setVisibility(View.VISIBLE);
                // lastExpanded outlives the adapter swap, so the group the user had open is
                // reopened after a reload when it still exists in the new group count.
                if (lastExpanded != -1 && lastExpanded < listDataHeader.size()) {
                    elvNodes.expandGroup(lastExpanded);
                }
                tvNoNodes.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from AddNode or EditNode triggers a reload; a cancelled screen leaves the
        // list as it was.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            getNodes();
        }
    }

}
