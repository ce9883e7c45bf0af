/*
 * Timber tree that forwards logs to Crashlytics. Verbose and debug messages are dropped, info
 * becomes a breadcrumb, and warnings or errors carrying a throwable are reported as non-fatal
 * exceptions.
 */
package jp.ad.radix.ac.model.utility

import android.util.Log

import com.crashlytics.android.Crashlytics

import io.fabric.sdk.android.Fabric

import jp.ad.radix.ac.model.api.App

import timber.log.Timber

class CrashlyticsTree : Timber.Tree() {

    /**
     * Every construction calls Fabric.with, so App.context must be ready before the tree is
     * created.
     */
    init {
        Fabric.with(App.context, Crashlytics())
    }

    override fun log(priority: Int, tag: String?, message: String, throwable: Throwable?) {
        if (priority == Log.VERBOSE || priority == Log.DEBUG) {
            return
        }

        if (priority == Log.INFO) {
            Crashlytics.log(message)
        } else {
            if (throwable != null) {
                Crashlytics.logException(throwable)
            } else {
                // Without a throwable, only ERROR and ASSERT are reported, as a Throwable built
                // from the message. Plain warnings are dropped.
                if (priority > Log.WARN) {
                    Crashlytics.logException(Throwable(message))
                }
            }
        }
    }

}
