/*
 * Robolectric tests that drive the settings screen opened from the portal's web page, the passcode
 * screen, the Firebase messaging service and shake detection. Most tests start from
 * TestSupport.openPortal(), open SystemSettingVC by handing "systemSetting" to the main web view's
 * alert handler, and click its views by id. They then check what the app stored in preferences or
 * what the stub server saved for demo/taro. The private helpers wrap the repeated steps: typing on
 * the pin pad, building passcode screens from the intents the app starts, delivering Firebase
 * intents and sending the app to the background. Results that appear only later are awaited with
 * TestSupport.waitUntil instead of being asserted at once.
 */
package jp.ad.radix.ac.settings

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.google.firebase.messaging.FirebaseMessagingService
import jp.ad.radix.ac.R
import jp.ad.radix.ac.TestSupport
import jp.ad.radix.ac.model.activity.LoginActivity
import jp.ad.radix.ac.model.activity.MainActivity
import jp.ad.radix.ac.model.api.ShakeEventService
import jp.ad.radix.ac.model.api.fcm.FCMMessagingService
import jp.ad.radix.ac.model.serverinterface.PushValid
import jp.ad.radix.ac.model.serverinterface.xml.ResultXml
import jp.ad.radix.ac.model.utility.DirPathUtil
import jp.ad.radix.ac.model.utility.preferences.PrefSettingUtil
import jp.ad.radix.ac.model.utility.preferences.PrefSystemUtil
import jp.ad.radix.ac.model.utility.preferences.PrefSystemUtil.SysConst
import jp.ad.radix.ac.model.utility.preferences.PrefUserUtil
import jp.ad.radix.ac.model.utility.preferences.PrefUserUtil.UserConst
import jp.ad.radix.ac.view.activity.PasscodeActivity
import jp.ad.radix.ac.view.fragment.LicenseVC
import jp.ad.radix.ac.view.fragment.SystemSettingVC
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
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.ServerSocket

