/*
 * Exercises the group screens reached from the drawer: listing groups in the Dashboard, adding one
 * through AddGroup, and renaming or deleting one through EditGroup. The helpers chain the
 * navigation: openAddGroup and openGroup both go through the group list, and groupList waits until
 * its adapter holds rows. Every new user starts with the group AGRI FARM at row 0, so tests create
 * a second group through the api call and find it at row 1. Results are checked through dialog
 * text, the activity result code and the requests SERVER recorded.
 */
package com.smart.drip;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.smart.drip.support.PreferenceConnector;

import org.junit.Test;

/** J33 list groups, J34 add, J35 rename, J36 delete. */
public class GroupJobsTest extends JobsTestBase {

    private static ListView groupList(Dashboard d) {
        ListView lv = d.findViewById(R.id.lv_view_group);
        // Any non-empty adapter satisfies this wait, and AGRI FARM is always listed, so the wait
        // shows that some list is loaded, not that it is refreshed.
        idleUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        return lv;
    }

    // J33, J34
    @Test
    public void addedGroupShowsInTheList() throws Exception {
        Dashboard d = newUserSignedIn(1);
        String user = PreferenceConnector.readString(d, "user_id", "");
        drawer(d, R.id.nav_view_group);
        // Each row reads as its name followed by " \n", so one group gives "AGRI FARM \n".
        assertEquals("AGRI FARM \n", rows(groupList(d)));
        AddGroup add = openAddGroup(d);
        typeFocused(add, R.id.et_addgroup_name, "North field");
        click(add, R.id.btn_submit_grp);
        assertEquals("Group added successfully", awaitDialogMessage());
        // The success dialog is dismissed before checking that AddGroup is finishing with
        // RESULT_OK.
        ok();
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // The trailing space ends the path, so a longer path under cluster does not match.
        assertContains("North field", requested("POST /api/v1/user/" + user + "/cluster "));
        // Reopening the drawer entry reloads the list, which must now include the new group after
        // the default one.
        drawer(d, R.id.nav_view_group);
        assertEquals("AGRI FARM \nNorth field \n", rows(groupList(d)));
    }

    private static AddGroup openAddGroup(Dashboard d) {
        drawer(d, R.id.nav_view_group);
        click(d, R.id.iv_viewgroup_page_add);
        return next(d, AddGroup.class);
    }

    private static EditGroup openGroup(Dashboard d, int row) {
        ListView lv = groupList(d);
        // A fresh row view is built only to satisfy performItemClick's view argument; the row id
        // is passed as 0.
        lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, 0);
        return next(d, EditGroup.class);
    }

    // J35, J36
    @Test
    public void groupIsRenamedThenDeleted() throws Exception {
        Dashboard d = newUserSignedIn(1);
        String user = PreferenceConnector.readString(d, "user_id", "");
        // Orchard is created through the API before the list opens, so it shows as row 1 after
        // AGRI FARM.
        api("POST", "user/" + user + "/cluster", "{\"groupName\":\"Orchard\"}");
        drawer(d, R.id.nav_view_group);
        EditGroup edit = openGroup(d, 1);
        assertEquals("Orchard", text(edit, R.id.et_addgroup_name));
        // Submit starts disabled; clicking the edit icon is what lets the name be changed and
        // sent.
        assertFalse(edit.findViewById(R.id.btn_submit_grp).isEnabled());
        click(edit, R.id.img_edit);
        typeFocused(edit, R.id.et_addgroup_name, "Vineyard");
        click(edit, R.id.btn_submit_grp);
        // Both rename and delete ask for confirmation before the success dialog appears.
        confirm(edit);
        assertEquals("Group updated successfully", awaitDialogMessage());
        ok();
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        drawer(d, R.id.nav_view_group);
        assertEquals("AGRI FARM \nVineyard \n", rows(groupList(d)));

        // EditGroup has finished with its result, so the renamed group is opened again from the
        // refreshed list.
        edit = openGroup(d, 1);
        click(edit, R.id.btn_delete_grp);
        confirm(edit);
        assertEquals("Group deleted successfully", awaitDialogMessage());
        // Only the path prefix is checked, because the group id at its end comes from the server.
        assertTrue(requested("DELETE /api/v1/user/" + user + "/cluster/").length() > 0);
        drawer(d, R.id.nav_view_group);
        assertEquals("AGRI FARM \n", rows(groupList(d)));
    }

    // J35: the clear icon empties the name while no field holds the focus
    @Test
    public void clearIconEmptiesTheNameBeforeTheFieldIsFocused() throws Exception {
        Dashboard d = newUserSignedIn(1);
        api("POST", "user/" + PreferenceConnector.readString(d, "user_id", "") + "/cluster", "{\"groupName\":\"Orchard\"}");
        drawer(d, R.id.nav_view_group);
        EditGroup edit = openGroup(d, 1);
        click(edit, R.id.img_edit);
        // Clicked right after img_edit, without typeFocused, so the clear must work while no field
        // holds focus.
        click(edit, R.id.img_clear_groupname);
        assertEquals("", text(edit, R.id.et_addgroup_name));
    }

    // J33 offline: the groups stored at sign-in; J34 field check and offline warning
    @Test
    public void offlineListComesFromTheLocalCopyAndAddWarns() throws Exception {
        Dashboard d = newUserSignedIn(1);
        // The user signed in while online, so the group copy exists before the network is cut.
        offline();
        drawer(d, R.id.nav_view_group);
        assertEquals("AGRI FARM \n", rows(groupList(d)));
        AddGroup add = openAddGroup(d);
        click(add, R.id.btn_submit_grp);
        // With an empty name the field check answers first, even offline, and no network warning
        // is shown yet.
        assertEquals(add.getString(R.string.add_group_empty), dialogMessage());
        typeFocused(add, R.id.et_addgroup_name, "Dry land");
        click(add, R.id.btn_submit_grp);
        // Once a name is typed the field check passes and the offline state is what stops the add.
        assertEquals(add.getString(R.string.networkConnectionError), dialogMessage());
    }

    // J34: the server's refusal is shown and the screen stays
    @Test
    public void duplicateGroupNameShowsTheServerMessage() throws Exception {
        Dashboard d = newUserSignedIn(1);
        AddGroup add = openAddGroup(d);
        // AGRI FARM already exists for every new user, so the server refuses this name.
        typeFocused(add, R.id.et_addgroup_name, "AGRI FARM");
        click(add, R.id.btn_submit_grp);
        assertEquals("Group name already exists", awaitDialogMessage());
        ok();
        // After the refusal is dismissed AddGroup stays open so the name can be changed.
        assertFalse(add.isFinishing());
    }
}
