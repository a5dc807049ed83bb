package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the app's servers: its API server (ApiServer), the device-state server (StateServer) and the OSS
 * object store (OssStore), in memory on 127.0.0.1, where stubs/hosts points the app's host names. start() and
 * stop() are idempotent; reset() brings back the seed state. Daemon threads only: the stubs keep no JVM alive.
 */
public final class StubServers {
    /** The ports of the app's server list (api-one.example and api-two.example share them). */
    public static final int[] API_PORTS = {9001, 9002, 9003};
    /** OSS: the SDK uploads to the app's https endpoint (443), the app reads the avatar back over http (80).
     *  Binding them needs root, which the tests here have. */
    public static final int OSS_HTTP_PORT = 80, OSS_HTTPS_PORT = 443;
    public static final int STATE_PORT = 9090;

    private static ApiServer api;
    private static OssStore oss;
    private static StateServer state;
    private static SSLContext tls;
    private static File keys;
    private static final Map<Integer, HttpServer> servers = new TreeMap<Integer, HttpServer>();
    /** Each Robolectric sandbox loads its own copy of this class: the copy holding the ports marks a JDK logger
     *  (one per JVM) with ME, and another copy closes ME (stopping that copy) before it starts its own. */
    private static final Logger OWNER = Logger.getLogger("stubs.owner");
    private static final Handler ME = new Handler() {
        public void publish(LogRecord r) {
        }

        public void flush() {
        }

        public void close() {
            stop();
        }
    };

    private StubServers() {
    }

