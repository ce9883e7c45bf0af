/*
 * Thin logging facade over Timber, with formatted-message and throwable variants for each level.
 * initialize replaces every planted tree with a single CrashlyticsTree, so after it runs, messages
 * reach only Crashlytics through that tree's filtering.
 */
package jp.ad.radix.ac.model.utility

import timber.log.Timber

object DLOG {

    fun initialize() {
        Timber.uprootAll()
        Timber.plant(CrashlyticsTree())
    }

    fun d(message: String, vararg args: Any) {
        Timber.d(message, *args)
    }

    fun d(t: Throwable) {
        Timber.d(t)
    }

    fun i(message: String, vararg args: Any) {
        Timber.i(message, *args)
    }

    fun i(t: Throwable, message: String, vararg args: Any) {
        Timber.i(t, message, *args)
    }

    fun w(message: String, vararg args: Any) {
        Timber.w(message, *args)
    }

    /**
     * Warnings with a throwable are logged at error priority, so CrashlyticsTree reports them as
     * exceptions.
     */
    fun w(t: Throwable, message: String, vararg args: Any) {
        Timber.e(t, message, *args)
    }

    fun e(message: String, vararg args: Any) {
        Timber.e(message, *args)
    }

    fun e(t: Throwable?, message: String, vararg args: Any) {
        Timber.e(t, message, *args)
    }

    fun wtf(t: Throwable, message: String, vararg args: Any) {
        Timber.wtf(t, message, *args)
    }
}
