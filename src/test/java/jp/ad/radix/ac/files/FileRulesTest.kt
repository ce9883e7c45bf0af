/*
 * These Robolectric tests check four rules. The first is how ItemUtil renames a name that clashes
 * with names or files already present. The second is how ShareFolderXml turns a folder listing or
 * a refusal into a response. The third is what percentages ProgressRequestBody reports while it
 * writes a file out. The fourth is how FileComparator orders files by name, time or size in either
 * direction. The tests share only the TemporaryFolder rule, which gives each test its own fresh
 * files.
 */
package jp.ad.radix.ac.files

import jp.ad.radix.ac.TestSupport
import jp.ad.radix.ac.model.serverinterface.ProgressRequestBody
import jp.ad.radix.ac.model.serverinterface.xml.ShareFolderXml
import jp.ad.radix.ac.model.sort.FileComparator
import jp.ad.radix.ac.model.utility.ItemUtil
import okio.Buffer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import kotlin.concurrent.thread

/** The rules the file jobs rest on: clash renaming, the folder listing, upload progress, the sort orders. */
@RunWith(RobolectricTestRunner::class)
class FileRulesTest {
    /**
     * The get: target puts the annotation on the property's getter, where JUnit 4 looks for rules;
     * the folder is new for each test and removed after it.
     */
    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun clashRenaming() {
        // The taken names mix a file with an extension, its numbered copy, a folder name and a
        // name with no dot.
        val taken = setOf("a.txt", "a(2).txt", "docs", "readme")
        // A name that clashes with nothing comes back unchanged.
        assertEquals("b.txt", ItemUtil.renameSameName(false, taken, "b.txt"))
        // The comparison ignores case, so "A.TXT" meets "a.txt"; "(2)" is taken too, so the number
        // goes to 3, placed before the extension, and the input's case is kept.
        assertEquals("A(3).TXT", ItemUtil.renameSameName(false, taken, "A.TXT"))
        // For a folder the number goes at the very end of the name.
        assertEquals("docs(2)", ItemUtil.renameSameName(true, taken, "docs"))
        // A dot in a folder name is not read as an extension, so "(2)" follows "v1.0" whole.
        assertEquals("v1.0(2)", ItemUtil.renameSameName(true, setOf("v1.0"), "v1.0"))
        // A file name with no dot also takes the number at its end.
        assertEquals("readme(2)", ItemUtil.renameSameName(false, taken, "readme"))

        // a file and a folder cannot share a name: a folder "x.txt" renames the file "x.txt"
        val dir = tmp.newFolder("dst")
        // The entry "x.txt" is made as a folder, not a file.
        File(dir, "x.txt").mkdir()
        File(dir, "y.txt").writeText("")
        val src = tmp.newFolder("src")
        // The result is a File inside the target folder, renamed because a folder of that name is
        // already there.
        assertEquals(File(dir, "x(2).txt"), ItemUtil.renameSameNameFile(File(src, "x.txt").apply { writeText("") }, dir))
        // "Y.txt" meets the file "y.txt" regardless of case, and the new name keeps the source's
        // capital.
        assertEquals(File(dir, "Y(2).txt"), ItemUtil.renameSameNameFile(File(src, "Y.txt").apply { writeText("") }, dir))
    }

