package com.galtenor.kxqp.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** One "cnt_N" block of the app-defend config: a switch and what it turns on. */
public class CntConfigBean {
    /**
     * "switch" is a Java keyword, so the JSON field is mapped onto switchStatus.
     */
    @SerializedName("switch")
    private int switchStatus;
    private int showTime;
    /** Milliseconds a clone of WeChat waits after WeChat has started. */
    private int gear_time;
    /**
     * Gson leaves a list absent from the JSON null, not empty.
     */
    public List<CntItemConfig> items_1;
    public List<CntItemConfig> items_2;
    public String title_1;
    public String title_2;

    public int getSwitch() {
        return switchStatus;
    }

    public int getShowTime() {
        return showTime;
    }

    public int getGear_time() {
        return gear_time;
    }
}
