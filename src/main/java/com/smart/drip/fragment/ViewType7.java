/*
 * Shows one read-only controller query screen. It takes its settings from stored preferences and a
 * JSON fragment argument. It picks the command text for the chosen menu setting id and, on the
 * main button, either hands it to the SMS flow, exchanges it over a Wi-Fi socket, or starts a
 * voice call, depending on the stored operation mode. Replies are shown in the bottom message
 * area. They are then either reported through ServiceConnector or saved locally as unsynced when
 * offline. Both of those routes end in callbackReturn, which dismisses the progress dialog and
 * shows a toast or warning. onCreateView must bind the widgets before reading the arguments,
 * because parsing them writes to tvInfo and btnView.
 */
package com.smart.drip.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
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
 * Acts as its own click listener and as the ServiceConnector callback, so every button press and
 * web service reply is handled by the methods below.
 */
public class ViewType7 extends Fragment implements View.OnClickListener,ServiceConnector.ServiceCallBack {
	LinearLayout llMsgView;
	TextView tvResponseMessage,tvInfo;
	Button btnView,btnCancel;
	InputMethodManager mInputMethodManager;
	ProgressDialog mProgressDialog;
	ConnectionDetector mConnectionDetector;
	/**
	 * Shared connectivity flag, refreshed before each online/offline decision rather than trusted
	 * from an earlier check.
	 */
	Boolean isInternetPresent = false;
	ServiceConnector mServiceConnector;
	StartApplication mStartApplication;
	CommonMethods mCommonMethods;
	SendSms smsObject;
	
	/**
	 * mSmsState holds the command chosen by menu setting id; mSendSocketData is the copy actually
	 * sent and later reported to the service; mReceivedData holds the latest reply text.
	 */
	String mControllerSimNumber = "",mMenuItem="",mReferenceId="",mTemplateJson="",mTemplateType="",
			mSmsFormat="",mSendData="",mData="",mSmsState="",mReceivedData="",mSendSocketData="";
	 String mUserID="",mShareUserID="",mControllerID="",mOperationMode="";
	 int mMenuSettingId=0;
	 /**
	  * Sync flag values passed to DataBaseHelper.updateSetting: mSync (0) when the server is
	  * reachable, mNotSync (1) when the row is stored for later upload.
	  */
	 int mSync= 0,mNotSync= 1;
	 /**
	  * Counts the 2-second reply polls made by CheckSMSReceived; reset to 0 on each send.
	  */
	 int mTryAttempt=0;
	
	/**
	 * Order matters: widgets first, then helper objects such as mConnectionDetector and
	 * mStartApplication, and only then the arguments, since getViewData uses all of them.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.view_type7, null);	
		// Lifts all StrictMode thread checks so disk or network work done on the main thread, such
		// as the DataBaseHelper calls here, is not flagged.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		getWidgetConfiguration(v);
		getObjectCreation();
		getIntentValues();
		return v;
	}
	
	 @Override
		public void onResume() 
	 {
			// A new SendSms is created on every resume and stopped on every pause, so its lifetime
			// matches the visible period of the fragment.
			smsObject = new SendSms(getActivity());
			super.onResume();
		}
	
	@Override
		public void onPause() 
		{
			// Depends on onResume having created smsObject first.
			smsObject.stopSms(getActivity());
			super.onPause();
		}
	
	private void getWidgetConfiguration(View v)
	{
		llMsgView = (LinearLayout)v.findViewById(R.id.ll_bottom_msg_view);
		tvResponseMessage = (TextView)v.findViewById(R.id.tv_messgae);
		tvInfo = (TextView)v.findViewById(R.id.tv_info);
		btnView = (Button)v.findViewById(R.id.btn_view_type7);
		btnCancel = (Button)v.findViewById(R.id.btn_cancel_type7);
		btnView.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		// The reply area stays hidden until a controller answer or error message needs to be
		// shown.
		llMsgView.setVisibility(View.GONE);
	}

	 private void getObjectCreation() 
	 {
		mServiceConnector = new ServiceConnector();
		// Registering here routes ServiceConnector results to callbackReturn.
		mServiceConnector.registerCallback(this);
		mConnectionDetector = new ConnectionDetector(getActivity());
		mCommonMethods  = new CommonMethods();
		 mStartApplication = new StartApplication();
	}
	 
	/**
	 * Missing preferences fall back to "0" ids, an empty SIM number and "SMS" mode. A missing
	 * argument bundle or "data" key throws, and the exception is logged, leaving the command
	 * fields empty.
	 */
	private void getIntentValues() 
	{
		mUserID =  PreferenceConnector.readString(getActivity(), "user_id", "0");
 		mShareUserID = PreferenceConnector.readString(getActivity(), "shareUserId", "0");
 		mControllerID = PreferenceConnector.readString(getActivity(), "controllerId", "0");
 		mControllerSimNumber = PreferenceConnector.readString(getActivity(), "controllerSimNumber", "");
 		mOperationMode = PreferenceConnector.readString(getActivity(), "operationMode", "SMS");

		try 
		{
			Bundle bundle = this.getArguments();
			mData = bundle.getString("data");
			getViewData(mData);
		} catch (Exception e) 
      {
		Log.i("Exception", e.getMessage());
	   }
	}

