package com.smart.drip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import com.android.internal.telephony.GsmAlphabet;
import java.time.Duration;
import java.io.ByteArrayOutputStream;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.smart.drip.methods.CommonMethods;
import com.smart.drip.standin.ServerStandIn;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shared by the job tests: one server stand-in per Robolectric sandbox, pointed at by the
 * drip.server setting before any app class reads it, and the steps a user takes from SignIn.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final ServerStandIn SERVER = startServer();
    private static final AtomicInteger MOBILE = new AtomicInteger(900000000);

    private static ServerStandIn startServer() {
        try {
            ServerStandIn server = new ServerStandIn(0).start();
            System.setProperty(ServerStandIn.PROPERTY, server.getBaseUrl());
            return server;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Replies to requests that a test left in flight come to the main looper; they are let in
     * while the test's screens still exist, once the server has been quiet for a moment.
     */
    @After
    public void letRepliesLand() throws InterruptedException {
        int seen = -1;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 200) {
            shadowOf(Looper.getMainLooper()).idle();
            if (SERVER.getRequests().size() != seen) {
                seen = SERVER.getRequests().size();
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Turns the phone's network off, as ConnectionDetector sees it (the active network). */
    protected static void offline() {
        shadowOf(connectivity()).setActiveNetworkInfo(null);
    }

    protected static void online() {
        shadowOf(connectivity()).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** Lets time pass on the main looper's clock. */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A controller SMS arriving as the system delivers it: one GSM SMS-DELIVER PDU per part. */
    protected static void smsFrom(String number, String... parts) throws Exception {
        for (String text : parts) {
            ByteArrayOutputStream pdu = new ByteArrayOutputStream();
            String digits = number.replace("+", "");
            pdu.write(new byte[]{0x00, 0x04, (byte) digits.length(), (byte) (number.startsWith("+") ? 0x91 : 0x81)});
            String padded = digits.length() % 2 == 1 ? digits + "F" : digits;
            for (int i = 0; i < padded.length(); i += 2) {
                pdu.write(Integer.parseInt("" + padded.charAt(i + 1) + padded.charAt(i), 16));
            }
            pdu.write(new byte[]{0x00, 0x00, 0x62, 0x21, 0x51, 0x01, 0x02, 0x03, 0x00});
            pdu.write(GsmAlphabet.stringToGsm7BitPacked(text));
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                    .putExtra("pdus", new Object[]{pdu.toByteArray()}));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A mobile number no other test has used, valid for India (+91). */
    protected static String newMobile() {
        return String.valueOf(9000000000L + MOBILE.incrementAndGet() % 100000000);
    }

    /** Calls the server stand-in directly, as another device or the back office would. */
    protected static JSONObject api(String method, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER.getBaseUrl() + "/api/v1/" + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Content-Type", "application/json");
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(s.hasNext() ? s.next() : "{}");
        }
    }

    /** Registers an account on the server (as another phone would) and returns its user id. */
    protected static String register(String mobile, String password, int userType) throws Exception {
        JSONObject user = new JSONObject()
                .put("mobileCountryCode", "91").put("mobileNumber", mobile)
                .put("userName", "User " + mobile).put("password", CommonMethods.md5Format(password))
                .put("userType", userType).put("language", 1).put("country", "IND").put("state", "")
                .put("email", mobile + "@example.com").put("altPhoneNum", new org.json.JSONArray());
        JSONObject reply = api("POST", "user", user.toString());
        assertEquals(reply.toString(), 200, reply.getInt("code"));
        return reply.getJSONObject("data").getJSONObject("regDetails").getString("userId");
    }

    /** Runs the main looper until the condition holds (replies arrive from other threads). */
    protected static void idleUntil(Callable<Boolean> condition) {
        idleUntil(condition, 15000);
    }

    /** As idleUntil, for a wait that steps the clock through many polls, each doing real work. */
    protected static void idleUntil(Callable<Boolean> condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("condition not met in time");
                }
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the activity to start another and opens that one as the system would. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        final Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(from).peekNextStartedActivity()) != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull("no view " + a.getResources().getResourceEntryName(id), v);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the field, selects the day (month 0-based) in the date picker it opens and presses OK. */
    protected static void pickDate(Activity a, int field, int year, int month, int day) {
        click(a, field);
        DatePickerDialog picker = (DatePickerDialog) a.getFragmentManager().findFragmentByTag("Datepickerdialog");
        picker.onDayOfMonthSelected(year, month, day);
        picker.getDialog().findViewById(R.id.mdtp_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the field, sets the clock of the time picker it opens and presses OK. */
    protected static void pickTime(Activity a, int field, int hour, int minute) {
        click(a, field);
        TimePickerDialog picker = (TimePickerDialog) a.getFragmentManager().findFragmentByTag("Timepickerdialog");
        ((RadialPickerLayout) picker.getDialog().findViewById(R.id.mdtp_time_picker)).setTime(new Timepoint(hour, minute));
        picker.getDialog().findViewById(R.id.mdtp_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the newest AlertDialogView (or other dialog with a message view). */
    protected static String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", d);
        TextView message = d.findViewById(R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** A loading dialog (ProgressUtil) is showing. */
    protected static boolean loading() {
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof android.app.ProgressDialog && d.isShowing()) return true;
        }
        return false;
    }

    /** Waits until an AlertDialogView shows a message and returns it. */
    protected static String awaitDialogMessage() {
        idleUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.message) != null;
        });
        return dialogMessage();
    }

    /** Signs in through SignIn, as the user does, and returns the Dashboard that opens. */
    protected static Dashboard signIn(String mobile, String password) {
        SignIn signIn = Robolectric.buildActivity(SignIn.class).setup().get();
        selectIndia(signIn);
        type(signIn, R.id.et_login_mobile_number, mobile);
        type(signIn, R.id.et_login_password, password);
        click(signIn, R.id.btn_login);
        return next(signIn, Dashboard.class);
    }

    /** Registers a user of the given type on the server and signs in with it. */
    protected static Dashboard newUserSignedIn(int userType) throws Exception {
        String mobile = newMobile();
        register(mobile, "secret1", userType);
        return signIn(mobile, "secret1");
    }

    /** Picks India in the country spinner, as the user does. */
    protected static void selectIndia(SignIn signIn) {
        android.widget.Spinner spinner = signIn.findViewById(R.id.spinner_country);
        for (int i = 1; i < spinner.getAdapter().getCount() && !"+91".equals(text(signIn, R.id.et_country_code)); i++) {
            spinner.setSelection(i);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("+91", text(signIn, R.id.et_country_code));
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** True when a shown TextView of the screen reads the text. */
    protected static boolean shows(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
