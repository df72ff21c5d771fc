/*
 * Opens a settings screen from a JSON string passed in the launching intent's "data" extra. It
 * parses the template type, menu setting id and menu item, titles the header from the menu item,
 * and puts one settings fragment into the fl_settings container. The fragment is chosen by
 * template type, and for a few types also by menu setting id. Every fragment gets the same
 * argument bundle: the parsed JSON plus the pro_id and pro_name extras. The widgets and helpers
 * must exist before the intent is read, the back icon finishes the activity, and a base receiver
 * is registered in onCreate and unregistered in onDestroy.
 */
package com.smart.drip;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.smart.drip.fragment.CCTVConfiguration;
import com.smart.drip.fragment.SettingsCommonCalibration;
import com.smart.drip.fragment.SettingsStandalone;
import com.smart.drip.fragment.ViewType1;
import com.smart.drip.fragment.ViewType10;
import com.smart.drip.fragment.ViewType11;
import com.smart.drip.fragment.ViewType12;
import com.smart.drip.fragment.ViewType13;
import com.smart.drip.fragment.ViewType14;
import com.smart.drip.fragment.ViewType15;
import com.smart.drip.fragment.ViewType16;
import com.smart.drip.fragment.ViewType17;
import com.smart.drip.fragment.ViewType18;
import com.smart.drip.fragment.ViewType19;
import com.smart.drip.fragment.ViewType2;
import com.smart.drip.fragment.ViewType20;
import com.smart.drip.fragment.ViewType21;
import com.smart.drip.fragment.ViewType22;
import com.smart.drip.fragment.ViewType23;
import com.smart.drip.fragment.ViewType24;
import com.smart.drip.fragment.ViewType25;
import com.smart.drip.fragment.ViewType27;
import com.smart.drip.fragment.ViewType28;
import com.smart.drip.fragment.ViewType29;
import com.smart.drip.fragment.ViewType3;
import com.smart.drip.fragment.ViewType30;
import com.smart.drip.fragment.ViewType31;
import com.smart.drip.fragment.ViewType32;
import com.smart.drip.fragment.ViewType33;
import com.smart.drip.fragment.ViewType34;
import com.smart.drip.fragment.ViewType35;
import com.smart.drip.fragment.ViewType36;
import com.smart.drip.fragment.ViewType37;
import com.smart.drip.fragment.ViewType38;
import com.smart.drip.fragment.ViewType39;
import com.smart.drip.fragment.ViewType4;
import com.smart.drip.fragment.ViewType40;
import com.smart.drip.fragment.ViewType41;
import com.smart.drip.fragment.ViewType5;
import com.smart.drip.fragment.ViewType6;
import com.smart.drip.fragment.ViewType7;
import com.smart.drip.fragment.ViewType8;
import com.smart.drip.fragment.ViewType9;
import com.smart.drip.fragment.ViewTypeCommonValveScan;
import com.smart.drip.fragment.ViewTypeDayCoutRTCTimer;
import com.smart.drip.fragment.ViewTypeDelaySetting;
import com.smart.drip.fragment.ViewTypeDripLastZone;
import com.smart.drip.fragment.ViewTypeFetilizerScan;
import com.smart.drip.fragment.ViewTypeLatLong;
import com.smart.drip.fragment.ViewTypeMaintainPHValue;
import com.smart.drip.fragment.ViewTypeProgramCycleSelection;
import com.smart.drip.fragment.ViewTypeProgramSelect;
import com.smart.drip.fragment.ViewTypeWIFIConfiguration;
import com.smart.drip.fragment.ZoneSetList;
import com.smart.drip.methods.CommonMethods;
import com.smart.drip.webservice.StartApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so the back icon, which gets this activity as its listener, is
 * routed to onClick below.
 */
public class FinalScreen extends AppBaseActivity implements View.OnClickListener {