	 /**
	  * Reads the menu JSON using key names taken from StartApplication fields; any missing key
	  * throws JSONException, which skips the branch selection and the database update. The command
	  * is then looked up in the mSmsFormat JSON by a fixed key per id, e.g. id 149 reads key
	  * "FB005" and id 170 reads "V009". An id not listed leaves mSmsState empty.
	  */
	 private void getViewData(String data)
	 {
		 try
		 {
			 JSONObject jsonObject = new JSONObject(data);
			 mMenuSettingId = jsonObject.getInt(mStartApplication.menuSettingId);
			 mMenuItem = jsonObject.getString(mStartApplication.menuItem);
			 mReferenceId = jsonObject.getString(mStartApplication.referenceId);
			 mTemplateJson = jsonObject.getString(mStartApplication.templateJson);
			 mTemplateType = jsonObject.getString(mStartApplication.templateType);
			 mSmsFormat = jsonObject.getString(mStartApplication.smsFormat);
			 mSendData = jsonObject.getString(mStartApplication.sendData);
			 mReceivedData = jsonObject.getString(mStartApplication.receivedData);
			 
			Log.i("mMenuSettingId "+mMenuSettingId, "mMenuItem "+mMenuItem);
			// Default prompt; several branches below replace it with the "missing" wording or, for
			// 156, a send prompt.
			tvInfo.setText(getString(R.string.feedback_view_message)+" "+mMenuItem);
			 
		     if(mMenuSettingId==146)
		     { 
		    	 tvInfo.setText(getString(R.string.feedback_view_missng)+" "+mMenuItem);
		    	 JSONObject objMessage = new JSONObject(mSmsFormat);
		    	 mSmsState = objMessage.getString("FB001");
		     }
		     else if(mMenuSettingId==149)
		     { 
		    	 JSONObject objMessage = new JSONObject(mSmsFormat);
		    	 mSmsState = objMessage.getString("FB005");
		     }
		     else if(mMenuSettingId==150)
		     { 
		    	 JSONObject objMessage = new JSONObject(mSmsFormat);
		    	 mSmsState = objMessage.getString("FB006");
		     }
		     else if(mMenuSettingId==154)
		     { 
		    	 JSONObject objMessage = new JSONObject(mSmsFormat);
		    	 mSmsState = objMessage.getString("FB011");
		     }
		     else if(mMenuSettingId==155)
		     { 
		    	 JSONObject objMessage = new JSONObject(mSmsFormat);
		    	 mSmsState = objMessage.getString("FB012");
		     }
		     else if(mMenuSettingId==147)
		     {
		    	 tvInfo.setText(getString(R.string.feedback_view_missng)+" "+mMenuItem); 
		    	 JSONObject objMessage = new JSONObject(mSmsFormat);
		    	 mSmsState = objMessage.getString("FB002");
		     }
		     else if(mMenuSettingId==156)
		     { 
		    	 // Id 156 relabels the main button as send; sendToController also treats 156
		    	 // differently by not polling for a reply.
		    	 tvInfo.setText("Tap SEND button to send "+mMenuItem);
		    	 btnView.setText(getActivity().getString(R.string.sendbtn));
		    	 JSONObject objMessage = new JSONObject(mSmsFormat);
		    	 mSmsState = objMessage.getString("FB013");
		     }
		     else if(mMenuSettingId==157)
		     { 
		    	 JSONObject objMessage = new JSONObject(mSmsFormat);
		    	 mSmsState = objMessage.getString("FB014");
		     }
		     else if(mMenuSettingId==158)
		     { 
		    	 tvInfo.setText(getString(R.string.feedback_view_missng)+" "+mMenuItem);
		    	 JSONObject objMessage = new JSONObject(mSmsFormat);
		    	 mSmsState = objMessage.getString("FB015");
		     }
		     else if(mMenuSettingId==159)
		     { 
		    	 tvInfo.setText(getString(R.string.feedback_view_missng)+" check "+mMenuItem);
		    	 JSONObject objMessage = new JSONObject(mSmsFormat);
		    	 mSmsState = objMessage.getString("FB016");
		     }
		     else if(mMenuSettingId==160)
		     { 
		    	 tvInfo.setText(getString(R.string.feedback_view_missng)+" "+mMenuItem);
		    	 JSONObject objMessage = new JSONObject(mSmsFormat);
		    	 mSmsState = objMessage.getString("FB017");
		     }

		     else if(mMenuSettingId==162)
		     { 
		    	 tvInfo.setText(getString(R.string.feedback_view_missng)+" "+mMenuItem);
		    	 JSONObject objMessage = new JSONObject(mSmsFormat);
		    	 mSmsState = objMessage.getString("V001");
		     }
		     
		     else if(mMenuSettingId==163)
		     { 
		    	 tvInfo.setText(getString(R.string.feedback_view_missng)+" "+mMenuItem);
		    	 JSONObject objMessage = new JSONObject(mSmsFormat);
		    	 mSmsState = objMessage.getString("V002");
		     }
		     else if(mMenuSettingId==164)
		     { 
		    	 tvInfo.setText(getString(R.string.feedback_view_missng)+" "+mMenuItem);
		    	 JSONObject objMessage = new JSONObject(mSmsFormat);
		    	 mSmsState = objMessage.getString("V003");
		     }
		     else if(mMenuSettingId==165)
		     { 
		    	 tvInfo.setText(getString(R.string.feedback_view_missng)+" "+mMenuItem);
		    	 JSONObject objMessage = new JSONObject(mSmsFormat);
		    	 mSmsState = objMessage.getString("V004");
		     }
		     else if(mMenuSettingId==166)
		     { 
		    	 tvInfo.setText(getString(R.string.feedback_view_missng)+" "+mMenuItem);
		    	 JSONObject objMessage = new JSONObject(mSmsFormat);
		    	 mSmsState = objMessage.getString("V005");
		     }
		     else if(mMenuSettingId==167)
		     { 
		    	 tvInfo.setText(getString(R.string.feedback_view_missng)+" "+mMenuItem);
		    	 JSONObject objMessage = new JSONObject(mSmsFormat);
		    	 mSmsState = objMessage.getString("V006");
		     }
		     else if(mMenuSettingId==168)
		     { 
		    	 tvInfo.setText(getString(R.string.feedback_view_missng)+" "+mMenuItem);
		    	 JSONObject objMessage = new JSONObject(mSmsFormat);
		    	 mSmsState = objMessage.getString("V007");
		     }
		     else if(mMenuSettingId==169)
		     { 
		    	 tvInfo.setText(getString(R.string.feedback_view_missng)+" "+mMenuItem);
		    	 JSONObject objMessage = new JSONObject(mSmsFormat);
		    	 mSmsState = objMessage.getString("V008");
		     }
		     else if(mMenuSettingId==170)
		     { 
		    	 tvInfo.setText(getString(R.string.feedback_view_missng)+" "+mMenuItem);
		    	 JSONObject objMessage = new JSONObject(mSmsFormat);
		    	 mSmsState = objMessage.getString("V009");
		     }
		     else if(mMenuSettingId==171)
		     { 
		    	 tvInfo.setText(getString(R.string.feedback_view_missng)+" "+mMenuItem);
		    	 JSONObject objMessage = new JSONObject(mSmsFormat);
		    	 mSmsState = objMessage.getString("V010");
		     }
		     else if(mMenuSettingId==172)
		     { 
		    	 tvInfo.setText(getString(R.string.feedback_view_missng)+" "+mMenuItem);
		    	 JSONObject objMessage = new JSONObject(mSmsFormat);
		    	 mSmsState = objMessage.getString("V011");
		     }
		     else if(mMenuSettingId==173)
		     { 
		    	 tvInfo.setText(getString(R.string.feedback_view_missng)+" "+mMenuItem);
		    	 JSONObject objMessage = new JSONObject(mSmsFormat);
		    	 mSmsState = objMessage.getString("V012");
		     }
		     else if(mMenuSettingId==174)
		     { 
		    	 tvInfo.setText(getString(R.string.feedback_view_missng)+" "+mMenuItem);
		    	 JSONObject objMessage = new JSONObject(mSmsFormat);
		    	 mSmsState = objMessage.getString("V013");
		     }
		     else if(mMenuSettingId==175)
		     { 
		    	 tvInfo.setText(getString(R.string.feedback_view_missng)+" "+mMenuItem);
		    	 JSONObject objMessage = new JSONObject(mSmsFormat);
		    	 mSmsState = objMessage.getString("V014");
		     }
		     else if(mMenuSettingId==176)
		     { 
		    	 tvInfo.setText(getString(R.string.feedback_view_missng)+" "+mMenuItem);
		    	 JSONObject objMessage = new JSONObject(mSmsFormat);
		    	 mSmsState = objMessage.getString("V015");
		     }
		     else if(mMenuSettingId==177)
		     { 
		    	 tvInfo.setText(getString(R.string.feedback_view_missng)+" "+mMenuItem);
		    	 JSONObject objMessage = new JSONObject(mSmsFormat);
		    	 mSmsState = objMessage.getString("V016");
		     }
		     else if(mMenuSettingId==178)
		     { 
		    	 tvInfo.setText(getString(R.string.feedback_view_missng)+" "+mMenuItem);
		    	 JSONObject objMessage = new JSONObject(mSmsFormat);
		    	 mSmsState = objMessage.getString("V017");
		     }
		     else if(mMenuSettingId==179)
		     { 
		    	 tvInfo.setText(getString(R.string.feedback_view_missng)+" "+mMenuItem);
		    	 JSONObject objMessage = new JSONObject(mSmsFormat);
		    	 mSmsState = objMessage.getString("V018");
		     }
		     else if(mMenuSettingId==180)
		     { 
		    	 tvInfo.setText(getString(R.string.feedback_view_missng)+" "+mMenuItem);
		    	 JSONObject objMessage = new JSONObject(mSmsFormat);
		    	 mSmsState = objMessage.getString("V019");
		     }
		     else if(mMenuSettingId==181)
		     { 
		    	 tvInfo.setText(getString(R.string.feedback_view_missng)+" "+mMenuItem);
		    	 JSONObject objMessage = new JSONObject(mSmsFormat);
		    	 mSmsState = objMessage.getString("V020");
		     }
		    
		   // When online at load time, the setting is recorded locally as synced with the data
		   // from the arguments.
		   isInternetPresent = mConnectionDetector.isConnectingToInternet();
		   if (isInternetPresent) 
		     {
			    DataBaseHelper.updateSetting(getActivity(),mUserID,mControllerID,mReferenceId,String.valueOf(mMenuSettingId),
			    		mSendData,mReceivedData,mSmsFormat,mSync);
       		    llMsgView.setVisibility(View.GONE);	
		     }
	 }catch(JSONException e)
	 {
		  Log.i("Exception", e.getMessage());
	 }
	 }
	 
