/*
 * Edits four on/off time programs and an on/off toggle for one controller setting, then pushes
 * each change to the controller and records it. The setting arrives as a JSON string in the
 * fragment arguments. getViewData fills the hour, minute and second fields from its PROG array and
 * keeps each value twice, as a previous and a current copy. A send-time icon validates one program
 * and the send button sends the toggle. sendStatus then picks a path by the stored operation mode:
 * voice call, a service update through ServiceConnector, or a socket exchange followed by that
 * update. Replies come back through callbackReturn, which commits the current values on code 200
 * and otherwise rolls the changed program or toggle back to its previous value; with no network
 * the setting is stored locally as unsynced and that database reply is handled like a service
 * reply.
 */
package com.smart.drip.fragment;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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

import java.sql.Time;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles every click on its widgets through onClick and receives service replies through
 * callbackReturn. Its fields carry the whole edit session and are shared by the UI code and its
 * two AsyncTasks: each of the four program slots has a previous and current program number, on
 * time and off time, and the toggle has previous, current and change states.
 */
public class ViewType24 extends Fragment implements View.OnClickListener,ServiceConnector.ServiceCallBack {

	// Button
	Button btnRTCCancel, btnRTCSend;

	// ImageView
	ImageView imgRTCSendTimeOne, imgRTCSendTimeTwo, imgRTCSendTimeThree,
			imgRTCSendTimeFour, imgRTCToggleStatus;

	// EditText
	EditText etRTCOnHourOne, etRTCOnMinsOne, etRTCOnSecOne, etRTCOffHourOne,
			etRTCOffMinsOne, etRTCOffSecOne, etRTCOnHourTwo, etRTCOnMinsTwo,
			etRTCOnSecTwo, etRTCOffHourTwo, etRTCOffMinsTwo, etRTCOffSecTwo,
			etRTCOnHourThree, etRTCOnMinsThree, etRTCOnSecThree,
			etRTCOffHourThree, etRTCOffMinsThree, etRTCOffSecThree,
			etRTCOnHourFour, etRTCOnMinsFour, etRTCOnSecFour, etRTCOffHourFour,
			etRTCOffMinsFour, etRTCOffSecFour;

	// Class Creation
	ServiceConnector mServiceConnector;
	/**
	 * Shown by sendStatus before a send and dismissed by sendResponse or by the socket task's
	 * failure paths, so those must not run before sendStatus has set it.
	 */
	ProgressDialog mProgressDialog;
	/**
	 * Created in onResume and stopped in onPause, so onPause relies on onResume having run first.
	 */
	SendSms smsObject;
	CommonMethods mCommonMethods;
	/**
	 * Supplies the JSON key names; getViewData reads through this instance, so it must be built
	 * before the arguments are parsed.
	 */
	StartApplication mStartApplication;
	/**
	 * Checked again before each send and after each reply, so a network change between loading and
	 * sending still picks the online or offline path.
	 */
	ConnectionDetector mConnectionDetector;
	

	// Getting int value
	public final int API_SEND_STATUS = 1;
	/**
	 * Tells callbackReturn which request a reply belongs to; only API_SEND_STATUS is handled, and
	 * SendStatus and both offline paths set it before their reply is handed over.
	 */
	public int API_TYPE = 1;
	/**
	 * mCurrentNumber holds the picker value while its dialog is open, and mMaximum is 23 for hours
	 * and 59 otherwise. mMinimum is not assigned in this class, so it keeps its default of 0 and
	 * sets the picker's lower bound.
	 */
	int mCurrentNumber, mMinimum, mMaximum;

	// boolean value
	Boolean isInternetPresent = false;

	// Getting String value
	String mToggleCurrentStatus = "0";
	/**
	 * The toggle has three states: previous is the last value confirmed by a reply, current is the
	 * value being sent, and change is what the image shows after taps. Send copies change into
	 * current, success copies it into previous, and failure copies previous back into both.
	 */
	String mTogglePrevStatus = "0";
	String mToggleChangeStatus = "0";
	String mTemplateJson = "";
	String mMenuItem = "";
	/**
	 * Written as the type key of every send-data JSON built by getSendData, so stored data keeps
	 * the template type it was loaded with.
	 */
	String mTemplateType = "";
	String mType = "";
	/**
	 * JSON holding the PROG array, toggle status and type; parsed once at load and rebuilt from
	 * the current values by getSendData before each store or service call.
	 */
	String mSendData = "";
	/**
	 * JSON of command prefixes; its six keys are read only when the menu setting id is 34.
	 */
	String mSmsFormat = "";
	/**
	 * Passed unchanged to every store and service call, except that a successful socket reply
	 * replaces it with the reply message.
	 */
	String mReceivedData = "";
	/**
	 * For each slot the previous on and off times are the last confirmed values and the current
	 * ones are what is being sent. Times are text of the form hour:minute:second, for example
	 * 06:30:00, made by joining the three fields with colons.
	 */
	String mPrevOnTime1 = "";
	String mPrevOffTime1 = "";
	String mCurrentOnTime1 = "";
	String mCurrentOffTime1 = "";
	String mPrevOnTime2 = "";
	String mPrevOffTime2 = "";
	String mCurrentOnTime2 = "";
	String mCurrentOffTime2 = "";
	String mPrevOnTime3 = "";
	String mPrevOffTime3 = "";
	String mCurrentOnTime3 = "";
	String mCurrentOffTime3 = "";
	String mPrevOnTime4 = "";
	String mPrevOffTime4 = "";
	String mCurrentOnTime4 = "";
	String mCurrentOffTime4 = "";
	/**
	 * Selects what a send carries: 1 to 4 name the slot whose send-time icon was pressed, and 5
	 * the toggle. The reply handlers, assignCurrentValues and changePrevStatus all branch on it,
	 * so it must stay unchanged until the reply has been handled.
	 */
	String mSendType = "";
	String mReferenceId = "";
	/**
	 * Read from preferences with a default of SMS and compared with the voicecall, sms, wap and
	 * wps string resources to choose the send path; a value matching none of them makes sendStatus
	 * stop after building the command text.
	 */
	String mOperationMode = "";
	/**
	 * Command text built by sendStatus; sent over the socket in WAP or WPS mode and also passed
	 * along with each service update.
	 */
	String mSendSocketData = "";
	/**
	 * Program numbers come from the loaded PROG array. The current ones start at 1 to 4, which is
	 * what getSendData writes when no send data was loaded; the previous ones start empty.
	 */
	String mPrevProgNumber1 = "";
	String mPrevProgNumber2 = "";
	String mPrevProgNumber3 = "";
	String mPrevProgNumber4 = "";
	String mCurrentProgNumber1 = "1";
	String mCurrentProgNumber2 = "2";
	String mCurrentProgNumber3 = "3";
	String mCurrentProgNumber4 = "4";

	// Preference and SMS format values
	String mUserID = "", mShareUserID = "", mControllerID = "", mSmsOn="", mSmsOff="",mSmsState1="", mSmsState2="", mSmsState3="",
			mSmsState4="", mControllerSimNumber = "";
	
	// Getting Value
	String mData = "";
	/**
	 * Only id 34 reads the SMS format keys and builds command text in sendStatus; for other ids
	 * mSendSocketData stays empty.
	 */
	int mMenuSettingId = 0;
	/**
	 * Last argument to DataBaseHelper.updateSetting: mSync (0) is passed when storing while
	 * online, and mNotSync (1) when a change is stored with no network.
	 */
	int mSync = 0;
	int mNotSync = 1;

	/**
	 * Builds one PROG entry holding the program number, on time and off time under the key names
	 * from StartApplication. Being static, it makes its own StartApplication instead of using the
	 * fragment's field. A JSONException is logged and the partly filled object is returned.
	 */
	private static JSONObject getJsonObjectValue(String progNumber,
			String onTime, String offTime) {
		StartApplication mStartApplication = new StartApplication();
		JSONObject jObject = new JSONObject();
		try {
			jObject.put(mStartApplication.progNumber, progNumber);
			jObject.put(mStartApplication.onTime, onTime);
			jObject.put(mStartApplication.offTime, offTime);

		} catch (JSONException e) {
			Log.i("JSONException", e.getMessage().toString());
		}
		return jObject;

	}

