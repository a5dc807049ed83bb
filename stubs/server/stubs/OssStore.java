package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigInteger;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands in for the OSS object store of the app's bucket (example-client-image.oss-cn-shenzhen.aliyuncs.com):
 * objects in memory by "bucket/key", the bucket from a virtual-host name (bucket.endpoint) or else the path. A PUT
 * must be signed (OSS header signature v1: HMAC-SHA1 of verb, Content-MD5, Content-Type, Date, x-oss-* headers and
 * /bucket/key) with a live token from ApiServer's STS (x-oss-security-token); it answers 200 with ETag and
 * x-oss-request-id (HttpServer sends these names as "Etag" and "X-oss-request-id", so the SDK's result leaves them
 * null). GET serves objects to anyone (public-read), as the app shows the avatar from its http url.
 */
public class OssStore {
    private final ApiServer sts;
    private final Map<String, byte[]> objects = new LinkedHashMap<String, byte[]>();

    OssStore(ApiServer sts) {
        this.sts = sts;
    }

    public synchronized Map<String, byte[]> objects() {
        return new LinkedHashMap<String, byte[]>(objects);
    }

    /** The object an url such as http://bucket.oss-cn-shenzhen.aliyuncs.com/key points at, or null. */
    public synchronized byte[] object(String url) {
        URI u = URI.create(url);
        return objects.get(name(u.getHost(), u.getPath()));
    }

    synchronized void clear() {
        objects.clear();
    }

    void handle(HttpExchange x, String host) throws IOException {
        byte[] body = x.getRequestBody().readAllBytes();
        String name = name(host, x.getRequestURI().getPath());
        String id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        String method = x.getRequestMethod();
        if ("PUT".equals(method)) {
            String why = refusal(x, method, name);
            if (why == null) {
                synchronized (this) {
                    objects.put(name, body);
                }
            }
            reply(x, why == null ? 200 : 403, why, new byte[0], id, etag(body));
            return;
        }
        byte[] b;
        synchronized (this) {
            b = objects.get(name);
        }
        reply(x, b == null ? 404 : 200, b == null ? "NoSuchKey" : null, b, id, b == null ? null : etag(b));
    }

    /** An object (no error) or an OSS error document. */
    private static void reply(HttpExchange x, int code, String error, byte[] b, String id, String etag)
            throws IOException {
        if (error != null) {
            b = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + error + "</Code><Message>" + error
                    + "</Message><RequestId>" + id + "</RequestId></Error>").getBytes(StandardCharsets.UTF_8);
        }
        StubServers.reply(x, code, error != null ? "application/xml" : "image/jpeg", b, "x-oss-request-id", id,
                "ETag", error != null ? "" : etag);
    }

    /** Why the request's signature is refused, or null when it is good. */
    private String refusal(HttpExchange x, String method, String name) {
        String auth = String.valueOf(x.getRequestHeaders().getFirst("Authorization"));
        String token = x.getRequestHeaders().getFirst("x-oss-security-token");
        int colon = auth.indexOf(':');
        if (!auth.startsWith("OSS ") || colon < 0) {
            return "AccessDenied";
        }
        String secret = sts.secret(auth.substring(4, colon), token);
        if (secret == null) {
            return "InvalidAccessKeyId";
        }
        StringBuilder s = new StringBuilder(method).append('\n');
        for (String h : new String[]{"Content-MD5", "Content-Type", "Date"}) {
            s.append(Objects.toString(x.getRequestHeaders().getFirst(h), "")).append('\n');
        }
        Map<String, String> oss = new TreeMap<String, String>();
        for (Map.Entry<String, List<String>> h : x.getRequestHeaders().entrySet()) {
            if (h.getKey().toLowerCase().startsWith("x-oss-")) {
                oss.put(h.getKey().toLowerCase(), h.getValue().get(0).trim());
            }
        }
        for (Map.Entry<String, String> h : oss.entrySet()) {
            s.append(h.getKey()).append(':').append(h.getValue()).append('\n');
        }
        s.append('/').append(name);
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            String sig = Base64.getEncoder().encodeToString(mac.doFinal(s.toString().getBytes(StandardCharsets.UTF_8)));
            return sig.equals(auth.substring(colon + 1)) ? null : "SignatureDoesNotMatch";
        } catch (Exception e) {
            return "SignatureDoesNotMatch";
        }
    }

    private static String name(String host, String path) {
        String p = path.startsWith("/") ? path.substring(1) : path;
        boolean virtual = host.matches("[^.]+\\.(oss|img)-[^.]+\\.aliyuncs\\.com");
        return virtual ? host.substring(0, host.indexOf('.')) + "/" + p : p;
    }

    private static String etag(byte[] b) {
        try {
            return "\"" + String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(b))) + "\"";
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
