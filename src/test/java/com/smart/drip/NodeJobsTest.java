/*
 * Drives the node screens end to end through the app's activities, the Robolectric main looper and
 * the helpers inherited from JobsTestBase. Each test signs a user in, opens NewNodes from the
 * Dashboard, walks through AddNode or EditNode and then checks the rows of the expandable list.
 * Within a test, later steps rely on earlier ones: the list rebuilt after each returned result is
 * the one checked next. The offline test needs an online load first, because the offline list is
 * read from the copy that load stores.
 */
package com.smart.drip;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.smart.drip.support.PreferenceConnector;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** J41 new nodes, J42 rename a new node, J43 add a node by trace code or QR, J44 edit or delete a node. */
public class NodeJobsTest extends JobsTestBase {

    /**
     * Opens the new-nodes screen and waits until it has settled, so that later reads of the list
     * do not run before its data arrives.
     */
    private static NewNodes openNewNodes(Dashboard d) {
        click(d, R.id.ll_new_nodes);
        NewNodes nodes = next(d, NewNodes.class);
        // The condition is true at once when no_nodes is shown. Otherwise it holds only once
        // exp_listview has an adapter, so a user with no nodes does not wait for a list that never
        // fills.
        idleUntil(() -> !nodes.findViewById(R.id.no_nodes).isShown() ? ((ExpandableListView) nodes.findViewById(R.id.exp_listview)).getExpandableListAdapter() != null : true);
        return nodes;
    }

    // J41, J43 (trace code typed, then read by the QR scanner), J44
    @Test
    public void nodeIsAddedListedRenamedAndDeleted() throws Exception {
        Dashboard d = newUserSignedIn(3);
        NewNodes nodes = openNewNodes(d);

        // The device type given here is the same name that tv_controller must show after the
        // trace.
        String typed = newNodeDevice("Valves");
        click(nodes, R.id.iv_new_nodes_add);
        AddNode add = next(nodes, AddNode.class);
        typeFocused(add, R.id.et_device_id, typed);
        click(add, R.id.iv_verify);
        // The trace is answered asynchronously, so the test waits for the controller field before
        // it reads the model id.
        idleUntil(() -> text(add, R.id.tv_controller).equals("Valves"));
        assertEquals("N-1", text(add, R.id.tv_model_id));
        typeFocused(add, R.id.et_node_name, "Valve east");
        click(add, R.id.btn_submit);
        assertEquals("Node added successfully", awaitDialogMessage());
        ok();
        returnResult(nodes, add);
        // A group reads as its label, a colon, then each row as "name code|", with rows separated
        // by a space.
        assertShows("Valves: Valve east " + typed + "|", () -> group(nodes.findViewById(R.id.exp_listview), "Valves"));

        String scanned = newNodeDevice("Valves");
        click(nodes, R.id.iv_new_nodes_add);
        AddNode add2 = next(nodes, AddNode.class);
        // The camera permission is granted before the click that opens the scanner dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // the window's first field holds the focus, as on a device
        shadowOf(add2).setCurrentFocus(add2.findViewById(R.id.et_device_id));
        click(add2, R.id.iv_qr_scanner);
        AlertDialog scanner = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(scanner).getView()).setText(scanned);
        scanner.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the posted work so that the code reaches et_device_id before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(scanned, text(add2, R.id.et_device_id));
        click(add2, R.id.iv_verify);
        idleUntil(() -> text(add2, R.id.tv_controller).equals("Valves"));
        click(add2, R.id.btn_submit);
        assertEquals("Node added successfully", awaitDialogMessage());
        ok();
        returnResult(nodes, add2);
        // The second node was submitted without a typed name, so its row holds only the code after
        // the separating space.
        assertShows("Valves: Valve east " + typed + "| " + scanned + "|", () -> group(nodes.findViewById(R.id.exp_listview), "Valves"));

        // The same list view is reused after each returned result, and its adapter is fetched anew
        // at each use so that new rows are seen.
        ExpandableListView elv = nodes.findViewById(R.id.exp_listview);
        int valves = groupAt(elv, "Valves");
        // Builds the first child's row from the adapter and clicks it, which opens EditNode for
        // the typed node.
        elv.getExpandableListAdapter().getChildView(valves, 0, false, null, elv).performClick();
        EditNode edit = next(nodes, EditNode.class);
        idleUntil(() -> text(edit, R.id.et_node_name).equals("Valve east"));
        assertEquals(typed, text(edit, R.id.tv_device_id));
        click(edit, R.id.iv_edit);
        typeFocused(edit, R.id.et_node_name, "Valve west");
        click(edit, R.id.btn_submit);
        // Submitting asks for confirmation first, and the result dialog comes only after it.
        confirm(edit);
        assertEquals("Node updated successfully", awaitDialogMessage());
        ok();
        returnResult(nodes, edit);
        assertShows("Valves: Valve west " + typed + "| " + scanned + "|", () -> group(nodes.findViewById(R.id.exp_listview), "Valves"));

