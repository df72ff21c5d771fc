/*
 * Robolectric tests that drive the controller's status, moisture, graph, report, SMS-log, fault
 * and notification screens against the test SERVER, then check both what the views show and which
 * requests reached the server. Each test first calls customerWithController, seeds server data
 * (devices, runs, message types or a manual-status SMS), opens a screen and polls with idleUntil
 * until the asynchronous load has bound views. The private helpers build a valve node in ZONE1 and
 * read text out of bound list rows. The fault and notification tests also switch offline and back
 * online to check that locally kept data is shown and later uploaded by Sync.
 */
package com.smart.drip;

import static org.junit.Assert.*;

import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.smart.drip.sync.Sync;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Scanner;

import static org.robolectric.Shadows.shadowOf;

/** Node/valve grid (J81), moisture (J82), graphs (J83), reports (J84), SMS log (J85), faults (J86), notification choices (J87). */
public class ControllerScreensTest extends ControllerJobsBase {
    /**
     * Formatted once when the class loads, in the default time zone, so every test matches the
     * same yyyy-MM-dd day string in request paths and field text.
     */
    static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    /** A valve node mapped to the controller and put in ZONE1 of program 1, as the node and zone screens do. */
    private void valveInZoneOne(String name) throws Exception {
        // Each step needs the id returned by the step before it: the product id creates the node,
        // and the returned nodeId is then mapped to the controller and placed in ZONE1 of program
        // 1.
        int productId = SERVER.addDevice("N" + sim, "node", "Valves", "V1", "2020-01-01", 0);
        String nodeId = api("POST", "node", new JSONObject().put("userId", userId).put("productId", productId)
                .put("deviceName", name).toString()).getJSONObject("data").getString("nodeId");
        String uc = "user/" + userId + "/controller/" + controllerId;
        // Maps the node to the controller, sending the IDSET,1 SMS text with it. The zone request
        // that follows names the same nodeId.
        api("POST", uc + "/node", "{\"nodeList\":[{\"nodeId\":\"" + nodeId + "\",\"sentSms\":\"IDSET,1\"}]}");
        api("POST", uc + "/program/1/zone", "{\"zoneNumber\":\"ZONE1\",\"valves\":[{\"nodeId\":\"" + nodeId + "\"}]}");
    }

