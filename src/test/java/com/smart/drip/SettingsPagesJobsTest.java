/*
 * Opens settings pages hosted by FinalScreen and checks what each send produces. That can be a
 * toast, the last request recorded by SERVER, the SYNC flag in USER_SETTING while offline, or the
 * commands a controller object receives over TCP. Pages are reached by tapping a named row and
 * taking the next started FinalScreen, or by building FinalScreen directly with an entry's JSON as
 * the data extra. Helpers from SettingsTestBase open the menus, switch connectivity with offline
 * and online, and read local rows with localValue. viewAndAnswer runs the View step shared by the
 * SMS-mode pages and answers it with an SMS.
 */
package com.smart.drip;

import static org.junit.Assert.*;

import android.widget.Spinner;

import com.smart.drip.fragment.CCTVConfiguration;
import com.smart.drip.fragment.ViewTypeProgramSelect;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Settings pages behind FinalScreen: program selection, CCTV, Wi-Fi, and the page per template. */
public class SettingsPagesJobsTest extends SettingsTestBase {

    private static String lastRequest() {
        // Relies on SERVER keeping requests in arrival order, so the last one is the send just
        // made.
        return SERVER.getRequests().get(SERVER.getRequests().size() - 1);
    }

    private static FinalScreen openPage(android.app.Activity settings, String item) {
        tapRow(settings, item);
        FinalScreen page = next(settings, FinalScreen.class);
        // Calling shown on fl_settings puts the fragment chosen for the entry in place before the
        // page is returned.
        shown(page, R.id.fl_settings);
        return page;
    }

    // J72 pick the active program, then the program cycle, each sent by SMS
    @Test
    public void programAndProgramCycleAreSent() throws Exception {
        DripCommonSetting settings = openDripCommon(openIrrigation());
        FinalScreen page = openPage(settings, "Program Select");
        assertTrue(shown(page, R.id.fl_settings) instanceof ViewTypeProgramSelect);
        Spinner programs = page.findViewById(R.id.tv_spinner);
        // The spinner is filled after the page opens, and six entries mean the program list has
        // loaded.
        idleUntil(() -> programs.getAdapter() != null && programs.getAdapter().getCount() == 6);
        // Position 1 is Program 2, and idling lets the selection reach et_programselection.
        programs.setSelection(1);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Program 2", text(page, R.id.et_programselection));
        click(page, R.id.img_send_type1);
        assertEquals("Program Select SMS sent", awaitToast());
        // The request is also the assertion message, so a failure shows it. Menu setting 106's
        // sendData must hold program 2, and the SMS text must be PS2.
        assertTrue(lastRequest(), lastRequest().contains("{\"menuSettingId\":106,\"sendData\":\"{\\\"program\\\":\\\"2") && lastRequest().contains("\"sentSms\":\"PS2\""));

        FinalScreen cycle = openPage(settings, "Program Cycle");
        // The values 2 and 1 appear zero-padded to two digits each in the SMS, giving PC0201.
        type(cycle, R.id.et_f1, "2");
        type(cycle, R.id.et_f2, "1");
        click(cycle, R.id.btn_send_type6);
        assertEquals("Program Cycle SMS sent", awaitToast());
        assertTrue(lastRequest(), lastRequest().contains("\"sentSms\":\"PC0201"));
    }

    // J73 CCTV on with a store id: the store id is required, then it is sent; offline it is kept for Sync
    @Test
    public void cctvSettingIsSavedOnlineAndOffline() throws Exception {
        ControllerSettings settings = openSettings(newCustomerWithController());
        FinalScreen page = openPage(settings, "CCTV");
        assertTrue(shown(page, R.id.fl_settings) instanceof CCTVConfiguration);
        // Turning CCTV on and sending with no store id is refused with a toast.
        click(page, R.id.img_toggle_type7);
        click(page, R.id.btn_send);
        assertEquals("Please enter CCTV Playstore Id", awaitToast());
        type(page, R.id.et_url, "com.example.cam");
        click(page, R.id.btn_send);
        // The wait ends when the menu 330 request appears. Its sendData must carry toggleStatus 1
        // and the typed id, and the success toast text ends with a space.
        idleUntil(() -> lastRequest().contains("\"menuSettingId\":330"));
        assertTrue(lastRequest(), lastRequest().contains("toggleStatus\\\":\\\"1") && lastRequest().contains("com.example.cam"));
        assertEquals("Controller Configuration updated Successfully ", awaitToast());

        offline();
        // Offline, the second send adds no request, and the local row for menu 330 holds SYNC 1.
        int requests = SERVER.getRequests().size();
        click(page, R.id.img_toggle_type7);
        click(page, R.id.btn_send);
        assertEquals(requests, SERVER.getRequests().size());
        assertEquals("1", localValue(page, "SELECT SYNC FROM USER_SETTING WHERE USER_ID = ? AND CONTROLLER_ID = ? AND MENU_ID = 330"));
    }

