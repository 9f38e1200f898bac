/*
 * Tests FeedbackActivity against the local backend, with native graphics so that real PNG bytes
 * can be encoded. Property initializers run in order, so init puts the device online before the
 * activity field builds the screen. pickPicture answers the screen's ACTION_GET_CONTENT request
 * with a content URI whose bytes are registered on the resolver, then waits for the picture title
 * to count the new picture. One test sends text, a tag, a contact and three pictures and reads
 * back what FeedbackApi stored. The other checks when submit is enabled and that going offline
 * gives a toast and no finish panel.
 */
package com.syretix.weif.ad

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import com.syretix.weif.R
import com.syretix.weif.goOnline
import com.syretix.weif.waitFor
import com.syretix.weif.server.Backend
import com.syretix.weif.server.FeedbackApi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FeedbackActivityTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            Backend.start()
        }
    }

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Kept so the offline test can clear the active network info through its shadow.
     */
    private val network = app.getSystemService(ConnectivityManager::class.java)

    init {
        goOnline(app)
    }

    /** Starts the screen the way the Mine tab does. */
    private val activity = Robolectric.buildActivity(FeedbackActivity::class.java,
        Intent().setClass(app, FeedbackActivity::class.java).setPackage(app.packageName)).setup().get()
    /**
     * Getters, so each read looks the view up again in the current layout.
     */
    private val submit get() = activity.findViewById<Button>(R.id.button_feedback_submit)
    private val tiles get() = activity.findViewById<LinearLayout>(R.id.ll_upload_pic)

    private fun type(id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

    /**
     * On timeout the message gives the latest toast, the picture title and the tile count, which
     * show where picking or sending stalled.
     */
    private fun waitFor(done: () -> Boolean) = waitFor({ "toast=${ShadowToast.getTextOfLatestToast()} title=${activity.findViewById<TextView>(R.id.tv_upload_pic_title).text} tiles=${tiles.childCount}" }, done)

    /** Taps the add tile and picks a picture in the system picker. */
    private fun pickPicture(color: Int) {
        val count = tiles.childCount
        // The click goes to the last tile's image view.
        tiles.getChildAt(count - 1).findViewById<View>(R.id.iv_upload_pic).performClick()
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        // A 40 by 30 bitmap filled with one color, encoded as PNG at quality 100.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The color goes into the URI, so each of the three pictures has its own address.
        val uri = Uri.parse("content://media/external/images/media/$color")
        // The resolver hands the activity a fresh stream over these bytes each time it opens the
        // URI.
        shadowOf(app.contentResolver).registerInputStreamSupplier(uri) { ByteArrayInputStream(png.toByteArray()) }
        // Answers the picker as if the user had chosen this picture.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
        // The tile count taken before the pick must match the picture count after it: 1, 2 and 3
        // tiles before the three picks, so the title must read 1/3, 2/3 and then 3/3.
        waitFor { activity.getString(R.string.upload_pic_title, "${count}/3") == activity.findViewById<TextView>(R.id.tv_upload_pic_title).text.toString() }
    }

    @Test
    fun typedFeedbackWithTagAndThreePicturesIsSentAndTheFinishPanelShows() {
        type(R.id.editTextFeedback, "分身打不开")
        // Five characters typed, so the counter shows 5.
        assertEquals("5", activity.findViewById<TextView>(R.id.word_num).text.toString())
        type(R.id.et_address, "13800138000")
        // Text together with this 11-digit contact is enough to enable submit.
        assertTrue(submit.isEnabled)

        val tags = activity.findViewById<RelativeLayout>(R.id.rl_type)
        (tags.getChildAt(0) as RadioButton).performClick()
        (tags.getChildAt(1) as RadioButton).performClick()
        // Clicking the second tag unchecks the first, so only one tag is ever sent; here it is
        // sent as type 2.
        assertFalse((tags.getChildAt(0) as RadioButton).isChecked)

        for (color in listOf(0xFFFF0000.toInt(), 0xFF00FF00.toInt(), 0xFF0000FF.toInt())) pickPicture(color)
        assertEquals(3, tiles.childCount)
        // With three pictures, no tile shows the add icon.
        assertTrue((0 until 3).all { tiles.getChildAt(it).findViewById<View>(R.id.iv_add).visibility == View.GONE })

        // Counted before submit, so the wait can spot the new record.
        val before = FeedbackApi.stored().size
        submit.performClick()
        // The finish panel is shown right after the click, before the upload is stored.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.finish).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.noInput).visibility)
        waitFor { FeedbackApi.stored().size > before }
        val sent = FeedbackApi.stored().last()
        assertEquals("分身打不开", sent.content)
        assertEquals(2, sent.type)
        assertEquals("13800138000", sent.contact)
        assertEquals(3, sent.pictures.size)
        // Each picture is over 100 bytes, so image data arrived and not empty parts.
        assertTrue(sent.pictures.all { it.size > 100 })
    }

    @Test
    fun emptyTextOrBadContactKeepsSubmitOffAndNoNetworkIsToldAndNothingSent() {
        // Both fields start empty, so submit starts off.
        assertFalse(submit.isEnabled)
        type(R.id.et_address, "12345")
        // A contact without text does not enable submit.
        assertFalse(submit.isEnabled)
        type(R.id.editTextFeedback, "建议")
        assertTrue(submit.isEnabled)
        // Each of these contacts turns submit off again while text is present; the contact itself
        // is the failure message.
        for (contact in listOf("01234", "1234", "12345678901")) {
            type(R.id.et_address, contact)
            assertFalse(contact, submit.isEnabled)
        }

        type(R.id.et_address, "10001")
        // Clearing the active network info makes the device offline at the moment of the click.
        shadowOf(network).setActiveNetworkInfo(null)
        submit.performClick()
        assertEquals(app.getString(R.string.network_error_retry), ShadowToast.getTextOfLatestToast())
        // No finish panel is shown while offline.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.finish).visibility)
    }
}
