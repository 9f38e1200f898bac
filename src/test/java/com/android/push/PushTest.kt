/*
 * Checks PushManager's brand channels. MiPush registers during an agreed app start, and Huawei and
 * Honor register on PushManager.register. An unsupported device and a missing app key report
 * failures. Received messages reach the pass-through or notification callback tagged with their
 * channel, and PushClickDispatcher turns a click's zmpush payload into a deeplink launch plus a
 * click event. recordPush wraps AppPushCallback so results and messages land in lists the test
 * thread can read while callbacks come from other threads, and the local waitFor polls those
 * lists. XiaomiApp sets the manufacturer before the app starts so its registration already sees
 * it.
 */
package com.android.push

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Looper
import com.android.app.push.AppPushCallback
import com.android.push.core.DeeplinkParser
import com.android.push.core.PushCallback
import com.android.push.core.PushResult
import com.android.push.honor.HonorPushMessageReceiver
import com.android.push.huawei.HuaweiPushMessageReceiver
import com.android.push.mi.MiPushMessageReceiver
import com.bytedance.applog.AppLog
import com.hihonor.push.sdk.HonorPushDataMsg
import com.huawei.hms.push.RemoteMessage
import com.syretix.weif.AgreedApp
import com.xiaomi.mipush.sdk.MiPushCommandMessage
import com.xiaomi.mipush.sdk.MiPushMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBuild
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class PushTest {
    /**
     * A getter, so each read returns the application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Copy-on-write lists let callback threads append while the test thread iterates without
     * locking.
     */
    private val results = CopyOnWriteArrayList<PushResult>()
    private val passThrough = CopyOnWriteArrayList<DeeplinkParser>()
    private val notifications = CopyOnWriteArrayList<DeeplinkParser>()

    /**
     * Installs the app's callback, as the app start does once the user agreed, noting what reaches
     * it. (The tests that register start the app as a new user, so that the start registers
     * nothing beside them.)
     */
    private fun recordPush() {
        val callback = AppPushCallback()
        // Kotlin's `by callback` forwards every method not overridden here to AppPushCallback.
        // onResult forwards and then records, while pass-through and notification messages are
        // only recorded.
        PushManager.init(object : PushCallback by callback {
            override fun onResult(context: Context, result: PushResult) {
                callback.onResult(context, result)
                results += result
            }

            override fun onPassThrough(context: Context, parser: DeeplinkParser) {
                passThrough += parser
            }

            override fun onNotification(parser: DeeplinkParser) {
                notifications += parser
            }
        })
    }

    /**
     * Polls for up to 10 s (10_000_000_000 ns) and returns the first non-null value. It never
     * idles the main looper, so it only sees work done on other threads or already run.
     */
    private fun <T : Any> waitFor(find: () -> T?): T {
        val end = System.nanoTime() + 10_000_000_000
        while (true) {
            find()?.let { return it }
            assertTrue("timed out", System.nanoTime() < end)
            Thread.sleep(10)
        }
    }

    @Test
    @Config(application = XiaomiApp::class)
    fun agreedStartOnAXiaomiRegistersMiPushAndReportsTheToken() {
        val sent = waitFor { shadowOf(app).broadcastIntents.find { it.action == "com.xiaomi.mipush.RECEIVE_MESSAGE" } }
        // The MiPush registration id is the first command argument of the broadcast the
        // registration sent.
        val regId = (sent.getSerializableExtra("key_command") as MiPushCommandMessage).commandArguments[0]
        waitFor { PushManager.getBrandName().takeIf { it == "小米" } }
        // Runs the main-looper work that reports the connection event.
        shadowOf(Looper.getMainLooper()).idle()
        // Exactly one event may carry the id, and it must be a da_push_connect event with the
        // success text and brand name.
        val event = AppLog.getEvents().single { it.contains(regId) }
        assertTrue(event.startsWith("da_push_connect") && event.contains("初始化成功") && event.contains("小米"))
    }

    @Test
    fun huaweiAndHonorDevicesRegisterTheirChannel() {
        recordPush()
        ShadowBuild.setManufacturer("HUAWEI")
        // Along with the HUAWEI manufacturer, an installed com.huawei.hwid package is expected
        // before Huawei returns a token.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.huawei.hwid" })
        PushManager.register(app)
        assertFalse(waitFor { results.find { it.manufacturer == "huawei" } }.token.isNullOrEmpty())

        ShadowBuild.setManufacturer("HONOR")
        PushManager.register(app)
        val start = waitFor { shadowOf(app).peekNextStartedService() }
        // Honor registration starts a service, and running that service's start command with the
        // captured intent delivers the token, so the result can be read right away below.
        Robolectric.buildService(HonorPushMessageReceiver::class.java, start).create().startCommand(0, 1)
        assertFalse(results.single { it.manufacturer == "honor" }.token.isNullOrEmpty())
    }

    @Test
    fun unsupportedDeviceAndMissingAppIdReportFailures() {
        recordPush()
        PushManager.register(app)
        // With the default manufacturer no channel applies, and the result carries code "0".
        assertEquals("0", waitFor { results.find { it.code != null } }.code)

        ShadowBuild.setManufacturer("Xiaomi")
        // Removing MI_APP_KEY from the app's own meta-data makes MiPush registration fail with the
        // reason 厂商未上架.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)
            .applicationInfo!!.metaData.remove("MI_APP_KEY")
        PushManager.register(app)
        assertEquals("厂商未上架", waitFor { results.find { it.manufacturer == "xiaomi" } }.errorReason)
    }

    @Test
    fun messagesReachTheDispatcherSortedByKind() {
        recordPush()
        val honor = Robolectric.buildService(HonorPushMessageReceiver::class.java).create().get()
        honor.onMessageReceived(HonorPushDataMsg(0, "a"))
        // Honor type 0 goes to pass-through and type 1 to notification, so "a" and "b" land in
        // different lists.
        honor.onMessageReceived(HonorPushDataMsg(1, "b"))
        val huawei = Robolectric.buildService(HuaweiPushMessageReceiver::class.java).create().get()
        huawei.onMessageReceived(RemoteMessage("c", null))
        // A Huawei message with a Notification becomes a notification whose description is the
        // body, giving "huawei d body"; without one it is pass-through.
        huawei.onMessageReceived(RemoteMessage("d", RemoteMessage.Notification("t", "body")))
        MiPushMessageReceiver().onReceivePassThroughMessage(app, MiPushMessage("t", "desc", "e"))
        MiPushMessageReceiver().onNotificationMessageArrived(app, MiPushMessage("t", "desc", "f"))

        assertEquals(listOf("honor a", "huawei c", "xiaomi e"), passThrough.map { "${it.channel} ${it.data}" })
        assertEquals(
            listOf("honor b null", "huawei d body", "xiaomi f desc"),
            notifications.map { "${it.channel} ${it.data} ${it.description}" })
    }

    @Test
    @Config(application = AgreedApp::class)
    fun pushClickOpensItsDeeplinkAndBadClicksJustFinish() {
        val payload = """{"id":7,"title":"新功能","deeplink":"https://example.com/page"}"""
        // The JSON payload travels URL-encoded in the zmpush query parameter of the click URI.
        val click = Intent(Intent.ACTION_VIEW, Uri.parse("zmpush://com.syretix.weif/click?zmpush=" + Uri.encode(payload)))
        // Confirms the manifest routes this URI to PushClickDispatcher.
        assertEquals(PushClickDispatcher::class.java.name, app.packageManager.resolveActivity(click, 0)!!.activityInfo.name)
        // The dispatcher finishes during create; the deeplink launch and click event follow from
        // that same create.
        assertTrue(Robolectric.buildActivity(PushClickDispatcher::class.java, click).create().get().isFinishing)
        assertEquals("https://example.com/page", shadowOf(app).nextStartedActivity.dataString)
        assertTrue(AppLog.getEvents().any { it.startsWith("da_push_click_event") && it.contains("新功能") })

        // Neither unparsable JSON nor a missing zmpush parameter starts anything; the dispatcher
        // just finishes.
        for (bad in listOf("zmpush://com.syretix.weif/click?zmpush=oops", "zmpush://com.syretix.weif/click")) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(bad))
            assertTrue(Robolectric.buildActivity(PushClickDispatcher::class.java, intent).create().get().isFinishing)
            assertNull(shadowOf(app).nextStartedActivity)
        }

        // A click that MiPush reports itself opens the same way, titled by the message.
        MiPushMessageReceiver().onNotificationMessageClicked(app, MiPushMessage("小米标题", "", """{"deeplink":"https://example.com/mi"}"""))
        assertEquals("https://example.com/mi", shadowOf(app).nextStartedActivity.dataString)
        assertTrue(AppLog.getEvents().any { it.startsWith("da_push_click_event") && it.contains("小米标题") })
    }
}

/** The app as started on a Xiaomi phone by a user who agreed to the privacy terms before. */
class XiaomiApp : AgreedApp() {
    /**
     * The manufacturer is set before super.attachBaseContext, so the whole agreed-app start,
     * including push registration, sees a Xiaomi device.
     */
    override fun attachBaseContext(base: Context) {
        ShadowBuild.setManufacturer("Xiaomi")
        super.attachBaseContext(base)
    }
}
