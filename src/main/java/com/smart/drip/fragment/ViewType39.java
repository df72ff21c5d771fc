/*
 * Screen for four decimal settings (H, T, LD, EXT): it shows the values last saved for a
 * controller, sends new values or a view request to it, and records the outcome. getViewData loads
 * the argument JSON into the fields and into the mPrv* baseline. onClick formats the input and
 * sendStatus chooses a route by operation mode: a voice call, SMS with polling of shared
 * preferences for the reply, or a Wi-Fi socket through the AsyncTasks. Replies go on to
 * SendStatus, which posts through ServiceConnector, or, when offline, to the local database, whose
 * response is fed to callbackReturn. sendResponse then either makes the typed values the new
 * baseline or restores the old ones.
 */
package com.smart.drip.fragment;

import android.app.ProgressDialog;
import android.content.Context;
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

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself with its ServiceConnector in getObjectCreation, so the connector's replies
 * arrive in callbackReturn on this instance.
 */
public class ViewType39  extends Fragment implements  View.OnClickListener,ServiceConnector.ServiceCallBack {

	
	StartApplication mStartApplication;
	ServiceConnector mServiceConnector;
	ProgressDialog mProgressDialog;
	InputMethodManager mInputMethodManager;
	CommonMethods mCommonMethods;
	ConnectionDetector mConnectionDetector;
	SendSms smsObject;
	
	LinearLayout llMsgView;
	EditText etH,etT,etLD,etEXT;
	Button btnSend,btnCancel,btnView;
	TextView tvResponseMessage;
	
	/**
	 * API_SEND_STATUS is the only request type here; API_TYPE is set to it before each request so
	 * that callbackReturn hands the reply to sendResponse.
	 */
	public final int API_SEND_STATUS=1;
	public int API_TYPE=API_SEND_STATUS;
	
	/**
	 * mPrvH..mPrvEXT hold the last confirmed values and are restored on failure; mH..mEXT hold the
	 * values being sent. SmsFormat is the comma-joined value list and mSendSocketData the full
	 * command built from it.
	 */
	String mUserID="",mShareUserID="",mControllerID="",mControllerSimNumber="",mMenuItem="",mReferenceId="",
			mMenuSettingId="",mTemplateJson="",
			mTemplateType="",mSendType="",mSmsFormat="",mSendData="",mData="",mProgramId="",mH="",mT="",mLD="",mEXT="",
			mPrvH="",mPrvT="",mPrvLD="",mPrvEXT="",SmsFormat="",mOperationMode="",mSendSocketData="";
	/**
	 * Counts SMS reply checks made by CheckSMSRececived; reset to 0 for each request.
	 */
	int mTryAttempt=0;
	
	/**
	 * Command prefixes for sending and viewing, read from the SMS format JSON in getViewData.
	 */
	String mReceivedData="",mSentStatusSms="";
	String mViewStatusSms="";
	
