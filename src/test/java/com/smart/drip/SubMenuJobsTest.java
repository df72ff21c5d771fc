package com.smart.drip;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Sub-menus, sending status from a menu, hiding and unhiding entries. */
public class SubMenuJobsTest extends SettingsTestBase {

    private static SubMenuSettings openPumpMenu() throws Exception {
        ControllerSettings settings = openSettings(newCustomerWithController());
        tapRow(settings, "Water Pump Controller");
        SubMenuSettings sub = next(settings, SubMenuSettings.class);
        // The menu list fills asynchronously; returning before it has entries would let tapRow and
        // configure see an empty list.
        idleUntil(() -> !sub.mMenuListUnHide.isEmpty());
        return sub;
    }

    /** Opens the hide/unhide dialog, switches to the hidden list if asked, ticks the entry and saves. */
    private static void configure(SubMenuSettings sub, boolean hiddenList, String item) {
        click(sub, R.id.iv_config_menu);
        Dialog d = latestDialog();
        // The dialog first shows the visible entries; the toggle switches it to the hidden ones,
        // where an entry must be ticked to unhide it.
        if (hiddenList) d.findViewById(R.id.iv_toggle_hide).performClick();
        ListView list = d.findViewById(R.id.lv_menu);
        // Rows are built through the adapter, since a ListView that has not been laid out may have
        // no child views to click.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item.equals(((com.smart.drip.model.ControllerSettingsMenu) list.getAdapter().getItem(i)).getmMenuItem())) {
                list.getAdapter().getView(i, null, list).findViewById(R.id.cb_menus).performClick();
            }
        }
        // Saving does not finish at once; callers then wait for the reloaded list.
        d.findViewById(R.id.tv_popup_save).performClick();
    }

    private static boolean listed(SubMenuSettings sub, String item) {
        for (com.smart.drip.model.ControllerSettingsMenu m : sub.mMenuListUnHide) {
            if (item.equals(m.getmMenuItem())) return true;
        }
        return false;
    }

    // J59 drill into a sub-menu and send status from a send-only entry (SMS mode)
    @Test
    public void subMenuEntrySendsItsStatus() throws Exception {
        SubMenuSettings sub = openPumpMenu();
        assertEquals("WATER PUMP CONTROLLER", text(sub, R.id.tv_settings_header_name));
        tapRow(sub, "Date Time");
        idleUntil(() -> latestDialog().findViewById(R.id.btn_popup_send) != null);
        latestDialog().findViewById(R.id.btn_popup_send).performClick();
        assertEquals("Date Time SMS sent", awaitToast());
        // The last recorded request must be the settings POST for entry 15 carrying DT as the text
        // sent, so nothing else may be sent after the tap.
        String last = SERVER.getRequests().get(SERVER.getRequests().size() - 1);
        assertTrue(last, last.contains("/menu/1/settings {\"menuSettingId\":15") && last.contains("\"sentSms\":\"DT\""));
    }

    // J60 hide an entry and show it again (online)
    @Test
    public void hiddenEntryLeavesTheListAndComesBack() throws Exception {
        SubMenuSettings sub = openPumpMenu();
        configure(sub, false, "Signal Strength");
        // Waiting for Date Time as well proves the list has reloaded and is not merely empty.
        idleUntil(() -> !listed(sub, "Signal Strength") && listed(sub, "Date Time"));
        // Hiding posts the entry's id, 24 here, under menu 1 for this user and controller.
        assertTrue(SERVER.getRequests().toString().contains("POST /api/v1/user/" + sUserId + "/subuser/0/controller/" + sControllerId + "/menu/1/hidemenu {\"hiddenMenuList\":[{\"menuId\":24}]}"));
        configure(sub, true, "Signal Strength");
        idleUntil(() -> listed(sub, "Signal Strength"));
        // Unhiding uses PUT on the same path; the body is not checked.
        assertTrue(SERVER.getRequests().toString().contains("PUT /api/v1/user/" + sUserId + "/subuser/0/controller/" + sControllerId + "/menu/1/hidemenu"));
    }

    // J60: when the list did not load (the controller was removed on another phone) the hide/unhide dialog opens empty
    @Test
    public void configDialogOpensWhenTheListDidNotLoad() throws Exception {
        openDetails(newCustomerWithController());
        // Deleting the controller on the server after the details are stored locally mimics
        // removal from another phone, so the list request then fails with Controller not found.
        api("DELETE", "user/" + sUserId + "/controller/" + sControllerId, null);
        CommonSettings common = Robolectric.buildActivity(CommonSettings.class).setup().get();
        idleUntil(() -> "Controller not found".equals(text(common, R.id.tv_submenu_status)));
        click(common, R.id.iv_config_menu);
        // The dialog still opens, showing the no-active-menu text in place of rows.
        assertEquals(common.getString(R.string.warning_no_active_menu), ((android.widget.TextView) latestDialog().findViewById(R.id.tv_menu_config_empty)).getText().toString());
    }

    // J60: the config icon of the drip common settings opened without a connection warns instead of crashing
    @Test
    public void dripCommonConfigIconWithoutConnectionWarns() throws Exception {
        Agri_Irrigation_Menu menu = openIrrigation();
        // Going offline before the drip screen opens means its menu list never loads, and the
        // config icon then shows the server error text.
        offline();
        DripCommonSetting drip = openDripCommon(menu);
        click(drip, R.id.iv_config_menu);
        assertEquals(drip.getString(R.string.server_error), dialogMessage());
    }

    // J60 offline: the hide is kept locally, unsynced, and Sync sends it later (each wait is on
    // this test's own step, the saved row is read with ACTIVE = 1 and the request for its controller)
    @Test
    public void offlineHideWaitsForSync() throws Exception {
        SubMenuSettings sub = openPumpMenu();
        String hide = "/controller/" + sControllerId + "/menu/1/hidemenu";
        // ACTIVE = 1 selects the hide row. SYNC is expected to be 1 while the row is pending and 0
        // after the upload.
        String row = "SELECT SYNC FROM HIDDEN_MENU WHERE USER_ID = ? AND CONTROLLER_ID = ? AND HIDDEN_ID = 24 AND ACTIVE = 1";
        offline();
        configure(sub, false, "Signal Strength");
        // the save ends when the list reloads without the entry; had it ended online, it would mark the row synced unsent
        idleUntil(() -> !listed(sub, "Signal Strength"));
        // A SYNC of 1 marks the row as waiting, and no hidemenu request may have reached the
        // server yet.
        assertEquals("1", localValue(sub, row));
        assertFalse(SERVER.getRequests().toString().contains(hide));
        online();
        // Only create() is called, so the upload has to begin when the service is created.
        Robolectric.buildService(com.smart.drip.sync.Sync.class).create();
        idleUntil(() -> SERVER.getRequests().toString().contains(hide));
        // The row turns to 0 only after the upload, which is why this wait follows the request
        // check.
        idleUntil(() -> "0".equals(localValue(sub, row)));
    }
}
