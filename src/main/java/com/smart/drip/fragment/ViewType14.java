/*
 * Lets the user send a "view" request for one irrigation program to a controller and shows the
 * controller's reply. The request goes out by SMS, voice call or Wi-Fi socket, depending on the
 * stored operation mode. Setup runs in onCreateView: widgets first, then helper objects, then
 * preferences and the "data" argument, which is parsed into the menu and template fields. The View
 * button leads to sendViewLightStatus. SMS mode polls shared preferences every two seconds for a
 * reply. Socket mode waits on an AsyncTask. Each reply is then reported to the server through
 * ServiceConnector, or saved to the local database when offline, and the result ends in
 * callbackReturn.
 */
package com.smart.drip.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.smart.drip.R;
import com.smart.drip.adapter.ProgramAdapter;
import com.smart.drip.database.DataBaseHelper;
import com.smart.drip.dialog.AlertDialogView;
import com.smart.drip.methods.CommonMethods;
import com.smart.drip.methods.ProgressUtil;
import com.smart.drip.model.GlobalData;
import com.smart.drip.model.Program;
import com.smart.drip.sms.SendSms;
import com.smart.drip.sms.WifiSocket;
import com.smart.drip.support.ConnectionDetector;
import com.smart.drip.support.PreferenceConnector;
import com.smart.drip.webservice.ServiceConnector;
import com.smart.drip.webservice.StartApplication;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewType14 extends Fragment implements View.OnClickListener, ServiceConnector.ServiceCallBack {

	LinearLayout llMsgView;
	TextView tvProgram, tvResponseMessage;

	Button btnCancel, btnView;
	Spinner sProgram;
	EditText etPrograms;

	InputMethodManager mInputMethodManager;
	StartApplication mStartApplication;
	ProgressDialog mProgressDialog;
	ConnectionDetector mConnectionDetector;
	ServiceConnector mServiceConnector;
	ArrayList<Program> mArrList;
	CommonMethods mCommonMethods;
	SendSms smsObject;
	GlobalData mGlobalData;

	public final int API_SEND_STATUS = 1;
	/**
	 * Records the kind of service request last started; SendStatus sets it to API_SEND_STATUS
	 * before each call.
	 */
	public int API_TYPE = 1;
	Boolean isInternetPresent = false;
	String mUserID = "", mShareUserID = "", mControllerID = "", mControllerSimNumber = "", mMenuItem = "",
			mReferenceId = "", mReceivedData = "",mTemplateJson = "", mTemplateType = "",
			mSmsFormat = "",mSendData = "",mData = "",mOperationMode = "", mSendSocketData = "";

	/**
	 * mSync (0) is the sync flag written when online and mNotSync (1) when the record is stored
	 * offline; mTryAttempt counts SMS reply polls.
	 */
	int mMenuSettingId = 0, mSync = 0, mNotSync = 1, mTryAttempt = 0;
	String mProgram = "";
	String mViewSms = "";
	/**
	 * The latest scheduled reply poll and its handler, kept so onPause can remove it and onResume
	 * can post it again.
	 */
	Handler mPendingHandler;
	Runnable mPendingCheck;

	@Override
	public void onResume() {
		// The SMS helper is rebuilt on each resume; onPause calls stopSms on this instance, so it
		// relies on onResume having run first.
		smsObject = new SendSms(getActivity());
		if (mPendingCheck != null) {
			// Resumes a poll that onPause removed, with a fresh 2 second delay.
			mPendingHandler.postDelayed(mPendingCheck, 2000L);
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		smsObject.stopSms(getActivity());
		if (mPendingCheck != null) {
			mPendingHandler.removeCallbacks(mPendingCheck);
		}
		super.onPause();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.view_type14, null);
		// The order matters: getIntentValues writes tvProgram and uses mStartApplication and
		// mConnectionDetector, so widgets and helpers must exist before it runs.
		getWidgetConfiguration(v);
		getObjectCreation();
		getIntentValues();

		return v;
	}

	private void getWidgetConfiguration(View rootView) {
		llMsgView               = (LinearLayout)rootView.findViewById(R.id.ll_bottom_msg_view);
		tvProgram               = (TextView)rootView.findViewById(R.id.tv_placeholder);
		btnCancel               = (Button)rootView.findViewById(R.id.btn_cancel_type14);
		btnView                 = (Button)rootView.findViewById(R.id.btn_view_type14);
		tvResponseMessage       = (TextView)rootView.findViewById(R.id.tv_messgae);

		btnCancel.setOnClickListener(this);
		btnView.setOnClickListener(this);

		llMsgView.setVisibility(View.GONE);
	}

	private void getObjectCreation() {
		mServiceConnector       = new ServiceConnector();
		mServiceConnector.registerCallback(this);
		mConnectionDetector     = new ConnectionDetector(getActivity());
		mCommonMethods          = new CommonMethods();
		mStartApplication       = new StartApplication();
		mInputMethodManager     = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		mGlobalData             = GlobalData.getInstance();
	}

	private void getIntentValues() {
		mUserID             = PreferenceConnector.readString(getActivity(),
				"user_id",
				"0");
		mShareUserID        = PreferenceConnector.readString(getActivity(),
				"shareUserId",
				"0");
		mControllerID       = PreferenceConnector.readString(getActivity(),
				"controllerId",
				"0");
		mControllerSimNumber = PreferenceConnector.readString(getActivity(),
				"controllerSimNumber",
				"");
		// Defaults to "SMS" mode when no mode has been stored.
		mOperationMode = PreferenceConnector.readString(getActivity(),
				"operationMode",
				"SMS");

		try{
			// A missing argument bundle or a failed parse is caught here and only logged, so the
			// fields keep their empty defaults.
			mData               = getArguments().getString("data");
			getViewData(mData);
		}catch (Exception e){
			Log.i("Exception", e.getMessage());
		}
	}

	private void getViewData(String data) {
		try {
			JSONObject mJsonObject  = new JSONObject(data);
			// The JSON key names come from StartApplication; a missing key throws JSONException
			// and skips the rest of this method.
			mReferenceId            = mJsonObject.getString(mStartApplication.referenceId);
			mMenuItem               = mJsonObject.getString(mStartApplication.menuItem);
			mMenuSettingId          = mJsonObject.getInt(mStartApplication.menuSettingId);
			mTemplateJson           = mJsonObject.getString(mStartApplication.templateJson);
			mSmsFormat              = mJsonObject.getString(mStartApplication.smsFormat);
			mTemplateType           = mJsonObject.getString(mStartApplication.templateType);
			mSendData               = mJsonObject.getString(mStartApplication.sendData);
			mReceivedData           = mJsonObject.getString(mStartApplication.receivedData);

			// The SMS format field is itself JSON; its "PC1001" entry is the command text that
			// sendViewLightStatus later extends with a program id.
			JSONObject smsObject    = new JSONObject(mSmsFormat);
			mViewSms                = smsObject.getString("PC1001");

			// The program name passed in becomes mProgram, which getSendData puts into every send
			// data record.
			String programName      = getArguments().getString("pro_name");
			tvProgram.setText(programName);
			mProgram                = programName;

			// A malformed non-empty send data string throws here, which also skips the database
			// update below.
			if(!mSendData.equals("")){
				llMsgView.setVisibility(View.GONE);

				// Parsed only to validate the stored send data
				new JSONObject(mSendData);
			}

			// When online, the parsed setting is written to the local database with the synced
			// flag.
			isInternetPresent       = mConnectionDetector.isConnectingToInternet();
			if (isInternetPresent) {
				DataBaseHelper.updateSetting(getActivity(),
						mUserID,
						mControllerID,
						mReferenceId,
						String.valueOf(mMenuSettingId),
						mSendData,
						mReceivedData,
						mSmsFormat,
						mSync);
			}
		} catch (JSONException e) {
			Log.i("JSONException", e.toString());
		}
	}

	private void loadSpinner() {
		mArrList = new ArrayList<>();
		mArrList.add(new Program("Program 1","1"));
		mArrList.add(new Program("Program 2", "2"));
		mArrList.add(new Program("Program 3", "3"));
		mArrList.add(new Program("Program 4", "5"));
		mArrList.add(new Program("Program 5", "5"));
		mArrList.add(new Program("Program 6", "6"));
		ProgramAdapter adapter = new ProgramAdapter(getActivity(),
				R.layout.list_item_country, mArrList);

		sProgram.setAdapter(adapter);

		sProgram.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				mProgram = mArrList.get(position).getProgramName();
				mGlobalData.setProgramId(position);
				etPrograms.setText(mProgram);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	private void sendViewLightStatus() {
		String programId = PreferenceConnector.readString(getActivity(),
				"programId", "");
		// The stored programId is appended to the view command; a stored id of 3 gives the command
		// text followed by "3".
		mSendSocketData = mViewSms+programId;
		// Voice call mode only dials the controller and waits for no reply; a mode matching none
		// of these strings does nothing.
		if (mOperationMode.equals(getString(R.string.voicecall))) {
			mCommonMethods.voiceCallOperationMode(getActivity(),
					mControllerSimNumber);
		} else if (mOperationMode.equals(getActivity().getString(
				R.string.sms))) {
			sendToController();
		} else if (mOperationMode.equals(getActivity().getString(
				R.string.wap))
				|| mOperationMode.equals(getActivity().getString(
				R.string.wps))) {
			// The progress dialog stays up until ViewSocketData fails or sendResponse dismisses
			// it.
			mProgressDialog = ProgressUtil.showDialog(getActivity(),
					getString(R.string.loading_message));
			isInternetPresent = mConnectionDetector.isConnectingToInternet();
			new ViewSocketData().execute();
		}
	}

	private void sendToController() {
		// Clears the reply flag and body first, so a reply left from an earlier request cannot
		// satisfy this poll.
		PreferenceConnector.writeBoolean(getActivity().getApplicationContext(),
				"smsReceived", false);
		PreferenceConnector.writeString(getActivity().getApplicationContext(),
				"smsBody", "");
		mProgressDialog = ProgressUtil.showDialog(getActivity(),
				getString(R.string.loading_message));
		if (mConnectionDetector.isConnectingToInternet()) new SendStatus().execute();
		// Resetting the counter gives every new request its full allowance of polls.
		mTryAttempt = 0;
		CheckSMSReceived();
	}

	// Polls every 2 seconds for the controller's SMS reply, giving up after 60 attempts
	private void CheckSMSReceived() {
		mTryAttempt++;
		Log.i(mMenuItem, "" + mTryAttempt);

		// The no-argument Handler binds to the calling thread; the calls come from onClick and
		// from the runnable itself, so the runnable runs on the UI thread and can touch views.
		Handler mRunnableHandler = new Handler();
		Runnable mRunnableCode = new Runnable() {
			@Override
			public void run() {
				// The run is cleared at its start, so a later onResume cannot post a check that
				// has already run; a further poll sets it again.
				mPendingCheck = null;

				if (PreferenceConnector.readBoolean(getActivity()
								.getApplicationContext(), "smsReceived",
						false)) {

					String smsBody = PreferenceConnector.readString(
							getActivity(), "smsBody", "");

					// The body is cleared once read, so the same reply is not shown twice.
					PreferenceConnector.writeString(getActivity(),
							"smsBody", "");
					// An empty body leaves the message area hidden, but the status is still
					// reported or stored.
					if (!smsBody.equals("")) {
						llMsgView.setVisibility(View.VISIBLE);
						tvResponseMessage.setText(smsBody);
						mReceivedData = smsBody;
					}

					isInternetPresent = mConnectionDetector
							.isConnectingToInternet();
					if (isInternetPresent) {
						new SendStatus().execute();
					} else {
						// When offline, the reply is stored locally with the not-synced flag. The
						// database result is passed to callbackReturn as if it were a server
						// reply, so it must carry the code and message keys.
						mSendData = getSendData(mTemplateType, mProgram);
						String response = DataBaseHelper.updateSetting(
								getActivity(), mUserID, mControllerID,
								mReferenceId, String.valueOf(mMenuSettingId),
								mSendData, mReceivedData, mSmsFormat, mNotSync);
						callbackReturn(response);
					}

				} else {
					// The counter reaches 60 on the sixtieth check; with 2 second delays, that is
					// about two minutes before the warning is shown.
					if (mTryAttempt >= 60) {
						mProgressDialog.dismiss();
						new AlertDialogView(
								getActivity(),
								getString(R.string.warning),
								getString(R.string.controller_reponse_failed))
								.show();
					} else {
						// If SendSms reports a failed send, polling stops and only the dialog is
						// closed, with no warning.
						if (SendSms.smsFailed) {
							mProgressDialog.dismiss();
						} else {
							CheckSMSReceived();
						}
					}

				}
			}

		};

		// Storing the handler and runnable lets onPause and onResume control this pending check.
		mPendingHandler = mRunnableHandler;
		mPendingCheck = mRunnableCode;
		mRunnableHandler.postDelayed(mRunnableCode, 2000L);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_cancel_type14:
				hideSoftInput(v);
				// Cancel closes the whole host activity, not just this fragment.
				getActivity().finish();
				break;
			case R.id.btn_view_type14:
				hideSoftInput(v);
				sendViewLightStatus();
				break;
			default:
				break;
		}
	}

	private void hideSoftInput(View v) {
		// The hide call is made only while the input method is accepting text.
		if (mInputMethodManager.isAcceptingText()) {
			mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),
					0);
		}
	}

	/**
	 * The single entry point for results, from the service connector or from a local database
	 * write.
	 */
	@Override
	public void callbackReturn(String response) {
		// A reply that lands after the page has gone (turned or left) is dropped.
		if (getActivity() == null) return;
		sendResponse(response);
	}

	private void sendResponse(String response) {
		// Assumes a progress dialog was shown by the send path that led here.
		mProgressDialog.dismiss();
		String message = "";
		int code = 0;
		StartApplication mStartApplication = new StartApplication();
		try {
			JSONObject jsonObject = new JSONObject(response);
			code = jsonObject.getInt(mStartApplication.code);
			message = jsonObject.getString(mStartApplication.message);

			// Code 200 means the send was accepted: a toast SMS confirms it, and the setting is
			// rewritten locally as synced when online. Any other code shows the returned message
			// in a warning dialog.
			if(code==200){
				SendSms.sendToastSms(getActivity(),
						mMenuItem
								+ getString(R.string.juz_sms_sent));

				// The send data is rebuilt from the current template type and program before it is
				// saved.
				mSendData = getSendData(mTemplateType, mProgram);
				isInternetPresent = mConnectionDetector.isConnectingToInternet();
				if (isInternetPresent) {
					DataBaseHelper.updateSetting(getActivity(),
							mUserID,
							mControllerID,
							mReferenceId,
							String.valueOf(mMenuSettingId),
							mSendData,
							mReceivedData,
							mSmsFormat, mSync);
				}
			}else if(code==502){
				new AlertDialogView(getActivity(),
						getString(R.string.warning), message)
						.show();
			}else{
				new AlertDialogView(getActivity(),
						getString(R.string.warning), message)
						.show();
			}

		} catch (JSONException e) {
			new AlertDialogView(getActivity(),
					getString(R.string.warning), e.getMessage()).show();
		}
	}

	/* Builds the send data JSON holding the program and the template type */
	private String getSendData(String type, String program) {
		StartApplication mStartApplication = new StartApplication();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(mStartApplication.program, program);
			jsonObject.put(mStartApplication.type, type);
		} catch (JSONException e) {
			// If put fails, the JSON built so far is still returned, possibly without the type
			// key.
			Log.i("JSONException", e.getMessage().toString());
		}
		return jsonObject.toString();
	}

	/**
	 * Sends the view command over the Wi-Fi socket in the background and handles the JSON reply on
	 * the UI thread.
	 */
	private class ViewSocketData extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {

			return WifiSocket.getSocketReceive(getActivity(), mSendSocketData);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			StartApplication mStartApplication = new StartApplication();
			try {
				JSONObject object = new JSONObject(result);
				int code = object.getInt(mStartApplication.code);
				// On code 200 the reply is shown and then goes the same way as an SMS reply:
				// reported to the server when online, otherwise stored locally and fed to
				// callbackReturn.
				if(code==200){
					llMsgView.setVisibility(View.VISIBLE);
					String message = object.getString(mStartApplication.message);
					tvResponseMessage.setText(message);
					mReceivedData = message;
					Log.i("AFTER RESPONSE", "\n" + message);

					isInternetPresent = mConnectionDetector.isConnectingToInternet();
					if (isInternetPresent) {
						new SendStatus().execute();
					} else {
						mSendData = getSendData(mTemplateType, mProgram);
						String response = DataBaseHelper.updateSetting(
								getActivity(), mUserID, mControllerID,
								mReferenceId,
								String.valueOf(mMenuSettingId), mSendData,
								mReceivedData, mSmsFormat, mNotSync);

						callbackReturn(response);
					}
				}else{
					// A non-200 reply shows the controller's message and ends the request without
					// reporting or storing it.
					String message = object.getString(mStartApplication.message);
					mProgressDialog.dismiss();
					llMsgView.setVisibility(View.VISIBLE);
					tvResponseMessage.setText(message);
				}

			} catch (JSONException e) {
				// An unparseable reply shows the parser's error text in the message area.
				mProgressDialog.dismiss();
				llMsgView.setVisibility(View.VISIBLE);
				tvResponseMessage.setText(e.getMessage());
			}
		}

	}

	/**
	 * Reports the current program, reply and operation mode to the server through
	 * ServiceConnector, which was registered with this fragment as its callback.
	 */
	private class SendStatus extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			/** 1 ---- SEND STATUS API **/
			API_TYPE = API_SEND_STATUS;
		}

		@Override
		protected Void doInBackground(String... params) {
			// The send data is rebuilt off the UI thread from the current program, so it reflects
			// any change since the page was opened.
			mSendData = getSendData(mTemplateType, mProgram);
			mServiceConnector.updateSetting(mUserID, mShareUserID,
					mControllerID, mReferenceId,
					String.valueOf(mMenuSettingId), mSendData, mReceivedData, mOperationMode,mSendSocketData);
			return null;
		}

	}

}
