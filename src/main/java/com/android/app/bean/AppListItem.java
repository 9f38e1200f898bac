package com.android.app.bean;

import com.android.app.list.adapter.item.ListItem;
import com.syretix.weif.ad.AppInfo;

/** A cloned app's cell in the home grid (item type 0). */
public class AppListItem extends ListItem {
    private final AppInfo appInfo;

    public AppListItem(AppInfo appInfo) {
        // The grid's type for cloned apps; GameListItem uses 1.
        super(0);
        this.appInfo = appInfo;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }
}
