package jp.ad.radix.ac

import StubServer
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import jp.ad.radix.ac.model.activity.LoginActivity
import jp.ad.radix.ac.model.activity.MainActivity
import jp.ad.radix.ac.model.form.AlbumForm
import jp.ad.radix.ac.model.form.FolderForm
import jp.ad.radix.ac.view.fragment.WebMainVC
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import java.util.Properties
import jp.ad.radix.ac.model.utility.preferences.PrefSystemUtil
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Shared by the tests: the stub server (one per test JVM, its state in target/stub-server, whose hosts file and
 * trust store the surefire JVM is pointed at), waiting for what the app does on other threads, and what the
 * tests of several areas do on the screens and dialogs as a user would.
 */
object TestSupport {
    private val stubFolder = File(System.getProperty("stub.dir", "target/stub-server"))

    val server: StubServer by lazy { StubServer.start(0, 0, stubFolder) }

    val serverUrl: String get() = "http://127.0.0.1:${server.httpPort()}"

    /** The stub server's data folder (the server started first, so its data is there); it outlives the test JVM. */
    val stubDir: File get() = stubFolder.also { server }

    /** What the stub keeps for a user ("companyId-userId", e.g. "501-1001"): push flags and token, sort order; empty before any. */
    fun stubUserState(user: String): Properties =
        Properties().apply { File(stubDir, "state/$user.properties").takeIf { it.exists() }?.reader()?.use { load(it) } }

    /** Posts [form] (url-encoded) to the stub's [path] as the app's server calls do and returns its answer. */
    fun postToStub(path: String, form: String): String {
        val connection = URL(serverUrl + path).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.use { it.write(form.toByteArray()) }
        return connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
    }

    /** Points the app at the stub server, as the server-change screen's custom server does. */
    fun useStubServer() {
        PrefSystemUtil.save(PrefSystemUtil.SysConst.CURRENT_SERVER, serverUrl)
        PrefSystemUtil.save(PrefSystemUtil.SysConst.CUSTOM_SERVER, serverUrl)
    }

    /** Runs what is due on the main looper now. */
    fun idleMainLooper() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper with its clock moved on by [millis]. */
    fun idleMainLooperFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * Runs the main looper, its clock moving on as real time does, until [done] holds (network answers arrive
     * from other threads, and the app posts delayed steps).
     */
    fun waitUntil(seconds: Int = 15, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (true) {
            idleMainLooperFor(50)
            if (done()) return
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    /** Waits for the next activity [activity] starts and returns its intent. */
    fun waitForNextStartedActivity(activity: Activity): Intent {
        var next: Intent? = null
        waitUntil { next = shadowOf(activity).nextStartedActivity; next != null }
        return next!!
    }

    /** The six runtime permissions LoginActivity asks for. */
    val loginPermissions = arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /** The six runtime permissions LoginActivity asks for, granted as the user would. */
    fun grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*loginPermissions)
    }

    /** The intent the home screen starts the app with: the manifest's launcher activity. */
    fun launcherIntent(): Intent {
        val app = RuntimeEnvironment.getApplication()
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        return launch.setClassName(app, app.packageManager.queryIntentActivities(launch, 0).single().activityInfo.name)
    }

    /** Types a login into the login screen's fields and presses its login button. */
    fun typeLogin(activity: Activity, company: String, user: String, password: String) {
        activity.findViewById<EditText>(R.id.loginCompanyEditText).setText(company)
        activity.findViewById<EditText>(R.id.loginUserEditText).setText(user)
        activity.findViewById<EditText>(R.id.loginPasswordEditText).setText(password)
        activity.findViewById<View>(R.id.loginButton).performClick()
    }

    /**
     * Logs in on the login screen against the stub server, as a user types it, and returns the intent
     * LoginVC starts (MainActivity).
     */
    fun login(company: String = "demo", user: String = "taro", password: String = "taro-pass"): Intent {
        grantPermissions()
        Robolectric.buildActivity(LoginActivity::class.java).setup().use { controller ->
            useStubServer()
            val activity = controller.get()
            typeLogin(activity, company, user, password)
            val next = waitForNextStartedActivity(activity)
            assertEquals(MainActivity::class.java.name, next.component!!.className)
            return next
        }
    }

