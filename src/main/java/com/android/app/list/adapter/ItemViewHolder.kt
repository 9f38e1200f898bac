/*
 * Base holder: subclasses implement bindItem, payload binding ignores the payloads and does a full
 * bind, and rows are clickable and focusable by default.
 */
package com.android.app.list.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.android.app.list.adapter.item.ListItem

abstract class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    abstract fun bindItem(data: ListItem)

    fun bindItemWithPayloads(data: ListItem, payloads: List<Any>) {
        bindItem(data)
    }

    open fun isClickable() = true

    open fun isFocusable() = true
}
