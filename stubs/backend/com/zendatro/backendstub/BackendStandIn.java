package com.zendatro.backendstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stands in for the publisher's server (test class path only; not part of the app). An HTTPS
 * server on 127.0.0.1 with an ephemeral port that answers every endpoint the app calls, routing on
 * the URL path alone (the app rewrites scheme, host and port to egazeti.backend). Requests are
 * POSTs with a JSON body (query and form parameters are read too); answers are HTTP 200 with a
 * JSON object computed by Backend from the request and the state seeded from data.json.
 * Also serves /files/&lt;name&gt; (PDFs, covers, audio made by code), /dpo/pay (the card page) and
 * "/" (the caller's address as plain text, for the public-IP lookup).
 *
 * One server per JVM (per class loader): start() starts it once and returns it after; tests call
 * reset() to set its state back to the seed. start() sets the system properties egazeti.backend
 * (its base URL) and javax.net.ssl.trustStore/-Password/-Type (a trust store holding its
 * self-signed certificate for localhost and 127.0.0.1, made with the JDK's keytool in a temp dir).
 */
public final class BackendStandIn {

    private static final String PASSWORD = "backend-stand-in";
    private static final String KEYSTORE_PROPERTY = "egazeti.backend.keystore";
    private static BackendStandIn running;

    private final HttpsServer server;
    private final ExecutorService pool;
    private final String baseUrl;
    private final Backend backend;

    private BackendStandIn(HttpsServer server, ExecutorService pool, String baseUrl, Backend backend) {
        this.server = server;
        this.pool = pool;
        this.baseUrl = baseUrl;
        this.backend = backend;
    }

    /** Starts the stand-in, or returns the one already running, and points the app at it. */
    public static synchronized BackendStandIn start() {
        if (running != null) {
            return running;
        }
        try {
            File keyStore = keyStore();
            File trustStore = new File(keyStore.getParentFile(), "trust.p12");
            System.setProperty("javax.net.ssl.trustStore", trustStore.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

            SSLContext serverContext = SSLContext.getInstance("TLS");
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(load(keyStore), PASSWORD.toCharArray());
            serverContext.init(kmf.getKeyManagers(), null, null);

            HttpsServer server = HttpsServer.create(
                    new InetSocketAddress(InetAddress.getByAddress(new byte[]{127, 0, 0, 1}), 0), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(serverContext));
            ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "backend-stand-in");
                t.setDaemon(true);
                return t;
            });
            server.setExecutor(pool);
            String baseUrl = "https://localhost:" + server.getAddress().getPort();
            Map<String, Object> seed;
            try (InputStream in = BackendStandIn.class.getResourceAsStream("data.json")) {
                if (in == null) {
                    throw new IOException("data.json is not on the class path beside BackendStandIn");
                }
                seed = Backend.map(Json.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
            }
            BackendStandIn standIn = new BackendStandIn(server, pool, baseUrl, new Backend(baseUrl, seed));
            server.createContext("/", standIn::serve);
            server.start();
            System.setProperty("egazeti.backend", baseUrl);

            // A JVM reads javax.net.ssl.trustStore once, when JSSE first makes its default context;
            // if that happened before, trust the certificate through HttpsURLConnection's defaults.
            if (!standIn.reachable()) {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init(load(trustStore));
                SSLContext clientContext = SSLContext.getInstance("TLS");
                clientContext.init(null, tmf.getTrustManagers(), null);
                HttpsURLConnection.setDefaultSSLSocketFactory(clientContext.getSocketFactory());
                if (!standIn.reachable()) {
                    System.err.println("backend: " + baseUrl + " is not reachable over HTTPS from this JVM");
                }
            }
            running = standIn;
            System.err.println("backend: stand-in at " + baseUrl);
            return standIn;
        } catch (IOException | GeneralSecurityException | InterruptedException e) {
            throw new IllegalStateException("backend stand-in did not start", e);
        }
    }

    public String baseUrl() {
        return baseUrl;
    }

    /** Stops the server; the next start() starts a new one (same certificate, new port). */
    public void stop() {
        synchronized (BackendStandIn.class) {
            server.stop(0);
            pool.shutdownNow();
            if (running == this) {
                running = null;
                System.clearProperty("egazeti.backend");
            }
        }
    }

    /** Sets the state back to the seed: no users, payments, purchases, ratings or tokens. */
    public void reset() {
        backend.reset();
    }

    // ------------------------------------------------------------- for test code only

    /**
     * Test code only: the customer pays. Every pending payment (mobile money or DPO) and book
     * purchase of the phone becomes paid; each payment starts its subscription now. Returns how
     * many were pending.
     */
    public int markPaid(String phone) {
        return backend.markPaid(phone);
    }

    /** Test code only: records a paid subscription of a type in data.json, from now (provider for single types, else null). */
    public void markSubscriptionPaid(String phone, int subscriptionTypeId, Integer providerId) {
        backend.markSubscriptionPaid(phone, subscriptionTypeId, providerId);
    }

    /** Test code only: records a paid purchase of a book. */
    public void markBookPaid(String phone, int bookId) {
        backend.markBookPaid(phone, bookId);
    }

    /** Test code only: the phone signs in on another device with this code (the app's code becomes stale). */
    public void signIn(String phone, String code) {
        backend.signIn(phone, code);
    }

    /** Test code only: a new publication of the provider, dated now; returns its id. */
    public int addPublication(int providerId, String title) {
        return backend.addPublication(providerId, title);
    }

    /** Test code only: the profile last stored for the phone (the request's fields), or null. */
    public Map<String, Object> profile(String phone) {
        return backend.profile(phone);
    }

    /** Test code only: the push token registered for the phone (or for du_id when no phone was sent). */
    public String deviceToken(String phoneOrDeviceId) {
        return backend.deviceToken(phoneOrDeviceId);
    }

    /** Test code only: how many times a push token was registered for the phone (or du_id). */
    public int tokensSent(String phoneOrDeviceId) {
        return backend.tokensSent(phoneOrDeviceId);
    }

    /** Test code only: the oldest app version the server still accepts (until reset). */
    public void setMinimumVersion(String version) {
        backend.setMinimumVersion(version);
    }

    /** Test code only: the download count of an item. */
    public int downloads(int itemId) {
        return backend.downloads(itemId);
    }

    // ------------------------------------------------------------- HTTP

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            System.err.println("backend: " + exchange.getRequestMethod() + " " + path + " "
                    + (body.length() > 200 ? body.substring(0, 200) + "..." : body));
            Map<String, Object> params = new LinkedHashMap<>();
            form(exchange.getRequestURI().getRawQuery(), params);
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            try {
                if (!body.isBlank() && (type.contains("json") || body.trim().startsWith("{"))) {
                    params.putAll(Backend.map(Json.parse(body)));
                } else {
                    form(body, params);
                }
            } catch (IllegalArgumentException e) {
                send(exchange, 400, "application/json", Json.write(Backend.obj("code", 400, "message", e.getMessage())));
                return;
            }

            if (path.equals("/")) {
                send(exchange, 200, "text/plain", exchange.getRemoteAddress().getAddress().getHostAddress());
            } else if (path.startsWith("/files/")) {
                byte[] file = backend.file(path.substring("/files/".length()));
                if (file == null) {
                    send(exchange, 404, "text/plain", "no such file");
                } else {
                    send(exchange, 200, path.endsWith(".pdf") ? "application/pdf"
                            : path.endsWith(".png") ? "image/png" : "audio/wav", file);
                }
            } else if (path.equals("/dpo/pay")) {
                String page = backend.dpoPage(Backend.str(params, "ID"));
                send(exchange, page == null ? 404 : 200, "text/html", page == null ? "no such transaction" : page);
            } else {
                Map<String, Object> answer = backend.answer(path, params);
                if (answer == null) {
                    send(exchange, 404, "application/json", Json.write(Backend.obj("code", 404, "message", "no endpoint " + path)));
                } else {
                    send(exchange, 200, "application/json", Json.write(answer));
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    private static void form(String raw, Map<String, Object> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        send(exchange, status, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Whether an HTTPS request from this JVM with HttpsURLConnection's defaults reaches the server. */
    private boolean reachable() {
        try {
            HttpsURLConnection connection = (HttpsURLConnection) new URL(baseUrl + "/").openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            try (InputStream in = connection.getInputStream()) {
                in.readAllBytes();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    // ------------------------------------------------------------- certificate

    /**
     * The key store with the server's key pair, made once per JVM (its path is kept in a system
     * property, so that every start in the JVM uses the same certificate), with the trust store
     * beside it.
     */
    private static File keyStore() throws IOException, GeneralSecurityException, InterruptedException {
        String kept = System.getProperty(KEYSTORE_PROPERTY);
        if (kept != null && new File(kept).isFile()) {
            return new File(kept);
        }
        File dir = Files.createTempDirectory("egazeti-backend").toFile();
        dir.deleteOnExit();
        File keyStore = new File(dir, "backend.p12");
        File trustStore = new File(dir, "trust.p12");
        keyStore.deleteOnExit();
        trustStore.deleteOnExit();
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "backend", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "3650", "-dname", "CN=localhost",
                "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12",
                "-keystore", keyStore.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                .redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0 || !keyStore.isFile()) {
            throw new IOException("keytool failed: " + output);
        }
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("backend", load(keyStore).getCertificate("backend"));
        try (OutputStream out = new FileOutputStream(trustStore)) {
            trust.store(out, PASSWORD.toCharArray());
        }
        System.setProperty(KEYSTORE_PROPERTY, keyStore.getPath());
        return keyStore;
    }

    private static KeyStore load(File file) throws IOException, GeneralSecurityException {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            store.load(in, PASSWORD.toCharArray());
        }
        return store;
    }
}
