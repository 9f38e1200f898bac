/*
 * Wraps a TimeoutCallback for trial expiry checks. onTimeout branches on the expired trial's type
 * and, for users no longer VIP, takes back local perks before forwarding the type. VIP means
 * either PU.isVip or PrivateModeHelper.checkVip returns true. All the other callbacks only log and
 * forward, so their status pairs reach the caller unchanged.
 */
package com.syretix.weif.free;

import android.content.Context;

import com.example.bytedancebi.BiManager;
import com.syretix.weif.R;
import com.syretix.weif.ad.FreeTrialCallbacks;
import com.syretix.weif.ad.PrivateModeHelper;
import com.syretix.weif.ad.ToastUtil;
import com.syretix.weif.common.SpM;
import com.syretix.weif.ppp.ali.PU;
import com.syretix.weif.swipe.GlobalConfig;
import com.syretix.weif.util.LogUtil;

class FTI$6 extends FreeTrialCallbacks.TimeoutCallback {
   final FTI this$0;
   final FreeTrialCallbacks.TimeoutCallback val$callback;
   final Context val$context;

   FTI$6(FTI impl, FreeTrialCallbacks.TimeoutCallback callback, Context context) {
      this.this$0 = impl;
      this.val$callback = callback;
      this.val$context = context;
   }

   @Override
   public void onError() {
      LogUtil.log("FreeTrialImpl", "checkFreeTimeout onError: ");
      if (this.val$callback != null) {
         this.val$callback.onError();
      }

   }

   @Override
   public void onSuccess() {
      LogUtil.log("FreeTrialImpl", "checkFreeTimeout onSuccess: ");
      if (this.val$callback != null) {
         this.val$callback.onSuccess();
      }

   }

   @Override
   public void onTimeout(String type) {
      // A switch on a String throws NullPointerException when type is null. Recognised types are
      // "ad", "multi", "adVip" or "free", and "appLock"; any other value is only forwarded.
      switch (type) {
         case "ad":
            this.handleNoAdTimeout();
            break;
         case "multi":
            this.handleMultiTimeout();
            break;
         case "adVip":
         case "free":
            // For "adVip" and "free", the first-start flag is cleared and BI VIP status is set
            // false whatever isVip turns out to be.
            SpM.put(this.val$context, "firstStart", "isFirstStart", false);
            boolean isVip = PU.isVip(this.val$context) || PrivateModeHelper.checkVip(this.val$context, true);
            LogUtil.log("FreeTrialImpl", "checkFreeTimeout onVIPFreeTimeOut: isVip = " + isVip);
            BiManager.setVipStatus(false);

            // The locked package is blanked only when the user is not VIP and the global lock
            // setting is off; mode 0 is MODE_PRIVATE, and an empty string is written rather than
            // the key removed.
            if (!isVip && !GlobalConfig.isLockAppEnabled(this.val$context)) {
               this.val$context.getSharedPreferences("lock_app", 0).edit().putString("lock_app_package", "").apply();
            }
            break;
         case "appLock":
            this.handleAppLockTimeout();
            break;

         default:
            break;
      }

      // Forwarding happens after the local handling, and it happens for every type, unknown ones
      // included.
      if (this.val$callback != null) {
         this.val$callback.onTimeout(type);
      }

   }

   /**
    * When a multi trial ends for a non-VIP user, the shrink-folder icon setting is turned off; VIP
    * users keep it.
    */
   public void handleMultiTimeout() {
      boolean isVip = PU.isVip(this.val$context) || PrivateModeHelper.checkVip(this.val$context, true);
      LogUtil.log("FreeTrialImpl", "checkFreeTimeout onMultiFreeTimeOut: isVip = " + isVip);
      if (!isVip) {
         SpM.put(this.val$context, "sundry_config", "show_shrink_folder_icon", false);
      }

   }

   /**
    * The expiry toast is shown only to non-VIP users; nothing is stored.
    */
   public void handleNoAdTimeout() {
      boolean isVip = PU.isVip(this.val$context) || PrivateModeHelper.checkVip(this.val$context, true);
      LogUtil.log("FreeTrialImpl", "checkFreeTimeout onNoAdFreeTimeOut: isVip = " + isVip);
      if (!isVip) {
         ToastUtil.show(this.val$context, R.string.no_ad_free_trial_time_out_toast);
      }

   }

   /**
    * The appLock type leads here and does nothing, but onTimeout still forwards it.
    */
   public void handleAppLockTimeout() {
   }

   @Override
   public void onSuccessWithVIPFreeStatus(boolean freeB, boolean freeA) {
      LogUtil.log("FreeTrialImpl", "checkFreeTimeout onSuccessWithVIPFreeStatus: freeB = " + freeB + " freeA = " + freeA);
      if (this.val$callback != null) {
         this.val$callback.onSuccessWithVIPFreeStatus(freeB, freeA);
      }

   }

   @Override
   public void onSuccessWithMultiFreeStatus(boolean freeB, boolean freeA) {
      LogUtil.log("FreeTrialImpl", "checkFreeTimeout onSuccessWithMultiFreeStatus: freeB = " + freeB + " freeA = " + freeA);
      if (this.val$callback != null) {
         this.val$callback.onSuccessWithMultiFreeStatus(freeB, freeA);
      }

   }

   @Override
   public void onSuccessWithNoAdFreeStatus(boolean freeB, boolean freeA) {
      LogUtil.log("FreeTrialImpl", "checkFreeTimeout onSuccessWithNoAdFreeStatus: freeB = " + freeB + " freeA = " + freeA);
      if (this.val$callback != null) {
         this.val$callback.onSuccessWithNoAdFreeStatus(freeB, freeA);
      }

   }

   @Override
   public void onSuccessWithStatusChange() {
      LogUtil.log("FreeTrialImpl", "checkFreeTimeout onSuccessWithStatusChange: ");
      if (this.val$callback != null) {
         this.val$callback.onSuccessWithStatusChange();
      }

   }
}
