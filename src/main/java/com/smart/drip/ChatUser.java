/*
 * Shows a one-to-one chat with the counterpart whose id and name come from the launching intent,
 * loading the history from the service and posting new messages to it. Both requests run as
 * AsyncTasks whose onPreExecute sets the shared API_TYPE. The reply arrives through
 * callbackReturn, which uses API_TYPE to pick either the history parser or the send-result parser.
 * A successful send triggers a fresh history load, so the list is rebuilt from the server rather
 * than appended locally. Messages pushed while the screen is open arrive as "appendChatScreenMsg"
 * broadcasts and are appended to the same list the adapter shows.
 */
package com.smart.drip;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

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

public class ChatUser extends AppBaseActivity implements View.OnClickListener, ServiceConnector.ServiceCallBack {
    public final int API_SEND_MESSAGE = 2;
    public final int API_GET_MESSAGE = 1;
    /**
     * Both tasks write this field, so a reply is parsed according to whichever task started last.
     */
    public int API_TYPE = API_GET_MESSAGE;
    ServiceConnector mServiceConnector;
    ProgressDialog mProgressDialog;
    Boolean isInternetPresent = false;
    ConnectionDetector mConnectionDetector;
    View mView;
    TextView tvEmpty, tvChatUserHeader, btnSendMessage;
    ImageView ivBack, ivClear;
    ListView lvMessageList;
    ChatMessageAdapter mChatAdapter;
    ArrayList<HashMap<String, String>> mChatList;
    InputMethodManager mInputMethodManager;
    /**
     * mSenderName and mReceiverName stay empty until a history load succeeds, and they are passed
     * unchanged to every send.
     */
    String mName = "", mId = "", mSenderName = "", mReceiverName = "";
    EditText etMessage;
    /**
     * True only between a successful send and the reload it starts. It stops the reload from
     * opening a second progress dialog, so the send's dialog stays up until the refreshed history
     * is parsed.
     */
    boolean isLoaded = false;
    /**
     * Appends a pushed message to the open conversation. The extras carry a JSON string whose
     * "contents" field is itself a JSON string, hence the two parses.
     */
    BroadcastReceiver appendChatScreenMsgReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();

