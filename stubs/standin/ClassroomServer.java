/*
 * Stand-in for the servers the app talks to, which can't be reached here: the classroom server
 * (class data, schedule, server time, class checks, chat history, log upload), the IDAM sign-in
 * service (tokens, renewal, user info), SnB (the sign-in notice) and the crash-report service. It
 * listens on 127.0.0.1 and serves what the data file stubs/standin/classroom.json holds: users,
 * the teacher, classes and each user's schedule, with class times given in minutes from now. It
 * checks passwords and the tokens it issued, answers the time from its own clock and keeps every
 * request it was sent.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class ClassroomServer {

    public static final String DATA_FILE = "stubs/standin/classroom.json";

    /** The data file, as loaded; a run or a test may change it before the app asks. */
    public final JSONObject data;
    /** Every request, in order: method, path with query, Authorization header, body. */
    public final List<String[]> received = Collections.synchronizedList(new ArrayList<String[]>());
    private final HttpServer server;
    private final Map<String, Object[]> accessTokens = new HashMap<>();
    private final Map<String, JSONObject> refreshTokens = new HashMap<>();
    private int tokenCount;

    public ClassroomServer() throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public long now() {
        return System.currentTimeMillis();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = read(exchange.getRequestBody());
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        received.add(new String[]{exchange.getRequestMethod(), query == null ? path : path + "?" + query, authorization, body});
        int status = 200;
        Object answer;
        try {
            Map<String, String> form = form(body);
            Map<String, String> params = form(query);
            String[] parts = path.split("/");
            if (path.equals("/api/connect/token")) {
                JSONObject user = findUser("username", form.get("username"));
                answer = user != null && user.getString("password").equals(form.get("password")) ? issueTokens(user) : null;
                status = answer == null ? 401 : 200;
            } else if (path.equals("/api/connect/renewtoken")) {
                JSONObject user = refreshTokens.remove(form.get("refreshToken"));
                answer = user == null ? null : issueTokens(user);
                status = answer == null ? 400 : 200;
            } else if (path.equals("/api/connect/userinfo")) {
                JSONObject user = tokenUser(authorization);
                answer = user == null ? null : new JSONObject().put("userId", user.getString("userId"))
                        .put("ssdsRefId", user.getString("ssdsRefId")).put("firstName", user.getString("firstName"))
                        .put("lastName", user.getString("lastName"));
                status = answer == null ? 401 : 200;
            } else if (path.startsWith("/snb/scheduledClass/")) {
                status = tokenUser(authorization) == null ? 401 : 200;
                answer = new JSONObject().put("status", status);
            } else if (path.startsWith("/api/activity/")) {
                JSONObject lesson = findClass(parts[3]);
                answer = lesson == null ? null : new JSONObject().put("status", 200).put("data", classData(lesson));
                status = answer == null ? 404 : 200;
            } else if (path.startsWith("/api/classes/upcomingClasses/")) {
                answer = schedule(parts[4]);
            } else if (path.equals("/api/data/validateTime")) {
                answer = new JSONObject().put("timestamp", now());
            } else if (path.equals("/api/auth/validateUser") || path.equals("/api/auth/check")) {
                JSONObject lesson = findClass(params.get("activityId"));
                boolean booked = lesson != null && contains(lesson.getJSONArray("students"), params.get("userId"));
                answer = new JSONObject().put("data", booked ? 200 : 403);
            } else if (path.startsWith("/api/mobile/fetchVersion/android/")) {
                answer = new JSONObject().put("data", new JSONObject().put("version", parts[5]).put("forceUpdate", false));
            } else if (path.startsWith("/api/chat/getPublicChat/")) {
                JSONObject lesson = findClass(parts[4]);
                answer = new JSONObject().put("data", lesson == null ? new JSONArray() : lesson.getJSONObject("chatData").getJSONArray("publicChat"));
            } else if (path.startsWith("/api/chat/getNotificationCount/")) {
                JSONObject lesson = findClass(parts[5]);
                answer = new JSONObject().put("data", lesson == null ? new JSONObject()
                        : lesson.getJSONObject("chatData").getJSONObject("notificationCount").optJSONObject(parts[4]));
            } else if (path.equals("/api/logger/uploadLogFile") || path.startsWith("/services")) {
                answer = new JSONObject().put("status", "ok");
            } else {
                answer = null;
                status = 404;
            }
        } catch (JSONException e) {
            answer = null;
            status = 500;
        }
        byte[] bytes = (answer == null ? "{\"error\":" + status + "}" : answer.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject issueTokens(JSONObject user) throws JSONException {
        String access = "access-" + (++tokenCount), refresh = "refresh-" + tokenCount;
        int seconds = data.getInt("tokenSeconds");
        accessTokens.put(access, new Object[]{user, now() + seconds * 1000L});
        refreshTokens.put(refresh, user);
        return new JSONObject().put("access_token", access).put("expires_in", seconds)
                .put("token_type", "Bearer").put("refresh_token", refresh);
    }

    /** The user of a "Bearer" token this server issued and that has not expired, or null. */
    private JSONObject tokenUser(String authorization) {
        Object[] token = authorization == null ? null : accessTokens.get(authorization.replaceFirst("^Bearer ", ""));
        return token == null || (Long) token[1] < now() ? null : (JSONObject) token[0];
    }

    public JSONObject findUser(String key, String value) throws JSONException {
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString(key).equalsIgnoreCase(String.valueOf(value)))
                return users.getJSONObject(i);
        }
        return null;
    }

    public JSONObject findClass(String id) throws JSONException {
        JSONArray classes = data.getJSONArray("classes");
        for (int i = 0; i < classes.length(); i++) {
            if (classes.getJSONObject(i).getString("id").equals(id))
                return classes.getJSONObject(i);
        }
        return null;
    }

    private static boolean contains(JSONArray array, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getString(i).equalsIgnoreCase(String.valueOf(value)))
                return true;
        }
        return false;
    }

    private long start(JSONObject lesson) throws JSONException {
        return now() + lesson.getLong("startsInMinutes") * 60000L;
    }

    /** The class data that the app loads when it joins, with the session's times taken from now. */
    private JSONObject classData(JSONObject lesson) throws JSONException {
        long start = start(lesson);
        long end = start + lesson.getLong("duration") * 60000L;
        JSONObject teacher = data.getJSONObject("teacher");
        JSONArray joined = lesson.getJSONArray("joined");
        JSONArray students = new JSONArray();
        JSONArray ids = lesson.getJSONArray("students");
        for (int i = 0; i < ids.length(); i++) {
            JSONObject user = findUser("ssdsRefId", ids.getString(i));
            String id = user.getString("ssdsRefId");
            JSONObject student = new JSONObject().put("id", id).put("firstName", user.getString("firstName"))
                    .put("lastName", user.getString("lastName")).put("otToken", "token-" + id)
                    .put("expelled", contains(lesson.getJSONArray("expelled"), id))
                    .put("joined", contains(joined, id)).put("online", contains(joined, id))
                    .put("camAvailable", true).put("micAvailable", true).put("micEnabled", true).put("micHardMuted", false);
            if (contains(joined, id))
                student.put("joinedTime", start + i);
            students.put(student);
        }
        JSONObject session = new JSONObject().put("otSessionId", "session-" + lesson.getString("id")).put("otKey", "key-standin")
                .put("timeLeft", Math.max(0, (end - Math.max(now(), start)) / 1000)).put("waitTime", Math.max(0, (start - now()) / 1000))
                .put("ended", lesson.getBoolean("ended")).put("startTime", start / 1000);
        JSONObject dcAppData = new JSONObject().put("session", session).put("students", students)
                .put("teacher", new JSONObject(teacher.toString()).put("joined", contains(joined, teacher.getString("id")))
                        .put("online", contains(joined, teacher.getString("id"))))
                .put("activeScreen", lesson.getString("activeScreen")).put("lastMsgId", 0)
                .put("wbData", lesson.getJSONObject("wbData")).put("chatData", lesson.getJSONObject("chatData"));
        return new JSONObject().put("id", lesson.getString("id")).put("date", String.valueOf(start))
                .put("duration", lesson.getInt("duration")).put("classTypeName", lesson.getString("classType"))
                .put("unit", new JSONObject().put("id", lesson.getString("unit"))).put("dcAppData", dcAppData);
    }

    /** The user's schedule in SnB's form; start dates are GMT. */
    private JSONObject schedule(String ssdsId) throws JSONException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        JSONArray elements = new JSONArray();
        JSONArray classIds = data.getJSONObject("schedule").optJSONArray(ssdsId);
        for (int i = 0; classIds != null && i < classIds.length(); i++) {
            JSONObject lesson = findClass(classIds.getString(i));
            elements.put(new JSONObject().put("classId", lesson.getString("id")).put("classType", lesson.getString("classType"))
                    .put("unit", lesson.getString("unit")).put("duration", lesson.getInt("duration"))
                    .put("sessionTimeCode", lesson.getString("sessionTimeCode")).put("categories", new JSONArray())
                    .put("startDate", format.format(new Date(start(lesson)))));
        }
        return new JSONObject().put("status", 200).put("msg", "Status code returned by SnB api")
                .put("data", new JSONObject().put("totalItemCount", elements.length()).put("elements", elements));
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    /** Decodes a form body or a query string. */
    public static Map<String, String> form(String text) {
        Map<String, String> fields = new HashMap<>();
        if (text == null || text.isEmpty() || text.contains("\r\n"))
            return fields;
        for (String field : text.split("&")) {
            String[] pair = field.split("=", 2);
            try {
                fields.put(URLDecoder.decode(pair[0], "UTF-8"), pair.length > 1 ? URLDecoder.decode(pair[1], "UTF-8") : "");
            } catch (IOException e) {
                fields.put(pair[0], pair.length > 1 ? pair[1] : "");
            }
        }
        return fields;
    }
}
