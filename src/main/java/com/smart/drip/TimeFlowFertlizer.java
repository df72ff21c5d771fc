/*
 * Shows a program settings screen. It builds the page title from the launching intent's extras
 * and, for template types 22 and 23 in the intent's JSON "data", places a ZoneSetListNew fragment
 * in the fl_settings container. onCreate must inflate the layout and look up the views before the
 * intent is read, because the heading view is written during that read. The fragment receives the
 * raw JSON plus the program name, the program id and the fixed type "2" as string arguments. A
 * base-activity receiver is registered in onCreate and released in onDestroy, and the back icon
 * hides the keyboard before finishing.
 */
package com.smart.drip;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.smart.drip.fragment.ZoneSetListNew;
import com.smart.drip.methods.CommonMethods;
import com.smart.drip.webservice.StartApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeFlowFertlizer extends AppBaseActivity implements View.OnClickListener{

    ImageView ivBackIcon;
    TextView tvHeading;
    CommonMethods mCommonMethods;
    StartApplication mStartApplication;

    /**
     * Fixed value handed to the fragment under the "type" key; nothing in this class changes it.
     */
    String Type="2";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_final_screen);
        // Views must exist before getIntentData writes the heading and before the fragment
        // container is used.
        getWidgetConfiguration();
        getIntentData();
        // Paired with unRegisterBaseActivityReceiver in onDestroy, so the receiver lives only as
        // long as this activity.
        registerBaseActivityReceiver();
    }

    private void getWidgetConfiguration()
    {
        ivBackIcon=(ImageView)findViewById(R.id.iv_back_icon);
        ivBackIcon.setOnClickListener(this);
        tvHeading=(TextView)findViewById(R.id.tv_heading);
        mStartApplication=new StartApplication();
        mCommonMethods=new CommonMethods();
    }

    private void getIntentData()
    {
        String mName=getIntent().getStringExtra("menuName");
        String proId=getIntent().getStringExtra("pro_id");
        String menuItem=getIntent().getStringExtra("menuitem");
        // Each of the five named modes gets the same heading pattern, e.g. menuName "Flow Mode"
        // with pro_id "3" gives "P3 - FLOW MODE". Any other name falls back to the upper-cased
        // "menuitem" extra. menuName is dereferenced directly, so that extra must be present.
        if(mName.equals("Timer Mode")){
            tvHeading.setText("P"+proId+" - "+mName.toUpperCase());
        }else if(mName.equals("Flow Mode")){
            tvHeading.setText("P"+proId+" - "+mName.toUpperCase());
        }else if(mName.equals("Moisture Mode")){
            tvHeading.setText("P"+proId+" - "+mName.toUpperCase());
        }else if(mName.equals("Level Mode")){
            tvHeading.setText("P"+proId+" - "+mName.toUpperCase());
        }else if(mName.equals("Sensor Rate")){
            tvHeading.setText("P"+proId+" - "+mName.toUpperCase());
        }else{
            tvHeading.setText(menuItem.toUpperCase());
        }

        String data=getIntent().getStringExtra("data");
        Bundle mBundle=new Bundle();
        Fragment fragment;
        FragmentTransaction mFragmentTransaction=getSupportFragmentManager().beginTransaction();
        try
        {
            JSONObject jData = new JSONObject(data);
            // Both values are read as JSON strings and then parsed to int, e.g. "22" becomes 22.
            int templateType=Integer.valueOf(jData.getString(mStartApplication.templateType));
            int menuId=Integer.valueOf(jData.getString(mStartApplication.menuSettingId));

            Log.i("SCREEN", "\n");
            Log.i("SCREEN", "---------------------------------------------------------------");
            Log.i("SCREEN", "---------------------------------------------------------------");
            Log.i("SCREEN", "---------------------------------------------------------------");

            mBundle.putString("data", jData.toString());
            mBundle.putString("pro_name", mName);
            mBundle.putString("pro_id", proId);
            mBundle.putString("type", Type);

            // Only template types 22 and 23 attach a fragment, and both attach the same
            // ZoneSetListNew. Any other value leaves fl_settings empty and never commits the
            // transaction.
            switch (templateType) {
                case 22:
                    Log.i("SCREEN", "ZoneSetList");
                    fragment = new ZoneSetListNew();
                    fragment.setArguments(mBundle);
                    mFragmentTransaction.replace(R.id.fl_settings, fragment);
                    mFragmentTransaction.commit();
                    break;

                    case 23:
                    Log.i("SCREEN", "ZoneSetList");
                    fragment = new ZoneSetListNew();
                    fragment.setArguments(mBundle);
                    mFragmentTransaction.replace(R.id.fl_settings, fragment);
                    mFragmentTransaction.commit();
                    break;

            }
            Log.i("SCREEN", "---------------------------------------------------------------");
            Log.i("SCREEN", "---------------------------------------------------------------");
            Log.i("SCREEN", "---------------------------------------------------------------");
        }catch (JSONException jException)
        {
            Log.i("JSONException",jException.getMessage());
        }

    }

    @Override
    public void onClick(View mView) {
        // The keyboard is hidden before the activity finishes; a failure in either call is only
        // logged and the screen stays open.
        if(mView.getId() == R.id.iv_back_icon)
        {
            try
            {
                mCommonMethods.keyboardDisable(this, mView);
                finish();
            }catch (IllegalStateException e)
            {
                Log.e("IllegalStateException", e.getMessage());
            }catch (NullPointerException e)
            {
                Log.e("NullPointerException", e.getMessage());
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        unRegisterBaseActivityReceiver();
    }
}
