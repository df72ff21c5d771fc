/*
 * Shows the signed-in user's profile as an editable form, loading it from the server when online
 * and from the local database when offline. It checks the input by user type and sends an update.
 * onCreateView wires the widgets, spinners and listeners, then getProfileValues either starts
 * GetProfileValues or calls getDatabaseValues. Both paths end in bindInputData, which fills the
 * form from element 0 of registrationDetailsList and from alternateNumberList. Server replies
 * reach callbackReturn, which picks a parser from API_TYPE; each AsyncTask sets API_TYPE in
 * onPreExecute, so only one request should be pending at a time. Successful replies are written
 * back into preferences and the local tables before the form is filled again.
 */
package com.smart.drip.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings.Secure;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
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

import com.smart.drip.Dashboard;
import com.smart.drip.R;
import com.smart.drip.adapter.CoutryAdapter;
import com.smart.drip.adapter.EditProfileCountryNameAdapter;
import com.smart.drip.adapter.EditProfileCountryNameAdapter.CountryCallBack;
import com.smart.drip.adapter.EditProfileStateAdapter;
import com.smart.drip.adapter.EditProfileStateAdapter.CountryStateCallBack;
import com.smart.drip.adapter.UserTypeAdapter;
import com.smart.drip.database.DataBaseHelper;
import com.smart.drip.dialog.AlertDialogView;
import com.smart.drip.methods.CommonMethods;
import com.smart.drip.methods.ProgressUtil;
import com.smart.drip.model.AlternatePhoneNumber;
import com.smart.drip.model.Country;
import com.smart.drip.model.GlobalData;
import com.smart.drip.model.Register;
import com.smart.drip.model.State;
import com.smart.drip.sms.SendSms;
import com.smart.drip.support.ConnectionDetector;
import com.smart.drip.support.PreferenceConnector;
import com.smart.drip.webservice.ServiceConnector;
import com.smart.drip.webservice.StartApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that is its own click listener for every fixed widget and its own ServiceConnector
 * callback, so replies to both request kinds arrive in the one callbackReturn method.
 */
