/*
 * These Robolectric tests drive LoginActivity, launched as the manifest's launcher activity. They
 * cover first-start setup, the required-field checks, manual and automatic login, the server
 * change screen and the help page, with requests going to the TestSupport stub server. Each step
 * works through the UI or the Activity's callbacks, then reads the outcome from the stored
 * preferences (PrefSystemUtil, PrefSettingUtil, PrefUserUtil) or from the started activities and
 * shown dialogs. Replies arrive off the main thread, so the tests poll with TestSupport.waitUntil,
 * and they idle the main looper for posted UI work. Two tests point the app at a ServerSocket that
 * never answers, then close the screen before the request fails.
 */
package jp.ad.radix.ac.login

import android.app.NotificationManager
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import java.net.HttpURLConnection
import java.net.ServerSocket
import java.net.URL
import jp.ad.radix.ac.R
import jp.ad.radix.ac.TestSupport
import jp.ad.radix.ac.TestSupport.currentScreen
import jp.ad.radix.ac.model.activity.LoginActivity
import jp.ad.radix.ac.model.activity.MainActivity
import jp.ad.radix.ac.model.constant.Const
import jp.ad.radix.ac.model.serverinterface.xml.LoginXml
import jp.ad.radix.ac.model.utility.Utility
import jp.ad.radix.ac.model.utility.preferences.PrefSettingUtil
import jp.ad.radix.ac.model.utility.preferences.PrefSettingUtil.SetConst
import jp.ad.radix.ac.model.utility.preferences.PrefSystemUtil
import jp.ad.radix.ac.model.utility.preferences.PrefSystemUtil.SysConst
import jp.ad.radix.ac.model.utility.preferences.PrefUserUtil
import jp.ad.radix.ac.view.fragment.LoginHelpVC
import jp.ad.radix.ac.view.fragment.LoginVC
import jp.ad.radix.ac.view.fragment.ServerChangeVC
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** J1-J5: the start and login screens, run from LoginActivity as the manifest starts it, against the stub server. */
@RunWith(RobolectricTestRunner::class)
class LoginJobsTest {
    /**
     * The Robolectric application, used for strings, system services and permission shadows.
     */
    private val app = RuntimeEnvironment.getApplication()

    /** Starts the manifest's launcher activity as the home screen does. */
    private fun start(): ActivityController<LoginActivity> {
        // Resolves the launcher intent from the manifest and checks that it names LoginActivity,
        // so the test starts the same screen a user would.
        val launch = TestSupport.launcherIntent()
        assertEquals(LoginActivity::class.java.name, launch.component!!.className)
        // setup() carries the activity through create, start, resume and visible before anything
        // is checked.
        val controller = Robolectric.buildActivity(LoginActivity::class.java, launch).setup()
        // Idling runs the work posted during startup, such as fragment transactions.
        TestSupport.idleMainLooper()
        return controller
    }

    /**
     * Pops started intents off the shadow's queue until one targets MainActivity, and returns
     * false once the queue is empty. Intents it reads are consumed, so a later call sees only
     * newer starts.
     */
    private fun mainStarted(c: ActivityController<LoginActivity>): Boolean {
        while (true) {
            val next = shadowOf(c.get()).nextStartedActivity ?: return false
            if (next.component?.className == MainActivity::class.java.name) return true
        }
    }

    @Test
    fun firstStartStoresSettingsAndASecondStartKeepsThem() {
        // The first start runs with nothing stored, so the defaults below come from first-start
        // setup.
        val first = start()
        assertTrue(currentScreen(first.get()) is LoginVC)
        // Setup stores the app version, the product and develop servers as current and custom, and
        // "1" under FCM.
        assertEquals(Utility.getAppVersion(), PrefSystemUtil.load(SysConst.VERSION))
        assertEquals(Const.PRODUCT_SERVER.get(), PrefSystemUtil.load(SysConst.CURRENT_SERVER))
        assertEquals(Const.DEVELOP_SERVER.get(), PrefSystemUtil.load(SysConst.CUSTOM_SERVER))
        assertEquals("1", PrefSystemUtil.load(SysConst.FCM))
        val uuid = PrefSystemUtil.load(SysConst.UUID)
        assertTrue(uuid.isNotEmpty())
        val manager = app.getSystemService(NotificationManager::class.java)
        // First start also creates the default notification channel.
        assertTrue(manager.getNotificationChannel(app.getString(R.string.default_notification_channel_id)) != null)
        // Without the permissions granted, the activity asks for all of them at once with request
        // code 0.
        val asked = shadowOf(first.get()).lastRequestedPermission
        assertEquals(0, asked.requestCode)
        assertEquals(TestSupport.loginPermissions.toList(), asked.requestedPermissions.toList())
        // The first activity is destroyed so the second start builds a fresh one against the same
        // stored state.
        first.pause().stop().destroy()

        // The user grants the six and points the app at another server; the second start keeps all of it.
        TestSupport.grantPermissions()
        TestSupport.useStubServer()
        val second = start()
        // With every permission granted, no request is made.
        assertNull(shadowOf(second.get()).lastRequestedPermission)
        // The UUID survives the second start unchanged, and so does the stub server URL stored in
        // place of the default.
        assertEquals(uuid, PrefSystemUtil.load(SysConst.UUID))
        assertEquals(TestSupport.serverUrl, PrefSystemUtil.load(SysConst.CURRENT_SERVER))
        // On a start after the first, with the app version unchanged, VERSION_DEFF reads "0".
        assertEquals("0", PrefSystemUtil.load(SysConst.VERSION_DEFF))
        assertTrue(currentScreen(second.get()) is LoginVC)
    }

