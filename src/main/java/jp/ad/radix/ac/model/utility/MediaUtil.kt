package jp.ad.radix.ac.model.utility

import android.content.Context
import android.media.MediaScannerConnection
import android.provider.MediaStore

object MediaUtil {
    private val TAG = MediaUtil::class.java.simpleName

    /**
     * Add files to system media manager.
     *
     * @param context Context
     * @param filesPath Strings Local file paths.
     */
    fun addFiles(context: Context, filesPath: Array<String>) {
        DLOG.i("%s [addFiles]", TAG)
        // Scanning runs asynchronously. A null MIME type array lets the scanner infer the types,
        // and the callback fires once per path.
        MediaScannerConnection.scanFile(context, filesPath, null) { path, uri ->
            DLOG.d("[addFiles] MediaScanWork: file : "+ path +" was scanned seccessfully: "+ uri)
        }
    }

    /**
     * Returns true even when no row matched filePath.
     */
    fun deleteThumb(context: Context, filePath: String): Boolean {
        val contentResolver = context.contentResolver
        try {
            val selectionArgs = arrayOf(filePath)
            contentResolver.delete(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Images.Media.DATA + "=?", selectionArgs
            )
            return true
        } catch (e: Exception) {
            DLOG.e(e, "%s [deleteThumb] %s", TAG, filePath)
        }
        return false
    }

    /**
     * Delete a file from system media manager.
     *
     * @param context Context.
     * @param filePath ファイルパス.
     */
    fun deleteFile(context: Context, filePath: String) {
        DLOG.i("%s [deleteFile]", TAG)
        // Exact match on DATA. Exceptions from the resolver are not caught here.
        context.contentResolver.delete(
            MediaStore.Files.getContentUri("external"),
            MediaStore.Files.FileColumns.DATA + "=?", arrayOf(filePath))
    }

    /**
     * Delete a directory recursively from system media manager.
     *
     * @param context Context
     * @param filePath ディレクトリパス.
     */
    fun deleteDirectory(context: Context, filePath: String) {
        DLOG.i("%s [deleteDirectory]", TAG)
        // Removes the row of filePath itself and every row below "filePath/", so siblings such
        // as "/dir2" for "/dir" stay. Backslashes, "_" and "%" inside filePath are escaped to
        // match as themselves.
        context.contentResolver.delete(
            MediaStore.Files.getContentUri("external"),
            MediaStore.Files.FileColumns.DATA + "=? or " + MediaStore.Files.FileColumns.DATA + " like ? escape '\\'",
            arrayOf(filePath, filePath.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "/%")
        )
    }

    /**
     * Print all files in system media manager.
     *
     * @param context Context
     */
    fun printAllFiles(context: Context) {
        DLOG.i("%s [printAllFiles]", TAG)
        val mediaType = ("media_type=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                + " OR media_type=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)
        val cursor = context.contentResolver.query(
            MediaStore.Files.getContentUri("external"), null,
            mediaType, null, null
        )
        if (cursor != null && cursor.moveToFirst()) {
            val numberOfFiles = cursor.count
            if (numberOfFiles > 0) {
                // Reads exactly count rows, starting from the row moveToFirst selected.
                for (i in 0..numberOfFiles - 1) {
                    val filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA))
                    DLOG.d("%s [printAllFiles] %s", TAG, filePath)
                    cursor.moveToNext()
                }
            }
        }
        cursor?.close()
    }
}
