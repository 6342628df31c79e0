/*
 * Names which kind of run a source's webhook applies to, with a lowercase key that Source and
 * SourceDto store instead of the constant.
 */
package io.raldavio.smb.models.domain.source;

import org.apache.commons.lang.NotImplementedException;

public enum WebhookTriggerType {

    BOTH("both"),
    BUILD("build"),
    DEPLOYMENT("deployment");

    private final String key;

    WebhookTriggerType(String id) {
        key = id;
    }

    public String getKey() {
        return this.key;
    }

    /**
     * Matches exact keys only: "Build" or null throws NotImplementedException, while "build" gives
     * BUILD.
     */
    public static WebhookTriggerType fromKey(String key) {
        if (key == null) {
            throw new NotImplementedException();
        }

        switch (key) {
            case "both":
                return BOTH;
            case "build":
                return BUILD;
            case "deployment":
                return DEPLOYMENT;
            default:
                throw new NotImplementedException();
        }
    }
}
