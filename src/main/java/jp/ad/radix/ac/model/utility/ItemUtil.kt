/*
 * Stateless helpers for files and folders: picking a free name in a target folder, deleting and
 * sizing item trees, checking free space, formatting sizes and dates, splitting paths, and opening
 * a file in another app. renameSameNameFile passes through renameSameNameFileEasy, which collects
 * the folder's names in lowercase, and renameSameName then adds "(2)", "(3)" and so on until the
 * name is free. delete and deleteUnderItems call each other to walk a folder tree depth-first.
 * fileOpen finds the MIME type from the extension and, from API N on, copies the file into the
 * cache temp folder with fileMoveCopy before handing a FileProvider URI to ACTION_VIEW.
 */
package jp.ad.radix.ac.model.utility

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import androidx.core.content.FileProvider
import org.apache.commons.io.FileUtils
import java.io.File
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.math.BigDecimal
import java.net.URLEncoder
import java.sql.Date
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.regex.Pattern

object ItemUtil {
    /**
     * Class name used as the prefix of every DLOG message below.
     */
    private val TAG = ItemUtil::class.java.simpleName

    /**
     * Every entry's name is collected, lowercased, since a file and a folder cannot share a name,
     * and the clash check ignores case.
     */
    fun renameSameNameFile(targetFile: File, nextDir: File): File {
        return renameSameNameFileEasy(targetFile, nextDir, targetFile.isFile)
    }

    /**
     * Builds the File in nextDir but does not create it on disk. isFile picks the numbering style.
     * The names in the set are lowercased with the default locale, and renameSameName compares
     * against them the same way.
     */
    fun renameSameNameFileEasy(targetFile: File, nextDir: File, isFile: Boolean): File {
        val fileNameSet: MutableSet<String> = java.util.HashSet()
        for (file in nextDir.listFiles()) {
            if (file != null) {
                fileNameSet.add(file.name.lowercase(Locale.getDefault()))
            }
        }
        return File(nextDir.absolutePath, ItemUtil.renameSameName(!isFile, fileNameSet, targetFile.name))
    }

    /**
     * The set must hold lowercase names, because only srcName and each candidate are lowercased
     * here. For example, "a.txt" against {"a.txt", "a(2).txt"} returns "a(3).txt", and a folder
     * "dir" against {"dir"} returns "dir(2)". The loop ends because the set is finite.
     */
    fun renameSameName(isDirectory: Boolean, fileNameSet: Set<String>, srcName: String): String {
        if (!fileNameSet.contains(srcName.lowercase(Locale.getDefault()))) {
            return srcName
        }
        val nameRoot = getNameWithoutExtension(srcName)
        val extension = getExtension(srcName)
        var cnt = 2
        var rename: String
        while (true) {
            // Names without an extension are numbered like directories
            if (isDirectory || !srcName.contains(".")) {
                rename = "$srcName($cnt)"
            } else {
                // The number goes before the last dot only, so "a.b.c" becomes "a.b(2).c" and
                // ".hidden" becomes "(2).hidden".
                rename = "$nameRoot($cnt).$extension"
            }
            if (!fileNameSet.contains(rename.lowercase(Locale.getDefault()))) {
                break
            }
            cnt++
        }
        return rename
    }

    /**
     * deleteUnderItems removes a file, or empties a folder, first. For a folder, the result is
     * whether the folder itself could then be removed. For a file, the result is that of
     * deleteUnderItems. Any exception gives false.
     */
    fun delete(file: File): Boolean {
        try {
            val deleteObjectResult = ItemUtil.deleteUnderItems(file)
            return if (file.isDirectory) file.delete() else deleteObjectResult
        } catch (e: Exception) {
            return false
        }
    }

    /**
     * Returns false for a missing item and for any folder, since deleteResult is set only by
     * deleting a file. Removing the children stops at the first child that fails, so the children
     * after it stay.
     */
    fun deleteUnderItems(file: File): Boolean {
        if (!file.exists()) return false
        var deleteResult = false
        if (file.isFile) {
            deleteResult = file.delete()
        }
        if (file.isDirectory) {
            val fileArray = file.listFiles()
            for (f in fileArray) {
                // Recurses through delete, so nested folders are emptied before they are removed.
                if (!ItemUtil.delete(f)) {
                    break
                }
            }
        }
        return deleteResult
    }