    @Test
    fun manualLoginChecksEachFieldAndStoresTheLogin() {
        TestSupport.grantPermissions()
        // The stub server is chosen after the screen opens; the login uses whatever server is
        // current when the button is tapped.
        val c = start()
        TestSupport.useStubServer()
        val activity = c.get()
        // Each case leaves one field blank, or only spaces for the company and the password, so
        // the field values are trimmed before the required check.
        for ((fields, name) in listOf(listOf("  ", "hanako", "x") to R.string.login_company,
                listOf("demo", "", "x") to R.string.login_user_id, listOf("demo", "hanako", " ") to R.string.login_password)) {
            TestSupport.typeLogin(activity, fields[0], fields[1], fields[2])
            TestSupport.idleMainLooper()
            // The message fills the field's own label into the shared "required" text.
            assertEquals(app.getString(R.string.error_message_required, app.getString(name)), TestSupport.dialogMessage())
            // Dismissing each dialog lets the next read of dialogMessage see only the new one.
            ShadowDialog.getLatestDialog().dismiss()
        }

        // No push token is stored before the first login attempt.
        assertEquals("", PrefSystemUtil.load(SysConst.TOKEN))
        // A wrong password reaches the stub, which refuses it; the reply comes back off the main
        // thread, hence the wait.
        TestSupport.typeLogin(activity, "demo", "hanako", "wrong")
        TestSupport.waitUntil { TestSupport.dialogMessage().isNotEmpty() }
        assertEquals(app.getString(R.string.error_message_login_input), TestSupport.dialogMessage())
        // A refused login leaves LOGIN_AUTH at "0".
        assertEquals("0", PrefSettingUtil.load(SetConst.LOGIN_AUTH))
        ShadowDialog.getLatestDialog().dismiss()

        // The company is typed with spaces around it, and "demo" is what gets stored below.
        TestSupport.typeLogin(activity, " demo ", "hanako", "hanako-pass")
        TestSupport.waitUntil { mainStarted(c) }
        assertEquals("1", PrefSettingUtil.load(SetConst.LOGIN_AUTH))
        assertEquals("demo", PrefSettingUtil.load(SetConst.LOGIN_COMPANY))
        // The password is stored in encrypted form, and loadDecrypt returns the typed text.
        assertNotEquals("hanako-pass", PrefSettingUtil.load(SetConst.LOGIN_PASSWORD))
        assertEquals("hanako-pass", PrefSettingUtil.loadDecrypt(SetConst.LOGIN_PASSWORD))
        // The login id, company id, DDNS name and port are all taken from the stub's reply; the
        // port equals the stub's HTTPS port.
        assertEquals("1002", PrefSettingUtil.load(SetConst.LOGIN_ID))
        assertEquals("501", PrefSettingUtil.load(SetConst.LOGIN_COMPANY_ID))
        assertEquals("box501.service.example", PrefSettingUtil.load(SetConst.ALRIT_DDNS))
        assertEquals(TestSupport.server.httpsPort().toString(), PrefSettingUtil.load(SetConst.ALRIT_PORT))
        // The push token, fetched before the first attempt, reached the server.
        val token = PrefSystemUtil.load(SysConst.TOKEN)
        // The stub keeps its state per user under the key "companyId-loginId", here "501-1002".
        val state = TestSupport.stubUserState("501-1002")
        assertTrue(token.isNotEmpty())
        assertEquals(token, state.getProperty("push_token"))

        // The screen closed before the server fails to answer: the failure is only recorded.
        val silent = ServerSocket(0)
        // LOGIN_AUTH is "0" while the activity is built so that it does not log in by itself. It
        // is then set to "1" so that the failure shows as a reset to "0".
        PrefSettingUtil.save(SetConst.LOGIN_AUTH, "0")
        PrefSystemUtil.save(SysConst.CURRENT_SERVER, "http://127.0.0.1:${silent.localPort}")
        val closed = Robolectric.buildActivity(LoginActivity::class.java).setup()
        PrefSettingUtil.save(SetConst.LOGIN_AUTH, "1")
        TestSupport.typeLogin(closed.get(), "demo", "hanako", "hanako-pass")
        TestSupport.idleMainLooperFor(500) // sent half a second after the tap
        // The activity is destroyed while the request is still pending. Closing the socket next
        // makes the request fail after the screen is gone.
        closed.pause().stop().destroy()
        silent.close()
        TestSupport.waitUntil { PrefSettingUtil.load(SetConst.LOGIN_AUTH) == "0" }
    }

