package jp.ad.radix.ac

import StubServer
import android.os.Looper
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
}
