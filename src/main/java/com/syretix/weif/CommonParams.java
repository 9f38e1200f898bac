package com.syretix.weif;

import android.content.Context;

/** Common request parameters. */
public class CommonParams {
    private static final CommonParams INSTANCE = new CommonParams();
    private Context context;

    public static CommonParams getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The Linux user id the app runs under. */
    public String getUid() {
        return String.valueOf(context.getApplicationInfo().uid);
    }
}
