package com.syretix.weif.ad;

import android.content.Context;

import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.OkNetUtil;
import com.syretix.weif.CommonParams;
import com.syretix.weif.DownloadLauncher;
import com.syretix.weif.common.SpM;
import com.syretix.weif.swipe.GlobalConfig;
import com.syretix.weif.util.LogUtil;
import com.syretix.weif.util.enc.AES;

import org.json.JSONObject;

/**
 * Asks the server for the free trial and keeps its answer. The status is 1 when the trial is
 * granted, 2 when it is refused and 3 when the server could not be reached; a granted trial's end
 * (seconds) and the last status are kept in the "alipay" prefs, where the trial state is read.
 */
public class TrialStatusManager {
    private static final String TAG = "TrialStatusManager";
    private static final TrialStatusManager INSTANCE = new TrialStatusManager();

    public interface Callback {
        void onResult(int status);
    }

    public static TrialStatusManager getInstance() {
        return INSTANCE;
    }

    /** The callback runs on the main thread. */
    public void requestTrial(Context context, Callback callback) {
        Context app = context.getApplicationContext();
        // The common parameters go out AES-encoded as JSON text; the reply is decoded with
        // CommonData.AESKey.
        String body = AES.encrypt(DownloadLauncher.toJsonObject(CommonParams.getCommonParams(app)).toString());
        OkNetUtil.getInstance().post(CommonData.FREE_TRIAL_URL, body, new OkNetUtil.Callback() {
            @Override
            public void onSuccess(String response) {
                // Stays 3 when the reply cannot be decoded or lacks data.status, the same as a
                // network failure.
                int status = 3;
                try {
                    JSONObject data = new JSONObject(AES.decrypt(response, CommonData.AESKey, "utf-8")).getJSONObject("data");
                    // If status reads 1 but endTime is missing, the callback still gets 1 and no
                    // end time is stored.
                    status = data.getInt("status");
                    if (status == 1) {
                        // Only a granted trial writes its end, so a refusal leaves an earlier end
                        // time in place.
                        app.getSharedPreferences("alipay", Context.MODE_PRIVATE).edit()
                                .putLong("trial_endTime", data.getLong("endTime")).apply();
                    }
                } catch (Exception e) {
                    LogUtil.debug(TAG, "requestTrial: bad reply " + e);
                }
                callback.onResult(status);
            }

            @Override
            public void onFailed(String info) {
                LogUtil.debug(TAG, "requestTrial: " + info);
                callback.onResult(3);
            }
        });
    }

    public void setStatus(int status) {
        // Uses GlobalConfig's context, so callers need no context of their own.
        SpM.putInt(GlobalConfig.getContext(), "alipay", "trial_status", status);
    }
}
