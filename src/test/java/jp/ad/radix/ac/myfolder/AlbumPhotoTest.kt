/*
 * These tests drive the album, photo and thumbnail screens through the portal. They use page
 * commands passed to WebMainVC.onJsAlert ("myFolder" and "gallery") and image files written by
 * picture(). Each step taps views on whatever fragment is current, then checks its row names, the
 * stored preferences or the folder My Folder points at. Choosing an album changes the My Folder
 * directory that later screens list, and tapping rows on the photo grid toggles their checked
 * state for the mail and upload buttons.
 */
package jp.ad.radix.ac.myfolder

import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import jp.ad.radix.ac.R
import jp.ad.radix.ac.TestSupport
import jp.ad.radix.ac.TestSupport.currentScreen
import jp.ad.radix.ac.TestSupport.dialogTexts
import jp.ad.radix.ac.TestSupport.idleMainLooper
import jp.ad.radix.ac.TestSupport.itemGrid
import jp.ad.radix.ac.TestSupport.longPressRow
import jp.ad.radix.ac.TestSupport.pressDialogYes
import jp.ad.radix.ac.TestSupport.rowNames
import jp.ad.radix.ac.TestSupport.tapRow
import jp.ad.radix.ac.TestSupport.tapView
import jp.ad.radix.ac.TestSupport.visibleTexts
import jp.ad.radix.ac.model.utility.DirPathUtil
import jp.ad.radix.ac.model.utility.preferences.PrefUserUtil
import jp.ad.radix.ac.model.utility.preferences.PrefUserUtil.UserConst.SETTING_CUSTOM_ALBUM_LIST
import jp.ad.radix.ac.view.fragment.AlbumVC
import jp.ad.radix.ac.view.fragment.MailMyFolderFileVC
import jp.ad.radix.ac.view.fragment.MyFolderVC
import jp.ad.radix.ac.view.fragment.PhotoVC
import jp.ad.radix.ac.view.fragment.SelectShareFolderVC
import jp.ad.radix.ac.view.fragment.WebMainVC
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** J21 albums, J22 photos (the "gallery" page command) and J23 thumbnails, on real pictures made here. */
@RunWith(RobolectricTestRunner::class)
class AlbumPhotoTest {
    @Test
    fun albumChoosesMyFolderAndKeepsShortcuts() {
        // openPortal leaves WebMainVC as the current screen, ready for page commands.
        val c = TestSupport.openPortal()
        val camera = DirPathUtil.getPhotoDefaultDirectory()
        picture(File(camera, "p1.jpg"), "jpeg")
        picture(File(camera, "p2.png"), "png")
        // A text file in the camera folder, which the album count leaves out.
        File(camera, "memo.txt").writeText("")
        // The trip folder sits inside My Folder with one picture in it.
        val trip = File(DirPathUtil.getDocumentsMyFolderDirectory(), "trip").apply { mkdir() }
        picture(File(trip, "t.png"), "png")
        TestSupport.webMain(c).onJsAlert("myFolder")
        idleMainLooper()
        // The folder button on My Folder opens the album list.
        currentScreen(c.get()).tapView(R.id.folderMoveBtn)
        val album = currentScreen(c.get()) as AlbumVC
        // Rows read "name(count)" with the number of pictures directly inside. My Folder holds
        // only the trip subfolder, so it shows 0, and the camera folder shows 2 because memo.txt
        // is not counted.
        assertTrue(album.rowNames().containsAll(listOf("myfolder(0)", "Camera(2)")))

        // add a shortcut with the folder chooser, then delete it
        album.tapView(R.id.addBtn)
        // The add button opens a material-dialogs folder chooser, whose rows are read from its
        // RecyclerView.
        val list = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(com.afollestad.materialdialogs.files.R.id.list)!!
        // The chooser fills its list after a delay, so the test waits until a "trip" row appears
        // before clicking it.
        TestSupport.waitUntil { (0 until list.childCount).any { "trip" in visibleTexts(list.getChildAt(it)) } }
        (0 until list.childCount).map { list.getChildAt(it) }.first { "trip" in visibleTexts(it) }.performClick()
        idleMainLooper()
        // Confirming the choice adds the shortcut.
        pressDialogYes()
        // Shortcuts are stored as a path string under SETTING_CUSTOM_ALBUM_LIST.
        assertEquals(trip.path, PrefUserUtil.load(SETTING_CUSTOM_ALBUM_LIST))
        assertTrue("trip(1)" in album.rowNames())
        // A long press selects the row for the delete button, and deleting the only shortcut
        // leaves an empty string.
        album.longPressRow("trip(1)")
        album.tapView(R.id.deleteBtn)
        assertEquals("", PrefUserUtil.load(SETTING_CUSTOM_ALBUM_LIST))
        assertFalse("trip(1)" in album.rowNames())

        // choosing an album makes it My Folder and returns to the portal
        album.tapRow("Camera(2)")
        TestSupport.waitUntil { currentScreen(c.get()) is WebMainVC }
        assertEquals(camera, DirPathUtil.getDocumentsMyFolderDirectory())
        TestSupport.webMain(c).onJsAlert("myFolder")
        idleMainLooper()
        // The names are sorted because only the set is checked; My Folder lists every file, the
        // text file included.
        assertEquals(listOf("memo.txt", "p1.jpg", "p2.png"), (currentScreen(c.get()) as MyFolderVC).rowNames().sorted())
    }

