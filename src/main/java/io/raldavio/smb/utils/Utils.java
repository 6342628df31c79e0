/*
 * Stateless static helpers for Bamboo environment checks, for widening Bamboo variable collections
 * into one identifier list type, and for shaping URL, path, Base64 and single-line strings; no
 * method shares state.
 */
package io.raldavio.smb.utils;

import com.atlassian.bamboo.agent.bootstrap.AgentContext;
import com.atlassian.bamboo.v2.build.agent.remote.RemoteAgent;
import com.atlassian.bamboo.variable.VariableDefinition;
import com.atlassian.bamboo.variable.VariableDefinitionContext;
import com.atlassian.bamboo.variable.VariableDefinitionIdentifier;
import com.atlassian.bamboo.variable.VariableSubstitutionContext;
import com.google.common.collect.ImmutableList;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.codec.binary.Base64;

public final class Utils {
    private Utils() {
    }

    public static String generateGuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * An unset property gives null, which parseBoolean reads as false; only a case-insensitive
     * "true" yields true.
     */
    public static boolean isDevMode() {
        String devMode = System.getProperty("atlassian.dev.mode");
        return Boolean.parseBoolean(devMode);
    }

    public static String fromBase64(String input) {
        byte[] output = Base64.decodeBase64(input.getBytes());
        return new String(output, StandardCharsets.UTF_8);
    }

    /**
     * A lookup that throws IllegalStateException is treated like a null context, meaning not
     * running on a remote agent.
     */
    public static boolean isRemoteAgent() {
        AgentContext agentContext = null;
        try {
            agentContext = RemoteAgent.getContext();
        } catch (IllegalStateException ignored) {
            // no remote agent context available
        }

        return agentContext != null;
    }

    /**
     * Keeps the map's values in its iteration order and drops the keys; the three overloads let
     * different Bamboo variable types be handled as one list type.
     */
    public static List<VariableDefinitionIdentifier> toList(Map<String, VariableDefinitionContext> variableMap) {
        List<VariableDefinitionIdentifier> variables = new ArrayList<>();

        for (Map.Entry<String, VariableDefinitionContext> entry : variableMap.entrySet()) {
            variables.add(entry.getValue());
        }

        return variables;
    }

    public static List<VariableDefinitionIdentifier> toList(ImmutableList<VariableSubstitutionContext> variableSubstitutionContext) {
        List<VariableDefinitionIdentifier> variables = new ArrayList<>();

        for (VariableSubstitutionContext variable : variableSubstitutionContext) {
            variables.add(variable);
        }

        return variables;
    }

    public static List<VariableDefinitionIdentifier> toList(List<VariableDefinition> variableDefinitions) {
        List<VariableDefinitionIdentifier> variables = new ArrayList<>();

        for (VariableDefinition variable : variableDefinitions) {
            variables.add(variable);
        }

        return variables;
    }

    public static String joinPaths(String... paths) {
        // Null and empty segments are skipped, so joinPaths("a", null, "", "b") gives "a/b";
        // slashes inside segments are kept.
        return Stream.of(paths).filter(s -> s != null && !s.isEmpty()).collect(Collectors.joining("/"));
    }

    public static String sanitizeUrl(String url) {
        if (url.endsWith("/")) {
            return url.substring(0, url.length() - 1);
        }
        return url;
    }

    public static String toSingleLine(String input) {
        if (input == null || input.isEmpty()) {
            return input;
        }
        // The \r\n alternative comes first, so a Windows line break becomes one space rather than
        // two: "a\r\nb" gives "a b".
        return input.replaceAll("\\r\\n|\\r|\\n", " ");
    }

    public static String urlEncode(String value) {
        try {
            // Each segment is encoded on its own so the slashes survive; split drops trailing
            // empty segments, so "a/b/" returns "a/b".
            String[] parts = value.split("/");
            List<String> encodedParts = new ArrayList<>();
            for (String part : parts) {
                // URLEncoder turns spaces into '+' and a literal plus into %2B, so the swap is
                // safe: "a b+c" becomes "a%20b%2Bc".
                encodedParts.add(URLEncoder.encode(part, StandardCharsets.UTF_8.toString()).replace("+", "%20"));
            }
            return String.join("/", encodedParts);
        } catch (UnsupportedEncodingException ex) {
            return "";
        }
    }
}
