// Stand-in for a CyberArk Conjur server (not available here): API-key authentication and variable reads, on loopback.
package stubs.servers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Holds what the test gives it: the account, logins with their API keys, variables with their versions. */
public final class ConjurServer implements AutoCloseable {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern TOKEN_HEADER = Pattern.compile("Token token=\"([^\"]+)\"");

    private final HttpServer server;
    private final String account;
    private final Map<String, String> apiKeys = new ConcurrentHashMap<>();
    private final Map<String, List<String>> variables = new ConcurrentHashMap<>();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();

    public ConjurServer(String account) throws IOException {
        this.account = account;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public ConjurServer addLogin(String login, String apiKey) {
        apiKeys.put(login, apiKey);
        return this;
    }

    /** Adds the next version (1, 2, ...) of a variable */
    public ConjurServer putVariable(String id, String value) {
        variables.computeIfAbsent(id, i -> new ArrayList<>()).add(value);
        return this;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            // as Rails routes it: one segment each for account and login, the rest of the path for a variable id
            String[] parts = ex.getRequestURI().getRawPath().split("/", 5);
            String method = ex.getRequestMethod();
            if (method.equals("POST") && parts.length == 5 && parts[1].equals("authn") && parts[4].equals("authenticate")
                    && decode(parts[2]).equals(account)) {
                String apiKey = apiKeys.get(decode(parts[3]));
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                if (apiKey == null || !apiKey.equals(body.trim())) {
                    send(ex, 401, "", "text/plain"); // Conjur answers a failed login with an empty 401
                    return;
                }
                // The three parts are random text with no signature behind them, and the token
                // stays valid until the server stops, unlike the real server, whose access tokens
                // are signed and lapse within minutes.
                String token = GSON.toJson(Map.of("protected", random(), "payload", random(), "signature", random()));
                tokens.add(token);
                send(ex, 200, token, "application/json");
                return;
            }
            if (method.equals("GET") && parts.length == 5 && parts[1].equals("secrets") && parts[3].equals("variable")
                    && decode(parts[2]).equals(account)) {
                String auth = ex.getRequestHeaders().getFirst("Authorization");
                Matcher m = TOKEN_HEADER.matcher(auth == null ? "" : auth);
                // Any token issued to any login reads every variable, because no privilege is
                // checked here, unlike the real server, which refuses a read unless the role holds
                // the execute privilege on that variable.
                if (!m.matches() || !tokens.contains(fromBase64(m.group(1)))) {
                    error(ex, 401, "unauthorized", "Authorization missing or invalid", null);
                    return;
                }
                StringBuilder id = new StringBuilder();
                for (String segment : parts[4].split("/", -1)) {
                    id.append(id.length() == 0 ? "" : "/").append(decode(segment));
                }
                List<String> versions = variables.get(id.toString());
                String query = ex.getRequestURI().getQuery();
                int version = versions == null ? 0 : versions.size();
                if (versions != null && query != null && query.startsWith("version=")) {
                    try {
                        version = Integer.parseInt(query.substring(8));
                    } catch (NumberFormatException nfe) {
                        version = 0;
                    }
                }
                if (versions == null || version < 1 || version > versions.size()) {
                    String message = versions == null
                            ? String.format("Variable '%s' not found in account '%s'", id, account) : "Requested version does not exist";
                    error(ex, 404, "not_found", message, account + ":variable:" + id);
                    return;
                }
                send(ex, 200, versions.get(version - 1), "application/octet-stream");
                return;
            }
            send(ex, 404, "", "text/plain");
        }
    }

    private static void error(HttpExchange ex, int status, String code, String message, String id) throws IOException {
        Map<String, Object> error = id == null ? Map.of("code", code, "message", message)
                : Map.of("code", code, "message", message, "target", "variable",
                        "details", Map.of("code", code, "target", "id", "message", id)); // an object, as Conjur sends it
        send(ex, status, GSON.toJson(Map.of("error", error)), "application/json");
    }

    private static void send(HttpExchange ex, int status, String body, String type) throws IOException {
        CloudServer.send(ex, status, type, body);
    }

    /** Percent-decoding as a path segment is decoded: a '+' stays a '+' */
    private static String decode(String segment) {
        return URLDecoder.decode(segment.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private static String fromBase64(String text) {
        try {
            return new String(Base64.getDecoder().decode(text), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException notBase64) {
            return null;
        }
    }

    private static String random() {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8));
    }
}
