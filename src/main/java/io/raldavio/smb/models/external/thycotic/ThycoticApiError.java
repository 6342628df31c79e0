/*
 * Gson maps a JSON error body onto these two public string fields.
 */
package io.raldavio.smb.models.external.thycotic;

import com.google.gson.annotations.SerializedName;

public class ThycoticApiError {

    @SerializedName("error")
    public String error;

    @SerializedName("message")
    public String message;

}
