/*
 * Checks sign-in against the test server that the base class's helpers reach. Some tests register
 * a fresh mobile number through the server, sign in and then read what the app kept in preferences
 * and in the local database. Others build the SignIn activity directly with Robolectric to check
 * the country spinner, the mandatory-field warning and the server's error dialog. The account is
 * registered with user type 1 and password "secret1", and the assertions later compare against
 * those same values.
 */
package com.smart.drip;

import static org.junit.Assert.*;

import android.widget.Spinner;

import com.smart.drip.database.DataBaseHelper;
import com.smart.drip.methods.CommonMethods;
import com.smart.drip.support.PreferenceConnector;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** J1 sign in, J2 country code, and sign-in's field checks. */
public class SignInTest extends AppTestBase {

    @Test
    public void signInWithRegisteredAccountOpensDashboard() throws Exception {
        String mobile = newMobile();
        String userId = register(mobile, "secret1", 1);
        Dashboard dashboard = signIn(mobile, "secret1");
        assertEquals(userId, PreferenceConnector.readString(dashboard, "user_id", ""));
        // The 1 here matches the third argument given to register, and the default of 0 makes a
        // missing key fail.
        assertEquals(1, PreferenceConnector.readInteger(dashboard, "user_type", 0));
        // The register and its groups are kept in the local database for offline use.
        assertTrue(DataBaseHelper.CheckUserId(dashboard, userId, "USER_REGISTRATION"));
        // The regex turns the map's value string into just "AGRI FARM" when that text appears in
        // it, so "[7, AGRI FARM, x]" becomes "AGRI FARM"; if the text is absent the string is left
        // as it was and the comparison fails.
        assertEquals("AGRI FARM", DataBaseHelper.getGroupValues(dashboard, userId).get(0).values().toString().replaceAll(".*(AGRI FARM).*", "$1"));
    }

    // J1: the phone's copy of the account keeps the password's MD5, as sent to the server, not the typed password
    @Test
    public void signInKeepsNoPlainPassword() throws Exception {
        String mobile = newMobile();
        String userId = register(mobile, "secret1", 1);
        Dashboard dashboard = signIn(mobile, "secret1");
        assertEquals(CommonMethods.md5Format("secret1"), DataBaseHelper.getEditProfileDetails(dashboard, userId).get(0).getmPassword());
    }

    // J1: the server lists more alternate numbers than the phone stored at the last sign-in
    @Test
    public void signInAgainAfterAnAlternateNumberWasAdded() throws Exception {
        String mobile = newMobile();
        // The regDetails object read back from the server is reused as the PUT body, so each
        // update keeps the rest of the profile.
        JSONObject profile = api("GET", "user/" + register(mobile, "secret1", 1), null).getJSONObject("data").getJSONObject("regDetails");
        api("PUT", "user", profile.put("altPhoneNum", new JSONArray().put(new JSONObject().put("mobileNumber", newMobile()))).toString());
        signIn(mobile, "secret1");
        // The same array now holds two numbers, while the phone stored only one at the sign-in
        // above.
        profile.getJSONArray("altPhoneNum").put(new JSONObject().put("mobileNumber", newMobile()));
        api("PUT", "user", profile.toString());
        assertNotNull(signIn(mobile, "secret1"));
    }

    @Test
    public void countriesComeFromTheShippedDatabase() {
        SignIn signIn = Robolectric.buildActivity(SignIn.class).setup().get();
        Spinner spinner = signIn.findViewById(R.id.spinner_country);
        assertTrue(spinner.getAdapter().getCount() > 5);
        selectIndia(signIn);
    }

    @Test
    public void emptyFieldsShowTheMandatoryWarning() {
        SignIn signIn = Robolectric.buildActivity(SignIn.class).setup().get();
        // Only the country code is blanked before the tap.
        type(signIn, R.id.et_country_code, "");
        click(signIn, R.id.btn_login);
        assertEquals(signIn.getString(R.string.warning_mandatory), dialogMessage());
    }

    @Test
    public void wrongPasswordShowsTheServerMessage() throws Exception {
        String mobile = newMobile();
        register(mobile, "secret1", 1);
        SignIn signIn = Robolectric.buildActivity(SignIn.class).setup().get();
        selectIndia(signIn);
        type(signIn, R.id.et_login_mobile_number, mobile);
        type(signIn, R.id.et_login_password, "wrong12");
        click(signIn, R.id.btn_login);
        assertEquals("Invalid password", awaitDialogMessage());
        // No activity was started, so a wrong password never reaches the Dashboard.
        assertNull(org.robolectric.Shadows.shadowOf(signIn).getNextStartedActivity());
    }
}
