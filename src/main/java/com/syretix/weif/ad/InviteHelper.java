package com.syretix.weif.ad;

import android.content.Context;

import com.example.bytedancebi.BiReport;

/** Records that the user opened an invite entry (the type tells which) to BI. */
public class InviteHelper {
    public static void recordInvite(Context context, int type) {
        // Only the type is reported; the context plays no part.
        BiReport.create().putKey("da_invite_type", type).apply("da_invite");
    }
}
