/*
 * Robolectric tests that drive the FinalScreen settings pages the way a user would and check what
 * reaches the test server. Before each test, customerWithController signs a customer in, attaches
 * a fresh controller through the API and stores its id and SMS mode in preferences, which every
 * later helper reads through the static dashboard and controller fields. A page is built by open,
 * which seeds a menu item on SERVER, fetches it back through the same API path the app uses and
 * starts FinalScreen with it. The run helper types into fields and clicks buttons, and checkPages
 * compares the controller's sent messages, the latest toast and the recorded POST request. Other
 * tests switch operationMode to WAP or Voice Call, go offline or delete the controller, and then
 * inspect dialogs, field text and the settings kept by DataBaseHelper.
 */
package com.smart.drip;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.EditText;

import com.smart.drip.database.DataBaseHelper;
import com.smart.drip.standin.ControllerStandIn;
import com.smart.drip.support.PreferenceConnector;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** The ViewType* settings pages FinalScreen shows (J65–J71) and the rules they rest on. */
public class SettingsPagesTest extends AppTestBase {
    /**
     * Each open takes the next parent menu id, so no two seeded menus share a parent: the first
     * open gives 70001. checkPages rebuilds the expected request path from PARENT.get() right
     * after open, which only matches while no other open runs in between.
     */
    private static final AtomicInteger PARENT = new AtomicInteger(70000);
    /**
     * Signed-in Dashboard set before every test; it serves as the Context for PreferenceConnector
     * reads and writes and as the source of the intents built in open, and it is static so the
     * static helpers can reach it.
     */
    protected static Dashboard dashboard;
    /**
     * userDeviceId returned when the controller was created; it keys SERVER's "sent" and
     * "received" message lists and appears in every request path built below.
     */
    protected static int controller;

    /** A signed-in customer with one controller, opened as ViewControllerDetails stores it. */
    @Before
    public void customerWithController() throws Exception {
        // The user_id read next comes from this signed-in dashboard's preferences and is needed in
        // every API path.
        dashboard = newUserSignedIn(1);
        String userId = PreferenceConnector.readString(dashboard, "user_id", "");
        // The returned product id is what the controller-creation POST below attaches to the user;
        // the serial is built from a fresh mobile number so it differs from test to test.
        int product = SERVER.addDevice("TR" + newMobile(), "ctrl", "Drip", "D1", "2020-01-01", 0);
        // The controller is created through the app's own API rather than in SERVER directly, so
        // the reply carries the same userDeviceId the app would receive.
        JSONObject reply = api("POST", "controller", new JSONObject().put("userId", userId)
                .put("productId", product).put("deviceName", "C" + product).put("countryCode", "91")
                .put("simNumber", newMobile()).put("groupId", 0).toString());
        // Every page opened later reads this id from the "controllerId" preference written on the
        // next line.
        controller = reply.getJSONObject("data").getInt("userDeviceId");
        PreferenceConnector.writeString(dashboard, "controllerId", String.valueOf(controller));
        // SMS mode makes pages send through the server, so their commands show up in SERVER's
        // "sent" list; tests that need WAP or Voice Call overwrite this key before opening a page.
        PreferenceConnector.writeString(dashboard, "operationMode", "SMS");
        // program P3 picked, as FragmentProgramCommon's program buttons store it
        PreferenceConnector.writeString(dashboard, "programId", "3");
    }

    /**
     * Seeds a menu item in the server's catalogue (more item fields in extra, a JSON object or
     * ""), fetches it as getFinalSettings does and opens FinalScreen with it, as
     * FragmentProgramCommon does for program P3.
     */
    protected static FinalScreen open(int template, int menuId, String item, String smsFormat, String extra)
            throws Exception {
        // A fresh parent per call keeps this page's menu and its POST path apart from every
        // earlier page's.
        int parent = PARENT.incrementAndGet();
        // The extra object is parsed first and the four fixed keys are put on top, so
        // JSONObject.put replaces any same-named key in extra; an empty extra becomes "{}" because
        // an empty string is not valid JSON.
        JSONObject menu = new JSONObject(extra.isEmpty() ? "{}" : extra).put("menuSettingId", menuId)
                .put("menuItem", item).put("templateType", template).put("smsFormat", smsFormat);
        SERVER.addMenu(parent, menu.toString());
        String userId = PreferenceConnector.readString(dashboard, "user_id", "");
        // Same GET path the app uses for one menu setting, so the page receives the item as the
        // server shapes it, not as it was seeded.
        JSONObject reply = api("GET", "user/" + userId + "/subuser/0/controller/" + controller + "/menu/"
                + parent + "/settings/" + menuId, null);
        // pro_id "3" matches the programId written in the setup, which is why several expected
        // commands and toasts carry a 3 or "P3".
        Intent intent = new Intent(dashboard, FinalScreen.class).putExtra("pro_id", "3").putExtra("pro_name", "Program 3")
                .putExtra("data", reply.getJSONArray("data").getJSONObject(0).toString());
        // setup() runs create, start and resume, so the page's fragment and views exist before run
        // looks them up by id.
        return Robolectric.buildActivity(FinalScreen.class, intent).setup().get();
    }

    /**
     * Runs steps on the page, ';'-separated: "type id=value", "click id", or "send id" (a click
     * that waits until the server has passed one more message to the controller).
     */
    protected static void run(FinalScreen page, String steps) {
        // Steps are split on ';' plus any following whitespace; each step is split at its first
        // space into verb and target, and the target at its first '=', so "type et_smslimit=25"
        // gives verb "type", field "et_smslimit", value "25", while "click img_toggle" leaves a
        // one-element target.
        for (String step : steps.split(";\\s*")) {
            String[] s = step.trim().split(" ", 2);
            String[] target = s[1].split("=", 2);
            // Ids are looked up by resource name at run time; getIdentifier returns 0 when no view
            // id has that name.
            int id = page.getResources().getIdentifier(target[0], "id", page.getPackageName());
            // The count is taken before the step, so a "send" waits until at least one new message
            // appears; a send that produces none never meets the condition.
            int before = SERVER.getMessages(controller, "sent").size();
            if (s[0].equals("type")) {
                // cleared, then typed key by key as the keyboard does, through the field's filters
                EditText field = page.findViewById(id);
                // Clearing first means the typed value replaces whatever the page had loaded.
                field.setText("");
                // Each character replaces the current selection on its own, so the field's input
                // filters judge every key as it arrives; a rejected key is dropped and the next
                // one is tried against the shorter text, which is how "1000" ends up as "100" in
                // fieldsKeepOnlyValuesInRange.
                for (char c : target[1].toCharArray()) {
                    field.getText().replace(field.getSelectionStart(), field.getSelectionEnd(), String.valueOf(c));
                }
            } else {
                // Any verb other than "type" clicks, so "click" and "send" press the button the
                // same way and differ only in the wait below.
                click(page, id);
            }
            // Only "send" waits, because tests that expect a refusal use "click" and would
            // otherwise wait for a message that never comes.
            if (s[0].equals("send")) {
                idleUntil(() -> SERVER.getMessages(controller, "sent").size() > before);
            }
        }
    }