    /** Logs in and opens the portal (MainActivity with WebMainVC) as LoginVC does. */
    fun openPortal(): ActivityController<MainActivity> {
        val controller = Robolectric.buildActivity(MainActivity::class.java, login()).setup()
        idleMainLooper()
        return controller
    }

    /** The portal's WebMainVC, to which a test hands the page's alert texts (page commands). */
    fun webMain(controller: ActivityController<MainActivity>): WebMainVC =
        controller.get().supportFragmentManager.fragments.filterIsInstance<WebMainVC>().single()

    /** The screen (fragment) the activity shows now in its base container. */
    fun currentScreen(activity: FragmentActivity): Fragment = activity.supportFragmentManager.findFragmentById(R.id.baseContainer)!!

    /** The screen's file or album grid. */
    fun Fragment.itemGrid(): GridView = view!!.findViewById(R.id.itemGrid)

    /** The names (files) or titles (albums) the grid lists, in order. */
    fun Fragment.rowNames(): List<String> = itemGrid().adapter.let { a ->
        (0 until a.count).map { a.getItem(it).let { item -> if (item is AlbumForm) item.title else (item as FolderForm).name } }
    }

    private fun Fragment.rowOf(name: String) = rowNames().indexOf(name).also { check(it >= 0) { name } }

    /** Taps the grid row that shows [name]. */
    fun Fragment.tapRow(name: String) {
        itemGrid().performItemClick(null, rowOf(name), 0)
        idleMainLooper()
    }

    /** Long-presses the grid row that shows [name] (selects it for the edit bar). */
    fun Fragment.longPressRow(name: String) {
        itemGrid().onItemLongClickListener.onItemLongClick(itemGrid(), null, rowOf(name), 0)
        idleMainLooper()
    }

    /** Taps the screen's view (a button) with [viewId]. */
    fun Fragment.tapView(viewId: Int) {
        view!!.findViewById<View>(viewId).performClick()
        idleMainLooper()
    }

    /** Taps the back arrow (navigation button) of the navigation bar [toolbarId] under [screen]. */
    fun tapBackArrow(screen: View, toolbarId: Int) {
        val bar = screen.findViewById<Toolbar>(toolbarId)
        (0 until bar.childCount).map { bar.getChildAt(it) }.filterIsInstance<ImageButton>().single().performClick()
        idleMainLooper()
    }

    /**
     * The texts shown under [view], in layout order (hidden views and empty texts left out); with [showFields]
     * a text field shows as "[its text or hint]".
     */
    fun visibleTexts(view: View, showFields: Boolean = false): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        showFields && view is EditText -> listOf("[" + (view.text.ifEmpty { view.hint ?: "" }) + "]")
        view is TextView -> listOfNotNull(view.text.toString().ifEmpty { null })
        view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it), showFields) }
        else -> emptyList()
    }

    /** The texts of the message dialog (MaterialDialog) showing now; empty when none shows. */
    fun dialogTexts(): List<String> =
        (ShadowDialog.getLatestDialog() as? MaterialDialog)?.takeIf { it.isShowing }?.let { visibleTexts(it.window!!.decorView) } ?: emptyList()

    /** The message of the latest dialog if it is showing; "" when it shows none or has gone. */
    fun dialogMessage(): String {
        val dialog = ShadowDialog.getLatestDialog()
        return if (dialog != null && dialog.isShowing) dialog.findViewById<TextView?>(R.id.md_text_message)?.text?.toString() ?: "" else ""
    }

    /** Presses the positive ("はい") button of the latest material dialog. */
    fun pressDialogYes() {
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        idleMainLooper()
    }

    /**
     * FileProvider keeps the roots it resolved first in a static map, which outlives a Robolectric test
     * (whose app folders are new each time): forget them, so the provider resolves this test's folders.
     */
    fun clearFileProviderRoots() {
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }
}
