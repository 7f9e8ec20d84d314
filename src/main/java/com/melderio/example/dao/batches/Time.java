package com.melderio.example.dao.batches;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Weekly schedule keyed by two-letter day codes. Any day the JSON omits is left null, so callers
 * must null-check each day before use.
 */
public class Time {

    @SerializedName("mo")
    @Expose
    public Mo mo;
    @SerializedName("tu")
    @Expose
    public Tu tu;
    @SerializedName("we")
    @Expose
    public We we;
    @SerializedName("th")
    @Expose
    public Th th;
    @SerializedName("fr")
    @Expose
    public Fr fr;
    @SerializedName("sa")
    @Expose
    public Sa sa;
    @SerializedName("su")
    @Expose
    public Su su;

    /**
     * No args constructor for use in serialization
     */
    public Time() {
    }

    /**
     * @param mo
     * @param tu
     * @param sa
     * @param th
     * @param we
     * @param su
     * @param fr
     */
    public Time(Mo mo, Tu tu, We we, Th th, Fr fr, Sa sa, Su su) {
        super();
        this.mo = mo;
        this.tu = tu;
        this.we = we;
        this.th = th;
        this.fr = fr;
        this.sa = sa;
        this.su = su;
    }

}
