/*
 * A settings screen for a water-level controller with three on/off scans (wireless water level,
 * sump level, tank level) and a target registration number. It reads a JSON "data" argument to get
 * the controller command strings and the last saved toggle state. The user flips toggles on screen
 * and presses a button to send one setting. sendStatus picks a command by mSendType and then
 * places a voice call, uses the SMS flow, or talks over a Wi-Fi socket, depending on the stored
 * operation mode. Results are saved through ServiceConnector when online, or into the local
 * database marked unsynced, and both paths reach callbackReturn, which keeps or rolls back the
 * per-setting state.
 */
package com.smart.drip.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewType9 extends Fragment implements View.OnClickListener, ServiceConnector.ServiceCallBack {

	ImageView ivWwsToggle, ivSlsToggle, ivTlsToggle, ivTargetnoSend,
			ivTargetnoTextClear;
	EditText etTargetRegNo;
	Button btnWws, btnSls, btnTls, btnView, btnCancel;

	LinearLayout llMsgView, llControllerReponse;
	TextView tvResponseMessage;

	/**
	 * API_TYPE tells callbackReturn which handler a reply belongs to; API_SEND_STATUS is the only
	 * value ever assigned, and it is set again before each request.
	 */
	public final int API_SEND_STATUS = 1;
	public int API_TYPE = API_SEND_STATUS;

	/**
	 * mSendType names the setting being sent: "1" wireless water level, "2" sump level, "3" tank
	 * level, "4" target number, "5" view request. Most methods branch on it.
	 */
	String mUserID = "", mShareUserID = "", mControllerID = "",
			mControllerSimNumber = "", mMenuItem = "", mReferenceId = "",
			mMenuSettingId = "", mTemplateJson = "", mTemplateType = "",
			mSmsFormat = "", mSendData = "", mData = "", mSendType = "",
			mReceivedData = "";

	String mCurrWwsToggleStatus = "0", mCurrSlsToggleStatus = "0",
			mCurrTlsToggleStatus = "0", mCurrTargetRegNo = "";
	String mPreWwsToggleStatus = "0", mPreSlsToggleStatus = "0",
			mPreTlsToggleStatus = "0", mPreTargetRegNo = "";
	String mWwsToggleStatus = "0", mSlsToggleStatus = "0",
			mTlsToggleStatus = "0", mTargetRegNo = "";
	/**
	 * Command strings read from the smsFormat JSON keys WLC001 to WLC008; sendStatus copies one of
	 * them into mSendSocketData.
	 */
	String mTankOn = "", mTankOff = "", mSumpOn = "", mSumpOff = "",
			mTargetOn = "", mTargetOff = "", mRegt = "", mVSETTARGET = "";
	String mOperationMode = "", mSendSocketData = "";
	InputMethodManager mInputMethodManager;

	Boolean isInternetPresent = false;
	/**
	 * Counts SMS-reply polls; sendToCotroller resets it to 0 before the first poll.
	 */
	int mTryAttempt = 0;
	Handler mHandler = new Handler();

	StartApplication mStartApplication;
	ConnectionDetector mConnectionDetector;
	ServiceConnector mServiceConnector;
	/**
	 * Sync flag passed to DataBaseHelper.updateSetting: mSync when a connection is present,
	 * mNotSync when the record is saved while offline.
	 */
	int mSync = 0, mNotSync = 1;

	ProgressDialog mProgressDialog;
	CommonMethods mCommonMethods;
	SendSms smsObject;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflating with a null parent means the root layout's params are not resolved against the
		// container.
		View rootView = inflater.inflate(R.layout.view_type9, null);

		// The objects must exist before getIntentValues, because getViewData uses
		// mStartApplication and mConnectionDetector. The widgets must exist too, because it sets
		// toggle images and the number text.
		getObjectCreation();
		getWidgetConfiguration(rootView);
		getTextFocusListener();
		getIntentValues();
		return rootView;
	}

	@Override
	public void onResume() {
		// smsObject is recreated on every resume and stopped in onPause, so showToastMsg uses it
		// only while the fragment is resumed.
		smsObject = new SendSms(getActivity());
		super.onResume();
	}

	@Override
	public void onPause() {
		smsObject.stopSms(getActivity());
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Drops pending CheckSMSRececived polls so none run after the fragment is destroyed.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void getWidgetConfiguration(View rootView) {

		ivWwsToggle = (ImageView) rootView.findViewById(R.id.iv_wws_togle);
		ivSlsToggle = (ImageView) rootView.findViewById(R.id.iv_sls_toggle);
		ivTlsToggle = (ImageView) rootView.findViewById(R.id.iv_tls_toggle);
		ivTargetnoSend = (ImageView) rootView
				.findViewById(R.id.iv_targetno_send);
		etTargetRegNo = (EditText) rootView.findViewById(R.id.et_target_reg_no);
		ivTargetnoTextClear = (ImageView) rootView
				.findViewById(R.id.iv_targetno_text_clear);

		btnWws = (Button) rootView.findViewById(R.id.btn_wws);
		btnSls = (Button) rootView.findViewById(R.id.btn_sls);
		btnTls = (Button) rootView.findViewById(R.id.btn_tls);
		btnView = (Button) rootView.findViewById(R.id.btn_view);
		btnCancel = (Button) rootView.findViewById(R.id.btn_cancel);

		llControllerReponse = (LinearLayout) rootView
				.findViewById(R.id.ll_controller_res_lay);
		llMsgView = (LinearLayout) rootView.findViewById(R.id.ll_bottom_msg_view);
		tvResponseMessage = (TextView) rootView.findViewById(R.id.tv_messgae);

		// Both response panels stay hidden until a view reply or a socket error is shown.
		llMsgView.setVisibility(View.GONE);
		llControllerReponse.setVisibility(View.GONE);

		ivWwsToggle.setOnClickListener(this);
		ivSlsToggle.setOnClickListener(this);
		ivTlsToggle.setOnClickListener(this);
		ivTargetnoSend.setOnClickListener(this);
		btnWws.setOnClickListener(this);
		btnSls.setOnClickListener(this);
		btnTls.setOnClickListener(this);
		btnView.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		ivTargetnoTextClear.setOnClickListener(this);
	}

	private void getObjectCreation() {
		mServiceConnector = new ServiceConnector();
		mServiceConnector.registerCallback(this);
		mConnectionDetector = new ConnectionDetector(getActivity());
		mCommonMethods = new CommonMethods();
		mStartApplication = new StartApplication();
		mInputMethodManager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	private void getIntentValues() {

		// Missing preferences default to "0" for ids, an empty SIM number, and "SMS" as the
		// operation mode.
		mUserID = PreferenceConnector.readString(getActivity(), "user_id",
				"0");
		mShareUserID = PreferenceConnector.readString(getActivity(),
				"shareUserId", "0");
		mControllerID = PreferenceConnector.readString(getActivity(),
				"controllerId", "0");
		mControllerSimNumber = PreferenceConnector.readString(getActivity(),
				"controllerSimNumber", "");
		mOperationMode = PreferenceConnector.readString(getActivity(),
				"operationMode", "SMS");

		// If there is no arguments bundle, the NullPointerException is only logged, and every
		// parsed field keeps its empty or "0" default.
		try {

			mData = getArguments().getString("data");
			getViewData(mData);

		} catch (NullPointerException e) {
			Log.i("Exception", e.toString());
		}
	}

	private void getViewData(String ViewData) {

		try {

			// A missing key throws JSONException and stops the rest of the parse, including the
			// database refresh. Fields read before the failing key keep their new values.
			JSONObject jsonObject = new JSONObject(ViewData);

			mReferenceId = jsonObject.getString(mStartApplication.referenceId);
			mMenuItem = jsonObject.getString(mStartApplication.menuItem);
			mMenuSettingId = jsonObject
					.getString(mStartApplication.menuSettingId);
			mTemplateJson = jsonObject.getString(mStartApplication.templateJson);
			mSmsFormat = jsonObject.getString(mStartApplication.smsFormat);
			mReceivedData = jsonObject.getString(mStartApplication.receivedData);
			mTemplateType = jsonObject.getString(mStartApplication.templateType);
			mSendData = jsonObject.getString(mStartApplication.sendData);
			// smsFormat is itself a JSON string nested inside the data object, so it is parsed a
			// second time.
			JSONObject smsFormatJsonObj = new JSONObject(mSmsFormat);
			mTankOn = smsFormatJsonObj.getString("WLC001");
			mTankOff = smsFormatJsonObj.getString("WLC002");
			mSumpOn = smsFormatJsonObj.getString("WLC003");
			mSumpOff = smsFormatJsonObj.getString("WLC004");
			mTargetOn = smsFormatJsonObj.getString("WLC005");
			mTargetOff = smsFormatJsonObj.getString("WLC006");
			mRegt = smsFormatJsonObj.getString("WLC007");
			mVSETTARGET = smsFormatJsonObj.getString("WLC008");

			// An empty sendData means nothing was saved before. All toggles show off and the
			// status fields stay "0".
			if (mSendData.equals("")) {

				ivWwsToggle.setImageResource(R.drawable.off_light);
				ivSlsToggle.setImageResource(R.drawable.off_light);
				ivTlsToggle.setImageResource(R.drawable.off_light);

			} else {

				JSONObject jsonObject1 = new JSONObject(mSendData);
				JSONArray jsonArray = jsonObject1
						.getJSONArray(mStartApplication.wlcData);

				// Entries are matched by toggle type, so their order does not matter. Unknown
				// types are ignored, and if a type repeats, the last entry wins. All three copies
				// get the same value, so no change is pending.
				for (int i = 0; i < jsonArray.length(); i++) {

					String toggleType = jsonArray.getJSONObject(i).getString(
							mStartApplication.toggleType);

					if (toggleType.equals(mStartApplication.wirelessWaterlevelScan)) {
						mPreWwsToggleStatus = jsonArray.getJSONObject(i)
								.getString(mStartApplication.toggleStatus);
						mWwsToggleStatus = mPreWwsToggleStatus;
						mCurrWwsToggleStatus = mPreWwsToggleStatus;

					} else if (toggleType.equals(mStartApplication.sumpLevelScan)) {

						mPreSlsToggleStatus = jsonArray.getJSONObject(i).getString(
								mStartApplication.toggleStatus);
						mSlsToggleStatus = mPreSlsToggleStatus;
						mCurrSlsToggleStatus = mPreSlsToggleStatus;

					} else if (toggleType.equals(mStartApplication.tankLevelScan)) {

						mPreTlsToggleStatus = jsonArray.getJSONObject(i).getString(
								mStartApplication.toggleStatus);
						mTlsToggleStatus = mPreTlsToggleStatus;
						mCurrTlsToggleStatus = mPreTlsToggleStatus;
					}
				}

				// A status other than "1" or "0" leaves the layout's default image in place.
				if (mPreWwsToggleStatus.equals("1")) {
					ivWwsToggle.setImageResource(R.drawable.on_light);
				} else if (mPreWwsToggleStatus.equals("0")) {
					ivWwsToggle.setImageResource(R.drawable.off_light);
				}

				if (mPreSlsToggleStatus.equals("1")) {
					ivSlsToggle.setImageResource(R.drawable.on_light);
				} else if (mPreSlsToggleStatus.equals("0")) {
					ivSlsToggle.setImageResource(R.drawable.off_light);
				}

				if (mPreTlsToggleStatus.equals("1")) {
					ivTlsToggle.setImageResource(R.drawable.on_light);
				} else if (mPreTlsToggleStatus.equals("0")) {
					ivTlsToggle.setImageResource(R.drawable.off_light);
				}

				mPreTargetRegNo = jsonObject1.getString(mStartApplication.regNumber);
				mTargetRegNo = mPreTargetRegNo;
				mCurrTargetRegNo = mTargetRegNo;
				etTargetRegNo.setText(mTargetRegNo);

			}

			// When online, the stored setting is rewritten as synced. When offline, nothing is
			// written here.
			isInternetPresent = mConnectionDetector.isConnectingToInternet();
			if (isInternetPresent) {
				DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID,
						mReferenceId, String.valueOf(mMenuSettingId), mSendData,
						mReceivedData, mSmsFormat, mSync);
			}

		} catch (JSONException e) {
			Log.e("JSONException", e.getMessage());
		}
	}

	private void getTextFocusListener() {

		etTargetRegNo.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// The clear icon shows only while the field has focus and holds text.
					if (etTargetRegNo.getText().toString().length() > 0) {
						ivTargetnoTextClear.setVisibility(View.VISIBLE);
					} else {
						ivTargetnoTextClear.setVisibility(View.GONE);
					}
				} else {
					ivTargetnoTextClear.setVisibility(View.GONE);
				}
			}
		});

		etTargetRegNo.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void afterTextChanged(Editable s) {

				EditText editText = etTargetRegNo;

				// Only a leading space triggers cleanup, but then every space is removed: " 98 76"
				// becomes "9876". setText moves the cursor, so it is put back at the end. The
				// re-entry caused by setText stops because the new text no longer starts with a
				// space.
				if (editText.getText().toString().startsWith(" ")) {

					editText.setText(editText.getText().toString()
							.replaceAll(" ", ""));
					editText.setSelection(editText.getText().length());

				}

				if (editText.getText().toString().length() > 0) {
					ivTargetnoTextClear.setVisibility(View.VISIBLE);
				} else {
					ivTargetnoTextClear.setVisibility(View.GONE);
				}

			}
		});
	}

	public void callbackReturn(String jsonString) {

		// A reply that arrives after the page was left has no screen to update.
		if (getActivity() == null) {
			return;
		}
		if (API_TYPE == API_SEND_STATUS) {
			sendResponse(jsonString);
		}
	}

	/**
	 * Commits a successful send. The pending value becomes both the accepted and the on-screen
	 * value for the current setting. For "4" only the accepted number changes, and for "5" nothing
	 * does.
	 */
	private void assignCurrentValues() {

		if (mSendType.equals("1")) {
			mWwsToggleStatus = mPreWwsToggleStatus = mCurrWwsToggleStatus;
		} else if (mSendType.equals("2")) {
			mSlsToggleStatus = mPreSlsToggleStatus = mCurrSlsToggleStatus;
		} else if (mSendType.equals("3")) {
			mTlsToggleStatus = mPreTlsToggleStatus = mCurrTlsToggleStatus;
		} else if (mSendType.equals("4")) {
			mPreTargetRegNo = mCurrTargetRegNo;
		}

	}

	/**
	 * Rolls the pending value back to the last accepted one. The on-screen field and image keep
	 * the user's choice, so pressing the button again resends the screen state.
	 */
	private void changePrevStatus() {

		if (mSendType.equals("1")) {
			mCurrWwsToggleStatus = mPreWwsToggleStatus;
		} else if (mSendType.equals("2")) {

			mCurrSlsToggleStatus = mPreSlsToggleStatus;
		} else if (mSendType.equals("3")) {
			mCurrTlsToggleStatus = mPreTlsToggleStatus;
		} else if (mSendType.equals("4")) {
			mCurrTargetRegNo = mPreTargetRegNo;
		}
	}

	private void sendResponse(String jsonString) {

		// Each path leading here creates mProgressDialog before the request, so it is closed
		// first.
		mProgressDialog.dismiss();

		StartApplication startApplication = new StartApplication();

		try {

			JSONObject jsonObject = new JSONObject(jsonString);

			int code = jsonObject.getInt(startApplication.code);
			String message = jsonObject.getString(startApplication.message);

			// On 200 the data is rebuilt from the pending values and saved before
			// assignCurrentValues runs. A 502 and any other code are handled the same way:
			// rollback plus an alert with the server message.
			if (code == 200) {

				showToastMsg();
				mSendData = getSendData(mTemplateType, mCurrWwsToggleStatus,
						mCurrSlsToggleStatus, mCurrTlsToggleStatus, mCurrTargetRegNo);
				isInternetPresent = mConnectionDetector.isConnectingToInternet();
				if (isInternetPresent) {
					DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID,
							mReferenceId, String.valueOf(mMenuSettingId), mSendData,
							mReceivedData, mSmsFormat, mSync);
				}
				assignCurrentValues();

			} else if (code == 502) {
				changePrevStatus();
				new AlertDialogView(getActivity(), getString(R.string.warning),
						message).show();
			} else {
				changePrevStatus();
				new AlertDialogView(getActivity(), getString(R.string.warning),
						message).show();
			}

		} catch (JSONException e) {
			// An unparsable reply only shows the parse error, so mCurr* keeps the unconfirmed
			// value.
			new AlertDialogView(getActivity(), getString(R.string.warning),
					e.getMessage()).show();
		}
	}

	private void showToastMsg() {

		// The text depends on send type and pending value. For example, mSendType "2" with
		// mCurrSlsToggleStatus "1" shows mMenuItem followed by on_sms_sent. A status other than
		// "1" or "0" shows nothing. Type "5" and unknown types use the view message.
		if (mSendType.equals("1")) {

			if (mCurrWwsToggleStatus.equals("1")) {
				smsObject.sendToastSms(
						getActivity(),
						mMenuItem + getActivity().getString(R.string.on_sms_sent));
			} else if (mCurrWwsToggleStatus.equals("0")) {
				smsObject
						.sendToastSms(
								getActivity(),
								mMenuItem
										+ getActivity().getString(R.string.off_sms_sent));
			}

		} else if (mSendType.equals("2")) {

			if (mCurrSlsToggleStatus.equals("1")) {
				smsObject.sendToastSms(
						getActivity(),
						mMenuItem + getActivity().getString(R.string.on_sms_sent));
			} else if (mCurrSlsToggleStatus.equals("0")) {
				smsObject
						.sendToastSms(
								getActivity(),
								mMenuItem
										+ getActivity().getString(R.string.off_sms_sent));
			}

		} else if (mSendType.equals("3")) {

			if (mCurrTlsToggleStatus.equals("1")) {
				smsObject.sendToastSms(
						getActivity(),
						mMenuItem + getActivity().getString(R.string.on_sms_sent));
			} else if (mCurrTlsToggleStatus.equals("0")) {
				smsObject
						.sendToastSms(
								getActivity(),
								mMenuItem
										+ getActivity().getString(R.string.off_sms_sent));
			}

		} else if (mSendType.equals("4")) {
			smsObject.sendToastSms(getActivity(),
					mMenuItem + getActivity().getString(R.string.sms_sent));
		} else {
			smsObject.sendToastSms(
					getActivity(),
					getActivity().getString(R.string.view_message_send) + " "
							+ mMenuItem + getActivity().getString(R.string.sms_sent));
		}
	}

	/**
	 * Tapping a toggle image only flips the on-screen value. Nothing is sent until the matching
	 * button copies that value into the pending field and calls sendStatus.
	 */
	public void onClick(View view) {

		switch (view.getId()) {

		case R.id.iv_wws_togle:
			onOffStatusWws();
			break;
		case R.id.iv_sls_toggle:
			onOffStatusSls();
			break;
		case R.id.iv_tls_toggle:
			onOffStatusTls();
			break;
		case R.id.iv_targetno_send:

			// The keyboard is hidden before validation. Only a non-empty number that passes
			// checkValidMobileNumber is sent.
			mCurrTargetRegNo = etTargetRegNo.getText().toString();
			mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

			if (mCurrTargetRegNo.length() == 0) {

				new AlertDialogView(getActivity(), getString(R.string.warning),
						getString(R.string.warning_wlc_target_number_empty)).show();

			} else if (!mCommonMethods.checkValidMobileNumber(mCurrTargetRegNo)) {

				new AlertDialogView(getActivity(), getString(R.string.warning),
						getString(R.string.warning_wlc_target_number_invalid)).show();

			} else {
				mSendType = "4";
				sendStatus();

			}

			break;
		case R.id.btn_wws:
			mCurrWwsToggleStatus = mWwsToggleStatus;
			mSendType = "1";
			sendStatus();
			break;
		case R.id.btn_sls:
			mCurrSlsToggleStatus = mSlsToggleStatus;
			mSendType = "2";
			sendStatus();
			break;
		case R.id.btn_tls:
			mCurrTlsToggleStatus = mTlsToggleStatus;

			mSendType = "3";
			sendStatus();
			break;
		case R.id.btn_view:
			mSendType = "5";
			sendStatus();
			break;
		case R.id.btn_cancel:
			// Cancel finishes the whole hosting activity.
			getActivity().finish();
			break;
		case R.id.iv_targetno_text_clear:
			etTargetRegNo.setText("");
			break;
		default:
			break;
		}
	}

	/**
	 * The wireless-water-level toggle uses the target on/off commands, sump uses sump, and tank
	 * uses tank. If a pending status is neither "1" nor "0", mSendSocketData keeps its previous
	 * command.
	 */
	private void sendStatus() {

		if (mSendType.equals("1")) {

			if (mCurrWwsToggleStatus.equals("1")) {
				mSendSocketData = mTargetOn;
			} else if (mCurrWwsToggleStatus.equals("0")) {
				mSendSocketData = mTargetOff;
			}

		} else if (mSendType.equals("2")) {

			if (mCurrSlsToggleStatus.equals("1")) {
				mSendSocketData = mSumpOn;
			} else if (mCurrSlsToggleStatus.equals("0")) {
				mSendSocketData = mSumpOff;
			}

		} else if (mSendType.equals("3")) {
			if (mCurrTlsToggleStatus.equals("1")) {
				mSendSocketData = mTankOn;
			} else if (mCurrTlsToggleStatus.equals("0")) {
				mSendSocketData = mTankOff;
			}
		} else if (mSendType.equals("4")) {

			// For example, number "9876543210" gives mRegt + ",+91,9876543210,". The field text
			// equals mCurrTargetRegNo, which onClick has just read.
			mSendSocketData = mRegt + ",+91,"
					+ etTargetRegNo.getText().toString() + ",";

		} else {
			mSendSocketData = mVSETTARGET;
		}

		// The mode is compared with string resources. Voice-call mode only dials the controller
		// SIM, with no progress dialog or save. A mode matching no branch does nothing.
		if (mOperationMode.equals(getString(R.string.voicecall))) {

			mCommonMethods
					.voiceCallOperationMode(getActivity(), mControllerSimNumber);

		} else if (mOperationMode.equals(getActivity().getString(R.string.sms))) {

			// A view request waits for the controller's SMS reply. Other types are saved at once:
			// online through SendStatus, whose reply reaches callbackReturn because the fragment
			// is registered as the ServiceConnector callback. Offline, the database response is
			// fed to callbackReturn as if it came from the server.
			if (mSendType.equals("5")) {
				sendToCotroller();
			} else {

				mProgressDialog = ProgressUtil.showDialog(getActivity(),
						getString(R.string.loading_message));
				isInternetPresent = mConnectionDetector.isConnectingToInternet();
				if (isInternetPresent) {
					new SendStatus().execute();
				} else {
					mSendData = getSendData(mTemplateType, mCurrWwsToggleStatus,
							mCurrSlsToggleStatus, mCurrTlsToggleStatus,
							mCurrTargetRegNo);
					String response = DataBaseHelper.updateSetting(getActivity(),
							mUserID, mControllerID, mReferenceId,
							String.valueOf(mMenuSettingId), mSendData, mReceivedData,
							mSmsFormat, mNotSync);
					API_TYPE = API_SEND_STATUS;
					callbackReturn(response);
				}
			}
		} else if (mOperationMode.equals(getActivity().getString(R.string.wap))
				|| mOperationMode.equals(getActivity().getString(R.string.wps))) {

			// Both Wi-Fi modes use the socket. Only the view request shows the reply text on
			// screen.
			mProgressDialog = ProgressUtil.showDialog(getActivity(),
					getString(R.string.loading_message));

			if (!mSendType.equals("5")) {
				new SendSocketData().execute();
			} else {
				new ViewSocketData().execute();
			}
		}

	}

	/**
	 * Clearing the flag and body first stops an older reply from being taken as the answer. When
	 * online, SendStatus saves right away, and polling then starts from attempt 0.
	 */
	private void sendToCotroller() {

		PreferenceConnector.writeBoolean(getActivity().getApplicationContext(),
				"smsReceived", false);
		PreferenceConnector.writeString(getActivity().getApplicationContext(),
				"smsBody", "");

		mProgressDialog = ProgressUtil.showDialog(getActivity(),
				getString(R.string.loading_message));
		if (mConnectionDetector.isConnectingToInternet()) new SendStatus().execute();

		mTryAttempt = 0;
		CheckSMSRececived();
	}

	// Polls every 2 seconds for the controller's SMS reply, giving up after 60 attempts.
	private void CheckSMSRececived() {

		// The counter rises when a poll is scheduled, so the 60th check runs about 120 seconds
		// after the start (60 × 2000 ms).
		mTryAttempt = mTryAttempt + 1;
		Log.i(mMenuItem, "" + mTryAttempt);

		Runnable runnable = new Runnable() {
			public void run() {

				if (PreferenceConnector.readBoolean(getActivity()
						.getApplicationContext(), "smsReceived", false)) {

					String smsBody = PreferenceConnector.readString(getActivity(),
							"smsBody", "");
					// The body is cleared once read, so the same reply cannot be consumed twice.
					PreferenceConnector.writeString(getActivity(), "smsBody", "");

					if (!smsBody.equals("")) {
						mReceivedData = smsBody;
						if (mSendType.equals("5")) {
							llMsgView.setVisibility(View.VISIBLE);
							llControllerReponse.setVisibility(View.VISIBLE);
							tvResponseMessage.setText(smsBody);
						}
					}

					// This save step matches the one in sendStatus. When online, the dialog is
					// closed later in sendResponse.
					isInternetPresent = mConnectionDetector.isConnectingToInternet();
					if (isInternetPresent) {
						new SendStatus().execute();
					} else {
						mSendData = getSendData(mTemplateType, mCurrWwsToggleStatus,
								mCurrSlsToggleStatus, mCurrTlsToggleStatus,
								mCurrTargetRegNo);
						String response = DataBaseHelper.updateSetting(
								getActivity(), mUserID, mControllerID, mReferenceId,
								String.valueOf(mMenuSettingId), mSendData,
								mReceivedData, mSmsFormat, mNotSync);
						API_TYPE = API_SEND_STATUS;
						callbackReturn(response);
					}

				} else {

					// After the 60th unanswered check, the dialog closes with an alert and no
					// further poll is posted.
					if (mTryAttempt >= 60) {
						mProgressDialog.dismiss();
						new AlertDialogView(getActivity(), getString(R.string.warning),
								getString(R.string.controller_reponse_failed)).show();
					} else {

						// The static SendSms.smsFailed flag ends polling early and closes the
						// dialog without an alert.
						if (SendSms.smsFailed) {
							mProgressDialog.dismiss();
						} else {
							CheckSMSRececived();
						}

					}
				}
			}
		};

		mHandler.postDelayed(runnable, 2000L);
	}

	/**
	 * Flips "0" and "1" together with the image. Any other value leaves both unchanged; the same
	 * holds for the sump and tank versions below.
	 */
	private void onOffStatusWws() {

		if (mWwsToggleStatus.equals("0")) {

			ivWwsToggle.setImageResource(R.drawable.on_light);
			mWwsToggleStatus = "1";

		} else if (mWwsToggleStatus.equals("1")) {

			ivWwsToggle.setImageResource(R.drawable.off_light);
			mWwsToggleStatus = "0";

		}
	}

	private void onOffStatusSls() {

		if (mSlsToggleStatus.equals("0")) {

			ivSlsToggle.setImageResource(R.drawable.on_light);
			mSlsToggleStatus = "1";

		} else if (mSlsToggleStatus.equals("1")) {

			ivSlsToggle.setImageResource(R.drawable.off_light);
			mSlsToggleStatus = "0";

		}
	}

	private void onOffStatusTls() {

		if (mTlsToggleStatus.equals("0")) {

			ivTlsToggle.setImageResource(R.drawable.on_light);
			mTlsToggleStatus = "1";

		} else if (mTlsToggleStatus.equals("1")) {

			ivTlsToggle.setImageResource(R.drawable.off_light);
			mTlsToggleStatus = "0";
		}
	}

	/**
	 * Builds the saved and sent record: a wlcData array in fixed order (wireless, sump, tank),
	 * each with its status, plus template type and registration number. These are the keys
	 * getViewData reads back. On JSONException, whatever was added so far is returned.
	 */
	private String getSendData(String templateType, String wwsStatus,
			String slsStatus, String tlsStatus, String targetRegNo) {
		StartApplication startApplication = new StartApplication();
		JSONObject jsonObject = new JSONObject();

		try {

			JSONArray jsonArray = new JSONArray();

			JSONObject jsonObject1 = new JSONObject();
			jsonObject1.put(startApplication.toggleType,
					startApplication.wirelessWaterlevelScan);
			jsonObject1.put(startApplication.toggleStatus, wwsStatus);

			JSONObject jsonObject2 = new JSONObject();
			jsonObject2.put(startApplication.toggleType,
					startApplication.sumpLevelScan);
			jsonObject2.put(startApplication.toggleStatus, slsStatus);

			JSONObject jsonObject3 = new JSONObject();
			jsonObject3.put(startApplication.toggleType,
					startApplication.tankLevelScan);
			jsonObject3.put(startApplication.toggleStatus, tlsStatus);

			jsonArray.put(jsonObject1);
			jsonArray.put(jsonObject2);
			jsonArray.put(jsonObject3);

			jsonObject.put(startApplication.wlcData, jsonArray);
			jsonObject.put(startApplication.type, templateType);
			jsonObject.put(startApplication.regNumber, targetRegNo);

		} catch (JSONException e) {
			Log.e("JSONException", e.getMessage());
		}

		return jsonObject.toString();

	}

	/**
	 * Runs the socket exchange off the main thread. On 200 the reply text is shown, kept as
	 * received data and saved. The dialog is then closed in sendResponse. Other codes and parse
	 * errors show the text in the message panel, with no rollback.
	 */
	private class ViewSocketData extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {

			String response = WifiSocket.getSocketReceive(getActivity(),
					mSendSocketData);

			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			StartApplication startApplication = new StartApplication();

			try {
				JSONObject jsonObject = new JSONObject(result);

				int code = jsonObject.getInt(startApplication.code);

				if (code == 200) {

					llMsgView.setVisibility(View.VISIBLE);
					String message = jsonObject.getString(startApplication.message);
					tvResponseMessage.setText(message);
					mReceivedData = message;
					Log.i("AFTER RESPONSE", "\n" + message);

					isInternetPresent = mConnectionDetector
							.isConnectingToInternet();
					if (isInternetPresent) {
						new SendStatus().execute();
					} else {

						mSendData = getSendData(mTemplateType,
								mCurrWwsToggleStatus, mCurrSlsToggleStatus,
								mCurrTlsToggleStatus, mCurrTargetRegNo);
						String response = DataBaseHelper.updateSetting(
								getActivity(), mUserID, mControllerID, mReferenceId,
								String.valueOf(mMenuSettingId), mSendData,
								mReceivedData, mSmsFormat, mNotSync);

						// API_TYPE is not set here, but it only ever holds API_SEND_STATUS, so the
						// reply still reaches sendResponse.
						callbackReturn(response);
					}

				} else {

					String message = jsonObject.getString(startApplication.message);

					mProgressDialog.dismiss();
					llMsgView.setVisibility(View.VISIBLE);
					tvResponseMessage.setText(message);

				}

			} catch (JSONException e) {
				mProgressDialog.dismiss();
				llMsgView.setVisibility(View.VISIBLE);
				tvResponseMessage.setText(e.getMessage());
			}

		}
	}

	/**
	 * Sends a setting over the Wi-Fi socket. The reply text is kept as received data and saved; a
	 * non-200 code or bad JSON rolls the value back and shows an alert instead.
	 */
	private class SendSocketData extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String response = WifiSocket.getSocketReceive(getActivity(),
					mSendSocketData);
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			StartApplication startApplication = new StartApplication();
			try {
				JSONObject jsonObject = new JSONObject(result);

				int code = jsonObject.getInt(startApplication.code);

				if (code == 200) {

					String message = jsonObject.getString(startApplication.message);
					mReceivedData = message;
					Log.i("AFTER RESPONSE", "\n" + message);

					isInternetPresent = mConnectionDetector
							.isConnectingToInternet();
					if (isInternetPresent) {
						new SendStatus().execute();
					} else {

						mSendData = getSendData(mTemplateType,
								mCurrWwsToggleStatus, mCurrSlsToggleStatus,
								mCurrTlsToggleStatus, mCurrTargetRegNo);
						String response = DataBaseHelper.updateSetting(
								getActivity(), mUserID, mControllerID, mReferenceId,
								String.valueOf(mMenuSettingId), mSendData,
								mReceivedData, mSmsFormat, mNotSync);

						// As in ViewSocketData, the offline database response goes through
						// callbackReturn to sendResponse.
						callbackReturn(response);
					}

				} else {

					// Only the pending value rolls back; the toggle image keeps the user's choice.
					changePrevStatus();
					mProgressDialog.dismiss();
					String message = jsonObject.getString(startApplication.message);
					new AlertDialogView(getActivity(), getString(R.string.warning),
							message).show();
				}

			} catch (JSONException e) {

				changePrevStatus();
				mProgressDialog.dismiss();
				new AlertDialogView(getActivity(), getString(R.string.warning),
						e.getMessage()).show();
			}
		}
	}

	/**
	 * Posts the current setting through ServiceConnector and returns no result; the server reply
	 * arrives later through callbackReturn.
	 */
	private class SendStatus extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// onPreExecute runs on the main thread before the request, so API_TYPE is set before
			// any reply can arrive.
			API_TYPE = API_SEND_STATUS;
		}

		@Override
		protected Void doInBackground(String... params) {
			// mSendData is rebuilt from the pending values each time, so the request always
			// carries the latest unconfirmed state together with the mode and command string.
			mSendData = getSendData(mTemplateType, mCurrWwsToggleStatus,
					mCurrSlsToggleStatus, mCurrTlsToggleStatus, mCurrTargetRegNo);
			mServiceConnector.updateSetting(mUserID, mShareUserID, mControllerID,
					mReferenceId, mMenuSettingId, mSendData, mReceivedData,
					mOperationMode, mSendSocketData);
			return null;
		}
	}
}
