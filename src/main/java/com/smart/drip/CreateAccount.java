/*
 * Runs the account registration screen: it collects a mobile number with a dial code, a user name,
 * a user type and a password, plus address, country, state, email and alternate numbers that are
 * shown and required only when the user type is "Dealer". Country and state come from
 * DataBaseHelper, and they are picked through searchable list dialogs whose adapters call back
 * into this activity; picking a country reloads the state list. Submit runs inputValidation, which
 * checks the fields in a fixed order and shows the first failure in an AlertDialogView. When every
 * check passes it copies the fields into the m* snapshot fields and starts AddRegister, which
 * sends them through ServiceConnector. The JSON reply comes back through callbackReturn, which
 * stores the user, the alternate numbers and the groups locally and then swaps the form for a
 * success or failure panel.
 */
package com.smart.drip;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.smart.drip.adapter.CoutryAdapter;
import com.smart.drip.adapter.CreateAccountCountryNameAdapter;
import com.smart.drip.adapter.CreateAccountStateAdapter;
import com.smart.drip.adapter.UserTypeAdapter;
import com.smart.drip.database.DataBaseHelper;
import com.smart.drip.dialog.AlertDialogView;
import com.smart.drip.methods.CommonMethods;
import com.smart.drip.methods.ProgressUtil;
import com.smart.drip.model.Country;
import com.smart.drip.model.GlobalData;
import com.smart.drip.model.State;
import com.smart.drip.support.ConnectionDetector;
import com.smart.drip.support.PreferenceConnector;
import com.smart.drip.webservice.ServiceConnector;
import com.smart.drip.webservice.ServiceConnector.ServiceCallBack;
import com.smart.drip.webservice.StartApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so that a single onClick switch serves every registered view, and
 * ServiceCallBack so that mServiceConnector can deliver the registration reply to callbackReturn.
 */
public class CreateAccount extends AppBaseActivity implements OnClickListener,ServiceCallBack {
	
