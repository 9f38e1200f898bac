/*
 * Inflates a one-action menu on each show and drops it under the tapped view; an uninstall tap
 * closes the menu, then hands the list position given to show to the callback.
 */
package com.syretix.weif.ad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.syretix.weif.R;
import com.syretix.weif.ad.interstitial.PopupActionCallback;

/** The long-press menu of a clone, below its cell: uninstall. */
public class CustomPopupWindow {
    private PopupActionCallback callback;

    public void show(Context context, View anchor, int position, AppInfo appInfo) {
        View view = LayoutInflater.from(context).inflate(R.layout.popup_app_menu, null);
        PopupWindow popup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        view.findViewById(R.id.tv_uninstall).setOnClickListener(v -> {
            popup.dismiss();
            // The callback is read at tap time, so one set after show still hears the tap; with
            // none set, the tap only closes the menu.
            if (callback != null) {
                callback.onUninstall(position);
            }
        });
        popup.showAsDropDown(anchor);
    }

    public void setCallback(PopupActionCallback callback) {
        this.callback = callback;
    }
}
