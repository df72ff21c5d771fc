/*
 * Drives an expandable list where each group row shows a category name from parentList and every
 * group lists the same childList of devices, with a sell form shown only under the child whose
 * position equals the static CHILD_SIZE. Group and child views reuse the recycled view or inflate
 * a new one, and getChildView rebinds all form listeners on each bind. Tapping a country-code or
 * sell-to EditText opens its paired spinner, first hiding the keyboard and waiting for a layout
 * pass that reports it closed. Spinner picks store the chosen index in the GlobalData singleton
 * and fill the field text, and the sell button runs an ordered chain of checks before a confirm
 * dialog. The adapter registers itself as a ServiceConnector callback, and API_TYPE selects how a
 * reply is handled.
 */
package com.smart.drip.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.smart.drip.R;
import com.smart.drip.dialog.AlertDialogView;
import com.smart.drip.methods.CommonMethods;
import com.smart.drip.model.Country;
import com.smart.drip.model.GlobalData;
import com.smart.drip.model.State;
import com.smart.drip.support.ConnectionDetector;
import com.smart.drip.webservice.ServiceConnector;
import com.smart.drip.webservice.StartApplication;

import java.util.ArrayList;
import java.util.HashMap;

public class SellingExpListAdapter extends BaseExpandableListAdapter implements ServiceConnector.ServiceCallBack
{   
	private ArrayList<HashMap<String,String>> parentList;
	private FragmentActivity mAcitvity;
	private ArrayList<HashMap<String,String>> childList;
	CommonMethods mCommonMethods;
	/**
	 * Static, so one value is shared by every instance; only the child whose position equals it
	 * gets the form. For example, with CHILD_SIZE 2 and three devices, only the third row shows
	 * bottom_view, and a value outside 0..size-1 shows the form on no row.
	 */
	public static int CHILD_SIZE;
	/**
	 * Written by getGroupView for the expanded group and by every getChildView call, so it holds
	 * whichever group was bound last.
	 */
	int mCurrentPostion;
	ArrayList<State> userSellList;
	ServiceConnector mServiceConnector;
	GlobalData mGlobalData;
	ConnectionDetector mConnectionDetector;
	String mUserName,mSellingto;
	String mCountryCode;
	String mUserMobileNumber;
	StartApplication mStartApplication;
	/**
	 * Set true when a field is tapped and cleared once its spinner opens or an item is picked; the
	 * layout callback opens the spinner only while the flag is set, so each tap opens it at most
	 * once.
	 */
	boolean isActiveCountryCode = false,isActiveSellto=false;
	boolean isInternetPresent = false;
	InputMethodManager mInputMethodManager;
	/**
	 * API_TYPE is compared against these constants in callbackReturn; its starting value of 1
	 * equals API_SELLING_DEVICE.
	 */
	public final int API_SELLING_DEVICE = 1,API_SELLING_DEVICE_DETAIL = 2,API_SELLING_DEVICE_DELETE = 3;
	public int API_TYPE = 1;
	ArrayList<Country> countryList;
	
	// Constructor
	public SellingExpListAdapter(FragmentActivity activity,
			ArrayList<HashMap<String, String>> parentlist,
			ArrayList<HashMap<String, String>> childList,
			ArrayList<Country> countryList, ArrayList<State> userSellList) {
		mAcitvity = activity;
		parentList = parentlist;
		this.childList = childList;
		mCommonMethods = new CommonMethods();
		mGlobalData = GlobalData.getInstance();
		mServiceConnector = new ServiceConnector();
		mConnectionDetector = new ConnectionDetector(mAcitvity);
		// The adapter is registered as the connector's callback, so replies reach callbackReturn
		// on this instance.
		mServiceConnector.registerCallback(this);
		mStartApplication = new StartApplication();
		mInputMethodManager = (InputMethodManager) mAcitvity.getSystemService(Context.INPUT_METHOD_SERVICE);
		this.userSellList = userSellList;
		this.countryList = countryList;
		
	}
	
	
	public int getGroupCount() 
	{
		return parentList.size();
	}
	
	@Override
	public int getChildrenCount(int arg0) 
	{
		// The group index is ignored, so every group reports the full childList size and shows the
		// same devices.
		return childList.size();
	}
	
