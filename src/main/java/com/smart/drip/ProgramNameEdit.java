/*
 * Shows the program list for the saved controller and lets the user rename a program in a popup.
 * GetProgramList and UpdateProgramName each set API_TYPE before calling ServiceConnector, and
 * callbackReturn reads that shared field to route the reply to getProgramDetails or
 * getUpdateProgramNameResponse, so only one request should be in flight at a time. A row tap
 * reaches programEdit through the adapter callback, which records the row in Position. Online, a
 * rename goes to the server, is then stored locally as synced, and the list is refetched; offline,
 * it is stored locally as unsynced and the row is updated in place.
 */
package com.smart.drip;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.smart.drip.adapter.ProgramNameEditAdapter;
import com.smart.drip.database.DataBaseHelper;
import com.smart.drip.dialog.AlertDialogView;
import com.smart.drip.methods.ProgressUtil;
import com.smart.drip.model.Program;
import com.smart.drip.support.PreferenceConnector;
import com.smart.drip.webservice.ServiceConnector;
import com.smart.drip.webservice.StartApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ProgramNameEdit Module
 */

public class ProgramNameEdit extends AppBaseActivity implements View.OnClickListener, ServiceConnector.ServiceCallBack {

    /**
     * Values of API_TYPE; callbackReturn switches on them to decide how a reply is parsed.
     */
    public final int API_GET_PROGRAM_LIST = 2;
    public final int API_UPDATE_PROGRAM_NAME = 1;
    public int API_TYPE = API_UPDATE_PROGRAM_NAME;
    ListView lv_Programs;
    ImageView ivBack;
    String mUserID;

