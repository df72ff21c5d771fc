/*
 * Shows a dealer's unsold devices grouped by category and sells the selected ones to a dealer,
 * customer, admin or the user themself. Categories, and then each category's devices, come from
 * the web service when a connection exists and from the local database otherwise. Online results
 * are written back into that database. A single API_TYPE field, set in each task's onPreExecute,
 * decides which handler callbackReturn runs for the next response. Opening a category builds a
 * sell form under it. Its verify button traces the buyer's mobile number, and its sell button
 * posts the checked product ids, after which the sold devices are deleted locally.
 */
package com.smart.drip;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.smart.drip.adapter.CoutryAdapter;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SellingDevice extends AppBaseActivity implements OnClickListener, ServiceCallBack {

    /**
     * Request code used when starting AddUnitDealer; onActivityResult reloads the categories only
     * when this code comes back with RESULT_OK.
     */
    public final int REQUEST_CODE = 1;

    /**
     * Values stored in API_TYPE. callbackReturn switches on the literals 1, 2, 3 and 5, so these
     * values must stay in step with its cases.
     */
    public final int API_SELLING_CATEGORY = 1;
    public final int API_SELLING_DEVICE = 2;
    public final int API_SELLING_DEVICE_DETAIL = 3;
    public final int API_SELLING_DEVICE_DELETE = 4;
    public final int API_SELLING_DEVICE_TRACE_MOBILE_NUMBER = 5;
    /**
     * Replaced by each task's onPreExecute and dismissed by the matching response handler, or by
     * setCategories when a category list loads successfully.
     */
    ProgressDialog mDialog;
    TextView tvNoSellingDevices;
    GlobalData mGlobalData;
    LinearLayout viewSelling;
    ScrollView svSellingDevice;
    ImageView imgBack, imgAdd;
    LinearLayout llCategory;
    ServiceConnector mServiceConnector;
    CommonMethods mCommonMethods;
    StartApplication mStartApplication;
    ConnectionDetector mConnectionDetector;
    InputMethodManager mInputMethodManager;
    /**
     * Main-thread handler that opens a spinner shortly after the soft keyboard is hidden.
     */
    final Handler handler = new Handler();
    /**
     * Chooses the handler in callbackReturn. It is a single field, so a response is routed
     * according to the task that started most recently.
     */
    public int API_TYPE = 1;
    String mUserId;


    ArrayList<State> userSellList;
    ArrayList<Country> countryList;
    /**
     * Buyer-type choices. Index 0 is a placeholder that the spinner listener ignores. The other
     * names are compared as exact strings when the sell-to code is chosen.
     */
    String[] mUserType = new String[]{"Sell to", "Dealer", "Customer", "Admin", "Myself"};

    boolean isInternetPresent = false;

    /**
     * Result code of the last mobile-number trace. It starts at 0 and becomes 500 on any phone
     * edit or trace parse failure. The sell button accepts a non-self sale only when it is 200.
     */
    int mErrCode;
    /**
     * Dialing code without the leading plus. The country spinner sets it, and phone validation and
     * the sell request read it; a self sale blanks it.
     */
    String mCountryCode;
    boolean isActiveCountryCode = false;
    boolean isActiveSellto = false;

    String mUserMobileNumber;
    String mUserName = "";
    /**
     * Buyer-type code sent to the server: Customer "1", Dealer "2", Admin "3", Myself "4".
     */
    String mSellingto;
    /**
     * Id and name of the category opened last. The detail tasks, openCategory and
     * getTraceMobileNumber use them to find the active category.
     */
    String mCategoryId = "";
    /**
     * Checked products of the last confirmed sale. getSellDevices reads it again to delete those
     * products locally once the server accepts the sale.
     */
    JSONArray jsonProduct = new JSONArray();
    String mCategoryName = "";
    /**
     * Field reset by setCategories and used only as its loop counter.
     */
    int mIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selling_device);
        // Objects must exist before the widgets are configured, because getWidgetConfiguration
        // uses mCommonMethods. The buyer-type and country lists must be loaded before any category
        // form builds its spinners.
        getObjectInitialization();
        getWidgetConfiguration();
        getSellType();
        getCategoryDevices();
        // Paired with unRegisterBaseActivityReceiver in onDestroy.
        registerBaseActivityReceiver();

    }

    private void getObjectInitialization() {
        mGlobalData = GlobalData.getInstance();
        mServiceConnector = new ServiceConnector();
        mConnectionDetector = new ConnectionDetector(this);
        // Makes this activity the receiver of web-service responses, which arrive in
        // callbackReturn.
        mServiceConnector.registerCallback(this);
        mStartApplication = new StartApplication();
        mCommonMethods = new CommonMethods();
        mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Falls back to "0" when no user id is stored.
        mUserId = PreferenceConnector.readString(SellingDevice.this, "user_id", "0");

    }

    private void getWidgetConfiguration() {
        tvNoSellingDevices = (TextView) findViewById(R.id.no_selling_devices);
        viewSelling = (LinearLayout) findViewById(R.id.rootLayout);
        svSellingDevice = (ScrollView) findViewById(R.id.scroll);
        llCategory = (LinearLayout) findViewById(R.id.ll_category);

        imgBack = (ImageView) findViewById(R.id.iv_selling_devices_back_icon);
        imgAdd = (ImageView) findViewById(R.id.iv_selling_devices_add);
        imgAdd.setOnClickListener(this);
        imgBack.setOnClickListener(this);
        mCommonMethods.getKeyboardState(SellingDevice.this, viewSelling);
    }

    private void getSellType() {

        // Each State's id is its index in mUserType, so a spinner position matches the array
        // index; for example "Admin" sits at 3. The country list read from the database replaces
        // the empty list created here.
        userSellList = new ArrayList<State>();
        countryList = new ArrayList<Country>();

        for (int i = 0; i < mUserType.length; i++) {
            userSellList.add(new State(i, mUserType[i], ""));
        }
        countryList = DataBaseHelper.getCountrys(SellingDevice.this);
    }

    private void getCategoryDevices() {
        // Caches connectivity in isInternetPresent. The verify button reads this field without
        // refreshing it, while the sell button and category clicks check again.
        isInternetPresent = mConnectionDetector.isConnectingToInternet();

        if (isInternetPresent) {
            new GetCategories().execute();
        } else {
            new OffLineGetCategories().execute();
        }


    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.iv_selling_devices_add:
                // The result comes back in onActivityResult under REQUEST_CODE.
                Intent intent = new Intent(SellingDevice.this, AddUnitDealer.class);
                startActivityForResult(intent, REQUEST_CODE);
                break;
            case R.id.iv_selling_devices_back_icon:
                // Hides the keyboard before the screen closes.
                mCommonMethods.keyboardDisable(SellingDevice.this, view);
                SellingDevice.this.finish();
                break;
        }
    }

    /**
     * Online category fetch. Unlike the offline variant it has no onPostExecute, so it never calls
     * callbackReturn itself; the activity is registered as the connector's callback for the
     * response.
     */
    private class GetCategories extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            API_TYPE = API_SELLING_CATEGORY;
            mDialog = ProgressUtil.showDialog(SellingDevice.this, getString(R.string.loading_message));
        }

        @Override
        protected Void doInBackground(String... params) {
            mServiceConnector.getSellingDevices();
            return null;
        }
    }

    /**
     * Offline category fetch. onPostExecute passes the database result to callbackReturn on the
     * main thread, where API_TYPE 1 routes it to getSellingCategories. The result must therefore
     * carry the same code, message and data fields that handler parses.
     */
    private class OffLineGetCategories extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            API_TYPE = API_SELLING_CATEGORY;
            mDialog = ProgressUtil.showDialog(SellingDevice.this, getString(R.string.loading_message));
        }

        @Override
        protected String doInBackground(String... params) {
            return DataBaseHelper.getCategoryList(SellingDevice.this, mUserId);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            callbackReturn(result);
        }
    }


    /**
     * Online fetch of the devices in mCategoryId; API_TYPE 2 routes the response to
     * getSellingCategoriesDetails.
     */
    private class GetCategoriesDetails extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            API_TYPE = API_SELLING_DEVICE;
            mDialog = ProgressUtil.showDialog(SellingDevice.this, getString(R.string.loading_message));
        }

        @Override
        protected Void doInBackground(String... params) {
            mServiceConnector.sellingUnits(mUserId, mCategoryId);
            return null;
        }
    }

    /**
     * Offline counterpart that reads the devices of mCategoryId for mUserId from the database. It
     * feeds the result to callbackReturn the same way as a server response.
     */
    private class OffLineGetCategoriesDetails extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            API_TYPE = API_SELLING_DEVICE;
            mDialog = ProgressUtil.showDialog(SellingDevice.this, getString(R.string.loading_message));
        }

        @Override
        protected String doInBackground(String... params) {
            return DataBaseHelper.getCategorySellingDevices(SellingDevice.this, mUserId, mCategoryId, mCategoryName);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            callbackReturn(result);
        }
    }

    /**
     * Builds the sell form for one opened category: a checkbox row per device, buyer-type and
     * country spinners, name and phone fields, a verify button, and sell and cancel buttons. Each
     * device is also inserted or updated in the local database, so an online listing refreshes the
     * offline copy. getTraceMobileNumber later reaches this form as child 0 of llChildView.
     */
    private void addChildView(final LinearLayout llChildView, final JSONArray jsonarray) {

        // Resets the shared spinner selections to the placeholder position for the new form.
        mGlobalData.setCountryCode(0);
        mGlobalData.setUserType(0);

        final View viewRoot = LayoutInflater.from(this).inflate(R.layout.view_dealer_home_selling_child, null);
        final LinearLayout lvDevices = (LinearLayout) viewRoot.findViewById(R.id.tlSellingDevice);
        final Spinner spSellTo = (Spinner) viewRoot.findViewById(R.id.sp_sell_to);
        final Spinner spCountryCode = (Spinner) viewRoot.findViewById(R.id.spinner_country);
        final Button btnSell = (Button) viewRoot.findViewById(R.id.btn_sell);
        final Button btnCancel = (Button) viewRoot.findViewById(R.id.btn_cancel);
        final EditText etSellTo = (EditText) viewRoot.findViewById(R.id.et_sell_to);
        final EditText etName = (EditText) viewRoot.findViewById(R.id.et_name);
        final EditText etPhoneNumber = (EditText) viewRoot.findViewById(R.id.et_mobile_number);
        final EditText etCountryCode = (EditText) viewRoot.findViewById(R.id.et_country_code);
        final RelativeLayout lyDealerName = (RelativeLayout) viewRoot.findViewById(R.id.rl_dealer_name);
        final RelativeLayout lyDealerPhoneNumber = (RelativeLayout) viewRoot.findViewById(R.id.rl_dealer_phonenumber);

        ImageView ivVerify = (ImageView) viewRoot.findViewById(R.id.iv_verify);

        // The name and phone rows stay hidden until Dealer, Customer or Admin is chosen.
        lyDealerName.setVisibility(View.GONE);
        lyDealerPhoneNumber.setVisibility(View.GONE);

        // Any change to the phone number invalidates an earlier trace. This includes the clearing
        // done when the buyer type changes. It sets mErrCode to 500 and clears the traced name, so
        // the number must be verified again before selling.
        etPhoneNumber.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                mErrCode = 500;
                etName.setText("");
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

        });

        // The country-code field works as a button that opens the hidden country spinner.
        etCountryCode.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Hides the keyboard, then opens the spinner 100 ms later through the handler
                // instead of within this click.
                mInputMethodManager.hideSoftInputFromWindow(viewRoot.getWindowToken(), 0);
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        spCountryCode.performClick();
                    }
                }, 100L);

            }
        });

        // Same pattern for the buyer-type spinner.
        etSellTo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mInputMethodManager.hideSoftInputFromWindow(viewRoot.getWindowToken(), 0);
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        spSellTo.performClick();
                    }
                }, 100L);

            }
        });

        // Checks the phone number, then the country code, then the number's format for
        // mCountryCode, showing a message worded for the buyer type. An empty or Customer buyer
        // type gets the customer wording. Only when every check passes and isInternetPresent is
        // true does it set mSellingto and start the trace.
        ivVerify.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {


                mCommonMethods.keyboardDisable(SellingDevice.this, arg0);

                if (etPhoneNumber.getText().toString().trim().length() == 0) {
                    if (etSellTo.getText().toString().equals("Dealer")) {

                        String title = getString(R.string.warning);
                        String message = getString(R.string.error_home_page_mobile_number_dealer);

                        (new AlertDialogView(SellingDevice.this, title, message)).show();

                    } else if (etSellTo.getText().toString().equals("Admin")) {

                        String title = getString(R.string.warning);
                        String message = getString(R.string.error_home_page_mobile_number_admin);

                        (new AlertDialogView(SellingDevice.this, title, message)).show();
                    } else {
                        String title = getString(R.string.warning);
                        String message = getString(R.string.error_home_page_mobile_number_customer);
                        (new AlertDialogView(SellingDevice.this, title, message)).show();

                    }
                } else if (etCountryCode.getText().toString().trim().length() == 0) {
                    if (etSellTo.getText().toString().equals("Dealer")) {
                        String title = getString(R.string.warning);
                        String message = getString(R.string.error_home_page_country_code_dealer);
                        (new AlertDialogView(SellingDevice.this, title, message)).show();
                    } else if (etSellTo.getText().toString().equals("Admin")) {
                        String title = getString(R.string.warning);
                        String message = getString(R.string.error_home_page_country_code_admin);
                        (new AlertDialogView(SellingDevice.this, title, message)).show();
                    } else {
                        String title = getString(R.string.warning);
                        String message = getString(R.string.error_home_page_country_code_customer);
                        (new AlertDialogView(SellingDevice.this, title, message)).show();

                    }
                } else if (!mCommonMethods.validateUsing_libphonenumber(mCountryCode, etPhoneNumber.getText().toString().trim())) {
                    String title = getString(R.string.warning);
                    String message = getString(R.string.create_account_warning_invalidNumber);
                    (new AlertDialogView(SellingDevice.this, title, message)).show();

                } else {

                    // Uses the connectivity value stored earlier; it is not checked again here.
                    if (isInternetPresent) {

                        // If the buyer-type text matches none of these names, mSellingto keeps its
                        // previous value.
                        if (etSellTo.getText().toString().equals("Dealer")) {
                            mSellingto = "2";
                        } else if (etSellTo.getText().toString().equals("Customer")) {
                            mSellingto = "1";
                        } else if (etSellTo.getText().toString().equals("Admin")) {
                            mSellingto = "3";
                        } else if (etSellTo.getText().toString().equals("Myself")) {
                            mSellingto = "4";
                        }

                        String mobilenumber = etPhoneNumber.getText().toString().trim();
                        mUserMobileNumber = mobilenumber;

                        // The trace response arrives in callbackReturn with API_TYPE 5 and fills
                        // both the name field and mErrCode.
                        new TraceMobileNumber().execute();
                    } else {
                        String title = getString(R.string.warning);
                        String message = getString(R.string.networkConnectionError);
                        (new AlertDialogView(SellingDevice.this, title, message)).show();
                    }

                }

            }
        });

        // Backed by the shared countryList loaded in getSellType.
        spCountryCode.setAdapter(new CoutryAdapter(this, R.layout.list_item_country, countryList));

        try {

            // Preselects position 107, and any NullPointerException from the call is caught and
            // ignored. A selection other than 0 makes the listener below fill etCountryCode and
            // mCountryCode when the spinner reports it.
            spCountryCode.setSelection(107);

        } catch (NullPointerException e) {

        }

        spSellTo.setAdapter(new UserTypeAdapter(this, R.layout.list_item_country, userSellList));
        // Position 0 is the "Sell to" placeholder and changes nothing. Dealer, Customer and Admin
        // show the name and phone rows with matching hints and clear both fields; Myself clears
        // and hides them. For example, picking index 2 stores user type 2 in GlobalData and shows
        // "Customer" in etSellTo.
        spSellTo.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                String selectedCateg = userSellList.get(pos).getmStateName();

                isActiveSellto = false;

                if (pos != 0) {

                    mGlobalData.setUserType(pos);
                    etSellTo.setText(selectedCateg);

                    if (selectedCateg.equals("Dealer")) {
                        etName.setText("");
                        // Clearing the phone fires the watcher above, so mErrCode drops to 500.
                        etPhoneNumber.setText("");
                        lyDealerName.setVisibility(View.VISIBLE);
                        lyDealerPhoneNumber.setVisibility(View.VISIBLE);
                        etName.setHint(getString(R.string.home_page_dealer_dealer_name));
                        etPhoneNumber.setHint(getString(R.string.home_page_dealer_dealer_mobile_number));


                    } else if (selectedCateg.equals("Customer")) {
                        lyDealerName.setVisibility(View.VISIBLE);
                        lyDealerPhoneNumber.setVisibility(View.VISIBLE);

                        etName.setText("");
                        etPhoneNumber.setText("");

                        etName.setHint(getString(R.string.home_page_dealer_customer_name));
                        etPhoneNumber.setHint(getString(R.string.home_page_dealer_customer_mobile_number));

                    } else if (selectedCateg.equals("Admin")) {

                        lyDealerName.setVisibility(View.VISIBLE);
                        lyDealerPhoneNumber.setVisibility(View.VISIBLE);

                        etName.setText("");
                        etPhoneNumber.setText("");

                        etName.setHint(getString(R.string.home_page_admin_customer_name));
                        etPhoneNumber.setHint(getString(R.string.home_page_dealer_admin_mobile_number));

                    } else if (selectedCateg.equals("Myself")) {

                        etName.setText("");
                        etPhoneNumber.setText("");

                        lyDealerName.setVisibility(View.GONE);
                        lyDealerPhoneNumber.setVisibility(View.GONE);
                    }

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spCountryCode.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                // Position 0 is ignored. Otherwise the field shows the code with a plus while
                // mCountryCode keeps it bare; a code of 44 shows as "+44" and is stored as "44".
                String selectedCateg = countryList.get(pos).getmCountryCode();

                isActiveCountryCode = false;

                if (pos != 0) {

                    etCountryCode.setText("+" + selectedCateg);

                    mGlobalData.setCountryCode(pos);

                    mCountryCode = selectedCateg;

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        // Builds one row per device object. If an object lacks any of the five keys, it is logged
        // and skipped with no database write, and the rows built before it stay in place.
        for (int i = 0; i < jsonarray.length(); i++) {

            try {

                final String deviceId = jsonarray.getJSONObject(i).getString(mStartApplication.deviceId);
                String productId = jsonarray.getJSONObject(i).getString(mStartApplication.productId);
                String modelId = jsonarray.getJSONObject(i).getString(mStartApplication.modelId);
                String modelName = jsonarray.getJSONObject(i).getString(mStartApplication.modelName);
                String categoryId = jsonarray.getJSONObject(i).getString(mStartApplication.categoryId);

                // Inserts when no stored row matches this category id and user, and updates
                // otherwise.
                if (DataBaseHelper.isSellingDeviceAvailable(SellingDevice.this, categoryId, mUserId) == 0) {
                    DataBaseHelper.addCategoryDevices(SellingDevice.this, mUserId, categoryId, productId, modelId, deviceId, modelName);
                } else {
                    DataBaseHelper.updateCategoryDevices(SellingDevice.this, mUserId, categoryId, productId, modelId, deviceId, modelName);
                }

                final View view = LayoutInflater.from(this).inflate(R.layout.list_item_selling_item, null);
                final TextView tvUnsold = (TextView) view.findViewById(R.id.tv_unsold);
                final TextView tvDeviceid = (TextView) view.findViewById(R.id.tv_device_id);

                // The product id goes into tv_device_id, which getCheckedlist later parses as an
                // integer. The device id goes into tv_unsold.
                tvDeviceid.setText(productId);
                tvUnsold.setText(deviceId);

                // Tapping the device id opens the dealer controller for that device, passed as the
                // "QrCode" extra.
                tvUnsold.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(SellingDevice.this, ViewControllerDealer.class);
                        intent.putExtra("QrCode", deviceId);
                        startActivity(intent);

                    }
                });

                lvDevices.addView(view);

            } catch (JSONException e) {
                Log.e("JSONException", e.getMessage());
            }
        }

        // Refreshes connectivity, then requires at least one checked device and a buyer type.
        // Myself skips the phone checks and goes straight to a confirmation dialog. Other types
        // repeat the verify checks and also need mErrCode 200, meaning the current number was
        // traced successfully after its last edit.
        btnSell.setOnClickListener(new OnClickListener() {

            public void onClick(View view) {

                mCommonMethods.keyboardDisable(SellingDevice.this, view);

                isInternetPresent = mConnectionDetector.isConnectingToInternet();

                // This call only tests for a selection; the array that is sent gets rebuilt when
                // the dialog is confirmed.
                if (getCheckedlist(lvDevices).length() == 0) {

                    (new AlertDialogView(SellingDevice.this, getString(R.string.warning), getString(R.string.home_page_dealer_select_device_id))).show();
                } else {

                    if (etSellTo.getText().toString().trim().length() == 0) {

                        (new AlertDialogView(SellingDevice.this, getString(R.string.warning), getString(R.string.error_home_page_sell_to))).show();
                    } else {
                        if (etSellTo.getText().toString().equals("Myself")) {

                            if (isInternetPresent) {

                                // Confirming sends a self sale with code "4". SelltoDevices then
                                // swaps in the stored mobile number and blanks the name and
                                // country code.
                                SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
                                    @Override
                                    public void onPositiveActionClicked(DialogFragment fragment) {
                                        super.onPositiveActionClicked(fragment);

                                        mSellingto = "4";

                                        String mobilenumber = etPhoneNumber.getText().toString().trim();
                                        mUserMobileNumber = mobilenumber;

                                        mUserName = etName.getText().toString().trim();

                                        // Reads the checked products at confirmation time, so
                                        // changes made while the dialog is open are included.
                                        jsonProduct = getCheckedlist(lvDevices);
                                        new SelltoDevices().execute();
                                    }

                                    @Override
                                    public void onNegativeActionClicked(DialogFragment fragment) {
                                        super.onNegativeActionClicked(fragment);
                                    }
                                };

                                ((SimpleDialog.Builder) builder).message(getString(R.string.sold_device))
                                        .positiveAction(getString(R.string.okCaps))
                                        .negativeAction(getString(R.string.cancelCaps));

                                DialogFragment fragment = DialogFragment.newInstance(builder);
                                fragment.show(getSupportFragmentManager(), null);
                            } else {
                                String title = getString(R.string.warning);
                                String message = getString(R.string.networkConnectionError);
                                (new AlertDialogView(SellingDevice.this, title, message)).show();
                            }

                        } else {

                            if (!etSellTo.getText().toString().equals("Myself")) {
                                if (etPhoneNumber.getText().toString().trim().length() == 0) {
                                    if (etSellTo.getText().toString().equals("Dealer")) {


                                        (new AlertDialogView(SellingDevice.this, getString(R.string.warning), getString(R.string.error_home_page_mobile_number_dealer))).show();

                                    } else if (etSellTo.getText().toString().equals("Admin")) {


                                        (new AlertDialogView(SellingDevice.this, getString(R.string.warning), getString(R.string.error_home_page_mobile_number_admin))).show();

                                    } else {


                                        (new AlertDialogView(SellingDevice.this, getString(R.string.warning), getString(R.string.error_home_page_mobile_number_customer))).show();

                                    }
                                } else if (etCountryCode.getText().toString().trim().length() == 0) {
                                    if (etSellTo.getText().toString().equals("Dealer")) {


                                        (new AlertDialogView(SellingDevice.this, getString(R.string.warning), getString(R.string.error_home_page_country_code_dealer))).show();

                                    } else if (etSellTo.getText().toString().equals("Admin")) {


                                        (new AlertDialogView(SellingDevice.this, getString(R.string.warning), getString(R.string.error_home_page_country_code_admin))).show();

                                    } else {


                                        (new AlertDialogView(SellingDevice.this, getString(R.string.warning), getString(R.string.error_home_page_country_code_customer))).show();
                                    }
                                } else if (!mCommonMethods.validateUsing_libphonenumber(mCountryCode, etPhoneNumber.getText().toString().trim())) {

                                    (new AlertDialogView(SellingDevice.this, getString(R.string.warning), getString(R.string.create_account_warning_invalidNumber))).show();
                                } else if (mErrCode != 200) {

                                    (new AlertDialogView(SellingDevice.this, getString(R.string.warning), getString(R.string.error_home_invalid_mobile_number))).show();
                                } else {
                                    // Uses the value refreshed at the start of this click.
                                    if (isInternetPresent) {

                                        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
                                            @Override
                                            public void onPositiveActionClicked(DialogFragment fragment) {
                                                super.onPositiveActionClicked(fragment);
                                                // Maps the buyer type to its server code at
                                                // confirmation time. The name sent is whatever the
                                                // trace filled in or the user typed.
                                                if (etSellTo.getText().toString().equals("Dealer")) {
                                                    mSellingto = "2";
                                                } else if (etSellTo.getText().toString().equals("Customer")) {
                                                    mSellingto = "1";
                                                } else if (etSellTo.getText().toString().equals("Admin")) {
                                                    mSellingto = "3";
                                                } else if (etSellTo.getText().toString().equals("Myself")) {
                                                    mSellingto = "4";
                                                }

                                                mUserName = etName.getText().toString().trim();

                                                String mobilenumber = etPhoneNumber.getText().toString().trim();
                                                mUserMobileNumber = mobilenumber;

                                                jsonProduct = getCheckedlist(lvDevices);
                                                new SelltoDevices().execute();
                                            }

                                            @Override
                                            public void onNegativeActionClicked(DialogFragment fragment) {
                                                super.onNegativeActionClicked(fragment);

                                            }
                                        };

                                        ((SimpleDialog.Builder) builder).message(getString(R.string.sold_device))
                                                .positiveAction(getString(R.string.okCaps))
                                                .negativeAction(getString(R.string.cancelCaps));

                                        DialogFragment fragment = DialogFragment.newInstance(builder);
                                        fragment.show(getSupportFragmentManager(), null);
                                    } else {
                                        String title = getString(R.string.warning);
                                        String message = getString(R.string.networkConnectionError);
                                        (new AlertDialogView(SellingDevice.this, title, message)).show();
                                    }

                                }
                            }
                        }
                    }
                }
            }
        });

        // Only hides every category's form through collapseAll; the form views and their input
        // stay attached.
        btnCancel.setOnClickListener(new OnClickListener() {

            public void onClick(View view) {

                mCommonMethods.keyboardDisable(SellingDevice.this, view);
                collapseAll();

            }
        });
        llChildView.addView(viewRoot);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        // Any exception from the result handling is caught and logged.
        try {
            super.onActivityResult(requestCode, resultCode, data);

            // A successful return from AddUnitDealer collapses the forms and reloads the category
            // list.
            if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
                collapseAll();
                getCategoryDevices();
            }

        } catch (Exception e) {

            Log.e("Exception", e.getMessage());
        }
    }

    /**
     * Collects checked rows as objects holding the integer product id under the
     * mStartApplication.productId key. It walks the children from last to first, so the array is
     * in reverse display order. For example, rows for products 11, 12 and 13 with the first and
     * third checked give 13 then 11. Every child must contain cb_unsold and tv_device_id.
     */
    private JSONArray getCheckedlist(LinearLayout parentView) {

        JSONArray JSON = new JSONArray();

        int mCount = parentView.getChildCount();

        for (int i = mCount - 1; i >= 0; i--) {

            CheckBox cbSelect = (CheckBox) parentView.getChildAt(i).findViewById(R.id.cb_unsold);
            TextView tvProductId = (TextView) parentView.getChildAt(i).findViewById(R.id.tv_device_id);

            final boolean isChecked = cbSelect.isChecked();

            if (isChecked) {

                try {
                    // The displayed product id is parsed to an Integer before it is stored.
                    JSON.put(new JSONObject().put(mStartApplication.productId, Integer.valueOf(tvProductId.getText().toString())));
                } catch (JSONException e) {
                    Log.e("JSONException", e.getMessage());
                }
            }

        }

        return JSON;
    }

    /**
     * Rebuilds the category list from scratch. Each category is inserted or updated in the local
     * database and gets a row whose header toggles its device form. The progress dialog is
     * dismissed at the end even if a JSONException stops the loop early, leaving the rows built so
     * far.
     */
    private void setCategories(JSONArray categaries) {
        llCategory.removeAllViews();
        try {
            mIndex = 0;

            while (mIndex < categaries.length()) {


                JSONObject obj = categaries.getJSONObject(mIndex);

                final String categoryId = obj.getString(mStartApplication.categoryId);
                String categoryName = obj.getString(mStartApplication.categoryName);

                // Inserts when the category id is not stored yet, and updates it for this user
                // otherwise.
                if (DataBaseHelper.isCategoryAvailable(SellingDevice.this, categoryId) == 0) {
                    DataBaseHelper.addCategory(SellingDevice.this, mUserId, categoryId, categoryName);
                } else {
                    DataBaseHelper.updateCategory(SellingDevice.this, mUserId, categoryId, categoryName);
                }

                final View Categories = LayoutInflater.from(this).inflate(R.layout.list_item_selling_device_category, null);

                final RelativeLayout rlCategory = (RelativeLayout) Categories.findViewById(R.id.rl_category);
                final ImageView ivCategoryState = (ImageView) Categories.findViewById(R.id.iv_category_state);
                final TextView tvCategoryName = (TextView) Categories.findViewById(R.id.category_name);
                final LinearLayout llChildView = (LinearLayout) Categories.findViewById(R.id.ll_child);

                tvCategoryName.setText(categoryName);


                // Collapses only when this row already holds a form and is the category opened
                // last. Otherwise it clears the row, records it as the current category and
                // fetches its devices online or offline. For example, open A, then B, then tap A:
                // A still holds its hidden form, but mCategoryName is B, so A is fetched again.
                rlCategory.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {

                        int mCount = llChildView.getChildCount();

                        Log.i("mCount", mCount + "");
                        Log.i("mCategoryName", mCategoryName);

                        if (mCount > 0 && mCategoryName.equals(tvCategoryName.getText().toString())) {
                            llChildView.removeAllViews();
                            llChildView.setVisibility(View.GONE);
                            ivCategoryState.setImageResource(R.drawable.home_dealer_expand);

                        } else {
                            llChildView.removeAllViews();
                            mCategoryName = tvCategoryName.getText().toString();
                            mCategoryId = categoryId;

                            isInternetPresent = mConnectionDetector.isConnectingToInternet();

                            if (isInternetPresent) {
                                new GetCategoriesDetails().execute();
                            } else {
                                new OffLineGetCategoriesDetails().execute();
                            }
                        }
                    }
                });
                llCategory.addView(Categories);

                mIndex++;

            }
        } catch (JSONException e) {
            Log.e("JSONException", e.getMessage());
        }
        mDialog.dismiss();
    }

    /**
     * Opens the row whose name equals mCategoryName and builds its form from the fetched devices.
     * Setting i to mCount ends the loop after the first match. An empty device list shows a
     * warning instead and opens nothing.
     */
    private void openCategory(JSONArray categaries) {

        if (categaries.length() > 0) {

            int mCount = llCategory.getChildCount();


            for (int i = 0; i < mCount; i++) {

                View child = llCategory.getChildAt(i);

                final LinearLayout llChildView = (LinearLayout) child.findViewById(R.id.ll_child);
                final TextView tvCategoryName = (TextView) child.findViewById(R.id.category_name);
                final ImageView ivCategoryState = (ImageView) child.findViewById(R.id.iv_category_state);

                if (tvCategoryName.getText().toString().equals(mCategoryName)) {
                    i = mCount;

                    llChildView.setVisibility(View.VISIBLE);
                    ivCategoryState.setImageResource(R.drawable.home_dealer_collapse);

                    addChildView(llChildView, categaries);
                }

            }

        } else {
            (new AlertDialogView(SellingDevice.this, getString(R.string.warning), getString(R.string.no_selling_device_error))).show();
        }


    }

    /**
     * Hides every category's form and resets its icon to the expand image; forms already built
     * stay attached.
     */
    private void collapseAll() {

        int mCount = llCategory.getChildCount();

        for (int i = mCount - 1; i >= 0; i--) {

            View child = llCategory.getChildAt(i);

            final LinearLayout llChildView = (LinearLayout) child.findViewById(R.id.ll_child);
            final ImageView ivCategoryState = (ImageView) child.findViewById(R.id.iv_category_state);

            llChildView.setVisibility(View.GONE);
            ivCategoryState.setImageResource(R.drawable.home_dealer_expand);
        }
    }

    /**
     * Routes every response, online or offline, by API_TYPE: 1 to getSellingCategories, 2 to
     * getSellingCategoriesDetails, 3 to getSellDevices and 5 to getTraceMobileNumber. Any other
     * value is ignored and leaves the dialog showing.
     */
    @Override
    public void callbackReturn(String mResponse) {

        switch (API_TYPE) {
            case 1:
                getSellingCategories(mResponse);
                break;
            case 2:
                getSellingCategoriesDetails(mResponse);
                break;
            case 3:
                getSellDevices(mResponse);
                break;
            case 5:
                getTraceMobileNumber(mResponse);
                break;
        }
    }

    /**
     * On code 200 it shows the scroll view and passes the data to setCategories, which dismisses
     * the dialog. Any other code, 502 included, or a parse error dismisses the dialog here and
     * shows the message in place of the list.
     */
    private void getSellingCategories(String mResponse) {
        try {

            JSONObject jobj = new JSONObject(mResponse);
            int code = jobj.getInt(mStartApplication.code);
            String message = jobj.getString(mStartApplication.message);

            if (code == 200) {
                tvNoSellingDevices.setVisibility(View.GONE);
                svSellingDevice.setVisibility(View.VISIBLE);

                // The data field is read as a string and then parsed again as an array.
                String categogories = jobj.getString(mStartApplication.data);

                setCategories(new JSONArray(categogories));
            } else if (code == 502) {
                mDialog.dismiss();
                tvNoSellingDevices.setVisibility(View.VISIBLE);
                svSellingDevice.setVisibility(View.GONE);
                tvNoSellingDevices.setText(message);
            } else {
                mDialog.dismiss();
                tvNoSellingDevices.setVisibility(View.VISIBLE);
                svSellingDevice.setVisibility(View.GONE);
                tvNoSellingDevices.setText(message);
            }
        } catch (JSONException e) {
            mDialog.dismiss();
            tvNoSellingDevices.setVisibility(View.VISIBLE);
            svSellingDevice.setVisibility(View.GONE);
            tvNoSellingDevices.setText(e.getMessage());
        }
    }

    /**
     * Device-list response for the current category. It closes every form first, then opens the
     * current one on code 200; any other code or a parse error shows a warning.
     */
    public void getSellingCategoriesDetails(String mResponse) {
        mDialog.dismiss();
        try {
            collapseAll();

            JSONObject jobj = new JSONObject(mResponse);
            int code = jobj.getInt(mStartApplication.code);
            String message = jobj.getString(mStartApplication.message);

            if (code == 200) {
                String categogories = jobj.getString(mStartApplication.data);
                openCategory(new JSONArray(categogories));
            } else if (code == 502) {
                (new AlertDialogView(SellingDevice.this, getString(R.string.warning), message)).show();
            } else {
                (new AlertDialogView(SellingDevice.this, getString(R.string.warning), message)).show();
            }
        } catch (JSONException e) {
            (new AlertDialogView(SellingDevice.this, getString(R.string.warning), e.getMessage())).show();
        }

    }


    /**
     * Sends the sell request; API_TYPE 3 routes the response to getSellDevices.
     */
    private class SelltoDevices extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            API_TYPE = API_SELLING_DEVICE_DETAIL;
            mDialog = ProgressUtil.showDialog(SellingDevice.this, getString(R.string.loading_message));
        }

        @Override
        protected Void doInBackground(String... params) {

            // A self sale overwrites the fields with a blank name and country code and the user's
            // own stored mobile number, so the form's values are not sent.
            if (mSellingto.equals("4")) {

                mUserName = "";
                mCountryCode = "";
                mUserMobileNumber = PreferenceConnector.readString(SellingDevice.this, "mobileNumber", "");

            }

            // Runs on the background thread and reads fields that the main thread set before
            // execute().
            mServiceConnector.getSellingto(mUserId, mSellingto, mUserName, mCountryCode, mUserMobileNumber, jsonProduct);
            return null;
        }
    }

    /**
     * Looks up the typed mobile number for the chosen buyer type; API_TYPE 5 routes the response
     * to getTraceMobileNumber.
     */
    private class TraceMobileNumber extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            API_TYPE = API_SELLING_DEVICE_TRACE_MOBILE_NUMBER;
            mDialog = ProgressUtil.showDialog(SellingDevice.this, getString(R.string.loading_message));
        }

        @Override
        protected Void doInBackground(String... params) {
            mServiceConnector.traceMobileNumber(mUserId, mUserMobileNumber, mSellingto);
            return null;
        }
    }

    /**
     * On code 200 it closes all forms, shows the server message and deletes each sold product from
     * the local database, using jsonProduct from the request. Other codes and parse errors only
     * show a warning.
     */
    public void getSellDevices(String mResponse) {

        mDialog.dismiss();
        StartApplication application = new StartApplication();

        try {
            JSONObject jobj = new JSONObject(mResponse);
            int code = jobj.getInt(mStartApplication.code);
            String message = jobj.getString(mStartApplication.message);

            if (code == 200) {
                collapseAll();
                (new AlertDialogView(SellingDevice.this, getString(R.string.success), message)).show();

                for (int i = 0; i < jsonProduct.length(); i++) {
                    // getString returns the integer stored by getCheckedlist as its decimal text.
                    String productID = jsonProduct.getJSONObject(i).getString(application.productId);

                    DataBaseHelper.deleteSellingDevice(SellingDevice.this, mUserId, productID);
                }


            } else if (code == 502) {
                (new AlertDialogView(SellingDevice.this, getString(R.string.warning), message)).show();
            } else {
                (new AlertDialogView(SellingDevice.this, getString(R.string.warning), message)).show();
            }
        } catch (JSONException e) {
            (new AlertDialogView(SellingDevice.this, getString(R.string.warning), e.getMessage())).show();
        }
    }

    /**
     * Stores the response code in mErrCode, which the sell button compares with 200. On success it
     * writes the returned user name into the form under the category named mCategoryName.
     * Otherwise, or on a parse error, it clears an et_name field and warns; a parse error also
     * sets mErrCode to 500.
     */
    public void getTraceMobileNumber(String mResponse) {

        mDialog.dismiss();
        try {

            Log.e("mResponse", mResponse);

            JSONObject jobj = new JSONObject(mResponse);
            int code = jobj.getInt(mStartApplication.code);
            String message = jobj.getString(mStartApplication.message);
            mErrCode = code;

            if (code == 200) {
                String data = jobj.getString(mStartApplication.data);
                JSONObject jobjContent = new JSONObject(data);
                mUserName = jobjContent.getString(mStartApplication.userName);

                int mCount = llCategory.getChildCount();

                // Walks every category row. The form is reached as the first child of the matching
                // row's ll_child, where addChildView placed it.
                for (int i = mCount - 1; i >= 0; i--) {

                    View child = llCategory.getChildAt(i);

                    final TextView tvCategoryName = (TextView) child.findViewById(R.id.category_name);
                    final String categoryName = tvCategoryName.getText().toString();
                    final LinearLayout childView = (LinearLayout) child.findViewById(R.id.ll_child);

                    if (categoryName.equals(mCategoryName)) {

                        View child1 = childView.getChildAt(0);
                        final EditText dealercustomerName = (EditText) child1.findViewById(R.id.et_name);
                        // Setting the name leaves the phone field alone, so mErrCode keeps the
                        // value just stored.
                        dealercustomerName.setText(mUserName);
                    }

                }

            } else {
                // This lookup searches the whole activity, so it returns the first et_name in the
                // view tree rather than one tied to mCategoryName.
                EditText dealercustomerName = (EditText) findViewById(R.id.et_name);
                dealercustomerName.setText("");

                (new AlertDialogView(SellingDevice.this, getString(R.string.warning), message)).show();
            }
        } catch (JSONException e) {
            mErrCode = 500;
            EditText dealercustomerName = (EditText) findViewById(R.id.et_name);
            dealercustomerName.setText("");
            (new AlertDialogView(SellingDevice.this, getString(R.string.warning), e.getMessage())).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches registerBaseActivityReceiver in onCreate.
        unRegisterBaseActivityReceiver();
    }

}
