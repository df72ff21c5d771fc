/*
 * Robolectric tests that register users on the shared test server, sign in and check the home
 * screen shown for each user type: the group tabs, the dealer and admin tiles, the drawer, and the
 * My devices screen with its offline card list. Each test builds its data through api or SERVER
 * first and signs in afterwards, so the first replies the app gets already hold that data. Server
 * replies arrive asynchronously, so the tests advance the main looper with idle, idleFor or
 * idleUntil before they assert. The helpers find the fragment a container shows, count recorded
 * requests and click dashboard tiles.
 */
package com.smart.drip;

import static com.smart.drip.AccountJobsTest.drawer;
import static com.smart.drip.AccountJobsTest.offline;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

import com.smart.drip.fragment.FragmentMyDevices;
import com.smart.drip.fragment.FragmentMyDevicesWithTabs;
import com.smart.drip.fragment.FragmentSingleUser;
import com.smart.drip.fragment.HomePageAdmin;
import com.smart.drip.fragment.HomePageDealer;
import com.smart.drip.fragment.ViewGroup;
import com.smart.drip.support.PreferenceConnector;

import org.junit.Test;

import java.time.Duration;

/** J8, J10–J12 home per user type, J13 drawer, J14 My devices, J15 offline card list. */
public class HomeJobsTest extends AppTestBase {

    /**
     * Looks the fragment up by container id in the support fragment manager, so the result is null
     * when the container holds nothing; tests compare its class to learn which page is on screen.
     */
    static Fragment shown(FragmentActivity a, int containerId) {
        return a.getSupportFragmentManager().findFragmentById(containerId);
    }

    /**
     * Matches on a prefix of each recorded request; for example "GET
     * /api/v1/controller/user/5/cluster" matches both the first group load and the 20 s reload, so
     * the count rising from 1 to 2 proves one reload.
     */
    static int count(String request) {
        int n = 0;
        for (String r : SERVER.getRequests()) {
            if (r.startsWith(request)) n++;
        }
        return n;
    }

    /** Clicks each tile and checks the screen it starts. */
    static void tilesOpen(Dashboard d, int[] tiles, Class<?>[] screens) {
        // tiles and screens are paired by index, so screens needs at least as many entries as
        // tiles, and every tile must start an activity for the assertion to reach a class name.
        for (int i = 0; i < tiles.length; i++) {
            click(d, tiles[i]);
            // getNextStartedActivity takes the intent off the queue, so each pass checks only the
            // launch its own click caused.
            Intent started = shadowOf(d).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }

    // J8: a customer's home has one tab per group and reloads them every 20 s
    @Test
    public void customerHomeShowsOneTabPerGroup() throws Exception {
        String mobile = newMobile();
        // The last argument is the user type; here 1, the customer, whose home is the group tabs.
        String userId = register(mobile, "secret1", 1);
        // The group is created before sign-in so the first group list already holds it.
        api("POST", "user/" + userId + "/cluster", "{\"groupName\":\"Orchard\"}");
        Dashboard d = signIn(mobile, "secret1");
        assertTrue(shown(d, R.id.fl_home_page) instanceof FragmentMyDevicesWithTabs);
        TabLayout tabs = d.findViewById(R.id.tabs);
        // Two tabs are expected: the default "AGRI FARM" group plus "Orchard".
        idleUntil(() -> tabs.getTabCount() == 2);
        assertEquals("AGRI FARM", tabs.getTabAt(0).getText().toString());
        assertEquals("Orchard", tabs.getTabAt(1).getText().toString());
        String list = "GET /api/v1/controller/user/" + userId + "/cluster";
        // Only one list request may have been sent before the timer runs.
        assertEquals(1, count(list));
        // Moving the looper clock on by 20 s fires the periodic reload; the tab count staying at 2
        // afterwards shows the reload replaces the tabs instead of adding them again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        idleUntil(() -> count(list) == 2);
        assertEquals(2, tabs.getTabCount());
    }

    // J8: with more than five groups only the first five get a tab
    @Test
    public void customerHomeShowsAtMostFiveGroupTabs() throws Exception {
        String mobile = newMobile();
        String userId = register(mobile, "secret1", 1);
        // These five groups plus the default group make six, one more than the tab limit.
        for (String name : new String[]{"Hill", "North", "Orchard", "South", "West"}) {
            api("POST", "user/" + userId + "/cluster", "{\"groupName\":\"" + name + "\"}");
        }
        Dashboard d = signIn(mobile, "secret1");
        TabLayout tabs = d.findViewById(R.id.tabs);
        // The test waits for any tab at all and only then checks for 5, so a sixth tab would still
        // make it fail.
        idleUntil(() -> tabs.getTabCount() > 0);
        assertEquals(5, tabs.getTabCount());
        // Index 4 is the fifth and last allowed tab, checked to be selectable.
        tabs.getTabAt(4).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tabs.getTabAt(4).isSelected());
    }

