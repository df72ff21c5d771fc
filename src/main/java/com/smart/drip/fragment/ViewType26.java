/*
 * Shows a timer screen with a duration in hours, minutes and seconds and an on/off toggle, and
 * lets the user send either one for one controller setting. On creation it reads the user and
 * controller IDs from preferences, parses the setting JSON passed in the fragment's "data"
 * argument, and fills the fields and toggle from its saved values. A send goes to the web service
 * through SendStatus when online, or is saved to the local database as not synced when offline.
 * Both paths end in callbackReturn, which commits the new value on code 200 or rolls the screen
 * back to the last committed one.
 */
package com.smart.drip.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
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
import android.widget.TextView;
import android.widget.ToggleButton;

import com.shawnlin.numberpicker.NumberPicker;
import com.smart.drip.R;
import com.smart.drip.database.DataBaseHelper;
import com.smart.drip.dialog.AlertDialogView;
import com.smart.drip.methods.CommonMethods;
import com.smart.drip.methods.ProgressUtil;
import com.smart.drip.support.ConnectionDetector;
import com.smart.drip.support.PreferenceConnector;
import com.smart.drip.webservice.ServiceConnector;
import com.smart.drip.webservice.StartApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment registers itself with ServiceConnector so the connector can report back through
 * callbackReturn. Committed values live in mDefaultToggleState and mPrevTime, while pending edits
 * live in mChangeState and the EditTexts.
 */
public class ViewType26 extends Fragment implements View.OnClickListener, ServiceConnector.ServiceCallBack {
	InputMethodManager mInputMethodManager;

	EditText etHH, etMM, etSS;
	ToggleButton ivToggleBtn;
	Button btnSend, btnCancel, ivSend;

	CommonMethods mCommonMethods;
	ConnectionDetector mConnectionDetector;
	Boolean isInternetPresent = false;
	ProgressDialog mProgressDialog;

	ServiceConnector mServiceConnector;
	StartApplication mStartApplication;

	String mControllerSimNumber = "";

	/**
	 * mSync (0) and mNotSync (1) are passed as the last argument of DataBaseHelper.updateSetting
	 * to mark whether the stored setting already reached the server; mMinimum and mMaximum bound
	 * the number picker.
	 */
	int mCurrentNumber, mMaximum = 59, mMinimum = 0, mSync = 0, mNotSync = 1;

	String mMenuItem = "", mReferenceId = "", mTemplateJson = "",mTemplateType = "", mSmsFormat = "", mSendData = "", mData = "",
			mSendType = "", mReceivedData = "", mUserID = "", mShareUserID = "", mControllerID = "";

	int mMenuSettingId = 0;

	/**
	 * mChangeState tracks the toggle as the user flips it, mToggleState is what gets sent, and
	 * mDefaultToggleState is the last committed value used for rollback; mPrevTime plays that
	 * committed role for the time.
	 */
	String mSmsOn = "", mSmsOff = "", mSmsState = "",mToggleState = "0", mDefaultToggleState = "0",
			mChangeState = "0", mPrevTime = "", mCurrentTime = "", mOperationMode = "", mSendSocketData = "";

