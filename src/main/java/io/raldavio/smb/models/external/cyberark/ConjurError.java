/*
 * Gson model of an error reply with a code, a message and a nested detail object.
 */
package io.raldavio.smb.models.external.cyberark;

import com.google.gson.annotations.SerializedName;

public class ConjurError {
    @SerializedName("code")
    public String code;
    @SerializedName("message")
    public String message;
    @SerializedName("details")
    public ConjurErrorDetail details;
}
