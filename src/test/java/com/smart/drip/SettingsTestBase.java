/*
 * Builds fixtures for the controller-settings tests by calling the app's HTTP API on the shared
 * SERVER to create a customer, a controller and optionally a zone, then drives the real activities
 * from the Dashboard down to each settings screen. The customer and controller ids are kept in
 * static fields that later API paths, addZone and localValue all read, so
 * newCustomerWithController must run first in each test. Each navigation helper clicks, then idles
 * until the next screen's data has arrived, so callers get a screen ready to use. Toast counting
 * is reset before each test so that awaitToast only reports toasts it has not yet returned.
 */
package com.smart.drip;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.smart.drip.standin.ControllerStandIn;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Shared by the controller-settings job tests: a customer with one controller, and the way from the
 * Dashboard to its settings menu (the catalogue the app ships in niagara.sql, which the server serves).
 */
public abstract class SettingsTestBase extends AppTestBase {
    /** The controller the last newCustomerWithController made, and its owner. */
    protected static String sUserId, sControllerId;

    /** Registers a customer with one controller (operation mode "1" = SMS) and signs in. */
    protected static Dashboard newCustomerWithController() throws Exception {
        return newCustomerWithController(null);
    }

    /** The same, with the controller in WAP mode at the TCP stand-in when one is given. */
    protected static Dashboard newCustomerWithController(ControllerStandIn wap) throws Exception {
        String mobile = newMobile();
        sUserId = register(mobile, "secret1", 1);
        // The trace code is "TC" plus the mobile, so the device added here is the one the lookup
        // on the next line finds.
        SERVER.addDevice("TC" + mobile, "ctrl", "Drip", "D1", "2020-01-01", 0);
        // The controller is registered by productId, which is read back through its trace code.
        String productId = api("GET", "tracecode/TC" + mobile, null).getJSONObject("data").get("productId").toString();
        JSONObject c = api("POST", "controller", new JSONObject().put("userId", sUserId).put("productId", productId)
                .put("deviceName", "Farm").put("countryCode", "91").put("simNumber", "9876543210").put("groupId", "0").toString());
        // The userDeviceId in the response becomes sControllerId, which every later path in this
        // class builds on.
        sControllerId = c.getJSONObject("data").get("userDeviceId").toString();
        // WAP set-up needs sControllerId, so it comes after registration; sign-in comes last so
        // the Dashboard loads the controller already in its final mode.
        if (wap != null) useWap(wap);
        return signIn(mobile, "secret1");
    }

    /** Puts the controller in WAP mode at the TCP stand-in, as its own Wi-Fi setup would report it. */
    private static void useWap(ControllerStandIn controller) throws Exception {
        // The mode is switched first, then the Wi-Fi configuration is saved as menu 0 settings
        // with the given controller's host and port, the port sent as a string.
        api("PUT", "controller", new JSONObject().put("userDeviceId", sControllerId).put("operationMode", "3").toString());
        JSONObject wifi = new JSONObject().put("wifiConfiguration", new org.json.JSONArray().put(
                new JSONObject().put("wapIP", controller.getHost()).put("wapPORT", String.valueOf(controller.getPort()))));
        api("POST", "user/" + sUserId + "/subuser/0/controller/" + sControllerId + "/menu/0/settings",
                new JSONObject().put("menuSettingId", 0).put("sendData", wifi.toString()).put("receivedData", "").put("sentSms", "").toString());
    }

    /** Gives the controller's program n one zone with one valve, as its node set-up would. */
    protected static void addZone(int program) throws Exception {
        // The "N" prefix keeps this node's trace code apart from the controller's "TC" one.
        String trace = "N" + newMobile();
        SERVER.addDevice(trace, "node", "Valves", "V1", "2020-01-01", 0);
        String productId = api("GET", "tracecode/" + trace + "?type=node", null).getJSONObject("data").get("productId").toString();
        String nodeId = api("POST", "node", new JSONObject().put("userId", sUserId).put("productId", productId).put("deviceName", "Valve").toString())
                .getJSONObject("data").get("nodeId").toString();
        String u = "user/" + sUserId + "/controller/" + sControllerId;
        // The node is attached to the controller before the zone names it as its only valve, since
        // both calls use the same nodeId.
        api("POST", u + "/node", new JSONObject().put("nodeList", new org.json.JSONArray().put(new JSONObject().put("nodeId", nodeId))).toString());
        api("POST", u + "/program/" + program + "/zone", new JSONObject().put("zoneNumber", "ZONE1")
                .put("valves", new org.json.JSONArray().put(new JSONObject().put("nodeId", nodeId))).toString());
    }

    /** Dashboard card → ControllerDetails → more options → settings, as the user goes. */
    protected static ControllerSettings openSettings(Dashboard dashboard) {
        return openSettings(openDetails(dashboard));
    }

    /** The controller's dashboard, opened from its card. */
    protected static ControllerDetails openDetails(Dashboard dashboard) {
        // The card appears only once the Dashboard's list has loaded, so the click waits for it;
        // simNumber being set marks ControllerDetails as having its controller data.
        idleUntil(() -> dashboard.findViewById(R.id.linearLayout3) != null);
        click(dashboard, R.id.linearLayout3);
        ControllerDetails details = next(dashboard, ControllerDetails.class);
        idleUntil(() -> details.simNumber != null);
        return details;
    }

