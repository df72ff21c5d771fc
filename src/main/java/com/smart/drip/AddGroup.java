/*
 * Screen for creating a group by name. Submit checks that the field is not empty and that a
 * connection is present, then an AsyncTask shows a progress dialog and sends the name and stored
 * user id through ServiceConnector. The reply arrives in callbackReturn, which dismisses the
 * dialog and parses the JSON. On code 200 it saves the group in the local database and shows a
 * success dialog; otherwise it shows the server's message. A clear icon is shown only while the
 * field has focus and text.
 */
package com.smart.drip;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.smart.drip.database.DataBaseHelper;
import com.smart.drip.dialog.AlertDialogView;
import com.smart.drip.methods.ProgressUtil;
import com.smart.drip.support.ConnectionDetector;
import com.smart.drip.support.PreferenceConnector;
import com.smart.drip.webservice.ServiceConnector;
import com.smart.drip.webservice.StartApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class AddGroup extends AppBaseActivity implements View.OnClickListener, ServiceConnector.ServiceCallBack {

    Button btnSubmit;
    Button btnCancel;
    EditText etAddGroupName;
    ConnectionDetector mConnectionDetector;
    Boolean isInternetPresent = false;
    InputMethodManager mInputMethodManager;
    ImageView imgClearGroupName;
    ServiceConnector mServiceConnector;
    ProgressDialog mProgressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_group);
        // Widgets must be looked up before the listeners that use them are set up, and the
        // callback must be registered before any submit can send a request.
        getWidgetConfiguration();
        getObjectCreation();
        getTextFocusListener();
        // Paired with unRegisterBaseActivityReceiver in onDestroy.
        registerBaseActivityReceiver();
    }

    private void getWidgetConfiguration() {
        btnSubmit = (Button) findViewById(R.id.btn_submit_grp);
        btnCancel = (Button) findViewById(R.id.btn_cancel_grp);
        etAddGroupName = (EditText) findViewById(R.id.et_addgroup_name);
        imgClearGroupName = (ImageView) findViewById(R.id.img_clear_groupname);
        imgClearGroupName.setVisibility(View.GONE);
        btnSubmit.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        imgClearGroupName.setOnClickListener(this);
    }

    private void getObjectCreation() {
        mServiceConnector = new ServiceConnector();
        // Registering this activity is what routes the server reply into callbackReturn.
        mServiceConnector.registerCallback(this);
        mConnectionDetector = new ConnectionDetector(this);
        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /*Text Focus Listener*/
    private void getTextFocusListener() {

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
                                                }
        );

        etAddGroupName.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The edited field is looked up through the currently focused view's id rather
                // than through etAddGroupName.
                EditText editText = (EditText) getCurrentFocus().findViewById(getCurrentFocus().getId());
                // When the text begins with a space, every space is removed, not just the leading
                // one, and the cursor moves to the end. For example, " my group" becomes
                // "mygroup". The setText call re-enters this method, but the new text no longer
                // starts with a space, so it stops.
                if (editText.getText().toString().startsWith(" ")) {
                    // Not allowed
                    editText.setText(editText.getText().toString().replaceAll(" ", ""));
                    editText.setSelection(editText.getText().length());

                }
                if (editText.getText().toString().length() > 0) {
                    imgClearGroupName.setVisibility(View.VISIBLE);

                } else {
                    imgClearGroupName.setVisibility(View.GONE);

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel_grp:
                /*Hide key board*/
                mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
                finish();
                break;
            case R.id.btn_submit_grp:
                // The watcher never leaves text starting with a space, so non-empty text here
                // begins with another character. trim() only removes trailing spaces before
                // sending.
                if (etAddGroupName.getText().toString().length() > 0) {
                 /*to hide keyboard*/
                    mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
                    isInternetPresent = mConnectionDetector.isConnectingToInternet();
                    if (isInternetPresent) {
                        // The request runs in the AsyncTask's background step rather than on the
                        // UI thread.
                        new addGroupValues().execute(etAddGroupName.getText().toString().trim());
                    } else {
                        new AlertDialogView(this, getString(R.string.warning), getString(R.string.networkConnectionError)).show();

                    }

                } else {
                    new AlertDialogView(this, getString(R.string.warning), getString(R.string.add_group_empty)).show();
                }
                break;
            case R.id.img_clear_groupname:
                // Clearing the text fires the watcher, which hides the clear icon.
                etAddGroupName.setText("");
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void callbackReturn(String val) {
        // The same preference key and empty default as doInBackground, so the local row is stored
        // under the same user id that was sent.
        String userID = PreferenceConnector.readString(this, "user_id", "");
        // mProgressDialog is only assigned in onPreExecute, so this relies on a request having
        // been started first.
        mProgressDialog.dismiss();
        StartApplication startApplication = new StartApplication();
        try {
            JSONObject jo = new JSONObject(val);
            int code = jo.getInt(startApplication.code);
            String msg = jo.getString(startApplication.message);

            if (code == 200) {
                // data is read as a string and parsed again; it must hold a JSON object with the
                // group name and a numeric group id.
                String data = jo.getString(startApplication.data);
                JSONObject object = new JSONObject(data);
                String GROUP_NAME = object.getString(startApplication.groupName);
                String GROUP_ID = Integer.toString(object.getInt(startApplication.groupId));
                boolean resGroup = DataBaseHelper.addGroup(AddGroup.this, userID, Integer.parseInt(GROUP_ID), GROUP_NAME);
                new AlertDialogView(this, getString(R.string.success), msg, "AddGroup").show();

            } else if (code == 502) {
                new AlertDialogView(this, getString(R.string.warning), msg).show();
            } else {
                new AlertDialogView(this, getString(R.string.warning), msg).show();
            }

        } catch (JSONException je) {
            new AlertDialogView(this, getString(R.string.warning), je.getMessage()).show();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterBaseActivityReceiver();
    }

    /**
     * onPreExecute runs on the UI thread and shows the dialog before the request is sent. The
     * reply is handled in callbackReturn, not in onPostExecute, which only calls super.
     */
    private class addGroupValues extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = ProgressUtil.showDialog(AddGroup.this, getString(R.string.loading_message));
        }

        @Override
        protected Void doInBackground(String... params) {
            String userID = PreferenceConnector.readString(AddGroup.this, "user_id", "");
            mServiceConnector.addGroupvalues(params[0], userID);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }
}
