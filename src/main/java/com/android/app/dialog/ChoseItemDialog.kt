/*
 * Builds its list from the items given at construction and its title from AITD.title when it is
 * created. Each way out dismisses the dialog first and then calls the listener's matching method;
 * with no listener, the dialog only closes.
 */
package com.android.app.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.app.manager.AITD
import com.android.app.manager.ChoseItemAdapter
import com.android.app.manager.ItemSpaceDecoration
import com.syretix.weif.R

/**
 * A list of choices with a close button. A tap on a row closes the dialog and hands the row to
 * the listener; close and the back key close it and say so.
 */
class ChoseItemDialog(
    context: Context,
    private val items: ArrayList<AITD.ChoseItemBean>,
    private var listener: OnItemClickListener? = null
) : Dialog(context, R.style.dialog_util) {

    /**
     * The handlers read the field when a tap happens, so a listener set after onCreate still gets
     * the taps; returns this for chaining.
     */
    fun setItemClickListener(listener: OnItemClickListener): ChoseItemDialog {
        this.listener = listener
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_chose_item)
        // Outside taps cannot close it, so each close by the user comes through a row, the close
        // button or the back key.
        setCanceledOnTouchOutside(false)
        findViewById<TextView>(R.id.tv_title).text = AITD.title
        val list = findViewById<RecyclerView>(R.id.recycler_choose_install)
        list.layoutManager = LinearLayoutManager(context)
        list.addItemDecoration(ItemSpaceDecoration(context))
        list.adapter = ChoseItemAdapter(context, items) {
            dismiss()
            listener?.onItemClicked(it)
        }
        findViewById<View>(R.id.iv_close).setOnClickListener {
            dismiss()
            listener?.onCloseClicked()
        }
    }

    /**
     * Replaces the default cancel with dismiss, so the listener learns of the back key through
     * onKeyBack.
     */
    override fun onBackPressed() {
        dismiss()
        listener?.onKeyBack()
    }

    interface OnItemClickListener {
        fun onItemClicked(itemBean: AITD.ChoseItemBean)

        fun onCloseClicked()

        fun onKeyBack()
    }
}
