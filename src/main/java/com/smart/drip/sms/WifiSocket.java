/*
 * Talks to a device over a short-lived TCP socket whose address and port come from preferences
 * chosen by the operation mode. Each outcome is wrapped as a JSON string with a code key (200 for
 * success, 400 for failure) and a message key. checkConnection only opens and closes a connection.
 * getSocketReceive sends a command and polls for a reply; when the reply holds a "$D," marker, it
 * parses a device id, error id, date and time and stores a fault record. getReplyWarning turns one
 * of these JSON strings back into a warning text.
 */
package com.smart.drip.sms;

import android.content.Context;
import android.util.Log;

import com.smart.drip.R;
import com.smart.drip.database.DataBaseHelper;
import com.smart.drip.support.ConnectionDetector;
import com.smart.drip.support.PreferenceConnector;
import com.smart.drip.webservice.StartApplication;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WifiSocket {
	/**
	 * Static and shared across calls, so a reply without DATE or TIME stores the values left by an
	 * earlier reply.
	 */
	static String mDate="";
	static String mTime="";
	static int mSync=0;
	/**
	 * Passed to addFaultSMS as the sync flag of every stored fault.
	 */
	static int mNotSync=1;


	/**
	 * Sends no data. Returns code 200 with message "true" when the socket connects within 5
	 * seconds, otherwise code 400 with the exception text.
	 */
	public static String checkConnection(Context context) {
		String maddress="0.0.0.0";
		String mportText="0";

		String operationMode= PreferenceConnector.readString(context, "operationMode", "SMS");
		// Only a mode equal to the wap string uses the wap keys; any other value, including the
		// default "SMS", uses the wps keys.
		if(operationMode.equals(context.getResources().getString(R.string.wap))){
			maddress= PreferenceConnector.readString(context, "wapIp", "0.0.0.0");
			mportText=PreferenceConnector.readString(context, "wapPort", "0");
		}
		else{
			maddress= PreferenceConnector.readString(context, "wpsIp", "0.0.0.0");
			mportText=PreferenceConnector.readString(context, "wpsPort", "0");
		}

		// Empty stored values fall back to the defaults, so InetSocketAddress and Integer.valueOf
		// are never given an empty string.
		if(maddress.equals("")){
			maddress="0.0.0.0";
		}
		if(mportText.equals("")){
			mportText="0";
		}

		StartApplication startApplication = new StartApplication();
		// Creating new JSON Object
		JSONObject jsonobject = new JSONObject();
		Socket socket = null;
		try {
			// A non-numeric port throws NumberFormatException, which the RuntimeException branch
			// reports as code 400.
			int mport=Integer.valueOf(mportText);
			Log.i("SOCKET", "Connection "+operationMode);
			Log.i("SOCKET", "IP :"+maddress);
			Log.i("SOCKET", "PORT :"+mport);
			socket = new Socket();
			// The connect timeout is 5000 ms; the following read timeout of 25000 ms bounds any
			// blocking read.
			socket.connect(new InetSocketAddress(maddress, mport), 5000);
			socket.setSoTimeout(25000);
			boolean status=socket.isConnected();
			if(status){
				Log.i("From Controller", ""+status);
				try {
					// These two StartApplication fields are the JSON keys that getReplyWarning
					// reads back.
					jsonobject.put(startApplication.code, 200);
					jsonobject.put(startApplication.message, ""+status);
				} catch (JSONException jsonException) {

				}
			} else {
				try {
					jsonobject.put(startApplication.code, 400);
					jsonobject.put(startApplication.message, "Socket Timeout.");
				} catch (JSONException jsonException) {

				}
			}
		} catch (UnknownHostException e) {
			Log.i("UnknownHostException", e.toString());
			String error=e.toString();
			try {
				jsonobject.put(startApplication.code, 400);
				jsonobject.put(startApplication.message, error);
			} catch (JSONException jsonException) {
			}
		} catch (IOException e) {
			Log.i("IOException", e.toString());
			String error=e.toString();
			try {
				jsonobject.put(startApplication.code, 400);
				jsonobject.put(startApplication.message, error);
			} catch (JSONException jsonException) {
			}
		} catch (RuntimeException e) {
			Log.i("RuntimeException", e.toString());
			String error=e.toString();
			try {
				jsonobject.put(startApplication.code, 400);
				jsonobject.put(startApplication.message, error);
			} catch (JSONException jsonException) {
			}
		} catch (Exception e) {
			Log.i("Exception", e.toString());
			String error=e.toString();
			try {
				jsonobject.put(startApplication.code, 400);
				jsonobject.put(startApplication.message, error);
			} catch (JSONException jsonException) {
			}

		} finally {
			try {
				// Runs on every path, so no socket stays open after a return or an exception.
				if (socket != null) socket.close();
			} catch (IOException e) {
			}
		}
		Log.i("JSON",""+jsonobject.toString());
		return jsonobject.toString();
	}

	/**
	 * To receive Data
	 * 
	 * */
	public static String getSocketReceive(Context context,String data) {
		// Address and port are resolved the same way as in checkConnection.
		String maddress="0.0.0.0";
		String mportText="0";
		String operationMode= PreferenceConnector.readString(context, "operationMode", "SMS");
		if(operationMode.equals(context.getResources().getString(R.string.wap))){
			maddress= PreferenceConnector.readString(context, "wapIp", "0.0.0.0");
			mportText=PreferenceConnector.readString(context, "wapPort", "0");
		}
		else{
			maddress= PreferenceConnector.readString(context, "wpsIp", "0.0.0.0");
			mportText=PreferenceConnector.readString(context, "wpsPort", "0");
		}
		if(maddress.equals("")){
			maddress="0.0.0.0";
		}
		if(mportText.equals("")){
			mportText="0";
		}
		StartApplication startApplication = new StartApplication();
		// Creating new JSON Object
		JSONObject jsonobject = new JSONObject();
		StringBuilder responseData = new StringBuilder();
		Socket socket = null;
		try {
			int mport=Integer.valueOf(mportText);

			Log.i("SOCKET", "Connection "+operationMode);
			Log.i("SOCKET", "IP :"+maddress);
			Log.i("SOCKET", "PORT :"+mport);

			socket = new Socket();
			socket.connect(new InetSocketAddress(maddress, mport), 5000);
			socket.setSoTimeout(25000);

			OutputStream os;
			os = socket.getOutputStream();    
			OutputStreamWriter OutputStreamWriter = new OutputStreamWriter(os);
			BufferedWriter bw = new BufferedWriter(OutputStreamWriter);

			// Only the trimmed text is sent, with no line terminator added.
			String value=data.trim();
			// Writes the string to server
			bw.write(value);
			bw.flush();
			Log.i("Data", value);

			//Read The Data
			InputStream isr=socket.getInputStream();
			java.io.BufferedReader br=null;
			try {
				InputStreamReader isReader = new InputStreamReader(isr);
				br = new BufferedReader(isReader);
				String responseString = "";
				int no_Of_Cycles = 0;// No Of Iterations
				// Polls up to 20 times with a 1-second sleep between polls. On the first poll that
				// finds data, it reads every line already available, skips empty lines, appends
				// "\n" to each, and stops. Text that arrives after that burst is not read. A null
				// from readLine at end of stream or a read timeout ends in the catch below, which
				// keeps the lines collected so far.
				while (no_Of_Cycles < 20) {// try for about 20s
					no_Of_Cycles++;
					Log.i("Attempt", no_Of_Cycles+"");
					if (!br.ready()) {// check if data is available
						Thread.sleep(1000);// wait for 1 second
						continue;
					} else {
						Log.i("Reader Status", br.ready()+"");
						while (br.ready()) {
							responseString = br.readLine();
							if(!responseString.equals("")){
								responseData.append(responseString + "\n");
							}
						}
						break;
					}
				}
				try {
					br.close();
				} catch (IOException e) {
					Log.i("Reader Close Error", e.toString());
				}
			} catch (Exception e) {
				// a failed read keeps whatever was received so far
			}
			String output = responseData.toString();
			// Nothing received in the polling window gives code 400 with "Socket Timeout."
			if (!responseData.toString().equals("")) {
				//Receive Data
				Log.i("From Controller",""+output);
				// Adding Json Values
				try {
					jsonobject.put(startApplication.code, 200);
					jsonobject.put(startApplication.message, output);
				} catch (JSONException jsonException) {
				}
			} else {
				try {
					jsonobject.put(startApplication.code, 400);
					jsonobject.put(startApplication.message, "Socket Timeout.");
				} catch (JSONException jsonException) {
				}
			}

			if(output.contains("$D,")){
				String[] aftersplit=output.split("\\$D,");
				// The regex matches "*hell" followed by any number of "o"; every remaining "*" is
				// then removed.
				String deviceData=aftersplit[0].replaceAll("\\*hello*", "");
				deviceData=deviceData. replaceAll("\\*", "");

				String[] deviceFirstLine=deviceData.split("\\r?\\n");
				// The device id is the first line of the text before the first "$D," marker.
				String deviceId=deviceFirstLine[0];
				// If nothing follows the marker, split drops the empty tail and this index throws.
				// A reply shorter than 5 characters after the marker makes the next substring
				// throw. Either way, the RuntimeException branch replaces the 200 result with code
				// 400.
				String errorDtata=aftersplit[1];
				String errorId="000";
				String fault=errorDtata.substring(0, 5);

				// Example: text after the marker "F1007 ..." gives fault "F1007" and errorId
				// "007". A fault whose trimmed length is under 5 leaves errorId as "000".
				if(fault.trim().length()>=5){
					errorId=fault.substring(2);
				}
				String faultText=FaultSms.smsMessage(errorId);
				if(errorDtata.contains("DATE")){
					try{
						// The value starts 5 characters after the keyword, skipping the keyword
						// and one separator, and keeps 8 characters. If fewer follow, the second
						// substring throws and mDate keeps the whole tail.
						mDate= errorDtata.substring(errorDtata.indexOf("DATE")+5);
						mDate=mDate.substring(0, 8);
					}catch (Exception e) {
						Log.e("Exception", e.toString());
					}

				}
				if(errorDtata.contains("TIME")){
					try{
						mTime= errorDtata.substring(errorDtata.indexOf("TIME")+5);
						mTime=mTime.substring(0, 8);
					}catch (Exception e) {
						Log.e("Exception", e.toString());
					}

				}
				// A fault is stored only for a known device: the availability check must not
				// return "-1" and the QR lookup must return a row. The first row supplies
				// controllerId and userId.
				if(!DataBaseHelper.isControllerQrAvailable(context,deviceId).equals("-1")){
					ArrayList<HashMap<String, String>> deviceQr=new ArrayList<HashMap<String,String>>();
					deviceQr=DataBaseHelper.getControllerQRcode(context,deviceId);
					if (deviceQr.size()>0) {
						String controllerId=deviceQr.get(0).get("controllerId");
						String userId=deviceQr.get(0).get("userId");
						String faultType="0";
						try{
							// Numeric ids up to 100 give faultType "1", for example "007" gives 7.
							// Larger or non-numeric ids keep "0". The default "000" also gives
							// "1".
							if((Integer.valueOf(errorId))<=100){
								faultType="1";
							}
						}catch (NumberFormatException e) {

						}
						// The whole raw reply is stored alongside the parsed fields.
						DataBaseHelper.addFaultSMS(context, controllerId, userId, errorId, faultText, faultType, mNotSync, mDate, mTime, output);
					}
				}
			}
		} catch (UnknownHostException e) {
			Log.i("UnknownHostException", e.toString());
			String error=e.toString();
			try {
				jsonobject.put(startApplication.code, 400);
				jsonobject.put(startApplication.message, error);
			} catch (JSONException jsonException) {
			}
		} catch (IOException e) {
			Log.i("IOException", e.toString());
			String error=e.toString();
			try {
				jsonobject.put(startApplication.code, 400);
				jsonobject.put(startApplication.message, error);
			} catch (JSONException jsonException) {
			}
		} catch (RuntimeException e) {
			// Besides socket failures, this branch also catches parsing errors from the fault
			// block, so a reply already marked 200 can end as 400.
			Log.i("RuntimeException", e.toString());
			String error=e.toString();
			try {
				jsonobject.put(startApplication.code, 400);
				jsonobject.put(startApplication.message, error);
			} catch (JSONException jsonException) {
			}
		} catch (Exception e) {
			Log.i("Exception", e.toString());
			String error=e.toString();
			try {
				jsonobject.put(startApplication.code, 400);
				jsonobject.put(startApplication.message, error);
			} catch (JSONException jsonException) {
			}

		} finally {
			try {
				if (socket != null) socket.close();
			} catch (IOException e) {
			}
		}
		Log.i("JSON",""+jsonobject.toString());
		return jsonobject.toString();
	}

	/**
	 * The warning to show for a controller's socket reply, or null when the reply is a 200 and the
	 * phone is online, so that the caller records the status on the server as CustomerDevice does.
	 */
	public static String getReplyWarning(Context context, String reply) {
		// A non-200 code returns the stored message. A 200 returns null only when
		// ConnectionDetector reports internet access, and otherwise returns the network error
		// string. Unparseable input or a missing key returns the exception message through
		// String.valueOf, which yields the text "null" when the message is absent.
		StartApplication mStartApplication = new StartApplication();
		try {
			JSONObject jsonObj = new JSONObject(reply);
			if (jsonObj.getInt(mStartApplication.code) != 200) {
				return jsonObj.getString(mStartApplication.message);
			}
			return new ConnectionDetector(context).isConnectingToInternet() ? null
					: context.getString(R.string.networkConnectionError);
		} catch (JSONException | NullPointerException e) {
			return String.valueOf(e.getMessage());
		}
	}
}