    /**
     * Opens each page {template, menuSettingId, menuItem, smsFormat, extra, steps}, runs the
     * steps and checks the messages sent ('|'-joined) through POST USC/menu/{ref}/settings and
     * the last toast.
     */
    protected static List<FinalScreen> checkPages(Object[][] pages) throws Exception {
        // Each row holds template, menuSettingId, menuItem, smsFormat, extra, steps, the expected
        // '|'-joined messages and the expected toast, in that order.
        List<FinalScreen> opened = new ArrayList<>();
        String userId = PreferenceConnector.readString(dashboard, "user_id", "");
        for (Object[] p : pages) {
            // Clearing toasts keeps the wait below from matching the previous page's toast.
            ShadowToast.reset();
            // Counted before open, so any message sent while the page opens also has to appear in
            // the expected string.
            int before = SERVER.getMessages(controller, "sent").size();
            FinalScreen page = open((int) p[0], (int) p[1], (String) p[2], (String) p[3], (String) p[4]);
            opened.add(page);
            // Built from PARENT.get(), the parent open has just used, and ends at the first JSON
            // key; for parent 70001 and menuSettingId 8 the prefix ends "/menu/70001/settings
            // {\"menuSettingId\":8,".
            String post = "POST /api/v1/user/" + userId + "/subuser/0/controller/" + controller + "/menu/" + PARENT.get()
                    + "/settings {\"menuSettingId\":" + p[1] + ",";
            try {
                run(page, (String) p[5]);
                // The page's final toast comes after the server reply, so waiting for it lets the
                // message list settle before it is compared.
                idleUntil(() -> p[7].equals(ShadowToast.getTextOfLatestToast()));
            } catch (AssertionError e) {
                // The rethrown error names the template and the latest toast, so a failing row can
                // be identified among the many in one table.
                throw new AssertionError("template " + p[0] + ": " + e.getMessage() + ", toast " + ShadowToast.getTextOfLatestToast(), e);
            }
            List<String> all = SERVER.getMessages(controller, "sent");
            // Only messages after this row's starting count are joined, so "SON|SLIM025" demands
            // exactly two messages in that order and nothing else.
            assertEquals("template " + p[0], p[6], String.join("|", all.subList(before, all.size())));
            // Any recorded request may match, but the parent is unique to this page, so only this
            // page's setting POST can carry this prefix.
            assertTrue(post, SERVER.getRequests().stream().anyMatch(r -> r.startsWith(post)));
        }
        return opened;
    }

    // J65
    @Test
    public void togglePagesSendOnOrOff() throws Exception {
        // Each row clicks a toggle and sends the ON command from its smsFormat; some rows then
        // send a typed value, which the expectations show padded to three digits on one page ("25"
        // becomes "SLIM025") and unpadded on others ("DAY4", "VL230"). The Fogger row's command
        // and toast carry the program 3 ("PON3", "P3 - Fogger ON SMS sent").
        checkPages(new Object[][] {
                {2, 8, "Motor", "{WPC001:MON,WPC002:MOFF}", "", "click img_toggle_type7; send btn_send_type7", "MON", "Motor ON SMS sent"},
                {20, 116, "Light", "{LSET001:LON,LSET002:LOFF,LSET003:LST}", "", "click img_toggle_type4; send btn_send_type4", "LON", "Light ON SMS sent"},
                {49, 60, "Fogger", "{PC1001:PON,PC1002:POFF}", "", "click img_toggle_type10; send btn_send_type10", "PON3", "P3 - Fogger ON SMS sent"},
                {3, 151, "SMS limit", "{FB007:SON,FB008:SOFF,FB009:SLIM,FB010:SVIEW}", "",
                        "click iv_toggle_type8; send btn_send_type8; type et_smslimit=25; send iv_send_type8", "SON|SLIM025", "SMS limit SMS sent"},
                {19, 100, "Start", "{D001:DON,D002:DOFF,D003:DAY}", "",
                        "click img_toggle_type1; send btn_send_type1; type et_smslimit=4; send img_send_type1", "DON|DAY4", "Start SMS sent"},
                {41, 61, "Voltage", "{WPCIS023:VON,WPCIS024:VOFF,WPCIS025:VL}", "",
                        "click img_toggle_type1; send btn_send_type1; type et_smslimit=230; send img_send_type1", "VON|VL230", "Voltage SMS sent"},
        });
    }

    // J66
    @Test
    public void schedulePagesSendEachSlotOnItsOwn() throws Exception {
        // Each row fills one slot's hour and minute fields and expects that slot's times only;
        // untouched minutes are sent as 00, so a to-hour of 18 gives "1800". The Timer row adds
        // seconds (06:30 gives "063000"), the RTC fields ending in 62 give "RTC02", and the Day
        // count row presses two buttons and so expects two messages, "DC,3," then "DT,0730".
        checkPages(new Object[][] {
                {15, 33, "Timer", "{WPCTS004:TON,WPCTS005:TOFF,WPCTS006:TT}", "",
                        "type on_hour_type2=06; type on_mins_type2=30; type off_hour_type2=07; type off_mins_type2=15; send send_time_type2", "TT,063000,071500,", "Timer SMS sent"},
                {18, 124, "Window", "{LSET017:WON,LSET018:WOFF,LSET019:WT}", "",
                        "click img_toggle_type3; send btn_send_type3; type from_hour_type3=06; type from_mins_type3=30; type to_hour_type3=18; send send_schedule_type3",
                        "WON|WT,0630,1800,", "Window SMS sent"},
                {17, 126, "RTC", "{LSET023:RON,LSET024:ROFF,LSET025:RTC}", "",
                        "type on_hour_type62=05; type on_mins_type62=10; type off_hour_type62=06; type off_mins_type62=20; send send_time_type62", "RTC02,0510,0620", "RTC SMS sent"},
                {43, 34, "Timers", "{WPCTS007:AON,WPCTS008:AOFF,WPCTS009:A1,WPCTS010:A2,WPCTS011:A3,WPCTS012:A4}", "",
                        "type on_hour_type64=08; type off_hour_type64=09; send send_time_type64", "A4,080000,090000,", "Timers SMS sent"},
                {4, 140, "Fogger", "{GH001:GON,GH002:GOFF,GH003:GT}", "",
                        "type on_hour_type32_12=10; type off_hour_type32_12=11; send send_time_type32_12", "GT12,1000,1100", "Fogger SMS sent"},
                {12, 141, "On times", "{GH034:OT}", "",
                        "type on_hour_type61=06; type on_mins_type61=30; type on_hour_type63=18; send btn_send_type6", "OT,0630,0000,1800,0000,", "On times SMS sent"},
                {10, 142, "Fan light", "{GH029:FAN,GH030:LGT}", "",
                        "type light_from_hour_type37=19; type light_to_hour_type37=23; send light_send_time_type37", "LGT,1900,2300,", "Fan light SMS sent"},
                {9, 137, "Humidity", "{GH013:HON,GH014:HOFF,GH015:HT,GH016:HV}", "",
                        "click img_toggle_type35; send btn_send_type35; type from_hour_type35=08; type to_hour_type35=17; send send_time_type35",
                        "HON|HT,0800,1700,", "Humidity SMS sent"},
                {55, 108, "Day count", "{D001:DT,D002:DC}", "",
                        "type et_smslimit=3; send img_send_type1; type from_hour_type=07; type from_mins_type=30; send img_send_type11", "DC,3,|DT,0730", "Day count SMS sent"},
        });
    }

