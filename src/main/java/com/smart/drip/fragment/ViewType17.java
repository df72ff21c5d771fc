/*
 * Shows four on/off settings described by a JSON "data" argument and lets the user send each one
 * to a controller on its own. onCreateView binds the widgets, creates the helpers and reads
 * preferences plus the argument, which supplies the toggle labels, eight message strings and the
 * starting toggle states. Tapping a toggle only records a pending value; tapping that toggle's
 * send icon commits it, and sendStatus picks one message and dispatches it by operation mode: SMS,
 * WAP/WPS, or voice call. Replies reach sendResponse through callbackReturn, which keeps the new
 * values on code 200 and otherwise rolls back through previousState. mSendType, mSendSocketData
 * and mProgressDialog carry state from sendStatus through the async tasks to that handler.
 */
package com.smart.drip.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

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

public class ViewType17 extends Fragment implements View.OnClickListener, ServiceConnector.ServiceCallBack {

	ProgressDialog mProgressDialog;
	TextView tvTextOne, tvTextTwo, tvTextThree, tvTextFour;
	ToggleButton tgSecurity, tgVoiceCallSelection, tgStatusSMS,
			tgNameRegistration;
	ImageView ivSecurity, ivVoiceCallSelection, ivStatusSMS,
			ivNameRegistration;
	Button btnCancel;

	/**
	 * Filled from preferences and the "data" argument. WPCIS001 to WPCIS008 are four on/off
	 * message pairs, one pair per toggle in display order: the odd-numbered string of each pair is
	 * sent for on and the even-numbered for off.
	 */
	String mUserID = "", mShareUserID = "", mControllerID = "",
			mControllerSimNumber = "", mOperationMode = "", mData = "",
			mReferenceId = "", mTemplateJson = "", mOnOffData = "",
			mSmsFormat = "", mTemplateType = "", mSendData = "",
			mReceivedData = "", mMenuItem = "", WPCIS001 = "", WPCIS002 = "",
			WPCIS003 = "", WPCIS004 = "", WPCIS005 = "", WPCIS006 = "",
			WPCIS007 = "", WPCIS008 = "", mSendSocketData = "";
	/**
	 * Toggle labels read from the template. getSendData writes them back as each entry's type, and
	 * sendResponse uses them in toast text.
	 */
	String mSecurity = "", mVoiceCallSelection = "", mStatusSMS = "",
			mNameRegistration = "";
	/**
	 * Committed statuses. A send icon copies one pending value in here, and getSendData always
	 * serialises all four, so earlier commits travel with every later send.
	 */
	String mToggleStatusSecurity = "0", mToggleStatusVoiceCallSelection = "0",
			mToggleStatusStatusSMS = "0", mToggleStatusNameRegistration = "0";
	/**
	 * Each toggle has three values, all "1" for on and "0" for off. Default is what was loaded
	 * from the saved send data or last sent successfully, Status is what was committed by tapping
	 * a send icon, and ChangeStatus is what the toggle shows but has not sent yet.
	 */
	String mToggleChangeStatusSecurity = "0",
			mToggleChangeStatusVoiceCallSelection = "0",
			mToggleChangeStatusStatusSMS = "0",
			mToggleChangeStatusNameRegistration = "0";
	String mToggleDefaultStatusSecurity = "0",
			mToggleDefaultStatusVoiceCallSelection = "0",
			mToggleDefaultStatusStatusSMS = "0",
			mToggleDefaultStatusNameRegistration = "0";
	/**
	 * mSync (0) and mNotSync (1) are the sync flags passed to DataBaseHelper.updateSetting.
	 * mMenuSettingId 14 switches sendResponse to label-based toast text.
	 */
	int mMenuSettingId = 0, mSync = 0, mNotSync = 1;
	Boolean isInternetPresent = false, mOnOffStatus = false;
	/**
	 * "1" to "4" names the toggle being sent. It is set in onClick and read by both sendStatus and
	 * sendResponse, so it must be set before sendStatus runs.
	 */
	String mSendType = "";

	StartApplication mStartApplication;
	ServiceConnector mServiceConnector;
	ConnectionDetector mConnectionDetector;
	CommonMethods mCommonMethods;

