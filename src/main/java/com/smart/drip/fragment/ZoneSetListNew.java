/*
 * Loads the zone sets of one irrigation program and shows them in a list. It fetches them from the
 * web service when a connection exists, and from the local database otherwise. Both sources
 * deliver a JSON string to callbackReturn, which picks a parser from API_TYPE, so API_TYPE must be
 * set before each request starts. Tapping a row opens a time-based or a flow-based zone screen,
 * chosen by templateType. When that screen returns "ok", the final settings are fetched again and
 * replace mData, which later taps pass on.
 */
package com.smart.drip.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.smart.drip.R;
import com.smart.drip.ZoneListsFlowBased;
import com.smart.drip.ZoneListsTimeBased;
import com.smart.drip.adapter.ZoneSetAdapter;
import com.smart.drip.database.DataBaseHelper;
import com.smart.drip.methods.CommonMethods;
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

public class ZoneSetListNew extends Fragment implements View.OnClickListener, ServiceConnector.ServiceCallBack {
    /**
     * Values that API_TYPE takes, so that callbackReturn can tell a zone set response from a final
     * settings response.
     */
    public final int API_ZONE_SETTINGS = 1, API_FINAL_SETTINGS = 2;
    ServiceConnector mServiceConnector;
    StartApplication mStartApplication;
    InputMethodManager mInputMethodManager;
    CommonMethods mCommonMethods;
    ConnectionDetector mConnectionDetector;
    ProgressDialog mProgressDialog;
    /**
     * A single shared field: whichever request started last decides how the next response reaching
     * callbackReturn is parsed.
     */
    public int API_TYPE = 1;
    Boolean isInternetPresent = false;
    /**
     * mData begins as the "data" argument, and a successful final settings load replaces it with
     * the first object of that response.
     */
    String mData, mControllerSimNumber, mUserId, mPosition, mProgramId, mProgramName, Type, smsFormat, subUser, mControllerId;
    ArrayList<String> zoneSets;
    ZoneSetAdapter mAdapter;
    /**
     * Raw array from the last zone response with code 200; it stays null until one arrives, and
     * the tap handler calls toString on it.
     */
    JSONArray mZoneSet = null;
    /**
     * These are parsed from mData and stay 0 if parsing fails.
     */
    int mReferenceId, mFinalMenuId, templateType;
    /**
     * Rows for the adapter; each map holds the keys zoneSet, zoneList and mResponse.
     */
    ArrayList<HashMap<String, String>> zoneSet;

