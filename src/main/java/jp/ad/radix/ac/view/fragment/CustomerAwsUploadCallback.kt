/*
 * Completes an upload tied to a copeId and a file. On HTTP 200, progress goes to 100 and, after
 * 500 ms, progress closes and the page runs attached_refresh_customer with copeId and the file
 * name. Any other status, an exception or a transport failure closes progress and shows an upload
 * error dialog.
 */
package jp.ad.radix.ac.view.fragment

import android.os.Handler

import java.io.File

import jp.ad.radix.ac.R
import jp.ad.radix.ac.model.utility.DLOG

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * CustomerAwsファイルアップロード後
 */
class CustomerAwsUploadCallback(
    private val vc: WebMainVC,
    private val copeId: String,
    private val file: File
) : Callback<ResponseBody?> {
    override fun onResponse(
        call: Call<ResponseBody?>,
        response: Response<ResponseBody?>?
    ) {
        try {
            // Only exactly 200 counts as success, so a code such as 201 takes the error branch. A
            // null response throws here and is handled by the catch.
            if (response!!.code() == 200) {
                // 正常完了時にWebに通知に返す
                vc.setValueProgress(100)
                Handler().postDelayed({
                    vc.dismissProgress()
                    // Both values go into single-quoted JS strings, so they are escaped first: a
                    // name like a'b.pdf becomes a\'b.pdf.
                    val js =
                        "attached_refresh_customer('" + escapeJs(copeId) + "','" + escapeJs(file.name) + "')"
                    vc.mWebView.evaluateJavascript(js)
                }, 500)
            } else {
                vc.dismissProgress()
                vc.showMessageErrorDialog(R.string.error_message_upload)
            }
        } catch (e: Exception) {
            DLOG.e(e, "[requestAttachedUpload]")
            vc.dismissProgress()
            if (vc.activity != null && vc.isAdded) {
                vc.showMessageErrorDialog(R.string.error_message_upload)
            }
        }
    }

    override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
        DLOG.e(t, "%s [requestAttachedUpload]", WebMainVC.TAG)
        vc.dismissProgress()
        if (vc.activity != null && vc.isAdded) {
            vc.showMessageErrorDialog(R.string.error_message_upload)
        }
    }

    // JSのシングルクォート文字列リテラル用にエスケープ
    private fun escapeJs(s: String): String =
        s.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r")
}