public class EditProfile extends Fragment implements View.OnClickListener,
		ServiceConnector.ServiceCallBack {

	View rootView;
	InputMethodManager mInputMethodManager;

	/**
	 * Each clear icon empties its matching field. The focus and text listeners show an icon only
	 * while its field holds text, and bindInputData hides all of them after filling the form.
	 */
	ImageView ivAddPhoneNumber, ivClearUserName, ivClearMobileNumber,
			ivClearPostalCode, ivClearAddressOne, ivClearAddressTwo,
			ivClearTown, ivClearVillage, ivClearCity, ivClearEmail,
			ivClearPhoneNumber;

	Button btnSubmit, btnCancel;
	EditText etUserName, etMobilenumber, etCountryCode, etusertype,
			etAddressOne, etAddressTwo, etTown, etVillage, etState, etCity,
			etPostalCode, etEmailAddresss, etAlternatePhoneNumber,
			etDealerCountryName;

	/**
	 * llCreateAccount holds the form and is swapped with rlFailure when an update fails.
	 * OpenSpinner also compares its height with the root view's height to detect the soft
	 * keyboard.
	 */
	LinearLayout llCreateAccount, llMainLay;

	/**
	 * Progress dialog shown by each AsyncTask's onPreExecute and dismissed in callbackReturn.
	 */
	ProgressDialog mDialog;

	// Dialog Values
	public Dialog mCountryDialog, mStateDialog;
	/**
	 * Callbacks handed to the dialog adapters to report the picked country or state. getCallBack
	 * builds them before any dialog can open.
	 */
	EditProfileCountryNameAdapter.CountryCallBack mCallBack;
	EditProfileStateAdapter.CountryStateCallBack mStateCallBack;

	/**
	 * These fields are static, so one search view, list array and adapter are shared by every
	 * instance of this fragment, and each openCountryDialog call replaces them.
	 */
	public static AutoCompleteTextView mSearchView;
	public static ArrayList<HashMap<String, String>> countryListArray;
	/**
	 * List view of the country dialog currently open; getCountryList and addFilter set its
	 * adapter.
	 */
	ListView mCountryListView;
	public static EditProfileCountryNameAdapter mCoutryNameAdapter;

	// StateDialog
	public static AutoCompleteTextView mStateSearchView;
	ListView mStateListView;
	public static EditProfileStateAdapter mStateAdapter;
	/**
	 * Rebuilt by getStateList from stateList each time the state dialog opens.
	 */
	public static ArrayList<HashMap<String, String>> stateListArray;

	/**
	 * Table holding the alternate-number rows. The validation, duplicate and collection helpers
	 * walk its children and read the field with id et_alternate_phonenumber in each one.
	 */
	TableLayout tbAddNumber;
	/**
	 * mAlternatePhnNoCount counts alternate-number rows including the first fixed one, so it
	 * starts at 1. mNewAlternatePhnNoCount is the index from which dynamicAddPhoneNumber starts
	 * adding rows. A row's minus icon lowers both, and clearInputFields resets them to 1 and 0.
	 */
	int mAlternatePhnNoCount = 1, mNewAlternatePhnNoCount = 0;
	/**
	 * Bound for mAlternatePhnNoCount. The plus icon adds a row only while the count is below 5, so
	 * starting from 1 at most four rows can be added.
	 */
	int mLimit = 5;

	/**
	 * Phone-number row ids read from the local table for the current user. getProfileDetails and
	 * getUpdateDetails pair them by position with the numbers in the reply.
	 */
	ArrayList<String> mPhoneNumberList = new ArrayList<String>();

	// Check Network
	ConnectionDetector mConnectionDetector;
	/**
	 * Refreshed from mConnectionDetector before the profile is loaded and again before submitting.
	 * It chooses between the network path and the local-database or error path.
	 */
	Boolean isInternetPresent = false;
	CommonMethods mCommonMethods;
	ServiceConnector mServiceConnector;
	/**
	 * Shared singleton holding the selected indexes of the country, state and user type pickers.
	 */
	GlobalData mGlobalData;

	// Create Account Data
	String mMobileNumber = "", mCountryShortName = "", mCountryCode = "",
			mUserName = "", mUserTypeData = "", mLanguage = "",
			mAddressOne = "", mAddressTwo = "", mCountry = "",
			mCountryISOCode = "", mState = "", mStateISOCode = "", mCity = "",
			mTown = "", mVillage = "", mPostalCode = "", mEmail = "",
			mPassword = "";

	/**
	 * The s* fields hold the values last read from registrationDetailsList. The m* fields above
	 * hold what inputValidation copies out of the form and UpdateUserProfile sends. sCountry and
	 * sState are ISO codes, which bindInputData matches against countryList and stateList.
	 */
	String sMobileNumber = "", sCountryCode = "", 
			sUserTypeData = "", sLanguage = "",  
			sAddressOne = "", sAddressTwo = "",
			sCountry = "", sState = "",
			sCity = "", sTown = "", sVillage = "", sPostalCode = "",
			sEmail = "";

	/**
	 * countryList comes from DataBaseHelper.getCountrys and backs both the country-code spinner
	 * and the country dialog. stateList is replaced whenever a country is chosen or bound, and it
	 * backs the state dialog.
	 */
	ArrayList<Country> countryList;
	ArrayList<State> stateList, userTypeDealerList;
	/**
	 * bindInputData reads only element 0 of registrationDetailsList. Element 0 of
	 * alternateNumberList goes into the first alternate field, and each later element becomes an
	 * extra row.
	 */
	ArrayList<Register> registrationDetailsList;
	ArrayList<AlternatePhoneNumber> alternateNumberList;
	ArrayList<State> userTypeList;
	/**
	 * mUserType fills the user type spinner when the view is created. bindInputData replaces the
	 * spinner entries with mDealerType for users who are not Admin.
	 */
	String[] mUserType, mDealerType;
	/**
	 * Created in onResume and stopped in onPause.
	 */
	SendSms smsObject;

	// API Calling Status
	public int API_TYPE = 1;
	/**
	 * Values stored in API_TYPE. UpdateUserProfile and GetProfileValues set API_TYPE in
	 * onPreExecute, and callbackReturn reads it to choose which parser handles the reply.
	 */
	public final int API_GET_PROFILE_DETAILS = 1;
	public final int API_UPDATE_PROFILE_DETAILS = 2;

	/**
	 * isActiveCountryCode, isActiveCountryName, isActiveState and isActiveUserType mark which
	 * picker OpenSpinner's listener should open once the keyboard closes; each is cleared after
	 * use. isActiveEdit lets the country-code spinner listener restore sMobileNumber once after
	 * binding.
	 */
	boolean isActiveErrorPage = false, isActiveCountryCode = false,
			isActiveCountryName = false, isActiveState = false,
			isActiveUserType = false, isActiveEdit = false,
			isActiveEditState = false, isEditable = false;

	// RelativeLayout LayoutIds
	RelativeLayout rlFailure, rlAddressOneLay, rlAddressTwoLay, rlTownLay,
			rlVilageLay, rlCountryLay, rlStateLay, rlCityLay,
			rlPostalCodeLay, rlEmailLay;
	/**
	 * Failure panel widgets. getUpdateDetails shows them for a reply with a non-200 code, and
	 * btnFailureOk brings the form back.
	 */
	TextView tvFailureMessage;
	Button btnFailureOk, btnFailureCancel;

	TableLayout tlAlternateNumberLay;

	/**
	 * spCountryName drives the country-code field. spUserType drives the user type field and which
	 * field groups are shown.
	 */
	Spinner spCountryName, spState, spUserType, spDealerCountryName;

	/**
	 * Clear icons inside the country and state dialogs' search boxes.
	 */
	ImageView ivClear, ivStateClear;

	/**
	 * Name of the user type last chosen in spUserType. inputValidation and the row builders branch
	 * on whether it equals "Dealer".
	 */
	String sUsertype = "";
	/**
	 * Placeholder texts read from resources. getCountryList and getStateList skip list entries
	 * whose name equals them, and bindInputData shows them when no country or state is stored.
	 */
	String textCountry = "", textState = "", textOne = "";
	/**
	 * Used to open the user type spinner 100 ms after the keyboard is asked to hide.
	 */
	final Handler handler = new Handler();
	/**
	 * Set once the user taps the user type field. From then on, the failure panel's OK button no
	 * longer refills the form from the stored profile, so the changed type and fields stay.
	 */
	boolean isUserTypeChanged = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Passing 0, 0 turns off the activity transition animation.
		getActivity().overridePendingTransition(0, 0);
		rootView = inflater.inflate(R.layout.fragment_edit_create_account,
				container, false);

		// The call order matters. getObjectCreation loads the string arrays that getUserTypeValues
		// reads, and getWidgetConfiguration finds the views that later listeners are attached to.
		// getCountryName creates stateList, which the country callback uses. getProfileValues runs
		// last because bindInputData needs the lists, spinners and listeners in place.
		getObjectCreation();
		getWidgetConfiguration();
		getCallBack();
		getCountryName();
		getUserTypeValues();
		getTextFocusListener();
		getProfileValues();
		mCommonMethods.getKeyboardState(getActivity(), llCreateAccount);

		isEditable = false;
		return rootView;
	}

	private void getObjectCreation() {
		mCommonMethods = new CommonMethods();

		// The four selection indexes in the shared singleton are reset to 0, so indexes left from
		// earlier use don't apply to this form.
		mGlobalData = GlobalData.getInstance();
		mGlobalData.setCountryCode(0);
		mGlobalData.setCountryName(0);
		mGlobalData.setUserType(0);
		mGlobalData.setStateName(0);

		mServiceConnector = new ServiceConnector();
		// Registering this fragment means callbackReturn receives the reply to every request made
		// through mServiceConnector.
		mServiceConnector.registerCallback(this);

		mConnectionDetector = new ConnectionDetector(getActivity());
		mInputMethodManager = (InputMethodManager) getActivity()
				.getSystemService(Activity.INPUT_METHOD_SERVICE);

		// The static lists are recreated each time the view is created; the dialogs clear and
		// refill them.
		countryListArray = new ArrayList<HashMap<String, String>>();
		stateListArray = new ArrayList<HashMap<String, String>>();

		// Placeholders and user type names come from resources. Comparisons against them elsewhere
		// depend on these exact texts.
		textCountry = getResources().getString(R.string.select_country);
		textState = getResources().getString(R.string.select_state);
		textOne = getResources().getString(R.string.select_one);
		mUserType = getResources().getStringArray(R.array.user_type);
		mDealerType = getResources().getStringArray(R.array.user_dealer_type);

	}

	@Override
	public void onResume() {
		// onResume always precedes onPause, so smsObject is set by the time onPause stops it.
		smsObject = new SendSms(getActivity());
		super.onResume();

	}

	@Override
	public void onPause() {
		smsObject.stopSms(getActivity());
		super.onPause();

	}

	/**
	 * Finds every form view and makes this fragment the click listener for the picker fields,
	 * buttons and clear icons. It also hides the clear icons and the failure panel and looks up
	 * the layout groups that the user type shows or hides. It must run before any method that
	 * touches these views.
	 */
	private void getWidgetConfiguration() {

		llCreateAccount = (LinearLayout) rootView
				.findViewById(R.id.ll_create_account);
		llMainLay = (LinearLayout) rootView.findViewById(R.id.activity_main);
		tbAddNumber = (TableLayout) rootView
				.findViewById(R.id.tb_add_phonenumber);

		etUserName = (EditText) rootView
				.findViewById(R.id.et_createaccount_userName);
		etMobilenumber = (EditText) rootView
				.findViewById(R.id.et_createaccount_mobile_number);
		etCountryCode = (EditText) rootView.findViewById(R.id.et_country_code);
		etusertype = (EditText) rootView.findViewById(R.id.et_usertype);
		etAddressOne = (EditText) rootView
				.findViewById(R.id.et_createaccount_address1);
		etAddressTwo = (EditText) rootView
				.findViewById(R.id.et_createaccount_address2);
		etTown = (EditText) rootView.findViewById(R.id.et_createaccount_town);
		etVillage = (EditText) rootView
				.findViewById(R.id.et_createaccount_village);
		etState = (EditText) rootView.findViewById(R.id.et_createaccount_state);
		etCity = (EditText) rootView.findViewById(R.id.et_createaccount_city);
		etPostalCode = (EditText) rootView
				.findViewById(R.id.et_createaccount_postal_code);
		etEmailAddresss = (EditText) rootView
				.findViewById(R.id.et_createaccount_email_address);
		etDealerCountryName = (EditText) rootView
				.findViewById(R.id.et_createaccount_dealer_country);
		etAlternatePhoneNumber = (EditText) rootView
				.findViewById(R.id.et_alternate_phonenumber);

		spDealerCountryName = (Spinner) rootView
				.findViewById(R.id.spinner_dealer_country);

		spUserType = (Spinner) rootView
				.findViewById(R.id.tv_createaccount_user_type);
		spCountryName = (Spinner) rootView.findViewById(R.id.spinner_country);
		spState = (Spinner) rootView.findViewById(R.id.spinner_state);

		ivAddPhoneNumber = (ImageView) rootView
				.findViewById(R.id.img_plusarrow_alternate_phonenumber);
		// Clear EditText Values
		ivClearMobileNumber = (ImageView) rootView
				.findViewById(R.id.img_clear_mobilenumber);
		ivClearUserName = (ImageView) rootView
				.findViewById(R.id.img_clear_username);
		ivClearAddressOne = (ImageView) rootView
				.findViewById(R.id.img_clear_address1);
		ivClearAddressTwo = (ImageView) rootView
				.findViewById(R.id.img_clear_address2);
		ivClearTown = (ImageView) rootView.findViewById(R.id.img_clear_town);
		ivClearCity = (ImageView) rootView.findViewById(R.id.img_clear_city);
		ivClearVillage = (ImageView) rootView
				.findViewById(R.id.img_clear_village);
		ivClearPostalCode = (ImageView) rootView
				.findViewById(R.id.img_clear_postalcode);
		ivClearEmail = (ImageView) rootView.findViewById(R.id.img_clear_email);
		ivClearPhoneNumber = (ImageView) rootView
				.findViewById(R.id.img_clear_alternate_phonenumber);

		// Submit and Cancel
		btnSubmit = (Button) rootView.findViewById(R.id.btn_createaccount_submit);
		btnCancel = (Button) rootView.findViewById(R.id.btn_createaccount_cancel);

		// SetOnClick Listeners
		ivAddPhoneNumber.setOnClickListener(this);
		// These four are picker fields: tapping one opens a spinner or dialog from onClick instead
		// of accepting typed text.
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
		ivClearPhoneNumber.setOnClickListener(this);

		// Close Clear Images
		ivClearMobileNumber.setVisibility(View.GONE);
		ivClearUserName.setVisibility(View.GONE);
		ivClearAddressOne.setVisibility(View.GONE);
		ivClearAddressTwo.setVisibility(View.GONE);
		ivClearTown.setVisibility(View.GONE);
		ivClearCity.setVisibility(View.GONE);
		ivClearVillage.setVisibility(View.GONE);
		ivClearPostalCode.setVisibility(View.GONE);
		ivClearEmail.setVisibility(View.GONE);
		ivClearPhoneNumber.setVisibility(View.GONE);

		rlFailure = (RelativeLayout) rootView.findViewById(R.id.view_failure);
		tvFailureMessage = (TextView) rootView
				.findViewById(R.id.failure_message);
		btnFailureCancel = (Button) rootView
				.findViewById(R.id.btn_failure_cancel);
		// Only the OK button is used on the failure panel.
		btnFailureCancel.setVisibility(View.GONE);
		btnFailureOk = (Button) rootView.findViewById(R.id.btn_failure_ok);
		btnFailureOk.setLeft(10);
		btnFailureOk.setOnClickListener(this);

		llCreateAccount.setVisibility(View.VISIBLE);
		rlFailure.setVisibility(View.GONE);

		// RelativeLayout IDs
		rlAddressOneLay = (RelativeLayout) rootView
				.findViewById(R.id.addressOneLay);
		rlAddressTwoLay = (RelativeLayout) rootView
				.findViewById(R.id.addressTwoLay);
		rlTownLay = (RelativeLayout) rootView.findViewById(R.id.townlay);
		rlVilageLay = (RelativeLayout) rootView.findViewById(R.id.villagelay);
		rlCountryLay = (RelativeLayout) rootView.findViewById(R.id.countrylay);
		rlStateLay = (RelativeLayout) rootView.findViewById(R.id.statelay);
		rlCityLay = (RelativeLayout) rootView.findViewById(R.id.citylay);
		rlPostalCodeLay = (RelativeLayout) rootView
				.findViewById(R.id.postalcodelay);
		rlEmailLay = (RelativeLayout) rootView.findViewById(R.id.emailLay);
		// Both tbAddNumber and tlAlternateNumberLay are found by the id tb_add_phonenumber, so
		// they refer to the same table.
		tlAlternateNumberLay = (TableLayout) rootView
				.findViewById(R.id.tb_add_phonenumber);

	}

	/**
	 * Runs when the type becomes Customer or Admin. It hides and empties the address, country,
	 * state, city, postal code, alternate number and email groups, so hidden values are not copied
	 * into the update. The country and state fields get their placeholders back, the ISO codes are
	 * blanked, extra alternate rows are removed, and both spinners and their GlobalData indexes
	 * return to 0.
	 */
	private void hideCustomerNormalFields() {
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

		// To clear the EditText Values
		etAddressOne.setText("");
		etAddressTwo.setText("");
		etTown.setText("");
		etVillage.setText("");
		etDealerCountryName.setText(getActivity().getResources().getText(
				R.string.select_country));
		etState.setText(getActivity().getResources().getText(
				R.string.select_state));
		etCity.setText("");
		etPostalCode.setText("");
		etAlternatePhoneNumber.setText("");
		etEmailAddresss.setText("");

		mCountry = "";
		mState = "";
		mCountryISOCode = "";
		mStateISOCode = "";
		removeAlternateNumber();
		// mCountry and mState were emptied just above, so both resets below always run.
		if (mCountry.equals("")) {
			spDealerCountryName.setSelection(0);
			mGlobalData.setCountryName(0);
		}
		if (mState.equals("")) {

			spState.setSelection(0);
			mGlobalData.setStateName(0);
		}
	}

	/**
	 * Runs for Dealer and only makes the groups visible again; it does not restore values that
	 * hideCustomerNormalFields cleared.
	 */
	private void showDealerNormalFields() {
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
	}

	private void getCallBack() {

		// Runs when a state is picked in the state dialog's list.
		mStateCallBack = new CountryStateCallBack() {

			public void doStateClick(String mCountryStateId,
					String mCountryStateName, String mCountryStateCode) {
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Activity.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mStateSearchView.getWindowToken(),
						0);
				try {
					// The state is kept as its code in mStateISOCode, which UpdateUserProfile
					// sends; etState shows only the name. Exceptions from these two steps are
					// ignored, and the dialog is dismissed either way.
					mStateISOCode = mCountryStateCode;
					etState.setText(mCountryStateName);
				} catch (Exception e) {
				}

				mStateDialog.dismiss();
			}
		};

		// Runs when a country is picked in the country dialog's list.
		mCallBack = new CountryCallBack() {

			public void doClickCheckBox(String mCountryId,
					String mCountryName, String CountryShortName,
					String mCountryIsoCode, String mCountryCode) {

				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Activity.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);

				mCountryDialog.dismiss();
				isActiveCountryName = false;

				// The country id arrives as text and selects which states to load. Integer.valueOf
				// throws NumberFormatException if the text is not a whole number.
				int mCountryPostion = Integer.valueOf(mCountryId);
				// Picking a country discards any earlier state: the old list is cleared, the new
				// country's states are loaded, and both the state text and mStateISOCode are
				// reset. A state of the previous country therefore can't be sent with the new
				// country.
				stateList.clear();
				etState.setText(getActivity().getResources().getText(
						R.string.select_state));
				stateList = DataBaseHelper.getStates(getActivity(),
						mCountryPostion);

				// UpdateUserProfile sends mCountryISOCode, not the displayed name, as the country.
				mCountryISOCode = mCountryIsoCode;
				mCountryShortName = CountryShortName;
				etDealerCountryName.setText(mCountryName);
				etState.setText(textState);
				mStateISOCode = "";

			}
		};
	}

	/**
	 * Loads the countries from the local database into countryList and binds them to
	 * spCountryName. Position 0 changes nothing. Any other position writes "+code" into
	 * etCountryCode, keeps the bare code in mCountryCode for validation and sending, and stores
	 * the index in GlobalData.
	 */
	private void getCountryName() {
		countryList = new ArrayList<Country>();
		stateList = new ArrayList<State>();
		countryList = DataBaseHelper.getCountrys(getActivity());

		CoutryAdapter loadListAdapter = new CoutryAdapter(getActivity(),
				R.layout.list_item_country, countryList);

		spCountryName.setAdapter(loadListAdapter);
		spCountryName
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						String countryCode = countryList.get(position)
								.getmCountryCode();
						System.out.println("isActiveEdit=" + isActiveEdit);
						
						
						
						isActiveCountryCode = false;
						if (position !=0) {
							// Example: an entry with code "44" at position 3 sets the field to
							// "+44", mCountryCode to "44" and the GlobalData country-code index to
							// 3.
							etCountryCode.setText("+" + countryCode);
							mCountryCode = countryCode;

							mGlobalData.setCountryCode(position);
							// After bindInputData arms isActiveEdit, the first non-zero selection
							// writes the stored mobile number back into etMobilenumber and clears
							// the flag. Later selections leave the typed number alone.
							if (isActiveEdit) {
								System.out.println("sMobileNumber="
										+ sMobileNumber);
								etMobilenumber.setText(sMobileNumber);
								isActiveEdit = false;
							}
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

		// Both picker fields start with their placeholders, which inputValidation treats as
		// nothing chosen.
		etDealerCountryName.setText(getActivity().getResources().getText(
				R.string.select_country));
		etState.setText(getActivity().getResources().getText(
				R.string.select_state));
	}

	/**
	 * Fills spUserType with one State per entry of mUserType, using State only as an index and
	 * name pair. The listener sets etusertype and stores non-zero positions in GlobalData.
	 * "Dealer" makes the address, village, town, city, postal code, state, email and every
	 * alternate row mandatory and shows them. "Customer" or "Admin" restores the optional hints
	 * and hides and clears those fields.
	 */
	private void getUserTypeValues() {
		userTypeList = new ArrayList<State>();
		userTypeDealerList = new ArrayList<State>();
		for (int i = 0; i < mUserType.length; i++) {
			userTypeList.add(new State(i, mUserType[i], ""));
		}

		UserTypeAdapter loadListAdapter = new UserTypeAdapter(getActivity(),
				R.layout.list_item_country, userTypeList);

		spUserType.setAdapter(loadListAdapter);
		spUserType.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				isActiveUserType = false;
				sUsertype = userTypeList.get(position).getmStateName();

				// Position 0 still updates etusertype and sUsertype but leaves the GlobalData
				// index as it was.
				if (position != 0) {
					mGlobalData.setUserType(position);
				}
				etusertype.setText(sUsertype);

				// A name other than Dealer, Customer or Admin changes only the type text and
				// leaves the visible fields and hints as they are.
				if (sUsertype.equals("Dealer")) {
					etAddressOne.setHint(getString(R.string.create_account_edittext_hint_address_mandatory));
					etVillage
							.setHint(getString(R.string.create_account_edittext_hint_village_mandatory));
					etTown.setHint(getString(R.string.create_account_edittext_hint_town_mandatory));
					etCity.setHint(getString(R.string.create_account_edittext_hint_city_mandatory));
					etPostalCode
							.setHint(getString(R.string.create_account_edittext_hint_postal_code_mandatory));
					etState.setHint(getString(R.string.create_account_edittext_hint_state_mandatory));
					etEmailAddresss
							.setHint(getString(R.string.create_account_edittext_hint_emailaddress_mandatory));

					// The hint is set on the alternate field inside each row of tbAddNumber, so
					// rows added earlier are covered too.
					final int childCount = tbAddNumber.getChildCount();
					for (int i = 0; i < childCount; i++) {
						EditText etAlternateMobileNumber = (EditText) tbAddNumber
								.getChildAt(i).findViewById(
										R.id.et_alternate_phonenumber);
						etAlternateMobileNumber
								.setHint(getString(R.string.create_account_edittext_hint_alternate_phonenumber_mandatory));
					}
					showDealerNormalFields();
				} else if (sUsertype.equals("Customer")
						|| sUsertype.equals("Admin")) {

					etAddressOne.setHint(getString(R.string.create_account_edittext_hint_address_1));

					etVillage
							.setHint(getString(R.string.create_account_edittext_hint_village));

					etTown.setHint(getString(R.string.create_account_edittext_hint_town));

					etCity.setHint(getString(R.string.create_account_edittext_hint_city));

					etPostalCode
							.setHint(getString(R.string.create_account_edittext_hint_postal_code));

					etState.setHint(getString(R.string.create_account_edittext_hint_state));

					etEmailAddresss
							.setHint(getString(R.string.create_account_edittext_hint_emailaddress));

					int childCount = tbAddNumber.getChildCount();
					for (int i = childCount - 1; i >= 0; i--) {
						EditText etAlternateMobileNumber = (EditText) tbAddNumber
								.getChildAt(i).findViewById(
										R.id.et_alternate_phonenumber);
						etAlternateMobileNumber
								.setHint(getString(R.string.create_account_edittext_hint_alternate_phonenumber));
					}

					hideCustomerNormalFields();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	/**
	 * Attaches two listeners to each text field. Focus listeners show the clear icon only while
	 * the field has focus and holds text. Text watchers show it whenever the field holds text, and
	 * most of them also strip spaces when the text starts with one.
	 */
	private void getTextFocusListener() {
		etMobilenumber.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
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
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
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
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (etAddressOne.getText().toString().length() > 0) {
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
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (etAddressTwo.getText().toString().length() > 0) {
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
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (etTown.getText().toString().length() > 0) {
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
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (etVillage.getText().toString().length() > 0) {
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
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (etCity.getText().toString().length() > 0) {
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
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (etPostalCode.getText().toString().length() > 0) {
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
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (etEmailAddresss.getText().toString().length() > 0) {
						ivClearEmail.setVisibility(View.VISIBLE);
					} else {
						ivClearEmail.setVisibility(View.GONE);
					}
				} else {
					ivClearEmail.setVisibility(View.GONE);
				}
			}
		});

		etAlternatePhoneNumber
				.setOnFocusChangeListener(new OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							if (etAlternatePhoneNumber.getText().toString()
									.length() > 0) {
								ivClearPhoneNumber.setVisibility(View.VISIBLE);
							} else {
								ivClearPhoneNumber.setVisibility(View.GONE);
							}
						} else {
							ivClearPhoneNumber.setVisibility(View.GONE);
						}
					}
				});

		etEmailAddresss
				.setOnEditorActionListener(new OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// On the keyboard's Done action the email clear icon is hidden. Returning
						// false leaves the action unconsumed, so the default handling still runs.
						if (actionId == EditorInfo.IME_ACTION_DONE) {

							ivClearEmail.setVisibility(View.GONE);
						}
						return false;
					}
				});

		// The mobile number watcher only toggles the clear icon; unlike the fields below, it does
		// not strip spaces.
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
			public void afterTextChanged(Editable editable) {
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
			public void afterTextChanged(Editable editable) {
				// A leading space removes every space in the text, not just the first one: " 12
				// Main" becomes "12Main". The setText call re-enters this watcher, but the new
				// text no longer starts with a space, so it stops after one pass. The cursor is
				// then moved to the end.
				if (etUserName.getText().toString().startsWith(" ")) {
					etUserName.setText(etUserName.getText().toString()
							.replaceAll(" ", ""));
					etUserName.setSelection(etUserName.getText().length());
				}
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
			public void afterTextChanged(Editable editable) {
				// Same space rule as the user name field. Address, town, village, city, postal
				// code and email all follow it.
				if (etAddressOne.getText().toString().startsWith(" ")) {
					etAddressOne.setText(etAddressOne.getText().toString()
							.replaceAll(" ", ""));
					etAddressOne.setSelection(etAddressOne.getText().length());
				}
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
			public void afterTextChanged(Editable editable) {
				if (etAddressTwo.getText().toString().startsWith(" ")) {
					etAddressTwo.setText(etAddressTwo.getText().toString()
							.replaceAll(" ", ""));
					etAddressTwo.setSelection(etAddressTwo.getText().length());
				}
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
			public void afterTextChanged(Editable editable) {
				if (etTown.getText().toString().startsWith(" ")) {
					etTown.setText(etTown.getText().toString()
							.replaceAll(" ", ""));
					etTown.setSelection(etTown.getText().length());
				}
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
			public void afterTextChanged(Editable editable) {
				if (etVillage.getText().toString().startsWith(" ")) {
					etVillage.setText(etVillage.getText().toString()
							.replaceAll(" ", ""));
					etVillage.setSelection(etVillage.getText().length());
				}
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
			public void afterTextChanged(Editable editable) {
				if (etCity.getText().toString().startsWith(" ")) {
					etCity.setText(etCity.getText().toString().replaceAll(" ",
							""));
					etCity.setSelection(etCity.getText().length());
				}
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
			public void afterTextChanged(Editable editable) {
				if (etPostalCode.getText().toString().startsWith(" ")) {
					etPostalCode.setText(etPostalCode.getText().toString()
							.replaceAll(" ", ""));
					etPostalCode.setSelection(etPostalCode.getText().length());
				}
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
			public void afterTextChanged(Editable editable) {
				if (etEmailAddresss.getText().toString().startsWith(" ")) {
					etEmailAddresss.setText(etEmailAddresss.getText()
							.toString().replaceAll(" ", ""));
					etEmailAddresss.setSelection(etEmailAddresss.getText()
							.length());
				}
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
			public void afterTextChanged(Editable editable) {
				// The first alternate field follows the same rule. Rows added later get a watcher
				// that only toggles their own clear icon.
				if (etAlternatePhoneNumber.getText().toString()
						.startsWith(" ")) {
					etAlternatePhoneNumber.setText(etAlternatePhoneNumber
							.getText().toString().replaceAll(" ", ""));
					etAlternatePhoneNumber
							.setSelection(etAlternatePhoneNumber.getText()
									.length());
				}
				if (etAlternatePhoneNumber.getText().length() > 0) {
					ivClearPhoneNumber.setVisibility(View.VISIBLE);
				} else {
					ivClearPhoneNumber.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Getting Profile Values
	 */
	private void getProfileValues() {
		// When online, GetProfileValues fetches the profile and its reply reaches bindInputData
		// through getProfileDetails. When offline, the local tables are read directly.
		isInternetPresent = mConnectionDetector.isConnectingToInternet();

		if (isInternetPresent) {
			new GetProfileValues().execute();
		} else {
			getDatabaseValues();

		}
	}

	/**
	 * Fetching selected Values from Database
	 */
	private void getDatabaseValues() {
		// Reads the profile and alternate numbers stored for the user_id preference. If the
		// profile list comes back empty, bindInputData fills nothing and only hides the clear
		// icons.
		registrationDetailsList = new ArrayList<Register>();
		alternateNumberList = new ArrayList<AlternatePhoneNumber>();

		String mUserId = PreferenceConnector.readString(getActivity(),
				"user_id", "");

		System.out.println("Login UserID===" + mUserId);

		registrationDetailsList = DataBaseHelper.getEditProfileDetails(
				getActivity(), mUserId);
		alternateNumberList = DataBaseHelper.getAlternatePhoneNumber(
				getActivity(), mUserId);

		Log.i("alternateNumberList=", alternateNumberList.size() + "");
		bindInputData();
	}

	/**
	 * Binding Values to the widgets
	 */
	private void bindInputData() {
		// Setting each text fires that field's watcher, which shows its clear icon, so all icons
		// are hidden again at the end. An IndexOutOfBoundsException or NullPointerException stops
		// the filling early, but the icon hiding below still runs.
		try {
			if (registrationDetailsList.size() > 0) {
				sCountryCode = registrationDetailsList.get(0).getmCountryCode();
				sMobileNumber = registrationDetailsList.get(0)
						.getmMobileNumber();
				mUserName = registrationDetailsList.get(0).getmUserName();
				sUserTypeData = registrationDetailsList.get(0)
						.getmUserTypeData();
				sLanguage = registrationDetailsList.get(0).getmLanguage();
				sAddressOne = registrationDetailsList.get(0).getmAddressOne();
				sAddressTwo = registrationDetailsList.get(0).getmAddressTwo();
				sCountry = registrationDetailsList.get(0).getmCountryISOCode();
				sState = registrationDetailsList.get(0).getmStateISOCode();
				sCity = registrationDetailsList.get(0).getmCity();
				sTown = registrationDetailsList.get(0).getmTown();
				sVillage = registrationDetailsList.get(0).getmVillage();
				sPostalCode = registrationDetailsList.get(0).getmPostalCode();
				sEmail = registrationDetailsList.get(0).getmEmail();
				mPassword = registrationDetailsList.get(0).getmPassword();

				etUserName.setText(mUserName);
				etAddressOne.setText(sAddressOne);
				etAddressTwo.setText(sAddressTwo);
				etTown.setText(sTown);
				etVillage.setText(sVillage);
				etCity.setText(sCity);
				etPostalCode.setText(sPostalCode);
				etEmailAddresss.setText(sEmail);
				etMobilenumber.setText(sMobileNumber);

				// Stored type codes become names: "3" is Admin, "2" is Dealer and anything else is
				// Customer. UpdateUserProfile maps the names back to codes before sending.
				switch (sUserTypeData) {
				case "3":
					sUserTypeData = "Admin";
					break;
				case "2":
					sUserTypeData = "Dealer";
					break;
				default:
					sUserTypeData = "Customer";
					break;
				}
				// Arms isActiveEdit so the country-code spinner listener restores sMobileNumber
				// when the stored code is selected below.
				isActiveEdit = true;
				isActiveEditState = true;
				// The loop has no break, so if names repeat, the last match is selected.
				for (int i = 0; i < userTypeList.size(); i++) {
					if (userTypeList.get(i).getmStateName().trim()
							.equals(sUserTypeData)) {
						spUserType.setSelection(i);
					}
				}

				// Admin users can't reopen the type picker. For other users the spinner entries
				// are replaced with mDealerType and the selection is made again, using positions
				// found in userTypeList.
				if (sUserTypeData.equals("Admin")) {
					etusertype.setEnabled(false);
				} else {
					userTypeDealerList = new ArrayList<State>();
					for (int j = 0; j < mDealerType.length; j++) {
						userTypeDealerList
								.add(new State(j, mDealerType[j], ""));
					}

					UserTypeAdapter loadListAdapter = new UserTypeAdapter(
							getActivity(), R.layout.list_item_country,
							userTypeDealerList);

					spUserType.setAdapter(loadListAdapter);
					etusertype.setEnabled(true);

					for (int i = 0; i < userTypeList.size(); i++) {
						if (userTypeList.get(i).getmStateName().trim()
								.equals(sUserTypeData)) {
							spUserType.setSelection(i);
						}
					}
				}

				// The stored mobile country code picks the country spinner entry; with repeated
				// codes the last match wins. A change of selection fires the listener above, which
				// fills etCountryCode.
				for (int i = 0; i < countryList.size(); i++) {
					if (countryList.get(i).getmCountryCode().trim()
							.equals(sCountryCode)) {
						spCountryName.setSelection(i);
					}
				}

				// With no stored country or state code, the placeholders are shown and the codes
				// cleared. For a dealer, inputValidation then reports the country or state as
				// unselected.
				if (sCountry.equals("")) {
					etDealerCountryName.setText(textCountry);
					mCountryISOCode = "";
				}

				if (sState.equals("")) {
					etState.setText(textState);
					mStateISOCode = "";
				}

				// The stored country ISO code is matched in countryList to show its name, set
				// mCountryISOCode and load that country's states. The state code is then looked up
				// in the newly loaded stateList. If no country matches, stateList keeps whatever
				// it held before.
				for (int a = 0; a < countryList.size(); a++) {
					if (countryList.get(a).getmCountryIsoCode().equals(sCountry)) {

						etDealerCountryName.setText(countryList.get(a)
								.getmCountryName());

						mCountryISOCode = countryList.get(a)
								.getmCountryIsoCode();
						int mCountryPostion = Integer.valueOf(countryList.get(
								a).getmCountryId());
						stateList.clear();
						etState.setText(getActivity().getResources().getText(
								R.string.select_state));
						stateList = DataBaseHelper.getStates(getActivity(),
								mCountryPostion);
					}
				}

				Log.i("Staredce=", stateList.size() + "");
				for (int a = 0; a < stateList.size(); a++) {
					if (stateList.get(a).getmStateCode().equals(sState)) {
						etState.setText(stateList.get(a).getmStateName());
						mStateISOCode = stateList.get(a).getmStateCode();
					}
				}

				// Element 0 goes into the fixed first field. Each later number gets a new row
				// built like dynamicAddPhoneNumber's rows and raises mAlternatePhnNoCount, so
				// loaded rows count toward the plus-icon limit. Example: [Z, Y, X] puts Z in the
				// first field, adds rows for Y and X, and leaves the count at 3.
				if (alternateNumberList.size() > 0) {
					for (int i = 0; i < alternateNumberList.size(); i++) {
						System.out.println("OREDER="
								+ alternateNumberList.get(i).getmNumber());
						if (i == 0) {
							etAlternatePhoneNumber
									.setText(alternateNumberList.get(i)
											.getmNumber());
						} else {
							final View itemView = LayoutInflater.from(
									getActivity()).inflate(
									R.layout.view_add_phonenumber, null);
							final EditText etAlternateMobileNumber = (EditText) itemView
									.findViewById(R.id.et_alternate_phonenumber);
							final ImageView ivClearAlternateMobileNumber = (ImageView) itemView
									.findViewById(R.id.img_clear_alternate_phonenumber);
							final ImageView ivRemoveAlternateNumber = (ImageView) itemView
									.findViewById(R.id.img_minusarrow_alternate_phonenumber);
							// Rows accept input only through mCommonMethods.filter and hold at
							// most 12 characters.
							etAlternateMobileNumber
									.setFilters(new InputFilter[] {
											mCommonMethods.filter,
											new InputFilter.LengthFilter(12) });

							ivClearAlternateMobileNumber
									.setVisibility(View.GONE);

							// sUsertype here is whatever spUserType's listener last set.
							if (sUsertype.equals("Dealer")) {
								etAlternateMobileNumber
										.setHint(getString(R.string.create_account_edittext_hint_alternate_phonenumber_mandatory));
							} else {
								etAlternateMobileNumber
										.setHint(getString(R.string.create_account_edittext_hint_alternate_phonenumber));
							}
							etAlternateMobileNumber.setText(alternateNumberList
									.get(i).getmNumber());

							tbAddNumber.addView(itemView);
							mAlternatePhnNoCount++;

							ivRemoveAlternateNumber
									.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											// Removing a row lowers both counters, so the plus
											// icon can add another row up to the limit.
											mAlternatePhnNoCount--;
											mNewAlternatePhnNoCount--;
											TableLayout parent = (TableLayout) itemView
													.getParent();
											parent.removeView(itemView);
										}
									});

							ivClearAlternateMobileNumber
									.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View arg0) {
											etAlternateMobileNumber.setText("");
										}
									});

							etAlternateMobileNumber
									.addTextChangedListener(new TextWatcher() {
										@Override
										public void onTextChanged(
												CharSequence s, int start,
												int before, int count) {
										}

										@Override
										public void beforeTextChanged(
												CharSequence s, int start,
												int count, int after) {
										}

										@Override
										public void afterTextChanged(
												Editable editable) {
											if (etAlternateMobileNumber
													.getText().length() > 0) {
												ivClearAlternateMobileNumber
														.setVisibility(View.VISIBLE);
											} else {
												ivClearAlternateMobileNumber
														.setVisibility(View.GONE);
											}
										}
									});

							etAlternateMobileNumber
									.setOnFocusChangeListener(new OnFocusChangeListener() {

										@Override
										public void onFocusChange(View v,
												boolean hasFocus) {
											if (hasFocus) {
												if (etAlternateMobileNumber
														.getText().toString()
														.length() > 0) {
													ivClearAlternateMobileNumber
															.setVisibility(View.VISIBLE);
												} else {
													ivClearAlternateMobileNumber
															.setVisibility(View.GONE);
												}
											} else {
												ivClearAlternateMobileNumber
														.setVisibility(View.GONE);
											}
										}
									});
						}
					}
				}
			}
		} catch (IndexOutOfBoundsException e) {
		} catch (NullPointerException e) {
			Log.i("NullPointerException", e.getMessage().toString());
		}

		// These icons may have been shown by the watchers while the form was being filled.
		ivClearMobileNumber.setVisibility(View.GONE);
		ivClearUserName.setVisibility(View.GONE);
		ivClearAddressOne.setVisibility(View.GONE);
		ivClearAddressTwo.setVisibility(View.GONE);
		ivClearTown.setVisibility(View.GONE);
		ivClearCity.setVisibility(View.GONE);
		ivClearVillage.setVisibility(View.GONE);
		ivClearPostalCode.setVisibility(View.GONE);
		ivClearEmail.setVisibility(View.GONE);
		ivClearPhoneNumber.setVisibility(View.GONE);

	}

	@Override
	public void onClick(View v) {
		// Dispatches on the id of the tapped view; each id was registered in
		// getWidgetConfiguration.
		switch (v.getId()) {

		case R.id.btn_createaccount_cancel:
			mCommonMethods.keyboardDisable(getActivity(), v);
			// Cancel returns to the home screen by clicking the Dashboard's static home button.
			Dashboard.btnHome.performClick();
			break;

		case R.id.btn_createaccount_submit:
			mCommonMethods.keyboardDisable(getActivity(), v);
			inputValidation();
			break;

		case R.id.btn_failure_ok:
			// Hides the failure panel. Unless the user type was changed, it also removes the extra
			// rows and fills the form again from the last stored profile, which drops the failed
			// edits.
			llCreateAccount.setVisibility(View.VISIBLE);
			rlFailure.setVisibility(View.GONE);
			if (!isUserTypeChanged) {
				clearInputFields();
				bindInputData();
			}

			break;

		case R.id.et_country_code:
			// If getKeyboardState reports the keyboard as shown, the keyboard is hidden and
			// OpenSpinner opens the country spinner after the layout grows back. Otherwise the
			// spinner opens at once and the flag is cleared.
			isActiveCountryCode = true;
			if (mCommonMethods.getKeyboardState(getActivity(), llCreateAccount)) {
				mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),
						0);
				OpenSpinner();
			} else {
				spCountryName.performClick();
				isActiveCountryCode = false;
			}

			break;
		case R.id.et_createaccount_dealer_country:
			// The dealer country and state fields open searchable dialogs instead of spinners.
			isActiveCountryName = true;

			mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			openCountryDialog();
			break;
		case R.id.et_createaccount_state:
			isActiveState = true;
			mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

			openStateDialog();
			break;
		case R.id.et_usertype:
			// isUserTypeChanged stays true for the rest of this fragment's life; nothing shown
			// resets it.
			isUserTypeChanged = true;
			mInputMethodManager.hideSoftInputFromWindow(rootView
					.getWindowToken(), 0);
			// The 100 ms delay gives the keyboard time to start closing before the spinner opens.
			handler.postDelayed(new Runnable() {
				public void run() {
					spUserType.performClick();
					isActiveUserType = false;
				}
			}, 100);
			break;

		case R.id.img_plusarrow_alternate_phonenumber:
			// Example: with the count at 1, a tap raises it to 2 and sets the start index to 1, so
			// dynamicAddPhoneNumber's loop runs once, for index 1. Taps are ignored once the count
			// reaches mLimit.
			if (mAlternatePhnNoCount < mLimit) {
				mAlternatePhnNoCount++;
				mNewAlternatePhnNoCount = mAlternatePhnNoCount - 1;

				mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),
						0);

				dynamicAddPhoneNumber();
			}
			break;

		case R.id.img_clear_mobilenumber:
			// Each clear icon empties its field and hides itself right away instead of waiting for
			// focus to change.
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
		case R.id.img_clear_village:
			etVillage.setText("");
			ivClearVillage.setVisibility(View.GONE);
			break;
		case R.id.img_clear_city:
			etCity.setText("");
			ivClearCity.setVisibility(View.GONE);
			break;
		case R.id.img_clear_postalcode:
			etPostalCode.setText("");
			ivClearPostalCode.setVisibility(View.GONE);
			break;
		case R.id.img_clear_email:
			etEmailAddresss.setText("");
			ivClearEmail.setVisibility(View.GONE);
			break;
		case R.id.img_clear_alternate_phonenumber:
			etAlternatePhoneNumber.setText("");
			ivClearPhoneNumber.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Opens the country selection dialog for the dealer country field
	 */
	private void openCountryDialog() {
		// Builds a new untitled dialog with a transparent background on every tap. getCountryList
		// must run before addFilter so the filter has an adapter to work on.
		llMainLay.clearFocus();

		mCountryDialog = new Dialog(getActivity());
		mCountryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mCountryDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
		mCountryDialog.setContentView(R.layout.dialog_country);
		mCountryDialog.show();

		ImageView ivCloseDialog = (ImageView) mCountryDialog
				.findViewById(R.id.iv_close);
		mSearchView = (AutoCompleteTextView) mCountryDialog
				.findViewById(R.id.tv_heading);
		ivClear = (ImageView) mCountryDialog.findViewById(R.id.iv_txt_close);
		mCountryListView = (ListView) mCountryDialog
				.findViewById(R.id.lv_countrylist);

		getCountryList();
		addFilter();

		ivClear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mSearchView.setText("");
				ivClear.setVisibility(View.GONE);
			}
		});

		ivCloseDialog.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mCountryDialog.dismiss();
			}
		});
	}

	private void addFilter() {

		mSearchView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The search box's clear icon is visible only while the box holds text.
				if (s.length() > 0) {
					ivClear.setVisibility(View.VISIBLE);
				} else {
					ivClear.setVisibility(View.GONE);
				}

				if (mCoutryNameAdapter != null) {
					mCoutryNameAdapter.getFilter().filter(s.toString());
					// When the text grows or keeps its length (count >= before), the adapter is
					// also notified and set again on the list. Deletions rely on the filter alone.
					if (count >= before) {
						mCoutryNameAdapter.notifyDataSetChanged();
						mCountryListView.setAdapter(mCoutryNameAdapter);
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
	 * Builds the country entries for the dialog list from countryList,
	 * skipping the placeholder entry
	 */
	private void getCountryList() {
		// Each entry is a map with the keys CountryId, CountryName, CountryShortName,
		// CountryIsoCode and CountryCode, which the adapter reads. mCallBack goes with it to
		// report the pick.
		countryListArray.clear();
		for (int i = 0; i < countryList.size(); i++) {
			HashMap<String, String> hashMap = new HashMap<String, String>();
			if (!countryList.get(i).getmCountryName().equals(textCountry)) {
				hashMap.put("CountryId", countryList.get(i).getmCountryId()
						+ "");
				hashMap.put("CountryName", countryList.get(i).getmCountryName());
				hashMap.put("CountryShortName", countryList.get(i)
						.getmCountryShortName());
				hashMap.put("CountryIsoCode", countryList.get(i)
						.getmCountryIsoCode());
				hashMap.put("CountryCode", countryList.get(i).getmCountryCode());
				countryListArray.add(hashMap);
			}
		}
		mCoutryNameAdapter = new EditProfileCountryNameAdapter(getActivity(),
				countryListArray, mCountryListView, mCallBack);
		mCountryListView.setAdapter(mCoutryNameAdapter);
	}

	/**
	 * The state dialog reuses the country dialog layout. stateList holds the states loaded when a
	 * country was last chosen or bound; if none were loaded, the list is empty.
	 */
	private void openStateDialog() {

		mStateDialog = new Dialog(getActivity());
		mStateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mStateDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
		mStateDialog.setContentView(R.layout.dialog_country);
		mStateDialog.show();

		ImageView ivCloseDialog = (ImageView) mStateDialog
				.findViewById(R.id.iv_close);
		mStateSearchView = (AutoCompleteTextView) mStateDialog
				.findViewById(R.id.tv_heading);
		ivStateClear = (ImageView) mStateDialog
				.findViewById(R.id.iv_txt_close);
		ivStateClear.setVisibility(View.GONE);
		mStateListView = (ListView) mStateDialog
				.findViewById(R.id.lv_countrylist);
		// This sets the adapter left from the previous opening, or null; getStateList replaces it
		// right after.
		mStateListView.setAdapter(mStateAdapter);

		getStateList();
		addStateFilter();

		ivCloseDialog.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mStateDialog.dismiss();
			}
		});

		ivStateClear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ivStateClear.setVisibility(View.GONE);
				mStateSearchView.setText("");
			}
		});
	}

	private void addStateFilter() {

		mStateSearchView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Same rules as addFilter, applied to mStateAdapter and the state list view.
				if (s.length() > 0) {
					ivStateClear.setVisibility(View.VISIBLE);
				} else {
					ivStateClear.setVisibility(View.GONE);
				}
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
	 * Builds the state entries for the dialog list from stateList,
	 * skipping the placeholder entry
	 */
	private void getStateList() {
		// Each entry is a map with the keys StateId, StateName and StateCode. mStateCallBack
		// reports the pick, which fills etState and mStateISOCode.
		stateListArray.clear();
		for (int i = 0; i < stateList.size(); i++) {
			HashMap<String, String> hashMap = new HashMap<String, String>();
			if (!stateList.get(i).getmStateName().equals(textState)) {
				hashMap.put("StateId", stateList.get(i).getmStateId() + "");
				hashMap.put("StateName", stateList.get(i).getmStateName());
				hashMap.put("StateCode", stateList.get(i).getmStateCode());
				stateListArray.add(hashMap);
			}
		}

		mStateAdapter = new EditProfileStateAdapter(getActivity(),
				stateListArray, mStateListView, mStateCallBack);

		mStateListView.setAdapter(mStateAdapter);
	}

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
	}

	/**
	 * Registers a global layout listener on llCreateAccount. On each layout pass it subtracts the
	 * form height from the root height. The first raised flag, checked in the order country code,
	 * country name, state, user type, opens its spinner and is cleared. Listeners stay registered,
	 * and when every flag is false a layout pass does nothing.
	 */
	public void OpenSpinner() {
		try {
			llCreateAccount.getViewTreeObserver().addOnGlobalLayoutListener(
					new OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {

							// Example: a root of 1920 px and a form of 1100 px give a gap of 820
							// px. At 3 px per dp the threshold is 600 px, so the keyboard counts
							// as open and nothing opens yet.
							float heightDiff = llCreateAccount.getRootView()
									.getHeight()
									- llCreateAccount.getHeight();

							// Open the pending spinner once the keyboard is hidden
							if (heightDiff <= mCommonMethods.dpToPx(
									getActivity(), 200)) {

								if (isActiveCountryCode) {
									spCountryName.performClick();
									isActiveCountryCode = false;
								} else if (isActiveCountryName) {
									spDealerCountryName.performClick();
									isActiveCountryName = false;
								} else if (isActiveState) {
									spState.performClick();
									isActiveState = false;
								} else if (isActiveUserType) {
									spUserType.performClick();
									isActiveUserType = false;
								}
							}
						}
					});
		} catch (NullPointerException e) {
		}

	}

	private void clearFocus() {
		// Also clears isActiveEdit and isActiveEditState, so later spinner changes don't restore
		// the stored mobile number.
		isActiveEdit = false;
		isActiveEditState = false;
		etMobilenumber.clearFocus();
		etUserName.clearFocus();
		etAddressOne.clearFocus();
		etAddressTwo.clearFocus();
		etTown.clearFocus();
		etVillage.clearFocus();
		etCity.clearFocus();
		etPostalCode.clearFocus();
		etEmailAddresss.clearFocus();
	}

	/**
	 * Validate Input Fields
	 */
	private void inputValidation() {

		// Dealer branch: every field is mandatory. An all-empty form gets one general warning;
		// otherwise the first failing check in the order below shows its warning and stops. The
		// format checks for phone number, username length, extra rows, duplicates and email run
		// only after every field is filled. Non-dealers take the else branch, where fewer fields
		// are required.
		if (sUsertype.equals("Dealer")) {
			// All fields empty
			if (etUserName.getText().toString().trim().length() == 0
					&& etusertype.getText().toString().trim().equals("Select one")
					&& etCountryCode.getText().toString().trim().length() == 0
					&& etMobilenumber.getText().toString().trim().length() == 0
					&& etAddressOne.getText().toString().trim().length() == 0
					&& etTown.getText().toString().trim().length() == 0
					&& etVillage.getText().toString().trim().length() == 0
					&& etDealerCountryName
							.getText()
							.toString()
							.trim()
							.equals(getActivity().getResources().getText(
									R.string.select_country))
					&& etState
							.getText()
							.toString()
							.trim()
							.equals(getActivity().getResources().getText(
									R.string.select_state))
					&& etCity.getText().toString().trim().length() == 0
					&& etPostalCode.getText().toString().trim().length() == 0
					&& etAlternatePhoneNumber.getText().toString().trim()
							.length() == 0
					&& etEmailAddresss.getText().toString().trim().length() == 0) {
				AlertDialogView mAlertDialogView = new AlertDialogView(
						getActivity(), getString(R.string.warning),
						getString(R.string.warning_mandatory));
				mAlertDialogView.show();
			} else if (etCountryCode.getText().toString().trim().length() == 0) {
				AlertDialogView mAlertDialogView = null;
				mAlertDialogView = new AlertDialogView(getActivity(),
						getString(R.string.warning),
						getString(R.string.create_account_warning_selectcountry_code));
				mAlertDialogView.show();
			} else if (etMobilenumber.getText().toString().trim().length() == 0) {
				AlertDialogView mAlertDialogView = null;
				mAlertDialogView = new AlertDialogView(getActivity(),
						getString(R.string.warning),
						getString(R.string.create_account_warning_entermobilenumber));
				mAlertDialogView.show();
			} else if (etUserName.getText().toString().trim().length() == 0) {
				AlertDialogView mAlertDialogView = null;
				mAlertDialogView = new AlertDialogView(getActivity(),
						getString(R.string.warning),
						getString(R.string.create_account_warning_enterusername));
				mAlertDialogView.show();
			} else if (etusertype.getText().toString().trim().equals("Select one")) {
				// The type is compared with the literal "Select one", so the check depends on that
				// exact placeholder text.
				AlertDialogView mAlertDialogView = null;
				mAlertDialogView = new AlertDialogView(getActivity(),
						getString(R.string.warning),
						getString(R.string.create_account_warning_selectusertype));
				mAlertDialogView.show();
			} else if (etAddressOne.getText().toString().trim().length() == 0) {
				AlertDialogView mAlertDialogView = null;
				mAlertDialogView = new AlertDialogView(getActivity(),
						getString(R.string.warning),
						getString(R.string.create_account_warning_enteraddress));
				mAlertDialogView.show();
			} else if (etTown.getText().toString().trim().length() == 0) {
				AlertDialogView mAlertDialogView = null;
				mAlertDialogView = new AlertDialogView(getActivity(),
						getString(R.string.warning),
						getString(R.string.create_account_warning_entertown));
				mAlertDialogView.show();
			} else if (etVillage.getText().toString().trim().length() == 0) {
				AlertDialogView mAlertDialogView = null;
				mAlertDialogView = new AlertDialogView(getActivity(),
						getString(R.string.warning),
						getString(R.string.create_account_warning_entervillage));
				mAlertDialogView.show();
			} else if (etDealerCountryName
					.getText()
					.toString()
					.trim()
					.equals(getActivity().getResources().getText(
							R.string.select_country))) {
				AlertDialogView mAlertDialogView = null;
				mAlertDialogView = new AlertDialogView(getActivity(),
						getString(R.string.warning),
						getString(R.string.create_account_warning_selectcountry));
				mAlertDialogView.show();
			} else if (etState
					.getText()
					.toString()
					.trim()
					.equals(getActivity().getResources().getText(
							R.string.select_state))) {
				AlertDialogView mAlertDialogView = null;
				mAlertDialogView = new AlertDialogView(getActivity(),
						getString(R.string.warning),
						getString(R.string.create_account_warning_enterstate));
				mAlertDialogView.show();
			} else if (etCity.getText().toString().trim().length() == 0) {
				AlertDialogView mAlertDialogView = null;
				mAlertDialogView = new AlertDialogView(getActivity(),
						getString(R.string.warning),
						getString(R.string.create_account_warning_entercity));
				mAlertDialogView.show();
			} else if (etPostalCode.getText().toString().trim().length() == 0) {
				AlertDialogView mAlertDialogView = null;
				mAlertDialogView = new AlertDialogView(getActivity(),
						getString(R.string.warning),
						getString(R.string.create_account_warning_enterpostalcode));
				mAlertDialogView.show();
			} else if (etAlternatePhoneNumber.getText().toString().trim()
					.length() == 0) {
				AlertDialogView mAlertDialogView = null;
				mAlertDialogView = new AlertDialogView(getActivity(),
						getString(R.string.warning),
						getString(R.string.create_account_warning_enter_alternatenumber));
				mAlertDialogView.show();
			} else if (etEmailAddresss.getText().toString().trim().length() == 0) {
				AlertDialogView mAlertDialogView = null;
				mAlertDialogView = new AlertDialogView(getActivity(),
						getString(R.string.warning),
						getString(R.string.create_account_warning_enteremail));
				mAlertDialogView.show();
			} else if (!mCommonMethods.validateUsing_libphonenumber(
					mCountryCode, etMobilenumber.getText().toString().trim())) {
				// validateUsing_libphonenumber checks the number against mCountryCode, which only
				// the country spinner listener sets.
				AlertDialogView mAlertDialogView = null;
				mAlertDialogView = new AlertDialogView(getActivity(),
						getString(R.string.warning),
						getString(R.string.create_account_warning_invalidNumber));
				mAlertDialogView.show();
			} else if (etUserName.getText().toString().trim().length() < 4) {
				// The username must have at least 4 characters after trimming.
				AlertDialogView mAlertDialogView = null;
				mAlertDialogView = new AlertDialogView(getActivity(),
						getString(R.string.warning),
						getString(R.string.create_account_warning_usernamelength));
				mAlertDialogView.show();
			} else if (hasInvalidAlternateDealerNumber()) {
				// Any extra row that is empty or fails checkValidMobileNumber blocks a dealer's
				// update.
				AlertDialogView mAlertDialogView = null;
				mAlertDialogView = new AlertDialogView(getActivity(),
						getString(R.string.warning),
						getString(R.string.create_account_warning_alternate));
				mAlertDialogView.show();
			} else if (getDuplicate() > 0) {
				// getDuplicate counts repeats between the mobile number and the alternate numbers;
				// any count above 0 blocks saving.
				AlertDialogView mAlertDialogView = null;
				mAlertDialogView = new AlertDialogView(getActivity(),
						getString(R.string.warning),
						getString(R.string.create_account_warning_duplicate));
				mAlertDialogView.show();
			} else if (!mCommonMethods.emailValidator(etEmailAddresss.getText()
					.toString().trim())) {
				AlertDialogView mAlertDialogView = null;
				mAlertDialogView = new AlertDialogView(getActivity(),
						getString(R.string.warning),
						getString(R.string.create_account_warning_entervalidemail));
				mAlertDialogView.show();
			} else {

				// All checks passed, so the form values are copied into the m* fields that
				// UpdateUserProfile reads. The country and state texts go into mCountry and
				// mState, but the request sends mCountryISOCode and mStateISOCode.
				mMobileNumber = etMobilenumber.getText().toString().trim();
				mUserName = etUserName.getText().toString().trim();
				mUserTypeData = sUsertype;
				// Language starts as "1"; UpdateUserProfile replaces it with the stored
				// language_code if there is one.
				mLanguage = "1";
				mAddressOne = etAddressOne.getText().toString().trim();
				mAddressTwo = etAddressTwo.getText().toString().trim();
				mCountry = etDealerCountryName.getText().toString().trim();
				mState = etState.getText().toString().trim();
				mCity = etCity.getText().toString().trim();
				mTown = etTown.getText().toString().trim();
				mVillage = etVillage.getText().toString().trim();
				mPostalCode = etPostalCode.getText().toString().trim();
				mEmail = etEmailAddresss.getText().toString().trim();

				// The network is checked again here because it may have dropped since the profile
				// was loaded.
				isInternetPresent = mConnectionDetector
						.isConnectingToInternet();
				if (isInternetPresent) {
					StartApplication mStartApplication = new StartApplication();
					String mobileNumberKey = PreferenceConnector
							.readString(getActivity(),
									"mobileNumber", "");
					// If the mobile number matches the stored one, the update is sent at once.
					// Otherwise the user's device list from the local database is parsed first.
					// Every outcome, including a non-200 code or a JSONException, still starts
					// UpdateUserProfile.
					if (mobileNumberKey.equals(etMobilenumber.getText()
							.toString())) {
						new UpdateUserProfile().execute();
					} else {
						String mUserId = PreferenceConnector.readString(
								getActivity(), "user_id", "0");
						String result = DataBaseHelper.getMyDevices(
								getActivity(), mUserId);

						try {
							JSONObject jsonObject = new JSONObject(result);
							int successCode = jsonObject
									.getInt(mStartApplication.code);
							if (successCode == 200) {
								String mMobileNumber = etMobilenumber.getText()
										.toString();
								String data = jsonObject
										.getString(mStartApplication.data);
								JSONArray myJsonArray = new JSONArray(data);
								for (int i = 0; i < myJsonArray.length(); i++) {
									String qrCode = myJsonArray.getJSONObject(
											i).getString(
											mStartApplication.QRCode);
									String simNumber = myJsonArray
											.getJSONObject(i).getString(
													mStartApplication.simNumber);
									String mMobileCountryCode = myJsonArray
											.getJSONObject(i)
											.getString(
													mStartApplication.countryCode);
								}
								new UpdateUserProfile().execute();

							} else {
								new UpdateUserProfile().execute();
							}
						} catch (JSONException e) {
							new UpdateUserProfile().execute();
						}
					}

				} else {
					AlertDialogView mAlertDialogView = null;
					mAlertDialogView = new AlertDialogView(getActivity(),
							getString(R.string.warning),
							getString(R.string.networkConnectionError));
					mAlertDialogView.show();
				}
			}
		} else {

			// All mandatory fields empty
			if (etCountryCode.getText().toString().trim().length() == 0
					&& etUserName.getText().toString().trim().length() == 0
					&& etusertype.getText().toString().trim().equals("Select one")
					&& etMobilenumber.getText().toString().trim().length() == 0) {
				// In the non-dealer branch the general warning appears only when all four
				// mandatory fields are empty: country code, user name, type and mobile number.
				AlertDialogView mAlertDialogView = new AlertDialogView(
						getActivity(), getString(R.string.warning),
						getString(R.string.warning_mandatory));
				mAlertDialogView.show();
			} else if (etCountryCode.getText().toString().trim().length() == 0) {
				// From here, checks run in order and stop at the first failure: missing country
				// code, mobile number, user name or type, then number format and username length.
				AlertDialogView mAlertDialogView = null;
				mAlertDialogView = new AlertDialogView(getActivity(),
						getString(R.string.warning),
						getString(R.string.create_account_warning_selectcountry_code));
				mAlertDialogView.show();
			} else if (etMobilenumber.getText().toString().trim().length() == 0) {
				AlertDialogView mAlertDialogView = null;
				mAlertDialogView = new AlertDialogView(getActivity(),
						getString(R.string.warning),
						getString(R.string.create_account_warning_entermobilenumber));
				mAlertDialogView.show();
			} else if (etUserName.getText().toString().trim().length() == 0) {
				AlertDialogView mAlertDialogView = null;
				mAlertDialogView = new AlertDialogView(getActivity(),
						getString(R.string.warning),
						getString(R.string.create_account_warning_enterusername));
				mAlertDialogView.show();
			} else if (etusertype.getText().toString().trim().equals("Select one")) {
				AlertDialogView mAlertDialogView = null;
				mAlertDialogView = new AlertDialogView(getActivity(),
						getString(R.string.warning),
						getString(R.string.create_account_warning_selectusertype));
				mAlertDialogView.show();
			} else if (!mCommonMethods.validateUsing_libphonenumber(
					mCountryCode, etMobilenumber.getText().toString().trim())) {
				AlertDialogView mAlertDialogView = null;
				mAlertDialogView = new AlertDialogView(getActivity(),
						getString(R.string.warning),
						getString(R.string.create_account_warning_invalidNumber));
				mAlertDialogView.show();
			} else if (etUserName.getText().toString().trim().length() < 4) {
				AlertDialogView mAlertDialogView = null;
				mAlertDialogView = new AlertDialogView(getActivity(),
						getString(R.string.warning),
						getString(R.string.create_account_warning_usernamelength));
				mAlertDialogView.show();
			} else if (!getSingleAlternate()) {
				// The first alternate field is optional, but if filled it must pass
				// checkValidMobileNumber.
				AlertDialogView mAlertDialogView = null;
				mAlertDialogView = new AlertDialogView(getActivity(),
						getString(R.string.warning),
						getString(R.string.create_account_warning_alternate));
				mAlertDialogView.show();
			} else if (etAlternatePhoneNumber.getText().toString().trim()
					.length() > 0 && getDuplicate() > 0) {
				// Duplicates are checked only when the first alternate field holds a number.
				AlertDialogView mAlertDialogView = null;
				mAlertDialogView = new AlertDialogView(getActivity(),
						getString(R.string.warning),
						getString(R.string.create_account_warning_duplicate));
				mAlertDialogView.show();
			} else if (etAlternatePhoneNumber.getText().toString().trim()
					.length() != 0
					&& hasInvalidAlternateCustomerNumber()) {
				// Extra rows are checked only when the first alternate field is filled. Then an
				// invalid or empty row, or a repeated number, shows its warning.
				if (tbAddNumber.getChildCount() > 0
						&& hasInvalidAlternateCustomerNumber()) {
					AlertDialogView mAlertDialogView = null;
					mAlertDialogView = new AlertDialogView(getActivity(),
							getString(R.string.warning),
							getString(R.string.create_account_warning_alternate));
					mAlertDialogView.show();
				} else if (tbAddNumber.getChildCount() > 0 && getDuplicate() > 0) {
					AlertDialogView mAlertDialogView = null;
					mAlertDialogView = new AlertDialogView(getActivity(),
							getString(R.string.warning),
							getString(R.string.create_account_warning_duplicate));
					mAlertDialogView.show();
				}
			} else if (etEmailAddresss.getText().toString().length() != 0
					&& !mCommonMethods.emailValidator(etEmailAddresss.getText()
							.toString().trim())) {
				// Email is optional for non-dealers and is checked for format only when filled.
				AlertDialogView mAlertDialogView = null;
				mAlertDialogView = new AlertDialogView(getActivity(),
						getString(R.string.warning),
						getString(R.string.create_account_warning_entervalidemail));
				mAlertDialogView.show();
			} else {

				// Same copy and send steps as the dealer branch.
				mMobileNumber = etMobilenumber.getText().toString().trim();
				mUserName = etUserName.getText().toString().trim();
				mUserTypeData = sUsertype;
				mLanguage = "1";
				mAddressOne = etAddressOne.getText().toString().trim();
				mAddressTwo = etAddressTwo.getText().toString().trim();
				mCountry = etDealerCountryName.getText().toString().trim();
				mState = etState.getText().toString().trim();
				mCity = etCity.getText().toString().trim();
				mTown = etTown.getText().toString().trim();
				mVillage = etVillage.getText().toString().trim();
				mPostalCode = etPostalCode.getText().toString().trim();
				mEmail = etEmailAddresss.getText().toString().trim();

				isInternetPresent = mConnectionDetector
						.isConnectingToInternet();

				if (isInternetPresent) {
					StartApplication mStartApplication = new StartApplication();
					String mobileNmberKey = PreferenceConnector.readString(getActivity(),
							"mobileNumber", "");
					if (mobileNmberKey.equals(etMobilenumber.getText()
							.toString())) {
						new UpdateUserProfile().execute();
					} else {
						String mUserId = PreferenceConnector.readString(
								getActivity(), "user_id", "0");
						String result = DataBaseHelper.getMyDevices(
								getActivity(), mUserId);

						try {
							JSONObject jsonObject = new JSONObject(result);
							int successCode = jsonObject
									.getInt(mStartApplication.code);
							if (successCode == 200) {
								String mMobileNumber = etMobilenumber.getText()
										.toString();
								String data = jsonObject
										.getString(mStartApplication.data);
								JSONArray myJsonArray = new JSONArray(data);
								for (int i = 0; i < myJsonArray.length(); i++) {
									String qrCode = myJsonArray.getJSONObject(
											i).getString(
											mStartApplication.QRCode);
									String simNumber = myJsonArray
											.getJSONObject(i).getString(
													mStartApplication.simNumber);
									String mMobileCountryCode = myJsonArray
											.getJSONObject(i)
											.getString(
													mStartApplication.countryCode);
								}
								new UpdateUserProfile().execute();

							} else {
								new UpdateUserProfile().execute();
							}
						} catch (JSONException e) {
							new UpdateUserProfile().execute();
						}
					}
				} else {
					AlertDialogView mAlertDialogView = null;
					mAlertDialogView = new AlertDialogView(getActivity(),
							getString(R.string.warning),
							getString(R.string.networkConnectionError));
					mAlertDialogView.show();
				}

			}
		}

	}

	/**
	 * Returns true when any row in tbAddNumber is empty or fails checkValidMobileNumber. Each row
	 * adds "true" or "false" to a list (an empty row adds "false"), and the list's text is
	 * searched for "false". Example: a valid row and an empty row give [true, false], so the
	 * result is true.
	 */
	private boolean hasInvalidAlternateCustomerNumber() {
		ArrayList<String> mRemoveSimilarNumber = new ArrayList<String>();
		int childCount = tbAddNumber.getChildCount();
		for (int i = 0; i < childCount; i++) {
			EditText etAlternateMobileNumber = (EditText) tbAddNumber
					.getChildAt(i).findViewById(R.id.et_alternate_phonenumber);
			if (!etAlternateMobileNumber.getText().toString().trim().equals("")) {
				mRemoveSimilarNumber
						.add(""
								+ mCommonMethods
										.checkValidMobileNumber(etAlternateMobileNumber
												.getText().toString().trim()));
			} else {
				mRemoveSimilarNumber.add("false");
			}
		}

		return mRemoveSimilarNumber.toString().contains("false");
	}

	/**
	 * Same rule as hasInvalidAlternateCustomerNumber: true means some extra row is empty or
	 * invalid, and the dealer branch rejects the form on true.
	 */
	private boolean hasInvalidAlternateDealerNumber() {

		ArrayList<String> mRemoveSimilarNumber = new ArrayList<String>();
		int childCount = tbAddNumber.getChildCount();
		for (int i = 0; i < childCount; i++) {
			EditText etAlternateMobileNumber = (EditText) tbAddNumber
					.getChildAt(i).findViewById(R.id.et_alternate_phonenumber);
			if (!etAlternateMobileNumber.getText().toString().trim().equals("")) {
				mRemoveSimilarNumber
						.add(""
								+ mCommonMethods
										.checkValidMobileNumber(etAlternateMobileNumber
												.getText().toString().trim()));
			} else {
				mRemoveSimilarNumber.add("false");
			}
		}

		return mRemoveSimilarNumber.toString().contains("false");
	}

	/**
	 * Returns true when the first alternate field is empty or passes checkValidMobileNumber.
	 */
	private boolean getSingleAlternate() {
		boolean isValid = true;
		if (etAlternatePhoneNumber.getText().toString().trim().length() > 0) {
			isValid = mCommonMethods
					.checkValidMobileNumber(etAlternatePhoneNumber.getText()
							.toString().trim());
		}

		return isValid;
	}

	/**
	 * Adds two counts. The first is how often the main mobile number appears among the first field
	 * and all rows. The second is, for each non-empty row, how often its number appears in the
	 * other non-empty rows. Example: mobile "111", first field empty, rows "333" and "333" give 0
	 * + 1 + 1 = 2. The mobile number is compared untrimmed, while list entries are trimmed.
	 */
	private int getDuplicate() {
		int count = 0;
		ArrayList<String> mRemoveSimilarNumber = getAllNumberList();
		count = Collections.frequency(mRemoveSimilarNumber,
				etMobilenumber.getText().toString());
		final int childCount = tbAddNumber.getChildCount();
		for (int i = 0; i < childCount; i++) {
			EditText etAlternateMobileNumber = (EditText) tbAddNumber
					.getChildAt(i).findViewById(R.id.et_alternate_phonenumber);

			if (etAlternateMobileNumber.getText().toString().trim().length() > 0) {
				count += Collections.frequency(getNumberList(i),
						etAlternateMobileNumber.getText().toString());
			}
		}

		return count;
	}

	/**
	 * Returns the trimmed numbers of all non-empty rows except the one at index viewId, so a row
	 * is never counted as a duplicate of itself.
	 */
	private ArrayList<String> getNumberList(int viewId) {
		ArrayList<String> mList = new ArrayList<String>();

		int childCount = tbAddNumber.getChildCount();
		for (int i = 0; i < childCount; i++) {
			EditText etAlternateMobileNumber = (EditText) tbAddNumber
					.getChildAt(i).findViewById(R.id.et_alternate_phonenumber);
			if (etAlternateMobileNumber.getText().toString().trim().length() > 0) {
				if (viewId != i) {
					mList.add(etAlternateMobileNumber.getText().toString()
							.trim());
				}

			}
		}
		return mList;
	}

	// All alternate numbers entered in the form
	private ArrayList<String> getAllNumberList() {
		// Unlike getNumberList, this adds rows even when they are empty, while the first field is
		// added only when filled.
		ArrayList<String> mCompleteNumberList = new ArrayList<String>();

		if (etAlternatePhoneNumber.getText().toString().trim().length() > 0) {
			mCompleteNumberList.add(etAlternatePhoneNumber.getText().toString()
					.trim());
		}
		int childCount = tbAddNumber.getChildCount();
		for (int i = 0; i < childCount; i++) {
			EditText etAlternateMobileNumber = (EditText) tbAddNumber
					.getChildAt(i).findViewById(R.id.et_alternate_phonenumber);
			mCompleteNumberList.add(etAlternateMobileNumber.getText()
					.toString().trim());
		}
		return mCompleteNumberList;
	}

	/**
	 * Clearing Previous Values
	 */
	private void clearInputFields() {
		// Resets the row counters to their start values, removes the extra rows and drops focus.
		// Called before filling the form again so that bindInputData starts from a single row.
		mAlternatePhnNoCount = 1;
		mNewAlternatePhnNoCount = 0;
		removeAlternateNumber();
		clearFocus();
	}

	/**
	 * To clear Alternate Number Values
	 */
	private boolean removeAlternateNumber() {

		// Walks backward so that removing a row doesn't shift the indexes still to visit. The row
		// at index 0 is kept and only its alternate field is emptied. The method always returns
		// false.
		int childCount = tbAddNumber.getChildCount();
		for (int i = childCount - 1; i >= 0; i--) {

			if (i == 0) {
				EditText etAlternatePhoneNumber = (EditText) tbAddNumber
						.getChildAt(i).findViewById(R.id.et_alternate_phonenumber);
				etAlternatePhoneNumber.setText("");
			} else {
				tbAddNumber.removeViewAt(i);
			}
		}
		return false;
	}

	/**
	 * To Dynamically add the Alternate Number Values
	 */
	private void dynamicAddPhoneNumber() {
		// Inflates one row for each index from mNewAlternatePhnNoCount up to mAlternatePhnNoCount.
		// The plus-icon handler sets these one apart, so each tap adds one row. For a dealer,
		// index 0 gets the mandatory hint and later indexes the optional one.
		for (int i = mNewAlternatePhnNoCount; i < mAlternatePhnNoCount; i++) {

			final View vi = LayoutInflater.from(getActivity()).inflate(
					R.layout.view_add_phonenumber, null);

			final EditText etAlternateMobileNumber = (EditText) vi
					.findViewById(R.id.et_alternate_phonenumber);
			final ImageView ivClearAlternateMobileNumber = (ImageView) vi
					.findViewById(R.id.img_clear_alternate_phonenumber);
			final ImageView ivRemoveAlternateNumber = (ImageView) vi
					.findViewById(R.id.img_minusarrow_alternate_phonenumber);

			etAlternateMobileNumber.setFilters(new InputFilter[] {
					mCommonMethods.filter, new InputFilter.LengthFilter(12) });

			ivClearAlternateMobileNumber.setVisibility(View.GONE);

			if (sUsertype.equals("Dealer")) {
				if (i == 0) {
					etAlternateMobileNumber
							.setHint(getString(R.string.create_account_edittext_hint_alternate_phonenumber_mandatory));
				} else {
					etAlternateMobileNumber
							.setHint(getString(R.string.create_account_edittext_hint_alternate_phonenumber));
				}
			} else {
				etAlternateMobileNumber
						.setHint(getString(R.string.create_account_edittext_hint_alternate_phonenumber));
			}

			// The row is added to the table before its listeners are set; the remove listener
			// finds the table through the row's parent.
			tbAddNumber.addView(vi);

			// Remove Alternate Number
			ivRemoveAlternateNumber.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Removing the row lowers both counters so the limit check in onClick counts
					// only the rows that remain.
					mAlternatePhnNoCount--;
					mNewAlternatePhnNoCount--;
					TableLayout parent = (TableLayout) vi.getParent();
					parent.removeView(vi);

				}
			});

			ivClearAlternateMobileNumber
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							etAlternateMobileNumber.setText("");
						}
					});

			etAlternateMobileNumber.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable editable) {
					if (etAlternateMobileNumber.getText().length() > 0) {
						ivClearAlternateMobileNumber
								.setVisibility(View.VISIBLE);
					} else {
						ivClearAlternateMobileNumber.setVisibility(View.GONE);
					}
				}
			});

			etAlternateMobileNumber
					.setOnFocusChangeListener(new OnFocusChangeListener() {

						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							if (hasFocus) {
								if (etAlternateMobileNumber.getText()
										.toString().length() > 0) {
									ivClearAlternateMobileNumber
											.setVisibility(View.VISIBLE);
								} else {
									ivClearAlternateMobileNumber
											.setVisibility(View.GONE);
								}
							} else {
								ivClearAlternateMobileNumber
										.setVisibility(View.GONE);
							}
						}
					});
		}
	}

	/**
	 * Collects the trimmed numbers of all non-empty rows, from last to first. Example: rows A,
	 * empty, C give [C, A]. This list is sent as the alternate numbers.
	 */
	private ArrayList<String> getAlternateNumber() {
		ArrayList<String> mAlternateNumber = new ArrayList<String>();
		int childCount = tbAddNumber.getChildCount();
		for (int i = childCount - 1; i >= 0; i--) {
			EditText etAlternateMobileNumber = (EditText) tbAddNumber
					.getChildAt(i).findViewById(R.id.et_alternate_phonenumber);
			if (!etAlternateMobileNumber.getText().toString().trim()
					.equals("")) {
				mAlternateNumber.add(etAlternateMobileNumber.getText()
						.toString().trim());
			}
		}

		return mAlternateNumber;
	}

	/**
	 * Closes the progress dialog and parses the reply with the method chosen by API_TYPE, which
	 * the most recently started task set.
	 */
	@Override
	public void callbackReturn(String response) {
		mDialog.dismiss();
		switch (API_TYPE) {

		case API_GET_PROFILE_DETAILS:
			getProfileDetails(response);
			break;
		case API_UPDATE_PROFILE_DETAILS:
			getUpdateDetails(response);
			break;

		}
	}

	/**
	 * Fetching Response from AsyntTask Class of getting Profile Values
	 * 
	 * @param response
	 */
	private void getProfileDetails(String response) {
		// mDialog was already dismissed in callbackReturn before this runs.
		mDialog.dismiss();
		StartApplication mStartApplication = new StartApplication();
		registrationDetailsList = new ArrayList<Register>();
		alternateNumberList = new ArrayList<AlternatePhoneNumber>();

		String mobileCountryCode, altMobileNumber;
		String mobileNumber;
		String userId, password, userType, language, macAddress, deviceToken, addressOne, addressTwo, village, town, city, state, country, postalCode, email, altPhoneNum;

		// The reply is nested JSON: code and message at the top, then data holding regDetails, a
		// JSON string parsed again. Keys are StartApplication's string fields. A missing key or
		// malformed text raises JSONException, whose message is shown as a warning.
		try {
			JSONObject jsonObject = new JSONObject(response);

			int statusCode = jsonObject.getInt(mStartApplication.code);
			String message = jsonObject.getString(mStartApplication.message);

			if (statusCode == 200) {
				String data = jsonObject.getString(mStartApplication.data);
				JSONObject jsonObject1 = new JSONObject(data);
				String regDetails = jsonObject1
						.getString(mStartApplication.regDetails);

				JSONObject jsonObject2 = new JSONObject(regDetails);

				userId = jsonObject2.getString(mStartApplication.userId);
				mUserName = jsonObject2.getString(mStartApplication.userName);
				mobileCountryCode = jsonObject2
						.getString(mStartApplication.mobileCountryCode);
				mobileNumber = jsonObject2
						.getString(mStartApplication.mobileNumber);
				userType = jsonObject2.getString(mStartApplication.userType);
				language = jsonObject2.getString(mStartApplication.language);
				macAddress = jsonObject2.getString(mStartApplication.macAddress);
				deviceToken = jsonObject2
						.getString(mStartApplication.deviceToken);
				addressOne = jsonObject2.getString(mStartApplication.addressOne);
				addressTwo = jsonObject2.getString(mStartApplication.addressTwo);
				village = jsonObject2.getString(mStartApplication.village);
				town = jsonObject2.getString(mStartApplication.town);
				city = jsonObject2.getString(mStartApplication.city);
				state = jsonObject2.getString(mStartApplication.state);
				country = jsonObject2.getString(mStartApplication.country);
				postalCode = jsonObject2.getString(mStartApplication.postalCode);
				password = jsonObject2.getString(mStartApplication.password);
				email = jsonObject2.getString(mStartApplication.email);
				altPhoneNum = jsonObject2
						.getString(mStartApplication.altPhoneNum);

				JSONArray altPhoneNumberjArray = new JSONArray(altPhoneNum);

				// The reply updates the user_id, user_type and mobileNumber preferences. user_type
				// goes through Integer.valueOf, so it must be a whole number in text form such as
				// "2".
				PreferenceConnector.writeString(getActivity()
						.getApplicationContext(), "user_id",
						userId);
				PreferenceConnector.writeInteger(getActivity(),
						"user_type",
						Integer.valueOf(userType));
				PreferenceConnector.writeString(getActivity(),
						"mobileNumber", mobileNumber);

				// The stored profile is rebuilt from the reply so bindInputData can read it from
				// element 0.
				registrationDetailsList.add(new Register(mobileCountryCode,
						mobileNumber, mUserName, userType, language,
						addressOne, addressTwo, town, village, country, state,
						city, postalCode, email, password));

				// The reply's alternate numbers are added in reverse order: [X, Y, Z] becomes [Z,
				// Y, X]. bindInputData then puts Z in the first field and Y and X in extra rows.
				for (int i = altPhoneNumberjArray.length() - 1; i >= 0; i--) {
					altMobileNumber = altPhoneNumberjArray.getJSONObject(i)
							.getString(mStartApplication.mobileNumber);
					alternateNumberList.add(new AlternatePhoneNumber(
							altMobileNumber));
				}

				// Edit Alternate Number
				mPhoneNumberList = new ArrayList<String>();
				// Phone ids of type USER_PHONENUMBER for this user are read so that existing rows
				// are updated rather than added again.
				String mType = "USER_PHONENUMBER";
				mPhoneNumberList = DataBaseHelper.getPhoneNumberId(
						getActivity(), userId, mType);

				if (mPhoneNumberList.size() > 0) {
					for (int i = 0; i < altPhoneNumberjArray.length(); i++) {
						altMobileNumber = altPhoneNumberjArray.getJSONObject(i)
								.getString(mStartApplication.mobileNumber);
						// Pairs the i-th number in the reply with the i-th stored id, by position.
						// Numbers beyond the stored ids are added to the table as new rows.
						if (i >= mPhoneNumberList.size()) {
							DataBaseHelper.addAlternatePhoneNumber(getActivity(),
									userId, mUserName, altMobileNumber);
							continue;
						}
						String phoneNumberId = mPhoneNumberList.get(i);

						// Update alternate number in the phone number table
						boolean addData = DataBaseHelper.updateAlternatePhoneNumber(
								getActivity(), userId, mUserName,
								altMobileNumber, phoneNumberId);
					}
				} else {
					// With no stored ids, every number in the reply is inserted as a new row.
					for (int i = 0; i < altPhoneNumberjArray.length(); i++) {
						altMobileNumber = altPhoneNumberjArray.getJSONObject(i)
								.getString(mStartApplication.mobileNumber);

						// ADD ALTERNATE NUMBER TO PHONENUMBER TABLE
						boolean addData = DataBaseHelper.addAlternatePhoneNumber(
								getActivity(), userId, mUserName,
								altMobileNumber);
					}
				}

				// Saves the whole profile from the reply into the local register table;
				// bindInputData then fills the form from registrationDetailsList.
				boolean mStatusRegister = DataBaseHelper.updateRegister(getActivity(),
						userId, mUserName, mobileCountryCode, mobileNumber,
						language, password, userType, addressOne, addressTwo,
						village, town, city, state, country, postalCode, email,
						macAddress, deviceToken);

				bindInputData();
			} else if (statusCode == 502) {
				AlertDialogView mAlertDialogView = null;
				mAlertDialogView = new AlertDialogView(getActivity(),
						getString(R.string.warning), message);
				mAlertDialogView.show();

			} else {
				AlertDialogView mAlertDialogView = null;
				mAlertDialogView = new AlertDialogView(getActivity(),
						getString(R.string.warning), message);
				mAlertDialogView.show();
			}
		} catch (JSONException mJsonException) {
			AlertDialogView mAlertDialogView = null;
			mAlertDialogView = new AlertDialogView(getActivity(),
					getActivity().getString(R.string.warning),
					mJsonException.getMessage());
			mAlertDialogView.show();
		}
	}

	/**
	 * Fetching Response from AsyntTask Class of updating Profile Values
	 * 
	 * @param response
	 */
	private void getUpdateDetails(String response) {
		// Parses the update reply, which has the same nested layout as in getProfileDetails. On
		// 200 it updates the preferences, registrationDetailsList, alternateNumberList and the
		// local tables, adjusts the navigation menu and shows a success alert. Other codes replace
		// the form with the failure panel and the server message.
		StartApplication mStartApplication = new StartApplication();
		String mobileCountryCode, mobileNumber, altMobileNumber;
		String userId, userName, password, userType, language, macAddress, deviceToken, addressOne, addressTwo, village, town, city, state, country, postalCode, email, altPhoneNum;
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(response);

			int statusCode = jsonObject.getInt(mStartApplication.code);
			String message = jsonObject.getString(mStartApplication.message);

			if (statusCode == 200) {
				// This method clears alternateNumberList but does not create it; getDatabaseValues
				// and getProfileDetails create it.
				alternateNumberList.clear();

				String data = jsonObject.getString(mStartApplication.data);
				JSONObject jsonObject1 = new JSONObject(data);
				String regDetails = jsonObject1
						.getString(mStartApplication.regDetails);

				JSONObject jsonObject2 = new JSONObject(regDetails);
				userId = jsonObject2.getString(mStartApplication.userId);
				userName = jsonObject2.getString(mStartApplication.userName);
				mobileCountryCode = jsonObject2
						.getString(mStartApplication.mobileCountryCode);
				mobileNumber = jsonObject2
						.getString(mStartApplication.mobileNumber);
				password = jsonObject2.getString(mStartApplication.password);
				userType = jsonObject2.getString(mStartApplication.userType);
				language = jsonObject2.getString(mStartApplication.language);
				macAddress = jsonObject2.getString(mStartApplication.macAddress);
				deviceToken = jsonObject2
						.getString(mStartApplication.deviceToken);
				addressOne = jsonObject2.getString(mStartApplication.addressOne);
				addressTwo = jsonObject2.getString(mStartApplication.addressTwo);
				village = jsonObject2.getString(mStartApplication.village);
				town = jsonObject2.getString(mStartApplication.town);
				city = jsonObject2.getString(mStartApplication.city);
				state = jsonObject2.getString(mStartApplication.state);
				country = jsonObject2.getString(mStartApplication.country);
				postalCode = jsonObject2.getString(mStartApplication.postalCode);
				email = jsonObject2.getString(mStartApplication.email);
				altPhoneNum = jsonObject2
						.getString(mStartApplication.altPhoneNum);

				PreferenceConnector.writeString(getActivity()
						.getApplicationContext(), "user_id",
						userId);
				PreferenceConnector.writeInteger(getActivity(),
						"user_type",
						Integer.valueOf(userType));
				PreferenceConnector.writeString(getActivity(),
						"mobileNumber", mobileNumber);
				// The new Register is appended, then element 0 is overwritten with the same
				// values. bindInputData reads element 0, so it sees the reply even when an older
				// entry was already in the list.
				registrationDetailsList.add(new Register(mobileCountryCode,
						mobileNumber, userName, userType, language, addressOne,
						addressTwo, town, village, country, state, city,
						postalCode, email, password));
				registrationDetailsList.get(0).setmUserTypeData(userType);
				registrationDetailsList.get(0).setmCountryCode(mobileCountryCode);
				registrationDetailsList.get(0).setmUserName(userName);
				registrationDetailsList.get(0).setmLanguage(language);
				registrationDetailsList.get(0).setmMobileNumber(mobileNumber);
				registrationDetailsList.get(0).setmAddressOne(addressOne);
				registrationDetailsList.get(0).setmAddressTwo(addressTwo);
				registrationDetailsList.get(0).setmTown(town);
				registrationDetailsList.get(0).setmVillage(village);
				registrationDetailsList.get(0).setmCountryISOCode(country);
				registrationDetailsList.get(0).setmStateISOCode(state);
				registrationDetailsList.get(0).setmCity(city);
				registrationDetailsList.get(0).setmPostalCode(postalCode);
				registrationDetailsList.get(0).setmEmail(email);
				registrationDetailsList.get(0).setmPassword(password);

				// The reply's alternate numbers are stored reversed here too, matching how
				// getProfileDetails orders them.
				JSONArray altPhoneNumberjArray = new JSONArray(altPhoneNum);
				for (int i = altPhoneNumberjArray.length() - 1; i >= 0; i--) {
					altMobileNumber = altPhoneNumberjArray.getJSONObject(i)
							.getString(mStartApplication.mobileNumber);
					alternateNumberList.add(new AlternatePhoneNumber(
							altMobileNumber));
				}

				// From Table_Phone_Number
				// Edit Alternate Number
				mPhoneNumberList = new ArrayList<String>();
				String mType = "USER_PHONENUMBER";
				mPhoneNumberList = DataBaseHelper.getPhoneNumberId(
						getActivity(), userId, mType);

				Log.i("mPhoneNumberList=", ""
						+ mPhoneNumberList.size());

				// The numbers are paired with stored row ids by position, as in getProfileDetails;
				// numbers beyond the stored ids are inserted as new rows.
				if (mPhoneNumberList.size() > 0) {

					for (int i = 0; i < altPhoneNumberjArray.length(); i++) {
						altMobileNumber = altPhoneNumberjArray.getJSONObject(i)
								.getString(mStartApplication.mobileNumber);
						if (i >= mPhoneNumberList.size()) {
							DataBaseHelper.addAlternatePhoneNumber(getActivity(),
									userId, userName, altMobileNumber);
							continue;
						}
						String phoneNumberId = mPhoneNumberList.get(i);

						// Update alternate number in the phone number table
						boolean addData = DataBaseHelper.updateAlternatePhoneNumber(
								getActivity(), userId, userName,
								altMobileNumber, phoneNumberId);
					}
				} else {
					for (int i = 0; i < altPhoneNumberjArray.length(); i++) {
						altMobileNumber = altPhoneNumberjArray.getJSONObject(i)
								.getString(mStartApplication.mobileNumber);
						// ADD ALTERNATE NUMBER TO PHONENUMBER TABLE
						boolean addData = DataBaseHelper.addAlternatePhoneNumber(
								getActivity(), userId, userName,
								altMobileNumber);
					}
				}

				// Saves the updated profile into the local register table so an offline load shows
				// it.
				boolean mStatusRegister = DataBaseHelper.updateRegister(getActivity(),
						userId, userName, mobileCountryCode, mobileNumber,
						language, password, userType, addressOne, addressTwo,
						village, town, city, state, country, postalCode, email,
						macAddress, deviceToken);

				// Dashboard Options
				if (PreferenceConnector.readInteger(getActivity(),
						"user_type", 0) != 1) {
					// Menu item 4 of the Dashboard navigation view stays visible only when the
					// stored user_type is 1 after the update.
					Dashboard.mNavigationView.getMenu().getItem(4)
							.setVisible(false);
				} else {
					Dashboard.mNavigationView.getMenu().getItem(4)
							.setVisible(true);
				}

				AlertDialogView mAlertDialogView = null;
				// The success alert gets an extra "editProfile" argument that the plain warning
				// alerts don't have.
				mAlertDialogView = new AlertDialogView(getActivity(),
						getString(R.string.success), message, "editProfile");
				mAlertDialogView.show();

			} else if (statusCode == 502) {
				// Both non-200 cases show the failure panel with the reply message and set
				// isActiveErrorPage; btnFailureOk brings the form back.
				llCreateAccount.setVisibility(View.GONE);
				rlFailure.setVisibility(View.VISIBLE);
				tvFailureMessage.setText(message);
				isActiveErrorPage = true;

			} else {
				llCreateAccount.setVisibility(View.GONE);
				rlFailure.setVisibility(View.VISIBLE);
				tvFailureMessage.setText(message);
				isActiveErrorPage = true;
			}
		} catch (JSONException mJsonException) {
			AlertDialogView mAlertDialogView = null;
			mAlertDialogView = new AlertDialogView(getActivity(),
					getActivity().getString(R.string.warning),
					mJsonException.getMessage());
			mAlertDialogView.show();
		}
	}

	/**
	 * Sends the updated Account Details
	 * 
	 */
	private class UpdateUserProfile extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// API_TYPE is set before the request starts so that callbackReturn parses the reply as
			// an update.
			API_TYPE = API_UPDATE_PROFILE_DETAILS;
			mDialog = ProgressUtil.showDialog(getActivity(),
					getString(R.string.loading_message));
		}

		@Override
		protected Void doInBackground(String... params) {
			// Turns the type name back into a code: Admin is "3", Dealer "2" and anything else
			// "1", the reverse of bindInputData's mapping. mUserTypeData keeps the code
			// afterwards; the next submit sets it back to the name during validation.
			switch (mUserTypeData) {
			case "Admin":
				mUserTypeData = "3";
				break;
			case "Dealer":
				mUserTypeData = "2";
				break;
			default:
				mUserTypeData = "1";
				break;
			}

			// The stored push token, the device's ANDROID_ID and the stored user_id go with the
			// update. ANDROID_ID is passed in the mac address parameter.
			String gcmToken = PreferenceConnector.readString(getActivity()
					.getApplicationContext(), "gcm_token", "");
			String mMacAddress = Secure.getString(getActivity()
					.getContentResolver(), Secure.ANDROID_ID);
			String mUserId = PreferenceConnector.readString(getActivity()
					.getApplicationContext(), "user_id", "");

			// Alternate numbers are read from the rows at send time, in the reverse order that
			// getAlternateNumber produces.
			ArrayList<String> mAlternateNumber = getAlternateNumber();
			// Replaces the "1" set during validation with the stored language code, if one is
			// stored.
			mLanguage = PreferenceConnector.readString(getActivity(), "language_code", mLanguage);

			// Country and state are sent as the ISO codes chosen in the dialogs or loaded by
			// bindInputData, not as the displayed names.
			mServiceConnector.updateRegisterAccount(mCountryCode, mMobileNumber,
					mUserName, mUserTypeData, mLanguage, mAddressOne,
					mAddressTwo, mTown, mVillage, mCountryISOCode, mStateISOCode, mCity,
					mPostalCode, mAlternateNumber, mEmail, gcmToken,
					mMacAddress, mUserId);

			return null;
		}
	}

	/**
	 * Getting the Profile Details
	 * 
	 */
	private class GetProfileValues extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Set before the request so that the reply goes to getProfileDetails.
			API_TYPE = API_GET_PROFILE_DETAILS;
			mDialog = ProgressUtil.showDialog(getActivity(),
					getString(R.string.loading_message));
		}

		@Override
		protected Void doInBackground(String... params) {
			String mUserId = PreferenceConnector.readString(getActivity(),
					"user_id", "");
			// The stored user_id selects whose profile is fetched; the reply comes back through
			// callbackReturn.
			mServiceConnector.getProfilevalues(mUserId);
			return null;
		}
	}
}
