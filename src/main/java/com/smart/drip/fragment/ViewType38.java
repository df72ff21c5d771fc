/*
 * Shows a screen for one controller setting: an on/off toggle and an hours/minutes time, both
 * first filled from the JSON passed in the "data" argument. The toggle is sent with Send and the
 * time with the send-hours image, and both go through sendStatus. The operation mode read from
 * preferences picks the path. Voice-call mode hands off to CommonMethods. SMS mode sends through
 * SendStatus when online, or else saves to the local database flagged as not synced. WAP/WPS mode
 * first sends over SendSocketData. Each outcome goes through callbackReturn and sendResponse,
 * which commit the new state or roll the UI back.
 */
package com.smart.drip.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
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

public class ViewType38 extends Fragment implements View.OnClickListener, ServiceConnector.ServiceCallBack {

	EditText etHH, etMM;
	ToggleButton ivToggleBtn;
	Button btnSend, btnCancel;
	ImageView ivSendHours;

	/**
	 * Created in onResume and stopped in onPause, so it only exists while the fragment is in the
	 * foreground.
	 */
	SendSms smsObject;

	// DECLARATION
	InputMethodManager mInputMethodManager;
	StartApplication mStartApplication;
	ServiceConnector mServiceConnector;
	ProgressDialog mProgressDialog;

	/**
	 * callbackReturn only handles results while API_TYPE equals this value, and every request path
	 * sets it before a result arrives.
	 */
	final public int API_SEND_STATUS = 1;
	public int API_TYPE = API_SEND_STATUS;
	Boolean isInternetPresent = false;
	ConnectionDetector mConnectionDetector;
	CommonMethods mCommonMethods;
	String mControllerSimNumber = "";

	/**
	 * mSendData holds the JSON built by getSendData (toggle state, type, time), and mReceivedData
	 * holds the last device reply. Both go to the database and to the web service together with
	 * mSmsFormat.
	 */
	String mMenuItem = "", mReferenceId = "", mTemplateJson = "",
			mTemplateType = "", mSmsFormat = "", mSendData = "", mData = "",
			mSendType = "", mReceivedData = "";
	String mUserID = "", mShareUserID = "", mControllerID = "";
	int mMenuSettingId = 0;

	/**
	 * mSmsOn, mSmsOff and mSmsTime are command prefixes read from the sms format JSON. mTime is
	 * the full time command built from mSmsTime and the chosen digits.
	 */
	String mTime = "", mSmsOn = "", mSmsOff = "", mSmsTime = "";

	/**
	 * mDefaultToggleState is the last confirmed state, mChangeState is what the toggle currently
	 * shows, and mToggleState is the value used when building a send. sendResponse promotes
	 * mChangeState to the confirmed state only after a 200 response.
	 */
	String mToggleState = "0", mDefaultToggleState = "0", mChangeState = "0";
	/**
	 * mPrevTime is the last confirmed "HH:MM" and mCurrentTime is the value being sent.
	 * changePrevStatus copies mPrevTime back when a send fails.
	 */
	String mPrevTime = "", mCurrentTime = "", mOperationMode = "";
	String mSendSocketData = "";

	/**
	 * Bounds and working value for the number picker dialog. showNumberPicker resets mMaximum to
	 * 23 or 59 on every call, and the picker listener updates mCurrentNumber as the wheel moves.
	 */
	int mMaximum = 59, mMinimum = 0, mCurrentNumber;
	String mNumber = "", mPrevNumber = "";
	/**
	 * Sync flags passed to DataBaseHelper.updateSetting: mSync after the server has the data,
	 * mNotSync when it is saved offline only.
	 */
	int mSync = 0, mNotSync = 1;

	@Override
	public void onResume() {
		smsObject = new SendSms(getActivity());
		super.onResume();
	}

	@Override
	public void onPause() {
		smsObject.stopSms(getActivity());
		super.onPause();
	}

