/*
 * Replacement servers for the app, on the JDK's HTTP server on a loopback port: the news backend (reached
 * through HttpMethodHelper.baseUrl), the traffic-incident service, and plain stand-ins for the Triton
 * listener and ad servers and the ReadSpeaker speech renderer. Those three outside hosts are named in the
 * app's code and reached with HttpURLConnection, so the JVM's http.proxyHost/http.proxyPort send them
 * here; they are told apart by the Host of the request. Every answer is computed from the data files in
 * stubs/data and the request. Backend calls must carry the Authorization signature of HMacSha1Helper.
 * Run alone: java stubs.BackendServer [port] [data folder].
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class BackendServer {

    /** The secret HMacSha1Helper signs with. */
    public static final String SECRET = "news-reader-shared-secret";
    private static final int PAGE_SIZE = 8;

    private final File data;
    private final HttpServer server;
    private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, JsonObject> users = new LinkedHashMap<String, JsonObject>();
    private final List<JsonObject> actions = Collections.synchronizedList(new ArrayList<JsonObject>());
    private final List<String> spoken = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> tracked = Collections.synchronizedList(new ArrayList<String>());
    /** Stories published since the start, newest first, ahead of the data file's. */
    private final List<JsonObject> published = Collections.synchronizedList(new ArrayList<JsonObject>());
    /** "user story" of each breaking story sent: a breaking story is news to a user once. */
    private final Set<String> breakingSent = Collections.synchronizedSet(new HashSet<String>());
    private int listeners;
    private int sessions;

    public BackendServer(int port, File data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        BackendServer s = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089,
                new File(args.length > 1 ? args[1] : "stubs/data"));
        s.start();
        System.out.println("replacement server on " + s.baseUrl());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** "METHOD host path?query" of every request so far. */
    public List<String> log() {
        return new ArrayList<String>(log);
    }

    public List<JsonObject> actions() {
        return new ArrayList<JsonObject>(actions);
    }

    public List<String> spokenTexts() {
        return new ArrayList<String>(spoken);
    }

    public List<String> trackingCalls() {
        return new ArrayList<String>(tracked);
    }

    public synchronized JsonObject user(String id) {
        return users.get(id);
    }

    /** Publishes a story in the data file's form: it heads the news from now on. */
    public void publish(JsonObject story) {
        published.add(0, story);
    }

    // ---- dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.toLowerCase(Locale.US).replaceAll(":\\d+$", "");
            URI uri = ex.getRequestURI();
            String path = uri.getRawPath();
            Map<String, String> query = query(uri.getRawQuery());
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            String line = ex.getRequestMethod() + " " + host + " " + path
                    + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
            log.add(line);
            System.out.println("[server] " + line);
            if (host.endsWith("tritondigital.com")) {
                triton(ex, path, body);
            } else if (host.endsWith("streamtheworld.com")) {
                adServer(ex, host, path, query);
            } else if (host.endsWith("virtualearth.net")) {
                traffic(ex, path);
            } else if (host.endsWith("readspeaker.com")) {
                // Whatever text arrives, it is only recorded and the answer is the same second of
                // silence, where ReadSpeaker's renderer returns the text spoken aloud.
                spoken.add(query.get("text"));
                send(ex, 200, "audio/mpeg", silentMp3());
            } else {
                backend(ex, host, path, query, body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void backend(HttpExchange ex, String host, String path, Map<String, String> q, String body)
            throws IOException {
        String self = "http://" + ex.getRequestHeaders().getFirst("Host");
        if (path.startsWith("/audio/")) {
            send(ex, 200, "audio/mpeg", silentMp3());
            return;
        }
        if (path.startsWith("/images/")) {
            send(ex, 200, "image/png", image(path));
            return;
        }
        if (!signed(ex, path)) {
            json(ex, 401, error("bad signature"));
            return;
        }
        String method = ex.getRequestMethod();
        Matcher m;
        if ("POST".equals(method) && path.equals("/pfn/v1/user")) {
            json(ex, 200, wrap(createUser(parse(body))));
        } else if ((m = match("/pfn/v1/user/([^/]+)", path)) != null) {
            JsonObject user = "POST".equals(method) ? updateUser(m.group(1), parse(body)) : user(m.group(1));
            json(ex, user == null ? 404 : 200, user == null ? error("no such user") : wrap(user));
        } else if (path.equals("/pfn/v1/recordUserAction")) {
            for (JsonElement a : parse(body).getAsJsonArray("userActions")) {
                actions.add(a.getAsJsonObject());
                System.out.println("[server] user action " + a);
            }
            JsonObject ok = new JsonObject();
            ok.addProperty("status", "OK");
            json(ex, 200, ok);
        } else if ((m = match("/pfn/v3/news/quickUpdates/([^/]+)", path)) != null) {
            json(ex, 200, quickUpdates(self, m.group(1), q));
        } else if ((m = match("/pfn/v3/news/([^/]+)", path)) != null) {
            json(ex, 200, newsPage(self, m.group(1), q.get("sequenceToken")));
        } else if ((m = match("/pfn/v1/news/article/([^/]+)", path)) != null) {
            JsonObject story = story(self, m.group(1));
            json(ex, story == null ? 404 : 200, story == null ? error("no such article") : wrap(story));
        } else if ((m = match("/pfn/v1/news/(related|similar)/([^/]+)", path)) != null) {
            json(ex, 200, list(relatedOrSimilar(self, m.group(1), m.group(2), limit(q))));
        } else if ((m = match("/pfn/v1/partners/([^/]+)", path)) != null) {
            JsonObject partner = find(array("defaults.json", "partners"), "id", m.group(1));
            json(ex, partner == null ? 404 : 200, partner == null ? error("no such partner") : wrap(partner));
        } else if ((m = match("/pfn/v1/(topics|locations|publications)/autocomplete", path)) != null) {
            json(ex, 200, list(suggest(m.group(1), q.get("query"), limit(q))));
        } else {
            json(ex, 404, error("unknown path " + path));
        }
    }

    // ---- backend answers

    private synchronized JsonObject createUser(JsonObject request) throws IOException {
        JsonObject defaults = load("defaults.json").getAsJsonObject();
        JsonObject user = new JsonObject();
        JsonObject id = new JsonObject();
        id.addProperty("id", "user-" + (users.size() + 1));
        user.add("userId", id);
        user.addProperty("userName", "");
        user.add("deviceInfo", request.get("deviceInfo"));
        JsonArray categories = new JsonArray();
        for (JsonElement c : defaults.getAsJsonArray("categories")) {
            JsonObject category = new JsonObject();
            category.addProperty("categoryId", c.getAsString().toLowerCase(Locale.US));
            category.addProperty("categoryName", c.getAsString());
            category.addProperty("categoryScore", 2);
            categories.add(category);
        }
        user.add("categoryPreferences", categories);
        JsonArray subscriptions = new JsonArray();
        for (JsonElement code : defaults.getAsJsonArray("subscriptions")) {
            JsonObject source = find(load("sources.json").getAsJsonArray(), "publisherCode", code.getAsString());
            source.addProperty("paid", false);
            subscriptions.add(source);
        }
        user.add("subscriptions", subscriptions);
        JsonArray topics = new JsonArray();
        for (JsonElement t : defaults.getAsJsonArray("topics")) {
            JsonArray a = t.getAsJsonArray();
            JsonObject topic = new JsonObject();
            topic.addProperty("topicId", a.get(0).getAsString().toLowerCase(Locale.US));
            topic.addProperty("topicName", a.get(0).getAsString());
            topic.addProperty("categoryName", a.get(1).getAsString());
            topic.addProperty("prefScore", a.get(2).getAsInt());
            topics.add(topic);
        }
        user.add("topicPreferences", topics);
        user.addProperty("paidSubscriber", false);
        users.put(id.get("id").getAsString(), user);
        return user;
    }

    /** Keys the request leaves out stay as they were; paidSubscriber arrives as text. */
    private synchronized JsonObject updateUser(String id, JsonObject update) {
        JsonObject user = users.get(id);
        if (user == null) {
            return null;
        }
        for (Map.Entry<String, JsonElement> e : update.entrySet()) {
            if (e.getKey().equals("paidSubscriber")) {
                user.addProperty("paidSubscriber", Boolean.parseBoolean(e.getValue().getAsString()));
            } else if (e.getKey().equals("notificationPreferences")) {
                user.add("notificationPreference", e.getValue());
            } else if (!e.getKey().equals("userId")) {
                user.add(e.getKey(), e.getValue());
            }
        }
        return user;
    }

    /**
     * A page of the stories, less those of the sections the user switched off (score 0); the token is
     * the index of the next page's first story.
     */
    private JsonObject newsPage(String self, String userId, String token) throws IOException {
        List<JsonObject> all = stories(self, "story");
        JsonObject user = user(userId);
        if (user != null && user.get("categoryPreferences") instanceof JsonArray) {
            for (JsonElement c : user.getAsJsonArray("categoryPreferences")) {
                JsonObject category = c.getAsJsonObject();
                if (category.has("categoryScore") && category.get("categoryScore").getAsDouble() == 0) {
                    String off = category.get("categoryName").getAsString();
                    all.removeIf(s -> s.get("displayCategory").getAsString().equalsIgnoreCase(off));
                }
            }
        }
        int from = token == null || token.isEmpty() ? 0 : Integer.parseInt(token.substring(1));
        int to = Math.min(all.size(), from + PAGE_SIZE);
        JsonObject page = list(all.subList(Math.min(from, to), to));
        page.addProperty("sequenceToken", "p" + to);
        return page;
    }

    private JsonObject story(String self, String id) throws IOException {
        for (JsonObject s : stories(self, null)) {
            if (s.get("id").getAsString().equals(id)) {
                return s;
            }
        }
        return null;
    }

    /** Related: stories sharing a topic; similar: other versions of the same event (its group). */
    private List<JsonObject> relatedOrSimilar(String self, String kind, String id, int limit) throws IOException {
        JsonObject story = story(self, id);
        List<JsonObject> found = new ArrayList<JsonObject>();
        if (story == null) {
            return found;
        }
        for (JsonObject s : stories(self, "story")) {
            if (s.get("id").getAsString().equals(id) || found.size() >= limit) {
                continue;
            }
            boolean match = kind.equals("similar") ? s.get("group").equals(story.get("group"))
                    : !Collections.disjoint(strings(s.getAsJsonArray("topics")), strings(story.getAsJsonArray("topics")));
            if (match) {
                found.add(s);
            }
        }
        return found;
    }

    /**
     * The weather for the place asked about (the nearest in the data), the sponsored story, the breaking
     * news the user was not sent yet, and an ad trigger every 30 minutes of listening (timeSinceSessionStart).
     */
    private JsonObject quickUpdates(String self, String userId, Map<String, String> q) throws IOException {
        JsonArray items = new JsonArray();
        JsonObject place = q.get("location") == null || q.get("location").isEmpty() ? null : parse(q.get("location"));
        JsonObject weather = nearest(load("weather.json").getAsJsonArray(), place);
        JsonObject details = new JsonObject();
        for (String key : new String[]{"iconCode", "temperature", "city"}) {
            details.add(key, weather.get(key));
        }
        details.addProperty("iconUrl", "");
        items.add(item("Weather", "qu-weather-" + weather.get("city").getAsString(),
                self + "/audio/weather-" + weather.get("iconCode").getAsString() + ".mp3", details));
        for (JsonObject s : stories(self, "sponsored")) {
            JsonObject unit = s.deepCopy();
            unit.addProperty("hasTakeoverImage", false);
            JsonObject sponsored = new JsonObject();
            sponsored.add("sponsoredUnit", unit);
            items.add(item("SponsoredUnit", "qu-" + s.get("id").getAsString(), "", sponsored));
        }
        for (JsonObject s : stories(self, "breaking")) {
            if (!breakingSent.add(userId + " " + s.get("id").getAsString())) {
                continue;
            }
            JsonObject breaking = item("breakingNews", "qu-" + s.get("id").getAsString(),
                    s.get("headlineAudioLink").getAsString(), new JsonObject());
            breaking.getAsJsonObject("item").add("summaryLink", s.get("summaryAudioLink"));
            items.add(breaking);
        }
        int minutes = q.get("timeSinceSessionStart") == null ? 0 : Integer.parseInt(q.get("timeSinceSessionStart"));
        if (minutes > 0 && minutes % 30 == 0) {
            items.add(item("Ad", "qu-ad-" + minutes, "", new JsonObject()));
        }
        JsonObject reply = new JsonObject();
        reply.add("result", items);
        return reply;
    }

    private static JsonObject item(String category, String id, String audioLink, JsonObject details) {
        JsonObject item = new JsonObject();
        item.addProperty("category", category);
        item.addProperty("quickUpdateId", id);
        item.addProperty("audioLink", audioLink);
        item.add("summaryLink", null);
        item.add("contentDetails", details);
        JsonObject wrapper = new JsonObject();
        wrapper.add("item", item);
        return wrapper;
    }

    private List<JsonObject> suggest(String kind, String text, int limit) throws IOException {
        String file = kind.equals("topics") ? "topics.json" : kind.equals("locations") ? "places.json" : "sources.json";
        String key = kind.equals("topics") ? "t" : kind.equals("locations") ? "locationString" : "publisherName";
        String wanted = text == null ? "" : text.toLowerCase(Locale.US);
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonElement e : load(file).getAsJsonArray()) {
            if (found.size() < limit && e.getAsJsonObject().get(key).getAsString().toLowerCase(Locale.US).contains(wanted)) {
                found.add(e.getAsJsonObject());
            }
        }
        return found;
    }

    // ---- the outside services

    private void triton(HttpExchange ex, String path, String body) throws IOException {
        String xml;
        if (path.contains("/create_listenerid/")) {
            synchronized (this) {
                xml = "<lt-mobile><listener listenerId=\"listener-" + (++listeners) + "\"/></lt-mobile>";
            }
        } else if (path.contains("/start/")) {
            synchronized (this) {
                xml = "<lt-mobile><session-response sessionId=\"session-" + (++sessions) + "\"/></lt-mobile>";
            }
        } else if (path.contains("/burst/")) {
            xml = "<lt-mobile><burst-response pings=\"" + (body.split("<ping ").length - 1) + "\"/></lt-mobile>";
        } else {
            send(ex, 404, "text/xml", new byte[0]);
            return;
        }
        send(ex, 200, "text/xml", xml.getBytes(StandardCharsets.UTF_8));
    }

    /** A VAST answer naming an audio file, a banner and tracking addresses on this same host. */
    private void adServer(HttpExchange ex, String host, String path, Map<String, String> q) throws IOException {
        String base = "http://" + host + "/ondemand/";
        // Every request for an ad gets the same inline ad, with only the stid parameter read. The
        // answer is never an empty VAST, which a real ad server can send when it has no ad to
        // serve.
        if (path.endsWith("/ars")) {
            String vast = "<VAST version=\"2.0\"><Ad id=\"" + q.get("stid") + "\"><InLine>"
                    + "<Impression>" + base + "track?event=impression</Impression><Creatives><Creative><Linear>"
                    + "<MediaFiles><MediaFile type=\"audio/mpeg\">" + base + "media/ad.mp3</MediaFile></MediaFiles>"
                    + "</Linear></Creative><Creative><CompanionAds><Companion width=\"300\" height=\"250\">"
                    + "<StaticResource creativeType=\"image/png\">" + base + "banner.png</StaticResource>"
                    + "<TrackingEvents><Tracking event=\"creativeView\">" + base + "track?event=view</Tracking></TrackingEvents>"
                    + "<CompanionClickThrough>http://www.newsapp.example/sponsor</CompanionClickThrough>"
                    + "</Companion></CompanionAds></Creative></Creatives></InLine></Ad></VAST>";
            send(ex, 200, "text/xml", vast.getBytes(StandardCharsets.UTF_8));
        } else if (path.endsWith("/track")) {
            tracked.add(q.get("event"));
            send(ex, 200, "text/plain", new byte[0]);
        } else if (path.endsWith(".png")) {
            send(ex, 200, "image/png", image(path));
        } else {
            // Any other path, the ad's media file included, gets the same silent clip rather than
            // recorded ad audio.
            send(ex, 200, "audio/mpeg", silentMp3());
        }
    }

    /** Incidents of the data file inside the box south,west,north,east that the path names. */
    private void traffic(HttpExchange ex, String path) throws IOException {
        // Only the four numbers of the path are read. The query string is ignored, including the
        // key that the Bing Maps REST services require and the severity and type filters of the
        // incidents call, so any request, keyed or not, gets every incident of the data file
        // inside the box.
        Matcher m = match(".*/Incidents/([-\\d.]+),([-\\d.]+),([-\\d.]+),([-\\d.]+)/.*", path);
        JsonArray resources = new JsonArray();
        if (m != null) {
            double s = Double.parseDouble(m.group(1)), w = Double.parseDouble(m.group(2));
            double n = Double.parseDouble(m.group(3)), e = Double.parseDouble(m.group(4));
            long now = System.currentTimeMillis();
            for (JsonElement el : load("incidents.json").getAsJsonArray()) {
                JsonObject i = el.getAsJsonObject();
                double lat = i.get("lat").getAsDouble(), lon = i.get("lon").getAsDouble();
                if (lat >= Math.min(s, n) && lat <= Math.max(s, n) && lon >= Math.min(w, e) && lon <= Math.max(w, e)) {
                    JsonObject r = new JsonObject();
                    r.addProperty("type", i.get("type").getAsInt());
                    r.addProperty("severity", i.get("severity").getAsInt());
                    r.addProperty("description", i.get("description").getAsString());
                    r.addProperty("roadClosed", i.get("roadClosed").getAsBoolean());
                    // Start, end and last change are not taken from the data file but set to an
                    // hour before now, an hour after now and now. The real service reports each
                    // incident's own times.
                    r.addProperty("start", "/Date(" + (now - 3600000L) + ")/");
                    r.addProperty("end", "/Date(" + (now + 3600000L) + ")/");
                    r.addProperty("lastModified", "/Date(" + now + ")/");
                    resources.add(r);
                }
            }
        }
        JsonObject set = new JsonObject();
        set.addProperty("estimatedTotal", resources.size());
        set.add("resources", resources);
        JsonArray sets = new JsonArray();
        sets.add(set);
        JsonObject reply = new JsonObject();
        reply.add("resourceSets", sets);
        json(ex, 200, reply);
    }

    // ---- helpers

    /** Checks Authorization against the signature of "METHOD\nX-PFN-Date\npath". */
    private static boolean signed(HttpExchange ex, String path) {
        String date = ex.getRequestHeaders().getFirst("X-PFN-Date");
        String given = ex.getRequestHeaders().getFirst("Authorization");
        if (date == null || given == null) {
            return false;
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] sig = mac.doFinal((ex.getRequestMethod() + "\n" + date + "\n" + path).getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(sig).equals(given);
        } catch (Exception e) {
            return false;
        }
    }

    /** The stories of a kind (all with null), with their links made absolute on this server. */
    private List<JsonObject> stories(String self, String kind) throws IOException {
        List<JsonObject> found = new ArrayList<JsonObject>();
        JsonArray all = new JsonArray();
        synchronized (published) {
            for (JsonObject s : published) {
                all.add(s);
            }
        }
        all.addAll(load("stories.json").getAsJsonArray());
        for (JsonElement e : all) {
            JsonObject s = e.getAsJsonObject().deepCopy();
            if (kind != null && !kind.equals(s.get("kind").getAsString())) {
                continue;
            }
            for (String key : new String[]{"headlineAudioLink", "headlineAudioLink_r", "summaryAudioLink"}) {
                s.addProperty(key, self + s.get(key).getAsString());
            }
            JsonArray photos = new JsonArray();
            for (JsonElement p : s.getAsJsonArray("photos")) {
                photos.add(self + p.getAsString());
            }
            s.add("photos", photos);
            found.add(s);
        }
        return found;
    }

    private static JsonObject nearest(JsonArray places, JsonObject to) {
        JsonObject best = places.get(0).getAsJsonObject();
        if (to == null || !to.has("lat")) {
            return best;
        }
        double bestDistance = Double.MAX_VALUE;
        for (JsonElement e : places) {
            JsonObject p = e.getAsJsonObject();
            double d = Math.hypot(p.get("lat").getAsDouble() - to.get("lat").getAsDouble(),
                    p.get("lon").getAsDouble() - to.get("lon").getAsDouble());
            if (d < bestDistance) {
                bestDistance = d;
                best = p;
            }
        }
        return best;
    }

    private static List<String> strings(JsonArray array) {
        List<String> list = new ArrayList<String>();
        for (JsonElement e : array) {
            list.add(e.getAsString());
        }
        return list;
    }

    private static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement e : array) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) {
                return e.getAsJsonObject().deepCopy();
            }
        }
        return null;
    }

    private JsonArray array(String file, String key) throws IOException {
        return load(file).getAsJsonObject().getAsJsonArray(key);
    }

    private JsonElement load(String file) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(new File(data, file).toPath()), StandardCharsets.UTF_8));
    }

    private static JsonObject parse(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    private static JsonObject wrap(JsonElement result) {
        JsonObject o = new JsonObject();
        o.add("result", result);
        return o;
    }

    private static JsonObject list(List<JsonObject> items) {
        JsonArray array = new JsonArray();
        for (JsonObject i : items) {
            array.add(i);
        }
        return wrap(array);
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o;
    }

    private static int limit(Map<String, String> q) {
        return q.get("l") == null ? 20 : Integer.parseInt(q.get("l"));
    }

    private static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void json(HttpExchange ex, int status, JsonElement body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    /** One second of silence as MPEG-1 layer III frames (128 kbit/s, 44.1 kHz, mono). */
    static byte[] silentMp3() {
        byte[] frame = new byte[417];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        frame[3] = (byte) 0xC4;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < 38; i++) {
            out.write(frame, 0, frame.length);
        }
        return out.toByteArray();
    }

    /** A solid picture whose colour follows the name, so that pictures can be told apart. */
    private static byte[] image(String path) throws IOException {
        BufferedImage img = new BufferedImage(160, 100, BufferedImage.TYPE_INT_RGB);
        int rgb = 0x404040 | (path.hashCode() & 0x7F7F7F);
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
