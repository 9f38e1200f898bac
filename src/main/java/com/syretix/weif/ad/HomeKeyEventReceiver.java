/*
 * Tracks which activities are visible, resumed and paused through lifecycle callbacks registered
 * once in a static block. It combines that with home, recent-apps and gesture broadcasts to decide
 * when to show a splash or open ad on return. onReceive sets homePressed and onStop sets stopped,
 * and whichever comes second arms checkHomeAd. A later resume of a paused tracked screen runs
 * handleResumedActivity on the main looper, which starts SplashAdActivity when armed and otherwise
 * times MainActivity's return. Nearly all state is static and shared, except the refresh runnables
 * and lastReceiveTime.
 */
package com.syretix.weif.ad;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.android.app.content.avds.AdAwakeStatisticUtil;
import com.example.bytedancebi.BiReport;
import com.example.bytedancebi.PageNameProvider;
import com.galtenor.kxqp.ui.BaseActivity;
import com.syretix.weif.AppState;
import com.syretix.weif.uuu.info.DeviceInfo;
import com.syretix.weif.ads.interstitial.AdController;
import com.syretix.weif.ads.interstitial.HomeAdSupportChecker;
import com.syretix.weif.ad.interstitial.OpenAdHelper;
import com.syretix.weif.swipe.GlobalConfig;
import com.syretix.weif.ui.MainActivity;
import com.syretix.weif.util.LogUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class HomeKeyEventReceiver extends BroadcastReceiver {
	private static final String TAG = "HomeKeyEventReceiver";
	/**
	 * Window in milliseconds within which a repeated homekey or gesture broadcast is dropped by
	 * isFastDoubleReceive; recent-apps broadcasts are not subject to it.
	 */
	private static final int DOUBLE_PRESS_INTERVAL = 500;
	/**
	 * Armed only when both a home-type broadcast and a stop of a tracked activity have happened,
	 * in either order; cleared by resetHomeAd, including right after the splash is started.
	 */
	public static boolean checkHomeAd = false;
	/**
	 * Set on each accepted home-type broadcast and not cleared anywhere in this class; other code
	 * reads it.
	 */
	public static boolean homeKeyReceived = false;
	private static boolean homePressed = false;
	/**
	 * Time of the last accepted homekey or gesture broadcast, kept per receiver instance unlike
	 * the static flags.
	 */
	private long lastReceiveTime;
	/**
	 * Runnables keyed by context and run on a home broadcast; insertion order matters because
	 * onReceive runs the value of the last key.
	 */
	private LinkedHashMap<Context, Runnable> refreshRunnables = new LinkedHashMap<>();
	/**
	 * Set when a tracked activity stops, so a home broadcast arriving afterwards can arm
	 * checkHomeAd at once.
	 */
	private static boolean stopped = false;
	//是否发起了启动应用的动作
	private static boolean launchAppSuccess = false;
	//当前正在可见的Activity列表
	private static List<String> visibleActivities = new ArrayList<>();
	//记录resume Activity列表
	private static List<String> resumedActivities = new ArrayList<>();
	//记录pause Activity列表
	private static List<String> pausedActivities = new ArrayList<>();
	/**
	 * Current SplashAdActivity instance, set on its creation and cleared on its destruction or by
	 * finishSplashActivity.
	 */
	private static Activity splashActivity;
	/**
	 * Handed to the splash or open ad shown on return; cleared after a home-triggered splash
	 * start.
	 */
	private static Runnable closeAdRunnable;
	/**
	 * Used to defer handleResumedActivity until the current resume callback has returned.
	 */
	private static Handler mainHandler = new Handler(Looper.getMainLooper());

	static {
		// Registration happens once, when the class is first loaded; without an application at
		// that point no callbacks exist and the lists stay empty.
		final Application app = GlobalConfig.getApplication();
		if (app != null) {
            // Lets reports ask whether MainActivity is among the tracked visible screens.
            BiReport.setForegroundChecker(HomeKeyEventReceiver::checkHomeInForeground);
			Log.d(TAG, "static initializer: registerActivityLifecycleCallbacks");
			app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

				// Set when MainActivity starts; its distance from the resume shows whether
				// MainActivity was just brought back.
				private long mainStartTime = 0L;
				//最近一次pause的时间戳
				private long pauseTime = 0L;
				// Last pause time of MainActivity itself, used to tell an inner-screen return from
				// a quick pause.
				private long mainPauseTime = 0L;

				@Override
				public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
					String name = activity.getComponentName().getClassName();
					LogUtil.debug(TAG, "onActivityCreated: " + activity);
					// Clearing stale entries makes a fresh instance count as new, so its first
					// resume is not treated as a return from a pause.
					if (pausedActivities.contains(name)) {
						pausedActivities.remove(name);
					}

					if (TextUtils.equals(name, MainActivity.class.getName())) {
						launchAppSuccess = false;
					}
					if (resumedActivities.contains(name)) {
						resumedActivities.remove(name);
					}

					if (TextUtils.equals(name, SplashAdActivity.class.getName())) {
						Log.d(TAG, "onActivityCreated: splashActivity set value before, " + splashActivity + ", " + DeviceInfo.getSummary());
						splashActivity = activity;
                        Log.d(TAG, "onActivityCreated: splashActivity set value after, " + splashActivity + ", " + DeviceInfo.getSummary());

                    }
				}

				@Override
				public void onActivityStarted(Activity activity) {
					String name = activity.getComponentName().getClassName();
					LogUtil.debug(TAG, "onActivityStarted: " + activity);

					if (TextUtils.equals(name, MainActivity.class.getName())) {
						mainStartTime = System.currentTimeMillis();
					}
				}

				@Override
				public void onActivityResumed(Activity activity) {
					String name = activity.getComponentName().getClassName();
					LogUtil.debug(TAG, "onActivityResumed: " + activity);

					// The resumed list holds each class name at most once.
					if (!resumedActivities.contains(name)) {
						resumedActivities.add(name);
					}

					// Only home-ad-capable screens, StatusBarActivity and BaseActivity are tracked
					// in the visible and paused lists, and only they can trigger return handling.
					if (new HomeAdSupportChecker().supportsHomeAd(activity) || activity instanceof StatusBarActivity ||
							activity instanceof BaseActivity) {
						visibleActivities.add(name);

						// Only a resume that follows a recorded pause of the same class counts as
						// a return; a first resume after creation does not.
						boolean hasPause = checkHasPause(name);
						LogUtil.debug(TAG, "onActivityResumed: " + name + ", hasPause = " + hasPause);
						if (hasPause) {
							if (pausedActivities.contains(name)) {
								pausedActivities.remove(name);
							}

							// Posting lets the callback finish first, so the top of
							// visibleActivities is read after this resume completes.
							mainHandler.post(() -> handleResumedActivity(name, activity));
						}
					} else if (GlobalConfig.isHomeAdEnabled(activity)) {
						// 不支持home开屏的界面, 重置home展示的状态
						HomeKeyEventReceiver.resetHomeAd();
					}
				}

				private void handleResumedActivity(String name, Activity activity) {
					String resumeActivity = null;
					// The last entry of visibleActivities is the most recently resumed tracked
					// screen; the splash starts only when that is this activity.
					if (visibleActivities.size() > 0) {
						resumeActivity = visibleActivities.get(visibleActivities.size() - 1);
					}
					LogUtil.debug(TAG, "onActivityResumed: post: " + name + ", resumeActivity = " + resumeActivity
							+ ", mHomePressed =" + checkHomeAd + ", mCloseAdRunnable = " + closeAdRunnable);
					if (TextUtils.equals(resumeActivity, name) && checkHomeAd) {
						LogUtil.debug(TAG, "onActivityResumed: realHome > " + name);
						Runnable runnable = null;
						// Only MainActivity with home ads enabled passes closeAdRunnable on to the
						// splash.
						if ((GlobalConfig.isHomeAdEnabled(activity)
								&& TextUtils.equals(name, MainActivity.class.getName()))) {
							runnable = closeAdRunnable;
						}
						SplashAdActivity.start(activity,  4, runnable);
                        resetHomeAd();
                        launchAppSuccess = false;
						closeAdRunnable = null;
					} else if (TextUtils.equals(name, MainActivity.class.getName())) {
						// pauseTime is zero when no pause was recorded since the last handling,
						// because each run resets it at the end.
						if (pauseTime > 0) {
							// Example: pause at t=0, MainActivity started at t=2800 and resumed at
							// t=3000 gives diffTime 3000 and diffStart 200, so it counts as a
							// return from another app.
							long diffTime = Math.abs(System.currentTimeMillis() - pauseTime);
							long diffStart = Math.abs(System.currentTimeMillis() - mainStartTime);
							LogUtil.debug(TAG, "onActivityResumed: diffTime = " + diffTime + ", diffStart = " + diffStart
                                    + ", launchAppSuccess = " + launchAppSuccess);
							//1.大于1秒, 2.[进入应用的时间距离现在小于500ms(最多等待500ms), 或者发起了启动应用的动作]
							if (diffTime > 1000 && (diffStart<500 || launchAppSuccess)) {
								launchAppSuccess = false;
								LogUtil.debug(TAG, "onActivityResumed: otherUI back to mainUI");
								if (activity instanceof PageNameProvider) {
									BiReport.create()
											.putKey("da_activity", ((PageNameProvider) activity).getPageName())
											.putKey("da_ui_event_name", "resumeWOtherApp")
											.apply("da_ui_activity_event");
                                    // The report is sent even for no-ad users; only the open ad is
                                    // skipped.
                                    if (!GlobalConfig.isNoAdUser(activity)) {
                                        OpenAdHelper.showOpenAd(activity,  5,
                                                closeAdRunnable);
                                    }
								}
							} else {
								// Example: MainActivity paused at t=0 for an inner screen, which
								// pauses at t=3900 when closed, and MainActivity starts at t=4000
								// and resumes at t=4100: diffTime 200 fails the first test,
								// mainUiDiffTime 4100 and diffStart 100 report an inner return.
								long mainUiDiffTime = Math.abs(System.currentTimeMillis() - mainPauseTime);
								LogUtil.debug(TAG, "onActivityResumed: mainUiDiffTime = " + mainUiDiffTime);
								// 大于500ms, 并且时间戳小于500ms
								if (mainUiDiffTime > 500 && diffStart < 500) {
									Log.d(TAG, "onActivityResumed: app inner UI back to mainUI");
									if (activity instanceof PageNameProvider) {
										BiReport.create()
												.putKey("da_activity", ((PageNameProvider) activity).getPageName())
												.putKey("da_ui_event_name", "resumeInnerUI")
												.apply("da_ui_activity_event");
									}
								}
							}
						}
						mainPauseTime = 0;
					}
					// Reset so the next resume needs a fresh pause before any timing is measured.
					pauseTime = 0L;
				}

				@Override
				public void onActivityPaused(Activity activity) {
					boolean supportsHomeAd = new HomeAdSupportChecker().supportsHomeAd(activity);
					String name = activity.getComponentName().getClassName();
					LogUtil.debug(TAG, "onActivityPaused: supportHomeAd = " + supportsHomeAd + ", " + activity);
					if (resumedActivities.contains(name)) {
						resumedActivities.remove(name);
					}

					if (supportsHomeAd || activity instanceof StatusBarActivity
                            || activity instanceof BaseActivity) {
						// Moving the name from visible to paused is what lets checkHasPause
						// recognise the next resume of this class as a return.
						visibleActivities.remove(name);
						pausedActivities.add(name);
					}

					// Recorded for every activity, tracked or not, so pauseTime is the latest
					// pause of any screen.
					pauseTime = System.currentTimeMillis();

					if (TextUtils.equals(name, MainActivity.class.getName())) {
						mainPauseTime = System.currentTimeMillis();
					}
					LogUtil.debug(TAG, "onActivityPaused: pauseActivityList size =" + pausedActivities.size());
				}

				@Override
				public void onActivityStopped(Activity activity) {
					LogUtil.debug(TAG, "onActivityStopped: " + activity);
					if (new HomeAdSupportChecker().supportsHomeAd(activity) || activity instanceof StatusBarActivity ||
							activity instanceof BaseActivity) {
						// Stopping a tracked screen marks the app as stopped and arms checkHomeAd
						// if a home broadcast already came.
						HomeKeyEventReceiver.onStop();
					}
				}

				@Override
				public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
				}

				@Override
				public void onActivityDestroyed(Activity activity) {
					String name = activity.getComponentName().getClassName();
					LogUtil.debug(TAG, "onActivityDestroyed: " + name);
					// A destroyed activity leaves no pause record behind.
					if (pausedActivities.contains(name)) {
						pausedActivities.remove(name);
					}

					if (TextUtils.equals(name, SplashAdActivity.class.getName())) {
						Log.d(TAG, "onActivityDestroyed: splashActivity set null, " + splashActivity + ", " + DeviceInfo.getSummary());
						splashActivity = null;
					}
				}
			});
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Only CLOSE_SYSTEM_DIALOGS with reason homekey, recentapps or fs_gesture is handled;
		// other actions only log.
		if(!TextUtils.isEmpty(action) && context != null) {
			LogUtil.debug(TAG, "onReceive: " + action);
			if (TextUtils.equals(action, "android.intent.action.CLOSE_SYSTEM_DIALOGS")) {
				String reason = intent.getStringExtra("reason");
				LogUtil.debug(TAG, "onReceive: reason=" + reason);
                boolean isRecentApps = TextUtils.equals(reason, "recentapps");
				if (TextUtils.equals(reason, "homekey")
						|| isRecentApps
						|| TextUtils.equals(reason, "fs_gesture")) {
					// Recent-apps broadcasts are never debounced and do not update
					// lastReceiveTime.
					if (!isRecentApps && isFastDoubleReceive()) {
						Log.d(TAG, "onReceive: isFastDoubleReceive");
						return;
					}
					LogUtil.debug(TAG, "onReceive: reason=" + reason + ", onStop=" + stopped);
					// 短按Home键
					AppState.homeKeyPressed = true;
					// If a tracked activity already stopped before this broadcast, arm the check
					// now; otherwise onStop arms it later.
					if (stopped) {
						checkHomeAd = true;
					}
					homePressed = true;
                    homeKeyReceived = true;
					if (AppState.needStreamRefresh) {
						// Action strings are prefixed with the package name so only listeners of
						// this app match them.
						context.sendBroadcast(new Intent(context.getPackageName() + ".homekey.stream.refresh"));
					}
					context.sendBroadcast(new Intent(context.getPackageName() + ".homekey.pressed"));
					AdAwakeStatisticUtil.INSTANCE.onResume();

					try {
						// The lookup by context is overwritten by the loop, so the runnable of the
						// last-inserted context is the one run; exceptions are caught so the
						// remaining steps still run.
						Runnable runnable = refreshRunnables.get(context);
						for (Context c : refreshRunnables.keySet()) {
							runnable = refreshRunnables.get(c);
						}
						if (runnable != null) {
							runnable.run();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					AdController.getInstance().onHomeKeyPressed();

					// Records the home press in the "permissionSp" preferences under "isHome".
					SharedPreferences preferences = context.getSharedPreferences("permissionSp",Context.MODE_PRIVATE);
					preferences.edit().putBoolean("isHome", true).apply();

				}
			}
			Log.d(TAG, "onReceive: checkHomeAd = " + checkHomeAd + ", mHomePressed = " + homePressed);
		}
	}

	/**
	 * Marks that an app launch was started, which allows the open ad on return to MainActivity
	 * even when more than 500 ms passed since its start.
	 */
	public static void setLaunchAppSuccess(boolean success) {
		Log.d(TAG, "setLaunchAppSuccess: " + success);
        launchAppSuccess = success;
    }

	/**
	 * A repeated context replaces its runnable while LinkedHashMap keeps its original position in
	 * the order.
	 */
	public void setRefreshOpenAdRunnable(Context context, Runnable runnable) {
		refreshRunnables.put(context, runnable);
	}

	public void removeRefreshOpenAdRunnable(Context context) {
		if (refreshRunnables.containsKey(context)) {
			refreshRunnables.remove(context);
		}
	}

	/**
	 * Only logs the process name; it sets no state.
	 */
	public static void init(String processName) {
		Log.d(TAG, "init: mProcessName=" + processName);
	}

    /**
     * True while any activity has resumed and not yet paused.
     */
    public static boolean hasResumedActivity() {
		return !resumedActivities.isEmpty();
	}

	/**
	 * True only when MainActivity is among the tracked visible screens.
	 */
	public static boolean checkHomeInForeground() {
		return !visibleActivities.isEmpty() && visibleActivities.contains(MainActivity.class.getName());
	}

	/**
	 * A dropped broadcast leaves the timestamp unchanged, so quick repeats are measured from the
	 * last accepted one: accepted at 1000, 1300 is dropped, 1600 has diff 600 and is accepted.
	 */
	private boolean isFastDoubleReceive() {
		long time = System.currentTimeMillis();
		long diff = Math.abs(time - lastReceiveTime);
		if (diff < DOUBLE_PRESS_INTERVAL) {//间隔小于500ms的多次点击
			return true;
		}
		lastReceiveTime = time;
		return false;
	}

	/**
	 * Finishes the splash only if it exists and is not already finishing, then drops the
	 * reference.
	 */
	public static void finishSplashActivity() {
		if (splashActivity != null && !splashActivity.isFinishing()) {
			Log.d(TAG, "finishSplashActivity: " + splashActivity + ", " + DeviceInfo.getSummary());
			splashActivity.finish();
			splashActivity = null;
		}
	}

    /**
     * Linear scan comparing with TextUtils.equals, so a null name matches a null entry.
     */
    private static boolean checkHasPause(String name) {
		boolean hasPause = false;
		if (!pausedActivities.isEmpty()) {
			for (String n:pausedActivities) {
				if (TextUtils.equals(n, name)) {
					hasPause = true;
					break;
				}
			}
		}
		Log.d(TAG, "checkHasPause: result = " + hasPause + ", className=" + name + ", size = " + pausedActivities.size());
		return hasPause;
	}

	/**
	 * Kept until a home-triggered splash starts, which clears it; the open ad on return from
	 * another app also receives it but does not clear it.
	 */
	public static void setCloseAdRunnable(Runnable runnable) {
		closeAdRunnable = runnable;
	}


	/**
	 * 重置home开屏的状态
	 */
	public static void resetHomeAd() {
		LogUtil.debug(TAG, "resetHomeAd: ");
		// Clearing all three flags means both a new home press and a new stop are needed to arm
		// the next splash.
		checkHomeAd = false;
		homePressed = false;
		stopped = false;
	}

	public static void onStop() {
		LogUtil.debug(TAG, "onStop: mHomePressed = " + homePressed);
		// Either order arms the check: stop after a home press sets it here, and a press after a
		// stop sets it in onReceive.
		stopped = true;
		if (homePressed) {
			checkHomeAd = true;
		}
	}
}
