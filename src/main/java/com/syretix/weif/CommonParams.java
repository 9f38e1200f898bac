package com.syretix.weif;

import android.content.Context;
import android.util.Base64;

import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.model.FeedbackRequestInfo;
import com.galtenor.kxqp.util.AsyncRunner;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.OkNetUtil;
import com.syretix.weif.ad.AccountSpUtil;
import com.syretix.weif.info.PhoneInfoUser;
import com.syretix.weif.swipe.GlobalConfig;
import com.syretix.weif.util.LogUtil;
import com.syretix.weif.util.enc.AES;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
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

    /**
     * Fetches the customer-service info from the server and keeps it in the "customer_service_info"
     * prefs with the time (a day later) after which it is fetched again.
     */
    public void requestUpdate() {
        String body = AES.encrypt(new JSONObject(getCommonParams(context)).toString());
        OkNetUtil.getInstance().post(CommonData.CUSTOMER_SERVICE_URL, body, new OkNetUtil.Callback() {
            @Override
            public void onSuccess(String response) {
                try {
                    String info = AES.decrypt(response, CommonData.AESKey, "utf-8");
                    context.getSharedPreferences("customer_service_info", Context.MODE_PRIVATE).edit()
                            .putString("customer_service", info)
                            .putLong("customer_service_update_time", System.currentTimeMillis() + 24 * 3600 * 1000L).apply();
                } catch (Exception e) {
                    LogUtil.debug("CommonParams", "requestUpdate: bad reply " + e);
                }
            }

            @Override
            public void onFailed(String msg) {
                LogUtil.debug("CommonParams", "requestUpdate: failed " + msg);
            }
        });
    }

    /** Where the APK of an app's internal copy is kept while the engine installs it. */
    public String getGamePkgTempPath(String pkg) {
        return new File(GlobalConfig.getContext().getCacheDir(), "game_tmp/" + pkg + ".apk").getPath();
    }

    /**
     * Sends the feedback to the server in the background: its text, type, contact and pictures
     * (Base64), with the app's package and uid, as an AES-encoded JSON body.
     */
    public void sendFeedback(FeedbackRequestInfo info) {
        ArrayList<String> paths = new ArrayList<>(info.getLocalPathList());
        AsyncRunner.execute(() -> {
            try {
                JSONArray pictures = new JSONArray();
                for (String path : paths) {
                    pictures.put(Base64.encodeToString(Files.readAllBytes(new File(path).toPath()), Base64.NO_WRAP));
                }
                JSONObject body = new JSONObject()
                        .put("content", info.getContent())
                        .put("type", info.getType())
                        .put("contact", info.getPhoneNum())
                        .put("pictures", pictures)
                        .put("pkg", context.getPackageName())
                        .put("uid", getUid());
                OkNetUtil.getInstance().post(CommonData.FEEDBACK_URL, AES.encrypt(body.toString()), new OkNetUtil.Callback() {
                    @Override
                    public void onSuccess(String response) {
                        LogUtil.debug("CommonParams", "sendFeedback: sent");
                    }

                    @Override
                    public void onFailed(String msg) {
                        LogUtil.debug("CommonParams", "sendFeedback: failed " + msg);
                    }
                });
            } catch (Exception e) {
                LogUtil.debug("CommonParams", "sendFeedback: " + e);
            }
        });
    }
}
