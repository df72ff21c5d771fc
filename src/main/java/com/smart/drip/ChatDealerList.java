/*
 * Lists the dealers available for chat and opens a ChatUser conversation for the tapped row.
 * onCreate sets up views, then the service connector and row list, then starts the request and
 * attaches the row listener. GetChatList shows a progress dialog and, on a background thread, asks
 * the connector for the dealer list using the user id stored in preferences. The reply arrives in
 * callbackReturn, which dismisses the dialog, rebuilds dealerList from the JSON and shows either
 * the list or a message in its place.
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
import android.widget.TextView;

import com.smart.drip.adapter.ChatDealerListAdapter;
import com.smart.drip.methods.ProgressUtil;
import com.smart.drip.support.ConnectionDetector;
import com.smart.drip.support.PreferenceConnector;
import com.smart.drip.webservice.ServiceConnector;
import com.smart.drip.webservice.StartApplication;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatDealerList extends AppBaseActivity implements View.OnClickListener,
        ServiceConnector.ServiceCallBack {

    TextView tvEmpty;
    ImageView ivBack;
    ListView lvDealerList;

    ProgressDialog mProgressDialog;
    /**
     * One map per dealer, in server order; item clicks index it by list position, which lines up
     * because the adapter wraps this same list.
     */
    ArrayList<HashMap<String, String>> dealerList;
    ChatDealerListAdapter listAdapter;
    ServiceConnector mServiceConnector;
    ConnectionDetector mConnectionDetector;
    Boolean isInternetPresent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dealer_list);

        // Views and the connector must exist before getChatValues runs, because it changes view
        // visibility and starts a request that reports back through the registered callback.
        getWidgetConfiguration();
        getObjectCreation();
        getChatValues();
        getItemSelectListener();
    }

    private void getWidgetConfiguration() {

        lvDealerList = (ListView) findViewById(R.id.lv_dealerlist);
        tvEmpty = (TextView) findViewById(R.id.tv_empty_txt);
        ivBack = (ImageView) findViewById(R.id.iv_back_icon);
        ivBack.setOnClickListener(this);


    }

    private void getObjectCreation() {
        mServiceConnector = new ServiceConnector();
        mServiceConnector.registerCallback(this);
        mConnectionDetector = new ConnectionDetector(this);
        dealerList = new ArrayList<HashMap<String, String>>();
    }


    private void getChatValues() {
        isInternetPresent = mConnectionDetector.isConnectingToInternet();
        // Without a connection no request is sent and the network error text replaces the list, so
        // no progress dialog is created.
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

                Intent intent = new Intent(ChatDealerList.this, ChatUser.class);
                // The chosen dealer's userName and userId become Name and Id for ChatUser, and
                // this list is finished so going back does not return to it.
                intent.putExtra("Name", dealerList.get(position).get("userName"));
                intent.putExtra("Id", dealerList.get(position).get("userId"));
                startActivity(intent);
                finish();
            }
        });

    }


    /* Background task that requests the dealer chat list */
    private class GetChatList extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created before the request because callbackReturn dismisses it without checking it
            // first.
            mProgressDialog = ProgressUtil.showDialog(ChatDealerList.this, getString(R.string.loading_message));
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Read under the key user_id; if nothing is stored, an empty id is sent.
            String userId = PreferenceConnector.readString(ChatDealerList.this, "user_id", "");
            mServiceConnector.getDealerChatList(userId);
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
        // Dismissed first so the dialog closes even when the parsing below fails.
        mProgressDialog.dismiss();
        StartApplication mStartApplication = new StartApplication();
        String message = null;
        int code = 0;


        try {
            JSONObject job = new JSONObject(result);
            // code and message must both be present; if either is missing, JSONException jumps to
            // the catch block and its text is shown instead of the list.
            code = job.getInt(mStartApplication.code);
            message = job.getString(mStartApplication.message);

            // Cleared before the code is checked, so a non-200 reply leaves no old rows behind the
            // hidden list.
            dealerList.clear();
            if (code == 200) {
                String data = job.getString(mStartApplication.data);
                // The data text is parsed again as an array, and each row must carry all four
                // fields; any missing field or non-array value ends in the catch block with the
                // list hidden.
                JSONArray jsonArray = new JSONArray(data);

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("userName", jsonObject.getString(mStartApplication.userName));
                    map.put("mobileNumber", jsonObject.getString(mStartApplication.mobileNumber));
                    map.put("mobileCountryCode", jsonObject.getString(mStartApplication.mobileCountryCode));
                    map.put("userId", jsonObject.getString(mStartApplication.userId));
                    dealerList.add(map);

                }

                listAdapter = new ChatDealerListAdapter(this, dealerList);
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
