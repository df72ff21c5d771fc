/*
 * Drives the controller settings screens end to end: a test opens ControllerSettings, taps a menu
 * row and checks the FinalScreen page it opens, what that page sends and where the command ends
 * up. sendPosition is the shared path for the Location page, so three tests reuse its typed values
 * 12.5 and 7.25. Results are read from the requests SERVER recorded and from toasts or dialogs.
 * The WAP-mode tests pass a ControllerStandIn to newCustomerWithController, so the command reaches
 * it over TCP.
 */
package com.smart.drip;

import static org.junit.Assert.*;

import android.widget.EditText;

import com.smart.drip.fragment.ViewTypeLatLong;
import com.smart.drip.standin.ControllerStandIn;

import org.junit.Test;

/** Settings menu, its pages and sends from them. */
public class ControllerSettingsJobsTest extends SettingsTestBase {

    /** Opens the "Location" page from the menu and sends 12.5 / 7.25. */
    private static FinalScreen sendPosition(ControllerSettings settings) {
        // The row is picked by its label, so the test follows the menu text rather than a position
        // in the list.
        tapRow(settings, "Location");
        FinalScreen page = next(settings, FinalScreen.class);
        // Confirms the page hosts the latitude/longitude fragment before typing, so a wrong page
        // fails here rather than at a missing field.
        assertTrue(shown(page, R.id.fl_settings) instanceof ViewTypeLatLong);
        type(page, R.id.et_lattitude, "12.5");
        type(page, R.id.et_longitude, "7.25");
        click(page, R.id.send_schedule_type3);
        return page;
    }

    // J58 browse the menu, J64 a leaf opens FinalScreen with its page, J75 latitude/longitude by SMS
    @Test
    public void leafOfTheMenuOpensItsPageAndSendsBySms() throws Exception {
        FinalScreen page = sendPosition(openSettings(newCustomerWithController()));
        assertEquals("LOCATION", text(page, R.id.tv_heading));
        assertEquals("Location SMS sent", awaitToast());
        // Takes the last recorded request, so this relies on the send being the most recent call
        // SERVER saw.
        String sent = SERVER.getRequests().get(SERVER.getRequests().size() - 1);
        assertTrue(sent, sent.startsWith("POST /api/v1/user/" + sUserId + "/subuser/0/controller/" + sControllerId + "/menu/0/settings"));
        // The typed 12.5 and 7.25 arrive as 12.50 and 07.25: two decimals each, and the longitude
        // padded to two integer digits.
        assertTrue(sent, sent.contains("LL,12.50,07.25,"));
    }

    // J75 in WAP mode: the command goes over TCP to the controller, its reply to the server
    @Test
    public void latitudeInWapModeGoesToTheControllerOverTcp() throws Exception {
        ControllerStandIn controller = new ControllerStandIn().start();
        try {
            controller.setReply("LL OK");
            sendPosition(openSettings(newCustomerWithController(controller)));
            assertEquals("Location SMS sent", awaitToast());
            // In WAP mode the controller receives exactly the command text that the SMS test found
            // inside the server request.
            assertEquals(java.util.Arrays.asList("LL,12.50,07.25,"), controller.getReceived());
            // The controller's reply is stored on the server under this controller's id as a
            // received message.
            assertEquals(java.util.Arrays.asList("LL OK"), SERVER.getMessages(Integer.parseInt(sControllerId), "received"));
        } finally {
            // Kept in finally so that a failed assertion still shuts the controller down before
            // later tests run.
            controller.stop();
        }
    }

    // J58, J59, J67 offline from the start: the menu, a sub-menu and its page come from the
    // catalogue the app ships; the value is kept unsynced, and Sync sends it once online
    @Test
    public void offlineMenuComesFromTheShippedCatalogueAndSyncSendsTheSetting() throws Exception {
        ControllerDetails details = openDetails(newCustomerWithController());
        // Details are opened while online and only then is the network cut, so the settings menu
        // itself must load without the server.
        offline();
        ControllerSettings settings = openSettings(details);
        tapRow(settings, "Water Pump Controller");
        SubMenuSettings sub = next(settings, SubMenuSettings.class);
        tapRow(sub, "Restart Delay");
        FinalScreen page = next(sub, FinalScreen.class);
        type(page, R.id.mins_type20, "02");
        click(page, R.id.send_time_type20);
        assertEquals("Restart Delay SMS sent", awaitToast());
        String synced = "SELECT SYNC FROM USER_SETTING WHERE USER_ID = ? AND CONTROLLER_ID = ? AND MENU_ID = 17";
        String sent = "/controller/" + sControllerId + "/menu/1/settings {\"menuSettingId\":17";
        // SYNC reads 1 after an offline send, marking the value as not yet uploaded.
        assertEquals("1", localValue(page, synced));
        // Offline, the send must not have reached the server yet.
        assertFalse(SERVER.getRequests().toString().contains(sent));
        online();
        // Creating the Sync service by hand is what starts the upload; nothing else in this test
        // triggers it.
        org.robolectric.Robolectric.buildService(com.smart.drip.sync.Sync.class).create();
        // Both conditions are polled, because the upload and the reset of SYNC to 0 happen
        // asynchronously.
        idleUntil(() -> SERVER.getRequests().toString().contains(sent));
        idleUntil(() -> "0".equals(localValue(page, synced)));
    }

    // J75 in WAP mode with the controller unreachable: a warning, and nothing is recorded on the server
    @Test
    public void unreachableControllerInWapModeWarns() throws Exception {
        ControllerStandIn controller = new ControllerStandIn().start();
        Dashboard dashboard = newCustomerWithController(controller);
        // Stopped only after the customer is set up, so the app has the controller on record but
        // cannot reach it.
        controller.stop();
        sendPosition(openSettings(dashboard));
        assertTrue(awaitDialogMessage().contains("Connect"));
        // After the failed TCP send, no settings record for this controller may appear among the
        // server requests.
        assertFalse(SERVER.getRequests().toString().contains("/controller/" + sControllerId + "/menu/0/settings {\"menuSettingId\":333"));
    }
}
