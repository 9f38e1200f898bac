/*
 * Shows the auto-renew management screen: a title, either a renewal summary with a cancel button
 * or an embedded pay view with a pay button, and a header with the user's avatar, name and VIP or
 * trial end time. The branch comes from cycle_payment_status in the USERINFO preferences. In the
 * renewal branch, RenewDataCallback fills the amount and date from a server post. onCreateView
 * captures the account rid and builds everything once. onPause stores the rid again, and onResume
 * rebuilds the lower area only when the rid changed, while the header and pay view refresh on
 * every resume.
 */
package com.android.app.pay

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.example.bytedancebi.BiReport
import com.example.bytedancebi.PageNameProvider
import com.galtenor.kxqp.util.CommonData
import com.galtenor.kxqp.util.DialogHelper
import com.galtenor.kxqp.util.OkNetUtil
import com.galtenor.kxqp.util.ResourceUtil
import com.syretix.weif.R
import com.syretix.weif.ad.AccountSpUtil
import com.syretix.weif.ad.SpAesHelper
import com.syretix.weif.ad.StatusBarActivity
import com.syretix.weif.ad.LoadingDialog
import com.syretix.weif.ad.LoginActivity
import com.syretix.weif.ad.DialogUtil
import com.syretix.weif.ad.PayOrder
import com.syretix.weif.ad.PayStatusHelper
import com.syretix.weif.ad.PrivateModeHelper
import com.syretix.weif.ad.ToastUtil
import com.syretix.weif.ad.UserInfoActivity
import com.syretix.weif.ads.interstitial.AvatarUtil
import com.syretix.weif.ads.interstitial.VipPayActivity
import com.syretix.weif.common.SpM
import com.syretix.weif.info.PhoneInfoUser
import com.syretix.weif.ppp.ali.PU
import com.syretix.weif.util.LogUtil
import org.json.JSONObject

/**
 * Implements PageNameProvider so every analytics event of this screen carries getPageName() as its
 * page key.
 */
class CyclePayFragment : Fragment(), PageNameProvider {

    /**
     * Pay view created in the purchase branch of refreshData; onResume updates it whenever it is
     * set, and it stays null if PU.createPayView returns null.
     */
    private var payView: View? = null

