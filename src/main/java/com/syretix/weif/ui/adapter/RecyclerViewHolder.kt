package com.syretix.weif.ui.adapter

import android.util.SparseArray
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A row holder that finds each view of the row once. */
class RecyclerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val views = SparseArray<View>()

    /**
     * The cast is unchecked: asking for the wrong view type fails where the caller uses the view,
     * not here.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> getView(id: Int): T =
        (views.get(id) ?: itemView.findViewById<View>(id).also { views.put(id, it) }) as T
}
