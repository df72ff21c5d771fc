/*
 * Handles incoming SMS broadcasts. For each message part it strips the sender's country code,
 * saves the number in shared preferences and checks the sender with DataBaseHelper.isSimAvailable.
 * For a known sender it shows the body as a toast, restarts the Sync service and schedules two
 * 5-second delayed tasks: one stores the power and phase state, the other refreshes the device
 * list screen. Bodies ending in an "n/m" part suffix are joined in the "intialSMS" preference
 * until the last part arrives. Complete bodies are written to preferences and passed to
 * controllerUpdate, which stores the status code and a fault row.
 */
package com.smart.drip.sms;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsMessage;
import android.util.Log;
import android.widget.Toast;

import com.smart.drip.MyDevices;
import com.smart.drip.data.ControllerMessageReturn;
import com.smart.drip.database.DataBaseHelper;
import com.smart.drip.fragment.FragmentMyDevices;
import com.smart.drip.support.PreferenceConnector;
import com.smart.drip.sync.NetworkChangeReceiver;
import com.smart.drip.sync.Sync;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The public static fields outlive any single receiver instance and hold the latest parsed status,
 * power, phase, controller id and SIM number.
 */
public class SmsReceiver extends BroadcastReceiver {
	/**
	 * Count of trailing digits kept from a '+' number; "+001234567890" has 13 characters, so
	 * removeCountryCode starts at index 3 and returns "1234567890".
	 */
	int digits = 10 ;
	/**
	 * Position checked for the '+' sign in hasCountryCode.
	 */
	int plus_sign_pos = 0 ;
	int mSync=0;
	/**
	 * Passed to addFaultSMS as the sync flag of every new fault row.
	 */
	int mNotSync=1;
    /**
     * Collects every part's body, each followed by a newline, and is only logged after the loop.
     */
    String smsText="";
	/**
	 * Set by checkCurrentPage to "1" or "0" according to which group of codes the body's first
	 * five characters match.
	 */
	public static String mStatusSMS;
    public static String powerOnOff,phaseType,devId,devsimNumber;
    public static String isRefresh;
    public static String smsBody;
	int mSmsCount=0;
	private String TAG = SmsReceiver.class.getSimpleName();
	ArrayList<HashMap<String, String>> idList;
	ArrayList<HashMap<String, String>> deviceId;
    Context _context;
    SharedPreferences sharedpreferences;

