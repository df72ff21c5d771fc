/*
 * Drives the admin's chat screens and the customer's call-the-dealer screen under Robolectric.
 * Each test first seeds accounts, messages or a sold controller straight through api() and SERVER,
 * then signs in and navigates the drawer. It then walks from list to list by clicking rows, idling
 * the main looper after each click so posted work and started activities settle before the next
 * check. The static helpers find a list row by its shown text, click it, read row labels and
 * locate the open rey material dialog. They are protected so other tests can reuse them.
 */
package com.smart.drip;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.smart.drip.fragment.CallingCustomer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** J93 admin chat with dealers and customers, J94 call my dealer. */
public class ChatCallJobsTest extends AppTestBase {

    /** A controller made in the factory, held by the dealer, then added by the customer's phone. */
    protected static String controllerSoldBy(String dealerId, String customerId) throws Exception {
        String trace = "QR" + newMobile();
        // The dealer id is parsed to an int because addDevice takes a numeric holder id; the
        // returned productId is what the controller POST below links to the customer.
        int productId = SERVER.addDevice(trace, "ctrl", "Drip controller", "DC-10", "01/01/2024", Integer.parseInt(dealerId));
        JSONObject reply = api("POST", "controller", new JSONObject().put("userId", customerId).put("productId", productId)
                .put("deviceName", "Farm " + trace).put("countryCode", "91").put("simNumber", newMobile()).toString());
        // The new controller's id is read from data.userDeviceId of the reply; a reply without
        // those keys throws JSONException and fails the test.
        return reply.getJSONObject("data").getString("userDeviceId");
    }

