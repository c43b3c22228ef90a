/*
 * BackendStub: the small working replacement of the app's backend for tests and local runs (not the
 * real server). It answers the app's calls under /xszzapp/ and serves images under /szeduzz/img/ on
 * the JDK's HTTP server, with its state in memory and its seed data in /seed.json. The app reaches
 * it through a proxy setting (http.proxyHost / http.proxyPort).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.math.BigInteger;
import java.net.*;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;

public final class BackendStub {
    private static final String API = "/xszzapp/", IMG = "/szeduzz/img/";
    private static final String STUDENT = "1", SCHOOL_ADMIN = "2", AREA_ADMIN = "767572";
    private static final Pattern NEWS_PNG = Pattern.compile("news/(\\d{1,6})\\.png");
    private static final String[] FUND_FORM = {"PROJECT_TYPE", "PROJECT_TYPE_NAME", "ID_CARD", "AREA", "SCHOOL_NAME",
            "GRADE", "CLASS", "INCOME", "POPULATION", "REMARK", "APPLIER"};
    private static final String[] FUND_ROW = {"ID", "PROJECT_TYPE_NAME", "APPLIER", "CREATE_DATETIME", "STATE", "COLOR"};
    private static final String[] FUND_DETAIL = {"PROJECT_TYPE_NAME", "ID_CARD", "APPLIER", "AREA", "SCHOOL_NAME", "CLASS",
            "GRADE", "INCOME", "POPULATION", "REMARK", "CREATE_DATETIME", "APPROVE_DATE", "STATE", "OPINION"};
    private static final String[] FLAGS = {"civil", "cdpf", "history"};
    private static final String[] PERSON = {"APPLIER", "CARD_ID", "PHONE_NUM", "ADDRESS", "EMAIL"};
    private static final String[] PROJECT_FORM = {"applicant", "idcard", "phone", "email", "address", "area",
            "donateSchool", "donateContent"};
    private static final String[] DONATION_FORM = {"applicant", "idcard", "phone", "email", "address", "cash", "remark", "proid"};

    /** A refused call, answered as {"success":false,"error":message}. */
    private static final class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Refusal(String message) { super(message); }
    }

    /** A logged-in session: its user and its uploads not yet used by an application. */
    private static final class Session {
        final String user;
        final List<JSONObject> pending = new ArrayList<>();

        Session(String user) { this.user = user; }
    }

    private final HttpServer server;
    private final ExecutorService pool;
    private final SecureRandom random = new SecureRandom();
    private final JSONObject seed;
    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final List<JSONObject> funds = new ArrayList<>();      // oldest first
    private final List<JSONObject> projects = new ArrayList<>();   // newest first
    private final List<JSONObject> donations = new ArrayList<>();  // oldest first
    private final Map<String, byte[]> uploads = new HashMap<>();
    private int nextFund = 1, nextProject = 1, nextDonation = 1, nextUpload = 1;

    private BackendStub(int port) throws IOException, JSONException {
        InputStream in = BackendStub.class.getResourceAsStream("/seed.json");
        if (in == null) throw new IOException("/seed.json is not on the class path");
        try {
            seed = new JSONObject(new String(Req.readAll(in), Req.UTF8));
        } finally {
            in.close();
        }
        for (JSONObject u : list(seed.getJSONArray("users"))) users.put(u.getString("username"), u);
        for (JSONObject p : list(seed.getJSONArray("projects"))) {
            projects.add(p);
            nextProject = Math.max(nextProject, Integer.parseInt(p.getString("id")) + 1);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext(API, ex -> serve(ex, true));
        server.createContext(IMG, ex -> serve(ex, false));
        server.start();
    }

    /** Starts the stub on the loopback address; port 0 picks a free port. */
    public static BackendStub start(int port) {
        try {
            return new BackendStub(port);
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("BackendStub could not start: " + e, e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** Runs the stub on the given port (default 8080) until the process is killed. */
    public static void main(String[] args) {
        BackendStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("BackendStub listening on port " + stub.port());
    }

    // ---- HTTP

    private synchronized void serve(HttpExchange ex, boolean api) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (!api) {
                image(ex, path.substring(IMG.length()));
                return;
            }
            Req q = Req.read(ex);
            String action = path.substring(API.length());
            if (action.equals("news/getNewsById.action")) {
                newsPage(ex, q.p("id").trim());
                return;
            }
            JSONObject reply;
            try {
                reply = call(action, q, ex);
            } catch (Refusal r) {
                reply = fail(r.getMessage());
            }
            if (reply == null) send(ex, 404, "text/plain; charset=UTF-8", "404 未找到");
            else send(ex, 200, "application/json; charset=UTF-8", reply.toString());
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=UTF-8", "500 " + e);
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(Req.UTF8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }

    /** One API call; null when the action is unknown. */
    private JSONObject call(String action, Req q, HttpExchange ex) throws JSONException {
        Session s = null;
        for (String id : q.sessionIds) if (sessions.containsKey(id)) s = sessions.get(id);
        JSONObject me = s == null ? null : users.get(s.user);
        switch (action) {
            case "login/doLogin.action": return login(q, ex);
            case "registerapp/register.action": return register(q);
            case "jsp/tuichu.jsp":
                sessions.values().remove(s);
                return ok();
            case "dataDict/getDataDict.action": return ok().put("root", dict(q.p("coltype")));
            case "ps/getAreaID.action": return ok().put("data", select(seed.getJSONArray("areas"), "PID", q.p("pid"), false));
            case "fund/geStudentInfos.action": return withFlags(ok(), flags(q.p("idcard")));
            case "school/searchSchoolByStr.action":
                return ok().put("data", select(seed.getJSONArray("schools"), "NAME", q.p("str").trim(), true));
            case "news/getNewsList.action": return newsList(q);
            case "donator/queryProjectByIDorName.action": return projects(q);
            case "fund/getStudentInfoByIDCard.action": {
                JSONObject student = need(me).optJSONObject("student");
                if (student == null) throw new Refusal("未找到学生信息");
                return ok().put("data", new JSONArray().put(student));
            }
            case "upload/uploadFileIncomeAttach.action":
            case "upload/uploadFileSpecialAttach.action":
                need(me);
                return upload(q, s, action.contains("Income") ? "1" : "2"); // income "1", special "2"
            case "upload/deleteFileUrl.action":
                need(me);
                for (JSONObject a : s.pending) uploads.remove(a.getString("ATTACHPATH"));
                s.pending.clear();
                return ok();
            case "fund/fundApply.action": return fundApply(q, need(me), s);
            case "fund/getFundList.action": return fundList(q, need(me));
            case "fund/updatefund.action": return updateFunds(q, need(me));
            case "fund/getFundByID.action": {
                JSONObject f = visibleFund(need(me), q.p("id"));
                if (f == null) throw new Refusal("未找到该申请");
                return withFlags(ok().put("data", new JSONArray().put(pick(f, FUND_DETAIL))), f);
            }
            case "fund/getFundAttachByID.action": {
                // ApproveActivity reads "data" without looking at "success", so it is always there.
                JSONObject f = me == null ? null : visibleFund(me, q.p("id"));
                JSONObject reply = f != null ? ok() : fail(me == null ? "未登录" : "未找到该申请");
                return reply.put("data", f == null ? new JSONArray() : f.getJSONArray("ATTACH"));
            }
            case "donator/flowSubmitApp.action": return flowSubmit(q, need(me));
            case "raise/getRaiseHisByID.action": return raiseHistory(q, need(me));
            case "donator/getDonateHisByID.action": return donateHistory(q, need(me));
            case "ps/getPersonInfoList.action":
                return ok().put("data", new JSONArray().put(pick(need(me).getJSONObject("person"), PERSON)));
            case "ps/editPersonInfo.action": {
                JSONObject person = need(me).getJSONObject("person");
                for (String k : PERSON) if (q.params.containsKey("personInfo." + k)) person.put(k, q.p("personInfo." + k));
                return ok().put("data", "保存成功");
            }
            default: return null;
        }
    }

    /** The session's user; a call that needs one is refused with 未登录 without it. */
    private static JSONObject need(JSONObject me) {
        if (me == null) throw new Refusal("未登录");
        return me;
    }

    // ---- users and lookups

    private JSONObject login(Req q, HttpExchange ex) throws JSONException {
        JSONObject u = users.get(q.p("username"));
        if (u == null || !u.getString("pwd").equals(q.p("pwd"))) throw new Refusal("用户名或密码错误");
        String id = new BigInteger(128, random).toString(16).toUpperCase();
        sessions.put(id, new Session(u.getString("username")));
        ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + id + "; Path=/");
        return ok().put("role", u.getJSONArray("role")).put("schname", u.optString("schname"))
                .put("schid", u.optString("schid")).put("orgid", u.optString("orgid")).put("orgname", u.optString("orgname"));
    }

    private JSONObject register(Req q) throws JSONException {
        String phone = q.p("phonenum").trim(), pwd = q.p("pwd");
        if (phone.isEmpty() || pwd.isEmpty()) throw new Refusal("请填写手机号和密码");
        if (users.containsKey(phone)) throw new Refusal("该手机号已注册");
        JSONObject person = new JSONObject();
        for (String k : PERSON) person.put(k, "");
        users.put(phone, new JSONObject().put("username", phone).put("pwd", pwd).put("role", new JSONArray().put(STUDENT))
                .put("schname", "").put("schid", "").put("orgid", "").put("orgname", "")
                .put("person", person.put("PHONE_NUM", phone)));
        return ok().put("data", "注册成功");
    }

    /** The role that decides what a user reviews: area admin over school admin over student. */
    private static String role(JSONObject user) {
        JSONArray roles = user.optJSONArray("role");
        String best = STUDENT;
        for (int i = 0; roles != null && i < roles.length(); i++) {
            String r = roles.optString(i);
            if (AREA_ADMIN.equals(r) || SCHOOL_ADMIN.equals(r) && STUDENT.equals(best)) best = r;
        }
        return best;
    }

    private JSONArray dict(String coltype) {
        JSONArray a = seed.optJSONObject("dicts").optJSONArray(coltype);
        return a == null ? new JSONArray() : a;
    }

    /** {ID, NAME} of the seed rows whose key equals (or, with contains, holds) the value. */
    private static JSONArray select(JSONArray rows, String key, String value, boolean contains) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject r : list(rows)) {
            String v = r.optString(key);
            if (contains ? v.contains(value) : v.equals(value)) out.put(pick(r, "ID", "NAME"));
        }
        return out;
    }

    /** civil / cdpf / history of an id card; "0" for cards not on record. */
    private JSONObject flags(String idcard) throws JSONException {
        JSONObject known = seed.getJSONObject("studentInfos").optJSONObject(idcard.trim());
        JSONObject out = new JSONObject();
        for (String k : FLAGS) out.put(k, known == null ? "0" : known.optString(k, "0"));
        return out;
    }

    private static JSONObject withFlags(JSONObject reply, JSONObject from) throws JSONException {
        for (String k : FLAGS) reply.put(k, from.optString(k, "0"));
        return reply;
    }

    // ---- aid applications

    private JSONObject upload(Req q, Session s, String type) throws JSONException {
        if (q.files.isEmpty()) throw new Refusal("没有收到文件");
        JSONArray paths = new JSONArray();
        for (Req.Part f : q.files) {
            String name = f.filename.replaceAll("^.*[/\\\\]", "").replaceAll("[^A-Za-z0-9._-]", "_");
            String path = "fund/artwork/" + (nextUpload++) + "_" + name;
            uploads.put(path, f.bytes);
            s.pending.add(new JSONObject().put("ATTACHTYPE", type).put("ATTACHPATH", path));
            paths.put(path);
        }
        return ok().put("data", paths);
    }

    private JSONObject fundApply(Req q, JSONObject me, Session s) throws JSONException {
        JSONObject f = new JSONObject();
        for (String k : FUND_FORM) f.put(k, q.p("fund." + k).trim());
        boolean green = "1".equals(q.p("green"));
        // Empty fields (all of them on the green channel) come from the applicant's own records.
        JSONObject st = me.optJSONObject("student"), person = me.getJSONObject("person");
        fill(f, "APPLIER", st != null ? st.optString("NAME") : person.optString("APPLIER"));
        fill(f, "ID_CARD", st != null ? st.optString("ID_CARD") : person.optString("CARD_ID"));
        fill(f, "SCHOOL_NAME", st != null ? st.optString("SCHOOL_NAME") : me.optString("schname"));
        fill(f, "AREA", st != null ? st.optString("ORG_NAME") : me.optString("orgname"));
        if (st != null) fill(f, "GRADE", st.optString("GRADE_NAME"));
        if (st != null) fill(f, "CLASS", st.optString("CLASS_NAME"));
        if (green) fill(f, "PROJECT_TYPE_NAME", "绿色通道");
        JSONObject flags = flags(f.getString("ID_CARD"));
        JSONArray attach = new JSONArray();
        boolean special = false;
        for (JSONObject a : s.pending) {
            attach.put(a);
            special |= "2".equals(a.getString("ATTACHTYPE"));
        }
        s.pending.clear();
        String color = green ? "3" : "1".equals(flags.getString("civil")) ? "0"
                : "1".equals(flags.getString("cdpf")) || special ? "2" : "1";
        String id = String.valueOf(nextFund++);
        funds.add(withFlags(f, flags).put("ID", id).put("STATE", "2").put("CREATE_DATETIME", now()).put("APPROVE_DATE", "")
                .put("OPINION", "").put("GREEN", green ? "1" : "0").put("COLOR", color).put("OWNER", s.user).put("ATTACH", attach));
        return ok().put("data", id);
    }

    private static void fill(JSONObject o, String key, String value) throws JSONException {
        if (o.optString(key).isEmpty()) o.put(key, value);
    }

    private static boolean same(JSONObject f, String key, JSONObject me, String myKey) {
        return !me.optString(myKey).isEmpty() && me.optString(myKey).equals(f.optString(key));
    }

    /** Whether the application waits for this reviewer: their school at state 2, or their area at 3. */
    private static boolean waitsFor(JSONObject me, JSONObject f) {
        String role = role(me), state = f.optString("STATE");
        return SCHOOL_ADMIN.equals(role) ? "2".equals(state) && same(f, "SCHOOL_NAME", me, "schname")
                : AREA_ADMIN.equals(role) && "3".equals(state) && same(f, "AREA", me, "orgname");
    }

    /** The application if this user may see it: their own, or one of their school or area. */
    private JSONObject visibleFund(JSONObject me, String id) {
        String role = role(me);
        for (JSONObject f : funds) {
            if (f.optString("ID").equals(id.trim()) && (f.optString("OWNER").equals(me.optString("username"))
                    || SCHOOL_ADMIN.equals(role) && same(f, "SCHOOL_NAME", me, "schname")
                    || AREA_ADMIN.equals(role) && same(f, "AREA", me, "orgname"))) return f;
        }
        return null;
    }

    private JSONObject fundList(Req q, JSONObject me) throws JSONException {
        String name = q.p("name").trim();
        boolean student = STUDENT.equals(role(me));
        List<JSONObject> rows = new ArrayList<>();
        for (int i = funds.size() - 1; i >= 0; i--) {
            JSONObject f = funds.get(i);
            boolean listed = student ? f.optString("OWNER").equals(me.optString("username")) : waitsFor(me, f);
            if (listed && f.optString("APPLIER").contains(name)) rows.add(f);
        }
        int size = Math.max(1, q.num("rows", 6));
        return listing("data", rows, (Math.max(1, q.num("page", 1)) - 1) * size, size, FUND_ROW);
    }

    private JSONObject updateFunds(Req q, JSONObject me) throws JSONException {
        String audit = q.p("audit").trim(), opinion = q.p("opinion");
        if (!"0".equals(audit) && !"1".equals(audit)) throw new Refusal("审核参数错误");
        Set<JSONObject> chosen = new LinkedHashSet<>();
        for (String id : q.p("ids").split(",")) {
            if (id.trim().isEmpty()) continue;
            JSONObject f = visibleFund(me, id);
            if (f == null || !waitsFor(me, f)) throw new Refusal("无权审核该申请：" + id.trim());
            chosen.add(f);
        }
        if (chosen.isEmpty()) throw new Refusal("请选择要审核的申请");
        for (JSONObject f : chosen) {
            if (!opinion.isEmpty()) f.put("OPINION", opinion);
            if ("0".equals(audit)) f.put("STATE", "1");
            else if (SCHOOL_ADMIN.equals(role(me))) f.put("STATE", "3");
            else f.put("STATE", "F").put("APPROVE_DATE", now());
        }
        return ok().put("data", chosen.size());
    }

    // ---- news and images

    private JSONObject newsList(Req q) throws JSONException {
        String type = q.p("news_type"), status = q.p("news_status");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject n : list(seed.getJSONArray("news"))) {
            if ((type.isEmpty() || type.equals(n.optString("news_type")))
                    && (status.isEmpty() || status.equals(n.optString("news_status")))) rows.add(n);
        }
        return listing("root", rows, q.num("start", 0), q.num("count", 6), "id", "news_name", "news_firstphoto", "news_publishdate");
    }

    private void newsPage(HttpExchange ex, String id) throws IOException, JSONException {
        for (JSONObject n : list(seed.getJSONArray("news"))) {
            if (!n.optString("id").equals(id)) continue;
            String title = html(n.optString("news_name")), date = n.optString("news_publishdate").replaceAll("\\.0$", "");
            send(ex, 200, "text/html; charset=UTF-8", "<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>" + title
                    + "</title></head>\n<body>\n<h1>" + title + "</h1>\n<p class=\"date\">" + html(date) + "</p>\n<img src=\""
                    + html(n.optString("news_firstphoto")) + "\" alt=\"\">\n<p>" + html(n.optString("text")) + "</p>\n</body></html>\n");
            return;
        }
        send(ex, 404, "text/html; charset=UTF-8", "<html><body>404 未找到该新闻</body></html>");
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Uploaded files (also under their thumb path) and a coloured square for each news/<n>.png. */
    private void image(HttpExchange ex, String path) throws IOException {
        Matcher m = NEWS_PNG.matcher(path);
        byte[] b = m.matches() ? newsPng(Integer.parseInt(m.group(1))) : uploads.get(path);
        if (b == null) b = uploads.get(path.replace("thumb", "artwork"));
        if (b == null) {
            send(ex, 404, "text/plain; charset=UTF-8", "404 未找到图片");
            return;
        }
        send(ex, 200, path.toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg", b);
    }

    private static byte[] newsPng(int n) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((n * 0.13f) % 1f, 0.5f, 0.9f);
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---- donations

    private JSONObject projects(Req q) throws JSONException {
        String id = q.p("id").trim(), name = q.p("info_project_name").trim();
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject p : projects) {
            if (id.isEmpty() ? p.optString("project_name").contains(name) : p.optString("id").equals(id)) rows.add(p);
        }
        if (id.isEmpty()) {
            return listing("root", rows, q.num("start", 0), q.num("count", 6), "id", "project_name", "create_time");
        }
        if (rows.isEmpty()) return fail("未找到该项目").put("root", new JSONArray()).put("total", 0);
        JSONObject p = rows.get(0), full = pick(p, "id", "project_name", "create_time");
        for (String k : PROJECT_FORM) full.put(k, p.optString(k));
        String type = p.optString("donateSchool"), text = "";
        for (JSONObject d : list(dict("DONATE_TYPE"))) if (type.equals(d.optString("KEYVALUE"))) text = d.optString("KEYTEXT");
        return ok().put("root", new JSONArray().put(full.put("donateSchoolText", text))).put("total", 1);
    }

    private JSONObject flowSubmit(Req q, JSONObject me) throws JSONException {
        String applicant = q.p("applicant").trim(), flow = q.p("flowid");
        if (applicant.isEmpty()) throw new Refusal("请填写申请人");
        if ("6".equals(flow)) { // an application for donated help: a new project
            String title = q.p("title").trim(), id = String.valueOf(nextProject++);
            JSONObject p = new JSONObject().put("id", id).put("project_name", title.isEmpty() ? applicant + "的求助申请" : title);
            for (String k : PROJECT_FORM) p.put(k, q.p(k));
            projects.add(0, p.put("create_time", now()).put("owner", me.getString("username")));
            return ok().put("data", id);
        }
        if ("5".equals(flow)) { // a donation
            String remark = q.p("remark").trim();
            JSONObject d = new JSONObject().put("ID", nextDonation++).put("TITTLE", remark.isEmpty() ? applicant + "的捐助" : remark);
            for (String k : DONATION_FORM) d.put(k, q.p(k));
            donations.add(d.put("CREATE_DATETIME", now()).put("owner", me.getString("username")));
            return ok().put("data", d.getInt("ID"));
        }
        throw new Refusal("未知的流程：" + flow);
    }

    private JSONObject raiseHistory(Req q, JSONObject me) throws JSONException {
        String name = q.p("name").trim();
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject p : projects) {
            if (p.optString("owner").equals(me.getString("username")) && p.optString("project_name").contains(name)) {
                rows.add(new JSONObject().put("PROJECT_NAME", p.optString("project_name"))
                        .put("CREATE_DATETIME", p.optString("create_time")).put("PROJECT_ID", p.optString("id")));
            }
        }
        return listing("data", rows, q.num("start", 0), q.num("count", 6), "PROJECT_NAME", "CREATE_DATETIME", "PROJECT_ID");
    }

    private JSONObject donateHistory(Req q, JSONObject me) throws JSONException {
        String id = q.p("id").trim(), name = q.p("name").trim();
        List<JSONObject> rows = new ArrayList<>();
        for (int i = donations.size() - 1; i >= 0; i--) {
            JSONObject d = donations.get(i);
            if (d.optString("owner").equals(me.getString("username"))
                    && (id.isEmpty() ? d.optString("TITTLE").contains(name) : d.optString("ID").equals(id))) rows.add(d);
        }
        if (id.isEmpty()) {
            return listing("data", rows, q.num("start", 0), q.num("count", 6), "ID", "TITTLE", "CREATE_DATETIME");
        }
        if (rows.isEmpty()) throw new Refusal("未找到该捐助记录");
        JSONObject full = pick(rows.get(0), "ID", "TITTLE", "CREATE_DATETIME");
        for (String k : DONATION_FORM) full.put(k, rows.get(0).optString(k));
        return ok().put("data", new JSONArray().put(full));
    }

    // ---- helpers

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("success", true);
    }

    private static JSONObject fail(String error) throws JSONException {
        return new JSONObject().put("success", false).put("error", error);
    }

    /** A copy of the named fields ("" for absent ones); numbers stay numbers. */
    private static JSONObject pick(JSONObject from, String... keys) throws JSONException {
        JSONObject out = new JSONObject();
        for (String k : keys) out.put(k, from.has(k) ? from.get(k) : "");
        return out;
    }

    /** {success, key: picked copies of rows[start, start + count), total}. */
    private static JSONObject listing(String key, List<JSONObject> rows, int start, int count, String... keys) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = Math.max(0, start); i < rows.size() && i < Math.max(0, start) + count; i++) out.put(pick(rows.get(i), keys));
        return ok().put(key, out).put("total", rows.size());
    }

    private static List<JSONObject> list(JSONArray a) {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) out.add(a.optJSONObject(i));
        return out;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + ".0";
    }
}