	/**
	 * Order matters here: widgets must be bound before getIntentValues, because getViewData writes
	 * the saved time and toggle state straight into them.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the layout's root layout params are not resolved against
		// the container.
		View view = inflater.inflate(R.layout.view_type38, null);
		getWidgetConfiguration(view);
		getObjectCreation();
		getIntentValues();
		return view;
	}

	private void getWidgetConfiguration(View view) {
		etHH = (EditText) view.findViewById(R.id.et_hh);
		etMM = (EditText) view.findViewById(R.id.et_mm);
		ivToggleBtn = (ToggleButton) view.findViewById(R.id.tg_toggle_type24);
		btnSend = (Button) view.findViewById(R.id.btn_send_type24_1);
		btnCancel = (Button) view.findViewById(R.id.btn_cancel_type24);
		ivSendHours = (ImageView) view.findViewById(R.id.img_send_hours);

		// Event Listener
		ivSendHours.setOnClickListener(this);
		ivToggleBtn.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		etHH.setOnClickListener(this);
		etMM.setOnClickListener(this);
	}

	/**
	 * Registers this fragment as the connector's callback, so results from the connector are
	 * routed to callbackReturn.
	 */
	private void getObjectCreation() {
		mServiceConnector = new ServiceConnector();
		mServiceConnector.registerCallback(this);
		mConnectionDetector = new ConnectionDetector(getActivity());
		mCommonMethods = new CommonMethods();
		mStartApplication = new StartApplication();
		mInputMethodManager = (InputMethodManager) getActivity().getSystemService(
				Activity.INPUT_METHOD_SERVICE);
	}

	/**
	 * Controller identity and operation mode come from stored preferences, with "0", "" or "SMS"
	 * used when a key is absent. Any failure reading or parsing the argument is only logged,
	 * leaving the screen empty.
	 */
	private void getIntentValues() {
		mUserID = PreferenceConnector.readString(getActivity(),
				"user_id", "0");
		mShareUserID = PreferenceConnector.readString(getActivity(),
				"shareUserId", "0");
		mControllerID = PreferenceConnector.readString(getActivity(),
				"controllerId", "0");
		mControllerSimNumber = PreferenceConnector.readString(getActivity(),
				"controllerSimNumber", "");
		mOperationMode = PreferenceConnector.readString(getActivity(),
				"operationMode", "SMS");
		try {
			mData = getArguments().getString("data");
			getViewData(mData);
		} catch (Exception e) {
			Log.i("Exception", e.getMessage());
		}
	}

	/**
	 * Every key read with getString/getInt is required: a missing key throws JSONException, which
	 * skips every later step, including the toggle and time setup.
	 */
	private void getViewData(String data) {
		try {
			JSONObject object = new JSONObject(data);
			mReferenceId = object.getString(mStartApplication.referenceId);
			mMenuItem = object.getString(mStartApplication.menuItem);
			mMenuSettingId = object.getInt(mStartApplication.menuSettingId);
			mTemplateJson = object.getString(mStartApplication.templateJson);
			mSmsFormat = object.getString(mStartApplication.smsFormat);
			mReceivedData = object.getString(mStartApplication.receivedData);
			mTemplateType = object.getString(mStartApplication.templateType);
			mSendData = object.getString(mStartApplication.sendData);

			// The three command prefixes are looked up by fixed keys in the sms format JSON.
			JSONObject smsObject = new JSONObject(mSmsFormat);
			mSmsOn = smsObject.getString("GH031");
			mSmsOff = smsObject.getString("GH032");
			mSmsTime = smsObject.getString("GH033");

			// An empty sendData means nothing was saved before, so the toggle stays off and the
			// time fields stay blank.
			if (!mSendData.equals("")) {
				JSONObject sendDataObject = new JSONObject(mSendData);
				mDefaultToggleState = sendDataObject
						.getString(mStartApplication.foggerCyclicRestartStatus);
				mChangeState = mDefaultToggleState;
				mToggleState = mDefaultToggleState;
				mPrevTime = sendDataObject
						.getString(mStartApplication.timeValue);

				if (!mPrevTime.equals("")) {
					// The saved time is expected as "HH:MM". For example, "06:30" fills etHH with
					// "06" and etMM with "30". A value without a colon would make split[1] throw.
					String[] split = mPrevTime.split(":");
					etHH.setText(split[0]);
					etMM.setText(split[1]);
				}

				// Only "1" and "0" change the toggle; any other stored value leaves it as the
				// layout set it.
				if (mToggleState.equals("1")) {
					ivToggleBtn.setChecked(true);
				} else if (mToggleState.equals("0")) {
					ivToggleBtn.setChecked(false);
				}
			}

			// When online, the received setting is written back to the database marked as synced.
			isInternetPresent = mConnectionDetector.isConnectingToInternet();
			if (isInternetPresent) {
				DataBaseHelper.updateSetting(getActivity(), mUserID,
						mControllerID, mReferenceId,
						String.valueOf(mMenuSettingId), mSendData,
						mReceivedData, mSmsFormat, mSync);
			}

		} catch (JSONException e) {
			Log.e("JSONException", e.getMessage());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tg_toggle_type24:
			if (mInputMethodManager.isAcceptingText()) {
				mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),
						0);
			}
			// The toggle only records the pending state in mChangeState. Nothing is sent until
			// Send is pressed, which copies it into mToggleState.
			boolean on = ((ToggleButton) v).isChecked();
			if (on) {
				ivToggleBtn.setChecked(true);
				mChangeState = "1";
				System.out.println("mChangeState(on)" + mChangeState);
			} else {
				ivToggleBtn.setChecked(false);
				mChangeState = "0";
				System.out.println("mChangeState(off)" + mChangeState);
			}
			break;

