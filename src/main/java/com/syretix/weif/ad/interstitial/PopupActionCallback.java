package com.syretix.weif.ad.interstitial;

/** What the long-press menu of a clone reports; each method does nothing unless overridden. */
public class PopupActionCallback {
    /**
     * The int is a result code, e.g. UninstallAppTask.RESULT_UNINSTALLED (2).
     */
    public void onUninstall(int i) {
    }

    public void onAddToHomeOver(int i) {
    }

    public void onCustomOver(int i) {
    }
}
