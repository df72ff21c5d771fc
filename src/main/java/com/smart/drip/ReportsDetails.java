package com.smart.drip;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smart.drip.dialog.AlertDialogView;
import com.smart.drip.methods.CommonMethods;
import com.smart.drip.methods.ProgressUtil;
import com.smart.drip.sms.SendSms;
import com.smart.drip.support.PreferenceConnector;
import com.smart.drip.webservice.StartApplication;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Show the Report Details of Pump, Moisture and Send & Receive Messages
 *
 */
public class ReportsDetails extends AppBaseActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    /**
     * FROM_DATE and TO_DATE are the two values FROM_OR_TO_DATE takes, telling onDateSet which
     * field receives the picked date.
     */
    public final int FROM_DATE = 1, TO_DATE = 2;
    WebView wvReport;
    TextView tvTittle;
    ImageView mBackIcon,ivGenerate;
    LinearLayout generateRow;
    EditText etFrom, etTo;
    Activity activity;
    String mTittle, mControllerId = "", mSubUserId = "", mUserId = "", mDate = "", mFromDate = "", mToDate = "";
    String controllerNumber,mReportType = "";
    int FROM_OR_TO_DATE = FROM_DATE;
    ProgressDialog mProgressDialog;
    /**
     * loadingFinished starts true so the first onPageFinished can dismiss the dialog when no
     * redirect happened.
     */
    boolean loadingFinished = true;
    boolean redirect = false;
    Calendar myCalendar = Calendar.getInstance();
    SendSms smsObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reports_details);
        // Registered here and unregistered in onDestroy; these two calls must stay paired.
        registerBaseActivityReceiver();
        getWidgetConfiguration();
        getIntentValues();

    }

    /**
     * Initialize the widgets in the activity_reports pages
     */
    private void getWidgetConfiguration() {

        wvReport = (WebView) findViewById(R.id.wv_report);
        tvTittle = (TextView) findViewById(R.id.tv_report_page_header_name);
        mBackIcon = (ImageView) findViewById(R.id.iv_my_devices_back_icon);
        ivGenerate=(ImageView)findViewById(R.id.iv_generate);
        generateRow=(LinearLayout)findViewById(R.id.generate_row);

        // From and To dates default to today
        etFrom = (EditText) findViewById(R.id.et_from);
        // The Calendar month is zero based, so 1 is added; month index 0 is written as month 1.
        String monthOfYear = CommonMethods.getDateForamt(this, myCalendar.get(Calendar.YEAR) + "/" + (myCalendar.get(Calendar.MONTH) + 1) + "/" + myCalendar.get(Calendar.DAY_OF_MONTH));
        smsObject = new SendSms(this);
        etFrom.setText(monthOfYear);
        etTo = (EditText) findViewById(R.id.et_to);
        etTo.setText(monthOfYear);
        etFrom.setOnClickListener(this);
        etTo.setOnClickListener(this);
        mBackIcon.setOnClickListener(this);
        ivGenerate.setOnClickListener(this);


    }

    /**
     * Getting the intent values like MappedNodes, Fertilizer Pump Runtime , Standalone run-time based on that the URL Endpoint changes
     */
    private void getIntentValues() {
        mUserId = PreferenceConnector.readString(getApplicationContext(), "user_id", "");
        controllerNumber = PreferenceConnector.readString(getApplicationContext(), "controllerSimNumber", "");

        Intent mIntent = getIntent();
        try {
            mControllerId = mIntent.getStringExtra("DeviceID");
            mTittle = mIntent.getStringExtra("ReportTittle");
            mSubUserId = mIntent.getStringExtra("UserId");

        } catch (Exception e) {
            Log.i("Exception", e.getMessage());
            e.printStackTrace();

        }

        // Without a UserId extra the sub user segment of the report URL becomes "0" instead of
        // "null".
        if (mSubUserId == null) {
            mSubUserId = "0";
        }


        switch (mTittle) {

            case "Pump Runtime":
                mReportType = "pump";
                break;

            case "Moisture Sample":
                mReportType = "moisture";
                break;

            case "Send and Receive Messages":
                mReportType = "sendrevmsg";
                break;

            case "Standalone Zone Runtime":
                mReportType = "standalone";
                break;


            case "Zone Runtime":
                mReportType = "zoneruntime";
                break;


            case "Mapped Nodes":
                mReportType = "mappednodes";
                // The fixed range is also written into the From and To fields, because the
                // generate click reads the fields, not these variables.
                mFromDate = "2014-04-01";
                mToDate = "2014-04-04";
                etFrom.setText(mFromDate);
                etTo.setText(mToDate);

                // With the date row hidden the user cannot choose dates or tap generate, so this
                // report always uses the fixed range.
                generateRow.setVisibility(View.GONE);

                controllerNumber.equals("");
                // This runs the same checks and load as a user tap, so it must come after the
                // fields are filled above.
                ivGenerate.performClick();

                break;

            case "Fertilizer Pump Runtime":
                mReportType = "fertpumpruntime";
                break;


            case "Green House Runtime":
                mReportType = "greenhouseruntime";
                break;


        }
        activity = this;
        // Fully transparent, so the layout behind shows until the page paints.
        wvReport.setBackgroundColor(Color.TRANSPARENT);
        tvTittle.setText(mTittle.toUpperCase());

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterBaseActivityReceiver();
    }

    @Override
    protected void onStop() {
        smsObject.stopSms(this);

        super.onStop();
    }

    /**
     * Onclick implementation for all widgets
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            //Show calendar for From date selection
            case R.id.et_from:

                FROM_OR_TO_DATE = FROM_DATE;
                showCalendar();
                break;

            // Show calendar for To date Selection
            case R.id.et_to:

                FROM_OR_TO_DATE = TO_DATE;
                showCalendar();
                break;

            //Get the ReportUrl for Show Report Details in the webview
            case R.id.iv_generate:

                // A field still showing its placeholder word counts as no date chosen.
                if(etFrom.getText().toString().equals("From"))
                    new AlertDialogView(this,getString(R.string.warning),getString(R.string.warning_from_date)).show();
                else if(etTo.getText().toString().equals("To"))
                    new AlertDialogView(this,getString(R.string.warning),getString(R.string.warning_to_date)).show();
                else{
                    // CheckDates parses "yyyy-MM-dd", so field text in any other form fails and
                    // shows the warning instead of loading.
                    if (CheckDates(etFrom.getText().toString().trim(), etTo.getText().toString().trim())) {

                        mFromDate = etFrom.getText().toString().trim();
                        mToDate = etTo.getText().toString().trim();
                        getReportHTML();

                    } else {
                        new AlertDialogView(this, getString(R.string.warning), getString(R.string.fromdateEmpty)).show();
                    }
                }
                break;
            //Go back in the webview or close the page
            case R.id.iv_my_devices_back_icon:

                goBack();
                break;
        }
    }

    /**
     * Check from date is not after endDate
     *
     * @param startDate
     * @param endDate
     * @return
     */
    public boolean CheckDates(String startDate, String endDate) {

        SimpleDateFormat dfDate = new SimpleDateFormat("yyyy-MM-dd");
        boolean b = false;
        try {
            // if from date is not after endDate then proceed for report page
            if (dfDate.parse(startDate).before(dfDate.parse(endDate)) || dfDate.parse(startDate).equals(dfDate.parse(endDate))) {
                b = true;  //If start date is before or equal to end date
            } else {
                b = false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            b = false;
        }
        return b;
    }

    /**
     * After selection of From and To date the reporturl gets changes base of it we able to get the reportt
     */
    private void getReportHTML() {

        mProgressDialog = ProgressUtil.showDialog(this, getString(R.string.loading_message));
        // Not cancelable: the dialog closes only through onPageFinished below.
        mProgressDialog.setCancelable(false);
        wvReport.setBackgroundColor(Color.TRANSPARENT);
        wvReport.getSettings().setJavaScriptEnabled(true);
        wvReport.getSettings().setLoadWithOverviewMode(true);
        wvReport.getSettings().setUseWideViewPort(true);
        wvReport.getSettings().setBuiltInZoomControls(true);
        wvReport.getSettings().setSupportZoom(true);
        wvReport.getSettings().setDisplayZoomControls(false);

        wvReport.setWebViewClient(new WebViewClient() {


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
                // A new URL requested while a load is still running is marked as a redirect, so
                // the interrupted page's onPageFinished does not close the dialog.
                if (!loadingFinished) {
                    redirect = true;
                }

                mProgressDialog.show();
                loadingFinished = false;
                view.loadUrl(urlNewString);
                // Returning true after loading the URL here keeps every link inside this WebView
                // and shows the dialog for it.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                loadingFinished = false;

            }

            @Override
            public void onPageFinished(WebView view, String url) {

                // One pending redirect suppresses one dismissal; the flag is cleared in the else
                // branch so the next finish can dismiss.
                if (!redirect) {
                    loadingFinished = true;
                }

                if (loadingFinished && !redirect) {

                    mProgressDialog.dismiss();
                } else {
                    redirect = false;
                }

            }
        });
        // The path order is user, sub user, controller, from, to, type; user 12 with no sub user
        // gives ".../12/0/<controller>/<from>/<to>/pump".
        String ReportUrl = StartApplication.reportUrl + "" + mUserId + "/" + mSubUserId + "/" + mControllerId
                + "/" + mFromDate + "/" + mToDate + "/" + mReportType;

        wvReport.loadUrl(ReportUrl);
        Log.i("ReportUrl", ReportUrl);
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        String slash = year + "/" + (monthOfYear + 1) + "/" + dayOfMonth;
        String setDate = CommonMethods.getDateForamt(this, "" + slash);
        System.out.println(setDate);
        mDate = setDate;
        // FROM_OR_TO_DATE was set by the field tapped before showCalendar, so the date goes back
        // into that field.
        switch (FROM_OR_TO_DATE) {

            case FROM_DATE:
                etFrom.setText(mDate);
                break;

            case TO_DATE:
                etTo.setText(mDate);
                break;
        }
    }

    /**
     * Show calendar and set the max date while selecting the From and To date
     */
    private void showCalendar() {

        // Get Current Date
        final Calendar c = Calendar.getInstance();

        //Max selectable date is the last day of the current month
        Calendar max = Calendar.getInstance();
        // The limit is the last day of the current month; in a 30 day month, days up to 30 stay
        // selectable, including ones after today.
        max.set(Calendar.DATE, max.getActualMaximum(Calendar.DATE));

        DatePickerDialog dpd = DatePickerDialog.newInstance(

                this,

                c.get(Calendar.YEAR), // Initial year selection
                c.get(Calendar.MONTH), // Initial month selection
                c.get(Calendar.DAY_OF_MONTH) // Inital day selection
        );

        dpd.setMaxDate(max);
        //Set the Theme of the dialog
        dpd.setThemeDark(false);
        //Set the vibrations for dialog
        dpd.vibrate(true);
        //Set the dismiss at the dialog
        dpd.dismissOnPause(true);
        //Do not show the year picker first
        dpd.showYearPickerFirst(false);
        //Set the Accent color at the dialog
        dpd.setAccentColor(getResources().getColor(R.color.colorPrimary));

        //Show the dialog; the result comes back in onDateSet()
        dpd.show(getFragmentManager(), "Datepickerdialog");
    }

    public void goBack() {
        // Back steps through the report's page history first and closes the screen only when there
        // is none.
        if (wvReport.canGoBack())
            wvReport.goBack();
        else
            finish();

    }

    @Override
    public void onBackPressed() {

        goBack();
    }
}
