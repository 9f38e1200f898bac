/*
 * Binds a GameListItem into a grid row: the row height is a quarter of the screen width, and the
 * game's name and drawable fill the label and icon.
 */
package com.android.app.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.app.list.adapter.ItemViewHolder
import com.android.app.list.adapter.item.ListItem
import com.android.app.bean.GameListItem
import com.galtenor.kxqp.ui.ScreenChangeHelper
import com.syretix.weif.R
import com.syretix.weif.GameInfo

class SimpleItemViewHolder(itemView: View) : ItemViewHolder(itemView) {
    private val icon: ImageView
    private val name: TextView
    private val redPoint: ImageView

    override fun bindItem(data: ListItem) {
        // Other item types return before anything is touched, so the views and height stay as they
        // were last bound.
        if (data !is GameListItem) return
        val context = itemView.context
        val info: GameInfo = data.gameInfo
        val gridWidth = ScreenChangeHelper.getRealScreenWidth(context)
        val gridHeight = gridWidth / 4
        (itemView.layoutParams as RecyclerView.LayoutParams).height = gridHeight
        name.text = info.name
        // The drawable goes on the icon's background, not on its image content.
        icon.background = info.iconDrawable
        // Only the red point's image is set here; its visibility is never changed by this holder.
        redPoint.setImageResource(R.drawable.ti7)
    }

    init {
        icon = itemView.findViewById(R.id.item_app_icon)
        name = itemView.findViewById(R.id.tv_item_name)
        redPoint = itemView.findViewById(R.id.iv_red_point)
    }
}
