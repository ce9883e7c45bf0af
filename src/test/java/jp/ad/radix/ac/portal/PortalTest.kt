/*
 * Tests the portal, which is MainActivity with its WebMainVC and web view, against the stub
 * server. No page is loaded: the tests call WebMainVC's listener methods directly, then read what
 * the app sends back through the shadow web view's last loaded URL and last evaluated JavaScript.
 * open sets the controller, vc and web fields, so each test calls it first, and calls loaded when
 * the page should count as finished. fetch asks the stub directly without following redirects, and
 * dialogs are found in ShadowDialog's list by their material message view.
 */
package jp.ad.radix.ac.portal

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.provider.Settings
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.afollestad.materialdialogs.R as MD
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import jp.ad.radix.ac.R
import jp.ad.radix.ac.TestSupport
import jp.ad.radix.ac.TestSupport.currentScreen
import jp.ad.radix.ac.TestSupport.idleMainLooperFor
import jp.ad.radix.ac.TestSupport.stubUserState
import jp.ad.radix.ac.model.activity.LoginActivity
import jp.ad.radix.ac.model.activity.MainActivity
import jp.ad.radix.ac.model.dto.RxBusLocationDto
import jp.ad.radix.ac.model.dto.ScriptParameterDto
import jp.ad.radix.ac.model.utility.DES3Util
import jp.ad.radix.ac.model.utility.DirPathUtil
import jp.ad.radix.ac.model.utility.RxBus
import jp.ad.radix.ac.model.utility.preferences.PrefSettingUtil
import jp.ad.radix.ac.model.utility.preferences.PrefSettingUtil.SetConst
import jp.ad.radix.ac.model.utility.preferences.PrefSystemUtil
import jp.ad.radix.ac.model.utility.preferences.PrefSystemUtil.SysConst
import jp.ad.radix.ac.view.custom.WebView.WebViewListener
import jp.ad.radix.ac.view.custom.WebView.XWebView
import jp.ad.radix.ac.view.fragment.RxBusDialogDtoErrorLogger
import jp.ad.radix.ac.view.fragment.RxBusLogoutDtoErrorLogger
import jp.ad.radix.ac.view.fragment.RxBusPushDtoErrorLogger
import jp.ad.radix.ac.view.fragment.RxBusToastDtoErrorLogger
import jp.ad.radix.ac.view.fragment.WebMainVC
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import org.xwalk.core.XWalkView

/**
 * J6-J13: the portal (MainActivity, WebMainVC) as LoginVC starts it, against the stub server. The page's
 * side is played by handing WebMainVC what OrgWebView reports (page finished, load error, alert texts).
 */
