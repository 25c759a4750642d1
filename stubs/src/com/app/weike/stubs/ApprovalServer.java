/*
 * Stands in for the app's approval server, which cannot be had: a small working
 * replacement. It loads users, approval requests and notices from a JSON data file,
 * keeps them in memory, and answers the app's calls (sign-in, approval lists, the four
 * detail screens, next-approver list, approve/refuse, notice) from that state, so a
 * decision changes what later calls return. Any other GET is answered with the file of
 * that path under the data file's folder (avatars, attachments, notice pictures).
 *
 * The app posts to fixed hosts; point it here through the JVM's http.proxyHost /
 * http.proxyPort, so calls are answered by path whatever the host. Bodies are
 * url-encoded or multipart, decoded as GBK unless a charset is given; replies are
 * JSON encoded in GBK, as the app (xUtils with setCharset("gbk")) reads them.
 */
package com.app.weike.stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ApprovalServer {
    private static final Charset GBK = Charset.forName("GBK");
    private static final String PENDING = "审批中", APPROVED = "审批通过", REFUSED = "审批未通过";

    private final Path dataFile;
    private final Path baseDir;
    private final JSONArray users, requests, notices;
    private final Map<String, Integer> tokens = new HashMap<>();
    private HttpServer server;

    public ApprovalServer(Path dataFile) throws IOException {
        this.dataFile = dataFile.toAbsolutePath().normalize();
        this.baseDir = this.dataFile.getParent();
        String text = new String(Files.readAllBytes(this.dataFile), StandardCharsets.UTF_8);
        JSONObject root = JSON.parseObject(text, Feature.OrderedField);
        users = array(root, "users");
        requests = array(root, "requests");
        notices = array(root, "notices");
    }

    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    /** A copy of the in-memory record of a request, or null when there is none. */
    public synchronized JSONObject request(String id) {
        JSONObject r = findRequest(id);
        return r == null ? null : JSON.parseObject(r.toJSONString(), Feature.OrderedField);
    }

    public static void main(String[] args) throws IOException {
        Path data = Paths.get(args.length > 0 ? args[0] : "stubs/data.json");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        System.out.println(new ApprovalServer(data).start(port));
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getPath() == null ? "" : uri.getPath();
            String method = ex.getRequestMethod();
            if (path.startsWith("/app/") && path.endsWith(".do")) {
                Map<String, String> p = params(ex);
                JSONObject reply;
                synchronized (this) {
                    reply = dispatch(path.substring(5, path.length() - 3), p);
                }
                int status = reply == null ? 404 : 200;
                if (reply == null) reply = fail(404, "no such action: " + path);
                send(ex, status, "application/json;charset=GBK", JSON.toJSONString(reply).getBytes(GBK));
            } else if ("GET".equals(method)) {
                serveFile(ex, path);
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            byte[] b = JSON.toJSONString(fail(500, String.valueOf(e))).getBytes(GBK);
            send(ex, 500, "application/json;charset=GBK", b);
        } finally {
            ex.close();
        }
    }

    private void serveFile(HttpExchange ex, String path) throws IOException {
        String rel = path.replace('\\', '/');
        while (rel.startsWith("/")) rel = rel.substring(1);
        boolean bad = rel.isEmpty();
        for (String seg : rel.split("/")) if (seg.equals("..")) bad = true;
        Path f = baseDir.resolve(rel).normalize();
        if (bad || !f.startsWith(baseDir) || f.equals(dataFile) || !Files.isRegularFile(f)) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, "application/octet-stream", Files.readAllBytes(f));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Query-string and body parameters (url-encoded or multipart/form-data). */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        Charset cs = charset(type, GBK);
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) urlDecode(query.getBytes(StandardCharsets.ISO_8859_1), cs, p);
        byte[] body = readAll(ex.getRequestBody());
        if (type.toLowerCase().startsWith("multipart/")) {
            String boundary = attribute(type, "boundary");
            if (boundary != null) multipart(body, boundary, cs, p);
        } else if (body.length > 0) {
            urlDecode(body, cs, p);
        }
        return p;
    }

    private static void urlDecode(byte[] s, Charset cs, Map<String, String> p) {
        int start = 0;
        for (int i = 0; i <= s.length; i++) {
            if (i == s.length || s[i] == '&') {
                if (i > start) {
                    int eq = start;
                    while (eq < i && s[eq] != '=') eq++;
                    String name = unescape(s, start, eq, cs);
                    String value = eq < i ? unescape(s, eq + 1, i, cs) : "";
                    p.put(name, value);
                }
                start = i + 1;
            }
        }
    }

    private static String unescape(byte[] s, int from, int to, Charset cs) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = from; i < to; i++) {
            if (s[i] == '+') {
                out.write(' ');
            } else if (s[i] == '%' && i + 2 < to
                    && Character.digit(s[i + 1], 16) >= 0 && Character.digit(s[i + 2], 16) >= 0) {
                out.write(Character.digit(s[i + 1], 16) * 16 + Character.digit(s[i + 2], 16));
                i += 2;
            } else {
                out.write(s[i]);
            }
        }
        return new String(out.toByteArray(), cs);
    }

    private static void multipart(byte[] body, String boundary, Charset cs, Map<String, String> p) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            if (start < body.length && body[start] == '\r') start++;
            if (start < body.length && body[start] == '\n') start++;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int end = next;
            if (end > start && body[end - 1] == '\n') end--;
            if (end > start && body[end - 1] == '\r') end--;
            int sep = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int sepLen = 4;
            if (sep < 0 || sep > end) {
                sep = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start);
                sepLen = 2;
            }
            if (sep >= 0 && sep <= end) {
                String headers = new String(body, start, sep - start, StandardCharsets.ISO_8859_1);
                String name = null;
                Charset partCs = cs;
                boolean file = false;
                for (String line : headers.split("\r?\n")) {
                    String lower = line.toLowerCase();
                    if (lower.startsWith("content-disposition:")) {
                        name = attribute(line, "name");
                        file = attribute(line, "filename") != null;
                    } else if (lower.startsWith("content-type:")) {
                        partCs = charset(line, cs);
                    }
                }
                int from = Math.min(sep + sepLen, end);
                if (name != null && !file) p.put(name, new String(body, from, end - from, partCs));
            }
            pos = next;
        }
    }

    /** Value of ";name=value" (quotes removed) in a header, or null. */
    private static String attribute(String header, String name) {
        for (String part : header.split(";")) {
            String t = part.trim();
            int eq = t.indexOf('=');
            if (eq > 0 && t.substring(0, eq).trim().equalsIgnoreCase(name)) {
                String v = t.substring(eq + 1).trim();
                if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) v = v.substring(1, v.length() - 1);
                return v;
            }
        }
        return null;
    }

    private static Charset charset(String header, Charset fallback) {
        String name = attribute(header, "charset");
        try {
            return name == null ? fallback : Charset.forName(name);
        } catch (Exception e) {
            return fallback;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- actions

    /** The reply to an action, or null for an unknown action. */
    private JSONObject dispatch(String action, Map<String, String> p) {
        if (action.equals("loginAppAction")) return login(p);
        Integer uid = tokens.get(str(p.get("token")));
        JSONObject user = uid == null ? null : user(uid);
        switch (action) {
            case "myApprovalListAppAction":
            case "queryGeneralApprovalAppAction":
            case "queryPurchaseAppAction":
            case "queryReimbursementAppAction":
            case "askForLeaveOperateAppAction":
            case "workFlowApproverListAppAction":
            case "workFlowExecuteAppAction":
            case "readNoticeAppAction":
                if (user == null) return fail(600, "请重新登录");
                break;
            default:
                return null;
        }
        switch (action) {
            case "myApprovalListAppAction": return list(user, "true".equalsIgnoreCase(str(p.get("bool")).trim()));
            case "queryGeneralApprovalAppAction": return detail(user, p.get("loderId"), "general");
            case "queryPurchaseAppAction": return detail(user, p.get("loderId"), "purchase");
            case "queryReimbursementAppAction": return detail(user, p.get("loderId"), "reimbursement");
            case "askForLeaveOperateAppAction": return detail(user, p.get("loderId"), "leave");
            case "workFlowApproverListAppAction": return approvers(user, p);
            case "workFlowExecuteAppAction": return execute(user, p);
            default: return notice(user, p.get("noticeId"));
        }
    }

    private JSONObject login(Map<String, String> p) {
        for (JSONObject u : each(users)) {
            if (u.getString("userName").equals(str(p.get("userName")).trim())
                    && u.getString("password").equals(str(p.get("password")))) {
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, u.getInteger("userId"));
                JSONObject r = ok();
                r.put("userId", u.getInteger("userId"));
                r.put("companyId", u.getInteger("companyId"));
                r.put("token", token);
                r.put("userName", u.getString("userName"));
                r.put("img", str(u.getString("img")));
                return r;
            }
        }
        return fail(400, "用户名或密码错误");
    }

    private JSONObject list(JSONObject user, boolean waiting) {
        int uid = user.getIntValue("userId");
        List<JSONObject> rows = new ArrayList<>();
        boolean any = false;
        for (JSONObject r : each(requests)) {
            if (r.getIntValue("companyId") != user.getIntValue("companyId")) continue;
            any = true;
            boolean decided = false;
            for (JSONObject h : each(r.getJSONArray("history"))) decided |= h.getIntValue("userId") == uid;
            if (waiting ? !pendingOn(r, uid) : !decided) continue;
            JSONObject applicant = user(r.getIntValue("applicantId"));
            JSONObject row = new JSONObject(true);
            row.put("approvaloder", r.getString("code"));
            row.put("approvaloderName", name(applicant));
            row.put("approvaloderId", r.getString("id"));
            row.put("crateTime", str(r.getString("createTime")));
            row.put("orderStatus", statusCode(r.getString("status")));
            if (!img(applicant).isEmpty()) row.put("image", img(applicant));
            rows.add(row);
        }
        if (!any) return fail(300, "暂无审批");
        rows.sort((a, b) -> b.getString("crateTime").compareTo(a.getString("crateTime")));
        JSONObject reply = ok();
        reply.put("data_info", new JSONArray(new ArrayList<Object>(rows)));
        return reply;
    }

    private static final String[] GENERAL = {"approvalType", "text", "detail"};
    private static final String[] PURCHASE = {"supplierName", "purchaseSubject", "totalAmount", "paidAmount",
            "purchaseStatus", "purchaseRemark"};
    private static final String[] LEAVE = {"leaveType", "startDate", "startTime", "endDate", "endTime",
            "totallTime", "time", "reason"};

    private JSONObject detail(JSONObject user, String id, String kind) {
        JSONObject r = findRequest(id);
        if (r == null || r.getIntValue("companyId") != user.getIntValue("companyId")
                || !kind.equals(r.getString("kind"))) return fail(500, "没有该审批单");
        JSONObject applicant = user(r.getIntValue("applicantId"));
        String code = r.getString("code"), created = str(r.getString("createTime")), status = r.getString("status");
        JSONObject out = ok();
        String agreed = "已同意", historyKey = "data_info";
        if (kind.equals("general")) {
            out.put("approveCode", code);
            out.put("userName", name(applicant));
            out.put("Time", created);
            copy(r, out, GENERAL);
            out.put("stuts", status);
            agreed = APPROVED;
        } else if (kind.equals("purchase")) {
            out.put("purchaseCode", code);
            out.put("createDate", created);
            out.put("purchaseOwner", name(applicant));
            copy(r, out, PURCHASE);
            out.put("auditStatus", status);
            agreed = APPROVED;
        } else if (kind.equals("reimbursement")) {
            out.put("reimbursementCode", code);
            out.put("time", created);
            out.put("remarks", str(r.getString("remarks")));
            out.put("managerName", name(applicant));
            out.put("status", status);
            JSONArray items = new JSONArray();
            for (JSONObject it : each(r.getJSONArray("items"))) {
                JSONObject row = new JSONObject(true);
                copy(it, row, new String[]{"type", "certificate", "amount", "remarks"});
                items.add(row);
            }
            out.put("data_info", items);
            historyKey = "data_approve";
        } else {
            out.put("userName", name(applicant));
            out.put("leaveCode", code);
            copy(r, out, LEAVE);
            out.put("create", created);
            out.put("state", status);
        }
        JSONArray atta = new JSONArray();
        for (Object path : array(r, "attachments")) {
            JSONObject a = new JSONObject(true);
            a.put("atchPath", String.valueOf(path));
            atta.add(a);
        }
        out.put("atta_list", atta);
        JSONArray history = array(r, "history");
        if (!history.isEmpty()) {
            JSONObject last = history.getJSONObject(history.size() - 1);
            out.put("approver", name(user(last.getIntValue("userId"))));
            out.put("approvalComments", str(last.getString("comments")));
            out.put("approvalTime", str(last.getString("time")));
        }
        if (!img(applicant).isEmpty()) out.put("userImage", img(applicant));
        JSONArray rows = new JSONArray();
        for (JSONObject h : each(history)) {
            String word = "agree".equals(h.getString("decision")) ? agreed : "已拒绝";
            rows.add(historyRow(user(h.getIntValue("userId")), word, h.getString("time"), h.getString("comments")));
        }
        for (Object pid : array(r, "pending")) {
            rows.add(historyRow(user(Integer.parseInt(String.valueOf(pid))), PENDING, "", ""));
        }
        out.put(historyKey, rows);
        return out;
    }

    private JSONObject historyRow(JSONObject u, String stuta, String time, String comments) {
        JSONObject row = new JSONObject(true);
        row.put("name", name(u));
        row.put("stuta", stuta);
        row.put("image", img(u));
        row.put("approvalTime", str(time));
        row.put("approvalComments", str(comments));
        return row;
    }

    private JSONObject approvers(JSONObject user, Map<String, String> p) {
        JSONObject r = findRequest(p.get("recordId"));
        if (r == null || r.getIntValue("companyId") != user.getIntValue("companyId")) return fail(500, "没有该审批单");
        JSONArray rows = new JSONArray();
        for (JSONObject u : each(users)) {
            int id = u.getIntValue("userId");
            if (u.getIntValue("companyId") != r.getIntValue("companyId") || id == r.getIntValue("applicantId")
                    || id == user.getIntValue("userId") || rows.size() >= 7) continue;
            JSONObject row = new JSONObject(true);
            row.put("userName", u.getString("userName"));
            row.put("userId", id);
            rows.add(row);
        }
        JSONObject reply = ok();
        reply.put("data_info", rows);
        return reply;
    }

    private JSONObject execute(JSONObject user, Map<String, String> p) {
        JSONObject r = findRequest(p.get("recordId"));
        int uid = user.getIntValue("userId");
        if (r == null || r.getIntValue("companyId") != user.getIntValue("companyId")) return fail(500, "没有该审批单");
        String billKind = BILL_KINDS.get(str(p.get("billKey")).trim());
        if (billKind != null && !billKind.equals(r.getString("kind"))) return fail(500, "单据类型不符");
        if (!PENDING.equals(r.getString("status")) || !pendingOn(r, uid)) return fail(500, "您不是该审批单的当前审批人");
        String state = str(p.get("state")).trim();
        if (!state.equals("2") && !state.equals("3")) return fail(500, "未知的审批结果");
        JSONArray next = new JSONArray();
        if (state.equals("2")) {
            for (String s : str(p.get("approveIds")).split(",")) {
                s = s.trim();
                if (s.isEmpty() || s.equals("null")) continue;
                JSONObject u = s.matches("\\d+") ? user(Integer.parseInt(s)) : null;
                if (u == null || u.getIntValue("companyId") != r.getIntValue("companyId")) {
                    return fail(500, "未知的审批人: " + s);
                }
                if (!next.contains(u.getInteger("userId"))) next.add(u.getInteger("userId"));
            }
        }
        JSONObject h = new JSONObject(true);
        h.put("userId", uid);
        h.put("decision", state.equals("2") ? "agree" : "refuse");
        h.put("comments", str(p.get("approvalComments")));
        h.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        array(r, "history").add(h);
        r.put("pending", next);
        r.put("status", state.equals("3") ? REFUSED : next.isEmpty() ? APPROVED : PENDING);
        return ok();
    }

    private static final Map<String, String> BILL_KINDS = new HashMap<>();
    static {
        BILL_KINDS.put("generalApprovalOrder", "general");
        BILL_KINDS.put("PurchaseOrder", "purchase");
        BILL_KINDS.put("ReimbursementBill", "reimbursement");
        BILL_KINDS.put("askForLeaveOrder", "leave");
    }

    private JSONObject notice(JSONObject user, String id) {
        for (JSONObject n : each(notices)) {
            if (n.getString("noticeId").equals(str(id).trim())
                    && n.getIntValue("companyId") == user.getIntValue("companyId")) {
                JSONObject out = ok();
                copy(n, out, new String[]{"noticeTitle", "deptrange", "releaseTime", "content"});
                return out;
            }
        }
        return fail(500, "没有该公告");
    }

    // ---------------------------------------------------------------- helpers

    private JSONObject findRequest(String id) {
        for (JSONObject r : each(requests)) if (r.getString("id").equals(str(id).trim())) return r;
        return null;
    }

    private JSONObject user(int id) {
        for (JSONObject u : each(users)) if (u.getIntValue("userId") == id) return u;
        return null;
    }

    private static boolean pendingOn(JSONObject r, int uid) {
        for (Object o : array(r, "pending")) if (String.valueOf(o).equals(String.valueOf(uid))) return true;
        return false;
    }

    private static String statusCode(String status) {
        if (PENDING.equals(status)) return "1";
        if (APPROVED.equals(status)) return "2";
        if (REFUSED.equals(status)) return "3";
        return "4";
    }

    private static String name(JSONObject u) {
        return u == null ? "" : str(u.getString("userName"));
    }

    private static String img(JSONObject u) {
        return u == null ? "" : str(u.getString("img"));
    }

    private static void copy(JSONObject from, JSONObject to, String[] keys) {
        for (String k : keys) to.put(k, str(from.getString(k)));
    }

    private static String str(String s) {
        return s == null ? "" : s;
    }

    /** The array under key, created empty when missing. */
    private static JSONArray array(JSONObject o, String key) {
        JSONArray a = o.getJSONArray(key);
        if (a == null) {
            a = new JSONArray();
            o.put(key, a);
        }
        return a;
    }

    private static List<JSONObject> each(JSONArray a) {
        List<JSONObject> out = new ArrayList<>();
        if (a != null) for (int i = 0; i < a.size(); i++) out.add(a.getJSONObject(i));
        return out;
    }

    private static JSONObject ok() {
        JSONObject o = new JSONObject(true);
        o.put("code", 200);
        return o;
    }

    private static JSONObject fail(int code, String msg) {
        JSONObject o = ok();
        o.put("code", code);
        o.put("msg", msg);
        return o;
    }
}
