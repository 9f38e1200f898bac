package com.syretix.weif.ads.interstitial;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import com.syretix.weif.ui.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;

/**
 * Bridge between the app and its clone host: every instance shares the process's context,
 * application and the request interceptors that the app start hands over.
 */
public class HomeAdSupportChecker {
    private static Context context;
    private static Application application;
    private static final List<Interceptor> interceptors = new ArrayList<>();

    public void attachContext(Context context) {
        HomeAdSupportChecker.context = context;
    }

    public void attachApplication(Application application) {
        HomeAdSupportChecker.application = application;
    }

    public void initApplication(Application application) {
        HomeAdSupportChecker.application = application;
        HomeAdSupportChecker.context = application.getApplicationContext();
    }

    public void initContext(Context context) {
        if (HomeAdSupportChecker.context == null) {
            HomeAdSupportChecker.context = context;
        }
    }

    /**
     * Whether the activity's screen takes the ad shown after Home: the home screen does; other
     * screens take it through the app's base activities, and ad screens never do.
     */
    public boolean supportsHomeAd(Activity activity) {
        return activity instanceof MainActivity;
    }

    /** The independent APK made of the package for the clone uid, or "" when none was made. */
    public String getApkPath(String pkg, int uid) {
        File apk = new File(context.getFilesDir(), "alone/" + pkg + "_" + uid + ".apk");
        return apk.isFile() ? apk.getPath() : "";
    }

    /**
     * The binder handed to a started independent clone: the clone calls it once it runs, and the
     * callback then runs.
     */
    public IBinder createBinder(int from, int uid, Runnable callback) {
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                Log.d("HomeAdSupportChecker", "clone started: from = " + from + ", uid = " + uid);
                callback.run();
                return true;
            }
        };
    }

    /** What an independent clone reports to BI under: the device and the host app. */
    public JSONObject buildBiInfo(Context context, JSONObject phoneInfo) throws JSONException {
        return new JSONObject().put("phone", phoneInfo).put("host", context != null ? context.getPackageName() : null);
    }

    public void addInterceptor(Interceptor interceptor) {
        synchronized (interceptors) {
            interceptors.add(interceptor);
        }
    }
}
