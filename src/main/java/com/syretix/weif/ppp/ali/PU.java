package com.syretix.weif.ppp.ali;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.syretix.weif.R;
import com.syretix.weif.ad.PayOrder;
import com.syretix.weif.ad.PrivateModeHelper;
import com.syretix.weif.common.SpM;
import com.syretix.weif.util.enc.AES;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Payment helpers: the user's membership and free trial, the pay view of the auto-renew screen,
 * dates of the membership, and the AES decoding of server replies. A granted free trial's end
 * (seconds) is kept in the "alipay" prefs (trial_endTime), where FSU reads the trial state too.
 */
public class PU {
    /** A paid membership. */
    public static boolean isVipUser(Context context) {
        return PrivateModeHelper.isVip(context, false);
    }

    public static boolean isInFreeTrial(Context context) {
        return checkFreePay(context, true);
    }

    public static boolean isTrialGranted(Context context, boolean unexpired) {
        return checkFreePay(context, unexpired);
    }

    public static boolean checkFreePay(Context context) {
        return checkFreePay(context, true);
    }

    /** A free trial was granted; with unexpired, only while it runs. */
    public static boolean checkFreePay(Context context, boolean unexpired) {
        long end = SpM.getLong(context, "alipay", "trial_endTime", 0L);
        return end != 0L && (!unexpired || end * 1000 > System.currentTimeMillis());
    }

    /** The offer of the monthly membership; autoRenew adds the note that it renews each month. */
    public static View createPayView(Context context, PayOrder order, boolean autoRenew) {
        View view = LayoutInflater.from(context).inflate(R.layout.pay_view, null);
        view.findViewById(R.id.pay_view_note).setVisibility(autoRenew ? View.VISIBLE : View.GONE);
        updatePayView(context, order, view);
        return view;
    }

    /** Shows the offer for the user as now: a member renews, anyone else opens the membership. */
    public static void updatePayView(Context context, PayOrder order, View view) {
        ((TextView) view.findViewById(R.id.pay_view_title))
                .setText(isVipUser(context) ? R.string.pay_view_title_member : R.string.pay_view_title_new);
    }

    /** The date (yyyy-MM-dd) of a time in seconds; text that is no number is returned as it is. */
    public static String getDateTime(String time) {
        long seconds;
        try {
            seconds = Long.parseLong(time.trim());
        } catch (NumberFormatException e) {
            return time;
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(seconds * 1000));
    }

    public static String decrypt(String data, String key, String charset) throws Exception {
        return AES.decrypt(data, key, charset);
    }
}
