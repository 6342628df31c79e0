// Stand-in for the cloud hosts whose names are fixed in the plug-in's code (login.microsoftonline.com,
// <vault>.vault.azure.net, vaults./secrets.vaults.<region>.oci.oraclecloud.com, secretmanager.googleapis.com):
// one HTTPS server on 127.0.0.1:443 that hands each request to the handler of its Host header.
// The JVM finds it through -Djdk.net.hosts.file=stubs/servers/hosts and trusts it through
// -Djavax.net.ssl.trustStore=stubs/servers/truststore.p12 (password changeit). Made once with:
//   keytool -genkeypair -alias cloud -keyalg RSA -keysize 2048 -validity 36500 -dname CN=localhost
//     -storetype PKCS12 -keystore cloud.p12 -storepass changeit -ext SAN=dns:localhost,
//     dns:login.microsoftonline.com,dns:smbvault.vault.azure.net,dns:vaults.us-ashburn-1.oci.oraclecloud.com,
//     dns:secrets.vaults.us-ashburn-1.oci.oraclecloud.com,dns:secretmanager.googleapis.com,ip:127.0.0.1
//   keytool -exportcert -alias cloud -keystore cloud.p12 -storepass changeit -rfc -file cloud.pem
//   keytool -importcert -noprompt -alias cloud -file cloud.pem -storetype PKCS12 -keystore truststore.p12 -storepass changeit
package stubs.servers;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class CloudServer implements AutoCloseable {
    static final Gson GSON = new Gson();

    private final Map<String, HttpHandler> byHost = new ConcurrentHashMap<>();
    private final HttpsServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    /** Starts on 127.0.0.1:443 with the key store stubs/servers/cloud.p12 (relative to the project's root). */
    public CloudServer() throws Exception {
        this(Path.of("stubs/servers/cloud.p12"), 443);
    }

    public CloudServer(Path keyStore, int port) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStore)) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", exchange -> {
            String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            HttpHandler handler = byHost.get(host.toLowerCase(Locale.ROOT));
            if (handler == null) json(exchange, 421, Map.of("error", "no stand-in for host " + host));
            else handler.handle(exchange);
        });
        server.setExecutor(executor);
        server.start();
    }

    /** Answers requests for the host with the handler. */
    public CloudServer serve(String host, HttpHandler handler) {
        byHost.put(host.toLowerCase(Locale.ROOT), handler);
        return this;
    }

    @Override
    public void close() {
        server.stop(0);
        executor.shutdownNow();
    }

    // helpers shared by the cloud stand-ins

    static HttpServer plainHttp(HttpHandler handler) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", handler);
        http.start();
        return http;
    }

    static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    static Map<String, String> form(String encoded) {
        Map<String, String> fields = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return fields;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return fields;
    }

    static void json(HttpExchange exchange, int status, Object body) throws IOException {
        send(exchange, status, "application/json", GSON.toJson(body));
    }

    static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
