/*
 * Finds and rewrites secret references inside strings with one regex. isSecretValue and parse
 * require the whole string to be a single reference, while containsSecretValues, parseAll and
 * substitute handle every reference in a longer text. create splits each match's key into its path
 * stem and final name.
 */
package io.raldavio.smb.services.impl;

import com.atlassian.plugin.spring.scanner.annotation.component.BambooComponent;

import io.raldavio.smb.models.domain.secret.SecretVariable;
import io.raldavio.smb.services.VariableParser;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses secret references: ${secret:SOURCE:PATH/NAME} or ${secret:SOURCE:PATH/NAME:DISCRIMINATOR}
 */
@BambooComponent("variableParser")
public class VariableParserImpl implements VariableParser {

    /**
     * Group 1 is the source id, 2 the whole key, 3 its last segment and 4 the optional
     * discriminator. "${secret:abc:app/db/pw:3}" gives "abc", "app/db/pw", "pw" and "3".
     */
    private static final Pattern SECRET_PATTERN = Pattern.compile("\\$\\{secret:([^:}]+):((?:[^:}]*/)?([^:/}]+))(?::([^}]+))?}");

    @Override
    public boolean isSecretValue(String value) {
        return value != null && SECRET_PATTERN.matcher(value).matches();
    }

    @Override
    public boolean containsSecretValues(String value) {
        return value != null && SECRET_PATTERN.matcher(value).find();
    }

    @Override
    public String substitute(String value, String oldFingerprint, String newFingerprint) {
        if (value == null) {
            return null;
        }
        Matcher matcher = SECRET_PATTERN.matcher(value);
        StringBuilder result = new StringBuilder();
        while (matcher.find()) {
            String raw = matcher.group();
            if (matcher.group(1).equals(oldFingerprint)) {
                // The offset of group 1's end within the match keeps everything from the following
                // colon on. For "${secret:old:a/b}" the offset is 12, leaving ":a/b}" after the
                // new id.
                raw = "${secret:" + newFingerprint + raw.substring(matcher.end(1) - matcher.start());
            }
            // Quoting is needed because the reference starts with "${", which appendReplacement
            // would otherwise read as a group reference.
            matcher.appendReplacement(result, Matcher.quoteReplacement(raw));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    @Override
    public SecretVariable parse(String value) {
        if (!isSecretValue(value)) {
            return null;
        }
        Matcher matcher = SECRET_PATTERN.matcher(value);
        // matches() must run on this fresh matcher so its groups are filled before create reads
        // them.
        matcher.matches();
        return create(matcher);
    }

    @Override
    public Set<SecretVariable> parseAll(String value) {
        Set<SecretVariable> secretVariables = new HashSet<>();
        if (value == null) {
            return secretVariables;
        }
        Matcher matcher = SECRET_PATTERN.matcher(value);
        while (matcher.find()) {
            secretVariables.add(create(matcher));
        }
        return secretVariables;
    }

    private SecretVariable create(Matcher matcher) {
        String key = matcher.group(2);
        String keyLeaf = matcher.group(3);
        // With no path the stem is empty. For "app/db/pw" the stem is "app/db/", and the trailing
        // slash is then dropped.
        String keyStem = key.substring(0, key.length() - keyLeaf.length());
        if (keyStem.endsWith("/")) {
            keyStem = keyStem.substring(0, keyStem.length() - 1);
        }
        return new SecretVariable(matcher.group(), matcher.group(1), key, keyStem, keyLeaf, matcher.group(4));
    }
}
