package jp.ad.radix.ac

import StubServer
import android.Manifest
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import jp.ad.radix.ac.model.activity.LoginActivity
import jp.ad.radix.ac.model.activity.MainActivity
import jp.ad.radix.ac.view.fragment.WebMainVC
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.time.Duration
import jp.ad.radix.ac.model.utility.preferences.PrefSystemUtil
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/**
 * Shared by the tests: the stub server (one per test JVM, its state in target/stub-server, whose hosts file and
 * trust store the surefire JVM is pointed at) and waiting for what the app does on other threads.
 */
object TestSupport {
    val server: StubServer by lazy { StubServer.start(0, 0, File(System.getProperty("stub.dir", "target/stub-server"))) }

    val serverUrl: String get() = "http://127.0.0.1:${server.httpPort()}"

    /** Points the app at the stub server, as the server-change screen's custom server does. */
    fun useStubServer() {
        PrefSystemUtil.save(PrefSystemUtil.SysConst.CURRENT_SERVER, serverUrl)
        PrefSystemUtil.save(PrefSystemUtil.SysConst.CUSTOM_SERVER, serverUrl)
    }

    /**
     * Runs the main looper, its clock moving on as real time does, until [done] holds (network answers arrive
     * from other threads, and the app posts delayed steps).
     */
    fun waitUntil(seconds: Int = 15, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    /** The six runtime permissions LoginActivity asks for, granted as the user would. */
    fun grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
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
            activity.findViewById<EditText>(R.id.loginCompanyEditText).setText(company)
            activity.findViewById<EditText>(R.id.loginUserEditText).setText(user)
            activity.findViewById<EditText>(R.id.loginPasswordEditText).setText(password)
            activity.findViewById<View>(R.id.loginButton).performClick()
            var next: Intent? = null
            waitUntil { next = shadowOf(activity).nextStartedActivity; next != null }
            assertEquals(MainActivity::class.java.name, next!!.component!!.className)
            return next!!
        }
    }

    /** Logs in and opens the portal (MainActivity with WebMainVC) as LoginVC does. */
    fun openPortal(): ActivityController<MainActivity> {
        val controller = Robolectric.buildActivity(MainActivity::class.java, login()).setup()
        shadowOf(Looper.getMainLooper()).idle()
        return controller
    }

    /** The portal's WebMainVC, to which a test hands the page's alert texts (page commands). */
    fun webMain(controller: ActivityController<MainActivity>): WebMainVC =
        controller.get().supportFragmentManager.fragments.filterIsInstance<WebMainVC>().single()
}