    // J10: the dealer home's six tiles
    @Test
    public void dealerHomeTilesOpenTheirScreens() throws Exception {
        // User type 2 gets the dealer home.
        Dashboard d = newUserSignedIn(2);
        assertTrue(shown(d, R.id.fl_home_page) instanceof HomePageDealer);
        tilesOpen(d, new int[]{R.id.ll_my_devices, R.id.ll_shared_devices, R.id.ll_new_nodes, R.id.ll_servicereq_lay, R.id.ll_selling_devices, R.id.ll_customer_devices},
                new Class<?>[]{MyDevices.class, SharedDevices.class, NewNodes.class, ServiceRequest.class, SellingDevice.class, CustomerDevice.class});
    }

    // J11: the admin home's four tiles; the Home button brings it back
    @Test
    public void adminHomeTilesOpenTheirScreens() throws Exception {
        // User type 3 gets the admin home.
        Dashboard d = newUserSignedIn(3);
        assertTrue(shown(d, R.id.fl_home_page) instanceof HomePageAdmin);
        tilesOpen(d, new int[]{R.id.ll_my_devices, R.id.ll_shared_devices, R.id.ll_new_nodes, R.id.ll_servicereq_lay},
                new Class<?>[]{MyDevices.class, SharedDevices.class, NewNodes.class, ServiceRequest.class});
        // Switching to the group list first means the Home button has another page to replace.
        drawer(d, R.id.nav_view_group);
        click(d, R.id.btn_home);
        assertTrue(shown(d, R.id.fl_home_page) instanceof HomePageAdmin);
    }

    // J12: the admin's drawer Home shows the sample list; its tiles open live status and the report
    @Test
    public void adminDrawerHomeShowsSampleList() throws Exception {
        Dashboard d = newUserSignedIn(3);
        drawer(d, R.id.nav_home_page);
        assertTrue(shown(d, R.id.fl_home_page) instanceof FragmentSingleUser);
        // The live status tile starts LiveStatus with a controllerId extra taken from the sample
        // list.
        click(d, R.id.lin_live_status);
        Intent live = shadowOf(d).getNextStartedActivity();
        assertEquals(LiveStatus.class.getName(), live.getComponent().getClassName());
        assertEquals("769", live.getStringExtra("controllerId"));
        click(d, R.id.lin_report_status);
        ReportSingleUser reports = next(d, ReportSingleUser.class);
        android.widget.ListView list = reports.findViewById(R.id.lv_report);
        // Position 1 with id 1 is the second row of the report list.
        list.performItemClick(null, 1, 1); // the second row opens its own report
        assertEquals("GREEN HOUSE RUNTIME", text(next(reports, ReportsDetails.class), R.id.tv_report_page_header_name));
    }

