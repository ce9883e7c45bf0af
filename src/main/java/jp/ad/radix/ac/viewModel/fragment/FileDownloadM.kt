/*
 * Downloads one file on an AsyncTask worker thread and reports where it was saved. doInBackground
 * unpacks its three arguments into the fields and picks the old-architecture or the cloud Retrofit
 * call from the interface name. It runs that call synchronously and streams the body to a cache
 * temp file through writeResponseBodyToDisk, which reports percent progress through the
 * overridable onProgressTask hook. The outcome is a ResultResponse: result "0" with the file path
 * on success, or "-1" with a fixed message on any caught failure.
 */
package jp.ad.radix.ac.viewModel.fragment

import android.os.AsyncTask
import android.text.TextUtils
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import javax.net.ssl.SSLException
import jp.ad.radix.ac.model.dto.ScriptParameterDto
import jp.ad.radix.ac.model.serverinterface.NetworkIFService
import jp.ad.radix.ac.model.serverinterface.RetrofitClientApp
import jp.ad.radix.ac.model.serverinterface.response.ResultResponse
import jp.ad.radix.ac.model.utility.DLOG
import jp.ad.radix.ac.model.utility.DirPathUtil
import jp.ad.radix.ac.model.utility.ItemUtil
import okhttp3.ResponseBody
import retrofit2.Call

open class FileDownloadM : AsyncTask<Any, Void, ResultResponse>() {
    /**
     * These three fields are filled at the start of doInBackground and read by the two call
     * builders, which can only run after that.
     */
    private var mParameter: Map<String, String>? = null
    private var mIFName: String? = null
    private var mScriptParameter: ScriptParameterDto? = null

    override fun doInBackground(vararg objects: Any): ResultResponse {
        // 戻り値をnewで作成する
        val responseData = ResultResponse()
        var call: Call<ResponseBody>? = null

        // Expects at least three arguments: the interface name (may be null or empty), the request
        // parameters, and a non-null ScriptParameterDto. These casts run before the try, so a
        // wrong argument escapes doInBackground instead of producing a "-1" result.
        mIFName = objects[0] as String?
        mParameter = objects[1] as Map<String, String>?
        mScriptParameter = objects[2] as ScriptParameterDto

        try {
            // iFNameの有無で、ダウンロードに使う通信を選択する
            call = if (TextUtils.isEmpty(mIFName)) {
                AlritFileDownload()// 旧アーキテクチャ
            } else {
                CloudFileDownload()// 新アーキテクチャ
            }

            DLOG.i("%s[doInBackground] %s", TAG, call!!.request().url().toString())
            // value3 of the script parameters supplies the temp file's name.
            val fileName = ItemUtil.getFileName(mScriptParameter!!.value3)

            // 保存ファイルパス指定
            val file = File(DirPathUtil.getCacheTmpDirectory(), fileName)

            // 既存の一時ファイルを削除
            ItemUtil.delete(file)

            // 同期呼出
            val response = call.execute()
            // Retrofit returns a null body for a non-success HTTP status, so the !! below throws
            // and the generic Exception branch returns "-1".
            val body = response.body()

            // 一時ファイル保存
            writeResponseBodyToDisk(body!!, file)
            responseData.result = "0"// 0は正常

            responseData.responseData = file.absolutePath// ダウンロードファイルパス設定

            // Sends a final 100 after the per-chunk reports from writeResponseBodyToDisk.
            onProgressTask(100)

            //1秒待機
            Thread.sleep(1000)

        } catch (e : FileNotFoundException) {
                DLOG.i("%s [doInBackground] FileNotFoundException",
                        TAG)

                // 通信不可時:任意のエラー値を設定
                responseData.result = "-1"
                responseData.message = "ダウンロードに失敗しました。"
            } catch (e: SSLException) {
                DLOG.i("%s [doInBackground] SSLException",
                        TAG)

                // 通信不可時:任意のエラー値を設定
                responseData.result = "-1"
                responseData.message = "ダウンロードに失敗しました。"
            } catch (e: IllegalStateException) {
                DLOG.i(
                        "%s [doInBackground] IllegalStateException",
                        TAG)
                responseData.result = "-1"
                responseData.message = "ダウンロードに失敗しました。"
            } catch (e: OutOfMemoryError) {
                // OutOfMemoryError is an Error, not an Exception, so it needs its own catch; any
                // other Error still escapes.
                DLOG.i(e, "%s [doInBackground] OutOfMemoryError", TAG)
                responseData.result = "-1"
                responseData.message = "ダウンロードに失敗しました。"
            } catch (e: Exception) {
                DLOG.e(e, "%s [doInBackground] Exception", TAG)

                responseData.result = "-1"
                responseData.message = "ダウンロードに失敗しました。"
            }

        return responseData
    }

