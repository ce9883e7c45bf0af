/*
 * Runs the file jobs from the logged-in portal's web screen. Each test sends a page command to
 * onJsAlert, or long-presses and taps in My Folder, drives whichever picker screen opens, then
 * checks the file where it ends up. That can be My Folder, the photo folder, the FileProvider URI
 * handed to a viewer or chooser, or the stub's data folder under stubDir. setUp installs the
 * viewer app before it forces the lazy portal open. Names created on the stub are made unique per
 * run, and several tests also check a failing path such as a wrong password, a missing id or a
 * name clash.
 */
package jp.ad.radix.ac.files

import android.content.Intent
import android.net.Uri
import android.view.View
import jp.ad.radix.ac.R
import jp.ad.radix.ac.TestSupport
import jp.ad.radix.ac.TestSupport.currentScreen
import jp.ad.radix.ac.TestSupport.dialogTexts
import jp.ad.radix.ac.TestSupport.idleMainLooper
import jp.ad.radix.ac.TestSupport.longPressRow
import jp.ad.radix.ac.TestSupport.pressDialogYes
import jp.ad.radix.ac.TestSupport.stubDir
import jp.ad.radix.ac.TestSupport.tapRow
import jp.ad.radix.ac.TestSupport.tapView
import jp.ad.radix.ac.TestSupport.waitForNextStartedActivity
import jp.ad.radix.ac.TestSupport.waitUntil
import jp.ad.radix.ac.files.FileJobs.lastJs
import jp.ad.radix.ac.files.FileJobs.read
import jp.ad.radix.ac.files.FileJobs.tapMenu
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

/**
 * Jobs J14-J19 as the user runs them: a page command (or a My Folder button) to the file read back on the
 * device or in the stub's data folder.
 */
@RunWith(RobolectricTestRunner::class)
class FileJobsTest {
    /**
     * Lazy, so the portal opens only when setUp first touches vc, after installViewer.
     */
    private val portal by lazy { TestSupport.openPortal() }
    private val activity get() = portal.get()
    private val vc by lazy { TestSupport.webMain(portal) }
    private val myFolder get() = DirPathUtil.getDocumentsMyFolderDirectory()
    private val photos get() = File(DirPathUtil.getPhotoHomePath()!!)
    /**
     * The stub's HTTPS port, passed as the last field of the commands that reach another user's
     * box.
     */
    private val port get() = TestSupport.server.httpsPort()

    @Before
    fun setUp() {
        // Must come before vc, because touching vc opens the portal.
        FileJobs.installViewer()
        vc // logged in: My Folder is the user's own
    }

    /** J14: share-folder file to My Folder (folder picked, confirmed, clash renamed); another user's file previewed. */
    @Test
    fun shareFolderDownload() {
        // Opens SelectMyFolderVC to pick where the share-folder file goes.
        vc.onJsAlert("shareFolder|downloadToFolder|/docs/sub/plan.txt|36")
        // Written after the command but before the looper runs, so the download meets a file of
        // the same name.
        File(myFolder, "plan.txt").writeText("mine")
        idleMainLooper()
        // The picker's first menu item brings up a confirmation that names the My Folder path.
        tapMenu(currentScreen(activity) as SelectMyFolderVC)
        assertTrue(dialogTexts().any { it.contains("マイフォルダ/") })
        pressDialogYes()
        // The clash is resolved by inserting "(2)" before the extension, and the existing file
        // keeps its content.
        waitUntil { File(myFolder, "plan(2).txt").exists() }
        assertEquals("Plan for next week: review, release.", File(myFolder, "plan(2).txt").readText())
        assertEquals("mine", File(myFolder, "plan.txt").readText())
        assertEquals(activity.getString(R.string.message_download), ShadowToast.getTextOfLatestToast())

        // With another user's box, the file is handed to ACTION_VIEW instead of being saved.
        // read() also checks that it sits in the cache temp folder.
        vc.onJsAlert("shareFolderOther|download|/docs/readme.txt|27|box501.service.example|hanako|hanako-pass|$port")
        val view = waitForNextStartedActivity(activity)
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("Welcome to the share folder.", read(view.data!!))

        // The same request with a wrong password must end in the download error dialog.
        vc.onJsAlert("shareFolderOther|download|/docs/readme.txt|27|box501.service.example|hanako|wrong|$port")
        waitUntil { dialogTexts().isNotEmpty() }
        assertEquals(true, dialogTexts().contains(activity.getString(R.string.error_message_download)))
    }

