/*
 * Turns a state-callback outcome into one int for a ResultListener: 3 on error, 1 when freeA is
 * true and 2 when it is false. Plain onSuccess only logs and reports nothing. These numbers match
 * the trial_status values described in FSU (1 granted, 2 refused, 3 not reached).
 */
package com.syretix.weif.free;

import com.syretix.weif.ad.FreeTrialCallbacks;
import com.syretix.weif.util.LogUtil;

class FTI$5 extends FreeTrialCallbacks.StateCallback {
   final FTI this$0;
   final FreeTrialCallbacks.ResultListener val$listener;

   FTI$5(FTI impl, FreeTrialCallbacks.ResultListener listener) {
      this.this$0 = impl;
      this.val$listener = listener;
   }

   @Override
   public void onError() {
      LogUtil.log("FreeTrialImpl", "tryFreePay onError: ");
      if (this.val$listener != null) {
         this.val$listener.onResult(3);
      }

   }

   @Override
   public void onSuccess() {
      LogUtil.log("FreeTrialImpl", "tryFreePay onSuccess: ");
   }

   @Override
   public void onSuccessWithState(boolean freeB, boolean freeA) {
      LogUtil.log("FreeTrialImpl", "tryFreePay onSuccessWithState: freeB = " + freeB + " freeA = " + freeA);
      if (freeA) {
         if (this.val$listener != null) {
            this.val$listener.onResult(1);
         }
      } else if (this.val$listener != null) {
         this.val$listener.onResult(2);
      }

   }
}
