/*
 * Same report list as Report, but offering only two of the report names from the report string
 * array. A tap opens ReportsDetails with the chosen title and the DeviceID and UserId extras this
 * screen received. The base-activity receiver is registered on create and unregistered on destroy.
 */
package com.smart.drip;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.smart.drip.adapter.ReportListAdapter;
import com.smart.drip.model.LanguageList;

import java.util.ArrayList;

public class ReportSingleUser extends AppBaseActivity implements View.OnClickListener{
    ListView lvReports;
    String mReport;
    String[] mReports;
    ImageView mBackIcon; String mUserId; String mControllerId;
    /**
     * Holds only the filtered entries, so a row position here is not an index into mReports.
     */
    ArrayList<LanguageList> mArrayList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        registerBaseActivityReceiver();
        getIntentValues();
        getWidgetConfiguration();
        // Loads mReports and the filtered list before the click listener is attached, since the
        // listener reads that list.
        setAdapterList();
        getItemSelectListener();
    }
    /**
     * <p>Method for finding the
     * widgets from the xml</p>
     */
    private void getWidgetConfiguration() {
        lvReports = (ListView) findViewById(R.id.lv_report);
        mBackIcon = (ImageView)findViewById(R.id.iv_my_devices_back_icon);
        mBackIcon.setOnClickListener(this);
    }

    /**
     * <p>Method where the adapter is assigned to the list view,
     * which will show the report names from the resources</p>
     */
    private void setAdapterList() {
        mReports = getResources().getStringArray(R.array.report);
        getDataList();
        ReportListAdapter adp = new ReportListAdapter(ReportSingleUser.this,mArrayList);

        lvReports.setAdapter(adp);
    }
    /**
     * <p>Navigating to the report details screen
     * for the selected report</p>
     */
    private void getItemSelectListener() {
        lvReports.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The title comes from the filtered list, not mReports. List row 1 is array index
                // 7, so mReports[1] would give the wrong report.
                mReport = mArrayList.get(position).getmLanguage();
                Intent in = new Intent(ReportSingleUser.this,ReportsDetails.class);
                in.putExtra("ReportTittle", mReport);
                in.putExtra("DeviceID", mControllerId);
                in.putExtra("UserId", mUserId);
                startActivity(in);
            }
        });
    }
    private void getDataList() {
        for(int position = 0; position<mReports.length; position++){
            LanguageList list = new LanguageList();
            list.setmLanguage(mReports[position]);
            // only the first and eighth reports are listed here
            if(position ==0 || position ==7) {
                mArrayList.add(list);
            }
        }
    }

    /**
     * A missing DeviceID or UserId extra leaves the field null, and the null is passed on to
     * ReportsDetails.
     */
    private void getIntentValues() {
        Intent intent = getIntent();
        try {
            mControllerId = intent.getStringExtra("DeviceID");
            mUserId = intent.getStringExtra("UserId");
        } catch (Exception e) {
            Log.i("Exception", e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterBaseActivityReceiver();
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.iv_my_devices_back_icon){
            finish();
        }
    }
}
