/*
 * Runs service requests end to end against the test server: a customer raises one from a
 * controller screen, a dealer or an admin lists them, and a dealer changes a request's status with
 * a remark. controllerScreen and openRequest create the users and a controller sold by the dealer,
 * requestList and row read the list's adapter, and updateScreen goes from that list to the update
 * screen, keeping ids and list in fields for the test. The offline cases check that rows kept in
 * the database reach the server once runSync has started Sync. The @Before and @After hooks switch
 * the real spinner selection on and off around every test.
 */
package com.smart.drip;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.smart.drip.database.DataBaseHelper;
import com.smart.drip.fragment.ViewControllerDetails;
import com.smart.drip.support.PreferenceConnector;
import com.smart.drip.sync.Sync;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J95 raise a service request, J96 list them, J97 update status and remark; offline rows reach the server through Sync (J101). */
public class ServiceRequestJobsTest extends AppTestBase {

    // The host's default spinner shadow calls onItemSelected inside setSelection; a device does it
    // after layout, which UpdateServiceRequest's onCreate relies on.
    @Before
    public void realSpinnerSelection() {
        // Set in @Before so it is in place when the test builds its activities and their spinners.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void defaultSpinnerSelection() {
        // Cleared after each test so the property does not carry over to other test classes run in
        // the same JVM.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    private static void confirm(android.support.v7.app.AppCompatActivity a) {
        // Presses the positive button of the material dialog that ChatCallJobsTest.confirmation
        // finds.
        ChatCallJobsTest.confirmation(a).findViewById(com.rey.material.app.Dialog.ACTION_POSITIVE).performClick();
        // Drains the main looper so the work the click started runs before the caller checks the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs Sync as the host starts it on a pending list, then waits until the list is empty. */
    protected static void runSync(java.util.concurrent.Callable<String> pending) throws Exception {
        // The pending query must first answer with code 200, meaning rows are waiting; otherwise
        // the run would prove nothing about Sync.
        assertEquals(200, new JSONObject(pending.call()).getInt("code"));
        // Starts Sync with no flags and start id 1.
        Robolectric.buildService(Sync.class).create().startCommand(0, 1);
        // Done once the same query stops answering 200, that is, once the upload has emptied the
        // list.
        idleUntil(() -> new JSONObject(pending.call()).getInt("code") != 200);
    }

    /**
     * Set by controllerScreen and read by the test that called it. JUnit makes a new instance for
     * each test method, so the values never carry from one test to the next.
     */
    private String dealerId, customerId, ctrl;

    /** A customer with a controller from a dealer, signed in, on the controller screen as the device list opens it. */
    private ViewControllerCustomer controllerScreen() throws Exception {
        String mobile = newMobile();
        // The dealer registers as type 2 and the customer as type 1; only the customer's mobile is
        // kept, because only the customer signs in.
        dealerId = register(newMobile(), "secret1", 2);
        customerId = register(mobile, "secret1", 1);
        ctrl = ChatCallJobsTest.controllerSoldBy(dealerId, customerId);
        // userId "OWN" marks the controller as the customer's own; with "SHARED" the service
        // request button stays hidden (see serviceRequestButtonOnlyForOwnCustomerControllers).
        Intent i = new Intent(signIn(mobile, "secret1"), ViewControllerCustomer.class).putExtra("userDeviceId", ctrl)
                .putExtra("userId", "OWN").putExtra("subUserId", "0");
        ViewControllerCustomer screen = Robolectric.buildActivity(ViewControllerCustomer.class, i).setup().get();
        // Waits until ViewControllerDetails' static fields hold this controller and a dealer id.
        // The request raised later carries both, and the later assertions compare them with the
        // stored row.
        idleUntil(() -> ctrl.equals(ViewControllerDetails.mUserDeviceId) && ViewControllerDetails.mDealerId != null);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_service_request).getVisibility());
        return screen;
    }

    private static JSONArray serverRequests(String userId) throws Exception {
        return api("GET", "user/" + userId + "/servicerequest", null).getJSONArray("data");
    }

    // J95 online
    @Test
    public void customerRaisesServiceRequest() throws Exception {
        ViewControllerCustomer screen = controllerScreen();
        click(screen, R.id.iv_service_request);
        confirm(screen);
        // The success text is the newservice string, a space, then the controller's name as
        // ViewControllerDetails holds it.
        assertEquals(screen.getString(R.string.newservice) + " " + ViewControllerDetails.mControllerName, awaitDialogMessage());
        assertEquals("Service Request open SMS sent", ShadowToast.getTextOfLatestToast());
        JSONObject stored = serverRequests(customerId).getJSONObject(0);
        assertEquals(ctrl, stored.getString("userDeviceId"));
        assertEquals(dealerId, stored.getString("dealerId"));
        // A new request is stored with serviceStatus "1", which the dealer's list shows as "Open".
        assertEquals("1", stored.getString("serviceStatus"));
    }

    // J95 offline: kept in the database with the same success message; Sync uploads it and marks it synced
    @Test
    public void offlineServiceRequestIsUploadedBySync() throws Exception {
        ViewControllerCustomer screen = controllerScreen();
        offline();
        click(screen, R.id.iv_service_request);
        confirm(screen);
        // dialogMessage is read at once, not awaited: offline the message follows the click
        // without a server round trip.
        assertEquals(screen.getString(R.string.newservice) + " " + ViewControllerDetails.mControllerName, dialogMessage());
        // The server has no row yet, so the request exists only in the local database at this
        // point.
        assertEquals("No Record Found", api("GET", "user/" + customerId + "/servicerequest", null).getString("message"));

        online();
        // getAllCustomerServiceRequest is the pending list for this upload, so runSync waits until
        // Sync has emptied it.
        runSync(() -> DataBaseHelper.getAllCustomerServiceRequest(screen));
        JSONObject stored = serverRequests(customerId).getJSONObject(0);
        assertEquals(ctrl, stored.getString("userDeviceId"));
        // The uploaded description carries the sr string, which the offline path put into it.
        assertTrue(stored.getString("serviceDesc").contains(screen.getString(R.string.sr)));
    }

    // J95 rule: only customers (type 1) get the button, never on a shared controller
    @Test
    public void serviceRequestButtonOnlyForOwnCustomerControllers() {
        // No sign-in or server is needed: only create() runs, and the button's visibility is
        // decided from the stored user_type and the userId extra.
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        PreferenceConnector.writeInteger(app, "user_type", 1);
        Intent shared = new Intent(app, ViewControllerCustomer.class).putExtra("userDeviceId", "5").putExtra("userId", "SHARED");
        // Case one: a customer (type 1) on a shared controller gets no button.
        assertEquals(View.GONE, Robolectric.buildActivity(ViewControllerCustomer.class, shared).create().get()
                .findViewById(R.id.iv_service_request).getVisibility());
        PreferenceConnector.writeInteger(app, "user_type", 2);
        Intent own = new Intent(app, ViewControllerCustomer.class).putExtra("userDeviceId", "5").putExtra("userId", "OWN");
        // Case two: a dealer (type 2) gets no button even on a controller marked OWN.
        assertEquals(View.GONE, Robolectric.buildActivity(ViewControllerCustomer.class, own).create().get()
                .findViewById(R.id.iv_service_request).getVisibility());
    }

    /** A customer's controller from the dealer with one open request raised on the server; returns ids. */
    private static String[] openRequest(String dealerMobile) throws Exception {
        String dealerId = register(dealerMobile, "secret1", 2);
        String customerId = register(newMobile(), "secret1", 1);
        String ctrl = ChatCallJobsTest.controllerSoldBy(dealerId, customerId);
        // Raises the request straight through the API, so the dealer-side tests don't depend on
        // the customer's screen. The description "Valve 3 leaking" is what the list and the
        // details dialog are later checked against.
        api("POST", "user/" + customerId + "/subuser/0/servicerequest", new JSONObject().put("serviceRequest", new JSONArray()
                .put(new JSONObject().put("dealerId", dealerId).put("controllerId", ctrl).put("serviceDesc", "Valve 3 leaking")
                        .put("sentSms", "SERVICEON"))).toString());
        // Returns {dealerId, customerId, controllerId, serviceRequestId}; the request id comes
        // from the first and only request this new customer has.
        return new String[]{dealerId, customerId, ctrl, serverRequests(customerId).getJSONObject(0).getString("serviceRequestId")};
    }

    private static ServiceRequest requestList(Dashboard dashboard) {
        // Opens the list from the dashboard tile and moves on to the ServiceRequest activity it
        // starts.
        click(dashboard, R.id.ll_servicereq_lay);
        ServiceRequest list = next(dashboard, ServiceRequest.class);
        ListView lv = list.findViewById(R.id.lv_issues_dealer_home);
        // The list is loaded after the activity starts, so callers get it only once an adapter is
        // set.
        idleUntil(() -> lv.getAdapter() != null);
        return list;
    }

    private static View row(ServiceRequest list, int position) {
        ListView lv = list.findViewById(R.id.lv_issues_dealer_home);
        // Builds the row from the adapter with no recycled view, so it shows the adapter's current
        // data even if the ListView has not drawn it.
        return lv.getAdapter().getView(position, null, lv);
    }

    // J96: the dealer's open requests; "more" shows the details, a row opens the customer's controller
    @Test
    public void dealerListsOpenServiceRequests() throws Exception {
        String dealerMobile = newMobile();
        String[] ids = openRequest(dealerMobile);
        ServiceRequest list = requestList(signIn(dealerMobile, "secret1"));
        ListView lv = list.findViewById(R.id.lv_issues_dealer_home);
        assertEquals(1, lv.getAdapter().getCount());
        View row = row(list, 0);
        assertEquals("Valve 3 leaking", ChatCallJobsTest.shown(row, R.id.tv_issue_name));
        assertEquals("Open", ChatCallJobsTest.shown(row, R.id.tv_issue_status));
        // The dealer's own list hides the dealer name; the admin's list shows it
        // (adminSeesTheDealerName).
        assertEquals(View.GONE, row.findViewById(R.id.tv_dealer_name).getVisibility());

        row.findViewById(R.id.iv_more).performClick();
        Dialog more = ShadowDialog.getLatestDialog();
        assertEquals("Valve 3 leaking", ChatCallJobsTest.shown(more.getWindow().getDecorView(), R.id.tv_message_txt));
        more.findViewById(R.id.tv_ok).performClick();

        // Opening a row starts ViewControllerCustomer as the customer's controller: userId
        // "CUSTOMER", the controller id, and the customer's id passed as subUserId.
        ChatCallJobsTest.clickRow(lv, 0);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(ViewControllerCustomer.class.getName(), open.getComponent().getClassName());
        assertEquals("CUSTOMER", open.getStringExtra("userId"));
        assertEquals(ids[2], open.getStringExtra("userDeviceId"));
        assertEquals(ids[1], open.getStringExtra("subUserId"));

        // offline the same list comes from the database
        offline();
        // A ServiceRequest built fresh while offline still shows the one row, so here the list
        // comes from what the database kept.
        ServiceRequest offline = Robolectric.buildActivity(ServiceRequest.class).setup().get();
        assertEquals(1, ((ListView) offline.findViewById(R.id.lv_issues_dealer_home)).getAdapter().getCount());
        assertEquals("Valve 3 leaking", ChatCallJobsTest.shown(row(offline, 0), R.id.tv_issue_name));
    }

    // J96: the admin sees every request with its dealer's name
    @Test
    public void adminSeesTheDealerName() throws Exception {
        String dealerMobile = newMobile();
        openRequest(dealerMobile);
        ServiceRequest list = requestList(newUserSignedIn(3));
        // The admin sees every request on the server, so the row is looked up by the dealer's name
        // ("User " plus the dealer's mobile) rather than assumed to be at position 0.
        int found = ChatCallJobsTest.row(list.findViewById(R.id.lv_issues_dealer_home), R.id.tv_dealer_name, "User " + dealerMobile);
        assertEquals(View.VISIBLE, row(list, found).findViewById(R.id.tv_dealer_name).getVisibility());
    }

    /**
     * Filled by updateScreen. ids is openRequest's array, and list is the ServiceRequest left open
     * behind the update screen, which is resumed later to check that it reloads.
     */
    private String[] ids;
    private ServiceRequest list;

    /** The dealer signed in, on the update screen of an open request from the list's update button. */
    private UpdateServiceRequest updateScreen() throws Exception {
        String dealerMobile = newMobile();
        ids = openRequest(dealerMobile);
        list = requestList(signIn(dealerMobile, "secret1"));
        row(list, 0).findViewById(R.id.iv_update).performClick();
        return next(list, UpdateServiceRequest.class);
    }

    private static void status(UpdateServiceRequest update, int position) {
        ((Spinner) update.findViewById(R.id.spinner_status)).setSelection(position);
        // Idling lets onItemSelected run; with the real spinner selection it comes after the
        // posted layout pass, not inside setSelection.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // J97: set In-Progress with a remark; the server stores it and the list reloads
    @Test
    public void dealerUpdatesStatusAndRemark() throws Exception {
        UpdateServiceRequest update = updateScreen();
        // The screen opens on the request's current status, "Open".
        assertEquals("Open", text(update, R.id.et_status));
        click(update, R.id.btn_save);
        // With no remark typed, saving is refused with remark_length_error.
        assertEquals(update.getString(R.string.remark_length_error), dialogMessage());
        // Position 1 is "In-Progress", which the server stores as serviceStatus "2" (checked
        // below).
        status(update, 1);
        assertEquals("In-Progress", text(update, R.id.et_status));
        type(update, R.id.tv_remark, "Technician assigned");
        click(update, R.id.btn_save);
        confirm(update);
        assertEquals("Service Request status updated successfully", awaitDialogMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        // Dismissing the success dialog finishes the screen with RESULT_OK, which the list relies
        // on to reload.
        assertTrue(update.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(update).getResultCode());
        JSONObject stored = serverRequests(ids[1]).getJSONObject(0);
        assertEquals("2", stored.getString("serviceStatus"));
        assertEquals("Technician assigned", stored.getString("inProgRemark"));

        // Resuming the list by hand makes it reload; the row is then read until its status shows
        // the new value.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(list);
        idleUntil(() -> "In-Progress".equals(ChatCallJobsTest.shown(row(list, 0), R.id.tv_issue_status)));
    }

    // J97: an unchanged status is refused; offline the change is kept and Sync uploads it
    @Test
    public void offlineUpdateIsUploadedBySync() throws Exception {
        UpdateServiceRequest update = updateScreen();
        // Position 2 is stored as serviceStatus "3", with the remark kept as closedRemark, as
        // checked after Sync.
        status(update, 2);
        type(update, R.id.tv_remark, "Replaced valve");
        offline();
        click(update, R.id.btn_save);
        confirm(update);
        assertEquals("Service Request status updated successfully", dialogMessage());
        // The same success message appears offline, but the server still holds status "1" until
        // Sync runs.
        assertEquals("1", serverRequests(ids[1]).getJSONObject(0).getString("serviceStatus"));

        online();
        runSync(() -> DataBaseHelper.getAllUpdateServiceRequest(update));
        JSONObject stored = serverRequests(ids[1]).getJSONObject(0);
        assertEquals("3", stored.getString("serviceStatus"));
        assertEquals("Replaced valve", stored.getString("closedRemark"));
        // The uploaded change was sent as a PUT carrying SERVICEOF.
        assertTrue(SERVER.getRequests().stream().anyMatch(r -> r.startsWith("PUT") && r.contains("SERVICEOF")));

        // This screen is opened with status "2" and left there, so even with a remark, saving is
        // refused with change_status_length_error.
        Intent same = new Intent(update, UpdateServiceRequest.class).putExtra("ServiceStatus", "2").putExtra("ServiceReqId", ids[3]);
        UpdateServiceRequest unchanged = Robolectric.buildActivity(UpdateServiceRequest.class, same).setup().get();
        type(unchanged, R.id.tv_remark, "Still working");
        click(unchanged, R.id.btn_save);
        assertEquals(unchanged.getString(R.string.change_status_length_error), dialogMessage());
    }
}