            // Rows can only be added after the first successful history load, because mChatAdapter
            // is created there; pushes that arrive earlier are dropped.
            if (bundle != null && mChatAdapter != null) {
                StartApplication mStartApplication = new StartApplication();
                HashMap<String, String> values = new HashMap<String, String>();
                try {
                    // Written before any parsing, so it is stored even for pushes from other
                    // senders or pushes that fail to parse.
                    PreferenceConnector.writeString(ChatUser.this, "chatDealerId", mId);
                    String message_data = bundle.getString("message");
                    JSONObject mJsonObject_ = new JSONObject(message_data);
                    message_data = mJsonObject_.getString("contents");
                    mJsonObject_ = new JSONObject(message_data);
                    values.put("user_date", "");
                    values.put("chatFlag", mJsonObject_.getString(mStartApplication.chatFlag));
                    values.put("senderId", mJsonObject_.getString(mStartApplication.senderId));
                    values.put("message", mJsonObject_.getString(mStartApplication.message));
                    values.put("date", mJsonObject_.getString(mStartApplication.date));
                    values.put("time", mJsonObject_.getString(mStartApplication.time));
                    values.put("senderName", mJsonObject_.getString(mStartApplication.senderName));
                    values.put("receiverName", mJsonObject_.getString(mStartApplication.receiverName));
                    values.put("receiverId", mJsonObject_.getString(mStartApplication.receiverId));

                    // "chat_date" holds the date of the last day group from the most recent
                    // history load. A push from a different day gets its own date as "user_date"
                    // so the row carries a date label, while a same-day push gets an empty one.
                    String dateValue = PreferenceConnector.readString(ChatUser.this, "chat_date", "");
                    try {
                        if (!dateValue.equals(mJsonObject_.getString(mStartApplication.date))) {
                            values.put("user_date", mJsonObject_.getString(mStartApplication.date));
                        } else {
                            values.put("user_date", "");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Only messages sent by this screen's counterpart are shown; pushes from other
                    // conversations are parsed but discarded.
                    if (mId.equals(mJsonObject_.getString(mStartApplication.senderId))) {
                        mChatList.add(values);
                        mChatAdapter.notifyDataSetChanged();
                    }

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_user);
        // Order matters: objects and widgets must exist before getIntentValues writes the header
        // and sets mId, and mId must be set before getChatValues starts the load that sends it.
        getObjectCreation();
        getWidgetConfiguration();
        getIntentValues();
        getChatValues();
        getTextFocusListener();

        // Registered last and unregistered in onDestroy; a push that arrives before the history
        // load finishes is ignored by the null-adapter check.
        registerReceiver(appendChatScreenMsgReceiver, new IntentFilter("appendChatScreenMsg"));
    }

    /************************
     * createing object
     ************************/
    private void getObjectCreation() {
        mServiceConnector = new ServiceConnector();
        mServiceConnector.registerCallback(this);
        mConnectionDetector = new ConnectionDetector(this);
        mChatList = new ArrayList<HashMap<String, String>>();
        mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    }

    /****************
     * get intent values
     ****************/
    private void getIntentValues() {

        Intent intent = getIntent();
        // When no "Name" extra is supplied, mId stays empty and the header keeps its layout text,
        // yet the history load still runs with the empty id.
        if (intent.getStringExtra("Name") != null) {
            try {
                mName = intent.getStringExtra("Name");
                mId = intent.getStringExtra("Id");
                tvChatUserHeader.setText(getString(R.string.chatheader) + mName.toUpperCase());
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

        }
    }

    // call the chat message
    private void getChatValues() {
        // check for internet
        isInternetPresent = mConnectionDetector.isConnectingToInternet();
        // Without a connection no request is made and mChatAdapter stays null, so pushed messages
        // are ignored for the rest of the screen's life.
        if (isInternetPresent) {
            new getChatMessgae().execute();
        } else
            // no internet connection
            new AlertDialogView(this, getString(R.string.warning), getString(R.string.networkConnectionError))
                    .show();
    }

    private void getTextFocusListener() {
        // show the clear icon only while the message field has focus and text
        etMessage.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Covers focus changes, while the text watcher below covers edits, so the clear
                // icon follows both.
                if (hasFocus && etMessage.getText().toString().length() > 0) {
                    ivClear.setVisibility(View.VISIBLE);
                } else {
                    ivClear.setVisibility(View.GONE);

                }
            }
        });

        etMessage.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.i("info", "" + start);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.i("info", "" + start);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // setText re-enters afterTextChanged, and the second pass sees no leading space
                // and stops; setSelection keeps the cursor at the end after the text is replaced.
                // For example, typing "  hi" leaves "hi".
                if (etMessage.getText().toString().startsWith(" ")) {
                    etMessage.setText(etMessage.getText().toString().replaceFirst("^ +", ""));
                    etMessage.setSelection(etMessage.getText().length());
                }

                if (etMessage.getText().toString().length() > 0) {
                    ivClear.setVisibility(View.VISIBLE);
                } else {
                    ivClear.setVisibility(View.GONE);
                }

                // getLayout is null until the field has been laid out. Whenever the layout reports
                // more than six lines, the last character is removed, and that delete itself
                // re-enters this method.
                if (etMessage.getLayout() != null) {
                    if (etMessage.getLayout().getLineCount() > 6) {
                        etMessage.getText().delete(etMessage.getText().length() - 1, etMessage.getText().length());
                    }
                }
            }
        });
    }

    /*************************************
     * widget configuration
     **************************************/
    private void getWidgetConfiguration() {
        lvMessageList = (ListView) findViewById(R.id.lv_message);
        tvChatUserHeader = (TextView) findViewById(R.id.tv_chat_name);
        tvEmpty = (TextView) findViewById(R.id.tv_empty_txt);
        ivBack = (ImageView) findViewById(R.id.iv_back_icon);
        etMessage = (EditText) findViewById(R.id.et_message);
        ivClear = (ImageView) findViewById(R.id.iv_controller_name_text_clear);
        ivClear.setVisibility(View.GONE);
        ivClear.setOnClickListener(this);

        ivBack.setOnClickListener(this);
        btnSendMessage = (TextView) findViewById(R.id.send_message);
        btnSendMessage.setOnClickListener(this);

    }

    @Override
    public void onClick(View mView) {
        // Stored so the keyboard can be hidden using the clicked view's window token.
        this.mView = mView;
        switch (mView.getId()) {

            case R.id.iv_back_icon:
                mInputMethodManager.hideSoftInputFromWindow(this.mView.getWindowToken(), 0);
                ChatUser.this.finish();
                break;
            case R.id.iv_controller_name_text_clear:
                // Clearing goes through the text watcher, which hides the clear icon again.
                etMessage.setText("");
                break;
            case R.id.send_message:
                // Because the watcher strips leading spaces, a non-empty field always starts with
                // a character other than a space; trailing whitespace is trimmed from what is
                // sent.
                if (etMessage.getText().toString().length() > 0) {
                    mInputMethodManager.hideSoftInputFromWindow(this.mView.getWindowToken(), 0);
                    isInternetPresent = mConnectionDetector.isConnectingToInternet();
                    if (isInternetPresent) {
                        new sendChatMessgae().execute(etMessage.getText().toString().trim());
                    } else
                        // no internet connection
                        new AlertDialogView(this, getString(R.string.warning),
                                getString(R.string.networkConnectionError)).show();
                } else {
                    new AlertDialogView(this, getString(R.string.warning), getString(R.string.chat_message_empty))
                            .show();

                }
                break;
        }
    }

    @Override
    public void callbackReturn(String arrayList) {
        // Relies on API_TYPE still matching the task that issued the request.
        switch (API_TYPE) {
            case API_GET_MESSAGE:
                getMessageResponse(arrayList);
                break;
            case API_SEND_MESSAGE:
                getSendMessageResponse(arrayList);
                break;

        }
    }

    /*****************************
     * get message response
     *******************************/
    private void getMessageResponse(String arrayList) {
        // Resets the send-then-reload flag and empties the input, which is how a sent message
        // leaves the field once its reload arrives; the field is also emptied on the first load.
        isLoaded = false;
        etMessage.setText("");
        StartApplication mStartApplication = new StartApplication();
        try {
            JSONObject mJsonObject = new JSONObject(arrayList);
            int code = mJsonObject.getInt(mStartApplication.code);
            String message = mJsonObject.getString(mStartApplication.message);
            // data is an array of day groups, each with a chatDate and a chatList array. Rows are
            // flattened in order, and only the first row of each group carries the date in
            // "user_date". For example, groups of 3 and 2 messages give 5 rows, with dates on rows
            // 0 and 3.
            if (code == 200) {
                String data = mJsonObject.getString(mStartApplication.data);
                JSONArray mJsonArray = new JSONArray(data);
                // Cleared first so the reload after a send replaces the rows instead of
                // duplicating them.
                mChatList.clear();
                for (int i = 0; i < mJsonArray.length(); i++) {
                    JSONObject mJsonObject2 = mJsonArray.getJSONObject(i);
                    String dateValue = mJsonObject2.getString(mStartApplication.chatDate);
                    JSONArray mJsonArray2 = new JSONArray(mJsonObject2.getString(mStartApplication.chatList));
                    for (int j = 0; j < mJsonArray2.length(); j++) {
                        HashMap<String, String> values = new HashMap<String, String>();
                        JSONObject jsonObject3 = mJsonArray2.getJSONObject(j);
                        if (j == 0) {
                            values.put("user_date", dateValue);
                            // Overwritten for each group, so after the loop it holds the last
                            // group's date, which the push receiver compares against.
                            PreferenceConnector.writeString(ChatUser.this, "chat_date", dateValue);
                            // Names are oriented by the row's chatFlag: a row flagged "sender"
                            // keeps its sender and receiver names, otherwise they are swapped. The
                            // last group's first row decides the values later passed to
                            // sendDealerChatList.
                            if (jsonObject3.getString(mStartApplication.chatFlag).equals("sender")) {
                                mSenderName = jsonObject3.getString(mStartApplication.senderName);
                                mReceiverName = jsonObject3.getString(mStartApplication.receiverName);
                            } else {
                                mSenderName = jsonObject3.getString(mStartApplication.receiverName);
                                mReceiverName = jsonObject3.getString(mStartApplication.senderName);
                            }
                        } else {
                            values.put("user_date", "");
                        }
                        values.put("chatFlag", jsonObject3.getString(mStartApplication.chatFlag));
                        values.put("senderId", jsonObject3.getString(mStartApplication.senderId));
                        values.put("message", jsonObject3.getString(mStartApplication.message));
                        values.put("date", jsonObject3.getString(mStartApplication.date));
                        values.put("time", jsonObject3.getString(mStartApplication.time));
                        values.put("senderName", jsonObject3.getString(mStartApplication.senderName));
                        values.put("receiverName", jsonObject3.getString(mStartApplication.receiverName));
                        values.put("receiverId", jsonObject3.getString(mStartApplication.receiverId));
                        mChatList.add(values);
                    }
                }

                // A new adapter is set on every successful load instead of notifying the old one.
                mChatAdapter = new ChatMessageAdapter(this, mChatList);
                lvMessageList.setAdapter(mChatAdapter);
                // After a send-triggered reload, this dismisses the dialog the send task opened,
                // since the reload did not open its own.
                mProgressDialog.dismiss();
            } else if (code == 502) {
                mProgressDialog.dismiss();
                new AlertDialogView(this, getString(R.string.warning), message).show();

            } else {
                mProgressDialog.dismiss();
                new AlertDialogView(this, getString(R.string.warning), message).show();

            }
        } catch (JSONException e) {
            mProgressDialog.dismiss();
            new AlertDialogView(this, getString(R.string.warning), e.getMessage()).show();
        }
    }

    /*****************************
     * get send message response
     *******************************/
    private void getSendMessageResponse(String arrayList) {

        StartApplication mStartApplication = new StartApplication();
        try {
            JSONObject mJsonObject = new JSONObject(arrayList);
            int code = mJsonObject.getInt(mStartApplication.code);
            String message = mJsonObject.getString(mStartApplication.message);
            if (code == 200) {
                // Same preference the push receiver writes.
                PreferenceConnector.writeString(ChatUser.this, "chatDealerId", mId);
                // Set before starting the reload so its onPreExecute skips the dialog; the send's
                // dialog then remains until getMessageResponse dismisses it.
                isLoaded = true;
                new getChatMessgae().execute();

            } else if (code == 502) {
                mProgressDialog.dismiss();
                new AlertDialogView(this, getString(R.string.warning), message).show();

            } else {
                mProgressDialog.dismiss();
                new AlertDialogView(this, getString(R.string.warning), message).show();

            }
        } catch (JSONException e) {
            mProgressDialog.dismiss();
            new AlertDialogView(this, getString(R.string.warning), e.getMessage()).show();
        }
    }

    /************************* get message *************************/
    private class getChatMessgae extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set on the UI thread before the request, so the reply is routed to
            // getMessageResponse.
            API_TYPE = API_GET_MESSAGE;

            if (!isLoaded) {
                mProgressDialog = ProgressUtil.showDialog(ChatUser.this, getString(R.string.loading_message));
            }
        }

        @Override
        protected Void doInBackground(String... param) {
            // The user id comes from preferences and is empty if none is stored; the result comes
            // back through callbackReturn, not through onPostExecute.
            String userId = PreferenceConnector.readString(ChatUser.this, "user_id", "");
            mServiceConnector.getChatMessage(userId, mId);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

        }
    }

    /************************* send message *************************/
    private class sendChatMessgae extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Routes the reply to getSendMessageResponse, and this dialog is dismissed there on
            // failure or by the follow-up reload on success.
            API_TYPE = API_SEND_MESSAGE;
            mProgressDialog = ProgressUtil.showDialog(ChatUser.this, getString(R.string.loading_message));
        }

        @Override
        protected Void doInBackground(String... param) {
            String userId = PreferenceConnector.readString(ChatUser.this, "user_id", "");
            // param[0] is the trimmed message from onClick; the names are those derived in the
            // last history load, empty if none has succeeded.
            mServiceConnector.sendDealerChatList(userId, mId, param[0], mSenderName, mReceiverName);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        ChatUser.this.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(appendChatScreenMsgReceiver);
    }
}