    /**
     * Bound in getWidgetConfiguration; only the back icon gets a click listener.
     */
    ImageView ivBackIcon;
    /**
     * Written once in getIntentData from the menu item, so its text depends on that method running
     * after the widgets are bound.
     */
    TextView tvHeading;
    /**
     * Copied from the intent extras "pro_id" and "pro_name" and forwarded unchanged to the chosen
     * fragment; proId also prefixes the header for the program mode items.
     */
    String proId, proName;

    /**
     * Used here only to read the JSON key names for template type, menu setting id and menu item.
     */
    StartApplication mStartApplication;
    /**
     * Used only on back navigation, to hide the keyboard before the activity finishes.
     */
    CommonMethods mCommonMethods;

    /**
     * Kept as a field after parsing; it is compared case-sensitively against fixed labels to pick
     * the header format.
     */
    String menuItem;


    /**
     * The order of the three calls matters: getIntentData writes to tvHeading and reads key names
     * from mStartApplication, both created in getWidgetConfiguration, so swapping them would
     * dereference null fields. The receiver registered here is released in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_final_screen);
        getWidgetConfiguration();
        getIntentData();
        registerBaseActivityReceiver();
    }

    /**
     * Binds the header widgets and creates the two helper objects that getIntentData and onClick
     * rely on; it must run before either of them.
     */
    private void getWidgetConfiguration() {
        ivBackIcon = (ImageView) findViewById(R.id.iv_back_icon);
        ivBackIcon.setOnClickListener(this);
        tvHeading = (TextView) findViewById(R.id.tv_heading);
        // A new instance per activity; its only use in this class is as a source of key-name
        // fields, so no shared state is set up here.
        mStartApplication = new StartApplication();
        mCommonMethods = new CommonMethods();
    }


