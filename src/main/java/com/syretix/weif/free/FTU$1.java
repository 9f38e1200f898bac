/*
 * Handles the HTTP answer for one trial request, identified by its action (1, 2 or 3) and a key.
 * It may swap in a fixed mock response, then parses the JSON. It checks that code is 1 and that
 * data.action echoes the requested action, then hands data to FTU's handler for that action. Every
 * failure path reports through one FTU failure bridge with a reason string.
 */
package com.syretix.weif.free;

import android.util.Log;

import com.galtenor.kxqp.util.OkNetUtil;
import com.syretix.weif.ad.FreeTrialCallbacks;
import com.syretix.weif.common.SpM;
import com.syretix.weif.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

class FTU$1 implements OkNetUtil.Callback {
   final FTU this$0;
   final int val$action;
   final FreeTrialCallbacks.TrialCallback val$callback;
   final String val$key;

   FTU$1(FTU util, int action, String key, FreeTrialCallbacks.TrialCallback callback) {
      this.this$0 = util;
      this.val$action = action;
      this.val$key = key;
      this.val$callback = callback;
   }

   @Override
   public void onFailed(String info) {
      // A network failure is passed on with the fixed reason "onFailed".
      LogUtil.log("FreeTrialUtil", "onFailed: info = " + info);
      FTU.access$5700(this.this$0, this.val$callback, "onFailed");
   }

   @Override
   public void onSuccess(String response) {
      // When the mock flag is set, the server body is ignored; for action 1, val$key replaces the
      // freeFlag placeholder, so the trial object is named after the requested key.
      if (FTU.mockResponses) {
         if (this.val$action == 1) {
            response = "{    'code':1,    'msg':'success',    'data':{        'action':1,        'time':1586484171,        'trial':{            'freeFlag':{                'flag':1,                'endTime':1587903317            }        }    }}".replace("freeFlag", this.val$key);
         } else if (this.val$action == 2) {
            response = "{  \'code\': 1,  \'msg\': \'success\',  \'data\': {    \'action\': 2,    \'time\': 1586484171,    \'trial\': {      \'free\': {        \'flag\': 2,        \'endTime\': 1587903317      },      \'multi\': {        \'flag\': 2,        \'endTime\': 1587903317      },      \'ad\': {        \'flag\': 2,        \'endTime\': 1587903317      },      \'coupon\': {         \'flag\': 2,        \'endTime\': 1587903317        },      \'adVip\': {         \'flag\': 2,        \'endTime\': 1587903317        }      }    }  }";
         } else if (this.val$action == 3) {
            response = "{    \'code\':1,    \'msg\':\'success\',    \'data\':{        \'action\':3,        \'time\':1586484171,        \'trial\':{            \'free\':{                \'flag\':1,                \'endTime\':1587903317,            }        }    }}";
         }
      }

      LogUtil.log("FreeTrialUtil", "tryFreeTrial onSuccess: response = " + response);

      try {
         // org.json accepts the single-quoted mock text; optInt gives 0 when "code" is missing,
         // which fails the check below.
         JSONObject result = new JSONObject(response);
         int code = result.optInt("code");
         if (code == 1) {
            // optJSONObject gives null when "data" is absent; the next line then throws
            // NullPointerException, which the generic catch reports as "Exception".
            JSONObject data = result.optJSONObject("data");
            Log.d("FreeTrialUtil", "onSuccess: data = " + data + ", action=" + this.val$action);
            // If 2 was requested but data.action is 1, the answer is rejected with "not request
            // action".
            if (data.optInt("action") == this.val$action) {
               if (this.val$action == 1) {
                  FTU.access$6000(this.this$0, data, this.val$key, this.val$callback);
               } else if (this.val$action == 2) {
                  // Only action 2 stamps the last check time, in milliseconds, before the data is
                  // handed on.
                  SpM.put(FTU.access$3500(this.this$0), "alipay", "free_last_check_time", System.currentTimeMillis());
                  FTU.access$5800(this.this$0, data, this.val$callback);
               } else if (this.val$action == 3) {
                  FTU.access$6100(this.this$0, data, this.val$callback);
               } else {
                  FTU.access$5700(this.this$0, this.val$callback, "unknown action");
               }
            } else {
               FTU.access$5700(this.this$0, this.val$callback, "not request action");
            }
         } else {
            // For example, code 0 with msg "busy" gives the reason "code = 0 msg = busy".
            FTU.access$5700(this.this$0, this.val$callback, "code = " + code + " msg = " + result.optString("msg"));
         }
      } catch (JSONException e) {
         e.printStackTrace();
         FTU.access$5700(this.this$0, this.val$callback, "JSONException");
      } catch (Exception e) {
         e.printStackTrace();
         FTU.access$5700(this.this$0, this.val$callback, "Exception");
      }

   }
}
