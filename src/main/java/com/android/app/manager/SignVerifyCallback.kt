/*
 * Acts on a signature verification result for the flow started by AITD.showSignPrompt. A pass runs
 * the pending Runnable. A failure with code 0 shows an error toast. Code -1 restarts the
 * confirmation through checkSignature, and for other packages any other failure reports result 1.
 */
package com.android.app.manager

import android.content.Context
import android.text.TextUtils
import com.android.app.sign.SVS
import com.android.app.sign.SignatureChecker
import com.syretix.weif.R
import com.syretix.weif.ad.ToastUtil
import com.syretix.weif.util.LogUtil

class SignVerifyCallback(
    private val context: Context,
    private val pkg: String,
    private val listener: AITD.InstallTypeListener,
    private val runnable: Runnable
) : SignatureChecker.Callback {
    override fun onResult(result: SVS.VerifyResult) {
        LogUtil.d("InstallTypeChoseDialog", "showDialogForChose: $result")
        if (!result.passed) {
            if (result.code == 0) {
                ToastUtil.show(context, R.string.sign_error)
            }
            if (result.code == -1) {
                AITD.checkSignature(context, pkg, listener, runnable)
            } else if (!TextUtils.equals(pkg, "com.tencent.mm")) {
                listener.onResult(1)
            }
        } else {
            runnable.run()
        }
    }
}
