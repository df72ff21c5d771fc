/*
 * Checks app work that happens outside direct taps: connectivity broadcasts restarting the Sync
 * service, the exit item closing every screen, the OK and Cancel behaviour of AlertDialogView
 * flags, and Firebase messages. Those messages become notifications, live broadcasts and a token
 * sent at sign-in. Each test gets a signed-in Dashboard or a SignIn screen from AppTestBase and
 * feeds the event in directly, by broadcast, dialog button or service method call. It then reads
 * the outcome from Robolectric shadows of the application, the notification manager and the
 * started intents.
 */
package com.smart.drip;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;

import com.google.firebase.messaging.RemoteMessage;
import com.smart.drip.dialog.AlertDialogView;
import com.smart.drip.fragment.ChatCustomer;
import com.smart.drip.gcm.MyFirebaseMessagingService;
import com.smart.drip.support.PreferenceConnector;
import com.smart.drip.sync.NetworkChangeReceiver;
import com.smart.drip.sync.Sync;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/** J102 push message, J103 close all screens, J104 alert OK flags, J105 network change restarts Sync. */
public class BackgroundJobsTest extends AppTestBase {

    /** Picks a drawer entry of the Dashboard, as the user does. */
    protected static void nav(Dashboard dashboard, int id) {
        // Fires the menu item straight on nav_view without opening the drawer, unlike the drawer
        // helper in AccountJobsTest.
        NavigationView nv = dashboard.findViewById(R.id.nav_view);
        nv.getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent nextSyncStart(Application app) {
        Intent i;
        // Consumes started services in order, discarding non-Sync ones, and returns the first Sync
        // start; returns null once the queue is empty.
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(Sync.class.getName())) return i;
        }
        return null;
    }

    // J105
    @Test
    public void connectivityChangeRestartsSyncWhileSignedIn() throws Exception {
        Dashboard dashboard = newUserSignedIn(1);
        Application app = dashboard.getApplication();
        assertNotNull(nextSyncStart(app)); // started by the Dashboard's onResume (J101)
        // Drains every remaining started service so the checks below see only starts caused by the
        // broadcast.
        while (shadowOf(app).getNextStartedService() != null) { }
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(nextSyncStart(app));
        assertNotNull(NetworkChangeReceiver.mService);

        // offline: nothing starts; signed out: nothing starts
        offline();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(nextSyncStart(app));
        online();
        // Clearing user_id while online separates the signed-out case from the network one.
        PreferenceConnector.writeString(app, "user_id", "");
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(nextSyncStart(app));
    }

    // J103
    @Test
    public void exitClosesEveryOpenScreen() throws Exception {
        Dashboard dashboard = newUserSignedIn(1);
        // Reminders are opened from the drawer so the add button is on the Dashboard.
        nav(dashboard, R.id.nav_reminder);
        click(dashboard, R.id.iv_new_reminder_add);
        AddReminder add = next(dashboard, AddReminder.class);
        nav(dashboard, R.id.nav_exit);
        assertTrue(dashboard.isFinishing());
        assertTrue(add.isFinishing());
    }

    // J104: "signin" (CreateAccount's cancel) offers Cancel, and OK goes back to SignIn
    @Test
    public void alertOkWithSigninFlagReturnsToSignIn() {
        SignIn signIn = Robolectric.buildActivity(SignIn.class).setup().get();
        click(signIn, R.id.btn_login_createaccount);
        CreateAccount create = next(signIn, CreateAccount.class);
        click(create, R.id.btn_createaccount_cancel);
        // The dialog is kept so its buttons can be pressed and its state checked after it closes.
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(create.getString(R.string.cancel_txt), dialogMessage());
        assertEquals(View.VISIBLE, d.findViewById(R.id.cancel).getVisibility());
        d.findViewById(R.id.cancel).performClick();
        assertFalse(d.isShowing());
        // Cancel only dismisses the popup; the form stays open.
        assertFalse(create.isFinishing());

        // A second cancel tap raises a fresh dialog, whose OK is pressed this time.
        click(create, R.id.btn_createaccount_cancel);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertTrue(create.isFinishing());
        assertEquals(SignIn.class.getName(), shadowOf(create).getNextStartedActivity().getComponent().getClassName());
    }

    // J104: "finish" closes the host; any other flag only closes the dialog
    @Test
    public void alertOkWithFinishFlagClosesTheHost() {
        SignIn host = Robolectric.buildActivity(SignIn.class).setup().get();
        // Three arguments mean no flag, so Cancel is hidden and OK only closes the dialog.
        AlertDialogView plain = new AlertDialogView(host, "Warning", "plain");
        plain.show();
        plain.findViewById(R.id.ok).performClick();
        assertEquals(View.GONE, plain.findViewById(R.id.cancel).getVisibility());
        assertFalse(host.isFinishing());
        AlertDialogView finish = new AlertDialogView(host, "Warning", "done", "finish");
        finish.show();
        finish.findViewById(R.id.ok).performClick();
        assertTrue(host.isFinishing());
        // The finish flag closes the host without starting another screen, unlike the signin flag.
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    // J102
    @Test
    public void pushMessagePostsNotificationThatOpensChat() throws Exception {
        Dashboard dashboard = newUserSignedIn(1);
        Application app = dashboard.getApplication();
        // A running task with Dashboard on top is set up so the service sees the app in front.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, Dashboard.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        // Reset first, since the flag is static and may have been set by an earlier test; the
        // later assertion then proves this message set it.
        ChatCustomer.isNotificationReceived = false;

        Bundle b = new Bundle();
        // The gcm.n.* keys give the RemoteMessage a notification part with this title and body;
        // senderId is a data entry.
        b.putString("gcm.n.e", "1");
        b.putString("gcm.n.title", "Dealer");
        b.putString("gcm.n.body", "Your motor is serviced");
        b.putString("senderId", "42");
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(b));
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification, so get(0) is the one posted for this message.
        assertEquals(1, shadowOf(nm).size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Dealer", shadowOf(n).getContentTitle().toString());
        assertEquals("Your motor is serviced", shadowOf(n).getContentText().toString());
        assertEquals(R.drawable.ic_stat_name, n.getSmallIcon().getResId());
        // The saved intent is what a tap on the notification would launch.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Dashboard.class.getName(), tap.getComponent().getClassName());
        assertEquals("ChatUser", tap.getStringExtra("fromPage"));
        assertTrue(ChatCustomer.isNotificationReceived);
        // Dashboard in front: the live refresh broadcast goes to it
        Intent live = null;
        // Keeps the last appendScreenMsg broadcast if several were sent.
        for (Intent i : shadowOf(app).getBroadcastIntents()) if ("appendScreenMsg".equals(i.getAction())) live = i;
        assertNotNull(live);
        // The data entry reaches the screen inside the message extra as key=value text.
        assertTrue(live.getStringExtra("message").contains("senderId=42"));

        // the tap opens Dashboard on the chat
        Dashboard opened = Robolectric.buildActivity(Dashboard.class, tap).setup().get();
        // Building a Dashboard from the tap intent shows that fromPage ChatUser lands on the
        // ChatCustomer fragment.
        assertTrue(opened.getSupportFragmentManager().findFragmentById(R.id.fl_home_page) instanceof ChatCustomer);
    }

    // J102: a message with only a data part still reaches the screen in front
    @Test
    public void dataOnlyPushMessageReachesTheScreenInFront() throws Exception {
        Dashboard dashboard = newUserSignedIn(1);
        Application app = dashboard.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, Dashboard.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        Bundle b = new Bundle();
        // No gcm.n.* keys, so this message has no notification part, only data.
        b.putString("senderId", "42");
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(b));
        shadowOf(Looper.getMainLooper()).idle();
        Intent live = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) if ("appendScreenMsg".equals(i.getAction())) live = i;
        assertTrue(live.getStringExtra("message").contains("senderId=42"));
    }

    // J102: the token Firebase hands the service goes out with the next sign-in
    @Test
    public void newPushTokenIsSentWithSignIn() throws Exception {
        // The token is handed over before the account even exists; the later sign-in request must
        // carry it.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("some-token");
        String mobile = newMobile();
        register(mobile, "secret1", 1);
        signIn(mobile, "secret1");
        // The trailing space after signin limits the match to that exact path, and the body must
        // hold the token as deviceToken.
        assertTrue(SERVER.getRequests().stream().anyMatch(r -> r.startsWith("POST /api/v1/signin ") && r.contains("\"deviceToken\":\"some-token\"")));
    }
}
