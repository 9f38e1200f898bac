package com.syretix.weif;

import android.content.Context;

import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.syretix.weif.ad.AccountSpUtil;
import com.syretix.weif.info.PhoneInfoUser;
import com.syretix.weif.swipe.GlobalConfig;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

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

    /** The parameters every request to the backend carries: app, channel, device and account. */
    public static Map<String, Object> getCommonParams(Context context) {
        Map<String, Object> params = new HashMap<>();
        params.put("pkgName", context.getPackageName());
        params.put("vc", DualaidApkInfoUser.getApkVersion(context));
        params.put("chid", DualaidApkInfoUser.getApkMainCh(context));
        params.put("subChid", DualaidApkInfoUser.getApkSubCh(context));
        params.put("androidId", PhoneInfoUser.getAndroidId(context));
        params.put("rid", AccountSpUtil.getInstance().getRid(context));
        return params;
    }

    /** Where the APK of an app's internal copy is kept while the engine installs it. */
    public String getGamePkgTempPath(String pkg) {
        return new File(GlobalConfig.getContext().getCacheDir(), "game_tmp/" + pkg + ".apk").getPath();
    }
}