	/**
	 * Only this one request type exists, so callbackReturn routes every response to sendResponse.
	 */
	public final int API_SEND_STATUS = 1;
	public int API_TYPE = API_SEND_STATUS;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_type26, null);

		// The order matters: getViewData writes into the widgets and uses mStartApplication and
		// mConnectionDetector, so both earlier calls must run first.
		getWidgetConfiguration(view);
		getObjectCreation();
		getIntentValues();

		return view;
	}


	/**
	 * Get Widget Configuration
	 * 
	 * @param view
	 */
	private void getWidgetConfiguration(View view) {

		etHH = (EditText) view.findViewById(R.id.et_hh);
		etMM = (EditText) view.findViewById(R.id.et_mm);
		etSS = (EditText) view.findViewById(R.id.et_ss);

		ivToggleBtn = (ToggleButton) view.findViewById(R.id.img_toggle_type1);
		ivSend = (Button) view.findViewById(R.id.img_send_type1);
		btnSend = (Button) view.findViewById(R.id.btn_send_type1);
		btnCancel = (Button) view.findViewById(R.id.btn_cancel_type1);

		ivToggleBtn.setOnClickListener(this);
		ivSend.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		etHH.setOnClickListener(this);
		etMM.setOnClickListener(this);
		etSS.setOnClickListener(this);
	}

	/**
	 * Get Object Creation
	 */
	private void getObjectCreation() {
		mServiceConnector = new ServiceConnector();
		mServiceConnector.registerCallback(this);

		mConnectionDetector = new ConnectionDetector(getActivity());
		mCommonMethods = new CommonMethods();
		mStartApplication = new StartApplication();

		mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	/**
	 * Get Intent Values
	 */
	private void getIntentValues() {

		mUserID = PreferenceConnector.readString(getActivity(), "user_id", "0");
		mShareUserID = PreferenceConnector.readString(getActivity(), "shareUserId", "0");
		mControllerID = PreferenceConnector.readString(getActivity(), "controllerId", "0");
		mControllerSimNumber = PreferenceConnector.readString(getActivity(), "controllerSimNumber", "");
		mOperationMode = PreferenceConnector.readString(getActivity(), "operationMode", "SMS");
		
		// Any failure while reading or parsing the arguments, such as a missing "data" entry, is
		// caught here and leaves the form empty.
		try {
			mData = getArguments().getString("data");

			getViewData(mData);
		} catch (Exception e) {
			Log.i("Exception", e.getMessage());
		}
	}

	/**
	 * Get View Data
	 * 
	 * @param data
	 */
	private void getViewData(String data) {
		
		try {
			JSONObject jsonObject = new JSONObject(data);
			
			mReferenceId = jsonObject.getString(mStartApplication.referenceId);
			mMenuItem = jsonObject.getString(mStartApplication.menuItem);
			mMenuSettingId = jsonObject.getInt(mStartApplication.menuSettingId);
			mTemplateJson = jsonObject.getString(mStartApplication.templateJson);
			mSmsFormat = jsonObject.getString(mStartApplication.smsFormat);
			mReceivedData = jsonObject.getString(mStartApplication.receivedData);
			mTemplateType = jsonObject.getString(mStartApplication.templateType);
			mSendData = jsonObject.getString(mStartApplication.sendData);

			// Parsed only to make sure the SMS format is valid JSON
			new JSONObject(mSmsFormat);
			
			// With no saved send data the fields stay empty and the toggle state stays at its "0"
			// default.
			if (!mSendData.equals("")) {

				JSONObject jsonObjectSendData = new JSONObject(mSendData);
				mDefaultToggleState = jsonObjectSendData.getString(mStartApplication.toggleStatus);
				mChangeState = mDefaultToggleState;
				mToggleState = mDefaultToggleState;
				mPrevTime = jsonObjectSendData.getString(mStartApplication.delayTime);
				
				if (!mPrevTime.equals("")) {
					// The saved time is expected as three colon-separated parts, e.g. "01:30:00"
					// fills HH "01", MM "30" and SS "00".
					String[] mPrevTimeData = mPrevTime.split(":");
					
					etHH.setText(mPrevTimeData[0]);
					etMM.setText(mPrevTimeData[1]);
					etSS.setText(mPrevTimeData[2]);
				}
				
				if (mToggleState.equals("1"))
					ivToggleBtn.setChecked(true);
				else if (mToggleState.equals("0"))
					ivToggleBtn.setChecked(false);
			}

			// When online, the received setting is written to the local database flagged as synced
			// (mSync = 0).
			isInternetPresent = mConnectionDetector.isConnectingToInternet();
			
			if (isInternetPresent == true) 
				DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId),
						mSendData, mReceivedData, mSmsFormat, mSync);

		} catch (JSONException e) {
			Log.e("JSONException", e.getMessage());
		}
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.btn_cancel_type1:
			if (mInputMethodManager.isAcceptingText())
				mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
			getActivity().finish();
			break;

		case R.id.btn_send_type1:
			if (mInputMethodManager.isAcceptingText())
				mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
			// Sending the toggle (type "1") commits the user's pending toggle choice into
			// mToggleState.
			mToggleState = mChangeState;
			mSendType = "1";

			mCurrentTime = etHH.getText().toString().trim() 
					+ ":" + etMM.getText().toString().trim() 
					+ ":" + etSS.getText().toString().trim();
			
			sendStatus();
			break;

		case R.id.et_hh:
			showNumberPicker("Hours", etHH.getText().toString().trim(), etHH);
			break;
		case R.id.et_mm:
			showNumberPicker("Minutes", etMM.getText().toString().trim(), etMM);
			break;
		case R.id.et_ss:
			showNumberPicker("Seconds", etSS.getText().toString().trim(), etSS);
			break;

		case R.id.img_send_type1:
			if (mInputMethodManager.isAcceptingText())
				mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
			// The time is sent only when all three fields have text; otherwise a warning dialog is
			// shown and nothing is sent.
			if (etHH.getText().toString().trim().equals("")
					|| etMM.getText().toString().trim().equals("")
					|| etSS.getText().toString().trim().equals(""))
				new AlertDialogView(getActivity(), getString(R.string.warning),
						getString(R.string.smsEmpty)).show();
			else {
				mCurrentTime = etHH.getText().toString().trim() 
						+ ":" + etMM.getText().toString().trim() 
						+ ":" + etSS.getText().toString().trim();
				
				mSendType = "2";
				sendStatus();
			}
			break;

		case R.id.img_toggle_type1:
			if (mInputMethodManager.isAcceptingText())
				mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
			
			// The ToggleButton has already changed its checked state by the time this runs, so
			// this only records the pending choice in mChangeState; nothing is sent until the send
			// button is pressed.
			if (((ToggleButton) view).isChecked()) {
				ivToggleBtn.setChecked(true);
				mChangeState = "1";
			} else {
				ivToggleBtn.setChecked(false);
				mChangeState = "0";
			}

			break;

		default:
			break;
		}
	}

	/** Show Number Picker */

	public void showNumberPicker(final String mTittle, final String currentText, final EditText mEditText) {
		
		// An empty field starts the picker at 0.
		if (!currentText.equals(""))
			mCurrentNumber = Integer.valueOf(currentText);
		else
			mCurrentNumber = 0;

		// Hours range from 0 to 23, and minutes and seconds from 0 to 59.
		if (mTittle.equals("Hours"))
			mMaximum = 23;
		else
			mMaximum = 59;

		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.dialog_number_picker);

		Button mButtonSave = (Button) dialog.findViewById(R.id.btn_popup_save);
		Button mButtonCancel = (Button) dialog.findViewById(R.id.btn_popup_cancel);
		TextView tvHeader = (TextView) dialog.findViewById(R.id.tv_popup_header);

		tvHeader.setText(mTittle);

		NumberPicker numberPicker = (NumberPicker) dialog.findViewById(R.id.number_picker);
		numberPicker.setMaxValue(mMaximum);
		numberPicker.setMinValue(mMinimum);
		numberPicker.setValue(mCurrentNumber);

		// The chosen value is held in mCurrentNumber until Save is pressed, so Cancel leaves the
		// field unchanged.
		numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				mCurrentNumber = newVal;
			}
		});

		mButtonSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				mEditText.setText(mCurrentNumber + "");
				
				// Single digits are zero-padded, so picking 7 shows "07" while 12 stays "12",
				// which keeps the HH:MM:SS format.
				if (mEditText.length() == 1)
					mEditText.setText("0" + mCurrentNumber);

				dialog.dismiss();

				String mText;

				// The header title picks which of the three fields receives the formatted text.
				if (mTittle.equals("Hours")) {
					mText = mEditText.getText().toString().trim();
					etHH.setText(mText);
				} else if (mTittle.equals("Minutes")) {
					mText = mEditText.getText().toString().trim();
					etMM.setText(mText);
				} else {
					mText = mEditText.getText().toString().trim();
					etSS.setText(mText);
				}

			}
		});

		mButtonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				dialog.dismiss();
			}
		});

		dialog.show();
	}


	/**
	 * Send Status
	 */
	private void sendStatus() {
		
		// Online sends go through SendStatus. Offline sends follow the same steps inline and store
		// the value locally as not synced.
		isInternetPresent = mConnectionDetector.isConnectingToInternet();

		if (isInternetPresent)
			new SendStatus().execute();
		else {
			
			// Only the value being sent may change, so a toggle send reuses the committed time and
			// a time send reuses the committed toggle state.
			if (mSendType.equals("1")) 
				mCurrentTime = mPrevTime;
			else 
				mToggleState = mDefaultToggleState;
			
			mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
			
			mSendData = getSendData(mTemplateType, mToggleState, mCurrentTime);
			
			// The result of the local database update is passed to callbackReturn just like a
			// server reply, so it goes through the same commit or rollback logic in sendResponse.
			String mOperationStatus = DataBaseHelper
					.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId),
							mSendData, mReceivedData, mSmsFormat, mNotSync);
			API_TYPE = API_SEND_STATUS;
			callbackReturn(mOperationStatus);
		}
	}

	/**
	 * Get Send Data
	 */
	private String getSendData(String mType, String mStatus, String mTime) {
		
		StartApplication mStartApplication = new StartApplication();

		// Builds the send-data JSON with the toggle status, template type and delay time under the
		// key names defined by StartApplication.
		JSONObject mJsonObjectData = new JSONObject();
		try {
			mJsonObjectData.put(mStartApplication.toggleStatus, mStatus);
			mJsonObjectData.put(mStartApplication.type, mType);
			mJsonObjectData.put(mStartApplication.delayTime, mTime);

		} catch (JSONException e) {
			Log.e("JSONException", e.getMessage());
		}

		return mJsonObjectData.toString();
	}

	@Override
	public void callbackReturn(String mResponse) {
		
		if (API_TYPE == API_SEND_STATUS)
			sendResponse(mResponse);
	}

	private void sendResponse(String mResponse) {

		// This dismisses the progress dialog that was opened before the request in sendStatus or
		// SendStatus.onPreExecute.
		mProgressDialog.dismiss();
		
		StartApplication mStartApplication = new StartApplication();
		
		String mMessage = "";
		int mCode = 0;
		
		try {
			JSONObject jsonObject = new JSONObject(mResponse);
			mCode = jsonObject.getInt(mStartApplication.code);
			mMessage = jsonObject.getString(mStartApplication.message);

			// On code 200 the sent value becomes the committed one. For a toggle send both toggle
			// fields take mChangeState. For a time send mPrevTime takes the new time.
			if (mCode == 200) {
				
				if (mSendType.equals("1")) {
					mToggleState = mChangeState;
					mDefaultToggleState = mChangeState;
				} else 
					mPrevTime = mCurrentTime;
				
				// The send data is rebuilt from the committed values and, when online, stored
				// locally flagged as synced.
				mSendData = getSendData(mTemplateType, mToggleState, mCurrentTime);
				
				isInternetPresent = mConnectionDetector.isConnectingToInternet();

				if (isInternetPresent == true)
					DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId,
							String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mSync);

			} else if (mCode == 502) {
				// Any code other than 200, or an unparsable response, restores the last committed
				// value and shows the message in a warning dialog.
				changePrevStatus();
				new AlertDialogView(getActivity(), getString(R.string.warning), mMessage).show();
			} else {
				changePrevStatus();
				new AlertDialogView(getActivity(), getString(R.string.warning), mMessage).show();
			}
		} catch (JSONException e) {
			changePrevStatus();
			new AlertDialogView(getActivity(), getString(R.string.warning), e.getMessage()).show();
		}
	}

	/**
	 * Change Previous Status
	 */
	private void changePrevStatus() {
		
		// Rollback touches only what was sent: the toggle returns to mDefaultToggleState, or the
		// three time fields are refilled from mPrevTime when it is not empty.
		if (mSendType.equals("1")) {
			mChangeState = mDefaultToggleState;

			if (mChangeState.equals("1"))
				ivToggleBtn.setChecked(true);
			else if (mChangeState.equals("0"))
				ivToggleBtn.setChecked(false);
		} else {
			mCurrentTime = mPrevTime;

			if (!mCurrentTime.equals("")) {
				String[] mPrevTimeData = mCurrentTime.split(":");
				
				etHH.setText(mPrevTimeData[0]);
				etMM.setText(mPrevTimeData[1]);
				etSS.setText(mPrevTimeData[2]);
			}
		}
	}

	/**
	 * Runs the online send: setup on the UI thread in onPreExecute, then the service call in
	 * doInBackground.
	 */
	private class SendStatus extends AsyncTask<String, Void, Void> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			API_TYPE = API_SEND_STATUS;
			mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));

			// This applies the same single-value rule as the offline path in sendStatus, so the
			// request changes only the toggle or only the time.
			if (mSendType.equals("1")) 
				mCurrentTime = mPrevTime;
			else 
				mToggleState = mDefaultToggleState;
		}

		@Override
		protected Void doInBackground(String... params) {
			// mSendData is built here, after onPreExecute has settled mToggleState and
			// mCurrentTime.
			mSendData = getSendData(mTemplateType, mToggleState, mCurrentTime);
			mServiceConnector.updateSetting(mUserID, mShareUserID, mControllerID, mReferenceId,
					String.valueOf(mMenuSettingId),	mSendData, mReceivedData, mOperationMode, mSendSocketData);
			return null;
		}
	}

}
