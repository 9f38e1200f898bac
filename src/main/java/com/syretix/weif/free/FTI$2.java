/*
 * Wraps a StateCallback for a free-pay trial request and passes errors and plain success straight
 * through. On a state answer with freeA set, it applies VIP mode and stores VIP. Granted or not,
 * it then records that free pay was opened, clears the first-start flag and enables interstitials
 * before forwarding the state.
 */
package com.syretix.weif.free;

import android.content.Context;

import com.syretix.weif.GameUtil;
import com.syretix.weif.ad.FreeTrialCallbacks;
import com.syretix.weif.ad.VipStateStore;
import com.syretix.weif.ad.interstitial.InterstitialManager;
import com.syretix.weif.common.SpM;
import com.syretix.weif.util.LogUtil;

class FTI$2 extends FreeTrialCallbacks.StateCallback {
   final FTI this$0;
   final FreeTrialCallbacks.StateCallback val$callback;
   final Context val$context;

   FTI$2(FTI impl, FreeTrialCallbacks.StateCallback callback, Context context) {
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
    * The prefs writes and interstitial switch happen before forwarding, so the caller already sees
    * them updated when its own onSuccessWithState runs.
    */
   @Override
   public void onSuccessWithState(boolean freeB, boolean freeA) {
      LogUtil.log("FreeTrialImpl", "tryFreePay onSuccessWithState: freeB = " + freeB + " freeA = " + freeA);
      if (freeA) {
         GameUtil.applyVipMode(this.val$context);
         VipStateStore.getInstance().setVip(this.val$context, true);
      }

      SpM.put(this.val$context, "open_freePay", "hasOpenFreePay", true);
      SpM.put(this.val$context, "firstStart", "isFirstStart", false);
      InterstitialManager.getInstance().setEnabled(this.val$context, true);
      // A null callback is allowed; the local state changes above still take effect.
      if (this.val$callback != null) {
         this.val$callback.onSuccessWithState(freeB, freeA);
      }

   }
}
