package com.android.alone.bean;

/** Parser of the server's BI configuration. */
public class BIConfigParser {
    /** The BI configuration. */
    public static class Config {
    }
}