    /**
     * findViewHolderForAdapterPosition returns null while no holder is bound at that position, so
     * callers wait for a non-null holder before reading a cell.
     */
    private static String cell(RecyclerView grid, int position, int id) {
        return ((TextView) grid.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    // J81
    @Test
    public void valveStatusShowsNodesThenZonesOfTheProgram() throws Exception {
        customerWithController();
        valveInZoneOne("Valve A");
        // The node list shows first; the node's zone number comes from the zone mapping made in
        // valveInZoneOne.
        ValueStatus status = fromDetails(R.id.isValveOff, ValueStatus.class);
        RecyclerView nodes = status.findViewById(R.id.node_recycler_view);
        idleUntil(() -> nodes.findViewHolderForAdapterPosition(0) != null);
        assertEquals("Valve A", cell(nodes, 0, R.id.tv_node_name));
        assertEquals("ZONE1", cell(nodes, 0, R.id.tv_zone_number));

        // The switch flips to the zone list of the selected program. The test also checks that the
        // program's node list was requested for program 1.
        click(status, R.id.iv_switch);
        RecyclerView zones = status.findViewById(R.id.zone_recycler_view);
        idleUntil(() -> zones.findViewHolderForAdapterPosition(0) != null);
        assertEquals("ZONE1", cell(zones, 0, R.id.tv_zone_name));
        assertEquals("Program 1", text(status, R.id.et_program));
        assertTrue(requested("/controller/" + controllerId + "/program/1/node"));
    }

    // J81: a controller without nodes gets the server's warning
    @Test
    public void valveStatusWithoutNodesWarns() throws Exception {
        customerWithController();
        // With no node mapped, the server's message is shown in a dialog in place of the list.
        fromDetails(R.id.isValveOff, ValueStatus.class);
        assertEquals("No nodes mapped", awaitDialogMessage());
    }

    // J82
    @Test
    public void moistureLevelShowsTheFirstProgramsZones() throws Exception {
        customerWithController();
        valveInZoneOne("Valve B");
        MoistureLevel moisture = fromDetails(R.id.ll_moitureapi, MoistureLevel.class);
        RecyclerView zones = moisture.findViewById(R.id.zone_recycler_view);
        idleUntil(() -> zones.findViewHolderForAdapterPosition(0) != null);
        assertEquals("ZONE1", cell(zones, 0, R.id.tv_zone_name));
        assertEquals("Program 1", text(moisture, R.id.et_program));
    }

    // J83: the zone chart and the power/motor hours both come from the server
    @Test
    public void graphShowsZoneBarsThenPowerAndMotorHours() throws Exception {
        customerWithController();
        // Two zone runs of program 1: 2:30 with flow 1200, and 1:45 with flow 800. The power and
        // motor runs carry no flow.
        SERVER.addRun(controller(), TODAY, "zone", 1, 1, "2:30", "1200");
        SERVER.addRun(controller(), TODAY, "zone", 1, 2, "1:45", "800");
        SERVER.addRun(controller(), TODAY, "power", 0, 0, "5:45", "0");
        SERVER.addRun(controller(), TODAY, "motor", 0, 0, "3:10", "0");
        Graph graph = fromDetails(R.id.img_graph, Graph.class);
        idleUntil(() -> shown(graph.findViewById(R.id.valve_graph)));
        // Total flow is 1200 + 800 = 2000, shown with a grouping separator.
        assertEquals("2,000", text(graph, R.id.tv_total_flow));
        IBarDataSet bars = ((BarChart) graph.findViewById(R.id.chart1)).getData().getDataSets().get(0);
        assertEquals(2, bars.getEntryCount());
        // Runtimes are read as hours:minutes, so 2:30 becomes 2.5 and 1:45 becomes 1.75 on the bar
        // axis.
        assertEquals(2.5f, bars.getEntryForIndex(0).getY(), 0.001);
        assertEquals(1.75f, bars.getEntryForIndex(1).getY(), 0.001);
        assertTrue(requested("/zone/graph?&fromDate=" + TODAY + "&programName=p1"));

        idleFor(3000);
        click(graph, R.id.iv_switch);
        idleUntil(() -> shown(graph.findViewById(R.id.motor_graph)));
        // The power and motor durations 5:45 and 3:10 are rendered as hours and minutes text.
        assertEquals("5 hr 45 min", text(graph, R.id.tv_power_duration));
        assertEquals("3 hr 10 min", text(graph, R.id.tv_motor_duration));
        idleFor(3000);
        // The power strip's 06 cell must carry the fill colour while the 07 cell must not, given
        // the 5:45 power run seeded above.
        int filled = graph.getResources().getColor(R.color.motor_graph_red);
        assertEquals(filled, ((ColorDrawable) graph.findViewById(R.id.view_power_06).getBackground()).getColor());
        assertNotEquals(filled, ((ColorDrawable) graph.findViewById(R.id.view_power_07).getBackground()).getColor());
    }

    // J83: a day without records shows the server's message in place of the chart; the day
    // picked from the calendar icon loads its chart
    @Test
    public void graphWithoutRecordsShowsNoData() throws Exception {
        customerWithController();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -1);
        // The only run is dated yesterday, so today's default view finds no record.
        SERVER.addRun(controller(), new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()), "zone", 1, 1, "2:30", "1200");
        Graph graph = fromDetails(R.id.img_graph, Graph.class);
        idleUntil(() -> shown(graph.findViewById(R.id.tv_no_data)));
        assertEquals("No Record Found", text(graph, R.id.tv_no_data));
        assertFalse(shown(graph.findViewById(R.id.valve_graph)));

        // Picking yesterday from the calendar icon shows it as dd/MM/yyyy and reloads the chart,
        // whose single run gives a total flow of 1,200.
        pickDate(graph, R.id.iv_calender, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(day.getTime()), text(graph, R.id.tv_date));
        idleUntil(() -> shown(graph.findViewById(R.id.valve_graph)));
        assertEquals("1,200", text(graph, R.id.tv_total_flow));
    }

