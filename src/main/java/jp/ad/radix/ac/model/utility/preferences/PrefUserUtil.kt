/*
 * Keeps per-user string settings in a private preferences file named "app_user_" plus
 * PrefSettingUtil.loadCompanyUserId, keyed by UserConst labels, so each company and login id pair
 * gets its own file.
 */
package jp.ad.radix.ac.model.utility.preferences

import android.app.Activity
import android.content.SharedPreferences
import jp.ad.radix.ac.model.api.App

object PrefUserUtil {

    private var PREF_NAME = "app_user_"

    /**
     * The name is rebuilt on every access, so saving a different LOGIN_COMPANY or LOGIN_ID
     * switches files immediately; with neither set the name is "app_user__".
     */
    private val sharedPreferences: SharedPreferences
        get() {
            val userPrefName = StringBuilder(PREF_NAME).append(PrefSettingUtil.loadCompanyUserId()).toString()
            return App.context.getSharedPreferences(userPrefName, Activity.MODE_PRIVATE)
        }

    fun save(key: UserConst, value: String) {
        sharedPreferences.edit().apply {
            putString(key.label, value)
            apply()
        }
    }

    fun load(key: UserConst): String {
        val preferences = sharedPreferences
        return preferences.getString(key.label, "") ?: ""
    }

    fun load(key: UserConst, defVal: String): String {
        val preferences = sharedPreferences
        return preferences.getString(key.label, defVal) ?: defVal
    }

    fun remove(key: UserConst) {
        sharedPreferences.edit().apply {
            remove(key.label)
            apply()
        }
    }

    /**
     * Clears only the current user's file; other users' files stay on disk.
     */
    fun removeAll() {
        sharedPreferences.edit().apply {
            clear()
            apply()
        }
    }

    /**
     * Labels are the stored keys and must stay spelled exactly as they are, or saved values are no
     * longer found.
     */
    enum class UserConst(val label: String) {
        SETTING_RETENTION("setteing_retention"),
        SETTING_REMOTE_PUSH_PARAM("settigng_remote_push_param"),
        SETTING_REMOTE_PUSH_PARAM_SUB("settigng_remote_push_param_sub"),
        SETTING_PASS_CODE("setting_pass_code"),
        SETTING_CUSTOM_MY_FOLDER("setting_custom_my_folder"),
        SETTING_FOLDER_LAYOUT("setting_folder_display"),
        SETTING_CUSTOM_PHOTO("setting_custom_photo"),
        SETTING_CUSTOM_ALBUM_LIST("setting_custom_album_list"),
        IS_LOCATION_DIALOG_HIDE("is_location_dialog_hide"),
        FOLDER_SORT_TYPE("folder_sort_type"),
        FOLDER_SORT_ORDER("folder_sort_order"),
        LOGOUT_DATA_DELETE("logout_data_delete"),
        PMAIL_ACCOUNT_VALID("pmail_account_valid"),
        SMAIL_ACCOUNT_VALID("smail_account_valid"),
        none("")
    }
}