	/**
	 * Chooses the transport by comparing the stored mode with string resources; a mode matching
	 * none of voice call, SMS, WAP or WPS does nothing on click.
	 */
	private void viewStatus()
	{
		if(!mOperationMode.equals(getString(R.string.voicecall)))
		{
			if(mOperationMode.equals(getActivity().getString(R.string.sms)))
			{
				// SMS mode copies the command into mSendSocketData so that SendStatus reports the
				// same text that was sent.
				mSendSocketData = mSmsState;
				sendToController();
			}
			else if(mOperationMode.equals(getActivity().getString(R.string.wap))||
					mOperationMode.equals(getActivity().getString(R.string.wps)))
			{
				 //** Show Progress dialog **//
				mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
				mSendSocketData = mSmsState;
				new ViewSocketData().execute();
			}
		}
		else
		{
			// Voice-call mode skips commands entirely and hands the controller SIM number to
			// CommonMethods.
			mCommonMethods.voiceCallOperationMode(getActivity(), mControllerSimNumber);
		}
	}
	 
	/**
	 * Clears the "smsReceived" flag and "smsBody" in preferences first, so a reply left from an
	 * earlier command cannot be taken as the answer to this one.
	 */
	private void sendToController()
	{
		PreferenceConnector.writeBoolean(getActivity().getApplicationContext(), "smsReceived", false);
	    PreferenceConnector.writeString(getActivity().getApplicationContext(),"smsBody","");
	    mProgressDialog = ProgressUtil.showDialog(getActivity(),getString(R.string.loading_message));
	    mTryAttempt = 0;
	     
	    // Id 156 is a send-only command: it reports or stores the action immediately and never
	    // waits for a controller reply.
	    if(mMenuSettingId == 156)
        {
	    	//**CHECK DEVICE INTERNET CONNECTION IS AVAILABLE **//
			isInternetPresent = mConnectionDetector.isConnectingToInternet();
			if (isInternetPresent) 
			{
				 new SendStatus().execute();
			}
			else
			{
				//****UPDATE SEND AND RECEIVE DATA IN LOCAL DATABASE.***//
				mSendData   	  = getSendData(mTemplateType);
			    // Offline, the row is saved unsynced, and DataBaseHelper's result string is fed to
			    // callbackReturn as if it were a server reply, so the dialog and toast logic is
			    // shared.
			    String result = DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, 
			    		String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mNotSync);
			    callbackReturn(result);
		    }
        }
        else
        {
        	 // Other ids report the send when online, then start polling for the reply whether or
        	 // not that report was made.
        	 if (mConnectionDetector.isConnectingToInternet()) new SendStatus().execute();
        	 CheckSMSReceived();
        }
	}
	 
	 //**CHECK RECEIVED SMS IS AVAILABLE IN DEVICE**//
	 private void CheckSMSReceived()
	 {
		 mTryAttempt++;
		 Log.i(mMenuItem,""+mTryAttempt);
		 
		 Handler handler = new Handler();			
	     handler.postDelayed(new Runnable() {
				@Override
				public void run() 
				{
			    // The fragment may have been detached during the delay; there is then no activity
			    // for preferences or dialogs.
			    if(getActivity() == null)
			    {
			    	return;
			    }
			    if(PreferenceConnector.readBoolean(getActivity().getApplicationContext(), "smsReceived", false))
			    {
			           String msg_body = "";
			           // The body is read and then cleared, so the same reply is not shown again
			           // by a later command.
			           msg_body 	   = 	 PreferenceConnector.readString(getActivity(),"smsBody","");
			           PreferenceConnector.writeString(getActivity(),"smsBody","");
					   
			           // An empty body leaves mReceivedData unchanged, so the value loaded from
			           // the arguments is reported instead.
			           if(!msg_body.equals(""))
			           {
			        	   llMsgView.setVisibility(View.VISIBLE);
			        	   tvResponseMessage.setText(msg_body);
			        	   mReceivedData = msg_body;
		           }
		           
		           // With a reply in hand: online, SendStatus reports it to the server; offline,
		           // it is stored unsynced and the local result goes through callbackReturn.
		           isInternetPresent = mConnectionDetector.isConnectingToInternet();
		           if (isInternetPresent)
				     {
			    	   new SendStatus().execute();
				     }
				    else
				    {
				    	//****UPDATE SEND AND RECEIVE DATA IN LOCAL DATABASE.***//
				      	mSendData   	  = getSendData(mTemplateType);
				      	String result = DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, 
					    		String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mNotSync);
					     callbackReturn(result);
				    }	
		      }
			  else if(mTryAttempt >= 60)
			  {
						mProgressDialog.dismiss();	
						//** SHOW ALERT FOR WARNING **//
						new AlertDialogView(getActivity(), getString(R.string.warning),
						getString(R.string.controller_reponse_failed)).show();
			  }
			  else if(SendSms.smsFailed)
			  {
						mProgressDialog.dismiss();	
			  }
			  else
			  {
				   CheckSMSReceived();
			  }
		     }
		   }, 2000);
	 }
	 
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		// The main button, labelled view or send depending on the menu id, starts the transport
		// chosen by operation mode.
		case R.id.btn_view_type7:
			// ***LOAD DATA TO CONTROLLER** //
			viewStatus();
			break;
            
		case R.id.btn_cancel_type7:
			try
			{
				// The cancel button closes the whole hosting activity, not just this fragment;
				// failures while detached are only logged.
				getActivity().finish();
			}
			catch(IllegalStateException e)
			{
				Log.e("IllegalStateException", e.getMessage());
			}
			catch(NullPointerException e)
			{
				Log.e("NullPointerException", e.getMessage());
			}
			break;
		}
	}

	/**
	 * Performs the socket exchange off the main thread; onPostExecute then runs on the main thread
	 * and expects a JSON reply carrying a code and a message under StartApplication's key names.
	 */
	private class ViewSocketData extends AsyncTask<String, Void, String>
	{
		@Override
		protected String doInBackground(String... params) 
		{
		   return WifiSocket.getSocketReceive(getActivity(),mSendSocketData);
		}

		@Override
		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);
			
			try 
			{
				JSONObject parentObject = new JSONObject(result);
				int code   	            = parentObject.getInt(mStartApplication.code);
				// Code 200 means the controller answered: its message is shown and saved as
				// mReceivedData before reporting.
				if (code == 200)
				{
					llMsgView.setVisibility(View.VISIBLE);
					
					String message = parentObject.getString(mStartApplication.message);
					tvResponseMessage.setText(message);
					mReceivedData = message;
					Log.i("AFTER RESPONSE", "\n"+message);
					
					//**CHECK DEVICE INTERNET CONNECTION IS AVAILABLE **//
					isInternetPresent = mConnectionDetector.isConnectingToInternet();
					// Online, the progress dialog stays up until SendStatus's reply reaches
					// callbackReturn; offline, the local database result is used immediately.
					if (isInternetPresent) 
					{
					   new SendStatus().execute();
					}
					else  
					{
						//****UPDATE SEND AND RECEIVE DATA IN LOCAL DATABASE.***//
						mSendData 	      = getSendData(mTemplateType);
						String mResponse = DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, 
					             		   String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mNotSync);
					    callbackReturn(mResponse);
					}
	            }
		        else
			    {
				   // Any other code ends the operation here, showing the controller's message
				   // without reporting or storing anything.
				   String message = parentObject.getString(mStartApplication.message);
				   mProgressDialog.dismiss();	
				   llMsgView.setVisibility(View.VISIBLE);
				   tvResponseMessage.setText(message);
			    }
			}
			catch (JSONException e) 
			{
				// A reply that is not valid JSON, or lacks the code or message, shows the parser's
				// message in the reply area.
				mProgressDialog.dismiss();
				llMsgView.setVisibility(View.VISIBLE);
				tvResponseMessage.setText(e.getMessage());
			}
		}
	}
	/**
	 * Wraps the template type in a one-field JSON object under StartApplication's type key, e.g.
	 * type "A" gives {"<key>":"A"}. If the put fails, "{}" is returned.
	 */
	private String getSendData(String type) 
	{
		StartApplication startApplication = new StartApplication();
		// local variable
		JSONObject jsonObj 	 = new JSONObject();
		String data  = "";
		
		try 
		{
			jsonObj.put(startApplication.type, type);
		} 
		catch (JSONException e) 
		{
			Log.e("JSONException", e.getMessage());
		}
		data = jsonObj.toString();
		return data;
	}
	
	//*************************************************************************//
		private class SendStatus extends AsyncTask<String, Void,Void> 
		{
			/**
			 * Reports the command and reply to the web service on a background thread; it returns
			 * nothing itself, and the dialog is dismissed when sendResponse runs through the
			 * registered callbackReturn.
			 */
			protected Void doInBackground(String... strUrl)
			{
				// mSendData is rebuilt here so the report always carries the current template
				// type, whichever path started it.
				mSendData   = getSendData(mTemplateType);
				
				mServiceConnector.updateSetting(mUserID, mShareUserID, mControllerID, mReferenceId, 
				                String.valueOf(mMenuSettingId), mSendData, mReceivedData,mOperationMode, mSendSocketData);
				
				return null;
			}
		}
		//** END BLOCK OF SEND STATUS **//
		
		@Override
		public void callbackReturn(String values) 
		{
		     // A reply that arrives after the page was left has no screen to update.
		     if(getActivity() == null)
		     {
		    	 return;
		     }
		     // Both server replies and local database results arrive here, so sendResponse handles
		     // either string.
		     sendResponse(values);
		}

		/**
		 * Dismisses the progress dialog, then parses a code and message. Code 200 shows a toast
		 * chosen by menu id, e.g. id 175 gives mMenuItem followed by view_sms_sent, while an
		 * unlisted id such as 149 gets "View " prepended. Any other code, or bad JSON, shows a
		 * warning dialog.
		 */
		private void sendResponse(String result) 
		{
			 //******* Remove Progress Dialog********** //
		      System.out.println("mResponse=" + result);
		      mProgressDialog.dismiss();
		      
		      StartApplication startApplication = new StartApplication();
		      try 
		      {
		    	  JSONObject parentObject  = new JSONObject(result);
		    	  int code                = parentObject.getInt(startApplication.code);
			      String message		  = parentObject.getString(startApplication.message);
			      
			      if(code == 200)
			      {
			    	// Ids 158, 159 and 160 have their own fixed toast text; 146, 147, 156 and 171
			    	// to 181 use the item name without the "View " prefix.
			    	if(mMenuSettingId == 158)
					{
						//** VALVE CONDITION SMS SENT **//
						SendSms.sendToastSms(getActivity(),getActivity().getString(R.string.message_view_valve_condition_sent));
					}
					else if(mMenuSettingId == 159)
					{
						//** TEST SMS SENT **//
						SendSms.sendToastSms(getActivity(),getActivity().getString(R.string.message_view_test_sent));
					}
					else if(mMenuSettingId == 160)
					{
						//** DND SMS SENT **//
						SendSms.sendToastSms(getActivity(),getActivity().getString(R.string.message_view_setting_dndsms_sent));
					}
					else if(mMenuSettingId == 146)
					{
						SendSms.sendToastSms(getActivity(),mMenuItem+ getActivity().getString(R.string.view_sms_sent));
					}
					else if(mMenuSettingId == 147)
					{
						SendSms.sendToastSms(getActivity(),mMenuItem+ getActivity().getString(R.string.view_sms_sent));
					}
					else if(mMenuSettingId == 156)
					{
						SendSms.sendToastSms(getActivity(),mMenuItem+ getActivity().getString(R.string.view_sms_sent));
					}
					else if(mMenuSettingId == 171 
							|| mMenuSettingId == 172 
							|| mMenuSettingId == 173 
							|| mMenuSettingId == 174 
							|| mMenuSettingId == 175 
							|| mMenuSettingId == 176
							|| mMenuSettingId == 177 
							|| mMenuSettingId == 178 
							|| mMenuSettingId == 179 
							|| mMenuSettingId == 180 
							|| mMenuSettingId == 181) 
					{
						SendSms.sendToastSms(getActivity(),mMenuItem+ getActivity().getString(R.string.view_sms_sent));
					}
					else
					{
						//** SMS SENT **//
						SendSms.sendToastSms(getActivity(),"View "+mMenuItem+ getActivity().getString(R.string.view_sms_sent));
					}
			    	  
			    	  // After success, and only when online, the row is marked synced in the local
			    	  // database with the latest reply.
			    	  mSendData   	  = getSendData(mTemplateType);
			    	  isInternetPresent = mConnectionDetector.isConnectingToInternet();
				      if (isInternetPresent)
				      {
					    DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, 
							String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mSync);
				      }
			      }
			      else if (code == 502)
			      {
				      // Code 502 and every other non-200 code are handled alike, showing the
				      // server's message as a warning.
				      new AlertDialogView(getActivity(),getString(R.string.warning), message).show();
			      }
			      else
			      {
					  new AlertDialogView(getActivity(),getString(R.string.warning), message).show();
			       }
		     } 
			catch (JSONException e) 
			{
				// A result that is not valid JSON, or lacks the code or message key, reaches here
				// and shows the parser's message.
				new AlertDialogView(getActivity(),getString(R.string.warning), e.getMessage()).show();
			}
		}
}
