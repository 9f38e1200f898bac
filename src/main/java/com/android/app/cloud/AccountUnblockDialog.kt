/*
 * Shows a full-screen account unblock page as a dialog fragment. It reports a creation event,
 * picks its icon from GlobalConfig and fills two texts from HTML string resources. A click on the
 * login area reports itself, stores a flag in the "cloud_phone" prefs and then calls the listener
 * given to setListener. Links in the notice text are replaced by CustomURLSpan, so one custom url
 * is intercepted instead of opened.
 */
package com.android.app.cloud

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Spannable
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView

import androidx.core.text.HtmlCompat
import androidx.fragment.app.DialogFragment

import com.example.bytedancebi.BiReport
import com.syretix.weif.R
import com.syretix.weif.common.SpM
import com.syretix.weif.swipe.GlobalConfig

class AccountUnblockDialog : DialogFragment() {
    /**
     * Serves as the analytics page value and as the prefix of the login button's view name.
     */
    private val pageName = "账号解封页"

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The style is set first, so the dialog is made with it.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle)
        val dialog = super.onCreateDialog(savedInstanceState)
        // The title feature is requested here, before the fragment sets the dialog's content, so
        // the page has no title bar.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        BiReport.create()
            .putKey("da_activity", pageName)
            .putKey("da_ui_event_name", "onCreate")
            .apply("da_ui_activity_event")
        return dialog
    }

    // 用于存储回调接口
    private var listener: OnLoginClickListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // 加载布局
        val view = inflater.inflate(R.layout.a2, container, false)
        val iconImageView = view.findViewById<ImageView>(R.id.iv_icon)
        if (GlobalConfig.useAltIcon(context)) {
            iconImageView.setImageResource(R.drawable.hy)
        } else {
            iconImageView.setImageResource(R.drawable.hx)
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The window is sized here and again in onStart, after super.onStart has shown the dialog,
        // so it fills the screen once visible.
        dialog?.window?.apply {
            setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            setBackgroundDrawable(ColorDrawable(Color.WHITE)) // 显式背景色
        }

        val backButton = view.findViewById<ImageView>(R.id.ic_back)
        val loginCloudButton =
            view.findViewById<View>(R.id.rl_login_cloud)
        val descriptionTextView = view.findViewById<TextView>(R.id.descriptionText)
        val noticeTextView = view.findViewById<TextView>(R.id.noticeText5)

        backButton.setOnClickListener { dismiss() }
        loginCloudButton.setOnClickListener {
            BiReport.create()
                .putKey("da_activity", pageName)
                .putKey("da_view", "$pageName-登录云微信解封")
                .apply("da_click")
            // Set to true on every click, before the listener runs; the dialog does not dismiss
            // itself.
            SpM.putBoolean(context, "cloud_phone", "unblock_account_click", true)
            listener?.onLoginClicked()
        }
        setDescriptionText(descriptionTextView)
        setupNoticeLinks(noticeTextView)
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    private fun setDescriptionText(textView: TextView) {
        val htmlText = resources.getString(R.string.account_unblock_1)
        textView.text = HtmlCompat.fromHtml(htmlText, HtmlCompat.FROM_HTML_MODE_LEGACY)
    }

    fun setListener(listener: OnLoginClickListener) {
        this.listener = listener
    }

    fun setupNoticeLinks(textView: TextView) {
        val text = getString(R.string.account_unblock_notice5)
        val spannable = HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY)

        // The spans are collected into an array before the loop, so removing them does not disturb
        // the iteration. Each URLSpan is replaced over the same range by a CustomURLSpan with the
        // same url. If the result is not Spannable, the text keeps its plain spans.
        if (spannable is Spannable) {
            val urlSpans = spannable.getSpans(0, spannable.length, URLSpan::class.java)

            for (span in urlSpans) {
                val start = spannable.getSpanStart(span)
                val end = spannable.getSpanEnd(span)
                spannable.removeSpan(span)

                val url = span.url
                spannable.setSpan(
                    CustomURLSpan(url),
                    start,
                    end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
        textView.text = spannable
        textView.setLinkTextColor(Color.parseColor("#49C265"))

        // Without LinkMovementMethod, taps would never reach the spans' onClick.
        textView.movementMethod = LinkMovementMethod.getInstance()
    }

    class CustomURLSpan(url: String) : URLSpan(url) {
        override fun onClick(widget: View) {
            // Only this exact url is intercepted and reported. Any other url goes to
            // URLSpan.onClick, which opens it with an ACTION_VIEW intent.
            if (url == "custom://internal_test_pay_standard") {
                // 拦截内测收费标准点击
                val context = widget.context
                launchTestPay(context)
                BiReport.create()
                    .putKey("da_activity", "账号解封页")
                    .putKey("da_view", "账号解封页-内测收费标准")
                    .apply("da_click")
            } else {
                super.onClick(widget)
            }
        }

        private fun launchTestPay(context: Context) {
        }
    }

    interface OnLoginClickListener {
        fun onLoginClicked()
    }
}
