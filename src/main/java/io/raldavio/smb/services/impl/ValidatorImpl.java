package io.raldavio.smb.services.impl;

import com.atlassian.plugin.spring.scanner.annotation.component.BambooComponent;

import io.raldavio.smb.services.Validator;

import java.net.URI;
import java.util.regex.Pattern;

@BambooComponent("validator")
public class ValidatorImpl implements Validator {

    private static final Pattern GUID = Pattern.compile("[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}");
    private static final Pattern AKV_VAULT_NAME = Pattern.compile("(?!.*--)[a-zA-Z][a-zA-Z0-9-]{1,22}[a-zA-Z0-9]");
    private static final Pattern AKV_OBJECT_NAME = Pattern.compile("[a-zA-Z0-9-]{1,127}");
    private static final Pattern SECRET_PATH = Pattern.compile("[\\w-]+(/[\\w-]+)*");
    private static final Pattern NAMESPACE = Pattern.compile("[\\w-]+(/[\\w-]+)*/?");
    private static final Pattern SECRET_PATH_V2 = Pattern.compile("[\\w.-]+(/[\\w.-]+)*");
    private static final Pattern ALPHANUM_DASH = Pattern.compile("[a-zA-Z0-9-]+");
    private static final Pattern ALPHANUM_DASH_UNDERSCORE = Pattern.compile("[a-zA-Z0-9_-]+");
    private static final Pattern ALPHANUM_DASH_UNDERSCORE_DOT = Pattern.compile("[a-zA-Z0-9_.-]+");
    private static final Pattern MD5 = Pattern.compile("[0-9a-fA-F]{32}|([0-9a-fA-F]{2}:){15}[0-9a-fA-F]{2}");

    @Override
    public boolean isGuid(String target) {
        return matches(GUID, target);
    }

    @Override
    public boolean isValidAkvVaultName(String target) {
        return matches(AKV_VAULT_NAME, target);
    }

    @Override
    public boolean isValidAkvObjectName(String target) {
        return matches(AKV_OBJECT_NAME, target);
    }

    @Override
    public boolean isValidSecretPath(String target) {
        return matches(SECRET_PATH, target);
    }

    @Override
    public boolean isValidNamespace(String target) {
        return matches(NAMESPACE, target);
    }

    @Override
    public boolean isValidSecretPathV2(String target) {
        return matches(SECRET_PATH_V2, target);
    }

    @Override
    public boolean isAlphanumWithDash(String target) {
        return matches(ALPHANUM_DASH, target);
    }

    @Override
    public boolean isAlphanumWithDashUnderscore(String target) {
        return matches(ALPHANUM_DASH_UNDERSCORE, target);
    }

    @Override
    public boolean isAlphanumWithDashUnderscoreDot(String target) {
        return matches(ALPHANUM_DASH_UNDERSCORE_DOT, target);
    }

    @Override
    public boolean isUrl(String target) {
        try {
            URI uri = new URI(target);
            return ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) && uri.getHost() != null;
        } catch (Exception ex) {
            return false;
        }
    }

    @Override
    public boolean isMD5(String target) {
        return matches(MD5, target);
    }

    private static boolean matches(Pattern pattern, String target) {
        return target != null && pattern.matcher(target).matches();
    }
}
