/*
 * Binds the install-type choices into a single-selection list inside the choose-install-type
 * dialog. A row click rewrites every item's checked flag, refreshes the hint through
 * InstallTypeHelper.updateTipVisibility and redraws all rows. The dialog's next-step handler later
 * reads those same checked flags from this adapter's data.
 */
package com.android.app.mirror

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import com.android.app.mirror.InstallTypeHelper.InstallTypeItem
import com.syretix.weif.R
import com.syretix.weif.swipe.GlobalConfig
import com.syretix.weif.ui.adapter.BaseRecyclerAdapter
import com.syretix.weif.ui.adapter.RecyclerViewHolder

class InstallTypeAdapter(
    private val context: Context,
    list: List<InstallTypeItem>,
    private val tvHint: TextView
) : BaseRecyclerAdapter<InstallTypeItem>(context, R.layout.item_choose_install_type, list) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int):
            RecyclerViewHolder {
        val holder = super.onCreateViewHolder(parent, viewType)
        // The listener is attached once per holder and reads adapterPosition at click time, so it
        // follows whichever row the holder shows now. If the position is NO_POSITION (-1), no
        // index matches: every item ends unchecked and the hint is left as it was.
        holder.itemView.setOnClickListener { _ ->
            var item: InstallTypeItem? = null
            this.mDatas.forEachIndexed { index, it ->
                it.checked = index == holder.adapterPosition
                if (it.checked) {
                    item = it
                }
            }
            item?.let {
                InstallTypeHelper.updateTipVisibility(
                    context,
                    tvHint,
                    it
                )
            }
            // A full refresh is needed because the row that was checked before must also be
            // redrawn as unchecked.
            this.notifyDataSetChanged()
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
        if (mDatas[position] != null) {
            val itemView = holder.itemView
            // In WeChat mode the title comes from string resources chosen by type, and the item's
            // own title is ignored. The description is hidden in that mode, and the tag is shown
            // only outside it.
            holder.getView<TextView>(R.id.item_title).text =
                if (GlobalConfig.isWechatMode(context)) {
                    if (mDatas[position].type == InstallTypeHelper.TYPE_ALONE) {
                        context.getString(R.string.unnamed_wechat_account)
                    } else {
                        context.getString(R.string.real_wechat_account)
                    }
                } else {
                    mDatas[position].title
                }
            with(holder.getView<TextView>(R.id.item_desc)) {
                visibility = if (GlobalConfig.isWechatMode(this@InstallTypeAdapter.context)) View.GONE else View.VISIBLE
                text = mDatas[position].desc
            }
            with(holder.getView<TextView>(R.id.item_tag)) {
                visibility = if (!GlobalConfig.isWechatMode(this@InstallTypeAdapter.context)) View.VISIBLE else View.GONE
                text = mDatas[position].tag
                isSelected = mDatas[position].checked
            }
            itemView.isSelected = mDatas[position].checked
            holder.getView<CheckBox>(R.id.cb_choose_install)
                .isChecked = mDatas[position].checked
        }
    }
}
