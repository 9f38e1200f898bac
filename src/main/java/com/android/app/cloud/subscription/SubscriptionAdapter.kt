/*
 * Shows a fixed list of subscription order options in a RecyclerView, one row per CloudOrderInfo,
 * and highlights each row whose selected flag is set. A click on a row passes its option to the
 * onOptionSelected callback. The adapter never changes selection or asks for a redraw itself, so
 * the caller must update the selected flags and refresh the list.
 */
package com.android.app.cloud.subscription

import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.android.app.cloud.data.CloudProduct
import com.syretix.weif.R

class SubscriptionAdapter(
    private val options: List<CloudProduct.CloudOrderInfo>,
    private val onOptionSelected: (CloudProduct.CloudOrderInfo) -> Unit,
) : RecyclerView.Adapter<SubscriptionAdapter.OptionViewHolder>() {

    private val tag = "SubscriptionAdapter"

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_subscription_option, parent, false)
        return OptionViewHolder(view)
    }

    override fun onBindViewHolder(holder: OptionViewHolder, position: Int) {
        holder.bind(options[position])
    }

    override fun getItemCount(): Int = options.size

    inner class OptionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val titleView: TextView = view.findViewById(R.id.tv_title)
        private val priceView: TextView = view.findViewById(R.id.tv_price)
        private val checkView: ImageView = view.findViewById(R.id.iv_order_check)

        fun bind(option: CloudProduct.CloudOrderInfo) {
            Log.d(tag, "bind: $option")
            val context = itemView.context

            // 更新文本
            titleView.text = option.orderTitle
            // The price uses the value's default string form, so an orderCurrentPrice of 30 shows
            // as "￥ 30/月".
            priceView.text = "￥ ${option.orderCurrentPrice}/月"

            // 颜色与状态
            titleView.setTextColor(Color.parseColor(if (option.selected) "#734A07" else "#333333"))
            priceView.setTextColor(Color.parseColor(if (option.selected) "#734A07" else "#333333"))
            // Unselected rows use GONE, so the check mark takes no space.
            checkView.visibility = if (option.selected) View.VISIBLE else View.GONE

            // 选中状态
            itemView.isSelected = option.selected

            // The listener is set again on every bind, so a recycled row reports its current
            // option and not the one it showed before.
            itemView.setOnClickListener { handleClick(option, it) }
        }

        private fun handleClick(option: CloudProduct.CloudOrderInfo, v: View?) {
            onOptionSelected(option)
        }
    }


}
