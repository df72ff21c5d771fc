/*
 * Shows four labelled toggles built from a JSON argument and sends one slot's on/off state at a
 * time to a controller. getViewData reads labels and saved states from the "data" argument.
 * Tapping a toggle only records a pending value. Tapping that slot's send image commits the value,
 * picks a command string, and routes it by the stored operation mode: voice call, server upload
 * (or local database when offline), or a Wi-Fi socket exchange followed by that same upload step.
 * Replies reach sendResponse through callbackReturn; code 200 keeps the sent value, any other
 * result restores the slot's last confirmed value.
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

public class ViewTypeCommonValveScan extends Fragment  implements View.OnClickListener,ServiceConnector.ServiceCallBack
{
	TextView tvTextOne,tvTextTwo,tvTextThree,tvTextFour;
	ToggleButton tgValve,tgFeedback,tgRefershValve,tgZoneCyclicRestart;
	ImageView imgRTCSendTimeOne,imgRTCSendTimeTwo,imgRTCSendTimeThree,imgRTCSendTimeFour;
	Button  btnRTCCancel;
	String mSmsStateFive;
	
	ServiceConnector mServiceConnector;
	CommonMethods mCommonMethods;
	/**
	 * callbackReturn only handles a reply while API_TYPE equals this value; both start at 1, and
	 * each send path sets API_TYPE to 1 again before a reply can arrive.
	 */
	public final int API_SEND_STATUS=1;
	public int API_TYPE=1;
	
	ConnectionDetector mConnectionDetector;
	Boolean isInternetPresent=false;
	ProgressDialog mProgressDialog;
	StartApplication mStartApplication;
	String mTemplateJson="",mMenuItem="",mTemplateType="",mType="",mSendData="",mSmsFormat="",mReceivedData="";
	/**
	 * Each slot keeps three strings, all starting at "0": the default is the last confirmed value,
	 * the change follows the toggle button, and the toggle state is the value being sent. A "0"
	 * means unchecked; any other value means checked.
	 */
	String mDefalutState1 ="0",mChangeState1="0",mToggleState1="0";
	String mDefalutState2 ="0",mChangeState2="0",mToggleState2="0";
	String mDefalutState3 ="0",mChangeState3="0",mToggleState3="0";
	String mDefalutState4 ="0",mChangeState4="0",mToggleState4="0";
	String mSendType="",mReferenceId="",mToggleTypeOne="",mToggleTypeTwo="",mToggleypeThree="",mToggleTypeFour="";
	String mUserID="",mShareUserID="",mControllerID="",mSmsStateOne="",mSmsStateTwo="",mSmsStateThree="",mSmsStateFour="",mSmsStateSix="",
			mSmsStateSeven="",mSmsStateEight="",mControllerSimNumber="";
	String mData="",mOperationMode="",mSendSocketData="";
	
	/**
	 * mSync and mNotSync go as the last argument of DataBaseHelper.updateSetting. Online writes
	 * pass mSync (0) and offline writes pass mNotSync (1).
	 */
	int mMenuSettingId=0,mSync=0,mNotSync=1;
	
	SendSms smsObject;
	
	
	@Override
	    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) 
	{
		View view = inflater.inflate(R.layout.view_type_common_valve_scan, null);

		// Widgets are bound and helpers created before getIntentValues, because getViewData writes
		// to the text views and toggles and reads key names from mStartApplication.
		getWidgetConfiguration(view);

		getObjectCreation();

		getIntentValues();
		
		return view;

	}

	@Override
	public void onResume() 
	{
		// A new SendSms object is made on every resume. sendResponse uses it for its toasts, and
		// onPause stops it.
		smsObject = new SendSms(getActivity()); 
		
		super.onResume();
	}



	@Override
	public void onPause() 
	{
		smsObject.stopSms(getActivity());
		
		super.onPause();
	}
	
	private void getWidgetConfiguration(View view) 
	{
		tvTextOne = (TextView) view.findViewById(R.id.Serialnumber1);
		tvTextTwo = (TextView) view.findViewById(R.id.Serialnumber2);
		tvTextThree = (TextView) view.findViewById(R.id.Serialnumber3);
		tvTextFour = (TextView) view.findViewById(R.id.Serialnumber4);
		tgValve = (ToggleButton) view.findViewById(R.id.img_toggle_type1);		
		imgRTCSendTimeOne = (ImageView) view.findViewById(R.id.send_time_type61);
		tgFeedback = (ToggleButton) view.findViewById(R.id.img_toggle_type2);		
		imgRTCSendTimeTwo = (ImageView) view.findViewById(R.id.send_time_type62);
		tgRefershValve = (ToggleButton) view.findViewById(R.id.img_toggle_type3);	
		imgRTCSendTimeThree = (ImageView) view.findViewById(R.id.send_time_type63);
		tgZoneCyclicRestart = (ToggleButton) view.findViewById(R.id.img_toggle_type4);	
		imgRTCSendTimeFour = (ImageView) view.findViewById(R.id.send_time_type64);
		
		btnRTCCancel = (Button) view.findViewById(R.id.btn_cancel_type6);
		// Every button, image and toggle shares onClick, which dispatches on the view id.
		btnRTCCancel.setOnClickListener(this);
		imgRTCSendTimeOne.setOnClickListener(this);
		imgRTCSendTimeTwo.setOnClickListener(this);
        imgRTCSendTimeThree.setOnClickListener(this);
        imgRTCSendTimeFour.setOnClickListener(this);
        
        tgValve.setOnClickListener(this);
        tgFeedback.setOnClickListener(this);
        tgRefershValve.setOnClickListener(this);
        tgZoneCyclicRestart.setOnClickListener(this);
	}
	
	private void getObjectCreation()
	{
		mServiceConnector = new ServiceConnector();
		mCommonMethods=new CommonMethods();
		mServiceConnector.registerCallback(this);
		mConnectionDetector = new ConnectionDetector(getActivity());
		mStartApplication = new StartApplication();
		
	}
	
	private void getIntentValues()
	{
		mControllerSimNumber=PreferenceConnector.readString(getActivity(),"controllerSimNumber","");
		mUserID=PreferenceConnector.readString(getActivity(),"user_id","0");
		mShareUserID=PreferenceConnector.readString(getActivity(),"shareUserId","0");
		mControllerID=PreferenceConnector.readString(getActivity(),"controllerId","0");
		// The operation mode defaults to "SMS" and is later matched against string resources in
		// sendStatus.
		mOperationMode=PreferenceConnector.readString(getActivity(),"operationMode","SMS");	
		
		try 
		{
			// If the "data" argument is missing or cannot be read, the exception is caught and
			// logged, and the screen keeps its default "0" states.
			mData=getArguments().getString("data");
			getViewData(mData);
			
		}
		catch (Exception e) 
		{
			Log.i("Exception", e.getMessage());
		}
	}
	
	private void getViewData(String data)
	{
		try 
		{
			// All JSON keys come from StartApplication fields, so renaming one there changes what
			// is read here.
			JSONObject jsonObject=new JSONObject(data);
			
			 mMenuSettingId=jsonObject.getInt(mStartApplication.menuSettingId);
			 mReferenceId=jsonObject.getString(mStartApplication.referenceId);
			 mMenuItem=jsonObject.getString(mStartApplication.menuItem);
			 mSmsFormat=jsonObject.getString(mStartApplication.smsFormat);
			 mReceivedData=jsonObject.getString(mStartApplication.receivedData);
			 mTemplateJson=jsonObject.getString(mStartApplication.templateJson);
			 mTemplateType=jsonObject.getString(mStartApplication.templateType);
			 mSendData=jsonObject.getString(mStartApplication.sendData);
			 
			
			 // Only when the menu setting id is 97 are eight command strings read from the SMS
			 // format, under keys D001 to D008. They pair up per slot: D001 is sent when slot 1 is
			 // "1" and D002 when it is "0", D003 and D004 serve slot 2, and so on.
			 if(mMenuSettingId==97)
			 {
				 JSONObject smsJson = new JSONObject(mSmsFormat);
				 mSmsStateOne=smsJson.getString("D001");
                 mSmsStateTwo=smsJson.getString("D002");
                 mSmsStateThree=smsJson.getString("D003");
                 mSmsStateFour=smsJson.getString("D004");
                 mSmsStateFive=smsJson.getString("D005");
                 mSmsStateSix=smsJson.getString("D006");
                 mSmsStateSeven=smsJson.getString("D007");
                 mSmsStateEight=smsJson.getString("D008");

			 }
			 
			 
			 // The template's scan data is itself a JSON string holding an array. It needs at
			 // least four objects; otherwise a JSONException skips the labels, the saved states
			 // and the database write below.
			 JSONObject jsonTemplate=new JSONObject(mTemplateJson);
			 String mScanJsonArray=jsonTemplate.getString(mStartApplication.scanData);
			 JSONArray scanJsonArray=new JSONArray(mScanJsonArray);
			 
			 mToggleTypeOne=scanJsonArray.getJSONObject(0).getString(mStartApplication.toggleType);
			 mToggleTypeTwo=scanJsonArray.getJSONObject(1).getString(mStartApplication.toggleType);
			 mToggleypeThree=scanJsonArray.getJSONObject(2).getString(mStartApplication.toggleType);
			 mToggleTypeFour=scanJsonArray.getJSONObject(3).getString(mStartApplication.toggleType);
			 
			 tvTextOne.setText(mToggleTypeOne);
			 tvTextTwo.setText(mToggleTypeTwo);
			 tvTextThree.setText(mToggleypeThree);
			 tvTextFour.setText(mToggleTypeFour);
			 
			
			// With empty send data, every slot keeps "0", the toggles stay unchecked and mType is
			// not set.
			if(!mSendData.equals(""))
			{
				JSONObject jsonSend=new JSONObject(mSendData);
				
				String mSendScanData=jsonSend.getString(mStartApplication.scanData);
				JSONArray scanSendArView=new JSONArray(mSendScanData);
				 
				// A slot's saved status seeds all three of its states, so nothing is pending when
				// the screen opens.
				mDefalutState1=scanSendArView.getJSONObject(0).getString(mStartApplication.toggleStatus);
				mChangeState1=mDefalutState1;	
				mToggleState1=mDefalutState1;
				setFirstData(mDefalutState1);
				
				mDefalutState2=scanSendArView.getJSONObject(1).getString(mStartApplication.toggleStatus);
				mChangeState2=mDefalutState2;
				mToggleState2=mDefalutState2;
				setSecondData(mDefalutState2);
				
				mDefalutState3=scanSendArView.getJSONObject(2).getString(mStartApplication.toggleStatus);
				mChangeState3=mDefalutState3;
				mToggleState3=mDefalutState3;
				setThirdData(mDefalutState3);
				
				
				mDefalutState4=scanSendArView.getJSONObject(3).getString(mStartApplication.toggleStatus);
				mChangeState4=mDefalutState4;
				mToggleState4=mDefalutState4;
				setFourthData(mDefalutState4);
				
				mType=jsonSend.getString(mStartApplication.type);
				
			}
			// When online, the setting row is written as synced with the values that were just
			// received.
			isInternetPresent = mConnectionDetector.isConnectingToInternet();
			if(isInternetPresent)
			{
			DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID,mReferenceId,String.valueOf(mMenuSettingId),mSendData, mReceivedData, mSmsFormat,  mSync);
			}
		} catch (JSONException e) {
			Log.i("Exception", e.getMessage());
		}


	}
	/**
	 * Any value other than "0" checks the toggle, so "1" and "2" both show as on. The other three
	 * setters follow the same rule.
	 */
	private void setFirstData(String mDefalutState1)
	{
		if(mDefalutState1.equals("0"))
		{
			tgValve.setChecked(false);
		}else
		{
			tgValve.setChecked(true);
		}
	}
	
	private void setSecondData(String mDefalutState2)
	{
		if(mDefalutState2.equals("0"))
		{
			tgFeedback.setChecked(false);
		}else
		{
			tgFeedback.setChecked(true);
		}
	}
	
	private void setThirdData(String mDefalutState3)
	{
		if(mDefalutState3.equals("0"))
		{
			tgRefershValve.setChecked(false);
		}else
		{
			tgRefershValve.setChecked(true);
		}
	}
	
	private void setFourthData(String mDefalutState4)
	{
		if(mDefalutState4.equals("0"))
		{
			tgZoneCyclicRestart.setChecked(false);
		}else
		{
			tgZoneCyclicRestart.setChecked(true);
		}
	}
	
	/**
	 * Picks the command for the slot in mSendType. Example: slot 2 with toggle state "1" sends
	 * mSmsStateThree. For a state other than "0" or "1", or a menu setting id other than 97,
	 * mSendSocketData keeps its previous value.
	 */
	private void sendStatus()
	{
		if(mMenuSettingId==97)
		{
			if(mSendType.equals("1"))
			{
				if(mToggleState1.equals("1"))
				{
					mSendSocketData=mSmsStateOne;
				}else if(mToggleState1.equals("0"))
				{
					mSendSocketData=mSmsStateTwo;
				}
			}else if(mSendType.equals("2"))
			{
				if(mToggleState2.equals("1"))
				{
					mSendSocketData=mSmsStateThree;
				}else if(mToggleState2.equals("0"))
				{
					mSendSocketData=mSmsStateFour;
				}
			}else if(mSendType.equals("3"))
			{
				if(mToggleState3.equals("1"))
				{
					mSendSocketData=mSmsStateFive;
				}else if(mToggleState3.equals("0"))
				{
					mSendSocketData=mSmsStateSix;
				}
				
			}
			else if(mSendType.equals("4"))
			{
				if(mToggleState4.equals("1"))
				{
					mSendSocketData=mSmsStateSeven;
				}else if(mToggleState4.equals("0"))
				{
					mSendSocketData=mSmsStateEight;
				}
			}
		}
		
		
		if(mOperationMode.equals(getString(R.string.voicecall)))
		{
			// Voice-call mode shows no progress dialog and does not touch the slot states.
			mCommonMethods.voiceCallOperationMode(getActivity(),mControllerSimNumber);
		}else if(mOperationMode.equals(getActivity().getString(R.string.sms)))
		{
			isInternetPresent = mConnectionDetector.isConnectingToInternet();
			// The dialog opens before the branch and is dismissed in sendResponse once a reply
			// arrives.
			mProgressDialog=ProgressUtil.showDialog(getActivity(),getString(R.string.loading_message));
			if (isInternetPresent)
			{
				
				 new SendStatus().execute();
			
			}else
			{
				// When offline, the send data is built here and stored locally as not synced. The
				// database result string is then passed to callbackReturn and parsed as if the
				// server had replied, so API_TYPE must be 1 first.
				API_TYPE=1;
				mSendData=getSendData(mTemplateType,mToggleState1,mToggleState2,mToggleState3,mToggleState4);
				String result=DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID,mReferenceId,String.valueOf(mMenuSettingId),mSendData, mReceivedData, mSmsFormat,  mNotSync);
				callbackReturn(result);
			}
		}
		else if(mOperationMode.equals(getActivity().getString(R.string.wap)) ||  mOperationMode.equals(getActivity().getString(R.string.wps)) )
		{
			// In wap and wps modes the command goes over the socket first. The connectivity check
			// here only refreshes the flag, because SendSocketData checks again after the reply.
			isInternetPresent = mConnectionDetector.isConnectingToInternet();
			mProgressDialog=ProgressUtil.showDialog(getActivity(),getString(R.string.loading_message));
			 new SendSocketData().execute();
		}
	}
	
	
	
	@Override
	public void onClick(View view) 
	{
		switch (view.getId())
		{
		case R.id.btn_cancel_type6:
			   getActivity().finish();
			   break;
			   
		// Copying the pending change into the toggle state before sendStatus is what makes that
		// value the one sent and later committed or reverted.
		case R.id.send_time_type61:
			 mToggleState1=mChangeState1;
			 mSendType="1";
		     sendStatus();
		     break;
		     
		// A toggle tap only records the pending value; nothing is sent until the slot's send image
		// is tapped.
		case R.id.img_toggle_type1:
			 if (((ToggleButton) view).isChecked()) 
			 {
			   tgValve.setChecked(true);
			   mChangeState1="1";
			 }else
			 {
			   tgValve.setChecked(false);
			   mChangeState1="0";
			 }
			 break;
		
		case R.id.send_time_type62:
			 mToggleState2=mChangeState2;
			 mSendType="2";
		     sendStatus();
		     break;
			   
			   
		case R.id.img_toggle_type2:
			 if (((ToggleButton) view).isChecked()) 
			 {
			   tgFeedback.setChecked(true);
			   mChangeState2="1";
			 }else
			 {
			   tgFeedback.setChecked(false);
			   mChangeState2="0";
			 }
			 break;
			 
		case R.id.send_time_type63:
			 mToggleState3=mChangeState3;
			 mSendType="3";
		     sendStatus();
		     break;
			   
		case R.id.img_toggle_type3:
			 if (((ToggleButton) view).isChecked()) 
			 {
				 tgRefershValve.setChecked(true); 
				 mChangeState3="1";
				
			 }else
			 {
				 tgRefershValve.setChecked(false);
				 mChangeState3="0";
			 }
			 break;
			 
		case R.id.send_time_type64:
			 mToggleState4=mChangeState4;
			 mSendType="4";
		     sendStatus();
		     break;
			   
		case R.id.img_toggle_type4:
			 if (((ToggleButton) view).isChecked()) 
			 {
				 tgZoneCyclicRestart.setChecked(true);
			   mChangeState4="1";
			 }else
			 {
				 tgZoneCyclicRestart.setChecked(false);
			   mChangeState4="0";
			 }
			 break;
			 
		default:
			break;
		}

	}

	/**
	 * ServiceConnector calls this after registerCallback in getObjectCreation, and the offline
	 * paths call it directly with the database result.
	 */
	@Override
	public void callbackReturn(String reponse)
	{
		if(API_TYPE==API_SEND_STATUS)
		{
			sendResponse(reponse);
		}
		
	}
	
	/**
	 * The reply must be a JSON object with an integer code and a message. A parse failure is
	 * handled like a rejection: the slot is reverted and the error text is shown.
	 */
	private void sendResponse(String response)
	{
		Log.i("Current Reponse", response);
		mProgressDialog.dismiss();
		 JSONObject jsonObject;
		 int  code;
		 String message;
		 StartApplication mStartApplication=new StartApplication();
		 try 
		 {
			jsonObject = new JSONObject(response);
			code=jsonObject.getInt(mStartApplication.code);
       	     message = jsonObject.getString(mStartApplication.message);
			 // For menu setting id 97 a toast names the menu item and says whether the on or off
			 // command was sent for the slot in mSendType.
			 if(code==200)
			{
				 if(mMenuSettingId==97)
				 {
					 switch (mSendType)
					 {
					case "1":
						 if(mToggleState1.equals("1"))
						 {
							 smsObject.sendToastSms(getActivity(),mMenuItem+getActivity().getString(R.string.on_sms_sent));
						 }else if(mToggleState1.equals("0"))
						 {
							 smsObject.sendToastSms(getActivity(),mMenuItem+getActivity().getString(R.string.off_sms_sent));
						 }
						 break;
						 
					case "2":
						 if(mToggleState2.equals("1"))
						 {
							 smsObject.sendToastSms(getActivity(),mMenuItem+getActivity().getString(R.string.on_sms_sent));
						 }else if(mToggleState2.equals("0"))
						 {
							 smsObject.sendToastSms(getActivity(),mMenuItem+getActivity().getString(R.string.off_sms_sent));
						 }
						 break;
						 
					case "3":
						 if(mToggleState3.equals("1"))
						 {
							 smsObject.sendToastSms(getActivity(),mMenuItem+getActivity().getString(R.string.on_sms_sent));
						 }else if(mToggleState3.equals("0"))
						 {
							 smsObject.sendToastSms(getActivity(),mMenuItem+getActivity().getString(R.string.off_sms_sent));
						 }
						 break;
						 
					case "4":
						 if(mToggleState4.equals("1"))
						 {
							 smsObject.sendToastSms(getActivity(),mMenuItem+getActivity().getString(R.string.on_sms_sent));
						 }else if(mToggleState4.equals("0"))
						 {
							 smsObject.sendToastSms(getActivity(),mMenuItem+getActivity().getString(R.string.off_sms_sent));
						 }
						 break;

					default:
						break;
					}
				
				 }
				
					 
					// The stored send data is rebuilt from all four toggle states. Slots that were
					// not sent still hold their last sent value there.
					mSendData=getSendData(mTemplateType,mToggleState1,mToggleState2,mToggleState3,mToggleState4);
					assignCurrentValues();
					isInternetPresent = mConnectionDetector.isConnectingToInternet();
					if(isInternetPresent)
					{
					 DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID,mReferenceId,String.valueOf(mMenuSettingId),mSendData, mReceivedData, mSmsFormat,  mSync);	
					}
					
			}else if(code==502)
			{
				changePrevStatus();
				new AlertDialogView(getActivity(),getString(R.string.warning),message).show();
				
			}else
			{
				changePrevStatus();
				new AlertDialogView(getActivity(),getString(R.string.warning),message).show();
			}
		}
		 catch (JSONException e) 
		 {
			 changePrevStatus();
			 new AlertDialogView(getActivity(),getString(R.string.warning),e.getMessage()).show();
		}
	}
	
	/**
	 * Only the slot that was just sent gets a new default; the other slots keep their confirmed
	 * values.
	 */
	private void assignCurrentValues()
	{
		switch (mSendType)
		 {
		 
		case "1":
			mDefalutState1=mToggleState1;
			break;
			
		case "2":
			mDefalutState2=mToggleState2;
			break;
			
		case "3":
			mDefalutState3=mToggleState3;
			break;
			
		case "4":
			mDefalutState4=mToggleState4;
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Restores the sent slot to its last confirmed value. Example: slot 3 has default "0", the
	 * user sets it to "1" and sends, and the reply is 502. The toggle and change states return to
	 * "0" and the toggle is unchecked.
	 */
	private void changePrevStatus()
	{
		switch (mSendType)
		 {
		 
		case "1":
			mToggleState1=mDefalutState1;
			mChangeState1=mToggleState1;
			setFirstData(mToggleState1);
			break;
			
		case "2":
			mToggleState2=mDefalutState2;
			mChangeState2=mToggleState2;
			setSecondData(mToggleState2);
			break;
			
		case "3":
			mToggleState3=mDefalutState3;
			mChangeState3=mToggleState3;
			setThirdData(mToggleState3);
			break;
			
		case "4":
			mToggleState4=mDefalutState4;
			mChangeState4=mToggleState4;
			setFourthData(mToggleState4);
			break;
			
		default:
			break;
		}
	}
	
  
	/**
	 * Builds a JSON object whose scan data array holds four objects, each with a toggle type and a
	 * toggle status, in slot order 1 to 4, plus the template type. getViewData reads this same
	 * shape back from the send data. On a JSONException the partly filled object is still
	 * returned.
	 */
	private String getSendData(String templateType,String toggleState1,String toggleState2,String toggleState3,String toggleState4) 
	{
		StartApplication mStartApplication=new StartApplication();
		JSONObject jsonObject=new JSONObject();
		try 
		{
			JSONArray jsonArrayScan=new JSONArray();
			JSONObject jsonSubData1= getJsonObjectValue(mToggleTypeOne,toggleState1);
			JSONObject jsonSubData2= getJsonObjectValue(mToggleTypeTwo,toggleState2);
			JSONObject jsonSubData3= getJsonObjectValue(mToggleypeThree,toggleState3);
			JSONObject jsonSubData4= getJsonObjectValue(mToggleTypeFour,toggleState4);
			
			jsonArrayScan.put(jsonSubData1);
			jsonArrayScan.put(jsonSubData2);
			jsonArrayScan.put(jsonSubData3);
			jsonArrayScan.put(jsonSubData4);
			
			jsonObject.put(mStartApplication.scanData, jsonArrayScan);
			jsonObject.put(mStartApplication.type, templateType);
			
		} catch (JSONException e)
		{
			Log.e("JSONException", e.getMessage());
		}

		return  jsonObject.toString();
	}
	
	/**
	 * Builds one scan entry that pairs a slot's template label with its status string.
	 */
	private JSONObject getJsonObjectValue(String toggleType,String toggleStatus)
	{
		StartApplication mStartApplication=new StartApplication();
		JSONObject jsonSubObject=new JSONObject();
		
		try {
			jsonSubObject.put(mStartApplication.toggleType, toggleType);
			jsonSubObject.put(mStartApplication.toggleStatus, toggleStatus);

		} catch (JSONException e) 
		{
			Log.i("JSONException", e.getMessage().toString());
		}

		return jsonSubObject;

	}
	
	/**
	 * Sends the current states to the server; the reply arrives later through callbackReturn.
	 */
	private class SendStatus extends AsyncTask<String, Void, Void>
	{
		JSONObject jsonObject=new JSONObject();
		
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			// onPreExecute runs on the UI thread before the background call, so API_TYPE is set
			// before any reply can come back.
			API_TYPE=API_SEND_STATUS;
		}

		@Override
		protected Void doInBackground(String... arg0)
		{
			// The send data is built from the toggle states as they are at that moment. The
			// command string and operation mode go along with it.
			mSendData=getSendData(mTemplateType,mToggleState1,mToggleState2,mToggleState3,mToggleState4);
			mServiceConnector.updateSetting(mUserID,mShareUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData,mOperationMode,mSendSocketData);
			return null;
		}
	}
	private class SendSocketData extends AsyncTask<String, Void, String>
	{

	     @Override
	     protected String doInBackground(String... sUrl) 
	     {
		    // Sends the command string over the Wi-Fi socket and returns the reply text.
		    // onPostExecute then parses it on the UI thread.
		    return WifiSocket.getSocketReceive(getActivity(),mSendSocketData);
	     }

	    @Override
	    protected void onPostExecute(String result) 
	    {
	    	super.onPostExecute(result);
	    	StartApplication mStartApplication=new StartApplication();
	    	
	    	 JSONObject jsonObject;
			try 
			{
				// A 200 reply's message becomes mReceivedData, which is then uploaded or stored
				// locally exactly as in SMS mode.
				jsonObject = new JSONObject(result);	
				
			    int	 code=jsonObject.getInt(mStartApplication.code);
			    
				if(code==200)
				{
					String ackResponse=jsonObject.getString(mStartApplication.message);
					mReceivedData=ackResponse;
					Log.i("AFTER RESPONSE","\n"+ackResponse);
					isInternetPresent = mConnectionDetector.isConnectingToInternet();
					if (isInternetPresent)
					{
						 new SendStatus().execute();
					
						
					}else
					{
						// This offline path never runs SendStatus, so API_TYPE is set here to let
						// callbackReturn accept the database result.
						API_TYPE=API_SEND_STATUS;
						mSendData=getSendData(mTemplateType,mToggleState1,mToggleState2,mToggleState3,mToggleState4);
						String result2=DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID,mReferenceId,String.valueOf(mMenuSettingId),mSendData, mReceivedData, mSmsFormat,  mNotSync);	
						callbackReturn(result2);
						
					}
					
				}else
				{
					// A non-200 socket reply closes the dialog, reverts the sent slot and shows the message.
					mProgressDialog.dismiss();
					changePrevStatus();
					String message = jsonObject.getString(mStartApplication.message);
					new AlertDialogView(getActivity(),getString(R.string.warning),message).show();
					
				}
			} catch (JSONException e)
			{
				// A reply that is not valid JSON closes the dialog, reverts the slot and shows the
				// parse error.
				mProgressDialog.dismiss();
				changePrevStatus();
				new AlertDialogView(getActivity(),getString(R.string.warning),e.getMessage()).show();
			}
	    }

    }
	

}
