/*
 * Shows a modal, non-cancelable alert with an optional header, a message and an OK button, and
 * uses a string flag to decide what happens to the owning Activity when OK is pressed. The
 * constructors store the texts, the flag and the Activity, and onCreate builds the view from
 * dialog_alert and wires both buttons. OK first dismisses the dialog and then acts on the flag:
 * "signin" opens SignIn and finishes, "finish" finishes, four other flags set RESULT_OK and
 * finish, "editProfile" clicks Dashboard.btnHome, and any other flag does nothing more.
 */
package com.smart.drip.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smart.drip.Dashboard;
import com.smart.drip.R;
import com.smart.drip.SignIn;

public class AlertDialogView extends Dialog{

	RelativeLayout mRelative;
	String header_value;
	String message_value;
	String cancelFlag = "";	
	Activity mContext;

	/**
	 * Uses flag "0", which matches no branch, so OK only dismisses the dialog.
	 */
	public AlertDialogView(Activity context,String headerValue,String messageValue) {

		super(context, R.style.Theme_Dialog);
		header_value = headerValue;
		message_value = messageValue;
		cancelFlag = "0";
		mContext = context;
	}
	/**
	 * Flag, header and message must be non-null, since onCreate calls equals or toString on each
	 * of them.
	 */
	public AlertDialogView(Activity context,String headerValue,String messageValue,String Flag) {

		super(context, R.style.Theme_Dialog);
		header_value = headerValue;
		message_value = messageValue;
		cancelFlag =Flag;
		mContext= context;
	}
	   @Override
	    public void onCreate(Bundle savedInstanceState) {
	       
		    requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setContentView(R.layout.dialog_alert);
	        // Back presses cannot close the dialog, so OK or Cancel is the only way out.
	        setCancelable(false);
	        
	    TextView message = (TextView) findViewById(R.id.message);
	    TextView header = (TextView) findViewById(R.id.headerTxt);
	    LinearLayout headerLay = (LinearLayout) findViewById(R.id.headerLay);	    
	    mRelative = (RelativeLayout) findViewById(R.id.Lay);
	    
	    // An empty header hides the whole header bar rather than showing a blank title.
	    if(header_value.equals("")){
	    	headerLay.setVisibility(View.GONE);
	    	
	    }else{
	    	
	    	headerLay.setVisibility(View.VISIBLE);
	    	header.setText(header_value);
	    	
	    }
	    
	    
	    message.setText(message_value.toString());
	    
	    TextView ok = (TextView) findViewById(R.id.ok);
	    TextView cancel = (TextView) findViewById(R.id.cancel);
	    View horizontalline = (View)findViewById(R.id.horizontalline);
	    
	    
	    // The cancel button is only offered for the sign-in prompt
	    if(cancelFlag.equals("signin")){
	    	
	    	cancel.setVisibility(View.VISIBLE);
	    	horizontalline.setVisibility(View.VISIBLE);
	    	
	    }
	    
	    
	    ok.setText("Ok");
	    cancel.setText("Cancel");
	    
	    ok.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				
				// Dismissal happens before any flag is checked, so the dialog also closes for
				// flags that have no branch.
				dismiss();
				Log.i("Cancnac=", cancelFlag);
				
				if(cancelFlag.equals("signin")){
					
					Intent nextScreen = new Intent(mContext, SignIn.class);
					mContext.startActivity(nextScreen);	
					mContext.finish();					
					
				}else if (cancelFlag.equals("finish")) {
					
					mContext.finish();
					
				}  else if (cancelFlag.equals("finish_ok")) {
					
					mContext.setResult(mContext.RESULT_OK);
					mContext.finish();
					
				} else if (cancelFlag.equals("AddGroup")) {
					
				
					
					mContext.setResult(mContext.RESULT_OK);
				
					mContext.finish();
				
		            } else if (cancelFlag.equals("viewController")) {
					
					
					
					mContext.setResult(mContext.RESULT_OK);
			
					mContext.finish();}


					else if (cancelFlag.equals("editUnMapp")) {



						mContext.setResult(mContext.RESULT_OK);

						mContext.finish();}

				else if (cancelFlag.equals("editProfile")){

					// This branch leaves the Activity running and instead triggers the click
					// handler of Dashboard's static btnHome.
					Dashboard.btnHome.performClick();


				}

			}
		});
	    
	    cancel.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				
				// Cancel only closes the dialog and never touches the Activity or its result.
				dismiss();
					
			}
		});
	    
	   }
	    
}