    // J67
    @Test
    public void delayPagesSendDelays() throws Exception {
        // Delays are expected as hours, minutes and seconds in two digits each: 5 minutes 30
        // seconds gives "DL000530", 2 minutes gives "RD000200" and a cycle of 10 minutes
        // "CT001000"; the Mist row sends hours and minutes only, 1 h 15 min giving "MT,0115,".
        checkPages(new Object[][] {
                {37, 19, "Delay", "{WPCIS008:DON,WPCIS009:DOFF,WPCIS010:DL}", "",
                        "click img_toggle_type19; send btn_send_type19; type mins_type19=05; type secs_type19=30; send send_time_type19", "DON|DL000530", "Delay SMS sent"},
                {36, 17, "Restart", "{WPCIS006:RD}", "", "type mins_type20=02; send send_time_type20", "RD000200", "Restart SMS sent"},
                {47, 44, "Cyclic", "{WPCCS007:CON,WPCCS008:COFF,WPCCS009:CT,WPCCS010:CN}", "",
                        "click tg_toggle_type24; send btn_send_type24_1; type et_mm=10; send img_send_hours; type et_num=4; send img_send_numbers",
                        "CON|CT001000|CN04", "Cyclic SMS sent"},
                {51, 143, "Mist", "{GH031:MON,GH032:MOFF,GH033:MT}", "",
                        "click tg_toggle_type24; send btn_send_type24_1; type et_hh=01; type et_mm=15; send img_send_hours", "MON|MT,0115,", "Mist SMS sent"},
                {29, 102, "Delays", "{D001:Y1,D002:Y2,D003:Y3,D004:Y4,D005:YV}", "",
                        "type off_hour_type63=02; type off_mins_type63=45; send send_time_type63", "Y3,0245", "Delays SMS sent"},
        });
    }

    // J68
    @Test
    public void thresholdPagesSendFormattedValues() throws Exception {
        // Expected formats: integers padded to three digits ("40" becomes "040"), three-decimal
        // fields with untouched ones as zeros ("1.2" and empty give "1.200" and "0.000"), the RYB
        // fields with four decimals ("1.25" becomes "1.2500"), and Sequence packing two digits per
        // field with the remaining positions zero. The Volts, RYB, Phase and Last zone rows pass
        // extra JSON with phaseFlag or a templateJson string, whose inner quotes are escaped
        // because it is a string inside JSON.
        checkPages(new Object[][] {
                {7, 134, "Humidity", "{GH008:HS,GH009:HV}", "", "type et_pgm_no=40; type et_zone=80; send btn_send_type34", "HS,040,080", "Humidity SMS sent"},
                {24, 80, "Level", "{P1001:LS,P1002:LV}", "", "type et_high_value=75; type et_low_value=20.5; send btn_send", "LS3,075,020.5", "Level SMS sent"},
                {57, 81, "Values", "{PC1001:PV,PC1002:PW}", "", "type et_f1=5; type et_f2=20; type et_f3=300; type et_f4=7; send btn_send_type13",
                        "PV3,005,020,300,007", "Values SMS sent"},
                {35, 82, "Flow", "{PCA1001:FF,PCA1002:FV}", "", "type et_f1=1.2; type et_f3=2; send btn_send_type13", "FF,1.200,0.000,2.000,0.000", "Flow  SMS sent"},
                {13, 83, "HT", "{GH037:HT,GH038:HTV}", "", "type et_h=1.5; type et_t=2; type et_ld=0.25; type et_ext=3; send btn_send_type39",
                        "HT,1.500,2.000,0.250,3.000", "HT SMS sent"},
                {34, 84, "Calibration", "{PCA1001:CA,PCA1002:CV}", "", "type et_type12=45; send iv_send_type12", "CA,045", "Calibration SMS sent"},
                {46, 39, "Low volt", "{WPCVS015:LV}", "", "type et_smslimit=90; send iv_send_type21", "LV090", "Low volt SMS sent"},
                {44, 36, "Volts", "{WPCVS001:VON,WPCVS002:VOFF,WPCVS003:V3,WPCVS004:V3D,WPCVS005:V2,WPCVS006:V2D}",
                        "{phaseFlag:'1',templateJson:'{phase:[{phaseValue:III},{phaseValue:II}],voltagePlaceHolder:V,differencePlaceHolder:D}'}",
                        "click tg_toggle_type23; send btn_send_type23; type et_high_volt_value=415; send iv_send_type23_1; type et_high_volt_value_p2=380; send iv_send_type23_3",
                        "VON|V3415|V2380", "Volts SMS sent"},
                {45, 41, "RYB", "{WPCVS018:RYB}", "{templateJson:'{cal:[{calType:R},{calType:Y},{calType:B}]}'}",
                         "type et_r=1.25; type et_y=1; type et_b=0.5; send btn_send", "RYB,1.2500,1.0000,0.5000", "RYB SMS sent"},
                {38, 20, "Phase", "{WPCIS011:P3,WPCIS012:P2}", "{phaseFlag:'0'}", "type et_three_phase=415.5; send img_send_three_phase_type21",
                        "P3415.5,", "Phase SMS sent"},
                {31, 103, "PH", "{D001:PH,D002:PHV}", "", "type et_f1=7; type et_f2=65; send btn_send_type6", "PH,007,065,000,000", "PH SMS sent"},
                {5, 91, "Sequence", "{GH004:SQ,GH005:SQV}", "", "type et_f1=3; type et_f2=12; send btn_send_type6", "SQ031200000000000000000000", "Sequence SMS sent"},
                {6, 90, "Zone", "{GH006:PZ,GH007:PZV}", "", "type et_pgm_no=2; type et_zone=17; send btn_send_type34", "PZ02,017", "Zone SMS sent"},
                {28, 105, "Last zone", "{D001:LZ}", "{templateJson:'{placeHolderString:\\'Zone From\\'}'}",
                        "type et_lastzone=3; type etFromValue=12; send img_send_type1", "LZ03,012", "Last zone SMS sent"},
        });
    }

