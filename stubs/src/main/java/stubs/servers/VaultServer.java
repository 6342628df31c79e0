// Stand-in for a HashiCorp Vault server (not available here): AppRole login and K/V v1/v2 reads, on loopback.
package stubs.servers;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Holds what the test puts: AppRole ids, an optional namespace, K/V v1 and v2 mounts; answers from that. */
public final class VaultServer implements AutoCloseable {

    private static final Gson GSON = new Gson();

    private final HttpServer server;
    private final String authPath, roleId, secretId, namespace;
    private final Map<String, Map<String, Map<String, String>>> kv1 = new ConcurrentHashMap<>();
    private final Map<String, Map<String, List<Map<String, String>>>> kv2 = new ConcurrentHashMap<>();
    /**
     * Tokens held here never expire and are never revoked, unlike Vault, which ends a token when
     * its TTL runs out. Any token in this set reads every mount, with no policy check.
     */
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();

    /** namespace null: none (Vault OSS); otherwise every call but sys/health must send it */
    public VaultServer(String authPath, String roleId, String secretId, String namespace) throws IOException {
        this.authPath = authPath;
        this.roleId = roleId;
        this.secretId = secretId;
        this.namespace = namespace == null ? null : trim(namespace);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public VaultServer putV1(String mount, String path, Map<String, String> data) {
        kv1.computeIfAbsent(mount, m -> new ConcurrentHashMap<>()).put(path, Map.copyOf(data));
        return this;
    }

    /** Writes the next version (1, 2, ...) of a K/V v2 secret */
    public VaultServer putV2(String mount, String path, Map<String, String> data) {
        kv2.computeIfAbsent(mount, m -> new ConcurrentHashMap<>())
                .computeIfAbsent(path, p -> new ArrayList<>()).add(Map.copyOf(data));
        return this;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = trim(ex.getRequestURI().getPath());
            String method = ex.getRequestMethod();
            if (path.equals("v1/sys/health")) {
                send(ex, 200, "{\"initialized\":true,\"sealed\":false,\"standby\":false}");
                return;
            }
            String ns = ex.getRequestHeaders().getFirst("X-Vault-Namespace");
            // The namespace is taken only from the X-Vault-Namespace header. Vault Enterprise also
            // accepts it as a leading path segment, which this stub treats as an unknown route.
            boolean inNamespace = namespace == null || ns != null && namespace.equals(trim(ns)); // Vault OSS ignores the header
            String login = "v1/auth/" + authPath + "/login";
            if (method.equals("POST") && path.equals(login) && inNamespace) {
                JsonObject body = GSON.fromJson(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
                String role = body == null || !body.has("role_id") ? null : body.get("role_id").getAsString();
                String secret = body == null || !body.has("secret_id") ? null : body.get("secret_id").getAsString();
                if (role == null || role.isEmpty()) {
                    errors(ex, 400, "missing role_id");
                } else if (!role.equals(roleId) || !secretId.equals(secret)) {
                    errors(ex, 400, "invalid role or secret ID");
                } else {
                    String token = "hvs." + UUID.randomUUID().toString().replace("-", "");
                    tokens.add(token);
                    send(ex, 200, "{\"auth\":{\"client_token\":\"" + token + "\",\"policies\":[\"default\"],"
                            + "\"lease_duration\":2764800,\"renewable\":true,\"token_type\":\"service\"}}");
                }
                return;
            }
            if (!inNamespace || !method.equals("GET") || !path.startsWith("v1/")) {
                // the route is not mounted here (e.g. auth/approle sits in another namespace)
                errors(ex, 404, "no handler for route \"" + (path.length() > 3 ? path.substring(3) : path) + "\". route entry not found.");
                return;
            }
            if (!tokens.contains(String.valueOf(ex.getRequestHeaders().getFirst("X-Vault-Token")))) {
                errors(ex, 403, "permission denied");
                return;
            }
            read(ex, path.substring(3));
        }
    }

    private void read(HttpExchange ex, String path) throws IOException {
        for (var mount : kv1.entrySet()) {
            if (path.startsWith(mount.getKey() + "/")) {
                Map<String, String> data = mount.getValue().get(path.substring(mount.getKey().length() + 1));
                send(ex, data == null ? 404 : 200, data == null ? "{\"errors\":[]}" : GSON.toJson(Map.of("data", data)));
                return;
            }
        }
        for (var mount : kv2.entrySet()) {
            if (path.startsWith(mount.getKey() + "/data/")) {
                List<Map<String, String>> versions = mount.getValue().get(path.substring(mount.getKey().length() + 6));
                String query = ex.getRequestURI().getQuery();
                String param = query == null ? null : Arrays.stream(query.split("&"))
                        .filter(p -> p.startsWith("version=")).map(p -> p.substring(8)).findFirst().orElse(null);
                int version;
                try {
                    version = param == null ? 0 : Integer.parseInt(param);
                } catch (NumberFormatException nfe) {
                    errors(ex, 400, "error parsing version parameter: " + nfe.getMessage());
                    return;
                }
                if (versions != null && version == 0) {
                    version = versions.size();
                }
                if (versions == null || version < 1 || version > versions.size()) {
                    send(ex, 404, "{\"errors\":[]}");
                    return;
                }
                // The metadata holds fixed values and lacks created_time and custom_metadata,
                // which Vault's K/V v2 read also returns.
                send(ex, 200, GSON.toJson(Map.of("data", Map.of("data", versions.get(version - 1),
                        "metadata", Map.of("version", version, "destroyed", false, "deletion_time", "")))));
                return;
            }
        }
        errors(ex, 404, "no handler for route \"" + path + "\". route entry not found.");
    }

    private static void errors(HttpExchange ex, int status, String error) throws IOException {
        send(ex, status, GSON.toJson(Map.of("errors", List.of(error))));
    }

    private static void send(HttpExchange ex, int status, String json) throws IOException {
        CloudServer.send(ex, status, "application/json", json);
    }

    private static String trim(String path) {
        return path.replaceAll("^/+|/+$", "");
    }
}
