/*
 * Draws a numbered badge over an app icon and loads or saves the bitmaps this needs.
 * drawBadgedIcon gets the main icon through loadBitmap, stretches a badge resource over it and
 * writes a one-based number near the lower right. loadBitmap turns each supported source into a
 * Bitmap or throws IllegalArgumentException.
 */
package com.android.app.alone.producer.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.Drawable

import androidx.core.graphics.drawable.toBitmap

import com.syretix.weif.ui.MJBManager
import com.syretix.weif.util.LogUtil

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

class IconMergeUtility {

    companion object {
        private const val TAG = "IconMergeUtility"

        /**
         * A failure in loadBitmap propagates to the caller. If the badge resource does not decode,
         * the main bitmap itself is returned without a badge; otherwise a new bitmap is drawn and
         * the main bitmap is left unchanged.
         */
        fun drawBadgedIcon(
            context: Context,
            mainIcon: Any,
            badgeResId: Int,
            index: Int,
            numberColor: Int
        ): Bitmap {
            // 加载主图标
            val baseBitmap = loadBitmap(context, mainIcon)
            // 加载角标
            val badge = BitmapFactory.decodeResource(context.resources, badgeResId) ?: return baseBitmap
            // The badge is stretched to the icon's full size and drawn at the origin, so a 192x192
            // icon gets a 192x192 badge over it.
            val badgeW = baseBitmap.width
            val badgeH = baseBitmap.height
            val bitmap = Bitmap.createBitmap(baseBitmap.width, baseBitmap.height, baseBitmap.config)
            val canvas = Canvas(bitmap)
            val paint = Paint()
            // Draw base icon
            canvas.drawBitmap(baseBitmap, 0f, 0f, paint)

            // draw badge
            val dst = Bitmap.createScaledBitmap(badge, badgeW, badgeH, true)
            // 在指定位置绘制角标
            canvas.drawBitmap(dst, 0f, 0f, paint)
            // Only the scaled copy is recycled, since its pixels are already drawn onto the
            // result.
            dst.recycle()

            // 设置角标上面的数字
            val textSize: Float = badgeW * 0.2f // 文字大小
            // The text size is 20% of the width, so a 200px icon gets 40px text.
            paint.textSize = textSize
            paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            paint.setColor(numberColor)
            val rect = Rect()
            // The number is one-based: index 0 draws "1".
            val number = "${index + 1}"
            paint.getTextBounds(number, 0, number.length, rect)
            // The anchor sits at 85% of width and height when any of the three MJBManager checks
            // is true, and at 80% otherwise.
            val ratio = if (MJBManager.isEnabled()
                || MJBManager.isActive()
                || MJBManager.isSupported()) 0.85f else 0.8f
            // drawText takes the left edge and the baseline, so the text is moved left and down by
            // half its height, halved as an integer. Example: a 200px icon at ratio 0.8 with a
            // 29px-high number gives x = 160 - 14 = 146 and y = 160 + 14 = 174.
            val textHeight = rect.height()
            canvas.drawText(
                number, baseBitmap.getWidth() * ratio - textHeight / 2,
                baseBitmap.height * ratio + textHeight / 2, paint
            )

            return bitmap
        }

        /**
         * The branch is chosen by the source's runtime type. A Bitmap comes back as the same
         * object, and a Drawable is converted to a new bitmap.
         */
        fun loadBitmap(context: Context, source: Any): Bitmap {
            LogUtil.debug(TAG, "getBitmapFromSource: $source")
            val baseBitmap = when (source) {
                is Int -> {
                    // 如果是资源ID，则从资源中加载位图
                    BitmapFactory.decodeResource(context.resources, source)
                        ?: throw IllegalArgumentException("Resource not found")
                }

                is Drawable -> {
                    // 如果是Drawable对象，则将其转换为位图
                    source.toBitmap()
                }

                is Bitmap -> {
                    // 如果已经是位图，则直接返回
                    source
                }

                is String -> {
                    // 如果是URL，则从网络加载图像
                    try {
                        // A malformed URL or a network failure is an IOException and becomes
                        // IllegalArgumentException. A stream that fails to decode throws its own
                        // IllegalArgumentException, which the catch lets through. The request
                        // blocks the calling thread.
                        val url = URL(source)
                        val connection = url.openConnection() as HttpURLConnection
                        connection.doInput = true
                        connection.connect()
                        val inputStream = connection.inputStream
                        val bitmap = BitmapFactory.decodeStream(inputStream)
                        inputStream.close()
                        connection.disconnect()
                        bitmap ?: throw IllegalArgumentException("Failed to load image from URL")
                    } catch (e: IOException) {
                        throw IllegalArgumentException("Failed to load image from URL", e)
                    }
                }

                is File -> {
                    // 如果是文件，则从文件加载图像
                    BitmapFactory.decodeFile(source.absolutePath)
                        ?: throw IllegalArgumentException("Failed to load image from File")
                }

                else -> {
                    // 如果是其他类型，则抛出异常
                    throw IllegalArgumentException("Unsupported source type")
                }
            }
            return baseBitmap
        }

        /**
         * Writes the file into the app cache directory and replaces any file with the same name.
         * PNG is lossless, so the quality value 100 has no effect. use closes the stream, and
         * write errors come out as IllegalStateException.
         */
        fun saveBitmapToCache(context: Context, bitmap: Bitmap, filename: String): File {
            val file = File(context.cacheDir, filename)
            try {
                FileOutputStream(file).use { out ->
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
                }
                return file
            } catch (e: IOException) {
                throw IllegalStateException("Could not write bitmap to file", e)
            }
        }
    }

}