    @Test
    fun photosNewestFirstFromTheChosenFolderThenMailAndUploadOpen() {
        val c = TestSupport.openPortal()
        // The Pics folder sits beside the default photo folder.
        val pics = File(DirPathUtil.getPhotoDefaultDirectory().parentFile, "Pics").apply { mkdirs() }
        // old.jpg is one minute older than new.png, which fixes the newest-first order.
        picture(File(pics, "old.jpg"), "jpeg").setLastModified(System.currentTimeMillis() - 60_000)
        picture(File(pics, "new.png"), "png")
        File(pics, "memo.txt").writeText("")
        TestSupport.webMain(c).onJsAlert("gallery")
        idleMainLooper()
        val photo = currentScreen(c.get()) as PhotoVC
        // The photo screen starts with no rows here, before a folder is chosen.
        assertEquals(emptyList<String>(), photo.rowNames())
        photo.tapView(R.id.folderMoveBtn)
        (currentScreen(c.get()) as AlbumVC).tapRow("Pics(2)")
        // The identity check waits for the same PhotoVC instance to return and reload.
        TestSupport.waitUntil { currentScreen(c.get()) === photo && photo.rowNames().isNotEmpty() }
        assertEquals(listOf("new.png", "old.jpg"), photo.rowNames())
        // a photo checked while scrolled leaves the grid where it is
        for (i in 10..69) File(pics, "new.png").copyTo(File(pics, "z$i.png"))
        val swipe = photo.view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // Scrolls to position 40 before tapping a row further down.
        photo.itemGrid().setSelection(40)
        idleMainLooper()
        val first = photo.itemGrid().firstVisiblePosition
        // Tapping checks the photo without moving the grid; the second tap below unchecks it.
        photo.tapRow("z30.png")
        assertEquals(first, photo.itemGrid().firstVisiblePosition)
        photo.tapRow("z30.png")

        // Mail with nothing checked shows a message, which "はい" closes.
        photo.tapView(R.id.mailBtn)
        assertTrue(dialogTexts().contains("ファイルが選択されていません。"))
        press("はい")
        photo.tapRow("old.jpg")
        // Upload with a checked photo opens the share folder chooser; onBackPressedFragment(1)
        // goes back one screen.
        photo.tapView(R.id.uploadBtn)
        assertTrue(currentScreen(c.get()) is SelectShareFolderVC)
        c.get().onBackPressedFragment(1)
        idleMainLooper()
        photo.tapRow("old.jpg")
        photo.tapRow("new.png")
        // Mail with photos checked opens the mail screen.
        photo.tapView(R.id.mailBtn)
        assertTrue(currentScreen(c.get()) is MailMyFolderFileVC)
    }

    @Test
    fun thumbnailsForPicturesAndTiffTypeIconsForOtherFiles() {
        // Counts the live threads named "thumbnail_image".
        fun workers() = Thread.getAllStackTraces().keys.count { it.name == "thumbnail_image" }
        val before = workers()
        val c = TestSupport.openPortal()
        // The photo home path is not null here, and the gallery lists it.
        val camera = File(DirPathUtil.getPhotoHomePath()!!)
        picture(File(camera, "pic.png"), "png")
        // A TIFF file also gets a thumbnail of its own.
        picture(File(camera, "scan.tif"), "tiff")
        TestSupport.webMain(c).onJsAlert("gallery")
        idleMainLooper()
        val photo = currentScreen(c.get()) as PhotoVC
        fun cellBitmaps() = (0 until photo.itemGrid().childCount).map {
            (photo.itemGrid().getChildAt(it).findViewById<ImageView>(R.id.iconImg).drawable as BitmapDrawable).bitmap
        }
        // first the picture icon, then the 400x300 pictures' own landscape thumbnails, saved as JPEG
        TestSupport.waitUntil { cellBitmaps().size == 2 && cellBitmaps().all { it.width > it.height } }
        // Two JPEG thumbnails are saved, one for each picture.
        val saved = DirPathUtil.getThumbnailDirectory().walk().filter { it.name.endsWith(".jpg") }.toList()
        assertEquals(2, saved.size)

        val home = DirPathUtil.getDocumentsMyFolderDirectory()
        // A PDF in My Folder gets a type icon instead of a thumbnail.
        File(home, "report.pdf").writeText("%PDF")
        c.get().onBackPressed()
        idleMainLooper()
        TestSupport.webMain(c).onJsAlert("myFolder")
        idleMainLooper()
        // iconImg1 is the icon view of a My Folder row; the first row here is report.pdf.
        val row = currentScreen(c.get()).itemGrid().getChildAt(0).findViewById<ImageView>(R.id.iconImg1)
        // The bitmap was decoded from the ico_pdf resource.
        assertEquals(R.mipmap.ico_pdf, shadowOf((row.drawable as BitmapDrawable).bitmap).createdFromResId)
        // the screens' thumbnail tasks share one worker thread
        assertTrue(workers() - before <= 1)
    }
}
