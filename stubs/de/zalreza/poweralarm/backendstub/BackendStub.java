package de.zalreza.poweralarm.backendstub;

import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the app's backend (the server behind BackendService's WebSocket and HTTPService's
 * POST), which can't be had here. It serves plain ws:// and http:// on 127.0.0.1, hands every
 * envelope {device, actions, lastupdates, lastevents} to one handler, keeps its state in memory
 * (loaded from a JSON data file such as stubs/backend-sample.json) and computes each answer from
 * that state. Pushes it would send go to a queue that the run takes with takePushes(token).
 */
public class BackendStub {

    private final JSONObject data;
    private final Map<String, JSONObject> devices = new HashMap<>();
    private final Map<String, WebSocket> sockets = new HashMap<>();
    private final List<JSONObject> messages = new ArrayList<>();
    private final List<JSONObject> pushes = new ArrayList<>();
    private final Map<String, String[]> tids = new HashMap<>();
    private int seq = 1000;
    private WebSocketServer ws;
    private HttpServer http;

    private BackendStub(JSONObject data) throws Exception {
        this.data = data;
        // "age_minutes" in the data file dates an alarm relative to the start
        for (JSONObject al : each(data.optJSONArray("alarms")))
            if (al.has("age_minutes")) al.put("unix_datum", System.currentTimeMillis() / 1000 - al.getLong("age_minutes") * 60);
    }

