/*
 * Shows one controller setting with an on/off toggle, an HH:MM:SS delay and a count, and sends
 * each change to the controller. Setting JSON from the fragment arguments fills the widgets and
 * the SMS command prefixes. Each send button sets mSendType to "1" (toggle), "2" (time) or "3"
 * (number) and calls sendStatus, which builds the command text and routes it by the stored
 * operation mode. In SMS mode the command goes to the server through SendStatus, or straight to
 * the local database when offline. In WAP/WPS mode SendSocketData sends it over the socket first.
 * Replies end in sendResponse, which either commits the new values as the confirmed ones and saves
 * them, or rolls the widgets back.
 */
package com.smart.drip.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.shawnlin.numberpicker.NumberPicker;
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
 * Acts as its own click listener for every widget and as the ServiceConnector callback, so UI
 * events and server replies share the fields below.
 */
public class ViewType31 extends Fragment implements View.OnClickListener, ServiceConnector.ServiceCallBack {

	// Widget Object Creation

	EditText etHH, etMM, etSS, etNum;
	Button btnSend, btnCancel;
	ImageView ivSendHours, ivSendNumbers;

	ToggleButton ivToggleBtn;

	// Object Creation

	StartApplication mStartApplication;
	CommonMethods mCommonMethods;
	ProgressDialog mProgressDialog;
	InputMethodManager mInputMethodManager;
	ConnectionDetector mConnectionDetector;
	ServiceConnector mServiceConnector;
	SendSms smsObject;

	// Api Related Response

	public final int API_SEND_STATUS = 1;
	/**
	 * API_TYPE starts equal to API_SEND_STATUS, so callbackReturn handles replies even before a
	 * send sets it.
	 */
	public int API_TYPE = 1;
	Boolean isInternetPresent = false;

	// Pickers
	int mCurrentNumber;
	// Strings

	String mControllerSimNumber = "", mMenuItem = "", mReferenceId = "",
			mTemplateJson = "", mTemplateType = "", mSmsFormat = "",

			mSendData = "", mData = "", mSendType = "", mReceivedData = "",

			mUserID = "", mShareUserID = "", mControllerID = "";

	/**
	 * Decides whether the SMS codes are loaded (only 44 reads them) and which toast text
	 * sendResponse shows.
	 */
	int mMenuSettingId = 0;

	/**
	 * Command prefixes read from the SMS format JSON; they stay empty unless mMenuSettingId is 44,
	 * and sendStatus then prepends nothing.
	 */
	String mSmsOn = "", mSmsOff = "", mSmsState1 = "", mSmsState2 = "";

	/**
	 * mChangeState follows the toggle widget, mToggleState is the value written into send data,
	 * and mDefaultToggleState is the last confirmed value used for rollback; mCurrentTime and
	 * mPrevTime play the same pending and confirmed roles for the delay.
	 */
	String mToggleState = "0", mDefaultToggleState = "0", mChangeState = "0",
			mPrevTime = "", mCurrentTime = "", mOperationMode = "";

	/**
	 * Command text built by sendStatus; it is sent over the socket in WAP/WPS mode and passed to
	 * the server in every SendStatus call.
	 */
	String mSendSocketData = "";

	// Max Min Value
	int mMaximum = 59, mMinimum = 0;

	/**
	 * Pending and last confirmed count, mirroring mCurrentTime and mPrevTime.
	 */
	String mNumber = "", mPrevNumber = "";

	// Sync
	int mSync = 0, mNotSync = 1;

