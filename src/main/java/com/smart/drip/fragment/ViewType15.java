/*
 * Lets the user enter a high and a low level value for one program, send them to a controller or
 * ask the controller for its current values, and record the outcome locally and through a web
 * service. onCreateView binds the widgets, creates the helpers, then reads preferences and
 * arguments; the "data" argument is JSON that supplies the two command prefixes and any stored
 * values. A click makes sendStatus build the command string, and the operation-mode preference
 * then picks a voice call, an SMS route or a socket exchange. Apart from the voice call, each
 * route ends by starting SendStatus when online, or by writing the row locally with mNotSync and
 * passing that result to callbackReturn. The fields mSendType, mHighLevelValue, mLowLevelValue,
 * mSendData and mReceivedData are shared by the click handler, the poll and the async tasks.
 */
package com.smart.drip.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smart.drip.R;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Menu setting input: high and low level values.
 */
public class ViewType15 extends Fragment implements View.OnClickListener,
		ServiceConnector.ServiceCallBack {
	EditText etHighValue, etLowValue;
	Button btnSend, btnView, btnCancel;
	CommonMethods mCommonMethods;
	ConnectionDetector mConnectionDetector;
	ProgressDialog mProgressDialog;
	ServiceConnector mServiceConnector;
	StartApplication mStartApplication;
	/**
	 * API_TYPE starts at this value and is only ever set to it, so callbackReturn always passes
	 * results on to sendResponse.
	 */
	public final int API_SEND_STATUS = 1;
	public int API_TYPE = API_SEND_STATUS;
	/**
	 * mSendType is "1" for a send and "2" for a view, and it decides whether later steps re-read
	 * the text boxes. mProgramName, mProgramId, smsSend and smsView stay null until
	 * getIntentValues and getViewData fill them.
	 */
	String mUserID = "", mShareUserID = "", mControllerID = "", mControllerSimNumber="", mMenuItem = "",
			mReferenceId = "", mMenuSettingId = "", mTemplateJson = "",
			mTemplateType = "", mSmsFormat = "", mSendData = "", mData = "",
			mSendType = "", mReceivedData = "", mHighLevelValue = "",
			mLowLevelValue = "", mProgramName, mProgramId, smsSend, smsView;
	Boolean isInternetPresent = false;
	String mOperationMode = "";
	TextView tvSubheading, tvResponseMessage;
	SendSms smsObject;
	LinearLayout llMsgView;
	/**
	 * sendStatus builds this string in every mode, and it goes both to WifiSocket and to the web
	 * service update.
	 */
	String mSendSocketData = "";// Socket Value for Operation Mode is WAP/WPS

	public ViewType15() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.view_type15, null);

		// Widgets come first and helpers second, because getIntentValues writes into tvSubheading
		// and the edit texts and getViewData uses mStartApplication and mConnectionDetector.
		getWidgetConfiguration(rootView);
		getObjectCreation();
		getIntentValues();

		return rootView;
	}

	@Override
	public void onResume() {
		// A new SendSms is made on each resume, and onPause stops it, so onPause relies on
		// onResume having run.
		smsObject = new SendSms(getActivity());
		super.onResume();
	}

	@Override
	public void onPause() {
		smsObject.stopSms(getActivity());
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		// Drops any pending CheckSMSReceived runnable, so no poll touches the views after they are
		// gone.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroyView();
	}

	/**
	 * 
	 * Object Creation
	 */
	private void getObjectCreation() {
		mServiceConnector = new ServiceConnector();
		// Results of mServiceConnector.updateSetting come back to this fragment through
		// callbackReturn.
		mServiceConnector.registerCallback(this);
		mConnectionDetector = new ConnectionDetector(getActivity());
		mCommonMethods = new CommonMethods();
		mStartApplication = new StartApplication();
		// The send and view clicks use this service to hide the keyboard.
		mInputMethodManager = (InputMethodManager) getActivity()
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
	}

	/**
	 * 
	 * Widget configuration
	 */
	private void getWidgetConfiguration(View rootView) {
		etHighValue = (EditText) rootView.findViewById(R.id.et_high_value);
		etLowValue = (EditText) rootView.findViewById(R.id.et_low_value);
		tvSubheading = (TextView) rootView.findViewById(R.id.tv_subheading);
		btnSend = (Button) rootView.findViewById(R.id.btn_send);
		btnView = (Button) rootView.findViewById(R.id.btn_view);
		btnCancel = (Button) rootView.findViewById(R.id.btn_cancel);
		llMsgView = (LinearLayout) rootView.findViewById(R.id.ll_bottom_msg_view); 
		llMsgView.setVisibility(View.GONE);
		tvResponseMessage = (TextView) rootView.findViewById(R.id.tv_messgae);

		btnSend.setOnClickListener(this);
		btnView.setOnClickListener(this);
		btnCancel.setOnClickListener(this);

		// The base DigitsKeyListener (no sign, decimal allowed) accepts only digits and one dot;
		// the override adds limits of three integer digits and two decimals. For example, with
		// "12" typed, "3" gives "123", which the base filter accepts, while a further "4" gives
		// "1234", longer than three, and is rejected with "".
		etHighValue.setFilters(new InputFilter[] { new DigitsKeyListener(
				Boolean.FALSE, Boolean.TRUE) {
			int beforeDecimal = 3; // maximum number of Integer digits
			int afterDecimal = 2; // maximum number of decimal digits

			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				String temp = etHighValue.getText().toString();
				// An empty field accepts the first input as typed, except a lone dot, which becomes
				// "0." below; returning null keeps the source unchanged.
				if (temp.isEmpty() && !source.toString().equals(".")) {
					return null;
				}
				// The check builds the candidate as if the typed text were always added at the
				// end, whatever the cursor position.
				String newTemp = etHighValue.getText() + source.toString();
				if (newTemp.equals(".")) {
					return "0.";
				}
				else if (newTemp.toString().indexOf(".") == -1) {

					if (newTemp.length() > beforeDecimal) {
						return "";
					}

				} else
				// Handling Value with two decimal points

				{
					// cursorPos is the selection start before the insert, used to tell whether the
					// edit falls in the integer part or the fraction.
					int cursorPos = etHighValue.getSelectionStart();
					int firstTimeDotPos;

					if (temp.indexOf(".") == -1) { // For First time

						Log.i("First time Dot", temp.toString().indexOf(".")
								+ " " + temp);
						// With no dot yet, the new dot's index is capped at the current length;
						// for "12" plus "." the index is 2 and min(2, 2) = 2.
						firstTimeDotPos = Math.min(newTemp.indexOf("."), temp.length());
						Log.i("dot Positon", "" + cursorPos);
						Log.i("dot Positon", "" + temp);
						Log.i("dot Positon", "" + firstTimeDotPos);

					} else {

						firstTimeDotPos = temp.indexOf(".");
						Log.i("dot Positon", "" + cursorPos);
						Log.i("dot Positon", "" + temp);
						Log.i("dot Positon", "" + firstTimeDotPos);

					}

					// Left of or at the dot, only the integer part is counted. With "12" and the
					// cursor at 2, typing "." gives str "12", whose length 2 is under 3, so the
					// "." is returned as is and bypasses the base filter. With "123.4" and the
					// cursor at 1, a "5" is rejected.
					if (cursorPos <= firstTimeDotPos) {
						Log.i("cursor position", "in left");

						String str = temp
								.substring(0, firstTimeDotPos + 0);
						int text_length_dotpos = str.length();

						if (text_length_dotpos < beforeDecimal)
							return source;
						else {
							if (source.toString().equalsIgnoreCase("."))
								return source;
							else
								return "";
						}
					} else {
						Log.i("cursor position", "in right");

						// Right of the dot, the digits after the first dot in the appended
						// candidate are counted: "1.23" plus "4" leaves three, so the digit is
						// dropped.
						String str = newTemp.substring(newTemp.indexOf(".") + 1);
						int digits_Length_after_pointDot = str.length();

						if (digits_Length_after_pointDot > afterDecimal) {
							return "";
						}
					}
				}

				// Input that passes these limits still goes through the base filter for digit and
				// dot checking.
				return super.filter(source, start, end, dest, dstart, dend);
			}
		} });
		// Same limits as the high-value filter, applied to etLowValue's own text and cursor.
		etLowValue.setFilters(new InputFilter[] { new DigitsKeyListener(
				Boolean.FALSE, Boolean.TRUE) {
			int beforeDecimal = 3; // maximum number of Integer digits
			int afterDecimal = 2; // maximum number of decimal digits

			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				String temp = etLowValue.getText().toString();
				if (temp.isEmpty() && !source.toString().equals(".")) {
					return null;
				}
				String newTemp = etLowValue.getText() + source.toString();
				if (newTemp.equals(".")) {
					return "0.";
				}
				else if (newTemp.toString().indexOf(".") == -1) {

					if (newTemp.length() > beforeDecimal) {
						return "";
					}

				} else
				// Handling Value with two decimal points

				{
					int cursorPos = etLowValue.getSelectionStart();
					int firstTimeDotPos;

					if (temp.indexOf(".") == -1) { // For First time

						Log.i("First time Dot", temp.toString().indexOf(".")
								+ " " + temp);
						firstTimeDotPos = Math.min(newTemp.indexOf("."), temp.length());
						Log.i("dot Positon", "" + cursorPos);
						Log.i("dot Positon", "" + temp);
						Log.i("dot Positon", "" + firstTimeDotPos);

					} else {

						firstTimeDotPos = temp.indexOf(".");
						Log.i("dot Positon", "" + cursorPos);
						Log.i("dot Positon", "" + temp);
						Log.i("dot Positon", "" + firstTimeDotPos);

					}

					if (cursorPos <= firstTimeDotPos) {
						Log.i("cursor position", "in left");

						String str = temp
								.substring(0, firstTimeDotPos + 0);
						int text_length_dotpos = str.length();

						if (text_length_dotpos < beforeDecimal)
							return source;
						else {
							if (source.toString().equalsIgnoreCase("."))
								return source;
							else
								return "";
						}
					} else {
						Log.i("cursor position", "in right");

						String str = newTemp.substring(newTemp.indexOf(".") + 1);
						int digits_Length_after_pointDot = str.length();

						if (digits_Length_after_pointDot > afterDecimal) {
							return "";
						}
					}
				}

				return super.filter(source, start, end, dest, dstart, dend);
			}
		} });

	}

	InputMethodManager mInputMethodManager;

	/**
	 * 
	 * Preference and argument values
	 */
	private void getIntentValues() {
		// Each id falls back to "0" and the mode to "SMS"; sendStatus compares the mode against
		// the sms, voicecall, wap and wps string resources.
		mUserID = PreferenceConnector.readString(getActivity(),
				"user_id", "0");
		mShareUserID = PreferenceConnector.readString(getActivity(),
				"shareUserId", "0");
		mControllerID = PreferenceConnector.readString(getActivity(),
				"controllerId", "0");
		mOperationMode = PreferenceConnector.readString(getActivity(),
				"operationMode", "SMS");

		mControllerSimNumber = PreferenceConnector.readString(getActivity(),
				"controllerSimNumber", "");

		// pro_name must be present, since its uppercase call sits outside the try below.
		mProgramId = getArguments().getString("pro_id");
		mProgramName = getArguments().getString("pro_name");

		tvSubheading.setText(mProgramName.toUpperCase());
		// A NullPointerException while reading or parsing "data" is only logged, and the fields
		// keep their empty defaults.
		try {
			mData = getArguments().getString("data");

			getViewData(mData);

		} catch (NullPointerException ne) {
			Log.i("Exception", ne.toString());
		}

	}

	/**
	 * 
	 * Parsing json to assigning value
	 */
	private void getViewData(String mData) {
		try {
			// The keys are names held in StartApplication fields. A missing key throws
			// JSONException, which skips the rest, including the prefill and the database write.
			JSONObject mJsonObject = new JSONObject(mData);
			mReferenceId = mJsonObject.getString(mStartApplication.referenceId);
			mMenuItem = mJsonObject.getString(mStartApplication.menuItem);
			mMenuSettingId = mJsonObject.getString(mStartApplication.menuSettingId);
			mTemplateJson = mJsonObject.getString(mStartApplication.templateJson);
			mSmsFormat = mJsonObject.getString(mStartApplication.smsFormat);
			mTemplateType = mJsonObject.getString(mStartApplication.templateType);
			mSendData = mJsonObject.getString(mStartApplication.sendData);
			System.out.println("" + mData);
			// mSmsFormat is itself JSON: "P1001" gives the send prefix and "P1002" the view
			// prefix, which sendStatus puts before the program id.
			JSONObject jsonObject = new JSONObject(mSmsFormat);
			smsSend = jsonObject.getString("P1001");
			smsView = jsonObject.getString("P1002");
			// An empty sendData leaves both boxes empty and the stored values at "".
			if(!mSendData.equals("")) {
				JSONObject sendDataJsonObject = new JSONObject(mSendData);
				// The stored values prefill the text boxes and stay in mHighLevelValue and
				// mLowLevelValue, which a view request writes back until a send reads the boxes.
				mHighLevelValue = sendDataJsonObject.getString(mStartApplication.highLevelValue);
				mLowLevelValue = sendDataJsonObject.getString(mStartApplication.lowLevelValue);
				etHighValue.setText(mHighLevelValue);
				etLowValue.setText(mLowLevelValue);
			}
			// When online at open, the row is copied to the local database with mSync, the synced
			// flag.
			isInternetPresent = mConnectionDetector.isConnectingToInternet();
			if (isInternetPresent) {
				// store in db
				DataBaseHelper.updateSetting(getActivity(), mUserID,
						mControllerID, mReferenceId,
						String.valueOf(mMenuSettingId), mSendData,
						mReceivedData, mSmsFormat, mSync);

			}
		} catch (JSONException e) {
			Log.e("JSONException", e.getMessage());
		}
	}

	/**
	 * mSync (0) marks a row the server already has, and mNotSync (1) marks a row saved only
	 * locally.
	 */
	int mSync = 0;// sync
	// Not Sync Integer value 1 to server
	int mNotSync = 1;

	/**
	 * 
	 * Button click event
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		// Send values to controller
		case R.id.btn_send:
			mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			mSendType = "1";

			// Send requires both values and rejects any that parse to zero, such as "0" or "0.00",
			// or a dot left alone after its digits were deleted, which reads as "0.".
			if (etHighValue.getText().length() == 0) {
				new AlertDialogView(
						getActivity(),
						getString(R.string.warning),
						getString(R.string.warning_program_settings_hlvalue_empty))
						.show();
			} else if (etLowValue.getText().length() == 0) {
				new AlertDialogView(
						getActivity(),
						getString(R.string.warning),
						getString(R.string.warning_program_settings_llvalue_empty))
						.show();

			} else if (Double.valueOf("0" + etLowValue.getText()
					.toString()) == 0 || Double.valueOf("0" + etHighValue.getText()
					.toString()) == 0) {
				new AlertDialogView(getActivity(), getString(R.string.warning),
						getString(R.string.smsEmpty)).show();
			} else {
				sendStatus();
			}

			break;

		// View request and display response
		case R.id.btn_view:
			mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			// A view request has no input checks, because only the program id goes into its
			// command.
			mSendType = "2";
			sendStatus();
			break;

		case R.id.btn_cancel:
			// Cancel closes the whole host activity, not just this fragment.
			getActivity().finish();
			break;

		default:
			break;
		}

	}

	/**
	 * 
	 * Send status for operation modes like SMS, voice call, WAP and WPS
	 * */
	private void sendStatus() {
		// A send becomes smsSend + program id + "," + code of high + "," + code of low, and a view
		// is smsView + program id; with id "3", the view command is smsView followed by "3".
		String pro_Id = mProgramId;
		if (mSendType.equals("1"))// Send message
			mSendSocketData = smsSend + pro_Id
					+ ","
					+ CommonMethods.getMessageCode(etHighValue.getText()
							.toString()) + ","
					+ CommonMethods.getMessageCode(etLowValue.getText().toString());
		else
			mSendSocketData = smsView + pro_Id;

		// Voice-call mode hands the SIM number to CommonMethods and shows no progress or result
		// here.
		if (mOperationMode.equals(getString(R.string.voicecall))) {
			mCommonMethods.voiceCallOperationMode(getActivity(), mControllerSimNumber);
		} else if (mOperationMode.equals(getActivity().getString(R.string.sms))) {
			// In SMS mode only a view waits for a controller reply, through sendToController. A
			// send goes straight to the web service, or to the local database when offline.
			if (mSendType.equals("1")) {

				mProgressDialog = ProgressUtil.showDialog(getActivity(),
						getString(R.string.loading_message));
				// check Internet connection, if found call update API/Else
				// update in local DB
				isInternetPresent = mConnectionDetector
						.isConnectingToInternet();
				if (isInternetPresent)
					new SendStatus().execute();
				else {
					if (mSendType.equals("1")) {
						mHighLevelValue = etHighValue.getText().toString()
								.trim();
						mLowLevelValue = etLowValue.getText().toString().trim();
					}

					mSendData = getSendData(mTemplateType, mHighLevelValue,
							mLowLevelValue);

					String mResult = DataBaseHelper.updateSetting(
							getActivity(), mUserID, mControllerID,
							mReferenceId, String.valueOf(mMenuSettingId),
							mSendData, mReceivedData, mSmsFormat, mNotSync);
					// sendResponse parses the local result as JSON with the code and message keys,
					// just like a service reply.
					API_TYPE = API_SEND_STATUS;
					callbackReturn(mResult);
				}
			} else {
				sendToController();
			}
		} else if (mOperationMode.equals(getActivity().getString(R.string.wap))
				|| mOperationMode.equals(getActivity().getString(
						R.string.wps))) {
			// Send using sockets
			mProgressDialog = ProgressUtil.showDialog(getActivity(),
					getString(R.string.loading_message));
			isInternetPresent = mConnectionDetector.isConnectingToInternet();
			if (mSendType.equals("1"))
				new SendSocketData().execute();
			else
				new ViewSocketData().execute();
		}
	}

	/**
	 * Reset the received SMS state and wait for the controller reply
	 * **/
	private void sendToController() {
		// Clearing the flag and the body first keeps an earlier reply from being taken as the
		// answer to this request.
		PreferenceConnector.writeBoolean(getActivity(), "smsReceived",
				false);
		PreferenceConnector.writeString(getActivity(), "smsBody", "");
		mProgressDialog = ProgressUtil.showDialog(getActivity(),
				getString(R.string.loading_message));
		// When online the service update starts at once, and polling starts from attempt zero
		// either way.
		if (mConnectionDetector.isConnectingToInternet()) new SendStatus().execute();
		mTryAttempt = 0;
		CheckSMSReceived();

	}

	int mTryAttempt = 0;
	Handler mHandler = new Handler();
	
	/**
	 * Poll every two seconds for the controller reply, up to 60 attempts
	 */
	private void CheckSMSReceived() {
		// Each call posts one check two seconds later and the next check is posted only after it
		// runs, so 60 attempts give up after about 120 seconds.
		mTryAttempt = mTryAttempt + 1;
		Log.i(mMenuItem, "" + mTryAttempt);
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// The body is cleared once read so the same reply is not used twice; only a view
				// shows it on screen.
				if (PreferenceConnector.readBoolean(getActivity(),
						"smsReceived", false)) {
					String smsBody = PreferenceConnector.readString(
							getActivity(), "smsBody", "");
					PreferenceConnector.writeString(getActivity(),
							"smsBody", "");
					if (!smsBody.equals("")) {
						if(mSendType.equals("2")) { // View
							llMsgView.setVisibility(View.VISIBLE);
							tvResponseMessage.setText(smsBody);
						}
						mReceivedData = smsBody;
					}
					// check Internet connection, if found call update API/Else
					// update in local DB
					isInternetPresent = mConnectionDetector
							.isConnectingToInternet();
					if (isInternetPresent)
						new SendStatus().execute();
					else {
						if (mSendType.equals("1")) {
							mHighLevelValue = etHighValue.getText().toString()
									.trim();
							mLowLevelValue = etLowValue.getText().toString()
									.trim();
						}

						mSendData = getSendData(mTemplateType, mHighLevelValue,
								mLowLevelValue);
						String mResult = DataBaseHelper.updateSetting(
								getActivity(), mUserID, mControllerID,
								mReferenceId, String.valueOf(mMenuSettingId),
								mSendData, mReceivedData, mSmsFormat, mNotSync);
						API_TYPE = API_SEND_STATUS;
						callbackReturn(mResult);
					}
				} else if (mTryAttempt >= 60) {
					mProgressDialog.dismiss();
					String mTitle = getString(R.string.warning);
					String mContent = getString(R.string.controller_reponse_failed);
					new AlertDialogView(getActivity(), mTitle, mContent).show();

				} else if (SendSms.smsFailed) {
					mProgressDialog.dismiss();
				} else
					CheckSMSReceived();
			}
		}, 2000L);
	}

	/**
	 * 
	 * Form template json
	 */
	private String getSendData(String mTemplateType, String mHighLevel,
			String mLowLevel) {
		// Builds three string entries keyed by StartApplication names. For example, high "12.5",
		// low "4" and type "T" become an object holding those three values.
		StartApplication mStartApplication = new StartApplication();
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put(mStartApplication.highLevelValue, mHighLevel);
			jsonObject.put(mStartApplication.lowLevelValue, mLowLevel);
			jsonObject.put(mStartApplication.type, mTemplateType);
		} catch (JSONException e) {
			Log.e("JSONException", e.getMessage());
		}

		return jsonObject.toString();
	}

	/**
	 * 
	 * Callback return value
	 */
	@Override
	public void callbackReturn(String mResult) {
		// A reply that lands after the page has gone (turned or left) is dropped.
		if (getActivity() == null) return;
		// sendResponse dismisses mProgressDialog, so every path that reaches here must have shown
		// it first.
		if (API_TYPE == API_SEND_STATUS)
			sendResponse(mResult);
	}

	/**
	 * 
	 * Handle the send status update response
	 */
	private void sendResponse(String mResult) {
		// On 200 the code shows a toast, refreshes the stored values and rebuilds mSendData; 502
		// and any other code show the returned message the same way.
		mProgressDialog.dismiss();

		StartApplication mStartApplication = new StartApplication();
		try {
			JSONObject jsonObject = new JSONObject(mResult);
			int mResposeCode = jsonObject.getInt(mStartApplication.code);
			String mResponseMessage = jsonObject
					.getString(mStartApplication.message);

			if (mResposeCode == 200) {

				showToastMsg();
				if (mSendType.equals("1")) {
					// For a view request these keep the values from the last send in this
					// fragment, or the stored ones.
					mHighLevelValue = etHighValue.getText().toString().trim();
					mLowLevelValue = etLowValue.getText().toString().trim();
				}

				mSendData = getSendData(mTemplateType, mHighLevelValue,
						mLowLevelValue);
				isInternetPresent = mConnectionDetector
						.isConnectingToInternet();
				// When offline, the caller has already written the row with mNotSync, so nothing
				// more is written here.
				if (isInternetPresent)
					DataBaseHelper.updateSetting(getActivity(), mUserID,
							mControllerID, mReferenceId,
							String.valueOf(mMenuSettingId), mSendData,
							mReceivedData, mSmsFormat, mSync);

			} else if (mResposeCode == 502) {

				new AlertDialogView(getActivity(),
						getString(R.string.warning), mResponseMessage).show();
			} else {

				new AlertDialogView(getActivity(),
						getString(R.string.warning), mResponseMessage).show();
			}

		} catch (JSONException e) {
			new AlertDialogView(getActivity(), getString(R.string.warning),
					e.getMessage()).show();
		}
	}

	/**
	 * The toast text depends on whether the request was a send or a view.
	 */
	private void showToastMsg() {
		if (mSendType.equals("1")) {
			SendSms.sendToastSms(
					getActivity(),
					mMenuItem
							+ getActivity().getString(R.string.juz_sms_sent));
		} else {
			SendSms.sendToastSms(getActivity(),
					getActivity().getString(R.string.view_message_send) + " "
							+ mMenuItem
							+ getActivity().getString(R.string.view_sms_sent));
		}
	}

	/**
	 * 
	 * Send status asynchronous call API call
	 */
	private class SendStatus extends AsyncTask<String, Void, Void> {

		JSONObject jsonObject = new JSONObject();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The text boxes are read here on the UI thread, so doInBackground uses only the
			// fields. There is no onPostExecute, because the reply comes back through
			// callbackReturn.
			API_TYPE = API_SEND_STATUS;
			if (mSendType.equals("1")) {

				mHighLevelValue = etHighValue.getText().toString().trim();
				mLowLevelValue = etLowValue.getText().toString().trim();
			}
		}

		@Override
		protected Void doInBackground(String... params) {

			mSendData = getSendData(mTemplateType, mHighLevelValue,
					mLowLevelValue);

			// Call Update API
			mServiceConnector.updateSetting(mUserID, mShareUserID, mControllerID,
					mReferenceId, mMenuSettingId, mSendData, mReceivedData,
					mOperationMode, mSendSocketData);
			return null;
		}

	}

	/**
	 * 
	 * Send socket data using AsyncTask
	 */
	private class SendSocketData extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {

			// The socket exchange runs off the main thread, and its reply is expected as JSON with
			// the code and message keys.
			String mResult = WifiSocket.getSocketReceive(getActivity(),
					mSendSocketData);

			return mResult;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			StartApplication mStartApplication = new StartApplication();
			try {
				JSONObject mJsonObject = new JSONObject(result);
				int mResponseCode = mJsonObject
						.getInt(mStartApplication.code);

				// On 200 the message is the controller's reply. It is kept as mReceivedData and
				// then synced to the server or saved locally.
				if (mResponseCode == 200) {

					String mResponseMessage = mJsonObject
							.getString(mStartApplication.message);
					mReceivedData = mResponseMessage;

					Log.i("AFTER RESPONSE", "\n" + mResponseMessage);
					// check Internet connection, if found call update API/Else
					// update in local DB
					isInternetPresent = mConnectionDetector
							.isConnectingToInternet();
					if (isInternetPresent)
						new SendStatus().execute();
					else {
						if (mSendType.equals("1")) {
							mHighLevelValue = etHighValue.getText().toString()
									.trim();
							mLowLevelValue = etLowValue.getText().toString()
									.trim();
						}

						mSendData = getSendData(mTemplateType, mHighLevelValue,
								mLowLevelValue);
						String mResultStr = DataBaseHelper.updateSetting(
								getActivity(), mUserID, mControllerID,
								mReferenceId, String.valueOf(mMenuSettingId),
								mSendData, mReceivedData, mSmsFormat, mNotSync);
						// API_TYPE is not set here, but it already holds API_SEND_STATUS.
						callbackReturn(mResultStr);
					}

				} else {
					// Any other code ends the request with the returned message and stores
					// nothing.
					mProgressDialog.dismiss();
					String mResponseMessage = mJsonObject
							.getString(mStartApplication.message);
					new AlertDialogView(getActivity(),
							getString(R.string.warning), mResponseMessage)
							.show();
				}
			} catch (JSONException ex) {
				mProgressDialog.dismiss();
				new AlertDialogView(getActivity(),
						getString(R.string.warning), ex.getMessage()).show();
			}

		}

	}

	/**
	 * 
	 * View socket data using AsyncTask
	 */
	private class ViewSocketData extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {

			String mResult = WifiSocket.getSocketReceive(getActivity(),
					mSendSocketData);

			return mResult;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			StartApplication mStartApplication = new StartApplication();
			try {
				JSONObject mJsonObject = new JSONObject(result);
				int mResponseCode = mJsonObject
						.getInt(mStartApplication.code);

				if (mResponseCode == 200) {

					// A successful view shows the controller reply in the bottom panel.
					llMsgView.setVisibility(View.VISIBLE);
					String mResponseMessage = mJsonObject
							.getString(mStartApplication.message);
					tvResponseMessage.setText(mResponseMessage);
					mReceivedData = mResponseMessage;

					Log.i("AFTER RESPONSE", "\n" + mResponseMessage);
					// check Internet connection, if found call update API/Else
					// update in local DB
					isInternetPresent = mConnectionDetector
							.isConnectingToInternet();
					if (isInternetPresent)
						new SendStatus().execute();
					else {

						// The fields are not re-read here; the stored values are whatever the last
						// send left, or the ones the page opened with.
						mSendData = getSendData(mTemplateType, mHighLevelValue,
								mLowLevelValue);
						String mResultStr = DataBaseHelper.updateSetting(
								getActivity(), mUserID, mControllerID,
								mReferenceId, String.valueOf(mMenuSettingId),
								mSendData, mReceivedData, mSmsFormat, mNotSync);
						callbackReturn(mResultStr);
					}

				} else {
					// A failed view shows its error in the panel instead of a dialog.
					mProgressDialog.dismiss();
					String mResponseMessage = mJsonObject
							.getString(mStartApplication.message);
					llMsgView.setVisibility(View.VISIBLE);
					tvResponseMessage.setText(mResponseMessage);
				}
			} catch (JSONException ex) {
				mProgressDialog.dismiss();
				llMsgView.setVisibility(View.VISIBLE);
				tvResponseMessage.setText(ex.getMessage());
			}

		}

	}

}