    /** Loads the data file and starts the WebSocket and HTTP endpoints on free loopback ports. */
    public static BackendStub start(File dataFile) throws Exception {
        BackendStub stub = new BackendStub(new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)));
        InetAddress lo = InetAddress.getLoopbackAddress();
        CountDownLatch started = new CountDownLatch(1);
        stub.ws = new WebSocketServer(new InetSocketAddress(lo, 0)) {
            @Override public void onOpen(WebSocket conn, ClientHandshake handshake) { }
            @Override public void onClose(WebSocket conn, int code, String reason, boolean remote) {
                synchronized (stub) { stub.sockets.values().remove(conn); }
            }
            @Override public void onMessage(WebSocket conn, String message) {
                try {
                    conn.send(stub.handle(new JSONObject(message), false, conn).toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override public void onError(WebSocket conn, Exception ex) { ex.printStackTrace(); }
            @Override public void onStart() { started.countDown(); }
        };
        stub.ws.setReuseAddr(true);
        stub.ws.start();
        if (!started.await(10, TimeUnit.SECONDS)) throw new IllegalStateException("WebSocket server did not start");
        stub.http = HttpServer.create(new InetSocketAddress(lo, 0), 0);
        stub.http.createContext("/", exchange -> {
            byte[] out;
            try {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                out = stub.handle(new JSONObject(body), true, null).toString().getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, out.length);
            } catch (Exception e) {
                out = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(400, out.length);
            }
            try (OutputStream os = exchange.getResponseBody()) { os.write(out); }
        });
        stub.http.start();
        return stub;
    }

    /** ws://127.0.0.1:port (BackendService's server URI). */
    public String getWebSocketUrl() {
        return "ws://127.0.0.1:" + ws.getPort();
    }

    /** http://127.0.0.1:port/ (HTTPService's server URL). */
    public String getHttpUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() throws InterruptedException {
        http.stop(0);
        ws.stop(1000);
    }

    /** Returns and removes the push data maps queued for this token (the RemoteMessage data). */
    public synchronized List<Map<String, String>> takePushes(String token) {
        List<Map<String, String>> res = new ArrayList<>();
        for (Iterator<JSONObject> it = pushes.iterator(); it.hasNext(); ) {
            JSONObject p = it.next();
            if (!p.optString("token").equals(token)) continue;
            it.remove();
            Map<String, String> m = new HashMap<>();
            JSONObject d = p.optJSONObject("data");
            for (Iterator<String> k = d.keys(); k.hasNext(); ) {
                String key = k.next();
                m.put(key, d.optString(key));
            }
            res.add(m);
        }
        return res;
    }

    /** A copy of the stand-in's record of this device (uid, mail, kdnrs, token, data_only, errors, ...), or null. */
    public synchronized JSONObject device(String uid) {
        try {
            return devices.containsKey(uid) ? new JSONObject(devices.get(uid).toString()) : null;
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- the one handler ----

    synchronized JSONObject handle(JSONObject env, boolean viaHttp, WebSocket conn) throws Exception {
        JSONObject dev = env.optJSONObject("device");
        if (dev == null) dev = new JSONObject();
        JSONObject d = devices.get(dev.optString("uid"));
        if (d != null) {
            d.put("publickey", dev.optString("publickey").replaceAll("\\s", ""));
            if (dev.optString("token").length() > 0) d.put("token", dev.optString("token"));
            for (String k : new String[]{"manufacturer", "model", "name"}) d.put(k, dev.optString(k));
            d.put("lastupdate", now("dd.MM.yyyy HH:mm:ss"));
            if (conn != null) sockets.put(d.getString("uid"), conn);
        }
        JSONObject res = new JSONObject();
        JSONArray actions = env.optJSONArray("actions");
        JSONObject a = actions != null && actions.length() > 0 ? actions.getJSONObject(0) : new JSONObject();
        String action = a.optString("action");
        JSONObject acc = d == null ? null : account(d.optString("mail"));
        if (action.equals("register")) {
            d = register(a, dev, res);
            acc = d == null ? null : account(d.optString("mail"));
            if (d != null && conn != null) sockets.put(d.getString("uid"), conn);
        } else if (d != null && acc != null) {
            act(action, a, d, acc, viaHttp, res);
        }
        if (action.equals("get_data") || res.has("register")) {
            JSONObject m = new JSONObject();
            if (d != null) m.put("uid", d.getString("uid"));
            res.put("device", new JSONArray().put(m));
        }
        sync(d, acc, env, viaHttp, res);
        return res;
    }

    private JSONObject register(JSONObject a, JSONObject dev, JSONObject res) throws Exception {
        JSONObject acc = account(a.optString("mail"));
        JSONObject r = new JSONObject().put("success", false);
        res.put("register", new JSONArray().put(r));
        if (acc == null || !acc.optString("password").equals(a.optString("password"))) return null;
        String uid = devices.containsKey(dev.optString("uid")) ? dev.optString("uid") : "";
        String replace = a.optString("replacedeviceid");
        JSONObject old = devices.get(replace);
        if (old != null && old.optString("mail").equals(acc.getString("mail"))) devices.remove(replace);
        JSONArray list = new JSONArray();
        for (JSONObject o : devices.values()) {
            if (!o.optString("mail").equals(acc.getString("mail")) || o.getString("uid").equals(uid)) continue;
            list.put(new JSONObject().put("id", o.get("uid")).put("identifier", o.get("uid"))
                    .put("manufacturer", o.optString("manufacturer")).put("model", o.optString("model"))
                    .put("name", o.optString("name")).put("lastupdate", o.optString("lastupdate")));
        }
        if (list.length() >= acc.optInt("max_devices", 2)) {
            r.put("error_max_devices", true).put("devices", list);
            return null;
        }
        if (uid.isEmpty()) uid = UUID.randomUUID().toString().replace("-", "");
        JSONArray kdnrs = new JSONArray();
        for (JSONObject k : each(acc.optJSONArray("kdnr"))) kdnrs.put(k.getString("kdnr"));
        JSONObject d = new JSONObject().put("uid", uid).put("mail", acc.getString("mail")).put("kdnrs", kdnrs)
                .put("publickey", dev.optString("publickey").replaceAll("\\s", "")).put("token", dev.optString("token"))
                .put("manufacturer", dev.optString("manufacturer")).put("model", dev.optString("model"))
                .put("name", dev.optString("name")).put("lastupdate", now("dd.MM.yyyy HH:mm:ss"));
        devices.put(uid, d);
        r.put("success", true);
        return d;
    }

    private void act(String action, JSONObject a, JSONObject d, JSONObject acc, boolean viaHttp, JSONObject res) throws Exception {
        String mail = acc.getString("mail");
        JSONObject right = right(acc, a.optString("kdnr"));
        switch (action) {
            case "unregister": {
                JSONArray keep = new JSONArray();
                for (int i = 0; i < d.getJSONArray("kdnrs").length(); i++)
                    if (!d.getJSONArray("kdnrs").getString(i).equals(a.optString("kdnr"))) keep.put(d.getJSONArray("kdnrs").getString(i));
                d.put("kdnrs", keep);
                break;
            }
            case "set_status":
                if (right != null && right.optBoolean("set_status")) right.put("status", a.optInt("status"));
                break;
            case "set_fms":
                if (right == null || !right.optBoolean("set_fms")) break;
                for (JSONObject g : each(kdnr(a.optString("kdnr")).optJSONArray("fms_gruppen")))
                    for (JSONObject f : each(g.optJSONArray("fms")))
                        if (f.optString("id").equals(a.optString("fmsid")))
                            f.put("status", a.optString("fmsstatus")).put("angefordert", false).put("datum", now("yyyy-MM-dd HH:mm:ss"));
                break;
            case "triggeralarm": {
                boolean ok = right != null && right.optBoolean("trigger_alarm");
                if (ok) triggerAlarm(a, acc);
                JSONObject r = new JSONObject().put("success", ok);
                res.put("triggeralarm", viaHttp ? new JSONArray().put(r) : r);
                break;
            }
            case "rueckmeldung": {
                String uid = a.has("eventuid") ? a.optString("eventuid") : a.optString("eventid");
                for (JSONObject al : each(data.optJSONArray("alarms"))) {
                    if (!al.optString("uid").equals(uid) && !al.optString("id").equals(uid)) continue;
                    for (JSONObject o : each(kdnr(al.optString("kdnr")).optJSONArray("feedbacks")))
                        if (o.optString("id").equals(a.optString("id")) || (!a.has("id") && o.optString("text").equals(a.optString("text"))))
                            for (JSONObject k : each(al.optJSONArray("kontakte")))
                                if (k.optString("mail").equals(mail)) k.put("feedback_id", o.getInt("id"));
                }
                break;
            }
            case "termin_rueckmeldung":
                for (JSONObject t : each(data.optJSONArray("termine")))
                    if (t.optString("id").equals(a.optString("termin_id"))) {
                        if (!t.has("answers")) t.put("answers", new JSONObject());
                        t.getJSONObject("answers").put(mail, a.optInt("feedback_id"));
                    }
                break;
            case "termin_insert":
            case "termin_update":
            case "termin_delete": {
                JSONArray termine = data.optJSONArray("termine");
                if (termine == null) data.put("termine", termine = new JSONArray());
                JSONObject t = null;
                int idx = -1;
                for (int i = 0; i < termine.length(); i++)
                    if (termine.getJSONObject(i).optString("id").equals(a.optString("id"))) t = termine.getJSONObject(idx = i);
                String gid = action.equals("termin_delete") ? (t == null ? "" : t.optString("gruppenid")) : a.optString("gruppenid");
                String k = terminKdnr(gid);
                if (k == null || right(acc, k) == null || !right(acc, k).optBoolean("terminpflege")) break;
                if (action.equals("termin_delete")) {
                    termine.remove(idx);
                    break;
                }
                if (action.equals("termin_insert")) termine.put(t = new JSONObject().put("id", String.valueOf(++seq)));
                else if (t == null || !k.equals(terminKdnr(t.optString("gruppenid")))) break;
                for (String f : new String[]{"gruppenid", "titel", "nachricht", "ort", "begindate", "enddate"}) t.put(f, a.optString(f));
                for (String f : new String[]{"freigabe_days", "feedback", "reminder_1h", "reminder_24h", "reminder_48h"}) t.put(f, a.optInt(f));
                pushKdnr(k, new JSONObject().put("type", "TERMIN").put("message", t.optString("titel")).put("sound", ""), null);
                break;
            }
            case "messenger_message": {
                JSONObject p = a.optJSONObject("payload");
                if (p == null) break;
                JSONObject g = null;
                String k = null;
                for (JSONObject kd : each(data.optJSONArray("kdnr")))
                    for (JSONObject mg : each(kd.optJSONArray("messenger_groups")))
                        if (mg.optString("id").equals(p.optString("gruppenid"))) { g = mg; k = kd.optString("kdnr"); }
                if (g == null || right(acc, k) == null || !right(acc, k).optBoolean("get_messenger")) break;
                long ts = System.currentTimeMillis() / 1000;
                for (JSONObject m : each(p.optJSONArray("members"))) {
                    JSONObject to = devices.get(m.optString("deviceid"));
                    if (to == null || !hasKdnr(to, k)) continue;
                    JSONObject msg = new JSONObject().put("uid", String.valueOf(++seq)).put("kdnr", k)
                            .put("gruppenid", g.optString("id")).put("sender", acc.optString("name"))
                            .put("own", to == d).put("unix_datum", ts).put("unix_ttl", ts + 30L * 86400)
                            .put("ciphermessage", new JSONObject().put("cipherparts", m.optJSONArray("cipherparts")).toString());
                    messages.add(new JSONObject().put("to", to.getString("uid")).put("msg", msg));
                    WebSocket s = sockets.get(to.getString("uid"));
                    if (to != d && s != null && s.isOpen()) {
                        s.send(new JSONObject().put("messages", due(to)).toString());
                    } else if (to != d) {
                        push(to, new JSONObject().put("type", "MESSENGER").put("message", g.optString("name")).put("sound", ""));
                    }
                }
                break;
            }
            case "get_file": {
                JSONArray files = new JSONArray();
                for (JSONObject f : each(data.optJSONArray("files"))) {
                    if (!f.optString("uid").equals(a.optString("fileuid")) && !f.optString("id").equals(a.optString("fileid"))) continue;
                    for (JSONObject al : each(data.optJSONArray("alarms")))
                        if (contains(al.optJSONArray("files"), f.optString("uid")) && hasKdnr(d, al.optString("kdnr")))
                            files.put(new JSONObject().put("kdnr", al.optString("kdnr")).put("uid", f.optString("uid"))
                                    .put("eventuid", al.optString("uid")).put("name", f.optString("name"))
                                    .put("ext", f.optString("ext")).put("data", f.optString("data")));
                }
                res.put("files", files);
                break;
            }
            case "set_delivery": {
                String[] t = tids.get(a.optString("tid"));
                if (t != null)
                    for (JSONObject al : each(data.optJSONArray("alarms")))
                        if (al.optString("uid").equals(t[0]))
                            for (JSONObject k : each(al.optJSONArray("kontakte")))
                                if (k.optString("mail").equals(t[1])) k.put("delivery", now("HH:mm:ss"));
                break;
            }
            case "set_token":
                d.put("token", a.optString("token"));
                break;
            case "set_keepalive":
                d.put("keepalive", now("dd.MM.yyyy HH:mm:ss"));
                break;
            case "set_dataonly":
                d.put("data_only", a.optString("data_only"));
                break;
            case "send_errors":
                for (JSONObject e : each(a.optJSONArray("errors"))) d.append("errors", e);
                break;
            case "testpush":
            case "testpush_info":
                push(d, new JSONObject().put("message", action.equals("testpush") ? "Testalarm" : "Testinfo")
                        .put("sound", action.equals("testpush") ? "5ton.wav" : "default"));
                break;
            default:
        }
    }

    private void triggerAlarm(JSONObject a, JSONObject acc) throws Exception {
        String k = a.optString("kdnr");
        String text = a.optString("text") + (a.optString("info").isEmpty() ? "" : " " + a.optString("info"));
        long ts = System.currentTimeMillis() / 1000;
        JSONObject al = new JSONObject().put("uid", UUID.randomUUID().toString()).put("id", String.valueOf(++seq))
                .put("kdnr", k).put("unix_datum", ts).put("gruppe", a.optString("kuerzel")).put("text", text)
                .put("versender", acc.optString("name")).put("lat", a.optString("lat")).put("lng", a.optString("long"))
                .put("files", new JSONArray());
        for (JSONObject o : each(data.optJSONArray("accounts")))
            if (right(o, k) != null)
                al.append("kontakte", new JSONObject().put("kontaktid", o.optInt("kontaktid")).put("name", o.optString("name"))
                        .put("zusatz", o.optString("zusatz")).put("mail", o.optString("mail")));
        data.getJSONArray("alarms").put(al);
        pushKdnr(k, new JSONObject().put("message", text).put("sound", "5ton.wav").put("eventid", al.get("id"))
                .put("eventuid", al.get("uid")).put("kdnr", k).put("lat", a.optString("lat")).put("long", a.optString("long")), al.getString("uid"));
    }

    // ---- the answer computed from state ----

    private void sync(JSONObject d, JSONObject acc, JSONObject env, boolean viaHttp, JSONObject res) throws Exception {
        JSONArray kdnrs = new JSONArray();
        res.put("kdnr", kdnrs);
        if (d == null || acc == null) return;
        Map<String, String> marks = new HashMap<>();
        for (JSONObject u : each(env.optJSONArray("lastupdates")))
            marks.put(u.optString("kdnr") + "|" + u.optString("type"), u.optString("lastupdate"));
        Set<String> known = new HashSet<>();
        for (JSONObject e : each(env.optJSONArray("lastevents"))) known.add(e.optString("uid") + "|" + e.optString("lastupdate"));
        JSONArray alarms = new JSONArray();
        JSONArray secs = new JSONArray();
        for (JSONObject kd : each(data.optJSONArray("kdnr"))) {
            String k = kd.optString("kdnr");
            JSONObject r = right(acc, k);
            if (r == null || !hasKdnr(d, k)) continue;
            JSONObject o = new JSONObject();
            for (String f : new String[]{"kdnr", "text", "sorting", "limit_alarms_count", "limit_alarms_days", "layout"}) o.putOpt(f, kd.opt(f));
            for (Iterator<String> it = r.keys(); it.hasNext(); ) {
                String f = it.next();
                if (!f.equals("kdnr") && !f.equals("status") && !f.equals("terminpflege")) o.put(f, r.get(f));
            }
            o.put("current_status", r.optInt("status"));
            if (viaHttp) {
                JSONObject count = new JSONObject();
                for (int s = 0; s <= 9; s++) count.put("status_" + s, members(k, null, s).length());
                o.put("status", new JSONArray().put(new JSONObject().put("count", count)));
                o.put("feedbacks", kd.optJSONArray("feedbacks"));
                if (r.optBoolean("get_fms")) o.put("fms_gruppen", kd.optJSONArray("fms_gruppen"));
            }
            o.put("lastupdate", mark(o));
            kdnrs.put(o);
            alarms(kd, r, acc, known, alarms);

            JSONObject sec = new JSONObject().put("kdnr", k).put("get_status", r.optBoolean("get_status"))
                    .put("get_messenger", r.optBoolean("get_messenger")).put("get_termine", true);
            section(sec, marks, k, "triggeralarms", "TRIGGERALARMS", r.optBoolean("trigger_alarm") ? kd.optJSONArray("triggeralarms") : new JSONArray());
            if (r.optBoolean("get_status")) section(sec, marks, k, "statusdetails", "STATUSDETAILS", statusdetails(kd));
            section(sec, marks, k, "feedbacks", "FEEDBACKS", kd.optJSONArray("feedbacks"));
            section(sec, marks, k, "termine", "TERMINE", termine(kd, acc));
            section(sec, marks, k, "terminpflege", "TERMINPFLEGE", r.optBoolean("terminpflege") ? kd.optJSONArray("termin_gruppen") : new JSONArray());
            if (r.optBoolean("get_fms")) {
                JSONArray fg = new JSONArray();
                for (JSONObject g : each(kd.optJSONArray("fms_gruppen"))) fg.put(new JSONObject(g.toString()).put("lastupdate", mark(g)));
                sec.put("fms_gruppen", fg);
            }
            if (r.optBoolean("get_messenger")) {
                JSONArray mg = new JSONArray();
                for (JSONObject g : each(kd.optJSONArray("messenger_groups"))) {
                    JSONArray mem = new JSONArray();
                    for (JSONObject o2 : devices.values())
                        if (contains(g.optJSONArray("members"), o2.optString("mail")) && hasKdnr(o2, k))
                            mem.put(new JSONObject().put("name", account(o2.getString("mail")).optString("name"))
                                    .put("deviceid", o2.get("uid")).put("publickey", o2.optString("publickey")));
                    JSONObject out = new JSONObject().put("id", g.optString("id")).put("name", g.optString("name")).put("members", mem);
                    mg.put(out.put("lastupdate", mark(out)));
                }
                sec.put("messenger_groups", mg);
            }
            secs.put(sec);
        }
        res.put("alarm", alarms);
        res.put("devices", secs);
        JSONArray due = due(d);
        if (due.length() > 0) res.put("messages", due);
    }

    private void alarms(JSONObject kd, JSONObject r, JSONObject acc, Set<String> known, JSONArray out) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        long since = kd.optInt("limit_alarms_days") > 0 ? System.currentTimeMillis() / 1000 - kd.optInt("limit_alarms_days") * 86400L : 0;
        for (JSONObject al : each(data.optJSONArray("alarms")))
            if (al.optString("kdnr").equals(kd.optString("kdnr")) && al.optLong("unix_datum") >= since) list.add(al);
        list.sort((x, y) -> Long.compare(y.optLong("unix_datum"), x.optLong("unix_datum")));
        int limit = kd.optInt("limit_alarms_count", 0) > 0 ? kd.optInt("limit_alarms_count") : list.size();
        JSONArray options = kd.optJSONArray("feedbacks");
        for (JSONObject al : list.subList(0, Math.min(limit, list.size()))) {
            JSONObject e = new JSONObject();
            for (String f : new String[]{"uid", "id", "kdnr", "unix_datum", "text", "gruppe", "versender", "lat", "lng", "land",
                    "plz", "ort", "strasse", "hsnr", "zusatz", "stichwort", "schlagwort"}) e.putOpt(f, al.opt(f));
            e.put("datum", new SimpleDateFormat("dd.MM.yyyy HH:mm").format(al.optLong("unix_datum") * 1000));
            int yes = 0, no = 0, unknown = 0;
            boolean contact = false;
            JSONArray kontakte = new JSONArray();
            Map<Integer, JSONArray> byOption = new HashMap<>();
            for (JSONObject k : each(al.optJSONArray("kontakte"))) {
                contact |= k.optString("mail").equals(acc.optString("mail"));
                JSONObject ko = new JSONObject().put("name", k.optString("name")).put("kontaktid", k.optInt("kontaktid"))
                        .put("zusatz", k.optString("zusatz")).put("delivery", k.optString("delivery"));
                JSONObject opt = null;
                for (JSONObject o : each(options)) if (k.has("feedback_id") && o.optInt("id") == k.optInt("feedback_id")) opt = o;
                if (opt == null) {
                    unknown++;
                    ko.put("feedback", "").put("feedback_group_unknown", true);
                } else {
                    if (opt.optBoolean("yes_group")) yes++; else no++;
                    ko.put("feedback", opt.optString("text")).put(opt.optBoolean("yes_group") ? "feedback_group_yes" : "feedback_group_no", true)
                            .put("feedback_group_id", opt.optInt("id"));
                    if (!byOption.containsKey(opt.optInt("id"))) byOption.put(opt.optInt("id"), new JSONArray());
                    byOption.get(opt.optInt("id")).put(k.optInt("kontaktid"));
                }
                kontakte.put(ko);
            }
            boolean fb = r.optBoolean("get_feedback");
            e.put("send_feedback", fb && contact).put("feedback", fb).put("status_ja", yes).put("status_nein", no)
                    .put("status_unbekannt", unknown).put("ignore_unbekannt", false).put("kontakte", kontakte);
            JSONArray fdata = new JSONArray();
            for (JSONObject o : each(options)) {
                JSONArray ids = byOption.containsKey(o.optInt("id")) ? byOption.get(o.optInt("id")) : new JSONArray();
                fdata.put(new JSONObject().put("id", o.optInt("id")).put("text", o.optString("text"))
                        .put("color", o.optString("color")).put("count", ids.length()).put("kontaktids", ids));
            }
            e.put("feedbacks", new JSONArray().put(new JSONObject().put("text", "Rückmeldungen").put("data", fdata)));
            JSONArray files = new JSONArray();
            for (JSONObject f : each(data.optJSONArray("files")))
                if (contains(al.optJSONArray("files"), f.optString("uid")))
                    files.put(new JSONObject().put("id", f.optString("id")).put("uid", f.optString("uid"))
                            .put("name", f.optString("name")).put("ext", f.optString("ext")));
            e.put("files", files);
            e.put("lastupdate", mark(e));
            if (!known.contains(e.getString("uid") + "|" + e.getString("lastupdate"))) out.put(e);
        }
    }

    private JSONArray statusdetails(JSONObject kd) throws Exception {
        JSONArray res = new JSONArray();
        JSONObject layout = kd.optJSONObject("layout");
        for (JSONObject g : each(kd.optJSONArray("statusgroups"))) {
            JSONArray gd = new JSONArray();
            for (int s = 0; s <= 9; s++) {
                if (layout != null && !layout.optBoolean("show_status_" + s)) continue;
                JSONArray names = members(kd.optString("kdnr"), g.optJSONArray("members"), s);
                gd.put(new JSONObject().put("status", String.valueOf(s)).put("count", names.length()).put("data", names)
                        .put("color", layout == null ? "#808080" : layout.optString("color_status_" + s, "#808080")));
            }
            res.put(new JSONObject().put("id", g.optString("id")).put("text", g.optString("text")).put("data", gd));
        }
        return res;
    }

    /** {name, zusatz} of the accounts of this kdnr (those listed in only, when given) whose status is s. */
    private JSONArray members(String k, JSONArray only, int s) throws Exception {
        JSONArray names = new JSONArray();
        for (JSONObject o : each(data.optJSONArray("accounts"))) {
            JSONObject r = right(o, k);
            if (r != null && r.optInt("status") == s && (only == null || contains(only, o.optString("mail"))))
                names.put(new JSONObject().put("name", o.optString("name")).put("zusatz", o.optString("zusatz")));
        }
        return names;
    }

    private JSONArray termine(JSONObject kd, JSONObject acc) throws Exception {
        JSONArray res = new JSONArray();
        JSONArray config = data.optJSONArray("termin_feedbacks");
        for (JSONObject t : each(data.optJSONArray("termine"))) {
            if (!kd.optString("kdnr").equals(terminKdnr(t.optString("gruppenid")))) continue;
            JSONObject o = new JSONObject(t.toString());
            o.remove("answers");
            for (JSONObject g : each(kd.optJSONArray("termin_gruppen")))
                if (g.optString("id").equals(t.optString("gruppenid"))) o.put("gruppen_bezeichnung", g.optString("name"));
            long begin = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(t.optString("begindate")).getTime();
            int days = t.optInt("freigabe_days");
            o.put("freigabe", days == 500 || System.currentTimeMillis() >= begin - days * 86400000L ? 1 : 0);
            JSONObject answers = t.optJSONObject("answers");
            o.put("feedback_own", answers == null ? 0 : answers.optInt(acc.optString("mail")));
            o.put("feedback_config", new JSONObject().put("feedbacks", config));
            JSONArray results = new JSONArray();
            for (JSONObject c : each(config)) {
                JSONArray names = new JSONArray();
                if (answers != null)
                    for (Iterator<String> it = answers.keys(); it.hasNext(); ) {
                        String m = it.next();
                        if (answers.optInt(m) == c.optInt("id")) names.put(account(m) == null ? m : account(m).optString("name"));
                    }
                results.put(new JSONObject().put("id", c.optInt("id")).put("anzahl", names.length()).put("members", names));
            }
            res.put(o.put("feedback_results", results));
        }
        return res;
    }

    /** Puts a *_lastupdate section only when its marker differs from the one the client sent. */
    private void section(JSONObject sec, Map<String, String> marks, String k, String key, String type, JSONArray value) throws Exception {
        if (value == null) value = new JSONArray();
        String m = mark(value);
        if (m.equals(marks.get(k + "|" + type))) return;
        sec.put(key, value).put(key + "_lastupdate", m);
    }

    private JSONArray due(JSONObject d) throws Exception {
        JSONArray res = new JSONArray();
        for (Iterator<JSONObject> it = messages.iterator(); it.hasNext(); ) {
            JSONObject m = it.next();
            if (!m.getString("to").equals(d.getString("uid"))) continue;
            res.put(m.getJSONObject("msg"));
            it.remove();
        }
        return res;
    }

    // ---- pushes ----

    private void pushKdnr(String k, JSONObject payload, String alarmUid) throws Exception {
        for (JSONObject o : devices.values()) {
            if (!hasKdnr(o, k)) continue;
            String tid = push(o, new JSONObject(payload.toString()));
            if (alarmUid != null) tids.put(tid, new String[]{alarmUid, o.optString("mail")});
        }
    }

    private String push(JSONObject d, JSONObject payload) throws Exception {
        String tid = String.valueOf(++seq);
        if (!d.optString("token").isEmpty())
            pushes.add(new JSONObject().put("token", d.optString("token")).put("data", payload.put("tid", tid)));
        return tid;
    }

    // ---- lookups ----

    private JSONObject account(String mail) throws Exception {
        for (JSONObject o : each(data.optJSONArray("accounts"))) if (o.optString("mail").equalsIgnoreCase(mail)) return o;
        return null;
    }

    private JSONObject kdnr(String k) throws Exception {
        for (JSONObject o : each(data.optJSONArray("kdnr"))) if (o.optString("kdnr").equals(k)) return o;
        return new JSONObject();
    }

    /** The account's entry (rights, status) for customer number k, or null. */
    private static JSONObject right(JSONObject acc, String k) throws Exception {
        for (JSONObject o : each(acc.optJSONArray("kdnr"))) if (o.optString("kdnr").equals(k)) return o;
        return null;
    }

    private String terminKdnr(String gruppenid) throws Exception {
        for (JSONObject kd : each(data.optJSONArray("kdnr")))
            for (JSONObject g : each(kd.optJSONArray("termin_gruppen"))) if (g.optString("id").equals(gruppenid)) return kd.optString("kdnr");
        return null;
    }

    private static boolean hasKdnr(JSONObject d, String k) {
        return contains(d.optJSONArray("kdnrs"), k);
    }

    private static boolean contains(JSONArray a, String s) {
        for (int i = 0; a != null && i < a.length(); i++) if (a.optString(i).equals(s)) return true;
        return false;
    }

    private static List<JSONObject> each(JSONArray a) throws Exception {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) l.add(a.getJSONObject(i));
        return l;
    }

    private static String mark(Object json) {
        return Integer.toHexString(json.toString().hashCode());
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(System.currentTimeMillis());
    }
}
