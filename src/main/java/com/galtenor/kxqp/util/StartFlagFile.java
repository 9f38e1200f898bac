package com.galtenor.kxqp.util;

/** The file in the app's data folder that marks a clone start in progress. */
public class StartFlagFile {
    private static final StartFlagFile INSTANCE = new StartFlagFile();

    public static StartFlagFile getInstance() {
        return INSTANCE;
    }

    public String getFileName() {
        return "start_flag";
    }
}