	@Override
	public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();        
        SmsMessage[] msgs = null;
        sharedpreferences = context.getSharedPreferences("SharedPreference", Context.MODE_PRIVATE);
        _context = context;
        if (bundle != null)
        {
			try {
				// retrive the SMS message received
				Object[] pdus = (Object[]) bundle.get("pdus");
				// A bundle without "pdus" makes pdus null, so the NullPointerException here lands
				// in the outer catch and nothing is processed.
				msgs = new SmsMessage[pdus.length];
				for (int i=0; i<msgs.length; i++){
					msgs[i] = SmsMessage.createFromPdu((byte[])pdus[i]);
                    smsText += msgs[i].getMessageBody();
                    smsText += "\n";
					String PhNo = msgs[i].getOriginatingAddress();
					Log.d("SMS Receive Number", PhNo);
					String deviceNumber=removeCountryCode(PhNo);
					Log.d("SMS Format Number", deviceNumber);

					SharedPreferences.Editor editor = sharedpreferences.edit();
					// commit() writes synchronously, so when a broadcast carries several parts the
					// last part's sender number remains stored.
					editor.putString("DeviceNumber",deviceNumber);
					editor.commit();
					smsBody= msgs[i].getMessageBody();
					smsBody=smsBody.trim();

					// Any result other than "-1" counts as a registered controller and is later
					// parsed with Integer.valueOf in controllerUpdate, so it must be numeric.
					String result = DataBaseHelper.isSimAvailable(context, deviceNumber);
					try {
						mSmsCount = 0;
						Log.d("frmSmsReceiver","Result :"+result);
						if (!result.equals("-1"))
						{
							Toast.makeText(context, smsBody, Toast.LENGTH_SHORT).show();
							// The Sync service is restarted here because the delayed task in
							// getPowerStatus only acts if Sync is running 5 seconds later.
							sync();
							getPowerStatus(context,smsBody,deviceNumber,singleClick);
							checkCurrentPage(_context,deviceNumber);
							Log.i("SMS BODY=", ""+smsBody);
							// Looks for a part suffix such as " 2/3"; a body shorter than two
							// characters throws here, and the outer catch then skips any remaining
							// parts.
							String mStatusFirst=smsBody.charAt(smsBody.length()-2)+"";
							Log.i("slash=", ""+mStatusFirst);
							if(mStatusFirst.equals("/"))
							{
								int length = smsBody.length();
								int totalNumberOfSms=Integer.parseInt(smsBody.substring(Math.max(length - 1, 1)));
								int currentNumberOfSms=Integer.parseInt(smsBody.substring(smsBody.length()-3,smsBody.length()-2));
								Log.i("totalNumberOfSms", " "+totalNumberOfSms+" " +"currentNumberOfSms "+currentNumberOfSms);
								// Drops the last four characters, the space plus "2/3", so only
								// the payload is kept.
								smsBody	= smsBody.substring(0,smsBody.length()-4);
								String message = "";
								if(currentNumberOfSms<=totalNumberOfSms)
								{
									// Part 1 starts fresh; later parts append to the stored text.
									// Parts "AAA" then "BBB" give " AAA" and then " AAA BBB", with
									// a leading space.
									message = currentNumberOfSms == 1 ? "" : PreferenceConnector.readString(context, "intialSMS", "");
									message+= " "+smsBody;
									PreferenceConnector.writeString( context,"intialSMS",message );
								}
								// Only the final part publishes the joined text and clears the
								// buffer; a part numbered above the total leaves message empty and
								// changes nothing.
								if(currentNumberOfSms==totalNumberOfSms)
								{
									PreferenceConnector.writeString(context, "smsBody",message);
									PreferenceConnector.writeBoolean(context, "smsReceived", true);
									PreferenceConnector.writeString(context, "msgCode",message);
									PreferenceConnector.writeString(context, "intialSMS","");
									controllerUpdate(context,message,deviceNumber,result);
								}
							}
							else
							{
								PreferenceConnector.writeString(context, "smsBody",smsBody);
								PreferenceConnector.writeBoolean(context, "smsReceived", true);
								PreferenceConnector.writeString(context, "msgCode",smsBody);
								controllerUpdate(context,smsBody,deviceNumber,result);
							}
						}
						else if (smsBody.contains("REG SMSM is Ok")) {
							PreferenceConnector.writeString(context, "smsBody",smsBody);
							PreferenceConnector.writeBoolean(context, "smsReceived", true);
							PreferenceConnector.writeString(context, "msgCode",smsBody);
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
				Log.d("SMS Body", smsText);

			} catch (Exception e) {
				e.printStackTrace();
			}
        }
	}

	/**
	 * Toggled by the UI runnables below; getPowerStatus receives its value at call time, so each
	 * delayed task sees the value from when it was scheduled.
	 */
	private boolean singleClick = true;
	/**
	 * Clears the group list right away, then after 5 seconds, on the Handler of the calling
	 * thread, replaces the single power row based on "POF" or "PON" in the body and redraws the
	 * device list.
	 */
	private void getPowerStatus(final Context context, final String smsConntent, final String simNumber, final boolean isClick){
		FragmentMyDevices.groupListArray.clear();
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (isMyServiceRunning(Sync.class)) {
					if (smsConntent.contains("POF")) {
						DataBaseHelper.deletePowerOnOff(context);
						deviceId = DataBaseHelper.getControllerId(context,simNumber);
						if (deviceId.size() > 0) {
							String client_Id = deviceId.get(0).get("controllerId");
							devId=client_Id;
							devsimNumber = simNumber;
						}
						// Takes characters 7 to 24 of the text before the first "POF"; the phase
						// digits sit at offsets 2, 8 and 15 of that slice, which are 9, 16 and 22
						// of the body.
						String msgSplit = smsConntent.split("POF")[0].substring(7, 25);
						char phase1 = msgSplit.charAt(2);
						char phase2 = msgSplit.charAt(8);
						char phase3 = msgSplit.charAt(15);
                        // getNumericValue returns -1 for a non-digit, which counts as non-zero in
                        // the test below.
                        int mPhase1 = Character.getNumericValue(phase1);
                        int mPhase2 = Character.getNumericValue(phase2);
                        int mPhase3 = Character.getNumericValue(phase3);
                        String mPhaseCount;
						// All three phases non-zero gives "3" phases; any single zero gives "2".
						if (mPhase1 != 0 && mPhase2 != 0 && mPhase3 != 0) {
							powerOnOff= "Power On";
							phaseType = "3 PHASE";
							mPhaseCount = "3";
						} else {
							powerOnOff = "Power On";
							phaseType = "2 PHASE";
							mPhaseCount = "2";
						}
						// deletePowerOnOff ran first, so this row becomes the only stored power
						// state.
						DataBaseHelper.addPowerOnOff(context,"1",mPhaseCount,simNumber);
						// Posting through the fragment's view runs the adapter update on that
						// view's UI thread.
						FragmentMyDevices.txt_dummy.post(new Runnable() {
							public void run() {
								if(isClick) {
									singleClick = false;
									FragmentMyDevices.adapter.notifyDataSetChanged();
								}else {
									singleClick = true;
									Toast.makeText(context, "Second Click canceled", Toast.LENGTH_SHORT).show();
								}
							}
						});
					} else if (smsConntent.contains("PON")) {
						DataBaseHelper.deletePowerOnOff(context);
						deviceId = DataBaseHelper.getControllerId(context,simNumber);
						if (deviceId.size() > 0) {
							devsimNumber = simNumber;
						}
						powerOnOff="Power Off";
						DataBaseHelper.addPowerOnOff(context,"0","0",simNumber);
						FragmentMyDevices.txt_dummy.post(new Runnable() {
							public void run() {
								FragmentMyDevices.groupListArray.clear();
								if(isClick) {
									singleClick = false;
									FragmentMyDevices.adapter.notifyDataSetChanged();
								}else {
									singleClick = true;
									Toast.makeText(context, "Second Click canceled", Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
				}else
				{
					System.out.println("Service is Not Running In Background");
				}
			}
		}, 5000);
	}
	/**
	 * Reads the status code from characters 2–4 of the body: "AB012..." gives "012" and fault
	 * number 12. A first five characters that are shorter than 5 once trimmed give "000", and a
	 * body under 5 characters throws NumberFormatException's caller catch does not cover.
	 */
	private void controllerUpdate(final Context context, String smsBody, String deviceNumber,String result){

				Log.i("smsCount=", "" + (Integer.valueOf(result) + 1));
				String structure = "";
				String mDate = "";
				String mTime = "";
				String mValue = smsBody.substring(0, 5);
				if (mValue.trim().length() >= 5) {
					structure = mValue.substring(2);
				} else {
					structure = "000";
				}
				int mFault = 0;
				if (smsBody.contains("DATE")) {
					// Skips the four-letter label plus one separator character and takes the next
					// 8 characters as the value; the TIME block below works the same way.
					String beforeExt = smsBody.substring(smsBody.indexOf("DATE") + 5);
					mDate = beforeExt.substring(0, 8);
					Log.i("mDate=", "" + mDate);
				}
				if (smsBody.contains("TIME")) {
					String beforeExt = smsBody.substring(smsBody.indexOf("TIME") + 5);
					mTime = beforeExt.substring(0, 8);
					Log.i("mTime=", "" + mTime);
				}
				// A non-numeric code such as "0A1" falls back to "000" with mFault left at 0.
				try {
					mFault = Integer.valueOf(structure);
				} catch (NumberFormatException e) {
					structure = "000";
				}

				// The stored SMS count from isSimAvailable goes up by one only when checkFault
				// accepts the code.
				if (FaultSms.checkFault(structure)) {
					mSmsCount = Integer.valueOf(result) + 1;
				} else {
					mSmsCount = Integer.valueOf(result);
				}
				String mFaultMessage = FaultSms.smsMessage(structure);
				String mControllerStatus = ControllerMessageReturn.controllerMessage(Integer.valueOf(structure));
				DataBaseHelper.updateSMS(context, smsBody, 1, mSmsCount, deviceNumber,mControllerStatus);
				if (!result.equals("-1")) {
					idList = DataBaseHelper.getControllerId(context,deviceNumber);
					if (idList.size() > 0) {
						// The flag is "1" for codes up to 100 and "0" above, so 12 gives "1" and
						// 101 gives "0".
						DataBaseHelper.addFaultSMS
								(context, idList.get(0).get("controllerId"), idList.get(0).get("userId"), structure, mFaultMessage, mFault <= 100 ? "1" : "0", mNotSync, mDate, mTime, smsBody);
					}
				}
			}

		/**
		 * After 5 seconds, if the app's task is on top and MyDevices is the top activity,
		 * classifies the first five characters of the static smsBody as it is at that time. A body
		 * that has since been replaced by a later part is the one used. Both matching groups
		 * trigger a click on the fragment's dummy view, and exceptions are silently dropped.
		 */
		private void checkCurrentPage(final Context context, final String simNumber){
			Log.i("TIMER","Start Timer");
			_context = context;
			new Handler().postDelayed(new Runnable() {
				public void run() {
					{
						try {
							ActivityManager mngr = (ActivityManager) _context.getSystemService(Context.ACTIVITY_SERVICE);
							List<ActivityManager.RunningTaskInfo> taskList = mngr.getRunningTasks(1);
							 for (ActivityManager.RunningTaskInfo name : taskList) {
                                 Log.d("className", "Result " + name);
                                 if (isRunningInForeground()) {
                                     if (name.topActivity.getClassName().equals("com.smart.drip" + ".MyDevices")) {
                                         System.out.println("isCurrentFragment=" + MyDevices.isCurrentFragment + "Refresh");
                                         Log.d("currentfrg", "Result : " + MyDevices.isCurrentFragment);
                                         String mScreenStatus = null;
                                         if (smsBody.length() > 5) {
                                             mScreenStatus = smsBody.substring(0, 5);
                                         }
                                         // contains() matches a code anywhere in the five
                                         // characters, so "AB012" matches "012" but not "001".
                                         if (mScreenStatus.contains("001") || mScreenStatus.contains("002") || mScreenStatus.contains("004") || mScreenStatus.contains("005") || mScreenStatus.contains("006") || mScreenStatus.contains("007") || mScreenStatus.contains("008") || mScreenStatus.contains("009") || mScreenStatus.contains("010") || mScreenStatus.contains("011") || mScreenStatus.contains("012") || mScreenStatus.contains("013") || mScreenStatus.contains("014") || mScreenStatus.contains("015") || mScreenStatus.contains("016") || mScreenStatus.contains("017") || mScreenStatus.contains("018") || mScreenStatus.contains("019") || mScreenStatus.contains("045")) {
                                             mStatusSMS = "1";
                                             FragmentMyDevices.txt_dummy.performClick();

                                         } else if (mScreenStatus.contains("003") || mScreenStatus.contains("021") || mScreenStatus.contains("037") || mScreenStatus.contains("038") || mScreenStatus.contains("039") || mScreenStatus.contains("041") || mScreenStatus.contains("022") || mScreenStatus.contains("023") || mScreenStatus.contains("024") || mScreenStatus.contains("025") || mScreenStatus.contains("026") || mScreenStatus.contains("027") || mScreenStatus.contains("028") || mScreenStatus.contains("029") || mScreenStatus.contains("030") || mScreenStatus.contains("040") || mScreenStatus.contains("042") || mScreenStatus.contains("043") || mScreenStatus.contains("101") || mScreenStatus.contains("102") || mScreenStatus.contains("103") || mScreenStatus.contains("104") || mScreenStatus.contains("105") || mScreenStatus.contains("106") || mScreenStatus.contains("107") || mScreenStatus.contains("108") || mScreenStatus.contains("109") || mScreenStatus.contains("110") || mScreenStatus.contains("111") || mScreenStatus.contains("112") || mScreenStatus.contains("113") || mScreenStatus.contains("115") || mScreenStatus.contains("020") || mScreenStatus.contains("117") || mScreenStatus.contains("116") || mScreenStatus.contains("118")) {
                                             // Only this group loads the controller id and sets
                                             // isRefresh, mStatusSMS "0", devId and devsimNumber
                                             // before the click.
                                             deviceId = DataBaseHelper.getControllerId(context, simNumber);
                                             if (deviceId.size() > 0) {
                                                 String client_Id = deviceId.get(0).get("controllerId");
                                                 isRefresh = "Refresh";
                                                 mStatusSMS = "0";
                                                 devId = client_Id;
                                                 devsimNumber = simNumber;
                                             }
                                             FragmentMyDevices.txt_dummy.performClick();
                                         }
                                     }
                                 } else {
                                     System.out.println("App is Running In Background");
                                 }
                             }
                        } catch (Exception e) {
                        }
                    }
                }
            }, 5000);

    }
		/**
		 * Runs only for a logged-in user (non-empty "user_id"). A running Sync service is stopped
		 * and then started again, and the new Intent is kept in NetworkChangeReceiver.mService.
		 */
		public void sync() {

			String mUserId = PreferenceConnector.readString(_context, "user_id", "");
			if(!mUserId.equals("")) {
    			try {
    				NetworkChangeReceiver.mService = new Intent(_context, Sync.class);
    				if (isMyServiceRunning(Sync.class)) {
    					System.out.println("Sync My Devices"+MyDevices.isCurrentFragment +" with ");
    					_context.stopService(NetworkChangeReceiver.mService);
    				}

    				_context.startService(NetworkChangeReceiver.mService);
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    		}
		}
	
		/**
		 * Compares the class name of every running service with the given class.
		 */
		private boolean isMyServiceRunning(Class<?> serviceClass) {
			ActivityManager manager = (ActivityManager) _context.getSystemService(Context.ACTIVITY_SERVICE);
			for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
				if (serviceClass.getName().equals(service.service.getClassName())) {
					return true;
				}
			}
			return false;
		}


		 /**
		  * Numbers without a leading '+' come back unchanged; with '+', only the last ten
		  * characters are kept.
		  */
		 private String removeCountryCode (String phoneNumberString){
	            if(hasCountryCode(phoneNumberString)){
	                // Remove the ISD country code since it's present
	                int startIndex = phoneNumberString.length() - digits;
	                return phoneNumberString.substring(startIndex);
	            }
	            return phoneNumberString ;
	    }
	
	    private boolean hasCountryCode (String phoneNumberString){
	            // An empty number throws StringIndexOutOfBoundsException here, which ends up in
	            // onReceive's outer catch.
	            if(phoneNumberString.charAt(plus_sign_pos) == '+'){
	                return true ;
	            }
	            return false ;
	    }
	/**
	 * Compares the package of the topmost task with this app's package, ignoring case; no tasks
	 * means not in the foreground.
	 */
	protected boolean isRunningInForeground() {
		ActivityManager manager = (ActivityManager) _context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
		if (tasks.isEmpty()) {
			return false;
		}
		return tasks.get(0).topActivity.getPackageName().equalsIgnoreCase(_context.getPackageName());
	}
}
