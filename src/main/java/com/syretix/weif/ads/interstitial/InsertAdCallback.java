/*
 * Receives the action callbacks of the chosen interstitial ad and turns them into manager state,
 * layout and statistics. onHandle reads the platform and id from the extras map and branches on
 * the action code. 1002 and 1003 report that no ad will come. 1004 builds the AdInfoBean, lays out
 * and styles the no-ad pay button or banner over the ad view, arms the auto-close timer, records
 * the show time and registers an ActivityWatcher. 1005 records the first click and marks the ad to
 * close on the next resume. onAdDismiss removes the floating button, reports the dismissal and
 * resets the manager. The class works directly on InterstitialAdManager's package-private fields,
 * and one instance is created per initInsertParallel call.
 */
package com.syretix.weif.ads.interstitial;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.app.content.avds.AdAwakeStatisticUtil;
import com.android.app.content.avds.AdConfigUtil;
import com.android.app.content.avds.AdToPayUtil;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.CallBackForAdAction;
import com.android.app.content.avds.InterstitialAvd;
import com.android.app.content.avds.ObtainData;
import com.android.app.content.avds.bean.AdInfoBean;
import com.android.app.content.avds.stat.load.AdLoadTracker;
import com.galtenor.kxqp.model.ToNoAdBtnBean;
import com.galtenor.kxqp.util.AsyncRunner;
import com.syretix.weif.GameUtil;
import com.syretix.weif.R;
import com.syretix.weif.ad.DensityUtil;
import com.syretix.weif.ad.ChannelInitializer;
import com.syretix.weif.user.info.DeviceInfoUtil;
import com.syretix.weif.util.LogUtil;

import java.util.Map;

class InsertAdCallback implements CallBackForAdAction {
    final InterstitialAdManager manager;
    final int position;
    final View.OnClickListener clickListener;
    final Activity activity;
    /**
     * Set on the first 1005 click; it makes click statistics run once and, on platforms 70 and 79,
     * suppresses the no-ad notice on dismiss.
     */
    boolean adClicked;
    /**
     * Device id plus show time, set by reportAdAction on a worker thread for action 1004; it stays
     * null for platforms below 1000 because reportAdAction only runs for those from 1000 up.
     */
    String uniqueAdId;
    /**
     * The manager's bestInsertAd captured at show time; it stays the key into the manager's window
     * map after destroy nulls bestInsertAd.
     */
    InterstitialAvd lastAd;

    InsertAdCallback(InterstitialAdManager manager, Activity activity, int insertPosition) {
        this.manager = manager;
        this.activity = activity;
        this.position = insertPosition;
        this.adClicked = false;
        this.uniqueAdId = null;
        this.lastAd = null;
        // One listener shared by the no-ad button and the banner; both open the pay screen.
        clickListener = v -> onBtnClick(activity, insertPosition, v);
    }

    /**
     * Ends the ad flow for the listener before starting the pay activity; position 3 adds the
     * extra from=shortcut to the intent, then the click is reported with the current AdInfoBean.
     */
    private void onBtnClick(Activity context, int insertPosition, View v) {
        if (manager.adListener != null) {
            manager.adListener.onAdFlowFinish();
        }
        Intent intent = GameUtil.getPayIntent(context);
        if (insertPosition == 3) {
            intent.putExtra("from", "shortcut");
        }
        context.startActivity(intent);
        InsertAdStatistic.reportAdEvent(manager.adInfo, "da_ad_event_click");
    }

