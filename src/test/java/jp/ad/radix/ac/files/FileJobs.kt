package jp.ad.radix.ac.files

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.afollestad.materialdialogs.MaterialDialog
import jp.ad.radix.ac.R
import jp.ad.radix.ac.TestSupport
import jp.ad.radix.ac.model.form.FolderForm
import jp.ad.radix.ac.model.utility.DirPathUtil
import org.junit.Assert.assertEquals
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** What the file-job tests share: the screens on top, the dialogs, the page's JS, the stub's data folder. */
object FileJobs {
    val stubDir: File get() = File(System.getProperty("stub.dir", "target/stub-server")).also { TestSupport.server }

    /** A unique name for what a test creates on the stub (its data folder outlives the test JVM). */
    fun unique(prefix: String) = prefix + System.nanoTime()

    /**
     * An app on the device that views and receives any file, so the view and send intents resolve. FileProvider
     * keeps its roots in a static cache, which would hold an earlier test's cache folder: it is emptied first.
     */
    fun installViewer() {
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        val viewer = ComponentName("viewer.app", "viewer.app.Viewer")
        pm.addActivityIfNotPresent(viewer)
        for (action in listOf(Intent.ACTION_VIEW, Intent.ACTION_SEND))
            pm.addIntentFilterForActivity(viewer, IntentFilter(action, "*/*").apply { addCategory(Intent.CATEGORY_DEFAULT) })
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun top(activity: FragmentActivity): Fragment = activity.supportFragmentManager.findFragmentById(R.id.baseContainer)!!

    /** The first menu item of the screen's navigation bar. */
    fun tapMenu(fragment: Fragment) {
        val bar = fragment.view!!.findViewById<Toolbar>(R.id.navibar)
        bar.menu.performIdentifierAction(bar.menu.getItem(0).itemId, 0)
        idle()
    }

    /** Taps the list row that shows [name]. */
    fun tapRow(fragment: Fragment, name: String, long: Boolean = false) {
        val grid = fragment.view!!.findViewById<android.widget.GridView>(R.id.itemGrid)
        val pos = (0 until grid.adapter.count).first { (grid.adapter.getItem(it) as FolderForm).name == name }
        if (long) grid.onItemLongClickListener!!.onItemLongClick(grid, null, pos, 0) else grid.performItemClick(null, pos, 0)
        idle()
    }

    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOfNotNull(view.text.toString().ifEmpty { null })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The texts of the message dialog showing now (MaterialDialog), or null. */
    fun dialogTexts(): List<String>? =
        (ShadowDialog.getLatestDialog() as? MaterialDialog)?.takeIf { it.isShowing }?.let { texts(it.window!!.decorView) }

    fun tapYes() {
        (ShadowDialog.getLatestDialog() as MaterialDialog).findViewById<View>(com.afollestad.materialdialogs.R.id.md_button_positive).performClick()
        idle()
    }

    /** The last script the screen's web view ran (the page functions the app calls). */
    fun lastJs(fragment: Fragment): String? = shadowOf(fragment.view!!.findViewById<WebView>(R.id.webView)).lastEvaluatedJavascript

    fun lastUrl(fragment: Fragment): String? = shadowOf(fragment.view!!.findViewById<WebView>(R.id.webView)).lastLoadedUrl

    /** Waits for the next activity the screen starts. */
    fun nextStarted(activity: Activity): Intent {
        var next: Intent? = null
        TestSupport.waitUntil { next = shadowOf(activity).nextStartedActivity; next != null }
        return next!!
    }

    /** The text of the file a FileProvider URI hands on (its cache_tmp path is the app's cache temp folder). */
    fun read(uri: Uri): String {
        assertEquals("content://jp.ad.radix.ac.fileprovider/cache_tmp/", uri.toString().substringBeforeLast('/') + "/")
        return File(DirPathUtil.getCacheTmpDirectory(), uri.lastPathSegment!!).readText()
    }
}