	/**
	 * etCountryCode, etusertype, etState and etDealerCountryName act as tap targets in onClick:
	 * they open a spinner or a picker dialog, and their text is then set in code. The other fields
	 * are typed by the user.
	 */
	EditText etMobilenumber, etUserName, etCountryCode, etusertype,etAddressOne,etAddressTwo,etTown,etVillage,etState,etCity, etPostalCode,
			etEmailAddresss, etPassword, etConfirmPassword,etDealerCountryName,etAlternatePhoneNumber;
	/**
	 * spCountryName supplies the dial code and spUserType the user type. spDealerCountryName and
	 * spState are only reset to position 0 here, and they are opened only when OpenSpinner finds
	 * their flags set.
	 */
	Spinner spCountryName,spUserType,spDealerCountryName,spState;
	ImageView ivAddPhoneNumber,ivClearMobileNumber, ivClearUserName,ivClearAddressOne,ivClearAddressTwo,ivClearTown,ivClearVillage,ivClearCity,ivStateClear,
			ivClearPostalCode, ivClearEmail, ivClearPassword, ivClearConfirmPassword,ivClearPhoneNumber;
	/**
	 * Static fields, so each new country or state dialog replaces them. The search text watchers
	 * and the adapter callbacks read whichever views the latest dialog assigned.
	 */
	public static AutoCompleteTextView mSearchView;
	public static AutoCompleteTextView mStateSearchView;
	ImageView ivClear;
	LinearLayout llCreateAccount,llMainLay;
	Button btnSubmit, btnCancel,btnSuccessOk,btnFailureCancel,btnFailureOk;
	RelativeLayout rlSuccess,rlFailure,rlAddressOneLay,rlAddressTwoLay,rlTownLay
			,rlVilageLay,rlCountryLay,rlStateLay,rlCityLay,rlPostalCodeLay,rlEmailLay;
	TextView tvSuccessMessage,tvFailureMessage;
	TableLayout tbAddNumber,tlAlternateNumberLay;
	ServiceConnector mServiceConnector;
	public Dialog mCountryDialog;
	public Dialog mStateDialog;
	ListView mCountryListView;
	ListView mStateListView;
	/**
	 * Rebuilt from countryList and stateList each time a dialog opens. Each map holds the keys
	 * CountryId, CountryName, CountryShortName, CountryIsoCode and CountryCode (countries), or
	 * StateId, StateName and StateCode (states), for the list adapters.
	 */
	public static ArrayList<HashMap<String, String>> countryListArray;
	public static ArrayList<HashMap<String, String>> stateListArray;
	/**
	 * Loaded from the database in getCountryName, so its index matches the spCountryName position
	 * used in onItemSelected.
	 */
	ArrayList<Country> countryList;
	/**
	 * Reuses the State model for user types: the id is the index in the user_type array and the
	 * name is the label that the mode checks compare against.
	 */
	ArrayList<State> usertypeList;
	/**
	 * Replaced each time a country is chosen or detected. Its size decides whether the dealer
	 * state check runs.
	 */
	ArrayList<State> stateList;
	public static CreateAccountCountryNameAdapter mCountryNameAdapter;
	CreateAccountCountryNameAdapter.CountryCallBack mCallBack;
	public static CreateAccountStateAdapter mStateAdapter;
	CreateAccountStateAdapter.CountryStateCallBack mStateCallBack;
	ConnectionDetector mConnectionDetector;
	ProgressDialog mDialog;
	CommonMethods mCommonMethods;
	InputMethodManager mInputMethodManager;
	/**
	 * Name of the current user-type selection. The text "Dealer" switches both the form mode and
	 * the validation branch.
	 */
	String sUsertype = "";
	/**
	 * mCount counts alternate rows plus one and is capped by mLimit. mNewCount is the start index
	 * for dynamicAddPhoneNumber's loop. Starting at 1 with a limit of 5, at most four rows can be
	 * added before the plus button stops working.
	 */
	int mCount = 1,mNewCount=0,mLimit=5;
	GlobalData mGlobalData;
	/**
	 * Snapshot of the validated input, written only in inputValidation's success branches and read
	 * by AddRegister. mCountryCode is the dial code without "+". The ISO codes come from the
	 * dialog callbacks, not from the text fields.
	 */
	String mMobileNumber="",mCountryShortName="",mCountryCode="",mUserName="",mUserTypeData="",mLanguage="",mAddressOne="",mAddressTwo=""
			,mCountry="",mCountryISOCode="",mState="",mStateISOCode="",mCity="",mTown="",mVillage="",mPostalCode="",mEmail="",mPassword="";
	/**
	 * Holds the result of the network check in inputValidation; registration starts only when it
	 * is true.
	 */
	Boolean isInternetPresent = false;
	Boolean isUserTypeChanged = false;
	/**
	 * True while the success or failure panel is shown. onBackPressed does nothing while it is
	 * set, and btn_failure_ok clears it.
	 */
	boolean isActiveErrorPage = false;
	/**
	 * The isActive* flags mark a spinner whose opening waits for the keyboard to close.
	 * OpenSpinner consumes them one at a time.
	 */
	boolean isActiveCountryCode = false;
	boolean isActiveCountryName = false;
	boolean isActiveState=false;
	boolean isActiveUserType=false;
	/**
	 * Localized placeholder texts. Fields that still show them count as "nothing chosen" in
	 * validation, and list entries with these names are left out of the dialogs.
	 */
	String textCountry="";
	String textState="";
	String textOne="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(0, 0);
	    setContentView(R.layout.activity_create_account);
	    // The order matters: getObjectCreation must run before getWidgetConfiguration, because the
	    // input filters use mCommonMethods. Widgets must exist before getCountryName and
	    // getUserTypeValues attach adapters. getCountryName creates stateList, which the country
	    // callback clears later.
	    getObjectCreation();
	    getCallBack();
	    registerBaseActivityReceiver();
	    getWidgetConfiguration();
	    getCountryName();
	    getUserTypeValues();
	    getTextFocusListener();
	    //CHECK KEY BOARD OPEN OR CLOSE
	    mCommonMethods.getKeyboardState(this, llCreateAccount);
	}
	
	/**
	 * Creates the helpers and registers this activity for the service reply. It also resets the
	 * four selection positions kept in GlobalData to 0, so a new registration starts with no
	 * remembered country, state or user type.
	 */
	private void getObjectCreation() {
		mCommonMethods = new CommonMethods();
		mGlobalData = GlobalData.getInstance();
	    mGlobalData.setCountryCode(0);
	    mGlobalData.setCountryName(0);
	    mGlobalData.setUserType(0);
	    mGlobalData.setStateName(0);
	    mServiceConnector = new ServiceConnector();
	    // Without this registration callbackReturn would never receive the reply to
	    // registerAccount.
	    mServiceConnector.registerCallback(this);
	    mConnectionDetector = new ConnectionDetector(this);
	    mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	    // Fresh lists on each create. The dialog builders clear and refill them, so both lists
	    // must exist before the first dialog opens.
	    countryListArray = new ArrayList<HashMap<String, String>>();
	    stateListArray = new ArrayList<HashMap<String, String>>();
	    textCountry = getResources().getString(R.string.select_country);
	    textState = getResources().getString(R.string.select_state);
	    textOne = getResources().getString(R.string.select_one);
	}

	/**
	 * Builds the two adapter callbacks before any dialog exists. The dialogs pass these objects to
	 * their adapters, which call them when a row is tapped.
	 */
	private void getCallBack() {
		//STATE NAME CALLBACK
		mStateCallBack = new CreateAccountStateAdapter.CountryStateCallBack() {
			
			@Override
			public void doStateClick(String stateId, String stateName,String mStateISOCode) {
				 // Hides the keyboard opened by the search field, so the form is not covered when
				 // the dialog closes.
				 InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			        inputManager.hideSoftInputFromWindow(mStateSearchView.getWindowToken(), 0);
			        try{
						// Stores the ISO code that AddRegister sends. The displayed state name
						// itself is not sent.
						CreateAccount.this.mStateISOCode =  mStateISOCode;
						// The literal "Select State" row maps to the localized placeholder, so
						// validation treats it as "no state". Any exception while setting the text
						// is swallowed, so the dialog below still closes.
						if(stateName.equals("Select State"))
							etState.setText(textState);
				        else
				        	etState.setText(stateName);
					}catch(Exception e){}
					mStateDialog.dismiss();
			}
		};
		
		//COUNTRY NAME CALLBACK
		mCallBack = new CreateAccountCountryNameAdapter.CountryCallBack(){
			@Override
			public void doClickCheckBox(String countryId,String countryName,String countryShortName,String countryIsoCode,String CountryCode) {
				 InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			        inputManager.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
			        mCountryDialog.dismiss();
			        isActiveCountryName = false;
			        // The adapter passes the id as a String taken from the CountryId map value, so
			        // it is parsed back to the int that getStates expects.
			        int id=Integer.valueOf(countryId);
			        stateList.clear();
			        etState.setText(textState);
			        // Replaces the list object rather than filling the cleared one. The state
			        // dialog and the size check in inputValidation then read the new list.
			        stateList = DataBaseHelper.getStates(CreateAccount.this, id);
			        mCountryISOCode =  countryIsoCode;
			        mCountryShortName =  countryShortName;
			        // The literal "Select Country" maps to the localized placeholder, which is the
			        // value validation compares against.
			        if(countryName.equals("Select Country"))
			        	etDealerCountryName.setText(textCountry);
			        else
			        	etDealerCountryName.setText(countryName);
			        etState.setText(textState);
			        mStateISOCode = "";
			}
		};
	}

	/**
	 * Binds every view, routes clicks to onClick, hides all clear icons until their fields have
	 * text, and applies input filters. It shows only the form panel at start.
	 */
	private void getWidgetConfiguration() {
		
		//LAYOUT
		llCreateAccount = (LinearLayout)findViewById(R.id.ll_create_account);
		llMainLay = (LinearLayout)findViewById(R.id.activity_main);
		tbAddNumber = (TableLayout)findViewById(R.id.tb_add_phonenumber);
		
		//EDIT TEXT
		etUserName = (EditText) findViewById(R.id.et_createaccount_userName);
		etMobilenumber = (EditText) findViewById(R.id.et_createaccount_mobile_number);
		etCountryCode = (EditText) findViewById(R.id.et_country_code);
		etusertype = (EditText) findViewById(R.id.et_usertype);
		etAddressOne = (EditText) findViewById(R.id.et_createaccount_address1);
		etAddressTwo = (EditText) findViewById(R.id.et_createaccount_address2);
		etTown = (EditText) findViewById(R.id.et_createaccount_town);
		etVillage = (EditText) findViewById(R.id.et_createaccount_village);
		etState = (EditText) findViewById(R.id.et_createaccount_state);
		etCity = (EditText) findViewById(R.id.et_createaccount_city);
		etPostalCode = (EditText) findViewById(R.id.et_createaccount_postal_code);
		etEmailAddresss = (EditText) findViewById(R.id.et_createaccount_email_address);
		etPassword = (EditText) findViewById(R.id.et_createaccount_password);
		etConfirmPassword = (EditText) findViewById(R.id.et_createaccount_confirm_password);
		etDealerCountryName = (EditText)findViewById(R.id.et_createaccount_dealer_country);
		etAlternatePhoneNumber = (EditText)findViewById(R.id.et_alternate_phonenumber);
		
		
		//SPINNER
		spDealerCountryName = (Spinner)findViewById(R.id.spinner_dealer_country);
		spUserType = (Spinner)findViewById(R.id.tv_createaccount_user_type);
		spCountryName = (Spinner)findViewById(R.id.spinner_country);
		spState = (Spinner)findViewById(R.id.spinner_state);
		
		//IMAGE VIEW
		ivAddPhoneNumber = (ImageView)findViewById(R.id.img_plusarrow_alternate_phonenumber);
		ivClearMobileNumber = (ImageView) findViewById(R.id.img_clear_mobilenumber);
		ivClearUserName = (ImageView) findViewById(R.id.img_clear_username);
		ivClearAddressOne = (ImageView) findViewById(R.id.img_clear_address1);
		ivClearAddressTwo = (ImageView) findViewById(R.id.img_clear_address2);
		ivClearTown = (ImageView) findViewById(R.id.img_clear_town);
		ivClearCity = (ImageView) findViewById(R.id.img_clear_city);
		ivClearVillage = (ImageView) findViewById(R.id.img_clear_village);
		ivClearPostalCode = (ImageView) findViewById(R.id.img_clear_postalcode);
		ivClearEmail = (ImageView) findViewById(R.id.img_clear_email);
		ivClearPassword = (ImageView) findViewById(R.id.img_clear_password);
		ivClearConfirmPassword = (ImageView) findViewById(R.id.img_clear_confirm_password);
		ivClearPhoneNumber =(ImageView)findViewById(R.id.img_clear_alternate_phonenumber);
		
		//BUTTON
		btnSubmit = (Button) findViewById(R.id.btn_createaccount_submit);
		btnCancel = (Button) findViewById(R.id.btn_createaccount_cancel);
		
		
		//CLICK LISTENER
		ivAddPhoneNumber.setOnClickListener(this);
		etCountryCode.setOnClickListener(this);
		etusertype.setOnClickListener(this);
		etState.setOnClickListener(this);
		etDealerCountryName.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		ivClearMobileNumber.setOnClickListener(this);
		ivClearUserName.setOnClickListener(this);
		ivClearAddressOne.setOnClickListener(this);
		ivClearAddressTwo.setOnClickListener(this);
		ivClearTown.setOnClickListener(this);
		ivClearCity.setOnClickListener(this);
		ivClearVillage.setOnClickListener(this);
		ivClearPostalCode.setOnClickListener(this);
		ivClearEmail.setOnClickListener(this);
		ivClearPassword.setOnClickListener(this);
		ivClearConfirmPassword.setOnClickListener(this);
		ivClearPhoneNumber.setOnClickListener(this);
		
		
		//VISIBLITY GONE
		ivClearMobileNumber.setVisibility(View.GONE);
		ivClearUserName.setVisibility(View.GONE);
		ivClearAddressOne.setVisibility(View.GONE);
		ivClearAddressTwo.setVisibility(View.GONE);
		ivClearTown.setVisibility(View.GONE);
		ivClearCity.setVisibility(View.GONE);
		ivClearVillage.setVisibility(View.GONE);
		ivClearPostalCode.setVisibility(View.GONE);
		ivClearEmail.setVisibility(View.GONE);
		ivClearPassword.setVisibility(View.GONE);
		ivClearConfirmPassword.setVisibility(View.GONE);
		ivClearPhoneNumber.setVisibility(View.GONE);
		
		//FILTERS
		etUserName.setFilters(new InputFilter[] { mCommonMethods.filter,new InputFilter.LengthFilter(30) });
		etMobilenumber.setFilters(new InputFilter[] { mCommonMethods.filter,new InputFilter.LengthFilter(12) });
		etAddressOne.setFilters(new InputFilter[] { mCommonMethods.filter,new InputFilter.LengthFilter(30) });
		etAddressTwo.setFilters(new InputFilter[] { mCommonMethods.filter,new InputFilter.LengthFilter(30) });
		etTown.setFilters(new InputFilter[] { mCommonMethods.filter,new InputFilter.LengthFilter(20) });
		etVillage.setFilters(new InputFilter[] { mCommonMethods.filter,new InputFilter.LengthFilter(20) });
		etCity.setFilters(new InputFilter[] { mCommonMethods.filter,new InputFilter.LengthFilter(20) });
		etEmailAddresss.setFilters(new InputFilter[] { mCommonMethods.filter,new InputFilter.LengthFilter(50) });
		etPassword.setFilters(new InputFilter[] { mCommonMethods.filter,new InputFilter.LengthFilter(10) });
		etConfirmPassword.setFilters(new InputFilter[] { mCommonMethods.filter,new InputFilter.LengthFilter(10) });
		etPostalCode.setFilters(new InputFilter[] { mCommonMethods.filter,new InputFilter.LengthFilter(10) });
		etAlternatePhoneNumber.setFilters(new InputFilter[] { mCommonMethods.filter,new InputFilter.LengthFilter(12) });
		
		//SUCCESS VIEW
		rlSuccess = (RelativeLayout)findViewById(R.id.view_success);
		rlFailure = (RelativeLayout)findViewById(R.id.view_failure);
		tvSuccessMessage = (TextView)findViewById(R.id.success_message);
		tvFailureMessage = (TextView)findViewById(R.id.failure_message);
		btnSuccessOk = (Button)findViewById(R.id.btn_success_ok);
		btnFailureCancel = (Button)findViewById(R.id.btn_failure_cancel);
		btnFailureOk = (Button)findViewById(R.id.btn_failure_ok);
		//CLICK
		btnSuccessOk.setOnClickListener(this);
		btnFailureCancel.setOnClickListener(this);
		btnFailureOk.setOnClickListener(this);		
		//VISIBLE OR GONE
		llCreateAccount.setVisibility(View.VISIBLE);
		rlSuccess.setVisibility(View.GONE);
		rlFailure.setVisibility(View.GONE);
		//SUCCESS VIEW
		
		rlAddressOneLay = (RelativeLayout)findViewById(R.id.addressOneLay);
		rlAddressTwoLay = (RelativeLayout)findViewById(R.id.addressTwoLay);
		rlTownLay = (RelativeLayout)findViewById(R.id.townlay);
		rlVilageLay = (RelativeLayout)findViewById(R.id.villagelay);
		rlCountryLay = (RelativeLayout)findViewById(R.id.countrylay);
		rlStateLay = (RelativeLayout)findViewById(R.id.statelay);
		rlCityLay = (RelativeLayout)findViewById(R.id.citylay);
		rlPostalCodeLay = (RelativeLayout)findViewById(R.id.postalcodelay);
		rlEmailLay=(RelativeLayout)findViewById(R.id.emailLay);
		// Looks up the same id as tbAddNumber, so hiding this layout hides the table that the
		// alternate rows are added to.
		tlAlternateNumberLay=(TableLayout)findViewById(R.id.tb_add_phonenumber);
	}

	/**
	 * Loads the countries into the dial-code spinner and tries to preselect the device's country.
	 * It also loads that country's states so the state dialog has entries before a dealer country
	 * is picked.
	 */
	private void getCountryName() {
		countryList = new ArrayList<Country>();
		stateList = new ArrayList<State>();
		countryList = DataBaseHelper.getCountrys(this);
		CoutryAdapter _CoutryAdapter = new CoutryAdapter(this,R.layout.list_item_country, countryList);
	    spCountryName.setAdapter(_CoutryAdapter);
	    spCountryName.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View container,int position, long id) {
				// Reads the code before the position check. Position 0 is then skipped, so
				// selecting it leaves the previous dial code and mobile number unchanged.
				String sCountryCode = countryList.get(position).getmCountryCode();
				isActiveCountryCode = false;
				if (!(position == 0)) {
					etCountryCode.setText("+"+ sCountryCode);
					mCountryCode = sCountryCode;
					// Clearing the number forces it to be re-entered, because inputValidation
					// checks the number against mCountryCode.
					etMobilenumber.setText("");
					// Remembers the chosen position in GlobalData.
					mGlobalData.setCountryCode(position);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	    
	    //DEALER COUNTRY AUTO SET
		etDealerCountryName.setText(textCountry);
		// Both pickers start at their placeholders, so an untouched dealer country or state fails
		// validation.
		etState.setText(textState);
		// Coordinates come from preferences as strings, with "0.0" as the default. Double.valueOf
		// turns them into the numbers that getCountryName expects.
		String latitude = PreferenceConnector.readString(this, "latitude", "0.0");
		String longitude = PreferenceConnector.readString(this, "longitude", "0.0");
		String mCountryName = mCommonMethods.getCountryName(this
				, Double.valueOf(latitude), Double.valueOf(longitude));
		// An empty lookup result falls back to "India", so a country is still preselected.
		mCountryName = mCountryName.equals("") ? "India" : mCountryName;
		try {
			// The match is case-insensitive and ignores surrounding spaces. If several entries
			// match, the last one wins. A NullPointerException, for example from a country without
			// a name, stops the search silently.
			for (int i = 0; i < countryList.size(); i++) {
				if (countryList.get(i).getmCountryName().trim().toLowerCase()
						.equals(mCountryName.trim().toLowerCase())) {
					// setSelection fires onItemSelected, which fills etCountryCode and
					// mCountryCode without a tap.
					spCountryName.setSelection(i);
				}
			}
		} catch (NullPointerException e) {
		}
			// Repeats the match to load states by country id. etDealerCountryName keeps its
			// placeholder, so dealers must still pick a country even though its states are already
			// loaded.
			for (int i = 0; i < countryList.size(); i++) {
				if (countryList.get(i).getmCountryName().trim().toLowerCase()
						.equals(mCountryName.trim().toLowerCase())) {
					int countryId = countryList.get(i).getmCountryId();
					stateList.clear();
					etState.setText(textState);
					stateList = DataBaseHelper.getStates(this, countryId);
				}
			}
			
			// Logs how many states were loaded, which is zero when no country matched.
			Log.i("SIXE=", stateList.size()+"");
		
	}
	
	/**
	 * Builds the user-type spinner from the user_type string array. Each selection rewrites the
	 * hints and shows or hides the dealer-only fields.
	 */
	private void getUserTypeValues() {
		
		usertypeList = new ArrayList<State>();
		String[] usertype = getResources().getStringArray(R.array.user_type);
		for (int i = 0; i < usertype.length; i++) {
				State userType = new State(i, usertype[i],"");
				usertypeList.add(userType);
			}
			
		UserTypeAdapter _UserTypeAdapter = new UserTypeAdapter(this,R.layout.list_item_country, usertypeList);
		spUserType.setAdapter(_UserTypeAdapter);
		spUserType.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View container,int position, long id) {
				
				// A real selection arrived, so any pending deferred open of this spinner is
				// dropped.
				isActiveUserType = false;
				// Reads the name even for position 0, so etusertype mirrors whatever entry is
				// selected. inputValidation treats the text "Select one" as no selection.
				sUsertype = usertypeList.get(position).getmStateName();
				if (!(position == 0)) {
					mGlobalData.setUserType(position);
				}
				
				etusertype.setText(sUsertype);
				
				// Dealer mode marks address, village, town, city, postal code, state, email and
				// every alternate row as mandatory through the hints. showDealerNormalFields then
				// shows those fields and empties them.
				if(sUsertype.equals("Dealer")){
					
					etAddressOne.setHint(getString(R.string.create_account_edittext_hint_address_mandatory));
					etVillage.setHint(getString(R.string.create_account_edittext_hint_village_mandatory));
					etTown.setHint(getString(R.string.create_account_edittext_hint_town_mandatory));
					etCity.setHint(getString(R.string.create_account_edittext_hint_city_mandatory));
					etPostalCode.setHint(getString(R.string.create_account_edittext_hint_postal_code_mandatory));
					etState.setHint(getString(R.string.create_account_edittext_hint_state_mandatory));
					etEmailAddresss.setHint(getString(R.string.create_account_edittext_hint_emailaddress_mandatory));
					
					// A local count that hides the mCount field. It walks every alternate row
					// present when the type changes; rows added later get their hint in
					// dynamicAddPhoneNumber.
					int mCount = tbAddNumber.getChildCount();
					for (int i = 0; i < mCount; i++) {
							
					View view = tbAddNumber.getChildAt(i);
					final EditText mMobileNumber = (EditText) view.findViewById(R.id.et_alternate_phonenumber);
					mMobileNumber.setHint(getString(R.string.create_account_edittext_hint_alternate_phonenumber_mandatory));
					}
					showDealerNormalFields();
				}
				else if(sUsertype.equals("Customer")||sUsertype.equals("Admin")){
					
					etAddressOne.setHint(getString(R.string.create_account_edittext_hint_address_1));
					etVillage.setHint(getString(R.string.create_account_edittext_hint_village));
					etTown.setHint(getString(R.string.create_account_edittext_hint_town));
					etCity.setHint(getString(R.string.create_account_edittext_hint_city));
					etPostalCode.setHint(getString(R.string.create_account_edittext_hint_postal_code));
					etState.setHint(getString(R.string.create_account_edittext_hint_state));
					etEmailAddresss.setHint(getString(R.string.create_account_edittext_hint_emailaddress));
					
					for (int i = tbAddNumber.getChildCount() - 1; i >= 0; i--) {
						View view = tbAddNumber.getChildAt(i);
						final EditText mMobileNumber = (EditText) view.findViewById(R.id.et_alternate_phonenumber);
						mMobileNumber.setHint(getString(R.string.create_account_edittext_hint_alternate_phonenumber));
					}
					// Also removes extra alternate rows and clears the country and state codes, so
					// hidden dealer data is not submitted.
					hideCustomerNormalFields();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
}
	
	/**
	 * Builds a new country picker on each tap. getCountryList must run before addFilter, because
	 * the filter works on the adapter that getCountryList creates.
	 */
	private void openCountryDialog() {
		mCountryDialog = new Dialog(this);
		mCountryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mCountryDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
		mCountryDialog.setContentView(R.layout.dialog_country);
		mCountryDialog.show();
		ImageView ivClose = (ImageView) mCountryDialog.findViewById(R.id.iv_close);
		mSearchView = (AutoCompleteTextView) mCountryDialog.findViewById(R.id.tv_heading);
		ivClear = (ImageView) mCountryDialog.findViewById(R.id.iv_txt_close);
		mCountryListView = (ListView) mCountryDialog.findViewById(R.id.lv_countrylist);
		getCountryList();
		addFilter();
		// Emptying the search text triggers the watcher in addFilter, which filters with "" and
		// hides the clear icon.
		ivClear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mSearchView.setText("");
				ivClear.setVisibility(View.GONE);
			}
		});
		ivClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mCountryDialog.dismiss();
			}
		});
	}
	
	/**
	 * On each search change the clear icon tracks whether there is text, and the adapter filters
	 * by the new text. The list is refreshed and the adapter reattached only when the change added
	 * at least as many characters as it removed. Example: typing one letter gives before=0 and
	 * count=1, so the list is reattached; a backspace gives before=1 and count=0, so only filter()
	 * runs.
	 */
	private void addFilter() {
		mSearchView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0)
					ivClear.setVisibility(View.VISIBLE);
				else
					ivClear.setVisibility(View.GONE);

				if (mCountryNameAdapter != null) {
					mCountryNameAdapter.getFilter().filter(s.toString());
					if (count >= before) {
						mCountryNameAdapter.notifyDataSetChanged();
						mCountryListView.setAdapter(mCountryNameAdapter);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * Turns countryList into the maps the adapter reads, skipping the placeholder entry so that it
	 * cannot be picked. The adapter gets mCallBack, which is how a tap reaches doClickCheckBox.
	 */
	private void getCountryList() {
		countryListArray.clear();
		for (int j = 0; j < countryList.size(); j++) {
			HashMap<String, String> map = new HashMap<String, String>();
			if (!(countryList.get(j).getmCountryName()).equals(textCountry)) {
				map.put("CountryId", countryList.get(j).getmCountryId() + "");
				map.put("CountryName", countryList.get(j).getmCountryName());
				map.put("CountryShortName", countryList.get(j).getmCountryShortName());
				map.put("CountryIsoCode", countryList.get(j).getmCountryIsoCode());
				map.put("CountryCode", countryList.get(j).getmCountryCode());
				countryListArray.add(map);
			}
		}
		mCountryNameAdapter = new CreateAccountCountryNameAdapter(CreateAccount.this,
				countryListArray, mCountryListView,mCallBack);
		mCountryListView.setAdapter(mCountryNameAdapter);
	}
	
	/**
	 * Opens the same dialog layout as the country picker, filled from the current stateList. The
	 * clear icon starts hidden because the search field starts empty.
	 */
	private void openStateDialog() {
		mStateDialog = new Dialog(this);
		mStateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mStateDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
		mStateDialog.setContentView(R.layout.dialog_country);
		mStateDialog.show();
		ImageView ivClose = (ImageView) mStateDialog.findViewById(R.id.iv_close);
		mStateSearchView = (AutoCompleteTextView) mStateDialog.findViewById(R.id.tv_heading);
		ivStateClear = (ImageView) mStateDialog.findViewById(R.id.iv_txt_close);
		ivStateClear.setVisibility(View.GONE);
		mStateListView = (ListView) mStateDialog.findViewById(R.id.lv_countrylist);
		mStateListView.setAdapter(mStateAdapter);
		getStateList();
		addStateFilter();
		ivClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mStateDialog.dismiss();
			}
		});
		ivStateClear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ivStateClear.setVisibility(View.GONE);
				mStateSearchView.setText("");
			}
		});
	}
	
	/**
	 * Same filtering rule as addFilter: the state adapter filters on every change and is
	 * reattached only when the change added at least as many characters as it removed.
	 */
	private void addStateFilter() {
		mStateSearchView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				if (s.length() > 0)
					ivStateClear.setVisibility(View.VISIBLE);
				else
					ivStateClear.setVisibility(View.GONE);

				if (mStateAdapter != null) {
					mStateAdapter.getFilter().filter(s.toString());
					if (count >= before) {
						mStateAdapter.notifyDataSetChanged();
						mStateListView.setAdapter(mStateAdapter);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * Builds the state maps from whatever stateList holds now, skipping the placeholder. With an
	 * empty stateList the dialog shows no rows.
	 */
	private void getStateList() {
		stateListArray.clear();
		for (int j = 0; j < stateList.size(); j++) {
			HashMap<String, String> map = new HashMap<String, String>();
			if (!(stateList.get(j).getmStateName()).equals(textState)) {
				map.put("StateId", stateList.get(j).getmStateId() + "");
				map.put("StateName", stateList.get(j).getmStateName());
				map.put("StateCode", stateList.get(j).getmStateCode());
				stateListArray.add(map);
			}
		}
		mStateAdapter = new CreateAccountStateAdapter(CreateAccount.this,
				stateListArray, mStateListView,mStateCallBack);
		mStateListView.setAdapter(mStateAdapter);
	}
	
	/**
	 * Hides every dealer-only field, empties them and clears the stored country, state and ISO
	 * codes. Extra alternate rows are then removed so that nothing hidden is validated or sent.
	 */
	private void hideCustomerNormalFields() {
		
		isUserTypeChanged = true;
		rlAddressOneLay.setVisibility(View.GONE);
		rlAddressTwoLay.setVisibility(View.GONE);
		rlTownLay.setVisibility(View.GONE);
		rlVilageLay.setVisibility(View.GONE);
		rlCountryLay.setVisibility(View.GONE);
		rlStateLay.setVisibility(View.GONE);
		rlCityLay.setVisibility(View.GONE);
		rlPostalCodeLay.setVisibility(View.GONE);
		tlAlternateNumberLay.setVisibility(View.GONE);
		rlEmailLay.setVisibility(View.GONE);
		
		etAddressOne.setText("");
		etAddressTwo.setText("");
		etTown.setText("");
		etVillage.setText("");
		etDealerCountryName.setText(textCountry);
		etState.setText(textState);
		etCity.setText("");
		etPostalCode.setText("");
		etAlternatePhoneNumber.setText("");
		etEmailAddresss.setText("");
		mCountry="";
		mState=""; 
		mCountryISOCode = "";
		mStateISOCode = "";
		
		//REMOVE DYNAMICALLY ADDED ALTERNATE NUMBER ROWS
		removeAlternateNumber();
		
		// mCountry and mState were just cleared, so both spinners and their GlobalData positions
		// are reset to 0 here.
		if(mCountry.equals("")) {
			spDealerCountryName.setSelection(0);
			mGlobalData.setCountryName(0);
		}
		if(mState.equals("")) {
			spState.setSelection(0);
			mGlobalData.setStateName(0);
		}
	}
	
	 /**
	  * Walks the rows from last to first, so removing a row does not shift the rows still to be
	  * visited. Row 0 is kept with its number emptied. Example: three rows remove indexes 2 and 1,
	  * then clear index 0.
	  */
	 private boolean removeAlternateNumber() {
		int numberOfChild = tbAddNumber.getChildCount();
		for (int i = numberOfChild - 1; i >= 0; i--) {
			if (i == 0) {
				View view = tbAddNumber.getChildAt(i);
				final EditText mPhoneNumber = (EditText) view.findViewById(R.id.et_alternate_phonenumber);
				mPhoneNumber.setText("");
			} else {
				tbAddNumber.removeViewAt(i);
			}
		}

		return false;
	}
	
	/**
	 * Shows the dealer-only fields and empties them. Unlike the hide path, it keeps the added
	 * alternate rows and the stored ISO codes.
	 */
	private void showDealerNormalFields() {
		isUserTypeChanged = true;
		rlAddressOneLay.setVisibility(View.VISIBLE);
		rlAddressTwoLay.setVisibility(View.VISIBLE);
		rlTownLay.setVisibility(View.VISIBLE);
		rlVilageLay.setVisibility(View.VISIBLE);
		rlCountryLay.setVisibility(View.VISIBLE);
		rlStateLay.setVisibility(View.VISIBLE);
		rlCityLay.setVisibility(View.VISIBLE);
		rlPostalCodeLay.setVisibility(View.VISIBLE);
		tlAlternateNumberLay.setVisibility(View.VISIBLE);
		rlEmailLay.setVisibility(View.VISIBLE);
		
		etAddressOne.setText("");
		etAddressTwo.setText("");
		etTown.setText("");
		etVillage.setText("");
		etDealerCountryName.setText(textCountry);
		etState.setText(textState);
		etCity.setText("");
		etPostalCode.setText("");
		etAlternatePhoneNumber.setText("");
		etEmailAddresss.setText("");
	}
	
	//TEXT CHANGE LISTNERNER
			private void getTextFocusListener() {
				
				//FOCUS EVENTS
				
				etMobilenumber.setOnFocusChangeListener(new OnFocusChangeListener() {
				
				    @Override
				    public void onFocusChange(View view, boolean focused) {
						// The clear icon shows only while this field has focus and holds text, and
						// it hides when focus leaves. The same rule is repeated for every typed
						// field below.
						if (focused) {
							if (etMobilenumber.getText().toString().length() > 0) {
								ivClearMobileNumber.setVisibility(View.VISIBLE);
							} else {
								ivClearMobileNumber.setVisibility(View.GONE);
							}
						} else {
							ivClearMobileNumber.setVisibility(View.GONE);
						}
					}
				
				});
				
					etUserName.setOnFocusChangeListener(new OnFocusChangeListener() {
	
						@Override
						public void onFocusChange(View view, boolean focused) {
							if (focused) {
								if (etUserName.getText().toString().length() > 0) {
									ivClearUserName.setVisibility(View.VISIBLE);
								} else {
									ivClearUserName.setVisibility(View.GONE);
								}
							} else {
								ivClearUserName.setVisibility(View.GONE);
							}
						}
	
					});
					
					etAddressOne.setOnFocusChangeListener(new OnFocusChangeListener() {
						
						@Override
						public void onFocusChange(View view, boolean focused) {
							if(focused) {
								if(etAddressOne.getText().toString().length()>0 ) {
									ivClearAddressOne.setVisibility(View.VISIBLE);
								} else {
									ivClearAddressOne.setVisibility(View.GONE);
								}
							} else {
								ivClearAddressOne.setVisibility(View.GONE);
							}
						}
					});
					
					etAddressTwo.setOnFocusChangeListener(new OnFocusChangeListener() {
						
						@Override
						public void onFocusChange(View view, boolean focused) {
							if(focused) {
								if(etAddressTwo.getText().toString().length()>0 ) {
									ivClearAddressTwo.setVisibility(View.VISIBLE);
								} else {
									ivClearAddressTwo.setVisibility(View.GONE);
								}
							} else {
								ivClearAddressTwo.setVisibility(View.GONE);
							}
						}
					});
					
					etTown.setOnFocusChangeListener(new OnFocusChangeListener() {
						
						@Override
						public void onFocusChange(View view, boolean focused) {
							if(focused) {
								if(etTown.getText().toString().length()>0 ) {
									ivClearTown.setVisibility(View.VISIBLE);
								} else {
									ivClearTown.setVisibility(View.GONE);
								}
							} else {
								ivClearTown.setVisibility(View.GONE);
							}
						}
					});
					
					etVillage.setOnFocusChangeListener(new OnFocusChangeListener() {
						
						@Override
						public void onFocusChange(View view, boolean focused) {
							if(focused) {
								if(etVillage.getText().toString().length()>0 ) {
									ivClearVillage.setVisibility(View.VISIBLE);
								} else {
									ivClearVillage.setVisibility(View.GONE);
								}
							} else {
								ivClearVillage.setVisibility(View.GONE);
							}
						}
					});
					
					etCity.setOnFocusChangeListener(new OnFocusChangeListener() {
						
						@Override
						public void onFocusChange(View view, boolean focused) {
							if(focused) {
								if(etCity.getText().toString().length()>0 ) {
									ivClearCity.setVisibility(View.VISIBLE);
								} else {
									ivClearCity.setVisibility(View.GONE);
								}
							} else {
								ivClearCity.setVisibility(View.GONE);
							}
						}
					});
					
					etPostalCode.setOnFocusChangeListener(new OnFocusChangeListener() {
						
						@Override
						public void onFocusChange(View view, boolean focused) {
							if(focused) {
								if(etPostalCode.getText().toString().length()>0 ) {
									ivClearPostalCode.setVisibility(View.VISIBLE);
								} else {
									ivClearPostalCode.setVisibility(View.GONE);
								}
							} else {
								ivClearPostalCode.setVisibility(View.GONE);
							}
						}
					});
					
					etEmailAddresss.setOnFocusChangeListener(new OnFocusChangeListener() {
						
						@Override
						public void onFocusChange(View view, boolean focused) {
							if(focused) {
								if(etEmailAddresss.getText().toString().length()>0 ) {
									ivClearEmail.setVisibility(View.VISIBLE);
								} else {
									ivClearEmail.setVisibility(View.GONE);
								}
							} else {
								ivClearEmail.setVisibility(View.GONE);
							}
						}
					});
					
					etPassword.setOnFocusChangeListener(new OnFocusChangeListener() {
						
						@Override
						public void onFocusChange(View view, boolean focused) {
							if(focused) {
								if(etPassword.getText().toString().length()>0 ) {
									ivClearPassword.setVisibility(View.VISIBLE);
								} else {
									ivClearPassword.setVisibility(View.GONE);
								}
							} else {
								ivClearPassword.setVisibility(View.GONE);
							}
						}
					});
					
					etConfirmPassword.setOnFocusChangeListener(new OnFocusChangeListener() {
						
						@Override
						public void onFocusChange(View view, boolean focused) {
							if(focused) {
								if(etConfirmPassword.getText().toString().length()>0 ) {
									ivClearConfirmPassword.setVisibility(View.VISIBLE);
								} else {
									ivClearConfirmPassword.setVisibility(View.GONE);
								}
							} else {
								ivClearConfirmPassword.setVisibility(View.GONE);
							}
						}
					});
					
					etAlternatePhoneNumber.setOnFocusChangeListener(new OnFocusChangeListener() {
						
						@Override
						public void onFocusChange(View view, boolean focused) {
							if(focused) {
								if(etAlternatePhoneNumber.getText().toString().length()>0 ) {
									ivClearPhoneNumber.setVisibility(View.VISIBLE);
								} else {
									ivClearPhoneNumber.setVisibility(View.GONE);
								}
							} else {
								ivClearPhoneNumber.setVisibility(View.GONE);
							}
						}
					});
					//FOCUS EVENTS
					
	
				etConfirmPassword.setOnEditorActionListener(new OnEditorActionListener() {
					
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						
						// Hides the confirm-password clear icon on the Done action. Returning
						// false leaves the action unconsumed, so the default Done handling still
						// runs.
						if(actionId == EditorInfo.IME_ACTION_DONE){
							ivClearConfirmPassword.setVisibility(View.GONE);
						}
						return false;
					}
				});
				
				//TEXT CHANGE EVENTS
				etMobilenumber.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before,
							int count) {
					}
	
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
					}
	
					@Override
					public void afterTextChanged(Editable s) {
						// Unlike the focus listener, this watcher shows the icon whenever the
						// field has text, even without focus. The same rule is repeated for the
						// watchers below.
						if (etMobilenumber.getText().length() > 0) {
							ivClearMobileNumber.setVisibility(View.VISIBLE);
						} else {
							ivClearMobileNumber.setVisibility(View.GONE);
						}
					}
				});
				
				etUserName.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before,
							int count) {
					}
	
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
					}
	
					@Override
					public void afterTextChanged(Editable s) {
						if (etUserName.getText().length() > 0) {
							ivClearUserName.setVisibility(View.VISIBLE);
						} else {
							ivClearUserName.setVisibility(View.GONE);
						}
					}
				});
				
				etAddressOne.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before,
							int count) {
						
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
						
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						
						if (etAddressOne.getText().length() > 0) {
							ivClearAddressOne.setVisibility(View.VISIBLE);
						} else {
							ivClearAddressOne.setVisibility(View.GONE);
						}
					}
				});
				
				etAddressTwo.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before,
							int count) {
						
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
						
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						
						if (etAddressTwo.getText().length() > 0) {
							ivClearAddressTwo.setVisibility(View.VISIBLE);
						} else {
							ivClearAddressTwo.setVisibility(View.GONE);
						}
					}
				});
				
				etTown.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before,
							int count) {
						
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
						
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						
						if (etTown.getText().length() > 0) {
							ivClearTown.setVisibility(View.VISIBLE);
						} else {
							ivClearTown.setVisibility(View.GONE);
						}
					}
				});
				
				etVillage.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before,
							int count) {
						
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
						
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						
						if (etVillage.getText().length() > 0) {
							ivClearVillage.setVisibility(View.VISIBLE);
						} else {
							ivClearVillage.setVisibility(View.GONE);
						}
					}
				});
				
				etCity.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before,
							int count) {
						
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
						
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						
						if (etCity.getText().length() > 0) {
							ivClearCity.setVisibility(View.VISIBLE);
						} else {
							ivClearCity.setVisibility(View.GONE);
						}
					}
				});
				
				etPostalCode.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before,
							int count) {
						
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
						
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						
						if (etPostalCode.getText().length() > 0) {
							ivClearPostalCode.setVisibility(View.VISIBLE);
						} else {
							ivClearPostalCode.setVisibility(View.GONE);
						}
					}
				});
				
				etEmailAddresss.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before,
							int count) {
						
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
						
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						
						if (etEmailAddresss.getText().length() > 0) {
							ivClearEmail.setVisibility(View.VISIBLE);
						} else {
							ivClearEmail.setVisibility(View.GONE);
						}
					}
				});
				
				etAlternatePhoneNumber.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before,
							int count) {
						
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
						
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						
						if (etAlternatePhoneNumber.getText().length() > 0) {
							ivClearPhoneNumber.setVisibility(View.VISIBLE);
						} else {
							ivClearPhoneNumber.setVisibility(View.GONE);
						}
					}
				});
				
				etPassword.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before,
							int count) {
						
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
						
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						
						if (etPassword.getText().length() > 0) {
							ivClearPassword.setVisibility(View.VISIBLE);
						} else {
							ivClearPassword.setVisibility(View.GONE);
						}
					}
				});
				
				etConfirmPassword.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before,
							int count) {
						
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
						
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						
						if (etConfirmPassword.getText().length() > 0) {
							ivClearConfirmPassword.setVisibility(View.VISIBLE);
						} else {
							ivClearConfirmPassword.setVisibility(View.GONE);
						}
					}
				});
				
			}
	
	@Override
	public void onClick(View v) {
		// A single switch serves every registered view: picker fields, clear icons, submit and
		// cancel, and the three result-panel buttons.
		int id = v.getId();
		switch (id) {
		case R.id.et_country_code:
			// Set before the keyboard check, so that if the keyboard is open OpenSpinner can open
			// this spinner once the layout shows the keyboard closed.
			isActiveCountryCode = true;
			//GET KEYBOARD STATE
			boolean isKeyBoardActive = mCommonMethods.getKeyboardState(this,llCreateAccount); 
			if(isKeyBoardActive) {
				mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
				OpenSpinner();
			} else {
				// With no keyboard showing the spinner opens now, so the pending flag is cleared
				// to keep a later layout pass from opening it again.
				spCountryName.performClick();
                isActiveCountryCode = false;
			}
			break;
			case R.id.et_createaccount_state:
				mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
				openStateDialog();
				break;
		case R.id.et_createaccount_dealer_country:
			mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			openCountryDialog();
			break;
		case R.id.et_usertype:
			isActiveUserType = true;
			//GET KEYBOARD STATE
			if (mCommonMethods.getKeyboardState(this, llCreateAccount)) {
				mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
				OpenSpinner();
			} else {
				spUserType.performClick();
                isActiveUserType = false;
			}
			break;
		case R.id.img_plusarrow_alternate_phonenumber:
			// Adds one row per tap until mCount reaches mLimit. Example: mCount 1 becomes 2 and
			// mNewCount becomes 1, so the loop in dynamicAddPhoneNumber runs once for i=1. At
			// mCount 5 the tap is ignored.
			if (mCount < mLimit) {
				mCount++;
				mNewCount = mCount - 1;
				dynamicAddPhoneNumber();
			}
			break;
		case R.id.img_clear_mobilenumber:
			// Each clear icon empties its field and hides itself; the field's watcher would hide
			// it anyway once the text is empty.
			etMobilenumber.setText("");
			ivClearMobileNumber.setVisibility(View.GONE);
			break;
		case R.id.img_clear_username:
			etUserName.setText("");
			ivClearUserName.setVisibility(View.GONE);
			break;
		case R.id.img_clear_address1:
			etAddressOne.setText("");
			ivClearAddressOne.setVisibility(View.GONE);
			break;
		case R.id.img_clear_address2:
			etAddressTwo.setText("");
			ivClearAddressTwo.setVisibility(View.GONE);
			break;
		case R.id.img_clear_town:
			etTown.setText("");
			ivClearTown.setVisibility(View.GONE);
			break;
		case R.id.img_clear_city:
			etCity.setText("");
			ivClearCity.setVisibility(View.GONE);
			break;
		case R.id.img_clear_village:
			etVillage.setText("");
			ivClearVillage.setVisibility(View.GONE);
			break;
		case R.id.img_clear_postalcode:
			etPostalCode.setText("");
			ivClearPostalCode.setVisibility(View.GONE);
			break;
		case R.id.img_clear_email:
			etEmailAddresss.setText("");
			ivClearEmail.setVisibility(View.GONE);
			break;
		case R.id.img_clear_password:
			etPassword.setText("");
			ivClearPassword.setVisibility(View.GONE);
			break;
		case R.id.img_clear_confirm_password:
			etConfirmPassword.setText("");
			ivClearConfirmPassword.setVisibility(View.GONE);
			break;
		case R.id.img_clear_alternate_phonenumber:
			etAlternatePhoneNumber.setText("");
			ivClearPhoneNumber.setVisibility(View.GONE);
			break;
		case R.id.btn_createaccount_submit:
			// Closes the keyboard before validation, so that any warning dialog is not covered.
			mCommonMethods.keyboardDisable(this, v);
			inputValidation();
			break;
		case R.id.btn_createaccount_cancel:
			mCommonMethods.keyboardDisable(this, v);
			// Cancel does not leave the screen directly; it shows a warning dialog built with the
			// cancel text.
			new AlertDialogView(this,getString(R.string.warning),getString(R.string.cancel_txt),"signin").show();
			break;
		
		case R.id.btn_success_ok:
			// After a successful registration, closes the open activities and opens the Dashboard.
			closeAllActivities();
			Intent mIntent = new Intent(CreateAccount.this,Dashboard.class);
			startActivity(mIntent);
			break;
			
		case R.id.btn_failure_cancel:
			finish();
			break;
			
		case R.id.btn_failure_ok:
			// Returns from the failure panel to the form with the entered values kept, and lets
			// back work again.
			isActiveErrorPage = false;
			llCreateAccount.setVisibility(View.VISIBLE);
			rlSuccess.setVisibility(View.GONE);
			rlFailure.setVisibility(View.GONE);
			break;
		default:
			break;
			}
	}
	
	// OPEN SPINNER ONCE THE KEYBOARD IS CLOSED
	public void OpenSpinner() {
		// Defers opening a spinner until the soft keyboard has closed. On each global layout pass
		// it compares the root height with the form's height, and a gap above 200dp is taken as
		// "keyboard still open", so nothing happens. Otherwise the first pending flag in a fixed
		// order opens its spinner and is cleared.
		llCreateAccount.getViewTreeObserver().addOnGlobalLayoutListener(
				new OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						float heightDiff = llCreateAccount.getRootView()
								.getHeight() - llCreateAccount.getHeight();
						// Example: with a 1920px root and a 1100px form, the gap is 820px. That
						// exceeds 200dp on typical densities, so the open waits for a later layout
						// pass.
						if (heightDiff > mCommonMethods.dpToPx(
								getApplicationContext(), 200)) {
						} else {

							if (isActiveCountryCode) {
								spCountryName.performClick();
								isActiveCountryCode = false;

							} else if (isActiveCountryName) {
								spDealerCountryName.performClick();
								isActiveCountryName = false;

							} else if (isActiveState) {
								spState.performClick();
								isActiveState = false;

							} else if(isActiveUserType) {
								spUserType.performClick();
								isActiveUserType = false;
							}
						}
					}
				});
	}
	
	/**
	 * Removes focus from the typed fields; their focus listeners then hide the matching clear
	 * icons.
	 */
	private void clearFocus(){
		etMobilenumber.clearFocus();
		etUserName.clearFocus();
		etAddressOne.clearFocus();
		etAddressTwo.clearFocus();
		etTown.clearFocus();
		etVillage.clearFocus();
		etCity.clearFocus();
		etPostalCode.clearFocus();
		etEmailAddresss.clearFocus();
		etPassword.clearFocus();
		etConfirmPassword.clearFocus();
	}
	
	/**
	 * Dealers and other user types are validated in separate branches. Each branch runs its checks
	 * in a fixed order and shows only the first failing message. Only when every check passes does
	 * it copy the fields into the snapshot, hash the password and start AddRegister, provided the
	 * network is available.
	 */
	private void inputValidation() {
		
		if (sUsertype.equals("Dealer")) {
			// The joined && means the general "mandatory" warning appears only when every listed
			// field is empty or at its placeholder. If any one field is filled, the per-field
			// checks below give a specific message instead.
			if (etUserName.getText().toString().trim().length() == 0
					&& etusertype.getText().toString().trim().equals("Select one")
					&& etCountryCode.getText().toString().trim().length() == 0
					&& etMobilenumber.getText().toString().trim().length() == 0
					&& etPassword.getText().toString().trim().length() == 0
					&& etConfirmPassword.getText().toString().trim().length() == 0
					&& etAddressOne.getText().toString().trim().length() == 0
					&& etTown.getText().toString().trim().length() == 0
					&& etVillage.getText().toString().trim().length() == 0
					&& etDealerCountryName.getText().toString().trim().equals(textCountry)
					&& etState.getText().toString().trim().equals(textState)
					&& etCity.getText().toString().trim().length() == 0
					&& etPostalCode.getText().toString().trim().length() == 0
					&& etAlternatePhoneNumber.getText().toString().trim().length() == 0
					&& etEmailAddresss.getText().toString().trim().length() == 0) {
				
				new AlertDialogView(CreateAccount.this,getString(R.string.warning),getString(R.string.warning_mandatory))
				.show();
				
			} else if (etCountryCode.getText().toString().trim().length() == 0) {
				new AlertDialogView(CreateAccount.this,getString(R.string.warning),getString(R.string.create_account_warning_selectcountry_code)).show();
				
			} else if (etMobilenumber.getText().toString().trim().length() == 0) {
				new AlertDialogView(CreateAccount.this,getString(R.string.warning),getString(R.string.create_account_warning_entermobilenumber)).show();
				
			} else if (etUserName.getText().toString().trim().length() == 0) {
				new AlertDialogView(CreateAccount.this,getString(R.string.warning),getString(R.string.create_account_warning_enterusername)).show();
				
			} else if (etusertype.getText().toString().trim().equals("Select one")) {
				new AlertDialogView(CreateAccount.this,getString(R.string.warning),getString(R.string.create_account_warning_selectusertype)).show();
				
			} else if (etAddressOne.getText().toString().trim().length() == 0) {
				new AlertDialogView(CreateAccount.this,getString(R.string.warning),getString(R.string.create_account_warning_enteraddress)).show();
				
			} else if (etTown.getText().toString().trim().length() == 0) {
				new AlertDialogView(CreateAccount.this,getString(R.string.warning),getString(R.string.create_account_warning_entertown)).show();
				
			} else if (etVillage.getText().toString().trim().length() == 0) {
				new AlertDialogView(CreateAccount.this,getString(R.string.warning),getString(R.string.create_account_warning_entervillage)).show();
				
			} else if (etDealerCountryName.getText().toString().trim().equals(textCountry)) {
				new AlertDialogView(CreateAccount.this,getString(R.string.warning),getString(R.string.create_account_warning_selectcountry)).show();
				
			} else if (stateList.size() > 1 && etState.getText().toString().trim().equals(textState)) {
				new AlertDialogView(CreateAccount.this,getString(R.string.warning),getString(R.string.create_account_warning_enterstate)).show();
				
			} else if (etCity.getText().toString().trim().length() == 0) {
				new AlertDialogView(CreateAccount.this,getString(R.string.warning),getString(R.string.create_account_warning_entercity)).show();
				
			} else if (etPostalCode.getText().toString().trim().length() == 0) {
				new AlertDialogView(CreateAccount.this,getString(R.string.warning),getString(R.string.create_account_warning_enterpostalcode)).show();
				
			} else if (etAlternatePhoneNumber.getText().toString().trim().length() == 0) {
				new AlertDialogView(CreateAccount.this,getString(R.string.warning),getString(R.string.create_account_warning_enter_alternatenumber)).show();
				
			} else if (etEmailAddresss.getText().toString().trim().length() == 0) {
				new AlertDialogView(CreateAccount.this,getString(R.string.warning),getString(R.string.create_account_warning_enteremail)).show();
				
			} else if (etPassword.getText().toString().trim().length() == 0) {
				new AlertDialogView(CreateAccount.this,getString(R.string.warning),getString(R.string.create_account_warning_enterpassword)).show();
				
			} else if (etConfirmPassword.getText().toString().trim().length() == 0) {
				new AlertDialogView(CreateAccount.this,getString(R.string.warning),getString(R.string.create_account_warning_enterconfirmpassword)).show();
				
			}else if(!mCommonMethods.validateUsing_libphonenumber(mCountryCode, etMobilenumber.getText().toString().trim())) {
					new AlertDialogView(CreateAccount.this, getString(R.string.warning),getString(R.string.create_account_warning_invalidNumber)).show();
		
			} else if (etUserName.getText().toString().trim().length() < 4) {
				new AlertDialogView(CreateAccount.this,getString(R.string.warning),getString(R.string.create_account_warning_usernamelength)).show();
				
			}else if (hasInvalidAlternateDealerNumber()) {
					new AlertDialogView(CreateAccount.this,
							getString(R.string.warning),
							getString(R.string.create_account_warning_alternate)).show();
					
				} else if (getDuplicate() > 0) {
					new AlertDialogView(CreateAccount.this,
							getString(R.string.warning),
								getString(R.string.create_account_warning_duplicate)).show();
					
				}else if(!mCommonMethods.emailValidator(etEmailAddresss.getText().toString().trim())){
					new AlertDialogView(CreateAccount.this, getString(R.string.warning),getString(R.string.create_account_warning_entervalidemail)).show();
					
				} else if (etPassword.getText().toString().trim().length() < 6) {
					new AlertDialogView(CreateAccount.this,getString(R.string.warning),getString(R.string.create_account_warning_passwordlength)).show();
					
				}else if (etConfirmPassword.getText().toString().trim().length() < 6) {
					new AlertDialogView(CreateAccount.this,getString(R.string.warning),getString(R.string.create_account_warning_confirmpasswordlength)).show();
					
				}else if(!etPassword.getText().toString().trim().equals(etConfirmPassword.getText().toString())){
					new AlertDialogView(CreateAccount.this, getString(R.string.warning),getString(R.string.create_account_warning_passwordmismatch)).show();
					
				} else {
					
					// Snapshot that AddRegister reads from its background thread. The fields are
					// written here, before execute() is called.
					mMobileNumber=etMobilenumber.getText().toString().trim();
					mUserName=etUserName.getText().toString().trim();
					mUserTypeData = sUsertype;
					mLanguage="1";
					mAddressOne = etAddressOne.getText().toString().trim();
					mAddressTwo =etAddressTwo.getText().toString().trim();
					mCountry = etDealerCountryName.getText().toString().trim();
					mState = etState.getText().toString().trim();
					mCity = etCity.getText().toString().trim();
					mTown = etTown.getText().toString().trim();
					mVillage = etVillage.getText().toString().trim();
					mPostalCode = etPostalCode.getText().toString().trim();
					mEmail =  etEmailAddresss.getText().toString().trim();
					// Only the md5Format result is kept and sent; callbackReturn stores the same
					// hashed value locally.
					mPassword = CommonMethods.md5Format(etPassword.getText().toString().trim());
					// Registration needs a connection: without one the snapshot is kept, but
					// nothing is sent and a warning is shown.
					isInternetPresent = mConnectionDetector.isNetworkAvailable();
					if(isInternetPresent){
						new AddRegister().execute();
					} 
					else{
						new AlertDialogView(CreateAccount.this,getString(R.string.warning),getString(R.string.networkConnectionError)).show();
					}				
				}
	} else {
			// Non-dealer mode: only the dial code, name, user type, mobile and both password
			// fields are required. Address, country, state and email are optional.
			if (etCountryCode.getText().toString().trim().length() == 0
					&& etUserName.getText().toString().trim().length() == 0
					&& etusertype.getText().toString().trim().equals("Select one")
					&& etMobilenumber.getText().toString().trim().length() == 0
					&& etPassword.getText().toString().trim().length() == 0
					&& etConfirmPassword.getText().toString().trim().length() == 0
					)
			{
				new AlertDialogView(CreateAccount.this,getString(R.string.warning),getString(R.string.warning_mandatory))
				.show();

			} else if (etCountryCode.getText().toString().trim().length() == 0) {
				new AlertDialogView(CreateAccount.this,getString(R.string.warning),getString(R.string.create_account_warning_selectcountry_code)).show();
				
			} else if (etMobilenumber.getText().toString().trim().length() == 0) {
				new AlertDialogView(CreateAccount.this,getString(R.string.warning),getString(R.string.create_account_warning_entermobilenumber)).show();
				
			} else if (etUserName.getText().toString().trim().length() == 0) {
				new AlertDialogView(CreateAccount.this,getString(R.string.warning),getString(R.string.create_account_warning_enterusername)).show();
				
			} else if (etusertype.getText().toString().trim().equals("Select one")) {
				new AlertDialogView(CreateAccount.this,getString(R.string.warning),getString(R.string.create_account_warning_selectusertype)).show();
				
			} else if (etPassword.getText().toString().trim().length() == 0) {
				new AlertDialogView(CreateAccount.this,getString(R.string.warning),getString(R.string.create_account_warning_enterpassword)).show();
				
			} else if (etConfirmPassword.getText().toString().trim().length() == 0) {
				new AlertDialogView(CreateAccount.this,getString(R.string.warning),getString(R.string.create_account_warning_enterconfirmpassword)).show();
				
			} else if(!mCommonMethods.validateUsing_libphonenumber(mCountryCode, etMobilenumber.getText().toString().trim())) {
				new AlertDialogView(CreateAccount.this, getString(R.string.warning),getString(R.string.create_account_warning_invalidNumber)).show();
		
			} else if (etUserName.getText().toString().trim().length() < 4) {
				new AlertDialogView(CreateAccount.this,getString(R.string.warning),getString(R.string.create_account_warning_usernamelength)).show();
				
			} else if (!getSingleAlternate()) {
				new AlertDialogView(CreateAccount.this,getString(R.string.warning),getString(R.string.create_account_warning_alternate)).show();
				
			} else if (etAlternatePhoneNumber.getText().toString().trim().length()>0 && getDuplicate() > 0) {
				new AlertDialogView(CreateAccount.this,getString(R.string.warning),getString(R.string.create_account_warning_duplicate)).show();
				
			} else if (tbAddNumber.getChildCount() > 0  && hasInvalidAlternateCustomerNumber()) {
				new AlertDialogView(CreateAccount.this,getString(R.string.warning),getString(R.string.create_account_warning_alternate)).show();
				
			} else if (tbAddNumber.getChildCount() > 0 && getDuplicate() > 0) {
				new AlertDialogView(CreateAccount.this,getString(R.string.warning),getString(R.string.create_account_warning_duplicate)).show();
				
			} else if (etEmailAddresss.getText().toString().length()!=0&&(!mCommonMethods.emailValidator(etEmailAddresss.getText().toString().trim()))) {
				new AlertDialogView(CreateAccount.this,getString(R.string.warning),getString(R.string.create_account_warning_entervalidemail)).show();
				
			} else if (etPassword.getText().toString().trim().length() < 6) {
				new AlertDialogView(CreateAccount.this,getString(R.string.warning),getString(R.string.create_account_warning_passwordlength)).show();
				
			} else if (etConfirmPassword.getText().toString().trim().length() < 6) {
				new AlertDialogView(CreateAccount.this,getString(R.string.warning),getString(R.string.create_account_warning_confirmpasswordlength)).show();
				
			} else if (!etPassword.getText().toString().trim().equals(etConfirmPassword.getText().toString())) {
				new AlertDialogView(CreateAccount.this,getString(R.string.warning),getString(R.string.create_account_warning_passwordmismatch)).show();
				
			}   else {
				
				mMobileNumber=etMobilenumber.getText().toString().trim();
				mUserName=etUserName.getText().toString().trim();
				mUserTypeData = sUsertype;
				mLanguage="1";
				mAddressOne = etAddressOne.getText().toString().trim();
				mAddressTwo =etAddressTwo.getText().toString().trim();
				mCountry = etDealerCountryName.getText().toString().trim();
				mState = etState.getText().toString().trim();
				mCity = etCity.getText().toString().trim();
				mTown = etTown.getText().toString().trim();
				mVillage = etVillage.getText().toString().trim();
				mPostalCode = etPostalCode.getText().toString().trim();
				mEmail =  etEmailAddresss.getText().toString().trim();
				mPassword = CommonMethods.md5Format(etPassword.getText().toString().trim());
				isInternetPresent = mConnectionDetector.isNetworkAvailable();
				if(isInternetPresent){
					new AddRegister().execute();
				} 
				else{
					new AlertDialogView(CreateAccount.this, getString(R.string.warning),getString(R.string.networkConnectionError)).show();
				}	
			}
		}
	}
	
	/**
	 * Returns true for an empty field, so the alternate number stays optional outside dealer mode.
	 */
	private boolean getSingleAlternate(){
		if(etAlternatePhoneNumber.getText().toString().trim().length()>0)
			return mCommonMethods.checkValidMobileNumber(etAlternatePhoneNumber.getText().toString().trim());
		else
			return true;
	}
	
	/**
	 * Counts how often the main mobile number appears among the alternate numbers. It then adds,
	 * for each non-empty row, how many other non-empty rows hold the same number. Example: a main
	 * number that appears nowhere, with two rows both holding "77", gives 0 + 1 + 1 = 2, so the
	 * duplicate warning is shown.
	 */
	private int getDuplicate() {
		
		 int frequency = Collections.frequency(getAllNumberList(),
				 etMobilenumber.getText().toString());
		
		 int mCount = tbAddNumber.getChildCount();
		for (int i = 0; i < mCount; i++) {
			View view = tbAddNumber.getChildAt(i);
			final EditText mPhoneNumber = (EditText) view.findViewById(R.id.et_alternate_phonenumber);
			if(mPhoneNumber.getText().toString().trim().length()>0)
			frequency = frequency+ Collections.frequency(getNumberList(i),
					mPhoneNumber.getText().toString());
			}
		return frequency ;
	}

	/**
	 * Collects the alternate field text when it is non-empty, then every row's trimmed text, empty
	 * ones included. It serves as the search list for the main number.
	 */
	private ArrayList<String> getAllNumberList() {
		ArrayList<String> mNumberList = new ArrayList<String>();
		
		if (etAlternatePhoneNumber.getText().toString().trim().length() > 0) 
			mNumberList.add(etAlternatePhoneNumber.getText().toString().trim());
		
		int mCount = tbAddNumber.getChildCount();
			for (int i = 0; i < mCount; i++) {
				View view = tbAddNumber.getChildAt(i);
				final EditText mPhoneNumber = (EditText) view.findViewById(R.id.et_alternate_phonenumber);
				mNumberList.add(mPhoneNumber.getText().toString()
						.trim());
	
			}
		return mNumberList;
	}
	
	/**
	 * Returns the non-empty row numbers other than the one at index, so a row is not counted as a
	 * duplicate of itself.
	 */
	private ArrayList<String> getNumberList(int index) {
		ArrayList<String> mNumberList = new ArrayList<String>();
		
			int mCount = tbAddNumber.getChildCount();
			for (int i = 0; i < mCount; i++) {
				View view = tbAddNumber.getChildAt(i);
				final EditText mPhoneNumber = (EditText) view.findViewById(R.id.et_alternate_phonenumber);
				if(mPhoneNumber.getText().toString().trim().length()>0) {
					if(index!=i)
						mNumberList.add(mPhoneNumber.getText().toString().trim());
				}
			}
		return mNumberList;
	}
	
	/**
	 * Records "true" or "false" per row, with an empty row counting as "true", and reports whether
	 * the list's text contains "false". Example: one invalid row and one empty row give "[false,
	 * true]", so the result is true.
	 */
	private boolean hasInvalidAlternateCustomerNumber() {
		ArrayList<String> mValidMobileList = new ArrayList<String>();
		int mCount = tbAddNumber.getChildCount();
		for (int i = 0; i < mCount; i++) {
			View view = tbAddNumber.getChildAt(i);
			final EditText mPhoneNumber = (EditText) view
					.findViewById(R.id.et_alternate_phonenumber);
			if (!mPhoneNumber.getText().toString().trim().equals("")) {
				mValidMobileList.add(""+ mCommonMethods.checkValidMobileNumber(mPhoneNumber
								.getText().toString().trim()));
			}else{
				mValidMobileList.add("true");
			}
		}
		return mValidMobileList.toString().contains("false");
	}
	
	/**
	 * Same rule as the customer check, used in the dealer branch: empty rows count as valid and
	 * any rejected non-empty row makes the result true.
	 */
	private boolean hasInvalidAlternateDealerNumber() {
		ArrayList<String> mValidMobileList = new ArrayList<String>();
		int mCount = tbAddNumber.getChildCount();
		for (int i = 0; i < mCount; i++) {
			View view = tbAddNumber.getChildAt(i);
			final EditText mPhoneNumber = (EditText) view.findViewById(R.id.et_alternate_phonenumber);
			if (!mPhoneNumber.getText().toString().trim().equals("")) {
					mValidMobileList.add("" + mCommonMethods
								.checkValidMobileNumber(mPhoneNumber.getText().toString().trim()));
			} else {
				mValidMobileList.add("true");
			}
		}
		return mValidMobileList.toString().contains("false");
	}
	
	/**
	 * Inflates one alternate row per index from mNewCount up to but not including mCount, which is
	 * one row per plus tap. It gives the new row the same 12-character filter, a clear icon and a
	 * remove icon.
	 */
	private void dynamicAddPhoneNumber() {
		for (int i = mNewCount; i < mCount; i++) {

			final View phoneNumberView = LayoutInflater.from(CreateAccount.this)
					.inflate(R.layout.view_add_phonenumber, null);

			final EditText etAlternateMobileNumber = (EditText) phoneNumberView.findViewById(R.id.et_alternate_phonenumber);
			
			final ImageView ivClearAlternateMobileNumber = (ImageView) phoneNumberView.findViewById(R.id.img_clear_alternate_phonenumber);
			final ImageView ivRemoveAlternateMobileNumber = (ImageView) phoneNumberView.findViewById(R.id.img_minusarrow_alternate_phonenumber);
			
			//INPUT FILTERS
			etAlternateMobileNumber.setFilters(new InputFilter[] { mCommonMethods.filter,new InputFilter.LengthFilter(12) });
			ivClearAlternateMobileNumber.setVisibility(View.GONE);
			// The hint follows the current mode, so rows added after switching to Dealer are also
			// marked mandatory.
			if(sUsertype.equals("Dealer")){
				etAlternateMobileNumber.setHint(getString(R.string.create_account_edittext_hint_alternate_phonenumber_mandatory));
			}else{
				etAlternateMobileNumber.setHint(getString(R.string.create_account_edittext_hint_alternate_phonenumber));
			}
			
			// Adding the row to tbAddNumber is what makes it visible to the validation, duplicate
			// and submit helpers, since they all walk this table's children.
			tbAddNumber.addView(phoneNumberView);
			
			ivRemoveAlternateMobileNumber.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Removing a row gives its slot back to the mLimit count, so the plus button
					// can add a row again.
					mCount--;
					mNewCount--;
					 ((TableLayout) phoneNumberView.getParent()).removeView(phoneNumberView);
				}
			});
			
			ivClearAlternateMobileNumber.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Clearing the text lets the row's watcher hide this icon.
					etAlternateMobileNumber.setText("");
				}
			});
			
			etAlternateMobileNumber.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					if (etAlternateMobileNumber.getText().length() > 0) {
						ivClearAlternateMobileNumber.setVisibility(View.VISIBLE);
					} else {
						ivClearAlternateMobileNumber.setVisibility(View.GONE);
					}
				}
			});
			
			//FOCUS EVENTS
			
			etAlternateMobileNumber.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			    @Override
			    public void onFocusChange(View view, boolean focused) {
					if (focused) {
						if (etAlternateMobileNumber.getText().toString().length() > 0) {
							ivClearAlternateMobileNumber.setVisibility(View.VISIBLE);
						} else {
							ivClearAlternateMobileNumber.setVisibility(View.GONE);
						}
					} else {
						ivClearAlternateMobileNumber.setVisibility(View.GONE);
					}
				}
			
			});
		}
	}
	
	/**
	 * Collects the non-empty row numbers for the request, from the last row to the first, so the
	 * most recently added row comes first.
	 */
	private ArrayList<String> getAlternateNumber() {
		ArrayList<String> mNumberList = new ArrayList<String>();
		int mCount = tbAddNumber.getChildCount();
		for (int i = mCount - 1; i >= 0; i--) {
			View view = tbAddNumber.getChildAt(i);
			final EditText etNumber = (EditText) view.findViewById(R.id.et_alternate_phonenumber);
			if (!etNumber.getText().toString().trim().equals(""))
				mNumberList.add(etNumber.getText().toString().trim());
		}
		return mNumberList;
	}
	
	// BACK PRESSED METHOD
	@Override
	public void onBackPressed() {
		// While a result panel is shown, back does nothing, so the user must use the panel's
		// buttons. Otherwise the activity closes.
		if(!isActiveErrorPage){
			super.onBackPressed();
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with registerBaseActivityReceiver in onCreate.
		super.onDestroy();
		unRegisterBaseActivityReceiver();
	}
	
	//ADD REGISTER ASYNC CLASS
	private class AddRegister extends AsyncTask<String, Void, Void> {

		/**
		 * AddRegister shows a progress dialog, then sends the snapshot fields from the background
		 * thread. The dialog stays open until callbackReturn dismisses it.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog = ProgressUtil.showDialog(CreateAccount.this, getString(R.string.loading_message));
		}

		@Override
		protected Void doInBackground(String... params) {

			 // Converts the label to the numeric code the service expects: Admin is 3, Dealer is
			 // 2, and any other label, Customer included, is 1. It overwrites mUserTypeData in
			 // place.
			 if (mUserTypeData.equals("Admin")) {
				mUserTypeData = "3";
			} else if (mUserTypeData.equals("Dealer")) {
				mUserTypeData = "2";
			} else {
				mUserTypeData = "1";
			}

			// The push token is read from preferences, with "" when none is stored. It is sent
			// along with the device's ANDROID_ID.
			String gcmToken = PreferenceConnector.readString(getApplicationContext(), "gcm_token", "");
			String device_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			ArrayList<String> alphoneNumro = getAlternateNumber();
			Log.i("Request", "Try Attempt");
			// Sends the ISO codes rather than the country and state names. The language argument
			// is the literal "1".
			mServiceConnector.registerAccount(mCountryCode,mMobileNumber,mUserName,
					mUserTypeData, "1", mAddressOne,mAddressTwo,mTown,mVillage, mCountryISOCode, mStateISOCode, mCity, mPostalCode,
					alphoneNumro, mEmail,mPassword, gcmToken,device_id);

			return null;
		}
	}

	@Override
	public void callbackReturn(String response) {
		// Dismisses the progress dialog first, so it closes whether the reply parses or not.
		mDialog.dismiss();
		StartApplication mStartApp = new StartApplication();
		try {
			JSONObject jObj = new JSONObject(response);
			// Every reply must carry an integer code and a message. A missing key throws
			// JSONException, which skips the panels and shows the exception text in an alert.
			int code = jObj.getInt(mStartApp.code);
			String message = jObj.getString(mStartApp.message);
			if(code==200){
				// The data field and its registration and group parts are JSON text nested inside
				// strings, so each part is parsed again as its own object or array.
				String sData = jObj.getString(mStartApp.data);
				JSONObject jDataObj = new JSONObject(sData);
				
				String sRegDetails = jDataObj.getString(mStartApp.regDetails);
				JSONObject jRegObj = new JSONObject(sRegDetails);
				String sGroups= jDataObj.getString(mStartApp.groupDetails);
				JSONArray  jGroupsArray = new JSONArray(sGroups);
				
				String sUserId = jRegObj.getString(mStartApp.userId);
				String sUserName = jRegObj.getString(mStartApp.userName);
				String sUserCountryCode = jRegObj.getString(mStartApp.mobileCountryCode);
				String sMobileNumber = jRegObj.getString(mStartApp.mobileNumber);
				// Stores the hashed password computed before sending, not a value from the reply.
				String sPassword = mPassword;
				String sUserType = jRegObj.getString(mStartApp.userType);
				String sLanguage = jRegObj.getString(mStartApp.language);
				String sMacAddress = jRegObj.getString(mStartApp.macAddress);
				String sDeviceToken = jRegObj.getString(mStartApp.deviceToken);
				String sAddressOne =  jRegObj.getString(mStartApp.addressOne);
				String sAddressTwo =  jRegObj.getString(mStartApp.addressTwo);
				String sVillageName =  jRegObj.getString(mStartApp.village);
				String sTownName =  jRegObj.getString(mStartApp.town);
				String sCityName =  jRegObj.getString(mStartApp.city);
				String sStateName=  jRegObj.getString(mStartApp.state);
				String sCountryName=  jRegObj.getString(mStartApp.country);
				String sPostalCode=  jRegObj.getString(mStartApp.postalCode);
				String sEmail= jRegObj.getString(mStartApp.email);
				String sAlternate = jRegObj.getString(mStartApp.altPhoneNum);
				
				PreferenceConnector.writeString(getApplicationContext(), "userName", sUserName);
				// Alternate numbers are stored before the main record. A malformed alternate array
				// throws before addRegister runs, so the user record is not saved.
				JSONArray jAlternateArray = new JSONArray(sAlternate);
				for (int i = 0; i < jAlternateArray.length(); i++) {
					JSONObject jAlterObject = jAlternateArray.getJSONObject(i);
					String alternatePhoneNumber = jAlterObject.getString(mStartApp.mobileNumber);
					DataBaseHelper.addAlternatePhoneNumber(CreateAccount.this, sUserId, sUserName, alternatePhoneNumber).booleanValue();
				}
				
				DataBaseHelper.addRegister(this, sUserId, sUserName, sUserCountryCode, sMobileNumber,
						 sLanguage, sPassword,  sUserType, sAddressOne,
						 sAddressTwo, sVillageName, sTownName,  sCityName,
						 sStateName,  sCountryName,  sPostalCode,
						 sEmail,  sMacAddress, sDeviceToken).booleanValue();

				// GROUPS (STOP AT THE FIRST MALFORMED ENTRY)
				for (int i = 0; i < jGroupsArray.length(); i++) {
					try {
						JSONObject jGroupsObject = jGroupsArray.getJSONObject(i);
						int groupId = jGroupsObject.getInt(mStartApp.userGroupId);
						String  groupName = jGroupsObject.getString(mStartApp.groupName);
						// An existing group id for this user is updated; otherwise the group is
						// added, so a repeated id does not create a second entry.
						boolean isGroupAvailable = DataBaseHelper.isGroupIdAvailable(this, sUserId, "GROUPS",groupId);
						if (isGroupAvailable) {
							DataBaseHelper.updateGroup(this, sUserId, groupId, groupName).booleanValue();
						} else {
							DataBaseHelper.addGroup(this, sUserId, groupId, groupName).booleanValue();
						}
					} catch (JSONException e) {
						Log.i("JSONException", e.getMessage());
						break;
					}
				}
				
				//SAVE IN LOCAL
				PreferenceConnector.writeString(getApplicationContext(),"user_id", sUserId);
				// The user type from the reply is stored as an int, for example "2" for a dealer.
				PreferenceConnector.writeInteger(getApplicationContext(),"user_type",Integer.valueOf(sUserType));
				// The mobile number is taken from the form field rather than from the reply.
				PreferenceConnector.writeString(getApplicationContext(), "mobileNumber", etMobilenumber.getText().toString().trim());
				
				//LAYOUT VISIBLE
				llCreateAccount.setVisibility(View.GONE);
				rlSuccess.setVisibility(View.VISIBLE);
				rlFailure.setVisibility(View.GONE);
				tvSuccessMessage.setText(sUserName + "!\n " + getString(R.string.register_success));
				// Locks the back button until the user leaves through the success button.
				isActiveErrorPage = true;
				
			}else if(code == 502){
				llCreateAccount.setVisibility(View.GONE);
				rlSuccess.setVisibility(View.GONE);
				rlFailure.setVisibility(View.VISIBLE);
				tvFailureMessage.setText(message);
				isActiveErrorPage = true;
			} else {
				llCreateAccount.setVisibility(View.GONE);
				rlSuccess.setVisibility(View.GONE);
				rlFailure.setVisibility(View.VISIBLE);
				tvFailureMessage.setText(message);
				isActiveErrorPage = true;
			}
		} catch (JSONException e) {
			// A parse failure keeps the form visible and shows the exception text in a warning
			// dialog.
			new AlertDialogView(CreateAccount.this,getString(R.string.warning), e.getMessage()).show();
		}
	}
}