    /** J15: each kind's attachment with the fields it sends, to each of the four ends. */
    @Test
    fun attachmentDownload() {
        // Each end in turn: the viewer, My Folder, the photo folder and a chooser. Empty fields
        // are left as "||".
        vc.onJsAlert("pmail|attachedDownload|memo.txt|1001|2001|1")
        assertEquals("Meeting at 10:00 in room A.", read(waitForNextStartedActivity(activity).data!!))

        vc.onJsAlert("messenger|attachedDownloadToFolder|hello.txt|3001||1")
        waitUntil { File(myFolder, "hello.txt").exists() }
        assertEquals("Hello from messenger.", File(myFolder, "hello.txt").readText())

        vc.onJsAlert("noticeboard|attachedDownloadToCamera|notice.txt|4001||1")
        waitUntil { File(photos, "notice.txt").exists() }
        assertEquals("Office closed on Friday.", File(photos, "notice.txt").readText())

        vc.onJsAlert("process|attachedDownloadToApp|task.txt|5001||1")
        val chooser = waitForNextStartedActivity(activity)
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the ACTION_SEND intent, whose EXTRA_STREAM is the FileProvider URI.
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
        idleMainLooper()
        (currentScreen(activity) as SelectMyFolderFileVC).tapRow("report.txt")
        // The page's refresh script runs once the upload is done, so the stub's file can be read
        // after it.
        waitUntil { lastJs(vc) == "attached_refresh()" }
        assertEquals("task report", File(stubDir, "attached/501/task/$task/1/report.txt").readText())
        // a task with no id yet: the server refuses the file, and the error shows
        vc.onJsAlert("process|attached|1|")
        idleMainLooper()
        (currentScreen(activity) as SelectMyFolderFileVC).tapRow("report.txt")
        // With no task id the upload is refused, and the upload error dialog must show.
        waitUntil { dialogTexts().contains(activity.getString(R.string.error_message_upload)) }
        pressDialogYes()

        // A binary file, so the comparison is byte for byte.
        val png = File(stubDir, "box/box501/share/photo.png").copyTo(File(photos, "p16.png"))
        val notice = unique("n")
        vc.onJsAlert("noticeboard|attached|2|$notice")
        idleMainLooper()
        (currentScreen(activity) as SelectPhotoFileVC).tapRow("p16.png")
        waitUntil { File(stubDir, "attached/501/noticeboard/$notice/1/p16.png").exists() && lastJs(vc) == "attached_refresh()" }
        assertArrayEquals(png.readBytes(), File(stubDir, "attached/501/noticeboard/$notice/1/p16.png").readBytes())
    }

    /** J17: a photo up to a customer (signed URL, PUT, attached_refresh_customer), then down again by its signed URL. */
    @Test
    fun customerAttachment() {
        val png = File(stubDir, "box/box501/share/photo.png").copyTo(File(photos, "c17.png"))
        val cust = unique("c")
        vc.onJsAlert("customer|attached|2||$cust")
        idleMainLooper()
        (currentScreen(activity) as SelectPhotoFileVC).tapRow("c17.png")
        // The customer refresh script receives '1' and the file name.
        waitUntil { lastJs(vc) == "attached_refresh_customer('1','c17.png')" }
        assertArrayEquals(png.readBytes(), File(stubDir, "customer/501/$cust/1/c17.png").readBytes())

        // The download is made by the signed URL the stub gives for the stored file.
        val signed = signedUrl("custId=$cust&copeId=1&attachedFile=c17.png")
        vc.onJsAlert("customer|attachedDownloadToFolder|c17.png|1|$signed")
        waitUntil { File(myFolder, "c17.png").exists() }
        assertArrayEquals(png.readBytes(), File(myFolder, "c17.png").readBytes())
    }

