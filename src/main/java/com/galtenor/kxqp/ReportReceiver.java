/*
 * Forwards package-added and package-replaced broadcasts to one static listener.
 * setPackageChangeListener registers a single receiver on GlobalConfig's context when a listener
 * first appears and unregisters it when the listener is cleared. It is synchronized, so two
 * callers cannot register twice.
 */
package com.galtenor.kxqp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.syretix.weif.swipe.GlobalConfig;

/**
 * Tells its listener when a package is added or replaced. It listens (registered on the app's
 * context) only while a listener is set.
 */
public class ReportReceiver extends BroadcastReceiver {
    public interface PackageChangeListener {
        void onPackageChange(Context context, String action, String packageName);
    }

    private static PackageChangeListener listener;
    private static ReportReceiver registered;

    public static synchronized void setPackageChangeListener(PackageChangeListener packageChangeListener) {
        listener = packageChangeListener;
        Context context = GlobalConfig.getContext();
        // Without a context the listener is still stored but no receiver is registered, so a later
        // call made once the context exists does the registering.
        if (context == null) {
            return;
        }
        if (listener != null && registered == null) {
            registered = new ReportReceiver();
            IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            // Package broadcasts carry a package: URI, so the filter needs this scheme to match
            // them.
            filter.addDataScheme("package");
            context.registerReceiver(registered, filter, Context.RECEIVER_NOT_EXPORTED);
        } else if (listener == null && registered != null) {
            context.unregisterReceiver(registered);
            registered = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The listener is read once into a local, so a concurrent clear cannot null it between the
        // check and the call.
        PackageChangeListener current = listener;
        if (current != null && intent.getData() != null) {
            // For the data URI package:com.example.app, the scheme-specific part is
            // com.example.app.
            current.onPackageChange(context, intent.getAction(), intent.getData().getSchemeSpecificPart());
        }
    }
}
