package com.smart.drip;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.ExpandableListView;

import com.smart.drip.support.PreferenceConnector;

import org.junit.Test;

/** J45 a controller's nodes, J46 map, J47 unmap, J48 rename mapped, J49 status, J50 resend ID-set. */
public class MappedNodeJobsTest extends JobsTestBase {

    private static ExpandableListView nodesTab(ViewControllerCustomer v) {
        click(v, R.id.btn_nodes);
        ExpandableListView elv = v.findViewById(R.id.fl_view_controller_nodes).findViewById(R.id.exp_listview);
        // The wait ends once the tab has set an adapter on its list.
        idleUntil(() -> elv.getExpandableListAdapter() != null);
        return elv;
    }

    // J45, J46, J48, J49, J47
    @Test
    public void nodeIsMappedRenamedAskedAndUnmapped() throws Exception {
        String[] owner = customerWithController("Field pump");
        String user = owner[0], controller = owner[1];
        String qr = addNode(user, "Valves", "Valve 1");
        ViewControllerCustomer v = openController(user, controller);
        ExpandableListView elv = nodesTab(v);
        assertEquals("Mapped Nodes:", group(elv, "Mapped Nodes"));
        // An unmapped node's row shows its name, trace code and both buttons.
        assertEquals("Valves: Valve 1 " + qr + " Cancel Submit|", group(elv, "Valves"));

        View row = shownChild(elv, groupAt(elv, "Valves"), 0);
        clickIn(row, R.id.cb_nodes);
        clickIn(row, R.id.btn_submit);
        // The ticked node's name is placed between "Nodes" and the mapped-name message.
        assertEquals("Nodes Valve 1 " + v.getString(R.string.node_create_mapped_name), awaitDialogMessage());
        // Slot 001 is sent with the trace code in ID-set form.
        assertTrue(SERVER.getMessages(Integer.parseInt(controller), "sent").contains("IDSET001," + idSet(qr)));
        ok();
        // After OK the list reloads, so the mapped row is awaited instead of read at once.
        assertShows("Mapped Nodes: 001 Valve 1 " + qr + "|", () -> group(elv, "Mapped Nodes"));
        assertEquals("Valves:", group(elv, "Valves"));

        // Mapped Nodes is group 0 here.
        View mapped = shownChild(elv, 0, 0);
        clickIn(mapped, R.id.iv_edit);
        android.app.Dialog rename = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) rename.findViewById(R.id.et_node_name)).setText("Valve north");
        rename.findViewById(R.id.ok).performClick();
        // The rename asks for a material confirmation after the dialog's OK, and the list changes
        // only after it.
        confirm(v);
        assertShows("Mapped Nodes: 001 Valve north " + qr + "|", () -> group(elv, "Mapped Nodes"));

        clickIn(shownChild(elv, 0, 0), R.id.iv_view);
        // The view action sends "VIDSET001" for the mapped slot.
        idleUntil(() -> SERVER.getMessages(Integer.parseInt(controller), "sent").contains("VIDSET001"));

        clickIn(shownChild(elv, 0, 0), R.id.iv_unmapped);
        confirm(v);
        assertShows("Valves: Valve north " + qr + " Cancel Submit|", () -> group(elv, "Valves"));
        assertEquals("Mapped Nodes:", group(elv, "Mapped Nodes"));
        // Unmapping clears slot 001 with zeros in all three fields.
        assertTrue(SERVER.getMessages(Integer.parseInt(controller), "sent").contains("IDSET001,000,000,000"));
    }

    // J46: every ticked node is sent, though opening another group binds the rows again between the ticks
    @Test
    public void allTickedNodesAreMapped() throws Exception {
        String[] owner = customerWithController("Terrace");
        String user = owner[0], controller = owner[1];
        String first = addNode(user, "Valves", "Upper"), second = addNode(user, "Valves", "Lower");
        addNode(user, "Fans", "Cooler");
        ViewControllerCustomer v = openController(user, controller);
        ExpandableListView elv = nodesTab(v);
        clickIn(shownChild(elv, groupAt(elv, "Valves"), 0), R.id.cb_nodes);
        // Opening Fans between the two ticks makes the list bind the Valves rows again.
        shownChild(elv, groupAt(elv, "Fans"), 0);
        View last = shownChild(elv, groupAt(elv, "Valves"), 1);
        clickIn(last, R.id.cb_nodes);
        clickIn(last, R.id.btn_submit);
        awaitDialogMessage();
        String sent = SERVER.getMessages(Integer.parseInt(controller), "sent").toString();
        // Both trace codes must be in the sent messages, so the first tick survives the rebinding.
        assertTrue(sent, sent.contains(idSet(first)) && sent.contains(idSet(second)));
    }

    /** The trace code in the controller's ID-set form: groups of three characters after the first. */
    private static String idSet(String qr) {
        StringBuilder b = new StringBuilder();
        // Commas go in after every three characters from the start: "ABCDEFGH" becomes
        // "ABC,DEF,GH".
        for (int i = 0, n = 0; i < qr.length(); i++) {
            if (n == 3) {
                b.append(',');
                n = 1;
            } else {
                n++;
            }
            b.append(qr.charAt(i));
        }
        return b.toString();
    }

    // J50
    @Test
    public void mappedNodeResendsItsIdSet() throws Exception {
        String[] owner = customerWithController("Orchard");
        String user = owner[0], controller = owner[1];
        String qr = addNode(user, "Valves", "Gate");
        // The node is mapped through the server before the screen opens, so it is already in
        // Mapped Nodes.
        mapByServer(user, controller, qr);
        ViewControllerCustomer v = openController(user, controller);
        ExpandableListView elv = nodesTab(v);
        shownChild(elv, groupAt(elv, "Mapped Nodes"), 0).performClick();
        EditMappedNodes edit = next(v, EditMappedNodes.class);
        // The edit screen loads its node after opening, so its trace code is awaited.
        idleUntil(() -> text(edit, R.id.tv_device_id).equals(qr));
        assertEquals("Gate", text(edit, R.id.et_node_name));
        click(edit, R.id.img_edit);
        // The resend goes through the server's resend endpoint, and its request body must carry
        // the slot and ID-set.
        idleUntil(() -> requested("POST /api/v1/user/" + user + "/subuser/0/controller/" + controller + "/view/resend/messages").length() > 0);
        assertContains("IDSET001," + idSet(qr), requested("POST /api/v1/user/" + user + "/subuser/0/controller/" + controller + "/view/resend/messages"));
    }

    // J46 rules: nothing selected; J45 an empty category; J45 offline: the copy stored by the last list
    @Test
    public void mappingNeedsASelectionAndOfflineListIsTheLocalCopy() throws Exception {
        String[] owner = customerWithController("Hill");
        String user = owner[0], controller = owner[1];
        String qr = addNode(user, "Valves", "Tap");
        ViewControllerCustomer v = openController(user, controller);
        ExpandableListView elv = nodesTab(v);
        clickIn(shownChild(elv, groupAt(elv, "Valves"), 0), R.id.btn_submit);
        // Submitting with nothing ticked shows a message dialog instead of sending.
        assertEquals(v.getString(R.string.without_selecting_Node), dialogMessage());
        elv.performItemClick(null, elv.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(groupAt(elv, "Mapped Nodes"))), 0);
        // Clicking the empty Mapped Nodes group shows its own message.
        assertEquals(v.getString(R.string.no_mapped_Node), dialogMessage());

        offline();
        ViewControllerCustomer off = openController(user, controller);
        // Offline, the tab must list the copy stored by the earlier online load.
        ExpandableListView local = nodesTab(off);
        assertEquals("Valves: Tap " + qr + " Cancel Submit|", group(local, "Valves"));
    }

    // J46 in WAP mode: the ID-set goes to the controller over TCP
    @Test
    public void wapModeSendsTheIdSetToTheController() throws Exception {
        com.smart.drip.standin.ControllerStandIn tcp = new com.smart.drip.standin.ControllerStandIn().start();
        try {
            String[] owner = customerWithController("Canal");
            String user = owner[0], controller = owner[1];
            String qr = addNode(user, "Valves", "Sluice");
            wapMode(user, controller, tcp);
            ViewControllerCustomer v = openController(user, controller);
            // The mode set through the API is stored in preferences as the wap string.
            assertEquals(v.getString(R.string.wap), PreferenceConnector.readString(v, "operationMode", ""));
            ExpandableListView elv = nodesTab(v);
            View row = shownChild(elv, groupAt(elv, "Valves"), 0);
            clickIn(row, R.id.cb_nodes);
            clickIn(row, R.id.btn_submit);
            assertEquals("Nodes Sluice " + v.getString(R.string.node_create_mapped_name), awaitDialogMessage());
            assertEquals("[IDSET001," + idSet(qr) + "]", tcp.getReceived().toString());
        } finally {
            tcp.stop();
        }
    }
}
