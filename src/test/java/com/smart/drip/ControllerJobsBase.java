/*
 * Holds the shared setup for the controller, SMS and chat job tests: one registered customer who
 * owns one factory-made controller with its own SIM. customerWithController must run first, since
 * it fills the mobile, userId, sim and controllerId fields that the other helpers read. The
 * navigation helpers build on one another: signInToCard waits for the controller card, fromCard
 * taps a view and returns the next activity, and openControllerDetails and fromDetails reach the
 * controller's dashboard and its tiles. requested and shown are small polling conditions for
 * idleUntil.
 */
package com.smart.drip;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;


import org.json.JSONObject;


/** Steps shared by the controller screen, SMS and chat job tests: a customer with one controller. */
public abstract class ControllerJobsBase extends AppTestBase {
    /**
     * Filled by customerWithController and null until it runs.
     */
    protected String mobile, userId, sim, controllerId;

    protected void customerWithController() throws Exception {
        // 0 means the device is not held by any dealer.
        customerWithController(0);
    }

    /** Registers a customer and adds one factory-made controller (from the dealer's stock, 0 for none) with its own SIM. */
    protected void customerWithController(int dealerUserId) throws Exception {
        mobile = newMobile();
        userId = register(mobile, "secret1", 1);
        sim = newMobile();
        // The trace code reuses the SIM number so it follows that value; the name below uses the
        // SIM from its seventh character on.
        int productId = SERVER.addDevice("TRC" + sim, "ctrl", "Controller", "DripCtrl", "2020-01-01", dealerUserId);
        JSONObject reply = api("POST", "controller", new JSONObject().put("userId", userId).put("productId", productId)
                .put("deviceName", "Farm " + sim.substring(6)).put("countryCode", "91").put("simNumber", sim)
                .put("groupId", 0).toString());
        // Stored as a string as the server returns it; controller() parses it when an int is
        // needed.
        controllerId = reply.getJSONObject("data").getString("userDeviceId");
    }

    protected int controller() {
        // Throws NumberFormatException if customerWithController has not run and controllerId is
        // still null.
        return Integer.parseInt(controllerId);
    }

    /** Signs the customer in and waits for the controller card on the Dashboard's group tab. */
    protected Dashboard signInToCard() {
        Dashboard dashboard = signIn(mobile, "secret1");
        // linearLayout3 is the controller card; it exists only once the group tab has loaded.
        idleUntil(() -> dashboard.findViewById(R.id.linearLayout3) != null);
        return dashboard;
    }

    /** Taps a view of the controller card and opens the screen it starts. */
    protected static <T extends Activity> T fromCard(Dashboard dashboard, int id, Class<T> type) {
        click(dashboard, id);
        return next(dashboard, type);
    }

    /** Opens the controller's dashboard from its card and waits for its details. */
    protected ControllerDetails openControllerDetails() {
        ControllerDetails details = fromCard(signInToCard(), R.id.linearLayout3, ControllerDetails.class);
        // A click listener on the live-status icon is the sign that the details have been loaded
        // and bound.
        idleUntil(() -> details.findViewById(R.id.iv_live_status).hasOnClickListeners());
        return details;
    }

    /** Opens the controller's dashboard and taps one of its tiles. */
    protected <T extends Activity> T fromDetails(int id, Class<T> type) {
        ControllerDetails details = openControllerDetails();
        click(details, id);
        return next(details, type);
    }

    /**
     * Matches the fragment anywhere in a logged request line, path or body.
     */
    protected static boolean requested(String part) {
        for (String r : SERVER.getRequests()) {
            if (r.contains(part)) return true;
        }
        return false;
    }

    protected static boolean shown(View v) {
        // True only for VISIBLE; INVISIBLE and GONE both count as hidden.
        return v.getVisibility() == View.VISIBLE;
    }
}