/** J27-J32: the settings screens (from the page command "systemSetting"), the passcode lock, push and shake. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /** The stub's saved push and sort settings of demo/taro. */
    private fun taroState() = TestSupport.stubUserState("501-1001")

    /**
     * The fragment is added by the main screen's alert handler, and idling the looper lets that
     * transaction run. single() fails the test if the settings screen is missing or shown twice.
     */
    private fun openSettings(c: ActivityController<MainActivity>): View {
        TestSupport.webMain(c).onJsAlert("systemSetting")
        TestSupport.idleMainLooper()
        return c.get().supportFragmentManager.fragments.filterIsInstance<SystemSettingVC>().single().view!!
    }

    private fun click(root: View, id: Int) = root.findViewById<View>(id).performClick()

    /** Taps the logout data-deletion choice that shows [label]. */
    private fun chooseLogoutDeletion(root: View, label: String) = root.findViewById<ViewGroup>(R.id.logoutRadio).let { group ->
        (0 until group.childCount).map { group.getChildAt(it) as RadioButton }.single { it.text == label }.performClick()
    }

    /** Logs out from the portal, opens the login screen it starts, then starts the app again: the form's three fields. */
    private fun logoutAndStartAgain(c: ActivityController<MainActivity>): List<String> {
        TestSupport.webMain(c).onJsAlert("common|logout")
        // The login screen that logout started is set up and closed again, so whatever it does on
        // creation happens before the fresh start from the launcher intent.
        Robolectric.buildActivity(LoginActivity::class.java, shadowOf(c.get()).nextStartedActivity).setup().close()
        Robolectric.buildActivity(LoginActivity::class.java, TestSupport.launcherIntent()).setup().use { start ->
            TestSupport.idleMainLooper()
            // The fields read back are what the login form shows at start. They are empty after a
            // logout with 削除する, and the saved company, user and password after 削除しない.
            return listOf(R.id.loginCompanyEditText, R.id.loginUserEditText, R.id.loginPasswordEditText)
                .map { start.get().findViewById<EditText>(it).text.toString() }
        }
    }

    /** Types a pin on the pad as the user does; the screen handles it after its 500 ms pause. */
    private fun type(a: Activity, pin: String) {
        val pad = a.findViewById<ViewGroup>(R.id.pinLockView)
        // The pad is a column of rows of Buttons, so the rows are flattened to find each digit's
        // key by its label.
        val keys = (0 until pad.childCount).flatMap { r -> (pad.getChildAt(r) as ViewGroup).let { row -> (0 until row.childCount).map { row.getChildAt(it) as Button } } }
        // first() picks the key labelled with the digit; a character with no key makes it throw
        // NoSuchElementException.
        pin.forEach { d -> keys.first { it.text == d.toString() }.performClick() }
        TestSupport.idleMainLooperFor(500)
    }

    /**
     * setup() takes the screen through create, start and resume, so it is ready for typing.
     */
    private fun passcode(intent: Intent) = Robolectric.buildActivity(PasscodeActivity::class.java, intent).setup()

    /**
     * The mode goes in under the "ModeType" extra, the same key the app's lock intent is checked
     * for below. Only the activity is returned, for tests that never take the screen down.
     */
    private fun passcode(mode: PasscodeActivity.ModeType) = passcode(Intent().putExtra("ModeType", mode)).get()

    /** A passcode screen that finished goes away as the system takes it down. */
    private fun closed(screen: ActivityController<PasscodeActivity>) {
        // isFinishing only shows that finish() was called; the controller must still run the rest
        // of the lifecycle.
        assertTrue(screen.get().isFinishing)
        screen.pause().stop().destroy()
    }

    /**
     * The prompt is read from profileName, for example 設定します before the first entry and 設定確認
     * before the confirmation.
     */
    private fun prompt(a: Activity) = a.findViewById<TextView>(R.id.profileName).text.toString()

    /** What Firebase hands the service: a message's data or a new token. */
    private fun firebase(intent: Intent) = Robolectric.buildService(FCMMessagingService::class.java, intent).create().startCommand(0, 1)

    /**
     * The leave-hint callback is called directly before pause and stop. The wait lasts until the
     * app stores APP_STATUS "0"; after a reopen the push test reads "1".
     */
    private fun background(c: ActivityController<MainActivity>) {
        c.get().onUserLeaveHint()
        c.pause().stop()
        TestSupport.waitUntil { PrefSystemUtil.load(SysConst.APP_STATUS) == "0" }
    }

    /**
     * The sort choice is sent as soon as it is clicked, but the push flags reach the server only
     * when the settings screen is left.
     */
    @Test
    fun settingsAreSavedAndSent() {
        val c = TestSupport.openPortal()
        // the portal sends the stored flags once; the server then holds 1,1,1,1
        TestSupport.waitUntil { PrefUserUtil.load(UserConst.SETTING_REMOTE_PUSH_PARAM_SUB) == "1,1,1,1" }
        // A 3000-byte thumbnail gives the folder a known size. The size text is filled in later,
        // hence the wait before comparing it.
        val thumb = File(DirPathUtil.getThumbnailDirectory(), "t.jpg").apply { writeBytes(ByteArray(3000)) }
        val root = openSettings(c)
        val size = root.findViewById<TextView>(R.id.dirSizeText)
        TestSupport.waitUntil { size.text.isNotEmpty() }
        assertEquals("約 2KB", size.text.toString())
        assertEquals("1.5.21(1)", root.findViewById<TextView>(R.id.versionText).text.toString())

        // These two buttons turn off the first and third push types, so the flags sent on leaving
        // are 0,1,0,1.
        click(root, R.id.pushRadioButton11)
        click(root, R.id.pushRadioButton31)
        click(root, R.id.sortTypeRadioButton3)
        // The third sort button gives sort_type "2" with order "0", and the server has it before
        // the screen is left.
        TestSupport.waitUntil { taroState().let { it["sort_type"] == "2" && it["sort_order"] == "0" } }
        click(root, R.id.sortOrderRadioButton2)
        TestSupport.waitUntil { taroState()["sort_order"] == "1" }
        chooseLogoutDeletion(root, "削除する")
        // Choosing 削除する stores LOGOUT_DATA_DELETE as "0".
        assertEquals("0", PrefUserUtil.load(UserConst.LOGOUT_DATA_DELETE))
        click(root, R.id.thumbnailButton)
        assertFalse(thumb.exists())
        // Clearing removes the file and sets the size text to 0B at once, with no wait.
        assertEquals("0B", size.text.toString())
        assertEquals("サムネイルとキャッシュを削除しました。", ShadowToast.getTextOfLatestToast())
        // Push changes are still held, so the server keeps the old flags.
        assertEquals("1,1,1,1", taroState()["push_flg"])
        click(root, R.id.copyrightLayout) // the licence and back: the changes are still sent on leaving
        TestSupport.idleMainLooper()
        // Back from the licence pops it and leaves the settings screen showing, so the back arrow
        // below is the settings screen's own.
        c.get().onBackPressed()
        TestSupport.idleMainLooper()

        TestSupport.tapBackArrow(root, R.id.navibar)
        assertTrue(c.get().supportFragmentManager.fragments.none { it is SystemSettingVC })
        TestSupport.waitUntil { taroState()["push_flg"] == "0,1,0,1" }
        // After the send, the app also stores the value the server accepted as
        // SETTING_REMOTE_PUSH_PARAM_SUB.
        TestSupport.waitUntil { PrefUserUtil.load(UserConst.SETTING_REMOTE_PUSH_PARAM_SUB) == "0,1,0,1" }

        // 削除する: logout and the next start leave the login form empty; 削除しない keeps it filled
        assertEquals(listOf("", "", ""), logoutAndStartAgain(c))
        val again = TestSupport.openPortal()
        val settings = openSettings(again)
        // 削除しない keeps the login saved through logout, so the next start fills the form with demo,
        // taro and taro-pass.
        chooseLogoutDeletion(settings, "削除しない")
        TestSupport.tapBackArrow(settings, R.id.navibar)
        assertEquals(listOf("demo", "taro", "taro-pass"), logoutAndStartAgain(again))
    }

    @Test
    fun pushFlagRulesAndARefusedSendRestoresTheFlags() {
        val p = PushValid()
        assertEquals("1", p.getPushTypeStatus(3))
        // Indexes count from 0 over the four comma-separated flags: index 2 is the third flag, so
        // 1,1,1,1 becomes 1,1,0,1.
        p.setPushTypeStatus(2, "0")
        assertEquals("1,1,0,1", PrefUserUtil.load(UserConst.SETTING_REMOTE_PUSH_PARAM))
        // Index 4 is past the end. Setting it changes nothing, and reading it gives "".
        p.setPushTypeStatus(4, "0")
        assertEquals("1,1,0,1", PrefUserUtil.load(UserConst.SETTING_REMOTE_PUSH_PARAM))
        assertEquals("0", p.getPushTypeStatus(2))
        assertEquals("", p.getPushTypeStatus(4))

        val c = TestSupport.openPortal()
        TestSupport.waitUntil { PrefUserUtil.load(UserConst.SETTING_REMOTE_PUSH_PARAM_SUB) == "1,1,1,1" }
        val root = openSettings(c)
        click(root, R.id.pushRadioButton21)
        // the password was changed elsewhere: the server refuses the request
        PrefSettingUtil.saveEncrypt(PrefSettingUtil.SetConst.LOGIN_PASSWORD, "changed-pass")
        TestSupport.tapBackArrow(root, R.id.navibar)
        // The refused send puts the flags back to the last accepted value 1,1,1,1, undoing the
        // click, and the server error dialog is shown.
        TestSupport.waitUntil { PrefUserUtil.load(UserConst.SETTING_REMOTE_PUSH_PARAM) == "1,1,1,1" }
        TestSupport.waitUntil { ShadowDialog.getLatestDialog() is MaterialDialog && TestSupport.dialogMessage() == "サーバーでエラーが発生しました。" }
    }

    @Test
    fun resultXmlAnswersMinusOneOnBadXml() {
        val refused = ResultXml.toResponse("<?xml version=\"1.0\"?><response><result>-1</result><message>ログインしていません。</message></response>")
        assertEquals("-1", refused.result)
        assertEquals("ログインしていません。", refused.message)
        assertEquals("0", ResultXml.toResponse("<response><result>0</result><message></message></response>").result)
        // Truncated XML gives result "-1", the same code as a refusal, with a parse-error message.
        val broken = ResultXml.toResponse("<response><result>0</result")
        assertEquals("-1", broken.result)
        assertEquals("XMLパースエラー!!", broken.message)
    }

    @Test
    fun licenceFromTheCopyrightRow() {
        val c = TestSupport.openPortal()
        click(openSettings(c), R.id.copyrightLayout)
        TestSupport.idleMainLooper()
        val licence = c.get().supportFragmentManager.fragments.filterIsInstance<LicenseVC>().single()
        val web = licence.view!!.findViewById<WebView>(R.id.webView)
        // A shadowed WebView only records the URL, so the next line checks that the asset exists
        // and is not blank.
        assertEquals("file:///android_asset/license.html", shadowOf(web).lastLoadedUrl)
        assertTrue(RuntimeEnvironment.getApplication().assets.open("license.html").reader().readText().isNotBlank())
    }

    @Test
    fun opinionIsSentWithTheDeviceDetails() {
        val c = TestSupport.openPortal()
        click(openSettings(c), R.id.opinionLayout)
        TestSupport.idleMainLooper()
        val root = c.get().findViewById<View>(R.id.opinionText).rootView
        click(root, R.id.sendBtn)
        // Sending with the field empty gives this toast.
        assertEquals("入力されていません。", ShadowToast.getTextOfLatestToast())

        // nanoTime makes the text unique, so it can be found in the stub's opinions file even
        // after earlier sends.
        val text = "意見 " + System.nanoTime()
        root.findViewById<EditText>(R.id.opinionText).setText(text)
        click(root, R.id.sendBtn)
        assertEquals("ご意見を送信しますか？", TestSupport.dialogMessage())
        TestSupport.pressDialogYes()
        TestSupport.waitUntil { TestSupport.dialogMessage() == "送信しました。" }
        // The stub writes the login and the text; the device details the app appends follow them
        // and are kept by substringAfter.
        val sent = File(TestSupport.stubDir, "opinions.txt").readText().substringAfter("demo/taro\n$text\n")
        // The sent text is the assertion message, so a failure shows what arrived.
        assertTrue(sent, sent.startsWith("########################\nLOGIN_COMPANY  ：demo\nLOGIN_ID       ："))
        assertTrue(sent, sent.contains("APP_VERSION    ：1.5.21\nAndroid OS     ：35\n"))

        // the screen left before the server fails to answer: the indicator just goes
        val silent = ServerSocket(0)
        // The socket is bound but never answers, so the send keeps waiting and the screen is left
        // before any reply or error.
        PrefSystemUtil.save(SysConst.CURRENT_SERVER, "http://127.0.0.1:${silent.localPort}")
        // The portal's own indicator under the tag "dialog" is kept so the last check can tell it
        // from the one the send shows.
        val portalIndicator = c.get().supportFragmentManager.findFragmentByTag("dialog")
        click(root, R.id.sendBtn)
        TestSupport.pressDialogYes()
        c.get().onBackPressed()
        TestSupport.idleMainLooperFor(1000)
        silent.close()
        // After the socket closes and the send fails, the tag must be held by the portal's
        // indicator again.
        TestSupport.waitUntil { c.get().supportFragmentManager.findFragmentByTag("dialog") === portalIndicator }
    }

    @Test
    fun passcodeCreatedFromTheSettingsLocksTheReturnAndIsDeleted() {
        val c = TestSupport.openPortal()
        val root = openSettings(c)
        click(root, R.id.passcodeRadioButton2)
        // Robolectric does not launch started activities, so the intent that the second option
        // started is replayed in a controller.
        val create = shadowOf(c.get()).nextStartedActivityForResult
        val creating = passcode(create.intent)
        assertEquals("設定します", prompt(creating.get()))
        // The first entry sets the pin and the second confirms it. After a match the screen
        // finishes and stores 1234.
        type(creating.get(), "1234")
        assertEquals("設定確認", prompt(creating.get()))
        type(creating.get(), "1234")
        closed(creating)
        assertEquals("1234", PrefUserUtil.load(UserConst.SETTING_PASS_CODE))
        // Even with RESULT_CANCELED delivered back, the second option stays checked.
        shadowOf(c.get()).receiveResult(create.intent, Activity.RESULT_CANCELED, null)
        assertTrue(root.findViewById<RadioButton>(R.id.passcodeRadioButton2).isChecked)

        background(c)
        // Coming back from the background starts the passcode screen in verify mode, so the stored
        // passcode now locks the return.
        c.restart().resume()
        val lock = shadowOf(c.get()).nextStartedActivity
        assertEquals(PasscodeActivity.ModeType.verify, lock.getSerializableExtra("ModeType"))
        val locked = passcode(lock)
        // Back does not close the lock screen. A wrong pin after it leaves the screen open, and
        // only 1234 closes it.
        locked.get().onBackPressed()
        type(locked.get(), "4321")
        assertFalse(locked.get().isFinishing)
        type(locked.get(), "1234")
        closed(locked)

        click(root, R.id.passcodeRadioButton1)
        // The first option opens the screen in delete mode, and the right pin clears the stored
        // passcode to "".
        val deleting = passcode(shadowOf(c.get()).nextStartedActivityForResult.intent)
        assertEquals("解除します", prompt(deleting.get()))
        type(deleting.get(), "1234")
        closed(deleting)
        assertEquals("", PrefUserUtil.load(UserConst.SETTING_PASS_CODE))
    }

    @Test
    fun passcodeMismatchCounts() {
        val creating = passcode(PasscodeActivity.ModeType.create)
        // 1111 becomes the pin, and later entries are confirmations of it. Two mismatches show
        // 違います, and the third brings the failure dialog.
        type(creating, "1111")
        for (i in 1..2) {
            type(creating, "2222")
            assertEquals("違います", prompt(creating))
        }
        type(creating, "3333")
        // The screen stays open until the dialog is dismissed, and nothing is stored.
        assertFalse(creating.isFinishing)
        assertEquals("失敗しました。設定せずに画面を閉じます。", TestSupport.dialogMessage())
        TestSupport.pressDialogYes()
        assertTrue(creating.isFinishing)
        assertEquals("", PrefUserUtil.load(UserConst.SETTING_PASS_CODE))

        PrefUserUtil.save(UserConst.SETTING_PASS_CODE, "1234")
        val failing = passcode(PasscodeActivity.ModeType.delete)
        for (i in 1..2) type(failing, "9999")
        assertEquals("違います", prompt(failing))
        // In delete mode the third wrong pin brings the same dialog, and the stored passcode
        // stays.
        type(failing, "9999")
        assertEquals("失敗しました。設定せずに画面を閉じます。", TestSupport.dialogMessage())
        assertEquals("1234", PrefUserUtil.load(UserConst.SETTING_PASS_CODE))
        val deleting = passcode(PasscodeActivity.ModeType.delete)
        for (i in 1..2) type(deleting, "9999")
        // After two misses the right pin on the third try still deletes.
        type(deleting, "1234")
        assertTrue(deleting.isFinishing)
        assertEquals("", PrefUserUtil.load(UserConst.SETTING_PASS_CODE))
    }

    @Test
    fun pushTokenNotificationTapAndForegroundToast() {
        val c = TestSupport.openPortal()
        val token = "token-" + System.nanoTime()
        // This action and extra hand the service a new token. The app stores it and the stub
        // server receives it.
        firebase(Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra(FirebaseMessagingService.EXTRA_TOKEN, token))
        assertEquals(token, PrefSystemUtil.load(SysConst.TOKEN))
        TestSupport.waitUntil { taroState()["push_token"] == token }

        background(c)
        val page = "/gwneo/webmobile/messenger/MessengerList.page?dispId=7"
        // In the background the message becomes one notification. pushtype, url and badgecount
        // arrive as data extras.
        firebase(Intent(FirebaseMessagingService.ACTION_RECEIVE).putExtra("title", "メッセンジャー").putExtra("body", "こんにちは")
            .putExtra("pushtype", "2").putExtra("url", page).putExtra("badgecount", "3"))
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notification = shadowOf(manager).allNotifications.single()
        assertEquals("メッセンジャー", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("こんにちは", notification.extras.getString(Notification.EXTRA_TEXT))
        // savedIntent is the intent inside the PendingIntent that a tap on the notification sends.
        val tap = shadowOf(notification.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, tap.component!!.className)

        val opened = Robolectric.buildActivity(MainActivity::class.java, tap).setup()
        val web = shadowOf(opened.get().findViewById<WebView>(R.id.webView))
        TestSupport.waitUntil { web.lastLoadedUrl != null }
        // The tap opens the message's page on the configured server with &pushNotification
        // appended, and APP_STATUS is "1" in the foreground.
        assertEquals(TestSupport.serverUrl + page + "&pushNotification", web.lastLoadedUrl)
        assertEquals("1", PrefSystemUtil.load(SysConst.APP_STATUS))

        firebase(Intent(FirebaseMessagingService.ACTION_RECEIVE).putExtra("title", "メッセンジャー").putExtra("body", "また").putExtra("url", page))
        // In the foreground the message gives a toast of the title in brackets and the body
        // instead of a notification.
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == "[ メッセンジャー ]\nまた" }
        // The dispId 7 from the url becomes the argument of messenger_refresh.
        assertEquals("messenger_refresh('7')", web.lastEvaluatedJavascript)
        assertEquals(1, shadowOf(manager).allNotifications.size)
    }

    @Test
    fun shakeIsReportedToTheListener() {
        val sensors = RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // The shadow SensorManager starts with no sensors, so an accelerometer is added for
        // getDefaultSensor to find.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
        // a caller as a screen would use it: made with its context, resumed, told what to do on a shake
        var shakes = 0
        val service = ShakeEventService(RuntimeEnvironment.getApplication())
        service.setOnShakeEventListener(object : ShakeEventService.OnShakeEventListener {
            override fun onShake() { shakes++ }
        })
        service.resume()
        // the hand moving to and fro: 51 readings 130 ms apart, the first only a start
        for (i in 0..50) {
            // The check runs before each reading, so no reading before the last may report a
            // shake.
            assertEquals(0, shakes)
            Thread.sleep(130)
            // Alternating +15 and -15 on all three axes reverses the direction at every reading.
            val g = if (i % 2 == 0) 15f else -15f
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(floatArrayOf(g, g, g)).build())
        }
        // Only the 51st reading reports the shake, and only once.
        assertEquals(1, shakes)
        service.pause()
    }
}
