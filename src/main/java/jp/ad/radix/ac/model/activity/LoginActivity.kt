/*
 * Sets up the app's stored system settings, shows the login screen and asks for the permissions
 * the app needs. On every creation, startSetting records version changes, fills default servers
 * and a device UUID, runs a one-time password key step, creates the notification channel and, when
 * a token update is due, stores whether Play services are usable. The login fragment is added only
 * on first creation, and the permission request follows. The LOGIN_AUTH and LOGIN_AUTO_PERMISSION
 * preferences carry state between checkPermission and onRequestPermissionsResult. If the request
 * is denied after an auto run, the login fragment's autoLoginAuth is called again after a delay.
 */
package jp.ad.radix.ac.model.activity

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.WindowManager
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

import java.util.UUID

import jp.ad.radix.ac.R
import jp.ad.radix.ac.model.constant.Const
import jp.ad.radix.ac.model.utility.DLOG
import jp.ad.radix.ac.model.utility.Utility
import jp.ad.radix.ac.model.utility.preferences.PrefSettingUtil
import jp.ad.radix.ac.model.utility.preferences.PrefSystemUtil
import jp.ad.radix.ac.view.fragment.LoginVC

class LoginActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?)          {
        super.onCreate(savedInstanceState)
        this.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        setContentView(R.layout.activity_main)
        // Runs before the fragment is added, so the settings are stored before the login screen
        // reads them. checkPlayServices inside it may call finish().
        startSetting()
        if (savedInstanceState == null) {
            mFragmentIndex = 0
            this.addFragment(LoginVC.newInstance(mFragmentIndex), false)
        } else {
            mFragmentIndex = savedInstanceState.getInt(STATE_INDEX_SEED)
        }
        // Runs on every creation, including recreation, so a rotation asks again while any
        // permission is still missing.
        checkPermission()
    }

    override fun onStart() {
        super.onStart()
        checkNetStatus()
    }

    override fun onStop() {
        stopNetAlertToast()
        super.onStop()
    }


    private fun checkPermission() {
        val permission = arrayOf(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        if (!isPermissionGranted(permission)) {
            ActivityCompat.requestPermissions(this, permission, 0)
            // A pending LOGIN_AUTH "1" is moved into LOGIN_AUTO_PERMISSION "1" while the dialog is
            // up. onRequestPermissionsResult restores LOGIN_AUTH to "1" if the request is denied.
            if (PrefSettingUtil.load(PrefSettingUtil.SetConst.LOGIN_AUTH) == "1") {
                //自動パーミッション実行
                PrefSettingUtil.save(PrefSettingUtil.SetConst.LOGIN_AUTH, "0")
                //ダイアログでセット
                PrefSettingUtil.save(PrefSettingUtil.SetConst.LOGIN_AUTO_PERMISSION, "1")
            }
        } else {
            DLOG.d("%s [checkPermission] 許可済み", TAG)
        }
    }

    /**
     * Stops at the first permission not granted. An empty array returns true.
     */
    private fun isPermissionGranted(permissions: Array<String>): Boolean {
        permissions.forEach {
            if (ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED) return false
        }
        return true
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Request code 0 is the one used by checkPermission.
        if (requestCode != 0) return
        // Checks the permissions' current state rather than grantResults. If the request is
        // interrupted, the arrays are empty and the result counts as success.
        if (isPermissionGranted(permissions)) {
            DLOG.d("%s [onRequestPermissionsResult] 成功", TAG)
        } else {
            DLOG.d("%s [onRequestPermissionsResult] 失敗", TAG)
            //自動パーミッション実行
            if (PrefSettingUtil.load(PrefSettingUtil.SetConst.LOGIN_AUTO_PERMISSION) == "1") {
                //実行
                PrefSettingUtil.save(PrefSettingUtil.SetConst.LOGIN_AUTH, "1")
                // The 500 ms delay runs on the Handler's looper. The cast expects the base
                // container to hold a LoginVC when the delay ends.
                Handler().postDelayed({ ->
                    val mainFragment: LoginVC = (mManager.findFragmentById(R.id.baseContainer) as LoginVC)
                    mainFragment.autoLoginAuth()
                }, 500)


            }
        }
    }
    /**
     * VERSION_DEFF is reset to "0" on each call and becomes "1" only when a stored code exists and
     * differs from the current one. For example, stored "10" and current "11" saves 11 and sets
     * the flag to "1". On first install the stored code is empty, so the code and version are
     * saved and the flag stays "0".
     */
    fun startSetting() {
        val newVersionCode = Utility.getAppVersionCode()
        val oldVersionCode = PrefSystemUtil.load(PrefSystemUtil.SysConst.VERSION_CODE)
        PrefSystemUtil.save(PrefSystemUtil.SysConst.VERSION_DEFF, "0")
        if (!TextUtils.isEmpty(oldVersionCode)) {
            if (newVersionCode != oldVersionCode) {
                //really updated
                PrefSystemUtil.save(PrefSystemUtil.SysConst.VERSION_CODE, newVersionCode)
                PrefSystemUtil.save(PrefSystemUtil.SysConst.VERSION, Utility.getAppVersion())
                PrefSystemUtil.save(PrefSystemUtil.SysConst.VERSION_DEFF, "1")
            }
        } else {
            PrefSystemUtil.save(PrefSystemUtil.SysConst.VERSION_CODE, newVersionCode)
            PrefSystemUtil.save(PrefSystemUtil.SysConst.VERSION, Utility.getAppVersion())
        }
        // The server entries are filled only while empty, so values set earlier are kept.
        if (TextUtils.isEmpty(PrefSystemUtil.load(PrefSystemUtil.SysConst.CURRENT_SERVER))) {
            PrefSystemUtil.save(PrefSystemUtil.SysConst.CURRENT_SERVER, Const.PRODUCT_SERVER.get())
        }
        if (TextUtils.isEmpty(PrefSystemUtil.load(PrefSystemUtil.SysConst.CUSTOM_SERVER))) {
            PrefSystemUtil.save(PrefSystemUtil.SysConst.CUSTOM_SERVER, Const.DEVELOP_SERVER.get())
        }
        //uuid
        if (TextUtils.isEmpty(PrefSystemUtil.load(PrefSystemUtil.SysConst.UUID))) {
            // The UUID is generated once and reused on later starts while the entry is non-empty.
            PrefSystemUtil.save(PrefSystemUtil.SysConst.UUID, UUID.randomUUID().toString())
        }
        //暗号キー変換
        if (TextUtils.isEmpty(PrefSystemUtil.load(PrefSystemUtil.SysConst.LOGIN_PASS_KEY_CHANGE_FLG))) {
            // The flag is saved right after this call, so the step runs only while
            // LOGIN_PASS_KEY_CHANGE_FLG is empty. The returned value is not used here.
            PrefSettingUtil.loadDecryptOld(PrefSettingUtil.SetConst.LOGIN_PASSWORD)
            PrefSystemUtil.save(PrefSystemUtil.SysConst.LOGIN_PASS_KEY_CHANGE_FLG, "1")
        }
        //fcm settings

        initNotificationChannel()
        if (PrefSystemUtil.isCheckTokenUpdate()) {
            if (checkPlayServices()) {
                PrefSystemUtil.save(PrefSystemUtil.SysConst.FCM, "1")
            } else {
                PrefSystemUtil.save(PrefSystemUtil.SysConst.FCM, "0")
            }
        }


    }
    /**
     * Returns false on any non-success result. A user-resolvable error shows Google's dialog with
     * request code 9000. Any other error shows a toast, logs it and finishes the activity.
     */
    private fun checkPlayServices(): Boolean {
        val googleAPI = GoogleApiAvailability.getInstance()
        val result = googleAPI.isGooglePlayServicesAvailable(this)
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result,
                    PLAY_SERVICES_RESOLUTION_REQUEST
                )?.show()
            } else {
                val error = getString(R.string.error_message_google_service)
                Toast.makeText(this, error, Toast.LENGTH_LONG).show()
                DLOG.e("%s [checkPlayServices] %s", TAG, error)

                finish()
            }
            return false
        }
        return true
    }
    private fun initNotificationChannel() {
        // Notification channels exist only from API 26. The id lookup keeps the channel from being
        // created twice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channelを作成し、通知を管理するManagerに設置する
            val manager = getSystemService(NotificationManager::class.java)
            val channelId = getString(R.string.default_notification_channel_id)
            val channelName = getString(R.string.default_notification_channel_name)
            if (manager.getNotificationChannel(channelId) == null) {
                val channelDescription = "メール、スケジュール、メッセンジャーの通知"
                val channelImportance = NotificationManager.IMPORTANCE_HIGH
                val channel = NotificationChannel(channelId, channelName, channelImportance)
                channel.description = channelDescription
                manager.createNotificationChannel(channel)
            }
        }
    }


    companion object {
        val TAG = LoginActivity::class.java.simpleName
        //fcm
        const val PLAY_SERVICES_RESOLUTION_REQUEST = 9000
    }

}