@RunWith(RobolectricTestRunner::class)
class PortalTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Set by open and replaced after recreate, so these fields point at the live activity's screen
     * and web view.
     */
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var vc: WebMainVC
    private lateinit var web: WebView

    /** Starts MainActivity with [intent] and returns the URL its web view (fragment_web's webView) loads. */
    private fun open(intent: Intent = TestSupport.login()): String {
        // setup takes the activity through create, start and resume, which starts WebMainVC.
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        vc = TestSupport.webMain(controller)
        web = controller.get().findViewById(R.id.webView)
        // Waits for the delayed load instead of idling for a fixed time.
        TestSupport.waitUntil { shadowOf(web).lastLoadedUrl != null } // WebMainVC loads 1 s after it starts
        return shadowOf(web).lastLoadedUrl
    }

    /** The stub's answer to [url]: where it redirects, else the status and page. */
    private fun fetch(url: String): String {
        // Redirects are not followed, so a redirect's Location comes back as is, e.g.
        // "/gwneo/webmobile/MobileTop.page".
        val c = URL(url).openConnection() as HttpURLConnection
        c.instanceFollowRedirects = false
        // Without a Location, the result is the status code and the body, e.g. "200 <page>"; for
        // 400 and above the body comes from the error stream, as inputStream throws there.
        return c.getHeaderField("Location")
            ?: "${c.responseCode} " + (if (c.responseCode < 400) c.inputStream else c.errorStream).reader().readText()
    }

    /** The web view follows the auto-login URL to the stub's portal page and reports it finished. */
    private fun loaded(url: String) {
        // Prefixing serverUrl turns the stub's relative Location into the full URL a web view
        // would report; the 1100 ms idle lets the work WebMainVC schedules after the finish run.
        vc.onPageFinished(TestSupport.serverUrl + fetch(url))
        idleMainLooperFor(1100)
    }

    /** The message of the error dialog (material dialog) showing now, or null. */
    private fun errorDialog(): String? = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<TextView>(MD.id.md_text_message) != null }
        ?.findViewById<TextView>(MD.id.md_text_message)?.text?.toString()

    private fun pressYes() {
        // last() throws when no such dialog is showing, so a missing dialog fails the test here.
        ShadowDialog.getShownDialogs().last { it.isShowing && it.findViewById<TextView>(MD.id.md_text_message) != null }
            .findViewById<TextView>(MD.id.md_button_positive).performClick()
        idleMainLooperFor(100)
    }

    @Test
    fun j6_portalLoadsAutoLoginWithTheStoredLogin() {
        val url = open()
        val start = "${TestSupport.serverUrl}/gwneo/login/MobileAutoLogin.page?companyLoginId=demo&loginId=taro&password=taro-pass&uuid=" +
            PrefSystemUtil.load(SysConst.UUID) + "&unique="
        // The URL must be the auto-login start with the stored login and UUID, followed only by
        // digits for the unique value.
        assertTrue(url, url.startsWith(start) && url.substring(start.length).all { it.isDigit() })
        // The stub's redirect to MobileTop.page shows it accepted the stored login.
        assertEquals("/gwneo/webmobile/MobileTop.page", fetch(url)) // the stub logs in with it
        loaded(url)
        assertTrue(controller.get().supportFragmentManager.fragments.single() is WebMainVC) // loading indicator gone
        assertEquals(null, errorDialog())
        // The password is changed after the load; getUrl must encode it so the query parser
        // returns it unchanged, as a raw & would end the parameter and # would begin a fragment.
        PrefSettingUtil.saveEncrypt(SetConst.LOGIN_PASSWORD, "a&b+c%#d") // reserved characters reach the server as typed
        assertEquals("a&b+c%#d", Uri.parse(vc.getUrl()).getQueryParameter("password"))
    }

    @Test
    fun j6_pushOpensItsPage_badBoxAddressIsReported() {
        val push = TestSupport.login().putExtra("pushUrl", "/gwneo/webmobile/messenger/MessengerText.page?dispId=7")
            .putExtra("pushType", "1").putExtra("pushMessage", "新着 1件").putExtra("badgeCount", "3")
        // An address containing a space is stored as the DDNS setting, which must bring up the
        // DDNS error.
        PrefSettingUtil.save(SetConst.ALRIT_DDNS, "bad box")
        // A push opens its own page instead of the auto-login URL, with &pushNotification
        // appended.
        assertEquals("${TestSupport.serverUrl}/gwneo/webmobile/messenger/MessengerText.page?dispId=7&pushNotification", open(push))
        // The push message reaches the page URL-encoded, with + for the space, while the page URL
        // is passed as is.
        assertEquals("receive_message('1','%E6%96%B0%E7%9D%80+1%E4%BB%B6','3','/gwneo/webmobile/messenger/MessengerText.page?dispId=7');",
            shadowOf(web).lastEvaluatedJavascript)
        assertEquals(app.getString(R.string.error_message_network_ddns), errorDialog())
    }

    @Test
    fun j7_pageCommandsOpenTheirScreens() {
        loaded(open())
        // A command with an empty first field, or an unknown one, is not handled, so onJsAlert
        // returns false.
        assertFalse(vc.onJsAlert("|myFolder"))
        assertFalse(vc.onJsAlert("unknown|x"))
        for ((command, screen) in listOf("myFolder" to "MyFolderVC", "gallery" to "PhotoVC", "systemSetting" to "SystemSettingVC",
                "address|export" to "AddressExportVC", "address|import" to "AddressImportVC",
                "shareFolder|downloadToFolder|/a.txt|10" to "SelectMyFolderVC", "shareFolderOther|downloadToFolder|/a.txt|10" to "SelectMyFolderVC",
                "pmail|attached|1" to "SelectMyFolderFileVC", "messenger|attached|2" to "SelectPhotoFileVC",
                "customer|attached|1" to "SelectMyFolderFileVC")) {
            assertTrue(command, vc.onJsAlert(command))
            // The 500 ms idles let the screen change, and then the back press, take effect before
            // each check.
            idleMainLooperFor(500)
            assertEquals(command, screen, currentScreen(controller.get()).javaClass.simpleName)
            controller.get().onBackPressed()
            idleMainLooperFor(500)
            // Back must return to the same WebMainVC instance, not a new one.
            assertTrue(command, currentScreen(controller.get()) === vc)
        }
    }

    @Test
    fun j8_resumePauseAndBackCallThePage_lastBackOffersToEnd() {
        loaded(open())
        controller.pause()
        assertEquals("on_appli_pause()", shadowOf(web).lastEvaluatedJavascript)
        controller.resume()
        assertEquals("on_appli_resume()", shadowOf(web).lastEvaluatedJavascript)
        // While the page takes back, the press goes to the page as android_back_action.
        controller.get().onBackPressed()
        assertEquals("android_back_action();", shadowOf(web).lastEvaluatedJavascript)
        idleMainLooperFor(1100)
        vc.onJsAlert("common|goBack|0") // the page no longer takes back: the app asks whether to end
        controller.get().onBackPressed()
        val end = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.message_question_app_end), end.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // Yes on the end question finishes the activity and starts LoginActivity.
        end.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestSupport.waitUntil { controller.get().isFinishing }
        assertEquals(LoginActivity::class.java.name, shadowOf(controller.get()).nextStartedActivity.component!!.className)
    }

    @Test
    fun j9_logoutClearsCachesSwitchesPushOffAndKeepsTheLoginFields() {
        loaded(open())
        // The stub keeps state per user; all four push flags must be "1" once the portal has
        // opened.
        TestSupport.waitUntil { stubUserState("501-1001").getProperty("push_flg") == "1,1,1,1" } // sent when the portal opened
        // A file in the cache root that logout is expected to remove.
        val cached = File(DirPathUtil.getCacheRootDirectory(), "cached.txt").apply { writeText("x") }
        vc.onJsAlert("common|logout")
        assertEquals(LoginActivity::class.java.name, shadowOf(controller.get()).nextStartedActivity.component!!.className)
        assertTrue(controller.get().isFinishing)
        assertFalse(cached.exists())
        assertEquals("demo/taro/taro-pass", PrefSettingUtil.load(SetConst.LOGIN_COMPANY) + "/" + PrefSettingUtil.load(SetConst.LOGIN_NAME) +
            "/" + PrefSettingUtil.loadDecrypt(SetConst.LOGIN_PASSWORD))
        // The login fields survive logout, but the DDNS address is cleared.
        assertEquals("", PrefSettingUtil.load(SetConst.ALRIT_DDNS))
        TestSupport.waitUntil { stubUserState("501-1001").getProperty("push_flg") == "0,0,0,0" }
        assertEquals("", stubUserState("501-1001").getProperty("push_token"))
        // After destroy, the location event below must not reach the page, so the last call stays
        // on_appli_pause.
        controller.pause().stop().destroy() // the closed portal hears no more events; errors without a message are logged
        RxBus.publish(RxBusLocationDto("0", "0", "0"))
        idleMainLooperFor(100)
        assertEquals("on_appli_pause()", shadowOf(web).lastEvaluatedJavascript)
        // Each logger is called with an exception that has no message; the test passes only if
        // none of them throws.
        listOf(RxBusDialogDtoErrorLogger, RxBusToastDtoErrorLogger, RxBusLogoutDtoErrorLogger, RxBusPushDtoErrorLogger).forEach { it.accept(NullPointerException()) }
    }

    @Test
    fun j10_failedLoadReloads_whitePageLogsOut() {
        val first = open()
        loaded(first)
        // The web view shows a blank page before the load error is reported.
        web.loadUrl("about:blank")
        vc.onReceivedError(-2, "${TestSupport.serverUrl}/gwneo/webmobile/Schedule.page")
        assertEquals(app.getString(R.string.error_message_network_error), errorDialog())
        // Yes reloads the auto-login URL with a new unique value, so only the part before &unique=
        // is compared.
        pressYes()
        val again = shadowOf(web).lastLoadedUrl
        assertTrue(again, again.startsWith(first.substringBefore("&unique=")))
        assertEquals("/gwneo/webmobile/MobileTop.page", fetch(again))
        vc.onPageStarted(again)
        // The page finishes at the auto-login URL itself rather than at the portal it redirects
        // to, which the app treats as a white page once the 8 s idle below has passed.
        vc.onPageFinished(again) // the auto-login page stays white
        idleMainLooperFor(8000)
        assertEquals(app.getString(R.string.error_message_web_load_to_whitepage), errorDialog())
        pressYes()
        // Yes on the white-page error logs out and sets the web view cache clear flag to "1".
        assertEquals(LoginActivity::class.java.name, shadowOf(controller.get()).nextStartedActivity.component!!.className)
        assertEquals("1", PrefSystemUtil.load(SysConst.WEB_VIEW_CACHE_CLEAR_FLG))
    }

    @Test
    fun j11_locationGoesToThePage_locationOffAnswersToo() {
        loaded(open())
        // After recreate, the fields are read again from the new activity.
        controller.recreate() // rotated: the new activity takes the requests, and back (J8) too
        vc = TestSupport.webMain(controller)
        web = controller.get().findViewById(R.id.webView)
        controller.get().onBackPressed()
        assertEquals("android_back_action();", shadowOf(web).lastEvaluatedJavascript)
        val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        vc.onJsAlert("attendance|reqMapPosition")
        idleMainLooperFor(100)
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 35.5; longitude = 139.25; time = System.currentTimeMillis() })
        idleMainLooperFor(100)
        assertEquals("set_map_position('35.5','139.25')", shadowOf(web).lastEvaluatedJavascript)
        assertEquals("位置情報: 35.5 | 139.25", ShadowToast.getTextOfLatestToast())
        // Records each origin's answer: the stub server's origin is allowed and any other is
        // refused.
        val granted = mutableMapOf<String, Boolean>() // the page's own location requests: the server's pages only
        for (origin in listOf(TestSupport.serverUrl + "/", "https://example.com/"))
            shadowOf(web).webChromeClient!!.onGeolocationPermissionsShowPrompt(origin) { o, allow, _ -> granted[o] = allow }
        assertEquals(mapOf(TestSupport.serverUrl + "/" to true, "https://example.com/" to false), granted)
        idleMainLooperFor(3100) // MainActivity takes one request per 3 s
        vc.onJsAlert("attendance|reqReacquireMapPosition")
        idleMainLooperFor(100)
        assertEquals("set_map_position_ajax('35.5','139.25')", shadowOf(web).lastEvaluatedJavascript)

        // GPS is turned off, then the test waits out the 3 s interval before the next request.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        idleMainLooperFor(3100)
        vc.onJsAlert("attendance|reqMapPosition") // off: the system's location settings open, the page hears "no fix"
        idleMainLooperFor(100)
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(controller.get()).nextStartedActivityForResult.intent.action)
        assertEquals("get_location_function('0')", shadowOf(web).lastEvaluatedJavascript)
        idleMainLooperFor(3100)
        // Blanks the last evaluated JavaScript, so the check below proves the page was told "0"
        // again.
        web.evaluateJavascript("", null)
        vc.onJsAlert("attendance|reqMapPosition") // asked once already: only the toast
        idleMainLooperFor(100)
        assertEquals("get_location_function('0')", shadowOf(web).lastEvaluatedJavascript)
        assertEquals(app.getString(R.string.error_message_authority_location_android), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun j12_remoteDesktopLinkAndTelStartTheirIntents() {
        loaded(open())
        val activity = shadowOf(controller.get())
        // The MAC address arrives URL-encoded in the command.
        vc.onJsAlert("remote|access|00%3A11%3A22%3A33%3A44%3A55")
        val remote = activity.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, remote.action)
        // The URL points at the stub's HTTPS port, with the user name in the query.
        val box = "https://box501.service.example:${TestSupport.server.httpsPort()}/radix/LoginAttestRemote.page?user_name=taro&login_data="
        assertTrue(remote.dataString, remote.dataString!!.startsWith(box))
        val loginData = remote.dataString!!.substring(box.length)
        // login_data decodes with the app's key to the password and the decoded MAC, joined by a
        // comma.
        assertEquals("taro-pass,00:11:22:33:44:55", DES3Util.decode(loginData, DES3Util.cryptKey()))
        // The encoded data may contain line breaks, which are removed before the stub is asked.
        assertTrue(fetch(remote.dataString!!.replace("\n", "")).contains("リモート接続を受け付けました"))

        // The link is URL-decoded before it is opened with ACTION_VIEW.
        vc.onJsAlert("common|linkUrl|https%3A%2F%2Fexample.com%2Fa%3Fb%3D1")
        activity.nextStartedActivity.let { assertEquals(Intent.ACTION_VIEW + " https://example.com/a?b=1", it.action + " " + it.dataString) }
        vc.onJsAlert("common|tel|0312345678")
        activity.nextStartedActivity.let { assertEquals(Intent.ACTION_DIAL + " tel:0312345678", it.action + " " + it.dataString) }
    }

    @Test
    fun j13_offlineToastRepeatsUntilTheNetworkReturns() {
        val intent = TestSupport.login()
        val connectivity = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        // No active network from the start, so the offline toast is due.
        connectivity.setActiveNetworkInfo(null)
        val message = app.getString(R.string.error_message_network_unreachable)
        // Counts only toasts whose text view holds the unreachable-network message.
        fun toasts() = shadowOf(app).shownToasts.count { it.view?.findViewById<TextView>(R.id.text)?.text?.toString() == message }
        val start = System.currentTimeMillis()
        Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        TestSupport.waitUntil(3) { toasts() == 1 } // after 1 s
        TestSupport.waitUntil(7) { toasts() == 2 } // and 5 s on
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        // Runs until 16.5 s after the start, idling the looper and sleeping in real time so the
        // app's repeating check runs against the clock.
        while (System.currentTimeMillis() - start < 16500) { idleMainLooperFor(200); Thread.sleep(100) } // the next run sees the network, shows none
        assertEquals(2, toasts())
    }

    /** Crosswalk's view (below SDK 21) reports a finished load once, and reloads on resume only after an error. */
    @Test
    fun crosswalkViewReloadsOnResumeOnlyAfterAnError() {
        val finished = mutableListOf<String?>()
        val view = XWebView(XWalkView(app))
        view.setListener(object : WebViewListener {
            override fun onPageStarted(url: String?) {}
            override fun onPageFinished(url: String?) { finished += url }
            override fun onReceivedError(errorCode: Int, url: String?) {}
            override fun onJsAlert(message: String) = true
        })
        // With no error in between, a second resume reports no second finished load.
        view.onResume("https://a.example/p")
        view.onResume("https://a.example/p")
        assertEquals(listOf("https://a.example/p"), finished)
    }

    @Test
    fun pageCommandSplitting() {
        // Fields are split on |, and a field that is missing reads as "".
        ScriptParameterDto("shareFolder|download|/a b.txt|1024").run {
            assertEquals(listOf("shareFolder", "download", "/a b.txt", "1024", ""), listOf(value1, value2, value3, value4, value5))
        }
        // Empty fields between the bars are kept, so value2 is "" and value3 is "x".
        ScriptParameterDto("pmail||x|||").run { assertEquals(listOf("pmail", "", "x", ""), listOf(value1, value2, value3, value4)) }
        ScriptParameterDto("1|2|3|4|5|6|7|8|9").run { assertEquals("8", value8) }
        // A command with no bar is all in value1, and the rest are "".
        ScriptParameterDto("myFolder").run { assertEquals(listOf("myFolder", ""), listOf(value1, value2)) }
    }

    @Test
    fun des3RoundTrip() {
        val key = DES3Util.cryptKey()
        // The key is exactly 24 lowercase hex characters.
        assertTrue(key, Regex("[0-9a-f]{24}").matches(key))
        val secret = DES3Util.encode("パス|word,00:11:22:33:44:55", key)
        assertEquals("パス|word,00:11:22:33:44:55", DES3Util.decode(secret, key))
        // Decoding with any other key must not return the text, whether it throws, giving null
        // through runCatching, or returns something else.
        assertTrue(runCatching { DES3Util.decode(secret, "0".repeat(24)) }.getOrNull() != "パス|word,00:11:22:33:44:55")
    }
}
