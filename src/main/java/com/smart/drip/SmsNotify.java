/*
 * Shows the sent and received SMS report for one controller, limited to the current day. onCreate
 * binds the views, then reads the user, subuser and device ids from the intent and sets both date
 * bounds to today, then starts an AsyncTask. The task's background step builds a report path and
 * enqueues a Retrofit call. The callback fills the ListView through MessageListAdapter when the
 * body reports code 200 or 201 with data, and otherwise shows the server message in a toast. The
 * task returns as soon as the call is enqueued, so the result arrives through the callback and not
 * through onPostExecute.
 */
package com.smart.drip;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.smart.drip.adapter.MessageListAdapter;
import com.smart.drip.model.Controller;
import com.smart.drip.mservice.ApiInterface;
import com.smart.drip.mservice.NiagaraApi;
import com.smart.drip.mservice.response.GetDevicesSms;
import com.smart.drip.mservice.response.ResReceiveSms;
import com.smart.drip.support.ConnectionDetector;
import com.smart.drip.webservice.StartApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SmsNotify extends AppBaseActivity {
    ListView lvSms;
    TextView tvNofaultmsg;
    StartApplication mStartApplication;

    ProgressDialog mProgressDialog;
    ImageView back;
    public final int API_GET_DEVICE_DETAILS = 1;
    ApiInterface apiInterface;
    public int API_TYPE = API_GET_DEVICE_DETAILS;
    ArrayList<Controller> mArrayList = new ArrayList<>();
    ConnectionDetector mConnectionDetector;

    String userId, subUserId;
    String userDeviceid;
    ArrayList<GetDevicesSms> devicesSms;
    String Fromdate, ToDate;

    MessageListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_notify);
        // Views are bound first because the response callback later writes its adapter into lvSms.
        getWidgetConfiguration();
        getIntentValues();
        // Runs after getIntentValues, since the request path needs the ids and both dates set
        // there.
        new getDeviceSms().execute();
    }

    public void getWidgetConfiguration() {
        lvSms = findViewById(R.id.lv_sms);
        tvNofaultmsg = findViewById(R.id.no_fault_msg);

        back = findViewById(R.id.iv_msg_back_icon);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });
    }

    public void getIntentValues() {
        // get intent values
        userId = getIntent().getStringExtra("userId");
        userDeviceid = getIntent().getStringExtra("userDeviceId");
        subUserId = getIntent().getStringExtra("subUserId");

        // Initialisation
        mStartApplication = new StartApplication();

        // get today date
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // Both bounds get the same string, so the report covers only the current local day,
        // written as year-month-day.
        String date = sdf.format(new Date());
        Fromdate = date;
        ToDate = date;
    }
    private class getDeviceSms extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(String... strings) {

            apiInterface = NiagaraApi.getRetroService();

            // The path is built by plain concatenation and each date is wrapped in single quotes
            // in the query. A missing intent extra becomes the text "null" inside the path.
            Call<ResReceiveSms> getResSms = apiInterface.getSendReceiveSms("user/" +
                    userId + "/subuser/" + subUserId + "/controller/" + userDeviceid +
                    "/report?fromDate='" + Fromdate + "'&toDate='" + ToDate + "'&type=sendrevmsg");
            Log.i("URL", "user/" +
                    userId + "/subuser/" + subUserId + "/controller/" + userDeviceid +
                    "/report?fromDate='" + Fromdate + "'&toDate='" + Fromdate + "'&type=sendrevmsg");

            // enqueue sends the request off this worker thread and returns at once. On Android,
            // Retrofit delivers the callback on the main thread by default, which is why the
            // callback can set the adapter directly.
            getResSms.enqueue(new Callback<ResReceiveSms>() {
                @Override
                public void onResponse(Call<ResReceiveSms> call, Response<ResReceiveSms> response) {

                    if (response.isSuccessful()) {
                        ResReceiveSms resSms = response.body();
                        // Codes 200 and 201 both count as success. Any other code keeps the screen
                        // open and only shows the server message.
                        if (resSms.getCode() == 200 || resSms.getCode() == 201) {

                            devicesSms = resSms.getData();
                            // A success code with no data shows the message and closes the
                            // activity, unlike the non-success branch, which leaves it open.
                            if (devicesSms != null) {
                                adapter = new MessageListAdapter(getApplicationContext(), devicesSms);
                                lvSms.setAdapter(adapter);

                            } else {
                                Toast.makeText(SmsNotify.this, resSms.getMessage(), Toast.LENGTH_SHORT).show();
                                finish();

                            }
                        } else {
                            Toast.makeText(SmsNotify.this, resSms.getMessage(), Toast.LENGTH_SHORT).show();


                        }

                    }
                }

                @Override
                public void onFailure(Call<ResReceiveSms> call, Throwable t) {


                }
            });
            // Returns right after enqueuing, so onPostExecute runs before any response has
            // arrived.
            return null;

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }
}
