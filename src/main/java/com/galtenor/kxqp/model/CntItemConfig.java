package com.galtenor.kxqp.model;

/** One install-type option of the app-defend config. */
public class CntItemConfig {
    public String content;
    /** The install type the option chooses. */
    public int action;
    /**
     * Gson fills fields by the JSON's names; absent ones stay null or 0.
     */
    public String bi_name;
}
