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
        idleUntil(() -> elv.getExpandableListAdapter() != null);
        return elv;
    }

    // J45, J46, J48, J49, J47
    @Test
    public void nodeIsMappedRenamedAskedAndUnmapped() throws Exception {
        Dashboard d = newUserSignedIn(1);
        String user = PreferenceConnector.readString(d, "user_id", "");
        String controller = addController(user, "Field pump");
        String qr = addNode(user, "Valves", "Valve 1");
        ViewControllerCustomer v = openController(user, controller);
        ExpandableListView elv = nodesTab(v);
        assertEquals("Mapped Nodes:", group(elv, "Mapped Nodes"));
        assertEquals("Valves: Valve 1 " + qr + " Cancel Submit|", group(elv, "Valves"));

        View row = shownChild(elv, groupAt(elv, "Valves"), 0);
        clickIn(row, R.id.cb_nodes);
        clickIn(row, R.id.btn_submit);
        assertEquals("Nodes Valve 1 " + v.getString(R.string.node_create_mapped_name), awaitDialogMessage());
        assertTrue(SERVER.getMessages(Integer.parseInt(controller), "sent").contains("IDSET001," + idSet(qr)));
        ok();
        assertShows("Mapped Nodes: 001 Valve 1 " + qr + "|", () -> group(elv, "Mapped Nodes"));
        assertEquals("Valves:", group(elv, "Valves"));

        View mapped = shownChild(elv, 0, 0);
        clickIn(mapped, R.id.iv_edit);
        android.app.Dialog rename = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) rename.findViewById(R.id.et_node_name)).setText("Valve north");
        rename.findViewById(R.id.ok).performClick();
        confirm(v);
        assertShows("Mapped Nodes: 001 Valve north " + qr + "|", () -> group(elv, "Mapped Nodes"));

        clickIn(shownChild(elv, 0, 0), R.id.iv_view);
        idleUntil(() -> SERVER.getMessages(Integer.parseInt(controller), "sent").contains("VIDSET001"));

        clickIn(shownChild(elv, 0, 0), R.id.iv_unmapped);
        confirm(v);
        assertShows("Valves: Valve north " + qr + " Cancel Submit|", () -> group(elv, "Valves"));
        assertEquals("Mapped Nodes:", group(elv, "Mapped Nodes"));
        assertTrue(SERVER.getMessages(Integer.parseInt(controller), "sent").contains("IDSET001,000,000,000"));
    }

    /** The trace code in the controller's ID-set form: groups of three characters after the first. */
    private static String idSet(String qr) {
        StringBuilder b = new StringBuilder();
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
}
