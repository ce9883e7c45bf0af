package jp.ad.radix.ac.files

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.webkit.WebView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import jp.ad.radix.ac.R
import jp.ad.radix.ac.TestSupport
import jp.ad.radix.ac.model.utility.DirPathUtil
import org.junit.Assert.assertEquals
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** What the file-job tests share: the viewer app, the navigation bar's menu, the page's JS, the files handed on. */
object FileJobs {
    /** A unique name for what a test creates on the stub (its data folder outlives the test JVM). */
    fun unique(prefix: String) = prefix + System.nanoTime()

    /**
     * An app on the device that views and receives any file, so the view and send intents resolve. FileProvider
     * keeps its roots in a static cache, which would hold an earlier test's cache folder: it is emptied first.
     */
    fun installViewer() {
        TestSupport.clearFileProviderRoots()
        val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        val viewer = ComponentName("viewer.app", "viewer.app.Viewer")
        pm.addActivityIfNotPresent(viewer)
        for (action in listOf(Intent.ACTION_VIEW, Intent.ACTION_SEND))
            pm.addIntentFilterForActivity(viewer, IntentFilter(action, "*/*").apply { addCategory(Intent.CATEGORY_DEFAULT) })
    }

    /** The first menu item of the screen's navigation bar. */
    fun tapMenu(fragment: Fragment) {
        val bar = fragment.view!!.findViewById<Toolbar>(R.id.navibar)
        bar.menu.performIdentifierAction(bar.menu.getItem(0).itemId, 0)
        TestSupport.idleMainLooper()
    }

    /** The last script the screen's web view ran (the page functions the app calls). */
    fun lastJs(fragment: Fragment): String? = shadowOf(fragment.view!!.findViewById<WebView>(R.id.webView)).lastEvaluatedJavascript

    fun lastUrl(fragment: Fragment): String? = shadowOf(fragment.view!!.findViewById<WebView>(R.id.webView)).lastLoadedUrl

    /** The text of the file a FileProvider URI hands on (its cache_tmp path is the app's cache temp folder). */
    fun read(uri: Uri): String {
        assertEquals("content://jp.ad.radix.ac.fileprovider/cache_tmp/", uri.toString().substringBeforeLast('/') + "/")
        return File(DirPathUtil.getCacheTmpDirectory(), uri.lastPathSegment!!).readText()
    }
}
