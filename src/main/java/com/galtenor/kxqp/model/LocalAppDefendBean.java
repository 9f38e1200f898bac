package com.galtenor.kxqp.model;

/** The app-defend config from the server, as kept on the device. */
public class LocalAppDefendBean {
    /**
     * A block missing from the JSON is left null by Gson.
     */
    public CntConfigBean cnt_1;
    public CntConfigBean cnt_2;
    public CntConfigBean cnt_3;

    /** The WeChat block: the unblock entry and the clone's start delay. */
    public CntConfigBean getCnt_3() {
        return cnt_3;
    }
}
