// Stand-in for the Telsartan app's API, push-registration, analytics and media servers,
// used by tests and the start command (the real servers are not available here).
//
// Usage: java stubs/StandInServer.java <keystore.jks> <storepass> <data-file> [httpsPort=443] [stats-file]
//
// Listens on 127.0.0.1 for HTTPS (key alias "standin", key password = store password). Content
// comes from the data file (format documented at its top); thumbnails and other media are served
// from the "media" folder next to the data file.
// Registrations, push ids and statistics rows are kept in memory; statistics rows are also
// appended to the stats file when one is given.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {
    static final String API = "/telsartan/api/v1/";
    static final String[] CONFERENCE = {"id", "deleted", "event", "startdate", "enddate", "venue", "site", "locality"};
    static final String[] ARTICLE = {"id", "deleted", "jid", "title", "author", "content", "month", "year", "unlock_date", "unlock_time"};
    static final String[] PUSH_ARTICLE = {"id", "jid", "title", "author", "content", "month", "year", "unlock_date", "unlock_time"};
    static final String[] LIVE = {"id", "deleted", "ntitle", "nsubtitle", "ndate", "ntime", "title", "subtitle", "content", "time", "ltitle", "lsubtitle"};
    static final String[] PUSH_LIVE = {"title", "subtitle", "content"};
    static final String[] VIDEO = {"id", "deleted", "title", "subtitle", "length", "thumbnail", "video", "view", "likes", "mylike"};
    static final String[] REGISTER = {"name", "phone", "email", "city", "state", "mr", "version", "device"};
    static final String[] STATS = {"imei", "release", "model", "brand", "manufacturer", "uid", "appname", "actname", "count", "timespent", "date", "appversion"};
    static final Pattern DATE_TOKEN = Pattern.compile("\\{date:(.+?)(?::([+-]\\d+))?\\}");
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static final List<Map<String, String>> records = new ArrayList<>(); // each record also holds its "kind"
    static final AtomicInteger nextDoctorId = new AtomicInteger(1);
    static final Map<Integer, Map<String, String>> doctors = new ConcurrentHashMap<>();
    static final Map<String, String> gcmIds = new ConcurrentHashMap<>();
    static final List<Map<String, String>> statsRows = Collections.synchronizedList(new ArrayList<>());
    static Path mediaDir;
    static Path statsFile;

    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.err.println("usage: java StandInServer.java <keystore.jks> <storepass> <data-file> [httpsPort=443] [stats-file]");
            System.exit(2);
        }
        char[] pass = args[1].toCharArray();
        Path data = Paths.get(args[2]).toAbsolutePath();
        int httpsPort = args.length > 3 ? Integer.parseInt(args[3]) : 443;
        statsFile = args.length > 4 ? Paths.get(args[4]) : null;
        mediaDir = data.getParent().resolve("media");
        load(data);

        KeyStore keyStore = KeyStore.getInstance(new File(args[0]), pass); // PKCS12 or JKS
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        InetAddress local = InetAddress.getByName("127.0.0.1");
        HttpsServer https = HttpsServer.create(new InetSocketAddress(local, httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", StandInServer::handle);
        https.setExecutor(Executors.newFixedThreadPool(4));
        https.start();
        System.out.println("StandInServer ready");
    }

    /** One record per line: kind|field=value|field=value ... ; "\|" stands for a literal "|". */
    static void load(Path file) throws IOException {
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.trim().startsWith("#")) continue;
            String[] parts = line.split("(?<!\\\\)\\|");
            Map<String, String> record = new LinkedHashMap<>();
            record.put("kind", parts[0].trim());
            for (int i = 1; i < parts.length; i++) {
                int eq = parts[i].indexOf('=');
                if (eq > 0) record.put(parts[i].substring(0, eq).trim(), parts[i].substring(eq + 1).strip().replace("\\|", "|"));
            }
            records.add(record);
        }
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            boolean post = ex.getRequestMethod().equals("POST");
            if (path.equals(API) && post) {
                json(ex, api(readForm(ex)));
            } else if (path.equals(API + "information.php")) {
                reply(ex, 200, "text/html; charset=utf-8", infoPage());
            } else if (path.equals("/telsartan/gcm/register_gcm.php")) {
                reply(ex, 200, "text/plain; charset=utf-8", registerGcm(parseForm(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8)) + "\n");
            } else if (path.equals("/tracker/api/v1/") && post) {
                json(ex, syncStats(readForm(ex)));
            } else if (path.startsWith(API) && path.length() > API.length() && !path.contains("..")
                    && Files.isRegularFile(mediaDir.resolve(path.substring(API.length())))) {
                Path file = mediaDir.resolve(path.substring(API.length()));
                ex.getResponseHeaders().set("Content-Type", contentType(file.getFileName().toString()));
                byte[] body = Files.readAllBytes(file);
                ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
                ex.getResponseBody().write(body);
            } else {
                reply(ex, 404, "text/plain; charset=utf-8", "Not found: " + path + "\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    static String api(Map<String, String> form) {
        String method = form.getOrDefault("method", "");
        String lut = form.getOrDefault("lut", "").trim();
        String now = LocalDateTime.now().format(STAMP);
        switch (method) {
            case "register": {
                for (String field : REGISTER)
                    if (form.getOrDefault(field, "").isEmpty()) return error(400, "Missing field: " + field);
                for (Map<String, String> doctor : doctors.values())
                    if (doctor.get("email").equalsIgnoreCase(form.get("email")))
                        return error(409, "This e-mail address is already registered");
                int id = nextDoctorId.getAndIncrement();
                doctors.put(id, form);
                return "{\"code\":200,\"message\":" + q(String.valueOf(id)) + "}";
            }
            case "getAllData": {
                String version = records.stream().filter(r -> r.get("kind").equals("new_version"))
                        .map(r -> value(r, "value")).reduce((a, b) -> b).orElse(null);
                return "{\"code\":200,\"message\":" + q(now)
                        + (version != null ? ",\"new_version\":" + q(version) : "")
                        + ",\"conferences\":" + array("conference", lut, CONFERENCE)
                        + ",\"articles\":" + array("article", lut, ARTICLE) + "}";
            }
            case "getLiveUpdates":
                return "{\"code\":200,\"updates\":" + array("live", "", LIVE) + "}";
            case "getvideo":
                return "{\"code\":200,\"message\":" + q(now) + ",\"videos\":" + array("video", lut, VIDEO) + "}";
            case "getLivePushData": {
                String table = form.getOrDefault("table", ""), id = form.getOrDefault("id", "");
                String kind = table.equals("jrticle") ? "article" : table.equals("liveupdates") ? "live" : null;
                if (kind == null) return error(404, "Unknown table: " + table);
                for (Map<String, String> r : records)
                    if (r.get("kind").equals(kind) && value(r, "id").equals(id) && !Boolean.parseBoolean(value(r, "deleted")))
                        return "{\"code\":200," + fields(r, kind.equals("article") ? PUSH_ARTICLE : PUSH_LIVE) + "}";
                return error(404, "No " + table + " record with id " + id);
            }
            default:
                return error(400, "Unknown method");
        }
    }

    static String registerGcm(Map<String, String> query) {
        String uid = query.getOrDefault("uid", ""), gcmid = query.getOrDefault("gcmid", "");
        if (uid.isEmpty() || gcmid.isEmpty())
            return "Missing " + (uid.isEmpty() && gcmid.isEmpty() ? "uid and gcmid" : uid.isEmpty() ? "uid" : "gcmid");
        gcmIds.put(uid, gcmid);
        return "Stored gcmid " + gcmid + " for uid " + uid;
    }

    static String syncStats(Map<String, String> form) throws IOException {
        if (!form.getOrDefault("method", "").equals("syncStats")) return error(400, "Unknown method");
        for (String field : new String[] {"uid", "actname", "date"})
            if (form.getOrDefault(field, "").isEmpty()) return error(400, "Missing field: " + field);
        statsRows.add(form);
        if (statsFile != null) {
            StringJoiner line = new StringJoiner("|", "", "\n");
            for (String field : STATS) line.add(field + "=" + form.getOrDefault(field, ""));
            synchronized (StandInServer.class) {
                Files.writeString(statsFile, line.toString(), StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            }
        }
        return "{\"code\":200}";
    }

    static String infoPage() {
        StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>Information</title></head><body>");
        for (Map<String, String> r : records)
            if (r.get("kind").equals("info"))
                page.append("<h3>").append(value(r, "title").replace("&", "&amp;").replace("<", "&lt;"))
                    .append("</h3><p>").append(value(r, "text")).append("</p>");
        return page.append("</body></html>\n").toString();
    }

    /** Records of one kind changed after lut (all of them when lut is empty), as a JSON array. */
    static String array(String kind, String lut, String[] fields) {
        StringJoiner list = new StringJoiner(",", "[", "]");
        for (Map<String, String> r : records)
            if (r.get("kind").equals(kind) && (lut.isEmpty() || value(r, "changed").compareTo(lut) > 0))
                list.add("{" + fields(r, fields) + "}");
        return list.toString();
    }

    /** "name":"value" pairs, all strings; author and content are sent base64-encoded. */
    static String fields(Map<String, String> r, String[] names) {
        StringJoiner out = new StringJoiner(",");
        for (String name : names) {
            String v = value(r, name);
            if (name.equals("author") || name.equals("content"))
                v = Base64.getEncoder().encodeToString(v.getBytes(StandardCharsets.UTF_8));
            out.add(q(name) + ":" + q(v));
        }
        return out.toString();
    }

    /** A field's value with its {date:pattern} / {date:pattern:+days} tokens resolved. */
    static String value(Map<String, String> r, String name) {
        Matcher m = DATE_TOKEN.matcher(r.getOrDefault(name, name.equals("deleted") ? "false" : ""));
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            LocalDateTime t = LocalDateTime.now().plusDays(m.group(2) == null ? 0 : Long.parseLong(m.group(2)));
            m.appendReplacement(out, Matcher.quoteReplacement(t.format(DateTimeFormatter.ofPattern(m.group(1), Locale.ENGLISH))));
        }
        return m.appendTail(out).toString();
    }

    static String error(int code, String message) {
        return "{\"code\":" + code + ",\"message\":" + q(message) + "}";
    }

    /** A JSON string literal; everything outside printable ASCII is written as a \\u escape. */
    static String q(String s) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') out.append('\\').append(c);
            else if (c == '\n') out.append("\\n");
            else if (c < 0x20 || c > 0x7e) out.append(String.format("\\u%04x", (int) c));
            else out.append(c);
        }
        return out.append('"').toString();
    }

    static Map<String, String> readForm(HttpExchange ex) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher m = Pattern.compile("charset=\"?([\\w.:-]+)", Pattern.CASE_INSENSITIVE).matcher(type);
        Charset charset = m.find() ? Charset.forName(m.group(1)) : StandardCharsets.UTF_8;
        return parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1), charset);
    }

    static Map<String, String> parseForm(String encoded, Charset charset) {
        Map<String, String> form = new LinkedHashMap<>();
        if (encoded == null) return form;
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq), val = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, charset), URLDecoder.decode(val, charset));
        }
        return form;
    }

    static String contentType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        switch (ext) {
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "gif": return "image/gif";
            case "mp4": return "video/mp4";
            case "html": return "text/html; charset=utf-8";
            case "txt": return "text/plain; charset=utf-8";
            default: return "application/octet-stream";
        }
    }

    static void json(HttpExchange ex, String body) throws IOException {
        reply(ex, 200, "application/json", body);
    }

    static void reply(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }
}
