/*
 * Checks the program and zone screens of a customer's controller. Programs are read from the
 * Programs tab of ViewControllerCustomer; zones are created in AddZone and changed or reset in
 * EditZone; common ID groups are handled in CommonIdSetting and program names in ProgramNameEdit.
 * Nodes and mappings are set up through server helpers first. Each UI step is then checked against
 * the list text, dialog or toast, and against the exact messages SERVER records as sent to the
 * controller. Several tests open the Nodes tab or load a screen online before going offline,
 * because the offline assertions read the local copy those loads stored.
 */
package com.smart.drip;

import static org.junit.Assert.*;

import android.widget.ExpandableListView;

import com.smart.drip.support.PreferenceConnector;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J51 programs and zones, J52 add a zone, J53 edit, J54 reset, J55 zone status, J56 common ID settings, J57 program names. */
public class ProgramJobsTest extends JobsTestBase {

    /**
     * Opens the Programs tab and waits for its list to get an adapter. The lookup goes through
     * fl_view_controller_programs so that the programs list is returned, not some other
     * exp_listview in the activity.
     */
    static ExpandableListView programsTab(ViewControllerCustomer v) {
        click(v, R.id.btn_programs);
        ExpandableListView elv = v.findViewById(R.id.fl_view_controller_programs).findViewById(R.id.exp_listview);
        idleUntil(() -> elv.getExpandableListAdapter() != null);
        return elv;
    }

    /**
     * Applies the same wait to any screen whose list has the id exp_listview, and returns that
     * list so callers can find rows by group.
     */
    static ExpandableListView loaded(android.app.Activity a) {
        ExpandableListView elv = a.findViewById(R.id.exp_listview);
        idleUntil(() -> elv.getExpandableListAdapter() != null);
        return elv;
    }

    // J51, J52, J53, J55, J54
    @Test
    public void zoneIsAddedEditedAskedAndReset() throws Exception {
        String[] owner = customerWithController("Greenhouse");
        String user = owner[0], controller = owner[1];
        // SERVER keys its message log by the numeric controller id, hence the parse.
        int c = Integer.parseInt(controller);
        // Two valves are added and mapped on the server before the controller screen opens, so
        // both appear in AddZone.
        mapByServer(user, controller, addNode(user, "Valves", "V1"));
        mapByServer(user, controller, addNode(user, "Valves", "V2"));
        ViewControllerCustomer v = openController(user, controller);
        click(v, R.id.btn_nodes); // keeps a local copy of the mapped valves
        ExpandableListView programs = programsTab(v);
        // A program with no zones shows a placeholder in child 0, and that row carries the Cancel
        // and Add zone buttons.
        assertEquals("Program 1: No zones in this program Cancel Add zone|", group(programs, "Program 1"));

        clickIn(shownChild(programs, 0, 0), R.id.btn_add_zone);
        AddZone add = next(v, AddZone.class);
        ExpandableListView nodes = loaded(add);
        // The first zone of a program is numbered ZONE1.
        assertEquals("ZONE1", text(add, R.id.tv_zone_id));
        // The first valve is ticked with its checkbox and the second is clicked through its own
        // add button. The message checked below is the exact text for this selection.
        clickIn(shownChild(nodes, groupAt(nodes, "Valves"), 0), R.id.checkbox);
        clickIn(shownChild(nodes, groupAt(nodes, "Valves"), 1), R.id.btn_add_zone);
        click(add, R.id.btn_add_zone_submit);
        assertEquals("ZONE1" + add.getString(R.string.success_created), awaitDialogMessage());
        // The controller must have been sent exactly this text.
        assertTrue(SERVER.getMessages(c, "sent").contains("IDZONESELP11,001,000,000,000"));
        ok();
        returnResult(v, add);
        assertShows("Program 1: ZONE1 Cancel Add zone|", () -> group(programs, "Program 1"));

        // Tapping the zone name opens EditZone for that zone.
        clickIn(shownChild(programs, 0, 0), R.id.tv_zone_name);
        EditZone edit = next(v, EditZone.class);
        ExpandableListView zone = loaded(edit);
        // After iv_edit, the second valve's checkbox and add button are clicked, so the update
        // message differs from the one sent at creation.
        click(edit, R.id.iv_edit);
        clickIn(shownChild(zone, groupAt(zone, "Valves"), 1), R.id.checkbox);
        clickIn(shownChild(zone, groupAt(zone, "Valves"), 1), R.id.btn_add_zone);
        click(edit, R.id.btn_add_zone_submit);
        // The update needs confirmation before the result dialog appears.
        confirm(edit);
        assertEquals("ZONE1" + edit.getString(R.string.update_successful), awaitDialogMessage());
        assertTrue(SERVER.getMessages(c, "sent").contains("IDZONESELP11,001,002,000,000"));
        ok();
        returnResult(v, edit);

        // The zone is reopened in a fresh EditZone so that it can be viewed and then reset.
        clickIn(shownChild(programs, 0, 0), R.id.tv_zone_name);
        EditZone again = next(v, EditZone.class);
        loaded(again);
        click(again, R.id.iv_view);
        // the screen keeps the zone number without its "ZONE" prefix once the details are loaded
        assertEquals("View 1 details SMS sent ", ShadowToast.getTextOfLatestToast());
        // The view request goes out after the toast, so the test waits for it.
        idleUntil(() -> SERVER.getMessages(c, "sent").contains("VIDZONESELP11,VIDZLMSETP11"));
        click(again, R.id.btn_reset_zone_cancel);
        confirm(again);
        assertEquals("ZONE1" + again.getString(R.string.reset_successful), awaitDialogMessage());
        // The reset message must reach the controller, after which the program's row goes back to
        // its placeholder.
        assertTrue(SERVER.getMessages(c, "sent").contains("IDZONESELP11,000,000,000,000"));
        ok();
        returnResult(v, again);
        assertShows("Program 1: No zones in this program Cancel Add zone|", () -> group(programs, "Program 1"));
        offline(); // the local copy no longer holds the zone either
        // A controller screen opened offline reads the local copy, and that copy must no longer
        // hold the zone.
        assertEquals("Program 1: No zones in this program Cancel Add zone|", group(programsTab(openController(user, controller)), "Program 1"));
    }

