/*
 * Stand-in for the app's JSON API server (which can't be had here): serves the paths of
 * api.ApiService from stubs/data/api.json, with real search, show filter, related videos and
 * paging, and keeps comments, messages, seen marks and view counts in memory. It also serves a
 * small WAV file it makes itself (progressive playback and downloads), live pages with
 * src='...'; leading to a live HLS stream of silent AAC it makes itself, and placeholder thumbnails.
 * Sign-in tokens are the Firebase stand-in's "standin:<uid>:<displayName>".
 * Run: ApiServer.main(port); the app's base URL is then http://127.0.0.1:<port>/text/
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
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
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ApiServer {
    static final int PAGE = 10;
    final Path dataDir;
    final JsonObject data;
    final List<JsonObject> videos = new ArrayList<>();
    final List<JsonObject> comments = new ArrayList<>();
    final Map<String, List<JsonObject>> userMessages = new HashMap<>();
    final Set<String> seen = new HashSet<>();
    final Map<String, Integer> views = new ConcurrentHashMap<>();
    /** Every request's path and parameters, in order, for checks. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    HttpServer http;
    String root;
    int nextMessageId = 100;

    public ApiServer(Path dataDir) throws IOException {
        this.dataDir = dataDir;
        data = new JsonParser().parse(new String(Files.readAllBytes(dataDir.resolve("api.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement v : data.getAsJsonArray("videos")) videos.add(v.getAsJsonObject());
        // newest first
        videos.sort((a, b) -> b.get("time").getAsString().compareTo(a.get("time").getAsString()));
        for (JsonElement c : data.getAsJsonArray("comments")) comments.add(c.getAsJsonObject());
    }

    /** Starts on the loopback address; port 0 takes a free one. */
    public ApiServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
        root = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + http.getAddress().getPort() + "/";
        return this;
    }

    public String baseUrl() {
        return root + "text/";
    }

    public void stop() {
        http.stop(0);
    }

    public int views(String id) {
        return views.getOrDefault(id, 0);
    }

    void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> q = params(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                q.putAll(params(new String(body, StandardCharsets.UTF_8)));
            }
            String path = ex.getRequestURI().getPath();
            requests.add(path + " " + q);
            Object reply = route(path, q, new String(body, StandardCharsets.UTF_8));
            if (reply == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else if (reply instanceof byte[]) {
                send(ex, 200, path.endsWith(".png") ? "image/png" : path.endsWith(".m3u8") ? "application/vnd.apple.mpegurl" : path.endsWith(".aac") ? "audio/aac" : "audio/wav", (byte[]) reply);
            } else if (reply instanceof String) {
                send(ex, 200, "text/html; charset=utf-8", ((String) reply).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=utf-8", new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    synchronized Object route(String path, Map<String, String> q, String body) throws IOException {
        switch (path) {
            case "/text/getnew.php":
                if (q.containsKey("related")) {
                    JsonObject item = byUrl(q.get("related"));
                    List<JsonObject> related = new ArrayList<>();
                    for (JsonObject v : videos) {
                        if (item != null && v != item && cat(v).equals(cat(item))) related.add(v);
                    }
                    return page(related, null);
                }
                return page(videos, q.get("off"));
            case "/text/getcat.php":
                if (!q.containsKey("cat")) {
                    JsonArray shows = new JsonArray();
                    for (JsonElement s : data.getAsJsonArray("shows")) {
                        JsonObject show = new JsonObject();
                        show.addProperty("category", s.getAsJsonObject().get("category").getAsString());
                        show.addProperty("show_img", root + "thumbs/show-" + s.getAsJsonObject().get("slug").getAsString() + ".png");
                        shows.add(show);
                    }
                    return shows;
                }
                List<JsonObject> show = new ArrayList<>();
                for (JsonObject v : videos) if (cat(v).equals(q.get("cat"))) show.add(v);
                return page(show, q.get("off"));
            case "/text/search.php":
                List<JsonObject> found = new ArrayList<>();
                String[] words = q.getOrDefault("query", "").toLowerCase(Locale.ROOT).trim().split("\\s+");
                for (JsonObject v : videos) {
                    String title = v.get("title").getAsString().toLowerCase(Locale.ROOT);
                    boolean all = true;
                    for (String w : words) all &= title.contains(w);
                    if (all) found.add(v);
                }
                // no title matches: not found (404), as the app expects; a page past the hits is []
                return found.isEmpty() ? null : page(found, q.get("offset"));
            case "/text/getcomments.php":
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject c : comments) if (c.get("vid_id").getAsString().equals(q.get("vid_id"))) list.add(c);
                return list;
            case "/text/addcomment.php": {
                String[] user = user(q.get("token"));
                String text = q.getOrDefault("comment", "").trim();
                if (user == null || text.isEmpty() || byId(q.get("vid_id")) == null) return "error";
                JsonObject c = new JsonObject();
                c.addProperty("vid_id", q.get("vid_id"));
                c.addProperty("username", user[1]);
                c.addProperty("comment", text);
                c.addProperty("profile_pic", q.get("ppu"));
                c.addProperty("date", now());
                comments.add(c);
                return "ok";
            }
            case "/text/getmessages.php": {
                String[] user = user(q.get("token"));
                List<JsonObject> out = new ArrayList<>();
                if (user == null) {
                    for (JsonElement m : data.getAsJsonArray("messages")) out.add(m.getAsJsonObject());
                    return out;
                }
                for (JsonObject m : messagesOf(user[0])) {
                    if (!seen.contains(user[0] + "/" + m.get("id").getAsInt())) out.add(m);
                }
                return out;
            }
            case "/text/seen.php": {
                String[] user = user(q.get("token"));
                if (user == null) return "error";
                seen.add(user[0] + "/" + q.get("id"));
                return "ok";
            }
            case "/text/contactus.php": {
                String[] user = user(q.get("token"));
                String text = q.getOrDefault("message", "").trim();
                if (user == null || text.isEmpty()) return "error";
                JsonObject m = new JsonObject();
                m.addProperty("id", nextMessageId++);
                m.addProperty("message", text);
                m.addProperty("response", "");
                m.addProperty("userid", user[0]);
                messagesOf(user[0]).add(m);
                return "ok";
            }
            case "/episodes/np.php": {
                List<JsonObject> out = new ArrayList<>();
                for (JsonElement id : data.getAsJsonArray("now_playing")) out.add(render(byId(id.getAsString())));
                return out;
            }
            case "/episodes/video.php": {
                JsonObject v = byId(q.get("id"));
                return v == null ? null : render(v);
            }
            case "/episodes/stat.php":
                if (byId(q.get("id")) == null) return null;
                views.merge(q.get("id"), 1, Integer::sum);
                return "ok";
            case "/episodes/watch.php": {
                JsonObject v = byId(q.get("id"));
                return v == null ? null : "<html><body><h1>" + v.get("title").getAsString() + "</h1></body></html>";
            }
            case "/episodes/live.php":
                return livePage(q.get("ch"));
            case "/episodes/relay.php":
                return "<script>player.setup({stream=\"" + root + "hls/live.m3u8\"});</script>";
            case "/episodes/chan.php": {
                // the app sends the channel id reversed
                String chan = new StringBuilder(new JsonParser().parse(body).getAsJsonObject().get("chan").getAsString()).reverse().toString();
                return "{\"url\":\"" + root + "hls/" + chan + ".m3u8\"}";
            }
            case "/media/video.wav":
                return wav();
            default:
                if (path.startsWith("/thumbs/")) return Files.readAllBytes(dataDir.resolve("thumb.png"));
                if (path.startsWith("/hls/") && path.endsWith(".m3u8")) return livePlaylist();
                if (path.matches("/hls/\\d+\\.aac")) return aacSegment(Long.parseLong(path.substring(5, path.length() - 4)));
                return null;
        }
    }

    String livePage(String ch) {
        String src;
        if ("relay".equals(ch)) {
            src = root + "episodes/relay.php?bspliqqr3=stream%3D%22(.*%3F)%22";
        } else if ("lookup".equals(ch)) {
            src = root + "episodes/chan.php?bspliqqr4=lookup";
        } else if ("yt".equals(ch)) {
            src = "https://www.youtube.com/watch?v=M7lc1UVf-VE";
        } else if ("one".equals(ch)) {
            src = root + "hls/live.m3u8";
        } else {
            return null;
        }
        return "<html><script>\nvar src;\nsrc='" + src + "';\n</script></html>";
    }

    List<JsonObject> messagesOf(String uid) {
        return userMessages.computeIfAbsent(uid, k -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : data.getAsJsonArray("user_messages")) {
                JsonObject m = e.getAsJsonObject().deepCopy();
                m.addProperty("id", nextMessageId++);
                m.addProperty("userid", uid);
                list.add(m);
            }
            return list;
        });
    }

    /** The page after position off (the last item the app shows), or the first page. */
    List<JsonObject> page(List<JsonObject> list, String off) {
        int from = off == null ? 0 : Integer.parseInt(off) + 1;
        List<JsonObject> out = new ArrayList<>();
        for (int i = Math.max(from, 0); i < Math.min(list.size(), from + PAGE); i++) out.add(render(list.get(i)));
        return out;
    }

    JsonObject render(JsonObject v) {
        JsonObject r = v.deepCopy();
        String id = v.get("id").getAsString();
        String source = v.get("source").getAsString();
        r.addProperty("source", source.startsWith("http") ? source : root + source);
        r.addProperty("url", root + "episodes/watch.php?id=" + id);
        r.addProperty("localthumb", root + "thumbs/" + id + ".png");
        r.addProperty("thumburl", root + "thumbs/" + id + ".png");
        for (JsonElement s : data.getAsJsonArray("shows")) {
            if (s.getAsJsonObject().get("category").getAsString().equals(cat(v))) {
                r.addProperty("show_img", root + "thumbs/show-" + s.getAsJsonObject().get("slug").getAsString() + ".png");
            }
        }
        int count = 0;
        for (JsonObject c : comments) if (c.get("vid_id").getAsString().equals(id)) count++;
        r.addProperty("comments_count", count);
        r.addProperty("views", v.get("views").getAsInt() + views(id));
        return r;
    }

    JsonObject byId(String id) {
        for (JsonObject v : videos) if (v.get("id").getAsString().equals(id)) return v;
        return null;
    }

    JsonObject byUrl(String url) {
        for (JsonObject v : videos) if (url.equals(root + "episodes/watch.php?id=" + v.get("id").getAsString())) return v;
        return null;
    }

    static String cat(JsonObject v) {
        return v.get("category").getAsString();
    }

    /** {uid, name} from a sign-in stand-in token, or null. */
    static String[] user(String token) {
        if (token == null || !token.startsWith("standin:")) return null;
        String[] parts = token.split(":", 3);
        return parts.length == 3 && !parts[1].isEmpty() ? new String[]{parts[1], parts[2]} : null;
    }

    static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /** One second of a quiet 440 Hz tone, 8 kHz 8-bit mono PCM. */
    static byte[] wav() {
        int rate = 8000;
        byte[] out = new byte[44 + rate];
        String header = "RIFF....WAVEfmt ....................data....";
        for (int i = 0; i < 44; i++) out[i] = (byte) header.charAt(i);
        int[][] fields = {{4, 36 + rate, 4}, {16, 16, 4}, {20, 1, 2}, {22, 1, 2}, {24, rate, 4}, {28, rate, 4}, {32, 1, 2}, {34, 8, 2}, {40, rate, 4}};
        for (int[] f : fields) for (int b = 0; b < f[2]; b++) out[f[0] + b] = (byte) (f[1] >> (8 * b));
        for (int i = 0; i < rate; i++) out[44 + i] = (byte) (128 + 20 * Math.sin(2 * Math.PI * 440 * i / rate));
        return out;
    }

    /**
     * A live window of the last six 1-s segments by the wall clock, with no end: segment n is the
     * n-th second since 1970, so the window slides as a live stream's does.
     */
    byte[] livePlaylist() {
        long first = System.currentTimeMillis() / 1000 - 6;
        StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:1\n#EXT-X-MEDIA-SEQUENCE:" + first + "\n");
        for (long n = first; n < first + 6; n++) m3u8.append("#EXTINF:1.0,\n").append(root).append("hls/").append(n).append(".aac\n");
        return m3u8.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Segment n as HLS packed audio: an ID3v2.4 tag whose PRIV frame carries the segment's 90 kHz
     * MPEG-2 timestamp (33 bits, big-endian in 8 bytes), then 8 ADTS frames of silent AAC-LC,
     * 8 kHz mono (1024 samples each). Each frame is a 7-byte header without CRC and a raw data
     * block holding one channel element with no scale factor bands (all zero) and the END element.
     */
    static byte[] aacSegment(long n) {
        byte[] owner = "com.apple.streaming.transportStreamTimestamp\0".getBytes(StandardCharsets.US_ASCII);
        int frame = owner.length + 8, tag = 10 + frame;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{'I', 'D', '3', 4, 0, 0, 0, 0, 0, (byte) tag, 'P', 'R', 'I', 'V', 0, 0, 0, (byte) frame, 0, 0});
        out.writeBytes(owner);
        long timestamp = n * 90000 & 0x1FFFFFFFFL;
        for (int i = 7; i >= 0; i--) out.write((int) (timestamp >> (8 * i)));
        int length = 7 + 4; // header + raw data block
        for (int i = 0; i < 8; i++) {
            // sync word, MPEG-4, no CRC; AAC-LC, 8000 Hz (index 11), 1 channel; frame length; VBR
            out.writeBytes(new byte[]{(byte) 0xFF, (byte) 0xF1, (byte) (1 << 6 | 11 << 2), (byte) (1 << 6 | length >> 11),
                    (byte) (length >> 3), (byte) ((length & 7) << 5 | 0x1F), (byte) 0xFC, 0, 0, 0, 7});
        }
        return out.toByteArray();
    }

    static Map<String, String> params(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws Exception {
        ApiServer server = new ApiServer(Paths.get(args.length > 1 ? args[1] : "stubs/data")).start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("API stand-in at " + server.baseUrl());
    }
}