    /**
     * Shared by the rename popup, UpdateProgramName and getUpdateProgramNameResponse;
     * getProgramDetails also overwrites both for each parsed row, so after a fetch they hold the
     * last row's values.
     */
    String programName, programId;
    /**
     * Index of the row being renamed, set by showEditProgram; UpdateProgramName and
     * getUpdateProgramNameResponse read the program id from mProgramList at this index.
     */
    int Position;
    InputMethodManager inputMethodManagers;
    ServiceConnector mServiceConnector;
    ProgressDialog mProgressDialog;
    ArrayList<Program> mProgramList;
    ProgramNameEditAdapter mAdapter;
    ProgramNameEditAdapter.CallBackEdit callBackEdit;
    /**
     * Sync flags passed to DataBaseHelper.updateProgramName: mSync once the server has accepted a
     * name, mNotSync for an offline edit.
     */
    int mSync = 0, mNotSync = 1, mActive = 1, mInActive = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_program_name_edit);

        // Widgets and objects are set up before getMenu, because GetProgramList needs
        // mServiceConnector and getProgramDetails fills mProgramList and lv_Programs.
        getWidgetConfiguration();

        getObjectConfiguration();

        getMenu();

    }

    private void getWidgetConfiguration() {

        lv_Programs = (ListView) findViewById(R.id.lv_programs);
        ivBack = (ImageView) findViewById(R.id.iv_back_icon);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Registers this activity as the ServiceConnector callback, so every web reply comes back
     * through callbackReturn.
     */
    private void getObjectConfiguration() {
        mProgramList = new ArrayList<>();
        mServiceConnector = new ServiceConnector();
        mServiceConnector.registerCallback(this);
        inputMethodManagers = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    }

    private void getMenu() {
        // execute only starts the fetch; callBackEdit is built right after, and getProgramDetails
        // passes it to each adapter it creates.
        new GetProgramList().execute();
        callBackEditView();

    }

    @Override
    public void callbackReturn(String result) {

        switch (API_TYPE) {

            // After a rename reply the list is fetched again so the rows show the server's names;
            // the refetch's onPreExecute switches API_TYPE back to API_GET_PROGRAM_LIST.
            case API_UPDATE_PROGRAM_NAME:
                getUpdateProgramNameResponse(result);
                new GetProgramList().execute();
                break;

            case API_GET_PROGRAM_LIST:
                getProgramDetails(result);
                break;

        }

    }

    /**
     * Parses the reply to UpdateProgramName; every branch dismisses the progress dialog that
     * UpdateProgramName opened.
     */
    private void getUpdateProgramNameResponse(String result) {
        StartApplication mStartApplication;
        mStartApplication = new StartApplication();

        try {
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.getInt(mStartApplication.code);
            String message = jsonObject.getString(mStartApplication.message);

            if (code == 200) {
                //Progress Close
                mProgressDialog.dismiss();

                // On a 200 reply the local row is written only when a connection is present,
                // flagged mSync because the server already holds the name; the name is the
                // prefixed string built in the popup and the id comes from the row at Position.
                isInternetPresent = mConnectionDetector.isConnectingToInternet();
                if (isInternetPresent) {
                    //Preference Connections
                    String controllerType = PreferenceConnector.readString(ProgramNameEdit.this, "controllerType", "OWN"); // User control their own controller or someone shared their controller
                    String userId = PreferenceConnector.readString(ProgramNameEdit.this, "user_id", "0");
                    String controller_Id = PreferenceConnector.readString(ProgramNameEdit.this, "controllerId", "0");

                    if (controllerType.equals("OWN")) {
                        DataBaseHelper.updateProgramName(ProgramNameEdit.this,
                                programName, userId, controller_Id, Integer.parseInt(mProgramList.get(Position).getProgramId()), mSync);
                    } else {
                        // For a shared controller the local row is keyed by shareUserId instead of
                        // the signed-in user's id.
                        String shareUserId = PreferenceConnector.readString(ProgramNameEdit.this, "shareUserId", "0");
                        DataBaseHelper.updateProgramName(ProgramNameEdit.this,
                                programName, shareUserId, controller_Id, Integer.parseInt(mProgramList.get(Position).getProgramId()), mSync);
                    }

                }
            } else if (code == 502) {
                // A 502 reply and any other non-200 code are handled the same way: the server's
                // message is shown in a warning dialog.
                mProgressDialog.dismiss();
                new AlertDialogView(ProgramNameEdit.this, getString(R.string.warning), message).show();
            } else {
                mProgressDialog.dismiss();
                new AlertDialogView(ProgramNameEdit.this, getString(R.string.warning), message).show();
            }
        } catch (JSONException e) {
            // A reply that is not valid JSON or lacks the code or message field lands here, and
            // the exception text is shown.
            mProgressDialog.dismiss();
            Log.i("JSONException", e.getMessage().toString());
            new AlertDialogView(ProgramNameEdit.this, getString(R.string.warning), e.getMessage()).show();
        }
    }

    /**
     * Sends the rename for the row at Position; the reply arrives through callbackReturn, not
     * onPostExecute.
     */
    private class UpdateProgramName extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set on the UI thread before the request starts, so callbackReturn treats the reply
            // as a rename reply.
            API_TYPE = API_UPDATE_PROGRAM_NAME;
            mProgressDialog = ProgressUtil.showDialog(ProgramNameEdit.this, getString(R.string.loading_message));
        }

        @Override
        protected Void doInBackground(String... voids) {
            //Preference Connections
            String controllerType = PreferenceConnector.readString(ProgramNameEdit.this, "controllerType", "OWN"); // User control their own controller or someone shared their controller
            String userId = PreferenceConnector.readString(ProgramNameEdit.this, "user_id", "0");
            String controller_Id = PreferenceConnector.readString(ProgramNameEdit.this, "controllerId", "0");
            if (controllerType.equals("OWN")) {
                // The name sent is the programName field, already prefixed by the popup, e.g.
                // "(P4) Orchard".
                mServiceConnector.updateProgramName(userId,
                        mProgramList.get(Position).getProgramId(), programName, controller_Id);
            } else {
                String shareUserId = PreferenceConnector.readString(ProgramNameEdit.this, "shareUserId", "0");
                mServiceConnector.updateProgramName(shareUserId,
                        mProgramList.get(Position).getProgramId(), programName, controller_Id);
            }

            return null;
        }
    }

    /**
     * Fetches the program names for the saved controller; the reply reaches getProgramDetails
     * through callbackReturn.
     */
    private class GetProgramList extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            API_TYPE = API_GET_PROGRAM_LIST;
            mProgressDialog = ProgressUtil.showDialog(ProgramNameEdit.this, getString(R.string.loading_message));
        }

        @Override
        protected Void doInBackground(String... voids) {
            //Preference Connections
            String controllerId = PreferenceConnector.readString(ProgramNameEdit.this, "controllerId", "0");
            // mUserID ends up as the id whose programs are listed: user_id for an own controller,
            // shareUserId otherwise.
            mUserID = PreferenceConnector.readString(ProgramNameEdit.this, "user_id", "0");
            String controllerType = PreferenceConnector.readString(ProgramNameEdit.this, "controllerType", "OWN"); // User control their own controller or someone shared their controller
            if (controllerType.equals("OWN")) {
                mServiceConnector.getProgramNameList(mUserID, controllerId);
            } else {
                mUserID = PreferenceConnector.readString(ProgramNameEdit.this, "shareUserId", "0");
                mServiceConnector.getProgramNameList(mUserID, controllerId);
            }
            return null;
        }
    }

    /**
     * Builds the list from a reply whose data field holds a JSON array of objects with a program
     * name and id; the progress dialog is dismissed first, so it closes on every outcome.
     */
    private void getProgramDetails(String s) {

        mProgressDialog.dismiss();

        StartApplication mStartApplication;
        mStartApplication = new StartApplication();

        try {
            JSONObject jsonObject = new JSONObject(s);
            int code = jsonObject.getInt(mStartApplication.code);
            String message = jsonObject.getString(mStartApplication.message);

            // The list is replaced only after a 200 reply has been fully parsed, so any other
            // reply keeps the rows already shown.
            if (code == 200) {

                String data = jsonObject.getString(mStartApplication.data);
                // data is read as a string and parsed again, so a data value that is not array
                // text raises JSONException.
                JSONArray JsonArray = new JSONArray(data);
                ArrayList<Program> newList = new ArrayList<>();

                for (int i = 0; i < JsonArray.length(); i++) {
                    programName = JsonArray.getJSONObject(i).getString(mStartApplication.programName);
                    programId = JsonArray.getJSONObject(i).getString(mStartApplication.programId);

                    newList.add(new Program(programName, programId));
                }
                // The list is filled in place rather than reassigned, so every holder of
                // mProgramList sees the new rows.
                mProgramList.clear();
                mProgramList.addAll(newList);

                // A new adapter is created on each successful fetch and takes whatever
                // callBackEdit holds at that moment.
                mAdapter = new ProgramNameEditAdapter(ProgramNameEdit.this, callBackEdit, mProgramList);
                lv_Programs.setAdapter(mAdapter);

            } else if (code == 502) {
                new AlertDialogView(ProgramNameEdit.this, getString(R.string.warning), message).show();
            } else {
                new AlertDialogView(ProgramNameEdit.this, getString(R.string.warning), message).show();
            }
        } catch (JSONException e) {
            // Parsing failures show the exception text in a warning dialog.
            new AlertDialogView(ProgramNameEdit.this, getString(R.string.warning), e.getMessage()).show();
        }

    }



    @Override
    public void onClick(View view) {
    }



    /**
     * Returns what DataBaseHelper.checkProgramName reports for this name under mUserID and the
     * saved controller id; the popup treats true as a name that already exists.
     */
    private boolean checkDuplicateName(String name) {
        String controller_Id = PreferenceConnector.readString(ProgramNameEdit.this, "controllerId", "0");
        return DataBaseHelper.checkProgramName(ProgramNameEdit.this, name,mUserID, controller_Id);
    }

    /**
     * Opens a title-less, non-cancelable popup with a transparent background for the row at pos;
     * it stays open after a blank name or an offline duplicate so the user can correct it.
     */
    private void programEdit(final int pos, String program_name, final String programId) {
        final Dialog mDialog = new Dialog(ProgramNameEdit.this);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        mDialog.setContentView(R.layout.dialog_program_edit);
        mDialog.setCancelable(false);
        Button btnCANCEL = (Button) mDialog.findViewById(R.id.tv_popup_cancel);
        Button btnOK = (Button) mDialog.findViewById(R.id.tv_popup_save);
        final EditText etProgramName = (EditText) mDialog.findViewById(R.id.tv_program);
        final ImageView imgClear =(ImageView)mDialog.findViewById(R.id.img_clear_program);
        // userProgramName is "P" plus the id, e.g. "P3"; when it occurs in the name, substring(5)
        // drops the first five characters, turning "(P3) Lawn" into "Lawn".
        String userProgramName = "P" + programId;

        // Strip the "(Pn) " prefix before editing
        if (program_name.contains(userProgramName)) {
            program_name = program_name.substring(5, program_name.length());
            etProgramName.setText(program_name);
        } else {
            etProgramName.setText(program_name);

        }

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden before any branch, so it closes whether the save goes
                // ahead or a warning is shown.
                inputMethodManagers.hideSoftInputFromWindow(view.getWindowToken(), 0);
                String amName = mProgramList.get(pos).getProgramName(); // Get program name from list
                String listProgramId = mProgramList.get(pos).getProgramId();
                // The name is always rebuilt from the row's id and the trimmed text: id "4" and "
                // Orchard " give "(P4) Orchard". The emptiness check also trims, so whitespace
                // alone counts as invalid.
                programName = "(P" + listProgramId + ") " + etProgramName.getText().toString().trim();

                if (etProgramName.getText().toString().trim().length() != 0) {

                    isInternetPresent = mConnectionDetector.isConnectingToInternet();
                    if (isInternetPresent) {
                        // Online, the popup closes at once and the server decides;
                        // UpdateProgramName reads programName and Position, both set before this
                        // point.
                        mDialog.dismiss();
                        new UpdateProgramName().execute();

                    } else {
                        // When offline, the new name is checked for duplicates against the local
                        // database, using mUserID from the last list fetch.
                        boolean isAvailable = checkDuplicateName(programName);

                        if (isAvailable == true) {
                            String warning = getString(R.string.warning);
                            new AlertDialogView(ProgramNameEdit.this, warning, "The program name already exists!").show();
                        } else {

                            String controllerType = PreferenceConnector.readString(ProgramNameEdit.this, "controllerType", "OWN"); // User control their own controller or someone shared their controller
                            String userId = PreferenceConnector.readString(ProgramNameEdit.this, "user_id", "0");
                            String controller_Id = PreferenceConnector.readString(ProgramNameEdit.this, "controllerId", "0");
                            boolean isAdd = false;

                            // Offline edits are stored with mNotSync to mark them as not yet
                            // confirmed by the server; the choice between user_id and shareUserId
                            // matches the online path.
                            if (controllerType.equals("OWN")) {
                                isAdd = DataBaseHelper.updateProgramName(ProgramNameEdit.this,
                                        programName, userId, controller_Id, Integer.valueOf(programId), mNotSync);
                            } else {
                                String shareUserId = PreferenceConnector.readString(ProgramNameEdit.this, "shareUserId", "0");
                                isAdd = DataBaseHelper.updateProgramName(ProgramNameEdit.this,
                                        programName, shareUserId, controller_Id, Integer.valueOf(programId), mNotSync);
                            }
                            mDialog.dismiss();
                            // Only a successful local write changes the row: the entry at pos gets
                            // the new prefixed name and the adapter, when one exists, redraws.
                            if (isAdd == true) {
                                mProgramList.set(pos, new Program(programName, listProgramId));
                                if (mAdapter != null) {
                                    mAdapter.notifyDataSetChanged();
                                }
                                callBackEditView();
                            }

                        }
                    }
                } else {
                    String warning = getString(R.string.warning);
                    new AlertDialogView(ProgramNameEdit.this, warning, "Invalid program name!").show();
                }


            }
        });
        // Cancel discards the edit; nothing is written locally or sent.
        btnCANCEL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inputMethodManagers.hideSoftInputFromWindow(view.getWindowToken(), 0);
                mDialog.dismiss();
            }
        });

        imgClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing only empties the field; saving afterwards hits the invalid-name
                // warning.
                etProgramName.setText("");
            }
        });
        mDialog.show();
    }

    /**
     * Builds the row-tap callback handed to adapters; showEditProgram stores pos in Position
     * before opening the popup, because the online rename path reads the row from Position rather
     * than from pos.
     */
    private void callBackEditView() {
        callBackEdit = new ProgramNameEditAdapter.CallBackEdit() {
            @Override
            public void showEditProgram(int pos) {
                int position = Integer.parseInt(mProgramList.get(pos).getProgramId());
                Position = pos;
                programEdit(pos, mProgramList.get(pos).getProgramName(), mProgramList.get(pos).getProgramId());

            }
        };

    }
}
