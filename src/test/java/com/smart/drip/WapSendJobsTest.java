/*
 * Drives the settings screens in WAP mode, where a send goes over TCP to a local controller
 * object. The tests then check both the command text the controller received and the reply that
 * the test SERVER recorded under the controller id. Each test starts the controller, sets the
 * reply it will answer with, and builds a customer bound to it. It then walks through the screens
 * with tapRow and next, and stops the controller in finally so that this happens even when an
 * assertion fails. awaitRelay counts commands in send order, so within one test the indexes passed
 * to it grow by one with each send.
 */
package com.smart.drip;

import static org.junit.Assert.*;

import android.widget.ListView;
import android.widget.Spinner;

import com.smart.drip.standin.ControllerStandIn;

import org.junit.Test;

/** The WAP send branch of the settings screens: TCP to the controller, then its reply to the server. */
public class WapSendJobsTest extends SettingsTestBase {

    /** Waits until the controller got one more command and the server recorded its reply. */
    private static String awaitRelay(ControllerStandIn controller, int commands) {
        // Both lists must grow past the count: with commands = 1, it waits for two received
        // commands and two recorded replies. The server lookup parses sControllerId as an int.
        idleUntil(() -> controller.getReceived().size() > commands
                && SERVER.getMessages(Integer.parseInt(sControllerId), "received").size() > commands);
        // Index commands is the command that was just sent, because the earlier ones sit at the
        // lower indexes.
        return controller.getReceived().get(commands);
    }

    // J59 send-only menu entry, J72 program select, J77 standalone, J78 calibration, each in WAP mode
    @Test
    public void settingsScreensSendOverTcpInWapMode() throws Exception {
        ControllerStandIn controller = new ControllerStandIn().start();
        try {
            // Every command gets "OK" back, and the calibration screen later shows this same text.
            controller.setReply("OK");
            Dashboard dashboard = newCustomerWithController(controller);
            addZone(1);
            ControllerSettings settings = openSettings(dashboard);
            tapRow(settings, "Agri Irrigation");
            Agri_Irrigation_Menu menu = next(settings, Agri_Irrigation_Menu.class);
            // The menu loads behind a progress dialog, so the submenus are opened only after it
            // closes.
            idleUntil(() -> !menu.mProgressDialog.isShowing());

            DripCommonSetting drip = openDripCommon(menu);
            tapRow(drip, "Program Select");
            FinalScreen page = next(drip, FinalScreen.class);
            Spinner programs = page.findViewById(R.id.tv_spinner);
            // Waits for all six programs to load before the send, so the command comes from the
            // filled spinner.
            idleUntil(() -> programs.getAdapter() != null && programs.getAdapter().getCount() == 6);
            click(page, R.id.img_send_type1);
            assertEquals("PS1", awaitRelay(controller, 0));
            assertEquals("Program Select SMS sent", awaitToast());

            click(menu, R.id.ll_standalone);
            Standalone standalone = next(menu, Standalone.class);
            ListView zones = standalone.findViewById(R.id.list_view);
            idleUntil(() -> zones.getAdapter() != null);
            // The toggle is set before the send, and that is why the command is "SON".
            click(standalone, R.id.img_toggle_type1);
            click(standalone, R.id.btn_send_type1);
            assertEquals("SON", awaitRelay(controller, 1));
            assertEquals("Standalone ON SMS sent", awaitToast());

            CommonCalibration calibration = openCalibration(menu);
            firstRow(calibration).findViewById(R.id.ll_view_sms).performClick();
            // Only the prefix is fixed, because the rest of the calibration command comes from the
            // row's data.
            assertTrue(awaitRelay(controller, 2).startsWith("CALV"));
            idleUntil(() -> "OK".equals(text(calibration, R.id.tv_messgae).trim()));
            assertEquals("View Common Calibration SMS sent", awaitToast());

            tapRow(settings, "Water Pump Controller");
            SubMenuSettings sub = next(settings, SubMenuSettings.class);
            tapRow(sub, "Date Time");
            // The popup is built asynchronously, so the test waits until its send button exists.
            idleUntil(() -> latestDialog().findViewById(R.id.btn_popup_send) != null);
            latestDialog().findViewById(R.id.btn_popup_send).performClick();
            assertEquals("DT", awaitRelay(controller, 3));
            assertEquals("Date Time SMS sent", awaitToast());
        } finally {
            controller.stop();
        }
    }

