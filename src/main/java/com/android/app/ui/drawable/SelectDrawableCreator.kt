package com.android.app.ui.drawable

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.view.Gravity

/**
 * The outer corner beside a selected tab: its bounds filled with the colour, less a quarter
 * circle at the top corner away from the tab (top right for a tab at the start, top left for one
 * at the end), so the tab's background flows into the panel below in a curve.
 */
class SelectDrawableCreator(color: Int, private val gravity: Int) : Drawable() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color }

    override fun draw(canvas: Canvas) {
        val b = bounds
        // The radius is the shorter side: bounds of 20×30 cut a quarter circle of radius 20.
        val r = minOf(b.width(), b.height()).toFloat()
        // The centre sits on the top corner away from the tab; any gravity other than START counts
        // as end.
        val cx = if (gravity == Gravity.START) b.right.toFloat() else b.left.toFloat()
        val path = Path().apply { addRect(b.left.toFloat(), b.top.toFloat(), b.right.toFloat(), b.bottom.toFloat(), Path.Direction.CW) }
        // DIFFERENCE removes the circle from the rectangle, leaving the concave curve.
        path.op(Path().apply { addCircle(cx, b.top.toFloat(), r, Path.Direction.CW) }, Path.Op.DIFFERENCE)
        canvas.drawPath(path, paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Deprecated("Drawable.getOpacity")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
