/*
 * Fills grid slots that show no app. The row is sized like the other item holders, all three child
 * views are hidden once at construction, and the slot reports itself neither clickable nor
 * focusable.
 */
package com.android.app.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.app.list.adapter.ItemViewHolder
import com.android.app.list.adapter.item.ListItem
import com.galtenor.kxqp.ui.ScreenChangeHelper
import com.syretix.weif.R

class PlaceholderViewHolder(itemView: View) : ItemViewHolder(itemView) {
    private val icon: ImageView
    private val name: TextView
    private val redPoint: ImageView

    override fun bindItem(data: ListItem) {
        val context = itemView.context
        // The bound item is ignored, and only the height is set. Since nothing else changes after
        // init, the hidden views stay hidden on every bind.
        val gridWidth = ScreenChangeHelper.getRealScreenWidth(context)
        val gridHeight = gridWidth / 4
        (itemView.layoutParams as RecyclerView.LayoutParams).height = gridHeight
    }

    override fun isClickable(): Boolean {
        return false
    }

    override fun isFocusable(): Boolean {
        return false
    }

    init {
        icon = itemView.findViewById(R.id.item_app_icon)
        name = itemView.findViewById(R.id.tv_item_name)
        redPoint = itemView.findViewById(R.id.iv_red_point)
        icon.visibility = View.GONE
        name.visibility = View.GONE
        redPoint.visibility = View.GONE
    }
}
