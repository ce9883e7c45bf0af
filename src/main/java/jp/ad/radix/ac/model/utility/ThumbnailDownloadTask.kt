/*
 * Supplies the bitmap shown for each folder list item, keeping decoded bitmaps in a memory cache
 * keyed by the caller's tag. Folders and empty files get fixed icons. Thumbnail-capable files are
 * read from a JPEG under the thumbnail directory, or get a generic icon while the JPEG is built on
 * a background thread shared by all tasks. Each finished thumbnail is saved to disk and put into
 * the cache under the same tag, and the listener is notified in batches on the thread that created
 * the task. A private path uploads a file, waits, downloads the result to a temp file and converts
 * it the same way.
 */
package jp.ad.radix.ac.model.utility

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.HandlerThread
import android.util.LruCache
import jp.ad.radix.ac.model.form.FolderForm
import jp.ad.radix.ac.model.serverinterface.NetworkIFService
import jp.ad.radix.ac.model.serverinterface.RetrofitClientApp
import okhttp3.ResponseBody
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.SocketTimeoutException

/**
 * mCellSize bounds both width and height of every generated thumbnail; the listener is the only
 * consumer of update notifications.
 */
class ThumbnailDownloadTask (context: Context, private val mCellSize: Int, private val mListener: ThumbnailDownloadTaskListener) {
    companion object {
        val TAG: String = ThumbnailDownloadTask::class.java.simpleName
        // Started once and shared by every task, so creating a task (one per screen) starts no thread.
        private val sHandlerThread = HandlerThread("thumbnail_image").apply { start() }
        private val sHandlerThreadUpload = HandlerThread("thumbnail_image2").apply { start() }
    }

    private val mResources: Resources
    private val mAbsoluteThumbnailPath = DirPathUtil.getThumbnailDirectory().absolutePath
    /**
     * Bound to the looper of the constructing thread, so that thread must have a looper and
     * receives every onUpdateItem call.
     */
    private val handler = Handler()
    /**
     * Counts finished requests in the current batch, while mTotalCount counts queued ones;
     * viewUpdate resets both when they meet.
     */
    private var mRefreshCount = 0
    private var mTotalCount = 0
    private val mThreadHandler: Handler
    /**
     * Posts to the second shared thread, separate from the queue that builds thumbnails.
     */
    private val mThreadHandlerUpload: Handler
    /**
     * The cache budget is 10 MiB in bytes: a 256x256 ARGB_8888 bitmap has rowBytes 1024, so it
     * weighs 1024*256 = 262144 bytes and about 40 fit before eviction.
     */
    private val mLruCache = object : LruCache<String, Bitmap>(10 * 1024 * 1024) {
        override fun sizeOf(key: String?, value: Bitmap?) = value!!.rowBytes * value.height
    }

    interface ThumbnailDownloadTaskListener {
        fun onUpdateItem()
    }

    init {
        mResources = context.resources

        mThreadHandler = Handler(sHandlerThread.looper)

        mThreadHandlerUpload = Handler(sHandlerThreadUpload.looper)

    }

    /**
     * Answers synchronously from cache, disk or a stock icon, and never waits for generation; tag
     * must have at least two characters because its first two name the subfolder.
     */
    fun getBitmap(item: FolderForm, tag: String): Bitmap? {
        DLOG.i("%s [getBitmap] %s", TAG, item.name)
        val bitmap = mLruCache[tag]
        if (bitmap != null) {
            return bitmap
        }

        var bitmapTmp: Bitmap? = null
        val extension = item.extension.toLowerCase()
        // Type "0" is handled as a directory regardless of extension.
        if (item.type == "0") {
            bitmapTmp = ExtensionUtil.getDirectoryBitmap(mResources)
        } else {
            // Zero-size files skip thumbnail lookup and get their extension icon.
            if (item.size.toLong() == 0L) {
                bitmapTmp = ExtensionUtil.getIconBitmap(extension, mResources)
            } else if (ExtensionUtil.SET_EXTENSION_THUMBNAIL.contains(extension)) {
                val dirName = tag.substring(0, 2)
                val file = File(StringBuilder(mAbsoluteThumbnailPath).append("/").append(dirName).append("/").append(tag).append(".jpg").toString())
                if (file.exists()) {
                    bitmapTmp = BitmapFactory.decodeFile(file.absolutePath)
                } else {
                    // A missing thumbnail: the generic icon is cached and returned, and only then
                    // is the thumbnail queued for generation, so the worker later replaces that
                    // cache entry under the same tag.
                    bitmapTmp = ExtensionUtil.getIconBitmap(extension, mResources)
                    mLruCache.put(tag, bitmapTmp)
                    requestThumbnail(tag, item)
                    return bitmapTmp
                }
            } else {
                bitmapTmp = ExtensionUtil.getIconBitmap(extension, mResources)
            }
        }
        // Only non-null bitmaps are cached, so a null result is looked up again on the next call.
        if (bitmapTmp != null) {
            mLruCache.put(tag, bitmapTmp)
        }
        return bitmapTmp
    }

