/*
 * Extends File with a selection flag and helpers for MIME type, hidden-name test, formatted
 * modification time, deletion and size, handling directories recursively for deletion and size.
 */
package jp.ad.radix.ac.model.extensions

import java.io.File
import java.net.URI
import java.text.SimpleDateFormat
import java.util.Locale

import jp.ad.radix.ac.model.utility.ExtensionUtil

class FileObject : File {

    // チェック用フラグ
    var isCheckedFlg: Boolean = false

    constructor(parent: File, child: String = "") : super(parent, child)
    constructor(parent: String, child: String) : super(parent, child)

    constructor(absolutePath: String) : super(absolutePath)
    constructor(url: URI) : super(url)

    // mimeType取得メソッド
    fun getMimeType() : String {
        return ExtensionUtil.getMimeType(this.extension)
    }

    // 隠しファイル判定メソッド
    fun isHideFile() = this.name.startsWith(".")

    // ファイルの日時編集
    fun updateDate() : String {
        // The kk pattern is 1-24 hour, so midnight prints as 24; a missing file has lastModified 0
        // and formats as the epoch.
        val sdf = SimpleDateFormat("yyyy/MM/dd kk:mm:ss", Locale.JAPANESE)
        return sdf.format(this.lastModified())
    }

    // ファイル削除
    fun deleteAction(): Boolean {
        try {
            if (this.isDirectory) {
                // Deletes contents before the directory and returns false if any part fails;
                // thrown exceptions also yield false.
                return this.deleteRecursively()
            } else {
                return this.delete()
            }
        } catch (e: Exception) {
            return false
        }
    }

    // ファイルサイズ取得
    fun getSize(): Long {
        if (this.isDirectory) {
            return getDirSize(this)
        } else {
            return this.length()
        }
    }

    /**
     * Sums file lengths depth-first; a null listFiles result for an unreadable directory adds 0,
     * and directory entries add nothing themselves.
     */
    private fun getDirSize(dir: File): Long {
        var size: Long = 0
        dir.listFiles()?.let {
                for (i in it) {
                    if (i.isDirectory) {
                        size += getDirSize(i)
                    } else {
                        size += i.length()
                    }
                }
            }
        return size
    }
}
