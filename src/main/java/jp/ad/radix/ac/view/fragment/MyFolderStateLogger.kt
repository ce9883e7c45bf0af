/*
 * Logs an RxJava error's message under a state label, using an empty string for null.
 */
package jp.ad.radix.ac.view.fragment

import io.reactivex.functions.Consumer

import jp.ad.radix.ac.model.utility.DLOG

internal object MyFolderStateLogger : Consumer<Throwable> {
  override fun accept(e: Throwable) {
    DLOG.i("%s [state] %s", WebMainVC.TAG, e.message ?: "")
  }
}
