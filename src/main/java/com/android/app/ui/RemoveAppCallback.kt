/*
 * After an uninstall result of 2, removes every appList entry matching the uid and package of the
 * popup's app. It then saves the list through AppListStore on the main thread and rebuilds the
 * adapter; other results change nothing.
 */
package com.android.app.ui

import android.text.TextUtils
import com.galtenor.kxqp.util.AsyncRunner
import com.syretix.weif.ad.AppInfo
import com.syretix.weif.ad.AppListStore
import com.syretix.weif.ad.interstitial.PopupActionCallback

class RemoveAppCallback(private val adapter: AppNewRecyclerAdapter, private val appInfo: AppInfo) : PopupActionCallback() {
    override fun onUninstall(result: Int) {
        if (result == 2) {
            // The iterator's remove() drops matches mid-loop, duplicates included, without a
            // ConcurrentModificationException.
            val iterator = adapter.getList().iterator()
            while (iterator.hasNext()) {
                val item = iterator.next()
                if (item.uid == appInfo.uid
                    && TextUtils.equals(item.appPackageName, appInfo.appPackageName)) {
                    iterator.remove()
                }
            }
            AsyncRunner.runOnMainThread { removeAndRefresh(adapter) }
        }
    }

    private fun removeAndRefresh(adapter: AppNewRecyclerAdapter) {
        AppListStore.save(adapter.context, adapter.getList())
        adapter.refresh()
    }
}
