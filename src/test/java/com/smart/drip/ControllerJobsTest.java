/*
 * Runs the controller, dealer and sharing journeys end to end in Robolectric. Accounts, devices,
 * modes and settings are first written straight to SERVER with api and addDevice, as another phone
 * or the factory would, and the app is then driven through its screens. Results are checked in
 * three places: the requests and per-controller messages SERVER recorded, the local CONTROLLER
 * table read by localController, and the screens, dialogs and toasts. WAP-mode tests start a
 * ControllerStandIn TCP listener, store its host and port in the controller's Wi-Fi setting, and
 * read back what it received. Timed behaviour such as delayed sends and SMS polls is driven by
 * stepping the main looper's clock with idleFor and polling with idleUntil.
 */
package com.smart.drip;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.smart.drip.standin.ControllerStandIn;
import com.smart.drip.support.PreferenceConnector;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.Robolectric;


/**
 * Controllers: add (J16), dashboard (J17), motor in each send mode (J18), call (J19), record, edit,
 * replace, delete, mode, DND, CCTV (J20–J26); dealer's customers, selling, stock, product info
 * (J27–J30); shared devices (J31); quick settings (J32).
 */
public class ControllerJobsTest extends AppTestBase {

    /**
     * A static counter that gives each newDevice call its own number. Combined with the nanoTime
     * suffix, it keeps trace codes apart.
     */
    private static int sTrace = 1000;

    /** A new account of the given type on the server: {mobile, userId}; password "secret1". */
    protected static String[] account(int type) throws Exception {
        // A fresh mobile number for each account. The array is {mobile, userId}; several callers
        // later overwrite index 1 with a controller id.
        String mobile = newMobile();
        return new String[]{mobile, register(mobile, "secret1", type)};
    }

    /** A controller made in the factory and held in stock by the dealer; returns its trace code. */
    protected static String newDevice(String dealerId) {
        // The trace code is "CTRL", then the counter, then nanoTime mod 100000. For example,
        // counter 1000 and a nanoTime ending in 54321 give CTRL100054321. dealerId goes through
        // parseInt, so it must be numeric; newDevice("0") is used where the signed-in dealer adds
        // the device to stock by scanning it.
        String trace = "CTRL" + (sTrace++) + System.nanoTime() % 100000;
        SERVER.addDevice(trace, "ctrl", "Controller", "DRIP-8", "2024-01-10", Integer.parseInt(dealerId));
        return trace;
    }

    protected static String newDevice() throws Exception {
        // When no dealer is given, a new dealer account of type 2 is registered to hold the
        // device.
        return newDevice(account(2)[1]);
    }

    /** Adds a controller to the user's account as AddUnit does (POST controller); returns its id. */
    protected static String ownController(String userId, String trace, String name, String sim) throws Exception {
        // Looks the trace code up on the server to get the productId and dealerId that the
        // controller body needs.
        JSONObject dev = api("GET", "tracecode/" + trace + "?type=ctrl", null).getJSONObject("data");
        JSONObject body = new JSONObject().put("userId", userId).put("productId", dev.getInt("productId"))
                .put("dealerId", dev.getInt("dealerId")).put("countryCode", "91").put("simNumber", sim)
                .put("deviceName", name).put("groupId", 0).put("sentSms", "");
        // The returned userDeviceId is what later calls use as the controller id, both in server
        // paths and in the local CONTROLLER_ID column.
        return api("POST", "controller", body.toString()).getJSONObject("data").getString("userDeviceId");
    }

    /** Signs in a new customer who owns one controller "Pump house" (SIM 9123400001) in the given mode. */
    protected static Dashboard customerWithController(String[] user, String mode) throws Exception {
        return customerWithController(user, mode, null);
    }

    protected static Dashboard customerWithController(String[] user, String mode, ControllerStandIn wap) throws Exception {
        // The controller is created and its mode (plus its Wi-Fi address, when wap is given) is
        // set before sign-in, so the app loads them with its first data.
        String id = ownController(user[1], newDevice(), "Pump house", "9123400001");
        setMode(user[1], id, mode, wap);
        // From here on user[1] holds the controller id, not the user id. Tests then read the user
        // id from the "user_id" preference.
        user[1] = id;
        Dashboard d = signIn(user[0], "secret1");
        idleUntil(() -> d.findViewById(R.id.txt_con_name_single) != null);
        return d;
    }

    /** What another phone of the owner does: sets the controller's mode (J24) and Wi-Fi address (J74). */
    protected static void setMode(String userId, String controllerId, String mode, ControllerStandIn wap) throws Exception {
        // The path of the owner's own controller always uses subuser 0.
        String usc = "user/" + userId + "/subuser/0/controller/" + controllerId;
        // The mode is sent exactly as given. These tests use "1" for SMS, "3" for WAP and "4" for
        // voice call.
        api("PUT", usc + "/mode", new JSONObject().put("operationMode", mode).put("sentSms", "").toString());
        if (wap != null) {
            // The listener's host and port go into the controller's Wi-Fi setting as wapIP and
            // wapPORT, with the port written as a string.
            setting(userId, controllerId, new JSONObject().put("wifiConfiguration", new org.json.JSONArray().put(new JSONObject()
                    .put("wapIP", wap.getHost()).put("wapPORT", String.valueOf(wap.getPort())))));
        }
    }

    /** A setting page's save (POST …/menu/{ref}/settings), as another phone of the owner sends it. */
    protected static void setting(String userId, String controllerId, JSONObject sendData) throws Exception {
        // The settings JSON is carried as a string inside sendData. Menu 0 and menuSettingId "100"
        // are fixed here whatever the setting is.
        api("POST", "user/" + userId + "/subuser/0/controller/" + controllerId + "/menu/0/settings", new JSONObject()
                .put("menuSettingId", "100").put("sendData", sendData.toString()).put("receivedData", "").put("sentSms", "").toString());
    }

