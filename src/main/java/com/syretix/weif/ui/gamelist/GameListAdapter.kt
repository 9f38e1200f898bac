/*
 * Feeds a RecyclerView with two kinds of rows: first a block of hot-game rows holding up to
 * HOT_GRID games each, then one row per game from the main list. Positions below getHotCount() are
 * hot rows, and any later position p maps to mList[p - getHotCount()]. setData and setHidden both
 * change state and then refresh the whole list. setHidden(true) reports zero items without
 * clearing the stored data.
 */
package com.syretix.weif.ui.gamelist

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.syretix.weif.GameInfo
import com.syretix.weif.R

/**
 * 游戏列表适配器
 * 顶部显示热门游戏网格，下方按字母分组显示游戏
 */
class GameListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var recyclerView: RecyclerView? = null
    private val mList = ArrayList<GameInfo>()
    private val hotItems = ArrayList<GameInfo>()

    private var hidden: Boolean = false

    companion object {
        // 热门游戏每行显示的数量
        private const val HOT_GRID = 3

        private const val VIEW_TYPE_HOT_ROW = 0
        private const val VIEW_TYPE_GAME = 1
    }

    // 点击监听器
    private var onItemClickListener: ((Int, GameInfo) -> Unit)? = null

    fun getOnItemClickListener(): ((Int, GameInfo) -> Unit)? {
        return onItemClickListener
    }

    fun setOnItemClickListener(listener: ((Int, GameInfo) -> Unit)?) {
        this.onItemClickListener = listener
    }

    fun setHidden(hidden: Boolean) {
        this.hidden = hidden
        notifyDataSetChanged()
    }

    /**
     * Null arguments count as empty lists, and the contents are copied into the adapter's own
     * lists.
     */
    fun setData(dataList: List<GameInfo>?, hotList: List<GameInfo>?) {
        mList.clear()
        mList.addAll(dataList ?: emptyList())
        hotItems.clear()
        hotItems.addAll(hotList ?: emptyList())
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == VIEW_TYPE_HOT_ROW) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.x, parent, false)
            // HOT_GRID is passed here as the cell count and again to bindPage as the column count.
            // Because the two match, bindPage stays within the holder's cell cache.
            HotGridViewHolder(view, HOT_GRID)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.kx0, parent, false)
            GameItemViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is GameItemViewHolder) {
            // The click listener receives the adapter position, which still counts the hot rows,
            // while bind gets the index within mList.
            val data = mList[position - getHotCount()]
            holder.bind(data, position - getHotCount(), mList, hotItems.isNotEmpty())
            holder.getItemLayout().setOnClickListener {
                onItemClickListener?.invoke(position, data)
            }
        } else if (holder is HotGridViewHolder) {
            holder.bindPage(position, hotItems, HOT_GRID)
            // For a hot row, the listener receives the row's position together with the game that
            // was tapped.
            holder.setOnClick {
                getOnItemClickListener()?.invoke(position, it)
            }
        }
    }


    override fun getItemCount(): Int {
        return if (hidden) 0 else mList.size + getHotCount()
    }

    /**
     * Rounds the row count up. For example, 7 hot games at 3 per row give 7 / 3 = 2 plus 1 for the
     * remainder, so 3 rows, and position 3 then maps to mList[0].
     */
    private fun getHotCount(): Int {
        if (hotItems.size % HOT_GRID == 0) {
            return hotItems.size / HOT_GRID
        }
        return hotItems.size / HOT_GRID + 1
    }

    override fun getItemViewType(position: Int): Int {
        if (position < getHotCount()) return VIEW_TYPE_HOT_ROW
        return VIEW_TYPE_GAME
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
    }
}
