package io.raldavio.smb.models.external.cyberark;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ConjurError {
    @SerializedName("code")
    public String code;
    @SerializedName("message")
    public String message;
    @SerializedName("details")
    public List<ConjurErrorDetail> details;
}
