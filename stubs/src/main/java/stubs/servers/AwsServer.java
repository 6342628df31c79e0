// Stand-in for AWS Secrets Manager (GetSecretValue, AWS JSON 1.1 protocol) and STS (GetCallerIdentity, AWS Query
// protocol with XML answers) on one plain HTTP loopback port; the SDK is pointed at it with the system property
// aws.endpointUrl=endpoint(). It holds one access key id, an account and the secrets the test gives it.
package stubs.servers;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AwsServer implements AutoCloseable {
    private static final Pattern CREDENTIAL = Pattern.compile("Credential=([^/,\\s]+)/");
    private static final String STS_XMLNS = "https://sts.amazonaws.com/doc/2011-06-15/";

    private record Version(String id, String value, Set<String> stages) {}

    private final String accessKeyId, account;
    private final Map<String, List<Version>> secrets = new ConcurrentHashMap<>();
    private final HttpServer http;

    public AwsServer(String accessKeyId, String account) throws IOException {
        this.accessKeyId = accessKeyId;
        this.account = account;
        this.http = CloudServer.plainHttp(this::handle);
    }

    public String endpoint() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Adds a new AWSCURRENT version of the secret (the former one becomes AWSPREVIOUS); answers its VersionId. */
    public synchronized String secret(String name, String value) {
        List<Version> versions = secrets.computeIfAbsent(name, n -> new ArrayList<>());
        for (Version v : versions) {
            v.stages().remove("AWSPREVIOUS");
            if (v.stages().remove("AWSCURRENT")) v.stages().add("AWSPREVIOUS");
        }
        Version version = new Version(UUID.randomUUID().toString(), value, new HashSet<>(Set.of("AWSCURRENT")));
        versions.add(version);
        return version.id();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String target = exchange.getRequestHeaders().getFirst("X-Amz-Target");
        String body = CloudServer.body(exchange);
        Matcher credential = CREDENTIAL.matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")));
        // Only the access key id in the Authorization header is compared and the SigV4 signature
        // is never checked, whereas AWS rejects a wrong signature with SignatureDoesNotMatch.
        boolean known = credential.find() && credential.group(1).equals(accessKeyId);
        if (target == null) {
            sts(exchange, CloudServer.form(body), known);
        } else if (!known) {
            error(exchange, "UnrecognizedClientException", "The security token included in the request is invalid.");
        } else if (target.equals("secretsmanager.GetSecretValue")) {
            getSecretValue(exchange, CloudServer.GSON.fromJson(body, JsonObject.class));
        } else {
            error(exchange, "UnknownOperationException", "Unknown operation " + target);
        }
    }

    private synchronized void getSecretValue(HttpExchange exchange, JsonObject request) throws IOException {
        String name = request.has("SecretId") ? request.get("SecretId").getAsString() : "";
        String id = request.has("VersionId") ? request.get("VersionId").getAsString() : null;
        String stage = request.has("VersionStage") ? request.get("VersionStage").getAsString() : id == null ? "AWSCURRENT" : null;
        Version found = secrets.getOrDefault(name, List.of()).stream()
                .filter(v -> (id == null || v.id().equals(id)) && (stage == null || v.stages().contains(stage)))
                .findFirst().orElse(null);
        if (found == null) {
            error(exchange, "ResourceNotFoundException", !secrets.containsKey(name)
                    ? "Secrets Manager can't find the specified secret."
                    : "Secrets Manager can't find the specified secret value for " + (id != null ? "VersionId: " + id : "staging label: " + stage));
            return;
        }
        JsonObject answer = new JsonObject();
        // The region is fixed at us-east-1 and every secret gets the same suffix, whereas AWS uses
        // the region of the endpoint and gives each secret its own random suffix.
        answer.addProperty("ARN", "arn:aws:secretsmanager:us-east-1:" + account + ":secret:" + name + "-AbCdEf");
        answer.addProperty("Name", name);
        answer.addProperty("VersionId", found.id());
        answer.addProperty("SecretString", found.value());
        answer.add("VersionStages", CloudServer.GSON.toJsonTree(found.stages()));
        // This answer has no CreatedDate, which the real GetSecretValue response includes.
        CloudServer.send(exchange, 200, "application/x-amz-json-1.1", answer.toString());
    }

    private void sts(HttpExchange exchange, Map<String, String> form, boolean known) throws IOException {
        String xml;
        int status = 200;
        if (!known) {
            status = 403;
            xml = "<ErrorResponse xmlns=\"" + STS_XMLNS + "\"><Error><Type>Sender</Type><Code>InvalidClientTokenId</Code>"
                    + "<Message>The security token included in the request is invalid.</Message></Error>"
                    + "<RequestId>" + UUID.randomUUID() + "</RequestId></ErrorResponse>";
        } else if (!"GetCallerIdentity".equals(form.get("Action"))) {
            status = 400;
            xml = "<ErrorResponse xmlns=\"" + STS_XMLNS + "\"><Error><Type>Sender</Type><Code>InvalidAction</Code>"
                    + "<Message>Could not find operation " + form.get("Action") + "</Message></Error></ErrorResponse>";
        } else {
            // UserId is AIDA followed by the access key id, not the separate unique id that AWS
            // assigns to the user.
            xml = "<GetCallerIdentityResponse xmlns=\"" + STS_XMLNS + "\"><GetCallerIdentityResult>"
                    + "<Arn>arn:aws:iam::" + account + ":user/bamboo</Arn><UserId>AIDA" + accessKeyId + "</UserId>"
                    + "<Account>" + account + "</Account></GetCallerIdentityResult>"
                    + "<ResponseMetadata><RequestId>" + UUID.randomUUID() + "</RequestId></ResponseMetadata>"
                    + "</GetCallerIdentityResponse>";
        }
        CloudServer.send(exchange, status, "text/xml", xml);
    }

    private static void error(HttpExchange exchange, String type, String message) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("__type", type);
        answer.addProperty("message", message);
        CloudServer.send(exchange, 400, "application/x-amz-json-1.1", answer.toString());
    }

    @Override
    public void close() {
        http.stop(0);
    }
}
