/*
 * Drives the My Folder screen, opened by the portal's "myFolder" page command, over real files in
 * the app's My Folder directory, and checks both the rows the screen lists and the files on disk
 * after each action. Each test opens the portal with TestSupport and seeds files and preferences
 * before sending the command, so the first listing must already reflect them. It then acts as a
 * user would, through the Screens helpers (menu, press, answer) and TestSupport's taps. Dialog
 * steps must follow each other in order: each dialog is opened, then answered or pressed before
 * the next action.
 */
package jp.ad.radix.ac.myfolder

import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import android.view.KeyEvent
import android.widget.EditText
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.afollestad.materialdialogs.MaterialDialog
import jp.ad.radix.ac.R
import jp.ad.radix.ac.TestSupport
import jp.ad.radix.ac.TestSupport.currentScreen
import jp.ad.radix.ac.TestSupport.dialogTexts
import jp.ad.radix.ac.TestSupport.idleMainLooper
import jp.ad.radix.ac.TestSupport.idleMainLooperFor
import jp.ad.radix.ac.TestSupport.itemGrid
import jp.ad.radix.ac.TestSupport.longPressRow
import jp.ad.radix.ac.TestSupport.rowNames
import jp.ad.radix.ac.TestSupport.tapBackArrow
import jp.ad.radix.ac.TestSupport.tapRow
import jp.ad.radix.ac.TestSupport.tapView
import jp.ad.radix.ac.model.utility.DirPathUtil
import jp.ad.radix.ac.model.utility.preferences.PrefUserUtil
import jp.ad.radix.ac.model.utility.preferences.PrefUserUtil.UserConst.FOLDER_SORT_ORDER
import jp.ad.radix.ac.model.utility.preferences.PrefUserUtil.UserConst.FOLDER_SORT_TYPE
import jp.ad.radix.ac.model.utility.preferences.PrefUserUtil.UserConst.SETTING_FOLDER_LAYOUT
import jp.ad.radix.ac.view.fragment.MyFolderVC
import jp.ad.radix.ac.view.fragment.WebMainVC
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** J20 My Folder, from the portal's "myFolder" page command, on real files in the user's My Folder. */
@RunWith(RobolectricTestRunner::class)
class MyFolderTest {
    @Test
    fun listSearchNewFolderRenameDelete() {
        // c is handed to webMain, and its get() to currentScreen, so the screen shown after each
        // navigation is read from this one activity.
        val c = TestSupport.openPortal()
        val home = DirPathUtil.getDocumentsMyFolderDirectory()
        // Written before the command, so the screen's first listing has to include them.
        File(home, "sub").mkdir()
        File(home, "a.txt").writeText("A")
        File(home, "b.txt").writeText("B")
        // Both sort preferences are stored before the screen opens; the expected order below, with
        // b.txt ahead of a.txt, holds only if the screen reads them when it builds its list.
        PrefUserUtil.save(FOLDER_SORT_TYPE, "0")
        PrefUserUtil.save(FOLDER_SORT_ORDER, "1")
        // Plays the page's side: the command text goes straight to WebMainVC's onJsAlert.
        TestSupport.webMain(c).onJsAlert("myFolder")
        idleMainLooper()
        // The cast fails the test if the command opened any screen other than MyFolderVC.
        val vc = currentScreen(c.get()) as MyFolderVC
        val header = vc.view!!.findViewById<TextView>(R.id.headerTxt)
        // folders first, then the files by the stored sort (name, descending)
        assertEquals(listOf("sub", "b.txt", "a.txt"), vc.rowNames())
        assertEquals("マイフォルダ", header.text.toString())

        // The exchange item switches the list to the grid layout, stored as "1"; more than one
        // column proves the grid is the view in use.
        vc.menu(R.id.navibar, R.id.exchenge)
        assertEquals("1", PrefUserUtil.load(SETTING_FOLDER_LAYOUT))
        assertTrue(vc.itemGrid().numColumns > 1)

        // search, then clear the word and search again
        vc.tapView(R.id.searchBtn)
        // The word is applied when Enter reaches the field; with "a" only a.txt matches, since
        // neither sub nor b.txt contains an a.
        val word = vc.view!!.findViewById<EditText>(R.id.searchEdit)
        word.setText("a")
        word.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        assertEquals(listOf("a.txt"), vc.rowNames())
        assertEquals("[フィルター] a", header.text.toString())
        // Opening search again and choosing search_clear empties the word; Enter on the empty
        // field lists all three items and puts the folder title back in the header.
        vc.tapView(R.id.searchBtn)
        vc.menu(R.id.navibarSearch, R.id.search_clear)
        word.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        assertEquals(3, vc.rowNames().size)
        assertEquals("マイフォルダ", header.text.toString())

        // new folder: empty and invalid names refused, a clash renamed
        vc.tapView(R.id.addFolderBtn)
        // answer reports whether the positive button was enabled; false for an empty name means
        // the dialog refuses it before any press.
        assertFalse(answer(""))
        // A name with a slash passes the dialog but is refused on submit with the
        // invalid-characters message, which must be dismissed before the next dialog opens.
        assertTrue(answer("x/y"))
        assertTrue(dialogTexts().contains("使用できない文字が含まれています。"))
        press("はい")
        vc.tapView(R.id.addFolderBtn)
        // The name sub is taken, so the folder is made as sub(2); by name descending it lists
        // ahead of sub, and folders still come before files.
        answer("sub")
        assertTrue(File(home, "sub(2)").isDirectory)
        assertEquals(listOf("sub(2)", "sub", "b.txt", "a.txt"), vc.rowNames())
        assertEquals("フォルダを作成しました。", ShadowToast.getTextOfLatestToast())

        // rename: one item at a time, a taken name refused
        vc.longPressRow("a.txt")
        // The long press starts selection with a.txt checked, and this tap checks a second row, so
        // rename is refused as only one item may be renamed at a time.
        vc.tapRow("b.txt")
        vc.tapView(R.id.renameBtn)
        assertTrue(dialogTexts().contains("名前の変更は1件ずつ行ってください。"))
        press("はい")
        // Tapping b.txt again unchecks it, leaving only a.txt selected.
        vc.tapRow("b.txt")
        vc.tapView(R.id.renameBtn)
        // Renaming a.txt to the taken b.txt is refused, but a.txt stays selected, so rename can be
        // opened again straight away.
        answer("b.txt")
        assertTrue(dialogTexts().contains("同じ名前のファイルがすでにあります。"))
        press("はい")
        vc.tapView(R.id.renameBtn)
        answer("c.txt")
        // Content "A" under c.txt shows that a.txt itself was renamed.
        assertEquals("A", File(home, "c.txt").readText())
        assertFalse(File(home, "a.txt").exists())

        // delete after its confirmation
        vc.tapView(R.id.deleteBtn)
        // After the rename nothing is selected, so delete first asks for an item to be chosen.
        assertTrue(dialogTexts().contains("項目を選択してください。"))
        press("はい")
        vc.tapRow("c.txt")
        vc.tapView(R.id.deleteBtn)
        assertTrue(dialogTexts().contains("選択した項目を削除しますか？"))
        press("はい")
        // The file is removed only after yes is pressed on the confirmation.
        assertFalse(File(home, "c.txt").exists())
        assertEquals(listOf("sub(2)", "sub", "b.txt"), vc.rowNames())
    }

