/*
 * Hosts the signed-in screen: a navigation drawer whose items swap fragments into the fl_home_page
 * container, with the home fragment picked from the stored user_type preference. onCreate binds
 * views, builds helpers, wires the icons, sets up the drawer toggle and shows the home page, in
 * that order, because later steps use fields set by earlier ones. mFragment and mCurrentTab are
 * shared state: most navigation paths assign mFragment and then commit a replace with it, while
 * mCurrentTab steers the back button. Logging out runs LogOut in the background, takes the server
 * reply in callbackReturn, then ClearData wipes reminders and the local database before opening
 * SignIn.
 */
package com.smart.drip;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.smart.drip.database.DataBaseHelper;
import com.smart.drip.dialog.AlertDialogView;
import com.smart.drip.fragment.CallingCustomer;
import com.smart.drip.fragment.ChatAdmin;
import com.smart.drip.fragment.ChatCustomer;
import com.smart.drip.fragment.EditProfile;
import com.smart.drip.fragment.FragmentMyDevicesWithTabs;
import com.smart.drip.fragment.FragmentSingleUser;
import com.smart.drip.fragment.HomePageAdmin;
import com.smart.drip.fragment.HomePageDealer;
import com.smart.drip.fragment.ReminderList;
import com.smart.drip.fragment.ViewGroup;
import com.smart.drip.fragment.ViewSubuser;
import com.smart.drip.methods.CommonMethods;
import com.smart.drip.methods.ProgressUtil;
import com.smart.drip.reminder.Reminder;
import com.smart.drip.reminder.ReminderDatabase;
import com.smart.drip.support.ConnectionDetector;
import com.smart.drip.support.PreferenceConnector;
import com.smart.drip.webservice.ServiceConnector;
import com.smart.drip.webservice.StartApplication;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class Dashboard extends AppBaseActivity implements ServiceConnector.ServiceCallBack,NavigationView.OnNavigationItemSelectedListener {

    /**
     * Cached user_type; onNavigationItemSelected re-reads the preference before using it, while
     * setHomePage and openChatApplication read their own local copy.
     */
    int userType;
    Boolean isInternetPresent = false;
    ImageView mMenuIcon, mBackIcon;
    DrawerLayout mDrawer;
    ActionBarDrawerToggle mActionBarDrawerToggle;
    /**
     * Static, so code outside this activity can reach the drawer menu; it holds the view of the
     * most recently created Dashboard.
     */
    public static NavigationView mNavigationView;

    // Common Methods
    CommonMethods mCommonMethods;

    // Service Connector
    ServiceConnector mServiceConnector;

    // Connection Detector
    ConnectionDetector mConnectionDetector;
    Fragment mFragment = null;
    /**
     * Static for the same reason; onBackPressed also triggers it through performClick to return
     * home.
     */
    public static Button btnHome;
    ProgressDialog mDialog;
    FrameLayout mFrameLayout;
    InputMethodManager mInputMethodManager;
    /**
     * Index of the drawer item last opened (0 home, 1 groups, 2 sub users, 3 chat, 4 call, 5
     * profile or reminders, 6 logout, 7 exit); onBackPressed only acts on 1 and 3.
     */
    int mCurrentTab = 0;
    RelativeLayout rl_header_sin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_page);
        // Must run first: clickAction, actionBarDrawerToggle and setHomePage all dereference the
        // views and navigation view bound here.
        getWidgetConfiguration();
        getObjectCreation();
        clickAction();
        actionBarDrawerToggle();
        setHomePage();
        registerBaseActivityReceiver();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        switch (requestCode) {
            // Request code 7 shows the chat fragment when the result is OK; any other code or
            // result leaves the screen unchanged.
            case 7:
                if (resultCode == RESULT_OK) {
                    openChatApplication();
                    getSupportFragmentManager().beginTransaction().replace(R.id.fl_home_page, mFragment).commit();
                }
                break;
        }
    }

    private void getWidgetConfiguration() {
        userType = PreferenceConnector.readInteger(getApplicationContext(), "user_type", 0);
        rl_header_sin = (RelativeLayout)findViewById(R.id.rl_header_sin);
        mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        mMenuIcon = (ImageView) findViewById(R.id.iv_home_page_menu);
        mNavigationView = (NavigationView) findViewById(R.id.nav_view);
        mBackIcon = (ImageView) mNavigationView.getHeaderView(0).findViewById(R.id.iv_back_icon);
        btnHome = (Button) findViewById(R.id.btn_home);
        mNavigationView.setNavigationItemSelectedListener(this);
        // Both branches below set mCurrentTab to 4; only the visibility of menu item 4 depends on
        // whether user_type equals 1.
        mNavigationView.getMenu().getItem(0).setChecked(true);
        if (PreferenceConnector.readInteger(getApplicationContext(), "user_type", 0) != 1) {
            mCurrentTab = 4;
            mNavigationView.getMenu().getItem(4).setVisible(false);
        } else {
            mCurrentTab = 4;
            mNavigationView.getMenu().getItem(4).setVisible(true);
        }
        // Home button restores the home fragment and marks menu item 0 checked, resetting the tab
        // so back presses no longer redirect.
        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setHomePage();
                mNavigationView.getMenu().getItem(0).setChecked(true);
                mCurrentTab = 0;
            }
        });
    }

    private void getObjectCreation() {
        mCommonMethods = new CommonMethods();
        mServiceConnector = new ServiceConnector();
        mServiceConnector.registerCallback(this);
        mConnectionDetector = new ConnectionDetector(this);
        mFrameLayout = (FrameLayout) findViewById(R.id.fl_home_page);
        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private void clickAction() {
        mMenuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DrawerLayout mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                // Hides the soft keyboard before toggling the drawer so it does not stay over the
                // opened menu.
                mInputMethodManager.hideSoftInputFromWindow(mDrawer.getWindowToken(), 0);
                if (mDrawer.isDrawerOpen(GravityCompat.START)) {
                    mDrawer.closeDrawer(GravityCompat.START);
                } else {
                    mDrawer.openDrawer(GravityCompat.START);
                }
                // Item visibility is re-applied on every open, so a user_type change saved
                // elsewhere shows up the next time the drawer opens.
                if (PreferenceConnector.readInteger(getApplicationContext(), "user_type", 0) != 1) {
                    mNavigationView.getMenu().getItem(4).setVisible(false);
                } else {
                    mNavigationView.getMenu().getItem(4).setVisible(true);
                }

            }
        });

        mBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DrawerLayout mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                mDrawer.closeDrawer(GravityCompat.START);
            }
        });
    }

    private void actionBarDrawerToggle() {
        // The toggle is registered as the drawer listener and syncState aligns its indicator with
        // the drawer's current open or closed state.
        mActionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawer, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mDrawer.setDrawerListener(mActionBarDrawerToggle);
        mActionBarDrawerToggle.syncState();
    }

    /**
     * Chooses the first fragment: a fromPage extra of "ChatUser" opens chat; otherwise user_type 1
     * gives the device tabs, 2 the dealer home and anything else the admin home. Unlike the
     * drawer's home item, user_type 3 lands on HomePageAdmin here.
     */
    private void setHomePage() {
        mNavigationView.getMenu().getItem(0).setVisible(true);
        int userType = PreferenceConnector.readInteger(getApplicationContext(), "user_type", 0);
        FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
        String mString = "home";
        Intent i = getIntent();
        // Any non-null fromPage checks item 3, but unless it is "ChatUser" the branch below
        // immediately resets the tab to 0.
        if (i.getStringExtra("fromPage") != null) {
            mString = i.getStringExtra("fromPage");
            mNavigationView.getMenu().getItem(3).setChecked(true);
            mCurrentTab = 3;
        }
        if (!mString.equals("ChatUser")) {
            mNavigationView.getMenu().getItem(0).setVisible(true);
            mCurrentTab = 0;
            if (userType == 1) {
                mFragment = new FragmentMyDevicesWithTabs();
            } else if (userType == 2) {
                mFragment = new HomePageDealer();
            }  else {
                mFragment = new HomePageAdmin();
            }
        } else {
            // openChatApplication overwrites fromPage with "", so a later home-button press reads
            // "" here, fails the "ChatUser" test and loads the normal home fragment.
            openChatApplication();
        }
        mFragmentTransaction.replace(R.id.fl_home_page, mFragment);
        mFragmentTransaction.commit();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        DrawerLayout mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
        int id = item.getItemId();
        // Read fresh each time so the home item matches the current stored role; 3 maps to
        // FragmentSingleUser and any unlisted value to HomePageAdmin.
        userType = PreferenceConnector.readInteger(getApplicationContext(), "user_type", 0);
        if (id == R.id.nav_home_page) {
            mCurrentTab = 0;
            mDrawer.closeDrawer(GravityCompat.START);
            if (userType == 1) {
                mFragment = new FragmentMyDevicesWithTabs();
            } else if (userType == 2) {
                mFragment = new HomePageDealer();
            }  else if (userType == 3) {
                mFragment = new FragmentSingleUser();
            } else {
                mFragment = new HomePageAdmin();
            }
        }  else if (id == R.id.nav_view_group) {
            mCurrentTab = 1;
            mDrawer.closeDrawer(GravityCompat.START);
            mFragment = new ViewGroup();
        }  else if (id == R.id.nav_sub_users) {
            mCurrentTab = 2;
            mDrawer.closeDrawer(GravityCompat.START);
            mFragment = new ViewSubuser();
        } else if (id == R.id.nav_chat) {
            mCurrentTab = 3;
            mDrawer.closeDrawer(GravityCompat.START);
            openChatApplication();
        }  else if (id == R.id.nav_call) {
            mCurrentTab = 4;
            mDrawer.closeDrawer(GravityCompat.START);
            mFragment = new CallingCustomer();
        } else if (id == R.id.nav_edit_profile) {
            mCurrentTab = 5;
            mDrawer.closeDrawer(GravityCompat.START);
            mFragment = new EditProfile();
        } else if (id == R.id.nav_reminder) {
            // Edit profile and reminders share tab value 5; neither is 1 or 3, so back does not
            // redirect from either.
            mCurrentTab = 5;
            mDrawer.closeDrawer(GravityCompat.START);
            mFragment = new ReminderList();
        } else if (id == R.id.nav_logout) {
            // Logout and exit leave mFragment unchanged, so the replace at the end of this method
            // reinstalls whichever fragment was already showing. The drawer is not closed here.
            mCurrentTab = 6;
            isInternetPresent = mConnectionDetector.isConnectingToInternet();
            if (isInternetPresent) {
                new LogOut().execute();
            } else {
                new AlertDialogView(this, getString(R.string.warning), getString(R.string.networkConnectionError)).show();
            }
        } else if (id == R.id.nav_exit) {
            mCurrentTab = 7;
            mDrawer.closeDrawer(GravityCompat.START);
            // Closes other activities through the base class before finishing this one.
            closeAllActivities();
            Dashboard.this.finish();
        }
        // Runs for every item; a new fragment instance replaces the container content each time,
        // even when the same item is reselected.
        mFragmentTransaction.replace(R.id.fl_home_page, mFragment);
        mFragmentTransaction.commit();
        return true;
    }

    /**
     * Sets tab 3 and picks ChatAdmin for user_type 3 or ChatCustomer otherwise; it only assigns
     * mFragment, so each caller must commit the replace itself.
     */
    private void openChatApplication() {
        mCurrentTab =3 ;
        int userType = PreferenceConnector.readInteger(getApplicationContext(), "user_type", 0);
        // Clearing the extra keeps later setHomePage calls from reopening chat.
        getIntent().putExtra("fromPage", "");
        if (userType == 3) {
            mFragment = new ChatAdmin();
        } else {
            mFragment = new ChatCustomer();
        }
    }

    /**
     * Logout request sent off the main thread; it has no onPostExecute, so the progress dialog is
     * dismissed from callbackReturn or ClearData.
     */
    private class LogOut extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Stored in the field so callbackReturn and ClearData can dismiss it once the logout
            // flow ends.
            mDialog = ProgressUtil.showDialog(Dashboard.this, getString(R.string.loading_message));
        }

        @Override
        protected Void doInBackground(String... params) {
            String user_id = PreferenceConnector.readString(getApplicationContext(), "user_id", "");
            String mAndroidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            String gcm = PreferenceConnector.readString(getApplicationContext(), "gcm_token", "");
            // Sends the stored user id, the device's ANDROID_ID, the stored gcm_token and the
            // fixed value "1"; missing preferences go out as empty strings.
            mServiceConnector.logOutAccount(user_id, mAndroidId,gcm,"1");

            return null;
        }
    }

    @Override
    public void callbackReturn(String callBackData) {
        StartApplication mApplication = new StartApplication();
        try {
            JSONObject mJson = new JSONObject(callBackData);
            int mCode = mJson.getInt(mApplication.code);
            String mMessage = mJson.getString(mApplication.message);

            // On 200 the progress dialog stays up; ClearData dismisses it after local data is
            // wiped. Clearing user_id first means the stored session is gone even if that cleanup
            // fails.
            if (mCode == 200) {
                PreferenceConnector.writeString(getApplicationContext(), "user_id", "");
                new ClearData().execute();
            } else if (mCode == 502) {
                mDialog.dismiss();
                AlertDialogView mAlertDialogView = new AlertDialogView(this, getString(R.string.warning), mMessage);
                mAlertDialogView.show();
            } else {
                mDialog.dismiss();
                AlertDialogView mAlertDialogView = new AlertDialogView(Dashboard.this, getString(R.string.warning), mMessage);
                mAlertDialogView.show();
            }

        } catch (JSONException e) {
            // A body that is not JSON, or lacks either key, shows the parser's message instead.
            mDialog.dismiss();
            AlertDialogView mAlertDialogView = new AlertDialogView(Dashboard.this, getString(R.string.warning), e.getMessage());
            mAlertDialogView.show();
        }
    }

    /**
     * Local cleanup after a confirmed logout, run in the background because it walks the reminder
     * table and rewrites database files.
     */
    private class ClearData extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            ReminderDatabase rb = new ReminderDatabase(getApplicationContext());
            AlarmReceiver mAlarmReceiver = new AlarmReceiver();
            List<Reminder> Remindersss = rb.getAllReminders();
            Reminder mReminders;
            // Each reminder is deleted and its alarm cancelled by the same ID; with no reminders
            // the loop is skipped.
            for (int cnt = 0; cnt < Remindersss.size(); cnt++) {
                mReminders = Remindersss.get(cnt);
                rb.deleteReminder(mReminders);
                mAlarmReceiver.cancelAlarm(getApplicationContext(), mReminders.getID());
            }
            try {
                // An IOException here is only printed; getCopyDatabase still runs afterwards.
                DataBaseHelper.deleteDatabase();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Recreates the database through DataBaseHelper.createDataBase, and any IOException
            // from that step is ignored, so the flow still reaches onPostExecute.
            getCopyDatabase();
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Runs on the main thread: dismisses the dialog, clears all of the app's
            // notifications, opens SignIn without a transition animation and finishes this
            // activity.
            mDialog.dismiss();
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
            Intent mIntent = new Intent(Dashboard.this, SignIn.class);
            startActivity(mIntent);
            overridePendingTransition(0, 0);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerBaseActivityReceiver in onCreate.
        unRegisterBaseActivityReceiver();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (mDrawer.isDrawerOpen(GravityCompat.START)) {
            mDrawer.closeDrawer(GravityCompat.START);
        }
        if (mCurrentTab == 1 || mCurrentTab == 3) {
            btnHome.performClick();
        }
    }

    private void getCopyDatabase() {
        DataBaseHelper myDbHelper = null;
        myDbHelper = new DataBaseHelper(this);
        try {
            myDbHelper.createDataBase();
        } catch (IOException ioe) {
        }
    }
}
