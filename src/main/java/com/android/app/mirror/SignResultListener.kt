/*
 * Routes the result of a signature check started by InstallTypeHelper.verifySignature. A pass runs
 * the stored continuation, and a network failure opens the retry dialog. Other failures fall back
 * to an independent-engine install.
 */
package com.android.app.mirror

import android.content.Context
import android.text.TextUtils

import com.android.app.alone.AloneManager
import com.android.app.sign.SVS
import com.android.app.sign.SignatureChecker
import com.syretix.weif.R
import com.syretix.weif.util.LogUtil
import com.syretix.weif.ad.AppInfo
import com.syretix.weif.ad.ToastUtil

class SignResultListener(
    private val context: Context,
    private val appInfo: AppInfo,
    private val chooseListener: InstallTypeHelper.ChooseListener?,
    private val runnable: Runnable
) : SignatureChecker.Callback {

    override fun onResult(result: SVS.VerifyResult) {
        LogUtil.d("ProducerHelper", "onResult: $result")
        if (!result.passed) {
            // Code 0 shows a toast and then also falls into the fallback branch below, since it is
            // not -1.
            if (result.code == 0) {
                ToastUtil.show(context, R.string.sign_error)
            }
            // 联网失败
            if (result.code == -1) {
                InstallTypeHelper.showNetErrorDialog(context, appInfo, chooseListener, runnable)
            } else {
                val bySystem = TextUtils.equals(appInfo.appPackageName, "com.tencent.mm")
                // For com.tencent.mm, a non-network failure ends here with no install.
                if (!bySystem) {
                    chooseListener?.onChoose(InstallTypeHelper.TYPE_ALONE)
                    AloneManager.install(context, appInfo, InstallTypeHelper.TYPE_ALONE)
                }
            }
        } else {
            runnable.run()
        }
    }
}
