/*
 * Adds a 6 dp top gap to every row except adapter position 0, so space appears only between rows,
 * not above the first.
 */
package com.android.app.manager

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.syretix.weif.ad.DensityUtil

class ItemSpaceDecoration(private val context: Context) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) != 0) {
            outRect.top = DensityUtil.dp2px(context, 6f)
        }
    }

}
