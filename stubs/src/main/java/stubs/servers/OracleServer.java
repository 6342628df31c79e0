// Stand-in for Oracle Cloud Vault: ListSecrets of vaults.{region}.oci.oraclecloud.com/20180608/secrets and GetSecretBundle
// of secrets.vaults.{region}.oci.oraclecloud.com/20190301/secretbundles/{id}, served through CloudServer. Every request
// must carry a valid HTTP signature (keyId "tenancy/user/fingerprint", rsa-sha256 over date, (request-target) and host)
// made with the private key of the user's key pair. It holds the vault's ids, that public key and the test's secrets.
package stubs.servers;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.security.Signature;
import java.time.Duration;
import java.time.Instant;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class OracleServer {
    private static final Pattern PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    private final String keyId, compartmentId, vaultId;
    private final PublicKey publicKey;
    private final Map<String, String> idsByName = new ConcurrentHashMap<>();
    private final Map<String, List<String>> versionsById = new ConcurrentHashMap<>(); // oldest first

    public OracleServer(CloudServer cloud, String region, String tenancy, String user, String fingerprint,
                        PublicKey publicKey, String compartmentId, String vaultId) {
        this.keyId = tenancy + "/" + user + "/" + fingerprint;
        this.publicKey = publicKey;
        this.compartmentId = compartmentId;
        this.vaultId = vaultId;
        cloud.serve("vaults." + region + ".oci.oraclecloud.com", this::listSecrets)
                .serve("secrets.vaults." + region + ".oci.oraclecloud.com", this::getSecretBundle);
    }

    /** Adds a new version of the secret: it becomes CURRENT (and LATEST), the one before PREVIOUS. */
    public void secret(String name, String value) {
        String id = idsByName.computeIfAbsent(name, n -> "ocid1.vaultsecret.oc1.iad." + UUID.randomUUID());
        versionsById.computeIfAbsent(id, i -> new ArrayList<>()).add(value);
    }

    private void listSecrets(HttpExchange exchange) throws IOException {
        if (!authenticated(exchange)) return;
        Map<String, String> query = CloudServer.form(exchange.getRequestURI().getRawQuery());
        if (!exchange.getRequestURI().getPath().equals("/20180608/secrets")
                || !compartmentId.equals(query.get("compartmentId")) || !vaultId.equals(query.get("vaultId"))) {
            notFound(exchange);
            return;
        }
        List<Map<String, String>> summaries = new ArrayList<>();
        // Every secret comes back in one answer: limit, page, name and lifecycle filters are
        // ignored and no opc-next-page header is sent, whereas the real ListSecrets pages and
        // filters its results.
        idsByName.forEach((name, id) -> summaries.add(Map.of("id", id, "secretName", name,
                "compartmentId", compartmentId, "vaultId", vaultId, "lifecycleState", "ACTIVE")));
        CloudServer.json(exchange, 200, summaries);
    }

    private void getSecretBundle(HttpExchange exchange) throws IOException {
        if (!authenticated(exchange)) return;
        String prefix = "/20190301/secretbundles/";
        String path = exchange.getRequestURI().getPath();
        List<String> versions = path.startsWith(prefix) ? versionsById.get(path.substring(prefix.length())) : null;
        Map<String, String> query = CloudServer.form(exchange.getRequestURI().getRawQuery());
        int number = -1;
        if (versions != null) {
            // Only CURRENT, LATEST and PREVIOUS are known stages here, and secretVersionName is
            // ignored, whereas the real service also takes PENDING and DEPRECATED and finds
            // versions by name; any other stage leaves number at -1 and gives 404.
            String stage = query.getOrDefault("stage", "CURRENT");
            if (query.containsKey("versionNumber"))
                number = query.get("versionNumber").matches("\\d{1,9}") ? Integer.parseInt(query.get("versionNumber")) : -1;
            else if (stage.equals("CURRENT") || stage.equals("LATEST")) number = versions.size();
            else if (stage.equals("PREVIOUS")) number = versions.size() - 1;
        }
        if (number < 1 || number > versions.size()) {
            notFound(exchange);
            return;
        }
        String content = Base64.getEncoder().encodeToString(versions.get(number - 1).getBytes(StandardCharsets.UTF_8));
        CloudServer.json(exchange, 200, Map.of("secretId", path.substring(prefix.length()), "versionNumber", number,
                "secretBundleContent", Map.of("contentType", "BASE64", "content", content)));
    }

    /** Checks the request's signature; answers 401 NotAuthenticated and false when it does not hold. */
    private boolean authenticated(HttpExchange exchange) throws IOException {
        String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        Map<String, String> params = new HashMap<>();
        Matcher m = PARAM.matcher(authorization);
        while (m.find()) params.put(m.group(1), m.group(2));
        List<String> signed = List.of(params.getOrDefault("headers", "date").split(" "));
        String failure = null;
        try {
            // Only date, (request-target) and host must be signed, whereas the real service also
            // requires x-content-sha256, content-type and content-length to be signed on requests
            // that carry a body.
            if (!authorization.startsWith("Signature ") || !keyId.equals(params.get("keyId"))
                    || !"rsa-sha256".equals(params.get("algorithm")) || params.get("signature") == null
                    || !signed.containsAll(List.of("date", "(request-target)", "host"))) {
                failure = "The required information to complete authentication was not provided or was incorrect.";
            } else {
                StringBuilder signing = new StringBuilder();
                for (String header : signed) {
                    String value = header.equals("(request-target)")
                            ? exchange.getRequestMethod().toLowerCase(Locale.ROOT) + " " + exchange.getRequestURI().getRawPath()
                              + (exchange.getRequestURI().getRawQuery() != null ? "?" + exchange.getRequestURI().getRawQuery() : "")
                            : exchange.getRequestHeaders().getFirst(header);
                    signing.append(signing.length() > 0 ? "\n" : "").append(header).append(": ").append(value);
                }
                Signature verifier = Signature.getInstance("SHA256withRSA");
                verifier.initVerify(publicKey);
                verifier.update(signing.toString().getBytes(StandardCharsets.UTF_8));
                String date = exchange.getRequestHeaders().getFirst("date");
                if (!verifier.verify(Base64.getDecoder().decode(params.get("signature")))) {
                    failure = "The required information to complete authentication was not provided or was incorrect.";
                } else if (Duration.between(ZonedDateTime.parse(date, DateTimeFormatter.RFC_1123_DATE_TIME).toInstant(),
                        Instant.now()).abs().toMinutes() >= 5) {
                    failure = "The Date header value is more than 5 minutes from the current time.";
                }
            }
        } catch (Exception ex) {
            failure = "The request could not be authenticated: " + ex.getMessage();
        }
        if (failure != null) CloudServer.json(exchange, 401, Map.of("code", "NotAuthenticated", "message", failure));
        return failure == null;
    }

    private static void notFound(HttpExchange exchange) throws IOException {
        CloudServer.json(exchange, 404, Map.of("code", "NotAuthorizedOrNotFound",
                "message", "Authorization failed or requested resource not found."));
    }
}
