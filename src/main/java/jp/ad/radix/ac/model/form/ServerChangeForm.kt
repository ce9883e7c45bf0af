package jp.ad.radix.ac.model.form

import jp.ad.radix.ac.model.constant.Const
import jp.ad.radix.ac.model.utility.preferences.PrefSystemUtil

// サーバ選択用フォーム
data class ServerChangeForm(
        // 本番サーバ
        val defaultServer: String = Const.PRODUCT_SERVER.get(),
        // カスタムサーバ
        val customServer: String = PrefSystemUtil.load(PrefSystemUtil.SysConst.CUSTOM_SERVER)
)
