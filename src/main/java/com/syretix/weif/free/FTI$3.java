/*
 * Follows the same free-pay flow as FTI$2, forwarding errors and plain success unchanged. The
 * difference is that a granted answer (freeA true) also reports VIP status true to BiManager,
 * alongside applying VIP mode and storing VIP. The free-pay flag, first-start flag and
 * interstitial switch are then set whatever the answer.
 */
package com.syretix.weif.free;

import android.content.Context;

import com.example.bytedancebi.BiManager;
import com.syretix.weif.GameUtil;
import com.syretix.weif.ad.FreeTrialCallbacks;
import com.syretix.weif.ad.VipStateStore;
import com.syretix.weif.ad.interstitial.InterstitialManager;
import com.syretix.weif.common.SpM;
import com.syretix.weif.util.LogUtil;

class FTI$3 extends FreeTrialCallbacks.StateCallback {
   final FTI this$0;
   final FreeTrialCallbacks.StateCallback val$callback;
   final Context val$context;

   FTI$3(FTI impl, FreeTrialCallbacks.StateCallback callback, Context context) {
      this.this$0 = impl;
      this.val$callback = callback;
      this.val$context = context;
   }

   @Override
   public void onError() {
      LogUtil.log("FreeTrialImpl", "tryFreePay onError: ");
      if (this.val$callback != null) {
         this.val$callback.onError();
      }

   }

   @Override
   public void onSuccess() {
      if (this.val$callback != null) {
         this.val$callback.onSuccess();
      }

   }

   /**
    * freeB is only logged and forwarded; only freeA drives the local VIP changes.
    */
   @Override
   public void onSuccessWithState(boolean freeB, boolean freeA) {
      LogUtil.log("FreeTrialImpl", "tryFreePay onSuccessWithState: freeB = " + freeB + " freeA = " + freeA);
      if (freeA) {
         GameUtil.applyVipMode(this.val$context);
         VipStateStore.getInstance().setVip(this.val$context, true);
         BiManager.setVipStatus(true);
      }
      // These three writes run for both granted and refused answers, so a refused trial still
      // counts as free pay having been opened.
      SpM.put(this.val$context, "open_freePay", "hasOpenFreePay", true);
      SpM.put(this.val$context, "firstStart", "isFirstStart", false);
      InterstitialManager.getInstance().setEnabled(this.val$context, true);
      if (this.val$callback != null) {
         this.val$callback.onSuccessWithState(freeB, freeA);
      }

   }
}
