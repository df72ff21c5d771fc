package com.smart.drip.standin;

// Stand-in for the app's REST server (StartApplication.baseUrl "…/api/v1/", NiagaraApi.BASE_URL and
// the report pages under StartApplication.reportUrl), which can't be had here. A plain HTTP server
// on this machine (JDK com.sun.net.httpserver) that keeps in memory what the app sends and answers
// from it in the JSON shapes the app's callbacks parse ({code, message, data}). Nothing is canned:
// a run creates accounts, groups, controllers … through the same endpoints the app uses, and seeds
// only what comes from outside the app through the seeding methods below (devices made in the
// factory, the controller message catalogue, readings a controller reports). The settings-menu
// catalogue is the one the app ships: start() reads the GLOBAL_SETTING and SCREEN_TEMPLATE rows of
// src/main/db/niagara.sql (run it from the project folder). The app is pointed at it with
// -Ddrip.server=<getBaseUrl()>.

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ServerStandIn {

    /** System property that points the app at this server: "http://127.0.0.1:PORT". */
    public static final String PROPERTY = "drip.server";

    /** Programs every controller has (the settings screens offer six program buttons, P1–P6). */
    static final int PROGRAMS_PER_CONTROLLER = 6;
    /** Name of the group every new account gets; the app treats it as the default group. */
    static final String DEFAULT_GROUP = "AGRI FARM";
    /** Sub-user slots every account has (ViewSubuser lists them all). */
    static final int SUB_USER_SLOTS = 10;

    // Category names the app's zone screens look for (StartApplication.Valves …).
    static final String VALVES = "Valves", MOISTURE = "Moisture sensors", LEVEL = "Level sensors";
    /**
     * Node category → group of the common ID settings. The group names are the texts of the app's
     * strings that CommonIdSetting compares them with (R.string.light_fans, Humidity_Temp,
     * Flow_meter, Fertilizer_pumps, Foggers, Energy_meters); a category not listed is its own group.
     */
    static final Map<String, String> COMMON_GROUPS = new HashMap<>();
    static {
        COMMON_GROUPS.put("Lights", "Lights and Fans");
        COMMON_GROUPS.put("Fans", "Lights and Fans");
        COMMON_GROUPS.put("Humidity sensors", "Humidity and Temperature");
        COMMON_GROUPS.put("Temperature sensors", "Humidity and Temperature");
        COMMON_GROUPS.put("Flow meter sensors", "Flow meters");
        COMMON_GROUPS.put("Fertilizer pumps", "Fertilizer pumps");
        COMMON_GROUPS.put("Foggers", "Foggers");
        COMMON_GROUPS.put("Energy meters", "Energy meters");
    }

    private final int mRequestedPort;
    private HttpServer mServer;
    private ExecutorService mExecutor;

    // ---- the store ----
    private final List<Account> mAccounts = new ArrayList<>();
    private final List<Group> mGroups = new ArrayList<>();
    private final List<Device> mDevices = new ArrayList<>();
    private final List<Controller> mControllers = new ArrayList<>();
    private final List<Node> mNodes = new ArrayList<>();
    private final List<Program> mPrograms = new ArrayList<>();
    private final List<Share> mShares = new ArrayList<>();
    private final List<Chat> mChats = new ArrayList<>();
    private final List<Fault> mFaults = new ArrayList<>();
    private final List<ServiceReq> mServiceRequests = new ArrayList<>();
    private final List<Menu> mMenus = new ArrayList<>();
    private final List<LogEntry> mLog = new ArrayList<>();
    private final List<Run> mRuns = new ArrayList<>();
    private final Map<String, String> mMessageTypes = new LinkedHashMap<>();
    private final List<String> mRequests = new ArrayList<>();
    private int mNextId = 1;

    public ServerStandIn() {
        this(0);
    }

    /** @param port the port to listen on; 0 takes a free one. */
    public ServerStandIn(int port) {
        mRequestedPort = port;
    }

    public synchronized ServerStandIn start() throws IOException {
        loadCatalogue(Paths.get(CATALOGUE));
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), mRequestedPort), 0);
        mExecutor = Executors.newCachedThreadPool();
        mServer.setExecutor(mExecutor);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        mServer.start();
        return this;
    }

    public synchronized void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mExecutor.shutdownNow();
            mServer = null;
        }
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT": the value for the drip.server property. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** Starts on the port given as first argument (default 0 = free) and prints the base URL. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        ServerStandIn server = new ServerStandIn(port).start();
        System.out.println("Server stand-in on " + server.getBaseUrl() + " (use -D" + PROPERTY + "=" + server.getBaseUrl() + ")");
        Thread.currentThread().join();
    }

    // =====================================================================================
    // Seeding entries (what comes from outside the app)
    // =====================================================================================

    /**
     * Adds a device made in the factory, found later by its trace code (QR code). type is "ctrl"
     * for a controller or "node" for a node. dealerUserId is the account holding it in stock, 0
     * for none. Returns the product id.
     */
    public synchronized int addDevice(String traceCode, String type, String categoryName, String modelName,
                                      String dateManufacture, int dealerUserId) {
        Device d = new Device();
        d.productId = mNextId++;
        d.traceCode = traceCode;
        d.type = type;
        d.categoryName = categoryName;
        d.categoryId = categoryIdOf(categoryName, type.equals("ctrl"));
        d.modelName = modelName;
        d.modelId = idOf(modelName, false);
        d.dateManufacture = dateManufacture;
        d.dealerId = dealerUserId;
        mDevices.add(d);
        return d.productId;
    }

    /**
     * Adds one settings-menu entry beyond the shipped catalogue under parentMenuId (0 = the top
     * menu). item is a JSON object with at least menuSettingId and menuItem; referenceId,
     * templateType, templateJson, smsFormat, sendData, receivedData, programId, programFlag and
     * phaseFlag default to plain values. subMenuCount and hiddenFlag are worked out by the server.
     */
    public synchronized void addMenu(int parentMenuId, String itemJson) {
        JsonObject item = new JsonParser().parse(itemJson).getAsJsonObject();
        Menu m = new Menu();
        m.parentId = parentMenuId;
        m.menuSettingId = item.get("menuSettingId").getAsInt();
        m.item = item;
        mMenus.add(m);
    }

    /** The app's database source, whose settings catalogue the server serves. */
    static final String CATALOGUE = "src/main/db/niagara.sql";

    /**
     * Reads the catalogue rows of niagara.sql, one "(…)," row a line under INSERT INTO GLOBAL_SETTING
     * (id, parent, name) and INSERT INTO SCREEN_TEMPLATE (menu id, type, SMS format, template JSON),
     * into menu entries shaped as the app's DataBaseHelper.getSetting builds them.
     */
    private void loadCatalogue(Path sql) throws IOException {
        Map<String, List<String>> templates = new HashMap<>();
        List<List<String>> menus = new ArrayList<>();
        String table = "";
        for (String line : Files.readAllLines(sql, StandardCharsets.UTF_8)) {
            String t = line.trim();
            if (t.startsWith("INSERT INTO ")) table = t.split(" ")[2];
            else if (!t.startsWith("(")) table = "";
            else if (table.equals("GLOBAL_SETTING")) menus.add(sqlRow(t));
            else if (table.equals("SCREEN_TEMPLATE")) templates.put(t.substring(1, t.indexOf(',')), sqlRow(t));
        }
        for (List<String> row : menus) {
            List<String> tpl = templates.get(row.get(0));
            JsonObject item = o("menuSettingId", toInt(row.get(0)), "menuItem", row.get(2),
                    "templateType", tpl == null ? 0 : toInt(tpl.get(1)), "templateJson", json(tpl == null ? "" : tpl.get(3)),
                    "smsFormat", json(tpl == null ? "" : tpl.get(2)));
            // a program's entry carries its program number, as the app's PROGRAMS table names it
            if (row.get(2).matches("Program \\d+")) item.addProperty("programId", toInt(row.get(2).substring(8)));
            addMenu(toInt(row.get(1)), item.toString());
        }
    }

    /** The values of one SQL row "(1, 0, 'It''s')," as text. */
    private static List<String> sqlRow(String row) {
        List<String> values = new ArrayList<>();
        StringBuilder v = new StringBuilder();
        boolean quoted = false;
        for (int i = 1; i < row.length(); i++) {
            char ch = row.charAt(i);
            if (ch == '\'' && quoted && i + 1 < row.length() && row.charAt(i + 1) == '\'') v.append(row.charAt(++i));
            else if (ch == '\'') quoted = !quoted;
            else if (!quoted && (ch == ',' || ch == ')')) {
                values.add(v.toString().trim());
                v.setLength(0);
                if (ch == ')') break;
            } else v.append(ch);
        }
        return values;
    }

    /** JSON text as the app's getSetting passes it on: an object when it parses, else the text. */
    private static JsonElement json(String text) {
        try {
            return new JsonParser().parse(text).getAsJsonObject();
        } catch (RuntimeException notAnObject) {
            return new JsonPrimitive(text);
        }
    }

    /** Adds one controller message type (what Notification lets the user subscribe to). */
    public synchronized void addMessageType(String msgCode, String msgDesc) {
        mMessageTypes.put(msgCode, msgDesc);
    }

    /**
     * Sets a value the controller reported (motorStatus, programNo, zoneNo, ZoneRunTime,
     * zoneRemainingTime, setFlow, remFlow, flowRate, userProgramName, msgDesc, ctrlStatusFlag, the
     * live readings RVoltage … of gson.Data, the LiveUpdate keys zoneStatus … r).
     */
    public synchronized void setControllerStatus(int userDeviceId, String key, String value) {
        Controller c = findController(userDeviceId);
        if (c != null) c.status.put(key, value);
    }

    /**
     * Adds a run the controller reported for a day (yyyy-MM-dd), as the zone and power graphs show
     * them: kind "zone" (of programNo/zoneNo, with the litres it let through), "power" (supply on)
     * or "motor"; duration "H:MM".
     */
    public synchronized void addRun(int userDeviceId, String date, String kind, int programNo, int zoneNo,
                                    String duration, String litres) {
        Run run = new Run();
        run.controllerId = userDeviceId;
        run.date = date;
        run.kind = kind;
        run.programNo = programNo;
        run.zoneNo = zoneNo;
        run.duration = duration;
        run.litres = litres;
        mRuns.add(run);
    }

    /** Every request received so far, as "METHOD path body". */
    public synchronized List<String> getRequests() {
        return new ArrayList<>(mRequests);
    }

    /** The commands sent to (type "sent") and received from (type "received") one controller. */
    public synchronized List<String> getMessages(int userDeviceId, String type) {
        List<String> out = new ArrayList<>();
        for (LogEntry l : mLog) {
            if (l.controllerId == userDeviceId && l.type.equals(type)) out.add(l.message);
        }
        return out;
    }

    // =====================================================================================
    // HTTP
    // =====================================================================================

    private void serve(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String rawPath = exchange.getRequestURI().getRawPath();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        String body = readAll(exchange.getRequestBody());
        String contentType = "application/json; charset=utf-8";
        String reply;
        synchronized (this) {
            mRequests.add(method + " " + rawPath + (rawQuery == null ? "" : "?" + rawQuery) + " " + body);
            try {
                if (rawPath.startsWith("/report/")) {
                    contentType = "text/html; charset=utf-8";
                    reply = report(segments(rawPath.substring("/report/".length())));
                } else if (rawPath.startsWith("/api/v1/")) {
                    reply = dispatch(method, segments(rawPath.substring("/api/v1/".length())), query(rawQuery), body).toString();
                } else {
                    reply = ok("Server is running").toString();
                }
            } catch (Fail f) {
                reply = f.reply.toString();
            } catch (RuntimeException e) {
                reply = fail(400, "Bad request: " + e).toString();
            }
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream os = exchange.getResponseBody();
        os.write(bytes);
        os.close();
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static List<String> segments(String rawPath) {
        List<String> out = new ArrayList<>();
        for (String s : rawPath.split("/")) {
            if (s.isEmpty()) continue;
            out.add(decode(s));
        }
        return out;
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> q = new HashMap<>();
        if (rawQuery == null) return q;
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = decode(i < 0 ? pair : pair.substring(0, i));
            String v = i < 0 ? "" : decode(pair.substring(i + 1));
            // SmsNotify sends its dates wrapped in single quotes
            if (v.length() >= 2 && v.startsWith("'") && v.endsWith("'")) v = v.substring(1, v.length() - 1);
            q.put(k, v);
        }
        return q;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** A request as the handlers see it. */
    static class Req {
        String method;
        List<String> path;
        Map<String, String> p = new HashMap<>();
        Map<String, String> q;
        JsonObject body;

        String p(String name) {
            return p.get(name);
        }

        int pi(String name) {
            return toInt(p.get(name));
        }

        String b(String key) {
            return str(body, key);
        }
    }

    interface Handler {
        JsonObject handle(Req r);
    }

    private final List<Object[]> mRoutes = new ArrayList<>();

    private void route(String method, String pattern, Handler h) {
        mRoutes.add(new Object[]{method, pattern.split("/"), h});
    }

    private JsonObject dispatch(String method, List<String> path, Map<String, String> q, String body) {
        if (mRoutes.isEmpty()) routes();
        for (Object[] rt : mRoutes) {
            if (!rt[0].equals(method)) continue;
            String[] pat = (String[]) rt[1];
            if (pat.length != path.size()) continue;
            Req r = new Req();
            boolean match = true;
            for (int i = 0; i < pat.length && match; i++) {
                if (pat[i].startsWith("{")) r.p.put(pat[i].substring(1, pat[i].length() - 1), path.get(i));
                else match = pat[i].equals(path.get(i));
            }
            if (!match) continue;
            r.method = method;
            r.path = path;
            r.q = q;
            JsonElement parsed = null;
            try {
                if (body != null && !body.trim().isEmpty()) parsed = new JsonParser().parse(body);
            } catch (RuntimeException e) {
                parsed = null;
            }
            r.body = parsed != null && parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
            return ((Handler) rt[2]).handle(r);
        }
        return fail(404, "No such service: " + method + " " + path);
    }

    // =====================================================================================
    // Routes (paths of webservice/RequestApi and mservice/ApiInterface, relative to /api/v1/)
    // =====================================================================================

    private void routes() {
        final String USC = "user/{u}/subuser/{s}/controller/{c}";

        // ---- accounts ----
        route("POST", "signin", new Handler() { public JsonObject handle(Req r) { return signIn(r); } });
        route("POST", "user", new Handler() { public JsonObject handle(Req r) { return register(r); } });
        route("PUT", "user", new Handler() { public JsonObject handle(Req r) { return updateRegister(r); } });
        route("GET", "user/{u}", new Handler() { public JsonObject handle(Req r) { return profile(r); } });
        route("PUT", "forgotpassword", new Handler() { public JsonObject handle(Req r) { return forgotPassword(r); } });
        route("PUT", "signout", new Handler() { public JsonObject handle(Req r) { return signOut(r); } });
        route("GET", "user/{u}/mobileNumber/{m}/type/{t}/username", new Handler() { public JsonObject handle(Req r) { return traceMobile(r); } });

        // ---- groups (clusters) ----
        route("GET", "user/{u}/cluster", new Handler() { public JsonObject handle(Req r) { return groups(r); } });
        route("GET", "controller/user/{u}/cluster", new Handler() { public JsonObject handle(Req r) { return groups(r); } });
        route("POST", "user/{u}/cluster", new Handler() { public JsonObject handle(Req r) { return addGroup(r); } });
        route("PUT", "user/{u}/cluster", new Handler() { public JsonObject handle(Req r) { return updateGroup(r); } });
        route("DELETE", "user/{u}/cluster/{g}", new Handler() { public JsonObject handle(Req r) { return deleteGroup(r); } });

        // ---- controllers ----
        route("GET", "tracecode/{code}", new Handler() { public JsonObject handle(Req r) { return traceCode(r); } });
        route("POST", "verifysim", new Handler() { public JsonObject handle(Req r) { return verifySim(r); } });
        route("POST", "controller", new Handler() { public JsonObject handle(Req r) { return addController(r); } });
        route("PUT", "controller", new Handler() { public JsonObject handle(Req r) { return updateController(r); } });
        route("GET", "controller/user/{u}", new Handler() { public JsonObject handle(Req r) { return myControllers(r); } });
        route("GET", "user/{u}/cluster/{g}/controller", new Handler() { public JsonObject handle(Req r) { return groupControllers(r); } });
        route("GET", "user/{u}/controller/list", new Handler() { public JsonObject handle(Req r) { return controllerList(r); } });
        route("GET", USC + "/view", new Handler() { public JsonObject handle(Req r) { return viewController(r); } });
        route("DELETE", "user/{u}/controller/{d}", new Handler() { public JsonObject handle(Req r) { return deleteController(r); } });
        route("GET", "user/{u}/subuser/{s}/controller/{trace}/deviceId/{d}/replace", new Handler() { public JsonObject handle(Req r) { return replaceTrace(r); } });
        route("PUT", "user/{u}/subuser/{s}/replace", new Handler() { public JsonObject handle(Req r) { return replaceController(r); } });
        route("PUT", USC + "/manualstatus", new Handler() { public JsonObject handle(Req r) { return manualStatus(r); } });
        route("PUT", USC + "/dndstatus", new Handler() { public JsonObject handle(Req r) { return dndStatus(r); } });
        route("PUT", USC + "/mode", new Handler() { public JsonObject handle(Req r) { return operationMode(r); } });
        route("GET", USC, new Handler() { public JsonObject handle(Req r) { return liveUpdate(r); } });
        route("GET", USC + "/call/{call}/livestatus", new Handler() { public JsonObject handle(Req r) { return liveStatus(r); } });
        route("GET", USC + "/livestatus/stop", new Handler() { public JsonObject handle(Req r) { return sent(r, "", "Live status stopped"); } });
        route("POST", USC + "/view/messages", new Handler() { public JsonObject handle(Req r) { return sent(r, r.b("sentSms"), "Message sent successfully"); } });
        route("POST", USC + "/view/resend/messages", new Handler() { public JsonObject handle(Req r) { return sent(r, r.b("sentSms"), "Message sent successfully"); } });
        route("GET", USC + "/report", new Handler() { public JsonObject handle(Req r) { return smsReport(r); } });
        route("GET", USC + "/power/graph", new Handler() { public JsonObject handle(Req r) { return powerGraph(r); } });
        route("GET", USC + "/zone/graph", new Handler() { public JsonObject handle(Req r) { return zoneGraph(r); } });

        // ---- settings menus ----
        route("GET", USC + "/menu/{m}/settings", new Handler() { public JsonObject handle(Req r) { return subMenus(r); } });
        route("GET", USC + "/menu/{ref}/settings/{m}", new Handler() { public JsonObject handle(Req r) { return finalMenu(r); } });
        route("POST", USC + "/menu/{ref}/settings", new Handler() { public JsonObject handle(Req r) { return updateSetting(r); } });
        route("POST", USC + "/menu/{m}/hidemenu", new Handler() { public JsonObject handle(Req r) { return hideMenus(r, true); } });
        route("PUT", USC + "/menu/{m}/hidemenu", new Handler() { public JsonObject handle(Req r) { return hideMenus(r, false); } });
        route("GET", USC + "/message", new Handler() { public JsonObject handle(Req r) { return notifications(r); } });
        route("PUT", USC + "/message", new Handler() { public JsonObject handle(Req r) { return updateNotifications(r); } });
        route("GET", USC + "/zonelist", new Handler() { public JsonObject handle(Req r) { return zoneList(r); } });
        route("GET", USC + "/nodelist", new Handler() { public JsonObject handle(Req r) { return nodeValueList(r); } });
        route("GET", USC + "/zoneset/{p}", new Handler() { public JsonObject handle(Req r) { return zoneSets(r); } });
        route("GET", USC + "/valve/status", new Handler() { public JsonObject handle(Req r) { return valveStatus(r); } });
        route("GET", USC + "/program/{p}/node", new Handler() { public JsonObject handle(Req r) { return zoneStatusList(r); } });
        route("GET", USC + "/commonsettings", new Handler() { public JsonObject handle(Req r) { return commonSettings(r); } });
        route("POST", USC + "/commonsettings", new Handler() { public JsonObject handle(Req r) { return putCommonSettings(r); } });
        route("PUT", USC + "/commonsettings", new Handler() { public JsonObject handle(Req r) { return resetCommonSettings(r); } });

        // ---- fault messages ----
        route("GET", USC + "/messages", new Handler() { public JsonObject handle(Req r) { return faults(r); } });
        route("POST", "user/{u}/subuser/{s}/controller/messages", new Handler() { public JsonObject handle(Req r) { return addFaults(r); } });

        // ---- nodes ----
        route("POST", "node", new Handler() { public JsonObject handle(Req r) { return addNode(r); } });
        route("GET", "user/{u}/node", new Handler() { public JsonObject handle(Req r) { return newNodes(r); } });
        route("GET", "user/{u}/node/{n}", new Handler() { public JsonObject handle(Req r) { return nodeDetails(r); } });
        route("PUT", "user/{u}/node/{n}", new Handler() { public JsonObject handle(Req r) { return renameNode(r); } });
        route("DELETE", "user/{u}/node/{n}", new Handler() { public JsonObject handle(Req r) { return deleteNode(r); } });
        route("GET", "user/{u}/controller/{c}/nodeUnMapList", new Handler() { public JsonObject handle(Req r) { return controllerNodes(r); } });
        route("POST", "user/{u}/controller/{c}/node", new Handler() { public JsonObject handle(Req r) { return mapNodes(r); } });
        route("GET", "user/{u}/controller/{c}/node/{n}", new Handler() { public JsonObject handle(Req r) { return mappedNode(r); } });
        route("PUT", "user/{u}/controller/{c}/node/{n}", new Handler() { public JsonObject handle(Req r) { return renameNode(r); } });
        route("DELETE", "user/{u}/controller/{c}/node/{n}", new Handler() { public JsonObject handle(Req r) { return unmapNode(r); } });

        // ---- programs and zones ----
        route("GET", "user/{u}/controller/{c}/program", new Handler() { public JsonObject handle(Req r) { return programs(r, true); } });
        route("GET", "user/{u}/controller/{c}/programs", new Handler() { public JsonObject handle(Req r) { return programs(r, false); } });
        route("PUT", "user/{u}/subuser/{s}/program", new Handler() { public JsonObject handle(Req r) { return renamePrograms(r); } });
        route("GET", "user/{u}/controller/{c}/program/{p}/node", new Handler() { public JsonObject handle(Req r) { return zoneCandidates(r); } });
        route("POST", "user/{u}/controller/{c}/program/{p}/zone", new Handler() { public JsonObject handle(Req r) { return saveZone(r, true); } });
        route("PUT", "user/{u}/controller/{c}/program/{p}/zone", new Handler() { public JsonObject handle(Req r) { return saveZone(r, false); } });
        route("GET", "user/{u}/controller/{c}/program/{p}/zone/{z}", new Handler() { public JsonObject handle(Req r) { return zoneDetails(r); } });
        route("DELETE", "user/{u}/controller/{c}/program/{p}/zone/{z}", new Handler() { public JsonObject handle(Req r) { return resetZone(r); } });

        // ---- sub-users and shares ----
        route("GET", "user/{mobile}/details", new Handler() { public JsonObject handle(Req r) { return userByMobile(r); } });
        route("POST", "user/share/controller", new Handler() { public JsonObject handle(Req r) { return addShare(r); } });
        route("PUT", "user/share/controller", new Handler() { public JsonObject handle(Req r) { return updateShare(r); } });
        route("GET", "user/{u}/shareuser/list", new Handler() { public JsonObject handle(Req r) { return shareList(r); } });
        route("GET", "user/{u}/shareuser/{code}/details", new Handler() { public JsonObject handle(Req r) { return shareDetails(r); } });
        route("PUT", "user/{u}/shareuser/{id}", new Handler() { public JsonObject handle(Req r) { return deleteShare(r); } });
        route("GET", "user/{u}/invitee/list", new Handler() { public JsonObject handle(Req r) { return inviteeList(r); } });
        route("GET", "user/{u}/share/{id}/controller", new Handler() { public JsonObject handle(Req r) { return sharedControllers(r); } });

        // ---- dealers, stock and sales ----
        route("GET", "dealer/{u}/tracecode/{code}", new Handler() { public JsonObject handle(Req r) { return dealerTrace(r); } });
        route("POST", "dealer/controller", new Handler() { public JsonObject handle(Req r) { return addToStock(r); } });
        route("GET", "categorylist", new Handler() { public JsonObject handle(Req r) { return categories(r); } });
        route("GET", "dealer/{u}/category/{cat}", new Handler() { public JsonObject handle(Req r) { return stock(r); } });
        route("POST", "dealer/sales", new Handler() { public JsonObject handle(Req r) { return sell(r); } });
        route("GET", "dealer/{u}/product/{d}/details", new Handler() { public JsonObject handle(Req r) { return productDetails(r); } });
        route("GET", "dealer/{u}/customer", new Handler() { public JsonObject handle(Req r) { return customers(r); } });
        route("GET", "dealer/{u}/user/{cu}/controller", new Handler() { public JsonObject handle(Req r) { return customerControllers(r); } });

        // ---- chat ----
        route("GET", "user/{u}/fromUser/{x}/chat/{flag}", new Handler() { public JsonObject handle(Req r) { return chatList(r); } });
        route("GET", "user/{u}/receiver/{o}/chat", new Handler() { public JsonObject handle(Req r) { return chatMessages(r); } });
        route("POST", "user/{u}/dealer/{o}/message", new Handler() { public JsonObject handle(Req r) { return sendChat(r); } });
        route("GET", "user/{u}/dealer/call", new Handler() { public JsonObject handle(Req r) { return myDealers(r); } });
        route("GET", "user/{u}/dealer/list", new Handler() { public JsonObject handle(Req r) { return myDealers(r); } });
        route("GET", "admin/{u}/dealer/list", new Handler() { public JsonObject handle(Req r) { return allDealers(r); } });

        // ---- service requests ----
        route("POST", "user/{u}/subuser/{s}/servicerequest", new Handler() { public JsonObject handle(Req r) { return createServiceRequest(r); } });
        route("GET", "user/{u}/servicerequest", new Handler() { public JsonObject handle(Req r) { return serviceRequests(r); } });
        route("PUT", "user/{u}/dealer/servicerequest", new Handler() { public JsonObject handle(Req r) { return updateServiceRequest(r); } });
    }

    // =====================================================================================
    // Accounts
    // =====================================================================================

    private JsonObject signIn(Req r) {
        Account a = accountByMobile(r.b("mobileNumber"));
        if (a == null) return fail(400, "Mobile number is not registered");
        if (!a.password.equalsIgnoreCase(r.b("password"))) return fail(400, "Invalid password");
        if (r.body.has("language")) a.language = r.b("language");
        if (r.body.has("deviceToken")) a.deviceToken = r.b("deviceToken");
        if (r.body.has("macAddress")) a.macAddress = r.b("macAddress");
        a.signedIn = true;
        return ok("Signed in successfully", o("regDetails", regDetails(a), "groupDetails", groupArray(a.userId)));
    }

    private JsonObject register(Req r) {
        if (accountByMobile(r.b("mobileNumber")) != null) return fail(400, "Mobile number already exists");
        Account a = new Account();
        a.userId = mNextId++;
        a.password = r.b("password");
        fillAccount(a, r.body);
        a.signedIn = true;
        mAccounts.add(a);
        Group g = new Group();
        g.id = mNextId++;
        g.userId = a.userId;
        g.name = DEFAULT_GROUP;
        mGroups.add(g);
        return ok("Registered successfully", o("regDetails", regDetails(a), "groupDetails", groupArray(a.userId)));
    }

    private JsonObject updateRegister(Req r) {
        Account a = account(r.b("userId"));
        Account other = accountByMobile(r.b("mobileNumber"));
        if (other != null && other != a) return fail(400, "Mobile number already exists");
        fillAccount(a, r.body);
        return ok("Profile updated successfully", o("regDetails", regDetails(a), "groupDetails", groupArray(a.userId)));
    }

    private JsonObject profile(Req r) {
        Account a = account(r.p("u"));
        return ok("User details", o("regDetails", regDetails(a), "groupDetails", groupArray(a.userId)));
    }

    private JsonObject forgotPassword(Req r) {
        Account a = accountByMobile(r.b("mobileNumber"));
        if (a == null) return fail(400, "Mobile number is not registered");
        a.password = r.b("password");
        return ok("Password updated successfully");
    }

    private JsonObject signOut(Req r) {
        Account a = account(r.b("userId"));
        a.signedIn = false;
        a.deviceToken = "";
        return ok("Signed out successfully");
    }

    private JsonObject traceMobile(Req r) {
        for (Account a : mAccounts) {
            if (a.mobileNumber.equals(r.p("m")) && String.valueOf(a.userType).equals(r.p("t"))) {
                return ok("User found", o("userName", a.userName, "userId", a.userId));
            }
        }
        return fail(400, "User not found");
    }

    private void fillAccount(Account a, JsonObject b) {
        a.mobileCountryCode = str(b, "mobileCountryCode");
        a.mobileNumber = str(b, "mobileNumber");
        a.userName = str(b, "userName");
        a.userType = toInt(str(b, "userType"));
        a.language = str(b, "language");
        a.addressOne = str(b, "addressOne");
        a.addressTwo = str(b, "addressTwo");
        a.town = str(b, "town");
        a.village = str(b, "village");
        a.country = str(b, "country");
        a.state = str(b, "state");
        a.city = str(b, "city");
        a.postalCode = str(b, "postalCode");
        a.email = str(b, "email");
        a.deviceToken = str(b, "deviceToken");
        a.macAddress = str(b, "macAddress");
        a.altPhoneNum.clear();
        if (b.has("altPhoneNum") && b.get("altPhoneNum").isJsonArray()) {
            for (JsonElement e : b.getAsJsonArray("altPhoneNum")) a.altPhoneNum.add(str(e.getAsJsonObject(), "mobileNumber"));
        }
    }

    private JsonObject regDetails(Account a) {
        JsonArray alt = new JsonArray();
        for (String n : a.altPhoneNum) alt.add(o("mobileNumber", n));
        return o("userId", a.userId, "userName", a.userName, "mobileCountryCode", a.mobileCountryCode,
                "mobileNumber", a.mobileNumber, "userType", a.userType, "language", a.language,
                "macAddress", a.macAddress, "deviceToken", a.deviceToken, "addressOne", a.addressOne,
                "addressTwo", a.addressTwo, "village", a.village, "town", a.town, "city", a.city,
                "state", a.state, "country", a.country, "postalCode", a.postalCode, "email", a.email,
                "password", a.password, "altPhoneNum", alt);
    }

    // =====================================================================================
    // Groups
    // =====================================================================================

    private JsonArray groupArray(int userId) {
        JsonArray arr = new JsonArray();
        for (Group g : mGroups) {
            if (g.userId == userId) arr.add(groupJson(g));
        }
        return arr;
    }

    private JsonObject groupJson(Group g) {
        return o("userGroupId", g.id, "groupId", g.id, "userId", g.userId, "groupName", g.name);
    }

    private JsonObject groups(Req r) {
        Account a = account(r.p("u"));
        return ok("Group List successfully Listed", groupArray(a.userId));
    }

    private JsonObject addGroup(Req r) {
        Account a = account(r.p("u"));
        String name = r.b("groupName");
        if (name.trim().isEmpty()) return fail(400, "Group name is required");
        for (Group g : mGroups) {
            if (g.userId == a.userId && g.name.equalsIgnoreCase(name)) return fail(400, "Group name already exists");
        }
        Group g = new Group();
        g.id = mNextId++;
        g.userId = a.userId;
        g.name = name;
        mGroups.add(g);
        return ok("Group added successfully", groupJson(g));
    }

    private JsonObject updateGroup(Req r) {
        Account a = account(r.p("u"));
        Group g = group(a.userId, r.b("groupId"));
        if (g.name.equals(DEFAULT_GROUP)) return fail(400, "The default group can't be changed");
        for (Group o : mGroups) {
            if (o != g && o.userId == a.userId && o.name.equalsIgnoreCase(r.b("groupName"))) return fail(400, "Group name already exists");
        }
        g.name = r.b("groupName");
        return ok("Group updated successfully", groupJson(g));
    }

    private JsonObject deleteGroup(Req r) {
        Account a = account(r.p("u"));
        Group g = group(a.userId, r.p("g"));
        if (g.name.equals(DEFAULT_GROUP)) return fail(400, "The default group can't be deleted");
        Group def = defaultGroup(a.userId);
        for (Controller c : mControllers) {
            if (c.groupId == g.id) c.groupId = def == null ? 0 : def.id;
        }
        mGroups.remove(g);
        return ok("Group deleted successfully");
    }

    private Group group(int userId, String id) {
        for (Group g : mGroups) {
            if (g.userId == userId && g.id == toInt(id)) return g;
        }
        throw new Fail(fail(400, "Group not found"));
    }

    private Group defaultGroup(int userId) {
        for (Group g : mGroups) {
            if (g.userId == userId && g.name.equals(DEFAULT_GROUP)) return g;
        }
        for (Group g : mGroups) {
            if (g.userId == userId) return g;
        }
        return null;
    }

    // =====================================================================================
    // Controllers
    // =====================================================================================

    private JsonObject traceCode(Req r) {
        String type = r.q.containsKey("type") ? r.q.get("type") : "ctrl";
        Device d = deviceByTrace(r.p("code"));
        if (d == null || !d.type.equals(type)) return fail(400, "Invalid trace code");
        if (inUse(d)) return fail(400, "This device is already added");
        Account dealer = findAccount(d.dealerId);
        if (type.equals("node")) {
            return ok("Device details", o("productId", d.productId, "modelName", d.modelName,
                    "categoryName", d.categoryName, "dealerId", d.dealerId, "dateManufacture", d.dateManufacture,
                    "dealerName", dealer == null ? "" : dealer.userName,
                    "mobileNumber", dealer == null ? "" : dealer.mobileNumber));
        }
        return ok("Device details", o("productId", d.productId, "dealerId", d.dealerId,
                "userName", dealer == null ? "" : dealer.userName,
                "mobileNumber", dealer == null ? "" : dealer.mobileNumber,
                "city", dealer == null ? "" : dealer.city, "modelName", d.modelName,
                "categoryName", d.categoryName, "dateManufacture", d.dateManufacture));
    }

    private JsonObject verifySim(Req r) {
        Device d = device(r.b("productId"));
        // The real server texts the activation command to the SIM; the controller's reply comes
        // back to the phone as an SMS.
        log(0, "sent", "SIM verification " + r.b("countryCode") + r.b("simNumber") + " for " + d.traceCode, "");
        return ok("Verification SMS sent to the controller");
    }

    private JsonObject addController(Req r) {
        Account a = account(r.b("userId"));
        Device d = device(r.b("productId"));
        if (!d.type.equals("ctrl")) return fail(400, "Invalid trace code");
        if (inUse(d)) return fail(400, "This device is already added");
        String name = r.b("deviceName");
        if (nameTaken(a.userId, name, null)) return fail(400, "This Controller name already exists");
        Controller c = new Controller();
        c.userDeviceId = mNextId++;
        c.userId = a.userId;
        c.productId = d.productId;
        c.deviceName = name;
        c.countryCode = r.b("countryCode");
        c.simNumber = r.b("simNumber");
        c.dealerId = d.dealerId != 0 ? d.dealerId : toInt(r.b("dealerId"));
        c.groupId = toInt(r.b("groupId"));
        if (findGroup(a.userId, c.groupId) == null) {
            Group def = defaultGroup(a.userId);
            c.groupId = def == null ? 0 : def.id;
        }
        mControllers.add(c);
        for (int i = 1; i <= PROGRAMS_PER_CONTROLLER; i++) {
            Program p = new Program();
            // Programs are numbered per controller: ValueStatus and MoistureLevel ask for program "1"
            p.programId = i;
            p.controllerId = c.userDeviceId;
            p.number = i;
            p.programName = "Program " + i;
            mPrograms.add(p);
        }
        log(c.userDeviceId, "sent", r.b("sentSms"), "Controller added");
        return ok("Controller added successfully", card(c, "0"));
    }

    private JsonObject updateController(Req r) {
        Controller c = controller(r.b("userDeviceId"));
        String name = r.b("deviceName");
        if (!name.isEmpty() && nameTaken(c.userId, name, c)) return fail(400, "This Controller name already exists");
        if (!name.isEmpty()) c.deviceName = name;
        if (r.body.has("simNumber")) c.simNumber = r.b("simNumber");
        if (r.body.has("countryCode")) c.countryCode = r.b("countryCode");
        if (r.body.has("groupId") && findGroup(c.userId, toInt(r.b("groupId"))) != null) c.groupId = toInt(r.b("groupId"));
        if (r.body.has("operationMode") && !r.b("operationMode").isEmpty()) c.operationMode = r.b("operationMode");
        if (r.body.has("gprsMode") && !r.b("gprsMode").isEmpty()) c.gprsMode = r.b("gprsMode");
        if (r.body.has("appSmsMode") && !r.b("appSmsMode").isEmpty()) c.appSmsMode = r.b("appSmsMode");
        log(c.userDeviceId, "sent", r.b("sentSms"), "Controller updated");
        return ok("Controller updated successfully", card(c, "0"));
    }

    private JsonObject myControllers(Req r) {
        Account a = account(r.p("u"));
        JsonArray arr = new JsonArray();
        for (Controller c : mControllers) {
            if (c.userId == a.userId) arr.add(card(c, "0"));
        }
        return arr.size() == 0 ? fail(400, "No Record Found") : ok("Controller List successfully Listed", arr);
    }

    private JsonObject groupControllers(Req r) {
        Account a = account(r.p("u"));
        JsonArray arr = new JsonArray();
        for (Controller c : mControllers) {
            if (c.userId == a.userId && c.groupId == r.pi("g")) arr.add(card(c, "0"));
        }
        return ok("Controller List successfully Listed", arr);
    }

    private JsonObject controllerList(Req r) {
        Account a = account(r.p("u"));
        JsonArray arr = new JsonArray();
        for (Controller c : mControllers) {
            if (c.userId == a.userId) arr.add(card(c, "0"));
        }
        if (arr.size() == 0) return fail(400, "No controllers found");
        JsonObject reply = ok("Controller List successfully Listed", arr);
        reply.add("controllerList", arr);
        return reply;
    }

    private JsonObject viewController(Req r) {
        Controller c = controller(r.p("c"));
        Account owner = findAccount(c.userId);
        Account dealer = findAccount(c.dealerId);
        Device d = findDevice(c.productId);
        JsonObject details = card(c, "0");
        details.addProperty("mobileCountryCode", c.countryCode);
        details.addProperty("serviceDealerId", c.dealerId);
        details.addProperty("serviceDealerName", dealer == null ? "" : dealer.userName);
        details.addProperty("serviceDealerMobileNumber", dealer == null ? "" : dealer.mobileNumber);
        details.addProperty("productDesc", d == null ? "" : d.categoryName + " " + d.modelName);
        details.addProperty("dateOfManufacture", d == null ? "" : d.dateManufacture);
        details.addProperty("modelName", d == null ? "" : d.modelName);
        details.addProperty("categoryName", d == null ? "" : d.categoryName);
        details.addProperty("customerName", owner == null ? "" : owner.userName);
        details.addProperty("customerNumber", owner == null ? "" : owner.mobileNumber);
        return ok("Controller details", o("controllerDetails", details, "groupDetails", groupArray(c.userId)));
    }

    private JsonObject deleteController(Req r) {
        // ServiceConnector.deleteViewControllerDetails swaps its two ids before RequestApi does
        // it again, so either segment may hold the controller.
        Controller c = findController(r.pi("d"));
        if (c == null || c.userId != r.pi("u")) {
            Controller other = findController(r.pi("u"));
            if (other != null) c = other;
        }
        if (c == null) return fail(400, "Controller not found");
        mControllers.remove(c);
        for (Node n : mNodes) {
            if (n.controllerId == c.userDeviceId) unmap(n);
        }
        List<Program> progs = programsOf(c.userDeviceId);
        mPrograms.removeAll(progs);
        for (Share s : mShares) s.controllers.remove(c.userDeviceId);
        return ok("Controller deleted successfully");
    }

    private JsonObject replaceTrace(Req r) {
        Device d = deviceByTrace(r.p("trace"));
        if (d == null || !d.type.equals("ctrl")) return fail(400, "Invalid trace code");
        if (inUse(d)) return fail(400, "This device is already added");
        return ok("Device details", o("productId", d.productId, "modelName", d.modelName,
                "categoryName", d.categoryName, "dateManufacture", d.dateManufacture, "dealerId", d.dealerId));
    }

    private JsonObject replaceController(Req r) {
        Controller c = controller(r.b("userDeviceId"));
        Device d = device(r.b("newProductId"));
        if (inUse(d)) return fail(400, "This device is already added");
        c.productId = d.productId;
        if (!r.b("simNumber").isEmpty()) c.simNumber = r.b("simNumber");
        return ok("Controller replaced successfully", card(c, "0"));
    }

    private JsonObject manualStatus(Req r) {
        Controller c = controller(r.p("c"));
        c.manualStatus = r.b("status");
        log(c.userDeviceId, "motor", c.manualStatus, "Motor " + ("1".equals(c.manualStatus) ? "ON" : "OFF"));
        log(c.userDeviceId, "sent", r.b("sentSms"), "Motor " + ("1".equals(c.manualStatus) ? "ON" : "OFF"));
        return ok("Controller status updated successfully");
    }

    private JsonObject dndStatus(Req r) {
        Controller c = controller(r.p("c"));
        c.dndStatus = r.b("dndStatus");
        log(c.userDeviceId, "sent", r.b("sentSms"), "DND");
        return ok("DND status updated successfully");
    }

    private JsonObject operationMode(Req r) {
        Controller c = controller(r.p("c"));
        String command = r.b("sentSms");
        String value = r.b("operationMode");
        if (command.startsWith("GPRS")) c.gprsMode = value;
        else if (command.startsWith("SAPPMODE")) c.appSmsMode = value;
        else if (!value.isEmpty() && !command.equals("view")) c.operationMode = value;
        log(c.userDeviceId, "sent", command, "Mode of operation");
        JsonArray data = new JsonArray();
        data.add(o("appMode", c.operationMode, "operationMode", c.operationMode, "gprsMode", c.gprsMode, "appSmsMode", c.appSmsMode));
        return ok("Operation mode updated successfully", data);
    }

    private JsonObject liveUpdate(Req r) {
        Controller c = controller(r.p("c"));
        log(c.userDeviceId, "sent", "APPSTAT", "Live update");
        JsonObject data = new JsonObject();
        for (String k : new String[]{"zoneStatus", "programNo", "zoneTime", "modeStatus", "ampState", "motorState",
                "tcpStat", "smsCnt", "gprs", "csq", "c3", "c2", "c1", "bA", "yA", "rA", "y", "b", "r"}) {
            data.addProperty(k, c.get(k));
        }
        return ok("Live update", data);
    }

    private JsonObject liveStatus(Req r) {
        Controller c = controller(r.p("c"));
        JsonObject data = new JsonObject();
        for (String k : new String[]{"liveDisplay2", "RVoltage", "YVoltage", "BVoltage", "RYVoltage", "YBVoltage",
                "BRVoltage", "RCurrent", "YCurrent", "BCurrent", "programNoCtrl", "zoneNo", "zoneDuration",
                "zoneRemainingTime", "setFlow", "remainingFlow", "moisture", "level", "fert1", "fert2", "fert3",
                "fert4", "pressure", "totalMeterFlow", "flowRate", "flowPrevDay", "flowTdy", "energy", "powerFactor",
                "moisture1", "moisture2", "level1", "level2", "levelSet1", "levelSet2", "lowerTank", "upperTank",
                "wellLevel", "signalStrength", "extraData", "runtimetoday", "runtimeprevious", "lastSyncTime",
                "lastSyncDate"}) {
            data.addProperty(k, c.get(k));
        }
        String display = c.get("liveDisplay1");
        if (display.isEmpty()) display = "1".equals(c.manualStatus) ? "MOTOR ON" : "MOTOR OFF";
        data.addProperty("liveDisplay1", display);
        data.addProperty("modeOfOperation", c.get("modeOfOperation").isEmpty() ? c.operationMode : c.get("modeOfOperation"));
        Program p = currentProgram(c);
        data.addProperty("userId", c.userId);
        data.addProperty("controllerId", c.userDeviceId);
        data.addProperty("programName", p == null ? "" : p.programName);
        data.addProperty("programNameDefault", p == null ? "" : "Program " + p.number);
        if (p != null) data.addProperty("programId", p.programId);
        return o("code", 200, "message", "Live status", "data", data);
    }

    /** A request that only carries a command for the controller. */
    private JsonObject sent(Req r, String command, String message) {
        Controller c = controller(r.p("c"));
        log(c.userDeviceId, "sent", command, message);
        return ok(message);
    }

    private JsonObject smsReport(Req r) {
        Controller c = controller(r.p("c"));
        JsonArray arr = new JsonArray();
        for (LogEntry l : mLog) {
            if (l.controllerId != c.userDeviceId || !(l.type.equals("sent") || l.type.equals("received"))) continue;
            if (!inRange(l.date, r.q.get("fromDate"), r.q.get("toDate"))) continue;
            arr.add(o("msgType", l.type, "ctrlMsg", l.message, "date", l.date, "time", l.time, "ctrlDesc", l.desc));
        }
        return arr.size() == 0 ? fail(400, "No Record Found") : ok("Message List successfully Listed", arr);
    }

    private JsonObject powerGraph(Req r) {
        Controller c = controller(r.p("c"));
        String day = r.q.get("fromDate");
        long motor = motorMinutes(c, day);
        long power = runMinutes(c, day, "power");
        long reportedMotor = runMinutes(c, day, "motor");
        if (motor < 0 && power < 0 && reportedMotor < 0) return fail(400, "No Record Found");
        motor = Math.max(motor, 0) + Math.max(reportedMotor, 0);
        return o("code", 200, "message", "Power details", "totalPower", hoursMinutes(Math.max(power, 0)),
                "totalMotor", hoursMinutes(motor));
    }

    private JsonObject zoneGraph(Req r) {
        Controller c = controller(r.p("c"));
        // Graph names its programs "p1" … "p6" (their place in the list); a program name also works
        String name = r.q.get("programName") == null ? "" : r.q.get("programName");
        int programNo = name.matches("[pP]\\d+") ? toInt(name.substring(1)) : 0;
        for (Program p : programsOf(c.userDeviceId)) {
            if (p.programName.equals(name)) programNo = p.number;
        }
        JsonArray arr = new JsonArray();
        double total = 0;
        for (Run run : mRuns) {
            if (run.controllerId != c.userDeviceId || !run.kind.equals("zone") || !inRange(run.date, r.q.get("fromDate"), r.q.get("fromDate"))) continue;
            if (!name.isEmpty() && run.programNo != programNo) continue;
            arr.add(o("zone", String.valueOf(run.zoneNo), "duration", run.duration, "litres", run.litres));
            total += Double.parseDouble(run.litres);
        }
        if (arr.size() == 0) return fail(400, "No Record Found");
        return o("code", 200, "message", "Zone details", "totalFlow", String.valueOf(total), "data", arr);
    }

    /** Minutes of the reported runs of one kind on the day; -1 when there are none. */
    private long runMinutes(Controller c, String day, String kind) {
        long total = -1;
        for (Run run : mRuns) {
            if (run.controllerId != c.userDeviceId || !run.kind.equals(kind) || !inRange(run.date, day, day)) continue;
            String[] hm = run.duration.split(":");
            total = Math.max(total, 0) + toInt(hm[0]) * 60L + (hm.length > 1 ? toInt(hm[1]) : 0);
        }
        return total;
    }

    private static String hoursMinutes(long minutes) {
        return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
    }

    // =====================================================================================
    // Settings menus
    // =====================================================================================

    private JsonObject subMenus(Req r) {
        Controller c = controller(r.p("c"));
        JsonArray arr = new JsonArray();
        for (Menu m : mMenus) {
            if (m.parentId == r.pi("m")) arr.add(menuJson(c, m));
        }
        return arr.size() == 0 ? fail(400, "Settings Not Found") : ok("Settings List Successfully", arr);
    }

    private JsonObject finalMenu(Req r) {
        Controller c = controller(r.p("c"));
        Menu m = null;
        for (Menu o : mMenus) {
            if (o.menuSettingId == r.pi("m") && (m == null || o.parentId == r.pi("ref"))) m = o;
        }
        if (m == null) return fail(400, "Settings Not Found");
        JsonArray arr = new JsonArray();
        arr.add(menuJson(c, m));
        return ok("Settings List Successfully", arr);
    }

    private JsonObject updateSetting(Req r) {
        Controller c = controller(r.p("c"));
        int id = toInt(r.b("menuSettingId"));
        Menu m = findMenu(id);
        String[] values = new String[]{r.b("sendData"), r.b("receivedData")};
        c.settings.put(id, values);
        applyWifiConfiguration(c, values[0]);
        applyCctvConfiguration(c, values[0]);
        String name = m == null ? "Setting " + id : str(m.item, "menuItem");
        log(c.userDeviceId, "sent", r.b("sentSms"), name);
        if (!values[1].isEmpty() && !values[1].equals(r.b("sentSms"))) log(c.userDeviceId, "received", values[1], name);
        return ok("Settings updated successfully");
    }

    /** The Wi-Fi configuration page sends the controller's WAP/WPS address inside sendData. */
    private void applyWifiConfiguration(Controller c, String sendData) {
        try {
            JsonObject s = new JsonParser().parse(sendData).getAsJsonObject();
            JsonObject w = s.getAsJsonArray("wifiConfiguration").get(0).getAsJsonObject();
            if (w.has("wapIP")) c.wapIp = str(w, "wapIP");
            if (w.has("wapPORT")) c.wapPort = str(w, "wapPORT");
            if (w.has("wpsIP")) c.wpsIp = str(w, "wpsIP");
            if (w.has("wpsPORT")) c.wpsPort = str(w, "wpsPORT");
        } catch (RuntimeException notWifi) {
            // any other setting
        }
    }

    /** The CCTV page sends the CCTV app (mobCctv) and its on/off state (toggleStatus) in sendData. */
    private void applyCctvConfiguration(Controller c, String sendData) {
        try {
            JsonObject s = new JsonParser().parse(sendData).getAsJsonObject();
            if (!s.has("mobCctv")) return;
            c.mobCctv = str(s, "mobCctv");
            c.webCctv = str(s, "webCctv");
            c.cctvStatusFlag = str(s, "toggleStatus");
        } catch (RuntimeException notCctv) {
            // any other setting
        }
    }

    private JsonObject hideMenus(Req r, boolean hide) {
        Controller c = controller(r.p("c"));
        JsonArray list = r.body.has("hiddenMenuList") ? r.body.getAsJsonArray("hiddenMenuList") : new JsonArray();
        for (JsonElement e : list) {
            int id = toInt(str(e.getAsJsonObject(), "menuId"));
            if (hide) c.hidden.add(id);
            else c.hidden.remove(id);
        }
        return ok(hide ? "Hidden menu insert successfully" : "Hidden menu removed successfully");
    }

    private JsonObject menuJson(Controller c, Menu m) {
        JsonObject j = new JsonObject();
        j.addProperty("menuSettingId", m.menuSettingId);
        j.addProperty("referenceId", m.parentId);
        j.addProperty("templateType", 0);
        j.addProperty("templateJson", "");
        j.addProperty("smsFormat", "{}");
        j.addProperty("sendData", "");
        j.addProperty("receivedData", "");
        j.addProperty("programId", 0);
        j.addProperty("programFlag", "0");
        // as getSetting works it out: the toggle of the controller's setting 8 (two phase)
        JsonElement phase = c.settings.containsKey(8) ? json(c.settings.get(8)[0]) : null;
        j.addProperty("phaseFlag", phase != null && phase.isJsonObject() ? toInt(str(phase.getAsJsonObject(), "toggleStatus")) : 0);
        for (Map.Entry<String, JsonElement> e : m.item.entrySet()) j.add(e.getKey(), e.getValue());
        int children = 0;
        for (Menu o : mMenus) {
            if (o.parentId == m.menuSettingId) children++;
        }
        j.addProperty("subMenuCount", children);
        // The app lists entries flagged "1" and offers those flagged "0" for unhiding.
        j.addProperty("hiddenFlag", c.hidden.contains(m.menuSettingId) ? "0" : "1");
        String[] values = c.settings.get(m.menuSettingId);
        if (values != null) {
            j.addProperty("sendData", values[0]);
            j.addProperty("receivedData", values[1]);
        }
        return j;
    }

    private Menu findMenu(int id) {
        for (Menu m : mMenus) {
            if (m.menuSettingId == id) return m;
        }
        return null;
    }

    private JsonObject notifications(Req r) {
        Controller c = controller(r.p("c"));
        if (mMessageTypes.isEmpty()) return fail(400, "No Record Found");
        JsonArray arr = new JsonArray();
        for (Map.Entry<String, String> e : mMessageTypes.entrySet()) {
            arr.add(o("msgId", e.getKey(), "msgCode", e.getKey(), "msgDesc", e.getValue(),
                    "checkFlag", c.unsubscribed.contains(e.getKey()) ? "0" : "1"));
        }
        return ok("Message List successfully Listed", arr);
    }

    private JsonObject updateNotifications(Req r) {
        Controller c = controller(r.p("c"));
        JsonArray list = r.body.has("msgCodeList") ? r.body.getAsJsonArray("msgCodeList") : new JsonArray();
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            if ("1".equals(str(o, "checkStatus"))) c.unsubscribed.remove(str(o, "msgCode"));
            else c.unsubscribed.add(str(o, "msgCode"));
        }
        return ok("Notification settings updated successfully");
    }

    private JsonObject zoneList(Req r) {
        Controller c = controller(r.p("c"));
        Set<Integer> numbers = new java.util.TreeSet<>();
        for (Program p : programsOf(c.userDeviceId)) numbers.addAll(p.zones.keySet());
        JsonArray arr = new JsonArray();
        for (int n : numbers) arr.add(o("zoneNumber", String.valueOf(n), "status", "0"));
        return ok("Zone List successfully Listed", o("Name", c.deviceName, "zoneList", arr));
    }

    private JsonObject nodeValueList(Req r) {
        Controller c = controller(r.p("c"));
        JsonArray arr = new JsonArray();
        for (Node n : mappedNodes(c.userDeviceId)) {
            JsonObject j = nodeJson(n);
            j.addProperty("nodeValue", "0");
            arr.add(j);
        }
        return arr.size() == 0 ? fail(400, "No nodes mapped") : ok("Node List successfully Listed", arr);
    }

    private JsonObject zoneSets(Req r) {
        Controller c = controller(r.p("c"));
        Program p = program(c, r.p("p"));
        if (p.zones.isEmpty()) return fail(400, "No Record Found");
        JsonArray data = new JsonArray();
        data.add(o("Name", p.programName));
        JsonArray zones = new JsonArray();
        int set = 0;
        int i = 0;
        for (Zone z : p.zones.values()) {
            zones.add(o("zoneNumber", "ZONE" + z.number, "Time", 0, "Liters", 0));
            i++;
            // eight zones to a set, as the app's offline copy groups them
            if (zones.size() == 8 || i == p.zones.size()) {
                set++;
                data.add(o("zoneSet", "zone Set " + set, "zoneList", zones));
                zones = new JsonArray();
            }
        }
        return ok("Zone set List successfully Listed", data);
    }

    private JsonObject valveStatus(Req r) {
        Controller c = controller(r.p("c"));
        Program current = currentProgram(c);
        JsonArray arr = new JsonArray();
        for (Node n : mappedNodes(c.userDeviceId)) {
            String zone = "";
            if (current != null) {
                for (Zone z : current.zones.values()) {
                    if (z.all().contains(n.nodeId)) zone = "ZONE" + z.number;
                }
            }
            Device d = findDevice(n.productId);
            arr.add(o("nodeId", n.nodeId, "nodeName", n.nodeName, "nodeType", d == null ? "" : d.categoryName,
                    "zoneNumber", zone, "nodeColour", "0", "nodeValue", "0", "nodeSerialNumber", n.serialNo));
        }
        if (arr.size() == 0) return fail(400, "No nodes mapped");
        return ok("Node status", o("currentProgramId", current == null ? "" : String.valueOf(current.programId),
                "currentProgram", current == null ? "" : current.programName, "nodeList", arr));
    }

    private JsonObject zoneStatusList(Req r) {
        Controller c = controller(r.p("c"));
        Program p = program(c, r.p("p"));
        JsonArray arr = new JsonArray();
        for (Zone z : p.zones.values()) {
            JsonArray valves = new JsonArray(), moisture = new JsonArray(), level = new JsonArray();
            for (int id : z.valves) {
                Node n = findNode(id);
                if (n != null) valves.add(o("nodeName", n.nodeName, "nodeValue", "0", "runTime", "00:00:00"));
            }
            for (int id : z.moisture) {
                Node n = findNode(id);
                if (n != null) moisture.add(o("nodeName", n.nodeName, "nodeMin", "0", "nodeMax", "0"));
            }
            for (int id : z.level) {
                Node n = findNode(id);
                if (n != null) level.add(o("nodeName", n.nodeName, "nodeMin", "0", "nodeMax", "0"));
            }
            boolean running = "1".equals(c.manualStatus) && String.valueOf(z.number).equals(c.get("zoneNo"));
            arr.add(o("zoneNumber", "ZONE" + z.number, "zoneFlow", "0", "zoneDuration", "00:00:00",
                    "zoneColour", running ? "1" : "0",
                    VALVES, single(o("nodeList", valves)), MOISTURE, single(o("nodeList", moisture)),
                    LEVEL, single(o("nodeList", level))));
        }
        return arr.size() == 0 ? fail(400, "No zones found") : ok("Zone List successfully Listed", arr);
    }

    private JsonObject commonSettings(Req r) {
        Controller c = controller(r.p("c"));
        Map<String, List<Node>> byCategory = new LinkedHashMap<>();
        for (Node n : mappedNodes(c.userDeviceId)) {
            Device d = findDevice(n.productId);
            String cat = d == null ? "" : d.categoryName;
            if (cat.equals(VALVES) || cat.equals(MOISTURE) || cat.equals(LEVEL)) continue;
            // CommonIdSetting sets lights with fans and humidity with temperature sensors together
            if (COMMON_GROUPS.containsKey(cat)) cat = COMMON_GROUPS.get(cat);
            if (!byCategory.containsKey(cat)) byCategory.put(cat, new ArrayList<Node>());
            byCategory.get(cat).add(n);
        }
        if (byCategory.isEmpty()) return fail(400, "No Record Found");
        JsonArray arr = new JsonArray();
        for (Map.Entry<String, List<Node>> e : byCategory.entrySet()) {
            List<Node> nodes = new ArrayList<>(e.getValue());
            final Map<Integer, Integer> order = c.commonOrder;
            Collections.sort(nodes, new java.util.Comparator<Node>() {
                public int compare(Node a, Node b) {
                    Integer x = order.get(a.nodeId), y = order.get(b.nodeId);
                    return (x == null ? Integer.MAX_VALUE : x) - (y == null ? Integer.MAX_VALUE : y);
                }
            });
            JsonArray list = new JsonArray();
            int i = 0;
            for (Node n : nodes) {
                Device d = findDevice(n.productId);
                Integer ord = order.get(n.nodeId);
                // the serial numbers of the node's own category in the group ({serialNo} each): the
                // order drop-down offers them, and the command pads to their count
                JsonArray serials = new JsonArray();
                for (Node m : nodes) {
                    Device md = findDevice(m.productId);
                    if (md != null && d != null && md.categoryName.equals(d.categoryName)) serials.add(o("serialNo", m.serialNo));
                }
                list.add(o("nodeName", n.nodeName, "categoryName", d == null ? "" : d.categoryName, "nodeId", n.nodeId,
                        "categoryId", d == null ? 0 : d.categoryId, "serialNoList", serials.toString(),
                        "serialNo", n.serialNo, "QRCode", d == null ? "" : d.traceCode,
                        "orderNumber", ord == null ? ++i : ord));
            }
            // The command keys of the controller's ID-setting messages (CommonIdSetting reads the one
            // for its group), each answering with its own name.
            JsonObject format = new JsonObject();
            for (String k : new String[]{"IDSET0016", "IDSET0017", "IDSET018", "IDSET019", "IDSET020", "IDSET021",
                    "IDSET022", "IDSET023", "IDSET024", "IDSET025", "IDSET026", "IDSET029"}) {
                format.addProperty(k, k);
            }
            arr.add(o("categoryName", e.getKey(), "nodeList", list, "smsFormat", format.toString()));
        }
        return ok("Common settings", arr);
    }

    private JsonObject putCommonSettings(Req r) {
        Controller c = controller(r.p("c"));
        JsonArray list = r.body.has("nodeList") ? r.body.getAsJsonArray("nodeList") : new JsonArray();
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            c.commonOrder.put(toInt(str(o, "nodeId")), toInt(str(o, "orderNumber")));
        }
        log(c.userDeviceId, "sent", r.b("sentSms"), "Common ID settings");
        return ok("Common settings updated successfully");
    }

    private JsonObject resetCommonSettings(Req r) {
        Controller c = controller(r.p("c"));
        JsonArray list = r.body.has("nodeList") ? r.body.getAsJsonArray("nodeList") : new JsonArray();
        for (JsonElement e : list) c.commonOrder.remove(toInt(str(e.getAsJsonObject(), "nodeId")));
        log(c.userDeviceId, "sent", r.b("sentSms"), "Common ID settings reset");
        return ok("Common settings reset successfully");
    }

    // =====================================================================================
    // Fault messages
    // =====================================================================================

    private JsonObject faults(Req r) {
        Controller c = controller(r.p("c"));
        JsonArray arr = new JsonArray();
        for (int i = mFaults.size() - 1; i >= 0; i--) {
            Fault f = mFaults.get(i);
            if (f.controllerId != c.userDeviceId) continue;
            String desc = mMessageTypes.containsKey(f.messageCode) ? mMessageTypes.get(f.messageCode) : f.controllerMessage;
            arr.add(o("ctrlTime", f.time, "ctrlDate", f.date, "messageDescription", desc,
                    "controllerMessage", f.controllerMessage, "readStatus", f.read ? "1" : "0",
                    "userId", c.userId, "controllerId", c.userDeviceId, "messageCode", f.messageCode,
                    "messageStatus", f.messageStatus));
            f.read = true;
        }
        return arr.size() == 0 ? fail(400, "No Record Found") : ok("Message List successfully Listed", arr);
    }

    private JsonObject addFaults(Req r) {
        JsonArray list = r.body.has("controllerMsg") ? r.body.getAsJsonArray("controllerMsg") : new JsonArray();
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            Controller c = controller(str(o, "controllerId"));
            Fault f = new Fault();
            f.controllerId = c.userDeviceId;
            f.messageCode = str(o, "messageCode");
            f.controllerMessage = str(o, "controllerMessage");
            f.messageStatus = str(o, "messageStatus");
            f.date = today();
            f.time = now();
            mFaults.add(f);
            c.status.put("ctrlLatestMsg", f.controllerMessage);
            c.status.put("msgDesc", mMessageTypes.containsKey(f.messageCode) ? mMessageTypes.get(f.messageCode) : f.controllerMessage);
            log(c.userDeviceId, "received", f.controllerMessage, "Fault message");
        }
        return ok("Messages added successfully");
    }

    // =====================================================================================
    // Nodes
    // =====================================================================================

    private JsonObject addNode(Req r) {
        Account a = account(r.b("userId"));
        Device d = device(r.b("productId"));
        if (!d.type.equals("node")) return fail(400, "Invalid trace code");
        if (inUse(d)) return fail(400, "This device is already added");
        Node n = new Node();
        n.nodeId = mNextId++;
        n.productId = d.productId;
        n.userId = a.userId;
        n.nodeName = r.b("deviceName");
        mNodes.add(n);
        return ok("Node added successfully", nodeJson(n));
    }

    private JsonObject newNodes(Req r) {
        Account a = account(r.p("u"));
        JsonArray arr = byCategory(a.userId, 0);
        return arr.size() == 0 ? fail(400, "No Record Found") : ok("Node List successfully Listed", arr);
    }

    private JsonObject nodeDetails(Req r) {
        Node n = node(r.p("n"));
        return ok("Node details", nodeJson(n));
    }

    private JsonObject renameNode(Req r) {
        Node n = node(r.p("n"));
        n.nodeName = r.b("nodeName");
        return ok("Node updated successfully", nodeJson(n));
    }

    private JsonObject deleteNode(Req r) {
        Node n = node(r.p("n"));
        unmap(n);
        mNodes.remove(n);
        return ok("Node deleted successfully");
    }

    private JsonObject controllerNodes(Req r) {
        Controller c = controller(r.p("c"));
        JsonArray arr = new JsonArray();
        JsonArray mapped = new JsonArray();
        for (Node n : mappedNodes(c.userDeviceId)) mapped.add(nodeJson(n));
        arr.add(o("Mapped Nodes", mapped));
        for (JsonElement e : byCategory(c.userId, c.userDeviceId)) arr.add(e);
        return ok("Node List successfully Listed", arr);
    }

    private JsonObject mapNodes(Req r) {
        Controller c = controller(r.p("c"));
        JsonArray list = r.body.has("nodeList") ? r.body.getAsJsonArray("nodeList") : new JsonArray();
        // the mapped nodes with their serial numbers: the app builds each IDSET command from them
        JsonArray mapped = new JsonArray();
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            Node n = node(str(o, "nodeId"));
            if (n.controllerId != 0 && n.controllerId != c.userDeviceId) unmap(n);
            if (n.controllerId != c.userDeviceId) {
                n.controllerId = c.userDeviceId;
                n.serialNo = nextSerial(c.userDeviceId);
            }
            log(c.userDeviceId, "sent", str(o, "sentSms").replaceFirst("^IDSET,", "IDSET" + n.serialNo + ","), "Node mapped");
            mapped.add(nodeJson(n));
        }
        return ok("Nodes mapped successfully", mapped);
    }

    private JsonObject mappedNode(Req r) {
        Node n = node(r.p("n"));
        JsonArray arr = new JsonArray();
        arr.add(nodeJson(n));
        return ok("Node details", arr);
    }

    private JsonObject unmapNode(Req r) {
        Node n = node(r.p("n"));
        int controllerId = n.controllerId;
        unmap(n);
        log(controllerId, "sent", r.q.containsKey("sentSms") ? r.q.get("sentSms") : "", "Node unmapped");
        return ok("Node unmapped successfully");
    }

    private void unmap(Node n) {
        Controller c = findController(n.controllerId);
        if (c != null) c.commonOrder.remove(n.nodeId);
        for (Program p : programsOf(n.controllerId)) {
            for (Zone z : p.zones.values()) {
                z.valves.remove((Integer) n.nodeId);
                z.moisture.remove((Integer) n.nodeId);
                z.level.remove((Integer) n.nodeId);
            }
        }
        n.controllerId = 0;
        n.serialNo = "";
    }

    private String nextSerial(int controllerId) {
        int max = 0;
        for (Node n : mNodes) {
            if (n.controllerId == controllerId) max = Math.max(max, toInt(n.serialNo));
        }
        return String.format(Locale.US, "%03d", max + 1);
    }

    /**
     * The user's unmapped nodes under every node category of the catalogue, an empty category
     * included (NewNodes and ViewNodes show it and say there is no node in it):
     * {categoryName, categoryId, count, nodeList}. count is how many nodes of the category are
     * mapped to controllerId (ViewNodes checks the category limits with it).
     */
    private JsonArray byCategory(int userId, int controllerId) {
        Map<String, JsonArray> groups = new LinkedHashMap<>();
        Map<String, Integer> ids = new HashMap<>();
        Map<String, Integer> counts = new HashMap<>();
        for (Device d : mDevices) {
            if (d.type.equals("node") && !groups.containsKey(d.categoryName)) {
                groups.put(d.categoryName, new JsonArray());
                ids.put(d.categoryName, d.categoryId);
                counts.put(d.categoryName, 0);
            }
        }
        for (Node n : mNodes) {
            Device d = findDevice(n.productId);
            if (n.userId != userId || d == null) continue;
            if (n.controllerId == 0) groups.get(d.categoryName).add(nodeJson(n));
            else if (n.controllerId == controllerId) counts.put(d.categoryName, counts.get(d.categoryName) + 1);
        }
        JsonArray arr = new JsonArray();
        for (Map.Entry<String, JsonArray> e : groups.entrySet()) {
            arr.add(o("categoryName", e.getKey(), "categoryId", ids.get(e.getKey()), "count", counts.get(e.getKey()),
                    "nodeList", e.getValue()));
        }
        return arr;
    }

    private JsonObject nodeJson(Node n) {
        Device d = findDevice(n.productId);
        Account dealer = d == null ? null : findAccount(d.dealerId);
        return o("nodeId", n.nodeId, "nodeName", n.nodeName, "QRCode", d == null ? "" : d.traceCode,
                "productId", n.productId, "categoryId", d == null ? 0 : d.categoryId,
                "categoryName", d == null ? "" : d.categoryName, "modelName", d == null ? "" : d.modelName,
                "modelId", d == null ? 0 : d.modelId, "dateManufacture", d == null ? "" : d.dateManufacture,
                "dealerName", dealer == null ? "" : dealer.userName,
                "userName", dealer == null ? "" : dealer.userName,
                "mobileNumber", dealer == null ? "" : dealer.mobileNumber,
                "controllerId", n.controllerId, "serialNo", n.serialNo);
    }

    // =====================================================================================
    // Programs and zones
    // =====================================================================================

    private JsonObject programs(Req r, boolean withZones) {
        Controller c = controller(r.p("c"));
        JsonArray arr = new JsonArray();
        for (Program p : programsOf(c.userDeviceId)) {
            JsonObject j = o("programId", p.programId, "programName", p.programName, "programNo", p.number);
            if (withZones) {
                // one row per zone (ViewPrograms shows each as a zone of the program)
                JsonArray zones = new JsonArray();
                for (Zone z : p.zones.values()) {
                    zones.add(o("zoneId", z.number, "zoneName", "ZONE" + z.number, "nodeId", z.all().isEmpty() ? 0 : z.all().get(0)));
                }
                j.add("zoneList", zones);
            }
            arr.add(j);
        }
        // ViewPrograms adds the "COMMON ID SETTINGS" group (→ CommonIdSetting) for an entry with that key
        if (withZones && arr.size() > 0) arr.add(o("COMMON ID SETTINGS", o("programId", 0, "zoneList", new JsonArray())));
        return arr.size() == 0 ? fail(400, "No Record Found") : ok("Program List successfully Listed", arr);
    }

    private JsonObject renamePrograms(Req r) {
        JsonArray list = r.body.has("programNameList") ? r.body.getAsJsonArray("programNameList") : new JsonArray();
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            Program p = findProgram(toInt(str(o, "controllerId")), str(o, "programId"));
            // Callers pass the two ids in either order
            if (p == null) p = findProgram(toInt(str(o, "programId")), str(o, "controllerId"));
            if (p == null) return fail(400, "Program not found");
            p.programName = str(o, "programName");
        }
        return ok("Program name updated successfully");
    }

    private JsonObject zoneCandidates(Req r) {
        Controller c = controller(r.p("c"));
        Program p = program(c, r.p("p"));
        int next = 1;
        while (p.zones.containsKey(next)) next++;
        Set<Integer> used = new LinkedHashSet<>();
        for (Zone z : p.zones.values()) used.addAll(z.all());
        JsonObject data = o("zoneNumber", "ZONE" + next);
        for (String cat : new String[]{VALVES, MOISTURE, LEVEL}) {
            JsonArray nodes = new JsonArray();
            int categoryId = 0;
            for (Node n : mappedNodes(c.userDeviceId)) {
                Device d = findDevice(n.productId);
                if (d == null || !d.categoryName.equals(cat) || used.contains(n.nodeId)) continue;
                categoryId = d.categoryId;
                nodes.add(nodeJson(n));
            }
            data.add(cat, single(o("categoryId", categoryId, "nodeList", nodes)));
        }
        return ok("Node List successfully Listed", data);
    }

    private JsonObject saveZone(Req r, boolean create) {
        Controller c = controller(r.p("c"));
        Program p = program(c, r.p("p"));
        int number = toInt(r.b("zoneNumber").replace("ZONE", "").trim());
        if (create && p.zones.containsKey(number)) return fail(400, "Zone already exists");
        if (!create && !p.zones.containsKey(number)) return fail(400, "Zone not found");
        Zone z = new Zone();
        z.number = number;
        z.valves = ids(r.body, "valves");
        z.moisture = ids(r.body, "moistureSensor");
        z.level = ids(r.body, "levelSensor");
        if (z.valves.isEmpty()) return fail(400, "Select at least one valve");
        p.zones.put(number, z);
        log(c.userDeviceId, "sent", r.b("valveSms"), "ZONE" + number);
        log(c.userDeviceId, "sent", r.b("sensorSms"), "ZONE" + number);
        return ok(create ? "Zone created successfully" : "Zone updated successfully");
    }

    private JsonObject zoneDetails(Req r) {
        Controller c = controller(r.p("c"));
        Program p = program(c, r.p("p"));
        Zone z = p.zones.get(toInt(r.p("z").replace("ZONE", "")));
        if (z == null) return fail(400, "Zone not found");
        Set<Integer> usedElsewhere = new LinkedHashSet<>();
        for (Zone o : p.zones.values()) {
            if (o != z) usedElsewhere.addAll(o.all());
        }
        JsonObject mapped = new JsonObject(), unmapped = new JsonObject();
        for (String cat : new String[]{VALVES, MOISTURE, LEVEL}) {
            List<Integer> in = cat.equals(VALVES) ? z.valves : cat.equals(MOISTURE) ? z.moisture : z.level;
            JsonArray inList = new JsonArray(), outList = new JsonArray();
            for (Node n : mappedNodes(c.userDeviceId)) {
                Device d = findDevice(n.productId);
                if (d == null || !d.categoryName.equals(cat)) continue;
                if (in.contains(n.nodeId)) inList.add(nodeJson(n));
                else if (!usedElsewhere.contains(n.nodeId)) outList.add(nodeJson(n));
            }
            mapped.add(cat, single(o("nodeList", inList)));
            unmapped.add(cat, single(o("nodeList", outList)));
        }
        return ok("Zone details", o("zoneNumber", "ZONE" + z.number, "mappedNodes", mapped, "unMappedNodes", unmapped));
    }

    private JsonObject resetZone(Req r) {
        Controller c = controller(r.p("c"));
        Program p = program(c, r.p("p"));
        Zone z = p.zones.remove(toInt(r.p("z").replace("ZONE", "")));
        if (z == null) return fail(400, "Zone not found");
        log(c.userDeviceId, "sent", r.q.containsKey("s1") ? r.q.get("s1") : "", "ZONE" + z.number + " reset");
        log(c.userDeviceId, "sent", r.q.containsKey("s2") ? r.q.get("s2") : "", "ZONE" + z.number + " reset");
        return ok("Zone reset successfully");
    }

    private List<Integer> ids(JsonObject b, String key) {
        List<Integer> out = new ArrayList<>();
        if (!b.has(key) || !b.get(key).isJsonArray()) return out;
        for (JsonElement e : b.getAsJsonArray(key)) out.add(toInt(str(e.getAsJsonObject(), "nodeId")));
        return out;
    }

    private Program program(Controller c, String id) {
        Program p = findProgram(c.userDeviceId, id);
        if (p == null) throw new Fail(fail(400, "Program not found"));
        return p;
    }

    private Program findProgram(int controllerId, String id) {
        for (Program p : mPrograms) {
            if (p.controllerId == controllerId && p.programId == toInt(id)) return p;
        }
        return null;
    }

    private List<Program> programsOf(int controllerId) {
        List<Program> out = new ArrayList<>();
        for (Program p : mPrograms) {
            if (p.controllerId == controllerId) out.add(p);
        }
        return out;
    }

    /** The program the controller reports running (status programNo, 1–6), else its first. */
    private Program currentProgram(Controller c) {
        List<Program> progs = programsOf(c.userDeviceId);
        for (Program p : progs) {
            if (String.valueOf(p.number).equals(c.get("programNo"))) return p;
        }
        return progs.isEmpty() ? null : progs.get(0);
    }

    // =====================================================================================
    // Sub-users and shares
    // =====================================================================================

    private JsonObject userByMobile(Req r) {
        Account a = accountByMobile(r.p("mobile"));
        if (a == null) return fail(400, "This mobile number is not registered");
        return ok("User details", o("userName", a.userName, "subUserId", a.userId, "userId", a.userId,
                "mobileNumber", a.mobileNumber, "mobileCountryCode", a.mobileCountryCode));
    }

    private JsonObject addShare(Req r) {
        Account owner = account(r.b("userId"));
        Account sub = account(r.b("subUserId"));
        if (sub == owner) return fail(400, "You can't share with yourself");
        for (Share s : mShares) {
            // the app's own text (R.string.subuser_already_exist), which it compares
            if (s.ownerId == owner.userId && s.subUserId == sub.userId) return fail(400, "Sub user already exists");
            if (s.ownerId == owner.userId && s.subUserCode.equals(r.b("subUserCode"))) return fail(400, "This slot is already in use");
        }
        Share s = new Share();
        s.id = mNextId++;
        s.ownerId = owner.userId;
        s.subUserId = sub.userId;
        s.subUserCode = r.b("subUserCode");
        s.dndStatus = r.b("dndStatus");
        readShareControllers(s, r.body);
        mShares.add(s);
        return ok("Sub-user added successfully", shareJson(s));
    }

    private JsonObject updateShare(Req r) {
        Share s = findShare(toInt(r.b("userId")), r.b("shareUserId"));
        if (s == null) return fail(400, "Sub-user not found");
        if (!r.b("subUserCode").isEmpty()) s.subUserCode = r.b("subUserCode");
        if (findAccount(toInt(r.b("subUserId"))) != null) s.subUserId = toInt(r.b("subUserId"));
        s.controllers.clear();
        readShareControllers(s, r.body);
        return ok("Sub-user updated successfully", shareJson(s));
    }

    private void readShareControllers(Share s, JsonObject body) {
        JsonArray list = body.has("controllerList") ? body.getAsJsonArray("controllerList") : new JsonArray();
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            Controller c = findController(toInt(str(o, "userDeviceId")));
            if (c == null || c.userId != s.ownerId) continue;
            s.controllers.put(c.userDeviceId, o.has("dndStatus") ? str(o, "dndStatus") : s.dndStatus);
            for (String k : new String[]{"sms", "eSms", "dndSms"}) {
                if (!str(o, k).isEmpty()) log(c.userDeviceId, "sent", str(o, k), "Sub-user");
            }
        }
    }

    private JsonObject shareJson(Share s) {
        Account sub = findAccount(s.subUserId);
        JsonArray list = new JsonArray();
        for (Controller c : mControllers) {
            if (c.userId != s.ownerId) continue;
            boolean shared = s.controllers.containsKey(c.userDeviceId);
            list.add(o("userDeviceId", c.userDeviceId, "deviceName", c.deviceName, "simNumber", c.simNumber,
                    "deviceId", traceOf(c), "dndStatus", shared ? s.controllers.get(c.userDeviceId) : "0",
                    "shareFlag", shared ? "1" : "0"));
        }
        return o("shareUserDetails", o("userName", sub == null ? "" : sub.userName, "shareUserId", s.id,
                "sharedUserId", s.id, "subUserCode", s.subUserCode, "subuserId", s.subUserId,
                "subUserId", s.subUserId, "mobileNumber", sub == null ? "" : sub.mobileNumber,
                "mobCountryCode", sub == null ? "" : sub.mobileCountryCode), "controllerList", list);
    }

    private JsonObject shareList(Req r) {
        Account a = account(r.p("u"));
        JsonArray arr = new JsonArray();
        // every slot, filled or not: the app opens AddSubUsers from an empty one (no name, no number)
        for (int i = 1; i <= SUB_USER_SLOTS; i++) {
            String code = subUserCode(i);
            Share s = findShare(a.userId, code);
            Account sub = s == null ? null : findAccount(s.subUserId);
            arr.add(o("userName", sub == null ? "" : sub.userName, "mobileNumber", sub == null ? "" : sub.mobileNumber,
                    "subUserCode", code, "sharedUserId", s == null ? "" : String.valueOf(s.id),
                    "subUserId", s == null ? "" : String.valueOf(s.subUserId)));
        }
        return ok("Sub-Users Successfully Listed", o("subUserList", arr));
    }

    private JsonObject shareDetails(Req r) {
        Share s = findShare(r.pi("u"), r.p("code"));
        if (s == null) return fail(400, "Sub-user not found");
        return ok("Sub-user details", shareJson(s));
    }

    private JsonObject deleteShare(Req r) {
        Share s = findShare(r.pi("u"), r.p("id"));
        if (s == null) return fail(400, "Sub-user not found");
        JsonArray sms = r.body.has("sentSms") && r.body.get("sentSms").isJsonArray() ? r.body.getAsJsonArray("sentSms") : new JsonArray();
        for (JsonElement e : sms) {
            JsonObject o = e.getAsJsonObject();
            log(toInt(str(o, "userDeviceId")), "sent", str(o, "sms"), "Sub-user removed");
        }
        mShares.remove(s);
        return ok("Sub-user deleted successfully");
    }

    /**
     * Slot code i (1..SUB_USER_SLOTS). The app sends it as the controller's command keyword and
     * takes the slot number from its fifth character on, reading "0" as 10.
     */
    private static String subUserCode(int i) {
        return String.format(Locale.US, "SUB%02d", i);
    }

    private Share findShare(int ownerId, String idOrCode) {
        for (Share s : mShares) {
            if (s.ownerId == ownerId && (String.valueOf(s.id).equals(idOrCode) || s.subUserCode.equals(idOrCode))) return s;
        }
        return null;
    }

    private JsonObject inviteeList(Req r) {
        Account a = account(r.p("u"));
        JsonArray arr = new JsonArray();
        for (Share s : mShares) {
            if (s.subUserId != a.userId || s.controllers.isEmpty()) continue;
            Account owner = findAccount(s.ownerId);
            arr.add(o("userName", owner == null ? "" : owner.userName, "shareUserId", s.id, "userId", s.ownerId,
                    "mobileNumber", owner == null ? "" : owner.mobileNumber));
        }
        return arr.size() == 0 ? fail(400, "No Record Found") : ok("Shared users successfully Listed", arr);
    }

    private JsonObject sharedControllers(Req r) {
        Account a = account(r.p("u"));
        Share s = null;
        for (Share o : mShares) {
            if (o.subUserId == a.userId && (o.id == r.pi("id") || o.ownerId == r.pi("id"))) s = o;
        }
        if (s == null) return fail(400, "No Record Found");
        JsonArray arr = new JsonArray();
        for (Integer id : s.controllers.keySet()) {
            Controller c = findController(id);
            if (c == null) continue;
            JsonObject j = card(c, String.valueOf(s.ownerId));
            j.addProperty("dndStatus", s.controllers.get(id));
            arr.add(j);
        }
        return arr.size() == 0 ? fail(400, "No Record Found") : ok("Shared controllers successfully Listed", arr);
    }

    // =====================================================================================
    // Dealers: stock and sales
    // =====================================================================================

    private JsonObject dealerTrace(Req r) {
        Device d = deviceByTrace(r.p("code"));
        if (d == null) return fail(400, "Invalid trace code");
        if (d.dealerId != 0 || d.sold || inUse(d)) return fail(400, "This device is already added");
        return ok("Device details", o("productId", d.productId, "modelId", d.modelId, "modelName", d.modelName,
                "categoryId", d.categoryId, "categoryName", d.categoryName, "dateManufacture", d.dateManufacture,
                "deviceId", d.traceCode));
    }

    private JsonObject addToStock(Req r) {
        Account dealer = account(r.b("userId"));
        Device d = device(r.b("productId"));
        if (d.dealerId != 0 || d.sold || inUse(d)) return fail(400, "This device is already added");
        d.dealerId = dealer.userId;
        return ok("Device added to stock successfully");
    }

    private JsonObject categories(Req r) {
        Map<Integer, String> cats = new TreeMap<>();
        for (Device d : mDevices) cats.put(d.categoryId, d.categoryName);
        JsonArray arr = new JsonArray();
        for (Map.Entry<Integer, String> e : cats.entrySet()) arr.add(o("categoryId", e.getKey(), "categoryName", e.getValue()));
        return arr.size() == 0 ? fail(400, "No Record Found") : ok("Category List successfully Listed", arr);
    }

    private JsonObject stock(Req r) {
        Account dealer = account(r.p("u"));
        JsonArray arr = new JsonArray();
        for (Device d : mDevices) {
            if (d.dealerId == dealer.userId && !d.sold && !inUse(d) && d.categoryId == r.pi("cat")) {
                arr.add(o("deviceId", d.traceCode, "productId", d.productId, "modelId", d.modelId,
                        "modelName", d.modelName, "categoryId", d.categoryId, "categoryName", d.categoryName,
                        "dateManufacture", d.dateManufacture));
            }
        }
        return arr.size() == 0 ? fail(400, "No devices in stock") : ok("Device List successfully Listed", arr);
    }

    private JsonObject sell(Req r) {
        Account seller = account(r.b("userId"));
        String type = r.b("userType");
        Account buyer = null;
        if (!"4".equals(type)) {
            for (Account a : mAccounts) {
                if (a.mobileNumber.equals(r.b("mobileNumber")) && String.valueOf(a.userType).equals(type)) buyer = a;
            }
            if (buyer == null) return fail(400, "No user with this mobile number");
        }
        JsonArray units = r.body.has("sellingUnits") ? r.body.getAsJsonArray("sellingUnits") : new JsonArray();
        for (JsonElement e : units) {
            Device d = device(str(e.getAsJsonObject(), "productId"));
            if (d.dealerId != seller.userId || d.sold) return fail(400, "Device " + d.traceCode + " is not in stock");
        }
        for (JsonElement e : units) {
            Device d = device(str(e.getAsJsonObject(), "productId"));
            if (buyer != null && buyer.userType != 1) {
                d.dealerId = buyer.userId;
            } else {
                // sold to a customer (or for the dealer's own use): it leaves the stock, and the
                // selling dealer stays the controller's dealer
                d.sold = true;
                d.soldTo = buyer == null ? seller.userId : buyer.userId;
            }
        }
        return ok("Devices sold successfully");
    }

    private JsonObject productDetails(Req r) {
        Device d = deviceByTrace(r.p("d"));
        if (d == null) d = findDevice(r.pi("d"));
        if (d == null) {
            Controller c = findController(r.pi("d"));
            if (c != null) d = findDevice(c.productId);
        }
        if (d == null) return fail(400, "Device not found");
        return ok("Device details", o("productId", d.productId, "modelId", d.modelId, "modelName", d.modelName,
                "categoryId", d.categoryId, "categoryName", d.categoryName, "dateManufacture", d.dateManufacture));
    }

    private JsonObject customers(Req r) {
        Account dealer = account(r.p("u"));
        Map<Integer, Account> out = new LinkedHashMap<>();
        for (Controller c : mControllers) {
            if (c.dealerId == dealer.userId || dealer.userType == 3) {
                Account a = findAccount(c.userId);
                if (a != null) out.put(a.userId, a);
            }
        }
        JsonArray arr = new JsonArray();
        for (Account a : out.values()) {
            arr.add(o("userId", a.userId, "userName", a.userName, "mobileNumber", a.mobileNumber,
                    "mobileCountryCode", a.mobileCountryCode));
        }
        return arr.size() == 0 ? fail(400, "No Record Found") : ok("Customer List successfully Listed", arr);
    }

    private JsonObject customerControllers(Req r) {
        Account dealer = account(r.p("u"));
        JsonArray arr = new JsonArray();
        for (Controller c : mControllers) {
            if (c.userId == r.pi("cu") && (c.dealerId == dealer.userId || dealer.userType == 3)) {
                arr.add(card(c, String.valueOf(c.userId)));
            }
        }
        return arr.size() == 0 ? fail(400, "No Record Found") : ok("Controller List successfully Listed", arr);
    }

    // =====================================================================================
    // Chat
    // =====================================================================================

    private JsonObject chatList(Req r) {
        Account me = account(r.p("u"));
        // Coming back from a conversation: its messages have been read
        if (!"0".equals(r.p("x"))) markRead(toInt(r.p("x")), me.userId);
        Map<Integer, Chat> last = new LinkedHashMap<>();
        Map<Integer, Integer> unread = new HashMap<>();
        for (Chat ch : mChats) {
            int other;
            if (ch.fromId == me.userId) other = ch.toId;
            else if (ch.toId == me.userId) other = ch.fromId;
            else continue;
            last.remove(other);
            last.put(other, ch);
            if (ch.toId == me.userId && !ch.read) unread.put(other, (unread.containsKey(other) ? unread.get(other) : 0) + 1);
        }
        JsonArray arr = new JsonArray();
        List<Integer> others = new ArrayList<>(last.keySet());
        Collections.reverse(others);
        for (int other : others) {
            Account a = findAccount(other);
            Chat ch = last.get(other);
            String name = a == null ? "" : a.userName;
            arr.add(o("dealerId", other, "dealerName", name, "customerId", other, "customerName", name,
                    "mobileNumber", a == null ? "" : a.mobileNumber, "message", ch.message, "date", ch.date,
                    "time", ch.time, "unReadStatus", unread.containsKey(other) ? unread.get(other) : 0));
        }
        return arr.size() == 0 ? fail(400, "No Record Found") : ok("Chat List successfully Listed", arr);
    }

    private JsonObject chatMessages(Req r) {
        Account me = account(r.p("u"));
        int other = r.pi("o");
        Map<String, JsonArray> byDate = new LinkedHashMap<>();
        for (Chat ch : mChats) {
            boolean mine = ch.fromId == me.userId && ch.toId == other;
            boolean theirs = ch.fromId == other && ch.toId == me.userId;
            if (!mine && !theirs) continue;
            if (!byDate.containsKey(ch.date)) byDate.put(ch.date, new JsonArray());
            byDate.get(ch.date).add(o("chatFlag", mine ? "sender" : "receiver", "senderId", ch.fromId,
                    "receiverId", ch.toId, "message", ch.message, "date", ch.date, "time", ch.time,
                    "senderName", ch.senderName, "receiverName", ch.receiverName));
        }
        markRead(other, me.userId);
        if (byDate.isEmpty()) return fail(400, "No Record Found");
        JsonArray arr = new JsonArray();
        for (Map.Entry<String, JsonArray> e : byDate.entrySet()) arr.add(o("chatDate", e.getKey(), "chatList", e.getValue()));
        return ok("Chat Messages successfully Listed", arr);
    }

    private JsonObject sendChat(Req r) {
        Account me = account(r.p("u"));
        Account other = account(r.p("o"));
        Chat ch = new Chat();
        ch.fromId = me.userId;
        ch.toId = other.userId;
        ch.message = r.b("message");
        ch.senderName = r.b("senderName").isEmpty() ? me.userName : r.b("senderName");
        ch.receiverName = r.b("receiverName").isEmpty() ? other.userName : r.b("receiverName");
        ch.date = today();
        ch.time = now();
        mChats.add(ch);
        return ok("Message sent successfully");
    }

    private void markRead(int fromId, int toId) {
        for (Chat ch : mChats) {
            if (ch.fromId == fromId && ch.toId == toId) ch.read = true;
        }
    }

    /** The dealers of the user's controllers (for a dealer: the admins). */
    private JsonObject myDealers(Req r) {
        Account me = account(r.p("u"));
        Map<Integer, Account> dealers = new LinkedHashMap<>();
        for (Controller c : mControllers) {
            if (c.userId != me.userId) continue;
            Account d = findAccount(c.dealerId);
            if (d != null) dealers.put(d.userId, d);
        }
        if (me.userType == 2) {
            for (Account a : mAccounts) {
                if (a.userType == 3) dealers.put(a.userId, a);
            }
        }
        JsonArray arr = new JsonArray();
        for (Account a : dealers.values()) {
            arr.add(o("userId", a.userId, "userName", a.userName, "mobileNumber", a.mobileNumber,
                    "mobileCountryCode", a.mobileCountryCode));
        }
        return arr.size() == 0 ? fail(400, "No dealer found") : ok("Dealer List successfully Listed", arr);
    }

    private JsonObject allDealers(Req r) {
        Account me = account(r.p("u"));
        JsonArray arr = new JsonArray();
        for (Account a : mAccounts) {
            if (a.userType != 2) continue;
            int unread = 0;
            for (Chat ch : mChats) {
                if (ch.fromId == a.userId && ch.toId == me.userId && !ch.read) unread++;
            }
            arr.add(o("dealerId", a.userId, "dealerName", a.userName, "mobileNumber", a.mobileNumber,
                    "mobileCountryCode", a.mobileCountryCode, "unReadStatus", unread));
        }
        return arr.size() == 0 ? fail(400, "No dealer found") : ok("Dealer List successfully Listed", arr);
    }

    // =====================================================================================
    // Service requests
    // =====================================================================================

    private JsonObject createServiceRequest(Req r) {
        Account a = account(r.p("u"));
        JsonArray list = r.body.has("serviceRequest") ? r.body.getAsJsonArray("serviceRequest") : new JsonArray();
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            Controller c = controller(str(o, "controllerId"));
            ServiceReq s = new ServiceReq();
            s.id = mNextId++;
            s.userId = a.userId;
            s.controllerId = c.userDeviceId;
            s.dealerId = toInt(str(o, "dealerId")) != 0 ? toInt(str(o, "dealerId")) : c.dealerId;
            s.desc = str(o, "serviceDesc");
            s.status = "1";
            s.date = today();
            s.time = now();
            mServiceRequests.add(s);
            log(c.userDeviceId, "sent", str(o, "sentSms"), "Service request");
        }
        return ok("Service request created successfully");
    }

    private JsonObject serviceRequests(Req r) {
        Account me = account(r.p("u"));
        JsonArray arr = new JsonArray();
        for (ServiceReq s : mServiceRequests) {
            boolean mine = me.userType == 3 || (me.userType == 2 ? s.dealerId == me.userId : s.userId == me.userId);
            if (!mine) continue;
            Account customer = findAccount(s.userId);
            Account dealer = findAccount(s.dealerId);
            Controller c = findController(s.controllerId);
            arr.add(o("serviceRequestId", s.id, "userId", s.userId, "userName", customer == null ? "" : customer.userName,
                    "mobileNumber", customer == null ? "" : customer.mobileNumber,
                    "countryCode", customer == null ? "" : customer.mobileCountryCode, "serviceDesc", s.desc,
                    "serviceStatus", s.status, "date", s.date, "time", s.time, "userDeviceId", s.controllerId,
                    "deviceName", c == null ? "" : c.deviceName, "QRCode", c == null ? "" : traceOf(c),
                    "dealerId", s.dealerId, "dealerName", dealer == null ? "" : dealer.userName,
                    "inProgDate", s.inProgDate, "inProgTime", s.inProgTime, "closedDate", s.closedDate,
                    "closedTime", s.closedTime, "inProgUser", s.inProgUser, "closedUser", s.closedUser,
                    "inProgRemark", s.inProgRemark, "closedRemark", s.closedRemark));
        }
        return arr.size() == 0 ? fail(400, "No Record Found") : ok("Service Request List successfully Listed", arr);
    }

    private JsonObject updateServiceRequest(Req r) {
        Account me = account(r.p("u"));
        JsonArray list = r.body.has("serviceRequest") ? r.body.getAsJsonArray("serviceRequest") : new JsonArray();
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            ServiceReq s = null;
            for (ServiceReq x : mServiceRequests) {
                if (x.id == toInt(str(o, "serviceReqId"))) s = x;
            }
            if (s == null) return fail(400, "Service request not found");
            s.status = str(o, "serviceStatus");
            if ("2".equals(s.status)) {
                s.inProgDate = today();
                s.inProgTime = now();
                s.inProgUser = me.userName;
                s.inProgRemark = str(o, "remark");
            } else if ("3".equals(s.status)) {
                s.closedDate = today();
                s.closedTime = now();
                s.closedUser = me.userName;
                s.closedRemark = str(o, "remark");
            }
            log(s.controllerId, "sent", str(o, "sentSms"), "Service request");
        }
        return ok("Service Request status updated successfully");
    }

    // =====================================================================================
    // Report page (ReportsDetails: reportUrl + user/sub/controller/from/to/type)
    // =====================================================================================

    private String report(List<String> p) {
        if (p.size() < 6) return page("Report", "<p>No Record Found</p>");
        Controller c = findController(toInt(p.get(2)));
        String from = p.get(3), to = p.get(4), type = p.get(5);
        if (c == null) return page("Report", "<p>Controller not found</p>");
        StringBuilder rows = new StringBuilder();
        String head;
        if (type.equals("mappednodes")) {
            head = "<tr><th>Serial</th><th>Node</th><th>Category</th><th>QR code</th></tr>";
            for (Node n : mappedNodes(c.userDeviceId)) {
                Device d = findDevice(n.productId);
                rows.append(row(n.serialNo, n.nodeName, d == null ? "" : d.categoryName, d == null ? "" : d.traceCode));
            }
        } else if (type.equals("zoneruntime")) {
            head = "<tr><th>Program</th><th>Zone</th><th>Nodes</th></tr>";
            for (Program pr : programsOf(c.userDeviceId)) {
                for (Zone z : pr.zones.values()) rows.append(row(pr.programName, "ZONE" + z.number, String.valueOf(z.all().size())));
            }
        } else {
            String logType = type.equals("pump") ? "motor" : null;
            head = "<tr><th>Date</th><th>Time</th><th>Type</th><th>Message</th><th>Description</th></tr>";
            for (LogEntry l : mLog) {
                if (l.controllerId != c.userDeviceId || !inRange(l.date, from, to)) continue;
                if (logType != null ? !l.type.equals(logType) : !(l.type.equals("sent") || l.type.equals("received"))) continue;
                if (!type.equals("pump") && !type.equals("sendrevmsg")) continue;
                rows.append(row(l.date, l.time, l.type, l.message, l.desc));
            }
        }
        String title = c.deviceName + " – " + type + " report " + from + " to " + to;
        if (rows.length() == 0) return page(title, "<h3>" + esc(title) + "</h3><p>No Record Found</p>");
        return page(title, "<h3>" + esc(title) + "</h3><table border=\"1\">" + head + rows + "</table>");
    }

    private static String row(String... cells) {
        StringBuilder b = new StringBuilder("<tr>");
        for (String c : cells) b.append("<td>").append(esc(c)).append("</td>");
        return b.append("</tr>").toString();
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body>"
                + body + "</body></html>";
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // =====================================================================================
    // The controller card (the fields every controller list and detail screen reads)
    // =====================================================================================

    private JsonObject card(Controller c, String subUserId) {
        Group g = findGroup(c.userId, c.groupId);
        Program p = currentProgram(c);
        int sent = 0;
        for (LogEntry l : mLog) {
            if (l.controllerId == c.userDeviceId && l.type.equals("sent")) sent++;
        }
        return o("userDeviceId", c.userDeviceId, "userId", c.userId, "deviceName", c.deviceName,
                "deviceId", traceOf(c), "productId", c.productId, "simNumber", c.simNumber,
                "countryCode", c.countryCode, "groupId", c.groupId, "userGroupId", c.groupId,
                "groupName", g == null ? "" : g.name, "dealerId", c.dealerId, "subUserId", subUserId,
                "status", c.manualStatus, "manualStatus", c.manualStatus, "smsCount", sent,
                "operationMode", c.operationMode, "gprsMode", c.gprsMode, "appSmsMode", c.appSmsMode,
                "dndStatus", c.dndStatus, "mobCctv", c.mobCctv, "webCctv", c.webCctv,
                "cctvStatusFlag", toInt(c.cctvStatusFlag), "wapIp", c.wapIp, "wapPort", c.wapPort,
                "wpsIp", c.wpsIp, "wpsPort", c.wpsPort,
                "ctrlStatusFlag", c.get("ctrlStatusFlag").isEmpty() ? "0" : c.get("ctrlStatusFlag"),
                "ctrlLatestMsg", c.get("ctrlLatestMsg"), "msgDesc", c.get("msgDesc"),
                "motorStatus", c.get("motorStatus").isEmpty() ? c.manualStatus : c.get("motorStatus"),
                "programNo", c.get("programNo"),
                "userProgramName", c.get("userProgramName").isEmpty() && !c.get("programNo").isEmpty() && p != null ? p.programName : c.get("userProgramName"),
                "programName", p == null ? "" : p.programName,
                "zoneNo", c.get("zoneNo"), "ZoneRunTime", c.get("ZoneRunTime"),
                "zoneRemainingTime", c.get("zoneRemainingTime"), "menuId", c.get("menuId"),
                "referenceId", c.get("referenceId"), "setFlow", c.get("setFlow"), "remFlow", c.get("remFlow"),
                "flowRate", c.get("flowRate"));
    }

    // =====================================================================================
    // Store helpers
    // =====================================================================================

    private Account account(String id) {
        Account a = findAccount(toInt(id));
        if (a == null) throw new Fail(fail(400, "User not found"));
        return a;
    }

    private Account findAccount(int id) {
        for (Account a : mAccounts) {
            if (a.userId == id) return a;
        }
        return null;
    }

    private Account accountByMobile(String mobile) {
        for (Account a : mAccounts) {
            if (a.mobileNumber.equals(mobile)) return a;
        }
        return null;
    }

    private Group findGroup(int userId, int id) {
        for (Group g : mGroups) {
            if (g.userId == userId && g.id == id) return g;
        }
        return null;
    }

    private Controller controller(String id) {
        Controller c = findController(toInt(id));
        if (c == null) throw new Fail(fail(400, "Controller not found"));
        return c;
    }

    private Controller findController(int id) {
        for (Controller c : mControllers) {
            if (c.userDeviceId == id) return c;
        }
        return null;
    }

    private boolean nameTaken(int userId, String name, Controller except) {
        for (Controller c : mControllers) {
            if (c != except && c.userId == userId && c.deviceName.equalsIgnoreCase(name)) return true;
        }
        return false;
    }

    private Device device(String productId) {
        Device d = findDevice(toInt(productId));
        if (d == null) throw new Fail(fail(400, "Invalid trace code"));
        return d;
    }

    private Device findDevice(int productId) {
        for (Device d : mDevices) {
            if (d.productId == productId) return d;
        }
        return null;
    }

    private Device deviceByTrace(String code) {
        for (Device d : mDevices) {
            if (d.traceCode.equalsIgnoreCase(code == null ? "" : code.trim())) return d;
        }
        return null;
    }

    /** Added by a customer as a controller or a node. */
    private boolean inUse(Device d) {
        for (Controller c : mControllers) {
            if (c.productId == d.productId) return true;
        }
        for (Node n : mNodes) {
            if (n.productId == d.productId) return true;
        }
        return false;
    }

    private String traceOf(Controller c) {
        Device d = findDevice(c.productId);
        return d == null ? "" : d.traceCode;
    }

    private Node node(String id) {
        Node n = findNode(toInt(id));
        if (n == null) throw new Fail(fail(400, "Node not found"));
        return n;
    }

    private Node findNode(int id) {
        for (Node n : mNodes) {
            if (n.nodeId == id) return n;
        }
        return null;
    }

    private List<Node> mappedNodes(int controllerId) {
        List<Node> out = new ArrayList<>();
        for (Node n : mNodes) {
            if (n.controllerId == controllerId && controllerId != 0) out.add(n);
        }
        Collections.sort(out, new java.util.Comparator<Node>() {
            public int compare(Node a, Node b) {
                return a.serialNo.compareTo(b.serialNo);
            }
        });
        return out;
    }

    private final Map<String, Integer> mCatalogueIds = new HashMap<>();

    /**
     * Category 1 is the controllers' (the first controller category seen): the app's offline node
     * lists leave category 1 out. Node categories are numbered from 2.
     */
    private int categoryIdOf(String name, boolean controller) {
        String key = "c:" + name;
        if (!mCatalogueIds.containsKey(key)) {
            mCatalogueIds.put(key, controller && !mCatalogueIds.containsKey(CONTROLLER_CATEGORY_KEY) ? 1 : mNextCategoryId++);
            if (mCatalogueIds.get(key) == 1) mCatalogueIds.put(CONTROLLER_CATEGORY_KEY, 1);
        }
        return mCatalogueIds.get(key);
    }

    private static final String CONTROLLER_CATEGORY_KEY = "controllers";
    private int mNextCategoryId = 2;

    private int idOf(String name, boolean category) {
        String key = (category ? "c:" : "m:") + name;
        if (!mCatalogueIds.containsKey(key)) mCatalogueIds.put(key, mCatalogueIds.size() + 1);
        return mCatalogueIds.get(key);
    }

    private void log(int controllerId, String type, String message, String desc) {
        if (message == null || message.trim().isEmpty()) return;
        LogEntry l = new LogEntry();
        l.controllerId = controllerId;
        l.type = type;
        l.message = message.trim();
        l.desc = desc;
        l.date = today();
        l.time = now();
        mLog.add(l);
    }

    /** Minutes the motor was on, on the given day; -1 when the controller has no motor record. */
    private long motorMinutes(Controller c, String day) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        boolean any = false;
        long total = 0;
        Date onSince = null;
        for (LogEntry l : mLog) {
            if (l.controllerId != c.userDeviceId || !l.type.equals("motor")) continue;
            if (day != null && !day.isEmpty() && !inRange(l.date, day, day)) continue;
            any = true;
            try {
                Date t = f.parse(l.date + " " + l.time);
                if (l.message.equals("1")) {
                    if (onSince == null) onSince = t;
                } else if (onSince != null) {
                    total += (t.getTime() - onSince.getTime()) / 60000;
                    onSince = null;
                }
            } catch (java.text.ParseException ignored) {
                // dates are written by this class
            }
        }
        if (onSince != null) total += (System.currentTimeMillis() - onSince.getTime()) / 60000;
        return any ? total : -1;
    }

    /** Compares yyyy-MM-dd dates; a bound in another form (or none) does not limit. */
    private static boolean inRange(String date, String from, String to) {
        String f = isoDate(from), t = isoDate(to);
        return (f == null || date.compareTo(f) >= 0) && (t == null || date.compareTo(t) <= 0);
    }

    private static String isoDate(String s) {
        if (s == null) return null;
        s = s.trim();
        for (String pattern : new String[]{"yyyy-MM-dd", "dd-MM-yyyy", "dd/MM/yyyy", "yyyy/MM/dd", "dd-MMM-yyyy"}) {
            try {
                SimpleDateFormat in = new SimpleDateFormat(pattern, Locale.US);
                in.setLenient(false);
                Date d = in.parse(s);
                return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(d);
            } catch (java.text.ParseException e) {
                // next pattern
            }
        }
        return null;
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    private static String now() {
        return new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date());
    }

    // =====================================================================================
    // JSON helpers
    // =====================================================================================

    static JsonObject ok(String message) {
        return o("code", 200, "message", message);
    }

    static JsonObject ok(String message, JsonElement data) {
        return o("code", 200, "message", message, "data", data);
    }

    static JsonObject fail(int code, String message) {
        return o("code", code, "message", message);
    }

    private static JsonArray single(JsonObject o) {
        JsonArray a = new JsonArray();
        a.add(o);
        return a;
    }

    /** A JSON object from key, value pairs (String, Number, Boolean or JsonElement; null gives ""). */
    static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v == null) j.addProperty(k, "");
            else if (v instanceof JsonElement) j.add(k, (JsonElement) v);
            else if (v instanceof Number) j.addProperty(k, (Number) v);
            else if (v instanceof Boolean) j.addProperty(k, (Boolean) v);
            else j.addProperty(k, v.toString());
        }
        return j;
    }

    /** A value as text ("" when missing or null). */
    static String str(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) return "";
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int toInt(String s) {
        try {
            return Integer.parseInt(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Thrown by the lookups to answer with an error reply. */
    static class Fail extends RuntimeException {
        final JsonObject reply;

        Fail(JsonObject reply) {
            super(str(reply, "message"));
            this.reply = reply;
        }
    }

    // =====================================================================================
    // Records
    // =====================================================================================

    static class Account {
        int userId, userType;
        String mobileCountryCode = "", mobileNumber = "", userName = "", password = "", language = "",
                addressOne = "", addressTwo = "", town = "", village = "", country = "", state = "", city = "",
                postalCode = "", email = "", deviceToken = "", macAddress = "";
        List<String> altPhoneNum = new ArrayList<>();
        boolean signedIn;
    }

    static class Group {
        int id, userId;
        String name;
    }

    static class Device {
        int productId, categoryId, modelId, dealerId, soldTo;
        String traceCode, type, categoryName, modelName, dateManufacture;
        boolean sold;
    }

    static class Controller {
        int userDeviceId, userId, productId, groupId, dealerId;
        String deviceName = "", simNumber = "", countryCode = "";
        String operationMode = "1", gprsMode = "0", appSmsMode = "0", dndStatus = "0", manualStatus = "0",
                mobCctv = "", webCctv = "", cctvStatusFlag = "0", wapIp = "", wapPort = "", wpsIp = "", wpsPort = "";
        /** What the controller reported (setControllerStatus) and the latest message. */
        Map<String, String> status = new HashMap<>();
        /** menuSettingId → {sendData, receivedData} */
        Map<Integer, String[]> settings = new HashMap<>();
        Set<Integer> hidden = new LinkedHashSet<>();
        Set<String> unsubscribed = new LinkedHashSet<>();
        /** nodeId → order in the common ID settings */
        Map<Integer, Integer> commonOrder = new HashMap<>();

        String get(String key) {
            String v = status.get(key);
            return v == null ? "" : v;
        }
    }

    static class Node {
        int nodeId, productId, userId, controllerId;
        String nodeName = "", serialNo = "";
    }

    static class Program {
        int programId, controllerId, number;
        String programName;
        TreeMap<Integer, Zone> zones = new TreeMap<>();
    }

    static class Zone {
        int number;
        List<Integer> valves = new ArrayList<>(), moisture = new ArrayList<>(), level = new ArrayList<>();

        List<Integer> all() {
            List<Integer> out = new ArrayList<>(valves);
            out.addAll(moisture);
            out.addAll(level);
            return out;
        }
    }

    static class Share {
        int id, ownerId, subUserId;
        String subUserCode = "", dndStatus = "0";
        /** userDeviceId → dndStatus */
        Map<Integer, String> controllers = new LinkedHashMap<>();
    }

    static class Chat {
        int fromId, toId;
        String message, senderName, receiverName, date, time;
        boolean read;
    }

    static class Fault {
        int controllerId;
        String messageCode, controllerMessage, messageStatus, date, time;
        boolean read;
    }

    static class ServiceReq {
        int id, userId, controllerId, dealerId;
        String desc = "", status = "1", date = "", time = "", inProgDate = "", inProgTime = "", closedDate = "",
                closedTime = "", inProgUser = "", closedUser = "", inProgRemark = "", closedRemark = "";
    }

    static class Menu {
        int parentId, menuSettingId;
        JsonObject item;
    }

    static class Run {
        int controllerId, programNo, zoneNo;
        String date, kind, duration, litres;
    }

    static class LogEntry {
        int controllerId;
        String type, message, desc, date, time;
    }
}
