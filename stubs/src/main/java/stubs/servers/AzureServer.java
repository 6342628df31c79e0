// Stand-in for Azure: the client-credentials token endpoint of login.microsoftonline.com/{tenant}/oauth2/token
// and the secrets of one key vault at {vault}.vault.azure.net/secrets/{name}[/{version}], served through CloudServer.
// It holds the app's client id and secret and the secrets the test gives it; a version's id is returned by secret().
package stubs.servers;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class AzureServer {
    private final String tenant, clientId, clientSecret, vaultHost;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    // secret name -> versions, oldest first: {version id, value}
    private final Map<String, List<String[]>> secrets = new ConcurrentHashMap<>();

    public AzureServer(CloudServer cloud, String tenant, String vault, String clientId, String clientSecret) {
        this.tenant = tenant;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.vaultHost = vault + ".vault.azure.net";
        cloud.serve("login.microsoftonline.com", this::token).serve(vaultHost, this::secret);
    }

    /** Adds a new current version of the secret; answers its version id. */
    public String secret(String name, String value) {
        String version = UUID.randomUUID().toString().replace("-", "");
        secrets.computeIfAbsent(name, n -> new ArrayList<>()).add(new String[] {version, value});
        return version;
    }

    private void token(HttpExchange exchange) throws IOException {
        Map<String, String> form = CloudServer.form(CloudServer.body(exchange));
        if (!exchange.getRequestURI().getPath().equals("/" + tenant + "/oauth2/token")) {
            CloudServer.json(exchange, 400, Map.of("error", "invalid_request",
                    "error_description", "AADSTS90002: Tenant not found."));
        } else if (!clientId.equals(form.get("client_id")) || !clientSecret.equals(form.get("client_secret"))) {
            CloudServer.json(exchange, 401, Map.of("error", "invalid_client",
                    "error_description", "AADSTS7000215: Invalid client secret provided."));
        } else {
            // Access tokens here are random UUIDs kept for good and not tied to the requested
            // resource, unlike the real endpoint, which issues signed JWTs that expire and carry
            // an audience.
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            CloudServer.json(exchange, 200, Map.of("token_type", "Bearer", "expires_in", "3599",
                    "resource", String.valueOf(form.get("resource")), "access_token", token));
        }
    }

    private void secret(HttpExchange exchange) throws IOException {
        String auth = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        // Any issued token opens every secret, and this 401 carries no WWW-Authenticate challenge,
        // unlike the real vault, which sends one with its 401 answers.
        if (!auth.startsWith("Bearer ") || !tokens.contains(auth.substring(7))) {
            CloudServer.json(exchange, 401, Map.of("error", Map.of("code", "Unauthorized",
                    "message", "AKV10000: Request is missing a Bearer or PoP token.")));
            return;
        }
        // The query string, api-version included, is ignored here, whereas the real vault refuses
        // a request that lacks api-version.
        String[] path = exchange.getRequestURI().getPath().split("/"); // "", "secrets", name[, version]
        List<String[]> versions = path.length >= 3 && path[1].equals("secrets") ? secrets.get(path[2]) : null;
        String[] found = null;
        if (versions != null && path.length == 3) found = versions.get(versions.size() - 1);
        else if (versions != null && path.length == 4)
            found = versions.stream().filter(v -> v[0].equals(path[3])).findFirst().orElse(null);
        if (found == null) {
            CloudServer.json(exchange, 404, Map.of("error", Map.of("code", "SecretNotFound",
                    "message", "A secret with (name/id) " + (path.length > 2 ? path[2] : "")
                            + " was not found in this key vault.")));
            return;
        }
        Map<String, Object> bundle = new LinkedHashMap<>();
        bundle.put("value", found[1]);
        bundle.put("id", "https://" + vaultHost + "/secrets/" + path[2] + "/" + found[0]);
        bundle.put("attributes", Map.of("enabled", true));
        CloudServer.json(exchange, 200, bundle);
    }
}
