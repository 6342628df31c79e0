/*
 * Two-value enum that pairs each webhook context kind with the lowercase string key returned by
 * getKey.
 */
package io.raldavio.smb.models.dto.webhook;

public enum WebhookContextType {

    BUILD("build"),
    DEPLOYMENT("deployment");

    private final String key;

    WebhookContextType(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
