/*
 * Drives the account screens the way a user does (sign-up, password reset by SMS code, profile
 * editing, sign-out and exit) inside Robolectric. Each test checks what reached the shared SERVER,
 * the preferences and the local database. Every test starts from a SignIn it builds itself, or
 * from a signed-in Dashboard made by the base class. Every account gets a number from newMobile,
 * so accounts from different tests do not collide on the server. After each tap or selection the
 * main looper is idled, or polled with idleUntil, because screen changes, dialogs and server
 * replies run only when the looper runs. Offline cases call offline() before the action, so the
 * app's network check fails.
 */
package com.smart.drip;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.Spinner;

import com.smart.drip.database.DataBaseHelper;
import com.smart.drip.methods.CommonMethods;
import com.smart.drip.support.PreferenceConnector;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSmsManager;

/** J3 create account, J4 forgotten password, J5 edit profile, J6 sign out, J7 exit. */
public class AccountJobsTest extends AppTestBase {

    /** Picks the drawer item as the user does: opens the drawer and taps the item. */
    protected static void drawer(Dashboard d, int itemId) {
        // The menu icon is tapped first, so the drawer is open as it would be on a phone.
        // performIdentifierAction then fires the item's listener through the static navigation
        // view that Dashboard exposes. Idling afterwards lets the new screen or dialog appear
        // before the caller asserts.
        click(d, R.id.iv_home_page_menu);
        Dashboard.mNavigationView.getMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets the spinner position and then idles the main looper, so any item-selected listener has
     * run and filled dependent fields before the next step types or clicks.
     */
    protected static void select(android.app.Activity a, int spinnerId, int position) {
        ((Spinner) a.findViewById(spinnerId)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * True when any request SERVER has recorded begins with the prefix. For example, "POST
     * /api/v1/user {" matches a create-user call that carried a JSON body, and "PUT
     * /api/v1/signout" matches a sign-out of any user.
     */
    private static boolean requested(String prefix) {
        for (String r : SERVER.getRequests()) {
            if (r.startsWith(prefix)) return true;
        }
        return false;
    }

    /**
     * Fills the create-account form from SignIn up to pressing submit, and returns without waiting
     * for a reply. Callers can then check either the local validation dialog or the later success
     * or failure popup. Position 1 of the user-type spinner ends up stored as user_type 1, as the
     * first test checks.
     */
    private static CreateAccount openCreateAccount(String mobile, String confirm) {
        SignIn signIn = Robolectric.buildActivity(SignIn.class).setup().get();
        click(signIn, R.id.btn_login_createaccount);
        CreateAccount create = next(signIn, CreateAccount.class);
        select(create, R.id.tv_createaccount_user_type, 1);
        // The country code must already read +91, because the number typed below comes from
        // newMobile and is an Indian number.
        assertEquals("+91", text(create, R.id.et_country_code));
        type(create, R.id.et_createaccount_userName, "Farmer " + mobile);
        // Lays the screen out at the configured 360dp size so widths are real. The next assertion
        // then shows that the number field can actually be typed into at that width, and is not
        // squeezed to nothing.
        ScreenshotTest.layOut(create);
        assertTrue("number field has no width", create.findViewById(R.id.et_createaccount_mobile_number).getWidth() > 0);
        type(create, R.id.et_createaccount_mobile_number, mobile);
        type(create, R.id.et_createaccount_password, "secret1");
        type(create, R.id.et_createaccount_confirm_password, confirm);
        click(create, R.id.btn_createaccount_submit);
        return create;
    }

    // J3: SignIn → Create account as a customer, typing into the visible fields at 360dp → success popup → Dashboard
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void createAccountRegistersAndOpensDashboard() {
        String mobile = newMobile();
        CreateAccount create = openCreateAccount(mobile, "secret1");
        // Registration runs off the main thread, so the looper is polled until the success view
        // becomes visible. The message begins with the name typed into the form.
        idleUntil(() -> create.findViewById(R.id.view_success).getVisibility() == View.VISIBLE);
        assertTrue(text(create, R.id.success_message).startsWith("Farmer " + mobile));
        assertTrue(requested("POST /api/v1/user {"));
        assertEquals(1, PreferenceConnector.readInteger(create, "user_type", 0));
        click(create, R.id.btn_success_ok);
        assertNotNull(next(create, Dashboard.class));
    }

    // J3 rules: mismatched passwords are refused; a taken number shows the failure popup
    @Test
    public void createAccountRefusesMismatchAndTakenNumber() throws Exception {
        String mobile = newMobile();
        CreateAccount create = openCreateAccount(mobile, "other12");
        assertEquals(create.getString(R.string.create_account_warning_passwordmismatch), dialogMessage());
        // Registering the same number directly on the server makes the second submit, now with
        // matching passwords, reach the taken-number case instead of succeeding.
        register(mobile, "secret1", 1);
        type(create, R.id.et_createaccount_confirm_password, "secret1");
        click(create, R.id.btn_createaccount_submit);
        idleUntil(() -> create.findViewById(R.id.view_failure).getVisibility() == View.VISIBLE);
        assertEquals("Mobile number already exists", text(create, R.id.failure_message));
        click(create, R.id.btn_failure_ok);
        // After the failure popup is dismissed, the form is visible again so the user can correct
        // the number.
        assertEquals(View.VISIBLE, create.findViewById(R.id.ll_create_account).getVisibility());
    }

    // J3: the phone's copy of the new account keeps the password's MD5, as sent to the server, not the typed password
    @Test
    public void createAccountKeepsNoPlainPassword() {
        CreateAccount create = openCreateAccount(newMobile(), "secret1");
        idleUntil(() -> create.findViewById(R.id.view_success).getVisibility() == View.VISIBLE);
        String userId = PreferenceConnector.readString(create, "user_id", "");
        // The locally stored password equals CommonMethods.md5Format of the typed one. This is the
        // same digest the server receives, not "secret1" itself.
        assertEquals(CommonMethods.md5Format("secret1"), DataBaseHelper.getEditProfileDetails(create, userId).get(0).getmPassword());
    }

    /**
     * Builds ForgotPassword stage by stage instead of calling setup(), so the focused view can be
     * set on the shadow between create() and start(). SMS permissions are granted before the send
     * button is tapped, because the code goes out by SMS.
     */
    private static ForgotPassword openForgotPassword(String mobile) {
        SignIn signIn = Robolectric.buildActivity(SignIn.class).setup().get();
        click(signIn, R.id.tv_login_forgetpassword);
        // Robolectric's getCurrentFocus reports only what the test sets: the field the layout focuses
        ActivityController<ForgotPassword> c = Robolectric.buildActivity(ForgotPassword.class, shadowOf(signIn).getNextStartedActivity()).create();
        ForgotPassword fp = c.get();
        // The layout exists only after create(), so this is the earliest point at which its
        // focused view can be found and reported.
        shadowOf(fp).setCurrentFocus(fp.getWindow().getDecorView().findFocus());
        c.start().postCreate(null).resume().visible();
        shadowOf(fp.getApplication()).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.READ_SMS);
        type(fp, R.id.et_forgot_registered_mobile_number, mobile);
        click(fp, R.id.iv_send_otp);
        return fp;
    }

    // J4: SignIn → Forgot password → OTP by SMS → new password → sign in with it
    @Test
    public void forgottenPasswordIsResetWithTheSmsOtp() throws Exception {
        String mobile = newMobile();
        register(mobile, "secret1", 1);
        ForgotPassword fp = openForgotPassword(mobile);
        // ShadowSmsManager keeps the last text sent. The same code is also saved in the "otp"
        // preference, which lets the test type exactly the code the SMS carried.
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        String otp = PreferenceConnector.readString(fp, "otp", "");
        assertEquals(mobile, sms.getDestinationAddress());
        // The code is four digits and appears inside the SMS body.
        assertTrue(otp.matches("\\d{4}") && sms.getText().contains(otp));
        type(fp, R.id.et_forgot_otp, otp);
        type(fp, R.id.et_forgot_new_password, "newpass1");
        type(fp, R.id.et_forgot_confirm_password, "newpass1");
        click(fp, R.id.btn_forgot_reset_password);
        // The screen finishes once the server accepts the new password. Signing in with it
        // afterwards proves the change reached the server.
        idleUntil(fp::isFinishing);
        assertNotNull(signIn(mobile, "newpass1"));
    }

    // J4 rule: a wrong OTP is refused before any server call
    @Test
    public void wrongOtpIsRefused() throws Exception {
        String mobile = newMobile();
        ForgotPassword fp = openForgotPassword(mobile);
        String otp = PreferenceConnector.readString(fp, "otp", "");
        // Picks a code that is certain to differ from the saved one: 4321 when the saved code
        // happens to be 1234, otherwise 1234.
        type(fp, R.id.et_forgot_otp, otp.equals("1234") ? "4321" : "1234");
        type(fp, R.id.et_forgot_new_password, "newpass1");
        type(fp, R.id.et_forgot_confirm_password, "newpass1");
        click(fp, R.id.btn_forgot_reset_password);
        assertEquals(fp.getString(R.string.forgot_password_page_warning_invalid_otp), dialogMessage());
        assertFalse(requested("PUT /api/v1/forgotpassword"));
    }

    // J5: Dashboard drawer → Edit profile → change the name → saved on the server
    @Test
    public void editProfileSavesTheNewName() throws Exception {
        Dashboard d = newUserSignedIn(1);
        String mobile = PreferenceConnector.readString(d, "mobileNumber", "");
        drawer(d, R.id.nav_edit_profile);
        // The form is filled from the server's profile, in which register set the name to "User "
        // followed by the number. Waiting for that name shows the load has finished.
        idleUntil(() -> ("User " + mobile).equals(text(d, R.id.et_createaccount_userName)));
        type(d, R.id.et_createaccount_userName, "Renamed " + mobile);
        click(d, R.id.btn_createaccount_submit);
        assertEquals("Profile updated successfully", awaitDialogMessage());
        assertTrue(requested("PUT /api/v1/user {"));
        String userId = PreferenceConnector.readString(d, "user_id", "");
        // Reads the profile back through api, so the check covers the server's data and not only
        // what the screen shows.
        assertEquals("Renamed " + mobile, api("GET", "user/" + userId, null).getJSONObject("data").getJSONObject("regDetails").getString("userName"));
    }

    // J5: a number added to the dealer's profile on another phone loads with the one stored here
    @Test
    public void editProfileLoadsANumberAddedElsewhere() throws Exception {
        String mobile = newMobile();
        String userId = register(mobile, "secret1", 2);
        org.json.JSONObject profile = api("GET", "user/" + userId, null).getJSONObject("data").getJSONObject("regDetails");
        // One alternate number is put on the dealer's profile before sign-in, so sign-in brings it
        // to this phone.
        profile.put("altPhoneNum", new org.json.JSONArray().put(new org.json.JSONObject().put("mobileNumber", "9123400021")));
        api("PUT", "user", profile.toString());
        Dashboard d = signIn(mobile, "secret1");
        // A second number is added after sign-in, as another phone would add it. The form must
        // then show both the locally known number and the newly fetched one.
        profile.getJSONArray("altPhoneNum").put(new org.json.JSONObject().put("mobileNumber", "9123400022"));
        api("PUT", "user", profile.toString());
        drawer(d, R.id.nav_edit_profile);
        View screen = d.getWindow().getDecorView();
        idleUntil(() -> shows(screen, "9123400021") && shows(screen, "9123400022"));
    }

    // J5 offline: the form comes from the local copy; saving needs the network
    @Test
    public void editProfileOfflineShowsLocalCopy() throws Exception {
        Dashboard d = newUserSignedIn(3);
        String mobile = PreferenceConnector.readString(d, "mobileNumber", "");
        offline();
        drawer(d, R.id.nav_edit_profile);
        // With no network, the form is still filled from the local copy saved at sign-in.
        assertEquals("User " + mobile, text(d, R.id.et_createaccount_userName));
        click(d, R.id.btn_createaccount_submit);
        assertEquals(d.getString(R.string.networkConnectionError), dialogMessage());
    }

    // J6: Dashboard drawer → Logout → SignIn, user forgotten
    @Test
    public void signOutReturnsToSignIn() throws Exception {
        Dashboard d = newUserSignedIn(1);
        drawer(d, R.id.nav_logout);
        assertNotNull(next(d, SignIn.class));
        assertTrue(d.isFinishing());
        // user_id must hold an empty string. The default "x" would come back if the key had been
        // removed rather than cleared.
        assertEquals("", PreferenceConnector.readString(d, "user_id", "x"));
        assertTrue(requested("PUT /api/v1/signout"));
    }

    // J6 offline: only a warning, the user stays signed in
    @Test
    public void signOutOfflineWarns() throws Exception {
        Dashboard d = newUserSignedIn(3);
        offline();
        drawer(d, R.id.nav_logout);
        assertEquals(d.getString(R.string.networkConnectionError), dialogMessage());
        assertFalse(d.isFinishing());
        // The user stays signed in: user_id keeps a non-empty value.
        assertNotEquals("", PreferenceConnector.readString(d, "user_id", ""));
    }

    // J7: Dashboard drawer → Exit closes every open screen
    @Test
    public void exitClosesEveryActivity() throws Exception {
        Dashboard d = newUserSignedIn(2);
        click(d, R.id.ll_my_devices);
        // A second activity is opened on top first, so the test shows that Exit closes more than
        // the Dashboard.
        MyDevices myDevices = next(d, MyDevices.class);
        drawer(d, R.id.nav_exit);
        assertTrue(d.isFinishing());
        assertTrue(myDevices.isFinishing());
    }
}
