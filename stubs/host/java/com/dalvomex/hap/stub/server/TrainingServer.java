/*
 * A stand-in for the company's training server, which can't be had here. It serves the app's
 * endpoints (the HTTP contract between the app and this stand-in) on 127.0.0.1 over a data file
 * of users, orgs, subjects, resources and the app version; every answer is built from the
 * request and that data.
 */
package com.dalvomex.hap.stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TrainingServer {
    private static final String PREFIX = "/m/trn_m/";
    private static final String TEXT = "text/plain; charset=utf-8";
    /** The session endpoints answered to GET (paths after PREFIX); search.json takes a POST. */
    private static final List<String> GETS = Arrays.asList("TRN_PAPER_M/queryPaperDailyTestStatus.json",
            "TRN_PAPER_M/queryPaperExamList.json", "TRN_SUBJECT_M/listQuery.json", "getMyUserInfo_allowAccess.json",
            "TRN_CAPACITY_M/myScore.json", "CONTACT_M/queryContact.json", "CONTACT_M/queryOrgMembers.json",
            "CONTACT_M/queryUser.json");
    /** Per search type: the data list, the matched name, then the answered fields. */
    private static final String[][] SEARCH = {
        {"paper", "papers", "paper_name", "paper_id", "paper_name"},
        {"subject", "subjects", "su_name", "subject_id", "su_name", "su_type"},
        {"user", "users", "userName", "userid", "username=userName"},
        {"resource", "resources", "r_name", "resource_id", "r_name"}};
    private static final Pattern BOUNDARY = Pattern.compile("(?i);\\s*boundary=\"?([^\";]+)\"?");
    private static final Pattern NAME = Pattern.compile("(?i)(?:^|;)\\s*name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("(?i);\\s*filename=\"([^\"]*)\"");

    private final JsonObject data;
    private final File filesDir;
    private final HttpServer server;
    private final ExecutorService executor;
    private final Map<String, JsonObject> sessions = new ConcurrentHashMap<String, JsonObject>();
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** A refusal, answered as HTTP 200 with success false and this message. */
    private static final class Refusal extends Exception {
        private static final long serialVersionUID = 1L;

        Refusal(String message) {
            super(message);
        }
    }

    private TrainingServer(JsonObject data) throws IOException {
        this.data = data;
        filesDir = Files.createTempDirectory("trainserver").toFile();
        for (JsonElement f : array(data, "files")) {
            byte[] bytes = new byte[f.getAsJsonObject().get("size").getAsInt()];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) (i % 251);
            }
            Files.write(new File(filesDir, f.getAsJsonObject().get("name").getAsString()).toPath(), bytes);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        // a few threads, so a slow download doesn't hold up the other calls
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    ex.getResponseHeaders().set("Date", httpDate());
                    route(ex);
                } catch (Exception e) {
                    try {
                        send(ex, 500, TEXT, "server error: " + e);
                    } catch (IOException ignored) {
                        // the answer was already under way
                    }
                } finally {
                    ex.close();
                }
            }
        });
        server.start();
    }

    /** Starts on 127.0.0.1 and a free port, over the given data JSON text. */
    public static TrainingServer start(String dataJson) throws IOException {
        try {
            return new TrainingServer(JsonParser.parseString(dataJson).getAsJsonObject());
        } catch (JsonParseException | IllegalStateException e) {
            throw new IOException("bad training server data: " + e.getMessage(), e);
        }
    }

    /** Starts over the shipped data file, the class path resource /trainserver/data.json. */
    public static TrainingServer start() throws IOException {
        try (InputStream in = TrainingServer.class.getResourceAsStream("/trainserver/data.json")) {
            if (in == null) {
                throw new FileNotFoundException("class path resource /trainserver/data.json");
            }
            return start(readText(in));
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The folder of served and uploaded files; stop() deletes it. */
    public File filesDir() {
        return filesDir;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        File[] files = filesDir.listFiles();
        for (File f : files == null ? new File[0] : files) {
            f.delete();
        }
        filesDir.delete();
    }

    private void route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
        String endpoint = path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : path;
        String method = path.startsWith("/files/") || GETS.contains(endpoint) ? "GET"
                : Arrays.asList("/login", "/upload", "search.json").contains(endpoint) ? "POST" : null;
        if (method == null) {
            send(ex, 404, TEXT, "not found: " + path);
        } else if (!method.equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Allow", method);
            send(ex, 405, TEXT, "method not allowed: " + ex.getRequestMethod());
        } else if (path.startsWith("/files/")) {
            serveFile(ex, path.substring("/files/".length()), "1".equals(query.get("slow")));
        } else if (path.equals("/upload")) {
            upload(ex, query);
        } else {
            JsonObject result = new JsonObject();
            try {
                JsonElement answer = path.equals("/login") ? login(ex, query) : answer(ex, endpoint, query, sessionUser(ex));
                result.addProperty("success", true);
                result.addProperty("message", "");
                result.add("data", answer);
            } catch (Refusal r) {
                result.addProperty("success", false);
                result.addProperty("message", r.getMessage());
                result.add("data", JsonNull.INSTANCE);
            }
            sendJson(ex, result);
        }
    }

    /** The data of a session endpoint. */
    private JsonElement answer(HttpExchange ex, String endpoint, Map<String, String> query, JsonObject me)
            throws IOException, Refusal {
        JsonArray list = new JsonArray();
        JsonObject object = new JsonObject();
        switch (endpoint) {
            case "TRN_PAPER_M/queryPaperDailyTestStatus.json":
                return value(userParam(query, "userId", me), "daily");
            case "TRN_PAPER_M/queryPaperExamList.json": {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                long now = System.currentTimeMillis();
                for (JsonElement e : array(userParam(query, "userId", me), "papers")) {
                    JsonObject p = e.getAsJsonObject();
                    JsonObject dir = pick(p, "paper_id", "paper_name", "has_done", "question_count", "bonus_points", "time_len");
                    dir.addProperty("startdatetime", format.format(new Date(now + p.get("start_offset_minutes").getAsLong() * 60000L)));
                    dir.addProperty("enddatetime", format.format(new Date(now + p.get("end_offset_minutes").getAsLong() * 60000L)));
                    list.add(dir);
                }
                return list;
            }
            case "TRN_SUBJECT_M/listQuery.json":
                return array(data, "subjects");
            case "getMyUserInfo_allowAccess.json": {
                JsonObject my = pick(me, "username=userName", "bonuspointcount", "ranking_no");
                my.addProperty("orgname", orgName(me));
                list.add(my);
                return list;
            }
            case "TRN_CAPACITY_M/myScore.json": {
                JsonElement capacity = value(userParam(query, "userid", me), "capacity");
                if (!capacity.isJsonNull()) {
                    return capacity;
                }
                // no results yet: no dimensions and no score
                object.add("capacityVOSet", list);
                object.addProperty("score", 0);
                object.add("capscorecount", JsonNull.INSTANCE);
                return object;
            }
            case "CONTACT_M/queryContact.json": {
                for (JsonObject o : where(array(data, "orgs"), "parentid", JsonNull.INSTANCE)) {
                    list.add(pick(o, "id", "code", "name"));
                }
                object.add("data", list);
                // the user's org path: walked up by parentid, given from the top down
                List<JsonElement> path = new ArrayList<JsonElement>();
                JsonObject org = first(array(data, "orgs"), "id", value(me, "orgid"));
                for (int guard = 0; org != null && guard < 100; guard++) {
                    path.add(0, pick(org, "orgid=id", "orgcode=code", "orgname=name"));
                    org = first(array(data, "orgs"), "id", value(org, "parentid"));
                }
                object.add("currentUserOrg", gson.toJsonTree(path));
                return object;
            }
            case "CONTACT_M/queryOrgMembers.json": {
                JsonObject org = first(array(data, "orgs"), "id", number(query.get("orgId")));
                if (org == null) {
                    throw new Refusal("部门不存在");
                }
                for (JsonObject o : where(array(data, "orgs"), "parentid", org.get("id"))) {
                    list.add(pick(o, "id", "code", "name"));
                }
                JsonArray users = new JsonArray();
                for (JsonObject u : where(array(data, "users"), "orgid", org.get("id"))) {
                    users.add(person(u));
                }
                object.add("data", list);
                object.add("users", users);
                return object;
            }
            case "CONTACT_M/queryUser.json":
                return person(userParam(query, "userId", me));
            default: // search.json
                return search(ex, me);
        }
    }

    private JsonElement login(HttpExchange ex, Map<String, String> query) throws IOException, Refusal {
        Map<String, String> form = new LinkedHashMap<String, String>(query);
        form.putAll(parseForm(readText(ex.getRequestBody())));
        String username = form.get("username");
        String password = form.get("password");
        if (username == null || username.isEmpty() || password == null || password.isEmpty()) {
            throw new Refusal("请输入用户名和密码");
        }
        JsonObject user = first(array(data, "users"), "login", new JsonPrimitive(username));
        if (user == null || !new JsonPrimitive(password).equals(user.get("password"))) {
            throw new Refusal("用户名或密码错误");
        }
        String session = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ROOT);
        sessions.put(session, user);
        ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session + "; Path=/; HttpOnly");
        JsonObject login = pick(user, "userid", "userName", "tenantid");
        login.addProperty("orgName", orgName(user));
        JsonElement version = value(data, "appVersion");
        JsonObject newVer = version.isJsonNull() ? null : pick(version.getAsJsonObject(), "currentVer", "app_size");
        if (newVer != null) {
            newVer.addProperty("upgradeUrl", baseUrl() + "files/" + version.getAsJsonObject().get("file").getAsString());
        }
        login.add("newAppVer", newVer);
        return login;
    }

    private JsonElement search(HttpExchange ex, JsonObject me) throws IOException, Refusal {
        JsonObject body;
        try {
            body = JsonParser.parseString(readText(ex.getRequestBody())).getAsJsonObject();
        } catch (JsonParseException | IllegalStateException e) {
            throw new Refusal("搜索参数错误");
        }
        JsonElement searchStr = value(body, "searchStr");
        String text = searchStr.isJsonNull() ? "" : searchStr.getAsString().toLowerCase(Locale.ROOT);
        JsonElement types = value(body, "types");
        JsonObject found = new JsonObject();
        for (String[] type : SEARCH) {
            if (types.isJsonArray() && !types.getAsJsonArray().contains(new JsonPrimitive(type[0]))) {
                continue;
            }
            JsonArray hits = new JsonArray();
            for (JsonElement e : array(type[0].equals("paper") ? me : data, type[1])) {
                JsonElement name = value(e.getAsJsonObject(), type[2]);
                if (!name.isJsonNull() && name.getAsString().toLowerCase(Locale.ROOT).contains(text)) {
                    hits.add(pick(e.getAsJsonObject(), Arrays.copyOfRange(type, 3, type.length)));
                }
            }
            found.add(type[0], hits);
        }
        return found;
    }

    private void upload(HttpExchange ex, Map<String, String> query) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher boundary = BOUNDARY.matcher(type);
        if (!type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data") || !boundary.find()) {
            send(ex, 400, TEXT, "a multipart/form-data body with a boundary is expected");
            return;
        }
        byte[] body = ex.getRequestBody().readAllBytes();
        // searched as ISO-8859-1 text (one char a byte): a part follows "--boundary" CRLF, its
        // headers end at CRLF CRLF and its bytes at CRLF "--boundary"
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "\r\n--" + boundary.group(1);
        for (int pos = text.indexOf(delimiter.substring(2)); pos >= 0; ) {
            int start = pos + delimiter.length() - 2;
            if (text.startsWith("--", start) || start + 2 > text.length()) {
                break;
            }
            int headersEnd = text.indexOf("\r\n\r\n", start);
            int end = headersEnd < 0 ? -1 : text.indexOf(delimiter, headersEnd + 4);
            if (end < 0) {
                break;
            }
            String headers = new String(body, start + 2, Math.max(headersEnd - start - 2, 0), StandardCharsets.UTF_8);
            Matcher name = NAME.matcher(headers);
            Matcher fileName = FILENAME.matcher(headers);
            if (name.find() && fileName.find()) {
                String original = fileName.group(1);
                original = original.substring(Math.max(original.lastIndexOf('/'), original.lastIndexOf('\\')) + 1);
                if (original.isEmpty() || original.equals(".") || original.equals("..")) {
                    break;
                }
                Files.write(new File(filesDir, original).toPath(), Arrays.copyOfRange(body, headersEnd + 4, end));
                JsonObject answer = new JsonObject();
                answer.addProperty("name", original);
                answer.addProperty("field", name.group(1));
                answer.addProperty("size", end - headersEnd - 4);
                answer.add("params", gson.toJsonTree(query));
                sendJson(ex, answer);
                return;
            }
            pos = end + 2;
        }
        send(ex, 400, TEXT, "no file part in the multipart body");
    }

    private void serveFile(HttpExchange ex, String name, boolean slow) throws IOException {
        File file = new File(filesDir, name);
        if (name.contains("/") || name.contains("\\") || name.equals("..") || !file.isFile()) {
            send(ex, 404, TEXT, "no such file: " + name);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, file.length());
        OutputStream out = ex.getResponseBody();
        try (InputStream in = Files.newInputStream(file.toPath())) {
            byte[] buffer = new byte[slow ? 1024 : 16384];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                if (slow) {
                    out.flush();
                    Thread.sleep(50);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (IOException e) {
            // the client went away (a cancelled download)
        }
    }

    private JsonObject sessionUser(HttpExchange ex) throws Refusal {
        List<String> headers = ex.getRequestHeaders().get("Cookie");
        for (String header : headers == null ? new ArrayList<String>() : headers) {
            for (String cookie : header.split(";")) {
                JsonObject user = sessions.get(cookie.trim().replaceFirst("^JSESSIONID=", ""));
                if (user != null && cookie.trim().startsWith("JSESSIONID=")) {
                    return user;
                }
            }
        }
        throw new Refusal("未登录");
    }

    /** The user named by the query param if given (refused when unknown), else the session user. */
    private JsonObject userParam(Map<String, String> query, String key, JsonObject me) throws Refusal {
        if (query.get(key) == null || query.get(key).trim().isEmpty()) {
            return me;
        }
        JsonObject user = first(array(data, "users"), "userid", number(query.get(key)));
        if (user == null) {
            throw new Refusal("人员不存在");
        }
        return user;
    }

    private String orgName(JsonObject user) {
        JsonObject org = first(array(data, "orgs"), "id", value(user, "orgid"));
        return org == null ? "" : value(org, "name").getAsString();
    }

    private JsonObject person(JsonObject user) {
        JsonObject person = pick(user, "userid", "username=userName", "position", "phone", "email");
        person.addProperty("orgname", orgName(user));
        return person;
    }

    /** A new object of the given keys' values; "out=in" renames a key. */
    private static JsonObject pick(JsonObject o, String... keys) {
        JsonObject picked = new JsonObject();
        for (String key : keys) {
            int eq = key.indexOf('=');
            picked.add(eq < 0 ? key : key.substring(0, eq), value(o, key.substring(eq + 1)));
        }
        return picked;
    }

    /** The objects of the list whose key has the given value (JsonNull matches null and absent). */
    private static List<JsonObject> where(JsonArray list, String key, JsonElement equal) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonElement e : list) {
            if (value(e.getAsJsonObject(), key).equals(equal)) {
                found.add(e.getAsJsonObject());
            }
        }
        return found;
    }

    private static JsonObject first(JsonArray list, String key, JsonElement equal) {
        List<JsonObject> found = equal.isJsonNull() ? new ArrayList<JsonObject>() : where(list, key, equal);
        return found.isEmpty() ? null : found.get(0);
    }

    private static JsonElement number(String text) {
        try {
            return new JsonPrimitive(Long.parseLong(text.trim()));
        } catch (RuntimeException e) {
            return JsonNull.INSTANCE;
        }
    }

    private static JsonElement value(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null ? JsonNull.INSTANCE : e;
    }

    private static JsonArray array(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private void sendJson(HttpExchange ex, JsonElement body) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(body));
    }

    private static void send(HttpExchange ex, int status, String contentType, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String httpDate() {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date());
    }

    private static Map<String, String> parseForm(String text) throws UnsupportedEncodingException {
        Map<String, String> form = new LinkedHashMap<String, String>();
        for (String pair : text == null || text.isEmpty() ? new String[0] : text.split("&")) {
            int eq = pair.indexOf('=');
            try {
                form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IllegalArgumentException e) {
                // a malformed pair is left out
            }
        }
        return form;
    }

    private static String readText(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
}