        // Index 1 is the scanned node, which is the last child of the group, hence isLastChild is
        // true.
        elv.getExpandableListAdapter().getChildView(valves, 1, true, null, elv).performClick();
        EditNode del = next(nodes, EditNode.class);
        // Waits until the editor has loaded the scanned node's code, so that the delete acts on
        // that node and not on the renamed one.
        idleUntil(() -> text(del, R.id.tv_device_id).equals(scanned));
        click(del, R.id.btn_delete);
        confirm(del);
        assertEquals("Node deleted successfully.", awaitDialogMessage());
        ok();
        returnResult(nodes, del);
        assertShows("Valves: Valve west " + typed + "|", () -> group(nodes.findViewById(R.id.exp_listview), "Valves"));
    }

    // J42: the row's edit icon is hidden (GONE) but keeps its click listener, which still runs on performClick
    @Test
    public void newNodeIsRenamedFromItsRow() throws Exception {
        Dashboard d = newUserSignedIn(3);
        String user = PreferenceConnector.readString(d, "user_id", "");
        // The node is created through addNode before the screen opens, so the first load already
        // lists it.
        String qr = addNode(user, "Valves", "Spare");
        NewNodes nodes = openNewNodes(d);
        ExpandableListView elv = nodes.findViewById(R.id.exp_listview);
        assertShows("Valves: Spare " + qr + "|", () -> group(elv, "Valves"));
        int valves = groupAt(elv, "Valves");
        // Each child item is a Map, and its nodeId is used to build the request path checked at
        // the end.
        String nodeId = ((java.util.Map<?, ?>) elv.getExpandableListAdapter().getChild(valves, 0)).get("nodeId").toString();
        clickIn(shownChild(elv, valves, 0), R.id.iv_edit);
        // The rename popup is the latest dialog. Its ok button then asks for confirmation on the
        // NewNodes screen.
        android.app.Dialog popup = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((EditText) popup.findViewById(R.id.et_node_name)).setText("Spare north");
        popup.findViewById(R.id.ok).performClick();
        confirm(nodes);
        assertShows("Valves: Spare north " + qr + "|", () -> group(elv, "Valves"));
        // The rename must reach the server as a PUT on this user's node path, carrying the new
        // name in its JSON body.
        assertContains("\"nodeName\":\"Spare north\"", requested("PUT /api/v1/user/" + user + "/node/" + nodeId + " "));
    }

    // J43 rules: a device id is needed, and it must be traced before adding; an unknown code shows the server's answer
    @Test
    public void addNodeNeedsATracedDevice() throws Exception {
        Dashboard d = newUserSignedIn(3);
        NewNodes nodes = openNewNodes(d);
        click(nodes, R.id.iv_new_nodes_add);
        AddNode add = next(nodes, AddNode.class);
        click(add, R.id.iv_verify);
        // Verifying with an empty device id field warns straight away.
        assertEquals(add.getString(R.string.add_unit_page_warning_dealer_device_id), dialogMessage());
        typeFocused(add, R.id.et_device_id, "NOSUCHCODE");
        // The code has only been typed, not traced, so submitting gives the not-available warning.
        click(add, R.id.btn_submit);
        assertEquals(add.getString(R.string.add_unit_page_warning_dealer_not_available), dialogMessage());
        click(add, R.id.iv_verify);
        // An unknown code does go to the server, and the server's message is awaited and shown as
        // it is.
        assertEquals("Invalid trace code", awaitDialogMessage());
    }

    // J43: a scanned trace code is kept when the screen is recreated, e.g. on rotation
    @Test
    public void scannedTraceCodeSurvivesRotation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // AddNode is built directly, without the Dashboard, because only the screen's own saved
        // state is under test.
        org.robolectric.android.controller.ActivityController<AddNode> screen = org.robolectric.Robolectric.buildActivity(AddNode.class).setup();
        shadowOf(screen.get()).setCurrentFocus(screen.get().findViewById(R.id.et_device_id));
        click(screen.get(), R.id.iv_qr_scanner);
        AlertDialog scanner = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(scanner).getView()).setText("ND1234");
        scanner.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // recreate rebuilds the activity as a configuration change does, and the new instance from
        // screen.get() must still show the code.
        screen.recreate();
        assertEquals("ND1234", text(screen.get(), R.id.et_device_id));
    }

    // J43: a trace code edited after its trace must be traced again; the earlier device is not added
    @Test
    public void editedTraceCodeNeedsANewTrace() throws Exception {
        newUserSignedIn(3);
        AddNode add = org.robolectric.Robolectric.buildActivity(AddNode.class).setup().get();
        typeFocused(add, R.id.et_device_id, newNodeDevice("Valves"));
        click(add, R.id.iv_verify);
        idleUntil(() -> text(add, R.id.tv_controller).equals("Valves"));
        // A second code replaces the traced one without being traced itself.
        typeFocused(add, R.id.et_device_id, newNodeDevice("Valves"));
        click(add, R.id.btn_submit);
        // The submit is refused with the same warning as for a code that was never traced, so the
        // earlier trace does not carry over and no node is added.
        assertEquals(add.getString(R.string.add_unit_page_warning_dealer_not_available), dialogMessage());
    }

    // J41 offline: the nodes stored by the last online list
    @Test
    public void offlineNewNodesComeFromTheLocalCopy() throws Exception {
        Dashboard d = newUserSignedIn(3);
        String qr = addNode(PreferenceConnector.readString(d, "user_id", ""), "Valves", "Spare");
        NewNodes online = openNewNodes(d);
        assertShows("Valves: Spare " + qr + "|", () -> group(online.findViewById(R.id.exp_listview), "Valves"));
        // The app switches offline only after the online load above has stored the list; the
        // offline screen depends on that order.
        offline();
        NewNodes local = openNewNodes(d);
        assertShows("Valves: Spare " + qr + "|", () -> group(local.findViewById(R.id.exp_listview), "Valves"));
    }
}
