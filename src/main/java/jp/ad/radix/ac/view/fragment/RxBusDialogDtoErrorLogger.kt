/*
 * Logs RxBusDialogDto errors at info level, falling back to the throwable when its message is
 * null.
 */
package jp.ad.radix.ac.view.fragment

import io.reactivex.functions.Consumer

import jp.ad.radix.ac.model.utility.DLOG

/**
 * エラーハンドリング
 */
object RxBusDialogDtoErrorLogger : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        DLOG.i("%s [RxBusDialogDto] %s", WebMainVC.TAG, t.message ?: t)
    }
}