    // J74 Wi-Fi/TCP/APN: an empty field warns; the WLAN IP is sent and the whole set recorded
    @Test
    public void wifiFieldIsSentAndTheSetRecorded() throws Exception {
        ControllerSettings settings = openSettings(newCustomerWithController());
        FinalScreen page = openPage(settings, "Wi-Fi Configuration");
        // Sending with an empty IP shows the smsEmpty dialog.
        click(page, R.id.iv_wln_send_ip);
        assertEquals(page.getString(R.string.smsEmpty), dialogMessage());
        type(page, R.id.et_wln_ip, "10.0.0.7");
        click(page, R.id.iv_wln_send_ip);
        assertEquals(page.getString(R.string.message_wlan_sms_sent), awaitToast());
        // Menu 331 sends W9 followed by the IP, and the same request's sendData records that IP as
        // wapIP.
        assertTrue(lastRequest(), lastRequest().contains("\"menuSettingId\":331") && lastRequest().contains("\"sentSms\":\"W9,10.0.0.7\""));
        assertTrue(lastRequest(), lastRequest().contains("wapIP\\\":\\\"10.0.0.7"));
    }

    // J62 program common settings P1, J64 FinalScreen heads a program mode "Pn - MODE"
    @Test
    public void programModePageIsHeadedWithTheProgram() throws Exception {
        Agri_Irrigation_Menu menu = openIrrigation();
        click(menu, R.id.ll_common_setting);
        ProgramCommonSetting common = next(menu, ProgramCommonSetting.class);
        android.support.v4.app.Fragment program = shown(common, R.id.com_fragment_view);
        // The first program's page is shown on open, headed Program 1.
        assertEquals("Program 1", ((android.widget.TextView) program.getView().findViewById(R.id.tv_sub_heading)).getText().toString());
        tapRow(common, "Sensor Rate");
        FinalScreen page = next(common, FinalScreen.class);
        // The heading is P plus the program number, then the item name in upper case.
        assertEquals("P1 - SENSOR RATE", text(page, R.id.tv_heading));
        assertTrue(shown(page, R.id.fl_settings) instanceof com.smart.drip.fragment.ViewType16);
    }

    // J62 program common settings P3 in WAP mode: the page's command carries program 3
    @Test
    public void programCommonPageSendsItsProgram() throws Exception {
        com.smart.drip.standin.ControllerStandIn controller = new com.smart.drip.standin.ControllerStandIn().start();
        try {
            // The controller answers each command with PSTAT3 ON, and openIrrigation is given it
            // so commands go over TCP.
            controller.setReply("PSTAT3 ON");
            Agri_Irrigation_Menu menu = openIrrigation(controller);
            click(menu, R.id.ll_common_setting);
            ProgramCommonSetting common = next(menu, ProgramCommonSetting.class);
            // com_btn_prog3 switches to program 3, so Program Status sends PSTAT3, and that must
            // be the only command received.
            click(common, R.id.com_btn_prog3);
            tapRow(common, "Program Status");
            FinalScreen page = next(common, FinalScreen.class);
            click(page, R.id.btn_view_type14);
            assertEquals("Program Status SMS sent", awaitToast());
            assertEquals(java.util.Arrays.asList("PSTAT3"), controller.getReceived());
        } finally {
            controller.stop();
        }
    }