    // J52: once the zone is created no loading dialog is left over the screen
    @Test
    public void addedZoneLeavesNoLoadingDialog() throws Exception {
        String[] owner = customerWithController("Orchard");
        mapByServer(owner[0], owner[1], addNode(owner[0], "Valves", "V1"));
        ViewControllerCustomer v = openController(owner[0], owner[1]);
        ExpandableListView programs = programsTab(v);
        clickIn(shownChild(programs, 0, 0), R.id.btn_add_zone);
        AddZone add = next(v, AddZone.class);
        ExpandableListView nodes = loaded(add);
        clickIn(shownChild(nodes, groupAt(nodes, "Valves"), 0), R.id.checkbox);
        clickIn(shownChild(nodes, groupAt(nodes, "Valves"), 0), R.id.btn_add_zone);
        click(add, R.id.btn_add_zone_submit);
        assertEquals("ZONE1" + add.getString(R.string.success_created), awaitDialogMessage());
        // The creation step must have dismissed its loading dialog before the result is shown.
        assertFalse(loading());
    }

    // J54 in WAP mode, the internet lost while the controller answers: the loading dialog gives way to a warning
    @Test
    public void zoneResetOverWapWithoutInternetEndsWithAWarning() throws Exception {
        // The tcp controller is started before the WAP setup and stopped in finally, so a failed
        // assertion does not leave it running.
        com.smart.drip.standin.ControllerStandIn tcp = new com.smart.drip.standin.ControllerStandIn().start();
        try {
            String[] owner = customerWithController("Canal");
            String uc = "user/" + owner[0] + "/controller/" + owner[1];
            // A device with a code built from newMobile is added straight to SERVER; its productId
            // links it to the node created next.
            int productId = SERVER.addDevice("N" + newMobile(), "node", "Valves", "V1", "2020-01-01", 0);
            // The node, its mapping and a zone ZONE1 holding it are all made through the API, so
            // no UI steps come before the reset.
            String nodeId = api("POST", "node", new org.json.JSONObject().put("userId", owner[0]).put("productId", productId)
                    .put("deviceName", "Sluice").toString()).getJSONObject("data").getString("nodeId");
            api("POST", uc + "/node", "{\"nodeList\":[{\"nodeId\":\"" + nodeId + "\"}]}");
            api("POST", uc + "/program/1/zone", "{\"zoneNumber\":\"ZONE1\",\"valves\":[{\"nodeId\":\"" + nodeId + "\"}]}");
            // From here the controller is reached through tcp, which records each message it
            // receives.
            wapMode(owner[0], owner[1], tcp);
            ViewControllerCustomer v = openController(owner[0], owner[1]);
            clickIn(shownChild(programsTab(v), 0, 0), R.id.tv_zone_name);
            EditZone edit = next(v, EditZone.class);
            loaded(edit);
            click(edit, R.id.btn_reset_zone_cancel);
            confirm(edit);
            offline(); // while the controller answers
            assertEquals(edit.getString(R.string.networkConnectionError), awaitDialogMessage());
            // Both reset messages must have reached tcp, in this order, even though the internet
            // was lost while the controller answered.
            assertEquals("[IDZONESELP11,000,000,000,000, IDZLMSETP11,000,000,000,000]", tcp.getReceived().toString());
            // The loading dialog must be gone once the warning is shown.
            assertFalse(loading());
        } finally {
            tcp.stop();
        }
    }