    @Test
    fun autoLoginWithAStoredLoginAndThePermissionFlow() {
        // TestSupport.login stores a complete login, so the next start can log in without typing.
        TestSupport.login()
        // Stored login, no passcode, permissions granted: LoginVC logs in with no typing.
        val auto = start()
        TestSupport.waitUntil { mainStarted(auto) }

        // A passcode set: the login screen stays.
        PrefUserUtil.save(PrefUserUtil.UserConst.SETTING_PASS_CODE, "1234")
        val locked = start()
        // Fifteen rounds of 100 ms of looper time plus 100 ms of real time, about three seconds in
        // all, with no start of MainActivity in any round.
        repeat(15) {
            TestSupport.idleMainLooperFor(100)
            Thread.sleep(100)
            assertTrue(!mainStarted(locked))
        }
        // The passcode is cleared so it does not block the permission case below.
        PrefUserUtil.save(PrefUserUtil.UserConst.SETTING_PASS_CODE, "")

        // Permissions missing: the flag moves aside until the answer; a denial puts it back and logs in.
        shadowOf(app).denyPermissions(*TestSupport.loginPermissions)
        val c = start()
        // While the permission answer is pending, LOGIN_AUTH reads "0" and LOGIN_AUTO_PERMISSION
        // holds "1".
        assertEquals("0", PrefSettingUtil.load(SetConst.LOGIN_AUTH))
        assertEquals("1", PrefSettingUtil.load(SetConst.LOGIN_AUTO_PERMISSION))
        assertTrue(!mainStarted(c))
        // The answer uses request code 0 as in the request, with every permission set to -1, which
        // is PackageManager.PERMISSION_DENIED.
        c.get().onRequestPermissionsResult(0, TestSupport.loginPermissions, IntArray(TestSupport.loginPermissions.size) { -1 })
        TestSupport.waitUntil { mainStarted(c) }
        // After a denial the flag is restored to "1" and the login still goes ahead.
        assertEquals("1", PrefSettingUtil.load(SetConst.LOGIN_AUTH))
    }

    @Test
    fun serverChangeSavesTheChoiceAndProbesTheChosenServer() {
        TestSupport.grantPermissions()
        val c = start()
        val activity = c.get()
        // save() runs the first item of the toolbar menu, the action that saves the server choice.
        fun save() {
            val bar = activity.findViewById<Toolbar>(R.id.navibar)
            bar.menu.performIdentifierAction(bar.menu.getItem(0).itemId, 0)
        }
        activity.findViewById<View>(R.id.serverButton).performClick()
        TestSupport.idleMainLooper()
        assertTrue(currentScreen(c.get()) is ServerChangeVC)
        // On the first open, the default field shows the product server and the first radio button
        // is checked.
        assertEquals(Const.PRODUCT_SERVER.get(), activity.findViewById<TextView>(R.id.defaultTextView).text.toString())
        assertTrue(activity.findViewById<RadioButton>(R.id.radioButton1).isChecked)
        // The second radio button selects a custom server, whose address is typed into the edit
        // text.
        activity.findViewById<RadioButton>(R.id.radioButton2).performClick()
        activity.findViewById<EditText>(R.id.customEditText).setText(TestSupport.serverUrl)
        save()
        // Only an answer with no message from the chosen server leads back.
        TestSupport.waitUntil { currentScreen(c.get()) is LoginVC }
        // The stub address is saved as both the current and the custom server, and SERVER_SELECT
        // records "1" for the custom choice.
        assertEquals(TestSupport.serverUrl, PrefSystemUtil.load(SysConst.CURRENT_SERVER))
        assertEquals(TestSupport.serverUrl, PrefSystemUtil.load(SysConst.CUSTOM_SERVER))
        assertEquals("1", PrefSystemUtil.load(SysConst.SERVER_SELECT))

        // Reopened, the screen shows the saved choice; the server's message (an app too old) is shown and the screen stays.
        activity.findViewById<View>(R.id.serverButton).performClick()
        TestSupport.idleMainLooper()
        assertTrue(activity.findViewById<RadioButton>(R.id.radioButton2).isChecked)
        assertEquals(TestSupport.serverUrl, activity.findViewById<EditText>(R.id.customEditText).text.toString())
        // A stored version of "1.0.0" makes the stub answer with a message, which keeps the screen
        // open.
        PrefSystemUtil.save(SysConst.VERSION, "1.0.0")
        save()
        TestSupport.waitUntil { TestSupport.dialogMessage().isNotEmpty() }
        // The dialog text is passed as the assertion message so that a failure shows what
        // appeared.
        assertTrue(TestSupport.dialogMessage(), TestSupport.dialogMessage().startsWith("このバージョン(1.0.0)はご利用いただけません。"))
        assertTrue(currentScreen(c.get()) is ServerChangeVC)

        // A malformed address: the indicator goes and an error shows. The screen left before the server fails to answer: no more.
        activity.findViewById<EditText>(R.id.customEditText).setText("bad address")
        save()
        TestSupport.idleMainLooper()
        // The last dialog still showing is the error; md_text_message is the message view of a
        // material-dialogs dialog.
        val shown = ShadowDialog.getShownDialogs().last { it.isShowing }.findViewById<TextView>(R.id.md_text_message)
        assertEquals(app.getString(R.string.error_message_network_alrit), shown.text.toString())
        assertNull(activity.supportFragmentManager.findFragmentByTag("dialog"))
        // Another silent socket: the request is sent, the screen is left with back, and the socket
        // is then closed so the request fails.
        val silent = ServerSocket(0)
        activity.findViewById<EditText>(R.id.customEditText).setText("http://127.0.0.1:${silent.localPort}")
        save()
        activity.onBackPressed()
        TestSupport.idleMainLooperFor(1000)
        silent.close()
        // Once the failure arrives, the only effect checked is that the "dialog" fragment is gone.
        TestSupport.waitUntil { activity.supportFragmentManager.findFragmentByTag("dialog") == null }
    }

