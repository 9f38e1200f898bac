package com.syretix.weif.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/** A list whose rows are all made of one layout; subclasses bind each row from [mDatas]. */
abstract class BaseRecyclerAdapter<T>(context: Context, private val layoutId: Int, datas: List<T>) :
    RecyclerView.Adapter<RecyclerViewHolder>() {
    /**
     * Kept by reference, not copied, so a later change to the caller's list reaches the rows only
     * after a notify.
     */
    protected var mDatas: List<T> = datas

    val datas: List<T>
        get() = mDatas

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder =
        RecyclerViewHolder(LayoutInflater.from(parent.context).inflate(layoutId, parent, false))

    override fun getItemCount(): Int = mDatas.size

    /** Shows the list instead of the current one. */
    fun upDateData(list: List<T>) {
        mDatas = list
        // Every row is rebound, since nothing here says which rows changed.
        notifyDataSetChanged()
    }
}