    private fun AlritFileDownload(): Call<ResponseBody> {
        DLOG.i("%s [AlritFileDownload]", TAG)

        // Retrofitインスタンス生成
        val retrofitClientApp = RetrofitClientApp(RetrofitClientApp.Type.oldAlrit, mParameter!!)
        // The extra parameters are applied only when value5 is non-empty, and they are passed in
        // the order value5, value8, value6, value7.
        if (mScriptParameter!!.value5.isNotEmpty()) {
            retrofitClientApp.setOtherAlritParameter(
                mScriptParameter!!.value5,
                mScriptParameter!!.value8,
                mScriptParameter!!.value6,
                mScriptParameter!!.value7
            )
        }
        // serviceインスタンス
        val service = retrofitClientApp.retrofit.create(NetworkIFService::class.java)
        return service.getDownloadFile(retrofitClientApp.params)
    }

    private fun CloudFileDownload(): Call<ResponseBody> {
        DLOG.i("%s[CloudFileDownload]", TAG)
        val retrofitClientApp = RetrofitClientApp(RetrofitClientApp.Type.cloud, mParameter!!)
        // Retrofitインスタンス
        val retrofit = retrofitClientApp.retrofit
        // serviceインスタンス
        val service = retrofit.create(NetworkIFService::class.java)
        // Unlike the old-architecture call, the cloud call takes the interface name as its first
        // argument.
        return service.getAttachedDownloadFile(mIFName!!, retrofitClientApp.params)
    }

    /**
     * サーバーリソースからのファイル一時保存
     *
     * @param body           The body
     * @param tempOutputFile 一時保存先ファイル
     */
    private fun writeResponseBodyToDisk(body: ResponseBody, tempOutputFile: File) {
        var inputStream: InputStream? = null

        var outputStream: OutputStream? = null

        try {
            // The buffer is 8192 bytes, but each read may fill less of it, so only the first read
            // bytes are written.
            val fileReader = ByteArray(8192)

            val fileSize = body.contentLength()
            var fileSizeDownloaded: Long = 0

            inputStream = body.byteStream()
            outputStream = FileOutputStream(tempOutputFile)

            while (true) {
                val read = inputStream!!.read(fileReader)

                if (read == -1) {
                    break
                }

                outputStream.write(fileReader, 0, read)

                fileSizeDownloaded += read.toLong()

                // Percent uses Long arithmetic before narrowing. For example, with fileSize 20000
                // and full 8192-byte reads, the reports are 40, then 81, then 100 after the last
                // 3616 bytes.
                onProgressTask((fileSizeDownloaded * 100 / fileSize).toInt())
            }
        } finally {
            // The streams are closed on both normal return and exception; an exception then
            // propagates to the catches in doInBackground.
            inputStream?.close()

            outputStream?.close()
        }
    }

    /**
     * No-op hook for subclasses. It is called on the worker thread from doInBackground and
     * writeResponseBodyToDisk, with values that rise to 100.
     */
    protected open fun onProgressTask(progress: Int) {}


    override fun onPostExecute(result: ResultResponse?) {

    }

    companion object {

        val TAG: String = FileDownloadM::class.java.simpleName
    }
}
