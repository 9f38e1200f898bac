/*
 * Binds one app row of a grid list. It sizes the row to a quarter of the screen width, sets the
 * label and red point, and looks for an icon first on the AppInfo, then in IconCache, then as a
 * bitmap named by appIconPath. A bitmap that is found is badged with the uid through
 * IconMergeUtility, stored back on the AppInfo and in IconCache, and shown at once. Otherwise
 * GlideUtil loads a default drawable, and DualaidIconLoadingListener badges and caches the result
 * when it arrives. boundInfo is set on every bind, so that late callback can check whether the
 * recycled holder still shows the same app.
 */
package com.android.app.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.app.list.adapter.ItemViewHolder
import com.android.app.list.adapter.item.ListItem
import com.android.app.bean.AppListItem
import com.galtenor.kxqp.callback.ImageLoadingListener
import com.galtenor.kxqp.info.DualaidApkInfoUser
import com.galtenor.kxqp.ui.ScreenChangeHelper
import com.galtenor.kxqp.util.GlideUtil
import com.galtenor.kxqp.util.IconNameUtil
import com.galtenor.kxqp.util.ResourceUtil
import com.syretix.weif.R
import com.syretix.weif.ad.AppInfo
import com.syretix.weif.ad.IconCache
import com.syretix.weif.ad.util.BitmapUtils
import com.syretix.weif.app.platforms.ASM
import com.syretix.weif.swipe.GlobalConfig
import com.android.app.alone.producer.util.IconMergeUtility
import java.io.File

class AppItemViewHolder(itemView: View) : ItemViewHolder(itemView) {
    val icon: ImageView
    private val name: TextView
    private val redPoint: ImageView
    /** The app the row shows now; a default icon that arrives late is kept only for it. */
    private var boundInfo: AppInfo? = null

    override fun bindItem(data: ListItem) {
        if (data !is AppListItem) return
        val context = itemView.context
        val info = data.appInfo
        boundInfo = info
        val gridWidth = ScreenChangeHelper.getRealScreenWidth(context)
        // The integer division gives a quarter of the screen width: 1080 px gives 270 px rows, and
        // 1082 px also gives 270.
        val gridHeight = gridWidth / 4
        (itemView.layoutParams as RecyclerView.LayoutParams).height = gridHeight
        //更新状态
        val showRedPoint = ASM.needShowRedPoint(context, info) // 是否使用红点
        // A recycled holder keeps the previous row's state, so both the red point's image and its
        // visibility are reset on every bind.
        redPoint.setImageResource(R.drawable.ey0)
        redPoint.visibility = if (showRedPoint) View.VISIBLE else View.GONE
        if (info.waitInstall == 1) {
            name.setText(R.string.waitting_install)
        } else {
            // A null appName becomes "", so the independent suffix can still be appended to an
            // empty label.
            val appName = if (info.appName != null) info.appName else ""
            // The suffix needs all three conditions: isMultiApp() false, the label enabled in
            // GlobalConfig, and appInstallType equal to 1.
            name.text = if (!DualaidApkInfoUser.isMultiApp() && GlobalConfig.isIndependentLabelEnabled(context) && info.appInstallType == 1) {
                appName + context.getString(R.string.app_independent)
            } else {
                appName
            }
        }
        //更新图标
        var appIcon = info.appIcon
        val iconPath = info.appIconPath
        if (appIcon == null) {
            // The cache key is the package name joined with the uid. For example, package "a.b"
            // with uid 10 gives "a.b10", the same key that is written after badging below.
            appIcon = IconCache.getInstance(context).get(info.appPackageName + info.uid)
        }
        // Only an appIconPath without a path separator is treated as a bitmap name. If loading it
        // fails, the error is printed and appIcon stays null, so the row falls through to the
        // default-icon load.
        if (appIcon == null && !iconPath.contains(File.separator)) {
            try {
                appIcon = BitmapUtils.getBitmap(context, iconPath)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // This one package always gets a bundled drawable chosen by GlobalConfig.useAltIcon, and
        // any bitmap found above is ignored.
        if (TextUtils.equals(info.appPackageName, "com.mm.tencent.unblock")) {
            //监控应用图标做特殊处理
            icon.setImageResource(if (GlobalConfig.useAltIcon(context)) R.drawable.hy else R.drawable.hx)
        } else {
            if (appIcon != null) {
                // Badging combines the bitmap with drawable i2, the uid and colour #333333. The
                // badged result, not the raw bitmap, is what info.icon and the cache hold.
                val iconCircleStyle = IconMergeUtility.drawBadgedIcon(
                    context,
                    appIcon,
                    R.drawable.i2,
                    info.uid,
                    Color.parseColor("#333333")
                )
                info.icon = iconCircleStyle
                IconCache.getInstance(context).put(info.appPackageName + info.uid, iconCircleStyle)
                icon.setImageBitmap(iconCircleStyle)
            } else {
                if (TextUtils.equals(info.appPackageName, "com.mm.tencent.unblock")) {
                    icon.setImageResource(if (GlobalConfig.useAltIcon(context)) R.drawable.hy else R.drawable.hx)
                } else {
                    // The default drawable id is looked up from a name derived from the package.
                    // GlideUtil receives it together with the listener, which finishes the icon
                    // later.
                    val iconName = IconNameUtil.getDefaultIconName(info.appPackageName)
                    val iconDefaultId = ResourceUtil.getIdOfDrawable(context, iconName)
                    GlideUtil.setImageDrawable(
                        context,
                        info,
                        icon,
                        iconDefaultId,
                        false,
                        true,
                        DualaidIconLoadingListener(
                            context,
                            info,
                            this
                        )
                    )
                }
            }
        }
    }

    /**
     * 默认图标加载完成后合成图标，并写入缓存
     */
    class DualaidIconLoadingListener(private val context: Context, private val appInfo: AppInfo, private val holder: AppItemViewHolder) : ImageLoadingListener {

        /**
         * Repeats the badging and caching done in bindItem, so the next bind of this app finds the
         * icon in IconCache. The cache and appInfo are updated even when the row now shows another
         * app.
         */
        override fun onLoadingComplete(loadedImage: Bitmap) {
            Log.d("DualaidAppsViewHolder", "onLoadingComplete: ")
            val iconCircleStyle = IconMergeUtility.drawBadgedIcon(
                context,
                loadedImage,
                R.drawable.i2,
                appInfo.uid,
                Color.parseColor("#333333")
            )
            appInfo.icon = iconCircleStyle
            IconCache.getInstance(context).put(appInfo.appPackageName + appInfo.uid, iconCircleStyle)
            // The holder may have been rebound to another app meanwhile; its row keeps that app's icon.
            if (holder.boundInfo === appInfo) {
                holder.icon.setImageBitmap(iconCircleStyle)
            }
        }

        /**
         * Only logs. Nothing is cached, so the next bind of this app starts the default load
         * again.
         */
        override fun onLoadingFailed() {
            Log.d("DualaidAppsViewHolder", "onLoadingFailed: ")
        }
    }

    /**
     * Runs at construction, so the three views are looked up once per holder and reused across
     * binds.
     */
    init {
        icon = itemView.findViewById(R.id.item_app_icon)
        name = itemView.findViewById(R.id.tv_item_name)
        redPoint = itemView.findViewById(R.id.iv_red_point)
    }
}