    /**
     * Account rid seen at the last onCreateView or onPause; onResume compares the current rid with
     * it to detect an account switch.
     */
    private lateinit var currentRid: String
    private lateinit var rootView: View
    /**
     * Host context stored in onAttach and used for every later lookup; the back button casts it to
     * Activity, so the host must be an Activity.
     */
    private lateinit var mContext: Context
    private lateinit var headPortrait: ImageView
    private lateinit var memberName: TextView
    private lateinit var timeText: TextView
    private lateinit var preText: TextView
    private lateinit var timeLayout: LinearLayout
    private lateinit var vipSuperscript: ImageView

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
        // Status bar styling is applied only when the host is a StatusBarActivity. Other hosts keep
        // their own bar settings.
        if (context is StatusBarActivity) {
            context.setFullScreen(false)
            context.setTransparentStatusBar(false)
            context.setStatusBarColor(context, R.color.color_3f3d36)
        }
    }

    override fun getPageName(): String {
        return getString(R.string.auto_renew_manager)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.b1, null)
        BiReport.create().putKey("da_activity", getPageName()).putKey("da_ui_event_name", "onCreate").apply("da_ui_activity_event")
        // Must be read before the first onResume, because onResume compares against this lateinit
        // field.
        currentRid = AccountSpUtil.getInstance().getRid(mContext)

        // initViews binds the lateinit header views that refreshUserInfo uses on resume, so it
        // must run here first.
        initViews()
        refreshData()
        return rootView
    }

    private fun initViews() {
        rootView.findViewById<View>(R.id.pay_nav_back).setOnClickListener {
            (mContext as Activity).finish()
        }
        headPortrait = rootView.findViewById(R.id.icon_pay_main)
        memberName = rootView.findViewById(R.id.user_name)
        timeLayout = rootView.findViewById(R.id.ll_time)
        rootView.findViewById<View>(R.id.ll_member).setOnClickListener {
            // Without a network nothing opens; only a toast appears.
            if (!PhoneInfoUser.isNetworkAvailable(it.context)) {
                ToastUtil.show(it.context, ResourceUtil.getString(it.context, R.string.umcsdk_network_error))
            } else {
                // Logged-in users go to their profile and others to login; each path logs its own
                // click label before the activity starts.
                val intent = if (AccountSpUtil.getInstance().isLoggedIn(it.context)) {
                    BiReport.create().clickView(getPageName(), "${getPageName()}-顶部个人信息")
                    Intent(it.context, UserInfoActivity::class.java)
                } else {
                    BiReport.create().clickView(getPageName(), "${getPageName()}-立即登录")
                    Intent(it.context, LoginActivity::class.java)
                }
                it.context.startActivity(intent)
                (it.context as Activity).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out)
            }
        }
        preText = rootView.findViewById(R.id.tv_pre)
        // Default label colour; refreshUserInfo sets it again on each VIP refresh because the type
        // 4 case turns it red.
        preText.setTextColor(mContext.resources.getColor(R.color.text_adv))
        timeText = rootView.findViewById(R.id.tv_time)
        vipSuperscript = rootView.findViewById(R.id.vip_superscript)
        // Hidden until refreshUserInfo decides from PrivateModeHelper.shouldShowVipSuperscript.
        vipSuperscript.visibility = View.GONE
    }

    /**
     * Rebuilds the lower area from the stored cycle_payment_status; runs on create, after a
     * successful cancel and on resume after an account change. Status 1 or 2 counts as renewing;
     * any other value, including the default 0 when unset, shows the purchase branch.
     */
    fun refreshData() {
        val withinCyclePayment = SpM.getInt(context, "USERINFO", "cycle_payment_status", 0)
        val isWithinCyclePayment = withinCyclePayment == 1 || withinCyclePayment == 2
        val titleView = rootView.findViewById<TextView>(R.id.content_title)
        if (isWithinCyclePayment) {
            titleView.setText(R.string.cycle_renew_already_title)
        } else {
            titleView.setText(R.string.cycle_renew_recommend_title)
        }
        Log.d("CyclePayManagerActivity", "updateData: " + "withinCyclePayment: " + isWithinCyclePayment)
        val itemView = rootView.findViewById<LinearLayout>(R.id.item_root)
        itemView.isSelected = true
        // Cleared first so repeated refreshes replace the item instead of stacking a second one.
        itemView.removeAllViews()
        if (isWithinCyclePayment) {
            val renewItemView = createRenewItemView()
            itemView.addView(renewItemView)
            // Post with an empty body; the callback writes amount and date into this same item
            // view when the reply arrives, and leaves the layout text if the reply is not code 1.
            OkNetUtil.getInstance().post(CommonData.CYCLE_RENEW_MANAGER_URL, "", RenewDataCallback(renewItemView))
        } else {
            // A null result leaves the item container empty, since it was cleared above.
            payView = PU.createPayView(mContext, payCallback, true)
            if (payView != null) {
                itemView.addView(payView)
            }
        }
        val payButton = rootView.findViewById<TextView>(R.id.tv_sure_for_pay)
        // Shown only in the purchase branch; the renewing branch offers only the cancel action
        // inside its item.
        payButton.visibility = if (isWithinCyclePayment) View.GONE else View.VISIBLE
        // Listener is reattached on every refresh, replacing the previous one, so a single click
        // starts VipPayActivity only once.
        payButton.setOnClickListener {
            BiReport.create().clickView(getPageName(), getPageName() + "-${payButton.text}")
            val intent = Intent(it.context, VipPayActivity::class.java)
            intent.putExtra("check_order", "107")
            startActivity(intent)
        }
    }

    /**
     * Builds the renewal summary item: three description texts in one brown colour and a fourth
     * text that acts as the cancel button. RenewDataCallback later writes amount and date into the
     * first two.
     */
    private fun createRenewItemView(): View {
        val itemView = LayoutInflater.from(mContext).inflate(R.layout.bw, null)
        val extendColor = Color.parseColor("#8A5A0E")
        itemView.findViewById<TextView>(R.id.renew_item_desc).setTextColor(extendColor)
        itemView.findViewById<TextView>(R.id.renew_item_desc_2).setTextColor(extendColor)
        itemView.findViewById<TextView>(R.id.renew_item_desc_3).setTextColor(extendColor)
        val cancelButton = itemView.findViewById<TextView>(R.id.renew_item_desc_4)
        cancelButton.setOnClickListener {
            BiReport.create().clickView(getPageName(), getPageName() + "-${cancelButton.text}")
            showCancelDialog()
        }
        return itemView
    }

    /**
     * Confirmation dialog for cancelling renewal: the left button sends the cancel request, the
     * right button only dismisses. Each logs a click with its own label, and showing the dialog
     * logs an exposure.
     */
    private fun showCancelDialog() {
        val dialog = DialogUtil.createDialog(mContext, R.layout.a5)
        val tvLeft = dialog.findViewById<TextView>(R.id.tv_left)
        tvLeft.setOnClickListener {
            dialog.dismiss()
            BiReport.create().putKey("da_activity", getPageName())
                .putKey("da_dialog", "${getPageName()}-取消连续包月续费二次确认弹窗")
                .putKey("da_view", "${getPageName()}-取消连续包月续费二次确认弹窗-${tvLeft.text}")
                .apply("da_click")
            // Shared loading dialog instance; each outcome below dismisses it through getInstance
            // again.
            val loadingDialog = LoadingDialog.getInstance()
            loadingDialog.show(mContext)
            LoadingDialog.getInstance().setMessage(R.string.process_ongoing)
            // Empty-body post to the cancel endpoint; success is decided by the reply's code
            // field, not by delivery alone.
            OkNetUtil.getInstance().post(CommonData.CYCLE_RENEW_CANCEL_URL, "", object : OkNetUtil.Callback {
                override fun onSuccess(response: String) {
                    LogUtil.d("CyclePayManagerActivity", "CYCLE_RENEW_CANCEL onSuccess: $response")
                    try {
                        val jsonObject = JSONObject(response)
                        val code = jsonObject.optInt("code")
                        LogUtil.d("CyclePayManagerActivity", "onSuccess: code=$code")
                        // Only code 1 changes state. The stored status goes to 0 before
                        // refreshData, so the rebuild lands in the purchase branch, and
                        // PayStatusHelper is then notified. Any other code, including a missing
                        // one that optInt reads as 0, just closes the loading dialog.
                        if (code == 1) {
                            SpM.putInt(mContext, "USERINFO", "cycle_payment_status", 0)
                            refreshData()
                            PayStatusHelper.notifyCancelled(mContext)
                        }
                        LoadingDialog.getInstance().dismiss()
                    } catch (error: Exception) {
                        error.printStackTrace()
                        // A reply that is not valid JSON closes the dialog and says so.
                        LoadingDialog.getInstance().dismiss()
                        ToastUtil.show(mContext, R.string.server_exception)
                    } catch (error: Error) {
                        error.printStackTrace()
                    }
                }

                // Transport failure closes the loading dialog without a message and keeps the
                // stored status.
                override fun onFailed(info: String) {
                    LogUtil.d("CyclePayManagerActivity", "CYCLE_RENEW_CANCEL onFailed: $info")
                    LoadingDialog.getInstance().dismiss()
                }
            })
        }
        val tvRight = dialog.findViewById<TextView>(R.id.tv_right)
        tvRight.setOnClickListener {
            dialog.dismiss()
            BiReport.create().putKey("da_activity", getPageName())
                .putKey("da_dialog", "${getPageName()}-取消连续包月续费二次确认弹窗")
                .putKey("da_view", "${getPageName()}-取消连续包月续费二次确认弹窗-${tvRight.text}")
                .apply("da_click")
        }
        DialogHelper.show(dialog)

        BiReport.create().putKey("da_activity", getPageName())
            .putKey("da_dialog", "${getPageName()}-取消连续包月续费二次确认弹窗")
            .apply("da_dialog_exposure")
    }

    /**
     * Rebuilds the lower area only after an account switch, e.g. rid A stored at onPause and rid B
     * now; the header refreshes every time.
     */
    override fun onResume() {
        super.onResume()
        val rid = AccountSpUtil.getInstance().getRid(mContext)
        if (!TextUtils.equals(currentRid, rid)) {
            refreshData()
        }
        refreshUserInfo()
        // Updates the existing pay view in place, keeping the instance that refreshData added to
        // the layout.
        if (payView != null) {
            PU.updatePayView(mContext, payCallback, payView!!)
        }
    }

    override fun onPause() {
        super.onPause()
        // Saved here so an account change made while another screen is on top, such as a login, is
        // detected by the next onResume.
        currentRid = AccountSpUtil.getInstance().getRid(mContext)
    }

    /**
     * Fills the header: avatar, display name and the end-time line. When logged out it shows a
     * placeholder avatar and hides the time line, though a VIP type above 1 shows the line again
     * further down.
     */
    private fun refreshUserInfo() {
        if (AccountSpUtil.getInstance().isLoggedIn(mContext)) {
            val userInfoSp = mContext.getSharedPreferences("USERINFO", Activity.MODE_PRIVATE)
            // Avatar comes from a file named usericon plus the rid inside the avatar directory,
            // decoded at 400 by 400; a null result falls back to a bundled drawable.
            val bitmap = AvatarUtil.decodeBitmap(AvatarUtil.getAvatarDir(mContext) + "usericon" + AccountSpUtil.getInstance().getRid(mContext), 400, 400)
            if(bitmap != null){
                headPortrait.setImageBitmap(AvatarUtil.scaleBitmap(bitmap,400, 400, 0, 0))
            }else{
                headPortrait.setImageResource(R.drawable.qo0)
            }
            var nickname: String? = SpAesHelper.getInstance().getString(userInfoSp, CommonData.USER_NICKNAME)
            // Name order: stored nickname, then masked phone number, then a generic logged-in
            // string.
            if (TextUtils.isEmpty(nickname)) {
                val phone = SpAesHelper.getInstance().getString(userInfoSp, CommonData.USER_PHONENUMBER)
                if (TextUtils.isEmpty(phone)) {
                    memberName.text = ResourceUtil.getString(mContext, R.string.has_login)
                } else {
                    // Hide the middle digits of the phone number
                    nickname = "${phone.substring(0, 3)}****${phone.substring(7)}"
                    memberName.text = nickname
                }
            } else {
                memberName.text = nickname
            }
        } else {
            headPortrait.setImageResource(R.drawable.fs2)
            memberName.setText(R.string.no_login)
            timeLayout.visibility = View.GONE
        }
        // A VIP type above 1 shows the time line. Type 5 uses the no-ad end time and label, type 4
        // keeps the normal end time under a red label, and any other type uses the normal label.
        // For example, type 3 shows vip_pay_close_title with getVipEndTime.
        val vipValue = AccountSpUtil.getInstance().getVipType(mContext)
        LogUtil.d("CyclePayManagerActivity", "statusChanged: vip = $vipValue")
        if (vipValue > 1) {
            timeLayout.visibility = View.VISIBLE
            preText.setTextColor(mContext.resources.getColor(R.color.text_adv))
            var payTime = PrivateModeHelper.getVipEndTime(mContext)
            when (vipValue) {
                5 -> {
                    preText.setText(R.string.no_ad_vip_end_time)
                    payTime = PrivateModeHelper.getNoAdVipEndTime(mContext)
                }
                4 -> {
                    preText.setTextColor(Color.parseColor("#FF0000"))
                    preText.setText(R.string.has_due_time)
                }
                else -> {
                    preText.setText(R.string.vip_pay_close_title)
                }
            }
            Log.d("CyclePayManagerActivity", "statusChanged: vipEndTime=" + payTime)
            // PU.getDateTime turns the stored end time into the displayed text.
            val endTime = PU.getDateTime(payTime)
            timeText.setText(endTime)
            // Called in both branches; it may overwrite the label and time with a trial end date.
            updateFreeTrialStatus()
        } else {
            timeLayout.visibility = View.GONE
            updateFreeTrialStatus()
        }

        vipSuperscript.visibility = if (PrivateModeHelper.shouldShowVipSuperscript(context)) View.VISIBLE else View.GONE
    }

    /**
     * Shows a trial end time when the VIP value from PrivateModeHelper is below 1 or equals 4 and
     * PU.checkFreePay is true. It only changes text, so after a type 4 header the trial label
     * stays red. Otherwise the header stays as refreshUserInfo set it.
     */
    private fun updateFreeTrialStatus() {
        val currentVip = PrivateModeHelper.getVipValue(context)
        LogUtil.d("CyclePayManagerActivity", "changeFreeTrialStatus: vipValue=$currentVip")
        if (currentVip < 1 || currentVip == 4) {
            val checkFreePay = PU.checkFreePay(mContext)
            LogUtil.d("CyclePayManagerActivity", "changeFreeTrialStatus: checkFreePay=$checkFreePay")
            if (checkFreePay) {
                val sharedPreferences: SharedPreferences = mContext.getSharedPreferences("alipay", Context.MODE_PRIVATE)
                // Defaults to 0 when no trial end time was stored, and is passed to PU.getDateTime
                // as its decimal string, like payTime.
                val endTime: Long = sharedPreferences.getLong("trial_endTime", 0)
                val endTimeString = PU.getDateTime(endTime.toString())
                timeLayout.visibility = View.VISIBLE
                preText.setText(mContext.getString(R.string.try_use_endtime_title))
                timeText.setText(endTimeString)
            }
        }
    }

    companion object {
        /**
         * Shared by all instances through the companion and passed unchanged to PU.createPayView
         * and PU.updatePayView; it may be null.
         */
        var payCallback: PayOrder? = null
    }
}