    /**
     * Reads the intent, sets the header text, builds the fragment arguments and commits one
     * fragment transaction for the matched template type. Everything after parsing sits in a try
     * block, so a JSON failure leaves the screen without a fragment.
     */
    private void getIntentData() {

        // The whole settings payload arrives as a JSON string, not as separate extras; pro_id and
        // pro_name are the only values read directly from the intent.
        String message = getIntent().getStringExtra("data");
        int templateType, menuSettingId;
        Bundle arg = new Bundle();
        // The transaction is begun before parsing; if parsing fails or no case matches, it is
        // simply never committed and nothing is added to fl_settings.
        FragmentManager mFragmentManager = getSupportFragmentManager();
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();

        try {
            JSONObject jsonObj = new JSONObject(message);
            // getString also returns the text of a JSON number, so both "12" and 12 give 12 here.
            // Text that is not an integer throws NumberFormatException, which propagates because
            // only JSONException is caught below.
            templateType = Integer.valueOf(jsonObj.getString(mStartApplication.templateType));
            // Only consulted for template types 2, 39 and 53, where it picks between several
            // fragments; for every other type it is parsed but not used.
            menuSettingId = Integer.valueOf(jsonObj.getString(mStartApplication.menuSettingId));
            // getString throws JSONException when the key is absent, which skips the header and
            // the fragment entirely.
            menuItem = String.valueOf(jsonObj.getString(mStartApplication.menuItem));
            // These extras are read separately from the JSON; if either is absent the value is
            // null, and string concatenation turns it into the text "null" (for example "Pnull -
            // TIMER MODE").
            proId = getIntent().getStringExtra("pro_id");
            proName = getIntent().getStringExtra("pro_name");

            // Five mode labels get a program prefix: with proId "3" and menuItem "Timer Mode" the
            // header becomes "P3 - TIMER MODE". The comparison is exact and case-sensitive, so
            // "timer mode" falls to the else branch and shows just "TIMER MODE".
            if (menuItem.equals("Timer Mode")){
                tvHeading.setText("P" + proId + " - "+ menuItem.toUpperCase());
            }else if (menuItem.equals("Flow Mode")){
                tvHeading.setText("P" + proId + " - "+ menuItem.toUpperCase());
            }else if (menuItem.equals("Moisture Mode")){
                tvHeading.setText("P" + proId + " - "+ menuItem.toUpperCase());
            }else if (menuItem.equals("Level Mode")){
                tvHeading.setText("P" + proId + " - "+ menuItem.toUpperCase());
            }else if (menuItem.equals("Sensor Rate")){
                tvHeading.setText("P" + proId + " - "+ menuItem.toUpperCase());
            }else{
                tvHeading.setText(menuItem.toUpperCase());
            }


            // The separator lines bracket the single fragment name logged by the switch under the
            // SCREEN tag, which makes each screen opening easy to spot in logcat.
            Log.i("SCREEN","\n");
            Log.i("SCREEN","---------------------------------------------------------------");
            Log.i("SCREEN","---------------------------------------------------------------");
            Log.i("SCREEN","---------------------------------------------------------------");



            // The bundle is built once and shared by whichever fragment is created. It holds the
            // re-serialized parsed object rather than the raw message string, so the content is
            // the same while formatting may differ.
            arg.putString("data", jsonObj.toString());
            arg.putString("pro_id", proId);
            arg.putString("pro_name", proName );

            // Show the settings fragment matching the template type
            switch (templateType) {
                // Template numbers do not line up with fragment class numbers (type 1 opens
                // ViewType7), so this switch is the only place to learn the mapping. There is no
                // default branch: a type with no case here (for example 11, 16 or 25) leaves
                // fl_settings empty and the transaction uncommitted, while the header is still
                // set.
                case 1:
                    Log.i("SCREEN","ViewType7");
                    ViewType7 mViewType7 = new ViewType7();
                    mViewType7.setArguments(arg);
                    // replace removes whatever fragment is already in fl_settings before adding
                    // the new one. The commit runs during onCreate, before any instance state is
                    // saved, so commit rather than commitAllowingStateLoss is enough.
                    mFragmentTransaction.replace(R.id.fl_settings, mViewType7);
                    mFragmentTransaction.commit();
                    break;
                // Template 2 is split by menu setting id: 330 opens CCTVConfiguration and every
                // other id opens ViewType6. Both branches end with their own break, so control
                // never falls through into case 3.
                case 2:
                    if (menuSettingId==330){
                        Log.i("SCREEN","CCTVConfiguration");
                        CCTVConfiguration mCCTVConfiguration = new CCTVConfiguration();
                        mCCTVConfiguration.setArguments(arg);
                        mFragmentTransaction.replace(R.id.fl_settings, mCCTVConfiguration);
                        mFragmentTransaction.commit();
                        break;
                    }else {
                        Log.i("SCREEN","ViewType6");
                        ViewType6 mViewType6 = new ViewType6();
                        mViewType6.setArguments(arg);
                        mFragmentTransaction.replace(R.id.fl_settings, mViewType6);
                        mFragmentTransaction.commit();
                        break;
                    }
                case 3:
                    Log.i("SCREEN","ViewType8");
                    ViewType8 mViewType8 = new ViewType8();
                    mViewType8.setArguments(arg);
                    mFragmentTransaction.replace(R.id.fl_settings, mViewType8);
                    mFragmentTransaction.commit();
                    break;
                case 4:
                    Log.i("SCREEN","ViewType32");
                    ViewType32 mViewType32 = new ViewType32();
                    mViewType32.setArguments(arg);
                    mFragmentTransaction.replace(R.id.fl_settings, mViewType32);
                    mFragmentTransaction.commit();
                    break;
                case 5:
                    Log.i("SCREEN","ViewType33");
                    ViewType33 mViewType33 = new ViewType33();
                    mViewType33.setArguments(arg);
                    mFragmentTransaction.replace(R.id.fl_settings, mViewType33);
                    mFragmentTransaction.commit();
                    break;
                case 6:
                    Log.i("SCREEN","ViewType34");
                    ViewType34 mViewType34 = new ViewType34();
                    mViewType34.setArguments(arg);
                    mFragmentTransaction.replace(R.id.fl_settings, mViewType34);
                    mFragmentTransaction.commit();
                    break;
                // Templates 7 and 8 open the same fragment, ViewType36; only the JSON in the
                // bundle differs between them.
                case 7:
                    Log.i("SCREEN","ViewType36");
                    ViewType36 mViewType36 = new ViewType36();
                    mViewType36.setArguments(arg);
                    mFragmentTransaction.replace(R.id.fl_settings, mViewType36);
                    mFragmentTransaction.commit();
                    break;
                case 8:
                    Log.i("SCREEN","ViewType36");
                    ViewType36 mViewType36_1 = new ViewType36();
                    mViewType36_1.setArguments(arg);
                    mFragmentTransaction.replace(R.id.fl_settings, mViewType36_1);
                    mFragmentTransaction.commit();
                    break;
                case 9:
                    Log.i("SCREEN","ViewType35");
                    ViewType35 mViewType35 = new ViewType35();
                    mViewType35.setArguments(arg);
                    mFragmentTransaction.replace(R.id.fl_settings, mViewType35);
                    mFragmentTransaction.commit();
                    break;
                case 10:
                    Log.i("SCREEN","ViewType37");
                    ViewType37 mViewType37 = new ViewType37();
                    mViewType37.setArguments(arg);
                    mFragmentTransaction.replace(R.id.fl_settings, mViewType37);
                    mFragmentTransaction.commit();
                    break;
                // Type 11 has no case, so 12 follows 10 here; a payload with type 11 shows only
                // the header.
                case 12:
                    Log.i("SCREEN","ViewType40");
                    ViewType40 mViewType40 = new ViewType40();
                    mViewType40.setArguments(arg);
                    mFragmentTransaction.replace(R.id.fl_settings, mViewType40);
                    mFragmentTransaction.commit();
                    break;
                case 13:
                    Log.i("SCREEN","ViewType39");
                    ViewType39 mViewType39 = new ViewType39();
                    mViewType39.setArguments(arg);
                    mFragmentTransaction.replace(R.id.fl_settings, mViewType39);
                    mFragmentTransaction.commit();
                    break;
                case 14:
                    Log.i("SCREEN","ViewType9");
                    ViewType9 mViewType9 = new ViewType9();
                    mViewType9.setArguments(arg);
                    mFragmentTransaction.replace(R.id.fl_settings, mViewType9);
                    mFragmentTransaction.commit();
                    break;
                // ViewType2 serves both template 15 and template 42, so a change to that fragment
                // affects both menus.
                case 15:
                    Log.i("SCREEN","ViewType2");
                    ViewType2 mViewType2 = new ViewType2();
                    mViewType2.setArguments(arg);
                    mFragmentTransaction.replace(R.id.fl_settings, mViewType2);
                    mFragmentTransaction.commit();
                    break;
                case 17:
                    Log.i("SCREEN","ViewType5");
                    ViewType5 mViewType5 = new ViewType5();
                    mViewType5.setArguments(arg);
                    mFragmentTransaction.replace(R.id.fl_settings, mViewType5);
                    mFragmentTransaction.commit();
                    break;
                case 18:
                    Log.i("SCREEN","ViewType3");
                    ViewType3 mViewType3 = new ViewType3();
                    mViewType3.setArguments(arg);
                    mFragmentTransaction.replace(R.id.fl_settings, mViewType3);
                    mFragmentTransaction.commit();
                    break;
                // ViewType1 is shared by templates 19 and 27.
                case 19:
                    Log.i("SCREEN","ViewType1");
                    ViewType1 mViewType1 = new ViewType1();
                    mViewType1.setArguments(arg);
                    mFragmentTransaction.replace(R.id.fl_settings, mViewType1);
                    mFragmentTransaction.commit();
                    break;
                case 20:
                    Log.i("SCREEN","ViewType4");
                    ViewType4 mViewType4 = new ViewType4();
                    mViewType4.setArguments(arg);
                    mFragmentTransaction.replace(R.id.fl_settings, mViewType4);
                    mFragmentTransaction.commit();
                    break;
                case 21:
                    Log.i("SCREEN","SettingsStandalone");
                    SettingsStandalone mSettingsStandalone = new SettingsStandalone();
                    mSettingsStandalone.setArguments(arg);
                    mFragmentTransaction.replace(R.id.fl_settings, mSettingsStandalone);
                    mFragmentTransaction.commit();
                    break;
                // Templates 22 and 23 both open ZoneSetList with identical arguments apart from
                // the JSON content.
                case 22:
                    Log.i("SCREEN","ZoneSetList");
                    ZoneSetList mZoneSetList = new ZoneSetList();
                    mZoneSetList.setArguments(arg);
                    mFragmentTransaction.replace(R.id.fl_settings, mZoneSetList);
                    mFragmentTransaction.commit();
                    break;
                case 23:
                    Log.i("SCREEN","ZoneSetList");
                    ZoneSetList mZoneSetList23 = new ZoneSetList();
                    mZoneSetList23.setArguments(arg);
                    mFragmentTransaction.replace(R.id.fl_settings, mZoneSetList23);
                    mFragmentTransaction.commit();
                    break;
                case 24:
                    Log.i("SCREEN","ViewType15");
                    ViewType15 mViewType15 = new ViewType15();
                    mViewType15.setArguments(arg);
                    mFragmentTransaction.replace(R.id.fl_settings, mViewType15);
                    mFragmentTransaction.commit();
                    break;
                // Template 25 has no case and falls past the switch with no fragment; 26 opens the
                // fertilizer scan fragment.
                case 26:
                    Log.i("SCREEN","ViewTypeFetilizerScan");
                    ViewTypeFetilizerScan mViewTypeFetilizerScan = new ViewTypeFetilizerScan();
                    mViewTypeFetilizerScan.setArguments(arg);
                    mFragmentTransaction.replace(R.id.fl_settings, mViewTypeFetilizerScan);
                    mFragmentTransaction.commit();
                    break;
                case 27:
                    Log.i("SCREEN","ViewType1");
                    ViewType1 mViewType1_27 = new ViewType1();
                    mViewType1_27.setArguments(arg);
                    mFragmentTransaction.replace(R.id.fl_settings, mViewType1_27);
                    mFragmentTransaction.commit();
                    break;
                case 28:
                    Log.i("SCREEN","ViewTypeDripLastZone");
                    ViewTypeDripLastZone mViewTypeDripLastZone = new ViewTypeDripLastZone();
                    mViewTypeDripLastZone.setArguments(arg);
                    mFragmentTransaction.replace(R.id.fl_settings, mViewTypeDripLastZone);
                    mFragmentTransaction.commit();
                    break;
                case 29:
                    Log.i("SCREEN","ViewTypeDelaySetting");
                    ViewTypeDelaySetting mViewTypeDelaySetting = new ViewTypeDelaySetting();
                    mViewTypeDelaySetting.setArguments(arg);
                    mFragmentTransaction.replace(R.id.fl_settings, mViewTypeDelaySetting);
                    mFragmentTransaction.commit();
                    break;
                case 30:
                    Log.i("SCREEN","ViewTypeProgramCycleSelection");
                    ViewTypeProgramCycleSelection mViewTypeProgramCycleSelection = new ViewTypeProgramCycleSelection();
                    mViewTypeProgramCycleSelection.setArguments(arg);
                    mFragmentTransaction.replace(R.id.fl_settings, mViewTypeProgramCycleSelection);
                    mFragmentTransaction.commit();
                    break;
                case 31:
                    Log.i("SCREEN","ViewTypeMaintainPHValue");
                    ViewTypeMaintainPHValue mViewTypeMaintainPHValue = new ViewTypeMaintainPHValue();
                    mViewTypeMaintainPHValue.setArguments(arg);
                    mFragmentTransaction.replace(R.id.fl_settings, mViewTypeMaintainPHValue);
                    mFragmentTransaction.commit();
                    break;
                case 32:
                    Log.i("SCREEN","ViewTypeProgramSelect");
                    ViewTypeProgramSelect mViewTypeProgramSelect = new ViewTypeProgramSelect();
                    mViewTypeProgramSelect.setArguments(arg);
                    mFragmentTransaction.replace(R.id.fl_settings, mViewTypeProgramSelect);
                    mFragmentTransaction.commit();
                    break;
                // Template 33 has no case, so 34 follows 32 directly.
                case 34:
                    Log.i("SCREEN","ViewType12");
                    ViewType12 mViewType12 = new ViewType12();
                    mViewType12.setArguments(arg);
                    mFragmentTransaction.replace(R.id.fl_settings, mViewType12);
                    mFragmentTransaction.commit();
                    break;
                case 35:
                    Log.i("SCREEN","ViewType16");
                    ViewType16 mViewType16 = new ViewType16();
                    mViewType16.setArguments(arg);
                    mFragmentTransaction.replace(R.id.fl_settings, mViewType16);
                    mFragmentTransaction.commit();
                    break;
                case 36:
                    Log.i("SCREEN","ViewType20");
                    ViewType20 mViewType20 = new ViewType20();
                    mViewType20.setArguments(arg);
                    mFragmentTransaction.replace(R.id.fl_settings, mViewType20);
                    mFragmentTransaction.commit();
                    break;
                case 37:
                    Log.i("SCREEN","ViewType19");
                    ViewType19 mViewType19 = new ViewType19();
                    mViewType19.setArguments(arg);
                    mFragmentTransaction.replace(R.id.fl_settings, mViewType19);
                    mFragmentTransaction.commit();
                    break;
                case 38:
                    Log.i("SCREEN","ViewType21");
                    ViewType21 mViewType21 = new ViewType21();
                    mViewType21.setArguments(arg);
                    mFragmentTransaction.replace(R.id.fl_settings, mViewType21);
                    mFragmentTransaction.commit();
                    break;
                // Template 39 uses menu setting id 25 to choose ViewType22; any other id,
                // including a missing-looking value such as 0, gets ViewType41. Each branch breaks
                // on its own.
                case 39:
                    if (menuSettingId==25){
                        Log.i("SCREEN","ViewType22");
                        ViewType22 mViewType22_39 = new ViewType22();
                        mViewType22_39.setArguments(arg);
                        mFragmentTransaction.replace(R.id.fl_settings, mViewType22_39);
                        mFragmentTransaction.commit();
                        break;
                    }else{
                        Log.i("SCREEN","ViewType41");
                        ViewType41 mViewType41 = new ViewType41();
                        mViewType41.setArguments(arg);
                        mFragmentTransaction.replace(R.id.fl_settings, mViewType41);
                        mFragmentTransaction.commit();
                        break;
                    }

                // Reached only when templateType is 40; the breaks inside case 39's branches keep
                // it from falling into this case.
                case 40:
                    Log.i("SCREEN","ViewType23");
                    ViewType23 mViewType23 = new ViewType23();
                    mViewType23.setArguments(arg);
                    mFragmentTransaction.replace(R.id.fl_settings, mViewType23);
                    mFragmentTransaction.commit();
                    break;
                case 41:
                    Log.i("SCREEN","ViewType18");
                    ViewType18 mViewType18 = new ViewType18();
                    mViewType18.setArguments(arg);
                    mFragmentTransaction.replace(R.id.fl_settings, mViewType18);
                    mFragmentTransaction.commit();
                    break;
                case 42:
                    Log.i("SCREEN","ViewType2");
                    ViewType2 mViewType2_1 = new ViewType2();
                    mViewType2_1.setArguments(arg);
                    mFragmentTransaction.replace(R.id.fl_settings, mViewType2_1);
                    mFragmentTransaction.commit();
                    break;
                case 43:
                    Log.i("SCREEN","ViewType24");
                    ViewType24 mViewType24 = new ViewType24();
                    mViewType24.setArguments(arg);
                    mFragmentTransaction.replace(R.id.fl_settings, mViewType24);
                    mFragmentTransaction.commit();
                    break;
                case 44:
                    Log.i("SCREEN","ViewType30");
                    ViewType30 mViewType30 = new ViewType30();
                    mViewType30.setArguments(arg);
                    mFragmentTransaction.replace(R.id.fl_settings, mViewType30);
                    mFragmentTransaction.commit();
                    break;
                case 45:
                    Log.i("SCREEN","ViewType27");
                    ViewType27 mViewType27 = new ViewType27();
                    mViewType27.setArguments(arg);
                    mFragmentTransaction.replace(R.id.fl_settings, mViewType27);
                    mFragmentTransaction.commit();
                    break;
                case 46:
                    Log.i("SCREEN","ViewType29");
                    ViewType29 mViewType29 = new ViewType29();
                    mViewType29.setArguments(arg);
                    mFragmentTransaction.replace(R.id.fl_settings, mViewType29);
                    mFragmentTransaction.commit();
                    break;
                case 47:
                    Log.i("SCREEN","ViewType31");
                    ViewType31 mViewType31 = new ViewType31();
                    mViewType31.setArguments(arg);
                    mFragmentTransaction.replace(R.id.fl_settings, mViewType31);
                    mFragmentTransaction.commit();
                    break;
                // Template 48 has no case and opens nothing; 49 maps to ViewType10.
                case 49:
                    Log.i("SCREEN","ViewType10");
                    ViewType10 mViewType10 = new ViewType10();
                    mViewType10.setArguments(arg);
                    mFragmentTransaction.replace(R.id.fl_settings, mViewType10);
                    mFragmentTransaction.commit();
                    break;
                case 50:
                    Log.i("SCREEN","ViewType28");
                    ViewType28 mViewType28 = new ViewType28();
                    mViewType28.setArguments(arg);
                    mFragmentTransaction.replace(R.id.fl_settings, mViewType28);
                    mFragmentTransaction.commit();
                    break;
                case 51:
                    Log.i("SCREEN","ViewType38");
                    ViewType38 mViewType38 = new ViewType38();
                    mViewType38.setArguments(arg);
                    mFragmentTransaction.replace(R.id.fl_settings, mViewType38);
                    mFragmentTransaction.commit();
                    break;
                case 52:
                    Log.i("SCREEN","SettingsCommonCalibration");
                    SettingsCommonCalibration mSettingsCommonCalibration = new SettingsCommonCalibration();
                    mSettingsCommonCalibration.setArguments(arg);
                    mFragmentTransaction.replace(R.id.fl_settings, mSettingsCommonCalibration);
                    mFragmentTransaction.commit();
                    break;
                // Template 53 branches three ways on menu setting id: 97 opens the common valve
                // scan fragment, 14 opens ViewType17, 13 opens ViewType25, and any other id opens
                // ViewType11. For example, id 13 skips the first test, fails 14, matches 13 and
                // commits ViewType25.
                case 53:
                    if (menuSettingId ==97){
                        Log.i("SCREEN","ViewTypeCommonValveScan");
                        ViewTypeCommonValveScan mViewTypeCommonValveScan = new ViewTypeCommonValveScan();
                        mViewTypeCommonValveScan.setArguments(arg);
                        mFragmentTransaction.replace(R.id.fl_settings, mViewTypeCommonValveScan);
                        mFragmentTransaction.commit();
                        break;
                    }else{
                        // The nested if sits inside the else of the 97 test, so an id of 97 never
                        // reaches these checks. Every leaf ends with a break, so control cannot
                        // fall into case 55.
                        if (menuSettingId ==14){
                            Log.i("SCREEN","ViewType17");
                            ViewType17 mViewType17 = new ViewType17();
                            mViewType17.setArguments(arg);
                            mFragmentTransaction.replace(R.id.fl_settings, mViewType17);
                            mFragmentTransaction.commit();
                            break;
                        }else if (menuSettingId ==13){
                            Log.i("SCREEN","ViewType25");
                            ViewType25 mViewType25 = new ViewType25();
                            mViewType25.setArguments(arg);
                            mFragmentTransaction.replace(R.id.fl_settings, mViewType25);
                            mFragmentTransaction.commit();
                            break;
                        }else{
                            Log.i("SCREEN","ViewType11");
                            ViewType11 mViewType11 = new ViewType11();
                            mViewType11.setArguments(arg);
                            mFragmentTransaction.replace(R.id.fl_settings, mViewType11);
                            mFragmentTransaction.commit();
                            break;
                        }
                    }
                // Template 54 has no case; 55 is the next handled value after the calibration
                // group.
                case 55:
                    Log.i("SCREEN","ViewTypeDayCoutRTCTimer");
                    ViewTypeDayCoutRTCTimer mViewTypeDayCoutRTCTimer = new ViewTypeDayCoutRTCTimer();
                    mViewTypeDayCoutRTCTimer.setArguments(arg);
                    mFragmentTransaction.replace(R.id.fl_settings, mViewTypeDayCoutRTCTimer);
                    mFragmentTransaction.commit();
                    break;
                case 56:
                    Log.i("SCREEN","ViewType14");
                    ViewType14 mViewType14 = new ViewType14();
                    mViewType14.setArguments(arg);
                    mFragmentTransaction.replace(R.id.fl_settings, mViewType14);
                    mFragmentTransaction.commit();
                    break;
                case 57:
                    Log.i("SCREEN","ViewType13");
                    ViewType13 mViewType13 = new ViewType13();
                    mViewType13.setArguments(arg);
                    mFragmentTransaction.replace(R.id.fl_settings, mViewType13);
                    mFragmentTransaction.commit();
                    break;
                case 58:
                    Log.i("SCREEN","ViewTypeLatLong");
                    ViewTypeLatLong mViewTypeLatLong = new ViewTypeLatLong();
                    mViewTypeLatLong.setArguments(arg);
                    mFragmentTransaction.replace(R.id.fl_settings, mViewTypeLatLong);
                    mFragmentTransaction.commit();
                    break;
                // 100 is the only handled value above 58, so types 59 to 99 open nothing.
                case 100:
                    Log.i("SCREEN","ViewTypeWIFIConfiguration");
                    ViewTypeWIFIConfiguration fragment = new ViewTypeWIFIConfiguration();
                    fragment.setArguments(arg);
                    mFragmentTransaction.replace(R.id.fl_settings, fragment);
                    mFragmentTransaction.commit();
                    break;
            }
            // Closes the log block opened before the switch; it is still written when no case
            // matched, so an empty block in logcat marks an unmapped template type.
            Log.i("SCREEN","---------------------------------------------------------------");
            Log.i("SCREEN","---------------------------------------------------------------");
            Log.i("SCREEN","---------------------------------------------------------------");
        } catch (JSONException e) {
            Log.i("JSONException", e.getMessage());
        }
    }

    /**
     * Only the back icon is handled. The keyboard is hidden before finish, inside one try block,
     * so if keyboardDisable throws IllegalStateException or NullPointerException, finish is
     * skipped and the screen stays open after the error is logged.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back_icon:
                try {
                    mCommonMethods.keyboardDisable(FinalScreen.this, view);
                    finish();
                } catch (IllegalStateException e) {
                    Log.e("IllegalStateException", e.getMessage());
                } catch (NullPointerException e) {
                    Log.e("NullPointerException", e.getMessage());
                }
                break;

        }
    }

    /**
     * Unregisters the receiver registered in onCreate, pairing the two calls across the activity's
     * lifetime; it runs after the superclass teardown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterBaseActivityReceiver();
    }

}
