/*
 * Checks the home grid under Robolectric. Kept clones from AppListStore come first, in stored
 * order, followed by RankApi suggestions not yet cloned, with empty cells padding the last row to
 * four. Tapping an installed suggestion adds it to the store; long-press uninstall removes a
 * clone, and the unblock entry has no menu. A tap launches through the engine with the clone's
 * uid, and a repeat within 800 ms is ignored. A clone still installing shows a waiting toast until
 * its completion, posted to the main looper, has run. Native graphics mode renders real bitmaps,
 * which the icon comparison needs.
 */
package com.android.app.ui

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import com.syretix.weif.R
import com.syretix.weif.ad.AppListStore
import com.syretix.weif.server.Backend
import com.syretix.weif.server.RankApi
import com.syretix.weif.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/** The home grid: the kept clones and the suggested apps, adding, removing and launching clones. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeGridTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * (package, uid) pairs in stored order, so assertions also check ordering.
     */
    private fun kept() = AppListStore.load(app).map { it.appPackageName to it.uid }

    @Test
    fun theGridShowsTheKeptClonesWithTheirNumberThenTheAppsNotClonedYetInFullRowsOfFour() {
        installApp("com.example.game")
        storeClones(Triple("com.example.game", 0, "游戏"), Triple("com.example.game", 1, "游戏"))
        RankApi.setRanking("com.example.game", "游戏", "com.tencent.mm", "微信")
        val home = startHome()
        waitFor { home.names().takeIf { "微信" in it } }
        // The ranked game is already kept, so only 微信 is suggested. Three names then get one empty
        // cell (null) to fill the row of four.
        assertEquals(listOf("游戏", "游戏", "微信", null), home.names())
        val (first, second) = home.cells().map { (it.findViewById<ImageView>(R.id.item_app_icon).drawable as? BitmapDrawable)?.bitmap }
        // Two clones of one package with uids 0 and 1 get different icon bitmaps.
        assertFalse(first!!.sameAs(second!!))
    }

    @Test
    fun aTappedSuggestedAppBecomesAKeptCloneUnlessItIsNotOnTheDevice() {
        installApp("com.example.game")
        RankApi.setRanking("com.example.game", "游戏", "com.tencent.mm", "微信", "com.example.missing", "缺失")
        var home = startHome()
        waitFor { home.names().takeIf { "缺失" in it } }
        home.cell("游戏").performClick()
        home.cell("微信").performClick()
        // Tapping a suggestion keeps the same cells and order; only 缺失's tap, next, is refused.
        assertEquals(listOf("游戏", "微信", "缺失", null), home.names())
        home.cell("缺失").performClick()
        assertEquals("应用未安装", ShadowToast.getTextOfLatestToast())
        // Only the two tapped apps are stored, each with uid 0; the uninstalled one is left out.
        assertEquals(listOf("com.example.game" to 0, "com.tencent.mm" to 0), kept())

        home = startHome()
        // A fresh home reads the stored clones back and puts them first.
        assertEquals(listOf("游戏", "微信"), home.names().take(2))
    }

    @Test
    fun uninstallInTheLongPressMenuRemovesTheCloneTheUnblockEntryHasNoMenuBesideWechat() {
        storeClones(Triple("com.tencent.mm", 0, "微信"), Triple("com.mm.tencent.unblock", 0, "账号解封"), Triple("com.example.game", 0, "游戏"))
        val home = startHome()
        home.cell("账号解封").performLongClick()
        // A long press on the unblock entry opens no popup at all.
        assertNull(shadowOf(app).latestPopupWindow)

        home.cell("游戏").performLongClick()
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.tv_uninstall).performClick()
        waitFor { home.names().takeIf { "游戏" !in it } }
        // Uninstall removes only the game's entry and keeps the others in their order.
        assertEquals(listOf("com.tencent.mm" to 0, "com.mm.tencent.unblock" to 0), kept())
    }

    @Test
    fun aTapLaunchesTheCloneThroughTheEngineWithTypeZeroAndASecondTapWithin800msIsIgnored() {
        val main = installApp("com.example.game")
        storeClones(Triple("com.example.game", 0, "游戏"))
        val home = startHome()
        home.cell("游戏").performClick()
        // The second tap comes within 800 ms of the first, so it must start nothing.
        home.cell("游戏").performClick()
        idle()
        val started = shadowOf(home).nextStartedActivity
        assertEquals(main, started.component)
        assertEquals(0, started.getIntExtra(Intent.EXTRA_UID, -1))
        assertNull(shadowOf(home).nextStartedActivity)
        // appInstallType is written to the store asynchronously after the launch, hence the
        // polling.
        waitFor { AppListStore.load(app).single().appInstallType.takeIf { it == 0 } }
    }

    @Test
    fun aCloneStillInstallingShowsTheWaitingToastThenLaunches() {
        val main = installApp("com.example.game")
        RankApi.setRanking("com.example.game", "游戏")
        val home = startHome()
        waitFor { home.names().takeIf { "游戏" in it } }
        home.cell("游戏").performClick()
        // The engine installs the new clone; its end comes in on the main looper, not run yet.
        home.cell("游戏").performClick()
        // The first tap added the clone and began its install, and the completion has not run yet,
        // so this tap gets the waiting toast.
        assertEquals("应用正在安装中，请稍候", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(home).nextStartedActivity)

        idle()
        // idle() delivers the install's completion, and the sleep clears the 800 ms tap guard.
        Thread.sleep(800)
        home.cell("游戏").performClick()
        idle()
        assertEquals(main, shadowOf(home).nextStartedActivity.component)
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            Backend.start()
        }
    }
}
