/*
 * These Robolectric tests check separate rules: forbidden name characters, the per-user My Folder
 * path and its stored choice, lookups from extension to type, MIME type and icon, MediaUtil's
 * removal of a folder's media rows, and how MyFolderCopyMoveM reports a failed paste through
 * erorMessage. The media test registers MediaStandIn under MediaStore's authority, so resolver
 * calls land in an in-memory SQLite table. The paste test works on the model's shared instance and
 * state, and it resets them in a finally block.
 */
package jp.ad.radix.ac.myfolder

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.provider.MediaStore
import jp.ad.radix.ac.R
import jp.ad.radix.ac.model.constant.Const
import jp.ad.radix.ac.model.form.FolderForm
import jp.ad.radix.ac.model.utility.DirPathUtil
import jp.ad.radix.ac.model.utility.ExtensionUtil
import jp.ad.radix.ac.model.utility.ItemUtil
import jp.ad.radix.ac.model.utility.MediaUtil
import jp.ad.radix.ac.model.utility.preferences.PrefSettingUtil
import jp.ad.radix.ac.model.utility.preferences.PrefSettingUtil.SetConst.LOGIN_COMPANY
import jp.ad.radix.ac.model.utility.preferences.PrefSettingUtil.SetConst.LOGIN_ID
import jp.ad.radix.ac.viewModel.fragment.MyFolderCopyMoveM
import jp.ad.radix.ac.viewModel.fragment.MyFolderCopyMoveM.ProcessState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The rules My Folder, the albums and the share receiver rest on. */
@RunWith(RobolectricTestRunner::class)
class MyFolderRulesTest {
    @Test
    fun forbiddenCharacters() {
        // checkInputText returns true when a forbidden character is present, and each of the
        // eleven characters is checked alone.
        for (ch in listOf("\\", "/", "¥", "<", ">", "*", "?", "\"", "|", ":", ";")) {
            assertTrue(ch, ItemUtil.checkInputText("a${ch}b"))
        }
        // Japanese text, spaces, parentheses, an underscore and a dot are all allowed.
        assertFalse(ItemUtil.checkInputText("資料 (1)_最新.txt"))
    }

    @Test
    fun myFolderIsPerUserAndKeepsItsChoice() {
        // Switching users only rewrites the stored company and login id.
        fun loginAs(company: String, id: String) {
            PrefSettingUtil.save(LOGIN_COMPANY, company)
            PrefSettingUtil.save(LOGIN_ID, id)
        }
        loginAs("demo", "1001")
        val taro = DirPathUtil.getDocumentsMyFolderDirectory()
        loginAs("Gcloud", "2001")
        val jiro = DirPathUtil.getDocumentsMyFolderDirectory()
        // Both folders are created as directories on first use.
        assertTrue(taro.isDirectory && jiro.isDirectory)
        // The path ends in "company_id/myfolder".
        assertTrue(taro.path, taro.path.endsWith("/demo_1001/myfolder"))
        assertTrue(jiro.path, jiro.path.endsWith("/Gcloud_2001/myfolder"))
        // The chosen path is stored for the current user only.
        DirPathUtil.setDocumentsMyFolderPath(File(jiro, "work").path)
        assertEquals(File(jiro, "work"), DirPathUtil.getDocumentsMyFolderDirectory())
        loginAs("demo", "1001")
        // Switching back gives the first user's default, unaffected by the second user's choice.
        assertEquals(taro, DirPathUtil.getDocumentsMyFolderDirectory())
    }

    @Test
    fun typesMimeTypesAndIcons() {
        val res = RuntimeEnvironment.getApplication().resources
        // Extensions are matched regardless of case, and both "tif" and "tiff" count as images.
        assertTrue(ExtensionUtil.isImage("JPG") && ExtensionUtil.isImage("tif") && ExtensionUtil.isImage("tiff"))
        // An empty extension is not an image.
        assertFalse(ExtensionUtil.isImage("pdf") || ExtensionUtil.isImage(""))
        assertEquals("application/pdf", ExtensionUtil.getMimeType("PDF"))
        assertEquals("application/vnd.fujixerox.docuworks", ExtensionUtil.getMimeType("xdw"))
        // An unknown extension falls back to application/octet-stream.
        assertEquals("application/octet-stream", ExtensionUtil.getMimeType("unknownext"))
        val icons = mapOf("txt" to R.mipmap.ico_txt, "HTML" to R.mipmap.ico_html, "xlsx" to R.mipmap.ico_excel,
            "docx" to R.mipmap.ico_word, "pptx" to R.mipmap.ico_ppt, "zip" to R.mipmap.ico_zip, "swf" to R.mipmap.ico_flash,
            "png" to R.mipmap.ico_photos, "mp4" to R.mipmap.ico_movie, "mp3" to R.mipmap.ico_music,
            "pdf" to R.mipmap.ico_pdf, "xyz" to R.mipmap.ico_other, "" to R.mipmap.ico_other)
        for ((ext, icon) in icons) {
            // The extension is passed as the assertion message, and the bitmap's source resource
            // is compared.
            assertEquals(ext, icon, shadowOf(ExtensionUtil.getIconBitmap(ext, res)).createdFromResId)
        }
        assertEquals(R.mipmap.ico_folder, shadowOf(ExtensionUtil.getDirectoryBitmap(res)).createdFromResId)
    }