	/**
	 * Creates a fresh SendSms each time the fragment resumes; onPause stops that same instance, so
	 * the two must stay paired.
	 */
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
	 * The order matters: the widgets must be found before getIntentValues, because loading writes
	 * into the time fields and the toggle image. The helper objects must also exist before it,
	 * because parsing uses StartApplication keys and the connection detector.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_type24, null);
		getWidgetConfiguration(view);
		getObjectCreation();
		getIntentValues();
		return view;
	}

	/******************* Get the Widget Configure **********************************/
	private void getWidgetConfiguration(View view) {
		// Each slot has six fields (on hour, minute and second, then off hour, minute and second),
		// bound here to the layout ids ending in 61 to 64.
		etRTCOnHourOne = (EditText) view.findViewById(R.id.on_hour_type61);
		etRTCOnMinsOne = (EditText) view.findViewById(R.id.on_mins_type61);
		etRTCOnSecOne = (EditText) view.findViewById(R.id.on_sec_type61);
		etRTCOffHourOne = (EditText) view.findViewById(R.id.off_hour_type61);
		etRTCOffMinsOne = (EditText) view.findViewById(R.id.off_mins_type61);
		etRTCOffSecOne = (EditText) view.findViewById(R.id.off_sec_type61);

		etRTCOnHourTwo = (EditText) view.findViewById(R.id.on_hour_type62);
		etRTCOnMinsTwo = (EditText) view.findViewById(R.id.on_mins_type62);
		etRTCOnSecTwo = (EditText) view.findViewById(R.id.on_sec_type62);
		etRTCOffHourTwo = (EditText) view.findViewById(R.id.off_hour_type62);
		etRTCOffMinsTwo = (EditText) view.findViewById(R.id.off_mins_type62);
		etRTCOffSecTwo = (EditText) view.findViewById(R.id.off_sec_type62);

		etRTCOnHourThree = (EditText) view.findViewById(R.id.on_hour_type63);
		etRTCOnMinsThree = (EditText) view.findViewById(R.id.on_mins_type63);
		etRTCOnSecThree = (EditText) view.findViewById(R.id.on_sec_type63);
		etRTCOffHourThree = (EditText) view.findViewById(R.id.off_hour_type63);
		etRTCOffMinsThree = (EditText) view.findViewById(R.id.off_mins_type63);
		etRTCOffSecThree = (EditText) view.findViewById(R.id.off_sec_type63);

		etRTCOnHourFour = (EditText) view.findViewById(R.id.on_hour_type64);
		etRTCOnMinsFour = (EditText) view.findViewById(R.id.on_mins_type64);
		etRTCOnSecFour = (EditText) view.findViewById(R.id.on_sec_type64);
		etRTCOffHourFour = (EditText) view.findViewById(R.id.off_hour_type64);
		etRTCOffMinsFour = (EditText) view.findViewById(R.id.off_mins_type64);
		etRTCOffSecFour = (EditText) view.findViewById(R.id.off_sec_type64);

		// ImageView
		imgRTCSendTimeOne = (ImageView) view
				.findViewById(R.id.send_time_type61);
		imgRTCSendTimeTwo = (ImageView) view
				.findViewById(R.id.send_time_type62);
		imgRTCSendTimeThree = (ImageView) view
				.findViewById(R.id.send_time_type63);
		imgRTCSendTimeFour = (ImageView) view
				.findViewById(R.id.send_time_type64);
		imgRTCToggleStatus = (ImageView) view
				.findViewById(R.id.img_toggle_type6);

		// Button
		btnRTCCancel = (Button) view.findViewById(R.id.btn_cancel_type6);
		btnRTCSend = (Button) view.findViewById(R.id.btn_send_type6);

		// Action
		btnRTCCancel.setOnClickListener(this);
		btnRTCSend.setOnClickListener(this);
		imgRTCSendTimeOne.setOnClickListener(this);
		imgRTCSendTimeTwo.setOnClickListener(this);
		imgRTCSendTimeThree.setOnClickListener(this);
		imgRTCSendTimeFour.setOnClickListener(this);
		imgRTCToggleStatus.setOnClickListener(this);

		// A click on any time field opens a number picker through onClick, and the picked value is
		// written back zero-padded.
		etRTCOnHourOne.setOnClickListener(this);
		etRTCOnMinsOne.setOnClickListener(this);
		etRTCOnSecOne.setOnClickListener(this);
		etRTCOffHourOne.setOnClickListener(this);
		etRTCOffMinsOne.setOnClickListener(this);
		etRTCOffSecOne.setOnClickListener(this);

		etRTCOnHourTwo.setOnClickListener(this);
		etRTCOnMinsTwo.setOnClickListener(this);
		etRTCOnSecTwo.setOnClickListener(this);
		etRTCOffHourTwo.setOnClickListener(this);
		etRTCOffMinsTwo.setOnClickListener(this);
		etRTCOffSecTwo.setOnClickListener(this);

		etRTCOnHourThree.setOnClickListener(this);
		etRTCOnMinsThree.setOnClickListener(this);
		etRTCOnSecThree.setOnClickListener(this);
		etRTCOffHourThree.setOnClickListener(this);
		etRTCOffMinsThree.setOnClickListener(this);
		etRTCOffSecThree.setOnClickListener(this);

		etRTCOnHourFour.setOnClickListener(this);
		etRTCOnMinsFour.setOnClickListener(this);
		etRTCOnSecFour.setOnClickListener(this);
		etRTCOffHourFour.setOnClickListener(this);
		etRTCOffMinsFour.setOnClickListener(this);
		etRTCOffSecFour.setOnClickListener(this);

	}

	/**
	 * Registers this fragment as the ServiceConnector callback, which is how replies to SendStatus
	 * reach callbackReturn.
	 */
	private void getObjectCreation() {
		mServiceConnector = new ServiceConnector();
		mCommonMethods = new CommonMethods();
		mServiceConnector.registerCallback(this);
		mConnectionDetector = new ConnectionDetector(getActivity());
		mStartApplication = new StartApplication();
	}
	
	/**
	 * Reads the controller, user and mode settings from preferences, with defaults of an empty SIM
	 * number, 0 for the ids and SMS for the mode.
	 */
	private void getIntentValues() {
		mControllerSimNumber = PreferenceConnector.readString(getActivity(), "controllerSimNumber", "");
		mUserID = PreferenceConnector.readString(getActivity(), "user_id", "0");
		mShareUserID = PreferenceConnector.readString(getActivity(), "shareUserId", "0");
		mControllerID = PreferenceConnector.readString(getActivity(), "controllerId", "0");
		mOperationMode = PreferenceConnector.readString(getActivity(), "operationMode", "SMS");

		// Missing arguments, or a failure not handled inside getViewData, is caught and logged
		// here, and loading stops.
		try {
			mData = getArguments().getString("data");
			getViewData(mData);
		} catch (Exception e) {
			Log.i("Exception", e.getMessage());
		}
		
	}
	
	// Assigning Particular Data value
	private void getViewData(String data) {
		// The arguments JSON must hold all eight keys read below. A missing key throws
		// JSONException, which is caught at the end and skips the rest of loading, including the
		// database update.
		try {
			JSONObject mJsonObject = new JSONObject(data);
			mMenuSettingId = mJsonObject.getInt(mStartApplication.menuSettingId);
			mReferenceId = mJsonObject.getString(mStartApplication.referenceId);
			mMenuItem = mJsonObject.getString(mStartApplication.menuItem);
			mSmsFormat = mJsonObject.getString(mStartApplication.smsFormat);
			mReceivedData =  mJsonObject.getString(mStartApplication.receivedData);
			mTemplateJson = mJsonObject.getString(mStartApplication.templateJson);
			mTemplateType = mJsonObject.getString(mStartApplication.templateType);
			mSendData = mJsonObject.getString(mStartApplication.sendData);
			
			// For setting 34 the SMS format holds six command prefixes: two for the toggle and one
			// per slot. sendStatus puts them in front of the outgoing command text.
			if(mMenuSettingId == 34){
				JSONObject startSms = new JSONObject(mSmsFormat);
				mSmsOn = startSms.getString("WPCTS007");
				mSmsOff = startSms.getString("WPCTS008");
				mSmsState1 = startSms.getString("WPCTS009");
				mSmsState2 = startSms.getString("WPCTS010");
				mSmsState3 = startSms.getString("WPCTS011");
				mSmsState4 = startSms.getString("WPCTS012");
			}
			
			// With no stored send data the fields stay empty, the toggle keeps its default of 0
			// and the previous values stay empty. Otherwise the PROG array must have at least four
			// entries; each is loaded into both the previous and current copies and shown in its
			// fields.
			if(!mSendData.equals("")){
				JSONObject mSendJsonObject = new JSONObject(mSendData);
				String mArrayData = mSendJsonObject.getString(mStartApplication.PROG);
				JSONArray mSendArrayObject = new JSONArray(mArrayData);
				
				// Entries are taken by position: indexes 0 to 3 fill slots one to four, whatever
				// program numbers they carry.
				JSONObject mProgObjectOne = mSendArrayObject.getJSONObject(0);
				mPrevProgNumber1 = mProgObjectOne.getString(mStartApplication.progNumber);
				mCurrentProgNumber1 = mPrevProgNumber1;
				mPrevOnTime1 = mProgObjectOne.getString(mStartApplication.onTime);
				mPrevOffTime1 = mProgObjectOne.getString(mStartApplication.offTime);
				mCurrentOnTime1 = mPrevOnTime1;
				mCurrentOffTime1 = mPrevOffTime1;
				setFirstData(mPrevOnTime1,mPrevOffTime1);
				
				JSONObject mProgObjectTwo = mSendArrayObject.getJSONObject(1);
				mPrevProgNumber2 = mProgObjectTwo.getString(mStartApplication.progNumber);
				mCurrentProgNumber2 = mPrevProgNumber2;
				mPrevOnTime2 = mProgObjectTwo.getString(mStartApplication.onTime);
				mPrevOffTime2 = mProgObjectTwo.getString(mStartApplication.offTime);
				mCurrentOnTime2 = mPrevOnTime2;
				mCurrentOffTime2 = mPrevOffTime2;
				setSecondData(mPrevOnTime2,mPrevOffTime2);
				
				JSONObject mProgObjectThree = mSendArrayObject.getJSONObject(2);
				mPrevProgNumber3 = mProgObjectThree.getString(mStartApplication.progNumber);
				mCurrentProgNumber3 = mPrevProgNumber3;
				mPrevOnTime3 = mProgObjectThree.getString(mStartApplication.onTime);
				mPrevOffTime3 = mProgObjectThree.getString(mStartApplication.offTime);
				mCurrentOnTime3 = mPrevOnTime3;
				mCurrentOffTime3 = mPrevOffTime3;
				setThirdData(mPrevOnTime3,mPrevOffTime3);
				
				JSONObject mProgObjectFour = mSendArrayObject.getJSONObject(3);
				mPrevProgNumber4 = mProgObjectFour.getString(mStartApplication.progNumber);
				mCurrentProgNumber4 = mPrevProgNumber4;
				mPrevOnTime4 = mProgObjectFour.getString(mStartApplication.onTime);
				mPrevOffTime4 = mProgObjectFour.getString(mStartApplication.offTime);
				mCurrentOnTime4 = mPrevOnTime4;
				mCurrentOffTime4 = mPrevOffTime4;
				setFourthData(mPrevOnTime4,mPrevOffTime4);
				
				// All three toggle states start equal to the stored status, so no change is
				// pending after loading.
				mTogglePrevStatus = mSendJsonObject.getString(mStartApplication.toggleStatus);
				mToggleCurrentStatus = mTogglePrevStatus;
				mToggleChangeStatus = mTogglePrevStatus;
				mType = mSendJsonObject.getString(mStartApplication.type);

				// Only 1 and 0 change the image; any other stored status leaves the image as it
				// is.
				if (mTogglePrevStatus.equals("1")) {
					imgRTCToggleStatus.setImageResource(R.drawable.on_light);
				} else if (mTogglePrevStatus.equals("0")) {
					imgRTCToggleStatus.setImageResource(R.drawable.off_light);
				}

			}
			
			// When online, the loaded values are written back to the local database marked synced
			// with mSync.
			isInternetPresent= mConnectionDetector.isConnectingToInternet();
			if(isInternetPresent){
				DataBaseHelper.updateSetting(getActivity(), mUserID,
						mControllerID, mReferenceId, String.valueOf(mMenuSettingId),
						mSendData, mReceivedData,
						mSmsFormat, mSync);
			}
			
		} catch (JSONException e) {
			Log.i("JSONException", e.getMessage().toString());
		}
	}

	/**
	 * Splits the on and off times on colons into the first slot's six fields. A time with fewer
	 * than three parts throws, the exception is caught, and the parts not yet read stay empty. For
	 * an on time of 06:30, the hour and minute show 06 and 30, while the seconds and all off
	 * fields stay empty because the off time is never split. A null on time leaves all six fields
	 * empty.
	 */
	private void setFirstData(String onTime, String offTime) {
		String mOnTimeHour = "", mOnTimeMin = "", mOnTimeSec = "",
				mOffTimeHour = "", mOffTimeMin = "", mOffTimeSec = "";
		try {
			String check_ON_time[] = onTime.split(":");
			mOnTimeHour = check_ON_time[0];
			mOnTimeMin = check_ON_time[1];
			mOnTimeSec = check_ON_time[2];

			String check_OFF_time[] = offTime.split(":");
			mOffTimeHour = check_OFF_time[0];
			mOffTimeMin = check_OFF_time[1];
			mOffTimeSec = check_OFF_time[2];
		} catch (ArrayIndexOutOfBoundsException mException) {
			Log.i("mException", mException.getMessage());
		} catch (NullPointerException mException) {
			mException.printStackTrace();
		} catch (Exception mException) {
			mException.printStackTrace();
		}

		etRTCOnHourOne.setText(mOnTimeHour);
		etRTCOnMinsOne.setText(mOnTimeMin);
		etRTCOnSecOne.setText(mOnTimeSec);
		etRTCOffHourOne.setText(mOffTimeHour);
		etRTCOffMinsOne.setText(mOffTimeMin);
		etRTCOffSecOne.setText(mOffTimeSec);
	}

	/**
	 * Same splitting and failure handling as setFirstData, writing into the second slot's fields.
	 */
	private void setSecondData(String onTime, String offTime) {
		String mOnTimeHour = "", mOnTimeMin = "", mOnTimeSec = "",
				mOffTimeHour = "", mOffTimeMin = "", mOffTimeSec = "";
		try {
			String check_ON_time[] = onTime.split(":");
			mOnTimeHour = check_ON_time[0];
			mOnTimeMin = check_ON_time[1];
			mOnTimeSec = check_ON_time[2];

			String check_OFF_time[] = offTime.split(":");
			mOffTimeHour = check_OFF_time[0];
			mOffTimeMin = check_OFF_time[1];
			mOffTimeSec = check_OFF_time[2];
		} catch (ArrayIndexOutOfBoundsException mException) {
			Log.i("mException", mException.getMessage());
		} catch (NullPointerException mException) {
			Log.i("mException", mException.getMessage());
		} catch (Exception mException) {
			Log.i("mException", mException.getMessage());
		}

		etRTCOnHourTwo.setText(mOnTimeHour);
		etRTCOnMinsTwo.setText(mOnTimeMin);
		etRTCOnSecTwo.setText(mOnTimeSec);
		etRTCOffHourTwo.setText(mOffTimeHour);
		etRTCOffMinsTwo.setText(mOffTimeMin);
		etRTCOffSecTwo.setText(mOffTimeSec);
	}

	/**
	 * Same splitting and failure handling as setFirstData, writing into the third slot's fields.
	 */
	private void setThirdData(String onTime, String offTime) {
		String mOnTimeHour = "", mOnTimeMin = "", mOnTimeSec = "",
				mOffTimeHour = "", mOffTimeMin = "", mOffTimeSec = "";
		try {
			String check_ON_time[] = onTime.split(":");
			mOnTimeHour = check_ON_time[0];
			mOnTimeMin = check_ON_time[1];
			mOnTimeSec = check_ON_time[2];

			String check_OFF_time[] = offTime.split(":");
			mOffTimeHour = check_OFF_time[0];
			mOffTimeMin = check_OFF_time[1];
			mOffTimeSec = check_OFF_time[2];
		} catch (ArrayIndexOutOfBoundsException mException) {
			Log.i("mException", mException.getMessage());
		} catch (NullPointerException mException) {
			Log.i("mException", mException.getMessage());
		} catch (Exception mException) {
			Log.i("mException", mException.getMessage());
		}

		etRTCOnHourThree.setText(mOnTimeHour);
		etRTCOnMinsThree.setText(mOnTimeMin);
		etRTCOnSecThree.setText(mOnTimeSec);
		etRTCOffHourThree.setText(mOffTimeHour);
		etRTCOffMinsThree.setText(mOffTimeMin);
		etRTCOffSecThree.setText(mOffTimeSec);
	}

	/**
	 * Same splitting and failure handling as setFirstData, writing into the fourth slot's fields.
	 */
	private void setFourthData(String onTime, String offTime) {
		String mOnTimeHour = "", mOnTimeMin = "", mOnTimeSec = "",
				mOffTimeHour = "", mOffTimeMin = "", mOffTimeSec = "";
		try {
			String check_ON_time[] = onTime.split(":");
			mOnTimeHour = check_ON_time[0];
			mOnTimeMin = check_ON_time[1];
			mOnTimeSec = check_ON_time[2];

			String check_OFF_time[] = offTime.split(":");
			mOffTimeHour = check_OFF_time[0];
			mOffTimeMin = check_OFF_time[1];
			mOffTimeSec = check_OFF_time[2];
		} catch (ArrayIndexOutOfBoundsException mException) {
			Log.i("mException", mException.getMessage());
		} catch (NullPointerException mException) {
			Log.i("mException", mException.getMessage());
		} catch (Exception mException) {
			Log.i("mException", mException.getMessage());
		}

		etRTCOnHourFour.setText(mOnTimeHour);
		etRTCOnMinsFour.setText(mOnTimeMin);
		etRTCOnSecFour.setText(mOnTimeSec);
		etRTCOffHourFour.setText(mOffTimeHour);
		etRTCOffMinsFour.setText(mOffTimeMin);
		etRTCOffSecFour.setText(mOffTimeSec);
	}
	
	// Send Status
	private void sendStatus() {
		// Builds the command text, then sends it by operation mode. For the toggle, setting 34
		// sends the on or off prefix alone, chosen by the current toggle status.
		if (mSendType.equals("5")) {
			if(mMenuSettingId == 34){
				if (mToggleCurrentStatus.equals("1")) {
				mSendSocketData = mSmsOn;
				} else if (mToggleCurrentStatus.equals("0")) {
				mSendSocketData = mSmsOff;
				}
			}
		}else{
			if(mMenuSettingId == 34){
				if(mSendType.equals("1")){
					// A program command is its prefix followed by the on and off times with their
					// separators dropped, each set off by commas. Fields 06, 30, 00 and 07, 00, 00
					// give the prefix followed by ,063000,070000, including the trailing comma.
					String mCurrent = "," + etRTCOnHourOne.getText().toString()
											+ etRTCOnMinsOne.getText().toString()
											+ etRTCOnSecOne.getText().toString()
											+ ","
											+ etRTCOffHourOne.getText().toString()
											+ etRTCOffMinsOne.getText().toString()
											+ etRTCOffSecOne.getText().toString()
											+ ",";
					mSendSocketData = mSmsState1 + mCurrent;
				}else if(mSendType.equals("2")){
					String mCurrent = "," + etRTCOnHourTwo.getText().toString()
											+ etRTCOnMinsTwo.getText().toString()
											+ etRTCOnSecTwo.getText().toString()
											+ ","
											+ etRTCOffHourTwo.getText().toString()
											+ etRTCOffMinsTwo.getText().toString()
											+ etRTCOffSecTwo.getText().toString()
											+ ",";
					mSendSocketData = mSmsState2 + mCurrent;
				}else if(mSendType.equals("3")){
					String mCurrent = "," + etRTCOnHourThree.getText().toString()
											+ etRTCOnMinsThree.getText().toString()
											+ etRTCOnSecThree.getText().toString()
											+ ","
											+ etRTCOffHourThree.getText().toString()
											+ etRTCOffMinsThree.getText().toString()
											+ etRTCOffSecThree.getText().toString()
											+ ",";
					mSendSocketData = mSmsState3 + mCurrent;
				}else if(mSendType.equals("4")){
					String mCurrent = "," + etRTCOnHourFour.getText().toString()
											+ etRTCOnMinsFour.getText().toString()
											+ etRTCOnSecFour.getText().toString()
											+ ","
											+ etRTCOffHourFour.getText().toString()
											+ etRTCOffMinsFour.getText().toString()
											+ etRTCOffSecFour.getText().toString()
											+ ",";
					mSendSocketData = mSmsState4 + mCurrent;
				}}
		}
		// Voice-call mode sends nothing and hands over to CommonMethods with the controller SIM
		// number. SMS, WAP and WPS modes first show the progress dialog, which the reply handling
		// dismisses.
		if (!mOperationMode.equals(getString(R.string.voicecall))) {
			if (mOperationMode.equals(getActivity().getString(R.string.sms))) {
				isInternetPresent = mConnectionDetector
						.isConnectingToInternet();
				mProgressDialog = ProgressUtil.showDialog(getActivity(),
						getString(R.string.loading_message));
				// In SMS mode with a network, SendStatus sends the send data and command text to
				// the service, and the reply arrives through callbackReturn.
				if (isInternetPresent) {
					new SendStatus().execute();
				} else {
					// Offline, the send data is rebuilt from the current values and stored locally
					// marked unsynced with mNotSync. The database reply is then passed to
					// callbackReturn as if the service had answered, so the same success and
					// rollback rules apply.
					mSendData = getSendData(mTemplateType, mToggleCurrentStatus,
							mCurrentOnTime1, mCurrentOffTime1, mCurrentOnTime2,
							mCurrentOffTime2, mCurrentOnTime3, mCurrentOffTime3,
							mCurrentOnTime4, mCurrentOffTime4,
							mCurrentProgNumber1, mCurrentProgNumber2,
							mCurrentProgNumber3, mCurrentProgNumber4);

					String response = DataBaseHelper.updateSetting(
							getActivity(), mUserID,
							mControllerID, mReferenceId, String.valueOf(mMenuSettingId),
							mSendData, mReceivedData,
							mSmsFormat, mNotSync);
					// API_TYPE is set before the call, because callbackReturn ignores replies
					// tagged with any other value.
					API_TYPE = API_SEND_STATUS;
					callbackReturn(response);
					
				}
			} else if(mOperationMode.equals(getActivity().getString(R.string.wap)) || mOperationMode.equals(getActivity().getString(R.string.wps))){
					isInternetPresent = mConnectionDetector
							.isConnectingToInternet();
					mProgressDialog = ProgressUtil.showDialog(getActivity(),
							getString(R.string.loading_message));
					new SendSocketData().execute();

				}
		}else {
			mCommonMethods.voiceCallOperationMode(getActivity(), mControllerSimNumber);
		}
	}

	/**
	 * Routes every registered click by view id, and the RefTime notes name the field each id
	 * edits. Time-field clicks pass that field's trimmed text as the picker's start value.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.on_hour_type61: // RefTime: ON_HOUR1

			showNumberPicker("Hours", etRTCOnHourOne
                    .getText().toString().trim(), etRTCOnHourOne);
			break;
		case R.id.on_mins_type61: // RefTime: ON_MINS1

			showNumberPicker("Minutes", etRTCOnMinsOne
                    .getText().toString().trim(), etRTCOnMinsOne);
			break;
		case R.id.on_sec_type61: // RefTime: ON_SEC1

			showNumberPicker("Seconds", etRTCOnSecOne
                    .getText().toString().trim(), etRTCOnSecOne);
			break;
		case R.id.off_hour_type61: // RefTime: OFF_HOUR1

			showNumberPicker("Hours", etRTCOffHourOne
                    .getText().toString().trim(), etRTCOffHourOne);
			break;
		case R.id.off_mins_type61: // RefTime: OFF_MINS1

			showNumberPicker("Minutes", etRTCOffMinsOne
                    .getText().toString().trim(), etRTCOffMinsOne);
			break;
		case R.id.off_sec_type61: // RefTime: OFF_SEC1

			showNumberPicker("Seconds", etRTCOffSecOne
                    .getText().toString().trim(), etRTCOffSecOne);
			break;
		case R.id.on_hour_type62: // RefTime: ON_HOUR2

			showNumberPicker("Hours", etRTCOnHourTwo
                    .getText().toString().trim(), etRTCOnHourTwo);
			break;
		case R.id.on_mins_type62: // RefTime: ON_MINS2

			showNumberPicker("Minutes", etRTCOnMinsTwo
                    .getText().toString().trim(), etRTCOnMinsTwo);
			break;
		case R.id.on_sec_type62: // RefTime: ON_SEC2

			showNumberPicker("Seconds", etRTCOnSecTwo
                    .getText().toString().trim(), etRTCOnSecTwo);
			break;
		case R.id.off_hour_type62: // RefTime: OFF_HOUR2

			showNumberPicker("Hours", etRTCOffHourTwo
                    .getText().toString().trim(), etRTCOffHourTwo);
			break;
		case R.id.off_mins_type62: // RefTime: OFF_MINS2

			showNumberPicker("Minutes", etRTCOffMinsTwo
                    .getText().toString().trim(), etRTCOffMinsTwo);
			break;
		case R.id.off_sec_type62: // RefTime: OFF_SEC2

			showNumberPicker("Seconds", etRTCOffSecTwo
                    .getText().toString().trim(), etRTCOffSecTwo);
			break;
		case R.id.on_hour_type63: // RefTime: ON_HOUR3

			showNumberPicker("Hours", etRTCOnHourThree
                    .getText().toString().trim(), etRTCOnHourThree);
			break;
		case R.id.on_mins_type63: // RefTime: ON_MINS3

			showNumberPicker("Minutes", etRTCOnMinsThree
                    .getText().toString().trim(), etRTCOnMinsThree);
			break;
		case R.id.on_sec_type63: // RefTime: ON_SEC3

			showNumberPicker("Seconds", etRTCOnSecThree
                    .getText().toString().trim(), etRTCOnSecThree);
			break;
		case R.id.off_hour_type63: // RefTime: OFF_HOUR3

			showNumberPicker("Hours", etRTCOffHourThree
                    .getText().toString().trim(), etRTCOffHourThree);
			break;
		case R.id.off_mins_type63: // RefTime: OFF_MINS3

			showNumberPicker("Minutes", etRTCOffMinsThree
                    .getText().toString().trim(), etRTCOffMinsThree);
			break;
		case R.id.off_sec_type63: // RefTime: OFF_SEC3

			showNumberPicker("Seconds", etRTCOffSecThree
                    .getText().toString().trim(), etRTCOffSecThree);
			break;
		case R.id.on_hour_type64: // RefTime: ON_HOUR4

			showNumberPicker("Hours", etRTCOnHourFour
                    .getText().toString().trim(), etRTCOnHourFour);
			break;
		case R.id.on_mins_type64: // RefTime: ON_MINS4

			showNumberPicker("Minutes", etRTCOnMinsFour
                    .getText().toString().trim(), etRTCOnMinsFour);
			break;
		case R.id.on_sec_type64: // RefTime: ON_SEC4

			showNumberPicker("Seconds", etRTCOnSecFour
                    .getText().toString().trim(), etRTCOnSecFour);
			break;
		case R.id.off_hour_type64: // RefTime: OFF_HOUR4

			showNumberPicker("Hours", etRTCOffHourFour
                    .getText().toString().trim(), etRTCOffHourFour);
			break;
		case R.id.off_mins_type64: // RefTime: OFF_MINS4

			showNumberPicker("Minutes", etRTCOffMinsFour
                    .getText().toString().trim(), etRTCOffMinsFour);
			break;
		case R.id.off_sec_type64: // RefTime: OFF_SEC4

			showNumberPicker("Seconds", etRTCOffSecFour
                    .getText().toString().trim(), etRTCOffSecFour);
			break;
		// Each send-time icon validates and sends only its own slot; the other slots' current
		// values are carried unchanged in the rebuilt send data.
		case R.id.send_time_type61: // Send Time
			inputValidationTypeA();
			break;
		case R.id.send_time_type62: // Send Time
			inputValidationTypeB();
			break;
		case R.id.send_time_type63: // Send Time
			inputValidationTypeC();
			break;
		case R.id.send_time_type64: // Send Time
			inputValidationTypeD();
			break;
		// The send button makes the toggle shown on screen the value to send; until then, taps on
		// the toggle change only the image and mToggleChangeStatus.
		case R.id.btn_send_type6: // Send Button
			mToggleCurrentStatus = mToggleChangeStatus;
			mSendType = "5";
			sendStatus();
			break;
		// Cancel closes the whole host activity, and unsent edits are lost.
		case R.id.btn_cancel_type6: // Cancel Button
			getActivity().finish();
			break;
		// Flips between 0 and 1; any status other than 0 flips to 0.
		case R.id.img_toggle_type6: // Toggle Button
			if (mToggleChangeStatus.equals("0")) {
				imgRTCToggleStatus.setImageResource(R.drawable.on_light);
				mToggleChangeStatus = "1";
			} else {
				imgRTCToggleStatus.setImageResource(R.drawable.off_light);
				mToggleChangeStatus = "0";
			}
			break;
		}
	}

	// ON & OFF Time picker validation
	private void inputValidationTypeA() {

		// Blank fields are filled with 00 first, so every field parses as a number below. Text
		// that is not a number would make Integer.valueOf throw NumberFormatException.
		if (etRTCOnHourOne.getText().toString().trim().isEmpty()) {
			etRTCOnHourOne.setText("00");
		}
		if (etRTCOnMinsOne.getText().toString().trim().isEmpty()) {
			etRTCOnMinsOne.setText("00");
		}
		if (etRTCOnSecOne.getText().toString().trim().isEmpty()) {
			etRTCOnSecOne.setText("00");
		}
		if (etRTCOffHourOne.getText().toString().trim().isEmpty()) {
			etRTCOffHourOne.setText("00");
		}
		if (etRTCOffMinsOne.getText().toString().trim().isEmpty()) {
			etRTCOffMinsOne.setText("00");
		}
		if (etRTCOffSecOne.getText().toString().trim().isEmpty()) {
			etRTCOffSecOne.setText("00");
		}

		// Get the time value for On Time Determine
		Calendar cal1 = Calendar.getInstance(), cal2 = Calendar.getInstance();
		// Both calendars start at the current instant and only hour, minute and second are
		// overwritten, so the checks compare times of day. An on time of 06:30:00 with an off time
		// of 06:15:00 or 06:30:00 is rejected, while an off time of 07:00:00 is accepted.
		cal1.set(Calendar.HOUR_OF_DAY, Integer.valueOf(etRTCOnHourOne.getText()
				.toString().trim()));
		cal1.set(Calendar.MINUTE, Integer.valueOf(etRTCOnMinsOne.getText()
				.toString().trim()));
		cal1.set(Calendar.SECOND, Integer.valueOf(etRTCOnSecOne.getText()
				.toString().trim()));

		// Get the time value for Off Time Determine
		cal2.set(Calendar.HOUR_OF_DAY, Integer.valueOf(etRTCOffHourOne
				.getText().toString().trim()));
		cal2.set(Calendar.MINUTE, Integer.valueOf(etRTCOffMinsOne.getText()
				.toString().trim()));
		cal2.set(Calendar.SECOND, Integer.valueOf(etRTCOffSecOne.getText()
				.toString().trim()));

		Time mStartTime = new Time(cal1.getTime().getTime());
		Time mEndTime = new Time(cal2.getTime().getTime());

		// The edited strings are built before the checks. They become the current strings only
		// when the entry is accepted and sent.
		String mOnTime1 = etRTCOnHourOne.getText().toString() + ":"
				+ etRTCOnMinsOne.getText().toString() + ":"
				+ etRTCOnSecOne.getText().toString();

		String mOffTime1 = etRTCOffHourOne.getText().toString() + ":"
				+ etRTCOffMinsOne.getText().toString() + ":"
				+ etRTCOffSecOne.getText().toString();

		if (etRTCOnHourOne.getText().toString().equals("")
				&& etRTCOnMinsOne.getText().toString().equals("")
				&& etRTCOnSecOne.getText().toString().equals("")
				&& etRTCOffHourOne.getText().toString().equals("")
				&& etRTCOffMinsOne.getText().toString().equals("")
				&& etRTCOffSecOne.getText().toString().equals("")) {
			new AlertDialogView(getActivity(), getString(R.string.warning),
					getString(R.string.smsEmpty)).show();
		} else if (mEndTime.equals(mStartTime) || mEndTime.before(mStartTime)) {
			new AlertDialogView(getActivity(), getString(R.string.warning),
					getString(R.string.ontimeEmpty)).show();
		} else if (mOnTime1.equals(mOffTime1)) {
			new AlertDialogView(getActivity(), getString(R.string.warning),
					getString(R.string.ontimeEmpty)).show();
		} else {
			// Only an accepted entry becomes slot 1's current value, with program number 1. The
			// previous value is kept until the reply decides whether to commit or roll back.
			mCurrentOnTime1 = mOnTime1;
			mCurrentOffTime1 = mOffTime1;
			mCurrentProgNumber1 = "1";
			mSendType = "1";
			sendStatus();
		}

	}

	/**
	 * Same filling, checks and warnings as inputValidationTypeA for the second slot; on acceptance
	 * it sets program number 2 and send type 2.
	 */
	private void inputValidationTypeB() {
		if (etRTCOnHourTwo.getText().toString().trim().isEmpty()) {
			etRTCOnHourTwo.setText("00");
		}
		if (etRTCOnMinsTwo.getText().toString().trim().isEmpty()) {
			etRTCOnMinsTwo.setText("00");
		}
		if (etRTCOnSecTwo.getText().toString().trim().isEmpty()) {
			etRTCOnSecTwo.setText("00");
		}
		if (etRTCOffHourTwo.getText().toString().trim().isEmpty()) {
			etRTCOffHourTwo.setText("00");
		}
		if (etRTCOffMinsTwo.getText().toString().trim().isEmpty()) {
			etRTCOffMinsTwo.setText("00");
		}
		if (etRTCOffSecTwo.getText().toString().trim().isEmpty()) {
			etRTCOffSecTwo.setText("00");
		}

		// Get the time value for On Time Determine
		Calendar cal1 = Calendar.getInstance(), cal2 = Calendar.getInstance();
		cal1.set(Calendar.HOUR_OF_DAY, Integer.valueOf(etRTCOnHourTwo.getText()
				.toString().trim()));
		cal1.set(Calendar.MINUTE, Integer.valueOf(etRTCOnMinsTwo.getText()
				.toString().trim()));
		cal1.set(Calendar.SECOND, Integer.valueOf(etRTCOnSecTwo.getText()
				.toString().trim()));

		// Get the time value for Off Time Determine
		cal2.set(Calendar.HOUR_OF_DAY, Integer.valueOf(etRTCOffHourTwo.getText()
				.toString().trim()));
		cal2.set(Calendar.MINUTE, Integer.valueOf(etRTCOffMinsTwo.getText()
				.toString().trim()));
		cal2.set(Calendar.SECOND, Integer.valueOf(etRTCOffSecTwo.getText()
				.toString().trim()));

		Time mStartTime = new Time(cal1.getTime().getTime());
		Time mEndTime = new Time(cal2.getTime().getTime());

		String mOnTime2 = etRTCOnHourTwo.getText().toString() + ":"
				+ etRTCOnMinsTwo.getText().toString() + ":"
				+ etRTCOnSecTwo.getText().toString();

		String mOffTime2 = etRTCOffHourTwo.getText().toString() + ":"
				+ etRTCOffMinsTwo.getText().toString() + ":"
				+ etRTCOffSecTwo.getText().toString();

		if (etRTCOnHourTwo.getText().toString().equals("")
				&& etRTCOnMinsTwo.getText().toString().equals("")
				&& etRTCOnSecTwo.getText().toString().equals("")
				&& etRTCOffHourTwo.getText().toString().equals("")
				&& etRTCOffMinsTwo.getText().toString().equals("")
				&& etRTCOffSecTwo.getText().toString().equals("")) {
			new AlertDialogView(getActivity(), getString(R.string.warning),
					getString(R.string.smsEmpty)).show();
		} else if (mEndTime.equals(mStartTime) || mEndTime.before(mStartTime)) {
			new AlertDialogView(getActivity(), getString(R.string.warning),
					getString(R.string.ontimeEmpty)).show();
		} else if (mOnTime2.equals(mOffTime2)) {
			new AlertDialogView(getActivity(), getString(R.string.warning),
					getString(R.string.ontimeEmpty)).show();
		} else {
			mCurrentOnTime2 = mOnTime2;
			mCurrentOffTime2 = mOffTime2;
			mCurrentProgNumber2 = "2";
			mSendType = "2";
			sendStatus();
		}
	}

	/**
	 * Same filling, checks and warnings as inputValidationTypeA for the third slot; on acceptance
	 * it sets program number 3 and send type 3.
	 */
	private void inputValidationTypeC() {
		if (etRTCOnHourThree.getText().toString().trim().isEmpty()) {
			etRTCOnHourThree.setText("00");
		}
		if (etRTCOnMinsThree.getText().toString().trim().isEmpty()) {
			etRTCOnMinsThree.setText("00");
		}
		if (etRTCOnSecThree.getText().toString().trim().isEmpty()) {
			etRTCOnSecThree.setText("00");
		}
		if (etRTCOffHourThree.getText().toString().trim().isEmpty()) {
			etRTCOffHourThree.setText("00");
		}
		if (etRTCOffMinsThree.getText().toString().trim().isEmpty()) {
			etRTCOffMinsThree.setText("00");
		}
		if (etRTCOffSecThree.getText().toString().trim().isEmpty()) {
			etRTCOffSecThree.setText("00");
		}

		// Get the time value for On Time Determine
		Calendar cal1 = Calendar.getInstance(), cal2 = Calendar.getInstance();
		cal1.set(Calendar.HOUR_OF_DAY, Integer
				.valueOf(etRTCOnHourThree.getText().toString().trim()));
		cal1.set(Calendar.MINUTE, Integer.valueOf(etRTCOnMinsThree.getText()
				.toString().trim()));
		cal1.set(Calendar.SECOND, Integer.valueOf(etRTCOnSecThree.getText()
				.toString().trim()));

		// Get the time value for Off Time Determine
		cal2.set(Calendar.HOUR_OF_DAY, Integer.valueOf(etRTCOffHourThree
				.getText().toString().trim()));
		cal2.set(Calendar.MINUTE, Integer.valueOf(etRTCOffMinsThree.getText()
				.toString().trim()));
		cal2.set(Calendar.SECOND, Integer.valueOf(etRTCOffSecThree.getText()
				.toString().trim()));

		Time mStartTime = new Time(cal1.getTime().getTime());
		Time mEndTime = new Time(cal2.getTime().getTime());

		String mOnTime3 = etRTCOnHourThree.getText().toString() + ":"
				+ etRTCOnMinsThree.getText().toString() + ":"
				+ etRTCOnSecThree.getText().toString();

		String mOffTime3 = etRTCOffHourThree.getText().toString() + ":"
				+ etRTCOffMinsThree.getText().toString() + ":"
				+ etRTCOffSecThree.getText().toString();

		if (etRTCOnHourThree.getText().toString().equals("")
				&& etRTCOnMinsThree.getText().toString().equals("")
				&& etRTCOnSecThree.getText().toString().equals("")
				&& etRTCOffHourThree.getText().toString().equals("")
				&& etRTCOffMinsThree.getText().toString().equals("")
				&& etRTCOffSecThree.getText().toString().equals("")) {
			new AlertDialogView(getActivity(), getString(R.string.warning),
					getString(R.string.smsEmpty)).show();
		} else if (mEndTime.equals(mStartTime) || mEndTime.before(mStartTime)) {
			new AlertDialogView(getActivity(), getString(R.string.warning),
					getString(R.string.ontimeEmpty)).show();
		} else if (mOnTime3.equals(mOffTime3)) {
			new AlertDialogView(getActivity(), getString(R.string.warning),
					getString(R.string.ontimeEmpty)).show();
		} else {
			mCurrentOnTime3 = mOnTime3;
			mCurrentOffTime3 = mOffTime3;
			mCurrentProgNumber3 = "3";
			mSendType = "3";
			sendStatus();
		}
	}

	/**
	 * Same filling, checks and warnings as inputValidationTypeA for the fourth slot; on acceptance
	 * it sets program number 4 and send type 4.
	 */
	private void inputValidationTypeD() {
		if (etRTCOnHourFour.getText().toString().trim().isEmpty()) {
			etRTCOnHourFour.setText("00");
		}
		if (etRTCOnMinsFour.getText().toString().trim().isEmpty()) {
			etRTCOnMinsFour.setText("00");
		}
		if (etRTCOnSecFour.getText().toString().trim().isEmpty()) {
			etRTCOnSecFour.setText("00");
		}
		if (etRTCOffHourFour.getText().toString().trim().isEmpty()) {
			etRTCOffHourFour.setText("00");
		}
		if (etRTCOffMinsFour.getText().toString().trim().isEmpty()) {
			etRTCOffMinsFour.setText("00");
		}
		if (etRTCOffSecFour.getText().toString().trim().isEmpty()) {
			etRTCOffSecFour.setText("00");
		}
		// Get the time value for On Time Determine
		Calendar cal1 = Calendar.getInstance(), cal2 = Calendar
				.getInstance();
		cal1.set(Calendar.HOUR_OF_DAY, Integer.valueOf(etRTCOnHourFour.getText()
				.toString().trim()));
		cal1.set(Calendar.MINUTE, Integer.valueOf(etRTCOnMinsFour.getText()
				.toString().trim()));
		cal1.set(Calendar.SECOND, Integer.valueOf(etRTCOnSecFour.getText()
				.toString().trim()));

		// Get the time value for Off Time Determine
		cal2.set(Calendar.HOUR_OF_DAY, Integer.valueOf(etRTCOffHourFour
				.getText().toString().trim()));
		cal2.set(Calendar.MINUTE, Integer.valueOf(etRTCOffMinsFour.getText()
				.toString().trim()));
		cal2.set(Calendar.SECOND, Integer.valueOf(etRTCOffSecFour.getText()
				.toString().trim()));

		String mOnTime4 = etRTCOnHourFour.getText().toString() + ":"
				+ etRTCOnMinsFour.getText().toString() + ":"
				+ etRTCOnSecFour.getText().toString();

		String mOffTime4 = etRTCOffHourFour.getText().toString() + ":"
				+ etRTCOffMinsFour.getText().toString() + ":"
				+ etRTCOffSecFour.getText().toString();

		Time mStartTime = new Time(cal1.getTime().getTime());
		Time mEndTime = new Time(cal2.getTime().getTime());

		if (etRTCOnHourFour.getText().toString().equals("")
				&& etRTCOnMinsFour.getText().toString().equals("")
				&& etRTCOnSecFour.getText().toString().equals("")
				&& etRTCOffHourFour.getText().toString().equals("")
				&& etRTCOffMinsFour.getText().toString().equals("")
				&& etRTCOffSecFour.getText().toString().equals("")) {
			new AlertDialogView(getActivity(), getString(R.string.warning),
					getString(R.string.smsEmpty)).show();
		} else if (mEndTime.equals(mStartTime) || mEndTime.before(mStartTime)) {
			new AlertDialogView(getActivity(), getString(R.string.warning),
					getString(R.string.ontimeEmpty)).show();
		} else if (mOnTime4.equals(mOffTime4)) {
			new AlertDialogView(getActivity(), getString(R.string.warning),
					getString(R.string.ontimeEmpty)).show();
		} else {
			mCurrentOnTime4 = mOnTime4;
			mCurrentOffTime4 = mOffTime4;
			mCurrentProgNumber4 = "4";
			mSendType = "4";
			sendStatus();
		}

	}

	/**
	 * Shows a number picker dialog and writes the chosen value,
	 * padded to two digits, into the given field.
	 */
	public void showNumberPicker(String text, String time,
			final EditText mEditText) {

		// The field text gives the picker's start value: an empty field starts at 0, and 07 parses
		// to 7.
		if (!time.equals("")) {
			mCurrentNumber = Integer.valueOf(time);
		} else {
			mCurrentNumber = 0;
		}

		// Only the header text Hours gets a range up to 23; Minutes, Seconds and any other label
		// get 59.
		if (text.equals("Hours")) {
			mMaximum = 23;
		} else {
			mMaximum = 59;
		}

		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
				android.graphics.Color.TRANSPARENT));
		dialog.setContentView(R.layout.dialog_number_picker);

		Button btnSave = (Button) dialog.findViewById(R.id.btn_popup_save);
		Button btnCancel = (Button) dialog.findViewById(R.id.btn_popup_cancel);

		TextView tvHeader = (TextView) dialog.findViewById(R.id.tv_popup_header);
		tvHeader.setText(text);

		NumberPicker noPicker = (NumberPicker) dialog.findViewById(R.id.number_picker);

		noPicker.setMaxValue(mMaximum);
		noPicker.setMinValue(mMinimum);
		noPicker.setValue(mCurrentNumber);

		// mCurrentNumber follows each change, so Save writes the last value shown; Cancel leaves
		// the field untouched.
		noPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				mCurrentNumber = newVal;
			}
		});

		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Single digits get a leading zero, so 7 is written as 07 and 15 stays 15; this
				// keeps each field two digits when sendStatus joins them without separators.
				mEditText.setText("" + mCurrentNumber);
				if (mEditText.length() == 1) {
					mEditText.setText("0" + mCurrentNumber);
				}
				dialog.dismiss();
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Receives the ServiceConnector reply to SendStatus and also the local database reply on the
	 * offline paths; only replies tagged API_SEND_STATUS are handled.
	 */
	@Override
	public void callbackReturn(String data) {
		if (API_TYPE == API_SEND_STATUS) {
			sendResponse(data);
		}
	}
	
	/******************* Response Received **********************************/
	private void sendResponse(String data) {

		// The reply must be JSON with an integer code and a message string; anything else is
		// handled like a failed reply. The progress dialog is dismissed first, so sendStatus must
		// have shown it.
		mProgressDialog.dismiss();
		StartApplication mStartApplication = new StartApplication();

		try {
			JSONObject sendResponse = new JSONObject(data);
			int mCode = sendResponse.getInt(mStartApplication.code);
			String mMessage = sendResponse.getString(mStartApplication.message);
			// Code 200 shows a toast naming the menu item. For the toggle it uses the on or off
			// text chosen by mToggleChangeStatus; otherwise it uses the text for a program send.
			if (mCode == 200) {
				if (mSendType.equals("5")) {
					if (mToggleChangeStatus.equals("1")) {
						SendSms.sendToastSms(getActivity(), mMenuItem+ getActivity().getString(R.string.on_sms_sent));
					} else if (mToggleChangeStatus.equals("0")) {
						SendSms.sendToastSms(getActivity(), mMenuItem+ getActivity().getString(R.string.off_sms_sent));
					}
				} else {
					SendSms.sendToastSms(getActivity(), mMenuItem+ getActivity().getString(R.string.juz_sms_sent));
				}
				// The send data is rebuilt from the current values and stored as synced when
				// online, and only then are the current values committed as previous.
				mSendData = getSendData(mTemplateType,mToggleCurrentStatus, mCurrentOnTime1,
										mCurrentOffTime1, mCurrentOnTime2,mCurrentOffTime2, 
										mCurrentOnTime3, mCurrentOffTime3,mCurrentOnTime4, 
										mCurrentOffTime4, mCurrentProgNumber1,mCurrentProgNumber2,
										mCurrentProgNumber3, mCurrentProgNumber4);
				
				isInternetPresent= mConnectionDetector.isConnectingToInternet();
				// Offline nothing is written here; the offline paths have already stored the data
				// as unsynced before calling back.
				if(isInternetPresent){
					DataBaseHelper.updateSetting(getActivity(), mUserID,
							mControllerID, mReferenceId, String.valueOf(mMenuSettingId),
							mSendData, mReceivedData,
							mSmsFormat, mSync);
				}
				
				assignCurrentValues();
				
			}else if(mCode == 502){
				// Code 502 and every other non-200 code both roll back the sent slot or toggle and
				// show the reply message.
				changePrevStatus();
				new AlertDialogView(getActivity(), getString(R.string.warning),mMessage).show();
			}else {
				changePrevStatus();
				new AlertDialogView(getActivity(), getString(R.string.warning),mMessage).show();

			}

		} catch (JSONException e) {
			// A reply that is not valid JSON, or that lacks the code or message, also rolls back
			// and shows the parse error text.
			changePrevStatus();
			new AlertDialogView(getActivity(), getString(R.string.warning),e.getMessage()).show();
		}

	}
	
	/**
	 * Commits what was just sent as the new previous value for the slot named by mSendType, and
	 * later rollbacks return to these values. For the toggle it also makes the current status
	 * equal to the one shown.
	 */
	private void assignCurrentValues(){
		if (mSendType.equals("1")) {
			mPrevProgNumber1 = mCurrentProgNumber1;
			mPrevOnTime1 = mCurrentOnTime1;
			mPrevOffTime1 = mCurrentOffTime1;
		}else if (mSendType.equals("2")) {
			mPrevProgNumber2 = mCurrentProgNumber2;
			mPrevOnTime2 = mCurrentOnTime2;
			mPrevOffTime2 = mCurrentOffTime2;
		}else if (mSendType.equals("3")) {
			mPrevProgNumber3 = mCurrentProgNumber3;
			mPrevOnTime3 = mCurrentOnTime3;
			mPrevOffTime3 = mCurrentOffTime3;
		}else if (mSendType.equals("4")) {
			mPrevProgNumber4 = mCurrentProgNumber4;
			mPrevOnTime4 = mCurrentOnTime4;
			mPrevOffTime4 = mCurrentOffTime4;
		}else if (mSendType.equals("5")) {
			mToggleCurrentStatus = mToggleChangeStatus;
			mTogglePrevStatus = mToggleCurrentStatus;
		}
	}

	// Change Prev Value
		private void changePrevStatus(){
			// Undoes a failed send for the slot named by mSendType: its previous number and times
			// are copied back into the current copies and its fields are redrawn. If nothing was
			// loaded, the previous times are empty and the fields are cleared. Send type 5 resets
			// the toggle instead.
			if (mSendType.equals("1")) {
				mCurrentProgNumber1 = mPrevProgNumber1;
				mCurrentOnTime1 = mPrevOnTime1;
				mCurrentOffTime1 = mPrevOffTime1;
				setFirstData(mCurrentOnTime1,mCurrentOffTime1);
			}else if (mSendType.equals("2")) {
				mCurrentProgNumber2 = mPrevProgNumber2;
				mCurrentOnTime2 = mPrevOnTime2;
				mCurrentOffTime2 = mPrevOffTime2;
				setSecondData(mCurrentOnTime2,mCurrentOffTime2);
			}else if (mSendType.equals("3")) {
				mCurrentProgNumber3 = mPrevProgNumber3;
				mCurrentOnTime3 = mPrevOnTime3;
				mCurrentOffTime3 = mPrevOffTime3;
				setThirdData(mCurrentOnTime3,mCurrentOffTime3);
			}else if (mSendType.equals("4")) {
				mCurrentProgNumber4 = mPrevProgNumber4;
				mCurrentOnTime4 = mPrevOnTime4;
				mCurrentOffTime4 = mPrevOffTime4;
				setFourthData(mCurrentOnTime4,mCurrentOffTime4);
			}else if (mSendType.equals("5")) {
				changeImagePrevStatus();
			}
		}

		/**
		 * Returns both the sending and shown toggle states to the last confirmed status and
		 * redraws the image when that status is 1 or 0.
		 */
		private void changeImagePrevStatus(){
			mToggleCurrentStatus = mTogglePrevStatus;
			mToggleChangeStatus = mTogglePrevStatus;
			if (mToggleChangeStatus.equals("1")) {
				imgRTCToggleStatus.setImageResource(R.drawable.on_light);
			} else if (mToggleChangeStatus.equals("0")) {
				imgRTCToggleStatus.setImageResource(R.drawable.off_light);
			}
		}

	/**
	 * Builds send-data JSON in the shape getViewData parses: a PROG array of four entries in slot
	 * order, plus the toggle status and the type. Each entry holds a program number with its on
	 * and off times, for example 1, 06:30:00 and 07:00:00. Callers pass the current values, so a
	 * program send also carries the current toggle status and the other slots' current times.
	 */
	private String getSendData(String mTemplateType, String toggleStatus,
			String time1_on, String time1_off, String time2_on,
			String time2_off, String time3_on, String time3_off,
			String time4_on, String time4_off, String prom1, String prom2,
			String prom3, String prom4) {

		StartApplication mStartApplication = new StartApplication();

		JSONObject mRtcJson = new JSONObject();
		try {
			JSONArray progArray = new JSONArray();
			JSONObject timeObject1 = getJsonObjectValue(prom1, time1_on,
					time1_off);
			JSONObject timeObject2 = getJsonObjectValue(prom2, time2_on,
					time2_off);
			JSONObject timeObject3 = getJsonObjectValue(prom3, time3_on,
					time3_off);
			JSONObject timeObject4 = getJsonObjectValue(prom4, time4_on,
					time4_off);

			progArray.put(timeObject1);
			progArray.put(timeObject2);
			progArray.put(timeObject3);
			progArray.put(timeObject4);

			mRtcJson.put(mStartApplication.PROG, progArray);
			mRtcJson.put(mStartApplication.toggleStatus, toggleStatus);
			mRtcJson.put(mStartApplication.type, mTemplateType);

		} catch (JSONException je) {
			Log.e("JSONException", je.getMessage());
		}
		// On JSONException the partly built object is still returned as text.
		return mRtcJson.toString();
	}
	
	/**
	 * Sends the command text through WifiSocket in the background and handles the reply in
	 * onPostExecute. The reply must be JSON with an integer code: code 200 continues to the
	 * service or the local store, while any other code or unparsable text rolls back and shows a
	 * warning.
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
				JSONObject mJsonObject = new JSONObject(result);
				int mCode = mJsonObject.getInt(mStartApplication.code);
				if (mCode == 200) {

					String message = mJsonObject
							.getString(mStartApplication.message);
					
					// The controller's reply message replaces mReceivedData, so the following
					// store or service call records it.
					mReceivedData = message;
					Log.i("AFTER RESPONSE", "\n"+message);
					
					isInternetPresent = mConnectionDetector
							.isConnectingToInternet();
					// From here the flow matches the SMS branch of sendStatus: online goes to
					// SendStatus, and offline stores the data as unsynced and passes the database
					// reply to callbackReturn.
					if (isInternetPresent) {
						new SendStatus().execute();
					} else {
						mSendData = getSendData(mTemplateType, mToggleCurrentStatus,
								mCurrentOnTime1, mCurrentOffTime1, mCurrentOnTime2,
								mCurrentOffTime2, mCurrentOnTime3, mCurrentOffTime3,
								mCurrentOnTime4, mCurrentOffTime4,
								mCurrentProgNumber1, mCurrentProgNumber2,
								mCurrentProgNumber3, mCurrentProgNumber4);

						String response = DataBaseHelper.updateSetting(
								getActivity(), mUserID,
								mControllerID, mReferenceId, String.valueOf(mMenuSettingId),
								mSendData, mReceivedData,
								mSmsFormat, mNotSync);
						API_TYPE = API_SEND_STATUS;
						callbackReturn(response);
					}

				} else {
					// A non-200 reply dismisses the dialog, restores the previous values and shows
					// the message.
					mProgressDialog.dismiss();
					changePrevStatus();
					String mMessage = mJsonObject.getString(mStartApplication.message);
					new AlertDialogView(getActivity(), getString(R.string.warning),mMessage).show();
				}
			} catch (JSONException e) {
				mProgressDialog.dismiss();
				changePrevStatus();
				new AlertDialogView(getActivity(), getString(R.string.warning),e.getMessage()).show();
			}
		}
	}

	/******************* Send Setting To Server **********************************/
	private class SendStatus extends AsyncTask<String, Void, Void> {
		JSONObject jObject;

		public SendStatus() {
			jObject = new JSONObject();
		}

		/**
		 * Tags the coming reply for callbackReturn before the request starts.
		 */
		protected void onPreExecute() {
			super.onPreExecute();
			API_TYPE = API_SEND_STATUS;
		}

		@Override
		protected Void doInBackground(String... mBar) {
			// Rebuilds the send data from the current values in the background, then sends it with
			// the ids, mode, received data and command text. The task returns nothing; the reply
			// reaches the fragment through the registered ServiceConnector callback.
			mSendData = getSendData(mTemplateType, mToggleCurrentStatus,
					mCurrentOnTime1, mCurrentOffTime1, mCurrentOnTime2,
					mCurrentOffTime2, mCurrentOnTime3, mCurrentOffTime3,
					mCurrentOnTime4, mCurrentOffTime4,
					mCurrentProgNumber1, mCurrentProgNumber2,
					mCurrentProgNumber3, mCurrentProgNumber4);
			mServiceConnector.updateSetting(mUserID, mShareUserID, mControllerID, mReferenceId,
					String.valueOf(mMenuSettingId), mSendData,
					mReceivedData, mOperationMode, mSendSocketData);
			return null;
		}
	}


}
