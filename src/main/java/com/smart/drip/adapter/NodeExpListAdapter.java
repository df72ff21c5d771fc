/*
 * Drives an expandable list of nodes grouped under header titles. Rows in the "Mapped Nodes" group
 * offer edit, view and unmap actions, and rows in any other group carry a checkbox for choosing
 * nodes to map. Ticked rows collect in the static NodeListArray. The submit button on a group's
 * last row checks the category limit and builds a JSON array with one "IDSET" command per node,
 * then starts a voice call, posts the array (SMS) or first checks the Wi-Fi socket (WAP/WPS),
 * depending on the stored operation mode. The server reply reaches callbackReturn, which sends
 * each command by SMS through the host or over the socket, then shows a success dialog whose OK
 * asks the host to refresh.
 */
package com.smart.drip.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smart.drip.R;
import com.smart.drip.dialog.AlertDialogView;
import com.smart.drip.methods.CommonMethods;
import com.smart.drip.methods.ProgressUtil;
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

/**
 * Also acts as the ServiceConnector callback, so the reply to the request made in AddMappedNode
 * lands in callbackReturn of this same adapter, which still holds the progress dialog opened on
 * submit.
 */
public class NodeExpListAdapter extends BaseExpandableListAdapter implements ServiceConnector.ServiceCallBack {

    Activity mActivity;
    StartApplication mStartApplication;
    ServiceConnector mServiceConnector;
    ViewNodeCallBack _callBack;
    List<String> _listDataHeader; // header titles
    // child data in format of header title, child title
    HashMap<String, ArrayList<HashMap<String, String>>> _listDataChild;
    /**
     * Scratch map for the row most recently ticked; a new map is made on each tick before being
     * inserted into NodeListArray, so earlier entries are not overwritten.
     */
    HashMap<String, String> nodeList = null;
    /**
     * Ticked nodes, each a map with nodeId, categoryId, nodeName, QRCode and serialNo. It is
     * static and replaced by every new adapter, so the latest adapter's list is the one every row
     * bind and the submit handler read; getChildView uses it to restore ticks.
     */
    public static ArrayList<HashMap<String, String>> NodeListArray;
    boolean isInternetPresent = false;
    ConnectionDetector mConnectionDetector;
    CommonMethods mCommonMethods;
    /**
     * Shared by the submit handler, CheckSocket, SendSocketData and callbackReturn: opened before
     * the SMS or Wi-Fi route starts and dismissed when the server reply or a socket error arrives.
     * SendSocketData replaces it with a dialog of its own.
     */
    ProgressDialog mProgressDialog;
    String mNodeName;
    List<String> textArray;
    /**
     * Insert position for the next ticked node. It is set to NodeListArray.size() on each bind and
     * after each untick, and advanced by one on each tick, so it stays equal to the list size and
     * ticks append at the end.
     */
    int iIndex = 0;
    int mCurrentChildPostion;
    /**
     * Payload built on submit and read later by AddMappedNode on its background thread; the submit
     * handler fills it before starting either the SMS or the Wi-Fi task.
     */
    JSONArray jsonNodeListArray;
    ExpandableListView mExpListView;

    /**
     * Registers itself with a new ServiceConnector so addMappedNode replies reach callbackReturn,
     * and starts a fresh, empty selection list, which clears any ticks left from an earlier
     * adapter.
     */
    public NodeExpListAdapter(Activity mActivity,
                              ViewNodeCallBack viewNodeCallBack,
                              List<String> listDataHeader,
                              HashMap<String, ArrayList<HashMap<String, String>>> listChildData) {
        this._callBack = viewNodeCallBack;
        this.mActivity = mActivity;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
        mStartApplication = new StartApplication();
        mServiceConnector = new ServiceConnector();
        mServiceConnector.registerCallback(this);
        mConnectionDetector = new ConnectionDetector(mActivity);
        mCommonMethods = new CommonMethods();
        NodeListArray = new ArrayList<>();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Looks the child list up by the group's header title, so every header in _listDataHeader
        // needs an entry in _listDataChild; an absent one fails here with a null dereference.
        return this._listDataChild.get(this._listDataHeader.get(groupPosition)).get(childPosition);
    }

