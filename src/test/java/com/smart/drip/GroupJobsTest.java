package com.smart.drip;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.smart.drip.support.PreferenceConnector;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J33 list groups, J34 add, J35 rename, J36 delete. */
public class GroupJobsTest extends AppTestBase {

    /** Picks a drawer item, as the user does, and returns the fragment it shows. */
    protected static Fragment drawer(Dashboard d, int itemId) {
        ((NavigationView) d.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return d.getSupportFragmentManager().findFragmentById(R.id.fl_home_page);
    }

    /** Clicks OK on the newest app dialog (AlertDialogView). */
    protected static void ok() {
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the positive action of the newest material confirmation (SimpleDialog). */
    protected static void confirm(android.support.v4.app.FragmentActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.rey.material.app.DialogFragment) {
                ((com.rey.material.app.DialogFragment) f).getDialog().findViewById(com.rey.material.app.Dialog.ACTION_POSITIVE).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void offline(Context c) {
        shadowOf((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Types as the user does: into the focused field (Robolectric's activity keeps its own focus record). */
    protected static void typeFocused(Activity a, int id, String text) {
        a.findViewById(id).requestFocus();
        shadowOf(a).setCurrentFocus(a.findViewById(id));
        type(a, id, text);
    }

    /** The newest request that starts with the given "METHOD path" text, or "". */
    protected static String requested(String start) {
        java.util.List<String> all = SERVER.getRequests();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).startsWith(start)) return all.get(i);
        }
        return "";
    }

    private static ListView groupList(Dashboard d) {
        ListView lv = d.findViewById(R.id.lv_view_group);
        idleUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        return lv;
    }

    /** The texts of a list's rows as the user reads them, one row per line. */
    protected static String rows(android.widget.AdapterView<?> lv) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            texts(lv.getAdapter().getView(i, null, lv), b);
            b.append('\n');
        }
        return b.toString();
    }

    protected static void texts(android.view.View v, StringBuilder b) {
        if (v.getVisibility() != android.view.View.VISIBLE) return;
        if (v instanceof TextView) b.append(((TextView) v).getText()).append(' ');
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) texts(((android.view.ViewGroup) v).getChildAt(i), b);
        }
    }

    // J33, J34
    @Test
    public void addedGroupShowsInTheList() throws Exception {
        Dashboard d = newUserSignedIn(1);
        String user = PreferenceConnector.readString(d, "user_id", "");
        drawer(d, R.id.nav_view_group);
        assertEquals("AGRI FARM \n", rows(groupList(d)));
        click(d, R.id.iv_viewgroup_page_add);
        AddGroup add = next(d, AddGroup.class);
        typeFocused(add, R.id.et_addgroup_name, "North field");
        click(add, R.id.btn_submit_grp);
        assertEquals("Group added successfully", awaitDialogMessage());
        ok();
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertTrue(requested("POST /api/v1/user/" + user + "/cluster ").contains("North field"));
        drawer(d, R.id.nav_view_group);
        assertEquals("AGRI FARM \nNorth field \n", rows(groupList(d)));
    }

    private static EditGroup openGroup(Dashboard d, int row) {
        ListView lv = groupList(d);
        lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, 0);
        return next(d, EditGroup.class);
    }

    // J35, J36
    @Test
    public void groupIsRenamedThenDeleted() throws Exception {
        Dashboard d = newUserSignedIn(1);
        String user = PreferenceConnector.readString(d, "user_id", "");
        api("POST", "user/" + user + "/cluster", "{\"groupName\":\"Orchard\"}");
        drawer(d, R.id.nav_view_group);
        EditGroup edit = openGroup(d, 1);
        assertEquals("Orchard", text(edit, R.id.et_addgroup_name));
        assertFalse(edit.findViewById(R.id.btn_submit_grp).isEnabled());
        click(edit, R.id.img_edit);
        typeFocused(edit, R.id.et_addgroup_name, "Vineyard");
        click(edit, R.id.btn_submit_grp);
        confirm(edit);
        assertEquals("Group updated successfully", awaitDialogMessage());
        ok();
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        drawer(d, R.id.nav_view_group);
        assertEquals("AGRI FARM \nVineyard \n", rows(groupList(d)));

        edit = openGroup(d, 1);
        click(edit, R.id.btn_delete_grp);
        confirm(edit);
        assertEquals("Group deleted successfully", awaitDialogMessage());
        assertTrue(requested("DELETE /api/v1/user/" + user + "/cluster/").length() > 0);
        drawer(d, R.id.nav_view_group);
        assertEquals("AGRI FARM \n", rows(groupList(d)));
    }

    // J33 offline: the groups stored at sign-in; J34 field check and offline warning
    @Test
    public void offlineListComesFromTheLocalCopyAndAddWarns() throws Exception {
        Dashboard d = newUserSignedIn(1);
        offline(d);
        drawer(d, R.id.nav_view_group);
        assertEquals("AGRI FARM \n", rows(groupList(d)));
        click(d, R.id.iv_viewgroup_page_add);
        AddGroup add = next(d, AddGroup.class);
        click(add, R.id.btn_submit_grp);
        assertEquals(add.getString(R.string.add_group_empty), dialogMessage());
        typeFocused(add, R.id.et_addgroup_name, "Dry land");
        click(add, R.id.btn_submit_grp);
        assertEquals(add.getString(R.string.networkConnectionError), dialogMessage());
    }

    // J34: the server's refusal is shown and the screen stays
    @Test
    public void duplicateGroupNameShowsTheServerMessage() throws Exception {
        Dashboard d = newUserSignedIn(1);
        drawer(d, R.id.nav_view_group);
        click(d, R.id.iv_viewgroup_page_add);
        AddGroup add = next(d, AddGroup.class);
        typeFocused(add, R.id.et_addgroup_name, "AGRI FARM");
        click(add, R.id.btn_submit_grp);
        assertEquals("Group name already exists", awaitDialogMessage());
        ok();
        assertFalse(add.isFinishing());
    }
}
