/*
 * Lists contacts returned by the dealer call-list service and places a phone call to the one
 * picked. On creation it fetches the list through ServiceConnector on a background task when
 * online, or shows a network error in the empty-text view otherwise. The reply reaches
 * callbackReturn, which parses the data array into maps for CallListAdapter. The adapter's
 * PhoneCallCallBack stores the chosen number and opens a confirmation dialog. Confirming checks
 * the CALL_PHONE permission, and if it has to be requested, onRequestPermissionsResult places the
 * call with the number kept in mPhoneNumber.
 */
package com.smart.drip.fragment;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.smart.drip.R;
import com.smart.drip.adapter.CallListAdapter;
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

public class CallingCustomer extends Fragment implements ServiceConnector.ServiceCallBack {

    ListView lvCallList;
    TextView tvEmpty;

    TextView tvHeaderName;
    /**
     * Each entry maps userName, mobileNumber, mobileCountryCode and userId to strings from the
     * reply; the list is cleared before each parse, so entries never pile up.
     */
    ArrayList<HashMap<String, String>> callList;
    CallListAdapter listAdapter;
    ServiceConnector mServiceConnector;
    ProgressDialog mProgressDialog;
    ConnectionDetector mConnectionDetector;
    Boolean isInternetPresent = false;
    /**
     * Kept across the permission request, because onRequestPermissionsResult does not receive the
     * number.
     */
    String mPhoneNumber = "";
    CallListAdapter.PhoneCallCallBack callBack;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View mView = inflater.inflate(R.layout.fragment_call, null);
        getWidgetConfiguration(mView);
        getObjectCreation();
        getChatValues();
        callBackAdapter();
        return mView;

    }

    private void getWidgetConfiguration(View mView) {
        lvCallList = (ListView) mView.findViewById(R.id.lv_call);
        tvEmpty = (TextView) mView.findViewById(R.id.tv_empty_txt);
        tvHeaderName = (TextView) mView.findViewById(R.id.tv_home_page_header_name);
    }

    private void getObjectCreation() {
        mServiceConnector = new ServiceConnector();
        mServiceConnector.registerCallback(this);
        mConnectionDetector = new ConnectionDetector(getActivity());
        callList = new ArrayList<>();
    }

    private void getChatValues() {
        isInternetPresent = mConnectionDetector.isConnectingToInternet();
        if (isInternetPresent) {
            new GetChatList().execute();
        } else {
            lvCallList.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.VISIBLE);
            tvEmpty.setText(getString(R.string.networkConnectionError));
        }
    }

    /**
     * Only the phone number and name are used; the row position is ignored.
     */
    public void callBackAdapter() {
        callBack = new CallListAdapter.PhoneCallCallBack() {
            @Override
            public void doPhoneCall(String phone_number, String username, int position) {
                mPhoneNumber = phone_number;
                callRequestConfirmation(mPhoneNumber, username);
            }
        };
    }


    public void callPhone(String phone_number) {
        int hasCallPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE);
        // Without permission, it only requests it and returns; the call is then placed in
        // onRequestPermissionsResult using mPhoneNumber, linked by request code 123.
        if (hasCallPermission != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 123);
        } else {
            final Intent intent = new Intent(Intent.ACTION_CALL).setData(Uri.parse("tel:" + phone_number));
            startActivity(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 123) {
            // An empty result array, as from a cancelled request, counts as denied and is only
            // logged.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent phoneIntent = new Intent(Intent.ACTION_CALL);
                phoneIntent.setData(Uri.parse("tel:" + mPhoneNumber));
                startActivity(phoneIntent);
            } else {
                Log.d("TAG", "Call Permission Not Granted");
            }
        }
    }

    @Override
    public void callbackReturn(String responseData) {
        // Dismisses the dialog shown in GetChatList.onPreExecute, so that step must have run
        // first.
        mProgressDialog.dismiss();
        StartApplication mStartApplication = new StartApplication();
        try {
            JSONObject jsonObject = new JSONObject(responseData);
            int mCode = jsonObject.getInt(mStartApplication.code);
            String mMessage = jsonObject.getString(mStartApplication.message);
            callList.clear();
            if (mCode == 200) {
                String mData = jsonObject.getString(mStartApplication.data);
                // data is read as text and parsed again as a JSONArray; a missing key or a
                // non-array value falls into the JSONException branch.
                JSONArray jsonArray = new JSONArray(mData);

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject mJsonObject = jsonArray.getJSONObject(i);
                    HashMap<String, String> hashMap = new HashMap<String, String>();
                    hashMap.put("userName", mJsonObject.getString(mStartApplication.userName));
                    hashMap.put("mobileNumber", mJsonObject.getString(mStartApplication.mobileNumber));
                    hashMap.put("mobileCountryCode", mJsonObject.getString(mStartApplication.mobileCountryCode));
                    hashMap.put("userId", mJsonObject.getString(mStartApplication.userId));
                    callList.add(hashMap);
                }
                // Each successful reply builds and sets a new adapter instead of updating the old
                // one.
                listAdapter = new CallListAdapter(getActivity(), callList,callBack);
                lvCallList.setAdapter(listAdapter);
                listAdapter.notifyDataSetChanged();
                lvCallList.setVisibility(View.VISIBLE);
                tvEmpty.setVisibility(View.GONE);
            } else if (mCode == 502) {
                lvCallList.setVisibility(View.GONE);
                tvEmpty.setVisibility(View.VISIBLE);
                tvEmpty.setText(mMessage);
            } else {
                lvCallList.setVisibility(View.GONE);
                tvEmpty.setVisibility(View.VISIBLE);
                tvEmpty.setText(mMessage);
            }
        } catch (JSONException je) {
            // A malformed reply shows the parser's message in place of the list.
            lvCallList.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.VISIBLE);
            tvEmpty.setText(je.getMessage());
        }

    }


    private class GetChatList extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // A missing user_id is sent as an empty string.
            String mUserId = PreferenceConnector.readString(getActivity(), "user_id", "");
            mServiceConnector.getDealerCallList(mUserId);
            return null;
        }

        /**
         * Does nothing more; the screen is updated by callbackReturn when the reply arrives.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    private void callRequestConfirmation(final String phoneNumber, String userName) {

        // Only the positive button places the call; the negative button just closes the dialog.
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                callPhone(phoneNumber);
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }
        };

        // The user name is added directly after the confirmation text, with no separator added.
        builder.message(getActivity().getString(R.string.call_confirmation) + userName)
                .positiveAction(getActivity().getString(R.string.okCaps))
                .negativeAction(getActivity().getString(R.string.cancelCaps));

        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(getActivity().getSupportFragmentManager(), null);
    }

}
