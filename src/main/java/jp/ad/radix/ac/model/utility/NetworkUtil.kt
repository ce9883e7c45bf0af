/*
 * Reports whether the app's active network exists and is connected, using the older NetworkInfo
 * API.
 */
package jp.ad.radix.ac.model.utility

import android.content.Context
import android.net.ConnectivityManager
import jp.ad.radix.ac.model.api.App

object NetworkUtil {

    /**
     * @return true:ネットワーク接続あり
     */
    @Suppress("DEPRECATION")
    fun isConnection(): Boolean {
        val manager = App.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Null when there is no active network, which counts as offline.
        val info = manager.activeNetworkInfo
        return info != null && info.isConnected
    }
}
