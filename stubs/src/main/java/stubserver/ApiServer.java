// Stand-in for the app's API server: a small in-memory back end for local runs and tests.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Stand-in for the app's API server. It answers {@code POST /api/<path>} for every endpoint of
 * ApiService plus {@code common/cornerMarkNum}, and serves seeded and uploaded files at
 * {@code GET /files/<name>}. State is seeded from {@code data.json} and changed by the calls.
 *
 * <p>Requests: login ({@code appUser/token}) is a plain form. Every other call needs
 * {@code Authorization: Bearer <token>}, else it gets success=false, errMsg "UN_LOGIN". A form whose
 * only field is {@code ywParameter} is unsealed: Base64url JSON "." hex HMAC-SHA256 keyed with the
 * token, each JSON value a URL-encoded form value. Plain forms are accepted too. Uploads are
 * multipart. Replies are {@code {"success","code","errMsg","data"}}; readStatus 0 = unread, 1 = read.
 */
public final class ApiServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final HttpServer http;
    private final Path fileDir;
    private final JsonObject db;
    private final Map<String, String> tokens = new HashMap<>(); // token -> user id
    private final Map<String, Handler> routes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private boolean log;

    /** Runs the server on the port given as the first argument (default 8080) until killed. */
    public static void main(String[] args) throws Exception {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0].trim()) : 8080);
        server.log = true;
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("API server stand-in at " + server.baseUrl() + " (files in " + server.fileDir + ")");
        Thread.currentThread().join();
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free port. */
    public static ApiServer start(int port) {
        try {
            return new ApiServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private ApiServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        fileDir = Files.createTempDirectory("stubserver-files-");
        db = loadSeed();
        writeSeedFiles();
        registerRoutes();
        http.createContext("/api/", this::serveApi);
        http.createContext("/files/", this::serveFile);
        http.createContext("/", ex -> send(ex, 404, envelope(false, 404, "not found", null)));
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:<port>/api/", the base URL for Retrofit. */
    public String baseUrl() {
        return host() + "/api/";
    }

    public void stop() {
        http.stop(0);
        try (var files = Files.list(fileDir)) {
            for (Path f : (Iterable<Path>) files::iterator) Files.deleteIfExists(f);
            Files.deleteIfExists(fileDir);
        } catch (IOException ignored) {
            // a temp dir left behind is harmless
        }
    }

    /** A copy of one state table (users, contacts, orders, reports, messages, files, locations, ...), or null. */
    public JsonArray table(String name) {
        synchronized (db) {
            JsonElement t = db.get(name);
            return t != null && t.isJsonArray() ? t.getAsJsonArray().deepCopy() : null;
        }
    }

    /** A copy of the whole state: the tables plus version, serverConfig and agentRule. */
    public JsonObject state() {
        synchronized (db) {
            return db.deepCopy();
        }
    }

    /** Replaces one top-level state value (version, agentRule, ...), as an operator would on the back end. */
    public void set(String name, JsonElement value) {
        synchronized (db) {
            db.add(name, value);
        }
    }

    // ---------------------------------------------------------------- routes

    private void registerRoutes() {
        // sign-in and own profile
        routes.put("appUser/token", this::login);
        routes.put("appUser/loginOut", c -> tokens.remove(c.token) != null);
        routes.put("appUser/getUserInfo", c -> publicPerson(c.user));
        routes.put("appUser/updateUserPwd", this::updatePassword);
        routes.put("appUser/updateUserPhoto", this::updatePhoto);
        // contacts
        routes.put("appUser/getContacts", this::contacts);
        routes.put("appUser/getContact", c -> publicPerson(person(c.need("id", "缺少参数id"))));
        // home, badges, device
        routes.put("common/getBannerInfos", this::home);
        routes.put("common/cornerMarkNum", c -> unreadCount() + pendingOrders());
        routes.put("content/getUnReadMessageCount", c -> unreadCount());
        routes.put("order/confirmOrderNum", c -> pendingOrders());
        routes.put("common/reportLocation", this::reportLocation);
        routes.put("common/getServerSet", c -> db.get("serverConfig"));
        routes.put("common/getVersionInfo", this::version);
        // orders and work reports
        routes.put("order/getOrderInfos", c -> page(c, filter("orders", o -> c.str("type").isEmpty() || s(o, "status").equals(c.str("type"))), 10));
        routes.put("order/getOrderInfo", c -> order(c, "id"));
        routes.put("order/confirmOrder", this::confirmOrder);
        routes.put("order/saveOrderWorkReport", this::saveReport);
        routes.put("order/closeOrder", this::closeOrder);
        routes.put("order/getOrderWorkReports", c -> {
            String orderId = c.need("orderId", "缺少参数orderId");
            return page(c, newestFirst(filter("reports", r -> s(r, "orderId").equals(orderId)), "reportTime"), 10);
        });
        routes.put("order/getOrderWorkReport", c -> found(find("reports", "id", c.need("id", "缺少参数id")), "工作报告不存在"));
        // knowledge base, search words, field experience (middle ground)
        routes.put("content/getKnowledgeTypes", c -> db.get("knowledgeTypes"));
        routes.put("content/getKnowledgeBase", this::knowledgeBase);
        routes.put("content/getKnowledgeBaseDetail", c -> found(knowledge(c.need("id", "缺少参数id")), "知识不存在"));
        routes.put("history/getKeyWords", this::keyWords);
        routes.put("history/delKeyWord", c -> {
            removeIf("searchHistory", h -> isHistoryOf(c, h));
            return true;
        });
        routes.put("middleGround/getMiddleGround", c -> found(find("middleGrounds", "id", c.need("id", "缺少参数id")), "记录不存在"));
        routes.put("middleGround/getMiddleGrounds", c -> page(c, newestFirst(filter("middleGrounds",
                m -> s(m, "userId").equals(c.userId()) && (c.str("klTypeId").isEmpty() || s(m, "klTypeId").equals(c.str("klTypeId")))), "createTime"), 10));
        routes.put("middleGround/saveMiddleGround", this::saveMiddleGround);
        // messages
        routes.put("content/getMessages", c -> page(c, newestFirst(filter("messages", m -> true), "time"), 10));
        routes.put("content/getMessageDetail", c -> {
            JsonObject m = found(find("messages", "id", c.need("id", "缺少参数id")), "消息不存在");
            m.addProperty("readStatus", 1);
            return m;
        });
        // KPI
        routes.put("kpi/getKPIRanks", this::kpiRanks);
        // agent registration
        routes.put("agent/getAgentRule", c -> db.get("agentRule"));
        routes.put("agent/checkAgentUrl", c -> {
            JsonObject code = agentCode(c.need("url", "缺少参数url"));
            JsonObject bean = new JsonObject();
            for (String f : List.of("url", "akmid", "validity")) bean.addProperty(f, s(code, f));
            return bean;
        });
        routes.put("agent/registerAgent", this::registerAgent);
        // files
        routes.put("file/uploadFile", c -> storeUpload(c, c.str("bsId").isEmpty() ? "bs" + hex(6) : c.str("bsId"), c.str("bsType")));
    }

    // ---------------------------------------------------------------- sign-in and profile

    private Object login(Call c) throws Fail {
        String account = c.need("account", "请输入账号");
        String password = c.need("password", "请输入密码");
        JsonObject user = find("users", "account", account);
        if (user == null || !s(user, "password").equals(password)) throw new Fail("账号或密码错误");
        String token = hex(16);
        tokens.put(token, s(user, "id"));
        return token;
    }

    private Object updatePassword(Call c) throws Fail {
        String old = c.need("oldPassword", "请输入原密码");
        String password = c.need("password", "请输入新密码");
        if (!s(c.user, "password").equals(old)) throw new Fail("原密码错误");
        c.user.addProperty("password", password);
        return true;
    }

    private Object updatePhoto(Call c) throws Fail {
        String url = s(storeUpload(c, "avatar-" + c.userId(), "avatar"), "filePath");
        c.user.addProperty("photo", url);
        return url;
    }

    // ---------------------------------------------------------------- contacts

    /** Users and contacts matching "search" by name or mobile, grouped by their index letter ("#" last). */
    private Object contacts(Call c) {
        String search = c.str("search");
        Map<String, JsonArray> groups = new TreeMap<>(Comparator.comparing((String k) -> k.equals("#")).thenComparing(Comparator.naturalOrder()));
        List<JsonObject> people = new ArrayList<>(filter("users", p -> true));
        people.addAll(filter("contacts", p -> true));
        for (JsonObject p : people) {
            if (!search.isEmpty() && !s(p, "realName").contains(search) && !s(p, "mobile").contains(search)) continue;
            JsonObject contact = new JsonObject();
            contact.addProperty("id", s(p, "id"));
            contact.addProperty("name", s(p, "realName"));
            for (String f : List.of("mobile", "photo", "email")) contact.addProperty(f, s(p, f));
            String index = s(p, "index").isEmpty() ? "#" : s(p, "index").toUpperCase();
            groups.computeIfAbsent(index, k -> new JsonArray()).add(contact);
        }
        JsonArray out = new JsonArray();
        groups.forEach((index, list) -> {
            JsonObject group = new JsonObject();
            group.addProperty("index", index);
            group.add("contacts", list);
            out.add(group);
        });
        return out;
    }

    private JsonObject person(String id) throws Fail {
        JsonObject p = find("users", "id", id);
        return found(p != null ? p : find("contacts", "id", id), "联系人不存在");
    }

    /** The User / ContactDetail shape: a person without account and password. */
    private static JsonObject publicPerson(JsonObject p) {
        JsonObject out = p.deepCopy();
        out.remove("account");
        out.remove("password");
        return out;
    }

    // ---------------------------------------------------------------- home, badges, device

    private Object home(Call c) {
        JsonObject home = new JsonObject();
        home.add("unReadMessages", GSON.toJsonTree(newestFirst(filter("messages", m -> s(m, "readStatus").equals("0")), "time")));
        home.add("bannerInfos", db.get("banners"));
        return home;
    }

    private int unreadCount() {
        return filter("messages", m -> s(m, "readStatus").equals("0")).size();
    }

    private int pendingOrders() {
        return filter("orders", o -> s(o, "status").equals("5")).size();
    }

    private Object reportLocation(Call c) throws Fail {
        JsonObject row = new JsonObject();
        row.addProperty("id", nextId("locations"));
        row.addProperty("userId", c.userId());
        // The app sends the points as one string: a JSON array of {longitude, latitude, time}.
        JsonElement points;
        try {
            points = JsonParser.parseString(c.need("location", "缺少参数location"));
        } catch (RuntimeException e) {
            throw new Fail("location格式错误");
        }
        if (!points.isJsonArray()) throw new Fail("location格式错误");
        row.add("location", points);
        row.addProperty("identify", c.str("identify"));
        row.addProperty("time", now());
        db.getAsJsonArray("locations").add(row);
        return true;
    }

    private Object version(Call c) {
        JsonObject v = db.getAsJsonObject("version").deepCopy();
        v.addProperty("verUrl", host() + "/files/" + s(v, "apkFile"));
        return v;
    }

    // ---------------------------------------------------------------- orders (status 5 pending, 1 in progress, 2 done)

    private JsonObject order(Call c, String idField) throws Fail {
        return found(find("orders", "id", c.need(idField, "缺少参数" + idField)), "工单不存在");
    }

    private Object confirmOrder(Call c) throws Fail {
        JsonObject order = order(c, "id");
        if (!s(order, "status").equals("5")) throw new Fail("该工单不是待确认状态");
        order.addProperty("status", 1);
        order.addProperty("confirmTime", now());
        return true;
    }

    private Object saveReport(Call c) throws Fail {
        JsonObject order = order(c, "orderId");
        if (s(order, "status").equals("5")) throw new Fail("工单尚未确认");
        if (s(order, "status").equals("2")) throw new Fail("工单已完成");
        addReport(c, order, c.str("id"));
        return true;
    }

    private Object closeOrder(Call c) throws Fail {
        JsonObject order = order(c, "orderId");
        if (!s(order, "status").equals("1")) throw new Fail("只有进行中的工单可以完工");
        JsonObject report = addReport(c, order, c.str("bsId"));
        report.addProperty("fee", c.str("fee"));
        order.addProperty("status", 2);
        order.addProperty("fee", c.str("fee"));
        order.addProperty("closeTime", now());
        return true;
    }

    private JsonObject addReport(Call c, JsonObject order, String bsId) throws Fail {
        JsonObject report = new JsonObject();
        report.addProperty("id", nextId("reports"));
        report.add("orderId", order.get("id"));
        report.addProperty("userId", c.userId());
        report.addProperty("workCont", c.need("workCont", "请输入工作内容"));
        report.addProperty("remark", c.str("remark"));
        report.addProperty("reportTime", now());
        report.add("fileData", fileData(c.str("fileIds"), bsId));
        db.getAsJsonArray("reports").add(report);
        return report;
    }

    // ---------------------------------------------------------------- knowledge base and field experience

    /** Back-office articles (type "0") and field-experience entries (type "1"), by kind and search word. */
    private Object knowledgeBase(Call c) {
        String kind = c.str("klTypeId"), search = c.str("search");
        if (!search.isEmpty()) rememberSearch(c, search);
        List<JsonObject> items = new ArrayList<>(filter("articles", a -> true));
        for (JsonObject m : filter("middleGrounds", m -> true)) items.add(asKnowledge(m));
        items.removeIf(k -> !kind.isEmpty() && !s(k, "klTypeId").equals(kind)
                || !search.isEmpty() && !s(k, "title").contains(search) && !s(k, "smallDesc").contains(search));
        return page(c, newestFirst(items, "time"), 10);
    }

    private JsonObject knowledge(String id) {
        JsonObject article = find("articles", "id", id);
        if (article != null) return article;
        JsonObject m = find("middleGrounds", "id", id);
        return m == null ? null : asKnowledge(m);
    }

    private static JsonObject asKnowledge(JsonObject m) {
        JsonObject k = new JsonObject();
        k.addProperty("id", s(m, "id"));
        k.addProperty("klTypeId", s(m, "klTypeId"));
        k.addProperty("type", "1");
        k.addProperty("title", s(m, "phenomenon"));
        k.addProperty("smallDesc", s(m, "powerName") + "：" + s(m, "cause"));
        k.addProperty("time", s(m, "createTime"));
        k.addProperty("content", "");
        return k;
    }

    private void rememberSearch(Call c, String word) {
        removeIf("searchHistory", h -> isHistoryOf(c, h) && s(h, "word").equals(word));
        JsonObject row = new JsonObject();
        row.addProperty("userId", c.userId());
        row.addProperty("type", keyWordType(c));
        row.addProperty("word", word);
        row.addProperty("time", now());
        db.getAsJsonArray("searchHistory").add(row);
    }

    /** The user's search history, newest first (at most 10), then the hot words not already in it. */
    private Object keyWords(Call c) {
        List<String> words = new ArrayList<>();
        List<JsonObject> history = filter("searchHistory", h -> isHistoryOf(c, h));
        Collections.reverse(history);
        for (JsonObject h : history) if (words.size() < 10) words.add(s(h, "word"));
        for (JsonElement hot : db.getAsJsonArray("hotWords")) if (!words.contains(hot.getAsString())) words.add(hot.getAsString());
        return words;
    }

    private static boolean isHistoryOf(Call c, JsonObject h) {
        return s(h, "userId").equals(c.userId()) && s(h, "type").equals(keyWordType(c));
    }

    /** Search words are kept per type; the knowledge search sends type 0 and getKnowledgeBase none. */
    private static String keyWordType(Call c) {
        return c.str("type").isEmpty() ? "0" : c.str("type");
    }

    private Object saveMiddleGround(Call c) throws Fail {
        String kind = c.need("klTypeId", "请选择知识分类");
        found(find("knowledgeTypes", "id", kind), "知识分类不存在");
        JsonObject m = new JsonObject();
        String id = String.valueOf(nextId("middleGrounds"));
        m.addProperty("id", id);
        m.addProperty("klTypeId", kind);
        m.addProperty("userId", c.userId());
        m.addProperty("userName", s(c.user, "realName"));
        m.addProperty("powerName", c.need("powerName", "请输入场站名称"));
        m.addProperty("phenomenon", c.need("phenomenon", "请输入故障现象"));
        for (String f : List.of("address", "appearTime", "cause", "solveWay", "remark")) m.addProperty(f, c.str(f));
        m.addProperty("createTime", now());
        m.addProperty("updateTime", now());
        m.addProperty("updateUserId", c.userId());
        m.add("fileData", fileData(c.str("fileIds"), c.str("id")));
        db.getAsJsonArray("middleGrounds").add(m);
        return id;
    }

    // ---------------------------------------------------------------- KPI

    /**
     * Ranks of a year and month. rankIndex is the place by the sort field ("0" orderNum, "1"
     * kpiScore) from the top; sortType ASC lists them from the bottom. Paged by pageNum/pageSize.
     */
    private Object kpiRanks(Call c) {
        String year = c.str("year");
        int month = c.integer("month", 0);
        String field = "0".equals(c.str("sort")) ? "orderNum" : "kpiScore";
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject r : filter("kpiRanks", k -> (year.isEmpty() || s(k, "year").equals(year))
                && (month == 0 || parseInt(s(k, "month"), -1) == month))) rows.add(r.deepCopy());
        rows.sort(Comparator.comparingDouble((JsonObject r) -> parseDouble(s(r, field))).reversed());
        for (int i = 0; i < rows.size(); i++) rows.get(i).addProperty("rankIndex", i + 1);
        if ("ASC".equalsIgnoreCase(c.str("sortType"))) Collections.reverse(rows);
        return page(c, rows, 20).get("items");
    }

    // ---------------------------------------------------------------- agent registration

    /** The code a scanned URL (or a bare akmid) stands for, refused when unknown, registered or expired. */
    private JsonObject agentCode(String urlOrAkmid) throws Fail {
        JsonObject code = find("agentCodes", "url", urlOrAkmid);
        if (code == null) code = find("agentCodes", "akmid", urlOrAkmid);
        if (code == null) throw new Fail("无效的二维码");
        if (code.get("registered").getAsBoolean()) throw new Fail("该序列号已注册");
        String validity = s(code, "validity");
        if (!validity.isEmpty() && validity.compareTo(LocalDate.now().toString()) < 0) throw new Fail("该序列号已过期");
        return code;
    }

    private Object registerAgent(Call c) throws Fail {
        JsonObject code = agentCode(c.need("url", "缺少参数url"));
        String akmid = c.need("akmid", "请输入产品序列号");
        if (!akmid.equals(s(code, "akmid"))) throw new Fail("序列号与二维码不符");
        String[][] required = {{"address", "请输入所属省"}, {"companyAddress", "请输入单位地址"}, {"companyName", "请输入单位名称"},
                {"uses", "请输入服务器用途"}, {"belongingName", "请输入安全负责人姓名"}, {"belongingMobile", "请输入安全负责电话"},
                {"installersName", "请输入安装人员姓名"}, {"installersMobile", "请输入安装人员电话"}};
        JsonObject row = new JsonObject();
        row.addProperty("id", nextId("agentRegistrations"));
        for (String[] r : required) row.addProperty(r[0], c.need(r[0], r[1]));
        for (String f : List.of("akmid", "validity", "location", "url")) row.addProperty(f, c.str(f));
        row.addProperty("userId", c.userId());
        row.addProperty("time", now());
        db.getAsJsonArray("agentRegistrations").add(row);
        code.addProperty("registered", true);
        return akmid;
    }

    // ---------------------------------------------------------------- files

    /** Keeps the uploaded "file" part and answers the UploadFile shape (plus url/httpImgUrl). */
    private JsonObject storeUpload(Call c, String bsId, String bsType) throws Fail {
        Multipart.FilePart part = c.file;
        if (part == null) throw new Fail("请选择文件");
        String id = String.valueOf(nextId("files"));
        String name = part.fileName() == null || part.fileName().isBlank() ? "file" : part.fileName();
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).replaceAll("[^A-Za-z0-9]", "") : "";
        String stored = "u" + id + "." + (ext.isEmpty() ? "bin" : ext);
        try {
            Files.write(fileDir.resolve(stored), part.data());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        boolean image = Objects.requireNonNullElse(part.contentType(), "").startsWith("image/")
                || ext.matches("(?i)png|jpe?g|gif|webp|bmp");
        String url = host() + "/files/" + stored;
        JsonObject f = new JsonObject();
        f.addProperty("bsId", bsId);
        f.addProperty("fileId", id);
        f.addProperty("fileName", name);
        f.addProperty("filePath", url);
        f.addProperty("fileSize", String.valueOf(part.data().length));
        f.addProperty("url", url);
        f.addProperty("httpImgUrl", url);
        f.addProperty("bsType", bsType);
        f.addProperty("fileType", c.str("fileType").isEmpty() ? (image ? "0" : "1") : c.str("fileType"));
        f.addProperty("userId", c.userId());
        f.addProperty("uploadTime", now());
        db.getAsJsonArray("files").add(f);
        return f;
    }

    /** {imgs, files} of the uploads named in fileIds ("1,2", "[1, 2]"), or else of the bsId. */
    private JsonObject fileData(String fileIds, String bsId) {
        List<JsonObject> picked = new ArrayList<>();
        for (String id : fileIds.split("[\\[\\],\\s]+")) {
            JsonObject f = id.isEmpty() ? null : find("files", "fileId", id);
            if (f != null) picked.add(f);
        }
        if (picked.isEmpty() && !bsId.isEmpty()) picked = filter("files", f -> s(f, "bsId").equals(bsId));
        JsonObject data = new JsonObject();
        data.add("imgs", new JsonArray());
        data.add("files", new JsonArray());
        for (JsonObject f : picked) data.getAsJsonArray(s(f, "fileType").equals("0") ? "imgs" : "files").add(f.deepCopy());
        return data;
    }

    private void serveFile(HttpExchange ex) throws IOException {
        String name = URLDecoder.decode(ex.getRequestURI().getRawPath().substring("/files/".length()), StandardCharsets.UTF_8);
        Path file = fileDir.resolve(name);
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".") || !Files.isRegularFile(file)) {
            send(ex, 404, envelope(false, 404, "not found", null));
            return;
        }
        String type = name.endsWith(".apk") ? "application/vnd.android.package-archive"
                : name.endsWith(".html") ? "text/html; charset=utf-8"
                : Objects.requireNonNullElse(URLConnection.guessContentTypeFromName(name), "application/octet-stream");
        byte[] bytes = Files.readAllBytes(file);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---------------------------------------------------------------- request plumbing

    private interface Handler {
        Object handle(Call call) throws Fail;
    }

    /** A refused call, answered with success=false and this code and errMsg. */
    private static final class Fail extends Exception {
        final int code;

        Fail(int code, String message) {
            super(message, null, false, false);
            this.code = code;
        }

        Fail(String message) {
            this(400, message);
        }
    }

    /** One API call: its decoded parameters, the bearer token, the signed-in user and an uploaded file. */
    private record Call(Map<String, String> params, String token, JsonObject user, Multipart.FilePart file) {
        String str(String name) {
            String v = params.get(name);
            return v == null ? "" : v.trim();
        }

        String need(String name, String message) throws Fail {
            if (str(name).isEmpty()) throw new Fail(message);
            return str(name);
        }

        int integer(String name, int fallback) {
            return parseInt(str(name), fallback);
        }

        String userId() {
            return s(user, "id");
        }
    }

    private void serveApi(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/api/".length());
        Handler handler = routes.get(path);
        if (handler == null) {
            send(ex, 404, envelope(false, 404, "not found", null));
            return;
        }
        if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
            send(ex, 405, envelope(false, 405, "method not allowed", null));
            return;
        }
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = Objects.requireNonNullElse(ex.getRequestHeaders().getFirst("Content-Type"), "");
        String auth = Objects.requireNonNullElse(ex.getRequestHeaders().getFirst("Authorization"), "");
        String token = auth.startsWith("Bearer ") ? auth.substring(7).trim() : "";
        String reply;
        synchronized (db) {
            try {
                JsonObject user = null;
                if (!path.equals("appUser/token")) {
                    String userId = tokens.get(token);
                    if (userId == null) throw new Fail(401, "UN_LOGIN");
                    user = find("users", "id", userId);
                }
                Map<String, String> params;
                Multipart.FilePart file = null;
                if (type.toLowerCase().startsWith("multipart/form-data")) {
                    Multipart parts = Multipart.parse(body, type);
                    params = parts.fields;
                    file = parts.files.get("file");
                } else {
                    params = parseForm(new String(body, StandardCharsets.UTF_8));
                    if (params.size() == 1 && params.containsKey("ywParameter")) params = unseal(params.get("ywParameter"), token);
                }
                reply = envelope(true, 200, "", handler.handle(new Call(params, token, user, file)));
            } catch (Fail f) {
                reply = envelope(false, f.code, f.getMessage(), null);
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = envelope(false, 500, "server error: " + e, null);
            }
        }
        if (log) System.out.println("POST " + path + " -> " + (reply.length() > 300 ? reply.substring(0, 300) + "…" : reply));
        send(ex, 200, reply);
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    /** Checks and opens a ywParameter value: base64url(JSON) "." hex(HMAC-SHA256(token, JSON)). */
    private static Map<String, String> unseal(String value, String token) throws Fail {
        int dot = value.indexOf('.');
        try {
            byte[] json = Base64.getUrlDecoder().decode(value.substring(0, Math.max(dot, 0)));
            byte[] expected = hmacHex(token, json).getBytes(StandardCharsets.US_ASCII);
            if (dot < 0 || !MessageDigest.isEqual(expected, value.substring(dot + 1).toLowerCase().getBytes(StandardCharsets.US_ASCII))) {
                throw new Fail(403, "签名校验失败");
            }
            Map<String, String> params = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(new String(json, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()) {
                params.put(e.getKey(), URLDecoder.decode(e.getValue().getAsString(), StandardCharsets.UTF_8));
            }
            return params;
        } catch (RuntimeException e) {
            throw new Fail(403, "签名校验失败");
        }
    }

    private static String hmacHex(String key, byte[] data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return HexFormat.of().formatHex(mac.doFinal(data));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String envelope(boolean success, int code, String errMsg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        o.addProperty("code", code);
        o.addProperty("errMsg", errMsg);
        o.add("data", data == null ? JsonNull.INSTANCE : GSON.toJsonTree(data));
        return GSON.toJson(o);
    }

    private static void send(HttpExchange ex, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---------------------------------------------------------------- state helpers

    private JsonObject loadSeed() throws IOException {
        try (InputStream in = ApiServer.class.getResourceAsStream("data.json")) {
            LocalDate today = LocalDate.now();
            String text = new String(Objects.requireNonNull(in, "stubserver/data.json missing").readAllBytes(), StandardCharsets.UTF_8)
                    .replace("{{host}}", host())
                    .replace("{{thisYear}}", String.valueOf(today.getYear()))
                    .replace("{{thisMonth}}", String.format("%02d", today.getMonthValue()))
                    .replace("{{lastYear}}", String.valueOf(today.getYear() - 1));
            return JsonParser.parseString(text).getAsJsonObject();
        }
    }

    /** Writes the seed files: .png as a plain coloured image, .apk as a small zip, others from "text". */
    private void writeSeedFiles() throws IOException {
        for (JsonElement e : db.getAsJsonArray("seedFiles")) {
            String name = s(e.getAsJsonObject(), "name");
            Path file = fileDir.resolve(name);
            if (name.endsWith(".png")) {
                BufferedImage image = new BufferedImage(320, 160, BufferedImage.TYPE_INT_RGB);
                int rgb = 0x404040 | (name.hashCode() & 0xBFBFBF);
                for (int y = 0; y < image.getHeight(); y++) for (int x = 0; x < image.getWidth(); x++) image.setRGB(x, y, rgb);
                ImageIO.write(image, "png", file.toFile());
            } else if (name.endsWith(".apk")) {
                try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(file))) {
                    zip.putNextEntry(new ZipEntry("README.txt"));
                    zip.write("Placeholder package served by the stand-in API server.\n".getBytes(StandardCharsets.UTF_8));
                }
            } else {
                Files.writeString(file, s(e.getAsJsonObject(), "text"));
            }
        }
    }

    private String host() {
        return "http://127.0.0.1:" + getPort();
    }

    private List<JsonObject> filter(String table, Predicate<JsonObject> keep) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : db.getAsJsonArray(table)) if (keep.test(e.getAsJsonObject())) out.add(e.getAsJsonObject());
        return out;
    }

    private void removeIf(String table, Predicate<JsonObject> drop) {
        for (var it = db.getAsJsonArray(table).iterator(); it.hasNext(); ) if (drop.test(it.next().getAsJsonObject())) it.remove();
    }

    private JsonObject find(String table, String field, String value) {
        List<JsonObject> hits = filter(table, o -> s(o, field).equals(value));
        return hits.isEmpty() ? null : hits.get(0);
    }

    private static JsonObject found(JsonObject row, String message) throws Fail {
        if (row == null) throw new Fail(message);
        return row;
    }

    private int nextId(String table) {
        int max = 0;
        for (JsonObject o : filter(table, o -> true)) max = Math.max(max, parseInt(s(o, o.has("fileId") ? "fileId" : "id"), 0));
        return max + 1;
    }

    /** Sorted by a "yyyy-MM-dd HH:mm:ss" field, newest first; rows of equal time keep the later-added first. */
    private static List<JsonObject> newestFirst(List<JsonObject> rows, String timeField) {
        List<JsonObject> out = new ArrayList<>(rows);
        Collections.reverse(out);
        out.sort(Comparator.comparing((JsonObject o) -> s(o, timeField)).reversed());
        return out;
    }

    /** The PagingData shape for pageNum (from 1) and pageSize. */
    private static JsonObject page(Call c, List<JsonObject> rows, int defaultSize) {
        int num = Math.max(1, c.integer("pageNum", 1)), size = Math.max(1, c.integer("pageSize", defaultSize));
        JsonArray items = new JsonArray();
        for (int i = (num - 1) * size; i < Math.min(rows.size(), num * size); i++) items.add(rows.get(i));
        JsonObject page = new JsonObject();
        page.add("items", items);
        page.addProperty("pageNum", num);
        page.addProperty("pageSize", size);
        page.addProperty("pages", (rows.size() + size - 1) / size);
        page.addProperty("prePageNo", num - 1);
        page.addProperty("total", rows.size());
        return page;
    }

    private static String s(JsonObject o, String field) {
        JsonElement e = o == null ? null : o.get(field);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static double parseDouble(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }
}
