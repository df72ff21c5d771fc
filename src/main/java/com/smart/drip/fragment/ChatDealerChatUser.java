/*
 * Loads and displays the message history of one conversation. onCreateView binds the list and
 * empty view, creates the connector with this fragment as its callback and copies Name, Id and
 * adminId from the hosting activity's intent. It then starts getChatMessgae if online, or shows a
 * warning dialog if not. The reply arrives in callbackReturn, which flattens the date-grouped JSON
 * into chatList, binds a ChatMessageAdapter and saves the raw reply under the "dealerChat"
 * preference. A failure code or a parse error shows a warning dialog, and every reply path
 * dismisses the progress dialog the task opened.
 */
package com.smart.drip.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.smart.drip.ChatDealerList;
import com.smart.drip.R;
import com.smart.drip.adapter.ChatMessageAdapter;
import com.smart.drip.dialog.AlertDialogView;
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

public class ChatDealerChatUser extends Fragment implements ServiceConnector
        .ServiceCallBack, View.OnClickListener {

    public final int API_GET_MESSAGE = 1;

    /**
     * Starts as API_GET_MESSAGE, the only request type defined here.
     */
    public int API_TYPE = API_GET_MESSAGE;

    ListView lvMessageList;
    TextView tvEmpty;

    ConnectionDetector mConnectionDetector;
    Boolean isInternetPresent = false;
    ServiceConnector mServiceConnector;
    ProgressDialog mProgressDialog;

    /**
     * These keep "" when the Name extra is absent. mAdminId and mId are the two arguments sent to
     * getChatMessage.
     */
    String mName = "";
    String mId = "";
    String mAdminId = "";
    /**
     * One map per message, in the order the server returns days and messages.
     */
    ArrayList<HashMap<String, String>> chatList;
    ChatMessageAdapter mChatAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_chat_dealer, null);
        getWidgetConfiguration(rootView);
        getObjectCreation();
        // Intent values must be read before getChatValues so the request carries the conversation
        // ids.
        getIntentValues();
        getChatValues();
        return rootView;
    }

    private void getWidgetConfiguration(View rootView) {
        lvMessageList = (ListView) rootView.findViewById(R.id.lv_view_chat);
        tvEmpty = (TextView) rootView.findViewById(R.id.tv_empty_txt);
    }

    private void getObjectCreation() {
        mServiceConnector = new ServiceConnector();
        mServiceConnector.registerCallback(this);
        mConnectionDetector = new ConnectionDetector(getActivity());
        chatList = new ArrayList<HashMap<String, String>>();
    }

    private void getIntentValues() {
        Intent intent = getActivity().getIntent();
        // Gated on Name: if it is absent, Id and adminId are not read either.
        if (intent.getStringExtra("Name") != null) {
            try {
                mName = intent.getStringExtra("Name");
                mId = intent.getStringExtra("Id");
                mAdminId = intent.getStringExtra("adminId");
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    private void getChatValues() {
        isInternetPresent = mConnectionDetector.isConnectingToInternet();
        if (isInternetPresent) {
            new getChatMessgae().execute();
        } else {
            new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string
                    .networkConnectionError)).show();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.addChat) {
            Intent chatList = new Intent(getActivity(), ChatDealerList.class);
            startActivityForResult(chatList, 7);
        }
    }

    /**
     * The dialog opens on the UI thread and the request runs in the background. The result is
     * delivered to callbackReturn, not onPostExecute.
     */
    private class getChatMessgae extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = ProgressUtil.showDialog(getActivity(),
                    getString(R.string.loading_message));
        }

        @Override
        protected Void doInBackground(String... params) {
            // Sends "" for either id if its intent extra was missing.
            mServiceConnector.getChatMessage(mAdminId, mId);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }

    }

    @Override
    public void callbackReturn(String result) {
        StartApplication startApplication = new StartApplication();
        try {
            JSONObject rootObject = new JSONObject(result);
            int code = rootObject.getInt(startApplication.code);
            String msg = rootObject.getString(startApplication.message);
            if (code == 200) {
                String dataString = rootObject.getString(startApplication.data);
                // The data field is a string holding a JSON array of day groups, each with a chat
                // date and a nested chat list.
                JSONArray rootArray = new JSONArray(dataString);
                // Cleared only on a 200 reply, so a failed reply leaves the shown messages
                // unchanged.
                chatList.clear();
                for (int i = 0; i < rootArray.length(); i++) {
                    JSONObject rootObj = rootArray.getJSONObject(i);
                    String date = rootObj.getString(startApplication.chatDate);
                    String chatValues = rootObj.getString(startApplication.chatList);
                    JSONArray chatArray = new JSONArray(chatValues);
                    // Example: a day group with three messages yields three rows whose user_date
                    // values are the date, "" and "".
                    for (int j = 0; j < chatArray.length(); j++) {
                        HashMap<String, String> hashMap = new HashMap<String, String>();
                        JSONObject jObject = chatArray.getJSONObject(j);
                        // only the first message of a day carries the date header
                        if (j == 0) {
                            hashMap.put("user_date", date);
                        } else if (j > 0) {
                            hashMap.put("user_date", "");
                        }
                        hashMap.put("chatFlag", jObject.getString(startApplication.chatFlag));
                        hashMap.put("senderId", jObject.getString(startApplication.senderId));
                        hashMap.put("message", jObject.getString(startApplication.message));
                        hashMap.put("date", jObject.getString(startApplication.date));
                        hashMap.put("time", jObject.getString(startApplication.time));
                        hashMap.put("senderName", jObject.getString(startApplication.senderName));
                        hashMap.put("receiverName", jObject.getString(startApplication
                                .receiverName));
                        hashMap.put("receiverId", jObject.getString(startApplication.receiverId));

                        chatList.add(hashMap);
                    }
                }
                // A new adapter replaces the previous one on each successful load.
                mChatAdapter = new ChatMessageAdapter(getActivity(), chatList);
                lvMessageList.setAdapter(mChatAdapter);
                mProgressDialog.dismiss();

                // Saves the raw reply string, not the parsed list.
                PreferenceConnector.writeString(getActivity(), "dealerChat", result);
            } else if (code == 502) {
                mProgressDialog.dismiss();
                new AlertDialogView(getActivity(), getString(R.string.warning), msg).show();
            } else {
                mProgressDialog.dismiss();
                new AlertDialogView(getActivity(), getString(R.string.warning), msg).show();
            }
        } catch (JSONException e) {
            // A parse failure shows the JSONException message in the warning dialog.
            mProgressDialog.dismiss();
            new AlertDialogView(getActivity(), getString(R.string.warning), e.getMessage()).show();
        }
    }
}
