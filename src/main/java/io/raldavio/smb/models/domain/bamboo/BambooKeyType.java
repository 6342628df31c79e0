/*
 * Parses a key string into its type, parent and child parts, returning null when the key fits none
 * of the four forms.
 */
package io.raldavio.smb.models.domain.bamboo;

import java.util.regex.Pattern;

/**
 * A Bamboo key split into its type and parts:
 * PROJ (project), PROJ-PLAN (plan), 123 (deployment project) and 123-456 (environment of a deployment project).
 */
public class BambooKeyType {
    /**
     * An upper-case letter first, then upper-case letters or digits; lower-case keys never match.
     */
    private static final Pattern BUILD_KEY = Pattern.compile("[A-Z][A-Z0-9]*");
    /**
     * Digits only, of any length; no range is checked.
     */
    private static final Pattern DEPLOYMENT_KEY = Pattern.compile("[0-9]+");

    private final BambooType type;
    private final String parentKey;
    private final String childKey;

    private BambooKeyType(BambooType type, String parentKey, String childKey) {
        this.type = type;
        this.parentKey = parentKey;
        this.childKey = childKey;
    }

    public static BambooKeyType from(String key) {
        if (key == null) {
            return null;
        }
        // The -1 limit keeps trailing empty parts, so "PROJ-" yields an empty child that no
        // pattern matches, and "A-B-C" yields three parts and is rejected.
        String[] parts = key.split("-", -1);
        if (parts.length > 2) {
            return null;
        }
        String childKey = parts.length == 2 ? parts[1] : null;
        // Both parts must use the same form: "PROJ-PLAN" gives PLAN with parent PROJ and child
        // PLAN, while "PROJ-123" matches neither rule and yields null.
        if (BUILD_KEY.matcher(parts[0]).matches() && (childKey == null || BUILD_KEY.matcher(childKey).matches())) {
            return new BambooKeyType(childKey == null ? BambooType.PROJECT : BambooType.PLAN, parts[0], childKey);
        }
        if (DEPLOYMENT_KEY.matcher(parts[0]).matches() && (childKey == null || DEPLOYMENT_KEY.matcher(childKey).matches())) {
            return new BambooKeyType(childKey == null ? BambooType.DEPLOYMENT : BambooType.ENVIRONMENT, parts[0], childKey);
        }
        return null;
    }

    public BambooType getType() {
        return type;
    }

    public String getParentKey() {
        return parentKey;
    }

    public String getChildKey() {
        return childKey;
    }
}
