package com.smart.drip;

import static org.junit.Assert.*;

import android.widget.ExpandableListView;

import com.smart.drip.support.PreferenceConnector;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J51 programs and zones, J52 add a zone, J53 edit, J54 reset, J55 zone status. */
public class ProgramJobsTest extends JobsTestBase {

    static ExpandableListView programsTab(ViewControllerCustomer v) {
        click(v, R.id.btn_programs);
        ExpandableListView elv = v.findViewById(R.id.fl_view_controller_programs).findViewById(R.id.exp_listview);
        idleUntil(() -> elv.getExpandableListAdapter() != null);
        return elv;
    }

    static ExpandableListView loaded(android.app.Activity a) {
        ExpandableListView elv = a.findViewById(R.id.exp_listview);
        idleUntil(() -> elv.getExpandableListAdapter() != null);
        return elv;
    }

    // J51, J52, J53, J55, J54
    @Test
    public void zoneIsAddedEditedAskedAndReset() throws Exception {
        Dashboard d = newUserSignedIn(1);
        String user = PreferenceConnector.readString(d, "user_id", "");
        String controller = addController(user, "Greenhouse");
        int c = Integer.parseInt(controller);
        mapByServer(user, controller, addNode(user, "Valves", "V1"));
        mapByServer(user, controller, addNode(user, "Valves", "V2"));
        ViewControllerCustomer v = openController(user, controller);
        ExpandableListView programs = programsTab(v);
        assertEquals("Program 1: No zones in this program Cancel Add zone|", group(programs, "Program 1"));

        clickIn(shownChild(programs, 0, 0), R.id.btn_add_zone);
        AddZone add = next(v, AddZone.class);
        ExpandableListView nodes = loaded(add);
        assertEquals("ZONE1", text(add, R.id.tv_zone_id));
        clickIn(shownChild(nodes, groupAt(nodes, "Valves"), 0), R.id.checkbox);
        clickIn(shownChild(nodes, groupAt(nodes, "Valves"), 1), R.id.btn_add_zone);
        click(add, R.id.btn_add_zone_submit);
        assertEquals("ZONE1" + add.getString(R.string.success_created), awaitDialogMessage());
        assertTrue(SERVER.getMessages(c, "sent").contains("IDZONESELP11,001,000,000,000"));
        ok();
        returnResult(v, add);
        assertShows("Program 1: ZONE1 Cancel Add zone|", () -> group(programs, "Program 1"));

        clickIn(shownChild(programs, 0, 0), R.id.tv_zone_name);
        EditZone edit = next(v, EditZone.class);
        ExpandableListView zone = loaded(edit);
        click(edit, R.id.iv_edit);
        clickIn(shownChild(zone, groupAt(zone, "Valves"), 1), R.id.checkbox);
        clickIn(shownChild(zone, groupAt(zone, "Valves"), 1), R.id.btn_add_zone);
        click(edit, R.id.btn_add_zone_submit);
        confirm(edit);
        assertEquals("ZONE1" + edit.getString(R.string.update_successful), awaitDialogMessage());
        assertTrue(SERVER.getMessages(c, "sent").contains("IDZONESELP11,001,002,000,000"));
        ok();
        returnResult(v, edit);

        clickIn(shownChild(programs, 0, 0), R.id.tv_zone_name);
        EditZone again = next(v, EditZone.class);
        loaded(again);
        click(again, R.id.iv_view);
        // the screen keeps the zone number without its "ZONE" prefix once the details are loaded
        assertEquals("View 1 details SMS sent ", ShadowToast.getTextOfLatestToast());
        idleUntil(() -> SERVER.getMessages(c, "sent").contains("VIDZONESELP11,VIDZLMSETP11"));
        click(again, R.id.btn_reset_zone_cancel);
        confirm(again);
        assertEquals("ZONE1" + again.getString(R.string.reset_successful), awaitDialogMessage());
        assertTrue(SERVER.getMessages(c, "sent").contains("IDZONESELP11,000,000,000,000"));
        ok();
        returnResult(v, again);
        assertShows("Program 1: No zones in this program Cancel Add zone|", () -> group(programs, "Program 1"));
    }
}
