package com.syretix.weif.ad;

import android.app.Activity;
import android.os.SystemClock;

import com.example.bytedancebi.BiReport;

import java.util.HashMap;
import java.util.Map;

/** Page-duration statistics: the time from a page's resume to its pause is reported to BI. */
public class PageStatHelper {
    private static final Map<Integer, Long> resumed = new HashMap<>();

    public static synchronized void onPageResume(int page) {
        resumed.put(page, SystemClock.elapsedRealtime());
    }

    public static synchronized void onPagePause(Activity activity, int page) {
        // Removed, so a second pause without a resume reports nothing.
        Long start = resumed.remove(page);
        if (start != null) {
            // In milliseconds: resumed at 10000 and paused at 12500 reports 2500.
            BiReport.create().putKey("da_page", page).putKey("da_duration", SystemClock.elapsedRealtime() - start)
                    .apply("da_page_stay");
        }
    }
}