    /** J18: My Folder file up to a share folder picked on the box's page (clash renamed), also another user's. */
    @Test
    fun shareFolderUpload() {
        val folder = unique("up")
        // A unique folder already holding a.txt, so the first upload meets a clash.
        File(stubDir, "box/box501/share/$folder").mkdirs()
        File(stubDir, "box/box501/share/$folder/a.txt").writeText("theirs")
        File(myFolder, "a.txt").writeText("mine")
        vc.onJsAlert("myFolder")
        idleMainLooper()
        // Selects a.txt, opens the share-folder picker, whose page must auto-login as the current
        // user, and feeds it the page's answer. The toast is reset before confirming, so the wait
        // ends only on this upload's toast or on any dialog.
        val upload = { answer: String ->
            val myFolderVC = currentScreen(activity) as MyFolderVC
            myFolderVC.longPressRow("a.txt")
            myFolderVC.tapView(R.id.uploadBtn)
            val select = currentScreen(activity) as SelectShareFolderVC
            assertTrue(FileJobs.lastUrl(select)!!.contains("/radix/MobileAutoLogin.page?loginId=taro&"))
            select.onJsAlert(answer)
            idleMainLooper()
            assertTrue(dialogTexts().any { it.contains("/$folder") })
            ShadowToast.reset()
            pressDialogYes()
            waitUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.message_upload) || dialogTexts().isNotEmpty() }
        }
        upload("myFolder|upload|/$folder")
        // The clash gives a(2).txt, and the existing a.txt keeps its content.
        assertEquals("mine", File(stubDir, "box/box501/share/$folder/a(2).txt").readText())
        assertEquals("theirs", File(stubDir, "box/box501/share/$folder/a.txt").readText())

        // Another user's login to the same box and folder gives the next name, a(3).txt.
        upload("myFolderOther|upload|/$folder|x|box501.service.example|hanako|hanako-pass|$port")
        assertTrue(File(stubDir, "box/box501/share/$folder/a(3).txt").exists())

        // A wrong password must stop before any file is written.
        upload("myFolderOther|upload|/$folder|x|box501.service.example|hanako|wrong|$port")
        assertEquals(true, dialogTexts().contains(activity.getString(R.string.error_message_list)))
        assertFalse(File(stubDir, "box/box501/share/$folder/a(4).txt").exists())

        // a folder already has the name the file is given: the box refuses the file, and the error shows
        File(stubDir, "box/box501/share/$folder/a(4).txt").mkdir()
        // The next free name, a(4).txt, is now taken by a folder, so the error names the file in
        // brackets after a newline.
        upload("myFolder|upload|/$folder")
        assertEquals(true, dialogTexts().contains(activity.getString(R.string.error_message_upload) + "\n[a(4).txt]"))
    }

    /** J19: My Folder's mail action opens the mail page, whose command attaches the file; close leaves. */
    @Test
    fun mailLocalFile() {
        File(myFolder, "m19.txt").writeText("mail me")
        vc.onJsAlert("myFolder")
        idleMainLooper()
        val myFolderVC = currentScreen(activity) as MyFolderVC
        myFolderVC.longPressRow("m19.txt")
        // otherBtn opens a sheet dialog, and single() requires exactly one view in it with the
        // mail text.
        myFolderVC.tapView(R.id.otherBtn)
        val sheet = ShadowDialog.getLatestDialog().window!!.decorView
        val mailButton = ArrayList<View>().also { sheet.findViewsWithText(it, activity.getString(R.string.mail), View.FIND_VIEWS_WITH_TEXT) }
        mailButton.single().performClick()
        waitUntil { currentScreen(activity) is MailMyFolderFileVC }
        val mail = currentScreen(activity) as MailMyFolderFileVC
        // The mail page must load through the auto-login URL for the current company.
        assertTrue(FileJobs.lastUrl(mail)!!.contains("/gwneo/webmobile/pmail/MailDetailInputInit.page?companyLoginId=demo&"))

        mail.onJsAlert("pmail|inputInitAttached||1001|") // no draft yet: the server refuses the file
        waitUntil { dialogTexts().contains(activity.getString(R.string.error_message_network_alrit_access)) }
        pressDialogYes()
        val draft = unique("d")
        // A unique draft id, so the stub stores the file under a new path.
        mail.onJsAlert("pmail|inputInitAttached||1001|$draft")
        // On this screen the refresh script is evaluated with a "javascript:" prefix.
        waitUntil { lastJs(mail) == "javascript:attached_refresh()" }
        assertEquals("mail me", File(stubDir, "attached/501/mail/pmail/1001/$draft/1/m19.txt").readText())
        // Closing the mail page must return to My Folder.
        mail.onJsAlert("pmail|inputInitClose")
        idleMainLooper()
        assertTrue(currentScreen(activity) is MyFolderVC)
    }

    /** The signed URL the stub gives for a customer's file (as CustomerUpdateAttachedFile.page answers the app). */
    private fun signedUrl(query: String): String {
        // Posts the login fields plus the query, and the answer is XML.
        val xml = TestSupport.postToStub("/gwneo/webmobile/customer/CustomerUpdateAttachedFile.page", "login_company=demo&login_user=taro&$query")
        // Takes the text inside signedurl and turns "&amp;" back into "&". That is the only entity
        // replaced.
        return xml.substringAfter("<signedurl>").substringBefore("</signedurl>").replace("&amp;", "&")
    }
}
