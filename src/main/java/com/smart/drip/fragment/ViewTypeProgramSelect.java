/*
 * Fragment screen that loads a list of programs into a spinner and sends the chosen program's id
 * to a controller. The list comes from a web service through ServiceConnector when online, or from
 * DataBaseHelper when offline; both answers reach callbackReturn, which routes on the shared
 * API_TYPE field. Sending either goes through the service's updateSetting or, in WAP/WPS mode,
 * first through WifiSocket and then the service. After a send the setting is also written to the
 * local database with a sync flag. onCreateView loads the list before reading the arguments, so on
 * the offline path the list already exists when the saved program is selected.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.smart.drip.ProgramNameEdit;
import com.smart.drip.R;
import com.smart.drip.adapter.ProgramAdapter;
import com.smart.drip.database.DataBaseHelper;
import com.smart.drip.dialog.AlertDialogView;
import com.smart.drip.methods.CommonMethods;
import com.smart.drip.methods.ProgressUtil;
import com.smart.drip.model.GlobalData;
import com.smart.drip.model.Program;
import com.smart.drip.sms.SendSms;
import com.smart.drip.sms.WifiSocket;
import com.smart.drip.support.ConnectionDetector;
import com.smart.drip.support.PreferenceConnector;
import com.smart.drip.webservice.ServiceConnector;
import com.smart.drip.webservice.StartApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewTypeProgramSelect extends Fragment implements View.OnClickListener, ServiceConnector.ServiceCallBack {

    EditText etSelectProgram;
    Spinner spSelectProgram;
    ImageView ivSend;
    Button btnCancel,btnEditProgram;
    ProgressDialog mProgressDialog;
    ConnectionDetector mConnectionDetector;
    Boolean isInternetPresent = false;
    CommonMethods mCommonMethods;
    ServiceConnector mServiceConnector;
    StartApplication mStartApplication;
    GlobalData mGlobalData;
    ArrayList<Program> mProgramList;

    SendSms smsObject;
    InputMethodManager mInputMethodManager;

    /**
     * Every string starts as "" so that the equals("") checks below and the string concatenations
     * work before any arguments or selections have been read.
     */
    String mControllerSimNumber = "", mMenuItem = "", mReferenceId = "", mTemplateJson = "", mTemplateType = "", mSmsFormat = "", mSendData = "", mData = "", mSendType = ""
            , mPlaceHolder = "", mSmsState = "",previousProgramId ="",currentProgramId ="",
    mUserID ="", mShareUserID = "", mControllerID ="",mProgramId = "",
            mReceivedData = "", mOperationMode = "", mSendSocketData ="";

    /**
     * Request tags for callbackReturn. API_TYPE must be set to the matching tag before each
     * request, because the callback carries no tag of its own.
     */
    public final int API_SEND_STATUS = 1;
    public final int API_GET_PROGRAM_LIST = 2;

    public int API_TYPE = API_SEND_STATUS;

    /**
     * mSync and mNotSync are the flag values passed to DataBaseHelper.updateSetting: 0 when the
     * change reached the server, 1 when it was only stored locally.
     */
    int mMenuSettingId = 0,programId = 0, mSync = 0, mNotSync = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: the widgets and helper objects must exist before the list load and
        // argument parsing use them.
        View view = inflater.inflate(R.layout.view_type_program_select, null);
        getWidgetConfiguration(view);
        getObjectCreation();
        getProgramList();
        getIntentValues();
        return view;
    }

    @Override
    public void onResume() {
        // The SMS helper is created here and released in onPause, so it only lives while the
        // fragment is visible.
        smsObject = new SendSms(getActivity());
        super.onResume();
    }

    @Override
    public void onPause() {
        smsObject.stopSms(getActivity());
        super.onPause();
    }


    /*        Getting widget id   */
    private void getWidgetConfiguration(View view) {
        etSelectProgram = (EditText)view.findViewById(R.id.et_programselection);
        spSelectProgram = (Spinner)view.findViewById(R.id.tv_spinner);
        ivSend = (ImageView)view.findViewById(R.id.img_send_type1);
        btnCancel = (Button)view.findViewById(R.id.btn_cancel_type1);
        btnEditProgram = (Button)view.findViewById(R.id.btn_edit_program);

        // All clicks go to the single onClick switch, keyed on the view id.
        ivSend.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        etSelectProgram.setOnClickListener(this);
        btnEditProgram.setOnClickListener(this);
    }

    /*          Creating instance for objects        */
    private void getObjectCreation() {
        mGlobalData = GlobalData.getInstance();
        mProgramList = new ArrayList<>();
        mServiceConnector = new ServiceConnector();
        // Registering this fragment routes every ServiceConnector reply into callbackReturn.
        mServiceConnector.registerCallback(this);
        mConnectionDetector = new ConnectionDetector(getActivity());
        mCommonMethods = new CommonMethods();
        mStartApplication = new StartApplication();
        mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }


    private void getProgramList() {
        // When online, GetProgramList fetches asynchronously and the spinner is filled later. When
        // offline, the database result is handled right away through the same callback path.
        isInternetPresent = mConnectionDetector.isConnectingToInternet();
        if (isInternetPresent) {
            new GetProgramList().execute();
        } else {
            // On the offline path API_TYPE and the dialog are set here, matching what
            // GetProgramList.onPreExecute does online, so getProgramDetails can dismiss the
            // dialog.
            API_TYPE = API_GET_PROGRAM_LIST;
            mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
            String controllerId = PreferenceConnector.readString(getActivity(), "controllerId", "0");
            mUserID = PreferenceConnector.readString(getActivity(),"user_id", "0");
            // For an "OWN" controller the list is looked up by user_id; for any other type it is
            // looked up by shareUserId.
            if (PreferenceConnector.readString(getActivity(), "controllerType", "OWN").equals("OWN"))
                callbackReturn(DataBaseHelper.getProgramList( getActivity(),  mUserID, controllerId));
            else {
                mUserID = PreferenceConnector.readString(getActivity(),"shareUserId", "0");
                callbackReturn(DataBaseHelper.getProgramList( getActivity(),  mUserID, controllerId));
            }
        }
    }

    /*        Getting details from preferences and fragment arguments        */
    private void getIntentValues() {

        programId = PreferenceConnector.readInteger(getActivity(),"currentProgram",0);
        mUserID = PreferenceConnector.readString(getActivity(),"user_id", "0");
        mShareUserID = PreferenceConnector.readString(getActivity(),"shareUserId", "0");
        mControllerID = PreferenceConnector.readString(getActivity(),"controllerId", "0");
        mControllerSimNumber = PreferenceConnector.readString(getActivity(),"controllerSimNumber", "");
        mOperationMode = PreferenceConnector.readString(getActivity(),"operationMode", "SMS");
        // If the arguments or the "data" key are missing, the exception is only logged and the
        // template fields keep their "" defaults.
        try {
            mData = getArguments().getString("data");
            getViewData(mData);
        } catch (Exception e) {
            Log.i("Exception", e.getMessage());
        }

    }

    /*          Getting view values      */
    private void getViewData(String data) {

        try {
            JSONObject jsonObject = new JSONObject(data);
            mReferenceId = jsonObject.getString(mStartApplication.referenceId);
            mMenuItem = jsonObject.getString(mStartApplication.menuItem);
            mMenuSettingId = jsonObject.getInt(mStartApplication.menuSettingId);
            mTemplateJson = jsonObject.getString(mStartApplication.templateJson);
            mSmsFormat = jsonObject.getString(mStartApplication.smsFormat);
            mReceivedData = jsonObject.getString(mStartApplication.receivedData);
            mTemplateType = jsonObject.getString(mStartApplication.templateType);
            mSendData = jsonObject.getString(mStartApplication.sendData);

            // The sms format is itself a JSON string. Its "D001" entry becomes the prefix of the
            // string sent over the socket.
            JSONObject smsFormat = new JSONObject(mSmsFormat);
            mSmsState = smsFormat.getString("D001");

            if (!mSendData.equals("")) {
                JSONObject sendJson = new JSONObject(mSendData);
                // previousProgramId is only read when the setting id is 106. Otherwise it stays
                // "", and currentProgramId is set to "" along with it.
                if(mMenuSettingId == 106) {
                    previousProgramId = sendJson.getString(mStartApplication.program);
                }
                currentProgramId = previousProgramId;
                Log.i("mCurrentLastZoneLimit",currentProgramId);
            }
            // This selects the saved program when the list was already filled synchronously on the
            // offline path. On the online path the list may still be empty, so
            // getProgramResponseDetails repeats this loop once the data arrives.
            if(!currentProgramId.equals("")){
                for(int i=0;i<mProgramList.size();i++){
                    if(mProgramList.get(i).getProgramId().equals(currentProgramId))
                        spSelectProgram.setSelection(i);
                }
            }

            isInternetPresent = mConnectionDetector.isConnectingToInternet();
            if (isInternetPresent) {
                // Online, the setting that was received is stored as synced (mSync = 0).
                DataBaseHelper.updateSetting(getActivity(), mUserID,  mControllerID  ,  mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mSync);
            }
        }catch (JSONException jsonException){
            Log.e("JSONException", jsonException.getMessage());
        }

    }


    /*         Sending status  */
    private void sendStatus() {
        // Built from the state prefix and the selected id; for example a prefix "X" and program id
        // "3" give "X3". In WAP/WPS mode this string is written to the socket, and it is also
        // passed to the server in SendStatus.
        mSendSocketData = mSmsState + mProgramId;
        // The mode is compared with string resources. A mode other than SMS, WAP or WPS sends
        // nothing and shows no dialog.
        if (mOperationMode.equals(getActivity().getString(R.string.sms))) {
            isInternetPresent = mConnectionDetector.isConnectingToInternet();
            mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
            if (isInternetPresent) {
                new SendStatus().execute();
            } else {
                // Offline: the setting is stored as not synced, and the database result is fed to
                // callbackReturn as if the server had answered. sendResponse therefore expects it
                // to be JSON with code and message fields.
                mSendData = getSendData(mTemplateType,mProgramId);
                String result = DataBaseHelper.updateSetting(getActivity(), mUserID,  mControllerID  ,  mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mNotSync);
                API_TYPE = API_SEND_STATUS;
                callbackReturn(result);
            }
        } else if (mOperationMode.equals(getActivity().getString(R.string.wap)) || mOperationMode.equals(getActivity().getString(R.string.wps))) {
            isInternetPresent = mConnectionDetector.isConnectingToInternet();
            mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
            // The socket send runs whether or not there is internet. Connectivity is checked again
            // after the controller replies.
            new SendSocketData().execute();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.et_programselection:
                spSelectProgram.performClick();
                break;

            case R.id.btn_edit_program:
                startActivity(new Intent(getContext(), ProgramNameEdit.class));
                break;

            case R.id.img_send_type1:
                // An empty selection field blocks the send, and so does a stored currentProgram
                // preference of 1; in both cases only a warning dialog is shown.
                if(etSelectProgram.getText().toString().trim().equals("")){
                    new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.smsEmpty)).show();
                }
                else if(programId == 1){
                    new AlertDialogView(getActivity(), getString(R.string.warning), getString(R.string.stanalone_active)).show();
                }
                else{
                    // currentProgramId takes the field's text, which onItemSelected fills with the
                    // program name. The id actually sent is mProgramId.
                    currentProgramId = etSelectProgram.getText().toString().trim();
                    sendStatus();
                }
                break;

            case R.id.btn_cancel_type1:
                getActivity().finish();
                break;

            default:
                break;

        }
    }

    @Override
    public void callbackReturn(String result) {
        // Dispatches on whichever request last set API_TYPE.
        switch (API_TYPE) {
            case API_SEND_STATUS:
                sendResponse(result);
                break;
            case API_GET_PROGRAM_LIST:
                getProgramDetails(result);
                break;
            default:
                break;
        }
    }

    private void sendResponse(String result) {
        // The dialog was shown by sendStatus, so it is dismissed first on every outcome.
        mProgressDialog.dismiss();
        StartApplication mApplication = new StartApplication();
        JSONObject jsonObject = null;
        int statusCode;
        String message;
        try {
            jsonObject = new JSONObject(result);
            statusCode = jsonObject.getInt(mApplication.code);
            message = jsonObject.getString(mApplication.message);
            // Only code 200 counts as success: a toast is shown, the send data is rebuilt and,
            // when online, stored as synced. Any other code, or a reply that is not JSON, restores
            // the previous program and shows the message.
            if (statusCode == 200) {
                SendSms.sendToastSms(getActivity(), mMenuItem + getActivity().getString(R.string.juz_sms_sent));
                mSendData = getSendData(mTemplateType,mProgramId);
                isInternetPresent = mConnectionDetector.isConnectingToInternet();
                if (isInternetPresent) {
                    DataBaseHelper.updateSetting(getActivity(), mUserID,  mControllerID  ,  mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mSync);
                }
            } else if (statusCode == 502) {
                changePrevStatus();
                new AlertDialogView(getActivity(), getString(R.string.warning), message).show();
            } else {
                changePrevStatus();
                new AlertDialogView(getActivity(), getString(R.string.warning), message).show();
            }

        } catch (JSONException e) {
            changePrevStatus();
            new AlertDialogView(getActivity(), getString(R.string.warning), e.getMessage()).show();
        }

    }

    private void getProgramDetails(String result){
        // The dialog was shown either by GetProgramList.onPreExecute or by the offline branch of
        // getProgramList.
        mProgressDialog.dismiss();
        StartApplication mApplication = new StartApplication();

        try {
            JSONObject jsonObject = new JSONObject(result);
            int statusCode = jsonObject.getInt(mApplication.code);
            String message = jsonObject.getString(mApplication.message);

            if (statusCode == 200) {
                String  data = jsonObject.getString(mApplication.data);
                JSONArray mProgramArray = new JSONArray(data);
                // Each array entry must have a name and an id field, or the JSONException branch
                // runs. Entries are appended without clearing mProgramList.
                for(int i=0;i<mProgramArray.length();i++) {
                    String  programName = mProgramArray.getJSONObject(i).getString(mApplication.programName);
                    String  programId = mProgramArray.getJSONObject(i).getString(mApplication.programId);
                    mProgramList.add(new Program(programName,programId));
                }
                // The adapter is only attached on code 200; on any other code the spinner stays
                // empty.
                getProgramResponseDetails();
            } else if (statusCode == 502) {
                new AlertDialogView(getActivity(), getString(R.string.warning), message).show();
            } else {
                new AlertDialogView(getActivity(), getString(R.string.warning), message).show();
            }
        }catch (JSONException jsonException){
            // The failure path also restores the previous program text in the field.
            changePrevStatus();
            new AlertDialogView(getActivity(), getString(R.string.warning), jsonException.getMessage()).show();
        }
    }

    private void getProgramResponseDetails(){
        ProgramAdapter mAdapter = new ProgramAdapter(getActivity(), R.layout.list_item_country, mProgramList);
        spSelectProgram.setAdapter(mAdapter);

        // Each selection updates three things at once: the global position, the visible name, and
        // the id that sendStatus will send.
        spSelectProgram.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String  selectedName = mProgramList.get(position).getProgramName();
                mGlobalData.setProgramId(position);
                etSelectProgram.setText(selectedName);
                mProgramId = String.valueOf(mProgramList.get(position).getProgramId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Restores the saved program once the list has arrived online; setSelection fires the
        // listener above, which fills the field and mProgramId.
        if(!currentProgramId.equals("")){
            for(int i=0;i<mProgramList.size();i++){
                if(mProgramList.get(i).getProgramId().equals(currentProgramId))
                    spSelectProgram.setSelection(i);
            }
        }
    }

    /**
     * Fetches the program list through ServiceConnector. The reply reaches callbackReturn, tagged
     * by API_TYPE, which is set here before the fetch starts.
     */
    private class GetProgramList extends AsyncTask<String,Void,Void>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            API_TYPE = API_GET_PROGRAM_LIST;
            // The dialog is shown on the UI thread before the background call and is dismissed in
            // getProgramDetails.
            mProgressDialog = ProgressUtil.showDialog(getActivity(), getString(R.string.loading_message));
        }

        @Override
        protected Void doInBackground(String... strings) {
            String controllerId = PreferenceConnector.readString(getActivity(), "controllerId", "0");
            mUserID = PreferenceConnector.readString(getActivity(),"user_id", "0");
            if (PreferenceConnector.readString(getActivity(), "controllerType", "OWN").equals("OWN"))
                mServiceConnector.getProgramNameList(mUserID, controllerId);
            else {
                mUserID = PreferenceConnector.readString(getActivity(),"shareUserId", "0");
                mServiceConnector.getProgramNameList(mUserID, controllerId);
            }
            return null;
        }
    }

    /**
     * Writes mSendSocketData to the controller over WifiSocket and handles the controller's JSON
     * reply on the UI thread.
     */
    private class SendSocketData extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            return WifiSocket.getSocketReceive(getActivity(), mSendSocketData);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            StartApplication mApplication = new StartApplication();
            try {
                JSONObject jsonObject = new JSONObject(s);
                int statusCode = jsonObject.getInt(mApplication.code);
                // On code 200 the controller's message becomes mReceivedData, and the same
                // online/offline split as in sendStatus follows. The dialog then stays open until
                // sendResponse dismisses it.
                if (statusCode == 200) {
                    String response = jsonObject.getString(mApplication.message);
                    mReceivedData = response;
                    Log.i("AFTER RESPONSE", "\n" + response);

                    isInternetPresent = mConnectionDetector.isConnectingToInternet();
                    if(isInternetPresent){
                        new SendStatus().execute();
                    }
                    else{
                        mSendData = getSendData(mTemplateType,mProgramId);
                        String result = DataBaseHelper.updateSetting(getActivity(), mUserID,  mControllerID  ,  mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mSmsFormat, mNotSync);
                        API_TYPE = API_SEND_STATUS;
                        callbackReturn(result);
                    }
                } else {
                    // On any non-200 reply or an unparsable reply the dialog is closed here,
                    // because no further request follows.
                    mProgressDialog.dismiss();
                    String message = jsonObject.getString(mApplication.message);
                    new AlertDialogView(getActivity(), getString(R.string.warning), message).show();
                }
            } catch (JSONException e) {
                mProgressDialog.dismiss();
                new AlertDialogView(getActivity(), getString(R.string.warning), e.getMessage()).show();
            }

        }
    }


    /**
     * Puts the program id saved from the arguments back into the field after a failed send or a
     * failed list parse.
     */
    private void changePrevStatus(){
        currentProgramId = previousProgramId;
        etSelectProgram.setText(currentProgramId);
    }

    /**
     * Builds the stored or sent setting as a JSON object with two keys, the program value and the
     * template type. For example ("T", "4") gives an object whose program entry is "4" and whose
     * type entry is "T". A put error is only logged and yields a partial object.
     */
    private String getSendData(String templateType, String  mValue) {
        StartApplication mApplication = new StartApplication();
        JSONObject mJsonObject = new JSONObject();
        try {
            mJsonObject.put(mApplication.program, mValue);
            mJsonObject.put(mApplication.type, templateType);
        } catch (JSONException jsonException) {
            Log.e("JSONException", jsonException.getMessage());
        }
        return mJsonObject.toString();
    }

    /**
     * Pushes the updated setting to the server through ServiceConnector. The reply comes back
     * through callbackReturn as API_SEND_STATUS.
     */
    private class SendStatus extends AsyncTask<String, Void, Void> {

        JSONObject jsonObject = new JSONObject();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            API_TYPE = API_SEND_STATUS;
        }

        @Override
        protected Void doInBackground(String... strings) {
            // mSendData is rebuilt here from the current mProgramId so that the server gets the
            // latest selection. Both user ids, the mode and the socket string go along with it.
            mSendData = getSendData(mTemplateType,mProgramId);
            mServiceConnector.updateSetting(mUserID, mShareUserID, mControllerID, mReferenceId, String.valueOf(mMenuSettingId), mSendData, mReceivedData, mOperationMode, mSendSocketData);
            return null;
        }
    }

}
