/*
 * Serves the stub API in memory, rebuilding its TVs, FAQ and WeChat icons from the seed file on
 * each reset. handle() returns files/ paths straight from the file map without logging them. Every
 * other path is logged and answered under the object's lock, by upload() or answer(), and any path
 * answer() does not list gets a 404. answer() takes requests in three tiers: those that need no
 * client, then those that need a client_device_id (first seen, it creates the client), then those
 * that also need a TV this client has bound. Tokens from handleToken stay valid for OssStore
 * through secret() until they expire, revokeTokens() runs or a reset.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import static stubs.StubServers.jo;
import static stubs.StubServers.q;

/**
 * Stands in for the app's API server (base path /iPA/ on every port of the app's server list) and its STS token
 * service (/AliTokenService/getToken). Clients, TVs, bindings, plans, feedback, uploaded files and tokens live in
 * memory; TVs, FAQ entries and WeChat services come from stubs/seed.tsv. Requests are forms (UTF-8; query and body).
 *
 * Replies: success {"@status":"ok"}; a refusal {"warningmap":{"field":"reason"}}. A refusal because the TV does not
 * exist is always {"warningmap":{"tv_device_id":"tv not exist"}}: NetUtils tells it apart by the warningmap key
 * "tv_device_id" (no other refusal uses that key).
 */
public class ApiServer {
    public static class Tv {
        public String tvId, deviceId, name, status = "active", platform, type;
        public final Set<String> clients = new LinkedHashSet<String>();
        public final List<Plan> plans = new ArrayList<Plan>();
    }

    public static class Client {
        public String deviceId, name = "", image = "";
    }

    public static class Plan {
        public String id, name = "", status, updateDt;
        public List<String> time = Arrays.asList(""), day = Arrays.asList("");
    }

    static class Token {
        String secret, token;
        long expires;
    }

    static final String OK = "{\"@status\":\"ok\"}";
    static final String NO_TV = warn("tv_device_id", "tv not exist");

    private final File seed;
    private final Map<String, Tv> tvs = new LinkedHashMap<String, Tv>();
    private final Map<String, Client> clients = new LinkedHashMap<String, Client>();
    private final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
    private final Map<String, String> wechat = new LinkedHashMap<String, String>();
    private final Map<String, Token> tokens = new LinkedHashMap<String, Token>();
    private final List<Map<String, String>> feedback = new ArrayList<Map<String, String>>();
    private final List<String[]> faq = new ArrayList<String[]>();
    private final List<String> calls = new ArrayList<String>();
    private final SecureRandom random = new SecureRandom();
    private String appVersion, appIntro, apk;
    private int appCode, nextId;

    ApiServer(File seed) {
        this.seed = seed;
        reset();
    }