    // J56: send the order, ask the status, reset; J43 entered from this screen
    @Test
    public void commonIdSettingsAreSentViewedAndReset() throws Exception {
        String[] owner = customerWithController("Poly house");
        String user = owner[0], controller = owner[1];
        int c = Integer.parseInt(controller);
        // A light node and a fan node are mapped so that the shared lights-and-fans group has two
        // rows.
        mapByServer(user, controller, addNode(user, "Lights", "Lamp"));
        mapByServer(user, controller, addNode(user, "Fans", "Fan"));
        ViewControllerCustomer v = openController(user, controller);
        ExpandableListView programs = programsTab(v);
        int common = groupAt(programs, "COMMON ID SETTINGS");
        // Clicks the COMMON ID SETTINGS group by its flat list position, packed from its group
        // index; this opens CommonIdSetting.
        programs.performItemClick(null, programs.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(common)), 0);
        CommonIdSetting ids = next(v, CommonIdSetting.class);
        ExpandableListView groups = loaded(ids);
        String lightsAndFans = ids.getString(R.string.light_fans);
        // The group lists each node with its number, and its last row also holds the View, Reset
        // and Send buttons.
        assertEquals(lightsAndFans + ": Lamp 001| Fan 002 View Reset Send|", group(groups, lightsAndFans));

        // With two nodes the buttons sit on child 1; a third node would move them to child 2.
        int g = groupAt(groups, lightsAndFans);
        clickIn(shownChild(groups, g, 1), R.id.btn_send);
        // Sending finishes asynchronously, so the test waits for the update toast before it checks
        // SERVER.
        idleUntil(() -> (lightsAndFans + " " + ids.getString(R.string.common_id_settings_update)).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(SERVER.getMessages(c, "sent").contains("IDSET0016,001,000,002,000"));

        clickIn(shownChild(groups, g, 1), R.id.btn_view);
        assertEquals("View " + lightsAndFans + " SMS sent", ShadowToast.getTextOfLatestToast());
        // The status request follows the toast, hence the wait.
        idleUntil(() -> SERVER.getMessages(c, "sent").contains("IDSET0017"));

        clickIn(shownChild(groups, g, 1), R.id.btn_reset_id);
        idleUntil(() -> (lightsAndFans + " " + ids.getString(R.string.common_id_settings_reset)).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(SERVER.getMessages(c, "sent").contains("IDSET0016,000,000,000,000"));

        // J43 from this screen: its add icon opens AddNode
        click(ids, R.id.iv_new_nodes_add);
        // Only the start of AddNode is checked here.
        next(ids, AddNode.class);
    }

    // J56 offline: the list stored online is still there after more than one offline load
    @Test
    public void commonIdListSurvivesOfflineLoads() throws Exception {
        String[] owner = customerWithController("Shade net");
        mapByServer(owner[0], owner[1], addNode(owner[0], "Lights", "Lamp"));
        ViewControllerCustomer v = openController(owner[0], owner[1]);
        click(v, R.id.btn_nodes); // keeps a local copy of the mapped nodes
        ExpandableListView programs = programsTab(v);
        programs.performItemClick(null, programs.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(groupAt(programs, "COMMON ID SETTINGS"))), 0);
        loaded(next(v, CommonIdSetting.class));
        offline();
        // A first offline load runs and is discarded. The second instance then shows that loading
        // offline did not wipe the stored list.
        loaded(org.robolectric.Robolectric.buildActivity(CommonIdSetting.class).setup().get());
        CommonIdSetting again = org.robolectric.Robolectric.buildActivity(CommonIdSetting.class).setup().get();
        assertContains("Lamp 001", tree(loaded(again)));
    }

