/*
 * Drives the address book's export and import screens the way a user does, then checks both ends:
 * an export must show up as data rows in the device's contacts provider, and an import must show
 * up in the groupware stub's book, read back through its getaddresslist and getaddressdetail
 * calls. Each screen test opens the portal, sends a page command through the web screen's
 * onJsAlert and waits for the requested fragment before pressing buttons, searching and answering
 * dialogs. One test points CURRENT_SERVER at a local HttpServer whose answers it changes step by
 * step. Another parses sample XML answers with no screen at all.
 */
package jp.ad.radix.ac.address

import android.content.ContentProviderOperation
import android.content.ContentValues
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Email
import android.provider.ContactsContract.CommonDataKinds.Note
import android.provider.ContactsContract.CommonDataKinds.Organization
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.CommonDataKinds.StructuredName
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal
import android.provider.ContactsContract.CommonDataKinds.Website
import android.provider.ContactsContract.Data
import android.provider.ContactsContract.RawContacts
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.sun.net.httpserver.HttpServer
import com.android.providers.contacts.ContactsProviderStandIn
import jp.ad.radix.ac.R
import jp.ad.radix.ac.TestSupport
import jp.ad.radix.ac.model.activity.MainActivity
import jp.ad.radix.ac.model.serverinterface.xml.AddressDetailXml
import jp.ad.radix.ac.model.serverinterface.xml.AddressListXml
import jp.ad.radix.ac.model.utility.IfCacheManager
import jp.ad.radix.ac.model.utility.preferences.PrefSystemUtil
import jp.ad.radix.ac.view.fragment.AddressExportVC
import jp.ad.radix.ac.view.fragment.AddressImportVC
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.InetSocketAddress
import java.net.URLEncoder
import java.util.concurrent.Executors

/** J25 (export) and J26 (import): the device's contacts are the stand-in provider registered here. */
@RunWith(RobolectricTestRunner::class)
class AddressBookTest {
    /**
     * Read through the application's resolver, so every query here reaches the provider that setUp
     * registers under the contacts authority.
     */
    private val resolver get() = RuntimeEnvironment.getApplication().contentResolver

    @Before
    fun setUp() {
        // Registered before any screen opens, so the app's contact reads and writes and the rows()
        // checks all go to the same provider.
        Robolectric.setupContentProvider(ContactsProviderStandIn::class.java, ContactsContract.AUTHORITY)
        IfCacheManager.getInstance().deleteAllCache() // as on a fresh install (the memory cache outlives a test)
    }

    /**
     * A non-null server is saved as CURRENT_SERVER before the command is sent, and null leaves the
     * setting as it is. Passing c reuses an already open portal, so several screens share one
     * activity.
     */
    private inline fun <reified T : Fragment> open(command: String, server: String? = null,
                                                   c: ActivityController<MainActivity> = TestSupport.openPortal()): T {
        server?.let { PrefSystemUtil.save(PrefSystemUtil.SysConst.CURRENT_SERVER, it) }
        TestSupport.webMain(c).onJsAlert(command)
        var vc: T? = null
        // singleOrNull stays null while no fragment of type T is attached, or more than one is.
        // The wait therefore ends only on exactly one whose view exists, which is what the vc!!
        // below relies on.
        TestSupport.waitUntil { vc = c.get().supportFragmentManager.fragments.filterIsInstance<T>().singleOrNull(); vc?.view != null }
        return vc!!
    }

    /**
     * Builds each row through the adapter and reads its textView1. The result reflects the
     * adapter's current, possibly search-filtered contents in adapter order, and an empty adapter
     * gives an empty list.
     */
    private fun names(list: ListView) = (0 until list.count).map {
        list.adapter.getView(it, null, list).findViewById<TextView>(R.id.textView1).text.toString() }

    /**
     * The index is looked up again for each name, so every click uses the list as it stands at
     * that moment. Names are clicked in the order given.
     */
    private fun select(list: ListView, vararg names: String) = names.forEach { n -> names(list).indexOf(n).let { list.performItemClick(null, it, it.toLong()) } }