    /**
     * Queued items are processed one at a time in posting order on the shared thread; other
     * extensions get their icon immediately and count as done at once.
     */
    fun requestThumbnail(tag: String, item: FolderForm) {
        DLOG.i("%s [requestThumbnail] %s", TAG, item.absolutePath)

        if (ExtensionUtil.SET_EXTENSION_THUMBNAIL_M.contains(item.extension.toLowerCase())) {
            mTotalCount++
            mThreadHandler.post {
                // On any failure the icon replaces the cache entry so the item stops showing a
                // pending state, but the refresh counter is not advanced and no update is posted.
                try {
                    imageFileToThumbnail(tag, File(item.absolutePath))
                    mRefreshCount++
                    viewUpdate()
                } catch (e: OutOfMemoryError) {
                    mLruCache.put(tag, ExtensionUtil.getIconBitmap(item.extension, mResources))
                    DLOG.i("%s [requestThumbnail] OutOfMemoryError:%s", TAG, item.absolutePath)
                } catch (e: SocketTimeoutException) {
                    mLruCache.put(tag, ExtensionUtil.getIconBitmap(item.extension, mResources))
                    DLOG.i("%s [requestThumbnail] SocketTimeoutException:%s", TAG, item.absolutePath)
                } catch (e: NullPointerException) {
                    mLruCache.put(tag, ExtensionUtil.getIconBitmap(item.extension, mResources))
                    DLOG.i("%s [requestThumbnail] NullPointerException:%s", TAG, item.absolutePath)
                } catch (e: Exception) {
                    mLruCache.put(tag, ExtensionUtil.getIconBitmap(item.extension, mResources))
                    DLOG.e(e, "%s [requestThumbnail] Exception:%s", TAG, item.absolutePath)
                }
            }
        } else {
            val extension = File(item.absolutePath).extension
            mLruCache.put(tag, ExtensionUtil.getIconBitmap(extension, mResources))
            mRefreshCount++
            viewUpdate()
        }
    }


    @Throws(Exception::class, OutOfMemoryError::class)
    fun imageFileToThumbnail(tag: String, srcFile: File) {
        DLOG.i("%s [imageFileToThumbnail]", TAG)


        val dirName = tag.substring(0, 2)
        val file = File(StringBuilder(mAbsoluteThumbnailPath).append("/").append(dirName).append("/").append(tag).append(".jpg").toString())
        // mkdir creates only the two-character subfolder, so the thumbnail root must already
        // exist.
        if (!file.parentFile.exists()) {
            file.parentFile.mkdir()
        }
        try {
            // Remove any previous thumbnail before creating a new one
            ItemUtil.delete(file)

            var bitmap: Bitmap?
            val extension = ItemUtil.getExtension(srcFile.name)
                // TIFF files are rendered from their first page; every other format goes through
                // the general decoder, both scaled within mCellSize by mCellSize.
                if (extension.toLowerCase() == "tiff" || extension.toLowerCase() == "tif") {
                    bitmap = BitmapUtils.tiffTopPage2Bitmap(srcFile.absolutePath, mCellSize, mCellSize)
                } else {
                    bitmap = BitmapUtils.imageFile2Bitmap(srcFile.absolutePath, mCellSize, mCellSize)
                }

            // A successful decode is written to disk and cached; a null decode caches the icon
            // without writing a file, so a later getBitmap finds no file and queues generation
            // again.
            if (bitmap != null) {
                BitmapUtils.saveBitmap2Jpg(bitmap, file)
                mLruCache.put(tag, bitmap)
            } else {
                mLruCache.put(tag, ExtensionUtil.getIconBitmap(extension, mResources))
            }
        } catch (e: OutOfMemoryError) {
            DLOG.i("%s [imageFileToThumbnail] OutOfMemoryError", TAG)
            throw e
        } catch (e: Exception) {
            DLOG.i("%s [imageFileToThumbnail] Exception", TAG)
            throw e
        }
    }