    /** The row of the list whose view shows the text, -1 if none. */
    protected static int row(ListView lv, int id, String shown) {
        // Each row is built fresh from the adapter with a null convertView instead of reading
        // on-screen children, so rows outside the visible area are searched too.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            TextView t = lv.getAdapter().getView(i, null, lv).findViewById(id);
            // A row layout without the id gives null and is skipped; matching uses contains, so
            // the first row whose text includes the string wins.
            if (t != null && t.getText().toString().contains(shown)) return i;
        }
        return -1;
    }

    private static void idle() {
        // Runs every task already queued on the paused main looper, such as posted callbacks and
        // fragment commits.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void clickRow(ListView lv, int position) {
        // The position doubles as the item id; idling afterwards lets the click's work, such as
        // starting the next activity, run before the caller looks for it.
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
        idle();
    }

    /** The open confirmation (rey material DialogFragment) of the activity. */
    protected static Dialog confirmation(AppCompatActivity a) {
        // Returns the first rey material DialogFragment's dialog, whether or not it is showing.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) return (Dialog) ((DialogFragment) f).getDialog();
        }
        // No dialog fragment at all fails the test here instead of returning null.
        throw new AssertionError("no confirmation dialog");
    }

    // J93
    @Test
    public void adminReadsDealerChatAndWritesToTheCustomer() throws Exception {
        String dealerMobile = newMobile(), customerMobile = newMobile();
        String dealerId = register(dealerMobile, "secret1", 2);
        String customerId = register(customerMobile, "secret1", 1);
        // Seeds one message from dealerId to customerId on the server, so the admin's dealer and
        // customer lists below each have exactly one entry to show.
        api("POST", "user/" + dealerId + "/dealer/" + customerId + "/message",
                new JSONObject().put("message", "Your pump is due for service").put("senderName", "").put("receiverName", "").toString());

        // Signs in a fresh account of type 3, the type this test uses for the admin who can read
        // other users' chats.
        Dashboard dashboard = newUserSignedIn(3);
        BackgroundJobsTest.nav(dashboard, R.id.nav_chat);
        ListView dealers = dashboard.findViewById(R.id.lv_view_group);
        // The adapter is set only once the list has loaded, so waiting for it avoids reading an
        // empty list.
        idleUntil(() -> dealers.getAdapter() != null);
        // Rows are labelled "User " plus the mobile; the assert guards against row() returning -1
        // before the click.
        int d = row(dealers, R.id.tv_dealername, "User " + dealerMobile);
        assertTrue(d >= 0);
        clickRow(dealers, d);

        ChatAdminCustomer customers = next(dashboard, ChatAdminCustomer.class);
        // The header shows the name upper-cased ("USER ..."), while the list row shows it as "User
        // ...".
        assertEquals("Chat with USER " + dealerMobile, text(customers, R.id.tv_home_page_header_name));
        ListView lv = customers.findViewById(R.id.lv_dealerlist);
        idleUntil(() -> lv.getAdapter() != null);
        // Exactly one customer row, because only one message was seeded for this dealer.
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("Your pump is due for service", text(lv, 0, R.id.tv_message));
        clickRow(lv, 0);

        MyChat chat = next(customers, MyChat.class);
        // The chat screen receives the dealer's id under the extra "adminId", which ties the shown
        // history to that dealer.
        assertEquals(dealerId, chat.getIntent().getStringExtra("adminId"));
        ListView history = chat.findViewById(R.id.lv_view_chat);
        idleUntil(() -> history.getAdapter() != null);
        assertEquals(1, history.getAdapter().getCount());
        // In this layout the message text is shown in the view with id textViewTime.
        assertEquals("Your pump is due for service", text(history, 0, R.id.textViewTime));

        // the admin's own conversation with the customer is empty at first
        click(chat, R.id.tv_admin);
        // The admin has no conversation of its own with the customer yet, so the load ends in the
        // "No Record Found" dialog.
        assertEquals("No Record Found", awaitDialogMessage());
        // The dialog must be dismissed through its ok button before the frames below are checked.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        // Tapping tv_admin swaps frames: the admin's own chat is visible and the dealer's thread
        // is hidden.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.fl_my_chat).getVisibility());
        assertEquals(View.GONE, chat.findViewById(R.id.fl_my_dealer).getVisibility());
        click(chat, R.id.send_message);
        // Sending with an empty field is refused with chat_message_empty and no request.
        assertEquals(chat.getString(R.string.chat_message_empty), dialogMessage());
        type(chat, R.id.et_message, "We will visit on Monday");
        click(chat, R.id.send_message);
        ListView mine = chat.findViewById(R.id.lv_message);
        // Waits for exactly one row, the message just sent, since the admin's list started empty.
        idleUntil(() -> mine.getAdapter() != null && mine.getAdapter().getCount() == 1);
        assertEquals("We will visit on Monday", text(mine, 0, R.id.textViewTime));
        // Confirms that the send reached the server as a POST to the customer's message path that
        // carries the typed text.
        assertTrue(SERVER.getRequests().stream().anyMatch(r -> r.startsWith("POST") && r.contains("/dealer/" + customerId + "/message")
                && r.contains("We will visit on Monday")));
    }

    protected static String text(ListView lv, int position, int id) {
        // Builds the row view at the position and returns the text of its view with the id.
        return shown(lv.getAdapter().getView(position, null, lv), id);
    }

    protected static String shown(View v, int id) {
        // Casts to TextView, so an id that is missing from the view fails with a
        // NullPointerException.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    // J94
    @Test
    public void customerCallsTheDealerAfterConfirming() throws Exception {
        String dealerMobile = newMobile(), customerMobile = newMobile();
        String dealerId = register(dealerMobile, "secret1", 2);
        String customerId = register(customerMobile, "secret1", 1);
        // Selling the controller links this customer to the dealer, which is what gives the call
        // list its single entry.
        controllerSoldBy(dealerId, customerId);
        Dashboard dashboard = signIn(customerMobile, "secret1");
        // The call item is visible in the drawer menu for this customer account.
        assertTrue(((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_call).isVisible());
        BackgroundJobsTest.nav(dashboard, R.id.nav_call);
        ListView calls = dashboard.findViewById(R.id.lv_call);
        idleUntil(() -> calls.getAdapter() != null);
        assertEquals(1, calls.getAdapter().getCount());
        // A detached row view from the adapter; its call icon is clicked directly below.
        View rowView = calls.getAdapter().getView(0, null, calls);
        assertEquals("User " + dealerMobile, shown(rowView, R.id.tv_dealerCallname));

        // no permission yet: the system asks; once granted the call is placed
        rowView.findViewById(R.id.call_icon).performClick();
        // Idling lets the confirmation DialogFragment commit so confirmation() can find it.
        idle();
        Dialog confirm = confirmation(dashboard);
        // The confirmation text is the call_confirmation string followed by the dealer's name,
        // with no separator added by the test.
        assertTrue(shows(confirm.getWindow().getDecorView(), dashboard.getString(R.string.call_confirmation) + "User " + dealerMobile));
        confirm.findViewById(Dialog.ACTION_POSITIVE).performClick();
        idle();
        // CALL_PHONE was not granted, so the positive button leads to a permission request, which
        // the shadow records.
        ShadowActivity.PermissionsRequest asked = shadowOf(dashboard).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
        // Robolectric also records the request as a started activity; taking it here means the
        // next getNextStartedActivity returns the call intent.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(dashboard).getNextStartedActivity().getAction());
        shadowOf(dashboard.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Robolectric does not deliver the result by itself, so the grant and then the callback
        // are applied by hand.
        dashboard.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The dial target is the dealer's own mobile, the one they registered with.
        assertEquals("tel:" + dealerMobile, call.getDataString());
        // The CallingCustomer fragment stays in the home container after the call is placed.
        assertTrue(dashboard.getSupportFragmentManager().findFragmentById(R.id.fl_home_page) instanceof CallingCustomer);
    }

    // J94: a customer without a dealer sees the server's message instead of the list
    @Test
    public void customerWithoutDealerSeesNoDealer() throws Exception {
        // A fresh type 1 account with no controller has no dealer to call.
        Dashboard dashboard = newUserSignedIn(1);
        BackgroundJobsTest.nav(dashboard, R.id.nav_call);
        TextView empty = dashboard.findViewById(R.id.tv_empty_txt);
        // Polls until the empty-state text shows the server's "No dealer found" message.
        idleUntil(() -> "No dealer found".equals(empty.getText().toString()));
        // The list is hidden while the message is shown.
        assertEquals(View.GONE, dashboard.findViewById(R.id.lv_call).getVisibility());
    }
}