    // J69
    @Test
    public void phoneNumberPagesSendNumbers() throws Exception {
        // The Balance row sends the typed code unchanged, while the phone rows expect the number
        // after "+91"; the Water row registers a number and then toggles, giving two messages in
        // that order.
        checkPages(new Object[][] {
                {39, 25, "Balance", "{WPCIS020:BAL}", "", "type et_mobile_number=*123#; send img_send_type22", "BAL,*123#,", "Controller SMS balance enquiry sent"},
                {39, 29, "Phone", "{WPCIS029:PH1}", "", "type et_mobile_number=9876543210; send img_send_type23", "PH1,+91,9876543210,", "Phone SMS sent"},
                // a fresh ViewType23 toggle is neither on nor off: the first tap sets off
                {40, 93, "Alert", "{WPCIS031:AON,WPCIS032:AOFF,WPCIS033:AN}", "",
                        "click img_toggle; click img_toggle; send btn_toggle_send; type et_mobile_number=9876543210; send img_send_type23", "AON|AN,+91,9876543210,", "Alert SMS sent"},
                {14, 92, "Water", "{WLC001:TON,WLC002:TOFF,WLC003:SON,WLC004:SOFF,WLC005:WON,WLC006:WOFF,WLC007:REG,WLC008:VT}", "",
                        "type et_target_reg_no=9876543210; send iv_targetno_send; click iv_sls_toggle; send btn_sls", "REG,+91,9876543210,|SON", "Water ON SMS sent"},
        });
    }

    // J70
    @Test
    public void multiChannelPagesSendOneChannelAtATime() throws Exception {
        // Four channels A to D, reused as the channel array of each multi-channel page's
        // templateJson.
        String four = "[{toggleType:A},{toggleType:B},{toggleType:C},{toggleType:D}]";
        // Each row toggles one channel and expects only that channel's command, e.g. the second
        // toggle gives "B1" and on the Sensors page "B13" with the program; the Fertilizer row
        // toggles two channels and expects one message with every channel's value,
        // "FS,10,21,30,41".
        checkPages(new Object[][] {
                {50, 45, "Phases", "{WPCCS011:RON,WPCCS012:ROFF,WPCCS013:YON,WPCCS014:YOFF,WPCCS015:BON,WPCCS016:BOFF}", "",
                        "click img_toggle_y; send send_time_y", "YON", "Phases  ON SMS sent"},
                {53, 14, "Control", "{WPCIS001:A1,WPCIS002:A0,WPCIS003:B1,WPCIS004:B0,WPCIS005:C1,WPCIS006:C0,WPCIS007:D1,WPCIS008:D0}",
                        "{templateJson:'{onOffData:" + four + "}'}", "click img_toggle_type2; send send_time_type62", "B1", "B ON SMS sent"},
                {53, 13, "Reset", "{WPCPRS001:A1,WPCPRS002:A0,WPCPRS003:B1,WPCPRS004:B0,WPCPRS005:C1,WPCPRS006:C0,WPCPRS007:D1,WPCPRS008:D0}",
                        "{templateJson:'{powerResetData:" + four + "}'}", "click img_toggle_type4; send send_time_type64", "D1", "Reset  ON SMS sent"},
                {53, 94, "Sensors", "{PC1001:A1,PC1002:A0,PC1003:B1,PC1004:B0,PC1005:C1,PC1006:C0,PC1007:D1,PC1008:D0}",
                        "{templateJson:'{powerResetData:" + four + "}'}", "click img_toggle_type2; send send_time_type62", "B13", "P3 - Sensors ON SMS sent"},
                {53, 97, "Scan", "{D001:A1,D002:A0,D003:B1,D004:B0,D005:C1,D006:C0,D007:D1,D008:D0}",
                        "{templateJson:'{scanData:" + four + "}'}", "click img_toggle_type1; send send_time_type61", "A1", "Scan ON SMS sent"},
                {26, 99, "Fertilizer", "{D001:FS}", "", "click img_toggle_type2; click img_toggle_type4; send btn_send_type6", "FS,10,21,30,41", "Fertilizer SMS sent"},
        });
    }

    // J71, and J68's view buttons
    @Test
    public void viewPagesShowTheControllersReply() throws Exception {
        // The unit is started before the WAP preferences are written and stopped in finally, so a
        // failing assertion still shuts it down.
        ControllerStandIn unit = new ControllerStandIn().start();
        // Every command the unit receives is answered with this text, which the checks below
        // expect on each page and on the server.
        unit.setReply("FLOW 12 LPM");
        // Wi-Fi (WAP) mode and the controller's address, as ViewControllerDetails stores them
        PreferenceConnector.writeString(dashboard, "operationMode", "WAP");
        // In WAP mode the page connects to the host and port stored here, so they must point at
        // the started unit before a page opens.
        PreferenceConnector.writeString(dashboard, "wapIp", unit.getHost());
        PreferenceConnector.writeString(dashboard, "wapPort", String.valueOf(unit.getPort()));
        try {
            // The View buttons still produce a server message per page, checked by checkPages,
            // while the same commands reach the unit directly.
            List<FinalScreen> pages = checkPages(new Object[][] {
                    {1, 149, "Flow", "{FB005:VF}", "", "send btn_view_type7", "VF", "View Flow SMS sent"},
                    {56, 95, "Lights", "{PC1001:VL}", "", "send btn_view_type14", "VL3", "Lights SMS sent"},
                    {7, 134, "Humidity", "{GH008:HS,GH009:HV}", "", "send btn_view_type34", "HV", "Get humidity SMS sent"},
            });
            // The unit got the three view commands in page order, VL3 carrying the program number.
            assertEquals(Arrays.asList("VF", "VL3", "HV"), unit.getReceived());
            for (FinalScreen page : pages) {
                // Each page shows the unit's reply in its message view; trim drops surrounding
                // whitespace around the reply.
                assertEquals("FLOW 12 LPM", text(page, R.id.tv_messgae).trim());
            }
            // The reply is also recorded on the server once per page, so three pages give three
            // identical entries.
            assertEquals(Arrays.asList("FLOW 12 LPM", "FLOW 12 LPM", "FLOW 12 LPM"), SERVER.getMessages(controller, "received"));
        } finally {
            unit.stop();
        }
    }