    @Test
    fun loginHelpLoadsTheChosenServersHelpPage() {
        TestSupport.grantPermissions()
        TestSupport.useStubServer()
        val c = start()
        c.get().findViewById<View>(R.id.helpButton).performClick()
        TestSupport.idleMainLooper()
        assertTrue(currentScreen(c.get()) is LoginHelpVC)
        val url = shadowOf(c.get().findViewById<WebView>(R.id.webView)).lastLoadedUrl
        // The help page is the current server's address plus a fixed path, so changing servers
        // changes the page loaded.
        assertEquals(TestSupport.serverUrl + "/mobile/help/LoginScreen/LoginScreen.html", url)
        // The stub really serves that path with HTTP 200.
        assertEquals(200, (URL(url).openConnection() as HttpURLConnection).responseCode)
    }

    @Test
    fun encryptedPasswordRoundTripAndLoginReplies() {
        PrefSettingUtil.save(SetConst.LOGIN_COMPANY, "demo")
        PrefSettingUtil.save(SetConst.LOGIN_NAME, "山田")
        // A non-ASCII password with a space survives the encrypt and decrypt round trip, and an
        // empty one comes back empty.
        PrefSettingUtil.saveEncrypt(SetConst.LOGIN_PASSWORD, "pässword 1")
        assertNotEquals("pässword 1", PrefSettingUtil.load(SetConst.LOGIN_PASSWORD))
        assertEquals("pässword 1", PrefSettingUtil.loadDecrypt(SetConst.LOGIN_PASSWORD))
        PrefSettingUtil.saveEncrypt(SetConst.LOGIN_PASSWORD, "")
        assertEquals("", PrefSettingUtil.loadDecrypt(SetConst.LOGIN_PASSWORD))

        // A full success reply. The element alritPort maps to the field port.
        val ok = LoginXml.toResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><result>0</result><message></message>" +
            "<id>1001</id><userCd>taro</userCd><ddns>box501</ddns><customerNo>C0501</customerNo><alritPort>8443</alritPort>" +
            "<alritVersion>3.2.10</alritVersion><companyId>501</companyId></response>")
        // The expected values follow the element order of the reply above.
        assertEquals(listOf("0", "", "1001", "taro", "box501", "C0501", "8443", "3.2.10", "501"),
            listOf(ok.result, ok.message, ok.id, ok.userCd, ok.ddns, ok.customerNo, ok.port, ok.alritVersion, ok.companyId))
        val refused = LoginXml.toResponse("<response><result>-1</result><message>違います</message></response>")
        // A refusal with no other elements reads them as empty strings.
        assertEquals(listOf("-1", "違います", ""), listOf(refused.result, refused.message, refused.id))
        // A mismatched closing tag cannot be parsed, and the result comes back as "-1" instead of
        // an exception.
        assertEquals("-1", LoginXml.toResponse("<response><result>0</res></response>").result)
    }
}
