/*
 * Placeholder holder around a plain View that binds nothing and is neither clickable nor
 * focusable.
 */
package com.android.app.list.adapter

import android.content.Context
import android.view.View

import com.android.app.list.adapter.item.ListItem

class EmptyItemViewHolder(context: Context, view: View = View(context)) : ItemViewHolder(view) {
    override fun bindItem(data: ListItem) {}

    override fun isClickable() = false

    override fun isFocusable() = false
}
