/*
 * Outer Conjur error body whose error field Gson fills with a ConjurError.
 */
package io.raldavio.smb.models.external.cyberark;

import com.google.gson.annotations.SerializedName;

public class ConjurErrorWrapper {

    @SerializedName("error")
    public ConjurError error;
}
