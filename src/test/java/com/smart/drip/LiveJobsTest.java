/*
 * Drives the controller's live screens through the test server and SMS helpers inherited from
 * ControllerJobsBase. LiveStatus shows readings set on the server and polls for them again.
 * LiveUpdate gets its status from an SMS reply, over TCP in WAP mode, or from the server in rest
 * mode. Each test calls customerWithController, signs in and opens a screen, then feeds input:
 * server status fields, an incoming SMS, or SMS_SENT and SMS_DELIVERED broadcasts. It waits with
 * idleFor or idleUntil before reading views and toasts. STATUS is the one controller reply reused
 * by the SMS and TCP tests, and it is split at ",MOTOR" for the multipart cases.
 */
package com.smart.drip;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.telephony.SmsManager;
import android.content.Intent;

import com.smart.drip.sms.SendSms;
import com.smart.drip.standin.ControllerStandIn;
import com.smart.drip.support.PreferenceConnector;
import com.smart.drip.sync.Sync;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Live status (J79), status update by SMS or TCP (J80), SMS from a controller (J88), SMS feedback (J89). */
public class LiveJobsTest extends ControllerJobsBase {
    /** A controller's status report: zone, time, voltages, currents, signal … then "$L" and the modes. */
    static final String STATUS = "Z05V=10:00\n10:15\nR=0230\nY=0231\nB=0232\nRY=0400\nYB=0401\nBR=0402\n"
            + "R=012.5\nY=012.6\nB=012.7\nCSQ=20\nGPRS=1\nlimitsmscount=10\nTCPSTAT=1\n$L0,MOTOR ON,NORMAL,AUTO";

    // J79
    @Test
    public void liveStatusShowsReadingsWithVoltageCarouselAndPollsEveryTenSeconds() throws Exception {
        customerWithController();
        // Only these four fields are set here and no motorState is, yet the screen must show MOTOR
        // OFF below.
        SERVER.setControllerStatus(controller(), "RVoltage", "229");
        SERVER.setControllerStatus(controller(), "BVoltage", "231");
        SERVER.setControllerStatus(controller(), "zoneNo", "ZONE3");
        SERVER.setControllerStatus(controller(), "levelSet2", "75");
        LiveStatus live = fromCard(signInToCard(), R.id.img_controller, LiveStatus.class);
        // view_all becoming visible marks the end of the first status load, so the text views are
        // read only after it and not while the request is still in flight.
        idleUntil(() -> shown(live.findViewById(R.id.view_all)));
        assertEquals("MOTOR OFF", text(live, R.id.tv_motor_state));
        assertEquals("ZONE3", text(live, R.id.tv_zone));
        assertEquals("75", text(live, R.id.tv_set_level2));
        // The carousel's front page shows the B phase, so only BVoltage is checked; carouselVolt
        // explains how that page is found.
        assertEquals("B 231 V", carouselVolt(live));

        // Changing BVoltage and then advancing the clock by 10000 ms lets the ten-second poll
        // fetch again. The text moving from 231 to 240 proves the new reading arrived, and the
        // call/2/livestatus request confirms the poll URL.
        SERVER.setControllerStatus(controller(), "BVoltage", "240");
        idleFor(10000);
        idleUntil(() -> "B 240 V".equals(carouselVolt(live)));
        assertTrue(requested("/controller/" + controllerId + "/call/2/livestatus"));

        // Leaving by the back icon must finish the activity and also tell the server to stop live
        // status; the stop request is checked only after isFinishing turns true.
        click(live, R.id.iv_my_devices_back_icon);
        idleUntil(live::isFinishing);
        assertTrue(requested("/controller/" + controllerId + "/livestatus/stop"));
    }

