package jp.ad.radix.ac.myfolder

import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import jp.ad.radix.ac.R
import jp.ad.radix.ac.TestSupport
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
        val c = TestSupport.openPortal()
        val camera = DirPathUtil.getPhotoDefaultDirectory()
        picture(File(camera, "p1.jpg"), "jpeg")
        picture(File(camera, "p2.png"), "png")
        File(camera, "memo.txt").writeText("")
        val trip = File(DirPathUtil.getDocumentsMyFolderDirectory(), "trip").apply { mkdir() }
        picture(File(trip, "t.png"), "png")
        TestSupport.webMain(c).onJsAlert("myFolder")
        idle()
        current(c).click(R.id.folderMoveBtn)
        val album = current(c) as AlbumVC
        assertTrue(album.names().containsAll(listOf("myfolder(0)", "Camera(2)")))

        // add a shortcut with the folder chooser, then delete it
        album.click(R.id.addBtn)
        val list = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(com.afollestad.materialdialogs.files.R.id.list)!!
        TestSupport.waitUntil { (0 until list.childCount).any { "trip" in texts(list.getChildAt(it)) } }
        (0 until list.childCount).map { list.getChildAt(it) }.first { "trip" in texts(it) }.performClick()
        idle()
        ok()
        assertEquals(trip.path, PrefUserUtil.load(SETTING_CUSTOM_ALBUM_LIST))
        assertTrue("trip(1)" in album.names())
        album.longPress("trip(1)")
        album.click(R.id.deleteBtn)
        assertEquals("", PrefUserUtil.load(SETTING_CUSTOM_ALBUM_LIST))
        assertFalse("trip(1)" in album.names())

        // choosing an album makes it My Folder and returns to the portal
        album.tap("Camera(2)")
        TestSupport.waitUntil { current(c) is WebMainVC }
        assertEquals(camera, DirPathUtil.getDocumentsMyFolderDirectory())
        TestSupport.webMain(c).onJsAlert("myFolder")
        idle()
        assertEquals(listOf("memo.txt", "p1.jpg", "p2.png"), (current(c) as MyFolderVC).names().sorted())
    }

    @Test
    fun photosNewestFirstFromTheChosenFolderThenMailAndUploadOpen() {
        val c = TestSupport.openPortal()
        val pics = File(DirPathUtil.getPhotoDefaultDirectory().parentFile, "Pics").apply { mkdirs() }
        picture(File(pics, "old.jpg"), "jpeg").setLastModified(System.currentTimeMillis() - 60_000)
        picture(File(pics, "new.png"), "png")
        File(pics, "memo.txt").writeText("")
        TestSupport.webMain(c).onJsAlert("gallery")
        idle()
        val photo = current(c) as PhotoVC
        assertEquals(emptyList<String>(), photo.names())
        photo.click(R.id.folderMoveBtn)
        (current(c) as AlbumVC).tap("Pics(2)")
        TestSupport.waitUntil { current(c) === photo && photo.names().isNotEmpty() }
        assertEquals(listOf("new.png", "old.jpg"), photo.names())

        photo.click(R.id.mailBtn)
        assertTrue(dialogTexts().contains("ファイルが選択されていません。"))
        press("はい")
        photo.tap("old.jpg")
        photo.click(R.id.uploadBtn)
        assertTrue(current(c) is SelectShareFolderVC)
        c.get().onBackPressedFragment(1)
        idle()
        photo.tap("old.jpg")
        photo.tap("new.png")
        photo.click(R.id.mailBtn)
        assertTrue(current(c) is MailMyFolderFileVC)
    }

    @Test
    fun thumbnailsForPicturesAndTiffTypeIconsForOtherFiles() {
        val c = TestSupport.openPortal()
        val camera = File(DirPathUtil.getPhotoHomePath()!!)
        picture(File(camera, "pic.png"), "png")
        picture(File(camera, "scan.tif"), "tiff")
        TestSupport.webMain(c).onJsAlert("gallery")
        idle()
        val photo = current(c) as PhotoVC
        fun cellBitmaps() = (0 until photo.grid().childCount).map {
            (photo.grid().getChildAt(it).findViewById<ImageView>(R.id.iconImg).drawable as BitmapDrawable).bitmap
        }
        // first the picture icon, then the 400x300 pictures' own landscape thumbnails, saved as JPEG
        TestSupport.waitUntil { cellBitmaps().size == 2 && cellBitmaps().all { it.width > it.height } }
        val saved = DirPathUtil.getThumbnailDirectory().walk().filter { it.name.endsWith(".jpg") }.toList()
        assertEquals(2, saved.size)

        val home = DirPathUtil.getDocumentsMyFolderDirectory()
        File(home, "report.pdf").writeText("%PDF")
        c.get().onBackPressed()
        idle()
        TestSupport.webMain(c).onJsAlert("myFolder")
        idle()
        val row = current(c).grid().getChildAt(0).findViewById<ImageView>(R.id.iconImg1)
        assertEquals(R.mipmap.ico_pdf, shadowOf((row.drawable as BitmapDrawable).bitmap).createdFromResId)
    }
}