    /** ControllerDetails → more options → settings. */
    protected static ControllerSettings openSettings(ControllerDetails details) {
        click(details, R.id.iv_more);
        // The options menu is a Dialog; only a dialog still showing that holds the settings icon
        // gets the click, which skips older, dismissed ones.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.iv_controller_settings) != null) d.findViewById(R.id.iv_controller_settings).performClick();
        }
        ControllerSettings settings = next(details, ControllerSettings.class);
        // A non-empty menu list marks the settings catalogue as loaded.
        idleUntil(() -> !settings.mMenuList.isEmpty());
        return settings;
    }

    /** A new customer's controller with one zone in program 1, its irrigation menu opened. */
    protected static Agri_Irrigation_Menu openIrrigation() throws Exception {
        return openIrrigation(null);
    }

    /** The same, with the controller in WAP mode at the TCP stand-in when one is given. */
    protected static Agri_Irrigation_Menu openIrrigation(ControllerStandIn wap) throws Exception {
        Dashboard dashboard = newCustomerWithController(wap);
        addZone(1);
        ControllerSettings settings = openSettings(dashboard);
        tapRow(settings, "Agri Irrigation");
        Agri_Irrigation_Menu menu = next(settings, Agri_Irrigation_Menu.class);
        // Ready means the server has logged a request for menu 2 settings and the progress dialog
        // is gone; the trailing space ends the match at "settings", so longer paths under it do
        // not count.
        idleUntil(() -> SERVER.getRequests().toString().contains("/controller/" + sControllerId + "/menu/2/settings ")
                && !menu.mProgressDialog.isShowing());
        return menu;
    }

    /** The drip common setting tile of the irrigation menu (it lists entry 60). */
    protected static DripCommonSetting openDripCommon(Agri_Irrigation_Menu menu) {
        click(menu, R.id.ll_drip_common_setting);
        return next(menu, DripCommonSetting.class);
    }

    /** The calibration tile of the irrigation menu, its node list loaded. */
    protected static CommonCalibration openCalibration(Agri_Irrigation_Menu menu) {
        click(menu, R.id.ll_common_calibration);
        CommonCalibration calibration = next(menu, CommonCalibration.class);
        // A fragment in fl_settings marks the node list as loaded.
        shown(calibration, R.id.fl_settings);
        return calibration;
    }

    /** The first row of the activity's list_view once it has one. */
    protected static android.view.View firstRow(Activity a) {
        ListView list = a.findViewById(R.id.list_view);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // A null convertView makes the adapter build the row afresh, so no layout pass of the list
        // is needed before its views are read.
        return list.getAdapter().getView(0, null, list);
    }

    /** Taps the list row showing the given text. */
    protected static void tapRow(Activity a, String text) {
        ListView list = a.findViewById(R.id.lv_settings);
        idleUntil(() -> indexOf(list, text) >= 0);
        int i = indexOf(list, text);
        // The row, its position and id 0 go to the item-click listener; idling the main looper
        // then runs the work the click posted before the caller continues.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static int indexOf(ListView list, String text) {
        // Returns -1 while there is no adapter or no row's text matches exactly; every item is
        // cast to ControllerSettingsMenu, so the list must hold only those.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (text.equals(((com.smart.drip.model.ControllerSettingsMenu) list.getAdapter().getItem(i)).getmMenuItem())) return i;
        }
        return -1;
    }

    /** The fragment FinalScreen (or another host) shows in the given container. */
    protected static Fragment shown(FragmentActivity a, int container) {
        idleUntil(() -> a.getSupportFragmentManager().findFragmentById(container) != null);
        return a.getSupportFragmentManager().findFragmentById(container);
    }

    /**
     * How many toasts awaitToast has already returned in this test.
     */
    private static int sToastsSeen;

    @org.junit.Before
    public void forgetToasts() {
        sToastsSeen = 0;
    }

    /** Waits for the next toast and returns its text. */
    protected static String awaitToast() {
        // Waiting for the count to pass sToastsSeen gives a new toast each call; if two toasts
        // appear before one call, both are counted and only the latest text is returned.
        idleUntil(() -> ShadowToast.shownToastCount() > sToastsSeen);
        sToastsSeen = ShadowToast.shownToastCount();
        return ShadowToast.getTextOfLatestToast();
    }

    /** One column of the app's local table for the signed-in user's controller, e.g. SYNC of USER_SETTING. */
    protected static String localValue(Context c, String sql) {
        // The sql must have two placeholders, bound in order to sUserId and sControllerId; the
        // first column of the first row comes back, or null when no row matches, and the cursor is
        // closed either way.
        try (android.database.Cursor cursor = new com.smart.drip.database.DataBaseHelper(c).getReadableDatabase()
                .rawQuery(sql, new String[]{sUserId, sControllerId})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    protected static Dialog latestDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Fails the test when no dialog has been shown, rather than handing back null.
        assertNotNull(d);
        return d;
    }
}
