/*
 * Implements ZmPushManager.ExtraInfoProvider by gathering BI session and device ids, channel ids,
 * version codes and names, Android ID, OAID, brand, model and API level into one new JSONObject
 * per call. Values that need a Context are read through the context captured at construction.
 */
package com.syretix.weif.process;

import android.content.Context;
import android.util.Log;

import com.android.zmpush.ZmPushManager;
import com.example.bytedancebi.BiManager;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.syretix.weif.info.PhoneInfoUser;
import com.syretix.weif.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

class CP$3 implements ZmPushManager.ExtraInfoProvider {
    /**
     * Captured at construction and reused for every context-based lookup in getExtraJSONObject.
     */
    final Context val$context;

    CP$3(Context context) {
        this.val$context = context;
    }

    @Override
    public JSONObject getExtraJSONObject() {
        String ssid = BiManager.getSsid();
        String devicesId = BiManager.getDeviceId();
        int mainChid = DualaidApkInfoUser.getMainChId(val$context);
        int subChid = DualaidApkInfoUser.getSubChId(val$context);
        int vc = DualaidApkInfoUser.getApkVersion(val$context);
        int firstVc = DualaidApkInfoUser.getFirstApkVersion(val$context);
        int vmVc = DualaidApkInfoUser.getCurrentUseCompVersion(val$context);
        String vn = DualaidApkInfoUser.getApkVersionName(val$context);
        JSONObject jsonObject = new JSONObject();
        try {
            // Android's JSONObject.put drops the key when the value is null, so a null ssid,
            // devicesId, vn or OAID is left out of the result rather than stored.
            jsonObject.put("ssid", ssid)
                    .put("devicesId", devicesId)
                    .put("chid", mainChid)
                    .put("subChid", subChid)
                    .put("vc", vc)
                    .put("vn", vn)
                    .put("firstVc", firstVc)
                    .put("vm_vc", vmVc)
                    .put("androidId", PhoneInfoUser.getAndroidId(val$context))
                    .put("oaid", DualaidApkInfoUser.getOAID(val$context))
                    .put("brand", PhoneInfoUser.getBrand())
                    .put("model", PhoneInfoUser.getModel())
                    .put("apilevel", PhoneInfoUser.getApiLevel());
            LogUtil.debug(CP.access$3500(), "getExtraJSONObject = " + jsonObject);
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(CP.access$3500(), "getExtraJSONObject: has exception = " + e.getMessage());
        }
        // Reached only after a JSONException, so callers must handle a null result.
        return null;
    }
}
