/*
 * Reads and writes string settings in the private "app_setting" preferences file, each keyed by a
 * SetConst label. Some values are stored through AesCryptor with LOGIN_COMPANY plus LOGIN_NAME as
 * key and LOGIN_NAME as vector, so both must be saved before saveEncrypt and must stay the same
 * while encrypted values are still needed. loadDecryptOld moves a value from a scheme based on
 * PrefSystemUtil's UUID and TOKEN into that one, and loadCompanyUserId builds the name
 * PrefUserUtil uses for its per-user file.
 */
package jp.ad.radix.ac.model.utility.preferences

import android.app.Activity
import android.content.SharedPreferences
import javax.crypto.BadPaddingException
import jp.ad.radix.ac.model.api.App
import jp.ad.radix.ac.model.utility.AesCryptor
import jp.ad.radix.ac.model.utility.DLOG

object PrefSettingUtil {

    private var PREF_NAME = "app_setting"

    /**
     * Looked up afresh from App.context on every access, so App.context must be set before any
     * call.
     */
    private val sharedPreferences: SharedPreferences
        get() = App.context.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE)

    fun save(key: SetConst, value: String) {
        sharedPreferences.edit().apply {
            putString(key.label, value)
            // apply() writes to disk asynchronously, but the new value is visible to the next load
            // at once.
            apply()
        }
    }

    fun load(key: SetConst): String {
        val preferences = sharedPreferences
        return preferences.getString(key.label, "") ?: ""
    }

    fun load(key: SetConst, defVal: String): String {
        val preferences = sharedPreferences
        return preferences.getString(key.label, defVal) ?: defVal
    }


    fun saveEncrypt(key: SetConst, value: String) {
        val secretKey = load(SetConst.LOGIN_COMPANY) + load(SetConst.LOGIN_NAME)
        val vector = load(SetConst.LOGIN_NAME)
        val enc = AesCryptor.encrypt(secretKey, vector, value)
        sharedPreferences.edit().apply {
            putString(key.label, enc)
            apply()
        }
    }

    /**
     * An unset key reads as "" before decrypting. On BadPaddingException the stored value is
     * replaced by an encrypted empty string and the error is rethrown as RuntimeException, so
     * callers must catch it.
     */
    fun loadDecrypt(key: SetConst): String {
        val secretKey = load(SetConst.LOGIN_COMPANY) + load(SetConst.LOGIN_NAME)
        val vector = load(SetConst.LOGIN_NAME)
        val value = sharedPreferences.getString(key.label, "") ?: ""
        return try {
            AesCryptor.decrypt(secretKey, vector, value)
        } catch (e: BadPaddingException) {
            saveEncrypt(key, "")
            DLOG.i("[loadDecrypt] BadPaddingException")
            throw RuntimeException(e)
        }
    }

    /**
     * Tries UUID with TOKEN as vector, then UUID with LOGIN_NAME; a successful decrypt is re-saved
     * under LOGIN_PASSWORD whatever key was passed, and each failure overwrites key with an
     * encrypted empty string.
     */
    fun loadDecryptOld(key: SetConst) {
        val inputValue = sharedPreferences.getString(key.label, "") ?: ""
        var secretKey: String
        var vector: String
        var userPassword: String

        secretKey = PrefSystemUtil.load(PrefSystemUtil.SysConst.UUID)
        vector = PrefSystemUtil.load(PrefSystemUtil.SysConst.TOKEN)
        try {
            userPassword = AesCryptor.decrypt(secretKey, vector, inputValue)
            saveEncrypt(SetConst.LOGIN_PASSWORD, userPassword)
        } catch (e: BadPaddingException) {
            saveEncrypt(key, "")

            secretKey = PrefSystemUtil.load(PrefSystemUtil.SysConst.UUID)
            vector = load(SetConst.LOGIN_NAME)
            try {
                userPassword = AesCryptor.decrypt(secretKey, vector, inputValue)
                saveEncrypt(SetConst.LOGIN_PASSWORD, userPassword)
            } catch (e: BadPaddingException) {
                saveEncrypt(key, "")
            }

        }

    }

    fun remove(key: SetConst) {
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
     * Joins company and login id with "_", e.g. "c1" and "u1" give "c1_u1".
     */
    fun loadCompanyUserId(): String {
        val companyUser = StringBuffer()
                .append(load(SetConst.LOGIN_COMPANY))
                .append("_")
                .append(load(SetConst.LOGIN_ID))
        return companyUser.toString()
    }

    /**
     * Labels are the stored preference keys, so renaming one leaves earlier values unreadable.
     */
    enum class SetConst(val label: String) {
        LOGIN_AUTH("login_auth"),
        LOGIN_AUTO_PERMISSION("login_auto_permission"),
        LOGIN_COMPANY("login_company"),
        LOGIN_COMPANY_ID("login_company_id"),
        LOGIN_NAME("login_name"),
        LOGIN_ID("login_id"),
        LOGIN_PASSWORD("login_password"),
        LOGIN_CLOUD_TYPE("login_cloud_type"),

        ALRIT_DDNS("alrit_ddns"),
        ALRIT_CUSTOMER("alrit_customer"),
        ALRIT_PORT("alrit_port"),
        ALRIT_AUTHORIZED("alrit_authorized"),
        ALRIT_VERSION("alrit_version"),
        none("")
    }
}
