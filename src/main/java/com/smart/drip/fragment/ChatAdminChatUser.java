/*
 * Runs one chat conversation. It reads the partner's name and id from the hosting activity's
 * intent, loads the message history for the stored user id and that id, and lets the user type and
 * send messages. Each AsyncTask sets API_TYPE before it starts, and the single callbackReturn
 * reads it to pick a parser, so the request started last decides how the next reply is read. A
 * successful send triggers a history reload with isLoaded set, which keeps the send's progress
 * dialog open instead of opening another. The history reply also supplies the sender and receiver
 * names attached to later sends.
 */
package com.smart.drip.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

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

public class ChatAdminChatUser extends Fragment implements ServiceConnector.ServiceCallBack,View.OnClickListener{

	/**
	 * Values that API_TYPE takes.
	 */
	public final int API_SEND_MESSAGE=2;
	public final int API_GET_MESSAGE=1;

	ServiceConnector mServiceConnector;
	ProgressDialog mProgressDialog;

	ListView lvMessageList;
	TextView tvEmpty;
	EditText etMessage;
	ImageView ivClear;
	ChatMessageAdapter mChatAdapter;

	/**
	 * Starts at API_GET_MESSAGE, the first request made.
	 */
	public int API_TYPE=1;
	ArrayList<HashMap<String, String>> chatList = new ArrayList<>();

	Boolean isInternetPresent = false;
	ConnectionDetector mConnectionDetector;
	TextView btnSendMessage;
	View mView;
	InputMethodManager mInputMethodManager;