    /**
     * Starts everything once per JVM. The ports are fixed (the app's urls name them), so while another JVM on this
     * machine holds them (another test run), this waits for them, up to ten minutes.
     */
    public static synchronized void start() {
        synchronized (OWNER) {
            for (Handler h : OWNER.getHandlers()) {
                if (h != ME) {
                    OWNER.removeHandler(h);
                    h.close();
                }
            }
            if (OWNER.getHandlers().length == 0) {
                OWNER.addHandler(ME);
            }
        }
        if (api != null) {
            return;
        }
        long giveUp = System.currentTimeMillis() + 10 * 60 * 1000L;
        for (boolean told = false; ; told = true) {
            try {
                api = new ApiServer(new File("stubs/seed.tsv"));
                oss = new OssStore(api);
                tls = tls == null ? tls() : tls;
                trust();
                allUp();
                state = new StateServer(STATE_PORT);
                return;
            } catch (Exception e) {
                stop();
                if (!(e instanceof BindException || e.getCause() instanceof BindException)
                        || System.currentTimeMillis() > giveUp) {
                    throw new IllegalStateException("stub servers did not start", e);
                }
                if (!told) {
                    System.err.println("stub servers: ports in use (another JVM?), waiting for them");
                }
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException ie) {
                    throw new IllegalStateException(ie);
                }
            }
        }
    }

    public static synchronized void stop() {
        for (HttpServer s : servers.values()) {
            s.stop(0);
        }
        servers.clear();
        if (state != null) {
            state.close();
        }
        api = null;
        oss = null;
        state = null;
    }

    /** Back to the seed data: no clients, bindings, plans, feedback, uploads, tokens or objects; all ports up. */
    public static synchronized void reset() {
        start();
        api.reset();
        oss.clear();
        state.push(0);
        allUp();
    }

    private static void allUp() {
        for (int p : new int[]{API_PORTS[0], API_PORTS[1], API_PORTS[2], OSS_HTTP_PORT, OSS_HTTPS_PORT}) {
            if (!servers.containsKey(p)) {
                setPortUp(p, true);
            }
        }
    }

    public static synchronized ApiServer api() {
        start();
        return api;
    }

    public static synchronized OssStore oss() {
        start();
        return oss;
    }

    public static synchronized StateServer state() {
        start();
        return state;
    }

    /** Takes one HTTP port of the stubs down (a server that does not answer) or brings it back. */
    public static synchronized void setPortUp(final int port, boolean up) {
        HttpServer s = servers.remove(port);
        if (s != null) {
            s.stop(0);
        }
        if (!up) {
            return;
        }
        servers.put(port, inDaemon(() -> {
            InetSocketAddress at = new InetSocketAddress(InetAddress.getByAddress(new byte[]{127, 0, 0, 1}), port);
            HttpServer h = port == OSS_HTTPS_PORT ? HttpsServer.create(at, 50) : HttpServer.create(at, 50);
            if (h instanceof HttpsServer) {
                ((HttpsServer) h).setHttpsConfigurator(new HttpsConfigurator(tls));
            }
            h.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-http-" + port);
                t.setDaemon(true);
                return t;
            }));
            h.createContext("/", StubServers::route);
            h.start();
            return h;
        }));
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stub servers up: " + servers.keySet() + " and " + STATE_PORT);
        Thread.currentThread().join();
    }

    /** One handler on every port: OSS hosts go to the store, the rest to the API server. */
    private static void route(HttpExchange x) throws IOException {
        try {
            String host = String.valueOf(x.getRequestHeaders().getFirst("Host")).toLowerCase().replaceAll(":\\d+$", "");
            String path = x.getRequestURI().getPath();
            if (host.endsWith(".aliyuncs.com")) {
                oss.handle(x, host);
            } else if (path.startsWith("/iPA/")) {
                api.handle(x, path.substring(5));
            } else if (path.equals("/AliTokenService/getToken")) {
                api.handleToken(x);
            } else {
                reply(x, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            x.close();
        }
    }

    // ---- helpers shared by the stubs

    static void reply(HttpExchange x, int code, String type, byte[] body, String... headers) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        for (int i = 0; i + 1 < headers.length; i += 2) {
            x.getResponseHeaders().set(headers[i], headers[i + 1]);
        }
        x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        x.getResponseBody().write(body);
    }

    /** Adds the url-encoded pairs of raw (a query or a form body) to into. */
    static Map<String, String> form(String raw, Map<String, String> into) {
        for (String kv : raw == null || raw.isEmpty() ? new String[0] : raw.split("&")) {
            String[] p = kv.split("=", 2);
            into.put(URLDecoder.decode(p[0], StandardCharsets.UTF_8),
                    p.length < 2 ? "" : URLDecoder.decode(p[1], StandardCharsets.UTF_8));
        }
        return into;
    }

    /** A JSON string. */
    static String q(String s) {
        return "\"" + (s == null ? "" : s).replace("\\", "\\\\").replace("\"", "\\\"")
                .replace("\t", "\\t").replace("\n", "\\n").replace("\r", "\\r") + "\"";
    }

    /** A JSON object of string values: jo("k1", "v1", "k2", "v2"). */
    static String jo(String... kv) {
        StringBuilder b = new StringBuilder("{");
        for (int i = 0; i + 1 < kv.length; i += 2) {
            b.append(i == 0 ? "" : ",").append(q(kv[i])).append(':').append(q(kv[i + 1]));
        }
        return b.append('}').toString();
    }

    private static <T> T inDaemon(Callable<T> c) {
        // HttpServer's dispatcher thread takes the daemon flag of the thread that starts it
        Object[] out = new Object[1];
        Thread t = new Thread(() -> {
            try {
                out[0] = c.call();
            } catch (Exception e) {
                out[0] = e;
            }
        }, "stub-start");
        t.setDaemon(true);
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        if (out[0] instanceof Exception) {
            throw new IllegalStateException((Exception) out[0]);
        }
        @SuppressWarnings("unchecked")
        T made = (T) out[0];
        return made;
    }

    /**
     * The OSS store's TLS: a key made by the JDK's keytool for the names in stubs/hosts. Then the host's part, as on
     * a device: the key is trusted (javax.net.ssl.trustStore, read by the JDK's trust managers and so by OkHttp), and
     * HttpsURLConnection's default host name verifier, which the OSS SDK asks, checks the name against the
     * certificate (the JDK's own default refuses every name).
     */
    private static SSLContext tls() throws Exception {
        List<String> san = new ArrayList<String>();
        for (String line : Files.readAllLines(new File("stubs/hosts").toPath())) {
            String[] f = line.trim().split("\\s+");
            for (int i = 1; i < f.length && !f[0].startsWith("#"); i++) {
                san.add("dns:" + f[i]);
            }
        }
        File ks = keys = File.createTempFile("stubs", ".p12");
        ks.delete();
        ks.deleteOnExit();
        String pw = "stubs-pass";
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias",
                "stubs", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=stubs", "-ext",
                "SAN=" + String.join(",", san), "-keystore", ks.getPath(), "-storetype", "PKCS12", "-storepass", pw,
                "-keypass", pw).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            throw new IOException("keytool: " + out);
        }
        KeyStore k = KeyStore.getInstance(ks, pw.toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(k, pw.toCharArray());
        SSLContext c = SSLContext.getInstance("TLS"); // Conscrypt's under Robolectric, which puts it first
        c.init(kmf.getKeyManagers(), null, null);
        return c;
    }

    private static void trust() {
        System.setProperty("javax.net.ssl.trustStore", keys.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "stubs-pass");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        HttpsURLConnection.setDefaultHostnameVerifier((name, session) -> {
            try {
                for (List<?> n : ((X509Certificate) session.getPeerCertificates()[0]).getSubjectAlternativeNames()) {
                    if (name.equalsIgnoreCase(String.valueOf(n.get(1)))) {
                        return true;
                    }
                }
            } catch (Exception e) {
                // no names: refused
            }
            return false;
        });
    }
}