    // J68, J71 in SMS mode: View sends the page's view command through the server and shows the controller's SMS reply
    @Test
    public void viewBySmsSendsTheViewCommandAndShowsTheReply() throws Exception {
        // idleUntil waits for this Dashboard to finish laying out before the SIM is read from the
        // API.
        Dashboard reopened = Robolectric.buildActivity(Dashboard.class).setup().get(); // stores the controller and its SIM
        idleUntil(() -> reopened.findViewById(R.id.linearLayout3) != null);
        String userId = PreferenceConnector.readString(dashboard, "user_id", "");
        // The controller's SIM from the view details; the reply SMS below comes from "+91" plus
        // this number so the server ties it to this controller.
        String sim = api("GET", "user/" + userId + "/subuser/0/controller/" + controller + "/view", null)
                .getJSONObject("data").getJSONObject("controllerDetails").getString("simNumber");
        // Each row holds template, menuSettingId, smsFormat, the View button's id and the view
        // command expected last in "sent".
        Object[][] pages = {
                {34, 84, "{PCA1001:CA,PCA1002:CV}", "btn_view_type12", "CV"},
                {57, 81, "{PC1001:PV,PC1002:PW}", "btn_view_type13", "PW3"},
                {56, 95, "{PC1001:VL}", "btn_view_type14", "VL3"},
                {24, 80, "{P1001:LS,P1002:LV}", "btn_view", "LV3"},
                {35, 82, "{PCA1001:FF,PCA1002:FV}", "btn_view_type13", "FV"},
                {5, 91, "{GH004:SQ,GH005:SQV}", "btn_view_type6", "SQV"},
                {6, 90, "{GH006:PZ,GH007:PZV}", "btn_view_type34", "PZV"},
                {9, 137, "{GH013:HON,GH014:HOFF,GH015:HT,GH016:HV}", "btn_view_type35", "HV"},
        };
        for (Object[] p : pages) {
            // The menu item name is the same for every row; only the template and format decide
            // the command.
            FinalScreen page = open((int) p[0], (int) p[1], "Setting", (String) p[2], "");
            run(page, "send " + p[3]);
            List<String> sent = SERVER.getMessages(controller, "sent");
            // Only the newest message is compared, so commands sent for earlier rows do not matter
            // here.
            assertEquals("template " + p[0], p[4], sent.get(sent.size() - 1));
            // The reply names the template, so the contains check below cannot match an earlier
            // row's reply.
            String reply = "REPLY " + p[0];
            smsFrom("+91" + sim, reply);
            // Time is advanced first and then polled until the server lists the reply as received.
            idleFor(2000);
            idleUntil(() -> SERVER.getMessages(controller, "received").contains(reply));
            // The whole window's view tree is searched, so the reply passes wherever the page
            // shows it.
            assertTrue("template " + p[0], shows(page.getWindow().getDecorView(), reply));
        }
    }

    // J65, J68, J69: the fields keep only values in their range, as typed key by key
    @Test
    public void fieldsKeepOnlyValuesInRange() throws Exception {
        // Each row holds template, menuSettingId, smsFormat, extra, field, typed text and the text
        // expected afterwards. Traced key by key: "0" leaves the field empty; "1000" keeps "100";
        // "1290" keeps "120" because the 9 is dropped and the 0 then fits; "4155.55" keeps
        // "415.5"; "+91 98765 43210" drops the plus and spaces and stops at ten digits,
        // "9198765432".
        Object[][] fields = {
                {19, 121, "{LSET010:A,LSET011:B,LSET012:C}", "", "et_smslimit", "0", ""},
                {19, 121, "{LSET010:A,LSET011:B,LSET012:C}", "", "et_smslimit", "1000", "100"},
                {6, 90, "{GH006:A,GH007:B}", "", "et_pgm_no", "7", ""},
                {6, 90, "{GH006:A,GH007:B}", "", "et_zone", "1290", "120"},
                {38, 20, "{WPCIS011:A,WPCIS012:B}", "{phaseFlag:'0'}", "et_three_phase", "4155.55", "415.5"},
                {39, 29, "{WPCIS029:A}", "", "et_mobile_number", "+91 98765 43210", "9198765432"},
        };
        for (Object[] f : fields) {
            FinalScreen page = open((int) f[0], (int) f[1], "Field", (String) f[2], (String) f[3]);
            run(page, "type " + f[4] + "=" + f[5]);
            // The field is looked up by name again so the assertion reads the same view that was
            // typed into.
            assertEquals(f[4] + " " + f[5], f[6], text(page, page.getResources().getIdentifier((String) f[4], "id", page.getPackageName())));
        }
    }

    // J65, J66, J69: empty, reversed or invalid input is refused with a warning and nothing is sent
    @Test
    public void refusedInputShowsAWarningAndSendsNothing() throws Exception {
        // Each row holds template, menuSettingId, smsFormat, extra, steps and the expected dialog
        // message; the steps use "click", because "send" would wait for a message that must not be
        // sent. A lone "." counts as empty, and an end time before the start time is refused.
        Object[][] pages = {
                {19, 121, "{LSET010:A,LSET011:B,LSET012:C}", "", "click img_send_type1", "Please enter a value."},
                {15, 33, "{WPCTS004:A,WPCTS005:B,WPCTS006:C}", "", "type on_hour_type2=08; type off_hour_type2=07; click send_time_type2",
                        "End time must be after the start time."},
                {13, 83, "{GH037:HT,GH038:HTV}", "", "type et_h=.; type et_t=2; type et_ld=0.25; type et_ext=3; click btn_send_type39", "Please enter a value."},
                {18, 124, "{LSET017:A,LSET018:B,LSET019:C}", "", "type from_hour_type3=18; type to_hour_type3=06; click send_schedule_type3",
                        "Please select the from time."},
                {39, 29, "{WPCIS029:A}", "", "type et_mobile_number=12345; click img_send_type23", "Please enter a valid mobile number."},
                {24, 80, "{P1001:LS,P1002:LV}", "", "type et_high_value=.; type et_low_value=20; click btn_send", "Please enter a value."},
        };
        for (Object[] p : pages) {
            FinalScreen page = open((int) p[0], (int) p[1], "Setting", (String) p[2], (String) p[3]);
            run(page, (String) p[4]);
            // Each row must raise its own dialog; awaitDialogMessage returns its text for
            // comparison.
            assertEquals(p[5], awaitDialogMessage());
        }
        // Checked once after every row: the controller is new for this test, so any entry in
        // "sent" could only come from a refused page.
        assertTrue(SERVER.getMessages(controller, "sent").isEmpty());
    }

    // J65, J66: a send the server refuses rolls the page back to the last confirmed values
    @Test
    public void failedSendRollsBackToTheLastValues() throws Exception {
        // sendData in the extra seeds the last confirmed values, toggle on and limit 25, which the
        // rollback below must restore.
        FinalScreen limit = open(19, 121, "SMS limit", "{LSET010:A,LSET011:B,LSET012:C}", "{sendData:'{toggleStatus:1,type:19,smsLimit:25}'}");
        // The stored timer slot runs from 06:30:00 to 07:15:00, giving the "06", "07" and "15" the
        // page must return to.
        FinalScreen timer = open(15, 33, "Timer", "{WPCTS004:A,WPCTS005:B,WPCTS006:C}",
                "{sendData:'{onTime:\\'06:30:00\\',offTime:\\'07:15:00\\',toggleStatus:0,type:15}'}");
        String userId = PreferenceConnector.readString(dashboard, "user_id", "");
        // Once the controller is deleted, every later send from these pages is refused with
        // "Controller not found".
        api("DELETE", "user/" + userId + "/controller/" + controller, null); // removed from another phone
        run(limit, "click img_toggle_type1; click btn_send_type1");
        assertEquals("Controller not found", awaitDialogMessage());
        // Clicking turned the toggle off; after the refusal it is checked again, matching the
        // stored toggleStatus 1.
        assertTrue(((android.widget.ToggleButton) limit.findViewById(R.id.img_toggle_type1)).isChecked());
        run(limit, "type et_smslimit=50; click img_send_type1");
        // The typed 50 is refused and the field goes back to the stored 25.
        idleUntil(() -> "25".equals(text(limit, R.id.et_smslimit)));
        run(timer, "type on_hour_type2=08; type off_hour_type2=09; click send_time_type2");
        // Both hours return to the stored 06 and 07, and the off minutes that were never typed
        // still show the stored 15.
        idleUntil(() -> "06".equals(text(timer, R.id.on_hour_type2)) && "07".equals(text(timer, R.id.off_hour_type2)));
        assertEquals("15", text(timer, R.id.off_mins_type2));
    }