    // J62 in SMS mode without a connection: a program entry sent from its confirm dialog (program
    // common, then time based fertilizer) is kept unsynced, and Sync sends it once online
    @Test
    public void programCommonSendOfflineIsKeptForSync() throws Exception {
        // Two extra catalogue entries, menu 96's setting 15 and menu 230's setting 24, give rows
        // that send through a confirm dialog.
        SERVER.addMenu(96, "{\"menuSettingId\":15,\"menuItem\":\"Date Time\",\"smsFormat\":\"{\\\"WPCIS003\\\":\\\"DT\\\"}\"}");
        SERVER.addMenu(230, "{\"menuSettingId\":24,\"menuItem\":\"Signal Strength\",\"smsFormat\":\"{\\\"WPCIS019\\\":\\\"SS\\\"}\"}");
        Agri_Irrigation_Menu menu = openIrrigation();
        click(menu, R.id.ll_common_setting);
        ProgramCommonSetting common = next(menu, ProgramCommonSetting.class);
        click(common, R.id.com_btn_prog6);
        tapRow(common, "Date Time");
        // Going offline only once the dialog's send button exists keeps the page's fetch online.
        // The send still toasts as sent, and the local row for setting 15 is flagged SYNC 1.
        idleUntil(() -> latestDialog().findViewById(R.id.btn_popup_send) != null);
        offline();
        latestDialog().findViewById(R.id.btn_popup_send).performClick();
        assertEquals("Date Time SMS sent", awaitToast());
        assertEquals("1", localValue(common, "SELECT SYNC FROM USER_SETTING WHERE USER_ID = ? AND CONTROLLER_ID = ? AND MENU_ID = 15"));
        online();
        // Creating the Sync service once online must post the kept entry to menu 96's settings
        // path with setting 15.
        Robolectric.buildService(com.smart.drip.sync.Sync.class).create();
        idleUntil(() -> SERVER.getRequests().toString().contains("/controller/" + sControllerId + "/menu/96/settings {\"menuSettingId\":15"));

        click(menu, R.id.ll_time_based_fertilizer);
        CommonTimeFer fertilizer = next(menu, CommonTimeFer.class);
        shown(fertilizer, R.id.com_fragment_view); // program 1's page comes with its reply
        tapRow(fertilizer, "Signal Strength");
        // The same offline sequence is repeated on the fertilizer page for setting 24 under menu
        // 230.
        idleUntil(() -> latestDialog().findViewById(R.id.btn_popup_send) != null);
        offline();
        latestDialog().findViewById(R.id.btn_popup_send).performClick();
        assertEquals("Signal Strength SMS sent", awaitToast());
        assertEquals("1", localValue(fertilizer, "SELECT SYNC FROM USER_SETTING WHERE USER_ID = ? AND CONTROLLER_ID = ? AND MENU_ID = 24"));
        online();
        Robolectric.buildService(com.smart.drip.sync.Sync.class).create();
        idleUntil(() -> SERVER.getRequests().toString().contains("/controller/" + sControllerId + "/menu/230/settings {\"menuSettingId\":24"));
    }

    // J71, J76 in SMS mode: View passes each page's view command to the server, and the controller's SMS reply shows
    @Test
    public void viewInSmsModeSendsTheCommandAndShowsTheReply() throws Exception {
        Agri_Irrigation_Menu menu = openIrrigation();
        Object[][] pages = { // catalogue parent menu, menu setting id, View button, view command
                {5, 134, R.id.btn_view_type34, "VHUM"},
                {5, 145, R.id.btn_view_type39, "VSL"},
                {3, 116, R.id.btn_submit_type4, "LST"},
                {6, 149, R.id.btn_view_type7, "VFLOW"},
                {6, 151, R.id.btn_view_type8, "VSLIM"},
                {1, 9, R.id.btn_view, "VREG"},
                {60, 103, R.id.btn_view_type6, "PHV"},
                {60, 104, R.id.btn_view_type6, "PCV"},
        };
        for (Object[] p : pages) {
            // the entry as getFinalSettings fetches it, opened as the menus open it
            String item = api("GET", "user/" + sUserId + "/subuser/0/controller/" + sControllerId + "/menu/" + p[0] + "/settings/" + p[1], null)
                    .getJSONArray("data").getJSONObject(0).toString();
            FinalScreen page = Robolectric.buildActivity(FinalScreen.class, new android.content.Intent(menu, FinalScreen.class)
                    .putExtra("pro_id", "1").putExtra("data", item)).setup().get();
            shown(page, R.id.fl_settings);
            // viewAndAnswer then taps the View button that this page type uses.
            viewAndAnswer(page, (int) p[2], (String) p[3]);
        }
        click(menu, R.id.ll_adjust_percentage);
        AdjustPercentage adjust = next(menu, AdjustPercentage.class);
        // AdjustPercentage fetches menu 66 setting 183 itself. View is tapped only once that
        // request is seen and the latest dialog is no longer showing.
        idleFor(300);
        idleUntil(() -> SERVER.getRequests().toString().contains("/menu/66/settings/183 ") && !latestDialog().isShowing());
        viewAndAnswer(adjust, R.id.btn_view_type13, "PAV1");
    }

    /** Taps View, waits for the server to pass the command on, and answers with the controller's SMS. */
    private static void viewAndAnswer(android.app.Activity page, int view, String command) throws Exception {
        // before records the request count, so only requests made by this tap are searched.
        int before = SERVER.getRequests().size();
        click(page, view);
        idleUntil(() -> SERVER.getRequests().subList(before, SERVER.getRequests().size()).toString().contains("\"sentSms\":\"" + command + "\""));
        // The reply is the command plus " 42" from a fixed controller number, and after 2000 ms
        // the message view must show it whole. The command doubles as the failure message.
        smsFrom("+919876543210", command + " 42");
        idleFor(2000);
        assertEquals(command, command + " 42", text(page, R.id.tv_messgae));
    }
}
