/*
 * Shows the nodes of the active controller as an expandable list of groups, and lets the user view
 * a node's status, rename it, open its edit screen or unmap it. Loading starts in getNodes. When
 * online it asks the server through ServiceConnector, and when offline it reads the local
 * database. Both results reach getNodeList, which hands the node data to OffLineMappedZones to
 * build the groups and, when online, copy each node into the database. Replies from
 * ServiceConnector arrive through callbackReturn and are routed by the shared API_TYPE field,
 * which each server task sets in onPreExecute before its request starts. Commands to the
 * controller go by voice call, through the server, or over WifiSocket first, chosen by the saved
 * operationMode preference.
 */
package com.smart.drip.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.smart.drip.EditMappedNodes;
import com.smart.drip.EditNode;
import com.smart.drip.R;
import com.smart.drip.adapter.NodeExpListAdapter;
import com.smart.drip.database.DataBaseHelper;
import com.smart.drip.dialog.AlertDialogView;
import com.smart.drip.methods.CommonMethods;
import com.smart.drip.methods.ProgressUtil;
import com.smart.drip.sms.SendSms;
import com.smart.drip.sms.WifiSocket;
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

public class ViewNodes extends Fragment implements ServiceConnector.ServiceCallBack {

    LinearLayout llListview;
    TextView tvEmptyTxt;
    StartApplication mStartApplication;
    NodeExpListAdapter.ViewNodeCallBack _callBack;
    CommonMethods mCommonMethods;
    ServiceConnector mServiceConnector;
    ConnectionDetector mConnectionDetector;
    /**
     * Request kinds stored in API_TYPE, so that callbackReturn knows which parser to run on the
     * next reply it receives.
     */
    public final int API_GET_NODE_LIST = 1;
    public final int API_VIEW_STATUS = 2;
    public final int API_NODE_UPDATE = 3;
    public final int API_UN_MAPPD_NODE_DETAILS = 4;
    public final int API_UN_MAPPD_NODE_UPDATED = 5;
    public final int REQUEST_CODE = 1;
    /**
     * Set in onPreExecute of each server task and read by callbackReturn when a reply arrives, so
     * its value must still match the request whose reply comes back. It starts as
     * API_GET_NODE_LIST.
     */
    public int API_TYPE = 1;
    /**
     * Group last tapped, recorded by the group click listener and used by doCollapse; it stays -1
     * until a group is tapped.
     */
    int mGroupPosition = -1;
    /**
     * Index of the last expanded group, kept on the fragment so OffLineMappedZones can reopen the
     * same group on a new adapter after a reload; -1 means none.
     */
    int lastExpanded = -1;
    boolean isInternetPresent = false;
    ProgressDialog mProgressDialog;
    ExpandableListView mExpandableListView;
    NodeExpListAdapter mNodeExpListAdapter;
    /**
     * Group headers and their child rows, keyed by header text. The adapter is built over these
     * same objects, and OffLineMappedZones replaces their contents on each successful load.
     */
    List<String> listDataHeader;
    HashMap<String, ArrayList<HashMap<String, String>>> listDataChild;
    /**
     * Per-action state written by the adapter callbacks and read later by dialogs and background
     * tasks: mNodeId and mNodeName for rename or unmap, mControllerID for server calls, and
     * viewSMSCode for ViewStatus.
     */
    String mUserId = "", mNodeId = "", mNodeName="", mControllerID ="", viewSMSCode = "";
    Dialog dialog;
    EditText etNodeName;
    /**
     * Node flags passed to the database: 0 for nodes from category groups and 1 for mapped nodes.
     * OffLineNodes passes both to getViewNodes.
     */
    int newNode = 0, mappedNode = 1;