    // J65: a toggle the server refused is not stored with the value sent next
    @Test
    public void refusedToggleIsNotStoredWithTheNextValue() throws Exception {
        // Same seeded page as in the rollback test, toggle on and limit 25.
        FinalScreen limit = open(19, 121, "SMS limit", "{LSET010:A,LSET011:B,LSET012:C}", "{sendData:'{toggleStatus:1,type:19,smsLimit:25}'}");
        api("DELETE", "user/" + PreferenceConnector.readString(dashboard, "user_id", "") + "/controller/" + controller, null);
        run(limit, "click img_toggle_type1; click btn_send_type1");
        assertEquals("Controller not found", awaitDialogMessage());
        // After offline() the next send is stored locally instead, so the stored settings show
        // what the page would have sent.
        offline();
        run(limit, "type et_smslimit=50; click img_send_type1");
        // Backslashes are stripped because the stored settings hold JSON nested as an escaped
        // string, which the contains check could not match otherwise.
        String kept = DataBaseHelper.getAllSetting(limit).replace("\\", "");
        // The kept entry pairs the new limit 50 with toggleStatus "1", so the refused switch to
        // off did not carry over.
        assertTrue(kept, kept.contains("\"toggleStatus\":\"1\",\"type\":\"19\",\"smsLimit\":\"50\""));
    }

    // J70: a channel the server accepted keeps its state when a later channel is refused
    @Test
    public void acceptedChannelStaysWhenAnotherIsRefused() throws Exception {
        // The Sensors page has four channels; channel B is sent first while the server still
        // accepts it.
        FinalScreen page = open(53, 94, "Sensors", "{PC1001:A1,PC1002:A0,PC1003:B1,PC1004:B0,PC1005:C1,PC1006:C0,PC1007:D1,PC1008:D0}",
                "{templateJson:'{powerResetData:[{toggleType:A},{toggleType:B},{toggleType:C},{toggleType:D}]}'}");
        run(page, "click img_toggle_type2; send send_time_type62");
        idleUntil(() -> "P3 - Sensors ON SMS sent".equals(ShadowToast.getTextOfLatestToast()));
        // Deleting the controller now makes the next channel's send fail.
        api("DELETE", "user/" + PreferenceConnector.readString(dashboard, "user_id", "") + "/controller/" + controller, null);
        run(page, "click img_toggle_type1; click send_time_type61");
        assertEquals("Controller not found", awaitDialogMessage());
        // Channel B stays checked after channel A's refusal, so the rollback reaches only the
        // refused channel.
        assertTrue(((android.widget.ToggleButton) page.findViewById(R.id.img_toggle_type2)).isChecked());
    }

    // J68: View before any send passes the stored levels on, not empty ones
    @Test
    public void viewKeepsTheStoredLevels() throws Exception {
        // Levels 75 and 20.5 are seeded through sendData and nothing is typed before View is
        // pressed.
        FinalScreen page = open(24, 80, "Level", "{P1001:LS,P1002:LV}", "{sendData:'{highLevelValue:\\'75\\',lowLevelValue:\\'20.5\\',type:24}'}");
        run(page, "send btn_view");
        // A recorded request is the method and path followed by the body, so the JSON starts at
        // the first '{'.
        String request = SERVER.getRequests().get(SERVER.getRequests().size() - 1);
        String sent = new JSONObject(request.substring(request.indexOf('{'))).getString("sendData");
        // The View request carries the stored high level "75", not an empty value.
        assertTrue(sent, sent.contains("\"highLevelValue\":\"75\""));
    }

    // J68: a dot left alone once the digit before it is deleted is refused with a warning
    @Test
    public void loneDotLeftByADeleteIsRefused() throws Exception {
        FinalScreen page = open(24, 80, "Level", "{P1001:LS,P1002:LV}", "");
        run(page, "type et_high_value=5.; type et_low_value=20");
        EditText high = page.findViewById(R.id.et_high_value);
        // The cursor sits after the 5, so replacing the first character with nothing acts as a
        // backspace and leaves "." alone.
        high.setSelection(1);
        high.getText().replace(0, 1, ""); // backspace behind the 5
        run(page, "click btn_send");
        // The lone dot left in the field counts as no value at the send.
        assertEquals("Please enter a value.", awaitDialogMessage());
    }

    // J68: a decimal pasted behind the digit of a four-decimals field is refused
    @Test
    public void pastedDecimalIsRefused() throws Exception {
        // The Flow page's et_f1 takes decimals when typed key by key.
        FinalScreen page = open(35, 82, "Flow", "{PCA1001:FF,PCA1002:FV}", "");
        run(page, "type et_f1=5");
        ((EditText) page.findViewById(R.id.et_f1)).getText().replace(1, 1, "2.3");
        // "2.3" inserted at once after the 5 is refused as a whole, so the field keeps "5".
        assertEquals("5", text(page, R.id.et_f1));
    }

    // J66: times refused for one slot are not stored with the next slot sent
    @Test
    public void refusedSlotIsNotStoredWithTheNextSlot() throws Exception {
        // Six-command Timers page; slots are told apart by the field suffixes 61 and 64.
        FinalScreen page = open(43, 34, "Timers", "{WPCTS007:AON,WPCTS008:AOFF,WPCTS009:A1,WPCTS010:A2,WPCTS011:A3,WPCTS012:A4}", "");
        // An on time of 10 with an off time of 07 is refused with the ontimeEmpty string.
        run(page, "type on_hour_type61=10; type off_hour_type61=07; click send_time_type61");
        assertEquals(page.getString(R.string.ontimeEmpty), awaitDialogMessage());
        run(page, "type on_hour_type64=08; type off_hour_type64=09; send send_time_type64");
        String request = SERVER.getRequests().get(SERVER.getRequests().size() - 1);
        // The last request holds the 64 slot's 08:00:00 and not the refused 10:00:00.
        assertTrue(request, request.contains("08:00:00") && !request.contains("10:00:00"));
    }