	@Override
	public Object getGroup(int groupPosition) 
	{
		// Returns the boxed position rather than the row's map; callers needing data must index
		// parentList themselves.
		return groupPosition;
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		return childPosition;
	}
	
	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}
	
	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		return childPosition;
	}
	
	@Override
	public boolean hasStableIds()
	{
		// Ids are plain positions, so they are not stable when the lists change.
		return false;
	}
	
	@Override
	public View getGroupView(int groupPostion, boolean isExpanded, View view,
			ViewGroup arg3) 
	{
		if(view==null)
		{
			LayoutInflater mLayoutInflater    = (LayoutInflater) mAcitvity.getSystemService(mAcitvity.LAYOUT_INFLATER_SERVICE);
            view = mLayoutInflater.inflate(R.layout.list_item_program_parent,null);
		}
		TextView tv_program_name = (TextView)view.findViewById(R.id.tv_program_name);
		ImageView img_collapse =(ImageView)view.findViewById(R.id.img_collapse);
		tv_program_name.setText(parentList.get(groupPostion).get("categoryName"));
		
		if(isExpanded)
		{
			// Only an expanded group updates mCurrentPostion; collapsed groups just swap the icon.
			mCurrentPostion = groupPostion;
			img_collapse.setImageResource(R.drawable.home_dealer_collapse);
		}
		else
		{
			img_collapse.setImageResource(R.drawable.home_dealer_expand);
		}
		
		return view;
	}
	
	@Override
	public View getChildView(final int groupPosition, final int childPosition,
		boolean isLastChild, View view, ViewGroup arg4) 
	{
		
		if(view==null)
		{
			LayoutInflater mLayoutInflater    = (LayoutInflater) mAcitvity.getSystemService(mAcitvity.LAYOUT_INFLATER_SERVICE);
            view = mLayoutInflater.inflate(R.layout.list_item_selling_item,null);
		}
		
		// A final copy of the row view, so the anonymous listeners below can read the keyboard
		// state against it.
		final View mConvertedView = view;
		mCommonMethods.getKeyboardState(mAcitvity, view);
		
		
		mCurrentPostion = groupPosition;
		TextView tv_unsold = (TextView)view.findViewById(R.id.tv_unsold);
		TextView tvDeviceId = (TextView)view.findViewById(R.id.tv_device_id);
		final Spinner spSellTo = (Spinner)view.findViewById(R.id.sp_sell_to);
		final Spinner spCountryCode = (Spinner)view.findViewById(R.id.spinner_country);
		Button btn_sell = (Button)view.findViewById(R.id.btn_sell);
		Button btn_cancel = (Button)view.findViewById(R.id.btn_cancel);

		final EditText etSellTo = (EditText)view.findViewById(R.id.et_sell_to);
		final EditText etName = (EditText)view.findViewById(R.id.et_name);
		final EditText etMobileNumber = (EditText)view.findViewById(R.id.et_mobile_number);
		final EditText etCountryCode = (EditText)view.findViewById(R.id.et_country_code);
		final RelativeLayout rlName = (RelativeLayout)view.findViewById(R.id.rl_dealer_name);
		final RelativeLayout rlPhone = (RelativeLayout)view.findViewById(R.id.rl_dealer_phonenumber);
		final ImageView imgClearMobileNumber = (ImageView)view.findViewById(R.id.img_clear_mobilenumber);
		// The clear icon and the name and phone rows are reset to hidden on every bind, because a
		// recycled view may still carry the visibility left by an earlier row or spinner pick.
		imgClearMobileNumber.setVisibility(View.GONE);
		rlName.setVisibility(View.GONE);
		rlPhone.setVisibility(View.GONE);
		
		tv_unsold.setText(childList.get(childPosition).get("productId"));
		tvDeviceId.setText(childList.get(childPosition).get("deviceId"));
		
		LinearLayout bottom_view = (LinearLayout)view.findViewById(R.id.bottom_view);
		
		// Listeners and spinner adapters are attached only for the form row; other rows keep just
		// their text.
		if(CHILD_SIZE == childPosition)
		{
			bottom_view.setVisibility(View.VISIBLE);
			
			imgClearMobileNumber.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
				    etMobileNumber.setText("");
				    imgClearMobileNumber.setVisibility(View.GONE);
				}
			});
			
			etCountryCode.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {

					isActiveCountryCode =true;
					
					// If the keyboard is open, it is hidden and the spinner opens from a global
					// layout callback once a later layout reports it closed; otherwise the spinner
					// opens at once and the flag is cleared.
					if(mCommonMethods.getKeyboardState(mAcitvity, mConvertedView))
					{
						mCommonMethods.keyboardDisable(mAcitvity, v);
						mConvertedView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
							@Override
							public void onGlobalLayout()
							{
						        // The same test as the tap: the root is more than 200dp taller than the
						        // visible window while the keyboard is open.
						        if (mCommonMethods.getKeyboardState(mAcitvity, mConvertedView)) 
						        { 
						            Log.i("Keyboard","Open");
						        }
						        else
					            {
						        	 Log.i("Keyboard","Close");
						        	 // The layout callback can run on every later layout pass, so
						        	 // the flag limits it to one spinner open per tap.
						        	 if(isActiveCountryCode)
					        		 {
					        			 spCountryCode.performClick();
					        			 isActiveCountryCode =false;
					        		 }
					            }
						    }
						});
					}
					else
					{
						spCountryCode.performClick();
	        			 isActiveCountryCode = false;
					}
				}
			});
			
			etSellTo.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {

					isActiveSellto =true;
					
					if(mCommonMethods.getKeyboardState(mAcitvity, mConvertedView))
					{
						mCommonMethods.keyboardDisable(mAcitvity, v);
						mConvertedView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
							@Override
							public void onGlobalLayout()
							{
						        if (mCommonMethods.getKeyboardState(mAcitvity, mConvertedView)) 
						        { 
						            Log.i("Keyboard","Open");
						        }
						        else
					            {
						        	 Log.i("Keyboard","Close");
						        	 // Same one-shot guard as the country-code field, applied to
						        	 // the sell-to spinner.
						        	 if(isActiveSellto)
					        		 {
						        		 spSellTo.performClick();
					        			 isActiveSellto =false;
					        		 }
					            }
						    }
						});
					}
					else
					{
						spSellTo.performClick();
	        			 isActiveSellto = false;
					}
				}
			});
			
			etMobileNumber.setOnFocusChangeListener(new OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) 
				{
					if (hasFocus) 
					{
						// On focus, the clear icon appears only when the number field already has
						// text; losing focus always hides it.
						if(etMobileNumber.getText().toString().length() > 0)
						{
							imgClearMobileNumber.setVisibility(View.VISIBLE);
						}
						else
						{
							imgClearMobileNumber.setVisibility(View.GONE);
						}
						
					} 
					else 
					{
						imgClearMobileNumber.setVisibility(View.GONE);
					}
				}
			});
			
			etMobileNumber.setOnEditorActionListener(new OnEditorActionListener() {
				
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					
					if(actionId==EditorInfo.IME_ACTION_DONE)
					{
						imgClearMobileNumber.setVisibility(View.GONE);
					}
					// Returning false leaves the Done action unconsumed, so the editor's default
					// handling still runs after the icon is hidden.
					return false;
				}
			});
			
			etMobileNumber.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
				}
				
				@Override
				public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
				}
				
				@Override
				public void afterTextChanged(final Editable s) 
				{
					// Runs on every edit regardless of focus: any text shows the clear icon and an
					// empty field hides it.
					if(etMobileNumber.getText().toString().length() > 0)
					{
						imgClearMobileNumber.setVisibility(View.VISIBLE);
					}
					else
					{
						imgClearMobileNumber.setVisibility(View.GONE);
					}
				}
			});
			
			CoutryAdapter dataAdapter = new CoutryAdapter(mAcitvity,
					R.layout.list_item_country, countryList);
			spCountryCode.setAdapter(dataAdapter);
			
			// A NullPointerException from the preselection is swallowed, leaving the spinner's
			// default selection in place.
			try
			{
				spCountryCode.setSelection(105);
			}
			catch(NullPointerException nullPointerException)
			{
				
			}
			UserTypeAdapter userTypeAdapter = new UserTypeAdapter(mAcitvity,R.layout.list_item_country,userSellList);
			spSellTo.setAdapter(userTypeAdapter);
			spSellTo.setOnItemSelectedListener(new OnItemSelectedListener() 
			{
				@Override
				public void onItemSelected(final AdapterView<?> arg0, View arg1,final int pos, long arg3) 
				{
					// The name is read before the position check; position 0 is ignored apart from
					// clearing the flag.
					final String sellToName = userSellList.get(pos).getmStateName();
					isActiveSellto =false;
					if(pos != 0)
					{
						mGlobalData.setUserType(pos);
						etSellTo.setText(sellToName);
					
						// Matches the spinner's display text exactly. Picking "Customer" clears
						// both fields, shows the name and phone rows and sets customer hints,
						// while "Myself" clears and hides them.
						if(sellToName.equals("Dealer"))
						{
							etName.setText("");
							etMobileNumber.setText("");
							rlName.setVisibility(View.VISIBLE);
							rlPhone.setVisibility(View.VISIBLE);
							etName.setHint(mAcitvity.getString(R.string.home_page_dealer_dealer_name));
							etMobileNumber.setHint(mAcitvity.getString(R.string.home_page_dealer_dealer_mobile_number));
						}
						else if(sellToName.equals("Customer"))
						{
							rlName.setVisibility(View.VISIBLE);
							rlPhone.setVisibility(View.VISIBLE);
							etName.setText("");
							etMobileNumber.setText("");
							etName.setHint(mAcitvity.getString(R.string.home_page_dealer_customer_name));
							etMobileNumber.setHint(mAcitvity.getString(R.string.home_page_dealer_customer_mobile_number));
						}
						else if(sellToName.equals("Myself"))
						{
							etName.setText("");
							etMobileNumber.setText("");
							rlName.setVisibility(View.GONE);
							rlPhone.setVisibility(View.GONE);
							
						}
					}
				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0) 
				{
					
				}
			});
			
			spCountryCode.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
							int pos, long arg3) {
						// For a pick at a position other than 0 with code "44", the field shows
						// "+44", the index goes to GlobalData, and mCountryCode keeps "44" for the
						// phone check at sell time.
						final String lCountryCode = countryList.get(pos).getmCountryCode();

						isActiveCountryCode = false;
						if(pos != 0)
						{
							etCountryCode.setText("+"+lCountryCode);
							mGlobalData.setCountryCode(pos);
							mCountryCode = lCountryCode;
						}
				}
				
				@Override
				public void onNothingSelected(AdapterView<?> arg0) 
				{
				}
			});
			
			
			btn_sell.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View arg0)
				{
					mCommonMethods.keyboardDisable(mAcitvity, arg0);
					// Connectivity is sampled once per click and reused by both dialog branches
					// below.
					isInternetPresent = mConnectionDetector.isConnectingToInternet();
					// Checks run in order and the first failure shows its warning: empty sell-to,
					// then "Myself" (which skips all name and phone checks), empty name, name
					// under four characters, empty country code, empty mobile number, and finally
					// number validation. For example, the name "Abc" passes the empty check but
					// fails the length check.
					if(etSellTo.getText().toString().trim().length() == 0)
					{
						new AlertDialogView(mAcitvity, mAcitvity.getString(R.string.warning), mAcitvity.getString(R.string.error_home_page_sell_to)).show();
					}
					else if(etSellTo.getText().toString().equals("Myself"))
					{
						// Even for "Myself", the confirm dialog appears only when connected;
						// otherwise a network warning is shown.
						if(isInternetPresent)
						{
							SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
								@Override
								public void onPositiveActionClicked(DialogFragment fragment) {
									
									super.onPositiveActionClicked(fragment);
									
									
								}
								
								@Override
								public void onNegativeActionClicked(DialogFragment fragment) {
									
									super.onNegativeActionClicked(fragment);
								}
							};
							builder.message("Sold devices cannot be returned, please verify the selected devices before selling!")
							   .positiveAction("OK")
							   .negativeAction("CANCEL");

							DialogFragment fragment = DialogFragment.newInstance(builder);
							fragment.show(mAcitvity.getSupportFragmentManager(), null);
						
						}
						else
						{
							new AlertDialogView(mAcitvity, mAcitvity.getString(R.string.warning),mAcitvity.getString(R.string.networkConnectionError)).show();
						}
						
					}
					else if(etName.getText().toString().trim().length() == 0)
					{
						
						// Every branch other than exactly "Dealer" uses the customer wording of
						// the message.
						if(etSellTo.getText().toString().equals("Dealer"))
						{
							new AlertDialogView(mAcitvity, mAcitvity.getString(R.string.warning), mAcitvity.getString(R.string.error_home_page_name_dealer)).show();
						}
						else
						{
							
							new AlertDialogView(mAcitvity, mAcitvity.getString(R.string.warning), mAcitvity.getString(R.string.error_home_page_name_customer)).show();
						}
					}
					else if(etName.getText().toString().trim().length() < 4)
					{
						if(etSellTo.getText().toString().equals("Dealer"))
						{
							new AlertDialogView(mAcitvity, mAcitvity.getString(R.string.warning), mAcitvity.getString(R.string.error_home_page_name_valid_dealer)).show();
						}
						else
						{
							new AlertDialogView(mAcitvity, mAcitvity.getString(R.string.warning), mAcitvity.getString(R.string.error_home_page_name_valid_customer)).show();
						}
					}
					else if(etCountryCode.getText().toString().trim().length() == 0)
					{
						if(etSellTo.getText().toString().equals("Dealer"))
						{
							new AlertDialogView(mAcitvity, mAcitvity.getString(R.string.warning), mAcitvity.getString(R.string.error_home_page_country_code_dealer)).show();
						}
						else
						{
							new AlertDialogView(mAcitvity, mAcitvity.getString(R.string.warning), mAcitvity.getString(R.string.error_home_page_country_code_customer)).show();
						}
					}
					else if(etMobileNumber.getText().toString().trim().length() == 0)
					{
						if(etSellTo.getText().toString().equals("Dealer"))
						{
							new AlertDialogView(mAcitvity, mAcitvity.getString(R.string.warning), mAcitvity.getString(R.string.error_home_page_mobile_number_dealer)).show();
						}
						else
						{
							new AlertDialogView(mAcitvity, mAcitvity.getString(R.string.warning), mAcitvity.getString(R.string.error_home_page_mobile_number_customer)).show();
						}
					}
					else if(!mCommonMethods.validateUsing_libphonenumber(mCountryCode,etMobileNumber.getText().toString().trim()))
					{
						new AlertDialogView(mAcitvity, mAcitvity.getString(R.string.warning),mAcitvity.getString(R.string.create_account_warning_invalidNumber)).show();
						
					}
					else
					{
						if(isInternetPresent)
						{
							SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
								@Override
								public void onPositiveActionClicked(DialogFragment fragment) {
									
									super.onPositiveActionClicked(fragment);
									
									// On confirm, the sell-to text maps to "1" for Dealer, "2" for
									// Customer or "3" for Myself, and the name and trimmed number
									// are stored in fields.
									if(etSellTo.getText().toString().equals("Dealer"))
									{
										mSellingto = "1";
									}
									else if(etSellTo.getText().toString().equals("Customer"))
									{
										mSellingto = "2";
									}
									else if(etSellTo.getText().toString().equals("Myself"))
									{
										mSellingto = "3";
									}
									
									mUserName = etName.getText().toString().trim();
									mUserMobileNumber = etMobileNumber.getText().toString().trim();
									mUserName = etName.getText().toString().trim();
								}
								
								@Override
								public void onNegativeActionClicked(DialogFragment fragment) {
									
									super.onNegativeActionClicked(fragment);
								}
							};
							builder.message("Sold devices cannot be returned, please verify the selected devices before selling!")
							   .positiveAction("OK")
							   .negativeAction("CANCEL");

							DialogFragment fragment = DialogFragment.newInstance(builder);
							fragment.show(mAcitvity.getSupportFragmentManager(), null);
							
						}
						else
						{
							new AlertDialogView(mAcitvity, mAcitvity.getString(R.string.warning),mAcitvity.getString(R.string.networkConnectionError)).show();
						}
					}
					
				}
			});
			
			btn_cancel.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View arg0) 
				{
					// Cancel only hides the keyboard; the form fields keep their contents.
					mCommonMethods.keyboardDisable(mAcitvity, arg0);
					
				}
			});
			
		}
		else
		{
			// Non-form rows hide the bottom view so a recycled form row does not show its form on
			// another device.
			bottom_view.setVisibility(View.GONE);
		}

		return view;
	}
	
	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) 
	{
		// Returning true lets child rows take selection and click events.
		return true;
	}
	
	@Override
	public void callbackReturn(String returnStr)
	{
	   // The reply is acted on only when API_TYPE equals the selling-device constant.
	   if(API_TYPE == API_SELLING_DEVICE)
	   {
		   
	   }
	}

}
