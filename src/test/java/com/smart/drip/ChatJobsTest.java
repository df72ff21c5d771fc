/*
 * Exercises the user-to-dealer chat: the Dashboard's chat list, starting a new chat from the
 * dealer list, and the ChatUser conversation. The conversation tests cover sending, refusing an
 * empty message and appending a message pushed by broadcast. customerWithController from
 * ControllerJobsBase fills mobile and userId; dealerWithCustomer adds the dealer's fields, so it
 * must run before anything reads dealerMobile or dealerId. messageThenSignIn seeds one message
 * through the server and signs in the person it was sent to. The helpers read row labels by
 * building adapter views and count ChatUser's messages, treating a missing adapter as zero so
 * polling can start before the load.
 */
package com.smart.drip;

import static org.junit.Assert.*;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;

/** Chat list (J90), a new chat with a dealer (J91), the conversation with live append (J92). */
public class ChatJobsTest extends ControllerJobsBase {
    /**
     * Set by dealerWithCustomer and null until it runs.
     */
    private String dealerMobile, dealerId;

    private void dealerWithCustomer() throws Exception {
        dealerMobile = newMobile();
        dealerId = register(dealerMobile, "secret1", 2);
        // The customer's controller comes from this dealer's stock, which links the two for chat.
        customerWithController(Integer.parseInt(dealerId));
    }

    /** A dealer and his customer; one writes first (through the server), the other signs in. */
    private Dashboard messageThenSignIn(boolean dealerWrites, String text) throws Exception {
        dealerWithCustomer();
        // The flag picks the direction: with dealerWrites the message goes dealerId→userId,
        // otherwise userId→dealerId.
        String from = dealerWrites ? dealerId : userId, to = dealerWrites ? userId : dealerId;
        api("POST", "user/" + from + "/dealer/" + to + "/message", new JSONObject().put("message", text).toString());
        // Signs in the person who received the message: the customer (mobile) when the dealer
        // wrote, the dealer otherwise.
        return signIn(dealerWrites ? mobile : dealerMobile, "secret1");
    }

