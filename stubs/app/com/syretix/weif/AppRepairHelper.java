package com.syretix.weif;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the clone engine, the host program that runs second copies of apps and repairs
 * them. On this host it starts the package's own launch intent with the clone's uid in
 * {@link Intent#EXTRA_UID}, and keeps the clones it has started (package and uid) as the ones it
 * holds. Repairing a package re-reads its APK and keeps it (APK path and uid) among the repaired.
 */
public class AppRepairHelper {
    private static final String TAG = "AppRepairHelper";
    private static final AppRepairHelper INSTANCE = new AppRepairHelper();
    private static final Set<String> clones = new HashSet<>();
    private static final Set<Integer> users = new HashSet<>();
    private static final List<String> repaired = new ArrayList<>();
    /** Set for a forced start: the engine then shows no prompt of its own (it has none here). */
    public boolean silentLaunch;

    public static AppRepairHelper getInstance() {
        return INSTANCE;
    }

    /** The clone users (uids above 0) the engine holds. */
    public static int getUserCount(Context context) {
        synchronized (clones) {
            return users.size();
        }
    }

    public void startApp(Context context, String path, String pkg, int uid, boolean withPlugin) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
        Log.d(TAG, "startApp: " + pkg + ", uid = " + uid + ", path = " + path + ", plugin = " + withPlugin + ", intent = " + intent);
        if (intent == null) {
            return;
        }
        intent.putExtra(Intent.EXTRA_UID, uid);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        installApp(context, pkg, uid);
    }

    /** Installs the clone (package and uid): the engine holds it from now on. */
    public void installApp(Context context, String pkg, int uid) {
        synchronized (clones) {
            clones.add(pkg + ":" + uid);
            if (uid > 0) {
                users.add(uid);
            }
        }
    }

    public boolean isAppExist(Context context, String pkg, int uid) {
        synchronized (clones) {
            return clones.contains(pkg + ":" + uid);
        }
    }

    /** Drops the clone (package and uid): the engine no longer holds it. */
    public void uninstallApp(Context context, String pkg, int uid) {
        Log.d(TAG, "uninstallApp: " + pkg + ", uid = " + uid);
        synchronized (clones) {
            clones.remove(pkg + ":" + uid);
        }
    }

    public boolean repairPackage(Context context, String apkPath, boolean plugin, int uid) {
        boolean ok = apkPath != null && context.getPackageManager().getPackageArchiveInfo(apkPath, 0) != null;
        if (ok) {
            synchronized (clones) {
                repaired.add(apkPath + ":" + uid);
            }
        }
        return ok;
    }

    /** The packages repaired so far, as "APK path:uid". */
    public static List<String> getRepaired() {
        synchronized (clones) {
            return new ArrayList<>(repaired);
        }
    }

    public boolean repairPackage(Context context, String apkPath, boolean plugin) {
        return repairPackage(context, apkPath, plugin, 0);
    }
}