    // J84
    @Test
    public void reportOfSentMessagesLoadsFromTheReportPages() throws Exception {
        customerWithController();
        // A manual motor-on status with sentSms MTRON creates the sent message that the report and
        // SMS log later list.
        api("PUT", "user/" + userId + "/subuser/0/controller/" + controllerId + "/manualstatus", "{\"status\":\"1\",\"sentSms\":\"MTRON\"}");
        ControllerDetails details = openControllerDetails();
        click(details, R.id.iv_more);
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_reports).performClick();
        Report report = next(details, Report.class);
        ListView list = report.findViewById(R.id.lv_report);
        // Position 2 is the third report entry; the header check below confirms it is the
        // send-and-receive messages report.
        list.performItemClick(null, 2, 2);
        ReportsDetails page = next(report, ReportsDetails.class);
        assertEquals("SEND AND RECEIVE MESSAGES", text(page, R.id.tv_report_page_header_name));
        Calendar now = Calendar.getInstance();
        pickDate(page, R.id.et_from, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE));
        pickDate(page, R.id.et_to, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE));
        assertEquals(TODAY, text(page, R.id.et_from));
        click(page, R.id.iv_generate);
        String url = shadowOf((WebView) page.findViewById(R.id.wv_report)).getLastLoadedUrl();
        // The report is loaded into the WebView as a path of user, subuser 0, controller, from
        // date, to date and report type.
        assertEquals(SERVER.getBaseUrl() + "/report/" + userId + "/0/" + controllerId + "/" + TODAY + "/" + TODAY + "/sendrevmsg", url);
        // The "\\A" delimiter makes the Scanner return the whole page as one token, which must
        // contain the MTRON row.
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            assertTrue(s.next().contains("<td>MTRON</td>"));
        }
    }

    // J84: the from date must not be after the to date
    @Test
    public void reportRejectsFromDateAfterToDate() throws Exception {
        customerWithController();
        // Controller details are opened through the card first. The report page is then built
        // directly with its title and device id extras, skipping the report list.
        fromCard(signInToCard(), R.id.linearLayout3, ControllerDetails.class);
        ReportsDetails page = Robolectric.buildActivity(ReportsDetails.class, new android.content.Intent()
                .putExtra("ReportTittle", "Pump Runtime").putExtra("DeviceID", controllerId)).setup().get();
        // The from date is one day after the to date, so generating must show the fromdateEmpty
        // message and load no URL.
        type(page, R.id.et_from, "2024-05-02");
        type(page, R.id.et_to, "2024-05-01");
        click(page, R.id.iv_generate);
        assertEquals(page.getString(R.string.fromdateEmpty), dialogMessage());
        assertNull(shadowOf((WebView) page.findViewById(R.id.wv_report)).getLastLoadedUrl());
    }

    // J85
    @Test
    public void smsLogListsTodaysMessages() throws Exception {
        customerWithController();
        api("PUT", "user/" + userId + "/subuser/0/controller/" + controllerId + "/manualstatus", "{\"status\":\"1\",\"sentSms\":\"MTRON\"}");
        SmsNotify log = fromDetails(R.id.ll_sms_notify, SmsNotify.class);
        ListView list = log.findViewById(R.id.lv_sms);
        idleUntil(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("MTRON", ((TextView) row.findViewById(R.id.tv_message)).getText().toString());
        // The log asks for today's sendrevmsg report, with both dates wrapped in URL-encoded
        // apostrophes (%27).
        assertTrue(requested("/controller/" + controllerId + "/report?fromDate=%27" + TODAY + "%27&toDate=%27" + TODAY + "%27&type=sendrevmsg"));
    }

    // J86, J88: a fault SMS is uploaded by Sync, listed online and kept for offline reading
    @Test
    public void faultSmsReachesTheFaultListOnlineAndOffline() throws Exception {
        customerWithController();
        ControllerDetails details = openControllerDetails();
        // The fault SMS comes from the controller's SIM number with the +91 prefix. Creating the
        // Sync service must upload it to the messages endpoint before the fault list is opened.
        smsFrom("+91" + sim, "AB003 DATE 15/12/26 TIME 10:20:30");
        Robolectric.buildService(Sync.class).create();
        idleUntil(() -> requested("/controller/messages"));

        click(details, R.id.iv_alert);
        FaultMessages faults = next(details, FaultMessages.class);
        // parentListArray is a static field, so the test polls the class rather than the new
        // activity until exactly one fault is listed.
        idleUntil(() -> FaultMessages.parentListArray.size() == 1);
        assertEquals("AB003 DATE 15/12/26 TIME 10:20:30", faultText(faults));

        // With the network off, a second fault screen must still show the same message, read from
        // what was kept locally.
        offline();
        click(details, R.id.iv_alert);
        FaultMessages offline = next(details, FaultMessages.class);
        idleUntil(() -> FaultMessages.parentListArray.size() == 1);
        assertEquals("AB003 DATE 15/12/26 TIME 10:20:30", faultText(offline));
    }

    /**
     * Builds the first group's row through the adapter rather than the laid-out list, so the text
     * can be read without waiting for layout.
     */
    private static String faultText(FaultMessages faults) {
        ExpandableListView list = faults.findViewById(R.id.exp_lv_fault_msg);
        View row = list.getExpandableListAdapter().getGroupView(0, false, null, list);
        return ((TextView) row.findViewById(R.id.tv_mgs_desc)).getText().toString();
    }

    // J87: online the choices go to the server; offline they are kept unsynced and Sync sends them
    @Test
    public void notificationChoicesGoToTheServerOrWaitForSync() throws Exception {
        customerWithController();
        SERVER.addMessageType("901", "Motor started");
        SERVER.addMessageType("902", "Dry run");
        fromCard(signInToCard(), R.id.linearLayout3, ControllerDetails.class);
        Notification choices = Robolectric.buildActivity(Notification.class).setup().get();
        ListView list = choices.findViewById(R.id.lv_message);
        idleUntil(() -> list.getAdapter() != null);
        // All message types start selected. One click on select-all clears every box, so the first
        // row is unchecked.
        assertTrue(((CheckBox) choices.findViewById(R.id.cb_select_all)).isChecked());
        click(choices, R.id.cb_select_all);
        CheckBox first = list.getAdapter().getView(0, null, list).findViewById(R.id.cb_message);
        assertFalse(first.isChecked());
        click(choices, R.id.btn_subscribe);
        assertEquals("You have successfully subscribed Notification", awaitDialogMessage());
        // The online subscribe sends each choice with string values, so code 901 goes out with
        // checkStatus "0".
        assertTrue(requested("\"msgCode\":\"901\",\"checkStatus\":\"0\""));

        offline();
        Notification again = Robolectric.buildActivity(Notification.class).setup().get();
        ListView offlineList = again.findViewById(R.id.lv_message);
        // Offline, both message types still list, and select-all starts unchecked to match the
        // choices saved online.
        assertEquals(2, offlineList.getAdapter().getCount());
        assertFalse(((CheckBox) again.findViewById(R.id.cb_select_all)).isChecked());
        click(again, R.id.cb_select_all);
        click(again, R.id.btn_subscribe);
        // Subscribing offline still reports success; the choices stay unsynced until Sync runs.
        assertEquals("You have successfully subscribed Notification", dialogMessage());

        online();
        Robolectric.buildService(Sync.class).create();
        // Once back online, Sync uploads the offline choice for 902 with numeric rather than
        // string values, which this request fragment matches.
        idleUntil(() -> requested("{\"msgCode\":902,\"checkStatus\":1}"));
    }
}
