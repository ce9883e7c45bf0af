/*
 * Stores app-wide string values in the private "app_system" preferences file, keyed by SysConst
 * labels, and tracks whether the token needs refreshing after an install or version change.
 */
package jp.ad.radix.ac.model.utility.preferences

import android.app.Activity
import android.content.SharedPreferences
import jp.ad.radix.ac.model.api.App
import jp.ad.radix.ac.model.utility.Utility

object PrefSystemUtil {

    private var PREF_NAME = "app_system"

    private val sharedPreferences: SharedPreferences
        get() = App.context.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE)

    fun save(key: SysConst, value: String) {
        sharedPreferences.edit().apply {
            putString(key.label, value)
            apply()
        }
    }

    fun load(key: SysConst): String {
        val preferences = sharedPreferences
        return preferences.getString(key.label, "") ?: ""
    }

    fun load(key: SysConst, defVal: String): String {
        val preferences = sharedPreferences
        return preferences.getString(key.label, defVal) ?: defVal
    }

    /**
     * True when no token is stored, or when the stored version differs from getAppVersion; in that
     * case the new version is saved first, so with a token present a second call returns false.
     * E.g. stored "1.5.20" against current "1.5.21" saves "1.5.21" and returns true. An empty
     * token returns before VERSION is touched.
     */
    fun isCheckTokenUpdate(): Boolean {
        if (load(SysConst.TOKEN).isEmpty()) return true
        val version = Utility.getAppVersion()
        val old = load(SysConst.VERSION, "")
        if (old != version) {
            save(SysConst.VERSION, version)
            return true
        }
        return false
    }

    fun remove(key: SysConst) {
        sharedPreferences.edit().apply {
            remove(key.label)
            apply()
        }
    }

    fun removeAll() {
        sharedPreferences.edit().apply {
            clear()
            apply()
        }
    }

    /**
     * Labels are persisted keys; changing one loses the saved value.
     */
    enum class SysConst(val label: String) {
        CURRENT_SERVER("sys_current_server"),
        CUSTOM_SERVER("sys_custom_server"),
        SERVER_SELECT("sys_server_select"),
        UUID("sys_uuid"),
        TOKEN("sys_token"),
        VERSION("sys_version"),
        VERSION_CODE("sys_version_code"),
        VERSION_DEFF("sys_version_deff"),
        NETWORK("sys_network"),
        FCM("sys_fcm"),
        APP_STATUS("sys_status"),
        LOGIN_PASS_KEY_CHANGE_FLG("login_pass_key_change_flg"),

        WEB_VIEW_CACHE_CLEAR_FLG("sys_web_view_cache_clear_flg"),
        none("")
    }
}
