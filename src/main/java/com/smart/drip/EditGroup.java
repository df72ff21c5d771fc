/*
 * Android screen that shows one existing group and lets the user rename it on the server or delete
 * it there, then mirrors the change in the local database. onCreate wires the views, registers
 * this activity as the ServiceConnector callback, loads the group name and id from the launching
 * Intent and starts the form read-only; the edit icon unlocks it. Submit and delete each check
 * connectivity, ask for confirmation, then run an AsyncTask whose onPreExecute sets API_TYPE and
 * mProgressDialog. The reply that reaches callbackReturn is routed by API_TYPE to a handler that
 * dismisses mProgressDialog, so those two fields must be set before any reply arrives.
 */
package com.smart.drip;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.smart.drip.database.DataBaseHelper;
import com.smart.drip.dialog.AlertDialogView;
import com.smart.drip.methods.ProgressUtil;
import com.smart.drip.support.ConnectionDetector;
import com.smart.drip.support.PreferenceConnector;
import com.smart.drip.webservice.ServiceConnector;
import com.smart.drip.webservice.StartApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only one request kind is tracked at a time: API_TYPE holds whichever task ran onPreExecute last,
 * and callbackReturn trusts it to pick the parser.
 */
public class EditGroup extends AppBaseActivity implements View.OnClickListener,
        ServiceConnector.ServiceCallBack {
    Button btnSubmit, btnCancel, btnDelete;
    ImageView imgEdit, imgClearGroupName;
    EditText etAddGroupName;
    InputMethodManager mInputMethodManager;
    ServiceConnector mServiceConnector;
    ConnectionDetector mConnectionDetector;
    ProgressDialog mProgressDialog;
    /**
     * mGroupName and mGroupId come from the Intent extras and keep those values; the update parser
     * reads the name and id from the reply into locals of the same names instead.
     */
    String mGroupName = "", mGroupId;
    public final int API_GROUP_UPDATE = 1;
    public final int API_GROUP_DELETE = 2;
    /**
     * Starts at API_GROUP_UPDATE and is overwritten in each task's onPreExecute before the request
     * is sent.
     */
    public int API_TYPE = API_GROUP_UPDATE;
    Boolean isInternetPresent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_group);
        // Views must exist before getIntentValues writes the name into the EditText and
        // setDisabledMode changes their state, so this order matters.
        getWidgetConfiguration();
        getObjectCreation();
        getIntentValues();
        setDisabledMode();
        // Paired with unRegisterBaseActivityReceiver in onDestroy.
        registerBaseActivityReceiver();

    }

    private void getWidgetConfiguration() {
        btnSubmit = (Button) findViewById(R.id.btn_submit_grp);
        btnCancel = (Button) findViewById(R.id.btn_cancel_grp);
        btnDelete = (Button) findViewById(R.id.btn_delete_grp);
        etAddGroupName = (EditText) findViewById(R.id.et_addgroup_name);
        imgClearGroupName = (ImageView) findViewById(R.id.img_clear_groupname);
        imgClearGroupName.setVisibility(View.GONE);
        imgEdit = (ImageView) findViewById(R.id.img_edit);
        btnSubmit.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        imgEdit.setOnClickListener(this);
        imgClearGroupName.setOnClickListener(this);
    }

    private void getObjectCreation() {
        mServiceConnector = new ServiceConnector();
        mServiceConnector.registerCallback(this);
        mConnectionDetector = new ConnectionDetector(this);
        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * A missing extra leaves the field null rather than throwing here, so mGroupId can be null
     * when a request is built later.
     */
    private void getIntentValues() {
        try {
            Intent iIntent = getIntent();
            mGroupName = iIntent.getStringExtra("GroupName");
            mGroupId = iIntent.getStringExtra("GroupId");
            etAddGroupName.setText(mGroupName);
        } catch (NullPointerException e) {
            Log.i("NullPointerException", e.getMessage().toString());
        }
    }

    /**
     * Initial read-only state: the name field and submit are locked while delete stays usable, so
     * a fresh screen can only delete until the edit icon is tapped.
     */
    private void setDisabledMode() {
        btnSubmit.setEnabled(false);
        btnSubmit.setAlpha(0.6f);
        etAddGroupName.setEnabled(false);
        imgClearGroupName.setEnabled(false);
        imgClearGroupName.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View iView) {
        switch (iView.getId()) {
            case R.id.btn_submit_grp:
                // The length test uses the untrimmed text while the value sent is trimmed, so
                // surrounding spaces count as content here but are removed before upload.
                if (etAddGroupName.getText().toString().length() > 0) {
                    mInputMethodManager.hideSoftInputFromWindow(iView.getWindowToken(), 0);
                    isInternetPresent = mConnectionDetector.isConnectingToInternet();
                    if (isInternetPresent) {
                        updateConfirmation(etAddGroupName.getText().toString().trim());
                    } else {
                        AlertDialogView mAlertDialogView = new AlertDialogView(this,
                                getString(R.string.warning), getString(R.string.networkConnectionError));
                        mAlertDialogView.show();
                    }
                } else {
                    AlertDialogView mAlertDialogView = new AlertDialogView(this,
                            getString(R.string.warning), getString(R.string.add_group_empty));
                    mAlertDialogView.show();
                }
                break;
            case R.id.btn_cancel_grp:
                mInputMethodManager.hideSoftInputFromWindow(iView.getWindowToken(), 0);
                // Cancel reports RESULT_CANCELED to the caller with no server call.
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.btn_delete_grp:
                isInternetPresent = mConnectionDetector.isConnectingToInternet();
                if (isInternetPresent) {
                    deleteConfirmation();
                } else {
                    AlertDialogView mAlertDialogView = new AlertDialogView(this,
                            getString(R.string.warning), getString(R.string.networkConnectionError));
                    mAlertDialogView.show();
                }
                break;
            // imgEdit is disabled after the first tap, so setEnablingMode and its listener
            // registration run at most once per screen instance.
            case R.id.img_edit:
                imgEdit.setEnabled(false);
                imgEdit.setImageResource(R.drawable.edit_icon_selected);
                setEnablingMode();
                break;
            case R.id.img_clear_groupname:
                etAddGroupName.setText("");
                break;
        }
    }

    /**
     * The parameter shadows the field, so the trimmed edited text is what the update task sends,
     * while mGroupName still holds the name from the Intent.
     */
    private void updateConfirmation(String mGroupName) {
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight){
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                updateGroupValues mUpdateGroupValues = new updateGroupValues();
                // Arguments are positional: strings[0] is the new name and strings[1] the group
                // id, matching doInBackground in updateGroupValues.
                mUpdateGroupValues.execute(mGroupName, mGroupId);
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }
        };
        builder.message(getResources().getString(R.string.edit_group_updatemessage)).positiveAction("OK")
                .negativeAction("CANCEL");
        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(getSupportFragmentManager(), null);
    }

    private void deleteConfirmation() {
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                deleteGroupValues mDeleteGroupValues = new deleteGroupValues();
                mDeleteGroupValues.execute(mGroupId);
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                // Unlike the update dialog, declining a delete closes the whole screen with
                // RESULT_CANCELED.
                super.onNegativeActionClicked(fragment);
                setResult(RESULT_CANCELED);
                finish();
            }
        };
        // Uses the name from the Intent, not any unsaved edit, because delete is only enabled in
        // read-only mode.
        builder.message(getResources().getString(R.string.edit_group_deletemessage) + " " + mGroupName + "?")
                .positiveAction("OK")
                .negativeAction("CANCEL");
        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(getSupportFragmentManager(), null);
    }

    /**
     * Swaps the button roles: submit becomes active and delete is greyed and disabled, so an edit
     * session can only save or leave.
     */
    private void setEnablingMode() {
        imgClearGroupName.setEnabled(true);
        imgClearGroupName.setVisibility(View.VISIBLE);
        // Puts the cursor after the existing name so typing appends rather than inserting at the
        // start.
        etAddGroupName.setSelection(etAddGroupName.getText().toString().length());
        getTextFocusListener();
        btnSubmit.setEnabled(true);
        btnDelete.setEnabled(false);
        btnSubmit.setAlpha(1.0f);
        btnDelete.setAlpha(0.6f);
        etAddGroupName.setEnabled(true);
    }

    private void getTextFocusListener() {
        etAddGroupName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() > 0) {
                    imgClearGroupName.setVisibility(View.VISIBLE);
                } else {
                    imgClearGroupName.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // afterTextChanged works on etAddGroupName directly, whichever view holds focus.
                // A leading space strips every space from the entered text
                if (etAddGroupName.getText().toString().startsWith(" ")) {
                    // setText inside afterTextChanged calls this watcher again; the second pass
                    // sees text without a leading space and stops. Example: " my group" becomes
                    // "mygroup" and the cursor moves to position 7.
                    etAddGroupName.setText(etAddGroupName.getText().toString().replaceAll(" ", ""));
                    etAddGroupName.setSelection(etAddGroupName.getText().length());
                }
                if (etAddGroupName.getText().toString().length() > 0) {
                    imgClearGroupName.setVisibility(View.VISIBLE);
                } else {
                    imgClearGroupName.setVisibility(View.GONE);
                }
            }
        });

        // Keeps the clear icon tied to focus: it appears only while the field is focused and
        // non-empty, and hides whenever focus leaves.
        etAddGroupName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (etAddGroupName.getText().toString().length() > 0) {
                        imgClearGroupName.setVisibility(View.VISIBLE);
                    } else {
                        imgClearGroupName.setVisibility(View.GONE);
                    }
                } else {
                    imgClearGroupName.setVisibility(View.GONE);
                }
            }

        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void callbackReturn(String iCallbackresponse) {
        // An API_TYPE matching neither case leaves the reply unhandled and the progress dialog
        // open.
        switch (API_TYPE) {
            case API_GROUP_UPDATE:
                getGroupUpdateDetails(iCallbackresponse);
                break;
            case API_GROUP_DELETE:
                getGroupDeleteDetails(iCallbackresponse);
                break;
        }
    }

    /**
     * Parses the update reply: code and message at the top level, and on 200 a data entry holding
     * a JSON object as a string, which is parsed a second time to get the saved name and numeric
     * id.
     */
    private void getGroupUpdateDetails(String iCallbackresponse) {
        String mUserId = PreferenceConnector.readString(this, "user_id", "");
        // Dismissed before parsing so a JSONException still closes the progress dialog; this needs
        // mProgressDialog set by onPreExecute first.
        mProgressDialog.dismiss();
        StartApplication startApplication = new StartApplication();
        try {
            JSONObject mResponseJson = new JSONObject(iCallbackresponse);
            int mStatusCode = mResponseJson.getInt(startApplication.code);
            String mStatusMessage = mResponseJson.getString(startApplication.message);
            switch (mStatusCode) {
                case 200:
                    String mResponseJsonArray = mResponseJson.getString(startApplication.data);
                    JSONObject mJsonObject = new JSONObject(mResponseJsonArray);
                    String mGroupName = mJsonObject.getString(startApplication.groupName);
                    int mGroupId = mJsonObject.getInt(startApplication.groupId);
                    // The local row is keyed by the stored user id and the id the server returned,
                    // and the name written is the server's copy, not the text typed.
                    DataBaseHelper.updateGroup(this, mUserId, mGroupId, mGroupName);
                    AlertDialogView mAlertDialogView = new AlertDialogView(this, getString(R.string.success), mStatusMessage, "AddGroup");
                    mAlertDialogView.show();
                    break;

                // 502 and any other code take the same path, showing the server's message as a
                // warning with no local change.
                case 502:
                    AlertDialogView mAlertDialogView1 = new AlertDialogView(this, getString(R.string.warning), mStatusMessage);
                    mAlertDialogView1.show();
                    break;

                default:
                    AlertDialogView mAlertDialogView2 = new AlertDialogView(this, getString(R.string.warning), mStatusMessage);
                    mAlertDialogView2.show();
                    break;
            }
        } catch (JSONException e) {
            AlertDialogView mAlertDialogView = new AlertDialogView(this, getString(R.string.warning), e.getMessage());
            mAlertDialogView.show();
        }
    }

    /**
     * Same reply layout as the update handler, but on 200 only code and message are read; the row
     * to remove comes from the Intent id, not from the reply.
     */
    private void getGroupDeleteDetails(String iCallbackresponse) {
        String mUserId = PreferenceConnector.readString(this, "user_id", "");
        mProgressDialog.dismiss();
        StartApplication startApplication = new StartApplication();
        try {
            JSONObject mResponseJson = new JSONObject(iCallbackresponse);
            int mStatusCode = mResponseJson.getInt(startApplication.code);
            String mStatusMessage = mResponseJson.getString(startApplication.message);
            switch (mStatusCode) {
                case 200:
                    // mGroupId must hold a decimal integer; Integer.valueOf throws
                    // NumberFormatException otherwise, which the JSONException handler here does
                    // not catch.
                    DataBaseHelper.deleteGroup(this, mUserId, Integer.valueOf(mGroupId));
                    AlertDialogView mAlertDialogView = new AlertDialogView(this, getString(R.string.success), mStatusMessage, "AddGroup");
                    mAlertDialogView.show();
                    break;

                case 502:
                    AlertDialogView mAlertDialogView1 = new AlertDialogView(this, getString(R.string.warning), mStatusMessage);
                    mAlertDialogView1.show();
                    break;

                default:
                    AlertDialogView mAlertDialogView2 = new AlertDialogView(this, getString(R.string.warning), mStatusMessage);
                    mAlertDialogView2.show();
                    break;
            }
        } catch (JSONException e) {
            AlertDialogView mAlertDialogView = new AlertDialogView(this, getString(R.string.warning), e.getMessage());
            mAlertDialogView.show();
        }
    }

    /**
     * onPreExecute runs on the UI thread before doInBackground, which is why API_TYPE and the
     * progress dialog are set there rather than in the background step.
     */
    private class updateGroupValues extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            API_TYPE = API_GROUP_UPDATE;
            mProgressDialog = ProgressUtil.showDialog(EditGroup.this, getString(R.string.loading_message));
        }

        @Override
        protected Void doInBackground(String... strings) {
            String mUserId = PreferenceConnector.readString(EditGroup.this, "user_id", "");
            // The user id is read from preferences with an empty-string default, so a missing
            // login sends an empty id rather than failing here.
            mServiceConnector.updateGroupvalues(strings[0], strings[1], mUserId);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Nothing is finished here; the progress dialog is closed by the reply handler instead
            // of when the background step returns.
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Mirrors updateGroupValues but takes only the group id as strings[0] and sets API_TYPE to
     * API_GROUP_DELETE so the reply goes to the delete parser.
     */
    private class deleteGroupValues extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            API_TYPE = API_GROUP_DELETE;
            mProgressDialog = ProgressUtil.showDialog(EditGroup.this, getString(R.string.loading_message));
        }

        @Override
        protected Void doInBackground(String... strings) {
            String mUserId = PreferenceConnector.readString(EditGroup.this, "user_id", "");
            mServiceConnector.deleteGroupvalues(strings[0], mUserId);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered at the end of onCreate, keeping the registration
        // tied to this activity's lifetime.
        unRegisterBaseActivityReceiver();
    }
}
