/*
 * Checks a stored channel marker and, on a match, either relaunches the app's launcher activity or
 * moves the account on the server. Every public method here acts only when MJBManager reports
 * enabled and the running package equals one fixed package name. Both check methods proceed only
 * when the stored last main channel id is 18022 and AccountSpUtil reports a logged-in user. On a
 * code-1 server reply the response handler zeroes both stored channel ids, which makes both checks
 * return false until the id is stored again. logChannel only logs two fixed values.
 */
package com.syretix.weif.ad;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.pay.PayHandleUtil;
import com.galtenor.kxqp.util.AsynNetUtils;
import com.galtenor.kxqp.util.CommonData;
import com.syretix.weif.CommonParams;
import com.syretix.weif.info.PhoneInfoUser;
import com.syretix.weif.ui.MJBManager;
import com.syretix.weif.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelUpdateUtil {
    /**
     * Reads and stores nothing; the two ids are local constants, and the log text names a
     * different method.
     */
    public static void logChannel(Context context) {
        if (MJBManager.isEnabled()) {
            if (TextUtils.equals(context.getPackageName(), "com.zwang.clouds")) {
                int mainChId = 18022;
                int subChId = 52;
                Log.d("ChannelUpdateUtil", "checkAndStoreChannel: mainChId=" + mainChId + ", subChId=" + subChId);
            }
        }
    }

    /**
     * Returns true as soon as the launch path is taken, even if startLauncherActivity finds no
     * launch intent and starts nothing.
     */
    public static boolean checkNeedEnterFromLaunch(Context context, int uid, String pkgName) {
        if (MJBManager.isEnabled()) {
            if (TextUtils.equals(context.getPackageName(), "com.zwang.clouds")) {
                // The sub channel id is read only for logging here; the decision uses the main id
                // alone.
                int lastMainChId = DualaidApkInfoUser.getLastMainChId(context);
                int lastSubChId = DualaidApkInfoUser.getLastSubChId(context);
                LogUtil.debug("ChannelUpdateUtil", "checkNeedEnterFromLaunch: lastMainChId=" + lastMainChId + ", lastSubChId=" + lastSubChId);

                if (lastMainChId == 18022
                        && AccountSpUtil.getInstance().isLoggedIn(context)) {
                    startLauncherActivity(context, uid, pkgName);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds a new explicit intent holding only the component class from the app's own launch
     * intent plus the uid and pkgName extras; the launch intent's action, categories and flags are
     * not carried over.
     */
    private static void startLauncherActivity(Context context, int uid, String pkgName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Log.d("ChannelUpdateUtil", "startLauncherActivity: launchIntentForPackage = " + intent);
        if (intent != null) {
            ComponentName componentName = intent.getComponent();
            ComponentName realActivity = new ComponentName(context, componentName.getClassName());
            Intent launchIntent = new Intent();
            launchIntent.setComponent(realActivity);
            launchIntent.putExtra("uid", uid);
            launchIntent.putExtra("pkgName", pkgName);
            Log.d("ChannelUpdateUtil", "startLauncherActivity: " + launchIntent);
            context.startActivity(launchIntent);
        }
    }

    /**
     * Returns true once the request is handed to AsynNetUtils, before any reply arrives;
     * changeRunnable runs later and only on a code-1 reply. Returns false if building the JSON or
     * encrypting throws.
     */
    public static boolean checkNeedUpdateUserInfo(Context context, Runnable changeRunnable) {
        if (MJBManager.isEnabled()) {
            if (TextUtils.equals(context.getPackageName(), "com.zwang.clouds")) {
                int lastMainChId = DualaidApkInfoUser.getLastMainChId(context);
                int lastSubChId = DualaidApkInfoUser.getLastSubChId(context);

                if (lastMainChId == 18022
                        && AccountSpUtil.getInstance().isLoggedIn(context)) {
                    JSONObject jsonObject = new JSONObject();
                    // rid is captured as final so the callback can compare the server's rid
                    // against the value held when the request was sent.
                    final String rid = AccountSpUtil.getInstance().getRid(context);
                    String username = AccountSpUtil.getInstance().getUsername(context);
                    String androidId = PhoneInfoUser.getAndroidId(context);
                    try {
                        jsonObject.put("rid", rid);
                        jsonObject.put("aid", androidId);
                        jsonObject.put("pkg", context.getPackageName());
                        jsonObject.put("chid", lastMainChId);
                        jsonObject.put("subchid", lastSubChId);
                        jsonObject.put("vc", DualaidApkInfoUser.getApkVersion(context));
                        jsonObject.put("username", username);
                        // init(context) runs before getUid so the uid is read from an initialised
                        // instance.
                        CommonParams params = CommonParams.getInstance();
                        params.init(context);
                        jsonObject.put("uid", params.getUid());
                        LogUtil.debug("ChannelUpdateUtil", "checkNeedUpdateUserInfo: jsonObject = " + jsonObject.toString());
                        // The JSON is encrypted with PayHandleUtil.encrypt and the encrypted
                        // string, not the JSON, is posted to CommonData.URL_MIGRATE_ACCOUNT.
                        String encodedParam = PayHandleUtil.encrypt(jsonObject.toString());
                        LogUtil.debug("ChannelUpdateUtil", "checkNeedUpdateUserInfo: encodedParam = " + encodedParam);
                        AsynNetUtils.getInstance().post(CommonData.URL_MIGRATE_ACCOUNT, encodedParam, response -> {
                            handleUserInfoResponse(rid, context, changeRunnable, response);
                        });
                        return true;

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return false;
    }

    /**
     * An empty or null response and any code other than 1 leave the stored state unchanged, so the
     * next check sends the request again.
     */
    private static void handleUserInfoResponse(String rid, Context context, Runnable changeRunnable, String response) {
        Log.d("ChannelUpdateUtil", "checkNeedUpdateUserInfo: response = " + response);
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject responseJson = new JSONObject(response);
                int code = responseJson.optInt("code");
                if (code == 1) {
                    JSONObject dataJson = responseJson.optJSONObject("data");
                    if (dataJson != null) {
                        String updateRid = dataJson.optString("rid");
                        // The rid is replaced only when the server sends a non-empty, different
                        // value, e.g. old "100" and new "205" store 205. A non-numeric rid makes
                        // Integer.valueOf throw, which the catch below swallows before the channel
                        // reset runs.
                        if (!TextUtils.isEmpty(updateRid) && !TextUtils.equals(rid, updateRid)) {
                            AccountSpUtil.getInstance().setRid(context, Integer.valueOf(updateRid));
                        }
                    }
                    // The reset runs for every code-1 reply, even without a data object. A zero
                    // main id makes the 18022 tests in both check methods fail afterwards.
                    DualaidApkInfoUser.setLastMainChId(context, 0);
                    DualaidApkInfoUser.setHasChangeChannel(context, true);
                    DualaidApkInfoUser.setLastSubChId(context, 0);
                    // A null changeRunnable throws here and is swallowed by the catch below, after
                    // the stored ids have already been reset.
                    changeRunnable.run();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
