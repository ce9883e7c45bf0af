package jp.ad.radix.ac.files

import android.content.Intent
import android.net.Uri
import android.view.View
import jp.ad.radix.ac.R
import jp.ad.radix.ac.TestSupport
import jp.ad.radix.ac.TestSupport.waitUntil
import jp.ad.radix.ac.files.FileJobs.dialogTexts
import jp.ad.radix.ac.files.FileJobs.idle
import jp.ad.radix.ac.files.FileJobs.lastJs
import jp.ad.radix.ac.files.FileJobs.nextStarted
import jp.ad.radix.ac.files.FileJobs.read
import jp.ad.radix.ac.files.FileJobs.stubDir
import jp.ad.radix.ac.files.FileJobs.tapMenu
import jp.ad.radix.ac.files.FileJobs.tapRow
import jp.ad.radix.ac.files.FileJobs.tapYes
import jp.ad.radix.ac.files.FileJobs.top
import jp.ad.radix.ac.files.FileJobs.unique
import jp.ad.radix.ac.model.utility.DirPathUtil
import jp.ad.radix.ac.view.fragment.MailMyFolderFileVC
import jp.ad.radix.ac.view.fragment.MyFolderVC
import jp.ad.radix.ac.view.fragment.SelectMyFolderFileVC
import jp.ad.radix.ac.view.fragment.SelectMyFolderVC
import jp.ad.radix.ac.view.fragment.SelectPhotoFileVC
import jp.ad.radix.ac.view.fragment.SelectShareFolderVC
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/**
 * Jobs J14-J19 as the user runs them: a page command (or a My Folder button) to the file read back on the
 * device or in the stub's data folder.
 */
@RunWith(RobolectricTestRunner::class)
class FileJobsTest {
    private val portal by lazy { TestSupport.openPortal() }
    private val activity get() = portal.get()
    private val vc by lazy { TestSupport.webMain(portal) }
    private val myFolder get() = DirPathUtil.getDocumentsMyFolderDirectory()
    private val photos get() = File(DirPathUtil.getPhotoHomePath()!!)
    private val port get() = TestSupport.server.httpsPort()

    @Before
    fun setUp() {
        FileJobs.installViewer()
        vc // logged in: My Folder is the user's own
    }

    /** J14: share-folder file to My Folder (folder picked, confirmed, clash renamed); another user's file previewed. */
    @Test
    fun shareFolderDownload() {
        vc.onJsAlert("shareFolder|downloadToFolder|/docs/sub/plan.txt|36")
        File(myFolder, "plan.txt").writeText("mine")
        idle()
        tapMenu(top(activity) as SelectMyFolderVC)
        assertTrue(dialogTexts()!!.any { it.contains("マイフォルダ/") })
        tapYes()
        waitUntil { File(myFolder, "plan(2).txt").exists() }
        assertEquals("Plan for next week: review, release.", File(myFolder, "plan(2).txt").readText())
        assertEquals("mine", File(myFolder, "plan.txt").readText())
        assertEquals(activity.getString(R.string.message_download), ShadowToast.getTextOfLatestToast())

        vc.onJsAlert("shareFolderOther|download|/docs/readme.txt|27|box501.service.example|hanako|hanako-pass|$port")
        val view = nextStarted(activity)
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("Welcome to the share folder.", read(view.data!!))

        vc.onJsAlert("shareFolderOther|download|/docs/readme.txt|27|box501.service.example|hanako|wrong|$port")
        waitUntil { dialogTexts() != null }
        assertEquals(true, dialogTexts()?.contains(activity.getString(R.string.error_message_download)))
    }

    /** J15: each kind's attachment with the fields it sends, to each of the four ends. */
    @Test
    fun attachmentDownload() {
        vc.onJsAlert("pmail|attachedDownload|memo.txt|1001|2001|1")
        assertEquals("Meeting at 10:00 in room A.", read(nextStarted(activity).data!!))

        vc.onJsAlert("messenger|attachedDownloadToFolder|hello.txt|3001||1")
        waitUntil { File(myFolder, "hello.txt").exists() }
        assertEquals("Hello from messenger.", File(myFolder, "hello.txt").readText())

        vc.onJsAlert("noticeboard|attachedDownloadToCamera|notice.txt|4001||1")
        waitUntil { File(photos, "notice.txt").exists() }
        assertEquals("Office closed on Friday.", File(photos, "notice.txt").readText())

        vc.onJsAlert("process|attachedDownloadToApp|task.txt|5001||1")
        val chooser = nextStarted(activity)
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("Write the report.", read(send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!))
    }

    /** J16: a My Folder file to a task and a photo to a notice, then the page's attached_refresh(). */
    @Test
    fun attachmentUpload() {
        File(myFolder, "report.txt").writeText("task report")
        val task = unique("t")
        vc.onJsAlert("process|attached|1|$task")
        idle()
        tapRow(top(activity) as SelectMyFolderFileVC, "report.txt")
        waitUntil { lastJs(vc) == "attached_refresh()" }
        assertEquals("task report", File(stubDir, "attached/501/task/$task/1/report.txt").readText())

        val png = File(stubDir, "box/box501/share/photo.png").copyTo(File(photos, "p16.png"))
        val notice = unique("n")
        vc.onJsAlert("noticeboard|attached|2|$notice")
        idle()
        tapRow(top(activity) as SelectPhotoFileVC, "p16.png")
        waitUntil { File(stubDir, "attached/501/noticeboard/$notice/1/p16.png").exists() && lastJs(vc) == "attached_refresh()" }
        assertArrayEquals(png.readBytes(), File(stubDir, "attached/501/noticeboard/$notice/1/p16.png").readBytes())
    }

