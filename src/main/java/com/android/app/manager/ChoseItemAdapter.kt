/*
 * Lists ChoseItemBean rows with a checkbox and keeps the selection to a single row. A row click
 * rewrites every bean's checked flag, then calls the onItemChecked callback so the owning dialog
 * can update its current choice.
 */
package com.android.app.manager

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import com.android.app.manager.AITD.ChoseItemBean
import com.syretix.weif.R
import com.syretix.weif.ui.adapter.BaseRecyclerAdapter
import com.syretix.weif.ui.adapter.RecyclerViewHolder

class ChoseItemAdapter(
    context: Context,
    items: ArrayList<ChoseItemBean>,
    private val onItemChecked: (ChoseItemBean) -> Unit,
) : BaseRecyclerAdapter<ChoseItemBean>(context, R.layout.item_choose_install_type, items) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        val viewHolder = super.onCreateViewHolder(parent, viewType)
        // The listener is attached once per holder and reads adapterPosition when clicked, so a
        // recycled holder acts on the row it currently shows.
        viewHolder.itemView.setOnClickListener { onItemClick(viewHolder, it) }
        return viewHolder
    }

    private fun onItemClick(holder: RecyclerViewHolder, view: View) {
        val size = mDatas.size
        // Every bean except the clicked one is unchecked. For example, with three rows a click on
        // position 2 leaves false, false, true, and the callback receives the third bean.
        for (i in 0 until size) {
            mDatas[i].checked = i == holder.adapterPosition
            if (i == holder.adapterPosition) {
                onItemChecked(mDatas[i])
            }
        }
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
        val item = mDatas[position]
        holder.getView<TextView>(R.id.itemText).text = item.text
        holder.getView<TextView>(R.id.itemText2).apply {
            this.text = item.subtitle
            // The subtitle line collapses when the subtitle is null or empty; every bean built in
            // AITD passes null, so it is hidden there.
            visibility = if (TextUtils.isEmpty(item.subtitle)) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }
        holder.getView<CheckBox>(R.id.cb_choose).isChecked = item.checked
        holder.itemView.isSelected = item.checked
    }
}