    /**
     * Ids are plain positions and hasStableIds returns false, so the list does not rely on them to
     * track rows across data changes.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Binds one node row: fills serial, QR code and name, restores the tick from NodeListArray,
     * shows either the mapped-node icons or the checkbox depending on the group, and attaches
     * listeners that capture this row's childData. Because a recycled view can come from either
     * group, both group branches set the visibility of every view they toggle.
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        final HashMap childData = (HashMap) getChild(groupPosition, childPosition);
        final String headerTitle = (String) getGroup(groupPosition);
        textArray = new ArrayList<>();
        // The shared selection list is created once per adapter and kept across child binds.

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_item_node_child, null);
        }
        // A row tap opens the node through the host; the type string tells the host whether the
        // row came from the "Mapped Nodes" group (EditMappedNodes) or from any other group
        // (EditNode).
        convertView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (headerTitle.equals("Mapped Nodes")) {
                    String name = (String) childData.get("nodeName");
                    String nodeId = (String) childData.get("nodeId");
                    String qrCode = (String) childData.get("QRCode");
                    _callBack.doClickRow(nodeId, name, qrCode, "EditMappedNodes");
                } else {
                    String name = (String) childData.get("nodeName");
                    String nodeId = (String) childData.get("nodeId");
                    String qrCode = (String) childData.get("QRCode");
                    _callBack.doClickRow(nodeId, name, qrCode, "EditNode");
                }
            }
        });
        final CheckBox checkBoxNodes = (CheckBox) convertView.findViewById(R.id.cb_nodes);
        final TextView txtCode = (TextView) convertView.findViewById(R.id.tv_code);
        TextView txtQRCode = (TextView) convertView.findViewById(R.id.tv_qr_code);
        final TextView txtNodeName = (TextView) convertView.findViewById(R.id.tv_node_name);
        ImageView imgViewEdit = (ImageView) convertView.findViewById(R.id.iv_edit);
        Button buttonSubmit = (Button) convertView.findViewById(R.id.btn_submit);
        Button buttonCancel = (Button) convertView.findViewById(R.id.btn_cancel);
        ImageView imgViewMapping = (ImageView) convertView.findViewById(R.id.iv_view);
        ImageView imgViewMoveNext = (ImageView) convertView.findViewById(R.id.iv_unmapped);
        // Hidden first; the group branch below shows them again only for mapped rows.
        imgViewMapping.setVisibility(View.GONE);
        imgViewMoveNext.setVisibility(View.GONE);

        txtCode.setText((String) childData.get("serialNo"));
        txtQRCode.setText((String) childData.get("QRCode"));
        txtNodeName.setText((String) childData.get("nodeName"));
        // Views are recycled, so the checkbox is set on every bind from the shared selection list.
        // Otherwise it would keep the tick of whichever row used this view before.
        boolean isSelected = false;
        // Matches by nodeId, so a row counts as ticked if any entry in the list carries its id.
        for (HashMap<String, String> node : NodeListArray) {
            if (node.get("nodeId").equals(childData.get("nodeId"))) {
                isSelected = true;
            }
        }
        checkBoxNodes.setChecked(isSelected);
        LinearLayout linearBottomView = (LinearLayout) convertView.findViewById(R.id.bottom_view);
        // Mapped rows show the serial number and the edit, view and unmap icons with no checkbox;
        // other rows show a checkbox instead, and only the last row of such a group shows the
        // submit/cancel bar.
        if (headerTitle.equals("Mapped Nodes")) {
            linearBottomView.setVisibility(View.GONE);
            checkBoxNodes.setVisibility(View.GONE);
            txtCode.setVisibility(View.VISIBLE);
            imgViewMapping.setVisibility(View.VISIBLE);
            imgViewMoveNext.setVisibility(View.VISIBLE);
            imgViewEdit.setVisibility(View.VISIBLE);
        } else {
            imgViewEdit.setVisibility(View.GONE);
            checkBoxNodes.setVisibility(View.VISIBLE);
            txtCode.setVisibility(View.GONE);
            imgViewMapping.setVisibility(View.GONE);
            imgViewMoveNext.setVisibility(View.GONE);

            // With 5 children only childPosition 4 gets the bottom bar, so submit reads its count
            // and categoryName from the group's last row.
            if (getChildrenCount(groupPosition) - 1 == childPosition) {
                linearBottomView.setVisibility(View.VISIBLE);
            } else {
                linearBottomView.setVisibility(View.GONE);
            }
        }
        // Shared controllers ("SHARE") get a read-only row: no submit/cancel bar, the edit icon
        // hidden but still taking its space, and the unmap icon disabled. An unset preference
        // counts as "OWN".
        String controllerType = PreferenceConnector.readString(mActivity, "controllerType", "OWN");
        if (controllerType.equals("SHARE")) {
            buttonSubmit.setVisibility(View.GONE);
            buttonCancel.setVisibility(View.GONE);
            linearBottomView.setVisibility(View.GONE);
            imgViewEdit.setVisibility(View.INVISIBLE);
            imgViewMoveNext.setEnabled(false);
        }
        // Submit checks the selection against the category limit before any network work. The new
        // total is this row's stored count plus the number of ticked nodes: with count 3 and 2
        // ticked the total is 5, refused for Lights if the LIGHTS limit were 4. Only the category
        // named on this row is checked, the first matching branch wins, and categories not listed
        // have no limit.
        buttonSubmit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's count must be a decimal integer string for Integer.valueOf to parse
                // it.
                int count = Integer.valueOf((String) childData.get("count"));
                String categoryName = (String) childData.get("categoryName");
                int currentCategoryCount = count + NodeListArray.size();

                // An empty selection is rejected first, so the limit checks below only run with at
                // least one ticked node.
                if (NodeListArray.size() == 0) {
                    new AlertDialogView(mActivity, mActivity.getString(R.string.warning), mActivity.getString(R.string.without_selecting_Node)).show();
                } else if (categoryName.equals("Lights") && currentCategoryCount > mStartApplication.LIGHTS) {
                    new AlertDialogView(mActivity, mActivity.getString(R.string.warning), mActivity.getString(R.string.category_limit) + " " + mStartApplication.LIGHTS + " " + mActivity.getString(R.string.category_limit_reached) + " " + categoryName).show();
                } else if (categoryName.equals("Fans") && currentCategoryCount > mStartApplication.FAN) {
                    new AlertDialogView(mActivity, mActivity.getString(R.string.warning), mActivity.getString(R.string.category_limit) + " " + mStartApplication.FAN + " " + mActivity.getString(R.string.category_limit_reached) + " " + categoryName).show();
                } else if (categoryName.equals("Foggers") && currentCategoryCount > mStartApplication.FOGGER) {
                    new AlertDialogView(mActivity, mActivity.getString(R.string.warning), mActivity.getString(R.string.category_limit) + " " + mStartApplication.FOGGER + " " + mActivity.getString(R.string.category_limit_reached) + " " + categoryName).show();
                } else if (categoryName.equals("Fertilizer pumps") && currentCategoryCount > mStartApplication.FERTILIZERS) {
                    new AlertDialogView(mActivity, mActivity.getString(R.string.warning), mActivity.getString(R.string.category_limit) + " " + mStartApplication.FERTILIZERS + " " + mActivity.getString(R.string.category_limit_reached) + " " + categoryName).show();
                } else if (categoryName.equals("Humidity sensors") && currentCategoryCount > mStartApplication.HUMIDITY) {
                    new AlertDialogView(mActivity, mActivity.getString(R.string.warning), mActivity.getString(R.string.category_limit) + " " + mStartApplication.HUMIDITY + " " + mActivity.getString(R.string.category_limit_reached) + " " + categoryName).show();
                } else if (categoryName.equals("Temperature sensors") && currentCategoryCount > mStartApplication.TEMPERATURE) {
                    new AlertDialogView(mActivity, mActivity.getString(R.string.warning), mActivity.getString(R.string.category_limit) + " " + mStartApplication.TEMPERATURE + " " + mActivity.getString(R.string.category_limit_reached) + " " + categoryName).show();
                } else if (categoryName.equals("Flow meter sensors") && currentCategoryCount > mStartApplication.FLOWMETER) {
                    new AlertDialogView(mActivity, mActivity.getString(R.string.warning), mActivity.getString(R.string.category_limit) + " " + mStartApplication.FLOWMETER + " " + mActivity.getString(R.string.category_limit_reached) + " " + categoryName).show();
                } else if (categoryName.equals("Energy meters") && currentCategoryCount > mStartApplication.ENERGYMETER) {
                    new AlertDialogView(mActivity, mActivity.getString(R.string.warning), mActivity.getString(R.string.category_limit) + " " + mStartApplication.ENERGYMETER + " " + mActivity.getString(R.string.category_limit_reached) + " " + categoryName).show();
                } else {
                    // Connectivity is checked before the payload is built; without it only a
                    // warning is shown and nothing is sent.
                    isInternetPresent = mConnectionDetector.isConnectingToInternet();
                    if (isInternetPresent) {
                        jsonNodeListArray = new JSONArray();
                        JSONObject jsonObjectNode = null;
                        // One JSON object per ticked node, with numeric nodeId and categoryId and
                        // the command text. A JSONException for a node is logged and that node is
                        // left out, because the object is put into the array only at the end of
                        // the try.
                        for (int i = 0; i < NodeListArray.size(); i++) {
                            try {
                                jsonObjectNode = new JSONObject();
                                StringBuffer stringBufferSmsCode = new StringBuffer();
                                jsonObjectNode.put(mStartApplication.nodeId, Integer.valueOf(NodeListArray.get(i).get("nodeId")));
                                jsonObjectNode.put(mStartApplication.categoryId, Integer.valueOf(NodeListArray.get(i).get("categoryId")));
                                String strQRCode = NodeListArray.get(i).get("QRCode");
                                String strSerialNo = NodeListArray.get(i).get("serialNo");
                                Log.i("serialNo", strSerialNo);

                                // QR code is sent in groups of three characters separated by commas
                                int iCount = 0;
                                // iCount counts characters in the current group; when it reaches
                                // 3, the next character starts a new group behind a comma. For QR
                                // "12345678" this gives "123,456,78", and with serial "7" the
                                // command becomes "IDSET7,123,456,78".
                                for (int j = 0; j < strQRCode.length(); j++) {
                                    if (iCount == 3) {
                                        iCount = 1;
                                        stringBufferSmsCode.append("," + strQRCode.charAt(j));
                                    } else {
                                        iCount++;
                                        stringBufferSmsCode.append(strQRCode.charAt(j));
                                    }
                                }
                                // The command starts with "IDSET", then the serial number, a comma
                                // and the grouped QR code; unlike the commands sent after the
                                // server reply, it has no trailing space.
                                jsonObjectNode.put(mStartApplication.sentSms, "IDSET" + strSerialNo + "," + stringBufferSmsCode.toString());
                                jsonNodeListArray.put(jsonObjectNode);
                            } catch (JSONException e) {
                                Log.e("JSONException", e.getMessage());
                            }
                        }
                        // The stored mode, defaulting to "SMS", picks the route. Voice call mode
                        // hands straight to CommonMethods and never contacts the server from here,
                        // SMS posts the array directly, and WAP or WPS checks the Wi-Fi socket
                        // first.
                        String operationMode = PreferenceConnector.readString(mActivity, "operationMode", "SMS");
                        if (operationMode.equals(mActivity.getString(R.string.voicecall))) {
                            String controllerSimNumber = PreferenceConnector.readString(mActivity, "controllerSimNumber", "");
                            mCommonMethods.voiceCallOperationMode(mActivity, controllerSimNumber);
                        } else {
                            // Opened for both the SMS and Wi-Fi routes; it is closed in
                            // callbackReturn or when CheckSocket fails.
                            mProgressDialog = ProgressUtil.showDialog(mActivity, mActivity.getString(R.string.loading_message));
                            if (operationMode.equals(mActivity.getString(R.string.sms))) {
                                AddMappedNode mAddMappedNode = new AddMappedNode();
                                mAddMappedNode.execute();
                            } else if (operationMode.equals(mActivity.getString(R.string.wap)) || operationMode.equals(mActivity.getString(R.string.wps))) {
                                CheckSocket mCheckSocket = new CheckSocket();
                                mCheckSocket.execute();
                            }
                        }
                    } else {
                        new AlertDialogView(mActivity, mActivity.getResources().getString(R.string.warning),
                                mActivity.getResources().getString(R.string.networkConnectionError)).show();
                    }
                }
            }
        });
        // Synced with the list size on every bind, since unticks in other rows can shrink the
        // list.
        iIndex = NodeListArray.size();
        // Runs after the checkbox has toggled, so isChecked gives the new state. A tick appends a
        // new map of this row's fields to NodeListArray, and an untick removes entries whose
        // nodeId matches this row's.
        checkBoxNodes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mCurrentChildPostion = childPosition;
                String nodeId = (String) childData.get("nodeId");
                String categoryId = (String) childData.get("categoryId");
                String categoryName = (String) childData.get("nodeName");
                String qrCode = (String) childData.get("QRCode");
                String serialNo = (String) childData.get("serialNo");

                if (checkBoxNodes.isChecked()) {
                    nodeList = new HashMap<>();
                    nodeList.put("nodeId", nodeId);
                    nodeList.put("categoryId", categoryId);
                    nodeList.put("nodeName", categoryName);
                    nodeList.put("QRCode", qrCode);
                    nodeList.put("serialNo", serialNo);
                    NodeListArray.add(iIndex, nodeList);
                    iIndex = iIndex + 1;
                } else {
                    for (int i = 0; i < NodeListArray.size(); i++) {
                        if (NodeListArray.get(i).get("nodeId").equals(nodeId)) {
                            NodeListArray.remove(i);
                        }
                    }
                    // Reset to the list size so the next tick appends at the end.
                    iIndex = NodeListArray.size();
                }
            }
        });
        // Cancel only asks the host to collapse the group; the ticked nodes stay in NodeListArray.
        buttonCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                _callBack.doCollapse();
            }
        });
        // The edit icon is visible only on mapped rows; it passes the same fields as a row tap,
        // but through doClickMove.
        imgViewEdit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (headerTitle.equals("Mapped Nodes")) {
                    String name = (String) childData.get("nodeName");
                    String nodeId = (String) childData.get("nodeId");
                    String qrCode = (String) childData.get("QRCode");
                    _callBack.doClickMove(nodeId, name, qrCode, "EditMappedNodes");
                } else {
                    String name = (String) childData.get("nodeName");
                    String nodeId = (String) childData.get("nodeId");
                    String qrCode = (String) childData.get("QRCode");
                    _callBack.doClickMove(nodeId, name, qrCode, "EditNode");
                }
            }
        });
        // Builds a "VIDSET" command from the serial number shown in txtCode rather than from
        // childData, and hands it with the controller SIM number to the host to send.
        imgViewMapping.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = txtCode.getText().toString();
                String txtNodeName1 = txtNodeName.getText().toString();
                String controllerSimNumber = PreferenceConnector.readString(mActivity, "controllerSimNumber", "");
                _callBack.doView(controllerSimNumber, "VIDSET" + name, txtNodeName1 + " " + mActivity.getString(R.string.common_id_settings_update));
            }
        });
        // Passes the node's id, QR code and name plus the displayed serial number to the host,
        // typed as EditMappedNodes because this icon is shown only in that group.
        imgViewMoveNext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = (String) childData.get("nodeName");
                String nodeId = (String) childData.get("nodeId");
                String qrCode = (String) childData.get("QRCode");
                String serialNo = txtCode.getText().toString();
                _callBack.doUnMapped(nodeId, qrCode, name, serialNo, "EditMappedNodes");
            }
        });
        return convertView;
    }

    /**
     * Same lookup by header title as getChild, with the same need for an entry per header.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return this._listDataChild.get(this._listDataHeader.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this._listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this._listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Shows the header title and swaps the arrow between the collapse and expand drawables
     * according to isExpanded.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_item_program_parent, null);
        }

        TextView lblListHeader = (TextView) convertView.findViewById(R.id.tv_program_name);
        ImageView ivCollapse = (ImageView) convertView.findViewById(R.id.img_collapse);
        lblListHeader.setText(headerTitle);

        if (isExpanded) {
            ivCollapse.setImageResource(R.drawable.home_dealer_collapse);
        } else {
            ivCollapse.setImageResource(R.drawable.home_dealer_expand);
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Handles the server's answer to addMappedNode. The progress dialog is dismissed first, so it
     * closes whatever the outcome. Code 200 carries the mapped nodes as a JSON array string under
     * data; any other code shows the server's message, and a parse failure shows the exception
     * message.
     */
    @Override
    public void callbackReturn(String response) {
        mProgressDialog.dismiss();
        int iCode;
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Both code and message must be present in the reply; an absent message throws before
            // any code branch and lands in the JSONException handler.
            iCode = jsonObject.getInt(mStartApplication.code);
            String message = jsonObject.getString(mStartApplication.message);
            if (iCode == 200) {
                StringBuffer sendSMSData = new StringBuffer();
                JSONObject jsonObject1 = null;
                String strResponse = jsonObject.getString(mStartApplication.data);
                JSONArray jsonArrayAddNode = new JSONArray(strResponse);
                // The mode is read again here, so a change made since submit decides which route
                // sends the commands.
                String operationMode = PreferenceConnector.readString(mActivity, "operationMode", "SMS");
                String controllerSimNumber = PreferenceConnector.readString(mActivity, "controllerSimNumber", "");
                // In voice call mode a successful reply only triggers the call; no commands are
                // sent and no success dialog is shown.
                if (operationMode.equals(mActivity.getString(R.string.voicecall))) {
                    mCommonMethods.voiceCallOperationMode(mActivity, controllerSimNumber);
                } else {
                    if (operationMode.equals(mActivity.getString(R.string.sms))) {
                        // For each returned node the QR code is grouped in threes as on submit, a
                        // blank name falls back to the QR code, and the host gets "IDSET" plus
                        // serial and grouped code with a trailing space. Names are joined with ",
                        // " for the summary: a node named "Pump" and an unnamed node with QR
                        // "ABCD" give "Pump, ABCD".
                        for (int i = 0; i < jsonArrayAddNode.length(); i++) {
                            StringBuffer stringBufferSmsCode = new StringBuffer();
                            jsonObject1 = jsonArrayAddNode.getJSONObject(i);
                            String nodeName = jsonObject1.getString(mStartApplication.nodeName);
                            String strQRCode = jsonObject1.getString(mStartApplication.QRCode);
                            String strSerialNo = jsonObject1.getString(mStartApplication.serialNo);
                            int iCount = 0;
                            for (int j = 0; j < strQRCode.length(); j++) {
                                if (iCount == 3) {
                                    iCount = 1;
                                    stringBufferSmsCode.append("," + strQRCode.charAt(j));
                                } else {
                                    iCount++;
                                    stringBufferSmsCode.append(strQRCode.charAt(j));
                                }
                            }

                            // After this fallback nodeName is blank only if the QR code is blank
                            // too, so the summary below uses the name whenever there is one.
                            if (nodeName.equals("")) {
                                nodeName = strQRCode;
                            }
                            if (i == jsonArrayAddNode.length() - 1) {
                                if (nodeName.equals("")) {
                                    sendSMSData.append(strQRCode);
                                } else {
                                    sendSMSData.append(nodeName);
                                }
                            } else {
                                if (nodeName.equals("")) {
                                    sendSMSData.append(strQRCode + ", ");
                                } else {
                                    sendSMSData.append(nodeName + ", ");
                                }
                            }
                            _callBack.doSend(controllerSimNumber, "IDSET" + strSerialNo + "," + stringBufferSmsCode.toString() + " ", nodeName + " " + mActivity.getString(R.string.common_id_settings_update));
                        }
                        // Shown once, after every node's command has been handed to the host.
                        openDialog(mActivity.getString(R.string.node_mapped_success) + " " + sendSMSData.toString() + " " + mActivity.getString(R.string.node_create_mapped_name));
                    } else if (operationMode.equals(mActivity.getString(R.string.wap)) || operationMode.equals(mActivity.getString(R.string.wps))) {
                        // The raw data string is passed on, so the socket task parses it and sends
                        // the commands off the main thread.
                        SendSocketData mSendSocketData = new SendSocketData();
                        mSendSocketData.execute(strResponse);
                    }
                }
            } else if (iCode == 502) {
                new AlertDialogView(mActivity, mActivity.getResources().getString(R.string.warning), message).show();
            } else {
                new AlertDialogView(mActivity, mActivity.getResources().getString(R.string.warning), message).show();
            }
        } catch (JSONException e) {
            new AlertDialogView(mActivity, mActivity.getResources().getString(R.string.warning), e.getMessage()).show();
        }
    }

    /**
     * Shows a non-cancelable success dialog with only an OK button; the cancel button and the
     * divider are hidden. Tapping OK closes it and calls doClickRefresh on the host.
     */
    private void openDialog(String msg) {
        final Dialog dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_alert);
        dialog.setCancelable(false);
        dialog.show();

        TextView textBody = (TextView) dialog.findViewById(R.id.message);
        TextView txtDetails = (TextView) dialog.findViewById(R.id.headerTxt);

        txtDetails.setText(mActivity.getResources().getString(R.string.success));//Displaying success message
        textBody.setText(msg.toString());

        TextView ok = (TextView) dialog.findViewById(R.id.ok);
        TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
        View horizontalline = (View) dialog.findViewById(R.id.horizontalline);
        horizontalline.setVisibility(View.GONE);
        cancel.setVisibility(View.GONE);
        ok.setText("Ok");
        cancel.setText("Cancel");

        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                _callBack.doClickRefresh();
            }
        });

        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Sends each mapped node's command over the Wi-Fi socket in the background, with the same QR
     * grouping and name fallback as the SMS route, and returns the comma-joined names for the
     * success dialog.
     */
    private class SendSocketData extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A fresh progress dialog is needed because callbackReturn dismissed the one from
            // submit before starting this task.
            mProgressDialog = ProgressUtil.showDialog(mActivity, mActivity.getString(R.string.loading_message));
        }

        @Override
        protected String doInBackground(String... params) {
            StringBuffer sendSMSData = new StringBuffer();
            // A JSON error ends the loop; names gathered up to that point are still returned and
            // shown in the success message.
            try {
                JSONArray jsonArrayAddNode = new JSONArray(params[0]);
                for (int i = 0; i < jsonArrayAddNode.length(); i++) {
                    StringBuffer stringBufferSmsCode = new StringBuffer();
                    JSONObject jObject = jsonArrayAddNode.getJSONObject(i);
                    String nodeName = jObject.getString(mStartApplication.nodeName);
                    String strQRCode = jObject.getString(mStartApplication.QRCode);
                    String strSerialNo = jObject.getString(mStartApplication.serialNo);
                    int iCount = 0;
                    for (int j = 0; j < strQRCode.length(); j++) {
                        if (iCount == 3) {
                            iCount = 1;
                            stringBufferSmsCode.append("," + strQRCode.charAt(j));
                        } else {
                            iCount++;
                            stringBufferSmsCode.append(strQRCode.charAt(j));
                        }
                    }
                    if (nodeName.equals("")) {
                        nodeName = strQRCode;
                    }
                    if (i == jsonArrayAddNode.length() - 1) {
                        if (nodeName.equals("")) {
                            sendSMSData.append(strQRCode);
                        } else {
                            sendSMSData.append(nodeName);
                        }
                    } else {
                        if (nodeName.equals("")) {
                            sendSMSData.append(strQRCode + ", ");
                        } else {
                            sendSMSData.append(nodeName + ", ");
                        }
                    }
                    // One command per node, in array order, each ending with a space as on the SMS
                    // route.
                    WifiSocket.getSocketReceive(mActivity, "IDSET" + strSerialNo + "," + stringBufferSmsCode.toString() + " ");

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return sendSMSData.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            mProgressDialog.dismiss();
            openDialog(mActivity.getString(R.string.node_mapped_success) + " " + result + " " + mActivity.getString(R.string.node_create_mapped_name));
        }
    }

    /**
     * Posts jsonNodeListArray to the server in the background. It returns nothing because the
     * reply is delivered to callbackReturn through the registered callback.
     */
    private class AddMappedNode extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
            String userId = PreferenceConnector.readString(mActivity, "user_id", "0");
            String controllerId = PreferenceConnector.readString(mActivity, "controllerId", "0");
            String controllerType = PreferenceConnector.readString(mActivity, "controllerType", "OWN");
            // Owned controllers are mapped under the signed-in user's id, shared ones under
            // shareUserId; both default to "0" when unset.
            if (controllerType.equals("OWN")) {
                mServiceConnector.addMappedNode(userId, controllerId, jsonNodeListArray);
            } else {
                String shareUserId = PreferenceConnector.readString(mActivity, "shareUserId", "0");
                mServiceConnector.addMappedNode(shareUserId, controllerId, jsonNodeListArray);
            }
            return null;
        }

    }

    /**
     * Checks the Wi-Fi socket connection off the main thread before any mapping request on the
     * WAP/WPS route.
     */
    private class CheckSocket extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return WifiSocket.checkConnection(mActivity);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            StartApplication startApplication = new StartApplication();
            int code;
            try {
                JSONObject reader = new JSONObject(result);
                code = reader.getInt(startApplication.code);
                // Only code 200 goes on to AddMappedNode and keeps the progress dialog open; any
                // other code or an unreadable reply closes the dialog and shows a warning.
                if (code == 200) {
                    AddMappedNode mAddMappedNode = new AddMappedNode();
                    mAddMappedNode.execute();
                } else {
                    mProgressDialog.dismiss();
                    String strErrorMessage = reader.getString(startApplication.message);
                    new AlertDialogView(mActivity, mActivity.getString(R.string.warning), strErrorMessage).show();
                }
            } catch (JSONException e) {
                mProgressDialog.dismiss();
                new AlertDialogView(mActivity, mActivity.getString(R.string.warning), e.getMessage()).show();
            }
        }
    }

    /**
     * Host actions the adapter delegates to: collapsing the group, opening or moving a node,
     * sending a view or IDSET command, unmapping, and refreshing after a successful mapping.
     */
    public interface ViewNodeCallBack {
        void doCollapse();

        void doClickRow(String nodeId, String name, String qrCode, String type);

        void doClickMove(String nodeId, String name, String qrCode, String type);

        void doView(String controllerSimId, String message, String successMessage);

        void doUnMapped(String nodeId, String qrCode, String name, String serialNo, String type);

        void doClickRefresh();

        void doSend(String controllerSimId, String message, String successMessage);
    }

}