		case R.id.img_send_hours:
			if (mInputMethodManager.isAcceptingText()) {
				mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),
						0);
			}
			// Sending is refused when both fields are empty or both are "00", since that would be
			// a zero duration. If only one field is empty it is padded: blank hours with minutes
			// "15" become "00:15".
			if (etHH.getText().toString().trim().equals("")
					&& etMM.getText().toString().trim().equals("")) {
				new AlertDialogView(getActivity(), getString(R.string.warning),
						getString(R.string.smsEmpty)).show();
			} else if (etHH.getText().toString().trim().equals("00")
					&& etMM.getText().toString().trim().equals("00")) {
				new AlertDialogView(getActivity(), getString(R.string.warning),
						getString(R.string.smsEmpty)).show();
			} else {
				if (etHH.getText().toString().trim().equals("")) {
					etHH.setText("00");
				}
				if (etMM.getText().toString().trim().equals("")) {
					etMM.setText("00");
				}
				mCurrentTime = etHH.getText().toString().trim() + ":"
						+ etMM.getText().toString().trim();

				// The command is the time prefix, a comma, the four digits, and a trailing comma.
				// Hours "02" and minutes "30" give the prefix followed by ",0230,".
				mTime = mSmsTime + "," + etHH.getText().toString()
						+ etMM.getText().toString() + ",";

				// Send type "2" marks a time send, and "1" (set by the Send button) marks a toggle
				// send. sendStatus, sendResponse and changePrevStatus all branch on this value.
				mSendType = "2";

				sendStatus();
			}
			break;

		case R.id.et_hh:
			showNumberPicker("Hours", etHH.getText().toString().trim(), etHH);
			break;
		case R.id.et_mm:
			showNumberPicker("Minutes", etMM.getText().toString().trim(), etMM);
			break;

		case R.id.btn_send_type24_1:
			if (mInputMethodManager.isAcceptingText()) {
				mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),
						0);
			}
			mToggleState = mChangeState;
			mSendType = "1";
			sendStatus();
			break;

		case R.id.btn_cancel_type24:
			if (mInputMethodManager.isAcceptingText()) {
				mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),
						0);
			}
			getActivity().finish();
			break;

		}
	}

	/**
	 * Opens a dialog with a number wheel for hours (0–23) or minutes (0–59), starting at the
	 * field's current value or 0 when the field is empty. Save writes the chosen value back as two
	 * digits.
	 */
	public void showNumberPicker(String mTittle, String currentText, EditText editText) {

		if (!currentText.equals("")) {
			mCurrentNumber = Integer.valueOf(currentText);
		} else {
			mCurrentNumber = 0;
		}
		if (mTittle.equals("Hours")) {
			mMaximum = 23;
		} else {
			mMaximum = 59;
		}
		final EditText mEditText = editText;
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.setContentView(R.layout.dialog_number_picker);

		Button btnPopupSave = (Button) dialog.findViewById(R.id.btn_popup_save);
		Button btnPopupCancel = (Button) dialog
				.findViewById(R.id.btn_popup_cancel);

		TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_popup_header);
		tvTitle.setText(mTittle);

		NumberPicker numberPicker = (NumberPicker) dialog
				.findViewById(R.id.number_picker);

		numberPicker.setMaxValue(mMaximum);
		numberPicker.setMinValue(mMinimum);
		numberPicker.setValue(Integer.valueOf(mCurrentNumber));

		numberPicker
				.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
					@Override
					public void onValueChange(NumberPicker numberPicker,
							int oldVal, int newVal) {
						mCurrentNumber = newVal;
					}
				});
		btnPopupSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A single-digit pick is padded with a leading zero: choosing 5 first writes "5",
				// which has length 1, so it is rewritten as "05".
				mEditText.setText(mCurrentNumber + "");
				if (mEditText.length() == 1) {
					mEditText.setText("0" + mCurrentNumber);
				}
				dialog.dismiss();

				// The field is set again through etHH or etMM using the title, which matches
				// mEditText for the two calls made in onClick.
				if (mTittle.equals("Hours")) {
					String hour = mEditText.getText().toString().trim();
					etHH.setText(hour);
				} else if (mTittle.equals("Minutes")) {
					String min = mEditText.getText().toString().trim();
					etMM.setText(min);
				}
			}
		});
		btnPopupCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Picks the payload first: a toggle send uses the on or off prefix for mToggleState, and a
	 * time send uses mTime. The payload is then routed by operation mode. An unrecognised mode
	 * does nothing and shows no progress dialog.
	 */
	private void sendStatus() {
		if (mSendType.equals("1")) {
			if (mToggleState.equals("1")) {
				mSendSocketData = mSmsOn;
			} else if (mToggleState.equals("0")) {
				mSendSocketData = mSmsOff;
			}
		} else {
			mSendSocketData = mTime;
		}

		if (mOperationMode.equals(getString(R.string.voicecall))) {
			mCommonMethods.voiceCallOperationMode(getActivity(),
					mControllerSimNumber);
		} else if (mOperationMode.equals(getActivity().getString(
				R.string.sms))) {
			// The progress dialog shown here is dismissed in sendResponse on every SMS and socket
			// result path.
			mProgressDialog = ProgressUtil.showDialog(getActivity(),
					getString(R.string.loading_message));
			isInternetPresent = mConnectionDetector.isConnectingToInternet();
			if (isInternetPresent) {
				new SendStatus().execute();
			} else {
				// Offline SMS path. Each field not being sent is reset to its last confirmed
				// value, so the saved JSON changes only the sent field. A time send keeps the
				// confirmed toggle state, and a toggle send keeps the confirmed time.
				String switchConstant = mSendType;
				switch (switchConstant) {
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

				default:
					break;
				}
				mSendData = getSendData(mTemplateType, mToggleState,
						mCurrentTime);
				// The database result is fed through callbackReturn as if it were a server reply,
				// so sendResponse must be able to parse it as JSON with code and message.
				String responseValue = DataBaseHelper.updateSetting(
						getActivity(), mUserID, mControllerID, mReferenceId,
						String.valueOf(mMenuSettingId), mSendData,
						mReceivedData, mSmsFormat, mNotSync);
				API_TYPE = API_SEND_STATUS;
				callbackReturn(responseValue);
			}
		} else if (mOperationMode.equals(getActivity().getString(
				R.string.wap))
				|| mOperationMode.equals(getActivity().getString(
						R.string.wps))) {
			isInternetPresent = mConnectionDetector.isConnectingToInternet();
			mProgressDialog = ProgressUtil.showDialog(getActivity(),
					getString(R.string.loading_message));
			new SendSocketData().execute();
		}

	}

	/**
	 * Builds the stored setting JSON from three fields: toggle state, template type and time. A
	 * local StartApplication supplies the key names.
	 */
	private String getSendData(String templateType, String toggleState,
			String currentTime) {
		StartApplication mStartApplication = new StartApplication();
		JSONObject object = new JSONObject();
		try {

			object.put(mStartApplication.foggerCyclicRestartStatus,
					toggleState);
			object.put(mStartApplication.type, templateType);
			object.put(mStartApplication.timeValue, currentTime);

		} catch (JSONException e) {
			Log.e("JSONException", e.getMessage());
		}
		return object.toString();

	}

	@Override
	public void callbackReturn(String returnValue) {
		if (API_TYPE == API_SEND_STATUS) {
			sendResponse(returnValue);
		}
	}

	/**
	 * A 200 code shows a toast for the kind of send and commits the new state. Any other code, or
	 * an unparseable reply, restores the previous toggle or time through changePrevStatus and
	 * shows the message in a warning dialog.
	 */
	private void sendResponse(String returnValue) {
		mProgressDialog.dismiss();
		StartApplication mStartApplication = new StartApplication();
		try {
			JSONObject object = new JSONObject(returnValue);
			int responseCode = object.getInt(mStartApplication.code);
			String responseMessage = object
					.getString(mStartApplication.message);
			if (responseCode == 200) {

				if (mSendType.equals("1")) {
					if (mToggleState.equals("1")) {
						SendSms.sendToastSms(getActivity(), mMenuItem
								+ getActivity().getString(R.string.on_sms_sent));
					} else if (mToggleState.equals("0")) {
						SendSms.sendToastSms(getActivity(), mMenuItem
								+ getActivity().getString(R.string.off_sms_sent));
					}
				} else {
					SendSms.sendToastSms(getActivity(), mMenuItem
							+ getActivity().getString(R.string.juz_sms_sent));
				}

				// Commit step: a toggle send makes the pending state the confirmed one, and a time
				// send makes the sent time the confirmed one. This must run before the reset
				// below, or the reset would restore the old values.
				if (mSendType.equals("1")) {
					mToggleState = mChangeState;
					mDefaultToggleState = mChangeState;
				} else {
					mPrevTime = mCurrentTime;
				}
				String switchConstant = mSendType;
				switch (switchConstant) {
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

				default:
					break;
				}

				// The stored JSON is rebuilt from the confirmed state and saved as synced, but
				// only when online. The offline path has already saved it as not synced.
				mSendData = getSendData(mTemplateType, mToggleState,
						mCurrentTime);

				isInternetPresent = mConnectionDetector
						.isConnectingToInternet();
				if (isInternetPresent) {
					DataBaseHelper.updateSetting(getActivity(), mUserID,
							mControllerID, mReferenceId,
							String.valueOf(mMenuSettingId), mSendData,
							mReceivedData, mSmsFormat, mSync);
				}

			} else if (responseCode == 502) {
				changePrevStatus();
				new AlertDialogView(getActivity(),
						getString(R.string.warning), responseMessage).show();
			} else {
				changePrevStatus();
				new AlertDialogView(getActivity(),
						getString(R.string.warning), responseMessage).show();
			}

		} catch (JSONException e) {
			changePrevStatus();
			new AlertDialogView(getActivity(), getString(R.string.warning),
					e.getMessage()).show();
		}
	}

	/**
	 * Rolls the UI back after a failed send. A toggle send resets the toggle to the confirmed
	 * state. A time send rewrites the fields from mPrevTime, split as "HH:MM".
	 */
	private void changePrevStatus() {
		if (mSendType.equals("1")) {
			mChangeState = mDefaultToggleState;
			if (mChangeState.equals("1")) {
				ivToggleBtn.setChecked(true);
			} else if (mChangeState.equals("0")) {
				ivToggleBtn.setChecked(false);
			}
		} else {
			mCurrentTime = mPrevTime;
			// no previously saved time to restore
			if (!mCurrentTime.equals("")) {
				String[] split = mCurrentTime.split(":");
				etHH.setText(split[0]);
				etMM.setText(split[1]);
			}
		}

	}

	/**
	 * Sends the command over the device socket off the UI thread. A reply with code 200 stores the
	 * device message in mReceivedData, then either syncs it to the server or saves it locally as
	 * not synced.
	 */
	private class SendSocketData extends AsyncTask<String, Void, String> {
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
				int responseCode = object.getInt(mStartApplication.code);
				if (responseCode == 200) {
					String responseMessage = object
							.getString(mStartApplication.message);
					mReceivedData = responseMessage;
					Log.i("AFTER RESPONSE", "\n" + responseMessage);
					isInternetPresent = mConnectionDetector
							.isConnectingToInternet();
					if (isInternetPresent) {
						new SendStatus().execute();
					} else {
						String switchConstant = mSendType;
						int switchCaseValue = -1;
						switch (switchConstant) {
						case "1":
							switchCaseValue = 0;
							break;
						case "2":
							switchCaseValue = 1;
							break;
						case "3":
							switchCaseValue = 2;

						default:
							break;
						}
						switch (switchCaseValue) {
						case 0:
							mCurrentTime = mPrevTime;
							mNumber = mPrevNumber;
							break;
						case 1:
							mNumber = mPrevNumber;
							mToggleState = mDefaultToggleState;
							break;
						case 2:
							mCurrentTime = mPrevTime;
							mToggleState = mDefaultToggleState;
							break;

						default:
							break;
						}

						// The dialog is replaced here because callbackReturn leads to
						// sendResponse, which dismisses mProgressDialog again. Without a fresh
						// dialog that call would act on one already dismissed.
						mProgressDialog.dismiss();
						mProgressDialog = ProgressUtil.showDialog(getActivity(),
								getString(R.string.loading_message));

						mSendData = getSendData(mTemplateType, mToggleState,
								mCurrentTime);
						String responseValue = DataBaseHelper.updateSetting(
								getActivity(), mUserID, mControllerID,
								mReferenceId, String.valueOf(mMenuSettingId),
								mSendData, mReceivedData, mSmsFormat, mNotSync);
						API_TYPE = API_SEND_STATUS;
						callbackReturn(responseValue);

					}
				} else {
					// A non-200 socket reply dismisses the dialog and restores the previous values
					// before the warning. A JSON error only dismisses the dialog and shows the
					// warning, leaving the fields as edited.
					mProgressDialog.dismiss();
					changePrevStatus();
					String responseMessage = object
							.getString(mStartApplication.message);
					new AlertDialogView(getActivity(),
							getString(R.string.warning), responseMessage)
							.show();
				}

			} catch (JSONException e) {
				mProgressDialog.dismiss();
				new AlertDialogView(getActivity(),
						getString(R.string.warning), e.getMessage()).show();
			}
		}

	}

	/**
	 * Syncs the setting to the web service. onPreExecute resets the fields not being sent on the
	 * UI thread. doInBackground then builds the JSON and passes it, with the command payload, to
	 * the connector's updateSetting.
	 */
	private class SendStatus extends AsyncTask<String, Void, Void> {
		JSONObject object = new JSONObject();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Set before the request so a reply routed to callbackReturn reaches sendResponse.
			API_TYPE = API_SEND_STATUS;
			String switchConstant = mSendType;
			int switchCaseValue = -1;
			switch (switchConstant) {
			case "1":
				switchCaseValue = 0;
				break;
			case "2":
				switchCaseValue = 1;
				break;
			case "3":
				switchCaseValue = 2;

			default:
				break;
			}
			switch (switchCaseValue) {
			case 0:
				mCurrentTime = mPrevTime;
				mNumber = mPrevNumber;
				break;
			case 1:
				mNumber = mPrevNumber;
				mToggleState = mDefaultToggleState;
				break;
			case 2:
				mCurrentTime = mPrevTime;
				mToggleState = mDefaultToggleState;
				break;

			default:
				break;
			}
		}

		@Override
		protected Void doInBackground(String... params) {
			// This runs on a background thread and reads fields that the UI thread also changes,
			// so these values must not be changed while a send is in flight.
			mSendData = getSendData(mTemplateType, mToggleState, mCurrentTime);
			mServiceConnector.updateSetting(mUserID, mShareUserID,
					mControllerID, mReferenceId,
					String.valueOf(mMenuSettingId), mSendData, mReceivedData,
					mOperationMode, mSendSocketData);
			return null;
		}
	}
}