    /** The text of the carousel page in front (page 50 shows the third phase, B). */
    private static String carouselVolt(LiveStatus live) {
        // Fragments added by a FragmentPagerAdapter are tagged "android:switcher:<pager
        // id>:<item>", so the front page is found by building that tag from the current item.
        ViewPager pager = live.findViewById(R.id.myviewpager);
        Fragment page = live.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + pager.getCurrentItem());
        // Returns null while the page is not attached or its view is not yet made, which lets
        // idleUntil keep polling instead of throwing.
        return page == null || page.getView() == null ? null : ((android.widget.TextView) page.getView().findViewById(R.id.tv_volt1)).getText().toString();
    }

    // J80, J88
    @Test
    public void statusUpdateBySmsShowsTheControllersReply() throws Exception {
        customerWithController();
        ControllerDetails details = openControllerDetails();
        // The more menu opens a dialog whose status item starts LiveUpdate and sends the request
        // SMS; the toast confirms that send.
        click(details, R.id.iv_more);
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_caontroller_staus).performClick();
        LiveUpdate update = next(details, LiveUpdate.class);
        assertEquals(update.getString(R.string.message_live_sms_sent), ShadowToast.getTextOfLatestToast());

        // The reply comes from the controller's SIM number with the +91 prefix, and the whole
        // message is echoed as a toast.
        smsFrom("+91" + sim, STATUS);
        assertEquals(STATUS, ShadowToast.getTextOfLatestToast());
        // After 2000 ms the views come from STATUS. Z05V=10:00 becomes "05 ZONE10:00", the first
        // R=0230 becomes the red voltage, and the third current line B=012.7 becomes the C3 amps.
        idleFor(2000);
        assertEquals("MOTOR ON", text(update, R.id.tv_motor_state));
        assertEquals("05 ZONE10:00", text(update, R.id.tv_zone_state));
        assertEquals("R 0230 V", text(update, R.id.tv_red));
        assertEquals("C3 012.7 A", text(update, R.id.tv_blue_amp));
        assertEquals("TCPSTAT 1", text(update, R.id.tv_tcp_state));
    }

    // J80: WAP mode asks the controller over TCP
    @Test
    public void statusUpdateOverTcpInWapMode() throws Exception {
        customerWithController();
        // The controller object listens on a host and port, and stop in finally frees it even when
        // an assertion fails.
        ControllerStandIn ctrl = new ControllerStandIn().start();
        try {
            // The TCP reply is STATUS prefixed by CTRL1$D.
            ctrl.setReply("CTRL1$D" + STATUS);
            String usc = "user/" + userId + "/subuser/0/controller/" + controllerId;
            // Menu setting 1's wifiConfiguration points wapIP and wapPORT at the listener, and
            // operation mode 3 with WAPMODE makes LiveUpdate ask over TCP.
            api("POST", usc + "/menu/1/settings", new JSONObject().put("menuSettingId", 1).put("sendData",
                    "{\"wifiConfiguration\":[{\"wapIP\":\"" + ctrl.getHost() + "\",\"wapPORT\":\"" + ctrl.getPort() + "\"}]}").toString());
            api("PUT", usc + "/mode", "{\"operationMode\":\"3\",\"sentSms\":\"WAPMODE\"}");
            fromCard(signInToCard(), R.id.linearLayout3, ControllerDetails.class);
            LiveUpdate update = Robolectric.buildActivity(LiveUpdate.class).setup().get();
            idleUntil(() -> shown(update.findViewById(R.id.ll_msg_view)));
            // APPSTAT must be the first command received over TCP.
            assertEquals("APPSTAT", ctrl.getReceived().get(0));
            assertEquals("MOTOR ON", text(update, R.id.tv_motor_state));
            // RY 0400 V comes from the line voltage RY=0400 in the TCP reply.
            assertEquals("RY 0400 V", text(update, R.id.tv_c1));
        } finally {
            ctrl.stop();
        }
    }

    // J80: with the rest mode the status comes from the server
    @Test
    public void statusUpdateInRestModeComesFromTheServer() throws Exception {
        customerWithController();
        // Mode 9 with RESTMODE makes LiveUpdate read its status from the controller resource on
        // the server.
        api("PUT", "user/" + userId + "/subuser/0/controller/" + controllerId + "/mode", "{\"operationMode\":\"9\",\"sentSms\":\"RESTMODE\"}");
        SERVER.setControllerStatus(controller(), "motorState", "MOTOR ON");
        // Only the part before the comma, "ZONE 2", is shown from this zoneStatus.
        SERVER.setControllerStatus(controller(), "zoneStatus", "ZONE 2,10:15");
        fromCard(signInToCard(), R.id.linearLayout3, ControllerDetails.class);
        LiveUpdate update = Robolectric.buildActivity(LiveUpdate.class).setup().get();
        idleUntil(() -> shown(update.findViewById(R.id.ll_msg_view)));
        assertEquals("MOTOR ON", text(update, R.id.tv_motor_state));
        assertEquals("ZONE 2", text(update, R.id.tv_zone_state));
        // The trailing space in the expected text matches the exact controller path with nothing
        // after the id, so a longer path under it would not count.
        assertTrue(requested("GET /api/v1/user/" + userId + "/subuser/0/controller/" + controllerId + " "));
    }

    // J88: a reply in two parts "1/2", "2/2" is joined; a fault code is kept for Sync
    @Test
    public void multipartSmsIsJoinedAndStartsSync() throws Exception {
        customerWithController();
        fromCard(signInToCard(), R.id.linearLayout3, ControllerDetails.class);
        LiveUpdate update = Robolectric.buildActivity(LiveUpdate.class).setup().get();
        // split is the index of ",MOTOR". Part one holds everything before it, and part two starts
        // with ",MOTOR ON,NORMAL,AUTO". Each part carries its " 1/2" or " 2/2" suffix.
        int split = STATUS.indexOf(",MOTOR");
        smsFrom("+91" + sim, STATUS.substring(0, split) + " 1/2", STATUS.substring(split) + " 2/2");
        // Only the second part is toasted, since it is the last message received.
        assertEquals(STATUS.substring(split) + " 2/2", ShadowToast.getTextOfLatestToast());
        // By the time both parts are in, Sync has been started as a service.
        Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(Sync.class.getName(), sync.getComponent().getClassName());
        idleFor(2000);
        assertEquals("MOTOR ON", text(update, R.id.tv_motor_state));
        // limitsmscount=10 sits in part one, so seeing it in tv_sms_count shows that the joined
        // text was parsed, not only the second part.
        assertEquals("Limit SMS Count 10", text(update, R.id.tv_sms_count));
    }

    // J88: the first part of a reply whose second part was lost is not joined to the next reply
    @Test
    public void partOfALostReplyIsNotJoinedToTheNext() throws Exception {
        customerWithController();
        fromCard(signInToCard(), R.id.linearLayout3, ControllerDetails.class);
        LiveUpdate update = Robolectric.buildActivity(LiveUpdate.class).setup().get();
        int split = STATUS.indexOf(",MOTOR");
        // The stale first part arrives on its own, and the screen must still show the motor state
        // from the complete pair sent after it.
        smsFrom("+91" + sim, STATUS.substring(0, split) + " 1/2");
        smsFrom("+91" + sim, STATUS.substring(0, split) + " 1/2", STATUS.substring(split) + " 2/2");
        idleFor(2000);
        assertEquals("MOTOR ON", text(update, R.id.tv_motor_state));
    }

    // J88: SMS from a number that is no known controller SIM are left alone
    @Test
    public void smsFromAnUnknownNumberIsIgnored() throws Exception {
        customerWithController();
        signInToCard();
        // newMobile gives a number that belongs to no controller. No toast and no smsReceived flag
        // in preferences show that the message was dropped before any handling.
        smsFrom("+91" + newMobile(), STATUS);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(PreferenceConnector.readBoolean(RuntimeEnvironment.getApplication(), "smsReceived", false));
    }

    // J89: a failed send reported by the radio stops the wait for the reply
    @Test
    public void smsSendFailureShowsToastAndStopsWaiting() throws Exception {
        customerWithController();
        fromCard(signInToCard(), R.id.linearLayout3, ControllerDetails.class);
        LiveUpdate update = Robolectric.buildActivity(LiveUpdate.class).setup().get();
        // The progress dialog shown while waiting for the reply is captured before any broadcast
        // is sent.
        Dialog progress = ShadowDialog.getLatestDialog();
        // SMS_SENT is sent as an ordered broadcast with its initial result code set, which the
        // receiver reads through getResultCode; RESULT_ERROR_RADIO_OFF gives the "Radio off"
        // toast.
        update.sendOrderedBroadcast(new Intent("SMS_SENT"), null, null, null, SmsManager.RESULT_ERROR_RADIO_OFF, null, null);
        // idleFor(0) runs the work pending on the main looper so the receiver has run before the
        // checks.
        idleFor(0);
        assertEquals("Radio off", ShadowToast.getTextOfLatestToast());
        // smsFailed is a static flag on SendSms. After 2000 ms the waiting dialog must have been
        // dismissed.
        assertTrue(SendSms.smsFailed);
        idleFor(2000);
        assertFalse(progress.isShowing());

        // RESULT_CANCELED on SMS_DELIVERED gives "SMS not delivered". A later SMS_SENT with
        // RESULT_OK clears smsFailed again, so the flag follows the latest send result.
        update.sendOrderedBroadcast(new Intent("SMS_DELIVERED"), null, null, null, Activity.RESULT_CANCELED, null, null);
        idleFor(0);
        assertEquals("SMS not delivered", ShadowToast.getTextOfLatestToast());
        update.sendOrderedBroadcast(new Intent("SMS_SENT"), null, null, null, Activity.RESULT_OK, null, null);
        idleFor(0);
        assertFalse(SendSms.smsFailed);
    }

    // J89: a send refused for another reason, such as the SMS limit, also counts as failed
    @Test
    public void smsSendOverTheLimitShowsFailureAndStopsWaiting() throws Exception {
        customerWithController();
        fromCard(signInToCard(), R.id.linearLayout3, ControllerDetails.class);
        LiveUpdate update = Robolectric.buildActivity(LiveUpdate.class).setup().get();
        Dialog progress = ShadowDialog.getLatestDialog();
        // A successful send comes first, then RESULT_ERROR_LIMIT_EXCEEDED. The limit code gives
        // the generic "SMS send failed" toast and still sets smsFailed.
        update.sendOrderedBroadcast(new Intent("SMS_SENT"), null, null, null, Activity.RESULT_OK, null, null);
        idleFor(0);
        update.sendOrderedBroadcast(new Intent("SMS_SENT"), null, null, null, SmsManager.RESULT_ERROR_LIMIT_EXCEEDED, null, null);
        idleFor(0);
        assertEquals("SMS send failed", ShadowToast.getTextOfLatestToast());
        assertTrue(SendSms.smsFailed);
        idleFor(2000);
        assertFalse(progress.isShowing());
    }
}
