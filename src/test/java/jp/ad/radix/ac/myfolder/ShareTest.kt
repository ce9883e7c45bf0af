/*
 * Checks that ShareActivity, reached by an ACTION_SEND intent resolved through the package
 * manager, saves shared content into My Folder, and refuses it before login. A SenderProvider
 * under its own authority gives the shared file's display name, while the shadow content resolver
 * serves its bytes, so the activity reads the stream as it would from another app. The single test
 * runs in order: the refusal, then login, then a stream whose name clashes, then a plain text
 * share.
 */
package jp.ad.radix.ac.myfolder

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.provider.OpenableColumns
import jp.ad.radix.ac.TestSupport
import jp.ad.radix.ac.model.utility.DirPathUtil
import jp.ad.radix.ac.view.activity.ShareActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** J24: another app shares to ShareActivity (ACTION_SEND, as the manifest registers it). */
@RunWith(RobolectricTestRunner::class)
class ShareTest {
    /** The sending app's provider: names the shared file; its bytes are served through the content resolver. */
    class SenderProvider : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
            MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf(uri.lastPathSegment)) }
        override fun getType(uri: Uri) = "text/plain"
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Builds the send intent and applies the caller's extras, then starts the activity the
     * manifest resolves it to, running it through setup.
     */
    private fun share(extras: Intent.() -> Unit): ShareActivity {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(app.packageName).apply(extras)
        // single() fails the test unless exactly one activity in this package takes the intent.
        val info = app.packageManager.queryIntentActivities(send, 0).single().activityInfo
        assertEquals(ShareActivity::class.java.name, info.name)
        return Robolectric.buildActivity(ShareActivity::class.java, send.setClassName(app, info.name)).setup().get()
    }

    @Test
    fun streamAndTextAreSavedIntoMyFolderOnlyWhenLoggedIn() {
        Robolectric.setupContentProvider(SenderProvider::class.java, "sender.example")
        val uri = Uri.parse("content://sender.example/report.txt")
        // Each open of this URI yields a fresh stream of the text "new".
        shadowOf(app.contentResolver).registerInputStreamSupplier(uri) { "new".byteInputStream() }

        // Shared before login, so the activity finishes at once with the login message.
        val refused = share { putExtra(Intent.EXTRA_STREAM, uri) }
        assertTrue(refused.isFinishing)
        assertEquals("ログインしてから共有してください。", ShadowToast.getTextOfLatestToast())
        // Nothing named report* exists under the data directory, so the refusal wrote no file.
        assertFalse(app.dataDir.walk().any { it.name.startsWith("report") })

        TestSupport.login()
        val home = DirPathUtil.getDocumentsMyFolderDirectory()
        // The existing report.txt forces a name clash for the shared file.
        File(home, "report.txt").writeText("old")
        assertTrue(share { putExtra(Intent.EXTRA_STREAM, uri) }.isFinishing)
        assertEquals("マイフォルダに保存しました。", ShadowToast.getTextOfLatestToast())
        // report.txt is taken, so the stream is saved as report(2).txt, and the old file keeps its
        // content.
        assertEquals("new", File(home, "report(2).txt").readText())
        assertEquals("old", File(home, "report.txt").readText())

        // A text share carries no stream, so the file name is built from the subject.
        share { putExtra(Intent.EXTRA_TEXT, "hello").putExtra(Intent.EXTRA_SUBJECT, "memo:1") }
        val txt = home.listFiles()!!.single { it.name.startsWith("memo") }
        // The name must start with the subject, its ':' turned into the full-width '：', then an
        // underscore and digit groups of eight, six and any length before .txt.
        assertTrue(txt.name, Regex("memo：1_\\d{8}_\\d{6}_\\d+\\.txt").matches(txt.name))
        assertEquals("hello", txt.readText())
    }
}
