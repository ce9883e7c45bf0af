/*
 * If the page is flagged white, marks a load error and shows an error dialog whose callback forces
 * logout.
 */
package jp.ad.radix.ac.view.fragment

import jp.ad.radix.ac.R

/**
 * 画面が白だったら強制ログアウト
 */
class WhitePageCheckRunnable(private val vc: WebMainVC) : Runnable {
    override fun run() {
        if (vc.mIsWhitePage) {
            vc.mIsLoadErrorFlg = true
            vc.showMessageErrorDialog(R.string.error_message_web_load_to_whitepage) { vc.logoutAction(true) }
        }
    }
}