    @Test
    fun shareFolderListing() {
        // The listing holds one entity of type 0 (the folder "sub") and one of type 1 (a 27-byte
        // file); the result element carries only an empty message.
        val xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><result><message></message></result>" +
            "<current_directory>docs</current_directory><absolute_path>/docs</absolute_path><readable>1</readable><writable>1</writable>" +
            "<entities><entity><name>sub</name><type>0</type><size>0</size><update_date>2026/01/02 03:04:05</update_date></entity>" +
            "<entity><name>readme.txt</name><type>1</type><size>27</size><update_date>2026/01/02 03:04:06</update_date></entity></entities></response>"
        val listing = ShareFolderXml.toResponse(xml)
        // With an empty message the parsed result is "0".
        assertEquals("0", listing.result)
        assertEquals("/docs", listing.absolutePath)
        // The folder's extension field reads "sub", its own name, while the file's reads "txt".
        assertEquals(listOf("sub/0/0/sub", "readme.txt/1/27/txt"), listing.entities.map { "${it.name}/${it.type}/${it.size}/${it.extension}" })
        // Every entity takes the listing's absolute path, not a path of its own.
        assertEquals(listOf("/docs", "/docs"), listing.entities.map { it.absolutePath })
        // line breaks between the entities change nothing (parsed aside, so a hang fails)
        var spaced: List<String>? = null
        // The join waits at most 10 seconds; if parsing hangs, spaced stays null and the assertion
        // below fails instead of the test hanging.
        thread(isDaemon = true) { spaced = ShareFolderXml.toResponse(xml.replace("</entity>", "</entity>\n")).entities.map { it.name } }.join(10_000)
        assertEquals(listing.entities.map { it.name }, spaced)

        // A refusal has a message and no entities.
        val refused = ShareFolderXml.toResponse("<response><result><message>フォルダを開けません。</message></result><entities></entities></response>")
        // A non-empty message makes the result "-1".
        assertEquals("-1" to "フォルダを開けません。", refused.result to refused.message)
        assertEquals(0, refused.entities.size)
    }

    @Test
    fun uploadProgress() {
        // The file holds 5000 bytes, so the copy can be compared byte for byte.
        val file = tmp.newFile("up.bin").apply { writeBytes(ByteArray(5000) { it.toByte() }) }
        val seen = ArrayList<Int>()
        val body = ProgressRequestBody(file, object : ProgressRequestBody.UploadCallbacks {
            override fun onProgressUpdate(percentage: Int) { seen.add(percentage) }
            override fun onError() {}
            override fun onFinish() {}
        })
        val sink = Buffer()
        // Writing copies the whole file into the buffer and calls the callback along the way.
        body.writeTo(sink)
        // The main looper is idled so that any updates posted to the main thread reach the list
        // before it is checked.
        TestSupport.idleMainLooper()
        // With 5000 bytes in 2048-byte chunks there are three writes (2048, 2048, 904). Before
        // each one, 0, 2048 and 4096 bytes have been sent, which is 0%, 40.96% and 81.92%,
        // truncated to 0, 40 and 81.
        assertEquals(5000L, body.contentLength())
        assertArrayEquals(file.readBytes(), sink.readByteArray())
        // each 2048-byte chunk reports what was sent before it
        assertEquals(listOf(0, 40, 81), seen)
    }

    @Test
    fun sortOrders() {
        // The three files get sizes of 5, 3 and 1 bytes. Their ages are 3000, 1000 and 2000
        // seconds, so no two orders agree.
        val now = System.currentTimeMillis()
        val b = tmp.newFile("b").apply { writeText("12345"); setLastModified(now - 3000_000) }
        val a = tmp.newFile("a").apply { writeText("123"); setLastModified(now - 1000_000) }
        val c = tmp.newFile("c").apply { writeText("1"); setLastModified(now - 2000_000) }
        // The input order b, a, c matches none of the expected results, so each sort has to move
        // items.
        fun sorted(type: String, order: String) = listOf(b, a, c).sortedWith(FileComparator(type, order)).map { it.name }
        // Type "0" sorts by name; order "0" is ascending.
        assertEquals(listOf("a", "b", "c"), sorted("0", "0"))
        assertEquals(listOf("c", "b", "a"), sorted("0", "1"))
        // Type "1" sorts by modification time, oldest first: b (3000 s old), c (2000 s), a (1000
        // s).
        assertEquals(listOf("b", "c", "a"), sorted("1", "0"))
        assertEquals(listOf("a", "c", "b"), sorted("1", "1"))
        // Type "2" sorts by size, smallest first: c (1 byte), a (3 bytes), b (5 bytes).
        assertEquals(listOf("c", "a", "b"), sorted("2", "0"))
        assertEquals(listOf("b", "a", "c"), sorted("2", "1"))
        // files of the same time and size tie both ways
        val d = tmp.newFile("d").apply { writeText("123"); setLastModified(a.lastModified()) }
        // a and d are both 3 bytes with the same timestamp, so time and size compare them as 0 in
        // both directions; names are not used as a tiebreak here.
        for (type in listOf("1", "2")) for (order in listOf("0", "1")) assertEquals(0, FileComparator(type, order).compare(a, d))
    }
}
