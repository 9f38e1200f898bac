package com.hihonor.push.sdk;

/** Stand-in for the message of the Honor push SDK, which no registry here serves. */
public class HonorPushDataMsg {
    private final int type;
    private final String data;

    public HonorPushDataMsg(int type, String data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public String getData() {
        return data;
    }
}