    /** One column of the controller's row in the local database. */
    protected static String localController(String controllerId, String column) {
        // Opens the app's own database helper on the application context, so it reads the same
        // CONTROLLER table the app writes. The column name is concatenated into the SQL while the
        // id is bound, so callers pass only literal column names. When no row matches, the result
        // is null, which the delete test relies on.
        android.database.Cursor c = new com.smart.drip.database.DataBaseHelper(RuntimeEnvironment.getApplication())
                .getReadableDatabase().rawQuery("SELECT " + column + " FROM CONTROLLER WHERE CONTROLLER_ID=?", new String[]{controllerId});
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /** From the customer's card through ControllerDetails (ll_layout) to the loaded controller record. */
    protected static ViewControllerCustomer openRecord(String[] user, String mode) throws Exception {
        return openRecord(user, mode, null);
    }

    protected static ViewControllerCustomer openRecord(String[] user, String mode, ControllerStandIn wap) throws Exception {
        // Goes from the dashboard card to ControllerDetails and then to the record. At each step
        // it waits until the screen has filled in data from the server.
        Dashboard dashboard = customerWithController(user, mode, wap);
        click(dashboard, R.id.linearLayout3);
        ControllerDetails details = next(dashboard, ControllerDetails.class);
        idleUntil(() -> "Pump house".equals(text(details, R.id.tv_heading)));
        click(details, R.id.ll_layout);
        ViewControllerCustomer record = next(details, ViewControllerCustomer.class);
        // The device id field is filled only once the record's server data has arrived.
        idleUntil(() -> !text(record, R.id.tv_device_id).isEmpty());
        // Robolectric's spinner shadow reports the country selection twice (at once and after
        // layout); the second report clears the SIM field, which a phone keeps: put it back.
        type(record, R.id.et_sim_number, "9123400001");
        return record;
    }

    /** Presses OK on the open confirmation (rey material DialogFragment). */
    protected static void confirm(android.support.v7.app.AppCompatActivity a) {
        // Idles first, so a confirmation opened by the previous click is attached before the
        // fragments are searched.
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog open = null;
        // Keeps the last rey DialogFragment whose dialog is showing. If none is showing, open
        // stays null and the click below throws.
        for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.rey.material.app.DialogFragment && ((com.rey.material.app.DialogFragment) f).getDialog().isShowing()) {
                open = ((com.rey.material.app.DialogFragment) f).getDialog();
            }
        }
        open.findViewById(com.rey.material.app.Dialog.ACTION_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The newest shown dialog that holds the view. */
    /** A dialog with this message is showing, whatever the page's refreshes showed after it. */
    private static boolean showing(String message) {
        // Looks through every dialog that was shown, not only the latest one, because later
        // refresh dialogs may sit on top of the one with the message. The dialog must still be
        // showing, and its message view must read exactly the text.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            android.widget.TextView m = d.findViewById(R.id.message);
            if (d.isShowing() && m != null && message.equals(m.getText().toString())) return true;
        }
        return false;
    }