    /**
     * Opens the search field with its button first, then types the word and sends an Enter
     * key-down as the submit.
     */
    private fun search(vc: Fragment, word: String) {
        vc.requireView().findViewById<View>(R.id.searchBtn).performClick()
        vc.requireView().findViewById<EditText>(R.id.searchEdit).run { setText(word); dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)) }
    }

    /** The latest dialog's texts; [yes] presses its positive button. */
    private fun dialog(yes: Boolean): List<String> {
        // The texts are taken before the dialog is pressed or dismissed, so the returned list
        // describes the dialog that was showing.
        val shown = TestSupport.dialogTexts()
        if (yes) TestSupport.pressDialogYes() else ShadowDialog.getLatestDialog().dismiss()
        return shown
    }

    /**
     * Returns every Data row of one mimetype with the chosen columns joined by "|", a null column
     * becoming "". No sort order is given, so rows come in the provider's order. For example, a
     * name row with family "A", given "B" and no phonetic parts gives "A|B||".
     */
    private fun rows(mimetype: String, vararg cols: String): List<String> =
        resolver.query(Data.CONTENT_URI, null, Data.MIMETYPE + " = ?", arrayOf(mimetype), null)!!.use { c ->
            generateSequence { if (c.moveToNext()) cols.joinToString("|") { c.getString(c.getColumnIndexOrThrow(it)) ?: "" } else null }.toList() }

    /** The stub's answer to a groupware call made as demo/taro. */
    private fun stub(ifname: String, vararg params: Pair<String, String>): String {
        // The fixed login fields come first and params follow. Each value is URL-encoded as UTF-8,
        // so non-ASCII values survive the form, while names are sent as they are.
        val form = (listOf("login_company" to "demo", "login_user" to "taro", "login_password" to "taro-pass") + params)
            .joinToString("&") { it.first + "=" + URLEncoder.encode(it.second, "UTF-8") }
        // The path is built from ifname; for example, "getaddresslist" posts to
        // "/gwneo/mobile/getaddresslist.page".
        return TestSupport.postToStub("/gwneo/mobile/$ifname.page", form)
    }

    @Test
    fun exportWritesSelectedEntriesIntoTheContacts() {
        val vc = open<AddressExportVC>("address|export")
        val list = vc.requireView().findViewById<ListView>(R.id.listView)
        // At least three entries must be loaded before the first button press.
        TestSupport.waitUntil { list.count >= 3 }
        // Download with nothing selected must end in the error dialog, which is dismissed without
        // the positive button.
        vc.requireView().findViewById<View>(R.id.downloadBtn).performClick()
        assertEquals(listOf("エラー", "アドレスを選択してください。", "はい"), dialog(false))
        search(vc, "sato")
        TestSupport.waitUntil { names(list) == listOf("佐藤 一郎") }
        // Refresh must bring back the full list after the search narrowed it to one row.
        // containsAll is used because the import test adds entries to the same stub book.
        vc.requireView().findViewById<View>(R.id.refreshBtn).performClick()
        TestSupport.waitUntil { names(list).containsAll(listOf("佐藤 一郎", "高橋 美咲", "Smith John")) }
        select(list, "佐藤 一郎", "高橋 美咲", "Smith John")
        vc.requireView().findViewById<View>(R.id.downloadBtn).performClick()
        // Confirms the export. The toast awaited next marks its end, so the provider checks only
        // run after the writes.
        dialog(true)
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == "書き出しが完了しました。" }

        // One name row per selected entry, in selection order. The third entry has no phonetic
        // names, so its last two columns are empty.
        assertEquals(listOf("佐藤|一郎|さとう|いちろう", "高橋|美咲|たかはし|みさき", "Smith|John||"), rows(StructuredName.CONTENT_ITEM_TYPE,
            StructuredName.FAMILY_NAME, StructuredName.GIVEN_NAME, StructuredName.PHONETIC_FAMILY_NAME, StructuredName.PHONETIC_GIVEN_NAME))
        // Every exported entry gets an Organization row, even one with no company at all ("||").
        assertEquals(listOf("株式会社サンプル|営業部|部長", "テスト工業||", "||"), rows(Organization.CONTENT_ITEM_TYPE,
            Organization.COMPANY, Organization.TITLE, Organization.DEPARTMENT))
        // Postal rows are written for entries without an address too, as "|".
        assertEquals(listOf("100-0001|東京都千代田区1-1", "|", "|"), rows(StructuredPostal.CONTENT_ITEM_TYPE,
            StructuredPostal.POSTCODE, StructuredPostal.STREET))
        assertEquals(listOf("https://sample.example", "", ""), rows(Website.CONTENT_ITEM_TYPE, Website.URL))
        val main = Phone.TYPE_COMPANY_MAIN
        // Phone rows carry no owner here, so this is the flat sequence: four numbers for three
        // entries, all typed TYPE_COMPANY_MAIN except the one typed TYPE_FAX_WORK.
        assertEquals(listOf("03-1234-5678|$main", "090-1111-2222|$main", "03-1234-5679|${Phone.TYPE_FAX_WORK}",
            "06-2222-3333|$main"),
            rows(Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, Phone.TYPE))
        // Four addresses for three entries, so at least one entry contributes two email rows.
        assertEquals(listOf("sato@sample.example", "takahashi@test.example", "misaki@test.example", "john@example.org"),
            rows(Email.CONTENT_ITEM_TYPE, Email.DATA))
        // Note rows exist for every entry, with empty notes included.
        assertEquals(listOf("", "", "English contact"), rows(Note.CONTENT_ITEM_TYPE, Note.NOTE))
    }

    @Test
    fun failedRequestsEndInAnErrorDialog() {
        // a server that answers status (and body) after delay ms, or hangs up with no answer when status is 0
        var status = 503; var body = ""; var delay = 0L
        // Port 0 makes the server take a free loopback port. The handler reads status, body and
        // delay at request time, so changing those variables switches its answer without a
        // restart.
        val down = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply { createContext("/") { Thread.sleep(delay)
            // An empty body is sent with length -1, meaning no body. When status is 0 no headers
            // are sent and the exchange is simply closed, so the client sees the connection
            // dropped.
            if (status > 0) body.toByteArray().let { b -> it.sendResponseHeaders(status, if (b.isEmpty()) -1 else b.size.toLong()); it.responseBody.write(b) }
            // A cached pool lets delayed requests run side by side instead of queuing behind one
            // another.
            it.close() }; executor = Executors.newCachedThreadPool(); start() }
        val downUrl = "http://127.0.0.1:${down.address.port}"
        val access = "サーバーへのアクセスに失敗しました。しばらくしてから再度お試しください。"
        val unreachable = "サーバーに接続できませんでした。"
        // One portal serves both screens of this test, so the export and import fragments share a
        // fragment manager.
        val c = TestSupport.openPortal()
        // Waits for any dialog, checks that its three texts carry the given message, then
        // dismisses it.
        fun failed(message: String) { TestSupport.waitUntil { TestSupport.dialogTexts().isNotEmpty() }; assertEquals(listOf("エラー", message, "はい"), dialog(false)) }
        // The export screen's first list request gets the 503, so the access-failure message is
        // expected.
        val vc = open<AddressExportVC>("address|export", downUrl, c)
        failed(access)
        // Selecting all on a list that never loaded still leaves nothing to export, so download
        // gives the selection error.
        vc.requireView().findViewById<Toolbar>(R.id.navibar).menu.performIdentifierAction(R.id.all_select, 0)
        vc.requireView().findViewById<View>(R.id.downloadBtn).performClick()
        failed("アドレスを選択してください。")
        val swipe = vc.requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        // Sets the indicator as a swipe would and calls onRefresh directly. After the failure the
        // indicator must be off again.
        fun pull(message: String) { swipe.isRefreshing = true; vc.onRefresh(); failed(message); assertEquals(false, swipe.isRefreshing) }
        pull(access)
        // A dropped connection must give the unreachable message, unlike the 503, which gives the
        // access message.
        status = 0
        pull(unreachable)

        // Switches to the working stub just long enough to load the list and select one entry. It
        // then switches back, so only the export request fails.
        PrefSystemUtil.save(PrefSystemUtil.SysConst.CURRENT_SERVER, TestSupport.serverUrl)
        vc.onRefresh()
        val list = vc.requireView().findViewById<ListView>(R.id.listView)
        TestSupport.waitUntil { list.count >= 3 }
        select(list, "佐藤 一郎")
        PrefSystemUtil.save(PrefSystemUtil.SysConst.CURRENT_SERVER, downUrl)
        val screens = vc.parentFragmentManager.fragments.size // the portal's and this screen's: the export's indicator must go
        // Presses download, confirms, expects the error, then runs the main looper. The fragment
        // count must match the count taken before, so nothing the export added may remain.
        fun export(message: String) { vc.requireView().findViewById<View>(R.id.downloadBtn).performClick(); dialog(true); failed(message)
            TestSupport.idleMainLooper(); assertEquals(screens, vc.parentFragmentManager.fragments.size) }
        export(unreachable)
        status = 503
        export(access)
        // A 200 answer whose result is -1 must show the body's message element as the dialog text.
        status = 200; body = "<response><result>-1</result><message>アドレスが見つかりません。</message></response>"
        export("アドレスが見つかりません。")

        // requests that fail after their screen is left show nothing
        status = 0; delay = 1000
        // With delay 1000 and status 0, this search is still pending when the back arrow leaves
        // the screen.
        search(vc, "sato")
        TestSupport.tapBackArrow(vc.requireView(), R.id.navibar)
        // Drops the cached list answer, so the import below must ask the failing server for it.
        IfCacheManager.getInstance().deleteIfCache("getaddresslist")
        // A null server keeps downUrl as CURRENT_SERVER.
        val imp = open<AddressImportVC>("address|import", null, c)
        imp.requireView().findViewById<View>(R.id.uploadBtn).performClick()
        dialog(true)
        // This failure comes while the import screen is still open, so its dialog must show.
        failed("一覧の取得に失敗しました。")
        TestSupport.tapBackArrow(imp.requireView(), R.id.navibar)
        Thread.sleep(2500) // each failed, after a retry
        TestSupport.idleMainLooper()
        // Both requests failed after their screens were left, and neither may leave a dialog
        // behind.
        assertEquals(emptyList<String>(), TestSupport.dialogTexts())
        // Stops at once, with no grace period for open exchanges.
        down.stop(0)
    }

    /**
     * Values are all strings, which is why callers pass Phone.TYPE through toString.
     */
    private fun row(mimetype: String, vararg values: Pair<String, String>) =
        ContentValues().apply { put(Data.MIMETYPE, mimetype); values.forEach { put(it.first, it.second) } }

    /** Adds a contact as another app does: a raw contact and its data rows in one batch. */
    private fun addContact(hidden: Boolean, vararg rows: ContentValues) {
        // The raw contact has null account type and name. When hidden is set, aggregation is
        // disabled, so no aggregated contact is made from it.
        val ops = arrayListOf(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI).withValue(RawContacts.ACCOUNT_TYPE, null)
            .withValue(RawContacts.ACCOUNT_NAME, null)
            .apply { if (hidden) withValue(RawContacts.AGGREGATION_MODE, RawContacts.AGGREGATION_MODE_DISABLED) }.build())
        // Each data insert back-references result 0 (the raw contact insert) for its
        // RAW_CONTACT_ID. All rows therefore join that raw contact within one applyBatch.
        rows.forEach { ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0).withValues(it).build()) }
        resolver.applyBatch(ContactsContract.AUTHORITY, ops)
    }

    @Test
    fun importSendsSelectedContactsNotYetInTheBook() {
        // The family name carries the current time, so the regex below finds this run's entry even
        // when the stub's book still holds entries from earlier runs.
        val uji = "取込" + System.currentTimeMillis()
        // a raw contact kept out of aggregation (e.g. a sync adapter's): its id is no contact's id
        addContact(true, row(Organization.CONTENT_ITEM_TYPE, Organization.COMPANY to "非表示商事"), row(Note.CONTENT_ITEM_TYPE, Note.NOTE to "非表示"))
        // A contact with every data kind the import sends, checked field by field in the detail
        // answer at the end.
        addContact(false, row(StructuredName.CONTENT_ITEM_TYPE, StructuredName.FAMILY_NAME to uji, StructuredName.GIVEN_NAME to "花子"),
            row(Organization.CONTENT_ITEM_TYPE, Organization.COMPANY to "取込商事", Organization.TITLE to "課長"),
            row(StructuredPostal.CONTENT_ITEM_TYPE, StructuredPostal.POSTCODE to "150-0001", StructuredPostal.STREET to "渋谷区1"),
            row(Website.CONTENT_ITEM_TYPE, Website.URL to "https://torikomi.example"),
            row(Phone.CONTENT_ITEM_TYPE, Phone.NUMBER to "03-9999-0000", Phone.TYPE to Phone.TYPE_WORK.toString()),
            row(Phone.CONTENT_ITEM_TYPE, Phone.NUMBER to "03-9999-0001", Phone.TYPE to Phone.TYPE_FAX_WORK.toString()),
            row(Email.CONTENT_ITEM_TYPE, Email.DATA to "hanako@torikomi.example"), row(Note.CONTENT_ITEM_TYPE, Note.NOTE to "取込メモ"))
        // already in the server's book (株式会社サンプル 佐藤 一郎)
        addContact(false, row(StructuredName.CONTENT_ITEM_TYPE, StructuredName.FAMILY_NAME to "佐藤", StructuredName.GIVEN_NAME to "一郎"),
            row(Organization.CONTENT_ITEM_TYPE, Organization.COMPANY to "株式会社サンプル"))
        // split gives one more piece than there are occurrences; for example, one occurrence in
        // the book gives 2.
        val satoBefore = stub("getaddresslist").split("<addressName>佐藤 一郎</addressName>").size

        val vc = open<AddressImportVC>("address|import")
        val list = vc.requireView().findViewById<ListView>(R.id.listView)
        // The hidden raw contact must not be listed: only the two aggregated contacts appear.
        assertEquals(listOf("$uji 花子", "佐藤 一郎"), names(list))
        TestSupport.waitUntil { vc.mAddressList != null }
        // Upload with nothing selected asks for confirmation first, and only after "yes" does the
        // selection error come.
        vc.requireView().findViewById<View>(R.id.uploadBtn).performClick()
        dialog(true)
        assertEquals(listOf("エラー", "アドレスを選択してください。", "はい"), dialog(false))
        // The search word joins family and given name without the space, and it still matches the
        // one entry.
        search(vc, uji + "花子")
        assertEquals(listOf("$uji 花子"), names(list))
        vc.requireView().findViewById<View>(R.id.refreshBtn).performClick()
        select(list, "$uji 花子", "佐藤 一郎")
        vc.requireView().findViewById<View>(R.id.uploadBtn).performClick()
        dialog(true)
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == "取り込みが完了しました。" }

        val book = stub("getaddresslist")
        // The count is unchanged, so the selected contact already in the book was not sent again.
        assertEquals(satoBefore, book.split("<addressName>佐藤 一郎</addressName>").size)
        // Takes the new entry's id from the list answer. This relies on addressId, companyName and
        // addressName being adjacent and in that order.
        val id = Regex("<addressId>(\\d+)</addressId><companyName>取込商事</companyName><addressName>$uji 花子<").find(book)!!.groupValues[1]
        val detail = stub("getaddressdetail", "address_id" to id)
        // The work phone must come back as a tel element and the work fax as faxNo. Each fragment
        // is its own assertion message, so a failure names what is missing.
        listOf("<companyName>取込商事</companyName>", "<officialPosition>課長</officialPosition>", "<addressNo>150-0001</addressNo>",
            "<userAddress>渋谷区1</userAddress>", "<homepageUrl>https://torikomi.example</homepageUrl>",
            "<mail><mailAddress>hanako@torikomi.example</mailAddress></mail>", "<tel><telNo>03-9999-0000</telNo></tel>",
            "<faxNo>03-9999-0001</faxNo>", "<addressRemarks>取込メモ</addressRemarks>").forEach { assertEquals(it, true, detail.contains(it)) }
    }

    @Test
    fun xmlAnswersParse() {
        fun doc(inner: String) = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response>$inner</response>"
        // The sample includes empty mailAddress and telNo elements, and addresses spread over two
        // mail blocks.
        val d = AddressDetailXml.toResponse(doc("<result>0</result><message></message><shareAddressFlg>1</shareAddressFlg>"
            + "<tag><tagId>1</tagId><tagName>取引先</tagName></tag><tag><tagId>2</tagId><tagName>重要</tagName></tag><companyName>C</companyName>"
            + "<addressUji>佐藤</addressUji><addressNa>一郎</addressNa><addressUjiKana>さとう</addressUjiKana><addressNaKana>いちろう</addressNaKana>"
            + "<officialPosition>P</officialPosition><userGroup>G</userGroup><addressNo>100-0001</addressNo><userAddress>A</userAddress>"
            + "<homepageUrl>H</homepageUrl><mail><mailAddress>m1</mailAddress></mail><mail><mailAddress>m2</mailAddress><mailAddress/>"
            + "<mailAddress>m3</mailAddress></mail><tel><telNo>t1</telNo><telNo/><telNo>t2</telNo></tel><faxNo>F</faxNo><addressRemarks>R</addressRemarks><image>I</image>"))
        // Tags read as their ids, "1,2". Addresses from both mail blocks are joined as "m1,m2,m3"
        // with the empty ones dropped, and phone numbers likewise as "t1,t2".
        assertEquals("0|1|1,2|C|佐藤|一郎|さとう|いちろう|P|G|100-0001|A|H|m1,m2,m3|t1,t2|F|R|I", with(d) { listOf(result, shareAddressFlg,
            getTagString(), companyName, addressUji, addressNa, addressUjiKana, addressNaKana, officialPosition, userGroup, addressNo,
            userAddress, homepageUrl, getMailAddressString(), getTelNoString(), faxNo, addressRemarks, image).joinToString("|") })
        val l = AddressListXml.toResponse(doc("<result>0</result><message></message><total>2</total><address><addressId>1</addressId>"
            + "<companyName>C</companyName><addressName>佐藤 一郎</addressName><mail><mailAddress>m1</mailAddress><mailAddress/>"
            + "<mailAddress>m2</mailAddress></mail><tel><telNo/><telNo>t1</telNo></tel></address><address><addressId>3</addressId><companyName></companyName>"
            + "<addressName>Smith</addressName></address>"))
        // addressName is split at the space into addressUji and addressNa. A name with no space,
        // such as "Smith", goes wholly into addressUji, leaving addressNa empty, and a missing
        // mail or tel block gives "".
        assertEquals(listOf("1|C|佐藤|一郎|m1,m2|t1", "3||Smith|||"), l.addressList.map { with(it) {
            listOf(addressId, companyName, addressUji, addressNa, getMailAddressString(), getTelNoString()).joinToString("|") } })
        assertEquals("0|2", l.result + "|" + l.total)
        val error = doc("<result>-1</result><message>アドレスが見つかりません。</message>")
        // An error answer still yields its result and message, and the list parser gives zero
        // addresses for it.
        assertEquals("-1|アドレスが見つかりません。", AddressDetailXml.toResponse(error).run { "$result|$message" })
        assertEquals("-1|アドレスが見つかりません。|0", AddressListXml.toResponse(error).run { "$result|$message|${addressList.size}" })
    }
}
