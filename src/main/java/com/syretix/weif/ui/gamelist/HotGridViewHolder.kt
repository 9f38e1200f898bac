/*
 * Shows one row of the hot-game grid. Its cells are created once and each is filled with a game's
 * icon and name, or hidden when the list runs out. The row index and column count choose which
 * slice of the hot list the row shows, and only row 0 shows the hot header. Taps go through
 * onGameClick, which reads the holder's current onClick, so a handler set with setOnClick after
 * bindPage still receives clicks.
 */
package com.syretix.weif.ui.gamelist

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galtenor.kxqp.util.InflateUtil
import com.syretix.weif.GameInfo
import com.syretix.weif.GameUtil
import com.syretix.weif.R
import com.syretix.weif.ad.DensityUtil
import com.syretix.weif.ad.PackageCache

class HotGridViewHolder(
    view: View,
    itemCount: Int,
) : RecyclerView.ViewHolder(view) {

    companion object Holder {

        /**
         * onClick is read when the tap happens, not captured when the cell is bound.
         */
        private fun onGameClick(holder: HotGridViewHolder, game: GameInfo, view: View?) {
            return holder.onClick.invoke(game)
        }
    }


    private val context: Context = view.context
    private val headerView: TextView = view.findViewById(R.id.add_game_header_hot)
    private val container: LinearLayout = view.findViewById(R.id.fl_item_container)
    /**
     * Starts as a no-op, so taps before setOnClick do nothing.
     */
    private var onClick: (GameInfo) -> Unit = NoopClickHandler

    private val viewCache = ArrayList<View>()

    init {
        for (i in 0 until itemCount) {
            val itemView = InflateUtil.inflate(context, R.layout.fg7)

            // Zero width with weight 1 splits the row's width equally among all cells.
            val params = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT)
            params.weight = 1f
            params.leftMargin = DensityUtil.dpToPx(context, 4f)
            params.rightMargin = DensityUtil.dpToPx(context, 6f)
            params.topMargin = DensityUtil.dpToPx(context, 4f)
            params.bottomMargin = DensityUtil.dpToPx(context, 6f)
            container.addView(itemView, params)
            viewCache.add(itemView)
        }
    }

    fun setOnClick(onClick: (GameInfo) -> Unit) {
        this.onClick = onClick
    }

    /**
     * columns must not exceed the itemCount given to the constructor, or viewCache[i] is out of
     * range.
     */
    fun bindPage(index: Int, hotList: List<GameInfo>, columns: Int) {
        // The header is hidden first because a recycled holder may last have shown row 0.
        headerView.visibility = View.GONE
        if (index == 0) {
            headerView.visibility = View.VISIBLE
            headerView.text = context.resources.getString(R.string.hot_app)
        }

        for (i in 0 until columns) {
            val cell = viewCache[i]
            // Example: row 1 with 3 columns shows games 3, 4 and 5.
            val gameIndex = index * columns + i
            if (gameIndex >= hotList.size) {
                // INVISIBLE rather than GONE keeps an empty cell's share of the width, so the
                // other cells do not stretch. With 7 games, row 2 shows game 6 in its first cell
                // and hides the other two.
                cell.visibility = View.INVISIBLE
            } else {
                cell.visibility = View.VISIBLE
                bindGame(cell, hotList[gameIndex])
            }
        }
    }

    private fun bindGame(cell: View, game: GameInfo) {
        val root = cell.findViewById<View>(R.id.add_game_grid_root)
        val iconView = cell.findViewById<ImageView>(R.id.app_icon)
        // The default icon is set first so a recycled cell does not keep the previous game's icon.
        // It stays when the lookup below leaves game.icon null.
        iconView.setImageResource(R.drawable.default_icon)
        val tvName = cell.findViewById<TextView>(R.id.app_name)
        // 图标未加载时按包名查询并缓存到 game 上
        if (game.icon == null) {
            // The icon is looked up the same way as in GameItemViewHolder.bind and cached on the
            // game object. A failure is printed and leaves the default icon in place.
            try {
                val info = PackageCache.getPackageInfo(
                    game.packageName,
                )
                    ?: com.android.g.a.a(context, game.packageName)
                if (info != null) {
                    game.icon =
                        GameUtil.loadIcon(info.applicationInfo, context.packageManager)
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }

        if (game.icon != null) {
            iconView.setImageDrawable(game.icon)
        }
        tvName.text = game.appName

        // The listener is replaced on every bind, so a recycled cell reports the game it shows
        // now.
        root.setOnClickListener {
            onGameClick(this, game, it)
        }
    }
}