    // J13: the menu icon opens the drawer; Call is offered to customers only; Back from a group list returns home
    @Test
    public void drawerSwapsTheShownFragment() throws Exception {
        Dashboard d = newUserSignedIn(2);
        DrawerLayout drawer = d.findViewById(R.id.drawer_layout);
        click(d, R.id.iv_home_page_menu);
        // the drawer slides in as frames are drawn
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20 && !drawer.isDrawerOpen(Gravity.START); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            d.getWindow().getDecorView().draw(canvas);
        }
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        // The dealer signed in with type 2, so the Call item is hidden.
        assertFalse(Dashboard.mNavigationView.getMenu().findItem(R.id.nav_call).isVisible());
        // performIdentifierAction runs the menu's item handler as if the user tapped the item.
        Dashboard.mNavigationView.getMenu().performIdentifierAction(R.id.nav_view_group, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(d, R.id.fl_home_page) instanceof ViewGroup);
        // Back from the group list must put the dealer home back, not leave the container empty.
        d.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(d, R.id.fl_home_page) instanceof HomePageDealer);

        // Changing the stored user type to 1 and tapping the menu icon again shows that Call's
        // visibility is worked out on each tap.
        PreferenceConnector.writeInteger(d, "user_type", 1);
        click(d, R.id.iv_home_page_menu);
        assertTrue(Dashboard.mNavigationView.getMenu().findItem(R.id.nav_call).isVisible());
    }

    // J14: My devices lists the groups from the server and hosts the group tabs; back → Dashboard
    @Test
    public void myDevicesHostsTheGroupTabs() throws Exception {
        Dashboard d = newUserSignedIn(3);
        click(d, R.id.ll_my_devices);
        MyDevices my = next(d, MyDevices.class);
        // The signed-in user's id is the one stored in preferences at sign-in.
        String userId = PreferenceConnector.readString(d, "user_id", "");
        // bundle is set once the group reply has been handled; the extra second lets the tab
        // fragment get attached.
        idleUntil(() -> my.bundle != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Fragment tabs = shown(my, R.id.fl_my_devices);
        assertTrue(tabs instanceof FragmentMyDevicesWithTabs);
        // The tab fragment receives the group names through its "group_name" argument list, with
        // the default group first.
        assertEquals("AGRI FARM", tabs.getArguments().getStringArrayList("group_name").get(0));
        TabLayout tabLayout = my.findViewById(R.id.tabs);
        idleUntil(() -> tabLayout.getTabCount() == 1);
        assertEquals("AGRI FARM", tabLayout.getTabAt(0).getText().toString());
        // The back icon both finishes My devices and starts Dashboard.
        click(my, R.id.iv_my_devices_back_icon);
        assertTrue(my.isFinishing());
        assertNotNull(next(my, Dashboard.class));
    }

    // J14: a group list that comes after more than a second still reaches the group tabs
    @Test
    public void myDevicesTabsGetTheGroupsOfASlowReply() throws Exception {
        Dashboard d = newUserSignedIn(3);
        MyDevices my;
        // While this thread holds SERVER's lock the server cannot answer, so advancing 1 s inside
        // the block makes the reply arrive after more than a second.
        synchronized (SERVER) { // the server answers only after a second
            click(d, R.id.ll_my_devices);
            my = next(d, MyDevices.class);
            idleFor(1000);
        }
        // Both the bundle and the attached fragment are awaited, since either may appear last
        // after a late reply.
        idleUntil(() -> my.bundle != null && shown(my, R.id.fl_my_devices) != null);
        assertEquals("AGRI FARM", shown(my, R.id.fl_my_devices).getArguments().getStringArrayList("group_name").get(0));
    }

    // J14: closing My devices releases its finish-all receiver
    @Test
    public void closedMyDevicesKeepsNoReceiver() throws Exception {
        newUserSignedIn(3);
        Intent finishAll = new Intent(AppBaseActivity.FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION);
        // Receivers for the finish-all action are counted before MyDevices exists; after its full
        // lifecycle down to destroy the count must be the same again.
        int before = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getReceiversForIntent(finishAll).size();
        // setup takes the activity through create, start and resume.
        org.robolectric.android.controller.ActivityController<MyDevices> my = org.robolectric.Robolectric.buildActivity(MyDevices.class).setup();
        idleUntil(() -> shown(my.get(), R.id.fl_my_devices) != null);
        my.pause().stop().destroy();
        assertEquals(before, shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getReceiversForIntent(finishAll).size());
    }

    // The grouped device list keeps each controller's CCTV app in its local copy
    @Test
    public void groupedDeviceListStoresTheCctvApp() throws Exception {
        String[] user = ControllerJobsTest.account(1);
        Dashboard d = ControllerJobsTest.customerWithController(user, "1");
        ControllerJobsTest.setting(PreferenceConnector.readString(d, "user_id", ""), user[1],
                new org.json.JSONObject().put("mobCctv", "cctv.app").put("webCctv", "").put("toggleStatus", "1"));
        MyDevices1 my = org.robolectric.Robolectric.buildActivity(MyDevices1.class).setup().get();
        android.widget.ExpandableListView groups = my.findViewById(R.id.exp_listview);
        idleUntil(() -> groups.getChildCount() > 0);
        // Clicking the first group row expands it; the controller's CCTV value is then read from
        // the local copy.
        groups.performItemClick(groups.getChildAt(0), 0, 0);
        idleUntil(() -> groups.isGroupExpanded(0));
        assertEquals("cctv.app", ControllerJobsTest.localController(user[1], "CCTV"));
    }

    // J15: the group tabs keep a local copy of the cards; offline, the eye icon shows it
    @Test
    public void offlineCardListShowsLocalControllers() throws Exception {
        String mobile = newMobile();
        String userId = register(mobile, "secret1", 2);
        // The device is added without a groupId, so its controller lands in the default group, the
        // first tab.
        int product = SERVER.addDevice("TC" + mobile, "ctrl", "Controllers", "SD-1", "2020-01-01", 0);
        api("POST", "controller", "{\"userId\":" + userId + ",\"productId\":" + product
                + ",\"deviceName\":\"Pump house\",\"simNumber\":\"9876543210\",\"countryCode\":\"91\"}");
        for (String g : new String[]{"Orchard", "Vineyard"}) { // tabs 2 and 3
            // The userGroupId from the create reply ties each group's own controller to that
            // group.
            String group = api("POST", "user/" + userId + "/cluster", "{\"groupName\":\"" + g + "\"}").getJSONObject("data").getString("userGroupId");
            api("POST", "controller", "{\"userId\":" + userId + ",\"productId\":" + SERVER.addDevice("TC" + g + mobile, "ctrl", "Controllers", "SD-1", "2020-01-01", 0)
                    + ",\"groupId\":" + group + ",\"deviceName\":\"" + g + " pump\",\"simNumber\":\"" + newMobile() + "\",\"countryCode\":\"91\"}");
        }
        Dashboard d = signIn(mobile, "secret1");
        click(d, R.id.ll_my_devices);
        MyDevices my = next(d, MyDevices.class);
        android.view.View screen = my.getWindow().getDecorView();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idleUntil(() -> shows(screen, "Pump house"));
        ((TabLayout) my.findViewById(R.id.tabs)).getTabAt(2).select();
        // Selecting index 2 (Vineyard) loads that group's cards as well, while still online.
        idleUntil(() -> shows(screen, "Vineyard pump"));
        offline();
        // Offline, the eye icon swaps the tabs for a FragmentMyDevices page built from the local
        // copy.
        click(my, R.id.ic_icon_show);
        assertTrue(shown(my, R.id.fl_my_devices) instanceof FragmentMyDevices);
        assertEquals("MY DEVICES", text(my, R.id.tv_home_page_header_name));
        assertTrue(shows(screen, "AGRI FARM"));
        assertTrue(shows(screen, "Pump house"));
        // the 20 s refresh keeps the offline list
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        // requestLayout makes the recycler view rebind its rows after the refresh.
        my.findViewById(R.id.recycler_view_vertical).requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(screen, "Pump house"));
        android.support.v7.widget.RecyclerView groups = my.findViewById(R.id.recycler_view_vertical);
        // Only rows that are laid out show their text, so the list is scrolled to positions 1 and
        // 2 before checking the Orchard and Vineyard pumps.
        groups.scrollToPosition(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(screen, "Orchard pump"));
        groups.scrollToPosition(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(screen, "Vineyard pump"));
    }
}
