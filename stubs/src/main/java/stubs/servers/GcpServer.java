// Stand-in for Google Cloud: the OAuth token endpoint of a service account key (its token_uri, tokenUri() here, on a
// plain HTTP loopback port; it verifies the RS256 JWT assertion with the key pair's public key) and Secret Manager's
// secretmanager.googleapis.com/v1/projects/{p}/secrets/{s}/versions/{v}:access, served through CloudServer.
// It holds the project, the service account's e-mail and public key, and the secrets the test gives it.
package stubs.servers;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class GcpServer implements AutoCloseable {
    private static final Pattern ACCESS = Pattern.compile("/v1/projects/([^/]+)/secrets/([^/]+)/versions/([^/:]+):access");

    // the audience google-auth-library puts in every assertion, whatever the key's token_uri
    private static final String GOOGLE_TOKEN_URI = "https://oauth2.googleapis.com/token";

    private final String project, clientEmail;
    private final PublicKey publicKey;
    private final HttpServer tokenServer;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final Map<String, List<String>> secrets = new ConcurrentHashMap<>(); // versions, oldest (1) first

    public GcpServer(CloudServer cloud, String project, String clientEmail, PublicKey publicKey) throws IOException {
        this.project = project;
        this.clientEmail = clientEmail;
        this.publicKey = publicKey;
        this.tokenServer = CloudServer.plainHttp(this::token);
        cloud.serve("secretmanager.googleapis.com", this::access);
    }

    public String tokenUri() {
        return "http://127.0.0.1:" + tokenServer.getAddress().getPort() + "/token";
    }

    /** Adds the next version (1, 2, …) of the secret; it becomes "latest". */
    public void secret(String name, String value) {
        secrets.computeIfAbsent(name, n -> new ArrayList<>()).add(value);
    }

    private void token(HttpExchange exchange) throws IOException {
        Map<String, String> form = CloudServer.form(CloudServer.body(exchange));
        String[] jwt = form.getOrDefault("assertion", "").split("\\.");
        boolean valid = false;
        try {
            JsonObject header = CloudServer.GSON.fromJson(decode(jwt[0]), JsonObject.class);
            JsonObject claims = CloudServer.GSON.fromJson(decode(jwt[1]), JsonObject.class);
            Signature verifier = Signature.getInstance("SHA256withRSA");
            verifier.initVerify(publicKey);
            verifier.update((jwt[0] + "." + jwt[1]).getBytes(StandardCharsets.US_ASCII));
            // The scope and iat claims are never read, so an assertion with no scope, or with an
            // exp more than an hour after iat, passes here, though the real token endpoint refuses
            // both.
            valid = jwt.length == 3 && "RS256".equals(header.get("alg").getAsString())
                    && "urn:ietf:params:oauth:grant-type:jwt-bearer".equals(form.get("grant_type"))
                    && clientEmail.equals(claims.get("iss").getAsString())
                    && Set.of(GOOGLE_TOKEN_URI, tokenUri()).contains(claims.get("aud").getAsString())
                    && claims.get("exp").getAsLong() > System.currentTimeMillis() / 1000
                    && verifier.verify(Base64.getUrlDecoder().decode(jwt[2]));
        } catch (Exception ignored) {
            // not a JWT we can read: invalid
        }
        if (!valid) {
            CloudServer.json(exchange, 400, Map.of("error", "invalid_grant", "error_description", "Invalid JWT Signature."));
            return;
        }
        // Tokens never expire here despite expires_in, and they are not bound to any scope.
        String token = "ya29." + UUID.randomUUID();
        tokens.add(token);
        CloudServer.json(exchange, 200, Map.of("access_token", token, "expires_in", 3600, "token_type", "Bearer"));
    }

    private void access(HttpExchange exchange) throws IOException {
        String auth = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        if (!auth.startsWith("Bearer ") || !tokens.contains(auth.substring(7))) {
            error(exchange, 401, "Request had invalid authentication credentials.", "UNAUTHENTICATED");
            return;
        }
        Matcher m = ACCESS.matcher(exchange.getRequestURI().getPath());
        // Any issued token reads every secret with no IAM check, and the project must match the
        // stored string exactly, whereas the real service also accepts the project number.
        List<String> versions = m.matches() && m.group(1).equals(project) ? secrets.get(m.group(2)) : null;
        if (versions == null) {
            String secret = m.matches() ? "projects/" + m.group(1) + "/secrets/" + m.group(2) : exchange.getRequestURI().getPath();
            error(exchange, 404, "Secret [" + secret + "] not found or has no versions.", "NOT_FOUND");
            return;
        }
        String v = m.group(3);
        int number = v.equals("latest") ? versions.size() : v.matches("\\d{1,9}") ? Integer.parseInt(v) : 0;
        if (number < 1 || number > versions.size()) {
            error(exchange, 404, "Secret Version [projects/" + project + "/secrets/" + m.group(2) + "/versions/" + v + "] not found.", "NOT_FOUND");
            return;
        }
        String data = Base64.getEncoder().encodeToString(versions.get(number - 1).getBytes(StandardCharsets.UTF_8));
        // Versions have no state here, so none can be disabled or destroyed, unlike the real
        // service, which refuses to return those.
        CloudServer.json(exchange, 200, Map.of("name", "projects/" + project + "/secrets/" + m.group(2) + "/versions/" + number,
                "payload", Map.of("data", data)));
    }

    private static String decode(String base64Url) {
        return new String(Base64.getUrlDecoder().decode(base64Url), StandardCharsets.UTF_8);
    }

    private static void error(HttpExchange exchange, int code, String message, String status) throws IOException {
        CloudServer.json(exchange, code, Map.of("error", Map.of("code", code, "message", message, "status", status)));
    }

    @Override
    public void close() {
        tokenServer.stop(0);
    }
}