    @Test
    fun copyCutPasteShareRefreshHome() {
        // Called before the portal opens, ahead of the FileProvider share that this test checks
        // later.
        TestSupport.clearFileProviderRoots()
        val c = TestSupport.openPortal()
        val home = DirPathUtil.getDocumentsMyFolderDirectory()
        File(home, "docs").mkdir()
        File(home, "note.txt").writeText("N")
        TestSupport.webMain(c).onJsAlert("myFolder")
        idleMainLooper()
        val top = currentScreen(c.get()) as MyFolderVC

        // copy, open the other folder, paste there
        top.longPressRow("note.txt")
        // Copy puts the screen into paste mode, shown by the paste toolbar.
        top.tapView(R.id.copyBtn)
        assertTrue(top.shown(R.id.toolbarPeast))
        // Tapping a folder opens a new MyFolderVC for it rather than reloading top, which stays
        // below it for the back step later; paste mode carries over to the new screen.
        top.tapRow("docs")
        val docs = currentScreen(c.get()) as MyFolderVC
        assertNotSame(top, docs)
        assertTrue(docs.shown(R.id.toolbarPeast))
        docs.tapView(R.id.peastBtn)
        // The paste finishes asynchronously, so the test waits until the copy is listed and the
        // normal toolbar is back.
        TestSupport.waitUntil { docs.rowNames() == listOf("note.txt") && docs.shown(R.id.toolbar) }
        assertEquals("N", File(home, "docs/note.txt").readText())
        // A copy leaves the source in place.
        assertTrue(File(home, "note.txt").exists())

        // a copy whose file is gone by the paste: one error, from the screen shown (not also from top below it)
        File(home, "docs/gone.txt").writeText("")
        // Re-reads the folder so that gone.txt, written after the list was built, appears as a
        // row.
        docs.getCurrentItem()
        docs.longPressRow("gone.txt")
        docs.tapView(R.id.copyBtn)
        // Removing the file between copy and paste makes the paste fail.
        File(home, "docs/gone.txt").delete()
        docs.tapView(R.id.peastBtn)
        TestSupport.waitUntil { dialogTexts().contains("マイフォルダへの保存に失敗しました。") }
        // Each MaterialDialog's context wraps the activity; comparing baseContext counts only this
        // activity's showing dialogs, and a count of exactly one proves top did not report the
        // failure as well.
        assertEquals(1, ShadowDialog.getShownDialogs().count { it.isShowing && it is MaterialDialog && (it.context as ContextWrapper).baseContext === c.get() })
        press("はい")

        // cut it there (その他 > 切り取り), go back and paste: the clash is renamed
        docs.longPressRow("note.txt")
        // The other button opens an action sheet, and the cut entry is pressed by its label.
        docs.tapView(R.id.otherBtn)
        press("切り取り")
        TestSupport.waitUntil { docs.shown(R.id.toolbarPeast) }
        // Going back through the paste bar's arrow returns to top with the cut still pending.
        tapBackArrow(docs.view!!, R.id.navibarPeast)
        assertTrue(currentScreen(c.get()) === top && top.shown(R.id.toolbarPeast))
        top.tapView(R.id.peastBtn)
        // note.txt already exists in top, so the pasted file becomes note(2).txt; because it was a
        // cut, the source in docs is gone.
        TestSupport.waitUntil { "note(2).txt" in top.rowNames() }
        assertFalse(File(home, "docs/note.txt").exists())

        // share through the send chooser
        top.longPressRow("note(2).txt")
        top.tapView(R.id.otherBtn)
        press("共有")
        // The share starts a chooser whose EXTRA_INTENT carries the ACTION_SEND; its stream URI
        // uses the app's FileProvider authority and reads back N, the content copied from
        // note.txt.
        val chooser = TestSupport.waitForNextStartedActivity(c.get())
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val stream = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("jp.ad.radix.ac.fileprovider", stream.authority)
        assertEquals("N", RuntimeEnvironment.getApplication().contentResolver.openInputStream(stream)!!.reader().readText())

        // properties
        top.longPressRow("note.txt")
        top.tapView(R.id.otherBtn)
        press("プロパティ")
        // The properties dialog must show both the file name and its path under My Folder.
        TestSupport.waitUntil { dialogTexts().any { "【ファイル名】note.txt" in it && "マイフォルダ/note.txt" in it } }
        press("はい")
        // edit_close ends selection mode before the search.
        top.menu(R.id.navibarEdit, R.id.edit_close)

        // pull to refresh drops the filter and shows what appeared meanwhile, then the spinner stops
        top.tapView(R.id.searchBtn)
        top.view!!.findViewById<EditText>(R.id.searchEdit).apply { setText("zzz") }
            .dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        // No item matches zzz, so the list is empty before the refresh.
        assertEquals(emptyList<String>(), top.rowNames())
        File(home, "fresh.txt").writeText("")
        val swipe = top.view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
        // No pull gesture is made, so the spinner is set by hand, and the listener is read from
        // SwipeRefreshLayout's private mListener field and called directly.
        swipe.isRefreshing = true
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The refresh re-reads the disk, so fresh.txt appears, and it drops the filter, so the
        // header goes back to the folder title.
        assertTrue("fresh.txt" in top.rowNames())
        assertEquals("マイフォルダ", top.view!!.findViewById<TextView>(R.id.headerTxt).text.toString())
        // The spinner is stopped after a delay, which falls within the 1.1 s waited here.
        idleMainLooperFor(1100)
        assertFalse(swipe.isRefreshing)

        // a check toggled while scrolled, and the edit bar closed, leave the list where it is
        for (i in 10..59) File(home, "f$i.txt").writeText("")
        // Re-reads the folder with 50 more files, so the grid is long enough to scroll.
        top.getCurrentItem()
        top.itemGrid().setSelection(30)
        idleMainLooper()
        // The position is recorded after scrolling, and both the check toggle and closing the edit
        // bar must leave it unchanged.
        val first = top.itemGrid().firstVisiblePosition
        top.longPressRow("f40.txt")
        top.tapRow("f41.txt")
        assertEquals(first, top.itemGrid().firstVisiblePosition)
        top.menu(R.id.navibarEdit, R.id.edit_close)
        assertEquals(first, top.itemGrid().firstVisiblePosition)

        // home from a folder below returns to the portal
        top.tapRow("docs")
        // The current screen is the docs folder below top, and home must go straight back to the
        // portal.
        currentScreen(c.get()).tapView(R.id.homeBtn)
        assertTrue(currentScreen(c.get()) is WebMainVC)
    }
}