    // J57 online, then J57 offline (kept locally, unsynced) and J51 offline: the programs from the local copy
    @Test
    public void programIsRenamedOnlineAndOffline() throws Exception {
        String[] owner = customerWithController("Terrace");
        String user = owner[0], controller = owner[1];
        mapByServer(user, controller, addNode(user, "Valves", "Drip"));
        ViewControllerCustomer v = openController(user, controller);
        click(v, R.id.btn_nodes);
        programsTab(v);
        // ProgramNameEdit is built directly, after the Nodes and Programs tabs have loaded online.
        ProgramNameEdit names = org.robolectric.Robolectric.buildActivity(ProgramNameEdit.class).setup().get();
        android.widget.ListView list = names.findViewById(R.id.lv_programs);
        idleUntil(() -> list.getAdapter() != null);
        // Rows are joined as "text \n", and programs without a name read "Program" followed by
        // their number.
        assertStarts("Program 1 \nProgram 2 \n", rows(list));
        rename(list, 0, "Tomato");
        // Once named, a row shows the program number in brackets before the name.
        assertShows("(P1) Tomato", () -> rows(list).split(" \n")[0]);
        assertContains("(P1) Tomato", api("GET", "user/" + user + "/controller/" + controller + "/programs", null).toString());

        // Counts the server requests so far. If the count is unchanged after the offline rename,
        // that rename sent nothing.
        int sent = SERVER.getRequests().size();
        offline();
        rename(list, 1, "Chilli");
        assertEquals(sent, SERVER.getRequests().size());
        ViewControllerCustomer local = openController(user, controller);
        ExpandableListView programs = programsTab(local);
        // The offline controller screen reads both names from the local copy: the one synced
        // online and the one kept only locally.
        assertStarts("(P1) Tomato: No zones in this program Cancel Add zone|\n(P2) Chilli: No zones", tree(programs));
    }

    /**
     * Opens the rename popup from a row built by the adapter, types the name and saves. It then
     * idles the main looper so the posted save work runs before the caller checks.
     */
    private static void rename(android.widget.ListView list, int row, String name) {
        list.getAdapter().getView(row, null, list).findViewById(R.id.iv_edit_program).performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) dialog.findViewById(R.id.tv_program)).setText(name);
        dialog.findViewById(R.id.tv_popup_save).performClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    // J52 rules: a zone needs a selected valve; no zone without mapped valves
    @Test
    public void zoneNeedsMappedAndSelectedValves() throws Exception {
        String[] owner = customerWithController("Nursery");
        String user = owner[0], controller = owner[1];
        ViewControllerCustomer v = openController(user, controller);
        ExpandableListView programs = programsTab(v);
        clickIn(shownChild(programs, 0, 0), R.id.btn_add_zone);
        AddZone none = next(v, AddZone.class);
        // With no valves mapped, AddZone warns at once and finishes after the warning.
        assertEquals(none.getString(R.string.map_values_warning), awaitDialogMessage());
        ok();
        assertTrue(none.isFinishing());

        // Mapping a valve afterwards lets the same program's Add zone open an AddZone with a
        // loaded list.
        mapByServer(user, controller, addNode(user, "Valves", "Inlet"));
        clickIn(shownChild(programs, 0, 0), R.id.btn_add_zone);
        AddZone add = next(v, AddZone.class);
        loaded(add);
        click(add, R.id.btn_add_zone_submit);
        // Submitting without ticking a valve is refused.
        assertEquals(add.getString(R.string.no_node_seleted), dialogMessage());
    }
}