	Boolean isInternetPresent=false;
	/**
	 * Sync flags for DataBaseHelper.updateSetting: mSync (0) is used after an online save or load,
	 * mNotSync (1) when values are stored only locally because there is no connection.
	 */
	int mSync=0, mNotSync=1;
	
	
	public ViewType39() { }
	  
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container , Bundle savedInstanceState) {
		
		View view=inflater.inflate(R.layout.view_type39, null);
		
		// Order matters: getViewData, reached through getIntentValues, uses mStartApplication,
		// mConnectionDetector and the widgets, so those must exist first.
		getObjectCreation();
		getWidgetConfiguration(view);
		getIntentValues();
		return view;
	}
	
	private void getObjectCreation(){
		mServiceConnector =new ServiceConnector();
		mServiceConnector.registerCallback(this);
		mConnectionDetector=new ConnectionDetector(getActivity());
		mCommonMethods=new CommonMethods();
		mStartApplication=new StartApplication();
		mInputMethodManager=(InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	public void onResume() {
		// The SendSms helper is created on each resume and stopped in onPause, so it lives only
		// while the screen is in front.
		smsObject=new SendSms(getActivity());
		super.onResume();
	}
	
	@Override
	public void onPause() {
		smsObject.stopSms(getActivity());
		super.onPause();
	}

	
	private void getWidgetConfiguration(View view){
		llMsgView=(LinearLayout)view.findViewById(R.id.ll_bottom_msg_view);
		etH=(EditText)view.findViewById(R.id.et_h);
		etT=(EditText)view.findViewById(R.id.et_t);
		etLD=(EditText)view.findViewById(R.id.et_ld);
		etEXT=(EditText)view.findViewById(R.id.et_ext);
		btnSend=(Button)view.findViewById(R.id.btn_send_type39);
		btnCancel=(Button)view.findViewById(R.id.btn_cancel_type39);
		btnView=(Button)view.findViewById(R.id.btn_view_type39);
		tvResponseMessage=(TextView)view.findViewById(R.id.tv_messgae);
		
		btnSend.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		btnView.setOnClickListener(this);
		
		// The reply panel stays hidden until a view request returns text.
		llMsgView.setVisibility(View.GONE);
		
		inputFilter(etH);
		inputFilter(etT);
		inputFilter(etLD);
		inputFilter(etEXT);

	}
	
	// limits input to one digit before and three digits after the decimal point
	public void inputFilter(final EditText mEditText) {
		// DigitsKeyListener(false, true) allows no sign but allows a decimal point; the override
		// below adds the digit-count limits.
		mEditText.setFilters(new InputFilter[] { new DigitsKeyListener(Boolean.FALSE,
					Boolean.TRUE) {
				int beforeDecimal = 1, afterDecimal = 3;

				@Override
				public CharSequence filter(CharSequence source, int start,
						int end, Spanned dest, int dstart, int dend) {

					// temp is the text as it would read after this change, so the length and dot
					// checks below judge the result of the insertion or replacement.
					String temp = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());

					String mOldValue = dest.toString();
					// Worked example: with "5" in the field, typing "3" gives temp "53". It has no
					// dot and length 2 > 1, so the insertion is rejected with "".
					int mNewLenght = temp.length();

					// An empty field takes its first insertion unchanged, except a lone dot, which
					// becomes "0." below, so the limits and the digit check apply only from the
					// second character on. setText passes an empty dest, so a restored value is
					// taken unchanged too.
					if (mOldValue.isEmpty() && !temp.equals(".")) {
						return null;
					} else if (temp.equals(".")) {
						return "0.";
					} else if (temp.toString().indexOf(".") == -1) {
						// no decimal point placed yet
						if (mNewLenght > beforeDecimal) {
							return "";
						}
					} else {
						int dotPos = 0;
						// The selection is still where it was before this edit, so it shows which
						// side of the dot the new text lands on.
						int cursorPos = mEditText.getSelectionStart();

						// Example: "5" plus a typed "." gives temp "5.". The old text has no dot,
						// so dotPos comes from temp and is 1, and cursor 1 <= 1 takes the left
						// branch, which lets the dot through.
						if (mOldValue.indexOf(".") == -1) {
							Log.i("First time Dot",mOldValue.toString().indexOf(".") + " "+ mOldValue);
							dotPos = temp.indexOf(".");

							Log.i("dot Positon", "" + cursorPos);
							Log.i("dot Positon", "" + mOldValue);
							Log.i("dot Positon", "" + dotPos);
						} else {
							dotPos = mOldValue.indexOf(".");

							Log.i("dot Positon", "" + cursorPos);
							Log.i("dot Positon", "" + mOldValue);
							Log.i("dot Positon", "" + dotPos);
						}

						// cursor position is on left side of the decimal point
						if (cursorPos <= dotPos) {
							Log.i("cursor position", "in left");
							// Counts digits before the dot in the text as it was; if the field
							// holds ".5", beforeDot is "" and a digit typed at position 0 is
							// accepted.
							String beforeDot = mOldValue.substring(0, dotPos);

							if (beforeDot.length() < beforeDecimal) {
								return source;
							} else if (source.toString().equalsIgnoreCase(".")) {
								return source;
							} else {
								return "";
							}
						} else {
							Log.i("cursor position", "in right");

							// Example: "5.123" plus "4" at the end gives afterDot "1234". Its
							// length 4 > 3 rejects the edit.
							String afterDot = temp.substring(temp.indexOf(".") + 1);

							if (afterDot.length() > afterDecimal) {
								return "";
							}
						}

					}
					// Edits within the limits still pass DigitsKeyListener's own check, which
					// keeps only digits and a decimal point.
					return super.filter(source, start, end, dest, dstart, dend);
				}
			} });
	}

	
	private void getIntentValues(){
		// Controller and user identity and the operation mode come from shared preferences, with
		// "SMS" as the default mode.
		mControllerSimNumber=PreferenceConnector.readString(getActivity(), "controllerSimNumber", "");
		mProgramId=PreferenceConnector.readString(getActivity(), "programId", "");
		mUserID=PreferenceConnector.readString(getActivity(),"user_id","0");
		mShareUserID=PreferenceConnector.readString(getActivity(),"shareUserId","0");
		mControllerID=PreferenceConnector.readString(getActivity(),"controllerId","0");
		mOperationMode=PreferenceConnector.readString(getActivity(), "operationMode", "SMS");
		try{
			Bundle bundle=getArguments();
			mData=bundle.getString("data");
			getViewData(mData);
		}catch(NullPointerException e){
			Log.i("Exception", e.toString());
		}

	}
	
	private void getViewData(String data){
		try {
			JSONObject json=new JSONObject(data);
			
			mReferenceId=json.getString(mStartApplication.referenceId);
			mMenuItem=json.getString(mStartApplication.menuItem);
			mMenuSettingId=json.getString(mStartApplication.menuSettingId);
			mTemplateJson=json.getString(mStartApplication.templateJson);
			mSmsFormat=json.getString(mStartApplication.smsFormat);
			mReceivedData=json.getString(mStartApplication.receivedData);
			mTemplateType=json.getString(mStartApplication.templateType);
			mSendData=json.getString(mStartApplication.sendData);
			
			
			// The SMS format is itself a JSON string that holds the send and view command
			// prefixes.
			JSONObject jsonSmsData=new JSONObject(mSmsFormat);
			mSentStatusSms=jsonSmsData.getString("GH037");
			mViewStatusSms=jsonSmsData.getString("GH038");
			
			// An empty send data string means nothing was saved before: the fields and the
			// baseline stay empty.
			if(!mSendData.equals("")){
				llMsgView.setVisibility(View.GONE);
				JSONObject jsonSendData=new JSONObject(mSendData);
				mPrvH=jsonSendData.getString(mStartApplication.H);
				mPrvT=jsonSendData.getString(mStartApplication.T);
				mPrvLD=jsonSendData.getString(mStartApplication.LD);
				mPrvEXT=jsonSendData.getString(mStartApplication.EXT);
				
				// On load the current values equal the baseline, so a failed first send restores
				// what was shown.
				mH=mPrvH;
				mT=mPrvT;
				mLD=mPrvLD;
				mEXT=mPrvEXT;
				
				etH.setText(mPrvH);
				etT.setText(mPrvT);
				etLD.setText(mPrvLD);
				etEXT.setText(mPrvEXT);


			}
			
			// Online, the loaded record is written back with mSync; offline nothing is written
			// here.
			isInternetPresent=mConnectionDetector.isConnectingToInternet();
			if(isInternetPresent){
				DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, 
						mReceivedData, mSmsFormat,mSync);
			}
			
			
		} catch (JSONException e) {
			Log.e("JSONException", e.getMessage());
		}
	}

	
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		
		case R.id.btn_send_type39:
			
			hideSoftInput(view);
			
			// If all four fields are empty, only a warning is shown and nothing is sent.
			if(etH.getText().toString().equals("") && etT.getText().toString().equals("")&&
					etLD.getText().toString().equals("") && etEXT.getText().toString().equals("")){
				new AlertDialogView(getActivity(),getString(R.string.warning),getString(R.string.smsEmpty)).show();
			}else{
				// Blank fields are filled with "0.000" so that parseDouble below does not fail on
				// empty text.
				if(etH.getText().toString().equals("")){
					etH.setText("0.000");
				}
				
				if(etT.getText().toString().equals("")){
					etT.setText("0.000");
				}
				
				if(etLD.getText().toString().equals("")){
					etLD.setText("0.000");
				}
				
				if(etEXT.getText().toString().equals("")){
					etEXT.setText("0.000");
				}
				
				try{
				DecimalFormat decimalFormat = new DecimalFormat("0.000");
					
					double h=Double.parseDouble(etH.getText().toString().trim());
					double t=Double.parseDouble(etT.getText().toString().trim());
					double ld=Double.parseDouble(etLD.getText().toString().trim());
					double ext=Double.parseDouble(etEXT.getText().toString().trim());
					
					// Example: H "1.5", T "2", LD "0.25", EXT "3" gives "1.500,2.000,0.250,3.000".
					SmsFormat=decimalFormat.format(h)+","+decimalFormat.format(t)+","+decimalFormat.format(ld)+","+decimalFormat.format(ext);
					
					// Clears only the placeholders just inserted (or a typed "0.000"), so those
					// fields look blank again.
					if(etH.getText().toString().equals("0.000")){
						etH.setText("");
					}
					
					if(etT.getText().toString().equals("0.000")){
						etT.setText("");
					}
					
					if(etLD.getText().toString().equals("0.000")){
						etLD.setText("");
					}
					
					if(etEXT.getText().toString().equals("0.000")){
						etEXT.setText("");
					}
					
					// Any value that formats to 0.000 blocks the send, so a request goes out only
					// when all four values are nonzero; with only H filled, the warning shows.
					if(decimalFormat.format(h).equals("0.000") || decimalFormat.format(t).equals("0.000")||
							decimalFormat.format(ld).equals("0.000") || decimalFormat.format(ext).equals("0.000")){
						
						new AlertDialogView(getActivity(),getString(R.string.warning),getString(R.string.smsEmpty)).show();
						
					}else{
					
					mSendType="SEND";
					
					sendStatus();
					
					}                                             
					
				   }catch (NumberFormatException e) {
						Log.i("NumberFormatException", e.getMessage());
					}

			
			}
			
			
			
			break;
			
		case R.id.btn_view_type39:
			
			hideSoftInput(view);
			
			// A view request carries no values, so no validation runs.
			mSendType="VIEW";
			sendStatus();
			
			break;
			
		case R.id.btn_cancel_type39:
			
			hideSoftInput(view);
			
			getActivity().finish();
			
			break;
		
		}
		
	}
	
	
	
	
	private void sendStatus(){
		if(mSendType.equals("SEND")){
			// Example: with send prefix P the command reads "P,1.500,2.000,0.250,3.000"; a view
			// command is the view prefix alone.
			mSendSocketData=mSentStatusSms+","+SmsFormat;
		}else if(mSendType.equals("VIEW")){
			mSendSocketData=mViewStatusSms;
		}
		
		// Voice-call mode only starts the call through CommonMethods; no dialog is shown and
		// nothing is recorded.
		if(mOperationMode.equals(getString(R.string.voicecall))){
			mCommonMethods.voiceCallOperationMode(getActivity(), mControllerSimNumber);
		}else if(mOperationMode.equals(getActivity().getString(R.string.sms))){
			
			// In SMS mode a send request does not poll for a reply; it goes to the server, or to
			// the local database when offline.
			if(mSendType.equals("SEND")){
				
				mProgressDialog=ProgressUtil.showDialog(getActivity(),getString(R.string.loading_message));
				
				isInternetPresent=mConnectionDetector.isConnectingToInternet();
				
				if(isInternetPresent){
					SendStatus mSendStatus=new SendStatus();
					mSendStatus.execute();
				}else{
					mH=etH.getText().toString().trim();
					mT=etT.getText().toString().trim();
					mLD=etLD.getText().toString().trim();
					mEXT=etEXT.getText().toString().trim();
					
					mSendData=getSendData(mTemplateType,mH,mT,mLD,mEXT);
					
					// Offline, the values are stored with mNotSync and the database's response is
					// passed to callbackReturn, so sendResponse handles it like a server reply.
					String responseData = DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, "", mSmsFormat,mNotSync);
					
					API_TYPE=API_SEND_STATUS;
					callbackReturn(responseData);
				}
				
			}else{
				// In SMS mode a view request waits for the controller's SMS reply through
				// sendToCotroller.
				sendToCotroller();
			}
			
		}else if(mOperationMode.equals(getActivity().getString(R.string.wap)) || mOperationMode.equals(getActivity().getString(R.string.wps))){
			
			isInternetPresent=mConnectionDetector.isConnectingToInternet();
			
			mProgressDialog=ProgressUtil.showDialog(getActivity(),getString(R.string.loading_message));
			
			
			if(mSendType.equals("SEND")){
				SendSocketData sendSocketData=new SendSocketData();
				sendSocketData.execute();
			}else{
				ViewSocketData viewSocketData=new ViewSocketData();
				viewSocketData.execute();
			}
			
		}	
		
	}
	
	
	
	/**
	 * Sends the command over the Wi-Fi socket off the main thread; the reply is expected as JSON
	 * with a code and a message.
	 */
	private class SendSocketData extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... arg0) {
			String message=WifiSocket.getSocketReceive(getActivity(), mSendSocketData);
			return message;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			StartApplication mStartApplication=new StartApplication();
			try {
				JSONObject mJsonObject=new JSONObject(result);
				int mResponseCode=mJsonObject.getInt(mStartApplication.code);
				// On code 200 the controller's message becomes mReceivedData, which is then posted
				// or stored like an SMS reply.
				if(mResponseCode==200){
					String mResponseMessage=mJsonObject.getString(mStartApplication.message);
					mReceivedData=mResponseMessage;
					Log.i("AFTER RESPONSE","\n"+mResponseMessage);
					
					isInternetPresent=mConnectionDetector.isConnectingToInternet();
					
					if(isInternetPresent){
						SendStatus mSendStatus=new SendStatus();
						mSendStatus.execute();
					}else{
						mH=etH.getText().toString().trim();
						mT=etT.getText().toString().trim();
						mLD=etLD.getText().toString().trim();
						mEXT=etEXT.getText().toString().trim();
						
						mSendData=getSendData(mTemplateType,mH,mT,mLD,mEXT);
						
						String responseData = DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, "", mSmsFormat,mNotSync);
						
						API_TYPE=API_SEND_STATUS;
						callbackReturn(responseData);
					}
					
				}else{
					// On any other code the dialog is closed, the fields return to the baseline
					// and the controller's message is shown.
					mProgressDialog.dismiss();
					changePrevStatus();
					String mResponseMessage=mJsonObject.getString(mStartApplication.message);
					new AlertDialogView(getActivity(),getString(R.string.warning),mResponseMessage).show();
				}
			} catch (JSONException e) {
				// A reply that is not valid JSON closes the dialog and shows the parser's message;
				// the typed values stay in the fields.
				mProgressDialog.dismiss();
				new AlertDialogView(getActivity(),getString(R.string.warning),e.getMessage()).show();
			}
					
		}
		
	}
	
	

	/**
	 * Like SendSocketData, but it shows the controller's reply in the message panel instead of
	 * changing any values.
	 */
	private class ViewSocketData extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... arg0) {
			String message=WifiSocket.getSocketReceive(getActivity(), mSendSocketData);
			return message;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			StartApplication mStartApplication=new StartApplication();
			try {
				JSONObject mJsonObject=new JSONObject(result);
				int mResponseCode=mJsonObject.getInt(mStartApplication.code);
				if(mResponseCode==200){
				    llMsgView.setVisibility(View.VISIBLE);
					
					String mResponseMessage=mJsonObject.getString(mStartApplication.message);
					tvResponseMessage.setText(mResponseMessage);
					mReceivedData=mResponseMessage;
					Log.i("AFTER RESPONSE","\n"+mResponseMessage);
					
					isInternetPresent=mConnectionDetector.isConnectingToInternet();
					
					if(isInternetPresent){
						SendStatus mSendStatus=new SendStatus();
						mSendStatus.execute();
					}else{
						mH=etH.getText().toString().trim();
						mT=etT.getText().toString().trim();
						mLD=etLD.getText().toString().trim();
						mEXT=etEXT.getText().toString().trim();
						
						mSendData=getSendData(mTemplateType,mH,mT,mLD,mEXT);
						
						String responseData = DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, "", mSmsFormat,mNotSync);
						
						API_TYPE=API_SEND_STATUS;
						callbackReturn(responseData);
					}
					
				}else{
					// A failed view changes no values, so nothing is restored; the error text is
					// shown in the panel instead of a dialog.
					String mResponseMessage=mJsonObject.getString(mStartApplication.message);
					mProgressDialog.dismiss();
					llMsgView.setVisibility(View.VISIBLE);
					tvResponseMessage.setText(mResponseMessage);
				}
			} catch (JSONException e) {
				mProgressDialog.dismiss();
				llMsgView.setVisibility(View.VISIBLE);
				tvResponseMessage.setText(e.getMessage());
			}
					
		}
		
	}
	
	private void changePrevStatus(){
		// Puts the last confirmed values back into the fields, undoing what was typed for the
		// failed request.
		etH.setText(mPrvH);
		etT.setText(mPrvT);
		etLD.setText(mPrvLD);
		etEXT.setText(mPrvEXT);
	}
	
	private void assignCurrentValues(){
		// After a successful save the field contents become the new baseline for later restores.
		mPrvH=etH.getText().toString().trim();
		mPrvT=etT.getText().toString().trim();
		mPrvLD=etLD.getText().toString().trim();
		mPrvEXT=etEXT.getText().toString().trim();
		
		mH=mPrvH;
		mT=mPrvT;
		mLD=mPrvLD;
		mEXT=mPrvEXT;
	}

	private void showToastMsg(){
		if(mSendType.equals("VIEW")){
			SendSms.sendToastSms(getActivity(), "View "+mMenuItem+getActivity().getString(R.string.view_sms_sent));
		}else{
			SendSms.sendToastSms(getActivity(), mMenuItem+getActivity().getString(R.string.juz_sms_sent));
		}
	}
	
	private void sendToCotroller(){
		// The poll reads these two preference keys; clearing them first keeps an earlier reply
		// from being taken for this request.
		PreferenceConnector.writeBoolean(getActivity(), "smsReceived", false);
		PreferenceConnector.writeString(getActivity(), "smsBody", "");
		
		mProgressDialog=ProgressUtil.showDialog(getActivity(),getString(R.string.loading_message));
		// When online, SendStatus starts at once and runs alongside the polling below.
		if(mConnectionDetector.isConnectingToInternet()) new SendStatus().execute();
		
		mTryAttempt=0;
		CheckSMSRececived();
	}
	
	// polls every 2 seconds for the controller's SMS reply, up to 60 attempts
	private void CheckSMSRececived(){
		// Each call counts one attempt and schedules one check; a check that finds nothing calls
		// this again, so 60 attempts at 2 seconds wait about two minutes.
		mTryAttempt++;
		Log.i(mMenuItem,""+mTryAttempt);
		// The Handler is created on the calling thread, so the check runs on the main thread,
		// where the views can be updated.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable(){
			@Override
			public void run(){
				// The screen may have been left during the delay; without an activity there is
				// nothing to update.
				if(getActivity()==null){
					return;
				}
				if(PreferenceConnector.readBoolean(ViewType39.this.getActivity(), "smsReceived", false)){
					String smsBody=PreferenceConnector.readString(getActivity(), "smsBody", "");
			    	
			    	// The body is cleared once read so the same reply is not used twice.
			    	PreferenceConnector.writeString(getActivity(), "smsBody", "");
			    	
			    	// The reply text is shown only for view requests, but it is stored in
			    	// mReceivedData in both cases.
			    	if(!smsBody.equals("")){
			    		if(mSendType.equals("VIEW")){
			    			llMsgView.setVisibility(View.VISIBLE);
			    			tvResponseMessage.setText(smsBody);
			    		}
			    		mReceivedData=smsBody;
			    		
			    		
			    	}
			    	
			    	isInternetPresent=mConnectionDetector.isConnectingToInternet();
			    	if(isInternetPresent){
			    		SendStatus mSendStatus=new SendStatus();
			    		mSendStatus.execute();
			    	}else{
			    		mH=etH.getText().toString().trim();
			    		mT=etT.getText().toString().trim();
			    		mLD=etLD.getText().toString().trim();
			    		mEXT=etEXT.getText().toString().trim();
			    		
			    		mSendData=getSendData(mTemplateType,mH,mT,mLD,mEXT);
			    		
			    		String responseData = DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, "", mSmsFormat,mNotSync);
			    		
			    		API_TYPE=API_SEND_STATUS;
			    		callbackReturn(responseData);
			    	}
			    	
			    	
			    }else{
			    	if(mTryAttempt>=60){
			    		mProgressDialog.dismiss();
			    		new AlertDialogView(getActivity(),getString(R.string.warning),getString(R.string.controller_reponse_failed)).show();
			    	}else {
			    		// When SendSms reports a failed send, polling stops and the dialog is
			    		// closed without a message.
			    		if (SendSms.smsFailed) {
			    			mProgressDialog.dismiss(); 
			    		} else {
			    			CheckSMSRececived();
			    		}
			    	}
			    }
			}
		}, 2000L);
		
	}
	
	
	private void hideSoftInput(View view){
		// Hides the keyboard only when an input field currently accepts text.
		if (mInputMethodManager.isAcceptingText()) {
			mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
	}
	
	
	/**
	 * Builds the JSON saved as send data: the four values as typed plus the template type. On a
	 * JSONException it logs and returns whatever was added so far.
	 */
	private String getSendData(String mType,String hValue,String TValue,String LDValue,String EXPValue) {
		StartApplication mStartApplication = new StartApplication();

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(mStartApplication.H, hValue);
			jsonObject.put(mStartApplication.T, TValue);
			jsonObject.put(mStartApplication.LD, LDValue);
			jsonObject.put(mStartApplication.EXT, EXPValue);
			
			jsonObject.put(mStartApplication.type, mType);

		} catch (JSONException e) {
			Log.e("JSONException", e.getMessage());
		}

		return jsonObject.toString();
	}
	

	
	
	private class SendStatus extends AsyncTask<String, Void, Void> {

		JSONObject jsonObject = new JSONObject();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			API_TYPE=API_SEND_STATUS;

			
			// The fields are read here on the main thread, because doInBackground must not touch
			// views.
			mH=etH.getText().toString().trim();
			mT=etT.getText().toString().trim();
			mLD=etLD.getText().toString().trim();
			mEXT=etEXT.getText().toString().trim();
			

		}

		@Override
		protected Void doInBackground(String... arg0) {
			
			mSendData=getSendData(mTemplateType,mH,mT,mLD,mEXT);
			
			// Posts the values, the controller's reply and the sent command; the response comes
			// back through callbackReturn.
			mServiceConnector.updateSetting(mUserID,mShareUserID, mControllerID,mReferenceId,mMenuSettingId, mSendData, mReceivedData,mOperationMode,mSendSocketData);
			return null;
		}

	}
	
	
	@Override
	public void callbackReturn(String object) {
		
		// A reply that arrives after the page was left has no screen to update.
		if(getActivity()==null){
			return;
		}
		// Only send-status replies are handled; API_TYPE is set to that type before each request.
		if (API_TYPE == API_SEND_STATUS) {
			sendResponse(object);
		} 
		
	}
	
	private void sendResponse(String data) {
		// The dialog is closed first, so every outcome below clears it.
		mProgressDialog.dismiss();
		
		StartApplication mStartApplication = new StartApplication();

		try {

			JSONObject json = new JSONObject(data);
			int code = json.getInt(mStartApplication.code);
			String message = json.getString(mStartApplication.message);

			// On success the user is told, an online save is also stored with mSync, and the typed
			// values become the baseline.
			if (code == 200) {
				showToastMsg();
				
				isInternetPresent=mConnectionDetector.isConnectingToInternet();
				if(isInternetPresent){
					DataBaseHelper.updateSetting(getActivity(), mUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, 
							mReceivedData, mSmsFormat,mSync);
				}
				
				assignCurrentValues();

			}else if(code == 502){
				changePrevStatus();
				new AlertDialogView(getActivity(),getString(R.string.warning),	message).show();
			} else {
				changePrevStatus();
				new AlertDialogView(getActivity(),getString(R.string.warning),	message).show();
			}

		} catch (JSONException e) {
			// A reply that cannot be parsed only shows the error; the fields keep the typed
			// values.
			new AlertDialogView(getActivity(),getString(R.string.warning),	e.getMessage()).show();
		}

	}
   
	
	
}
