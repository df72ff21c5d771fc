package com.smart.drip;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.ListView;

import com.smart.drip.fragment.ZoneSetListNew;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The irrigation settings menu, its per-program pages and zone-set timings. */
public class IrrigationSettingsJobsTest extends SettingsTestBase {

    // J61 irrigation menu → time based, J62 program P1 page, J63 zone-set timing (no time: warning; then sent by SMS)
    @Test
    public void programZoneSetTimingIsSent() throws Exception {
        Agri_Irrigation_Menu menu = openIrrigation();
        click(menu, R.id.ll_time_based);
        CommonDetailsLayout program = next(menu, CommonDetailsLayout.class);
        assertEquals("Time Based", text(program, R.id.tv_home_page_header_name));
        idleUntil(() -> SERVER.getRequests().toString().contains("/controller/" + sControllerId + "/menu/53/settings/61 "));
        idleUntil(() -> program.sharedpreferences.getString("Key_data", "").contains("Timer Mode"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ZoneSetListNew sets = (ZoneSetListNew) shown(program, R.id.fragment_view);
        assertEquals("PROGRAM 1", ((android.widget.TextView) sets.getView().findViewById(R.id.tv_subheading_txt)).getText().toString());
        ListView list = sets.getView().findViewById(R.id.lv_zonesets);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ZoneListsTimeBased zones = next(program, ZoneListsTimeBased.class);
        assertEquals("ZONE SET 1", text(zones, R.id.tv_page_header));
        click(zones, R.id.btn_send);
        assertEquals(zones.getString(R.string.smsEmpty), dialogMessage());
        ListView rows = zones.findViewById(R.id.lv_zonesets);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.et_hour_value).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        com.shawnlin.numberpicker.NumberPicker np = picker.findViewById(R.id.number_picker);
        assertEquals(0, np.getValue()); // the empty field opens the wheel at 0; one step back wraps to 23
        np.scrollBy(0, np.getHeight() / 2);
        picker.findViewById(R.id.btn_popup_save).performClick();
        click(zones, R.id.btn_send);
        assertEquals("Zone set 1 SMS sent", awaitToast());
        String sent = SERVER.getRequests().get(SERVER.getRequests().size() - 1);
        assertTrue(sent, sent.contains("/menu/53/settings {\"menuSettingId\":61") && sent.contains("\"sentSms\":\"PT101,2300,0000,0000"));
    }

    // J61 change-from: when its setting does not load (the controller was removed on another phone) no loading dialog stays
    @Test
    public void changeFromLeavesNoLoadingDialogWhenItsSettingFails() throws Exception {
        Agri_Irrigation_Menu menu = openIrrigation();
        api("DELETE", "user/" + sUserId + "/controller/" + sControllerId, null);
        click(menu, R.id.ll_change_from);
        ChangeFrom change = next(menu, ChangeFrom.class);
        assertEquals("Controller not found", awaitDialogMessage());
        assertFalse(change.mProgressDialog.isShowing());
    }

    // J62: a program tapped while the network is slow gets its own settings, not the previous program's
    @Test
    public void slowProgramReplyStillGivesThatProgramsSettings() throws Exception {
        Agri_Irrigation_Menu menu = openIrrigation();
        CommonDetailsLayout.mJSONData = null;
        click(menu, R.id.ll_time_based);
        CommonDetailsLayout program = next(menu, CommonDetailsLayout.class);
        idleUntil(() -> program.sharedpreferences.getString("Key_data", "").contains("Timer Mode"));
        idleFor(1000);
        // program 1's page has loaded once its sub-menu reply is in, as a user waits before the next tap
        idleUntil(() -> CommonDetailsLayout.mJSONData != null);
        click(program, R.id.btn_prog2);
        idleFor(1000); // the second program's reply is not in yet
        idleUntil(() -> shown(program, R.id.fragment_view).getArguments().getString("data").contains("\"menuSettingId\":67"));
    }

    // J62 moisture level: a program tapped while the network is slow gets its own settings, not the previous program's
    @Test
    public void slowMoistureProgramReplyStillGivesThatProgramsSettings() throws Exception {
        Agri_Irrigation_Menu menu = openIrrigation();
        CommonMoistureWat.mJSONData = null;
        click(menu, R.id.ll_moisture_level_settings);
        CommonMoistureWat program = next(menu, CommonMoistureWat.class);
        idleUntil(() -> program.sharedpreferences.getString("Key_data", "").contains("\"menuSettingId\":63"));
        idleFor(1000);
        // program 1's page has loaded once its sub-menu reply is in, as a user waits before the next tap
        idleUntil(() -> CommonMoistureWat.mJSONData != null);
        click(program, R.id.com_btn_prog2);
        idleFor(1000); // the second program's reply is not in yet
        idleUntil(() -> shown(program, R.id.com_fragment_view).getArguments().getString("data").contains("\"menuSettingId\":69"));
    }

    // J62 time based fertilizer: a program tapped while the network is slow gets its own settings, not the previous program's
    @Test
    public void slowFertilizerProgramReplyStillGivesThatProgramsSettings() throws Exception {
        Agri_Irrigation_Menu menu = openIrrigation();
        CommonTimeFer.mJSONData = null;
        click(menu, R.id.ll_time_based_fertilizer);
        CommonTimeFer program = next(menu, CommonTimeFer.class);
        // program 1's page has loaded once its sub-menu replies are in (the page asks twice as it opens)
        idleUntil(() -> CommonTimeFer.mJSONData != null);
        letRepliesLand();
        idleFor(1000);
        click(program, R.id.fer_btn_prog2);
        idleFor(1000); // the second program's reply is not in yet
        idleUntil(() -> "240".equals(shown(program, R.id.com_fragment_view).getArguments().getString("data")));
        // a program whose reply is an error gets a warning, not program 2's page
        android.support.v4.app.Fragment second = shown(program, R.id.com_fragment_view);
        api("DELETE", "user/" + sUserId + "/controller/" + sControllerId, null);
        click(program, R.id.fer_btn_prog3);
        letRepliesLand();
        assertSame(second, shown(program, R.id.com_fragment_view));
        assertTrue(ShadowDialog.getLatestDialog() instanceof com.smart.drip.dialog.AlertDialogView);
    }

    // J32 → J62 quick flow based fertilizer: a program tapped while the network is slow gets its own settings
    @Test
    public void slowQuickFertilizerProgramReplyStillGivesThatProgramsSettings() throws Exception {
        Dashboard dashboard = newCustomerWithController();
        idleUntil(() -> dashboard.findViewById(R.id.img_quick_menu_single) != null);
        click(dashboard, R.id.img_quick_menu_single);
        QuickSettings quick = next(dashboard, QuickSettings.class);
        idleUntil(() -> QuickSettings.mMenuList != null && QuickSettings.mMenuList.size() >= 6);
        TimeFlowBasedFert.mJSONData = null;
        click(quick, R.id.ll_fertilizer);
        ShadowDialog.getLatestDialog().findViewById(R.id.flow_based_fertilizer).performClick();
        TimeFlowBasedFert program = next(quick, TimeFlowBasedFert.class);
        idleUntil(() -> TimeFlowBasedFert.mJSONData != null);
        letRepliesLand();
        idleFor(1000);
        synchronized (SERVER) { // the server answers only after a second
            click(program, R.id.fer_btn_prog2);
            idleFor(1000);
        }
        idleUntil(() -> "245".equals(shown(program, R.id.com_fragment_view).getArguments().getString("data")));
        // a program whose reply is an error does not get program 2's page
        android.support.v4.app.Fragment second = shown(program, R.id.com_fragment_view);
        api("DELETE", "user/" + sUserId + "/controller/" + sControllerId, null);
        click(program, R.id.fer_btn_prog3);
        letRepliesLand();
        assertSame(second, shown(program, R.id.com_fragment_view));
    }

    // J62 time based fertilizer: Back before the program's reply is in leaves no dialog for the closed screen
    @Test
    public void fertilizerReplyAfterBackShowsNoDialog() throws Exception {
        Agri_Irrigation_Menu menu = openIrrigation();
        api("DELETE", "user/" + sUserId + "/controller/" + sControllerId, null); // the reply is an error
        click(menu, R.id.ll_time_based_fertilizer);
        synchronized (SERVER) { // the server answers only once the screen is closed
            org.robolectric.android.controller.ActivityController<CommonTimeFer> screen = org.robolectric.Robolectric
                    .buildActivity(CommonTimeFer.class, shadowOf(menu).getNextStartedActivity()).setup();
            screen.get().onBackPressed();
            screen.pause().stop().destroy();
        }
        letRepliesLand();
        assertFalse(ShadowDialog.getLatestDialog() instanceof com.smart.drip.dialog.AlertDialogView);
    }

    // J62 program common settings: the tapped program's final settings are stored for its pages
    @Test
    public void programCommonSettingsStoresTheTappedProgramsSettings() throws Exception {
        Agri_Irrigation_Menu menu = openIrrigation();
        ProgramCommonSetting.mJSONData = null;
        click(menu, R.id.ll_common_setting);
        ProgramCommonSetting common = next(menu, ProgramCommonSetting.class);
        // program 1's page has loaded once its sub-menu reply is in, as a user waits before the next tap
        idleUntil(() -> ProgramCommonSetting.mJSONData != null);
        click(common, R.id.com_btn_prog2);
        idleUntil(() -> common.sharedpreferences.getString("Key_data", "").contains("\"menuSettingId\":72"));
    }

    private static String lastRequest() {
        return SERVER.getRequests().get(SERVER.getRequests().size() - 1);
    }

    // J61 → adjust percentage, J76 per-program percentages sent by SMS
    @Test
    public void adjustPercentageIsSent() throws Exception {
        Agri_Irrigation_Menu menu = openIrrigation();
        click(menu, R.id.ll_adjust_percentage);
        AdjustPercentage adjust = next(menu, AdjustPercentage.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        android.support.v4.app.Fragment page = shown(adjust, R.id.com_fragment_view);
        idleUntil(() -> SERVER.getRequests().toString().contains("/menu/66/settings/183 ") && !dialogShowing());
        type(adjust, R.id.et_f1, "50");
        type(adjust, R.id.et_f2, "120");
        click(adjust, R.id.btn_send_type13);
        assertEquals("Adjust Percentage SMS sent", awaitToast());
        assertTrue(lastRequest(), lastRequest().contains("/menu/66/settings {\"menuSettingId\":183") && lastRequest().contains(",050,120,000,000\""));
    }

    // J77 standalone: the program on, then one zone on, each by SMS
    @Test
    public void standaloneSwitchesTheProgramThenAZone() throws Exception {
        Agri_Irrigation_Menu menu = openIrrigation();
        click(menu, R.id.ll_standalone);
        Standalone standalone = next(menu, Standalone.class);
        ListView zones = standalone.findViewById(R.id.list_view);
        idleUntil(() -> zones.getAdapter() != null && zones.getAdapter().getCount() == 1);
        click(standalone, R.id.img_toggle_type1);
        click(standalone, R.id.btn_send_type1);
        assertEquals("Standalone ON SMS sent", awaitToast());
        assertTrue(lastRequest(), lastRequest().contains("/menu/2/settings {\"menuSettingId\":59") && lastRequest().contains("\"sentSms\":\"SON\""));
        zones.getAdapter().getView(0, null, zones).findViewById(R.id.tb_switch).performClick();
        click(standalone, R.id.btn_zone_send);
        idleUntil(() -> lastRequest().contains("\"sentSms\":\"SZ,1,ON,\""));
        assertEquals("Standalone SMS sent", awaitToast());
    }

    // J78 per-node calibration: an empty value or a lone dot warns; a value is sent by SMS
    @Test
    public void calibrationValueIsSentForTheNode() throws Exception {
        Agri_Irrigation_Menu menu = openIrrigation();
        CommonCalibration calibration = openCalibration(menu);
        android.view.View row = firstRow(calibration);
        row.findViewById(R.id.ll_send_sms).performClick();
        assertEquals(calibration.getString(R.string.smsEmpty), dialogMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        ((android.widget.EditText) row.findViewById(R.id.et_value)).getText().append("."); // a lone dot, as typed
        row.findViewById(R.id.ll_send_sms).performClick();
        assertEquals(calibration.getString(R.string.smsEmpty), awaitDialogMessage());
        ((android.widget.EditText) row.findViewById(R.id.et_value)).setText("1.5");
        row.findViewById(R.id.ll_send_sms).performClick();
        assertEquals("Common Calibration SMS sent", awaitToast());
        assertTrue(lastRequest(), lastRequest().contains("/menu/2/settings {\"menuSettingId\":182") && lastRequest().contains("\"sentSms\":\"CAL"));
    }

    // J78 in SMS mode: leaving calibration while its view waits for the controller's reply is safe
    @Test
    public void leavingCalibrationWhileItsViewWaitsIsSafe() throws Exception {
        CommonCalibration calibration = openCalibration(openIrrigation());
        firstRow(calibration).findViewById(R.id.ll_view_sms).performClick();
        calibration.getSupportFragmentManager().beginTransaction()
                .remove(calibration.getSupportFragmentManager().findFragmentById(R.id.fl_settings)).commitNow();
        idleFor(5000);
    }

    // J63, J78 in SMS mode: View asks the controller through the server, and its SMS reply shows
    @Test
    public void viewInSmsModeAsksTheControllerAndShowsItsReply() throws Exception {
        Agri_Irrigation_Menu menu = openIrrigation();
        String saved = "[{\"Name\":\"Program 1\"},{\"zoneSet\":\"zone Set 1\",\"zoneList\":[{\"zoneNumber\":\"ZONE1\",\"Time\":\"01:00\",\"Liters\":\"100\"}]}]";
        Object[][] screens = {
                {R.id.ll_time_based, 61, ZoneListsTimeBased.class, "PTV101"},
                {R.id.ll_flow_based, 62, ZoneListsFlowBased.class, "PFV101"},
                {R.id.ll_common_calibration, 182, CommonCalibration.class, "CALV"},
        };
        for (Object[] s : screens) {
            android.app.Activity screen;
            if (s[2] == CommonCalibration.class) {
                screen = openCalibration(menu);
                firstRow(screen).findViewById(R.id.ll_view_sms).performClick();
            } else {
                // the zone set's timing saved earlier, which View needs
                api("POST", "user/" + sUserId + "/subuser/0/controller/" + sControllerId + "/menu/53/settings", new org.json.JSONObject()
                        .put("menuSettingId", s[1]).put("sendData", saved).put("receivedData", "").put("sentSms", "").toString());
                click(menu, (int) s[0]);
                CommonDetailsLayout program = next(menu, CommonDetailsLayout.class);
                idleFor(1000);
                idleUntil(() -> shown(program, R.id.fragment_view).getArguments().getString("data").contains("\"menuSettingId\":" + s[1]));
                ListView list = shown(program, R.id.fragment_view).getView().findViewById(R.id.lv_zonesets);
                idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
                list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
                screen = next(program, (Class<android.app.Activity>) s[2]);
                click(screen, R.id.btn_view);
            }
            idleUntil(() -> SERVER.getMessages(Integer.parseInt(sControllerId), "sent").stream().anyMatch(m -> m.startsWith((String) s[3])));
            smsFrom("+919876543210", "REPLY " + s[1]);
            idleFor(2000);
            assertEquals(s[3].toString(), "REPLY " + s[1], text(screen, R.id.tv_messgae));
        }
    }

    private static boolean dialogShowing() {
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }
}
