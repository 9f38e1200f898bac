/*
 * Runs a checkout flow: it shows a pay-type picker, turns the picked type and order into
 * PayOrderParams, and routes them to a mini-program launch, to a BasePay looked up through
 * PayType, or to JdPayHelper. One shared instance holds the listener, the last JD pay object and a
 * paying flag that blocks a second start of types 1 and 3 until a result, a failure or an early
 * exit clears it. Blocking network work (encrypted order and config requests) runs on AsyncRunner
 * threads, and follow-up checks are posted back through the caller's Handler. Results from pay
 * callbacks and from the status query reach the registered PayListener through notifyPayResult.
 */
package com.syretix.weif.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.android.ai.model.PangolinDiscountBean;
import com.example.bytedancebi.BiManager;
import com.example.bytedancebi.BiReport;
import com.example.bytedancebi.PageNameProvider;
import com.galtenor.kxqp.model.ResponseData;
import com.galtenor.kxqp.network.AppDefendApi;
import com.galtenor.kxqp.network.UnionApi;
import com.galtenor.kxqp.pay.BasePay;
import com.galtenor.kxqp.pay.PayCallBack;
import com.galtenor.kxqp.pay.PayCallBackImpl;
import com.galtenor.kxqp.pay.PayHandleUtil;
import com.galtenor.kxqp.pay.PayHandler;
import com.galtenor.kxqp.pay.PayType;
import com.galtenor.kxqp.pay.ali.AppletBean;
import com.galtenor.kxqp.util.AdLimiter;
import com.galtenor.kxqp.util.AsyncRunner;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.OkNetUtil;
import com.galtenor.kxqp.util.ResUtil;
import com.galtenor.kxqp.util.RetrofitUtil;
import com.syretix.weif.GameUtil;
import com.syretix.weif.CommonParams;
import com.syretix.weif.R;
import com.syretix.weif.common.guard.CrashGuard;
import com.syretix.weif.swipe.GlobalConfig;
import com.syretix.weif.ui.MJBManager;
import com.syretix.weif.util.LogUtil;
import com.syretix.weif.uuu.info.DeviceInfoUtil;
import com.syretix.weif.ad.interstitial.FloorPriceResult;
import com.syretix.weif.ads.interstitial.JdPayHelper;
import com.syretix.weif.ads.interstitial.PayOrderParams;
import com.syretix.weif.ad.interstitial.PriceCheckListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PayInterfaceUtil {
    /**
     * Last JD pay object returned by JdPayHelper.startPay; onActivityResult forwards one result to
     * it and then drops it.
     */
    private BasePay jdPay;

    /**
     * Set once queryMiniPayStatus has re-queried after an unpaid answer; while it is true, the
     * next unpaid answer is reported instead of being retried. This class only ever sets it to
     * true.
     */
    public static boolean queryRetried = false;
    /**
     * Set to true by launchMiniProgram just before it starts AliWebViewActivity.
     */
    public static boolean miniProgramLaunched = false;
    /**
     * True once a pay object for the types 2, 5 and 6 route is found or a mini program is
     * launched; cleared when the WeChat check fails.
     */
    public static boolean payStarted = false;
    /**
     * Config from the latest mini-program query; startMiniProgramPay nulls it first, so readers
     * see null while a new query is still running.
     */
    public static AppletBean miniProgramBean;

    /**
     * Re-entry guard that startPay sets only for types 1 and 3; cleared by early exits, by a -1
     * pay result, by JD callbacks and by notifyPayResult.
     */
    private boolean paying = false;
    private PayOrder payOrder;
    private static PayInterfaceUtil instance;

    private PayInterfaceUtil() {
    }

    /**
     * Double-checked locking: the unsynchronized check skips the lock once the instance exists,
     * and the second check inside the lock stops two threads that both saw null from creating two
     * instances.
     */
    public static PayInterfaceUtil getInstance() {
        if (instance == null) {
            synchronized (PayInterfaceUtil.class) {
                if (instance == null) {
                    instance = new PayInterfaceUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Lets callers reset the guard that startPay sets for types 1 and 3.
     */
    public void setPaying(boolean paying) {
        this.paying = paying;
    }

    /**
     * Returns a map holding only needPayMoney, the current price formatted to two decimals with
     * Locale.ENGLISH so the separator is a dot on any device; for example "9.9" becomes "9.90" and
     * "30" becomes "30.00". A null order gives null, and a non-numeric price makes parseFloat
     * throw NumberFormatException.
     */
    public Map<String, String> buildPayParams(PayOrder payOrder) {
        if (payOrder == null) {
            return null;
        }
        Map<String, String> params = new HashMap<>();
        String orderCurrentPrice = payOrder.getCurrentPrice();
        Log.d("PayInterfaceUtil", "orderCurrentPrice = " + orderCurrentPrice);
        if (payOrder != null) {
            Log.d("PayInterfaceUtil", "orderCurrentPrice = " + orderCurrentPrice);
            params.put("needPayMoney", String.format(Locale.ENGLISH,
                    "%.2f", Float.parseFloat(orderCurrentPrice)));
        }
        return params;
    }

    public void showPayDialog(final FragmentActivity activity, PayOrder payOrder,
                              Handler payHandler, boolean gaid, String relation) {
        // Because the params come from buildPayParams, the dialog gets only needPayMoney, and the
        // favourableMoney, originMoney, pay_flag and adUpgId lookups below read null.
        showPayDialog(activity, payOrder, payHandler, relation, buildPayParams(payOrder));
    }

    public void showPayDialog(final FragmentActivity activity, PayOrder payOrder,
                              Handler payHandler, String relation, Map<String, String> params) {
        // Defaults to no pay-type switch listener.
        showPayDialog(activity, payOrder, payHandler, relation, params, null);
    }

    public void showPayDialog(final FragmentActivity activity, PayOrder payOrder, Handler payHandler,
                              String relation, Map<String, String> params, PayTypeSwitchListener payTypeSwitchListener) {
        // Defaults to a cancelable dialog.
        showPayDialog(activity, payOrder, payHandler, relation, params, payTypeSwitchListener, true);
    }

    public void showPayDialog(final FragmentActivity activity, final PayOrder payOrder,
                              final Handler payHandler, String relation, Map<String, String> params,
                              final PayTypeSwitchListener payTypeSwitchListener, boolean gaid) {
        // params must be non-null because the key lookups below dereference it; a missing key
        // simply yields null, which is passed on unchanged.
        this.payOrder = payOrder;
        this.payHandler = payHandler;

        final String needPayMoney = params.get("needPayMoney");
        final String favourableMoney = params.get("favourableMoney");
        final String originPayMoney = params.get("originMoney");
        final String pay_flag = params.get("pay_flag");
        final String adUpgId = params.get("adUpgId");
        Log.d("PayInterfaceUtil", "needPayMoney = " + needPayMoney
                + ", favourableMoney = " + favourableMoney + ", originMoney = " + originPayMoney
                + ",payFlag=" + pay_flag);

        // An explicit pay_flag wins, otherwise the order id is used; for example pay_flag "" with
        // order id "42" gives "42". If both are absent the method returns before any dialog is
        // shown.
        String payFlagTemp = TextUtils.isEmpty(pay_flag) ? payOrder.getId() : pay_flag;
        if (payFlagTemp == null) {
            return;
        }

        final String payFlag = payFlagTemp;
        PayTypeSelectDialog payTypeSelectDialog = new PayTypeSelectDialog();
        payTypeSelectDialog.setParams(params);
        payTypeSelectDialog.setRelation(relation);
        // With false the dialog fragment cannot be dismissed by back press or an outside touch, so
        // the user must pick a type.
        payTypeSelectDialog.setCancelable(gaid);
        payTypeSelectDialog.setOnSelectListener(new PayTypeSelectDialog.OnSelectListener() {
            @Override
            public void onSelect(int payType) {
                Log.d("PayInterfaceUtil", "onSelect: " + payType);
                // The switch listener hears every selection before routing, even when the chosen
                // route later stops early.
                if (payTypeSwitchListener != null) {
                    payTypeSwitchListener.onPayTypeSwitch(payType);
                }
                // The flag, the amount and the origin money are carried as read from params; the
                // order number comes from the order itself.
                PayOrderParams payOrderParams = new PayOrderParams(payFlag,
                        needPayMoney, originPayMoney, payOrder.getOrderNo());

                // One-item product list: the order id with quantity 1. If building it fails, the
                // array stays empty and the product list is set to null below.
                JSONArray productArray = new JSONArray();
                JSONObject productJson = new JSONObject();
                try {
                    productJson.put("id", payOrder.getId());
                    productJson.put("num", 1);

                    productArray.put(productJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                payOrderParams.setProductList(productArray.length() == 0 ? null : productArray.toString());
                payOrderParams.setAdUpgId(adUpgId);
                // Types 7 and 14 take the mini-program route, which bypasses startPay and so never
                // sets the paying guard.
                if (payType == 7 || payType == 14) {
                    startMiniProgramPay(activity, payFlag, payType, payOrderParams);
                } else {
                    startPay(activity, payType, payOrderParams, payHandler);
                }
            }

            @Override
            public void onCancel(int payType) {
                // A cancel in the dialog is passed to the listener with the type shown at that
                // moment; no payment state changes.
                if (payListener != null) {
                    payListener.onCancel(payType);
                }
            }
        });
        payTypeSelectDialog.show(activity.getSupportFragmentManager(), "pay_select");
    }

    /**
     * 跳转支付
     *
     * @param activity
     * @param payType
     * @param payOrderParams
     * @param payHandler
     */
    public void startPay(final Activity activity, int payType,
                         final PayOrderParams payOrderParams, Handler payHandler) {
        // Validates user and order state, then dispatches by type: 1 builds Alipay-style params
        // and finishes on a background thread, 2 and 5 require WeChat and share the case 6 path,
        // and 3 and 4 go to payJd. Any other type does nothing after CrashGuard is activated.
        Log.d("PayInterfaceUtil", "type = " + payType + ", isPaying=" + paying);
        // Only types 1 and 3 are guarded; a repeated tap on either while a payment is running
        // returns here without any callback.
        if (payType == 1 || payType == 3) {
            if (paying) {
                return;
            }

            paying = true;
        }

        boolean hasAliPay = GameUtil.isPackageInstalled(activity,
                "com.eg.android.AlipayGphone");
        // 未安装支付宝时改用普通支付宝支付
        payType = !hasAliPay && payType == 6 ?
                1 : payType;
        // Final copy of the possibly remapped type, for the lambdas below; for example 6 without
        // Alipay installed becomes 1.
        final int currentPayType = payType;

        SharedPreferences userInfo = activity.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        String uid = userInfo.getString("uid", null);
        Log.d("PayInterfaceUtil", "payTypeSwitch: uid=" + uid);
        // An empty uid clears the guard, reports the gap and retries on a background thread
        // through ensureUidThenPay; if no user id can be obtained there, the flow ends with no
        // listener call.
        if (TextUtils.isEmpty(uid)) {
            paying = false;
            BiReport.create()
            .putKey("da_empty_key", "uid")
            .apply("da_order_exception");
            AsyncRunner.runAsync(() -> ensureUidThenPay(activity, currentPayType, payOrderParams, payHandler));
            return;
        }

        String rid = RidPreference.getInstance().getRid(activity);
        // An empty or "0" rid is only reported, and only while rid use is enabled; payment still
        // continues.
        if (RidPreference.getInstance().isRidEnabled(activity) && (TextUtils.isEmpty(rid) || TextUtils.equals(rid, "0"))) {
            BiReport.create()
            .putKey("da_empty_key", "rid")
            .apply("da_order_exception");
        }
        String payFlag = payOrderParams.getOrderId();
        String paymentAmount = payOrderParams.getPaymentAmount();

        try {
            // An empty order id is likewise only reported; the flow goes on with it.
            if (TextUtils.isEmpty(payFlag)) {
                BiReport.create()
                .putKey("da_empty_key", "flag")
                .apply("da_order_exception");
            }

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // CrashGuard is switched on for this activity before any route starts, including the type
        // 3 and 4 routes.
        CrashGuard.setActive(activity, true);
        switch (payType) {
            case 1: {
                // PayType yields the pay object for type 1; null clears the guard in the else
                // branch below.
                BasePay aliPay = PayType.getPayByType(activity, 1);
                if (aliPay != null) {
                    if (payListener != null) {
                        payListener.onPayStart();
                    }
                    boolean over = false;
                    try {
                        // Order types other than "111" and "110" must carry a positive amount:
                        // type "101" with "0" shows the error toast, clears the guard and returns,
                        // while "110" with "0" continues. A non-numeric amount is caught and the
                        // flow continues.
                        over = !TextUtils.equals(payOrderParams.getOrderType(), "111")
                                && !TextUtils.equals(payOrderParams.getOrderType(), "110");
                        if (over && (TextUtils.isEmpty(paymentAmount) || Double.parseDouble(paymentAmount) <= 0)) {
                            ToastUtil.show(activity, R.string.pay_over_exception1);
                            paying = false;
                            return;
                        }
                    } catch (NumberFormatException e) {

                        e.printStackTrace();
                    }
                    try {
                        // Adds group_server_ab, abtest_layer and adUpgId to the pass-back JSON
                        // stored in PayHandleUtil. Only non-empty AB values go in, so ab1 "a" with
                        // ab2 "" gives ["a"]. If the stored string is not valid JSON, the whole
                        // update is skipped and the stored value is left unchanged.
                        String passBackParamJson = PayHandleUtil.getPassBackParamJson();
                        JSONObject abJson = new JSONObject(passBackParamJson);
                        JSONArray abArray = new JSONArray();
                        if (!TextUtils.isEmpty(payOrderParams.getGroupServerAb1())) {
                            abArray.put(payOrderParams.getGroupServerAb1());
                        }
                        if (!TextUtils.isEmpty(payOrderParams.getGroupServerAb2())) {
                            abArray.put(payOrderParams.getGroupServerAb2());
                        }
                        abJson.put("group_server_ab", abArray);

                        PangolinDiscountBean pangolinDiscount = PayHandler.getPangolinDiscount(activity);
                        if (pangolinDiscount != null) {
                            abJson.put("abtest_layer", pangolinDiscount.getAbtestLayer());
                        }
                        if (!TextUtils.isEmpty(payOrderParams.getAdUpgId())) {
                            abJson.put("adUpgId", payOrderParams.getAdUpgId());
                        }
                        PayHandleUtil.setPassBackParamJson(abJson.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // This map is what BasePay.pay finally receives; sendAliPay adds
                    // orderInfoParam or ali_pay_new to it before the call.
                    Map<String, Object> aliParam = new HashMap<>();
                    aliParam.put("flag", payFlag);
                    aliParam.put("payId", "12345");
                    aliParam.put("money", paymentAmount);
                    aliParam.put("originPayMoney", payOrderParams.getOriginPayMoney());
                    String orderTitle = payOrderParams.getOrderTitle();
                    Log.d("PayInterfaceUtil", "title orderContent = " + orderTitle);
                    aliParam.put("title", orderTitle);
                    String orderType = payOrderParams.getOrderType();
                    aliParam.put("order_type", orderType);

                    // 组装参数
                    JSONObject aliPayInit = buildAliParams(activity, payOrderParams);
                    // The same JSONObject instance is handed to sendAliPay, where cycle orders
                    // encrypt it as the request body.
                    aliParam.put("ali_params", aliPayInit.toString());

                    // 填充订单号
                    String outTradeNo = PayHandleUtil.getOutTradeNo(activity, payFlag);
                    aliParam.put("out_trade_no", outTradeNo);

                    // 设置批量订单参数
                    if (!TextUtils.isEmpty(payOrderParams.getProductList())) {
                        aliParam.put("batchOrder", payOrderParams.getProductList());
                    }
                    // Runs off the caller's thread because sendAliPay makes blocking network
                    // calls; its UI follow-up returns through payHandler.
                    AsyncRunner.runAsync(() -> sendAliPay(orderType, aliPayInit, aliParam
                            , currentPayType, activity, payOrderParams, payHandler, payFlag, aliPay));
                } else {
                    paying = false;
                    Log.d("PayInterfaceUtil", "aliPay is null");
                }
            }
            break;
            case 2:
            // Types 2 and 5 must pass the WeChat check and then fall through into case 6 with no
            // break; type 6 skips the check.
            case 5: {
                boolean weixInstalled = isWeChatInstalled(activity);
                if (!weixInstalled) {
                    ToastUtil.show(activity, R.string.not_install_wechat);
                    payStarted = false;
                    return;
                }
            }
            case 6: {
                // Only 2, 5 and 6 reach this point, so the mapping returns the same type: 2 gives
                // 2, 6 gives 6, 5 gives 5.
                int payTypeWx = payType == 2 ? 2 : payType == 6 ? 6 : 5;
                BasePay wxPay = PayType.getPayByType(activity, payTypeWx);
                Log.d("PayInterfaceUtil", "payTypeSwitch: " + wxPay);
                payStarted = wxPay != null;
                if (wxPay != null) {
                    Log.d("PayInterfaceUtil", "basePay flag = " + payFlag);
                    if (payListener != null) {
                        payListener.onPayStart();
                    }
                    Map<String, Object> wxParam = new HashMap<>();
                    wxParam.put("flag", payFlag);
                    wxParam.put("payId", "12345");
                    // WeChat params start from CommonParams built with the rid; a product list is
                    // added as a parsed JSON array, and a parse failure leaves it out.
                    final JSONObject wxPayInfo = CommonParams.getInstance().buildWxParams(RidPreference.getInstance().getRid(activity));
                    if (!TextUtils.isEmpty(payOrderParams.getProductList())) {
                        try {
                            wxPayInfo.put("productList", new JSONArray(payOrderParams.getProductList()));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    Log.d("PayInterfaceUtil", "payTypeSwitch: " + wxPayInfo.toString());
                    wxParam.put("wx_params", wxPayInfo.toString());
                    // pay returns a synchronous start code, while the final outcome arrives later
                    // through the callback, which forwards type and result to the listener.
                    int payResult = wxPay.pay(activity, wxParam, new PayCallBack() {

                        @Override
                        public void onPayFinish(int type, int result, String payId) {
                            Log.d("PayInterfaceUtil", "type = " + type + ", result = " + result + ", payId = " + payId);
                            Map<String, Object> resultMap = new HashMap<>();
                            resultMap.put("type", type);
                            resultMap.put("result", result);
                            notifyPayResult(activity, resultMap);
                        }
                    });
                    // The start code is checked on the handler thread; -1 clears the guard and
                    // shows the failure toast.
                    if (payHandler != null) {
                        payHandler.post(() -> handlePayResult((Context) activity, currentPayType, payResult));
                    }
                } else {
                    paying = false;
                }
            }
            break;

            case 3: {
                // Type 3 goes straight to payJd with sub type 0.
                payJd(activity, payOrderParams, 3, 0);
            }
            break;

            case 4: {
                // The JD floor price is a static value on the dialog, and -1 disables the check.
                double jdPrice = PayTypeSelectDialog.floorPrice;
                Log.d("PayInterfaceUtil", "onSelect: floorPrice=" + jdPrice);

                // Only a FragmentActivity with an amount above a set floor asks JdPayHelper for a
                // sub type; for example floor 10 and amount "12.00" triggers the check, while
                // floor -1 or amount "8.00" pays directly with sub type 0.
                if (activity instanceof FragmentActivity && paymentAmount != null
                        && Double.parseDouble(paymentAmount) > jdPrice && jdPrice != -1) {
                    JdPayHelper.checkFloorPrice((FragmentActivity) activity,
                            paymentAmount, new PriceCheckListener.Callback() {
                                @Override
                                public void onResult(FloorPriceResult floorResult) {
                                    // A null floor result starts no payment and sends nothing to
                                    // the listener.
                                    if (floorResult != null) {
                                        payJd(activity, payOrderParams, 4
                                                , floorResult.getSubType());
                                    }

                                }
                            });

                } else {
                    payJd(activity, payOrderParams, 4, 0);
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * 确保uid
     */
    private void ensureUidThenPay(Activity activity, int payType, PayOrderParams payOrderParams, Handler payHandler) {
        // Runs on an AsyncRunner thread. The user id from CommonParams is written to prefs only
        // when the stored uid is missing, so the re-entered startPay passes its uid check instead
        // of looping back here. An empty user id ends the flow without a callback.
        CommonParams.getInstance().init(activity);
        String userId = CommonParams.getInstance().getUserId();
        SharedPreferences userInfo = activity.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        String uid = userInfo.getString("uid", null);
        if (!TextUtils.isEmpty(userId)) {
            if (TextUtils.isEmpty(uid)) {
                userInfo.edit().putString("uid", userId).apply();
            }
            startPay(activity, payType, payOrderParams, payHandler);
        }
    }

    /**
     * 发起支付请求
     */
    private void sendAliPay(String orderType, JSONObject aliPayInit, Map<String, Object> aliParam, int payType,
                            Activity activity, PayOrderParams payOrderParams, Handler payHandler
            , String payFlag, BasePay aliPay) {
        // Cycle orders post the encrypted params to the cycle-pay URL. An empty reply shows an
        // error and clears the guard. A decrypted reply with code 1 supplies orderInfoParam and is
        // logged through uploadPayStart; order types "110" and "111" then only check that Alipay
        // can open and return without calling pay. Other orders fetch the mini-program config with
        // type 1 and need a non-empty pay param.
        if (BasePay.isCyclePay(orderType)) {
            String jsonInfo = aliPayInit.toString();
            String aliParams = PayHandleUtil.encrypt(jsonInfo);
            if (MJBManager.isAbTest()) {
                // This overwrites the static cycle URL for the rest of the process, so later calls
                // use the AB URL without checking again.
                CommonData.URL_FOR_CYCLE_PAY = CommonData.URL_FOR_CYCLE_PAY_AB;
            }
            String content = OkNetUtil.post(CommonData.URL_FOR_CYCLE_PAY,
                    aliParams);
            LogUtil.info("PayInterfaceUtil", "payTypeSwitch: aliParam=" + aliPayInit + ", \n" + aliParams);
            if (TextUtils.isEmpty(content)) {
                ToastUtil.show(activity, R.string.pay_over_exception1);
                paying = false;
                return;
            }
            //解密
            String decrypt = PayHandleUtil.decrypt(content, "utf-8");
            LogUtil.info("PayInterfaceUtil", "onResponse: decrypt = " + decrypt);
            // An empty decrypt, a non-1 code, missing data or a parse error all fall through to
            // aliPay.pay below with whatever aliParam holds.
            if (!TextUtils.isEmpty(decrypt)) {
                try {
                    JSONObject jsonObject = new JSONObject(decrypt);
                    int code = jsonObject.optInt("code");
                    if (code == 1) {
                        JSONObject data =
                                jsonObject.optJSONObject("data");
                        if (data != null) {
                            String param = data.optString("param");
                            aliParam.put("orderInfoParam", param);
                            String out_trade_no = data.optString("out_trade_no");
                            String external_agreement_no = data.optString("external_agreement_no");
                            JSONObject logParam = new JSONObject();
                            try {
                                logParam.put("out_trade_no", out_trade_no);
                                logParam.put("external_agreement_no", external_agreement_no);
                                logParam.put("pay_type", payType);
                                logParam.put("order_type", orderType);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // The relation argument here is the JSON of the trade numbers, the pay
                            // type and the order type, not a page relation.
                            uploadPayStart(activity, payOrderParams, logParam.toString());

                            if (TextUtils.equals(orderType, "111") || TextUtils.equals(orderType, "110")) {
                                if (payHandler != null) { //跳转小程序直接返回，无回调
                                    payHandler.post(() -> checkAliInstalled(activity, param));
                                }
                                return;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else {
            // The query is blocking, which is fine here because sendAliPay already runs off the
            // caller's thread.
            AppletBean appletBean = queryMiniProgramConfig(activity, payFlag, 1, payOrderParams);
            if (appletBean != null) {
                if (!TextUtils.isEmpty(appletBean.getPayParam())) {
                    Log.d("PayInterfaceUtil", "payTypeSwitch: getAlipayParam=" + appletBean);
                    aliParam.put("ali_pay_new", appletBean.getPayParam());
                } else {
                    ToastUtil.show(activity, R.string.pay_over_exception1);
                    paying = false;
                    return;
                }
            } else {
                ToastUtil.show(activity, R.string.pay_over_exception1);
                paying = false;
                return;
            }

        }

        // Only type 1 finishes are forwarded, with the string result and the order id under
        // "object"; the int-result overload is left empty.
        int payResult = aliPay.pay(activity, aliParam, new PayCallBackImpl() {
            @Override
            public void onPayFinish(int type, String result, Object orderId, String payFlag) {
                Log.d("PayInterfaceUtil", "type = " + type + ", result = " + result);
                if (type == 1) {
                    Map<String, Object> resultMap = new HashMap<>();
                    resultMap.put("type", 1);
                    resultMap.put("result", result);
                    resultMap.put("object", orderId);
                    notifyPayResult(activity, resultMap);
                }
            }

            @Override
            public void onPayFinish(int type, int result, String payFlag) {

            }
        });
        if (payHandler != null) {
            // Same -1 start-code handling as the WeChat route, posted to the handler thread.
            payHandler.post(() -> handlePayResult(activity, payType, payResult));
        }
    }

    /**
     * 检查和是否安装阿里
     *
     * @param activity
     * @param param
     */
    private void checkAliInstalled(Activity activity, String param) {
        // Counts as installed if the mini app named by param is present or the Alipay package is
        // available; otherwise the toast is shown and the guard is cleared so the user can retry.
        boolean installed = GameUtil.isMiniAppInstalled(activity, param)
                || GameUtil.isPackageAvailable(activity, "com.eg.android.AlipayGphone", true);
        if (!installed) {
            ToastUtil.show(activity, R.string.aliapy_not_install);
            paying = false;
        }
    }

    /**
     * 处理支付结果
     *
     * @param activity
     * @param payType
     * @param payResult
     */
    private void handlePayResult(Activity activity, int payType, int payResult) {
        // The cast picks the Context overload; without it the call would resolve to this method
        // and recurse.
        handlePayResult((Context) activity, payType, payResult);
    }

    /**
     * 组装支付宝相关参数
     */
    private JSONObject buildAliParams(Activity activity, PayOrderParams payOrderParams) {
        // Pay info built with the rid plus the shared order and AB fields; the result is both sent
        // inside aliParam and, for cycle orders, encrypted as the request body.
        JSONObject jsonObject =
                CommonParams.getInstance().buildPayInfo(activity, RidPreference.getInstance().getRid(activity));
        fillCommonParams(activity, payOrderParams, jsonObject);
        return jsonObject;
    }

    /**
     * 组装通用参数
     *
     * @param context
     * @param payOrderParams
     * @param jsonObject
     */
    private void fillCommonParams(Context context, PayOrderParams payOrderParams, JSONObject jsonObject) {
        // Writes orderId, ab_branch, ab_branch_name, group_server_ab and an optional abtest_layer
        // into the given object. uploadPayStart reuses it for event presets. A JSONException skips
        // the remaining puts but keeps what was already written.
        String orderId = payOrderParams.getOrderId();
        try {
            jsonObject.put("orderId", orderId);
            String abBranch = GlobalConfig.getAbBranch(context);
            jsonObject.put("ab_branch", abBranch);
            jsonObject.put("ab_branch_name", GlobalConfig.getAbBranchName(context));
            JSONArray abArray = new JSONArray();
            if (!TextUtils.isEmpty(payOrderParams.getGroupServerAb1())) {
                abArray.put(payOrderParams.getGroupServerAb1());
            }
            if (!TextUtils.isEmpty(payOrderParams.getGroupServerAb2())) {
                abArray.put(payOrderParams.getGroupServerAb2());
            }
            jsonObject.put("group_server_ab", abArray);
            PangolinDiscountBean pangolinDiscount = PayHandler.getPangolinDiscount(context);
            if (pangolinDiscount != null) {
                jsonObject.put("abtest_layer", pangolinDiscount.getAbtestLayer());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 京东
     *
     * @param activity
     * @param payOrderParams
     * @param payTypeXxb
     * @param subType
     */
    private void payJd(Activity activity, PayOrderParams payOrderParams, int payTypeXxb, int subType) {
        // With a null order id no JD payment is started, but onPayStart has already fired.
        String payFlag = payOrderParams.getOrderId();
        String paymentAmount = payOrderParams.getPaymentAmount();

        if (payListener != null) {
            payListener.onPayStart();
        }

        Log.d("PayInterfaceUtil", "onSelect: PAY_TYPE_JDPAY=" + jdPay + ", " + CommonData.JD_URL_CFG);
        if (payFlag != null) {
            jdPay = JdPayHelper.startPay(activity, payOrderParams, payTypeXxb, subType,
                    new PayCallBackImpl() {
                        @Override
                        public void onPayFinish(int type, int result, String payFlag) {
                            try {
                                JSONObject payResultJson = new JSONObject();
                                payResultJson.put("payStatus", result);
                                onPayFinish(type, payResultJson.toString(), null, payFlag);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onPayFinish(int type, String result, Object orderId, String payFlag) {
                            Log.d("PayInterfaceUtil", "onPayFinish: result=" + result);
                            paying = false;
                            // Only type 3 results reach the listener; a type 4 finish just clears
                            // the guard.
                            if (type == 3) {
                                Map<String, Object> resultMap = new HashMap<>();
                                resultMap.put("type", 3);
                                resultMap.put("result", result);
                                notifyPayResult(activity, resultMap);
                            }
                        }
                    });

            // A null pay object means nothing started, so the guard is released right away.
            if (jdPay == null) {
                paying = false;
            }
        }
        Log.d("PayInterfaceUtil", "toJdPay: flag=" + payFlag);
    }

    /**
     * 通知支付结果
     *
     * @param context
     * @param resultMap
     */
    private void notifyPayResult(Context context, Map<String, Object> resultMap) {
        // Everything here, including clearing the guard, happens only while a listener is
        // registered. The AdLimiter request is fire-and-forget, and its reply is only logged.
        Context app = context.getApplicationContext();
        if (payListener != null) {
            String signKey = AdLimiter.buildKey(app, "1");
            AdLimiter.send(app, signKey, new AdLimiter.Callback() {
                @Override
                public void onSuccess(String fullResponse) {
                    LogUtil.info("PayInterfaceUtil", "pushPayAction onSuccess: " + fullResponse);
                }
            });
            paying = false;
            payListener.onPayResult(resultMap);
        }
    }

    /**
     * Set by showPayDialog; startPay and sendAliPay use their own handler parameter instead.
     */
    private Handler payHandler;

    /**
     * 检查是否安装微信
     *
     * @param activity 活动实例
     */
    public static boolean isWeChatInstalled(Context activity) {
        // getApplicationInfo throws NameNotFoundException for a missing package; any exception is
        // caught and reported as not installed.
        try {
            ApplicationInfo info = activity.getPackageManager().getApplicationInfo("com.tencent.mm", 0);
            if (info == null) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 将页面返回结果转交给京东支付
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards one result and then drops the reference, so a later result cannot reach a
        // finished payment.
        if (jdPay != null) {
            jdPay.onActivityResult(requestCode, resultCode, data);
            jdPay = null;
        }
    }

    /**
     * 支付结果处理弹窗
     *
     * @param activity
     * @param payType
     * @param payResult
     */
    private void handlePayResult(Context activity, int payType, int payResult) {
        Log.d("PayInterfaceUtil", "payResult = " + payResult);
        // Only the -1 start code is acted on; any other value is ignored here because the outcome
        // arrives through the pay callbacks. Types 1 and 6 report action 9, types 2 and 5 report
        // action 13, and every other type gets just the toast.
        if (payResult == -1) {
            // The payment never started, so another one may be started.
            paying = false;
            if (payType == 1 || payType == 6) {
                ActionReporter.getInstance().builder().setEventId(
                        132).setActionType(
                        9).build().report(activity);
            } else if (payType == 2 || payType == 5) {
                ActionReporter.getInstance().builder().setEventId(
                        132).setActionType(
                        13).build().report(activity);
            }
            String payPrompt = ResUtil.getString(activity,
                    R.string.pay_over_exception1);
            // The toast is skipped when the string resource resolves to empty.
            if (!TextUtils.isEmpty(payPrompt)) {
                ToastUtil.show(activity, payPrompt);
            }
        }
    }

    /**
     * 跳转支付宝小程序支付
     *
     * @param activity          活动实例
     * @param payFlag           支付标识
     * @param finalPayType      支付类型值
     * @param payOrderParams    支付参数
     */
    public static void startMiniProgramPay(Context activity, String payFlag, int finalPayType, PayOrderParams payOrderParams) {
        // Clears the previous config before the background query, so a reader cannot take an old
        // bean for this order.
        miniProgramBean = null;
        AsyncRunner.runAsync(() -> launchMiniProgram(activity, payFlag, finalPayType, payOrderParams));

    }
    private static void launchMiniProgram(Context activity, String payFlag, int finalPayType, PayOrderParams payOrderParams) {
        // Runs on an AsyncRunner thread. A null config starts nothing and sets no flags. On
        // success the flags are set before the web page opens, and FLAG_ACTIVITY_NEW_TASK is
        // required because the context need not be an Activity.
        AppletBean appletBean = queryMiniProgramConfig(activity, payFlag, finalPayType, payOrderParams);
        miniProgramBean = appletBean;
        if (appletBean != null) {
            CrashGuard.setActive(activity, true);
            miniProgramLaunched = true;
            payStarted = true;
            //跳转小程序
            Intent intent = new Intent(activity, AliWebViewActivity.class);
            intent.setPackage(activity.getPackageName());
            intent.putExtra("from", "mini_program_pay");
            intent.putExtra("click_url", appletBean.getJumpConfig().getClickUrl());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }

    /**
     * 查询小程序配置信息
     *
     * @param activity          活动实例
     * @param payFlag           支付标识
     * @param finalPayType      支付类型
     * @param payOrderParams    支付参数
     * @return 小程序配置Bean，若查询失败返回null
     */
    public static AppletBean queryMiniProgramConfig(Context activity, String payFlag, int finalPayType, PayOrderParams payOrderParams) {
        // Blocking: execute runs the request on the calling thread, so callers reach it from
        // AsyncRunner. The request adds the pay type, entrance, goods id, product list, AB data,
        // offlineSVIP 1 and a numeric adUpgId to the base params, then encrypts the whole body.
        // The reply envelope must have code 1 and data, which is decrypted into an AppletBean. Any
        // exception, such as adUpgId "abc" or a missing product list, returns null.
        JSONObject baseParams = buildBaseParams(activity);
        if (baseParams != null && payOrderParams != null) {
            try {
                baseParams.put("payType", finalPayType);
                baseParams.put("entranceId", ActivityIconManager.getInstance().getEntranceId(activity));
                baseParams.put("goodsId", payFlag);
                JSONArray productList = new JSONArray(payOrderParams.getProductList());
                baseParams.put("productList", productList);
                JSONArray abArray = new JSONArray();
                if (!TextUtils.isEmpty(payOrderParams.getGroupServerAb1())) {
                    abArray.put(payOrderParams.getGroupServerAb1());
                }
                if (!TextUtils.isEmpty(payOrderParams.getGroupServerAb2())) {
                    abArray.put(payOrderParams.getGroupServerAb2());
                }
                PangolinDiscountBean pangolinDiscount = PayHandler.getPangolinDiscount(activity);
                if (pangolinDiscount != null) {
                    baseParams.put("abtest_layer", pangolinDiscount.getAbtestLayer());
                }
                baseParams.put("group_server_ab", abArray);
                baseParams.put("offlineSVIP", 1);
                String adUpgId = payOrderParams.getAdUpgId();
                if (adUpgId != null && !TextUtils.isEmpty(adUpgId)) {
                    baseParams.put("adUpgId", Integer.parseInt(adUpgId));
                }
                String jsonInfo = baseParams.toString();
                jsonInfo = PayHandleUtil.encrypt(jsonInfo);
                String baseUrl = CommonData.API_SERVICE_DOMAIN_URL;
                LogUtil.info("PayInterfaceUtil", "queryMiniProgramConfig: jsonInfo=" + baseParams
                        + "\n" + jsonInfo + ", " + baseUrl);
                AppDefendApi unionApi = AppDefendApi.AppDefendProvider.getRetrofit(activity, baseUrl);
                Call<ResponseBody> appletInfo = unionApi.create(UnionApi.class).queryMiniProgramConfig(jsonInfo);
                // A null Call from the API interface is treated as a failed query.
                if (appletInfo == null) {
                    return null;
                }
                Response<ResponseBody> response = appletInfo.execute();
                if (response.isSuccessful() && response.body() != null) {
                    String body = response.body().string();
                    Log.d("PayInterfaceUtil", "onSuccess: response=" + body);
                    Gson gson = new Gson();
                    ResponseData<String> responseData = gson.fromJson(body,
                            new TypeToken<ResponseData<String>>() {
                            }.getType());
                    if (responseData != null && responseData.code == 1 && responseData.data != null) {
                        String decrypt = PayHandleUtil.decrypt(responseData.data, "utf-8");
                        Log.d("PayInterfaceUtil", "onSuccess: queryMiniProgramConfig=" + decrypt);
                        if (!TextUtils.isEmpty(decrypt)) {
                            Gson miniGson = new Gson();
                            return miniGson.fromJson(decrypt, new TypeToken<AppletBean>() {
                            }.getType());
                        } else {
                            // The server_exception toast is shown only for an empty decrypt; other
                            // failures return null silently.
                            ToastUtil.show(activity, R.string.server_exception);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return null;
    }

    /**
     * Shared base for both server queries: pay info plus sdkVer, rid and uid, with rid and uid
     * sent as integers. A failed parse skips the remaining puts, so rid "abc" leaves both rid and
     * uid out while sdkVer stays.
     */
    public static JSONObject buildBaseParams(Context context) {
        JSONObject params = CommonParams.getInstance()
                .buildPayInfo(context, RidPreference.getInstance().getRid(context));
        try {
            params.put("sdkVer", Build.VERSION.SDK_INT);
            params.put("rid", Integer.parseInt(RidPreference.getInstance().getRid(context)));
            CommonParams instance = CommonParams.getInstance();
            instance.init(context);
            params.put("uid", Integer.parseInt(instance.getUid()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * 查询支付状态
     *
     * @param activity    活动实例
     * @param type        支付类型
     * @param payId       支付标识
     */
    public void queryMiniPayStatus(Context activity, int type, String payId) {
        // Asynchronous: the call is queued through RetrofitUtil and answered in the callback. The
        // server's isPay maps as -1 to 1, 0 to 2, 1 to 0, and any other value to -1. A first 0
        // schedules one requery 1500 ms later instead of reporting; for example 0 then 0 reports
        // result 2, while 0 then 1 reports 0.
        JSONObject baseParams = buildBaseParams(activity);
        if (baseParams != null) {
            try {
                baseParams.put("payType", type);
                baseParams.put("outOrderNo", payId);
                String jsonInfo = baseParams.toString();
                jsonInfo = PayHandleUtil.encrypt(jsonInfo);
                LogUtil.info("PayInterfaceUtil", "queryMiniPayStatus: jsonInfo=" + baseParams
                        + "\n" + jsonInfo);
                String baseUrl = CommonData.API_SERVICE_DOMAIN_URL;
                AppDefendApi unionApi = AppDefendApi.AppDefendProvider.getRetrofit(activity, baseUrl);
                Call<ResponseBody> appletInfo = unionApi.create(UnionApi.class).queryMiniPayStatus(jsonInfo);
                OkNetUtil.Callback payStatusCallback2 = new OkNetUtil.Callback() {
                    @Override
                    public void onSuccess(String response) {
                        LogUtil.info("PayInterfaceUtil", "queryMiniPayStatus onSuccess: response=" + response);
                        try {
                            Gson gson = new Gson();
                            ResponseData<String> responseData = gson.fromJson(response,
                                    new TypeToken<ResponseData<String>>() {
                                    }.getType());
                            // A non-1 code, null data or an empty decrypt sends nothing to the
                            // listener, so the caller hears no result in those cases.
                            if (responseData != null && responseData.code == 1 && responseData.data != null) {
                                String decrypt = PayHandleUtil.decrypt(responseData.data, "utf-8");
                                LogUtil.info("PayInterfaceUtil", "onSuccess: queryMiniPayStatus=" + decrypt
                                        + ", \n" + response);
                                if (!TextUtils.isEmpty(decrypt)) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(decrypt);
                                        int isPay = jsonObject.optInt("isPay");
                                        switch (isPay) {
                                            case -1:
                                                isPay = 1;
                                                break;
                                            case 0://未支付
                                                isPay = 2;
                                                if (!queryRetried) {// 未支付时延时重试查询一次
                                                    AsyncRunner.runDelayed(() -> retryQueryPayStatus(activity, type, payId), 1500);
                                                    return;
                                                }
                                                break;
                                            case 1:
                                                isPay = 0;
                                                break;
                                            default:
                                                isPay = -1;
                                                break;
                                        }

                                        Map<String, Object> resultMap = new HashMap<>();
                                        resultMap.put("type", type);
                                        resultMap.put("result", isPay);
                                        notifyPayResult(activity, resultMap);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The flag is set before the requery, so the second unpaid answer is reported
                    // rather than retried again.
                    private void retryQueryPayStatus(Context activity, int type, String payId) {
                        queryRetried = true;
                        queryMiniPayStatus(activity, type, payId);
                    }
                    @Override
                    public void onFailed(String info) {
                        Log.d("PayInterfaceUtil", "onFailed: info=" + info);
                        Map<String, Object> resultMap = new HashMap<>();
                        resultMap.put("type", type);
                        resultMap.put("result", -1);
                        notifyPayResult(activity, resultMap);
                    }
                };
                RetrofitUtil.INSTANCE.enqueueRetrofitCall(appletInfo, payStatusCallback2);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }


    }


    /**
     * 上传支付页前的交互埋点
     *
     * @param activity
     */
    public void uploadPayStart(Context activity, PayOrderParams payOrderParams, String relation) {
        // Sets androidId and payment_amount as BiManager params, fills the preset object with the
        // shared order and AB fields, and sends a purchase_vip event. The page name comes from the
        // context if it provides one, otherwise the default is used. The reply is only logged, so
        // upload failures never affect payment.
        String androidId = DeviceInfoUtil.getAndroidId(activity);
        BiManager.putParam("androidId", androidId);
        String paymentAmount = payOrderParams.getPaymentAmount();
        if (paymentAmount != null) {
            BiManager.putParam("payment_amount", paymentAmount);
        }
        JSONObject presetParams = BiManager.getPresetParams();
        if (presetParams == null) {
            presetParams = new JSONObject();
        }
        fillCommonParams(activity, payOrderParams, presetParams);
        //事件属性
        JSONObject eventInfo = new JSONObject();
        try {
            String currentPage = "会员界面";
            if (activity instanceof PageNameProvider) {
                PageNameProvider provider = (PageNameProvider) activity;
                currentPage=provider.getPageName();
            }
            eventInfo.put("current_page", currentPage);
            eventInfo.put("purchase_entrance", "会员购买页-开通按钮");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String deviceId = BiManager.getDeviceId();
        String ssid = BiManager.getSsid();
        String event = "purchase_vip";
        LogUtil.info("PayInterfaceUtil", "uploadPayStart: event=" + event + ", deviceId=" + deviceId
                + ", ssid=" + ssid + ", eventInfo=" + eventInfo + ", preset=" + presetParams
                + ", relation=" + relation);
        Call<ResponseData<Object>> objectCall = AppDefendApi.AppDefendProvider.getUnionApi()
                .uploadEvent(event, deviceId, ssid, eventInfo.toString(), presetParams.toString(), relation);
        if (objectCall != null) {
            objectCall.enqueue(new Callback<ResponseData<Object>>() {
                @Override
                public void onResponse(Call<ResponseData<Object>> call, Response<ResponseData<Object>> response) {
                    Log.d("PayInterfaceUtil", "uploadPayStart onResponse: response=" + response
                            + ", " + response.body());
                }

                @Override
                public void onFailure(Call<ResponseData<Object>> call, Throwable t) {
                    Log.d("PayInterfaceUtil", "onFailure: t=" + t);
                }
            });
        }
    }

    /**
     * 支付监听
     */
    public interface PayListener {
        /**
         * 开始支付时
         */
        void onPayStart();

        /**
         * 支付结果监听回调
         *
         * @param resultMap 结果参数
         */
        void onPayResult(Map<String, Object> resultMap);

        /**
         * Receives the pay type that was shown when the picker was dismissed.
         */
        void onCancel(int payType);
    }

    /**
     * Single listener, replaced by each setPayListener call; while it is null, notifyPayResult
     * does nothing and onPayStart and onCancel are skipped.
     */
    private PayListener payListener;

    public void setPayListener(PayListener payListener) {
        this.payListener = payListener;
    }

    /**
     * Called on every selection in the picker, before the chosen route runs.
     */
    public interface PayTypeSwitchListener {
        void onPayTypeSwitch(int payType);
    }

}