	public final int API_SEND_STATUS = 1;
	/**
	 * callbackReturn acts only while this equals API_SEND_STATUS. Both SendStatus and the
	 * local-database paths set it before a reply can arrive.
	 */
	public int API_TYPE = API_SEND_STATUS;

	SendSms smsObject;

	@Override
	public void onResume() {
		// A new SendSms is created on every resume and stopped in onPause. sendResponse uses it
		// for its toasts, so replies are handled only between these two calls.
		smsObject = new SendSms(getActivity());
		super.onResume();
	}

	@Override
	public void onPause() {
		smsObject.stopSms(getActivity());
		super.onPause();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_type_common_valve_scan, null);
		// Widgets must be bound before getIntentValues runs, because getViewData writes labels and
		// checked states straight into them.
		getWidgetConfiguration(view);
		getObjectCreation();
		getIntentValues();
		return view;
	}

	private void getWidgetConfiguration(View view) {
		tvTextOne = (TextView) view.findViewById(R.id.Serialnumber1);
		tvTextTwo = (TextView) view.findViewById(R.id.Serialnumber2);
		tvTextThree = (TextView) view.findViewById(R.id.Serialnumber3);
		tvTextFour = (TextView) view.findViewById(R.id.Serialnumber4);

		tgSecurity = (ToggleButton) view.findViewById(R.id.img_toggle_type1);
		tgVoiceCallSelection = (ToggleButton) view
				.findViewById(R.id.img_toggle_type2);
		tgStatusSMS = (ToggleButton) view.findViewById(R.id.img_toggle_type3);
		tgNameRegistration = (ToggleButton) view
				.findViewById(R.id.img_toggle_type4);

		ivSecurity = (ImageView) view.findViewById(R.id.send_time_type61);
		ivVoiceCallSelection = (ImageView) view
				.findViewById(R.id.send_time_type62);
		ivStatusSMS = (ImageView) view.findViewById(R.id.send_time_type63);
		ivNameRegistration = (ImageView) view
				.findViewById(R.id.send_time_type64);

		btnCancel = (Button) view.findViewById(R.id.btn_cancel_type6);

		tgSecurity.setOnClickListener(this);
		tgVoiceCallSelection.setOnClickListener(this);
		tgStatusSMS.setOnClickListener(this);
		tgNameRegistration.setOnClickListener(this);

		ivSecurity.setOnClickListener(this);
		ivVoiceCallSelection.setOnClickListener(this);
		ivStatusSMS.setOnClickListener(this);
		ivNameRegistration.setOnClickListener(this);

		btnCancel.setOnClickListener(this);
	}

	private void getObjectCreation() {
		mServiceConnector = new ServiceConnector();
		mCommonMethods = new CommonMethods();
		// Registers this fragment so ServiceConnector can report back through callbackReturn.
		mServiceConnector.registerCallback(this);
		mConnectionDetector = new ConnectionDetector(getActivity());
		mStartApplication = new StartApplication();
		isInternetPresent = mConnectionDetector.isConnectingToInternet();
	}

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
		// A missing arguments bundle or any non-JSON exception from parsing is caught here and
		// logged, so the screen keeps its default labels and all four toggles stay at "0".
		try {
			mData = getArguments().getString("data");
			getViewData(mData);
		} catch (Exception e) {
			Log.i("Exception", e.getMessage().toString());
		}
	}

	/**
	 * Parses three levels of nested JSON: the outer object gives the strings, the sms format gives
	 * the eight messages, and the template's on/off array gives the labels. Entries 0 to 3 of that
	 * array map to the four toggles in a fixed order. Any JSONException stops parsing at that
	 * point and is only logged.
	 */
	private void getViewData(String data) {
		try {
			JSONObject mJsonObject = new JSONObject(data);
			mReferenceId = mJsonObject.getString(mStartApplication.referenceId);
			mMenuItem = mJsonObject.getString(mStartApplication.menuItem);
			mMenuSettingId = mJsonObject
					.getInt(mStartApplication.menuSettingId);
			mTemplateJson = mJsonObject
					.getString(mStartApplication.templateJson);
			mSmsFormat = mJsonObject.getString(mStartApplication.smsFormat);
			mTemplateType = mJsonObject
					.getString(mStartApplication.templateType);
			mSendData = mJsonObject.getString(mStartApplication.sendData);
			mReceivedData = mJsonObject
					.getString(mStartApplication.receivedData);

			JSONObject smsObject = new JSONObject(mSmsFormat);
			WPCIS001 = smsObject.getString(mStartApplication.WPCIS001);
			WPCIS002 = smsObject.getString(mStartApplication.WPCIS002);
			WPCIS003 = smsObject.getString(mStartApplication.WPCIS003);
			WPCIS004 = smsObject.getString(mStartApplication.WPCIS004);
			WPCIS005 = smsObject.getString(mStartApplication.WPCIS005);
			WPCIS006 = smsObject.getString(mStartApplication.WPCIS006);
			WPCIS007 = smsObject.getString(mStartApplication.WPCIS007);
			WPCIS008 = smsObject.getString(mStartApplication.WPCIS008);

			JSONObject mTemplateObject = new JSONObject(mTemplateJson);
			mOnOffData = mTemplateObject
					.getString(mStartApplication.onOffData);

			// getting toggle name from template
			JSONArray mToggleArray = new JSONArray(mOnOffData);
			mSecurity = mToggleArray.getJSONObject(0).getString(
					mStartApplication.toggleType);
			mVoiceCallSelection = mToggleArray.getJSONObject(1).getString(
					mStartApplication.toggleType);
			mStatusSMS = mToggleArray.getJSONObject(2).getString(
					mStartApplication.toggleType);
			mNameRegistration = mToggleArray.getJSONObject(3).getString(
					mStartApplication.toggleType);

			// setting toggle name to textview
			tvTextOne.setText(mSecurity);
			tvTextTwo.setText(mVoiceCallSelection);
			tvTextThree.setText(mStatusSMS);
			tvTextFour.setText(mNameRegistration);

			// if send data available
			if (!mSendData.equals("")) {
				JSONObject sendDataObject = new JSONObject(mSendData);
				// mOnOffData is overwritten here: from this point it holds the send data's on/off
				// array, not the template's.
				mOnOffData = sendDataObject
						.getString(mStartApplication.onOffData);
				JSONArray onOffArray = new JSONArray(mOnOffData);

				// getting toggle status from send data
				mToggleDefaultStatusSecurity = onOffArray.getJSONObject(0)
						.getString(mStartApplication.toggleStatus);
				mToggleStatusSecurity = mToggleDefaultStatusSecurity;
				mToggleChangeStatusSecurity = mToggleDefaultStatusSecurity;

				mToggleDefaultStatusVoiceCallSelection = onOffArray
						.getJSONObject(1).getString(
								mStartApplication.toggleStatus);
				mToggleStatusVoiceCallSelection = mToggleDefaultStatusVoiceCallSelection;
				mToggleChangeStatusVoiceCallSelection = mToggleDefaultStatusVoiceCallSelection;

				mToggleDefaultStatusStatusSMS = onOffArray.getJSONObject(2)
						.getString(mStartApplication.toggleStatus);
				mToggleStatusStatusSMS = mToggleDefaultStatusStatusSMS;
				mToggleChangeStatusStatusSMS = mToggleDefaultStatusStatusSMS;

				mToggleDefaultStatusNameRegistration = onOffArray
						.getJSONObject(3).getString(
								mStartApplication.toggleStatus);
				mToggleStatusNameRegistration = mToggleDefaultStatusNameRegistration;
				mToggleChangeStatusNameRegistration = mToggleDefaultStatusNameRegistration;
			}

			// If toggle status is 1, toggle is ON
			// if toggle status is 0, toggle is OFF
			if (mToggleStatusSecurity.equals("1")) {
				tgSecurity.setChecked(true);
			} else if (mToggleStatusSecurity.equals("0")) {
				tgSecurity.setChecked(false);
			}

			if (mToggleStatusVoiceCallSelection.equals("1")) {
				tgVoiceCallSelection.setChecked(true);
			} else if (mToggleStatusVoiceCallSelection.equals("0")) {
				tgVoiceCallSelection.setChecked(false);
			}

			if (mToggleStatusStatusSMS.equals("1")) {
				tgStatusSMS.setChecked(true);
			} else if (mToggleStatusStatusSMS.equals("0")) {
				tgStatusSMS.setChecked(false);
			}

			if (mToggleStatusNameRegistration.equals("1")) {
				tgNameRegistration.setChecked(true);
			} else if (mToggleStatusNameRegistration.equals("0")) {
				tgNameRegistration.setChecked(false);
			}

			isInternetPresent = mConnectionDetector.isConnectingToInternet();
			// If Internet Connection available
			if (isInternetPresent) {
				// When online at load time, the parsed setting is written to the local database
				// with the synced flag.
				DataBaseHelper.updateSetting(getActivity(), mUserID,
						mControllerID, mReferenceId,
						String.valueOf(mMenuSettingId), mSendData,
						mReceivedData, mSmsFormat, mSync);
			}
		} catch (JSONException e) {
			Log.i("JSONException", e.getMessage().toString());
		}
	}

	/**
	 * Builds one on/off entry of the send data, using key names taken from a fresh
	 * StartApplication.
	 */
	private static JSONObject getJsonObjectValue(String toggleType,
			String status) {
		StartApplication mStartApplication = new StartApplication();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(mStartApplication.toggleType, toggleType);
			jsonObject.put(mStartApplication.toggleStatus, status);
		} catch (JSONException e) {
			Log.i("JSONException", e.getMessage().toString());
		}
		return jsonObject;
	}

	/**
	 * Picks the message for the committed toggle from mSendType and its pending value. For
	 * example, mSendType "3" with a pending "0" selects WPCIS006. It then dispatches on
	 * mOperationMode; a mode that matches none of the four strings does nothing and shows no
	 * dialog.
	 */
	private void sendStatus() {
		if (mSendType.equals("1")) {
			if (mToggleChangeStatusSecurity.equals("1")) {
				mSendSocketData = WPCIS001; // ON Message
			} else if (mToggleChangeStatusSecurity.equals("0")) {
				mSendSocketData = WPCIS002; // OFF Message
			}
		} else if (mSendType.equals("2")) {
			if (mToggleChangeStatusVoiceCallSelection.equals("1")) {
				mSendSocketData = WPCIS003; // ON Message
			} else if (mToggleChangeStatusVoiceCallSelection.equals("0")) {
				mSendSocketData = WPCIS004; // OFF Message
			}
		} else if (mSendType.equals("3")) {
			if (mToggleChangeStatusStatusSMS.equals("1")) {
				mSendSocketData = WPCIS005; // ON Message
			} else if (mToggleChangeStatusStatusSMS.equals("0")) {
				mSendSocketData = WPCIS006; // OFF Message
			}
		} else if (mSendType.equals("4")) {
			if (mToggleChangeStatusNameRegistration.equals("1")) {
				mSendSocketData = WPCIS007; // ON Message
			} else if (mToggleChangeStatusNameRegistration.equals("0")) {
				mSendSocketData = WPCIS008; // OFF Message
			}
		}
		// Voice call mode sends no message and shows no progress dialog; it passes the controller
		// SIM number to CommonMethods instead.
		if (!mOperationMode.equals(getString(R.string.voicecall))) {
			if (mOperationMode.equals(getActivity().getString(R.string.sms))) {
				mProgressDialog = ProgressUtil.showDialog(getActivity(),
						getString(R.string.loading_message));
				isInternetPresent = mConnectionDetector.isConnectingToInternet();
				// Online, SendStatus posts the setting to the server. Offline, the committed
				// statuses are saved locally with the not-synced flag, and the string
				// DataBaseHelper returns is passed into the normal reply path. That string must
				// therefore be JSON with the code and message keys, or sendResponse rolls back.
				if (isInternetPresent) {
					new SendStatus().execute();
				} else {
					mSendData = getSendData(mTemplateType,
							mToggleStatusSecurity,
							mToggleStatusVoiceCallSelection,
							mToggleStatusStatusSMS,
							mToggleStatusNameRegistration);
					String mLocalDbResponse = DataBaseHelper.updateSetting(
							getActivity(), mUserID, mControllerID,
							mReferenceId, String.valueOf(mMenuSettingId),
							mSendData, mReceivedData, mSmsFormat, mNotSync);
					API_TYPE = API_SEND_STATUS;
					callbackReturn(mLocalDbResponse);
				}
			} else if (mOperationMode.equals(getActivity().getString(
					R.string.wap))
					|| mOperationMode.equals(getActivity().getString(
							R.string.wps))) {
				// WAP/WPS sends mSendSocketData over the socket first. SendSocketData then
				// continues to SendStatus or the local database.
				mProgressDialog = ProgressUtil.showDialog(getActivity(),
						getString(R.string.loading_message));
				new SendSocketData().execute();
			}
		} else {
			mCommonMethods.voiceCallOperationMode(getActivity(),
					mControllerSimNumber);
		}
	}

	@Override
	public void onClick(View v) {
		// Toggle ids only record a pending "1" or "0" and send nothing. Send ids commit the
		// pending value for that one toggle, then send. Cancel finishes the host activity.
		switch (v.getId()) {
		case R.id.img_toggle_type1: {
			// By the time onClick runs, the ToggleButton has already flipped itself, so isChecked
			// is the new state and the setChecked call re-applies the same value.
			boolean checked = ((ToggleButton) v).isChecked();
			mOnOffStatus = true;
			if (checked) {
				tgSecurity.setChecked(true);
				mToggleChangeStatusSecurity = "1";
			} else {
				tgSecurity.setChecked(false);
				mToggleChangeStatusSecurity = "0";
			}
			break;
		}

		case R.id.img_toggle_type2: {
			boolean checked = ((ToggleButton) v).isChecked();
			mOnOffStatus = true;
			if (checked) {
				tgVoiceCallSelection.setChecked(true);
				mToggleChangeStatusVoiceCallSelection = "1";
			} else {
				tgVoiceCallSelection.setChecked(false);
				mToggleChangeStatusVoiceCallSelection = "0";
			}
			break;
		}

		case R.id.img_toggle_type3: {
			boolean checked = ((ToggleButton) v).isChecked();
			mOnOffStatus = true;
			if (checked) {
				tgStatusSMS.setChecked(true);
				mToggleChangeStatusStatusSMS = "1";
			} else {
				tgStatusSMS.setChecked(false);
				mToggleChangeStatusStatusSMS = "0";
			}
			break;
		}

		case R.id.img_toggle_type4: {
			boolean checked = ((ToggleButton) v).isChecked();
			mOnOffStatus = true;
			if (checked) {
				tgNameRegistration.setChecked(true);
				mToggleChangeStatusNameRegistration = "1";
			} else {
				tgNameRegistration.setChecked(false);
				mToggleChangeStatusNameRegistration = "0";
			}
			break;
		}

		case R.id.send_time_type61:
			// The commit must happen before sendStatus, because getSendData serialises committed
			// statuses, not pending ones.
			mToggleStatusSecurity = mToggleChangeStatusSecurity;
			mSendType = "1";
			sendStatus();
			break;

		case R.id.send_time_type62:
			mToggleStatusVoiceCallSelection = mToggleChangeStatusVoiceCallSelection;
			mSendType = "2";
			sendStatus();
			break;

		case R.id.send_time_type63:
			mToggleStatusStatusSMS = mToggleChangeStatusStatusSMS;
			mSendType = "3";
			sendStatus();
			break;

		case R.id.send_time_type64:
			mToggleStatusNameRegistration = mToggleChangeStatusNameRegistration;
			mSendType = "4";
			sendStatus();
			break;

		case R.id.btn_cancel_type6:
			getActivity().finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Posts the full setting (send data, received data, mode and the chosen message) through
	 * ServiceConnector off the UI thread. The reply arrives through callbackReturn.
	 */
	private class SendStatus extends AsyncTask<String, Void, Void> {
		JSONObject jsonObject;

		public SendStatus() {
			jsonObject = new JSONObject();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Set on the UI thread before the background post, so the callback that follows is
			// routed to sendResponse.
			API_TYPE = API_SEND_STATUS;
		}

		@Override
		protected Void doInBackground(String... params) {
			// Rebuilt from all four committed statuses, so every post carries the whole setting
			// rather than only the toggle being sent.
			mSendData = getSendData(mTemplateType, mToggleStatusSecurity,
					mToggleStatusVoiceCallSelection, mToggleStatusStatusSMS,
					mToggleStatusNameRegistration);
			mServiceConnector.updateSetting(mUserID, mShareUserID,
					mControllerID, mReferenceId, String.valueOf(mMenuSettingId),
					mSendData, mReceivedData, mOperationMode, mSendSocketData);
			return null;
		}
	}

	@Override
	public void callbackReturn(String data) {
		if (API_TYPE == API_SEND_STATUS) {
			sendResponse(data);
		}
	}

	/**
	 * Dismisses the dialog shown by sendStatus, then reads code and message from the reply. Code
	 * 200 shows a toast, rebuilds the send data and turns the committed statuses into the new
	 * defaults. Every other code, and unparsable JSON, calls previousState and shows a warning
	 * with the reply's message.
	 */
	private void sendResponse(String data) {
		mProgressDialog.dismiss();
		StartApplication mStartApplication = new StartApplication();
		try {
			JSONObject jObject = new JSONObject(data);
			int mMessageCode = jObject.getInt(mStartApplication.code);
			String mMessage = jObject.getString(mStartApplication.message);
			if (mMessageCode == 200) {
				// For setting 14 the toast uses the toggle's own label, except that toggle 3 gets
				// fixed status wording. Any other setting prefixes the menu item name and a space.
				// The on/off choice reads the pending value, which onClick has just copied into
				// the committed status for the toggle being sent.
				if (mMenuSettingId == 14) {
					if (mSendType.equals("1")) {
						if (mToggleChangeStatusSecurity.equals("1")) {
							smsObject.sendToastSms(getActivity(), mSecurity
									+ getString(R.string.on_sms_sent));
						} else if (mToggleChangeStatusSecurity.equals("0")) {
							smsObject.sendToastSms(getActivity(), mSecurity
									+ getString(R.string.off_sms_sent));
						}
					}
					if (mSendType.equals("2")) {
						if (mToggleChangeStatusVoiceCallSelection.equals("1")) {
							smsObject.sendToastSms(getActivity(),
									mVoiceCallSelection
											+ getString(R.string.on_sms_sent));
						} else if (mToggleChangeStatusVoiceCallSelection
								.equals("0")) {
							smsObject.sendToastSms(getActivity(),
									mVoiceCallSelection
											+ getString(R.string.off_sms_sent));
						}
					}
					if (mSendType.equals("3")) {
						if (mToggleChangeStatusStatusSMS.equals("1")) {
							smsObject.sendToastSms(getActivity(),
									getString(R.string.status_on_sms_sent));
						} else if (mToggleChangeStatusStatusSMS.equals("0")) {
							smsObject.sendToastSms(getActivity(),
									getString(R.string.status_off_sms_sent));
						}
					}
					if (mSendType.equals("4")) {
						if (mToggleChangeStatusNameRegistration.equals("1")) {
							smsObject.sendToastSms(getActivity(),
									mNameRegistration
											+ getString(R.string.on_sms_sent));
						} else if (mToggleChangeStatusNameRegistration
								.equals("0")) {
							smsObject.sendToastSms(getActivity(),
									mNameRegistration
											+ getString(R.string.off_sms_sent));
						}
					}
				} else {
					if (mSendType.equals("1")) {
						if (mToggleChangeStatusSecurity.equals("1")) {
							smsObject.sendToastSms(getActivity(), mMenuItem
									+ " "
									+ getString(R.string.on_sms_sent));
						} else if (mToggleChangeStatusSecurity.equals("0")) {
							smsObject.sendToastSms(getActivity(), mMenuItem
									+ " "
									+ getString(R.string.off_sms_sent));
						}
					}
					if (mSendType.equals("2")) {
						if (mToggleChangeStatusVoiceCallSelection.equals("1")) {
							smsObject.sendToastSms(getActivity(), mMenuItem
									+ " "
									+ getString(R.string.on_sms_sent));
						} else if (mToggleChangeStatusVoiceCallSelection
								.equals("0")) {
							smsObject.sendToastSms(getActivity(), mMenuItem
									+ " "
									+ getString(R.string.off_sms_sent));
						}
					}
					if (mSendType.equals("3")) {
						if (mToggleChangeStatusStatusSMS.equals("1")) {
							smsObject.sendToastSms(getActivity(), mMenuItem
									+ " "
									+ getString(R.string.on_sms_sent));
						} else if (mToggleChangeStatusStatusSMS.equals("0")) {
							smsObject.sendToastSms(getActivity(), mMenuItem
									+ " "
									+ getString(R.string.off_sms_sent));
						}
					}
					if (mSendType.equals("4")) {
						if (mToggleChangeStatusNameRegistration.equals("1")) {
							smsObject.sendToastSms(getActivity(), mMenuItem
									+ " "
									+ getString(R.string.on_sms_sent));
						} else if (mToggleChangeStatusNameRegistration
								.equals("0")) {
							smsObject.sendToastSms(getActivity(), mMenuItem
									+ " "
									+ getString(R.string.off_sms_sent));
						}
					}
				}

				mSendData = getSendData(mTemplateType, mToggleStatusSecurity,
						mToggleStatusVoiceCallSelection, mToggleStatusStatusSMS,
						mToggleStatusNameRegistration);
				// Promoting the committed values to defaults means a later failure rolls back only
				// as far as this send.
				mToggleDefaultStatusSecurity = mToggleStatusSecurity;
				mToggleDefaultStatusVoiceCallSelection = mToggleStatusVoiceCallSelection;
				mToggleDefaultStatusStatusSMS = mToggleStatusStatusSMS;
				mToggleDefaultStatusNameRegistration = mToggleStatusNameRegistration;
				isInternetPresent = mConnectionDetector
						.isConnectingToInternet();
				// The sync flag reflects connectivity at the moment the reply arrives, not when
				// the send started.
				if (isInternetPresent) {
					DataBaseHelper.updateSetting(getActivity(), mUserID,
							mControllerID, mReferenceId,
							String.valueOf(mMenuSettingId), mSendData,
							mReceivedData, mSmsFormat, mSync);
				} else {
					DataBaseHelper.updateSetting(getActivity(), mUserID,
							mControllerID, mReferenceId,
							String.valueOf(mMenuSettingId), mSendData,
							mReceivedData, mSmsFormat, mNotSync);
				}
			} else if (mMessageCode == 502) {
				previousState();
				new AlertDialogView(getActivity(),
						getString(R.string.warning), mMessage).show();
			} else {
				previousState();
				new AlertDialogView(getActivity(),
						getString(R.string.warning), mMessage).show();
			}
		} catch (JSONException e) {
			previousState();
			new AlertDialogView(getActivity(), getString(R.string.warning),
					e.getMessage().toString()).show();
		}
	}

	/**
	 * Rolls the committed statuses back to the defaults (the last successfully sent values) and
	 * re-syncs the four toggles. The pending change values are left as they were, so the toggles
	 * keep their last tapped state while the committed statuses revert.
	 */
	private void previousState() {
		mToggleStatusSecurity = mToggleDefaultStatusSecurity;
		mToggleStatusVoiceCallSelection = mToggleDefaultStatusVoiceCallSelection;
		mToggleStatusStatusSMS = mToggleDefaultStatusStatusSMS;
		mToggleStatusNameRegistration = mToggleDefaultStatusNameRegistration;
		if (mToggleStatusSecurity.equals("1")) {
			tgSecurity.setChecked(true);
		} else if (mToggleStatusSecurity.equals("0")) {
			tgSecurity.setChecked(false);
		}

		if (mToggleStatusVoiceCallSelection.equals("1")) {
			tgVoiceCallSelection.setChecked(true);
		} else if (mToggleStatusVoiceCallSelection.equals("0")) {
			tgVoiceCallSelection.setChecked(false);
		}

		if (mToggleStatusStatusSMS.equals("1")) {
			tgStatusSMS.setChecked(true);
		} else if (mToggleStatusStatusSMS.equals("0")) {
			tgStatusSMS.setChecked(false);
		}

		if (mToggleStatusNameRegistration.equals("1")) {
			tgNameRegistration.setChecked(true);
		} else if (mToggleStatusNameRegistration.equals("0")) {
			tgNameRegistration.setChecked(false);
		}
	}

	/**
	 * Sends mSendSocketData over the device socket in the background and parses the JSON reply on
	 * the UI thread.
	 */
	private class SendSocketData extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			return WifiSocket.getSocketReceive(getActivity(), mSendSocketData);
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			StartApplication mStartApplication = new StartApplication();
			try {
				JSONObject jObject = new JSONObject(response);
				int code = jObject.getInt(mStartApplication.code);
				if (code == 200) {
					String message = jObject.getString(mStartApplication.message);
					// On code 200 the socket reply's message becomes the received data, which the
					// following server post or local save carries along.
					mReceivedData = message;
					Log.i("AFTER RESPONSE", "\n" + message);
					isInternetPresent = mConnectionDetector.isConnectingToInternet();
					if (isInternetPresent) {
						new SendStatus().execute();
					} else {
						// Offline, this writes the current mSendData, which has not been rebuilt
						// since the last successful send. sendResponse then rebuilds it from the
						// committed statuses and writes it again with the flag for the
						// connectivity it sees.
						String mLocalDbResponse = DataBaseHelper.updateSetting(getActivity(),
								mUserID, mControllerID, mReferenceId,
								String.valueOf(mMenuSettingId), mSendData,
								mReceivedData, mSmsFormat, mNotSync);
						API_TYPE = API_SEND_STATUS;
						callbackReturn(mLocalDbResponse);
					}
				} else {
					// A non-200 code or unparsable reply ends the send here: the dialog is
					// dismissed and the reply's message is shown.
					mProgressDialog.dismiss();
					String mMessage = jObject.getString(mStartApplication.message);
					new AlertDialogView(getActivity(),
							getString(R.string.warning), mMessage).show();
				}
			} catch (JSONException e) {
				mProgressDialog.dismiss();
				new AlertDialogView(getActivity(),
						getString(R.string.warning), e.getMessage()).show();
			}
		}
	}

	/**
	 * Serialises the four toggles as an object holding the on/off array plus the template type.
	 * The order matches the indices getViewData reads, so saved data loads back onto the same
	 * toggles. Entry names come from the label fields and statuses from the parameters; for
	 * example, "1","0","0","1" yields entries whose statuses are 1, 0, 0, 1 in that order.
	 */
	private String getSendData(String mTemplateType, String mSecurityStatus,
			String mVoiceCallSelectionStatus, String mStatusSMSStatus,
			String mNameRegistrationStatus) {
		JSONArray jsonArray = new JSONArray();
		JSONObject jsonObject = new JSONObject();
		StartApplication mStartApplication = new StartApplication();
		try {
			JSONObject object1 = getJsonObjectValue(mSecurity, mSecurityStatus);
			JSONObject object2 = getJsonObjectValue(mVoiceCallSelection,
					mVoiceCallSelectionStatus);
			JSONObject object3 = getJsonObjectValue(mStatusSMS,
					mStatusSMSStatus);
			JSONObject object4 = getJsonObjectValue(mNameRegistration,
					mNameRegistrationStatus);

			jsonArray.put(object1);
			jsonArray.put(object2);
			jsonArray.put(object3);
			jsonArray.put(object4);

			jsonObject.put(mStartApplication.onOffData, jsonArray);
			jsonObject.put(mStartApplication.type, mTemplateType);
		} catch (JSONException e) {
			// A failed put is only logged, and whatever the object holds so far is still returned.
			Log.i("JSONException", e.getMessage().toString());
		}
		return jsonObject.toString();
	}
}