	// ONCREATE VIEW

	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container,
							 Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.view_type31, null);
		getWidgetConfiguration(view);
		getObjectCreation();
		// Runs last because getViewData writes into the widgets and uses mStartApplication and
		// mConnectionDetector, which are created just above.
		getIntentValues();
		return view;
	}

	// ON RESUME

	@Override
	public void onResume() {
		// A new SendSms is created on each resume and stopped in onPause; onPause relies on
		// onResume having run first.
		smsObject = new SendSms(getActivity());

		super.onResume();
	}

	// ON PAUSE
	@Override
	public void onPause() {
		smsObject.stopSms(getActivity());
		super.onPause();
	}

	// WIDGET CONFIGURATION

	private void getWidgetConfiguration(View view) {

		etHH = (EditText) view.findViewById(R.id.et_hh);
		etMM = (EditText) view.findViewById(R.id.et_mm);
		etSS = (EditText) view.findViewById(R.id.et_ss);
		etNum = (EditText) view.findViewById(R.id.et_num);

		ivToggleBtn = (ToggleButton) view.findViewById(R.id.tg_toggle_type24);
		btnSend = (Button) view.findViewById(R.id.btn_send_type24_1);
		btnCancel = (Button) view.findViewById(R.id.btn_cancel_type24);

		ivSendHours = (ImageView) view.findViewById(R.id.img_send_hours);
		ivSendNumbers = (ImageView) view.findViewById(R.id.img_send_numbers);

		ivSendHours.setOnClickListener(this);
		ivSendNumbers.setOnClickListener(this);

		ivToggleBtn.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		btnCancel.setOnClickListener(this);

		etHH.setOnClickListener(this);
		etMM.setOnClickListener(this);
		etSS.setOnClickListener(this);

	}

	// Object & Variable Creation

	private void getObjectCreation() {

		// Object Creation
		mServiceConnector = new ServiceConnector();
		mServiceConnector.registerCallback(this);

		mConnectionDetector = new ConnectionDetector(getActivity());
		mCommonMethods = new CommonMethods();
		mStartApplication = new StartApplication();
		mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

	}

	// GET INTENT VALUES

	private void getIntentValues() {

		// Missing preferences fall back to "0" for the ids and "SMS" for the operation mode.
		mUserID = PreferenceConnector.readString(getActivity(), "user_id", "0");
		mShareUserID = PreferenceConnector.readString(getActivity(), "shareUserId", "0");
		mControllerID = PreferenceConnector.readString(getActivity(),"controllerId", "0");
		mOperationMode = PreferenceConnector.readString(getActivity(),"operationMode", "SMS");
		mControllerSimNumber = PreferenceConnector.readString(getActivity(),"controllerSimNumber", "");

		// Any exception from reading the arguments or filling the widgets is only logged here,
		// leaving later fields at their defaults. Examples are null arguments, or a stored time
		// without two colons that makes the split too short.
		try {
			mData = getArguments().getString("data");
			getViewData(mData);
		} catch (Exception e) {

			Log.i("Exception", e.getMessage());
		}

	}

	// GET VIEW DATA

	private void getViewData(String mData) {
		JSONObject mMainObject;

		try {
			// Every key is read with getString or getInt, so one missing key throws JSONException
			// and skips everything after it, including the database update.
			mMainObject = new JSONObject(mData);

			mReferenceId = mMainObject.getString(mStartApplication.referenceId);
			mMenuItem = mMainObject.getString(mStartApplication.menuItem);
			mMenuSettingId = mMainObject.getInt(mStartApplication.menuSettingId);
			mTemplateJson = mMainObject.getString(mStartApplication.templateJson);
			mSmsFormat = mMainObject.getString(mStartApplication.smsFormat);
			mReceivedData = mMainObject.getString(mStartApplication.receivedData);
			mTemplateType = mMainObject.getString(mStartApplication.templateType);
			mSendData = mMainObject.getString(mStartApplication.sendData);

			JSONObject mSmsjsonObject = new JSONObject(mSmsFormat);

			// Only setting 44 loads the four command prefixes; for any other id they remain empty
			// strings.
			if (mMenuSettingId == 44) {

				mSmsOn = mSmsjsonObject.getString("WPCCS007");
				mSmsOff = mSmsjsonObject.getString("WPCCS008");
				mSmsState1 = mSmsjsonObject.getString("WPCCS009");
				mSmsState2 = mSmsjsonObject.getString("WPCCS010");

			}

			// Send Data

			if (!mSendData.equals("")) {

				// Restores the last saved state. The toggle value seeds all three toggle fields,
				// and a stored time such as "01:30:05" is split into "01", "30" and "05".
				JSONObject mSendDataObject = new JSONObject(mSendData);

				mDefaultToggleState = mSendDataObject.getString(mStartApplication.toggleStatus);
				mChangeState = mDefaultToggleState;
				mToggleState = mDefaultToggleState;

				mPrevTime = mSendDataObject.getString(mStartApplication.delayTime);
				mPrevNumber = mSendDataObject.getString(mStartApplication.numberValue);

				etNum.setText(mPrevNumber);

				if (!mPrevTime.equals("")) {

					String[] mSeparated = mPrevTime.split(":");

					etHH.setText(mSeparated[0]);
					etMM.setText(mSeparated[1]);
					etSS.setText(mSeparated[2]);
				}

				// A toggle value other than "1" or "0" leaves the widget in its layout default.
				if (mToggleState.equals("1")) {

					ivToggleBtn.setChecked(true);

				} else if (mToggleState.equals("0")) {

					ivToggleBtn.setChecked(false);

				}

			}

			isInternetPresent = mConnectionDetector.isConnectingToInternet();

			// When online, the received setting is stored with mSync (0); offline sends later
			// store it with mNotSync (1).
			if (isInternetPresent) {

				DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId),
						mSendData, mReceivedData, mSmsFormat, mSync);

			}

		} catch (JSONException e) {

			Log.e("JSONException", e.getMessage());

		}

	}

	// ON CLICK LISTENER

	@Override
	public void onClick(View view) {

		switch (view.getId()) {

			// CANCEL BUTTON
			case R.id.btn_cancel_type24:
				// Hides the keyboard only if it is showing, then closes the host activity.
				if (mInputMethodManager.isAcceptingText()) {
					mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),0);
				}
				getActivity().finish();
				break;
			// TOGGLE SEND BUTTON
			case R.id.btn_send_type24_1:
				if (mInputMethodManager.isAcceptingText()) {
					mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),0);
				}
				// Commits the pending toggle value so sendStatus and the send data use it; type
				// "1" marks a toggle send.
				mToggleState = mChangeState;
				mSendType = "1";
				sendStatus();
				break;

			// EDIT TEXT CLICK

			case R.id.et_hh:

				String getTextHH = etHH.getText().toString().trim();
				showNumberPicker("Hours", getTextHH, etHH);

				break;

			case R.id.et_mm:

				String getTextMm = etMM.getText().toString().trim();
				showNumberPicker("Minutes", getTextMm, etMM);

				break;

			case R.id.et_ss:

				String getTextSS = etSS.getText().toString().trim();
				showNumberPicker("Seconds", getTextSS, etSS);

				break;

			// SEND BUTTON CLICK

			case R.id.img_send_hours:
				if (mInputMethodManager.isAcceptingText()) {
					mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),0);
				}

				// A warning appears only if all three fields are blank. Otherwise each blank field
				// becomes "00", so an hours value of "07" alone is sent as "07:00:00".
				if (etHH.getText().toString().trim().equals("")
						&& etMM.getText().toString().trim().equals("")
						&& etSS.getText().toString().trim().equals("")) {

					new AlertDialogView(getActivity(),
							getString(R.string.warning),
							getString(R.string.smsEmpty)).show();
				} else {

					if (etHH.getText().toString().trim().equals("")) {

						etHH.setText("00");
					}

					if (etMM.getText().toString().trim().equals("")) {

						etMM.setText("00");
					}

					if (etSS.getText().toString().trim().equals("")) {

						etSS.setText("00");
					}

					mCurrentTime = etHH.getText().toString().trim() + ":"
							+ etMM.getText().toString().trim() + ":"
							+ etSS.getText().toString().trim();

					mSendType = "2";
					sendStatus();

				}

				break;

			case R.id.img_send_numbers:
				if (mInputMethodManager.isAcceptingText()) {
					mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),0);
				}

				// Blank or "0" counts are rejected with the same warning; any other text is sent
				// as type "3".
				if (etNum.getText().toString().trim().equals("")) {

					new AlertDialogView(getActivity(),
							getString(R.string.warning),
							getString(R.string.smsEmpty)).show();

				} else if (etNum.getText().toString().trim().equals("0")) {
					new AlertDialogView(getActivity(),

							getString(R.string.warning),
							getString(R.string.smsEmpty)).show();

				} else if (etNum.getText().toString().trim().equals("")) {

					new AlertDialogView(getActivity(),

							getString(R.string.warning),
							getString(R.string.smsEmpty)).show();

				} else {

					mSendType = "3";
					mNumber = etNum.getText().toString().trim();

					sendStatus();

				}

				break;

			// TOGGLE CLICK
			case R.id.tg_toggle_type24:
				if (mInputMethodManager.isAcceptingText()) {
					mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),0);
				}

				// Only mChangeState changes here; nothing is sent until the send button copies it
				// into mToggleState.
				if (((ToggleButton) view).isChecked()) {

					ivToggleBtn.setChecked(true);

					mChangeState = "1";
					System.out.println("mChangeState(on)" + mChangeState);

				} else {

					ivToggleBtn.setChecked(false);

					mChangeState = "0";
					System.out.println("mChangeState(off)" + mChangeState);

				}

				break;

		}
	}

	// SHOW NUMBER PICKER
	public void showNumberPicker(String mTittle, String text, final EditText etTextView) {

		// Blank text starts the picker at 0; non-blank text must parse as an integer.
		if (!text.equals("")) {

			mCurrentNumber = Integer.valueOf(text);
		} else {

			mCurrentNumber = 0;
		}

		// Hours range from 0 to 23, and minutes and seconds from 0 to 59. mMaximum is shared
		// across dialogs, so it is reset on every call.
		if (mTittle.equals("Hours")) {

			mMaximum = 23;
		} else {

			mMaximum = 59;
		}

		// Dialog Box
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.setContentView(R.layout.dialog_number_picker);

		// Button Creation

		final Button save = (Button) dialog.findViewById(R.id.btn_popup_save);
		final Button cancel = (Button) dialog.findViewById(R.id.btn_popup_cancel);

		final TextView tvHeader = (TextView) dialog.findViewById(R.id.tv_popup_header);
		tvHeader.setText(mTittle);

		final NumberPicker numberPicker = (NumberPicker) dialog.findViewById(R.id.number_picker);

		// Set values to number picker
		numberPicker.setMaxValue(mMaximum);
		numberPicker.setMinValue(mMinimum);
		numberPicker.setValue(mCurrentNumber);

		// mCurrentNumber tracks the wheel, so Save writes the last value scrolled to, or the
		// starting value if the wheel never moved.
		numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {

				mCurrentNumber = newVal;

			}
		});

		save.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				etTextView.setText(mCurrentNumber + "");

				// Pads single digits so each field holds two characters; for example, 7 becomes
				// "07" while 12 stays "12".
				if (etTextView.length() == 1) {
					etTextView.setText("0" + mCurrentNumber);
				}

				dialog.dismiss();

				// Copies the padded text into the field matching the title; callers pass the
				// matching EditText, so this rewrites the same text.
				if (mTittle.equals("Hours")) {

					String mHours = etTextView.getText().toString().trim();
					etHH.setText(mHours);

				} else if (mTittle.equals("Minutes")) {

					String mMins = etTextView.getText().toString().trim();
					etMM.setText(mMins);

				} else {

					String mSeconds = etTextView.getText().toString().trim();
					etSS.setText(mSeconds);

				}

			}

		});

		cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				dialog.dismiss();

			}

		});

		dialog.show();

	}

	// STATUS SEND

	private void sendStatus() {

		// Type "2" joins the three fields with no separator, so "01", "30" and "05" give
		// mSmsState1 + "013005". Any type other than "1" or "2" sends mSmsState2 plus the count
		// formatted by addDigitFormat.
		switch (mSendType) {

			case "1":

				if (mChangeState.equals("1")) {

					mSendSocketData = mSmsOn;
				} else if (mChangeState.equals("0")) {

					mSendSocketData = mSmsOff;
				}

				break;

			case "2":

				mSendSocketData = mSmsState1 + etHH.getText().toString()
						+ etMM.getText().toString() + etSS.getText().toString();
				break;

			default:

				mSendSocketData = mSmsState2 + mCommonMethods.addDigitFormat(etNum.getText().toString());
				break;
		}

		// Voice-call mode only calls voiceCallOperationMode with the controller number. No
		// progress dialog, send data or database write follows.
		if (mOperationMode.equals(getString(R.string.voicecall))) {
			mCommonMethods.voiceCallOperationMode(getActivity(),mControllerSimNumber);

		} else if (mOperationMode.equals(getActivity().getString(R.string.sms))) {

			// The dialog opened here is dismissed in sendResponse, whichever path leads there.
			mProgressDialog = ProgressUtil.showDialog(getActivity(),getString(R.string.loading_message));

			isInternetPresent = mConnectionDetector.isConnectingToInternet();

			if (isInternetPresent) {

				new SendStatus().execute();

			} else {

				// Offline, each send type keeps only its own new value and takes the others from
				// the confirmed ones. Type "1" uses the previous time and number, "2" the previous
				// number and toggle, and "3" the previous time and toggle. The same merge appears
				// in sendResponse, SendSocketData and SendStatus.
				switch (mSendType) {

					case "1":

						mCurrentTime = mPrevTime;
						mNumber = mPrevNumber;

						break;

					case "2":

						mNumber = mPrevNumber;
						mToggleState = mDefaultToggleState;
						break;

					case "3":

						mCurrentTime = mPrevTime;
						mToggleState = mDefaultToggleState;
						break;

				}

				mSendData = getSendData(mTemplateType, mToggleState,
						mCurrentTime, mNumber);

				// The local update is saved with mNotSync. Its returned JSON goes to
				// callbackReturn as if it were the server reply, so sendResponse handles both
				// paths alike.
				String mResultJson = DataBaseHelper.updateSetting(
						getActivity(), mUserID, mControllerID, mReferenceId,
						String.valueOf(mMenuSettingId), mSendData,
						mReceivedData, mSmsFormat, mNotSync);

				API_TYPE = API_SEND_STATUS;

				callbackReturn(mResultJson);

			}

		} else if (mOperationMode.equals(getActivity().getString(R.string.wap))
				|| mOperationMode.equals(getActivity().getString(R.string.wps))) {

			// wifi mode
			isInternetPresent = mConnectionDetector.isConnectingToInternet();

			mProgressDialog = ProgressUtil.showDialog(getActivity(),
					getString(R.string.loading_message));

			new SendSocketData().execute();

		}

	}

	// SEND DATA FORMAT

	private String getSendData(String mSendType, String mToggleStatus,
			String mDelayTime, String mNumber) {

		// The first parameter is stored under the type key, and every caller passes mTemplateType
		// into it. A JSONException from put is only logged, which leaves a partial object.
		StartApplication mStartApplication = new StartApplication();

		JSONObject mJsonObject = new JSONObject();

		try {

			mJsonObject.put(mStartApplication.toggleStatus, mToggleStatus);
			mJsonObject.put(mStartApplication.type, mSendType);
			mJsonObject.put(mStartApplication.delayTime, mDelayTime);
			mJsonObject.put(mStartApplication.numberValue, mNumber);

		} catch (JSONException e) {

			Log.e("JSONException", e.getMessage());
		}

		return mJsonObject.toString();

	}

	// CALLBACK RETURN

	@Override
	public void callbackReturn(String response) {

		// Replies are handled only while API_TYPE equals API_SEND_STATUS; both are 1, and every
		// sending path sets it.
		if (API_TYPE == API_SEND_STATUS) {

			sendResponse(response);

		}

	}

	// SEND RESPONSE

	private void sendResponse(String response) {

		// Expects mProgressDialog to be open; sendStatus opens it on every SMS and WAP/WPS path
		// that reaches here.
		mProgressDialog.dismiss();

		JSONObject mMainObject;

		StartApplication mStartApplication = new StartApplication();
		try {

			mMainObject = new JSONObject(response);
			int code = mMainObject.getInt(mStartApplication.code);
			String message = mMainObject.getString(mStartApplication.message);

			// Code 200 commits the sent value. Any other code, or a reply that does not parse,
			// rolls the widgets back through changePrevStatus and shows the message.
			if (code == 200) {

				// toggle sms

				if (mSendType.equals("1")) {

					if (mToggleState.equals("1")) {

						SendSms.sendToastSms(getActivity(),mMenuItem + getActivity().getString(R.string.on_sms_sent));
					} else if (mToggleState.equals("0")) {

						SendSms.sendToastSms(getActivity(),mMenuItem + getActivity().getString(R.string.off_sms_sent));

					}

				}

				// delay or number sms
				else {

					// Setting 121 shows the sent text without the menu item name; 100 and every
					// other id prefix it.
					if (mMenuSettingId == 121) {

						SendSms.sendToastSms(getActivity(),getActivity().getString(R.string.juz_sms_sent));
					}

					else if (mMenuSettingId == 100) {

						SendSms.sendToastSms(getActivity(),mMenuItem + getActivity().getString(R.string.juz_sms_sent));

					} else {

						SendSms.sendToastSms(getActivity(),mMenuItem + getActivity().getString(R.string.juz_sms_sent));
					}

				}

				// update prev values

				if (mSendType.equals("1")) {

					// Promotes the pending value to the confirmed one, then repeats the merge so
					// the saved JSON carries the new value alongside the other confirmed ones.
					mToggleState = mChangeState;
					mDefaultToggleState = mChangeState;

				} else {

					mPrevTime = mCurrentTime;

					if (mSendType.equals("3")) {

						mPrevNumber = mNumber;
					}

				}

				switch (mSendType) {

					case "1":

						mCurrentTime = mPrevTime;
						mNumber = mPrevNumber;

						break;

					case "2":

						mNumber = mPrevNumber;
						mToggleState = mDefaultToggleState;
						break;

					case "3":

						mCurrentTime = mPrevTime;
						mToggleState = mDefaultToggleState;
						break;

				}

				mSendData = getSendData(mTemplateType, mToggleState,
						mCurrentTime, mNumber);
				isInternetPresent = mConnectionDetector
						.isConnectingToInternet();

				// The merged state is saved with mSync only when online. Offline, the database
				// already received it with mNotSync before this reply was produced.
				if (isInternetPresent) {

					DataBaseHelper.updateSetting(getActivity(), mUserID,
							mControllerID, mReferenceId,
							String.valueOf(mMenuSettingId), mSendData,
							mReceivedData, mSmsFormat, mSync);
				}

			} else if (code == 502) {

				changePrevStatus();

				new AlertDialogView(getActivity(),getString(R.string.warning), message).show();

			} else {

				changePrevStatus();

				new AlertDialogView(getActivity(),getString(R.string.warning), message).show();
			}

		} catch (JSONException e) {

			changePrevStatus();

			new AlertDialogView(getActivity(), getString(R.string.warning),e.getMessage()).show();
		}
	}

	// CHAGE PREV STATUS

	private void changePrevStatus() {

		// Toggle sends restore the widget to mDefaultToggleState. Time and number sends both
		// restore the three time fields from mPrevTime, while etNum keeps its text.
		if (mSendType.equals("1")) {

			mChangeState = mDefaultToggleState;

			if (mChangeState.equals("1")) {

				ivToggleBtn.setChecked(true);
			} else if (mChangeState.equals("0")) {

				ivToggleBtn.setChecked(false);
			}

		} else {

			mCurrentTime = mPrevTime;

			if (!mCurrentTime.equals("")) {

				String mSeparated[] = mCurrentTime.split(":");

				etHH.setText(mSeparated[0]);
				etMM.setText(mSeparated[1]);
				etSS.setText(mSeparated[2]);
			}
		}

	}

	// SEND DATA ASYNC TASK

	private class SendSocketData extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {

			// Runs off the UI thread; the reply string from WifiSocket goes to onPostExecute.
			String response = WifiSocket.getSocketReceive(getActivity(),mSendSocketData);

			return response;
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);

			JSONObject mJsonObject;

			StartApplication mStartApplication = new StartApplication();
			try {

				mJsonObject = new JSONObject(result);

				int code = mJsonObject.getInt(mStartApplication.code);

				// On success, the socket reply's message becomes mReceivedData, which the server
				// or local update then stores with the send data.
				if (code == 200) {

					String mResult = mJsonObject.getString(mStartApplication.message);

					mReceivedData = mResult;

					Log.i("AFTER RESPONSE", "\n" + mResult);

					isInternetPresent = mConnectionDetector.isConnectingToInternet();

					if (isInternetPresent) {

						// The progress dialog stays open here; sendResponse dismisses it after the
						// server reply.
						new SendStatus().execute();

					} else {

						switch (mSendType) {

							case "1":

								mCurrentTime = mPrevTime;
								mNumber = mPrevNumber;

								break;

							case "2":

								mNumber = mPrevNumber;
								mToggleState = mDefaultToggleState;
								break;

							case "3":

								mCurrentTime = mPrevTime;
								mToggleState = mDefaultToggleState;
								break;

						}

						mSendData = getSendData(mTemplateType, mToggleState,
								mCurrentTime, mNumber);

						String mResultJson = DataBaseHelper.updateSetting(
								getActivity(), mUserID, mControllerID,
								mReferenceId, String.valueOf(mMenuSettingId),
								mSendData, mReceivedData, mSmsFormat, mNotSync);

						API_TYPE = API_SEND_STATUS;

						callbackReturn(mResultJson);

					}

				} else {

					// Failures here dismiss the dialog and show a warning without rolling back the
					// widgets, unlike sendResponse.
					mProgressDialog.dismiss();

					String message = mJsonObject
							.getString(mStartApplication.message);

					new AlertDialogView(getActivity(),
							getString(R.string.warning), message).show();

				}

			} catch (JSONException e) {

				mProgressDialog.dismiss();

				new AlertDialogView(getActivity(),
						getString(R.string.warning), e.getMessage()).show();

			}

		}

	}

	// ASYNC TASK

	private class SendStatus extends AsyncTask<String, Void, Void> {
		JSONObject jsonObject = new JSONObject();

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

			// onPreExecute runs on the UI thread before doInBackground, so the merged fields are
			// ready when the send data is built.
			API_TYPE = API_SEND_STATUS;

			switch (mSendType) {

				case "1":

					mCurrentTime = mPrevTime;
					mNumber = mPrevNumber;

					break;

				case "2":

					mNumber = mPrevNumber;
					mToggleState = mDefaultToggleState;
					break;

				case "3":

					mCurrentTime = mPrevTime;
					mToggleState = mDefaultToggleState;
					break;

			}

		}

		@Override
		protected Void doInBackground(String... params) {

			// The server call also receives mSendSocketData, the command text itself. No result is
			// read here; the fragment registered itself as the connector's callback in
			// getObjectCreation.
			mSendData = getSendData(mTemplateType, mToggleState, mCurrentTime,
					mNumber);

			mServiceConnector.updateSetting(mUserID, mShareUserID,
					mControllerID, mReferenceId, String.valueOf(mMenuSettingId),
					mSendData, mReceivedData, mOperationMode,
					mSendSocketData);
			return null;

		}

	}

}