    @Override
    public void onAdDismiss(int action) {
        // Message 1 is the auto-close timer armed on show; removing it keeps the timer from
        // calling closeAdView after the ad is gone.
        manager.mainHandler.removeMessages(1);
        String adId = manager.bestParallelAdBean != null ? manager.bestParallelAdBean.getAdId() : "";
        Log.d(manager.tag, "onAdDismiss: insertPosition = " + position + ", " +
                "adClickOnce = " + adClicked + ", bestParallelAdBean = " + adId
                + ", " + manager.timeoutFired);
        // Uses lastAd rather than the manager's current ad, because destroy below nulls
        // bestInsertAd.
        manager.resetFloatAdBtn(lastAd);
        if (manager.adInfo != null) {
            InsertAdStatistic.reportDismiss(manager.adInfo, "关闭广告");
            // timeoutFired is set by the handler when the auto-close timer ran, so a timed close
            // sends a second dismiss report with its own reason.
            if (manager.timeoutFired) {
                InsertAdStatistic.reportDismiss(manager.adInfo, "倒计时结束");
            }
        }
        // Clears the show and check flags, so the next initInsertParallel can check and show
        // again.
        manager.destroy();
        // Position 1 never gets the no-ad notice. For other positions, a clicked ad from platform
        // 70 or 79 returns without it; otherwise the listener hears onAdLoaded(null, null) 100 ms
        // later on the main handler.
        if (position != 1) {
            if (manager.bestParallelAdBean != null &&
                    (manager.bestParallelAdBean.getAdPlat() == 70 ||
                            manager.bestParallelAdBean.getAdPlat() == 79)
                    && adClicked) {
                return;
            }
            manager.mainHandler.postDelayed(() -> notifyNoAd(), 100);
        }
    }

    /**
     * Sets status 2 and reports a null load, only when a listener is set.
     */
    private void notifyNoAd() {
        if (manager.adListener != null) {
            manager.insertStrategyStatus = 2;
            manager.adListener.onAdLoaded(null, null);
        }
    }

    /**
     * Takes the first key present, in the order win_price, price, price_param. loadApiAd adds
     * win_price only on show for compete ads and always adds price_param, so API ads report the
     * winning price when they have one. Returns an empty string when no key is present; a key
     * mapped to null becomes the text null.
     */
    public String getPriceText(Map<String, Object> extra) {
        if (extra.containsKey("win_price")) {
            return String.valueOf(extra.get("win_price"));
        } else if (extra.containsKey("price")) {
            return String.valueOf(extra.get("price"));
        } else if (extra.containsKey("price_param")) {
            return String.valueOf(extra.get("price_param"));
        } else {
            return "";
        }
    }

