/*
 * Shows the stored user's list of chat conversations and keeps it current. On view creation it
 * reads the user type, checks connectivity and starts a background task that asks ServiceConnector
 * for the list. The JSON reply comes back through callbackReturn, which fills chatList and binds
 * it to a ChatListAdapter, or else shows a message in the empty-text view. A broadcast receiver,
 * registered in onCreateView and unregistered in onDestroy, updates the last message and unread
 * count of a matching row in place. The shared "chatDealerId" preference and the static
 * isNotificationReceived flag together decide in onResume whether the list is reloaded with back
 * flag "1".
 */
package com.smart.drip.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.smart.drip.ChatDealerList;
import com.smart.drip.ChatUser;
import com.smart.drip.R;
import com.smart.drip.adapter.ChatListAdapter;
import com.smart.drip.methods.ProgressUtil;
import com.smart.drip.support.ConnectionDetector;
import com.smart.drip.support.PreferenceConnector;
import com.smart.drip.webservice.ServiceConnector;
import com.smart.drip.webservice.StartApplication;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatCustomer extends Fragment implements ServiceConnector
        .ServiceCallBack, View.OnClickListener {

    ListView lvChatList;
    TextView tvEmpty;
    ImageView ivAddChat;

    ConnectionDetector mConnectionDetector;
    Boolean isInternetPresent = false;
    ServiceConnector mServiceConnector;
    ProgressDialog mProgressDialog;

    /**
     * Read from the "user_type" preference. Value 1 maps dealer fields into each row, and 2 maps
     * customer fields and hides the add button. Any other value leaves rows without mId and mName.
     */
    int mUserType = 0;
    /**
     * One map per conversation with keys mId, mName, message, date, time and unReadStatus. The
     * adapter is given this same list, so in-place edits appear after notifyDataSetChanged.
     */
    ArrayList<HashMap<String, String>> chatList;
    ChatListAdapter listAdapter;
    /**
     * Both are passed to getChatList. callbackReturn resets mBackFlag to "0" after every reply, so
     * a "1" set by onResume applies to a single request only.
     */
    String mBackFlag = "0";
    String mDealerId = "0";

    /**
     * Static so it can be set without a reference to this fragment. onResume consumes it, setting
     * it back to false, only when a non-"0" dealer id is stored.
     */
    public static boolean isNotificationReceived;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_customer_chat, null);
        // Widgets come first because getWidgetConfiguration also reads mUserType, which
        // callbackReturn needs. Objects must exist and the callback must be registered before
        // getChatValues sends the request.
        getWidgetConfiguration(rootView);
        getObjectCreation();
        getChatValues();
        getItemSelectListener();

        // Listens for the "appendScreenMsg" action for as long as the fragment lives; onDestroy
        // removes it.
        getActivity().registerReceiver(appendChatScreenMsgReceiver, new IntentFilter
                ("appendScreenMsg"));

        return rootView;
    }

    private void getWidgetConfiguration(View rootView) {
        lvChatList = (ListView) rootView.findViewById(R.id.lv_view_group);
        tvEmpty = (TextView) rootView.findViewById(R.id.tv_empty_txt);
        ivAddChat = (ImageView) rootView.findViewById(R.id.addChat);
        ivAddChat.setOnClickListener(this);

        // Defaults to 0 when no user type has been stored.
        mUserType = PreferenceConnector.readInteger(getActivity(), "user_type", 0);

        if (mUserType == 2) {
            ivAddChat.setVisibility(View.GONE);
        }
    }

    private void getObjectCreation() {
        mServiceConnector = new ServiceConnector();
        mServiceConnector.registerCallback(this);
        mConnectionDetector = new ConnectionDetector(getActivity());
        chatList = new ArrayList<HashMap<String, String>>();
        // Starts with the stored dealer id at "0" so onResume does not reload until a conversation
        // row has been opened.
        PreferenceConnector.writeString(getActivity(), "chatDealerId", "0");
    }

    /**
     * Copies the backFlag and dealerId extras only when backFlag is present; otherwise both keep
     * "0".
     */
    private void getIntentValues() {
        Intent intent = getActivity().getIntent();
        if (intent.getStringExtra("backFlag") != null) {
            try {
                mBackFlag = intent.getStringExtra("backFlag");
                mDealerId = intent.getStringExtra("dealerId");
            } catch (NullPointerException e) {
                e.printStackTrace();
                mBackFlag = "0";
                mDealerId = "0";
            }
        }
    }

    private void getChatValues() {
        // When offline, the list is hidden, the network error is shown in the empty view and no
        // request is sent.
        isInternetPresent = mConnectionDetector.isConnectingToInternet();
        if (isInternetPresent) {
            new GetChatList().execute();
        } else {
            lvChatList.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.VISIBLE);
            tvEmpty.setText(getString(R.string.networkConnectionError));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.addChat) {
            Intent newChatIntent = new Intent(getActivity(), ChatDealerList.class);
            // Uses request code 7, the same code used when opening a conversation.
            startActivityForResult(newChatIntent, 7);
        }
    }

    private void getItemSelectListener() {
        lvChatList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Stores the tapped row's id so that onResume, after the user returns, can reload
                // with that dealer id if a notification arrived meanwhile.
                PreferenceConnector.writeString(getActivity(),
                        "chatDealerId", chatList.get(i).get("mId"));
                Intent chatUser = new Intent(getActivity(), ChatUser.class);
                chatUser.putExtra("Name", chatList.get(i).get("mName"));
                chatUser.putExtra("Id", chatList.get(i).get("mId"));
                startActivityForResult(chatUser, 7);
            }
        });
    }

    /**
     * The progress dialog opens on the UI thread in onPreExecute and the service call runs in
     * doInBackground. The reply is handled by callbackReturn rather than onPostExecute, which is
     * why the dialog is dismissed there.
     */
    private class GetChatList extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = ProgressUtil.showDialog(getActivity(),
                    getString(R.string.loading_message));
        }

        @Override
        protected Void doInBackground(Void... params) {
            // An empty id is sent when no user id has been stored.
            String userId = PreferenceConnector.readString(getActivity(), "user_id", "");
            mServiceConnector.getChatList(userId, mBackFlag, mDealerId);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    @Override
    public void callbackReturn(String result) {
        // Back flag and stored dealer id are reset before parsing, so they are cleared even when
        // the reply fails.
        mBackFlag = "0";
        PreferenceConnector.writeString(getActivity(), "chatDealerId", "0");
        mProgressDialog.dismiss();
        StartApplication startApplication = new StartApplication();
        try {
            JSONObject rootObject = new JSONObject(result);
            int code = rootObject.getInt(startApplication.code);
            String msg = rootObject.getString(startApplication.message);
            // The list is emptied on every reply, before the status code is checked.
            chatList.clear();
            if (code == 200) {
                String dataArray = rootObject.getString(startApplication.data);
                JSONArray jArray = new JSONArray(dataArray);
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jObject = jArray.getJSONObject(i);
                    HashMap<String, String> hashMap = new HashMap<String, String>();
                    // Example: for user type 1 a row holds mId from the dealer id field and mName
                    // from the dealer name field.
                    if (mUserType == 1) {
                        hashMap.put("mId", jObject.getString(startApplication.dealerId));
                        hashMap.put("mName", jObject.getString(startApplication.dealerName));
                    } else if (mUserType == 2) {
                        hashMap.put("mId", jObject.getString(startApplication.customerId));
                        hashMap.put("mName", jObject.getString(startApplication.customerName));
                    }
                    // getString throws JSONException for a missing key, which lands in the catch
                    // below: the list is hidden and the exception message is shown.
                    hashMap.put("message", jObject.getString(startApplication.message));
                    hashMap.put("date", jObject.getString(startApplication.date));
                    hashMap.put("time", jObject.getString(startApplication.time));
                    hashMap.put("unReadStatus", jObject.getString(startApplication.unReadStatus));

                    chatList.add(hashMap);
                }
                // A new adapter is built on every successful reply.
                listAdapter = new ChatListAdapter(getActivity(), chatList);
                lvChatList.setAdapter(listAdapter);
                listAdapter.notifyDataSetChanged();
                lvChatList.setVisibility(View.VISIBLE);
                tvEmpty.setVisibility(View.GONE);
            } else if (code == 502) {
                lvChatList.setVisibility(View.GONE);
                tvEmpty.setVisibility(View.VISIBLE);
                tvEmpty.setText(msg);
            } else {
                lvChatList.setVisibility(View.GONE);
                tvEmpty.setVisibility(View.VISIBLE);
                tvEmpty.setText(msg);
            }
        } catch (JSONException e) {
            lvChatList.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.VISIBLE);
            tvEmpty.setText(e.getMessage());
        }
    }

    /**
     * Expects a "message" extra holding JSON whose "contents" field is itself a JSON string. Its
     * senderId is compared with each row's mId. Messages are ignored until the first successful
     * load has created listAdapter.
     */
    BroadcastReceiver appendChatScreenMsgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                if (listAdapter != null) {
                    StartApplication startApplication = new StartApplication();
                    try {
                        String msg = bundle.getString("message");
                        JSONObject jobj = new JSONObject(msg);
                        String contents = jobj.getString("contents");
                        JSONObject jobject = new JSONObject(contents);

                        for (int i = 0; i < chatList.size(); i++) {
                            if (chatList.get(i).get("mId").toString().equals(jobject.getString
                                    (startApplication.senderId))) {
                                String unReadStatus = chatList.get(i).get("unReadStatus").toString();
                                chatList.get(i).put("message", jobject.getString(startApplication.message));
                                // Example: a matching row with unReadStatus "2" becomes "3", and
                                // its message is replaced by the incoming text.
                                chatList.get(i).put("unReadStatus", "" + (Integer.valueOf
                                        (unReadStatus) + 1));
                                // The loop does not stop at the first match, so every row with
                                // that id is updated.
                                listAdapter.notifyDataSetChanged();

                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();

        getActivity().unregisterReceiver(appendChatScreenMsgReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Example: after opening row "15", a notification sets the flag, so on return mBackFlag
        // becomes "1" and the reload sends dealer id "15".
        mDealerId = PreferenceConnector.readString(getActivity(), "chatDealerId", "0");

        if (isNotificationReceived && !mDealerId.equals("0")) {
            isNotificationReceived = false;
            mBackFlag = "1";
            getChatValues();
        }
    }
}
