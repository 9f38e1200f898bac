/*
 * RecyclerView adapter base over an internal list of ListItem. Each item's type becomes the view
 * type, subclasses create a holder for that type, and binding hands the item at the position to
 * its holder.
 */
package com.android.app.list.adapter

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.android.app.list.adapter.item.ListItem

abstract class AbstractItemAdapter : RecyclerView.Adapter<ItemViewHolder>() {
    private val items: ArrayList<ListItem> = ArrayList()

    /**
     * Returns the live backing list, so callers that change it must issue the adapter notify calls
     * themselves.
     */
    fun getDataList(): ArrayList<ListItem> = items

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder =
        createItemViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        bindItem(holder, position)
    }

    /**
     * By default returns an EmptyItemViewHolder, so a type a subclass does not handle shows as a
     * blank row.
     */
    open fun createItemViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder =
        EmptyItemViewHolder(parent.context)

    open fun bindItem(holder: ItemViewHolder, position: Int) {
        val item = items[position]
        holder.bindItem(item)
    }

    open fun bindItemWithPayloads(holder: ItemViewHolder, position: Int, payloads: MutableList<Any>) {
        val item = items[position]
        holder.bindItemWithPayloads(item, payloads)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int, payloads: MutableList<Any>) {
        bindItemWithPayloads(holder, position, payloads)
    }

    fun getItem(position: Int) = items.getOrNull(position)

    override fun getItemCount(): Int = items.size

    /**
     * Throws for a position outside the list, unlike getItem, which returns null.
     */
    override fun getItemViewType(position: Int) = items[position].type
}
