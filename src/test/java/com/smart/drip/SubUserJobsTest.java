package com.smart.drip;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.smart.drip.support.PreferenceConnector;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J37 sub-user slots, J38 add a sub-user, J39 edit controllers and DND, J40 remove. */
public class SubUserJobsTest extends JobsTestBase {

    private static ListView slots(Dashboard d) {
        drawer(d, R.id.nav_sub_users);
        ListView lv = d.findViewById(R.id.lv_sub_users);
        // The slot list loads asynchronously; tapping before it has rows would fail.
        idleUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        return lv;
    }

    private static <T extends Activity> T openSlot(Dashboard d, int row, Class<T> type) {
        ListView lv = slots(d);
        // performItemClick needs a row view, so one is built from the adapter, since the list may
        // not have laid out its children.
        lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, 0);
        return next(d, type);
    }

    /** Clicks a view inside row i of a list, as the user does. */
    protected static void clickInRow(ListView lv, int row, int id) {
        lv.getAdapter().getView(row, null, lv).findViewById(id).performClick();
        // The main looper is drained so that toasts and dialogs raised by the click exist before
        // the caller checks them.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    // J37, J38, J39, J40
    @Test
    public void subUserIsAddedEditedAndRemoved() throws Exception {
        Dashboard d = newUserSignedIn(1);
        String owner = PreferenceConnector.readString(d, "user_id", "");
        addController(owner, "Pump house");
        String mobile = newMobile();
        // A second account is registered because a sub-user's number must already belong to an
        // account.
        register(mobile, "secret1", 1);

        // A row reads as code, name and number, and an empty slot shows only its code. The first
        // two slots are therefore SUB01 and SUB02 with blank fields.
        assertStarts("SUB01 \nSUB02 \n", rows(slots(d)));
        AddSubUsers add = openSlot(d, 0, AddSubUsers.class);
        ListView controllers = add.findViewById(R.id.lv_controllerlist);
        idleUntil(() -> controllers.getAdapter() != null);
        typeFocused(add, R.id.et_mobile_number, mobile);
        click(add, R.id.iv_verify_mobno);
        // Verification looks the number up on the server, and the registered name shows as User
        // followed by the number.
        idleUntil(() -> text(add, R.id.tv_sub_user_name).equals("User " + mobile));
        clickInRow(controllers, 0, R.id.ctv_controller_select_unselect);
        click(add, R.id.btn_add_subuser_submit);
        assertEquals("Sub-user added successfully", awaitDialogMessage());
        ok();
        // The add screen hands RESULT_OK back to the activity that opened it.
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // The share command sent with the POST carries slot SUB01, country code +91 and the new
        // number.
        assertContains("SUB01,+91," + mobile + ",", requested("POST /api/v1/user/share/controller"));
        // Slot SUB01 now shows the sub-user's name and number, while SUB02 stays empty.
        assertStarts("SUB01 User " + mobile + " " + mobile + " \nSUB02 \n", rows(slots(d)));

        // A filled slot opens the edit screen instead of the add screen.
        EditSubUsers edit = openSlot(d, 0, EditSubUsers.class);
        ListView shared = edit.findViewById(R.id.lv_controllerlist);
        idleUntil(() -> shared.getAdapter() != null);
        click(edit, R.id.iv_edit);
        clickInRow(shared, 0, R.id.tb_dnd);
        // a new sub-user gets DND on (DNDSMS,n,1); the toggle turns it off
        assertEquals(edit.getString(R.string.sub_user_dnd_off) + "Pump house", ShadowToast.getTextOfLatestToast());
        click(edit, R.id.btn_add_subuser_submit);
        confirm(edit);
        assertEquals("Sub-user updated successfully", awaitDialogMessage());
        // In DNDSMS,1,0 the last field is the new DND state, 0 for off, which matches the
        // dndStatus read back from the server below.
        assertContains("DNDSMS,1,0,", requested("PUT /api/v1/user/share/controller"));
        JSONObject details = api("GET", "user/" + owner + "/shareuser/SUB01/details", null);
        assertEquals("0", details.getJSONObject("data").getJSONArray("controllerList").getJSONObject(0).getString("dndStatus"));

        edit = openSlot(d, 0, EditSubUsers.class);
        EditSubUsers e = edit;
        // The list is looked up again inside the wait because the screen is new. e is a copy of
        // edit that does not change, so the lambda can use it even though edit is reassigned.
        idleUntil(() -> e.findViewById(R.id.lv_controllerlist) != null && ((ListView) e.findViewById(R.id.lv_controllerlist)).getAdapter() != null);
        click(edit, R.id.btn_add_subuser_delete);
        confirm(edit);
        assertEquals("Sub-user deleted successfully", awaitDialogMessage());
        // Deleting sends the slot with 0000000000 as its number in a PUT to the owner's shareuser
        // path.
        assertContains("SUB01,+91,0000000000,", requested("PUT /api/v1/user/" + owner + "/shareuser/"));
        // The slot list returns to its empty form.
        assertStarts("SUB01 \nSUB02 \n", rows(slots(d)));
    }

    // J39: the controller is given the sub-user's number with the sub-user's own country code
    @Test
    public void editSendsTheSubUsersCountryCode() throws Exception {
        Dashboard d = newUserSignedIn(1);
        String owner = PreferenceConnector.readString(d, "user_id", "");
        String controller = addController(owner, "Well");
        String mobile = newMobile();
        // The sub-user is registered directly with country code 44, so the expected +44 can only
        // come from that account's data and not from the owner's +91.
        String sub = api("POST", "user", new JSONObject().put("mobileCountryCode", "44").put("mobileNumber", mobile)
                .put("userName", "Guest").put("userType", 1).toString()).getJSONObject("data").getJSONObject("regDetails").getString("userId");
        // Sharing is set up through the API, so the edit screen opens on an existing SUB01 that
        // holds this controller.
        api("POST", "user/share/controller", new JSONObject().put("userId", owner).put("subUserId", sub).put("subUserCode", "SUB01")
                .put("controllerList", new JSONArray().put(new JSONObject().put("userDeviceId", controller))).toString());
        EditSubUsers edit = openSlot(d, 0, EditSubUsers.class);
        idleUntil(() -> ((ListView) edit.findViewById(R.id.lv_controllerlist)).getAdapter() != null);
        click(edit, R.id.iv_edit);
        // Submitting without any change still sends the command, and it carries the sub-user's
        // country code.
        click(edit, R.id.btn_add_subuser_submit);
        confirm(edit);
        assertEquals("Sub-user updated successfully", awaitDialogMessage());
        assertContains("SUB01,+44," + mobile + ",", requested("PUT /api/v1/user/share/controller"));
    }

    // J38: the number must be a registered account, then a controller must be picked
    @Test
    public void addChecksTheNumberAndTheControllers() throws Exception {
        Dashboard d = newUserSignedIn(1);
        addController(PreferenceConnector.readString(d, "user_id", ""), "Well");
        // Row 2 is the third slot, so its code is SUB03.
        AddSubUsers add = openSlot(d, 2, AddSubUsers.class);
        assertEquals("SUB03", text(add, R.id.tv_regid));
        idleUntil(() -> ((ListView) add.findViewById(R.id.lv_controllerlist)).getAdapter() != null);
        // With no number typed, submitting fails the first check on the phone.
        click(add, R.id.btn_add_subuser_submit);
        assertEquals(add.getString(R.string.error_subuser_mobileno_empty), dialogMessage());
        typeFocused(add, R.id.et_mobile_number, newMobile());
        click(add, R.id.iv_verify_mobno);
        // The server rejects an unregistered number, and the field is cleared.
        assertEquals("This mobile number is not registered", awaitDialogMessage());
        assertEquals("", text(add, R.id.et_mobile_number));
        String mobile = newMobile();
        register(mobile, "secret1", 1);
        // This time the number is typed but not verified, so submitting reaches the controller
        // check first.
        typeFocused(add, R.id.et_mobile_number, mobile);
        click(add, R.id.btn_add_subuser_submit);
        assertEquals(add.getString(R.string.error_subuser_no_controller), dialogMessage());
        clickInRow(add.findViewById(R.id.lv_controllerlist), 0, R.id.ctv_controller_select_unselect);
        click(add, R.id.btn_add_subuser_submit);
        // Even with a controller picked, submitting fails because the number was never verified
        // with the tick icon.
        assertEquals(add.getString(R.string.error_sub_user_not_traced), dialogMessage());
    }

    // J37 offline: the slots stored by the last online list; a tap needs the network
    @Test
    public void offlineSlotsComeFromTheLocalCopy() throws Exception {
        Dashboard d = newUserSignedIn(1);
        // The first online load stores the slots locally; offline, the same list is rebuilt from
        // that copy.
        slots(d);
        offline();
        ListView lv = slots(d);
        assertStarts("SUB01 \nSUB02 \n", rows(lv));
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        // Tapping a slot needs the server, so offline it shows the network error dialog instead of
        // opening a screen.
        assertEquals(d.getString(R.string.networkConnectionError), dialogMessage());
    }
}