    ListView lvZonesets;
    TextView tvSubheadingTxt, tvSubmenuStatus;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_zoneset, null);
        // The order matters: helpers and views must exist before the arguments are read, and
        // mProgramId must be read before getZonesets uses it in a request.
        getObjectCreation();
        getWidgetConfiguration(mView);
        getIntentValues();
        getZonesets();
        getItemClickListener();
        return mView;
    }

    private void getObjectCreation() {
        mServiceConnector = new ServiceConnector();
        // Registering here routes service responses into callbackReturn.
        mServiceConnector.registerCallback(this);
        mConnectionDetector = new ConnectionDetector(getActivity());
        mCommonMethods = new CommonMethods();
        mStartApplication = new StartApplication();
        mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        zoneSets = new ArrayList<>();
        zoneSet = new ArrayList<>();
    }

    private void getWidgetConfiguration(View mView) {
        lvZonesets = (ListView) mView.findViewById(R.id.lv_zonesets);
        tvSubheadingTxt = (TextView) mView.findViewById(R.id.tv_subheading_txt);
        tvSubmenuStatus = (TextView) mView.findViewById(R.id.tv_submenu_status);
    }

    private void getIntentValues() {
        mControllerSimNumber = PreferenceConnector.readString(getActivity(), "controllerSimNumber", "");
        mProgramId = getArguments().getString("pro_id");
        mProgramName = getArguments().getString("pro_name");
        Type = getArguments().getString("type");
        // mProgramName is read outside the try blocks, so the "pro_name" argument must be present.
        tvSubheadingTxt.setText(mProgramName.toUpperCase());
        try {
            mData = getArguments().getString("data");
            try {
                JSONObject response = new JSONObject(mData);
                // If mData is not valid JSON or lacks a key, the keys after it are skipped and
                // their ids keep 0.
                mReferenceId = response.getInt(mStartApplication.referenceId);
                mFinalMenuId = response.getInt(mStartApplication.menuSettingId);
                templateType = response.getInt(mStartApplication.templateType);

            } catch (JSONException me) {
                Log.e("JSONException", me.getMessage());
            }
        } catch (NullPointerException e) {
            Log.i("Exception", e.toString());
        }
    }

    private void getZonesets() {
        // Connectivity decides the source, but both paths end in the same zone set parser.
        isInternetPresent = mConnectionDetector.isConnectingToInternet();
        if (isInternetPresent) {
            new ZoneSets().execute();
        } else {
            new OffLineZoneSets().execute();
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches the startActivityForResult calls in the tap handler, and result
        // code -1 is Activity.RESULT_OK.
        switch (requestCode) {
            case 1:

                switch (resultCode) {
                    case -1:
                        if (data.getStringExtra("result").equals("ok")) {
                            isInternetPresent = mConnectionDetector.isConnectingToInternet();
                            if (isInternetPresent) {
                                new GetFinalMenu().execute();
                            } else {
                                // Offline, the steps of GetFinalMenu.onPreExecute are repeated by
                                // hand, and the database result is passed straight to
                                // callbackReturn on the UI thread.
                                API_TYPE = API_FINAL_SETTINGS;
                                mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
                                mUserId = PreferenceConnector.readString(getActivity(), "user_id", "0");
                                mControllerId = PreferenceConnector.readString(getActivity(), "controllerId", "0");
                                subUser = PreferenceConnector.readString(getActivity(), "shareUserId", "0");
                                callbackReturn(DataBaseHelper.getSetting(getActivity(), mUserId, mControllerId, mReferenceId, mFinalMenuId));
                            }
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Online zone set load: doInBackground only issues the request, and the response arrives
     * through callbackReturn, not onPostExecute.
     */
    private class ZoneSets extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set before the request so the callback parses the reply as zone sets; the dialog
            // shown here is dismissed by getZoneSettings.
            API_TYPE = API_ZONE_SETTINGS;
            mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
        }

        @Override
        protected Void doInBackground(String... params) {
            String userId = PreferenceConnector.readString(getActivity(), "user_id", "0");
            String shareUserId = PreferenceConnector.readString(getActivity(), "shareUserId", "0");
            System.out.println("Share USer ID" + shareUserId);
            String controllerId = PreferenceConnector.readString(getActivity(), "controllerId", "0");
            mServiceConnector.getZoneSets(userId, shareUserId, controllerId, mProgramId);
            return null;
        }
    }

    /**
     * Offline zone set load: it reads the database off the UI thread, then hands the string to
     * callbackReturn in onPostExecute on the UI thread.
     */
    private class OffLineZoneSets extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            API_TYPE = API_ZONE_SETTINGS;
            mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
        }

        @Override
        protected String doInBackground(String... params) {
            String userId = PreferenceConnector.readString(getActivity(), "user_id", "0");
            String controllerId = PreferenceConnector.readString(getActivity(), "controllerId", "0");
            // The database string is expected in the same code/message/data layout as the service
            // response, because it goes through the same parser.
            return DataBaseHelper.getZoneSets(getActivity(), userId, controllerId, mProgramId);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            callbackReturn(result);
        }
    }

    private void getItemClickListener() {
        lvZonesets.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Template 22 opens the time-based zone list; any other value, including 0 when
                // mData failed to parse, opens the flow-based one.
                if (templateType == 22) {
                    Intent mZoneOriented = new Intent(getActivity(), ZoneListsTimeBased.class);
                    // position indexes zoneSet, the same list the adapter was built from, so the
                    // tapped row and its heading line up.
                    mZoneOriented.putExtra("pageHeading", zoneSet.get(position).get("zoneSet"));
                    mZoneOriented.putExtra("mData", mData);
                    mZoneOriented.putExtra("mResponse", mZoneSet.toString());
                    mZoneOriented.putExtra("pro_name", mProgramName);
                    mZoneOriented.putExtra("pro_id", mProgramId);
                    mZoneOriented.putExtra("type", Type);
                    // Request code 1 brings the result back to the case 1 branch of
                    // onActivityResult.
                    startActivityForResult(mZoneOriented, 1);
                } else {
                    Intent mZoneOriented = new Intent(getActivity(), ZoneListsFlowBased.class);
                    mZoneOriented.putExtra("pageHeading", zoneSet.get(position).get("zoneSet"));
                    mZoneOriented.putExtra("mData", mData);
                    mZoneOriented.putExtra("mResponse", mZoneSet.toString());
                    mZoneOriented.putExtra("pro_name", mProgramName);
                    mZoneOriented.putExtra("pro_id", mProgramId);
                    mZoneOriented.putExtra("type", Type);
                    startActivityForResult(mZoneOriented, 1);
                }
            }
        });
    }

    /**
     * Online final settings load, keyed by the reference and menu ids parsed from mData; the reply
     * arrives through callbackReturn.
     */
    private class GetFinalMenu extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            API_TYPE = API_FINAL_SETTINGS;
            // Preferences are read here, on the UI thread, into fields that doInBackground then
            // uses.
            mUserId = PreferenceConnector.readString(getActivity(), "user_id", "0");
            mControllerId = PreferenceConnector.readString(getActivity(), "controllerId", "0");
            subUser = PreferenceConnector.readString(getActivity(), "shareUserId", "0");
            mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
        }

        @Override
        protected Void doInBackground(String... params) {
            mServiceConnector.getFinalSettings(mUserId, subUser, mControllerId, mReferenceId, mFinalMenuId);
            return null;
        }
    }

    @Override
    public void callbackReturn(String response) {
        // Any API_TYPE value other than the two constants is ignored.
        switch (API_TYPE) {
            case API_ZONE_SETTINGS:
                getZoneSettings(response);
                break;
            case API_FINAL_SETTINGS:
                getFinalSettings(response);
                break;
        }
    }

    /**
     * Each branch dismisses the dialog. Only code 200 changes state, by storing the first data
     * object as the new mData.
     */
    private void getFinalSettings(String mResponse) {
        StartApplication mStartApplication = new StartApplication();
        String message;
        int code;
        try {
            JSONObject jsonObject = new JSONObject(mResponse);
            code = jsonObject.getInt(mStartApplication.code);
            // getString throws if the message key is absent, which sends the response to the catch
            // branch.
            message = jsonObject.getString(mStartApplication.message);
            switch (code) {
                case 200:
                    mProgressDialog.dismiss();
                    JSONArray mFinalMenu = jsonObject.getJSONArray(mStartApplication.data);
                    // An empty data array throws here, so mData keeps its previous value. With
                    // data [{...},{...}], only the first object is kept.
                    JSONObject finaObjects = mFinalMenu.getJSONObject(0);
                    mData = finaObjects.toString();
                    break;
                case 502:
                    mProgressDialog.dismiss();
                    break;
                default:
                    mProgressDialog.dismiss();
                    break;
            }
        } catch (JSONException e) {
            mProgressDialog.dismiss();
        }
    }

    private void getZoneSettings(String mResponse) {
        StartApplication mStartApplication = new StartApplication();
        String message;
        int code;
        try {
            JSONObject jsonObject = new JSONObject(mResponse);
            code = jsonObject.getInt(mStartApplication.code);
            // get(...).toString() accepts a message of any JSON type, not only a string.
            message = jsonObject.get(mStartApplication.message).toString();
            switch (code) {
                case 200:
                    mProgressDialog.dismiss();
                    mZoneSet = jsonObject.getJSONArray(mStartApplication.data);
                    HashMap<String, String> mHashMap;
                    // Entries that have the Name key are skipped. For data
                    // [{zoneSet:"A",zoneList:[...]},{Name:"x"}], only row "A" is added.
                    for (int i = 0; i < mZoneSet.length(); i++) {
                        mHashMap = new HashMap<>();
                        if (!mZoneSet.getJSONObject(i).has(mStartApplication.Name)) {
                            mHashMap.put("zoneSet", mZoneSet.getJSONObject(i).getString(mStartApplication.zoneSet));
                            // Each kept entry must hold a zoneList array; if one does not, the
                            // JSONException moves to the catch branch and hides the list.
                            mZoneSet.getJSONObject(i).getJSONArray(mStartApplication.zoneList);
                            mHashMap.put("zoneList", mZoneSet.getJSONObject(i).toString());
                            // Every row carries the whole response string, along with its own
                            // entry as zoneList.
                            mHashMap.put("mResponse", mResponse);
                            zoneSet.add(mHashMap);

                        }
                    }
                    // A new adapter is built over the shared zoneSet list each time a response
                    // with code 200 arrives.
                    mAdapter = new ZoneSetAdapter(getActivity(), zoneSet);
                    lvZonesets.setAdapter(mAdapter);
                    break;
                // Code 502 and any other code are handled alike: the server message replaces the
                // list.
                case 502:
                    mProgressDialog.dismiss();
                    tvSubmenuStatus.setText(message);
                    lvZonesets.setVisibility(View.GONE);
                    tvSubmenuStatus.setVisibility(View.VISIBLE);
                    break;
                default:
                    mProgressDialog.dismiss();
                    tvSubmenuStatus.setText(message);
                    lvZonesets.setVisibility(View.GONE);
                    tvSubmenuStatus.setVisibility(View.VISIBLE);
                    break;
            }
        } catch (JSONException e) {
            // Bad JSON shows the parser's own message in place of the list.
            mProgressDialog.dismiss();
            tvSubmenuStatus.setText(e.getMessage());
            lvZonesets.setVisibility(View.GONE);
            tvSubmenuStatus.setVisibility(View.VISIBLE);
            Log.i("JSONException", e.getMessage().toString());
        }
    }
}