    /** Back to the seed data, app version "1.0" (code 1, as the manifest has it). */
    public synchronized void reset() {
        for (Map<?, ?> m : Arrays.asList(tvs, clients, files, wechat, tokens)) {
            m.clear();
        }
        feedback.clear();
        calls.clear();
        faq.clear();
        try {
            for (String line : Files.readAllLines(seed.toPath(), StandardCharsets.UTF_8)) {
                String[] f = line.split("\t");
                if ("tv".equals(f[0])) {
                    Tv t = new Tv();
                    t.tvId = f[1];
                    t.deviceId = f[2];
                    t.name = f[3];
                    t.platform = f[4];
                    t.type = f[5];
                    tvs.put(t.deviceId, t);
                } else if ("faq".equals(f[0])) {
                    faq.add(new String[]{f[1], f[2]});
                } else if ("wechat".equals(f[0])) {
                    String file = "wechat" + (wechat.size() + 1) + ".png";
                    files.put(file, icon(f[1].hashCode()));
                    wechat.put(f[1], file);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        setAppVersion("1.0", 1, "");
    }

    /** The version getAppInfo.json offers, with an .apk of it served under files/. */
    public synchronized void setAppVersion(String name, int code, String intro) {
        appVersion = name;
        appCode = code;
        appIntro = intro;
        apk = "parentsassistant-" + name + ".apk";
        files.put(apk, ("PK stand-in apk, version " + name + " (" + code + ")").getBytes(StandardCharsets.UTF_8));
    }

    public synchronized Tv tv(String tvDeviceId) {
        return tvs.get(tvDeviceId);
    }

    public synchronized List<Tv> boundTvs(String clientDeviceId) {
        return tvs.values().stream().filter(t -> t.clients.contains(clientDeviceId)).collect(Collectors.toList());
    }

    public synchronized Client client(String clientDeviceId) {
        return clients.get(clientDeviceId);
    }

    /** Binds a client (made if new) to a seeded TV, as bindingtv.json does. */
    public synchronized void bind(String clientDeviceId, String tvDeviceId) {
        made(clientDeviceId);
        tvs.get(tvDeviceId).clients.add(clientDeviceId);
    }

    /** Adds a plan as createplan.json does: times "08:00\t\t-\t\t09:00" and days "Mon,Wed" comma-joined. */
    public synchronized Plan addPlan(String tvDeviceId, String controlerTime, String controlerDay, String status) {
        return create(tvs.get(tvDeviceId),
                Map.of("controler_time", controlerTime, "controler_day", controlerDay, "plan_status", status));
    }

    public synchronized List<Plan> plans(String tvDeviceId) {
        return new ArrayList<Plan>(tvs.get(tvDeviceId).plans);
    }

    /** The paths asked for since the last reset, oldest first. */
    public synchronized List<String> calls() {
        return new ArrayList<String>(calls);
    }

    /** The forms feedback.json received, in order. */
    public synchronized List<Map<String, String>> feedback() {
        return new ArrayList<Map<String, String>>(feedback);
    }

    /** The FAQ faq.json answers with ({question, answer}); tests may change it. */
    public synchronized List<String[]> faq() {
        return faq;
    }

    /** A file served under /iPA/files/ (uploads, the apk, icons), by its url or its name; null if none. */
    public synchronized byte[] file(String urlOrName) {
        return files.get(urlOrName.substring(urlOrName.lastIndexOf('/') + 1));
    }

    /** Forgets every STS token handed out, so the store refuses uploads signed with them. */
    public synchronized void revokeTokens() {
        tokens.clear();
    }

    /** The secret of a live token, when the security token belongs to it. */
    synchronized String secret(String accessKeyId, String securityToken) {
        Token t = tokens.get(accessKeyId);
        return t != null && t.token.equals(securityToken) && t.expires > System.currentTimeMillis() ? t.secret : null;
    }

    void handle(HttpExchange x, String path) throws IOException {
        byte[] body = x.getRequestBody().readAllBytes();
        String filesUrl = "http://" + x.getRequestHeaders().getFirst("Host") + "/iPA/files/";
        Map<String, String> f = StubServers.form(x.getRequestURI().getRawQuery(), new LinkedHashMap<String, String>());
        boolean served = path.startsWith("files/");
        byte[] b = served ? file(path) : null;
        String type = served ? URLConnection.guessContentTypeFromName(path) : "application/json;charset=UTF-8";
        if (!served) {
            synchronized (this) {
                calls.add(path);
                String json = path.equals("api/upload.json")
                        ? upload(String.valueOf(x.getRequestHeaders().getFirst("Content-Type")), body, filesUrl)
                        : answer(path, StubServers.form(new String(body, StandardCharsets.UTF_8), f), filesUrl);
                b = json == null ? null : json.getBytes(StandardCharsets.UTF_8);
            }
        }
        StubServers.reply(x, b == null ? 404 : 200, type == null ? "application/octet-stream" : type,
                b == null ? new byte[0] : b);
    }

    /**
     * The STS token, in the shape the OSS SDK's federation tokens take (and its own auth-server client reads):
     * {"StatusCode":200,"AccessKeyId":"STS.…","AccessKeySecret":"…","SecurityToken":"…",
     * "Expiration":"yyyy-MM-ddTHH:mm:ssZ"} (UTC, one hour on). STSGetter builds
     * new OSSFederationToken(AccessKeyId, AccessKeySecret, SecurityToken, Expiration) from it.
     */
    void handleToken(HttpExchange x) throws IOException {
        x.getRequestBody().readAllBytes();
        Token t = new Token();
        String id = "STS." + word();
        t.secret = word();
        t.token = word() + word();
        t.expires = System.currentTimeMillis() + 3600 * 1000L;
        synchronized (this) {
            tokens.put(id, t);
        }
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        String json = "{\"StatusCode\":200," + jo("AccessKeyId", id, "AccessKeySecret", t.secret, "SecurityToken",
                t.token, "Expiration", utc.format(new Date(t.expires))).substring(1);
        StubServers.reply(x, 200, "application/json;charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private String answer(String path, Map<String, String> f, String filesUrl) {
        if (!path.matches("|api/(getAppInfo|faq|getWeChatServiceIcon|feedback|getclientinfo|updateclient|tvlist"
                + "|bindingtv|planlist|createplan|updateplan|updatetv|releaseClient)\\.json")) {
            return null;
        }
        String c = f.get("client_device_id");
        switch (path) {
            case "":
                return OK; // the IP manager's probe of the base
            case "api/getAppInfo.json":
                return "{\"@code\":\"200\",\"app_info\":[" + add(jo("app_url", filesUrl + apk, "app_versions",
                        appVersion, "app_briefintroduction", appIntro), "app_version_core", "" + appCode) + "]}";
            case "api/faq.json":
                return "{\"faqlist\":[" + faq.stream().map(e -> jo("question", e[0], "answer", e[1]))
                        .collect(Collectors.joining(",")) + "]}";
            case "api/getWeChatServiceIcon.json":
                String icon = wechat.get(f.get("wechat_service_name"));
                return icon == null ? warn("wechat_service_name", "service not exist")
                        : jo("wechat_service_icon_url", filesUrl + icon);
            case "api/feedback.json":
                feedback.add(f);
                return OK;
            default:
                break;
        }
        if (c == null || c.isEmpty()) {
            return warn("client_device_id", "client_device_id missing");
        }
        Client me = made(c);
        Tv tv = tvs.get(f.get("tv_device_id"));
        switch (path) {
            case "api/getclientinfo.json":
                return "{\"clientinfo\":" + jo("client_name", me.name, "client_image", me.image) + "}";
            case "api/updateclient.json":
                me.name = f.getOrDefault("client_name", me.name);
                me.image = f.getOrDefault("client_image", me.image);
                return OK;
            case "api/tvlist.json":
                List<String> list = new ArrayList<String>();
                for (Tv t : boundTvs(c)) {
                    List<String> cl = new ArrayList<String>();
                    for (String id : t.clients) {
                        cl.add(jo("client_image", clients.get(id).image, "client_name", clients.get(id).name));
                    }
                    list.add(add(jo("tv_id", t.tvId, "tv_name", t.name, "tv_status", t.status, "tv_platform",
                            t.platform, "tv_type", t.type, "tv_client", "" + t.clients.size(), "tv_device_id",
                            t.deviceId), "clientList", "[" + String.join(",", cl) + "]"));
                }
                return "{\"devicelist\":[" + String.join(",", list) + "]}";
            case "api/bindingtv.json":
                if (tv == null) {
                    return NO_TV;
                }
                tv.clients.add(c);
                return OK;
            default:
                break;
        }
        // the rest act on a TV this client has bound
        if (tv == null) {
            return NO_TV;
        }
        if (!tv.clients.contains(c)) {
            return warn("client_device_id", "tv not bound to this client");
        }
        switch (path) {
            case "api/planlist.json":
                List<String> plans = new ArrayList<String>();
                for (Plan p : tv.plans) {
                    plans.add(add(add(jo("plan_id", p.id, "plan_name", p.name, "plan_status", p.status, "update_dt",
                            p.updateDt), "controler_time", ja(p.time)), "controler_day", ja(p.day)));
                }
                return "{\"planlist\":[" + String.join(",", plans) + "]}";
            case "api/createplan.json":
                create(tv, f);
                return OK;
            case "api/updateplan.json":
                for (Plan p : tv.plans) {
                    if (p.id.equals(f.get("plan_id"))) {
                        if ("delete".equals(f.get("plan_status"))) {
                            tv.plans.remove(p);
                        } else {
                            set(p, f);
                        }
                        return OK;
                    }
                }
                return warn("plan_id", "plan not exist");
            case "api/updatetv.json":
                tv.name = f.getOrDefault("tv_name", tv.name);
                tv.status = f.getOrDefault("tv_status", tv.status);
                return OK;
            default: // releaseClient.json (releaseType releaseOne): this client lets go of the TV
                tv.clients.remove(c);
                return OK;
        }
    }

    /** api/upload.json: a multipart form whose file part is stored and served back under files/. */
    private String upload(String type, byte[] body, String filesUrl) {
        String s = new String(body, StandardCharsets.ISO_8859_1);
        String url = null;
        for (String part : s.split(Pattern.quote("--" + type.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1")))) {
            int e = part.indexOf("\r\n\r\n");
            Matcher m = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(part);
            if (e >= 0 && m.find() && m.start() < e) {
                String value = part.substring(e + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0));
                String name = (++nextId) + "-" + m.group(1).replaceAll("[^\\w.-]", "_");
                files.put(name, value.getBytes(StandardCharsets.ISO_8859_1));
                url = filesUrl + name;
            }
        }
        return url == null ? warn("image", "no file") : "{\"imageinfo\":" + jo("imagepath", url) + "}";
    }

    private Plan create(Tv tv, Map<String, String> f) {
        Plan p = new Plan();
        p.id = String.valueOf(++nextId);
        set(p, f);
        tv.plans.add(p);
        return p;
    }

    private static void set(Plan p, Map<String, String> f) {
        p.name = f.getOrDefault("plan_name", p.name);
        p.status = f.getOrDefault("plan_status", p.status);
        p.time = Arrays.asList(f.getOrDefault("controler_time", String.join(",", p.time)).split(","));
        p.day = Arrays.asList(f.getOrDefault("controler_day", String.join(",", p.day)).split(","));
        p.updateDt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private Client made(String id) {
        return clients.computeIfAbsent(id, k -> {
            Client cl = new Client();
            cl.deviceId = k;
            return cl;
        });
    }

    /** obj with one more member whose value is raw JSON. */
    private static String add(String obj, String key, String raw) {
        return obj.substring(0, obj.length() - 1) + "," + q(key) + ":" + raw + "}";
    }

    static String warn(String field, String why) {
        return "{\"warningmap\":" + jo(field, why) + "}";
    }

    private static String ja(List<String> l) {
        return "[" + l.stream().map(StubServers::q).collect(Collectors.joining(",")) + "]";
    }

    private String word() {
        return new BigInteger(128, random).toString(36);
    }

    /** A small one-colour PNG. */
    private static byte[] icon(int rgb) {
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 48 * 48; i++) {
            img.setRGB(i % 48, i / 48, rgb & 0xffffff);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