	/**
	 * mId stays empty unless the intent carries a Name extra; mSenderName and mReceiverName stay
	 * empty until a history reply has been parsed, yet they are sent with every message.
	 */
	String mName="",mId="",mSenderName="",mReceiverName="";
	/**
	 * True only between a successful send and the reply to the reload it triggers.
	 */
	boolean isLoaded=false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_chat_admin, null);

		getWidgetConfiguration(v);
		getObjectCreation();
		// Must run before getChatValues so the history request uses the partner id from the
		// intent.
		getIntentValues();
		getTextFocusListener();
		getChatValues();
		return v;
	}

	private void getObjectCreation() {

		mServiceConnector = new ServiceConnector();
		mServiceConnector.registerCallback(this);
		mConnectionDetector = new ConnectionDetector(getActivity());
		chatList = new ArrayList<>();
		mInputMethodManager = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
	}
	private void getIntentValues() {

		Intent mIntent = getActivity().getIntent();

		// Id is only read when a Name extra exists; otherwise both fields keep their empty
		// defaults.
		if (mIntent.getStringExtra("Name") != null) {

			try {

				mName = mIntent.getStringExtra("Name");
				mId = mIntent.getStringExtra("Id");

			} catch (NullPointerException ex) {

				ex.printStackTrace();
			}
		}
	}
	private void getChatValues() {

		isInternetPresent = mConnectionDetector.isConnectingToInternet();
		if (isInternetPresent) {
			new getChatMessgae().execute();
		} else {
			// Offline on open: a warning dialog is shown and no history request is made.
			new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.networkConnectionError)).show();
		}

	}
	private void getTextFocusListener() {

		etMessage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				// The clear icon appears only while the field is focused and holds text.
				if (hasFocus && etMessage.getText().toString().length() > 0) {

					ivClear.setVisibility(View.VISIBLE);

				} else {

					ivClear.setVisibility(View.GONE);
				}

			}
		});

		etMessage.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				Log.i("info","" + start);
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				Log.i("info","" + start);
			}

			@Override
			public void afterTextChanged(Editable s) {

				// If the text starts with a space, the leading spaces are removed: " hi there"
				// becomes "hi there". setText fires this watcher again, but that pass no longer
				// starts with a space. The cursor is then moved back to the end.
				if (etMessage.getText().toString().startsWith(" ")) {

					etMessage.setText(etMessage.getText().toString().replaceFirst("^ +", ""));
					etMessage.setSelection(etMessage.getText().length());
				}

				// Runs after the leading-space strip, so a field that held only spaces ends up
				// empty and hides the clear icon.
				if (etMessage.getText().toString().length() > 0) {

					ivClear.setVisibility(View.VISIBLE);

				} else {

					ivClear.setVisibility(View.GONE);
				}

				// keep the message to at most six lines
				if (null != etMessage.getLayout() && etMessage.getLayout().getLineCount() > 6) {

					etMessage.getText().delete(etMessage.getText().length() - 1, etMessage.getText().length());
				}
			}
		});
	}

	private void getWidgetConfiguration(View v) {

		lvMessageList = (ListView) v.findViewById(R.id.lv_message);
		tvEmpty = (TextView) v.findViewById(R.id.tv_empty_txt);
		etMessage=(EditText)v.findViewById(R.id.et_message);

		ivClear=(ImageView) v.findViewById(R.id.iv_controller_name_text_clear);
		ivClear.setVisibility(View.GONE);
		ivClear.setOnClickListener(this);
		btnSendMessage=(TextView)v.findViewById(R.id.send_message);
		btnSendMessage.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {

		// Kept so its window token can be used to hide the keyboard before sending.
		mView=v;

		switch (mView.getId()) {

			case R.id.iv_controller_name_text_clear:
				// Clearing the text fires the watcher, which hides the clear icon again.
				etMessage.setText("");

				break;

			case R.id.send_message:

				// The length check runs on the untrimmed text; because the watcher strips leading
				// spaces, the text is never only spaces here. Trailing spaces are trimmed when
				// sending, so "hi " is sent as "hi".
				if (etMessage.getText().toString().length() > 0) {

					mInputMethodManager.hideSoftInputFromWindow(mView.getWindowToken(), 0);
					isInternetPresent = mConnectionDetector.isConnectingToInternet();
					if (isInternetPresent) {
						new sendChatMessgae().execute(etMessage.getText().toString().trim());
					} else {
						new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.networkConnectionError)).show();
					}

				} else {

					new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.chat_message_empty)).show();
				}

				break;


		}

	}
	/**
	 * onPreExecute runs on the UI thread, so API_TYPE is switched to the send type before the
	 * request starts. mMessage[0] is the trimmed text passed to execute.
	 */
	private class sendChatMessgae extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			API_TYPE=API_SEND_MESSAGE;
			mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
		}

		@Override
		protected Void doInBackground(String... mMessage) {

			String user_id= PreferenceConnector.readString(getActivity(),"user_id","");
			// Uses the sender and receiver names taken from the last history reply.
			mServiceConnector.sendDealerChatList(user_id, mId, mMessage[0],mSenderName,mReceiverName);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

		}

	}

	@Override
	public void callbackReturn(String result) {

		// Any other API_TYPE value is ignored.
		switch (API_TYPE) {

			case API_GET_MESSAGE:

				getMessageResponse(result);
				break;

			case API_SEND_MESSAGE:

				getSendMessageResponse(result);
				break;

		}

	}

	private void getMessageResponse(String result) {

		// Resetting isLoaded here makes the next reload show its own dialog. The input is cleared
		// on every history reply, including error replies.
		isLoaded=false;
		etMessage.setText("");
		StartApplication mApplication = new StartApplication();

		try {

			JSONObject mJsonObject = new JSONObject(result);
			int code = mJsonObject.getInt(mApplication.code);
			String message = mJsonObject.getString(mApplication.message);

			if (code == 200) {

				// The raw reply is stored under the adminChat preference key only on code 200.
				PreferenceConnector.writeString(getActivity(),"adminChat",result);

				String data = mJsonObject.getString(mApplication.data);

				JSONArray jsonGetData=new JSONArray(data);
				chatList.clear();

				// Each element holds a date and its list of messages. Only the first message of
				// each date gets that date in user_date; the rest get an empty string. For
				// example, two dates with three and two messages give five rows, and only rows 0
				// and 3 carry a date.
				for (int i = 0; i < jsonGetData.length(); i++) {

					JSONObject mJsonSingleData = jsonGetData.getJSONObject(i);

					String mDate=mJsonSingleData.getString(mApplication.chatDate);
					JSONArray mJsonChatList=new JSONArray(mJsonSingleData.getString(mApplication.chatList));

					for(int j=0;j<mJsonChatList.length();j++) {

						HashMap<String, String> map = new HashMap<>();

						JSONObject mJsonChat=mJsonChatList.getJSONObject(j);

						if(j==0){

							map.put("user_date",mDate);

							// The names are set again from the first message of each date, so the
							// last date group decides them. A sender-flagged message keeps the
							// names as they are, and any other flag swaps them.
							if(mJsonChat.getString(mApplication.chatFlag).equals("sender")){

								mSenderName=mJsonChat.getString(mApplication.senderName);
								mReceiverName=mJsonChat.getString(mApplication.receiverName);

							}else{

								mSenderName=mJsonChat.getString(mApplication.receiverName);
								mReceiverName=mJsonChat.getString(mApplication.senderName);

							}

						}else{

							map.put("user_date","");
						}

						map.put("chatFlag", mJsonChat.getString(mApplication.chatFlag));
						map.put("senderId", mJsonChat.getString(mApplication.senderId));
						map.put("message", mJsonChat.getString(mApplication.message));
						map.put("date", mJsonChat.getString(mApplication.date));
						map.put("time", mJsonChat.getString(mApplication.time));
						map.put("senderName", mJsonChat.getString(mApplication.senderName));
						map.put("receiverName", mJsonChat.getString(mApplication.receiverName));
						map.put("receiverId", mJsonChat.getString(mApplication.receiverId));

						chatList.add(map);
					}

				}

				Log.i("FFFF=",""+chatList.size());
				mChatAdapter=new ChatMessageAdapter(getActivity(),chatList);
				lvMessageList.setAdapter(mChatAdapter);
				// Also closes the dialog opened by a send, because the reload that follows a send
				// opens none of its own.
				mProgressDialog.dismiss();

			} else if (code == 502) {

				mProgressDialog.dismiss();
				new AlertDialogView(getActivity(), getString(R.string.warning), message).show();

			} else {
				mProgressDialog.dismiss();
				new AlertDialogView(getActivity(), getString(R.string.warning), message).show();

			}

		} catch (JSONException e) {
			mProgressDialog.dismiss();
			new AlertDialogView(getActivity(), getString(R.string.warning), e.getMessage()).show();
		}

	}
	private void getSendMessageResponse(String result) {
		StartApplication mApplication = new StartApplication();
		try {

			JSONObject mJsonObject = new JSONObject(result);
			int code = mJsonObject.getInt(mApplication.code);
			String message = mJsonObject.getString(mApplication.message);

			if (code == 200) {
				// The dialog is left open on success: the reload runs with isLoaded true, and
				// getMessageResponse dismisses the dialog when the history arrives.
				isLoaded=true;
				new getChatMessgae().execute();
			} else if (code == 502) {

				mProgressDialog.dismiss();
				new AlertDialogView(getActivity(), getString(R.string.warning), message).show();

			} else {
				mProgressDialog.dismiss();
				new AlertDialogView(getActivity(), getString(R.string.warning), message).show();
			}

		} catch (JSONException e) {
			mProgressDialog.dismiss();
			new AlertDialogView(getActivity(), getString(R.string.warning), e.getMessage()).show();
		}
	}


	/**
	 * Shows a progress dialog only when not reloading after a send. The history is fetched for the
	 * stored user id and the partner id from the intent, and the reply arrives through
	 * callbackReturn.
	 */
	private class getChatMessgae extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			API_TYPE=API_GET_MESSAGE;
			if(!isLoaded) {

				mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
			}
		}

		@Override
		protected Void doInBackground(String... mMessage) {

			String user_id= PreferenceConnector.readString(getActivity(),"user_id","");
			mServiceConnector.getChatMessage(user_id,mId);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

		}

	}
}