    /**
     * Serial of the node being unmapped over WAP/WPS, read by UnmappedSendSocketData once the
     * socket reply reports success.
     */
    String serialNo="";
    SendSms smsObject;
    /**
     * Last unmap command body built, made of IDSET, the serial and the suffix ",000,000,000".
     */
    String smsBody = "";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Finds the widgets, creates helpers and registers the service callback, sets the list
        // listeners, starts the first load and only then builds _callBack. The adapter that needs
        // _callBack is created only in OffLineMappedZones.onPostExecute. That runs on the main
        // thread after this method has returned, so setting _callBack after getNodes is still in
        // time.
        View view = inflater.inflate(R.layout.fragment_customer_node_detail, null);
        getWidgetConfiguration(view);
        getObjectCreation();
        clickEvents();
        getNodes();
        calBackAdapter();
        return view;
    }

    @Override
    public void onResume() {
        // A new SendSms is made on every resume and stopped on every pause, so each visible period
        // uses its own instance and onPause has one to stop.
        smsObject = new SendSms(getActivity());
        super.onResume();
    }

    @Override
    public void onPause() {
        smsObject.stopSms(getActivity());
        super.onPause();
    }

    private void getWidgetConfiguration(View view) {
        mExpandableListView = (ExpandableListView) view.findViewById(R.id.exp_listview);
        llListview = (LinearLayout) view.findViewById(R.id.llView);
        tvEmptyTxt = (TextView) view.findViewById(R.id.tv_empty);
    }
    /**
     * Must run before clickEvents and getNodes, because the listeners and loaders use the
     * collections, connection detector and user id created here. mUserId falls back to "0" when
     * none is saved.
     */
    private void getObjectCreation(){
        mCommonMethods = new CommonMethods();
        mServiceConnector = new ServiceConnector();
        // Registers this fragment so that ServiceConnector replies come back through
        // callbackReturn.
        mServiceConnector.registerCallback(this);
        mConnectionDetector = new ConnectionDetector(getActivity());
        listDataChild = new HashMap<>();
        listDataHeader = new ArrayList<>();
        mStartApplication = new StartApplication();
        mUserId = PreferenceConnector.readString(getActivity(), "user_id", "0");

    }
    private void clickEvents()
    {
        // Group taps are checked before the default behaviour. A group with no child rows shows a
        // warning and returns true to consume the tap, so it never expands. Returning false lets
        // the list expand or collapse it normally.
        mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
        {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View clickedView, int groupPosition, long id) {
                mGroupPosition = groupPosition;
                // Children are looked up by header text, so every header needs an entry in
                // listDataChild; OffLineMappedZones puts one for each header it adds, even when
                // that list is empty.
                int size = listDataChild.get(listDataHeader.get(groupPosition)).size();
                if (size == 0)
                {
                    // The warning text depends only on the exact header "Mapped Nodes"; any
                    // category group counts as unmapped.
                    boolean checkType = listDataHeader.get(groupPosition).equals("Mapped Nodes");
                    if (checkType)
                    {
                        mProgressDialog.dismiss();
                        new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.no_mapped_Node)).show();
                    } else
                    {
                        mProgressDialog.dismiss();
                        new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.no_unmapped_Node)).show();
                    }
                    return true;
                } else
                {
                    return false;
                }
            }
        });


        mExpandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                // Recomputes the list height after every collapse, as is also done after every
                // expand and after each new adapter.
                mCommonMethods.setDynamicHeight(mExpandableListView);
            }
        });
        // Keeps at most one group open: expanding a group collapses the one opened before it.
        mExpandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            // Local to this listener; lastExpanded mirrors it on the fragment so the value
            // survives adapter replacement.
            int lastExpandedPosition = -1;

            @Override
            public void onGroupExpand(int groupPosition) {
                // The first expand, or expanding the same group again, collapses nothing. For
                // example, opening group 0 and then group 2 collapses 0 and leaves
                // lastExpandedPosition at 2.
                if (lastExpandedPosition != -1
                        && groupPosition != lastExpandedPosition) {
                    mExpandableListView.collapseGroup(lastExpandedPosition);
                }
                lastExpandedPosition = groupPosition;
                lastExpanded = groupPosition;
                mCommonMethods.setDynamicHeight(mExpandableListView);
            }
        });





    }

    private void getNodes(){
        // Nothing loads unless the controllerActive preference is true. Otherwise the list is
        // hidden and the inactive-controller warning takes its place.
        boolean controllerActive = PreferenceConnector.readBoolean(getActivity(), "controllerActive", false);
        if (controllerActive) {
            isInternetPresent = mConnectionDetector.isConnectingToInternet();
            // Online loads come from the server. Offline loads read the local database rows that
            // earlier online loads wrote in OffLineMappedZones.
            if (isInternetPresent) {
                new GetNodeList().execute();
            } else{
                new OffLineNodes().execute();
            }
        } else {
            llListview.setVisibility(View.GONE);
            tvEmptyTxt.setVisibility(View.VISIBLE);
            tvEmptyTxt.setText(getString(R.string.warning_inactive_controller));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both edit screens are started with REQUEST_CODE. Only RESULT_OK reloads the list; a
        // cancel leaves it as it is.
        if (requestCode == REQUEST_CODE) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    getNodes();
                    break;

                case Activity.RESULT_CANCELED:
                    break;
            }

        }
    }

    private void calBackAdapter() {
        // Row and group actions, passed to the adapter when OffLineMappedZones builds it.
        _callBack = new NodeExpListAdapter.ViewNodeCallBack() {
            @Override
            public void doView(String nodeId, String viewSMSCode, String qrCode) {
                // Stored on the fragment because ViewStatus reads viewSMSCode from the field, not
                // from its parameters.
                ViewNodes.this.viewSMSCode = viewSMSCode;
                // The mode defaults to "SMS" when none is saved and is compared with string
                // resources, so a mode matching none of voice call, SMS, WAP or WPS does nothing.
                String operationMode = PreferenceConnector.readString(getActivity(), "operationMode", "SMS");
                if (operationMode.equals(getString(R.string.voicecall))) {
                    mCommonMethods.voiceCallOperationMode(getActivity(), nodeId);
                } else {
                    if (operationMode.equals(getActivity().getString(R.string.sms))) {

                            // In SMS mode the status request goes through the server, so it needs
                            // a connection; without one only a warning is shown.
                            isInternetPresent = mConnectionDetector.isConnectingToInternet();
                            if (isInternetPresent) {
                                new ViewStatus().execute();
                            } else {
                                new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.networkConnectionError)).show();
                            }

                    } else if(operationMode.equals(getActivity().getString(R.string.wap)) || operationMode.equals(getActivity().getString(R.string.wps))){
                        // WAP/WPS first sends the code to the controller over WifiSocket, and
                        // SendSocketData asks the server for status only if the socket reply has
                        // code 200. The progress dialog is opened here because SendSocketData has
                        // no onPreExecute.
                        mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
                        new SendSocketData().execute(viewSMSCode);
                    }
                }
            }

            @Override
            public void doSend(String nodeId, String nodeStatus, String qrCode) {

            }

            @Override
            public void doClickMove(String nodeId, String nodeName, String qrCode, String movePages) {
                // Both branches save the node id and open the rename dialog; movePages only
                // decides which save path the dialog's OK button takes.
                if (movePages.equals("EditMappedNodes")) {
                    mNodeId = nodeId;
                    popupUpdateNodeName(nodeName, "EditMappedNodes");
                } else {
                    mNodeId = nodeId;
                    popupUpdateNodeName(nodeName, "EditNode");
                }
            }
            @Override
            public void doClickRow(String nodeId, String nodeName, String qrCode, String mode) {
                // "EditMappedNodes" opens the mapped-node editor with the name and id. Any other
                // mode opens EditNode with the QR code and id. Both return to onActivityResult
                // through REQUEST_CODE.
                if (mode.equals("EditMappedNodes")) {
                    Intent mEditMappedNodes = new Intent(getActivity(), EditMappedNodes.class);
                    mEditMappedNodes.putExtra("NODENAME", nodeName);
                    mEditMappedNodes.putExtra("NODEID", nodeId);
                    startActivityForResult(mEditMappedNodes, REQUEST_CODE);
                } else {
                    Intent mEditNode = new Intent(getActivity(), EditNode.class);
                    mEditNode.putExtra("QRCODE", qrCode);
                    mEditNode.putExtra("NODEID", nodeId);
                    startActivityForResult(mEditNode, REQUEST_CODE);
                }
            }

            @Override
            public void doClickRefresh() {
                getNodes();
            }

            @Override
            public void doCollapse() {
                // Collapses the group recorded by the last group tap.
                mExpandableListView.collapseGroup(mGroupPosition);

            }

            @Override
            public void doUnMapped(String nodeId,String qrCode,String nodeName, String serial , String serialNo) {
                // Controller id, node id and name are saved for the confirmation message, the
                // server unmap call and the local delete that follows a successful unmap.
                mControllerID = PreferenceConnector.readString(getActivity(), "controllerId", "0");
                mNodeId = nodeId;
                mNodeName = nodeName;
                Log.i("serialNo",serial);
                    // Connectivity is checked here for every operation mode, voice call included,
                    // before the confirmation is shown.
                    isInternetPresent = mConnectionDetector.isConnectingToInternet();
                    if (isInternetPresent) {
                        unMappedConfirmation(serial);
                    } else {
                        new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.networkConnectionError)).show();
                    }

            }
        };
    }
    private void popupUpdateNodeName(String name, final String moveTo) {
        // Custom dialog with the current name filled in and the cursor placed after its last
        // character.
        dialog = new Dialog(getActivity(), R.style.Theme_Dialog);
        dialog.setContentView(R.layout.dialog_edit_node_name);
        // A ColorDrawable of 0 is fully transparent, so only the layout's own background shows
        // around the content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.show();
        TextView tvCancelBtn = (TextView) dialog.findViewById(R.id.cancel);
        TextView tvOkBtn = (TextView) dialog.findViewById(R.id.ok);
        etNodeName = (EditText) dialog.findViewById(R.id.et_node_name);
        etNodeName.setText(name);
        etNodeName.setSelection(etNodeName.getText().length());
        final ImageView imgSimNumberClear = (ImageView) dialog.findViewById(R.id.img_clear_mobilenumber);
        tvCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tvOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or whitespace-only names are rejected with a warning; otherwise the
                // trimmed text becomes mNodeName.
                String node = etNodeName.getText().toString().trim();
                if (node.equals("")) {
                    new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.node_name_empty)).show();
                } else {
                    mNodeName = etNodeName.getText().toString().trim();
                    // Category nodes save through updateNode and UpdateNode, and mapped nodes
                    // through updateConfirmation and NodeNameUpdated. In both cases this edit
                    // dialog stays open until the confirmation's OK closes it.
                    if (moveTo.equals("EditNode")) {
                        updateNode();
                    } else {
                        isInternetPresent = mConnectionDetector.isConnectingToInternet();
                        if (isInternetPresent) {
                            updateConfirmation();
                        } else {
                            new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.networkConnectionError)).show();
                        }
                    }

                }
            }
        });
        imgSimNumberClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etNodeName.setText("");
            }
        });
        // The clear icon shows only while the field has focus and holds text, and hides as soon as
        // focus leaves.
        etNodeName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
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
                // Typing updates the icon as well; this check looks only at the text, not at
                // focus.
                if (etNodeName.getText().length() > 0) {
                    imgSimNumberClear.setVisibility(View.VISIBLE);
                } else {
                    imgSimNumberClear.setVisibility(View.GONE);
                }
            }
        });
    }

    private void unMappedConfirmation(final String serial) {

        SimpleDialog.Builder simAlert = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);

                // The controller's SIM number is used only in voice call mode, which dials the
                // controller rather than a node.
                String controllerSimNumber = PreferenceConnector.readString(getActivity(), "controllerSimNumber", "");
                String operationMode = PreferenceConnector.readString(getActivity(), "operationMode", "SMS");
                // For example, serial "A7" gives "IDSETA7,000,000,000". UnMappedNode rebuilds the
                // same body from the serial before sending it to the server.
                smsBody = "IDSET" + serial +",000,000,000";
                if (operationMode.equals(getString(R.string.voicecall))) {
                    mCommonMethods.voiceCallOperationMode(getActivity(), controllerSimNumber);
                } else {
                    // SMS mode sends the unmap straight to the server. WAP/WPS sends smsBody over
                    // WifiSocket first and calls the server only after a code 200 socket reply.
                    // The progress dialog opened here is dismissed by getUnMappedNodeDetails or by
                    // a failed socket reply.
                    if (operationMode.equals(getResources().getString(R.string.sms))) {
                        mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
                        new UnMappedNode().execute(serial);
                    } else if(operationMode.equals(getResources().getString(R.string.wap)) || operationMode.equals(getResources().getString(R.string.wps))){
                        mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
                        // Kept for the server call that follows a successful socket reply
                        serialNo = serial;
                        new UnmappedSendSocketData().execute(smsBody);
                    }
                }
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }
        };
        // The message is the unmapped_message text, a space, the saved node name and a question
        // mark.
        simAlert.message(getResources().getString(R.string.unmapped_message) + " " + mNodeName + "?").positiveAction("OK").
                negativeAction("CANCEL");
        DialogFragment fragment = DialogFragment.newInstance(simAlert);
        fragment.show(getActivity().getSupportFragmentManager(), null);
    }

    public void updateConfirmation() {
        SimpleDialog.Builder simAlert = new SimpleDialog.Builder(
                R.style.SimpleDialogLight) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                // Sends the trimmed text still in the edit dialog and then closes that dialog;
                // cancelling closes only the confirmation, so the user can edit again.
                new NodeNameUpdated().execute(etNodeName.getText().toString().trim());
                dialog.dismiss();
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }
        };
        simAlert.message(getResources().getString(R.string.update_name_message))
                .positiveAction("OK").negativeAction("CANCEL");

        DialogFragment fragment = DialogFragment.newInstance(simAlert);
        fragment.show(getActivity().getSupportFragmentManager(), null);
    }

    private void updateNode() {
        // The name is read again from the dialog after the connectivity check, so UpdateNode sends
        // the latest text.
        isInternetPresent = mConnectionDetector.isConnectingToInternet();
        if (isInternetPresent) {
            mNodeName = etNodeName.getText().toString().trim();
            SimpleDialog.Builder simAlert = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
                @Override
                public void onPositiveActionClicked(DialogFragment fragment) {
                    super.onPositiveActionClicked(fragment);
                    // UpdateNode takes mUserId, mNodeId and mNodeName from fields, not from
                    // execute arguments.
                    new UpdateNode().execute();
                    dialog.dismiss();
                }

                @Override
                public void onNegativeActionClicked(DialogFragment fragment) {
                    super.onNegativeActionClicked(fragment);
                }
            };
            simAlert.message(getString(R.string.confirm_node_update)).positiveAction("OK").
                    negativeAction("CANCEL");
            DialogFragment fragment = DialogFragment.newInstance(simAlert);
            fragment.show(getActivity().getSupportFragmentManager(), null);
        } else {
            new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.networkConnectionError)).show();
        }
    }

    /**
     * Parses a node-list result, either from the server or from DataBaseHelper.getViewNodes
     * through OffLineNodes, as JSON with the code, message and data keys named in
     * StartApplication.
     */
    private void getNodeList(String result) {
        try {
            JSONObject response = new JSONObject(result);
            int code = response.getInt(mStartApplication.code);
            String message = response.getString(mStartApplication.message);
            switch (code) {
                case 200:
                    // Only code 200 fills the list. Every other code, and any parse error, hides
                    // the list and shows the message text in its place.
                    PreferenceConnector.writeString(getActivity(), "nodeTab", "NODE_TAB");
                    // The loading dialog stays open on this path and is dismissed in
                    // OffLineMappedZones.onPostExecute.
                    tvEmptyTxt.setVisibility(View.GONE);
                    llListview.setVisibility(View.VISIBLE);
                    // The data value is itself a JSON array string, parsed in the background by
                    // OffLineMappedZones.
                    String strDetails = response.getString(mStartApplication.data);
                    new OffLineMappedZones().execute(strDetails);
                    break;
                case 502:
                    mProgressDialog.dismiss();
                    tvEmptyTxt.setVisibility(View.VISIBLE);
                    tvEmptyTxt.setText(message);
                    llListview.setVisibility(View.GONE);
                    break;
                default:
                    mProgressDialog.dismiss();
                    tvEmptyTxt.setVisibility(View.VISIBLE);
                    tvEmptyTxt.setText(message);
                    llListview.setVisibility(View.GONE);
                    break;
            }

        } catch (JSONException e) {
            mProgressDialog.dismiss();
            tvEmptyTxt.setVisibility(View.VISIBLE);
            tvEmptyTxt.setText(e.getMessage());
            llListview.setVisibility(View.GONE);
        }

    }

    @Override
    public void callbackReturn(String result) {
        // Routes by the kind of the last request started, not by the reply's content; values
        // outside the five request kinds are ignored.
        switch (API_TYPE) {
            case API_GET_NODE_LIST:
                getNodeList(result);
                break;
            case API_VIEW_STATUS:
                getViewStatus(result);
                break;
            case API_NODE_UPDATE:
                getUpdateNode(result);
                break;
            case API_UN_MAPPD_NODE_DETAILS:
                getUnMappedNodeDetails(result);
                break;
            case API_UN_MAPPD_NODE_UPDATED:
                getNodeUpdateDetails(result);
                break;

        }
    }
    private  void getNodeUpdateDetails(String result){
        // Dismissed before parsing, so the dialog closes on every outcome, parse errors included.
        mProgressDialog.dismiss();
        StartApplication mStartApplication = new StartApplication();
        try {
            JSONObject response = new JSONObject(result);
            int code = response.getInt(mStartApplication.code);
            String message = response.getString(mStartApplication.message);
            switch (code) {
                case 200:
                    // A code 200 reply reloads the list only when its message equals
                    // node_unmap_update. Any other 200 message is shown in a success dialog
                    // without a reload.
                    boolean checkMesg = message.equals(getString(R.string.node_unmap_update));
                    if (checkMesg) {
                        getNodes();
                    } else {
                        new AlertDialogView(getActivity(), getString(R.string.success), message).show();
                    }
                    break;
                case 502:
                    new AlertDialogView(getActivity(), getString(R.string.warning), message).show();
                    break;
                default:
                    new AlertDialogView(getActivity(), getString(R.string.warning), message).show();
                    break;
            }
        } catch (JSONException e) {
            new AlertDialogView(getActivity(), getString(R.string.warning), e.getMessage()).show();
        }
    }
    private void getUnMappedNodeDetails(String result) {
        mProgressDialog.dismiss();
        StartApplication mStartApplication = new StartApplication();
        try {
            JSONObject response = new JSONObject(result);
            int code = response.getInt(mStartApplication.code);
            String message = response.getString(mStartApplication.message);
            switch (code) {
                case 200:
                    // With the node_umapped message, the local mapped-node row for this user,
                    // controller and node is deleted before getNodes reloads; any other 200
                    // message only shows a success dialog.
                    boolean checkMesg = message.equals(getString(R.string.node_umapped));
                    if (checkMesg) {
                        PreferenceConnector.readString(getActivity(), "controllerSimNumber", "");
                        DataBaseHelper.deleteMappedNode(getActivity(), mUserId, mControllerID, mNodeId);
                        getNodes();
                    } else {
                        new AlertDialogView(getActivity(), getString(R.string.success), message).show();
                    }
                    break;

                case 502:
                    new AlertDialogView(getActivity(), getString(R.string.warning), message).show();
                    break;
                default:
                    new AlertDialogView(getActivity(), getString(R.string.warning), message).show();
                    break;
            }
        } catch (JSONException e) {
            new AlertDialogView(getActivity(), getString(R.string.warning), e.getMessage()).show();
        }
    }

    private void getUpdateNode(String result) {

        try {
            JSONObject response = new JSONObject(result);
            int code = response.getInt(mStartApplication.code);
            String message = response.getString(mStartApplication.message);
            switch (code) {
                // Success reloads the list so the new name appears. Failures keep the list and
                // show the server message in a dialog.
                case 200:
                    mProgressDialog.dismiss();
                    getNodes();
                    break;
                case 502:
                    mProgressDialog.dismiss();
                    new AlertDialogView(getActivity(), getString(R.string.warning), message).show();
                    break;
                default:
                    mProgressDialog.dismiss();
                    new AlertDialogView(getActivity(), getString(R.string.warning), message).show();
                    break;
            }
        } catch (JSONException e) {
            mProgressDialog.dismiss();
            new AlertDialogView(getActivity(), getString(R.string.warning), e.getMessage()).show();
        }
    }

    private void getViewStatus(String result) {

        try {
            JSONObject response = new JSONObject(result);
            int code = response.getInt(mStartApplication.code);
            String message = response.getString(mStartApplication.message);
            switch (code) {
                // A successful status request changes nothing on screen. Failures and parse errors
                // replace the list with the message text.
                case 200:
                    mProgressDialog.dismiss();
                    break;
                case 502:
                    mProgressDialog.dismiss();
                    tvEmptyTxt.setVisibility(View.VISIBLE);
                    tvEmptyTxt.setText(message);
                    llListview.setVisibility(View.GONE);
                    break;
                default:
                    mProgressDialog.dismiss();
                    tvEmptyTxt.setVisibility(View.VISIBLE);
                    tvEmptyTxt.setText(message);
                    llListview.setVisibility(View.GONE);
                    break;
            }

        } catch (JSONException e) {
            mProgressDialog.dismiss();
            tvEmptyTxt.setVisibility(View.VISIBLE);
            tvEmptyTxt.setText(e.getMessage());
            llListview.setVisibility(View.GONE);
        }

    }
    private class UnMappedNode extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            API_TYPE = API_UN_MAPPD_NODE_DETAILS;
        }

        @Override
        protected Void doInBackground(String... serial) {
            // Both branches send the same body. For a shared controller, mUserId is replaced with
            // the shareUserId preference, and the field keeps that value for later calls in this
            // fragment.
            String mControllerType = PreferenceConnector.readString(getActivity(), "controllerType", "OWN");
            if (mControllerType.equals("OWN")) {
                smsBody = "IDSET"+serial[0]+",000,000,000";
                mServiceConnector.unMappedNode(mUserId, mControllerID, mNodeId, smsBody);
            } else {
                smsBody = "IDSET"+serial[0]+",000,000,000";
                mUserId = PreferenceConnector.readString(getActivity(), "shareUserId", "0");
                mServiceConnector.unMappedNode(mUserId, mControllerID, mNodeId, smsBody);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    private class UpdateNode extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Opens the dialog that getUpdateNode dismisses in every branch.
            API_TYPE = API_NODE_UPDATE;
            mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
        }

        @Override
        protected Void doInBackground(String... params) {
            mServiceConnector.updateNode(mUserId, mNodeId, mNodeName);
            return null;
        }
    }
    /**
     * Sends the unmap command over WifiSocket off the main thread. It sets no API_TYPE, because
     * its reply is handled in onPostExecute, not by callbackReturn.
     */
    private class UnmappedSendSocketData extends AsyncTask<String, Void, String> {


        @Override
        protected String doInBackground(String... params) {
            // The socket reply is parsed as JSON with the code and message keys from
            // StartApplication.
            return WifiSocket.getSocketReceive(getActivity(),params[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            StartApplication startApplication = new StartApplication();
            try {
                JSONObject jsonObject = new JSONObject(s);
                int code = jsonObject.getInt(startApplication.code);
                // On code 200 the progress dialog stays open for the server unmap, which
                // UnMappedNode starts with the saved serialNo.
                if (code == 200) {
                    String message = jsonObject.getString(startApplication.message);

                    Log.i("AFTER RESPONSE", "\n" +  message);
                    isInternetPresent = mConnectionDetector.isConnectingToInternet();
                    if (isInternetPresent) {
                        new UnMappedNode().execute(serialNo);
                    }
                }else{
                    mProgressDialog.dismiss();
                    String message = jsonObject.getString(startApplication.message);
                    new AlertDialogView(getActivity(), getString(R.string.warning), message).show();
                }
            } catch (JSONException e) {
                mProgressDialog.dismiss();
                new AlertDialogView(getActivity(), getString(R.string.warning), e.getMessage()).show();
            }
        }
    }

    /**
     * Same socket exchange as for unmap, used here to view status. On success the dialog is
     * dismissed, a toast shows the controller's message, and ViewStatus then opens its own dialog
     * for the server request.
     */
    private class SendSocketData extends AsyncTask<String, Void, String> {


        @Override
        protected String doInBackground(String... params) {
            return WifiSocket.getSocketReceive(getActivity(),params[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            StartApplication startApplication = new StartApplication();
            try {
                JSONObject jsonObject = new JSONObject(s);
                int code = jsonObject.getInt(startApplication.code);
                if (code == 200) {
                    mProgressDialog.dismiss();
                    String message = jsonObject.getString(startApplication.message);
                    Toast.makeText(getActivity(),message,Toast.LENGTH_SHORT).show();

                    isInternetPresent = mConnectionDetector.isConnectingToInternet();
                    if (isInternetPresent) {
                        new ViewStatus().execute();

                    } else {
                        new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.networkConnectionError)).show();
                    }
                }else{
                    mProgressDialog.dismiss();
                    String message = jsonObject.getString(startApplication.message);
                    new AlertDialogView(getActivity(), getString(R.string.warning), message).show();
                }
            } catch (JSONException e) {
                mProgressDialog.dismiss();
                new AlertDialogView(getActivity(), getString(R.string.warning), e.getMessage()).show();
            }
        }
    }

    private class ViewStatus extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            API_TYPE = API_VIEW_STATUS;
            mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
        }

        @Override
        protected Void doInBackground(String... params) {
            mControllerID = PreferenceConnector.readString(getActivity(), "controllerId", "0");
            String mControllerType = PreferenceConnector.readString(getActivity(), "controllerType", "OWN");
            // Own controllers send "0" as the share user id. Shared controllers send the
            // shareUserId preference alongside mUserId.
            if (mControllerType.equals("OWN")) {
                mServiceConnector.viewStatus(mUserId, "0", mControllerID, viewSMSCode);
            } else {
                String mShareUserId = PreferenceConnector.readString(getActivity(), "shareUserId", "0");
                mServiceConnector.viewStatus(mUserId, mShareUserId, mControllerID, viewSMSCode);
            }
            return null;
        }
    }

    /**
     * Offline load. It sets API_GET_NODE_LIST and passes the database result straight to
     * callbackReturn, so offline data takes the same getNodeList path as a server reply.
     */
    private class OffLineNodes extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            API_TYPE = API_GET_NODE_LIST;
            mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
        }

        @Override
        protected String doInBackground(String... params) {
            // Refreshes mControllerID from preferences before reading, and asks for both node
            // flags, newNode and mappedNode.
            mControllerID = PreferenceConnector.readString(getActivity(), "controllerId", "0");
            return DataBaseHelper.getViewNodes(getActivity(), mUserId, mControllerID, newNode, mappedNode);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            callbackReturn(s);
        }
    }

    /**
     * Builds headers and child rows off the main thread in its own collections. Only on success
     * does onPostExecute copy them into the shared listDataHeader and listDataChild.
     */
    private class OffLineMappedZones extends AsyncTask<String, Void, Boolean> {
        String errorMag = "";
        List<String> header = new ArrayList<>();
        HashMap<String, ArrayList<HashMap<String, String>>> child = new HashMap<>();

        @Override
        protected Boolean doInBackground(String... strDetails) {
            boolean err = false;
            try {
                JSONArray mJsonArray = new JSONArray(strDetails[0]);
                // headerPosition counts only the groups actually added, so it stays equal to the
                // index of the header just appended to header. Shared-controller category
                // entries hit the continue below and skip the increment. For example, with
                // [category A, Mapped Nodes] on a shared controller, i=0 adds nothing and i=1
                // stores "Mapped Nodes" at header index 0.
                for (int i = 0,headerPosition=0; i < mJsonArray.length(); i++) {
                    JSONObject mJsonObject = mJsonArray.getJSONObject(i);
                    // Each array entry is either an object holding a "Mapped Nodes" array or a
                    // category object with categoryName, count and a nodeList string.
                    boolean hasMappedNodes = mJsonObject.has("Mapped Nodes");
                    if (hasMappedNodes) {
                        JSONArray mMappedNodeArray = mJsonObject.getJSONArray("Mapped Nodes");
                        header.add("Mapped Nodes");
                        ArrayList<HashMap<String, String>> mMapList = new ArrayList<>();
                        for (int k = 0; k < mMappedNodeArray.length(); k++) {
                            JSONObject jsonObject = mMappedNodeArray.getJSONObject(k);
                            String QRCode = jsonObject.getString(mStartApplication.QRCode);
                            String nodeName = jsonObject.getString(mStartApplication.nodeName);
                            String categoryName = jsonObject.getString(mStartApplication.categoryName);
                            String userName = jsonObject.getString(mStartApplication.userName);
                            String mobileNumber = jsonObject.getString(mStartApplication.mobileNumber);
                            String controllerId = jsonObject.getString(mStartApplication.controllerId);
                            String categoryId = jsonObject.getString(mStartApplication.categoryId);
                            String nodeId = jsonObject.getString(mStartApplication.nodeId);
                            String dateOfManufacture = jsonObject.getString(mStartApplication.dateManufacture);
                            String modelName = jsonObject.getString(mStartApplication.modelName);
                            String serialNo = jsonObject.getString(mStartApplication.serialNo);

                            HashMap<String, String> mMapNode = new HashMap<>();
                            mMapNode.put("QRCode", QRCode);
                            mMapNode.put("nodeName", nodeName);
                            mMapNode.put("categoryName", categoryName);
                            mMapNode.put("userName", userName);
                            mMapNode.put("mobileNumber", mobileNumber);
                            mMapNode.put("controllerId", controllerId);
                            mMapNode.put("categoryId", categoryId);
                            mMapNode.put("nodeId", nodeId);
                            mMapNode.put("dateManufacture", dateOfManufacture);
                            mMapNode.put("modelName", modelName);
                            mMapNode.put("serialNo", serialNo);
            mMapList.add(mMapNode);



                            // The database copy happens only while online, node by node. The
                            // category, the node with flag mappedNode and the mapped-node link are
                            // each added when the availability check returns 0, and updated
                            // otherwise.
                            isInternetPresent = mConnectionDetector.isConnectingToInternet();
                            if (isInternetPresent) {
                                String userId = PreferenceConnector.readString(getActivity(), "user_id", "0");
                                if (DataBaseHelper.isCategoryAvailable(getActivity(), categoryId) == 0) {
                                    DataBaseHelper.addCategory(getActivity(), userId, categoryId, categoryName);
                                } else {
                                    DataBaseHelper.updateCategory(getActivity(), userId, categoryId, categoryName);
                                }
                                if (DataBaseHelper.isNodeAvailable(getActivity(), userId, nodeId) == 0) {
                                    DataBaseHelper.addNode(getActivity(), userId, nodeId, categoryId, nodeName, QRCode, userName, mobileNumber, modelName, dateOfManufacture, mappedNode);
                                } else {
                                    DataBaseHelper.updateNewNode(getActivity(), userId, nodeId, categoryId, nodeName, QRCode, userName, mobileNumber, modelName, dateOfManufacture, mappedNode);
                                }
                                if (DataBaseHelper.isMappedNodeAvailable(getActivity(), userId, nodeId, controllerId) == 0) {
                                    // nodeId and controllerId come from the JSON as strings and
                                    // are converted to integers only for the mapped-node table.
                                    DataBaseHelper.addMappedNode(getActivity(), Integer.valueOf(nodeId), Integer.valueOf(controllerId), serialNo, userId, categoryName);
                                } else {
                                    DataBaseHelper.updateMappedNode(getActivity(), Integer.valueOf(nodeId), Integer.valueOf(controllerId), serialNo, userId, categoryName);
                                }
                            }
                        }
                        // Children are keyed by header text, not by position. If two groups have
                        // the same name, the later put replaces the earlier list, while both
                        // headers stay in header.
                        child.put(header.get(headerPosition), mMapList);
                    } else {
                        // The controller type is read again from preferences for each entry that
                        // is not a mapped-node group.
                        boolean typeShare = PreferenceConnector.readString(getActivity(), "controllerType", "OWN").equals("SHARE");
                        if (typeShare) {
                            // Shared controllers skip category groups; no header is added
                            continue;
                        } else {
                            String categoryName = mJsonObject.getString(mStartApplication.categoryName);
                            String count = mJsonObject.getString(mStartApplication.count);
                            // nodeList holds a JSON array as a string, so it is parsed a second
                            // time below.
                            String nodeList = mJsonObject.getString(mStartApplication.nodeList);

                            header.add(categoryName);
                            JSONArray mNodeOwnArray = new JSONArray(nodeList);
                            ArrayList<HashMap<String, String>> map = new ArrayList<>();
                            for (int l = 0; l < mNodeOwnArray.length(); l++) {
                                JSONObject mOwnJsonObject = mNodeOwnArray.getJSONObject(l);
                                String QRCode = mOwnJsonObject.getString(mStartApplication.QRCode);
                                String nodeName = mOwnJsonObject.getString(mStartApplication.nodeName);
                                String categoryName1 = mOwnJsonObject.getString(mStartApplication.categoryName);
                                String userName = mOwnJsonObject.getString(mStartApplication.userName);
                                String mobileNumber = mOwnJsonObject.getString(mStartApplication.mobileNumber);
                                String categoryID = mOwnJsonObject.getString(mStartApplication.categoryId);
                                String nodeId = mOwnJsonObject.getString(mStartApplication.nodeId);
                                String dateManufacture = mOwnJsonObject.getString(mStartApplication.dateManufacture);
                                String modelName = mOwnJsonObject.getString(mStartApplication.modelName);
                                HashMap<String, String> mMapNode = new HashMap<>();
                                mMapNode.put("QRCode", QRCode);
                                mMapNode.put("nodeName", nodeName);
                                // Rows take the group's categoryName and count, while the node's
                                // own categoryName1 is used only for the database copy. serialNo
                                // is left empty because these nodes are not mapped.
                                mMapNode.put("categoryName", categoryName);
                                mMapNode.put("userName", userName);
                                mMapNode.put("mobileNumber", mobileNumber);
                                mMapNode.put("nodeId", nodeId);
                                mMapNode.put("dateManufacture", dateManufacture);
                                mMapNode.put("modelName", modelName);
                                mMapNode.put("categoryId", categoryID);
                                mMapNode.put("count", count);
                                mMapNode.put("serialNo", "");
                                map.add(mMapNode);
                                isInternetPresent = mConnectionDetector.isConnectingToInternet();
                                if (isInternetPresent) {
                                    String userId = PreferenceConnector.readString(getActivity(), "user_id", "0");
                                    if (DataBaseHelper.isCategoryAvailable(getActivity(), categoryID) == 0) {
                                        DataBaseHelper.addCategory(getActivity(), userId, categoryID, categoryName1);
                                    } else {
                                        DataBaseHelper.updateCategory(getActivity(), userId, categoryID, categoryName1);
                                    }
                                    if (DataBaseHelper.isNodeAvailable(getActivity(), userId, nodeId) == 0) {
                                        // Category nodes are stored with the newNode flag, 0, so
                                        // they stay apart from mapped nodes in the local table.
                                        DataBaseHelper.addNode(getActivity(), userId, nodeId, categoryID, nodeName, QRCode, userName, mobileNumber, modelName, dateManufacture, newNode);
                                    } else {
                                        DataBaseHelper.updateNewNode(getActivity(), userId, nodeId, categoryID, nodeName, QRCode, userName, mobileNumber, modelName, dateManufacture, newNode);
                                    }
                                }
                            }
                            child.put(header.get(headerPosition), map);
                        }
                    }
                    // The continue above skips this, so headerPosition advances only when a header
                    // was added.
                    headerPosition++;
                }

            } catch (JSONException e) {
                // Any JSON error stops the loop. The groups built so far are discarded and the
                // error text is shown instead of the list.
                errorMag = e.getMessage();
                err = true;
            }
            return err;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Dismisses the dialog that GetNodeList or OffLineNodes opened and that getNodeList
            // left open on code 200.
            mProgressDialog.dismiss();
            if (aBoolean) {
                tvEmptyTxt.setVisibility(View.VISIBLE);
                tvEmptyTxt.setText(errorMag);
                llListview.setVisibility(View.GONE);
            } else {
                // A new adapter is built on every successful load, over the same header and child
                // collections that were just refilled.
                // Both collections are emptied here, on the main thread, before the new groups
                // are copied in, so a reload does not append a second copy of every group.
                listDataHeader.clear();
                listDataHeader.addAll(header);
                listDataChild.clear();
                listDataChild.putAll(child);
                mNodeExpListAdapter = new NodeExpListAdapter(getActivity(), _callBack, listDataHeader, listDataChild);
                mExpandableListView.setAdapter(mNodeExpListAdapter);
                mCommonMethods.setDynamicHeight(mExpandableListView);

                llListview.setVisibility(View.VISIBLE);

                // Reopens the remembered group only if that index still exists. For example,
                // lastExpanded 2 with only two groups after a reload is skipped.
                if (lastExpanded != -1 && lastExpanded < listDataHeader.size()) {
                    mExpandableListView.expandGroup(lastExpanded);
                }

                tvEmptyTxt.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Server load. The reply comes back through callbackReturn to getNodeList, which keeps this
     * task's dialog open on success.
     */
    private class GetNodeList extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            API_TYPE = API_GET_NODE_LIST;
            mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
        }

        @Override
        protected Void doInBackground(String... params) {
            mControllerID = PreferenceConnector.readString(getActivity(), "controllerId", "0");
            String mControllerType = PreferenceConnector.readString(getActivity(), "controllerType", "OWN");
            if (mControllerType.equals("OWN")) {
                mServiceConnector.getNodeList(mUserId, mControllerID);
            } else {
                // For shared controllers mUserId is replaced by the shareUserId preference, and it
                // keeps that value for later requests in this fragment.
                mUserId = PreferenceConnector.readString(getActivity(), "shareUserId", "0");
                mServiceConnector.getNodeList(mUserId, mControllerID);
            }
            return null;
        }
    }

    /**
     * Renames a mapped node on the server. The reply is handled by getNodeUpdateDetails, which
     * dismisses this task's dialog.
     */
    private class NodeNameUpdated extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            API_TYPE = API_UN_MAPPD_NODE_UPDATED;
            mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
        }

        @Override
        protected Void doInBackground(String... name) {

            // The user id is read fresh from preferences, unlike the mUserId field, and switched
            // to shareUserId for shared controllers. mControllerID holds whatever value the last
            // load or unmap saved.
            String userId = PreferenceConnector.readString(getActivity(), "user_id", "0");
            String mControllerType = PreferenceConnector.readString(getActivity(), "controllerType", "OWN");
            if (mControllerType.equals("OWN")) {
                mServiceConnector.updateMappedNode(userId, mControllerID, mNodeId, name[0]);
            } else {
                userId = PreferenceConnector.readString(getActivity(), "shareUserId", "0");
                mServiceConnector.updateMappedNode(userId, mControllerID, mNodeId, name[0]);
            }
            return null;
        }
    }
}
