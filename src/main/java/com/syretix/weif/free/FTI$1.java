/*
 * Wraps a caller's DialogHelper callback for a reward-to-no-ad trial request. Errors show a
 * network-error toast. A state answer with freeA set marks the user VIP, shows the trial toast and
 * confirms the dialog before the result is reported.
 */
package com.syretix.weif.free;

import android.content.Context;

import com.galtenor.kxqp.util.DialogHelper;
import com.syretix.weif.R;
import com.syretix.weif.ad.FreeTrialCallbacks;
import com.syretix.weif.ad.ToastUtil;
import com.syretix.weif.ad.VipStateStore;
import com.syretix.weif.util.LogUtil;

class FTI$1 extends FreeTrialCallbacks.StateCallback {
   final FTI this$0;
   final Context val$context;
   final DialogHelper.Callback val$callback;

   FTI$1(FTI impl, Context context, DialogHelper.Callback callback) {
      this.this$0 = impl;
      this.val$context = context;
      this.val$callback = callback;
   }

   /**
    * The wrapped dialog callback is not told of errors here; only the toast reaches the user.
    */
   @Override
   public void onError() {
      LogUtil.log("FreeTrialImpl", "rewardToNoAdFreeTrial onError: ");
      ToastUtil.show(this.val$context, R.string.network_error);
   }

   @Override
   public void onSuccess() {
      LogUtil.log("FreeTrialImpl", "rewardToNoAdFreeTrial onSuccess: ");
   }

   @Override
   public void onSuccessWithState(boolean freeB, boolean freeA) {
      LogUtil.log("FreeTrialImpl", "rewardToNoAdFreeTrial onSuccessWithState: freeB = " + freeB + " freeA = " + freeA);
      // With no dialog callback, nothing is stored or shown even when freeA is true.
      if (this.val$callback != null) {
         if (freeA) {
            VipStateStore.getInstance().setVip(this.val$context, true);
            ToastUtil.show(this.val$context, R.string.no_ad_free_trial_toast);
            this.val$callback.onConfirm();
         }

         // When the trial is granted this runs after onConfirm; otherwise it runs alone with
         // false.
         this.val$callback.onResult(freeA);
      }

   }
}
