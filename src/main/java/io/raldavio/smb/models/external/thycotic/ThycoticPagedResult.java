/*
 * Gson target for one page of a listing response. Paging counters and status sit beside a records
 * list whose element type is fixed by T, which must be a ThycoticRecord subtype.
 */
package io.raldavio.smb.models.external.thycotic;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ThycoticPagedResult<T extends ThycoticRecord> {

    @SerializedName("skip")
    public int skip;

    @SerializedName("take")
    public int take;

    @SerializedName("total")
    public int total;

    @SerializedName("pageCount")
    public int pageCount;

    @SerializedName("currentPage")
    public int currentPage;

    @SerializedName("batchCount")
    public int batchCount;

    @SerializedName("prevSkip")
    public int prevSkip;

    @SerializedName("nextSkip")
    public int nextSkip;

    @SerializedName("hasPrev")
    public boolean hasPrev;

    @SerializedName("hasNext")
    public boolean hasNext;

    @SerializedName("success")
    public boolean success;

    @SerializedName("severity")
    public String severity;

    @SerializedName("sortBy")
    public List<String> sortBy;

    /**
     * Gson can only build T objects when the full generic type is supplied at deserialization, for
     * example through a TypeToken; with a raw class the elements come back as maps instead.
     */
    @SerializedName("records")
    public List<T> records;

}
