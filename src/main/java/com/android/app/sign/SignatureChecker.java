package com.android.app.sign;

import android.content.Context;
import android.net.Uri;

import com.android.packages.PackageInfoUtil;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.OkNetUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks an installed package's signature against the one the server names for that package.
 * The callback runs on the main thread with SVS's result, or with code -1 when the server could
 * not be asked.
 */
public class SignatureChecker {
    public interface Callback {
        void onResult(SVS.VerifyResult result);
    }

    public static void verify(Context context, String pkgName, Callback callback) {
        // The package name is URL-encoded so it stays a single query value.
        OkNetUtil.getInstance().get(CommonData.URL_SIGN_CHECK + "?pkg=" + Uri.encode(pkgName), new OkNetUtil.Callback() {
            @Override
            public void onSuccess(String response) {
                String expected;
                try {
                    // A missing "sign" gives null, which SVS.verify reports as 0; only bad JSON or
                    // a missing "data" object gives -1.
                    expected = new JSONObject(response).getJSONObject("data").optString("sign", null);
                } catch (JSONException e) {
                    callback.onResult(new SVS.VerifyResult(-1));
                    return;
                }
                // Read with signatures, since SVS compares the first one.
                callback.onResult(SVS.verify(PackageInfoUtil.getPackageInfo(context, pkgName, true), expected));
            }

            @Override
            public void onFailed(String info) {
                callback.onResult(new SVS.VerifyResult(-1));
            }
        });
    }
}