    // J66, J67: the picker of an empty field opens at 0, the value its Save writes
    @Test
    public void emptySlotPickerOpensAtZero() throws Exception {
        // The clicked field opens a NumberPicker dialog; the field names differ from template to
        // template.
        Object[][] fields = { // {template, menuSettingId, smsFormat, field}
                {12, 141, "{GH034:OT}", "on_hour_type61"},
                {15, 33, "{WPCTS004:A,WPCTS005:B,WPCTS006:C}", "on_hour_type2"},
                {18, 124, "{LSET017:A,LSET018:B,LSET019:C}", "from_hour_type3"},
                {17, 126, "{LSET023:A,LSET024:B,LSET025:C}", "on_hour_type61"},
                {37, 19, "{WPCIS008:A,WPCIS009:B,WPCIS010:C}", "hour_type19"},
                {36, 17, "{WPCIS006:A}", "hour_type20"},
                {43, 34, "{WPCTS007:A,WPCTS008:B,WPCTS009:C,WPCTS010:D,WPCTS011:E,WPCTS012:F}", "on_hour_type61"},
                {47, 44, "{WPCCS007:A,WPCCS008:B,WPCCS009:C,WPCCS010:D}", "et_hh"},
                {4, 140, "{GH001:A,GH002:B,GH003:C}", "on_hour_type32_1"},
                {9, 137, "{GH013:A,GH014:B,GH015:C,GH016:D}", "from_hour_type35"},
                {10, 142, "{GH029:A,GH030:B}", "fan_from_hour_type37"},
                {51, 143, "{GH031:A,GH032:B,GH033:C}", "et_hh"},
                {55, 108, "{D001:A,D002:B}", "from_hour_type"},
                {29, 102, "{D001:A,D002:B,D003:C,D004:D,D005:E}", "off_hour_type61"},
        };
        for (Object[] f : fields) {
            FinalScreen page = open((int) f[0], (int) f[1], "Field", (String) f[2], "");
            run(page, "click " + f[3]);
            // The latest dialog is the picker the click just opened.
            android.app.Dialog picker = ShadowDialog.getLatestDialog();
            assertEquals("template " + f[0], 0, ((com.shawnlin.numberpicker.NumberPicker) picker.findViewById(R.id.number_picker)).getValue());
            // Saving without turning the picker writes its value 0, which the field shows as "00".
            picker.findViewById(R.id.btn_popup_save).performClick();
            assertEquals("template " + f[0], "00", text(page, page.getResources().getIdentifier((String) f[3], "id", page.getPackageName())));
        }
    }

    // J70: in SMS mode a channel sent after the network dropped is kept for Sync
    @Test
    public void channelSentAfterTheNetworkDroppedIsKeptForSync() throws Exception {
        // The Phases page in SMS mode with the network off before the send.
        FinalScreen page = open(50, 45, "Phases", "{WPCCS011:RON,WPCCS012:ROFF,WPCCS013:YON,WPCCS014:YOFF,WPCCS015:BON,WPCCS016:BOFF}", "");
        offline();
        run(page, "click img_toggle_y; click send_time_y");
        String kept = DataBaseHelper.getAllSetting(page).replace("\\", "");
        // The kept setting has yStatus "1" for the toggled channel, ready for Sync.
        assertTrue(kept, kept.contains("\"yStatus\":\"1\""));
        // Nothing reached the server while offline.
        assertTrue(SERVER.getMessages(controller, "sent").isEmpty());
    }

    // J68: the page turned while its view request waits for the controller's SMS reply
    @Test
    public void viewRequestLeftWaitingEndsWithThePage() throws Exception {
        FinalScreen page = open(5, 91, "Sequence", "{GH004:SQ,GH005:SQV}", "");
        // The View button starts a wait for the controller's SMS reply, which no SMS ever answers
        // here.
        click(page, R.id.btn_view_type6);
        // Recreating the activity ends the page the pending wait belongs to; the test passes if
        // idling five seconds afterwards throws nothing.
        page.recreate();
        idleFor(5000);
    }

    // J67 send-mode branches: offline the setting is kept unsynced for Sync; voice call mode dials the controller
    @Test
    public void offlineSendIsKeptForSyncAndVoiceCallDials() throws Exception {
        FinalScreen page = open(36, 17, "Restart", "{WPCIS006:RD}", "");
        offline();
        run(page, "type mins_type20=02; click send_time_type20");
        // The toast still appears while offline, right after the click.
        assertEquals("Restart SMS sent", ShadowToast.getTextOfLatestToast());
        // Two minutes are stored as "00:02:00".
        assertTrue(DataBaseHelper.getAllSetting(page), DataBaseHelper.getAllSetting(page).contains("00:02:00"));

        // Voice Call mode and the SIM take effect for pages opened afterwards, which is why a new
        // page is opened.
        PreferenceConnector.writeString(dashboard, "operationMode", "Voice Call");
        PreferenceConnector.writeString(dashboard, "controllerSimNumber", "9123456780");
        // CALL_PHONE is granted so the page can start the call activity checked below.
        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        FinalScreen voice = open(36, 17, "Restart", "{WPCIS006:RD}", "");
        run(voice, "type mins_type20=03; click send_time_type20");
        Intent call = shadowOf(voice).getNextStartedActivity();
        // The page dials the stored SIM with ACTION_CALL.
        assertEquals(Intent.ACTION_CALL + " tel:9123456780", call.getAction() + " " + call.getData());
        // Neither the offline send nor the call put any message on the server.
        assertTrue(SERVER.getMessages(controller, "sent").isEmpty());
    }

