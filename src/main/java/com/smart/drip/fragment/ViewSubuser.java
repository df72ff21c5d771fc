/*
 * Shows the signed-in user's sub users in a list, loaded from the server when online or from the
 * local database when offline, and opens an add or edit screen when a row is tapped. onCreateView
 * binds the views, creates the helpers, registers this fragment as the ServiceConnector callback
 * and then loads the list. Online, GetSubUserList shows a progress dialog and asks the service for
 * the list in the background; offline, the stored result is passed straight to callbackReturn.
 * Either way the JSON ends up in getSubUsersDetails, which fills mArrayList, copies rows into the
 * database when online and sets the adapter. When an add or edit screen returns RESULT_OK, the
 * list is cleared and loaded again.
 */
package com.smart.drip.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.smart.drip.AddSubUsers;
import com.smart.drip.EditSubUsers;
import com.smart.drip.R;
import com.smart.drip.adapter.SubUserListAdapter;
import com.smart.drip.database.DataBaseHelper;
import com.smart.drip.dialog.AlertDialogView;
import com.smart.drip.methods.CommonMethods;
import com.smart.drip.methods.ProgressUtil;
import com.smart.drip.model.SubUser;
import com.smart.drip.support.ConnectionDetector;
import com.smart.drip.support.PreferenceConnector;
import com.smart.drip.webservice.ServiceConnector;
import com.smart.drip.webservice.StartApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewSubuser extends Fragment implements ServiceConnector.ServiceCallBack {
    String mUserId;
    ProgressDialog mProgressDialog;
    ListView lvSubUsersList;
    TextView tvSubUserName, tvSubUserMobile, tvSubUserCode, tvNoSubUsers;
    CommonMethods mCommonMethods;
    ConnectionDetector mConnectionDetector;
    ServiceConnector mServiceConnector;
    StartApplication mStartApplication;
    /**
     * One request code serves both the add and the edit screen, so onActivityResult reloads after
     * either one.
     */
    private final int REQUEST_CODE = 1;
    /**
     * These are overwritten for each parsed row, so after a load they hold the last row's values.
     */
    String mUserName, mMobileNumber, mSubUserCode, mSharedUserId;
    /**
     * Backs the adapter and is read by click position. getSubUsersDetails only appends to it, so
     * every reload must clear it first or rows appear twice.
     */
    ArrayList<SubUser> mArrayList = new ArrayList<>();
    Boolean isInternetPresent = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_sub_users, null);
        getWidgetConfiguration(mView);

        getObjectCreation();

        getItemSelectListener();

        // Must run after the two calls above, because it needs mConnectionDetector, mUserId and
        // the list view to be set.
        loadSubUserList();

        return mView;
    }

    private void getWidgetConfiguration(View mView) {
        lvSubUsersList = (ListView) mView.findViewById(R.id.lv_sub_users);

        tvNoSubUsers = (TextView) mView.findViewById(R.id.no_sub_user);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // Cleared here because getSubUsersDetails adds to the existing list instead of
                // replacing it.
                mArrayList.clear();
                loadSubUserList();
            }
        }
    }

    private void getObjectCreation() {
        mCommonMethods = new CommonMethods();
        mServiceConnector = new ServiceConnector();
        mStartApplication = new StartApplication();
        // Registered before loadSubUserList runs, so a result given to this callback reaches
        // getSubUsersDetails.
        mServiceConnector.registerCallback(this);
        mConnectionDetector = new ConnectionDetector(getActivity());

        // Falls back to an empty string when no id is stored; the offline database lookup uses
        // this value.
        mUserId = PreferenceConnector.readString(getContext(), "user_id", "");
    }

    private void getItemSelectListener() {
        lvSubUsersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Connectivity is checked at tap time, so an offline tap only shows the warning
                // and opens no screen.
                isInternetPresent = mConnectionDetector.isConnectingToInternet();
                if (isInternetPresent) {
                    tvSubUserName = (TextView) view.findViewById(R.id.tv_sub_user_name);
                    tvSubUserMobile = (TextView) view.findViewById(R.id.tv_sub_user_mobile);
                    tvSubUserCode = (TextView) view.findViewById(R.id.tv_sub_user_code);

                    // An empty slot opens the add screen, a filled one the edit screen
                    Intent intent = null;
                    // Rows are sorted by their visible text. Blank name and blank mobile opens
                    // AddSubUsers, and both filled opens EditSubUsers. If only one is filled,
                    // intent stays null and the tap does nothing.
                    if (tvSubUserName.getText().toString().equals("") && tvSubUserMobile.getText().toString().equals("")) {
                        intent = new Intent(getActivity(), AddSubUsers.class);
                        intent.putExtra("SubUserCode", tvSubUserCode.getText().toString());
                    } else if (! tvSubUserName.getText().toString().equals("") && ! tvSubUserMobile.getText().toString().equals("")){
                        intent = new Intent(getActivity(), EditSubUsers.class);
                        intent.putExtra("SubUserCode", tvSubUserCode.getText().toString());
                        intent.putExtra("SubUserName", tvSubUserName.getText().toString());
                        intent.putExtra("SubUserMobile", tvSubUserMobile.getText().toString());
                        // Read from mArrayList at the clicked position, which assumes the adapter
                        // shows rows in the same order as the list.
                        intent.putExtra("SubUserId", mArrayList.get(position).getmSubUserId());
                    }

                    if (intent != null) {
                        startActivityForResult(intent, REQUEST_CODE);
                    }
                } else {
                    new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.networkConnectionError)).show();
                }
            }
        });
    }

    private void loadSubUserList () {
        isInternetPresent = mConnectionDetector.isConnectingToInternet();
        if (isInternetPresent){
            // The progress dialog opened by this task is closed in getSubUsersDetails, not in the
            // task itself.
            new GetSubUserList().execute();
        } else {
            // Offline: use the locally stored sub users
            callbackReturn(DataBaseHelper.getSubUserList(getActivity(), mUserId));
        }
    }

    @Override
    public void callbackReturn(String mResult) {
        getSubUsersDetails(mResult);
    }

    private class GetSubUserList extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
        }

        @Override
        protected Void doInBackground(String... strings) {
            // Reads the user id from preferences again on the background thread, just before the
            // service call.
            mUserId = PreferenceConnector.readString(getContext(), "user_id", "");
            mServiceConnector.subUserList(mUserId);
            return null;
        }
    }

    private void getSubUsersDetails(String mResult) {
        // Null on a first offline load, since only onPreExecute creates the dialog. After an
        // earlier online load, the old reference is dismissed again.
        if (mProgressDialog != null){
            mProgressDialog.dismiss();
        }
        try {
            JSONObject mJsonObject = new JSONObject(mResult);
            // A missing code or message key throws JSONException, which the catch below turns into
            // the on-screen error text.
            int code = mJsonObject.getInt(mStartApplication.code);
            String message = mJsonObject.getString(mStartApplication.message);

            if (code == 200) {
                tvNoSubUsers.setVisibility(View.GONE);
                String data = mJsonObject.getString(mStartApplication.data);
                JSONObject mJsonObject1 = new JSONObject(data);
                // The default here is "0", unlike the empty string used for mUserId, so rows saved
                // without a stored id are filed under "0".
                String userId = PreferenceConnector.readString(getActivity(), "user_id", "0");

                JSONArray subUserList = mJsonObject1.getJSONArray(mStartApplication.subUserList);
                for (int i = 0; i < subUserList.length(); i++) {
                    JSONObject mJsonObject2 = subUserList.getJSONObject(i);
                    mUserName = mJsonObject2.getString(mStartApplication.userName);
                    mMobileNumber = mJsonObject2.getString(mStartApplication.mobileNumber);
                    mSubUserCode = mJsonObject2.getString(mStartApplication.subUserCode);
                    mSharedUserId = mJsonObject2.getString(mStartApplication.sharedUserId);

                    // Keep the local copy in sync when the data came from the server
                    isInternetPresent = mConnectionDetector.isConnectingToInternet();
                    if (isInternetPresent){
                        // Works as an upsert keyed by user id and sub user code. For example, code
                        // "2" already stored for this user is updated, while a new code "3" is
                        // added.
                        Boolean mBoolean = DataBaseHelper.checkSubUser(getActivity(), userId, mSubUserCode);
                        if (mBoolean) {
                            DataBaseHelper.updateSubuser(getActivity(), userId, mSharedUserId, mSubUserCode, mUserName, mMobileNumber);
                        } else {
                            DataBaseHelper.addSubuser(getActivity(), userId, mSharedUserId, mSubUserCode, mUserName, mMobileNumber);
                        }
                    }

                    // The fifth constructor argument is always an empty string here.
                    mArrayList.add(new SubUser(mSharedUserId, mSubUserCode, mUserName, mMobileNumber, ""));
                }
                // A new adapter is built on every load, wrapping the same mArrayList instance.
                SubUserListAdapter mListAdapter = new SubUserListAdapter(getActivity().getApplicationContext(), mArrayList);
                lvSubUsersList.setAdapter(mListAdapter);
            } else if (code == 502){
                tvNoSubUsers.setVisibility(View.VISIBLE);
                lvSubUsersList.setVisibility(View.GONE);
                tvNoSubUsers.setText(message);
            } else {
                tvNoSubUsers.setVisibility(View.VISIBLE);
                tvNoSubUsers.setText(message);
                lvSubUsersList.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            // A malformed response shows the parser's exception message in place of the list.
            tvNoSubUsers.setVisibility(View.VISIBLE);
            lvSubUsersList.setVisibility(View.GONE);
            tvNoSubUsers.setText(e.getMessage());
        }
    }
}
