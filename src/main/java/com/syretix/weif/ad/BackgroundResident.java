/*
 * Decides, from flags in the background_resident preferences, whether the app appears to be
 * stopped while in the background. Three seconds after a watched package such as com.tencent.mm
 * starts, recordStartWithIndex stores a tag for it. Later, isKilledInBackground treats a tagged
 * package that is no longer running as a kill and caches that in the static killed flag. Normal
 * and engine variants keep their first-start and resident flags under separate keys, and
 * first_install, set by markInstalled, gates both checks.
 */
package com.syretix.weif.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.syretix.weif.AppRepairHelper;
import com.syretix.weif.ads.interstitial.DeviceInfo;

import java.util.Arrays;
import java.util.List;

/**
 * 后台运行app工具类
 */
public class BackgroundResident {
    /**
     * Packages whose launch is tagged and whose process is checked; recordStartWithIndex ignores
     * any other name.
     */
    static final String[] RESIDENT_APPS = {"com.tencent.mm"};
    /**
     * Once true it stays true for the life of the process, so later isKilledInBackground calls
     * skip every other check.
     */
    public static boolean killed = false;

    private static List residentApps;

    /**
     * 判断app是否被禁用后台运行
     */
    public static boolean isKilledInBackground(Context context) {
        // The order of checks is: the cached result, then false until markInstalled has run, then
        // true if the stored resident flag is set, and only then a running-process check for each
        // tagged package. Only the plain package key is read, so tags written with a non-zero
        // index do not count.
        if (killed) {
            return true;
        }

        if(!isFirstInstall(context)){
            return false;
        }

        SharedPreferences sp = context.getSharedPreferences("background_resident", Context.MODE_PRIVATE);
        if(isResidentEnabled(context)){
            return true;
        }
        for (String pkg : RESIDENT_APPS) {
            boolean haveRunTag = sp.getBoolean(pkg, false);
            if (haveRunTag) {
                Log.v("Judge", "isKilled :" + pkg);
                boolean running = AppRepairHelper.getInstance().isRunning(context, pkg, 0);
                if (!running) {
                    killed = true;
                    return true;
                }
            }
        }
        return false;
    }


    public static boolean isResidentEnabled(Context context){
        return isResident(context, false);
    }

    /**
     * Returns the engine or normal resident flag; each stays false until recordOnceKilledFor
     * stores it.
     */
    public static boolean isResident(Context context, boolean engine){
        SharedPreferences sp = context.getSharedPreferences("background_resident", Context.MODE_PRIVATE);
        if(engine){
            if(sp.getBoolean("background_resident_engine", false)){
                return true;
            }
        }else {
            if(sp.getBoolean("background_resident", false)){
                return true;
            }
        }
        return false;
    }


    public static boolean isResidentStarted(Context context){
        return isFirstStart(context, false);
    }

    public static boolean isFirstStart(Context context, boolean engine){
        SharedPreferences sp = context.getSharedPreferences("background_resident", Context.MODE_PRIVATE);
        boolean firstStart;

        //获取是否首次启动app
        if(engine){
            firstStart = sp.getBoolean("first_start_app_engine", true);
        }else{
            firstStart = sp.getBoolean("first_start_app", true);
        }

        boolean fragmentStateOk = FragmentStateChecker.isOk(context);
        boolean blockedModel = isBlockedModel(context);
        boolean firstInstall = isFirstInstall(context);
        Log.d("Judge", "isFirtStartApp: " + firstStart + ", " + fragmentStateOk + ", " + blockedModel + ", " + firstInstall);
        // Trace: with the flag true, FragmentStateChecker ok, a blacklisted model and
        // first_install set, the method returns true and leaves the flag. The same inputs with an
        // unlisted model mark the app started and return false. With first_install unset it always
        // marks and returns false.
        if ((firstStart && (!fragmentStateOk || !blockedModel)) || !firstInstall) {
            Log.d("Judge", "isFirtStartApp: recordHaveStartAppTag");
            markStarted(context, engine);

            return false;
        }
        return firstStart;
    }

    public static boolean isBlockedModel(Context context){
        String model = DeviceInfo.getModel(context);
        return isBlacklistedModel(model);
    }

    /**
     * The match is exact and case-sensitive, so the model must arrive in the same lowercase form
     * as the entries; a null model matches nothing.
     */
    public static boolean isBlacklistedModel(String model){
        String[] modelBlacklist = {"oppo r9", "oppo r7", "vtr-al00", "gionee s10c", "vivo x21a", "pacm00"};
        List blockedModels = Arrays.asList(modelBlacklist);
        if(blockedModels.contains(model)){
            return true;
        }
        return false;
    }

    public static void markStarted(Context context, boolean engine){
        SharedPreferences sp = context.getSharedPreferences("background_resident", Context.MODE_PRIVATE);

        if(engine){
            // Writes only while the flag still holds its default of true, so calls after the first
            // change nothing.
            if(sp.getBoolean("first_start_app_engine", true)){
                sp.edit().putBoolean("first_start_app_engine", false).apply();

            }
        }else{
            if(sp.getBoolean("first_start_app", true)){
                sp.edit().putBoolean("first_start_app", false).apply();

            }
        }
    }

    /**
     * 标记已经安装
     */
    public static void markInstalled(Context context) {
        SharedPreferences sp = context.getSharedPreferences("background_resident", Context.MODE_PRIVATE);
        // Until this runs, isKilledInBackground and isFirstStart both return false.
        sp.edit().putBoolean("first_install", true).apply();
    }

    public static boolean isFirstInstall(Context context){
        SharedPreferences sp = context.getSharedPreferences("background_resident", Context.MODE_PRIVATE);
        return sp.getBoolean("first_install", false);
    }

    public static void recordOnceKilled(FragmentActivity context) {
        recordOnceKilledFor(context, false);
    }

    public static void recordOnceKilledFor(FragmentActivity context, boolean engine) {
        Log.v("Judge", "recordOnceKilled :");
        SharedPreferences sp = context.getSharedPreferences("background_resident", Context.MODE_PRIVATE);

        if(engine){
            // The resident flag is stored only when FragmentStateChecker.check passes; otherwise
            // nothing is recorded.
            if(FragmentStateChecker.check(context, true)){
                sp.edit().putBoolean("background_resident_engine", true).apply();

            }
        }else{
            if(FragmentStateChecker.check(context, false)){
                sp.edit().putBoolean("background_resident", true).apply();

            }
        }
    }

    public static void recordStart(Context context, String pkgName) {
        recordStartWithIndex(context, pkgName, 0);
    }

    public static void recordStartWithIndex(Context context, String pkgName, int index) {
        Log.v("Judge", "recordStart");
        if (residentApps == null) {
            residentApps = Arrays.asList(RESIDENT_APPS);
        }
        if (residentApps != null && residentApps.contains(pkgName)) {
            // The thread sleeps three seconds, then commits the tag; an interrupted sleep still
            // writes it. Index 0 uses the package name as the key, and index 2 for example writes
            // com.tencent.mm_2.
            new Thread() {
                @Override
                public void run() {
                    //app启动3秒后记录启动标记
                    try {
                        sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    SharedPreferences sp = context.getSharedPreferences("background_resident", Context.MODE_PRIVATE);
                    if (index == 0) {
                        sp.edit().putBoolean(pkgName, true).commit();
                    } else {
                        sp.edit().putBoolean(pkgName + '_' + index, true).commit();
                    }
                }
            }.start();
        }
    }
}
