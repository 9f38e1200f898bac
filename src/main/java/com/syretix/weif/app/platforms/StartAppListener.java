/*
 * A launch-animation listener: when the animation ends, it passes the app it was built with to
 * ASM.access$6000 on an AsyncRunner background thread, together with the manager given at
 * construction.
 */
package com.syretix.weif.app.platforms;

import com.galtenor.kxqp.util.AsyncRunner;
import com.syretix.weif.ad.AppInfo;
import com.syretix.weif.ad.LaunchWindowAnimation;

class StartAppListener extends LaunchWindowAnimation.Listener {
    private final ASM manager;
    private final AppInfo appInfo;

    StartAppListener(ASM manager, AppInfo appInfo) {
        this.manager = manager;
        this.appInfo = appInfo;
    }

    @Override
    public void onAnimationEnd(int isWaitingForGp) {
        AsyncRunner.execute(() -> launchNow(appInfo));
    }

    private void launchNow(AppInfo info) {
        ASM.access$6000(manager, info);
    }
}