    /**
     * Returns the last shown dialog that contains the view id, whether or not it is still showing.
     * The test fails when no dialog has it.
     */
    protected static android.app.Dialog dialogWith(int id) {
        android.app.Dialog found = null;
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.findViewById(id) != null) found = d;
        }
        assertNotNull(found);
        return found;
    }

    /** Opens a category of SellingDevice, as the user taps it. */
    protected static void openCategory(SellingDevice selling, String name) {
        // Waits for the category rows to load, then clicks rl_category on every row whose name
        // matches. When no row matches, nothing is clicked.
        android.widget.LinearLayout categories = selling.findViewById(R.id.ll_category);
        idleUntil(() -> categories.getChildCount() > 0);
        for (int i = 0; i < categories.getChildCount(); i++) {
            View row = categories.getChildAt(i);
            if (name.equals(((android.widget.TextView) row.findViewById(R.id.category_name)).getText().toString())) {
                row.findViewById(R.id.rl_category).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the code into the QR scanner stand-in's dialog and presses OK. */
    protected static void scan(String code) {
        // The scanner shows an AlertDialog whose custom view is an EditText. Setting its text and
        // pressing the positive button hands the code to the screen that opened it.
        android.app.AlertDialog scanner = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        ((android.widget.EditText) shadowOf(scanner).getView()).setText(code);
        scanner.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view with the id that is shown (layouts may hold hidden copies). */
    protected static View shown(View v, int id) {
        // Searches depth-first. A view matches only when it has the id and isShown() is true,
        // meaning it and all its ancestors are visible, so hidden copies inside list rows are
        // passed over.
        if (v.getId() == id && v.isShown()) return v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View found = shown(((android.view.ViewGroup) v).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Waits until the app has sent the request (after the first `since` ones) and had its reply. */
    protected static void awaitReply(int since, String start) throws InterruptedException {
        // Only requests after index since are searched, so an identical earlier request cannot end
        // the wait. The fixed second of real sleep lets the reply, which arrives on another
        // thread, post back, and the final idle runs it.
        idleUntil(() -> SERVER.getRequests().subList(since, SERVER.getRequests().size()).stream().anyMatch(r -> r.startsWith(start)));
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static boolean requested(String start) {
        for (String r : SERVER.getRequests()) {
            if (r.startsWith(start)) return true;
        }
        return false;
    }

    // J16 (trace code read by the QR scanner)
    @Test
    public void customerAddsControllerByTraceCodeAndSeesItInMyDevices() throws Exception {
        String trace = newDevice();
        Dashboard dashboard = newUserSignedIn(1);
        idleUntil(() -> dashboard.findViewById(R.id.ic_fab) != null);
        dashboard.findViewById(R.id.ic_fab).performClick();
        AddUnit addUnit = next(dashboard, AddUnit.class);
        click(addUnit, R.id.iv_qr_scanner);
        scan(trace);
        assertEquals(trace, text(addUnit, R.id.et_device_id));
        click(addUnit, R.id.iv_verify);
        // Verification fills the dealer's name. The finishing check ends the wait early if the
        // screen closes instead, so the next assertion fails at once rather than after a timeout.
        idleUntil(() -> !text(addUnit, R.id.et_dealer_name).isEmpty() || addUnit.isFinishing());
        assertTrue(text(addUnit, R.id.et_dealer_name).startsWith("User "));
        type(addUnit, R.id.et_controller_name, "North field");
        type(addUnit, R.id.et_sim_number, "9123456780");
        // Taken before submit, so awaitReply considers only the requests this submit makes.
        int since = SERVER.getRequests().size();
        click(addUnit, R.id.btn_add_unit_submit);
        awaitReply(since, "POST /api/v1/verifysim");
        // The controller's confirmation SMS arrives from the new SIM, with the country code in
        // front of the number typed above.
        smsFrom("919123456780", "REG SMSM is Ok");
        // Steps the clock past a 2 s poll, so the received SMS is read and the screen can finish
        // with RESULT_OK.
        idleFor(2000);
        idleUntil(addUnit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(addUnit).getResultCode());
        idleFor(21000);
        idleUntil(() -> dashboard.findViewById(R.id.txt_con_name_single) != null);
        assertEquals("North field", text(dashboard, R.id.txt_con_name_single));
    }

    // J9: a group's controllers as cards side by side, each mirrored in the local database
    @Test
    public void groupShowsEachControllerAsACard() throws Exception {
        String[] user = account(1);
        String first = ownController(user[1], newDevice(), "North field", "9123400011");
        String second = ownController(user[1], newDevice(), "South field", "9123400012");
        Dashboard dashboard = signIn(user[0], "secret1");
        View home = dashboard.getWindow().getDecorView();
        idleUntil(() -> shows(home, "North field") && shows(home, "South field"));
        // Each card's controller is also saved in the local table under the signed-in user's id.
        assertEquals(user[1], localController(first, "USER_ID"));
        assertEquals(user[1], localController(second, "USER_ID"));
    }

    // J9: the fifth group's cards are mirrored under their owner too
    @Test
    public void fifthGroupControllerIsStoredUnderItsOwner() throws Exception {
        String[] user = account(1);
        String group = null;
        // Four groups are created. With the account's first group this gives five tabs, as the
        // wait below expects, and group ends up holding the id of the fifth.
        for (String g : new String[]{"Two", "Three", "Four", "Five"}) {
            group = api("POST", "user/" + user[1] + "/cluster", "{\"groupName\":\"" + g + "\"}").getJSONObject("data").getString("userGroupId");
        }
        JSONObject dev = api("GET", "tracecode/" + newDevice() + "?type=ctrl", null).getJSONObject("data");
        // Posted directly with that group's id, unlike ownController, which always uses group 0.
        String id = api("POST", "controller", new JSONObject().put("userId", user[1]).put("productId", dev.getInt("productId"))
                .put("countryCode", "91").put("simNumber", "9123400013").put("deviceName", "Far field").put("groupId", group).toString())
                .getJSONObject("data").getString("userDeviceId");
        Dashboard dashboard = signIn(user[0], "secret1");
        android.support.design.widget.TabLayout tabs = dashboard.findViewById(R.id.tabs);
        idleUntil(() -> tabs.getTabCount() == 5);
        // Index 4 is the fifth tab, the one holding "Far field".
        tabs.getTabAt(4).select();
        idleUntil(() -> shows(dashboard.getWindow().getDecorView(), "Far field"));
        assertEquals(user[1], localController(id, "USER_ID"));
    }

    // J17, J18 (SMS mode), J19
    @Test
    public void cardOpensDashboardSwitchesMotorBySmsAndPhonesController() throws Exception {
        String[] user = account(1);
        Dashboard dashboard = customerWithController(user, "1");
        String controllerId = user[1];
        // In mode "1" the switch sends MTRON, which the server records as a sent message for this
        // controller.
        click(dashboard, R.id.toggle_single_unit);
        idleUntil(() -> ShadowToast.showedToast("Pump house switched ON"));
        // The switch is also reported with a PUT to manualstatus under subuser 0 of the signed-in
        // user.
        assertTrue(requested("PUT /api/v1/user/" + PreferenceConnector.readString(dashboard, "user_id", "") + "/subuser/0/controller/" + controllerId + "/manualstatus"));
        assertEquals("[MTRON]", SERVER.getMessages(Integer.parseInt(controllerId), "sent").toString());

        click(dashboard, R.id.linearLayout3);
        ControllerDetails details = next(dashboard, ControllerDetails.class);
        idleUntil(() -> "Pump house".equals(text(details, R.id.tv_heading)));
        assertTrue(requested("GET /api/v1/user/" + PreferenceConnector.readString(dashboard, "user_id", "") + "/subuser/0/controller/" + controllerId + "/view"));

        // CALL_PHONE is granted first, so the quick menu's call item starts an ACTION_CALL intent
        // to the controller's SIM.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE);
        click(details, R.id.iv_more);
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_call_controller).performClick();
        Intent call = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:9123400001", call.getDataString());

        click(details, R.id.iv_more); // the quick menu's Motor OFF
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_motor_off).performClick();
        idleUntil(() -> ShadowToast.showedToast("Pump house switched OFF"));
        // The OFF from the quick menu is saved locally as MOTOR_ON_OFF "0".
        assertEquals("0", localController(controllerId, "MOTOR_ON_OFF"));
        // Refresh starts a new ControllerDetails for the same controller, which loads its heading
        // again.
        click(details, R.id.iv_refresh);
        ControllerDetails again = next(details, ControllerDetails.class);
        idleUntil(() -> "Pump house".equals(text(again, R.id.tv_heading)));
    }

    // J17: a controller removed on another phone opens without a crash or a lasting loading dialog
    @Test
    public void removedControllerOpensWithoutLoadingDialog() throws Exception {
        String[] user = account(1);
        Dashboard dashboard = customerWithController(user, "1");
        // The controller is deleted on the server after sign-in. The app still shows the card, but
        // the server no longer knows the controller.
        api("DELETE", "user/" + PreferenceConnector.readString(dashboard, "user_id", "") + "/controller/" + user[1], null);
        click(dashboard, R.id.linearLayout3);
        ControllerDetails details = next(dashboard, ControllerDetails.class);
        // The test passes once the loading dialog is gone; a crash or a dialog that never closes
        // makes it fail.
        idleUntil(() -> !details.mProgressDialog.isShowing());
    }

    // J18 (the customer's own card in WAP mode: the command goes over TCP, then to the server)
    @Test
    public void cardSwitchesMotorOverTcpInWapMode() throws Exception {
        String[] user = account(1);
        ControllerStandIn controller = new ControllerStandIn().start();
        Dashboard dashboard = customerWithController(user, "3", controller);
        click(dashboard, R.id.toggle_single_unit);
        idleUntil(() -> ShadowToast.showedToast("Pump house switched ON"));
        // In WAP mode the same command reaches the controller over TCP and is also recorded on the
        // server.
        assertEquals("[MTRON]", controller.getReceived().toString());
        assertEquals("[MTRON]", SERVER.getMessages(Integer.parseInt(user[1]), "sent").toString());
        controller.stop();
    }

    // J18 in WAP mode: a controller that cannot be reached gives a warning on the card, not a crash
    @Test
    public void cardWarnsWhenControllerIsUnreachableInWapMode() throws Exception {
        String[] user = account(1);
        ControllerStandIn controller = new ControllerStandIn().start();
        Dashboard dashboard = customerWithController(user, "3", controller);
        // Stopped after setup, so the address is stored but nothing is listening when the switch
        // is pressed.
        controller.stop();
        click(dashboard, R.id.toggle_single_unit);
        assertNotNull(awaitDialogMessage());
        // When the TCP send fails, nothing is recorded on the server for this controller.
        assertTrue(SERVER.getMessages(Integer.parseInt(user[1]), "sent").isEmpty());
    }

    // J27, J18 (WAP mode through the controller's TCP link)
    @Test
    public void dealerSeesCustomerControllersAndSwitchesMotorInWapMode() throws Exception {
        String[] dealer = account(2), customer = account(1);
        String id = ownController(customer[1], newDevice(dealer[1]), "Well pump", "9123400002");
        ControllerStandIn controller = new ControllerStandIn().start();
        // The customer's controller is put in WAP mode, with the listener's address, before the
        // dealer signs in.
        setMode(customer[1], id, "3", controller);
        Dashboard dashboard = signIn(dealer[0], "secret1");
        click(dashboard, R.id.ll_customer_devices);
        CustomerDevice devices = next(dashboard, CustomerDevice.class);
        android.widget.ExpandableListView list = devices.findViewById(R.id.exp_listview);
        idleUntil(() -> list.getChildCount() > 0);
        assertEquals("User " + customer[0], ((android.widget.TextView) list.getChildAt(0).findViewById(R.id.tv_customerName)).getText().toString());
        // Expands the first customer's row to show their controllers.
        list.performItemClick(list.getChildAt(0), 0, 0);
        idleUntil(() -> devices.findViewById(R.id.tv_controllerName) != null);
        assertEquals("Well pump", text(devices, R.id.tv_controllerName));

        click(devices, R.id.mainLay); // the record loads the controller's mode and address
        ViewControllerCustomer record = next(devices, ViewControllerCustomer.class);
        // The record saves the mode as "WAP" in preferences before the list's switch is pressed.
        idleUntil(() -> "WAP".equals(PreferenceConnector.readString(record, "operationMode", "")));
        click(devices, R.id.toggleBtn);
        idleUntil(() -> ShadowToast.showedToast("Well pump switched ON"));
        assertEquals("[MTRON]", controller.getReceived().toString());
        // The dealer's manualstatus request names the dealer as user and the customer as subuser.
        assertTrue(requested("PUT /api/v1/user/" + dealer[1] + "/subuser/" + customer[1] + "/controller/" + id + "/manualstatus"));
        controller.stop();
    }

    // J27: the dealer's local copy of a customer's controller keeps its WAP and WPS addresses
    @Test
    public void dealerStoresCustomerControllerAddresses() throws Exception {
        String[] dealer = account(2), customer = account(1);
        String id = ownController(customer[1], newDevice(dealer[1]), "Well pump", "9123400002");
        // Both WAP and WPS addresses are set from the owner's side, so the dealer's phone learns
        // them only from the server.
        setting(customer[1], id, new JSONObject().put("wifiConfiguration", new org.json.JSONArray().put(new JSONObject()
                .put("wapIP", "10.0.0.7").put("wapPORT", "5001").put("wpsIP", "10.0.0.8").put("wpsPORT", "5002"))));
        Dashboard dashboard = signIn(dealer[0], "secret1");
        click(dashboard, R.id.ll_customer_devices);
        CustomerDevice devices = next(dashboard, CustomerDevice.class);
        android.widget.ExpandableListView list = devices.findViewById(R.id.exp_listview);
        idleUntil(() -> list.getChildCount() > 0);
        list.performItemClick(list.getChildAt(0), 0, 0);
        idleUntil(() -> devices.findViewById(R.id.tv_controllerName) != null);
        // The four columns are joined into one string, so a single assertion checks them all
        // against the values set above.
        assertEquals("10.0.0.7:5001 10.0.0.8:5002", localController(id, "WAP_IP") + ":" + localController(id, "WAP_PORT")
                + " " + localController(id, "WPS_IP") + ":" + localController(id, "WPS_PORT"));
    }

    // J18: offline the command is kept unsynced in the local database for Sync
    @Test
    public void motorSwitchedOfflineIsSavedUnsynced() throws Exception {
        String[] user = account(1);
        Dashboard dashboard = customerWithController(user, "1");
        offline();
        click(dashboard, R.id.toggle_single_unit);
        // Offline, the toast still appears at once, without any wait for a reply.
        assertEquals("Pump house switched ON", ShadowToast.getTextOfLatestToast());
        assertFalse(requested("PUT /api/v1/user/" + PreferenceConnector.readString(dashboard, "user_id", "") + "/subuser/0/controller/" + user[1] + "/manualstatus"));
        assertEquals("1", localController(user[1], "MOTOR_ON_OFF"));
        // SYNC "1" marks the row as not yet sent, so a later sync can send it.
        assertEquals("1", localController(user[1], "SYNC"));
    }

    // J18: a switch the server refuses shows its message and leaves no loading dialog over the cards
    @Test
    public void refusedMotorSwitchLeavesNoLoadingDialog() throws Exception {
        String[] user = account(1);
        Dashboard dashboard = customerWithController(user, "1");
        api("DELETE", "user/" + PreferenceConnector.readString(dashboard, "user_id", "") + "/controller/" + user[1], null); // removed from another phone
        click(dashboard, R.id.toggle_single_unit);
        assertEquals("Controller not found", awaitDialogMessage());
        // The refusal leaves no progress dialog showing over the cards.
        assertFalse(loading());
    }

    // J18: with the drip-cycle flag the delayed ON goes to its own controller, though another card is switched meanwhile
    @Test
    public void dripCycleOnGoesToItsOwnControllerWhenAnotherIsSwitched() throws Exception {
        String[] user = account(1);
        String first = ownController(user[1], newDevice(), "North field", "9123400011");
        String second = ownController(user[1], newDevice(), "South field", "9123400012");
        // ctrlStatusFlag "1" and ctrlLatestMsg "dripcyclecount" are set on the first controller
        // only, so only its ON goes out as an OFF followed by a delayed ON.
        SERVER.setControllerStatus(Integer.parseInt(first), "ctrlStatusFlag", "1");
        SERVER.setControllerStatus(Integer.parseInt(first), "ctrlLatestMsg", "dripcyclecount");
        Dashboard dashboard = signIn(user[0], "secret1");
        View home = dashboard.getWindow().getDecorView();
        idleUntil(() -> shows(home, "North field") && shows(home, "South field"));
        cardSwitch(home, "North field").performClick();
        // The second card is switched one second into the first card's delay.
        idleFor(1000);
        cardSwitch(home, "South field").performClick();
        // 6 s more passes the delay. The first controller must then have both messages in order,
        // and the second only its own ON.
        idleFor(6000);
        idleUntil(() -> SERVER.getMessages(Integer.parseInt(first), "sent").size() == 2);
        assertEquals("[MTROF, MTRON]", SERVER.getMessages(Integer.parseInt(first), "sent").toString());
        assertEquals("[MTRON]", SERVER.getMessages(Integer.parseInt(second), "sent").toString());
    }

    /** The motor switch on the smallest view that shows that controller's name: its card. */
    private static View cardSwitch(View v, String name) {
        // Children are searched first, so the deepest view holding the name wins over an ancestor
        // whose findViewById could return another card's name or switch.
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View found = cardSwitch(((android.view.ViewGroup) v).getChildAt(i), name);
                if (found != null) return found;
            }
        }
        android.widget.TextView shown = v.findViewById(R.id.txt_controller_name);
        // Returns null when this view's first txt_controller_name shows a different name, which
        // lets the search move on to the next sibling.
        return shown != null && name.equals(shown.getText().toString()) ? v.findViewById(R.id.toggleButton) : null;
    }

    // J15, J18: the offline card list sends once the connection is back; a refusal leaves no loading dialog
    @Test
    public void offlineCardListSendsWhenBackOnline() throws Exception {
        String[] user = account(2);
        String id = ownController(user[1], newDevice(), "Pump house", "9123400001");
        setMode(user[1], id, "1", null);
        Dashboard dashboard = signIn(user[0], "secret1");
        click(dashboard, R.id.ll_my_devices);
        MyDevices my = next(dashboard, MyDevices.class);
        idleFor(1000);
        idleUntil(() -> shows(my.getWindow().getDecorView(), "Pump house"));
        offline();
        // Tapped while offline, then the network comes back before the switch is pressed, so the
        // later send meets the server's refusal.
        click(my, R.id.ic_icon_show);
        online();
        api("DELETE", "user/" + user[1] + "/controller/" + id, null); // removed from another phone
        click(my, R.id.toggle_single_unit);
        assertEquals("Controller not found", awaitDialogMessage());
        assertFalse(loading());
    }

    // J18: in voice-call mode the switch dials the controller's SIM
    @Test
    public void motorInVoiceCallModeDialsController() throws Exception {
        String[] user = account(1);
        Dashboard dashboard = customerWithController(user, "4");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE);
        click(dashboard, R.id.toggle_single_unit);
        // Mode "4" starts an ACTION_CALL to the controller's SIM instead of sending a message, so
        // the server records nothing.
        Intent call = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:9123400001", call.getDataString());
        assertTrue(SERVER.getMessages(Integer.parseInt(user[1]), "sent").isEmpty());
    }

    // J20, J21
    @Test
    public void recordShowsTabsAndSavesEditedName() throws Exception {
        String[] user = account(1);
        ViewControllerCustomer record = openRecord(user, "1");
        // Model and date are the factory values that newDevice gave to addDevice.
        assertEquals("DRIP-8", text(record, R.id.tv_model_id));
        assertEquals("2024-01-10", text(record, R.id.tv_date));
        click(record, R.id.btn_nodes);
        assertEquals(View.VISIBLE, record.findViewById(R.id.fl_view_controller_nodes).getVisibility());
        click(record, R.id.btn_programs);
        assertEquals(View.VISIBLE, record.findViewById(R.id.fl_view_controller_programs).getVisibility());
        // Returns to the details tab before editing.
        click(record, R.id.btn_controller_details);

        click(record, R.id.iv_view_controller_edit);
        type(record, R.id.et_controller_name, "Main pump");
        click(record, R.id.btn_add_unit_submit);
        // The save asks for confirmation, and the update is sent only after OK.
        confirm(record);
        assertEquals("Controller updated successfully", awaitDialogMessage());
        assertTrue(api("GET", "user/" + PreferenceConnector.readString(record, "user_id", "") + "/subuser/0/controller/" + user[1] + "/view", null)
                .toString().contains("\"deviceName\":\"Main pump\""));
    }

    // J22: the new device's code comes from the QR scanner (stand-in dialog), the new SIM is verified
    @Test
    public void replaceControllerByScannedDeviceAndNewSim() throws Exception {
        String[] user = account(1);
        ViewControllerCustomer record = openRecord(user, "1");
        String newTrace = newDevice();
        // Replace asks for confirmation, then opens its own dialog with a scanner, a verify button
        // and OK.
        click(record, R.id.btn_add_unit_replace);
        confirm(record);
        android.app.Dialog replace = dialogWith(R.id.iv_qr_scanner);
        replace.findViewById(R.id.iv_qr_scanner).performClick();
        scan(newTrace);
        replace.findViewById(R.id.iv_verify).performClick();
        // OK is enabled only after the new trace code has been verified.
        idleUntil(() -> replace.findViewById(R.id.ok).isEnabled());
        ((android.widget.EditText) replace.findViewById(R.id.et_createaccount_mobile_number)).setText("9123400009");
        replace.findViewById(R.id.ok).performClick();
        // Taken before the second confirmation, which sends the SIM check.
        int since = SERVER.getRequests().size();
        confirm(record);
        awaitReply(since, "POST /api/v1/verifysim");
        // The answering SMS comes from the new SIM 9123400009, with 91 in front.
        smsFrom("919123400009", "REG SMSM is Ok");
        idleFor(2000);
        assertEquals("Controller replaced successfully", awaitDialogMessage());
        assertTrue(api("GET", "user/" + PreferenceConnector.readString(record, "user_id", "") + "/subuser/0/controller/" + user[1] + "/view", null)
                .toString().contains("\"deviceId\":\"" + newTrace + "\""));
    }

    // J22 with no reply from the new SIM, then J21: a SIM change is then a plain update
    @Test
    public void simChangeAfterFailedReplaceUpdatesTheController() throws Exception {
        String[] user = account(1);
        ViewControllerCustomer record = openRecord(user, "1");
        click(record, R.id.btn_add_unit_replace);
        confirm(record);
        android.app.Dialog replace = dialogWith(R.id.iv_qr_scanner);
        replace.findViewById(R.id.iv_qr_scanner).performClick();
        scan(newDevice());
        replace.findViewById(R.id.iv_verify).performClick();
        idleUntil(() -> replace.findViewById(R.id.ok).isEnabled());
        ((android.widget.EditText) replace.findViewById(R.id.et_createaccount_mobile_number)).setText("9123400009");
        replace.findViewById(R.id.ok).performClick();
        int since = SERVER.getRequests().size();
        confirm(record);
        awaitReply(since, "POST /api/v1/verifysim");
        // The reply starts a 2 s poll for the controller's SMS (up to 120 s); the clock is stepped
        // until it gives up, however late the reply reaches the main thread. The page also
        // refreshes from the server as the clock moves, so the steps are long, the wait gets
        // more real time than idleUntil's usual 15 s, and a refresh's dialog may come after the warning.
        idleUntil(() -> {
            // Each round steps 20 s of clock, so six rounds cover the 120 s poll.
            idleFor(20000);
            return showing("Controller Communication Failed!");
        }, 60000);

        click(record, R.id.iv_view_controller_edit);
        type(record, R.id.et_sim_number, "9123400010");
        click(record, R.id.btn_add_unit_submit);
        // Taken after submit but before confirm, because the SIM check goes out on confirmation.
        int edit = SERVER.getRequests().size();
        confirm(record);
        awaitReply(edit, "POST /api/v1/verifysim");
        // The reply clears any earlier SMS code before polling, so the SMS is sent until it is read.
        idleUntil(() -> {
            // Each round sends the SMS again and steps one 2 s poll, until the success message is
            // showing.
            smsFrom("919123400010", "REG SMSM is Ok");
            idleFor(2000);
            return showing("Controller updated successfully");
        }, 60000);
    }

    // J23
    @Test
    public void deleteControllerRemovesItEverywhere() throws Exception {
        String[] user = account(1);
        ViewControllerCustomer record = openRecord(user, "1");
        // The local row exists before the delete.
        assertEquals(user[1], localController(user[1], "CONTROLLER_ID"));
        click(record, R.id.btn_add_unit_delete);
        confirm(record);
        assertEquals("Controller deleted successfully", awaitDialogMessage());
        // After the delete, the local row is gone.
        assertNull(localController(user[1], "CONTROLLER_ID"));
        // The server's controller list for this user now answers with code 400.
        assertEquals(400, api("GET", "controller/user/" + PreferenceConnector.readString(record, "user_id", ""), null).getInt("code"));
    }

    // J24 (switch to WAP), J25 (DND sent in WAP mode through the controller's TCP link)
    @Test
    public void switchToWapModeThenDndGoesToController() throws Exception {
        String[] user = account(1);
        ControllerStandIn controller = new ControllerStandIn().start();
        ViewControllerCustomer record = openRecord(user, "1", controller);
        click(record, R.id.iv_view_controller_edit);
        // While editing, WAP is chosen and sent. The mode change itself goes out as WAPMODEON,
        // recorded on the server as sent.
        click(record, R.id.togglewap);
        click(record, R.id.wapsSend);
        idleUntil(() -> "WAP".equals(PreferenceConnector.readString(record, "operationMode", "")));
        assertEquals("[WAPMODEON]", SERVER.getMessages(Integer.parseInt(user[1]), "sent").toString());

        // Now in WAP mode, DND on goes to the controller over TCP as DNDSMS,0,1 and is saved on
        // the server as dndStatus "1".
        click(record, R.id.toggleonoffBtn);
        idleUntil(() -> ShadowToast.showedToast(record.getString(R.string.dnd_on) + "Pump house"));
        assertEquals("[DNDSMS,0,1]", controller.getReceived().toString());
        assertTrue(api("GET", "user/" + PreferenceConnector.readString(record, "user_id", "") + "/subuser/0/controller/" + user[1] + "/view", null)
                .toString().contains("\"dndStatus\":\"1\""));
        controller.stop();
    }

    // J26: the CCTV button opens the store page of the CCTV app set for the controller (J73)
    @Test
    public void cctvButtonOpensTheCctvAppPage() throws Exception {
        String[] user = account(1);
        ViewControllerCustomer record = openRecord(user, "1");
        // The CCTV button is disabled until a CCTV app is set for the controller.
        assertFalse(record.findViewById(R.id.iv_cctv).isEnabled());
        setting(PreferenceConnector.readString(record, "user_id", ""), user[1], new JSONObject()
                .put("toggleStatus", "1").put("webCctv", "").put("mobCctv", "com.example.cctv").put("type", "2"));
        record.finish(); // back, and open the record again from ControllerDetails
        // Rebuilt from the same intent, so the record loads again and picks up the new setting.
        ViewControllerCustomer again = Robolectric.buildActivity(ViewControllerCustomer.class, record.getIntent()).setup().get();
        idleUntil(() -> !text(again, R.id.tv_device_id).isEmpty());
        click(again, R.id.iv_view_controller_edit);
        click(again, R.id.iv_cctv);
        Intent store = shadowOf(again).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.cctv", store.getDataString());
    }

    // J29 (stock by QR scan), J30 (product info of a stock row)
    @Test
    public void dealerAddsScannedDeviceToStockAndViewsItsProductInfo() throws Exception {
        String[] dealer = account(2);
        // Made with dealer id 0, so the device is not yet held by this dealer.
        String trace = newDevice("0");
        Dashboard dashboard = signIn(dealer[0], "secret1");
        click(dashboard, R.id.ll_selling_devices);
        SellingDevice selling = next(dashboard, SellingDevice.class);
        click(selling, R.id.iv_selling_devices_add);
        AddUnitDealer add = next(selling, AddUnitDealer.class);
        click(add, R.id.iv_qr_scanner);
        scan(trace);
        click(add, R.id.iv_verify);
        // Verification has loaded the factory date of the scanned device.
        idleUntil(() -> "2024-01-10".equals(text(add, R.id.tv_date)));
        click(add, R.id.btn_add_unit_dealer_submit);
        assertEquals("Device added to stock successfully", awaitDialogMessage());
        dialogWith(R.id.message).findViewById(R.id.ok).performClick();
        assertTrue(add.isFinishing());
        // The finished activity's result is handed to SellingDevice directly, as the system would
        // hand it on return.
        shadowOf(selling).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), null);

        openCategory(selling, "Controller");
        idleUntil(() -> selling.findViewById(R.id.tv_unsold) != null);
        assertEquals(trace, text(selling, R.id.tv_unsold));
        click(selling, R.id.tv_unsold);
        ViewControllerDealer info = next(selling, ViewControllerDealer.class);
        idleUntil(() -> "2024-01-10".equals(text(info, R.id.tv_date)));
        assertEquals(trace, text(info, R.id.tv_device_id));
    }

    // J28
    @Test
    public void dealerSellsStockDeviceToCustomer() throws Exception {
        String[] dealer = account(2), customer = account(1);
        String trace = newDevice(dealer[1]);
        Dashboard dashboard = signIn(dealer[0], "secret1");
        click(dashboard, R.id.ll_selling_devices);
        SellingDevice selling = next(dashboard, SellingDevice.class);
        openCategory(selling, "Controller");
        idleUntil(() -> selling.findViewById(R.id.tv_unsold) != null);
        ((android.widget.Spinner) selling.findViewById(R.id.sp_sell_to)).setSelection(2);
        idleFor(1000);
        assertEquals("Customer", text(selling, R.id.et_sell_to));
        assertEquals("+91", text(selling, R.id.et_country_code));
        type(selling, R.id.et_mobile_number, customer[0]);
        click(selling, R.id.iv_verify);
        // Verifying the number fills the customer's registered name.
        idleUntil(() -> ("User " + customer[0]).equals(text(selling, R.id.et_name)));
        ((android.widget.CheckBox) selling.findViewById(R.id.cb_unsold)).setChecked(true);
        shown(selling.getWindow().getDecorView(), R.id.btn_sell).performClick(); // the stock rows hold hidden copies of the form
        confirm(selling);
        assertEquals("Devices sold successfully", awaitDialogMessage());
        dialogWith(R.id.message).findViewById(R.id.ok).performClick();
        openCategory(selling, "Controller"); // closes the sold panel
        openCategory(selling, "Controller"); // and loads the stock again
        // With its only device sold, the dealer's stock loads empty.
        assertEquals("No devices in stock", awaitDialogMessage());
    }

    // J31 (with the shared controller's motor switch, J18)
    @Test
    public void sharedControllerIsListedSwitchableAndReadOnly() throws Exception {
        String[] owner = account(1), dealer = account(2);
        String id = ownController(owner[1], newDevice(), "Pump house", "9123400001");
        // Shares the controller with the dealer account as a subuser, as the owner's phone would.
        api("POST", "user/share/controller", new JSONObject().put("userId", owner[1]).put("subUserId", dealer[1])
                .put("subUserCode", "S" + id).put("dndStatus", 0)
                .put("controllerList", new org.json.JSONArray().put(new JSONObject().put("userDeviceId", id))).toString());
        Dashboard dashboard = signIn(dealer[0], "secret1");
        click(dashboard, R.id.ll_shared_devices);
        SharedDevices shared = next(dashboard, SharedDevices.class);
        android.widget.ExpandableListView list = shared.findViewById(R.id.exp_listview);
        idleUntil(() -> list.getChildCount() > 0);
        assertEquals("User " + owner[0], text(shared, R.id.tv_user_name));
        list.performItemClick(list.getChildAt(0), 0, 0);
        idleUntil(() -> shared.findViewById(R.id.tv_controllerName) != null);
        assertEquals("Pump house", text(shared, R.id.tv_controllerName));

        // A shared controller can still be switched, and the message is recorded for its own id.
        click(shared, R.id.toggleonoffBtn);
        idleUntil(() -> ShadowToast.showedToast("Pump house switched ON"));
        assertEquals("[MTRON]", SERVER.getMessages(Integer.parseInt(id), "sent").toString());

        click(shared, R.id.childlay);
        ViewControllerCustomer record = next(shared, ViewControllerCustomer.class);
        idleUntil(() -> !text(record, R.id.tv_device_id).isEmpty());
        // Editing and deleting are hidden on a shared controller's record.
        assertEquals(View.GONE, record.findViewById(R.id.iv_view_controller_edit).getVisibility());
        assertEquals(View.GONE, record.findViewById(R.id.btn_add_unit_delete).getVisibility());
    }

    // J32; offline the shortcuts give way to the connection message
    @Test
    public void quickSettingsLoadMenuAndOpenShortcuts() throws Exception {
        String[] user = account(1);
        Dashboard dashboard = customerWithController(user, "1");
        click(dashboard, R.id.img_quick_menu_single);
        QuickSettings quick = next(dashboard, QuickSettings.class);
        // Opening the screen requests the menu 2 settings of this controller.
        idleUntil(() -> requested("GET /api/v1/user/" + PreferenceConnector.readString(quick, "user_id", "") + "/subuser/0/controller/" + user[1] + "/menu/2/settings"));
        click(quick, R.id.ll_time_based);
        Intent time = shadowOf(quick).getNextStartedActivity();
        assertEquals(TimeFlow.class.getName(), time.getComponent().getClassName());
        // Time-based opens TimeFlow with type 1.
        assertEquals(1, time.getIntExtra("type", 0));
        click(quick, R.id.ll_fertilizer);
        // Fertilizer opens a dialog first, and its fertilizer_onoff item starts FertilizerOnOff.
        dialogWith(R.id.fertilizer_onoff).findViewById(R.id.fertilizer_onoff).performClick();
        assertEquals(FertilizerOnOff.class.getName(), shadowOf(quick).getNextStartedActivity().getComponent().getClassName());

        offline();
        // A fresh QuickSettings built while offline shows the error text and hides the menu.
        QuickSettings again = Robolectric.buildActivity(QuickSettings.class, quick.getIntent()).setup().get();
        assertEquals("Please check your internet connection!", text(again, R.id.txt_error_quick_menu));
        assertEquals(View.GONE, again.findViewById(R.id.ll_quick_menu).getVisibility());
    }

    // J16 rules: the device id is needed, the trace code must be known, the SIM must be valid
    @Test
    public void addUnitChecksDeviceIdTraceCodeAndSim() throws Exception {
        // Signing in first leaves user_id in preferences for AddUnit, which is then built
        // directly.
        newUserSignedIn(1);
        AddUnit add = Robolectric.buildActivity(AddUnit.class).setup().get();
        // An empty device id is refused with a local dialog before any request.
        click(add, R.id.btn_add_unit_submit);
        assertEquals(add.getString(R.string.create_account_warning_device_id), dialogMessage());
        type(add, R.id.et_device_id, "NO-SUCH-CODE");
        click(add, R.id.iv_verify);
        assertEquals("Invalid trace code", awaitDialogMessage());
        type(add, R.id.et_device_id, newDevice());
        click(add, R.id.iv_verify);
        idleUntil(() -> !text(add, R.id.et_dealer_name).isEmpty());
        type(add, R.id.et_controller_name, "North field");
        // A five-digit SIM is refused as an invalid number.
        type(add, R.id.et_sim_number, "12345");
        click(add, R.id.btn_add_unit_submit);
        assertEquals(add.getString(R.string.create_account_warning_invalidNumber), dialogMessage());
    }

    // J25 roll-back when the server refuses; J24 offline: only WPS mode is kept locally for Sync
    @Test
    public void recordRollsBackRefusedDndAndKeepsWpsModeOffline() throws Exception {
        String[] user = account(1);
        ViewControllerCustomer record = openRecord(user, "1");
        String userId = PreferenceConnector.readString(record, "user_id", "");
        api("DELETE", "user/" + userId + "/controller/" + user[1], null); // removed from another phone
        click(record, R.id.iv_view_controller_edit);
        click(record, R.id.toggleonoffBtn);
        assertEquals("Controller not found", awaitDialogMessage());
        // After the refusal, the toggle is back to off.
        assertFalse(((android.widget.ToggleButton) record.findViewById(R.id.toggleonoffBtn)).isChecked());

        offline();
        // Offline, WPS mode is saved locally as OPERATION_MODE "2" with SYNC "1".
        click(record, R.id.togglewps);
        click(record, R.id.wpsSend);
        assertEquals("2", localController(user[1], "OPERATION_MODE"));
        assertEquals("1", localController(user[1], "SYNC"));
        // SMS mode gets only the connection error while offline.
        click(record, R.id.smsSend);
        assertEquals(record.getString(R.string.networkConnectionError), dialogMessage());
    }

    // J18 from ControllerDetails: with the redirect flag an OFF goes out 4 s before the ON
    @Test
    public void motorOnWithRedirectFlagSendsOffFirst() throws Exception {
        String[] user = account(1);
        String mobile = user[0];
        // user[1] now holds the controller id, and the mobile number is kept apart for sign-in.
        user[1] = ownController(user[1], newDevice(), "Pump house", "9123400001");
        // The flag makes ON go out as OFF first.
        SERVER.setControllerStatus(Integer.parseInt(user[1]), "ctrlStatusFlag", "1");
        Dashboard dashboard = signIn(mobile, "secret1");
        idleUntil(() -> dashboard.findViewById(R.id.linearLayout3) != null);
        click(dashboard, R.id.linearLayout3);
        ControllerDetails details = next(dashboard, ControllerDetails.class);
        idleUntil(() -> "Pump house".equals(text(details, R.id.tv_heading)));
        click(details, R.id.toggleonoffBtn);
        // The toast shows at once; the messages follow as the clock is stepped.
        assertEquals("Motor OFF message followed by motor ON", ShadowToast.getTextOfLatestToast());
        // 2 s lets the OFF go out; the 4 s below then brings the ON.
        idleFor(2000);
        idleUntil(() -> SERVER.getMessages(Integer.parseInt(user[1]), "sent").size() == 1);
        idleFor(4000);
        idleUntil(() -> SERVER.getMessages(Integer.parseInt(user[1]), "sent").size() == 2);
        assertEquals("[MTROF, MTRON]", SERVER.getMessages(Integer.parseInt(user[1]), "sent").toString());
    }
}
