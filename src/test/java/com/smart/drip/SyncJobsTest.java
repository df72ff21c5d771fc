/*
 * Seeds unsynced rows with DataBaseHelper writers, runs the Sync service through sync, and checks
 * only the server requests recorded during that run. Each test first calls customerWithController,
 * which fills the dashboard, user and ctrl fields that every path is built from. A list reader
 * returns a JSON object whose code is 200 while its rows are still pending and something else once
 * they are uploaded.
 */
package com.smart.drip;

import static org.junit.Assert.*;

import com.smart.drip.database.DataBaseHelper;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * J101: Sync uploads each kind of row kept offline and marks it synced. Rows are made unsynced
 * through DataBaseHelper's writers, as the screens' offline paths call them; each run has one kind
 * pending (service requests are covered in ServiceRequestJobsTest through the screens themselves).
 */
public class SyncJobsTest extends AppTestBase {

    /**
     * Filled by customerWithController before a test body uses them.
     */
    private Dashboard dashboard;
    private String user, ctrl;

    /** A customer signed in with a controller from a dealer; the controller list is stored locally. */
    private void customerWithController() throws Exception {
        String mobile = newMobile();
        user = register(mobile, "secret1", 1);
        // A newly registered dealer account, user type 2, sells the controller to the customer.
        ctrl = ChatCallJobsTest.controllerSoldBy(register(newMobile(), "secret1", 2), user);
        // Signing in last lets the dashboard fetch the controller list and store it locally.
        dashboard = signIn(mobile, "secret1");
    }

    /** Starts Sync, waits until the list is uploaded, and returns the requests it sent. */
    private static List<String> sync(Callable<String> list) throws Exception {
        // SERVER keeps every request of the test, so counting first lets the slice returned below
        // hold only this run's requests.
        int before = SERVER.getRequests().size();
        // runSync waits on the reader it is given, so passing the kind under test makes the wait
        // end once that kind is uploaded.
        ServiceRequestJobsTest.runSync(list);
        List<String> all = SERVER.getRequests();
        return all.subList(before, all.size());
    }

    private static boolean sent(List<String> requests, String method, String path, String body) {
        // Each request string starts with its method, so the trailing space keeps POST and PUT
        // apart; the path and body are plain substring checks.
        return requests.stream().anyMatch(r -> r.startsWith(method + " ") && r.contains(path) && r.contains(body));
    }

    // J101: settings, fault SMS, notification settings, program names
    @Test
    public void settingsFaultsNotificationsAndProgramNamesAreUploaded() throws Exception {
        customerWithController();
        String usc = "user/" + user + "/subuser/0/controller/" + ctrl;

        // Stores a setting for menu 10 whose JSON holds level 45, and the upload must carry that
        // value.
        DataBaseHelper.updateSetting(dashboard, user, ctrl, "10", "11", "{\"level\":\"45\"}", "", "{}", 1);
        List<String> sent = sync(() -> DataBaseHelper.getAllSetting(dashboard));
        assertTrue(sent.toString(), sent(sent, "POST", usc + "/menu/10/settings", "45"));

        DataBaseHelper.addFaultSMS(dashboard, ctrl, user, "012", "Dry run", "1", 1, "01/02/2025", "10:00", "012 DRY RUN");
        sent = sync(() -> DataBaseHelper.syncAllFaultSms(dashboard));
        assertTrue(sent.toString(), sent(sent, "POST", "user/" + user + "/subuser/0/controller/messages", "012 DRY RUN"));
        // Reading the controller's messages back confirms the server stored the fault SMS, not
        // just received it.
        assertTrue(api("GET", usc + "/messages", null).toString().contains("012 DRY RUN"));

        DataBaseHelper.updateNotification(dashboard, user, ctrl, "5", "005", "Low voltage", "0", 1);
        sent = sync(() -> DataBaseHelper.getNotificationSync(dashboard));
        // The notification upload sends msgCode as the number 5, though it was written as the
        // string "5".
        assertTrue(sent.toString(), sent(sent, "PUT", usc + "/message", "\"msgCode\":5"));

        // Takes the id of the third program on the server, so the local name targets a real
        // program.
        int program = api("GET", "user/" + user + "/controller/" + ctrl + "/programs", null).getJSONArray("data").getJSONObject(2).getInt("programId");
        DataBaseHelper.verifyInsertProgramName(dashboard, "North field", user, ctrl, program, 1);
        sent = sync(() -> DataBaseHelper.syncAllProgram(dashboard));
        assertTrue(sent.toString(), sent(sent, "PUT", "user/" + user + "/subuser/0/program", "North field"));
        // The renamed program must be that same third entry when read back.
        assertEquals("North field", api("GET", "user/" + user + "/controller/" + ctrl + "/programs", null)
                .getJSONArray("data").getJSONObject(2).getString("programName"));
    }