    // Notifies the listener on every fifth completed thumbnail and when a batch finishes
    private fun viewUpdate() {
        // Example with 12 queued: notifications fire at 5 and 10; at 12 both counters reset to 0
        // and, since 0 % 5 is 0, a final notification fires.
        if (mRefreshCount == mTotalCount) {
            mRefreshCount = 0
            mTotalCount = 0
        }

        if (mRefreshCount % 5 == 0) {
            handler.post {
                mListener.onUpdateItem()
            }
        }
    }

    @Throws(Exception::class, OutOfMemoryError::class)
    private fun requestFileUpload(tag: String, item: FolderForm) {
        DLOG.i("%s [requestFileUpload]", TAG)
        val params = HashMap<String, String>()
        params["target_path"] = ""
        params["is_thumbnail"] = "2"
        params["upload_file"] = item.name
        try {
            if (!File(item.absolutePath).exists()) {
                throw IOException("ファイルが見つからない。")
            }

            val api = RetrofitClientApp(RetrofitClientApp.Type.oldAlrit, params)
            val request = api.retrofit.create(NetworkIFService::class.java)
                    .setThumbnailUploadFile(api.uploadParams, api.getThumbnailUploadMultipart(item.absolutePath))
            DLOG.i("%s [requestFileUpload] %s", TAG, request.request().url().toString())
            val response = request.execute()
            // Only a successful response leads to the download step, after a fixed two-second
            // pause on the calling thread; a failed response is logged and the method returns
            // normally.
            if (response.isSuccessful) {
                Thread.sleep(2000)
                requestFileDownload(tag, item)
            } else {
                DLOG.i("%s [requestFileUpload] warn:%s", TAG, response.errorBody().toString())
            }
        } catch (e: OutOfMemoryError) {
            throw e
        } catch (e: Exception) {
            throw e
        }
    }

    @Throws(Exception::class, OutOfMemoryError::class)
    private fun requestFileDownload(tag: String, item: FolderForm) {
        DLOG.i("%s [requestFileDownload]", TAG)
        val params = HashMap<String, String>()
        params["target_path"] = item.name
        params["is_thumbnail"] = "1"

        try {
            val api = RetrofitClientApp(RetrofitClientApp.Type.oldAlrit, params)
            val request = api.retrofit.create(NetworkIFService::class.java)
                    .getDownloadFile(api.params)

            DLOG.i("%s [requestFileDownload] %s", TAG, request.request().url().toString())
            // The temp file is named after the item, so requests for items with the same name
            // share one path.
            val tempFile = File(DirPathUtil.getCacheTmpDirectory(), item.name)
            // A null body throws NullPointerException here, which propagates to the caller.
            val responseBody = request.execute().body()!!
            writeResponseBodyToDisk(responseBody, tempFile)
            // Conversion reads the downloaded copy, and the temp file is deleted only after
            // conversion returns.
            imageFileToThumbnail(tag, tempFile)
            ItemUtil.delete(tempFile)
        } catch (e: OutOfMemoryError) {
            throw e
        } catch (e: Exception) {
            throw e
        }
    }

    @Throws(IOException::class)
    private fun writeResponseBodyToDisk(bodyIn: ResponseBody, tempOutputFile: File) {
        DLOG.i("%s [writeResponseBodyToDisk]", TAG)
        // Opens with append false, truncating any earlier content, and use closes the output
        // stream even when copying fails.
        FileOutputStream(tempOutputFile, false).use { outputStream ->
            bodyIn.byteStream().copyTo(outputStream)
        }
    }

}
