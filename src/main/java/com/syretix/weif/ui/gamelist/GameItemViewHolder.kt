/*
 * Binds one row of the alphabetical game list: letter headers, grouped backgrounds, a divider, and
 * the game's icon and name. The adapter calls bind with the game, its index within the game list
 * (hot rows excluded), that whole list, and whether hot games exist. A group is a run of adjacent
 * items whose sortLetters start with the same letter, ignoring case, so the list should already be
 * sorted by sortLetters. Holders are recycled, so bind rewrites every visibility, margin and
 * background it touches on each call rather than relying on earlier state.
 */
package com.syretix.weif.ui.gamelist

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.galtenor.kxqp.Versioning
import com.galtenor.kxqp.util.ResourceUtil
import com.galtenor.kxqp.util.ViewUtil
import com.syretix.weif.GameInfo
import com.syretix.weif.GameUtil
import com.syretix.weif.R
import com.syretix.weif.swipe.GlobalConfig
import com.syretix.weif.ad.DensityUtil
import com.syretix.weif.ad.PackageCache

class GameItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val context: Context = view.context

    private val header2Layout: View = view.findViewById(R.id.game_item_header2_layout)
    private val itemLayout: View = view.findViewById(R.id.game_item_ll)
    private val headerView: TextView = view.findViewById(R.id.game_item_header)
    private val header2View: TextView = view.findViewById(R.id.game_item_header2)
    private val iconView: ImageView = view.findViewById(R.id.add_game_iv)
    private val nameView: TextView = view.findViewById(R.id.add_game_tv)
    private val addButton: View = view.findViewById(R.id.add_game_btn)
    private val divider: View = view.findViewById(R.id.list_divider)
    private val header2Icon: ImageView = view.findViewById<ImageView>(R.id.item_header2_img)

    /**
     * These three views are looked up by resource name and are typed View?, so they are only
     * changed through ViewUtil.setVisiable.
     */
    private val topFill: View? = ViewUtil.findView(ResourceUtil.getId(context, "top_fill"), view)
    private val bottomFill: View? = ViewUtil.findView(ResourceUtil.getId(context, "game_item_header2_fill_bottom"), view)
    private val header2TopFill: View? = ViewUtil.findView(ResourceUtil.getId(context, "game_item_header2_fill_top"), view)

    fun getItemLayout(): View = itemLayout

    init {
        // The default icon is set only here, and bind later replaces it with data.icon. If that is
        // still null, the view gets no drawable and the default does not come back.
        iconView.setImageResource(R.drawable.default_icon)
        if (GlobalConfig.useAlternateIcon(context)) {
            header2Icon.setImageResource(R.drawable.ii)
        }
        // The layout's background is cleared in every case. An ImageButton then gets the drawable
        // as its background, while a Button gets it as its top compound drawable.
        addButton.setBackgroundResource(0)
        if (addButton is ImageButton) {
            Versioning.setBackgroundDrawable(
                R.drawable.yg1,
                addButton, context
            )
        } else if (addButton is Button) {
            addButton.setCompoundDrawablesWithIntrinsicBounds(
                null,
                ResourcesCompat.getDrawable(
                    view.resources, R.drawable.yg1,
                    context.theme
                ), null, null
            )
        }
    }

    /**
     * data.sortLetters and its neighbours' sortLetters must be non-empty, because indexing [0] and
     * substring(0, 1) throw on an empty string. index must also be a valid index into list.
     */
    fun bind(data: GameInfo, index: Int, list: List<GameInfo>, hasGroup: Boolean) {
        // These fill views are put back to their defaults on every bind, and only item 0 with hot
        // games present turns topFill on again.
        ViewUtil.setVisiable(topFill, View.GONE)
        ViewUtil.setVisiable(bottomFill, View.VISIBLE)
        ViewUtil.setVisiable(header2TopFill, View.GONE)

        // Example with sortLetters "a", "B", "b", "c": index 1 starts a group because 'B' differs
        // from 'A', index 2 does not, and index 3 is both first and last of its group.
        val isFirstInGroup = isFirstInGroup(data, list, index)

        if (isFirstInGroup) {
            // Only item 0 of the whole list also shows the second header. Its count is list.size,
            // the number of all games, not the size of this letter group.
            if (index == 0) {
                headerView.visibility = View.VISIBLE
                header2Layout.visibility = View.VISIBLE
                // The header shows the first character as stored, without the uppercasing used
                // when groups are compared.
                headerView.text = data.sortLetters.substring(0, 1)

                // hasGroup is true when hot games exist. It chooses between the two labels and
                // decides whether topFill is shown.
                if (!hasGroup) {
                    val label = context.resources.getString(R.string.all_app)
                    header2View.text = "$label(${list.size})"
                } else {
                    ViewUtil.setVisiable(topFill, View.VISIBLE)
                    val label =
                        context.resources.getString(R.string.other_app)
                    header2View.text = "$label(${list.size})"
                }

                (itemLayout.layoutParams as RelativeLayout.LayoutParams).topMargin =
                    DensityUtil.dpToPx(context, 8f)
                (headerView.layoutParams as RelativeLayout.LayoutParams).topMargin =
                    DensityUtil.dpToPx(context, 6f)
            } else {
                // Later groups get smaller top margins than the first one: 4dp and 2dp instead of
                // 8dp and 6dp.
                headerView.visibility = View.VISIBLE
                header2Layout.visibility = View.GONE

                headerView.text = data.sortLetters.substring(0, 1)

                (itemLayout.layoutParams as RelativeLayout.LayoutParams).topMargin =
                    DensityUtil.dpToPx(context, 4f)
                (headerView.layoutParams as RelativeLayout.LayoutParams).topMargin =
                    DensityUtil.dpToPx(context, 2f)
            }
        } else {
            (itemLayout.layoutParams as RelativeLayout.LayoutParams).topMargin = 0
            (headerView.layoutParams as RelativeLayout.LayoutParams).topMargin = 0
            // Items inside a group get zero margins and no headers, which undoes whatever a
            // recycled holder showed last.
            headerView.visibility = View.GONE
            header2Layout.visibility = View.GONE
        }

        val isLastInGroup = isLastInGroup(data, list, index)

        // The single-item case must be tested first, since both flags are true there and either
        // later branch would otherwise match.
        if (isLastInGroup && isFirstInGroup) {
            // 组内只有一个项目，使用单独的背景
            itemLayout.setBackgroundResource(R.drawable.h)
        } else if (isFirstInGroup) {
            // 组的第一个项目
            itemLayout.setBackgroundResource(R.drawable.f)
        } else if (isLastInGroup) {
            // 组的最后一个项目
            itemLayout.setBackgroundResource(R.drawable.g)
        } else {
            // 中间的项目
            itemLayout.setBackgroundResource(R.drawable.bs2)
        }

        if (isLastInGroup) {
            // The last item of a group hides its divider and gets a 4dp bottom margin to separate
            // it from the next group. INVISIBLE keeps the divider's space in the layout.
            divider.visibility = View.INVISIBLE
            (itemLayout.layoutParams as RelativeLayout.LayoutParams).bottomMargin =
                DensityUtil.dpToPx(context, 4f)
        } else {
            (itemLayout.layoutParams as RelativeLayout.LayoutParams).bottomMargin = 0
            divider.visibility = View.VISIBLE
        }
        // 图标未加载时按包名查询并缓存到 data 上
        if (data.icon == null) {
            // PackageCache is tried first, and the second call's result is used only when that
            // returns null. A found icon is stored on data, so later binds of the same GameInfo
            // skip the lookup. Any exception is printed and leaves data.icon null.
            try {
                val info = PackageCache.getPackageInfo(
                    data.packageName,
                )
                    ?: com.android.g.a.a(context, data.packageName)
                if (info != null) {
                    data.icon =
                        GameUtil.loadIcon(info.applicationInfo, context.packageManager)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        iconView.setImageDrawable(data.icon)
        nameView.text = data.appName
        // Each bind makes the button non-clickable. Row taps are handled by the listener the
        // adapter sets on the item layout.
        addButton.isClickable = false
    }

    /**
     * Index 0 always starts a group. Otherwise the first characters of this item and the previous
     * one are compared after uppercasing.
     */
    private fun isFirstInGroup(game: GameInfo, items: List<GameInfo>, index: Int): Boolean {
        if (index == 0) return true
        val currentLetter = Character.toUpperCase(game.sortLetters[0])
        val previousLetter = Character.toUpperCase(items[index - 1].sortLetters[0])
        return currentLetter != previousLetter
    }

    /**
     * The final index always ends a group. Otherwise the current item is compared with the next
     * one in the same case-insensitive way.
     */
    private fun isLastInGroup(game: GameInfo, items: List<GameInfo>, index: Int): Boolean {
        if (index == items.size - 1) return true
        val currentLetter = Character.toUpperCase(game.sortLetters[0])
        val nextLetter = Character.toUpperCase(items[index + 1].sortLetters[0])
        return currentLetter != nextLetter
    }

}
