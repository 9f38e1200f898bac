package com.bytedance.applog;

/** Stand-in for the AppLog SDK's init settings (see {@link AppLog}): holds what the app sets. */
public class InitConfig {
    private final String aid;
    private final String channel;
    private boolean logEnable;

    public InitConfig(String aid, String channel) {
        this.aid = aid;
        this.channel = channel;
    }

    public String getAid() {
        return aid;
    }

    public String getChannel() {
        return channel;
    }

    /**
     * This and the other empty setters drop their argument in this stub, whereas the SDK's config
     * keeps each setting.
     */
    public void setAutoTrackEnabled(boolean enabled) {
    }

    public void setUriConfig(UriConfig uriConfig) {
    }

    public void setLogEnable(boolean enable) {
        logEnable = enable;
    }

    public boolean isLogEnable() {
        return logEnable;
    }

    public void setLogger(ILogger logger) {
    }

    public void setEncryptor(IEncryptor encryptor) {
    }

    public void setAutoStart(boolean autoStart) {
    }

    public void setHarmonyEnable(boolean enable) {
    }
}