    /** J17: a photo up to a customer (signed URL, PUT, attached_refresh_customer), then down again by its signed URL. */
    @Test
    fun customerAttachment() {
        val png = File(stubDir, "box/box501/share/photo.png").copyTo(File(photos, "c17.png"))
        val cust = unique("c")
        vc.onJsAlert("customer|attached|2||$cust")
        idle()
        tapRow(top(activity) as SelectPhotoFileVC, "c17.png")
        waitUntil { lastJs(vc) == "attached_refresh_customer('1','c17.png')" }
        assertArrayEquals(png.readBytes(), File(stubDir, "customer/501/$cust/1/c17.png").readBytes())

        val signed = signedUrl("custId=$cust&copeId=1&attachedFile=c17.png")
        vc.onJsAlert("customer|attachedDownloadToFolder|c17.png|1|$signed")
        waitUntil { File(myFolder, "c17.png").exists() }
        assertArrayEquals(png.readBytes(), File(myFolder, "c17.png").readBytes())
    }

    /** J18: My Folder file up to a share folder picked on the box's page (clash renamed), also another user's. */
    @Test
    fun shareFolderUpload() {
        val folder = unique("up")
        File(stubDir, "box/box501/share/$folder").mkdirs()
        File(stubDir, "box/box501/share/$folder/a.txt").writeText("theirs")
        File(myFolder, "a.txt").writeText("mine")
        vc.onJsAlert("myFolder")
        idle()
        val upload = { answer: String ->
            val myFolderVC = top(activity) as MyFolderVC
            tapRow(myFolderVC, "a.txt", long = true)
            myFolderVC.view!!.findViewById<View>(R.id.uploadBtn).performClick()
            idle()
            val select = top(activity) as SelectShareFolderVC
            assertTrue(FileJobs.lastUrl(select)!!.contains("/radix/MobileAutoLogin.page?loginId=taro&"))
            select.onJsAlert(answer)
            idle()
            assertTrue(dialogTexts()!!.any { it.contains("/$folder") })
            ShadowToast.reset()
            tapYes()
            waitUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.message_upload) || dialogTexts() != null }
        }
        upload("myFolder|upload|/$folder")
        assertEquals("mine", File(stubDir, "box/box501/share/$folder/a(2).txt").readText())
        assertEquals("theirs", File(stubDir, "box/box501/share/$folder/a.txt").readText())

        upload("myFolderOther|upload|/$folder|x|box501.service.example|hanako|hanako-pass|$port")
        assertTrue(File(stubDir, "box/box501/share/$folder/a(3).txt").exists())

        upload("myFolderOther|upload|/$folder|x|box501.service.example|hanako|wrong|$port")
        assertEquals(true, dialogTexts()?.contains(activity.getString(R.string.error_message_list)))
        assertFalse(File(stubDir, "box/box501/share/$folder/a(4).txt").exists())
    }

    /** J19: My Folder's mail action opens the mail page, whose command attaches the file; close leaves. */
    @Test
    fun mailLocalFile() {
        File(myFolder, "m19.txt").writeText("mail me")
        vc.onJsAlert("myFolder")
        idle()
        val myFolderVC = top(activity) as MyFolderVC
        tapRow(myFolderVC, "m19.txt", long = true)
        myFolderVC.view!!.findViewById<View>(R.id.otherBtn).performClick()
        idle()
        val sheet = ShadowDialog.getLatestDialog().window!!.decorView
        val mailButton = ArrayList<View>().also { sheet.findViewsWithText(it, activity.getString(R.string.mail), View.FIND_VIEWS_WITH_TEXT) }
        mailButton.single().performClick()
        waitUntil { top(activity) is MailMyFolderFileVC }
        val mail = top(activity) as MailMyFolderFileVC
        assertTrue(FileJobs.lastUrl(mail)!!.contains("/gwneo/webmobile/pmail/MailDetailInputInit.page?companyLoginId=demo&"))

        val draft = unique("d")
        mail.onJsAlert("pmail|inputInitAttached||1001|$draft")
        waitUntil { lastJs(mail) == "javascript:attached_refresh()" }
        assertEquals("mail me", File(stubDir, "attached/501/mail/pmail/1001/$draft/1/m19.txt").readText())
        mail.onJsAlert("pmail|inputInitClose")
        idle()
        assertTrue(top(activity) is MyFolderVC)
    }

    /** The signed URL the stub gives for a customer's file (as CustomerUpdateAttachedFile.page answers the app). */
    private fun signedUrl(query: String): String {
        val c = URL("${TestSupport.serverUrl}/gwneo/webmobile/customer/CustomerUpdateAttachedFile.page").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.outputStream.use { it.write("login_company=demo&login_user=taro&$query".toByteArray()) }
        val xml = c.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
        return xml.substringAfter("<signedurl>").substringBefore("</signedurl>").replace("&amp;", "&")
    }
}
