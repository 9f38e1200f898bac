/*
 * Shows the notification settings page. onCreate reports a page-open event, inflates the layout
 * and registers the activity itself as click listener on four views. onClick then routes each view
 * id to going back, the in-app notification center, a setup course, or the system notification
 * settings. mContext is assigned in onCreate, before any click can arrive, as its lateinit
 * declaration requires.
 */
package com.android.app.ui

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.example.bytedancebi.BiReport
import com.galtenor.kxqp.util.IntentUtil
import com.syretix.weif.R
import com.syretix.weif.ad.StatusBarActivity
import com.syretix.weif.ad.NotifySettingsActivity
import com.syretix.weif.ad.interstitial.NotificationSettingUtil

/**
 * @Describe 消息通知设置页
 */
class MessageSettingActivity : StatusBarActivity(), View.OnClickListener {

    private lateinit var mContext: Context

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this
        // The page-open event is sent before setContentView, with getPageName as da_activity.
        BiReport.create().putKey("da_activity", getPageName())
            .putKey("da_ui_event_name", "onCreate")
            .apply("da_ui_activity_event")
        setContentView(R.layout.p)
        initViews()
    }

    private fun initViews() {
        val ivBack = findViewById<View>(R.id.iv_back)
        ivBack.setOnClickListener(this)

        val noticeCenterRl = findViewById<View>(R.id.rl_notice_center)
        noticeCenterRl.setOnClickListener(this)

        val systemMessageRl = findViewById<View>(R.id.rl_system_message_setting)
        systemMessageRl.setOnClickListener(this)

        val courseSettingRl = findViewById<View>(R.id.rl_message_setting_course)
        // Below API 26 the course row is hidden but still gets the listener, so it simply never
        // receives clicks there.
        courseSettingRl.visibility = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) View.GONE else View.VISIBLE
        courseSettingRl.setOnClickListener(this)
        val tvSettingTitle = findViewById<TextView>(R.id.item_setting_title)
        val title = getString(R.string.when_app_is_close)
        // when_app_is_close is a format string, and the app name fills its placeholder.
        tvSettingTitle.text = String.format(title, getString(R.string.app_name))
    }

    override fun getPageName(): String {
        return "消息通知设置"
    }

    override fun onClick(v: View) {
        when(v.id) {
            R.id.iv_back -> finish()

            R.id.rl_message_setting_course -> {
                NotificationSettingUtil.openSettingCourse(mContext)
            }
            R.id.rl_notice_center -> {
                //通知中心
                val intent = Intent(mContext, NotifySettingsActivity::class.java)
                startActivity(intent)
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out)
            }
            R.id.rl_system_message_setting -> {
                // One manufacturer, matched case-insensitively against Build.MANUFACTURER, gets an
                // intent from IntentUtil for this package. Every other device goes through
                // NotificationSettingUtil.
                val isHuawei = Build.MANUFACTURER.equals("huawei", ignoreCase = true)
                if (isHuawei) {
                    val intent = IntentUtil.getNotificationSettingIntent(packageName)
                    startActivity(intent)
                } else {
                    NotificationSettingUtil.openNotificationSetting(mContext)
                }
            }

        }
    }


}
