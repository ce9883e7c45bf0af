/*
 * Handles the result of an attached-file upload for WebMainVC. On success, progress goes to 100
 * and, 500 ms later, the page runs attached_refresh() and progress closes. Error statuses,
 * exceptions and transport failures close progress and show an upload error dialog.
 */
package jp.ad.radix.ac.view.fragment

import android.os.Handler

import java.io.IOException

import jp.ad.radix.ac.R
import jp.ad.radix.ac.model.utility.DLOG

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * ファイルアップロード後
 */
class AttachedUploadCallback(private val vc: WebMainVC) : Callback<ResponseBody?> {
    override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
        try {
            // An error status goes to the catch below, so only a successful upload jumps to 100.
            if (!response.isSuccessful) throw IOException("HTTP " + response.code())
            vc.mProgressCount = 100
            vc.setValueProgress(vc.mProgressCount)
            // 正常完了時にWebに通知に返す
            Handler().postDelayed({
                vc.mWebView.evaluateJavascript("attached_refresh()")
                vc.dismissProgress()
            }, 500)
        } catch (e: Exception) {
            DLOG.e(e, "[requestAttachedUpload]")
            vc.dismissProgress()
            // The dialog is shown only while the fragment is added and has an activity; progress
            // is dismissed either way.
            if (vc.activity != null && vc.isAdded) {
                vc.showMessageErrorDialog(R.string.error_message_upload)
            }
        }
    }

    override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
        DLOG.e(t, "[requestAttachedUpload]")
        vc.dismissProgress()
        if (vc.activity != null && vc.isAdded) {
            vc.showMessageErrorDialog(R.string.error_message_upload)
        }
    }
}
