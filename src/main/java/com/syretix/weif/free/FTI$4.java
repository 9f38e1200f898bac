/*
 * Wraps a StateCallback for a coupon trial tied to a Ticket, logging and forwarding errors and
 * plain success. A state answer is forwarded first. If granted, it then shows the success toast,
 * applies VIP mode and stores VIP. If the ticket carries a coupon code, it starts a
 * CouponTrialHelper and, for coupon tickets, reports action code 57000 with the ticket id.
 */
package com.syretix.weif.free;

import android.content.Context;
import android.text.TextUtils;

import com.syretix.weif.GameUtil;
import com.syretix.weif.R;
import com.syretix.weif.ad.ActionReporter;
import com.syretix.weif.ad.CouponTrialHelper;
import com.syretix.weif.ad.FreeTrialCallbacks;
import com.syretix.weif.ad.Ticket;
import com.syretix.weif.ad.ToastUtil;
import com.syretix.weif.ad.VipStateStore;
import com.syretix.weif.util.LogUtil;

class FTI$4 extends FreeTrialCallbacks.StateCallback {
   final FTI this$0;
   final FreeTrialCallbacks.StateCallback val$callback;
   final Context val$context;
   final Ticket val$ticket;

   FTI$4(FTI impl, FreeTrialCallbacks.StateCallback callback, Context context, Ticket ticket) {
      this.this$0 = impl;
      this.val$callback = callback;
      this.val$context = context;
      this.val$ticket = ticket;
   }

   @Override
   public void onError() {
      LogUtil.log("FreeTrialImpl", "tryCouponFreeTrial onError: ");
      if (this.val$callback != null) {
         this.val$callback.onError();
      }

   }

   @Override
   public void onSuccess() {
      LogUtil.log("FreeTrialImpl", "tryCouponFreeTrial onSuccess: ");
      if (this.val$callback != null) {
         this.val$callback.onSuccess();
      }

   }

   @Override
   public void onSuccessWithState(boolean freeB, boolean freeA) {
      LogUtil.log("FreeTrialImpl", "tryCouponFreeTrial onSuccessWithState: freeB = " + freeB + " freeA = " + freeA);
      // Everything below, including the VIP change and the ticket handling, is skipped when the
      // callback is null.
      if (this.val$callback != null) {
         this.val$callback.onSuccessWithState(freeB, freeA);
         if (freeA) {
            ToastUtil.show(this.val$context, R.string.get_vip_success);
            GameUtil.applyVipMode(this.val$context);
            VipStateStore.getInstance().setVip(this.val$context, true);
         }

         // val$ticket is dereferenced without a check, so a null ticket throws
         // NullPointerException here.
         String couponCode = this.val$ticket.getCouponCode();
         if (!TextUtils.isEmpty(couponCode)) {
            (new CouponTrialHelper()).start(this.val$context, this.val$callback);
            if (Ticket.isCouponTicket(couponCode)) {
               // The ticket id is turned into a string by concatenating it with an empty string.
               ActionReporter.getInstance().builder().setAction("一元抢购使用试用优惠券成功").setCode(57000).setLevel(10).setType(4).build().setParam(this.val$ticket.getId() + "").report(this.val$context);
            }
         }
      }

   }
}
