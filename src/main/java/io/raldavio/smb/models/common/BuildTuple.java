/*
 * Immutable pair of a parent key and a child key; nothing checks either for null.
 */
package io.raldavio.smb.models.common;

public class BuildTuple {

    public final String parentKey;
    public final String childKey;

    public BuildTuple(String parentKey, String childKey) {
        this.parentKey = parentKey;
        this.childKey = childKey;
    }
}