    // J101: settings, a fault SMS and notification settings pending together go up in one run
    @Test
    public void severalKindsPendingTogetherAreAllUploaded() throws Exception {
        customerWithController();
        String usc = "user/" + user + "/subuser/0/controller/" + ctrl;
        DataBaseHelper.updateSetting(dashboard, user, ctrl, "10", "11", "{\"level\":\"45\"}", "", "{}", 1);
        DataBaseHelper.addFaultSMS(dashboard, ctrl, user, "012", "Dry run", "1", 1, "01/02/2025", "10:00", "012 DRY RUN");
        DataBaseHelper.updateNotification(dashboard, user, ctrl, "5", "005", "Low voltage", "0", 1);
        // The lists go one after another; the notification list is the last of these three.
        List<String> sent = sync(() -> DataBaseHelper.getNotificationSync(dashboard));
        assertTrue(sent.toString(), sent(sent, "POST", usc + "/menu/10/settings", "45"));
        assertTrue(sent.toString(), sent(sent, "POST", "user/" + user + "/subuser/0/controller/messages", "012 DRY RUN"));
        assertTrue(sent.toString(), sent(sent, "PUT", usc + "/message", "\"msgCode\":5"));
        // After the run, the settings and fault readers no longer report code 200, so those rows
        // are no longer pending.
        assertNotEquals(200, new JSONObject(DataBaseHelper.getAllSetting(dashboard)).getInt("code"));
        assertNotEquals(200, new JSONObject(DataBaseHelper.syncAllFaultSms(dashboard)).getInt("code"));
    }

    // J101: hiding a menu, then showing it again
    @Test
    public void hiddenMenusAreUploaded() throws Exception {
        customerWithController();
        String usc = "user/" + user + "/subuser/0/controller/" + ctrl;
        // Hides entry 21 under menu 20 and records POST as the method Sync must use.
        DataBaseHelper.addHiddenMenu(dashboard, user, ctrl, 20, 21, 1, "POST");
        List<String> sent = sync(() -> DataBaseHelper.getAllHiddenSetting(dashboard));
        assertTrue(sent.toString(), sent(sent, "POST", usc + "/menu/20/hidemenu", "21"));

        // The row id of that hide is needed so the update changes the same row instead of adding
        // another.
        int row = DataBaseHelper.isHiddenMenuAvailable(dashboard, user, ctrl, 20, 21);
        // Recording PUT as the method makes the next run send an unhide on the same path.
        DataBaseHelper.updateHiddenMenu(dashboard, user, ctrl, 20, 21, row, 1, 0, "PUT");
        sent = sync(() -> DataBaseHelper.getAllHiddenSetting(dashboard));
        assertTrue(sent.toString(), sent(sent, "PUT", usc + "/menu/20/hidemenu", "21"));
    }

    // J101: the motor switched offline, then the operation mode changed offline
    @Test
    public void motorAndModeAreUploaded() throws Exception {
        customerWithController();
        String usc = "user/" + user + "/subuser/0/controller/" + ctrl;
        idleUntil(() -> DataBaseHelper.isControllerAvailable(dashboard, ctrl) != 0); // stored by the device list
        // Motor on, value 1, is expected to go up as MTRON on the manualstatus path.
        DataBaseHelper.updateControllerOnOff(dashboard, user, ctrl, "1", "MOTOR_ON_OFF", false);
        List<String> sent = sync(() -> DataBaseHelper.syncAllFControllerStatus(dashboard));
        assertTrue(sent.toString(), sent(sent, "PUT", usc + "/manualstatus", "MTRON"));

        // The mode row is also a pending CONTROLLER row for the motor list, so this run sends the
        // motor state again first, then the mode.
        DataBaseHelper.updateControllerWps(dashboard, user, ctrl, "2", "OPERATION_MODE", false);
        // The returned slice is ignored because this run also resends the motor; the wait below
        // searches all requests for the mode change.
        sync(() -> DataBaseHelper.syncAllFControllerOperationMode(dashboard));
        // Operation mode 2 is expected to go up as WPSON on the mode path.
        idleUntil(() -> sent(SERVER.getRequests(), "PUT", usc + "/mode", "WPSON"));
    }

    // J101: offline nothing is sent and the rows stay pending
    @Test
    public void offlineSyncSendsNothing() throws Exception {
        customerWithController();
        DataBaseHelper.updateSetting(dashboard, user, ctrl, "10", "11", "{}", "", "{}", 1);
        offline();
        int before = SERVER.getRequests().size();
        // The service is started directly with start id 1 instead of through sync, which would
        // wait for an upload that never happens offline.
        org.robolectric.Robolectric.buildService(com.smart.drip.sync.Sync.class).create().startCommand(0, 1);
        // Idling, sleeping 300 ms and idling again gives background work time to send anything
        // before the check.
        idleUntil(() -> true);
        Thread.sleep(300);
        idleUntil(() -> true);
        assertTrue(SERVER.getRequests().subList(before, SERVER.getRequests().size()).stream().noneMatch(r -> r.contains("/settings")));
        // Code 200 from the reader shows the setting is still pending.
        assertEquals(200, new JSONObject(DataBaseHelper.getAllSetting(dashboard)).getInt("code"));
    }
}