    // J67 in WAP mode while the phone is offline: the controller's reply is stored and no loading dialog stays
    @Test
    public void wapSendStoredOfflineClosesTheLoadingDialog() throws Exception {
        ControllerStandIn unit = new ControllerStandIn().start();
        unit.setReply("MIST ON");
        PreferenceConnector.writeString(dashboard, "operationMode", "WAP");
        PreferenceConnector.writeString(dashboard, "wapIp", unit.getHost());
        PreferenceConnector.writeString(dashboard, "wapPort", String.valueOf(unit.getPort()));
        try {
            // Mist page in WAP mode; the network is turned off after opening.
            FinalScreen page = open(51, 143, "Mist", "{GH031:MON,GH032:MOFF,GH033:MT}", "");
            offline();
            ShadowToast.reset();
            run(page, "click tg_toggle_type24; click btn_send_type24_1");
            // A toast marks that the page finished handling the unit's reply.
            idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            // Every dialog shown during the test is checked, and no ProgressDialog may still be
            // showing.
            for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
                assertFalse(d instanceof android.app.ProgressDialog && d.isShowing());
            }
        } finally {
            unit.stop();
        }
    }

    // J68 in WAP mode while the phone is offline: the levels the controller took are kept for Sync
    @Test
    public void wapLevelsSentOfflineAreKeptForSync() throws Exception {
        ControllerStandIn unit = new ControllerStandIn().start();
        unit.setReply("LEVEL OK");
        PreferenceConnector.writeString(dashboard, "operationMode", "WAP");
        PreferenceConnector.writeString(dashboard, "wapIp", unit.getHost());
        PreferenceConnector.writeString(dashboard, "wapPort", String.valueOf(unit.getPort()));
        try {
            // Level page in WAP mode, offline after opening.
            FinalScreen page = open(24, 80, "Level", "{P1001:LS,P1002:LV}", "");
            offline();
            run(page, "type et_high_value=75; type et_low_value=20.5; click btn_send");
            // Waits until the unit got exactly one command and the loading indicator has closed
            // before reading what was stored.
            idleUntil(() -> unit.getReceived().size() == 1 && !loading());
            String kept = DataBaseHelper.getAllSetting(page).replace("\\", "");
            // The stored setting holds the low level 20.5 the unit took, kept for Sync.
            assertTrue(kept, kept.contains("\"lowLevelValue\":\"20.5\""));
        } finally {
            unit.stop();
        }
    }

    // J65, J66, J69, J70 in WAP mode: a toggle the controller did not take is not stored with the next send
    @Test
    public void toggleTheControllerMissedIsNotStoredWithTheNextSend() throws Exception {
        String four = "[{toggleType:A},{toggleType:B},{toggleType:C},{toggleType:D}]";
        // Each row holds template, menuSettingId, smsFormat, extra, the steps tried while the unit
        // is down, the steps sent once it is back, and the expected number of toggleStatus "1"
        // entries in the last request's sendData.
        Object[][] pages = {
                {53, 97, "{D001:A1,D002:A0,D003:B1,D004:B0,D005:C1,D006:C0,D007:D1,D008:D0}", "{templateJson:'{scanData:" + four + "}'}",
                        "click img_toggle_type1; click send_time_type61", "click img_toggle_type2; send send_time_type62", 1},
                {14, 92, "{WLC001:TON,WLC002:TOFF,WLC003:SON,WLC004:SOFF,WLC005:WON,WLC006:WOFF,WLC007:REG,WLC008:VT}", "",
                        "click iv_sls_toggle; click btn_sls", "click iv_tls_toggle; send btn_tls", 1},
                {17, 126, "{LSET023:RON,LSET024:ROFF,LSET025:RTC}", "", "click img_toggle_type6; click btn_send_type6",
                        "type on_hour_type62=05; type on_mins_type62=10; type off_hour_type62=06; type off_mins_type62=20; send send_time_type62", 0},
                {3, 151, "{FB007:SON,FB008:SOFF,FB009:SLIM,FB010:SVIEW}", "", "click iv_toggle_type8; click btn_send_type8",
                        "type et_smslimit=25; send iv_send_type8", 0},
                {9, 137, "{GH013:HON,GH014:HOFF,GH015:HT,GH016:HV}", "", "click img_toggle_type35; click btn_send_type35",
                        "type from_hour_type35=08; type to_hour_type35=17; send send_time_type35", 0},
        };
        ControllerStandIn unit = new ControllerStandIn().start();
        // The port is kept so the unit can be restarted at the address the pages already store.
        int port = unit.getPort();
        PreferenceConnector.writeString(dashboard, "operationMode", "WAP");
        PreferenceConnector.writeString(dashboard, "wapIp", unit.getHost());
        PreferenceConnector.writeString(dashboard, "wapPort", String.valueOf(port));
        for (Object[] p : pages) {
            FinalScreen page = open((int) p[0], (int) p[1], "Setting", (String) p[2], (String) p[3]);
            // Stopped after the page opens, so only the first send finds the controller
            // unreachable.
            unit.stop();
            run(page, (String) p[4]);
            // The page's warning mentions "Connect", and it is dismissed before the next steps
            // run.
            assertTrue(awaitDialogMessage(), dialogMessage().contains("Connect"));
            ShadowDialog.getLatestDialog().dismiss();
            // A new unit on the same port answers the second send; the variable keeps the latest
            // one for the final stop.
            unit = new ControllerStandIn(port).start();
            run(page, (String) p[5]);
            List<String> requests = SERVER.getRequests();
            String request = requests.get(requests.size() - 1);
            String sent = new JSONObject(request.substring(request.indexOf('{'))).getString("sendData");
            // Splitting with limit -1 keeps trailing empty pieces, so pieces minus one counts
            // occurrences: one match gives two pieces, 1. Rows whose second steps toggle a channel
            // expect 1, others 0, so the missed first toggle never adds one.
            assertEquals("template " + p[0] + " " + sent, p[6], sent.split("\"toggleStatus\":\"1\"", -1).length - 1);
        }
        // Stops the unit started for the last row.
        unit.stop();
    }

    // J68, J69: leaving a page while it waits for the controller's SMS reply stops the wait
    @Test
    public void leavingAPageWhileItWaitsForTheReplyIsSafe() throws Exception {
        // Each row holds template, menuSettingId, smsFormat and the View button that starts
        // waiting for an SMS reply.
        Object[][] pages = {
                {14, 92, "{WLC001:TON,WLC002:TOFF,WLC003:SON,WLC004:SOFF,WLC005:WON,WLC006:WOFF,WLC007:REG,WLC008:VT}", "btn_view"},
                {31, 103, "{D001:PH,D002:PHV}", "btn_view_type6"},
                {34, 84, "{PCA1001:CA,PCA1002:CV}", "btn_view_type12"},
                {57, 81, "{PC1001:PV,PC1002:PW}", "btn_view_type13"},
        };
        for (Object[] p : pages) {
            FinalScreen page = open((int) p[0], (int) p[1], "Setting", (String) p[2], "");
            run(page, "click " + p[3]);
            // Removing the settings fragment with commitNow takes the page away at once while its
            // reply wait is pending; idling five seconds afterwards must not throw.
            page.getSupportFragmentManager().beginTransaction()
                    .remove(page.getSupportFragmentManager().findFragmentById(R.id.fl_settings)).commitNow();
            idleFor(5000);
        }
    }

    // J74: the IP query goes out, and leaving the page while its reply is awaited stops the wait
    @Test
    public void ipQueryIsSentAndLeavingWhileItWaitsIsSafe() throws Exception {
        // Wi-Fi page whose smsFormat maps one command to "IP".
        FinalScreen page = open(100, 331, "Wi-Fi", "{WIFI001:A,WIFI002:B,WIFI003:C,WIFI004:D,WIFI005:E,WIFI006:F,"
                + "WIFI007:G,WIFI008:IP,WIFI009:I,WIFI010:J,WIFI011:K,WIFI012:L}", "");
        run(page, "send btn_get_ip");
        // The controller is new for this test, so "IP" is its first and only message so far.
        assertEquals("IP", SERVER.getMessages(controller, "sent").get(0));
        // A toast shows the query went out before the fragment is removed.
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // Removed with commitNow while the reply is awaited; the test passes if the idle time
        // afterwards throws nothing.
        page.getSupportFragmentManager().beginTransaction()
                .remove(page.getSupportFragmentManager().findFragmentById(R.id.fl_settings)).commitNow();
        idleFor(5000);
    }
}
