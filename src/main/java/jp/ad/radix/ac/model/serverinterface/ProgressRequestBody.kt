/*
 * Streams a file as a request body in fixed-size chunks and, for every chunk written, posts a
 * progress percentage to the main thread through UploadCallbacks. writeTo reads the file, reports
 * the bytes sent before each chunk, then writes that chunk to the sink, while contentLength
 * reports the whole file size.
 */
package jp.ad.radix.ac.model.serverinterface

import android.os.Handler
import android.os.Looper

import java.io.File
import java.io.FileInputStream
import java.io.IOException

import okhttp3.MediaType
import okhttp3.RequestBody

import okio.BufferedSink

/**
 * プログレス付きリクエストボディ
 */
class ProgressRequestBody
/**
 * @param mFile 送信するファイル
 * *
 * @param mListener コールバック
 */
(val mFile: File, val mListener: UploadCallbacks) : RequestBody() {

    companion object {
        private const val TAG = "ProgressRequestBody"
        /**
         * Chunk size used by writeTo; a 5000-byte file is read as chunks of 2048, 2048 and 904
         * bytes.
         */
        private var DEFAULT_BUFFER_SIZE = 2048
    }

    // アップロードリスナ
    interface UploadCallbacks {
        fun onProgressUpdate(percentage: Int)
        fun onError()
        fun onFinish()
    }

    override fun contentType(): MediaType? {
        return MediaType.parse("multipart/form-data")
    }

    override fun contentLength(): Long {
        return mFile.length()
    }

    @Throws(IOException::class)
    override fun writeTo(sink: BufferedSink) {
        val fileLength = mFile.length()

        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)

        FileInputStream(mFile).use { inputStream ->
            val handler = Handler(Looper.getMainLooper())

            // コールバック
            var uploaded: Long = 0
            var read: Int
            read = inputStream.read(buffer)
            while (read != -1) {
                // Posted before uploaded grows, so each update counts only bytes from earlier
                // chunks: for 5000 bytes the three posts give 0, 40 and 81 percent.
                handler.post(ProgressUpdater(uploaded, fileLength))
                uploaded += read.toLong()
                sink.write(buffer, 0, read)
                read = inputStream.read(buffer)
            }
        }
    }

    /**
     * プログレス進捗
     */
    private inner class ProgressUpdater
    /**
     * @param mUploaded アップロード済みサイズ
     * *
     * @param mTotal 全体サイズ
     */
    (private val mUploaded: Long, private val mTotal: Long) : Runnable {

        override fun run() {
            mListener.onProgressUpdate((100 * mUploaded / mTotal).toInt())
        }
    }
}
