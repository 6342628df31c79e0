/*
 * One error entry from a Conjur response: code, target and message, which Gson maps under the same
 * JSON names.
 */
package io.raldavio.smb.models.external.cyberark;

import com.google.gson.annotations.SerializedName;

public class ConjurErrorDetail {

    @SerializedName("code")
    public String code;

    @SerializedName("target")
    public String target;

    @SerializedName("message")
    public String message;
}