    @Override
    public void onHandle(int action, Map<String, Object> extra) {
        // adPlat must be present and numeric: a missing value becomes the string null and parseInt
        // throws NumberFormatException.
        int adPlat = Integer.parseInt(String.valueOf(extra.get("adPlat")));
        String adId = String.valueOf(extra.get("adId"));
        LogUtil.debug(manager.tag, "onHandle: " + adPlat + ", " + adId + ", " + action + ", " +
                adClicked + ", " + position + ", " + manager.insertPosition);
        // Treated as true when no winner bean has been set yet.
        boolean isNow = manager.bestParallelAdBean == null ||
                manager.bestParallelAdBean.getIs_now();
        // Only platforms from 1000 up get the per-position statistic, on a worker thread.
        if (adPlat >= 1000) {
            AsyncRunner.runOnWorkThread(() -> reportAdAction(position, action, activity, extra, isNow));
        }
        switch (action) {
            case 1002:
            case 1003:
                // Actions 1002 and 1003 end the cycle and report no ad to the listener.
                manager.insertStrategyStatus = 2;
                if (manager.adListener != null) {
                    manager.adListener.onAdLoaded(null, null);
                }
                break;
            case 1004:
                // Captured first so dismiss and ActivityWatcher can later find this ad's window
                // entry.
                lastAd = manager.bestInsertAd;
                Object adViewObj = extra.get("adView");
                // An ad that supplies its own view in the extras keeps it. Otherwise layout cc is
                // inflated and newView records that the view is local, which decides later whether
                // a floating window is added.
                manager.floatAdView = adViewObj == null ? null : (ViewGroup) adViewObj;
                boolean newView = false;
                if (manager.floatAdView == null) {
                    manager.floatAdView = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.cc, null);
                    newView = true;
                }
                manager.adInfo = new AdInfoBean(position,
                        adPlat, adId, getPriceText(extra), manager.adTag);
                // Fetched here only when initInsertParallel found no bean for this position.
                if (manager.noAdBtnBean == null) {
                    manager.noAdBtnBean = AdConfigUtil.getNoAdBtnBean(AdConfigUtil.getServerInsertPosition(position));
                }
                Log.d(manager.tag, "initInsertParallel: btnBean=" + manager.noAdBtnBean
                        + ", " + manager.floatAdView + ", " + newView);
                TextView noAdBtn = manager.floatAdView.findViewById(R.id.btn_ad_to_pay);
                Log.d(manager.tag, "initInsertParallel: " + noAdBtn);
                // The listener is attached even when no style bean exists, so a button present in
                // the layout still opens the pay screen.
                if (noAdBtn != null) {
                    noAdBtn.setOnClickListener(clickListener);
                }
                // reportAdShow is posted only inside this block, so it is skipped when there is no
                // bean, when the style is 0, and when the position type is 1.
                noAdBtnSetup:
                if (manager.noAdBtnBean != null && manager.noAdBtnBean.getBtnStyle() != 0) {
                    // Style and position type go into ObtainData, where adaptNoAdBtnPosition,
                    // createFloatAdBtn and the styling code read them back.
                    ObtainData.setNoAdStyle(manager.noAdBtnBean.getBtnStyle());
                    ObtainData.setNoAdBtnInsertPosType(manager.noAdBtnBean.getInsertPos());
                    manager.adInfo.setBtnStyle(manager.noAdBtnBean.getBtnStyle());
                    int noAdBtnInsertPosType = manager.noAdBtnBean.getInsertPos();
                    // Position type 1 hides the button and skips the rest of its setup; the show
                    // itself is handled below as for any other type.
                    if (noAdBtnInsertPosType == 1) {
                        if (noAdBtn != null) {
                            noAdBtn.setVisibility(View.GONE);
                        }
                        break noAdBtnSetup;
                    }
                    // Platforms 93 and 17 at type 5 get a smaller button: 12 dip text, 8 by 2 dip
                    // padding, and 2 dip top and right margins.
                    if ((adPlat == 93 || adPlat == 17)
                            && noAdBtnInsertPosType == 5) {
                        if (noAdBtn != null) {
                            noAdBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                            int paddingHorizontal = DensityUtil.dip2px(activity, 8);
                            int paddingVertical = DensityUtil.dip2px(activity, 2);
                            noAdBtn.setPadding(paddingHorizontal, paddingVertical,
                                    paddingHorizontal, paddingVertical);
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                                    noAdBtn.getLayoutParams();
                            layoutParams.topMargin = paddingVertical;
                            layoutParams.rightMargin = paddingVertical;
                        }
                    }
                    // Runs after ObtainData was updated above, because it reads the style from
                    // there.
                    adaptNoAdBtnPosition(adPlat, noAdBtn, manager.floatAdView);
                    // A locally inflated view gets the banner layout when the style is 2 and the
                    // type is not 6; styleBannerAdToPay then finds that banner by id.
                    if (newView && manager.noAdBtnBean.getBtnStyle() == 2
                            && noAdBtnInsertPosType != 6) {
                        LayoutInflater.from(activity).inflate(R.layout.no_ad_banner_1,
                                manager.floatAdView);
                    }
                    // Style 1 styles the button with 12 dip background padding, style 2 styles the
                    // banner; any other style leaves both untouched.
                    int noAdStyle = ObtainData.getNoAdStyle();
                    if (noAdStyle == 1 && noAdBtn != null) {
                        styleNoAdBtn(manager.noAdBtnBean, noAdBtn, 12);
                    } else if (noAdStyle == 2) {
                        styleBannerAdToPay(manager.noAdBtnBean, newView);
                    }
                    // Locally inflated views are added as a floating window on the next main-loop
                    // turn, except on platforms 31, 1 and 81, where ActivityWatcher adds them when
                    // the matching activity resumes.
                    if (newView && !(adPlat == 31 || adPlat == 1 || adPlat == 81)) {
                        manager.mainHandler.post(() -> refreshFloatAdBtn(activity));
                    }
                    // reportAdShow reads uniqueAdId, which reportAdAction sets on a worker thread,
                    // so it runs 100 ms later.
                    AsyncRunner.postDelayed(() -> reportAdShow(),
                            100);
                }

                // Platform 48 skips both the flow start and the timer. Position 5 always notifies
                // flow start and arms the timer. Other positions notify the listener when one is
                // set, and arm the timer only when none is set. With the default jump time of 5 s,
                // message 1 fires after 5000 ms, sets timeoutFired and calls closeAdView; a jump
                // time of 0 arms nothing.
                manager.insertStrategyStatus = 2;
                if (adPlat != 48) {
                    if (position == 5) {
                        if (manager.adListener != null) {
                            manager.adListener.onAdFlowStart();
                        }
                        long interstitialJumpTime = manager.getInterstitialJumpTime();
                        if (interstitialJumpTime != 0) {
                            manager.mainHandler.sendEmptyMessageDelayed(1, interstitialJumpTime);
                        }
                    } else if (manager.adListener != null) {
                        manager.adListener.onAdFlowStart();
                    } else {
                        long interstitialJumpTime = manager.getInterstitialJumpTime();
                        if (interstitialJumpTime != 0) {
                            manager.mainHandler.sendEmptyMessageDelayed(1, interstitialJumpTime);
                        }
                    }
                }
                // Stores the show time for this position, which isInsertTimeOk later checks.
                onRemember();
                // Registered only for platforms 31, 1 and 81, each keyed by a fixed activity class
                // name; for other platforms the watcher is created and then dropped.
                ActivityWatcher activityWatcher = new ActivityWatcher(this, newView, adPlat);
                if (adPlat == 31) {
                    ChannelInitializer.registerActivityListener("com.bytedance.sdk.openadsdk.stub.activity" +
                            ".Stub_Standard_Portrait_Activity", activityWatcher);
                }
                if (adPlat == 1) {
                    ChannelInitializer.registerActivityListener("com.baidu.mobads.sdk.api.MobRewardVideoActivity",
                            activityWatcher);
                }
                if (adPlat == 81) {
                    ChannelInitializer.registerActivityListener("com.alimm.tanx.core.ad.ad.template.rendering" +
                            ".table.screen.TableScreenPortraitActivity", activityWatcher);
                }
                break;
            case 1005:
                Log.d(manager.tag, "onHandle: ACTION_AD_CLICK");
                // Only the first click sends statistics and queues the close report; repeated
                // clicks still set the pending close and reach the listener.
                if (!adClicked) {
                    AdAwakeStatisticUtil.INSTANCE.click(activity, adPlat, adId);
                    // For platforms from 1000 up, a LeaveAppWatcher carrying these extras is
                    // handed over; it reports deeplink events on the following pause and stop.
                    if (adPlat >= 1000) {
                        AdAwakeStatisticUtil.INSTANCE.checkDeepLinkLeaveApp(activity, extra, manager.adInfo,
                                new LeaveAppWatcher(this, extra));
                    }
                    adClicked = true;
                    manager.mainHandler.post(() -> reportAdClose(position, adPlat));
                }
                // Read by ActivityWatcher and the manager's onResume, which close the ad on return
                // at positions 1, 5 and 6.
                manager.pendingCloseOnResume = true;
                if (manager.adListener != null) {
                    manager.adListener.onAdClick(adPlat, adId);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing when no statistic is tracked under insert_<position>. For action 1004 it first
     * creates the unique id as <deviceId>_<millis> and attaches it to the statistic.
     */
    private void reportAdAction(int position, int action, Activity activity, Map extra, boolean isNow) {
        InsertAdStatistic statistic = AdLoadTracker.getInsertStatistic("insert_" + position);
        if (statistic != null) {
            if (1004 == action) {
                uniqueAdId = DeviceInfoUtil.getDeviceId(activity) + "_" + System.currentTimeMillis();
                statistic.setUniqueId(uniqueAdId);
            }
            statistic.postStatistic(activity, action, extra, position, isNow);
        }
    }

    private void refreshFloatAdBtn(Activity activity) {
        manager.createFloatAdBtn(activity, manager.floatAdView);
    }

    /**
     * Falls back to the old strategy's id when no unique id was set; with no strategy either, the
     * event is sent without one.
     */
    private void reportAdShow() {
        manager.adInfo.setAdUniqueId(uniqueAdId);
        if (manager.insertStrategy != null && TextUtils.isEmpty(manager.adInfo.getAdUniqueId())) {
            manager.adInfo.setAdUniqueId(manager.insertStrategy.getAdUniqueId());
        }
        Log.d(manager.tag, "onHandle: getAdUniqueId=" + manager.adInfo.getAdUniqueId());
        InsertAdStatistic.reportAdEvent(manager.adInfo, "da_ad_event_show");
    }

    /**
     * Only position 1, with a platform that AvdsFactory.isJDInsertPlat accepts and an AdInfoBean
     * present, reports a dismiss at click time.
     */
    private void reportAdClose(int insertPosition, int adPlat) {
        if (insertPosition == 1 && AvdsFactory.isJDInsertPlat(adPlat) && manager.adInfo != null) {
            InsertAdStatistic.reportDismiss(manager.adInfo, "关闭广告");
        }
    }

    /**
     * Padding is given in dip and converted for the background drawable. Color.parseColor throws
     * IllegalArgumentException on a malformed color, so the bean's text color must parse. Button
     * action 2 adds a scale animation.
     */
    private void styleNoAdBtn(ToNoAdBtnBean noAdBtnBean, TextView textView, int padding) {
        textView.setVisibility(View.VISIBLE);
        textView.setText(noAdBtnBean.getBtnStr());
        textView.setBackground(AdToPayUtil.getBtnServerDrawable(
                noAdBtnBean, DensityUtil.dip2px(activity, padding), 0));
        textView.setTextColor(Color.parseColor(noAdBtnBean.getStrColor()));
        if (noAdBtnBean.getBtnAct() == 2) {
            AdToPayUtil.scaleAnimation(textView);
        }
    }

    /**
     * Finds the banner by the runtime id banner_ad_to_pay and returns if the ad view has none.
     * Types 3 and 5 give a 50 dip banner, 16 and 14 dip text, a 32 dip button and 16 dip button
     * padding; type 4 gives 40 dip, 14 and 12 dip, 22 dip and 11 dip. Locally inflated views get
     * zero side margins, and supplied views get 60 dip (types 3 and 5) or 25 dip (type 4) sides
     * with 10 dip top and bottom.
     */
    private void styleBannerAdToPay(ToNoAdBtnBean noAdBtnBean,
                                    boolean newView) {
        int insertPos = noAdBtnBean.getInsertPos();
        int refId = ObtainData.idOfId("banner_ad_to_pay", activity);
        View bannerAdToPay = manager.floatAdView.findViewById(refId);
        Log.d(manager.tag, "setBannerAdToPayDrawable: bannerAdToPay = " + bannerAdToPay);
        if (bannerAdToPay == null) {
            return;
        }
        bannerAdToPay.setOnClickListener(clickListener);
        bannerAdToPay.setVisibility(View.VISIBLE);
        int btnPadding = 0;
        int top = ObtainData.dip2px(activity, 10);
        int sidePadding = ObtainData.dip2px(activity, 25);
        // Type 6 skips the title and bottom button and only gets the click listener and
        // background.
        if (insertPos != 6) {
            TextView bannerTitle = manager.floatAdView.findViewById(R.id.banner_ad_to_pay_title);
            TextView bottomBtn = manager.floatAdView.findViewById(R.id.bottom_btn_ad_to_pay);
            // The title gets a 15 dip square icon on its left.
            Drawable drawable = activity.getResources().getDrawable(R.drawable.ld8);
            int bottomPadding = DensityUtil.dip2px(activity, 15);
            drawable.setBounds(0, 0, bottomPadding, bottomPadding);
            bannerTitle.setCompoundDrawables(drawable, null, null, null);
            Log.d(manager.tag, "setBannerAdToPayDrawable: bannerTitle = " + bannerTitle +
                    " bottomBtn = " + bottomBtn);
            RelativeLayout.LayoutParams bannerLayoutParams = (RelativeLayout.LayoutParams)
                    bannerAdToPay.getLayoutParams();
            RelativeLayout.LayoutParams bottomBtnLayoutParams = (RelativeLayout.LayoutParams)
                    bottomBtn.getLayoutParams();
            int btnRightMargin = ObtainData.dip2px(activity, 60);
            switch (insertPos) {
                case 3:
                case 5:
                    bannerLayoutParams.height = ObtainData.dip2px(activity, 50);
                    if (newView) {
                        bannerLayoutParams.setMarginStart(0);
                        bannerLayoutParams.setMarginEnd(0);
                    } else {
                        bannerLayoutParams.setMargins(btnRightMargin, top, btnRightMargin, top);
                        bannerLayoutParams.setMarginStart(btnRightMargin);
                        bannerLayoutParams.setMarginEnd(btnRightMargin);
                    }
                    bannerTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    bottomBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    bottomBtnLayoutParams.height = DensityUtil.dip2px(activity, 32);
                    btnPadding = DensityUtil.dip2px(activity, 16);
                    break;
                case 4:
                    bannerLayoutParams.height = ObtainData.dip2px(activity, 40);
                    if (newView) {
                        bannerLayoutParams.setMarginStart(0);
                        bannerLayoutParams.setMarginEnd(0);
                    } else {
                        bannerLayoutParams.setMargins(sidePadding, top, sidePadding, top);
                        bannerLayoutParams.setMarginStart(sidePadding);
                        bannerLayoutParams.setMarginEnd(sidePadding);
                    }
                    bannerTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    bottomBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                    bottomBtnLayoutParams.height = DensityUtil.dip2px(activity, 22);
                    btnPadding = DensityUtil.dip2px(activity, 11);
                    break;
            }
            bannerTitle.setText(noAdBtnBean.getBannerStr());
            bannerTitle.setTextColor(Color.parseColor(noAdBtnBean.getBannerStrColor()));
            styleNoAdBtn(noAdBtnBean, bottomBtn, btnPadding);
        }
        // The background is always replaced: two colors give a left-to-right gradient, one color a
        // solid fill, and no color an 8 dip rounded shape with no fill.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(DensityUtil.dip2px(activity, 8));
        if (!TextUtils.isEmpty(noAdBtnBean.getBannerColor()) &&
                !TextUtils.isEmpty(noAdBtnBean.getBannerColorEnd())) {
            int[] gradientColors = new int[2];
            gradientColors[0] = Color.parseColor(noAdBtnBean.getBannerColor());
            gradientColors[1] = Color.parseColor(noAdBtnBean.getBannerColorEnd());
            gradientDrawable.setColors(gradientColors);
            gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            gradientDrawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        } else if (!TextUtils.isEmpty(noAdBtnBean.getBannerColor())) {
            int color = Color.parseColor(noAdBtnBean.getBannerColor());
            gradientDrawable.setColor(color);
        }
        bannerAdToPay.setBackground(gradientDrawable);
    }

    /**
     * Finds the ad's content container by a runtime id chosen by platform, then places the button
     * (style 1) or adds a banner (style 2) relative to it. For style 2 on platforms above 1000,
     * the banner goes into the container's parent instead of the whole ad view. Platforms not
     * listed, or a container that is not found, leave the layout unchanged.
     */
    private void adaptNoAdBtnPosition(int adPlat, TextView noAdBtn,
                                      ViewGroup adView) {
        int containerId;
        int noAdStyle = ObtainData.getNoAdStyle();
        View view;
        if (noAdStyle == 2 && adPlat > 1000) {
            containerId = ObtainData.idOfId("rl_inter_content", activity);
            view = adView.findViewById(containerId);
            if (view != null && view.getParent() instanceof ViewGroup) {
                adView = (ViewGroup) view.getParent();
            }
        } else if (adPlat == 36) {
            containerId = ObtainData.idOfId("container_root", activity);
            view = manager.floatAdView.findViewById(containerId);
        } else if (adPlat == 70 || adPlat == 72 ||
                adPlat == 76 || adPlat == 79) {
            containerId = ObtainData.idOfId("dialog_own_render_layout", activity);
            view = manager.floatAdView.findViewById(containerId);
        } else if (adPlat == 82) {
            view = manager.floatAdView.findViewById(ObtainData.idOfId("rl_template", activity));
        } else if (adPlat == 88 || adPlat == 89 || adPlat == 90) {
            view = manager.floatAdView.findViewById(ObtainData.idOfId("dialog_own_render_layout", activity));
        } else {
            return;
        }
        if (view == null) {
            return;
        }
        // The container may have no id (View.NO_ID); addNoAdBanner then adds a banner with no
        // position rules.
        int id = view.getId();
        Log.d(manager.tag, "adaptNoAdBtnPosition: " + noAdStyle + ", " + id);
        if (noAdStyle == 1) {
            layoutNoAdBtn(noAdBtn, id);
        } else if (noAdStyle == 2) {
            addNoAdBanner(adView, id);
        }
    }

    /**
     * Adds RelativeLayout rules against the container id, with 20 dip margins, on top of any rules
     * already on the button; other types leave the params as they are. The button's params must be
     * RelativeLayout params, or the cast throws.
     */
    private void layoutNoAdBtn(TextView noAdBtn, int adContainerId) {
        int margin = ObtainData.dip2px(activity, 20);
        RelativeLayout.LayoutParams noAdBtnLayoutParams = (RelativeLayout.LayoutParams)
                noAdBtn.getLayoutParams();
        int noAdBtnInsertPosType = ObtainData.getNoAdBtnInsertPosType();
        Log.d(manager.tag, "initView: noAdBtnInsertPosType=" + noAdBtnInsertPosType);
        switch (noAdBtnInsertPosType) {
            case 3:
                // 右下
                noAdBtnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                noAdBtnLayoutParams.addRule(RelativeLayout.BELOW, adContainerId);
                noAdBtnLayoutParams.topMargin = margin;
                noAdBtnLayoutParams.rightMargin = margin;
                break;
            case 4:
                // 广告上方居中
                noAdBtnLayoutParams.addRule(RelativeLayout.ABOVE, adContainerId);
                noAdBtnLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                noAdBtnLayoutParams.bottomMargin = margin;
                break;
            case 5:
                // 右上
                noAdBtnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                noAdBtnLayoutParams.addRule(RelativeLayout.ABOVE, adContainerId);
                noAdBtnLayoutParams.bottomMargin = margin;
                noAdBtnLayoutParams.rightMargin = margin;
                break;
            default:
                break;
        }
    }

    /**
     * Inflates a new banner on every call and adds it to the container at full width and wrap
     * height; a null container or type 1 adds nothing. Type 3 sits centered above the ad with 12
     * dip bottom and right margins, and types 4 and 5 are added without rules.
     */
    private void addNoAdBanner(ViewGroup adContainer, int id) {
        int noAdBtnInsertPosType = ObtainData.getNoAdBtnInsertPosType();
        if (adContainer == null || noAdBtnInsertPosType == 1) {
            return;
        }
        RelativeLayout.LayoutParams noAdBannerLayoutParams =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        Log.d(manager.tag, "dealNoAdBannerStyle: noAdBtnInsertPosType=" + noAdBtnInsertPosType
                + ", " + id);
        int bottom = ObtainData.dip2px(activity, 12);
        View noAdBanner = LayoutInflater.from(activity)
                .inflate(R.layout.no_ad_banner_1, null);
        // An id of View.NO_ID skips the position rules and adds a plain full-width banner.
        // Otherwise, types 3, 4 and 5 are placed, and any other type adds nothing.
        if (id != View.NO_ID) {
            switch (noAdBtnInsertPosType) {
                case 3:
                    // 广告上方居中
                    noAdBannerLayoutParams.addRule(RelativeLayout.ABOVE, id);
                    noAdBannerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    noAdBannerLayoutParams.bottomMargin = bottom;
                    noAdBannerLayoutParams.rightMargin = bottom;
                    break;
                case 4:
                case 5:
                    break;
                default:
                    return;
            }
        }
        noAdBanner.setLayoutParams(noAdBannerLayoutParams);
        adContainer.addView(noAdBanner);
    }

    @Override
    public void onRemember() {
        Log.d(manager.tag, "onRemember: ");
        InterstitialAdManager.rememberInterstitialTime(position);
    }
}
