/*
 * Defines a base callback in which every method is a do-nothing default. Void methods return at
 * once, boolean methods return false and getCode returns 0. Methods returning strings, JSON,
 * dialogs, fragments or binders return null. A subclass overrides only the hooks it needs, so code
 * holding a plain instance must cope with these defaults. Listener carries a start,
 * success-with-result or failure-with-message outcome, and createDialog is the only method here
 * that takes one.
 */
package com.syretix.weif.ad;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.android.app.content.avds.AvdCallBackImp;
import com.galtenor.kxqp.model.VipRightDialogInfo;
import com.galtenor.kxqp.util.DialogHelper;

import okhttp3.Interceptor;

import org.json.JSONObject;

public abstract class AbstractHostCallback {

    /**
     * Lets an operation report that it started, succeeded with a result string, or failed with an
     * error text.
     */
    public interface Listener {
        void onFailed(String error);

        void onStart();

        void onSuccess(String result);
    }

    public boolean isContextEnabled(Context context) {
        return false;
    }

    public void onStart() {
    }

    /**
     * Ignores defaultValue and returns null, so a caller that wants the fallback must apply it
     * itself.
     */
    public String resolveString(String key, String defaultValue) {
        return null;
    }

    public boolean isActivityBlocked(Activity activity) {
        return false;
    }

    public void onContextReady(Context context) {
    }

    public void onContextDetached(Context context) {
    }

    public void onContextReset(Context context) {
    }

    public void onContextEvent(Context context, int event) {
    }

    public void onIntentReceived(Context context, Intent intent) {
    }

    public void showVipRightDialog(Context context, VipRightDialogInfo info, DialogHelper.Callback listener) {
    }

    public Dialog createDialog(Context context, Listener listener) {
        return null;
    }

    public Fragment createFragment() {
        return null;
    }

    public void onActivityAttached(Activity activity) {
    }

    public void onPageStarted(Activity activity, String url, int status, boolean open) {
    }

    public IBinder obtainBinder(int cache, int bind, Runnable deadCallback) {
        return null;
    }

    /**
     * Like resolveString, the default value is not returned here; the base result is always null.
     */
    public String queryString(String param, int defaultValue) {
        return null;
    }

    public JSONObject buildConfigJson(Context context, String intent) {
        return null;
    }

    public void onApplicationCreate(Application application) {
    }

    /**
     * Returns 0 unless a subclass overrides it.
     */
    public int getCode() {
        return 0;
    }

    public void onApplicationTerminate(Application application) {
    }

    public void onContextAttached(Context context) {
    }

    public void onViewAttached(Context context, View view) {
    }

    public void reportEvent(Context context, String param, String value) {
    }

    public void loadAd(Context context, String event, String dialog, AvdCallBackImp callback) {
    }

    public void onActivityPaused(Activity activity) {
    }

    public void addInterceptor(Interceptor interceptor) {
    }
}
