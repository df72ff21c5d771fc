package com.smart.drip;

import static org.junit.Assert.*;

import android.widget.EditText;

import com.smart.drip.fragment.ViewTypeLatLong;
import com.smart.drip.standin.ControllerStandIn;

import org.junit.Test;

/** Settings menu, its pages and sends from them. */
public class ControllerSettingsJobsTest extends SettingsTestBase {

    /** Opens the "Position" page from the menu and sends 12.5 / 7.25. */
    private static FinalScreen sendPosition(ControllerSettings settings) {
        tapRow(settings, "Position");
        FinalScreen page = next(settings, FinalScreen.class);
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
        assertEquals("POSITION", text(page, R.id.tv_heading));
        assertEquals("Position SMS sent", awaitToast());
        String sent = SERVER.getRequests().get(SERVER.getRequests().size() - 1);
        assertTrue(sent, sent.startsWith("POST /api/v1/user/" + sUserId + "/subuser/0/controller/" + sControllerId + "/menu/0/settings"));
        assertTrue(sent, sent.contains("LL,12.50,07.25,"));
    }

    // J75 in WAP mode (issue 6): the command goes over TCP to the controller, its reply to the server
    @Test
    public void latitudeInWapModeGoesToTheControllerOverTcp() throws Exception {
        ControllerStandIn controller = new ControllerStandIn().start();
        try {
            controller.setReply("LL OK");
            sendPosition(openSettings(newCustomerWithController(controller)));
            assertEquals("Position SMS sent", awaitToast());
            assertEquals(java.util.Arrays.asList("LL,12.50,07.25,"), controller.getReceived());
            assertEquals(java.util.Arrays.asList("LL OK"), SERVER.getMessages(Integer.parseInt(sControllerId), "received"));
        } finally {
            controller.stop();
        }
    }

    // J58 offline: the menu and its page come from the local copy; J75 offline: saved unsynced for Sync
    @Test
    public void offlineMenuComesFromTheLocalCopyAndTheSettingWaitsForSync() throws Exception {
        Dashboard dashboard = newCustomerWithController();
        localMenu(dashboard, 903, 0, "Position", 58, "{\"LL01\":\"LL\"}");
        openSettings(dashboard);
        offline();
        int requests = SERVER.getRequests().size();
        FinalScreen page = sendPosition(org.robolectric.Robolectric.buildActivity(ControllerSettings.class).setup().get());
        assertEquals("Position SMS sent", awaitToast());
        assertEquals(requests, SERVER.getRequests().size());
        assertEquals("1", localValue(page, "SELECT SYNC FROM USER_SETTING WHERE USER_ID = ? AND CONTROLLER_ID = ? AND MENU_ID = 903"));
    }

    // J75 in WAP mode with the controller unreachable: a warning, and nothing is recorded on the server
    @Test
    public void unreachableControllerInWapModeWarns() throws Exception {
        ControllerStandIn controller = new ControllerStandIn().start();
        Dashboard dashboard = newCustomerWithController(controller);
        controller.stop();
        sendPosition(openSettings(dashboard));
        assertTrue(awaitDialogMessage().contains("Connect"));
        assertFalse(SERVER.getRequests().toString().contains("\"menuSettingId\":903"));
    }
}
