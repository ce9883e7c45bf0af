package jp.ad.radix.ac.model.form

import jp.ad.radix.ac.model.utility.Utility
import jp.ad.radix.ac.model.utility.preferences.PrefSettingUtil
import jp.ad.radix.ac.model.utility.preferences.PrefSystemUtil

// ログイン用フォーム
data class LoginForm(
        val company: String = PrefSettingUtil.load(PrefSettingUtil.SetConst.LOGIN_COMPANY),
        val name: String = PrefSettingUtil.load(PrefSettingUtil.SetConst.LOGIN_NAME),
        val password: String = PrefSettingUtil.loadDecrypt(PrefSettingUtil.SetConst.LOGIN_PASSWORD),
        val version: String = Utility.formatVersion(PrefSystemUtil.load(PrefSystemUtil.SysConst.VERSION))
)