    private static void drawerChat(Dashboard dashboard) {
        NavigationView drawer = dashboard.findViewById(R.id.nav_view);
        // Calls the navigation handler directly with the chat item instead of opening the drawer.
        dashboard.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_chat));
    }

    /** The chat list on the Dashboard once it has loaded. */
    private static ListView chatList(Dashboard dashboard) {
        drawerChat(dashboard);
        // Both the list view and its adapter must exist: the view appears once the chat page is
        // inflated, the adapter once the list has loaded.
        idleUntil(() -> dashboard.findViewById(R.id.lv_view_group) != null
                && ((ListView) dashboard.findViewById(R.id.lv_view_group)).getAdapter() != null);
        return dashboard.findViewById(R.id.lv_view_group);
    }

    private static String row(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int messages(ChatUser chat) {
        ListView list = chat.findViewById(R.id.lv_message);
        // Zero while no adapter is set, so idleUntil can poll before the history arrives.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    // J90, J92
    @Test
    public void customerReadsDealersMessageRepliesAndSeesLiveReplies() throws Exception {
        Dashboard dashboard = messageThenSignIn(true, "Pump checked");
        ListView list = chatList(dashboard);
        assertEquals("User " + dealerMobile, row(list, 0, R.id.tv_Name));
        assertEquals("Pump checked", row(list, 0, R.id.tv_message));
        // The dealer's single message is still unread, so the row's unread count is "1".
        assertEquals("1", row(list, 0, R.id.tv_unread_count));

        // A null view is passed; only position 0 and id 0 matter to the click handler.
        list.performItemClick(null, 0, 0);
        ChatUser chat = next(dashboard, ChatUser.class);
        idleUntil(() -> messages(chat) == 1);
        type(chat, R.id.et_message, "Thanks");
        click(chat, R.id.send_message);
        idleUntil(() -> messages(chat) == 2);
        // The reply goes out as a POST from the customer (userId) to the dealer (dealerId).
        assertTrue(requested("POST /api/v1/user/" + userId + "/dealer/" + dealerId + "/message"));
        // Row 1 is the reply, after the seeded message at row 0.
        assertEquals("Thanks", ((TextView) ((ListView) chat.findViewById(R.id.lv_message)).getAdapter()
                .getView(1, null, null).findViewById(R.id.textViewTime)).getText().toString());

        // chatFlag "receiver" with senderId dealerId marks the message as coming in from the
        // dealer.
        JSONObject contents = new JSONObject().put("chatFlag", "receiver").put("senderId", dealerId)
                .put("receiverId", userId).put("message", "Any time").put("date", "2026-01-01").put("time", "10:00")
                .put("senderName", "Dealer").put("receiverName", "Me");
        // The contents go in as a JSON string nested inside the outer "message" extra; setPackage
        // keeps the broadcast within the app's own receivers.
        chat.sendBroadcast(new Intent("appendChatScreenMsg").setPackage(chat.getPackageName())
                .putExtra("message", new JSONObject().put("contents", contents.toString()).toString()));
        idleFor(0);
        // Three rows: the seeded message, the reply and the broadcast one appended live.
        assertEquals(3, messages(chat));
    }

    // J92: a message typed with a leading space is sent without that space, its words still apart
    @Test
    public void leadingSpaceIsDroppedAndTheWordsStayApart() throws Exception {
        Dashboard dashboard = messageThenSignIn(true, "Pump checked");
        chatList(dashboard).performItemClick(null, 0, 0);
        ChatUser chat = next(dashboard, ChatUser.class);
        idleUntil(() -> messages(chat) == 1);
        // The typed text starts with a space.
        type(chat, R.id.et_message, " Pump is dry");
        click(chat, R.id.send_message);
        idleUntil(() -> messages(chat) == 2);
        // requested matches anywhere in a request, so this checks that the words went out with
        // single spaces between them.
        assertTrue(requested("Pump is dry"));
    }

    // J91
    @Test
    public void customerStartsAChatWithTheirDealer() throws Exception {
        dealerWithCustomer();
        Dashboard dashboard = signIn(mobile, "secret1");
        drawerChat(dashboard);
        // The customer has no chats yet, so the empty-state text is visible.
        idleUntil(() -> dashboard.findViewById(R.id.tv_empty_txt) != null && shown(dashboard.findViewById(R.id.tv_empty_txt)));
        // addChat opens the list of dealers the customer can write to.
        click(dashboard, R.id.addChat);
        ChatDealerList dealers = next(dashboard, ChatDealerList.class);
        ListView list = dealers.findViewById(R.id.lv_dealerlist);
        idleUntil(() -> list.getAdapter() != null);
        assertEquals("User " + dealerMobile, row(list, 0, R.id.tv_dealername));

        list.performItemClick(null, 0, 0);
        ChatUser chat = next(dealers, ChatUser.class);
        // The header is the chatheader string followed by the dealer's name upper-cased.
        assertEquals(chat.getString(R.string.chatheader) + ("User " + dealerMobile).toUpperCase(), text(chat, R.id.tv_chat_name));
        // A new chat has no history, so the load ends in the "No Record Found" dialog.
        assertEquals("No Record Found", awaitDialogMessage());
        type(chat, R.id.et_message, "Hello");
        click(chat, R.id.send_message);
        // The sent message becomes the first and only row.
        idleUntil(() -> messages(chat) == 1);
    }

    // J90: a dealer sees customers and cannot start a chat; J92: an empty message is refused
    @Test
    public void dealerSeesCustomersAndEmptyMessageIsRefused() throws Exception {
        // The customer writes and the dealer signs in, so the list shows the customer.
        Dashboard dashboard = messageThenSignIn(false, "Motor trips");
        ListView list = chatList(dashboard);
        assertEquals("User " + mobile, row(list, 0, R.id.tv_Name));
        // The add-chat button is hidden for the dealer.
        assertFalse(shown(dashboard.findViewById(R.id.addChat)));

        list.performItemClick(null, 0, 0);
        ChatUser chat = next(dashboard, ChatUser.class);
        idleUntil(() -> messages(chat) == 1);
        // Sends without typing anything.
        click(chat, R.id.send_message);
        assertEquals(chat.getString(R.string.chat_message_empty), dialogMessage());
    }
}
