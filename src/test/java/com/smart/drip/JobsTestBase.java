/*
 * Shared steps for the job tests that drive the app's screens and check what the fake server
 * records. Each UI step acts as the user would (drawer pick, click, typing, list expansion) and
 * then runs the main looper, so the next step sees the settled screen. The list readers (rows,
 * texts, tree, group) flatten what a user sees into plain strings that tests compare whole. The
 * seeding helpers first register a factory device on SERVER and then call the same API the app
 * uses, so a test starts from a customer that already owns controllers and nodes.
 */
package com.smart.drip;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.smart.drip.support.PreferenceConnector;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Steps and seeding shared by the group, sub-user, node and program job tests (J33–J57). */
public abstract class JobsTestBase extends AppTestBase {

    /** Picks a drawer item, as the user does, and returns the fragment it shows. */
    protected static Fragment drawer(Dashboard d, int itemId) {
        ((NavigationView) d.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        // The drawer action only posts its fragment transaction, so the looper must run before the
        // fragment can be looked up in the home frame.
        shadowOf(Looper.getMainLooper()).idle();
        return d.getSupportFragmentManager().findFragmentById(R.id.fl_home_page);
    }

    /** Clicks OK on the newest app dialog (AlertDialogView). */
    protected static void ok() {
        // This only works while the newest dialog has an R.id.ok view, so a material SimpleDialog
        // must go through confirm instead.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the positive action of the newest material confirmation (SimpleDialog). */
    protected static void confirm(android.support.v4.app.FragmentActivity a) {
        // The first idle lets a just-shown dialog fragment attach, so that getFragments() already
        // lists it.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // Every material DialogFragment attached to the activity gets its positive action
            // clicked, not just the newest one.
            if (f instanceof com.rey.material.app.DialogFragment) {
                ((com.rey.material.app.DialogFragment) f).getDialog().findViewById(com.rey.material.app.Dialog.ACTION_POSITIVE).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types as the user does: into the focused field (Robolectric's activity keeps its own focus record). */
    protected static void typeFocused(Activity a, int id, String text) {
        // Both calls are needed: requestFocus sets the view's own focus, while the shadow's record
        // is what the activity reports as its current focus.
        a.findViewById(id).requestFocus();
        shadowOf(a).setCurrentFocus(a.findViewById(id));
        type(a, id, text);
    }

    /** The newest request that starts with the given "METHOD path" text, or "". */
    protected static String requested(String start) {
        // The scan runs from the end so the newest match wins; the empty-string result lets
        // callers test length() > 0 instead of handling null.
        java.util.List<String> all = SERVER.getRequests();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).startsWith(start)) return all.get(i);
        }
        return "";
    }

    /** Runs the main looper until the text shows (replies and reloads arrive later), else fails with it. */
    protected static void assertShows(String expected, java.util.concurrent.Callable<String> actual) throws Exception {
        // If the wait gives up with an AssertionError, the check is repeated as assertEquals so
        // the failure shows both the expected and the actual text.
        try {
            idleUntil(() -> {
                try {
                    // a list is rebuilt behind its loading dialog, and its new adapter set as it closes
                    return !loading() && expected.equals(actual.call());
                } catch (RuntimeException listBeingRefilled) {
                    // Such an exception counts as not-yet-shown, so the wait keeps going rather
                    // than failing at once.
                    return false;
                }
            });
        } catch (AssertionError e) {
            assertEquals(expected, actual.call());
        }
    }

    /**
     * The actual string is the failure message, so a failed check prints the full text that was
     * searched.
     */
    protected static void assertStarts(String prefix, String actual) {
        assertTrue(actual, actual.startsWith(prefix));
    }

    protected static void assertContains(String part, String actual) {
        assertTrue(actual, actual.contains(part));
    }

    /** The texts of a list's rows as the user reads them, one row per line. */
    protected static String rows(android.widget.AdapterView<?> lv) {
        // Each row is built fresh with a null convertView, so no recycled view can show stale
        // text.
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            texts(lv.getAdapter().getView(i, null, lv), b);
            b.append('\n');
        }
        return b.toString();
    }

    /**
     * Adds every non-empty TextView text in view order, each followed by a space; buttons are
     * TextViews, so their labels are read as well.
     */
    protected static void texts(android.view.View v, StringBuilder b) {
        // A view that is not VISIBLE hides its whole subtree, so hidden children are skipped as
        // well.
        if (v.getVisibility() != android.view.View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) b.append(((TextView) v).getText()).append(' ');
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) texts(((android.view.ViewGroup) v).getChildAt(i), b);
        }
    }

    /** The groups of an expandable list, each with its children's texts: "Group: child | child\n". */
    protected static String tree(android.widget.ExpandableListView elv) {
        // A list whose adapter is not set yet yields an empty string rather than an exception.
        android.widget.ExpandableListAdapter a = elv.getExpandableListAdapter();
        StringBuilder b = new StringBuilder();
        for (int g = 0; a != null && g < a.getGroupCount(); g++) {
            texts(a.getGroupView(g, false, null, elv), b);
            b.append(':');
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                b.append(' ');
                // The last-child flag mirrors what the list passes for the final row of a group.
                texts(a.getChildView(g, c, c == a.getChildrenCount(g) - 1, null, elv), b);
                b.append('|');
            }
            b.append('\n');
        }
        // The replaces remove the trailing space texts() leaves before each separator: group
        // "Valves" with children "A" and "B" builds "Valves : A | B |", which becomes "Valves: A|
        // B|"; a group with no children reads just "Valves:".
        return b.toString().replace(" |", "|").replace(" :", ":");
    }

    /** One group's line of tree(): "Name: child | child|". */
    protected static String group(android.widget.ExpandableListView elv, String name) {
        // The colon is part of the match, so "Valves" does not pick up a line that starts with
        // "Valves2:".
        for (String line : tree(elv).split("\n")) {
            if (line.startsWith(name + ":")) return line;
        }
        // An empty result means no group by that name is listed.
        return "";
    }

    /** The position of the group with that name. */
    protected static int groupAt(android.widget.ExpandableListView elv, String name) {
        for (int g = 0; g < elv.getExpandableListAdapter().getGroupCount(); g++) {
            // The group object itself must equal the name as a String; a group the adapter returns
            // as some other type never matches.
            if (name.equals(elv.getExpandableListAdapter().getGroup(g))) return g;
        }
        throw new AssertionError("no group " + name);
    }

    /** Expands a group as the user does and returns the child row the list shows on screen. */
    protected static android.view.View shownChild(android.widget.ExpandableListView elv, int group, int child) {
        // Clicking a group that is already expanded would collapse it, so the click happens only
        // while it is closed.
        if (!elv.isGroupExpanded(group)) {
            elv.performItemClick(null, elv.getFlatListPosition(android.widget.ExpandableListView.getPackedPositionForGroup(group)), 0);
        }
        // A fixed 100 ms of looper time gives the expansion and the layout that follows time to
        // run before child positions are read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        int flat = elv.getFlatListPosition(android.widget.ExpandableListView.getPackedPositionForChild(group, child));
        // getChildAt counts from the first visible row, so a child scrolled off screen yields null
        // and trips the assertion below.
        android.view.View row = elv.getChildAt(flat - elv.getFirstVisiblePosition());
        // The message records the expansion state, positions, child count, height and visibility,
        // so a row missing from the screen can be told apart from a list that never laid out.
        assertNotNull("row " + group + "/" + child + " not on screen: expanded " + elv.isGroupExpanded(group) + " flat " + flat
                + " first " + elv.getFirstVisiblePosition() + " children " + elv.getChildCount() + " h " + elv.getHeight() + " shown " + elv.isShown(), row);
        return row;
    }

    /** Clicks a view inside a row the list shows. */
    protected static void clickIn(android.view.View row, int id) {
        StringBuilder b = new StringBuilder();
        texts(row, b);
        // The row's visible texts go into the message, so a missing view names the row it was
        // expected in.
        assertNotNull("no " + row.getResources().getResourceEntryName(id) + " in row " + b, row.findViewById(id));
        row.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a controller's screen (details, nodes, programs tabs) with the extras ControllerDetails passes. */
    protected static ViewControllerCustomer openController(String userId, String controllerId) {
        // subUserId is "0", and reportUserId repeats userId.
        android.content.Intent i = new android.content.Intent(RuntimeEnvironment.getApplication(), ViewControllerCustomer.class)
                .putExtra("userDeviceId", controllerId).putExtra("userId", userId).putExtra("subUserId", "0")
                .putExtra("reportUserId", userId);
        ViewControllerCustomer v = Robolectric.buildActivity(ViewControllerCustomer.class, i).setup().get();
        // Blocks until the screen has stored controllerActive as true, so tests start only after
        // its first load.
        idleUntil(() -> PreferenceConnector.readBoolean(v, "controllerActive", false));
        return v;
    }

    /** Puts the controller in WAP mode at the controller stand-in's address, as its settings pages do on the server. */
    protected static void wapMode(String userId, String controllerId, com.smart.drip.standin.ControllerStandIn tcp) throws Exception {
        String usc = "user/" + userId + "/subuser/0/controller/" + controllerId;
        api("PUT", usc + "/mode", new JSONObject().put("operationMode", "3").put("sentSms", "MODE,3").toString());
        String wifi = new JSONObject().put("wifiConfiguration", new org.json.JSONArray().put(new JSONObject()
                .put("wapIP", tcp.getHost()).put("wapPORT", String.valueOf(tcp.getPort())))).toString();
        api("POST", usc + "/menu/0/settings", new JSONObject().put("menuSettingId", "100").put("sendData", wifi)
                .put("receivedData", "").put("sentSms", "").toString());
    }

    /** Hands a finished activity's result back to the one that started it, as the system does. */
    protected static void returnResult(Activity from, Activity started) {
        // The started activity's own intent, result code and result intent are handed to the
        // caller's shadow, and the looper then runs the caller's handling.
        shadowOf(from).receiveResult(started.getIntent(), shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Seeds a factory-made node (found later by its trace code) and returns the trace code. */
    protected static String newNodeDevice(String category) {
        // Only the factory record is created; nothing is assigned to a user, so a test can add the
        // node itself through the app.
        String trace = "ND" + newMobile();
        SERVER.addDevice(trace, "node", category, "N-1", "2019-02-02", 0);
        return trace;
    }

    /** Adds a factory-made node to the user as AddNode does (POST node); returns its trace code. */
    protected static String addNode(String userId, String category, String name) throws Exception {
        String trace = "ND" + newMobile();
        // The product id that addDevice returns ties the POST to this factory record; here it is
        // sent as a string, while addController sends it as a number.
        int productId = SERVER.addDevice(trace, "node", category, "N-1", "2019-02-02", 0);
        JSONObject reply = api("POST", "node", new JSONObject().put("userId", userId).put("productId", String.valueOf(productId))
                .put("deviceName", name).put("countryCode", "").put("simNumber", "").put("groupId", "").put("dealerId", "0").toString());
        // The whole reply is the failure message, so a refused add shows the server's answer.
        assertEquals(reply.toString(), 200, reply.getInt("code"));
        return trace;
    }

    /** Maps the node as another phone of the user would (the same endpoint NodeExpListAdapter uses). */
    protected static void mapByServer(String user, String controller, String qr) throws Exception {
        // The node list comes back grouped by category, each category holding a nodeList array.
        org.json.JSONArray categories = api("GET", "user/" + user + "/node", null).getJSONArray("data");
        for (int i = 0; i < categories.length(); i++) {
            org.json.JSONArray nodes = categories.getJSONObject(i).getJSONArray("nodeList");
            for (int j = 0; j < nodes.length(); j++) {
                // Every node whose QRCode equals qr is posted to the controller, and an unknown qr
                // posts nothing without failing.
                if (nodes.getJSONObject(j).getString("QRCode").equals(qr)) {
                    api("POST", "user/" + user + "/controller/" + controller + "/node", new org.json.JSONObject().put("nodeList",
                            new org.json.JSONArray().put(new org.json.JSONObject().put("nodeId", nodes.getJSONObject(j).getInt("nodeId")).put("sentSms", ""))).toString());
                }
            }
        }
    }
    /** Signs in a new customer who owns one controller; returns {userId, controllerId}. */
    protected static String[] customerWithController(String name) throws Exception {
        Dashboard d = newUserSignedIn(1);
        // The signed-in user's id is read back from the preference the app stored at sign-in.
        String user = PreferenceConnector.readString(d, "user_id", "");
        return new String[]{user, addController(user, name)};
    }

    /**
     * Adds a controller for the user as the app's AddUnit does: a factory device found by its trace
     * code, then POST controller. Returns its userDeviceId.
     */
    protected static String addController(String userId, String name) throws Exception {
        String trace = "CT" + newMobile();
        // The trace code starts with "CT" and the device is seeded in the Controllers category;
        // the productId returned here is what the POST below refers to.
        int productId = SERVER.addDevice(trace, "ctrl", "Controllers", "DRIP-6", "2019-01-01", 0);
        JSONObject reply = api("POST", "controller", new JSONObject().put("userId", userId).put("productId", productId)
                .put("dealerId", 0).put("countryCode", "91").put("simNumber", newMobile()).put("deviceName", name)
                .put("groupId", 0).put("sentSms", "").toString());
        assertEquals(reply.toString(), 200, reply.getInt("code"));
        // The userDeviceId from the reply's data is what openController and the controller URLs
        // use.
        return reply.getJSONObject("data").getString("userDeviceId");
    }
}