    // J59 in WAP mode without internet: the controller takes the command and the loading dialog closes
    @Test
    public void wapSendWithoutInternetClosesTheLoadingDialog() throws Exception {
        ControllerStandIn controller = new ControllerStandIn().start();
        try {
            controller.setReply("OK");
            ControllerSettings settings = openSettings(newCustomerWithController(controller));
            tapRow(settings, "Water Pump Controller");
            SubMenuSettings sub = next(settings, SubMenuSettings.class);
            tapRow(sub, "Date Time");
            idleUntil(() -> latestDialog().findViewById(R.id.btn_popup_send) != null);
            // Going offline after the popup is up but before the send shows that the TCP path does
            // not depend on internet.
            offline();
            latestDialog().findViewById(R.id.btn_popup_send).performClick();
            idleUntil(() -> controller.getReceived().size() > 0);
            // The loading dialog has to close even though the reply cannot reach the server.
            idleUntil(() -> !sub.mProgressDialog.isShowing());
            assertEquals("DT", controller.getReceived().get(0));
        } finally {
            controller.stop();
        }
    }

    // J59 in WAP mode without internet: the controller's reply ends the wait
    @Test
    public void commonSettingsSendOverTcpWhileOffline() throws Exception {
        ControllerStandIn controller = new ControllerStandIn().start();
        try {
            controller.setReply("OK");
            openDetails(newCustomerWithController(controller));
            CommonSettings common = org.robolectric.Robolectric.buildActivity(CommonSettings.class).setup().get();
            // Waits for the screen's initial load to finish before cutting the internet, so that
            // only the send runs offline.
            idleUntil(() -> !common.mProgressDialog.isShowing());
            offline();
            tapRow(common, "Date Time");
            idleUntil(() -> latestDialog().findViewById(R.id.btn_popup_send) != null);
            latestDialog().findViewById(R.id.btn_popup_send).performClick();
            // Uses contains rather than an index, so any position of "DT" in the received list
            // counts.
            idleUntil(() -> controller.getReceived().contains("DT"));
            idleUntil(() -> !common.mProgressDialog.isShowing());
        } finally {
            controller.stop();
        }
    }

    // J78 in WAP mode: the controller's reply to a calibration value reaches the server
    @Test
    public void calibrationSendOverTcpRecordsTheControllersReply() throws Exception {
        ControllerStandIn controller = new ControllerStandIn().start();
        try {
            controller.setReply("CAL OK");
            CommonCalibration calibration = openCalibration(openIrrigation(controller));
            android.view.View row = firstRow(calibration);
            ((android.widget.EditText) row.findViewById(R.id.et_value)).setText("1.5");
            row.findViewById(R.id.ll_send_sms).performClick();
            assertTrue(awaitRelay(controller, 0).startsWith("CAL"));
            // The first message the server recorded for this controller is the controller's reply,
            // trimmed of surrounding whitespace.
            assertEquals("CAL OK", SERVER.getMessages(Integer.parseInt(sControllerId), "received").get(0).trim());
        } finally {
            controller.stop();
        }
    }

    // J59 in WAP mode: a stored port that is not a plain number ends in a warning, not an endless wait
    @Test
    public void portThatIsNotAPlainNumberGivesAWarning() throws Exception {
        ControllerStandIn controller = new ControllerStandIn().start();
        try {
            ControllerSettings settings = openSettings(newCustomerWithController(controller));
            tapRow(settings, "Water Pump Controller");
            SubMenuSettings sub = next(settings, SubMenuSettings.class);
            // the port as a Wi-Fi setup typed with a trailing space stores it
            com.smart.drip.support.PreferenceConnector.writeString(sub, "wapPort", controller.getPort() + " ");
            tapRow(sub, "Date Time");
            idleUntil(() -> latestDialog().findViewById(R.id.btn_popup_send) != null);
            latestDialog().findViewById(R.id.btn_popup_send).performClick();
            // The awaited message serves as the assertion text, so a failure shows what the dialog
            // actually said.
            assertTrue(awaitDialogMessage(), dialogMessage().contains("NumberFormatException"));
            // The failure path also closes the progress dialog.
            assertFalse(sub.mProgressDialog.isShowing());
        } finally {
            controller.stop();
        }
    }
}
