/*
 * Looks up the shake banner's views once, at construction, and exposes them through nullable
 * getters. The shake layout, image and tip always come from the activity. The small shake image,
 * the action button and the content area come from rootView or from the activity, depending on
 * MJBManager checks. Callers must null-check every getter.
 */
package com.android.app.content.avds.banner

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.syretix.weif.R
import com.syretix.weif.ui.MJBManager

class ShakeBannerViews(activity: Activity, rootView: View) {
    private var shakeLayout: RelativeLayout? = null
    private var shakeImage: ImageView? = null
    private var shakeTip: TextView? = null
    private var smallShakeImage: ImageView? = null
    private var advButton: TextView? = null
    private var littleContent: View? = null

    init {
        try {
            shakeLayout = activity.findViewById<RelativeLayout>(R.id.banner_shake)
            shakeImage = activity.findViewById<ImageView>(R.id.banner_img_shake)
            shakeTip = activity.findViewById<TextView>(com.qq.e.R.id.shake_tip)

            // When any of f, a or g returns true, all three remaining views are searched only
            // under rootView, and the bottom button id is used.
            if (MJBManager.f() || MJBManager.a() || MJBManager.g()) {
                smallShakeImage = rootView.findViewById<ImageView>(R.id.img_small_shake)
                advButton = rootView.findViewById<TextView>(com.qq.e.R.id.adv_but_bottom)
                littleContent =
                    rootView.findViewById<View>(R.id.rl_little_content)
            } else {
                smallShakeImage = activity.findViewById<ImageView>(R.id.img_small_shake)

                // Otherwise the button depends on d alone: true takes the bottom button under
                // rootView, and false takes adv_but from the activity.
                advButton = if (MJBManager.d()) {
                    rootView.findViewById<TextView>(com.qq.e.R.id.adv_but_bottom)
                } else {
                    activity.findViewById<TextView>(com.qq.e.R.id.adv_but)
                }

                littleContent = activity.findViewById<View>(R.id.rl_little_content)
            }
        } catch (e: Exception) {
            // Any exception is printed, and the lookups after the failing one are skipped, so
            // those fields stay null.
            e.printStackTrace()
        }
    }

    fun getShakeLayout(): RelativeLayout? {
        return this.shakeLayout
    }

    fun getShakeImage(): ImageView? {
        return this.shakeImage
    }

    fun getShakeTip(): TextView? {
        return this.shakeTip
    }

    fun getSmallShakeImage(): ImageView? {
        return this.smallShakeImage
    }

    fun getAdvButton(): TextView? {
        return this.advButton
    }

    fun getLittleContent(): View? {
        return this.littleContent
    }
}