    /** The device's media store, as a table of paths. */
    class MediaStandIn : ContentProvider() {
        /**
         * SQLiteDatabase.create(null) opens an in-memory database, made on first use with a single
         * _data column.
         */
        private val db by lazy { SQLiteDatabase.create(null).apply { execSQL("create table files (_data text)") } }
        override fun onCreate() = true
        /**
         * Returns the URI it was given, not a row URI.
         */
        override fun insert(uri: Uri, values: ContentValues?) = uri.also { db.insert("files", null, values) }
        /**
         * The URI is ignored, and there is no grouping or having.
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor = db.query("files", p, s, a, null, null, o)
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = db.delete("files", s, a)
        /**
         * Updates change nothing and report 0 rows.
         */
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
        override fun getType(uri: Uri): String? = null
    }

    @Test
    fun deletingAFolderFromTheMediaStoreLeavesItsSiblings() {
        // Registers MediaStandIn under MediaStore's authority, so the resolver calls below reach
        // it.
        Robolectric.setupContentProvider(MediaStandIn::class.java, MediaStore.AUTHORITY)
        val app = RuntimeEnvironment.getApplication()
        val files = MediaStore.Files.getContentUri("external")
        // The rows are the folder, a file in it, a sibling whose name starts with the same text,
        // and "/m/axb", which differs only where the folder name has "_", a character a SQL LIKE
        // pattern matches as any one character.
        for (path in listOf("/m/a_b", "/m/a_b/1.jpg", "/m/a_b2/2.jpg", "/m/axb/3.jpg")) {
            app.contentResolver.insert(files, ContentValues().apply { put("_data", path) })
        }
        MediaUtil.deleteDirectory(app, "/m/a_b")
        // Reads the remaining paths, ordered by _data.
        val left = app.contentResolver.query(files, null, null, null, "_data")!!.use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList() }
        // Only the folder and its contents are gone; both siblings remain.
        assertEquals(listOf("/m/a_b2/2.jpg", "/m/axb/3.jpg"), left)
    }

    @Test
    fun failedPasteIsReportedWithAMessage() {
        val home = DirPathUtil.getDocumentsMyFolderDirectory()
        // instance is shared, and state is read from the class, so this test cleans up in its
        // finally block.
        val model = MyFolderCopyMoveM.instance
        val messages = ArrayList<String>()
        val subscription = model.erorMessage.subscribe { messages.add(it) }
        // Anything delivered at subscription is dropped, so only this test's messages count.
        messages.clear()
        try {
            // a folder kept for moving that is no longer beside the target: its destination is itself
            model.keepSelectItemList(mutableListOf(FolderForm(Const.Folder.get(), File(home, "gone").path, "", "0")), ProcessState.move)
            model.pasteItems(home.path)
            assertEquals(listOf("マイフォルダ"), messages)
            // After the failed move, the state stays at move.
            assertEquals(ProcessState.move, MyFolderCopyMoveM.state)
            model.erorMessage.subscribe { messages.add(it) }.dispose() // a screen opened later sees no old message
            // a file kept for copying that is gone by the paste
            model.keepSelectItemList(mutableListOf(FolderForm(Const.File.get(), File(home, "gone.txt").path, "", "0")), ProcessState.copy)
            model.pasteItems(home.path)
            // The failed copy appends its own message after the first.
            assertEquals(listOf("マイフォルダ", "マイフォルダへの保存に失敗しました。"), messages)
        } finally {
            // Disposing the subscription and cancelling the paste reset the shared model for other
            // tests.
            subscription.dispose()
            model.pasteCancel()
        }
    }
}
