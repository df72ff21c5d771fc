/*
 * Shows the chat conversations for the id passed in by the launching intent, and opens one
 * conversation in MyChat when a row is tapped. onCreate runs its setup in a fixed order: views
 * first, then the service connector and row list, then the intent values, then the request.
 * GetChatList shows a progress dialog and asks the connector for the list on a background thread.
 * The reply arrives in callbackReturn, which dismisses the dialog, rebuilds dealerList from the
 * JSON and shows either the list or a message in its place.
 */
package com.smart.drip;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smart.drip.adapter.ChatListAdapter;
import com.smart.drip.methods.ProgressUtil;
import com.smart.drip.support.ConnectionDetector;
import com.smart.drip.webservice.ServiceConnector;
import com.smart.drip.webservice.StartApplication;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatAdminCustomer extends AppBaseActivity implements View.OnClickListener,
        ServiceConnector.ServiceCallBack {

    RelativeLayout rlInfoLay;
    ListView lvDealerList;
    TextView tvEmpty, tvHeaderName;
    ImageView ivBack;

    ProgressDialog mProgressDialog;
    /**
     * One map per conversation, in the order the server's array lists them; the adapter is built
     * over this same list, so a list position indexes straight into it.
     */
    ArrayList<HashMap<String, String>> dealerList;
    ChatListAdapter listAdapter;
    ServiceConnector mServiceConnector;
    ConnectionDetector mConnectionDetector;
    Boolean isInternetPresent = false;

    /**
     * Filled from the launching intent; mId is the id sent with the chat list request and is
     * passed on as adminId when a row is opened.
     */
    String mName = "";
    String mId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dealer_list);

        // Views must exist before getIntentValues writes the header and before getChatValues
        // changes visibility, and the connector and list must exist before the request starts.
        getWidgetConfiguration();
        getObjectCreation();
        getIntentValues();
        getChatValues();
        getItemSelectListener();
    }

    private void getWidgetConfiguration() {

        rlInfoLay = (RelativeLayout) findViewById(R.id.info);
        lvDealerList = (ListView) findViewById(R.id.lv_dealerlist);
        tvEmpty = (TextView) findViewById(R.id.tv_empty_txt);
        tvHeaderName = (TextView) findViewById(R.id.tv_home_page_header_name);


        ivBack = (ImageView) findViewById(R.id.iv_back_icon);
        ivBack.setOnClickListener(this);
        // The info section of the layout is hidden on this screen.
        rlInfoLay.setVisibility(View.GONE);

    }

    private void getObjectCreation() {
        mServiceConnector = new ServiceConnector();
        mServiceConnector.registerCallback(this);
        mConnectionDetector = new ConnectionDetector(this);
        dealerList = new ArrayList<HashMap<String, String>>();
    }


    private void getIntentValues() {
        Intent intent = getIntent();
        // Values are read only when a Name extra is present; otherwise mName and mId keep their
        // empty defaults and the header keeps its layout text. For Name "abc" the header becomes
        // the chatheader string followed by "ABC".
        if (intent.getStringExtra("Name") != null) {
            try {
                mName = intent.getStringExtra("Name");
                mId = intent.getStringExtra("Id");

                tvHeaderName.setText(getString(R.string.chatheader) + mName.toUpperCase());

            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }


    private void getChatValues() {
        // Without a connection no request is sent and the network error text replaces the list, so
        // callbackReturn does not run and no progress dialog is created.
        isInternetPresent = mConnectionDetector.isConnectingToInternet();
        if (isInternetPresent) {
            new GetChatList().execute();
        } else {
            lvDealerList.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.VISIBLE);
            tvEmpty.setText(getString(R.string.networkConnectionError));
        }
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.iv_back_icon) {
            finish();
        }

    }

    private void getItemSelectListener() {

        lvDealerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(ChatAdminCustomer.this, MyChat.class);
                // Tapping the row at position 2 sends that row's customer name and id as Name and
                // Id, while adminId carries this screen's own mId.
                intent.putExtra("Name", dealerList.get(position).get("mName"));
                intent.putExtra("Id", dealerList.get(position).get("mId"));
                intent.putExtra("adminId", mId);
                startActivity(intent);
            }
        });

    }


    /* Background task that requests the chat list */
    private class GetChatList extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is created before the request because callbackReturn dismisses it without
            // checking it first.
            mProgressDialog = ProgressUtil.showDialog(ChatAdminCustomer.this, getString(R.string.loading_message));
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Nothing is returned here; the reply reaches this activity through callbackReturn,
            // the callback registered in getObjectCreation.
            mServiceConnector.getChatList(mId, "0", "0");
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    /* Response callback from service connector */
    @Override
    public void callbackReturn(String result) {
        // The dialog is dismissed first, so it closes even when the parsing below fails.
        mProgressDialog.dismiss();
        StartApplication mStartApplication = new StartApplication();
        String message = null;
        int code = 0;


        try {
            JSONObject job = new JSONObject(result);
            // code and message must both be present at the top level; if either is missing,
            // JSONException jumps to the catch block and its text is shown instead of the list.
            code = job.getInt(mStartApplication.code);
            message = job.getString(mStartApplication.message);

            // Cleared before the code is checked, so a non-200 reply leaves no old rows behind the
            // hidden list.
            dealerList.clear();
            if (code == 200) {
                String data = job.getString(mStartApplication.data);
                // The data value is read as text and parsed again as an array, so a value that is
                // not an array raises JSONException. Every row needs all six fields; one missing
                // field in any row sends the whole reply to the catch block and leaves the list
                // hidden.
                JSONArray jsonArray = new JSONArray(data);

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("mId", jsonObject.getString(mStartApplication.customerId));
                    map.put("mName", jsonObject.getString(mStartApplication.customerName));
                    map.put("message", jsonObject.getString(mStartApplication.message));
                    map.put("date", jsonObject.getString(mStartApplication.date));
                    map.put("time", jsonObject.getString(mStartApplication.time));
                    map.put("unReadStatus", jsonObject.getString(mStartApplication.unReadStatus));
                    dealerList.add(map);

                }

                // A new adapter is attached on each successful reply instead of reusing the
                // previous one.
                listAdapter = new ChatListAdapter(this, dealerList);
                lvDealerList.setAdapter(listAdapter);
                listAdapter.notifyDataSetChanged();

                lvDealerList.setVisibility(View.VISIBLE);
                tvEmpty.setVisibility(View.GONE);
            } else if (code == 502) {
                lvDealerList.setVisibility(View.GONE);
                tvEmpty.setVisibility(View.VISIBLE);
                tvEmpty.setText(message);
            } else {
                lvDealerList.setVisibility(View.GONE);
                tvEmpty.setVisibility(View.VISIBLE);
                tvEmpty.setText(message);
            }
        } catch (JSONException e) {
            lvDealerList.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.VISIBLE);
            tvEmpty.setText(e.getMessage());
        }
    }
}