    /**
     * Removes MediaStore image rows whose DATA column equals the path. The row count is ignored,
     * so the result is true even when no row matched.
     */
    fun deleteThumb(activityContext: Context, filePath: String): Boolean {
        val contentResolver = activityContext.contentResolver
        try {
            val selectionArgs = arrayOf(filePath)
            contentResolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Media.DATA + "=?", selectionArgs)
            return true
        } catch (e: Exception) {
            DLOG.e(e, "%s [deleteThumb] %s", TAG, filePath)
            return false
        }
    }

    fun isHideFile(fileName: String): Boolean {
        return fileName.startsWith(".")
    }

    /**
     * Folders and missing paths count as 0.
     */
    fun getFileSize(file: File): Long {
        return if (file.isFile) file.length() else 0
    }

    /**
     * Adds up file sizes over the whole tree. A folder that cannot be listed (listFiles gives
     * null) adds 0.
     */
    fun getDirSize(dir: File): Long {
        if (!dir.isDirectory()) {
            return getFileSize(dir)
        }
        var dirSize: Long = 0
        val files: Array<File>? = dir.listFiles()
        if (files != null) {
            for (file in files) {
                if (file.isDirectory()) {
                    dirSize = dirSize + getDirSize(file)
                } else {
                    dirSize = dirSize + getFileSize(file)
                }
            }
        }
        return dirSize
    }

    /**
     * Gives -1 when external storage is not in use or not available, so callers can tell "unknown"
     * apart from a real byte count.
     */
    fun getExternalMemoryAvailableSize(): Long {
        if (DirPathUtil.isUseExternalStorage) {
            val external = Environment.getExternalStorageDirectory()
            if (external != null) {
                return external.freeSpace
            }
        }
        return -1
    }

    fun checkDiskMemory(size: Long): Boolean {
        val freeSize = ItemUtil.getExternalMemoryAvailableSize()
        // When the free size is -1, this is false for any non-negative size.
        return size <= freeSize
    }

    fun getFormatSizeString(fileSize: Long): String {
        return ItemUtil.getFormatSizeString(fileSize, true)
    }

    /**
     * Divides by 1024 with integer division until the value is below 1024, so it truncates rather
     * than rounds. For example, 1536 gives "1KB(1,536)" and 5,000,000 becomes 4882 and then 4,
     * which gives "4MB(5,000,000)".
     */
    fun getFormatSizeString(fileSize: Long, dispOriginal: Boolean): String {
        val byte = fileSize.toDouble()
        val unit = arrayOf("", "K", "M", "G", "T", "P", "E", "Z", "Y")
        var digits = 0
        var size = fileSize
        while (size >= 1024) {
            size /= 1024
            digits++
        }
        if (digits > 9) {
            digits = 0
        }
        val sizeStr = size.toString()
        val df: DecimalFormat
        if (digits >= 3) {
            val pointIndex = sizeStr.indexOf(".")
            df = if (size >= 100 || pointIndex == -1) {
                DecimalFormat(",##0")
            } else {
                DecimalFormat(",##0.0")
            }
        } else {
            df = DecimalFormat(",##0")
        }
        var resultStr = df.format(BigDecimal(size)) + unit[digits] + "B"
        if (dispOriginal) {
            // Adds the exact byte count in brackets, with grouping separators.
            resultStr += "(" + ItemUtil.separateComma(byte) + ")"
        }
        return resultStr
    }

    fun separateComma(number: Double): String {
        val df = DecimalFormat(",##0")
        return df.format(number)
    }

    /**
     * File.lastModified is 0 for a missing file, so that case prints the epoch in the default time
     * zone.
     */
    fun getLastUpdate(file: File): String {
        val timeLong = file.lastModified()
        val dateTime = Date(timeLong)
        // HH is hour of day 0-23, and the Gregorian calendar gives the year.
        val format = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPAN)
        return format.format(dateTime)
    }

    /**
     * With no dot, lastIndexOf is -1, so the start is 0 and the whole name comes back.
     * "archive.tar.gz" gives "gz". This is why renameSameName treats dotless names separately.
     */
    fun getExtension(fileName: String): String {
        if (fileName.length > 0) {
            return fileName.substring(fileName.lastIndexOf(".")+1, fileName.length)
        }
        return ""
    }

    /**
     * Cuts at the last dot, so "archive.tar.gz" gives "archive.tar". A name with no dot is
     * returned unchanged.
     */
    fun getNameWithoutExtension(fileName: String): String {
        val extensionPos = fileName.lastIndexOf(".")
        if (extensionPos != -1) {
            return fileName.substring(0, extensionPos)
        }
        return fileName
    }

    /**
     * Needs at least one "/" in fullPath, because a -1 end index makes substring throw.
     * "/sdcard/a.txt" gives "/sdcard".
     */
    fun getCurrentAbsPath(fullPath: String): String {
        return fullPath.substring(0, fullPath.lastIndexOf("/"))
    }

    /**
     * Like getCurrentAbsPath, but null or a path without a slash gives "". "/a.txt" also gives "",
     * since the slash is at index 0.
     */
    fun getPath(itemPath: String?): String {
        if(itemPath != null) {
            val lastSlashIndex = itemPath.lastIndexOf("/")
            if (lastSlashIndex != -1) {
                return itemPath.substring(0, lastSlashIndex)
            }
        }
        return ""
    }

    /**
     * With no slash, the whole string is returned. A trailing slash gives "".
     */
    fun getFileName(target_path: String): String {
        return target_path.substring(target_path.lastIndexOf("/") + 1, target_path.length)
    }

    /**
     * True means the text contains at least one forbidden character: backslash, slash, yen sign,
     * angle brackets, asterisk, question mark, double quote, bar, colon or semicolon.
     */
    fun checkInputText(text: String): Boolean {
        val NG_TEXT_PTN = "[" + "\\\\" + "/" + "¥" + "<" + ">" + "*" + "?" + "\"" + "|" + ":" + ";" + "]"
        val pattern = Pattern.compile(NG_TEXT_PTN)
        val match = pattern.matcher(text)
        return match.find()
    }


    /**
     * Each segment is form-encoded, so a space becomes "+". Trailing empty segments are dropped,
     * but a leading "/" leaves an empty first segment, so "/a b/c" becomes "//a+b/c".
     */
    fun pathEncode(str: String): String {
        DLOG.i("%s [pathEncode] %s", TAG, str)
        val sb = StringBuilder()
        try {
            val split = str.split(Regex("/"), 0).dropLastWhile { it.isEmpty() }
            for(part in split) {
                sb.append("/" + URLEncoder.encode(part, "UTF-8"))
            }
        } catch (e: UnsupportedEncodingException) {
            DLOG.e("%s [pathEncode] %s", TAG, str)
        }

        return sb.toString()
    }

    /*
    * Fileを開く
    */
    fun fileOpen(activityContext: Context, tempFile: String): Boolean {
        DLOG.i("%s [fileOpen]", TAG)
        // Returns true, without launching anything, when no MIME type is known for the extension.
        // Returns false when no app resolves the intent or when any exception is caught.
        val type = ExtensionUtil.getMimeType(getExtension(tempFile))
        if (!TextUtils.isEmpty(type)) {  // MimeTypeがあるか
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                try {
                    val uri = Uri.fromFile(File(tempFile))
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.setDataAndType(uri, type)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    if (intent.resolveActivity(activityContext.packageManager) != null) {
                        activityContext.startActivity(intent)
                    } else {
                        return false
                    }
                } catch (e: ActivityNotFoundException) {
                    return false
                } catch (e: IllegalStateException) {
                    DLOG.i("%s [fileOpen] IllegalStateException:%s", TAG, tempFile)
                    return false
                } catch (e: Exception) {
                    DLOG.e(e, "%s [fileOpen] Exception:%s", TAG, tempFile)
                    return false
                }
            } else {
                try {
                    val fileName = getFileName(tempFile)
                    val fDst = File(DirPathUtil.getCacheTmpDirectory().absolutePath, fileName)
                    // The copy is skipped when the file already sits in the cache temp folder.
                    // Otherwise an older copy with the same name is replaced.
                    if (tempFile != fDst.absolutePath) {
                        val fSrc = File(tempFile)
                        fileMoveCopy(fSrc, fDst, false) // コピー
                    }

                    // getUriForFile throws when fDst lies outside the paths set up for this
                    // provider authority, and the generic catch turns that into false.
                    val contentUri =
                        FileProvider.getUriForFile(activityContext, "jp.ad.radix.ac.fileprovider", fDst)
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.setDataAndType(contentUri, type)

                    // Lets the viewer app read and write through the content URI. NEW_TASK allows
                    // startActivity from a context that is not an Activity.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
                    if (intent.resolveActivity(activityContext.packageManager) != null) {
                        activityContext.startActivity(intent)
                    } else {
                        return false
                    }
                } catch (e: ActivityNotFoundException) {
                    return false
                } catch (e: IllegalStateException) {
                    DLOG.i("%s [fileOpen] IllegalStateException:%s", TAG, tempFile)
                    return false
                } catch (e: Exception) {
                    DLOG.e(e, "%s [fileOpen] Exception:%s", TAG, tempFile)
                    return false
                }
            }
        } else {
            return true
        }
        return true
    }

    /*
     * ファイルの移動またはコピー
     */
    @Throws(IOException::class)
    fun fileMoveCopy(srcFile: File, dstFile: File, isMove:Boolean = true) {
        DLOG.i("%s [fileMoveCopy] src:%s", TAG, srcFile.absolutePath)
        DLOG.i("%s [fileMoveCopy] dst:%s", TAG, dstFile.absolutePath)
        DLOG.i("%s [fileMoveCopy] isMove:%s", TAG, isMove.toString())

        // commons-io moveFile throws when the destination exists, so any old destination is
        // removed first. The delete result is not checked.
        if(dstFile.exists()) {
            dstFile.delete()
        }

        if(isMove) {
            // commons-io moveFile tries a rename first and falls back to copying and then deleting
            // the source.
            FileUtils.moveFile(srcFile, dstFile)
        }
        else {
            FileUtils.copyFile(srcFile, dstFile)
        }
    }
}
