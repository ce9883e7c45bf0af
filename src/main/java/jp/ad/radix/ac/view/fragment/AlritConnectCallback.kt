/*
 * Handles the alrit connect request without acting on its result: responses are ignored and
 * failures are only logged.
 */
package jp.ad.radix.ac.view.fragment

import jp.ad.radix.ac.model.utility.DLOG

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * alritコネクトからレスポンス
 */
class AlritConnectCallback : Callback<String> {
    override fun onResponse(call: Call<String>, response: Response<String>) {
        // nothing
    }

    override fun onFailure(call: Call<String>, t: Throwable) {
        DLOG.i("%s [requestAlritConnect] onFailure", WebMainVC.TAG)
    }
}
