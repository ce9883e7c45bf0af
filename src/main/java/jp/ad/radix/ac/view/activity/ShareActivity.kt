/*
 * Receives content shared from another app through an ACTION_SEND intent and saves it into the
 * user's documents folder. onCreate checks a stored login flag first, then calls handleSendOther,
 * which passes a stream attachment to saveUrlToFile and shared text to saveTxtToFile.
 * saveUrlToFile copies the bytes under the provider's display name, and saveTxtToFile writes a
 * timestamped .txt file. Both savers report success or failure with a toast, and hankakuToZenkaku
 * swaps characters in the subject or title before they become part of a file name. The activity
 * sets no layout and calls finish in every branch of onCreate.
 */
package jp.ad.radix.ac.view.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.provider.OpenableColumns
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.gu.toolargetool.TooLargeTool

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.FileWriter
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import jp.ad.radix.ac.R
import jp.ad.radix.ac.model.api.App
import jp.ad.radix.ac.model.utility.DLOG
import jp.ad.radix.ac.model.utility.DirPathUtil
import jp.ad.radix.ac.model.utility.ItemUtil
import jp.ad.radix.ac.model.utility.preferences.PrefSettingUtil

/** 別アプリからファイル保存用 */
class ShareActivity : AppCompatActivity() {

    companion object {
        val TAG = ShareActivity::class.java.simpleName
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        TooLargeTool.startLogging(this.application)
        // Only the exact stored value "1" counts as logged in, and any other value shows the
        // not-logged-in toast without reading the intent.
        if (PrefSettingUtil.load(PrefSettingUtil.SetConst.LOGIN_AUTH) == "1") {
            // Only ACTION_SEND is handled, so any other action, such as ACTION_SEND_MULTIPLE, ends
            // with the not-share toast.
            if (intent != null && Intent.ACTION_SEND == intent.action) {
                handleSendOther(intent)
            } else {
                Toast.makeText(
                        this,
                        this@ShareActivity.getString(R.string.error_message_not_share_file),
                        Toast.LENGTH_SHORT
                ).show()
            }
            // The saves run synchronously on the main thread, so the files are written before
            // finish is reached.
            finish()
        } else {
            Toast.makeText(
                    this,
                    this@ShareActivity.getString(R.string.error_message_share_file_not_login),
                    Toast.LENGTH_LONG
            ).show()
            finish()
        }
    }

    /**
     * Handle send single
     *
     * @param intent Intent
     */
    private fun handleSendOther(intent: Intent) {
        // The safe cast gives null when EXTRA_STREAM is absent or is not a Uri, so the stream save
        // is then skipped.
        val url = intent.getParcelableExtra<Parcelable>(Intent.EXTRA_STREAM) as? Uri
        if (url != null) {
            saveUrlToFile(url, DirPathUtil.getDocumentsMyFolderDirectory())
        }
        // For handling shared text
        val src = intent.getStringExtra(Intent.EXTRA_TEXT)
        // This check is independent of the stream check, so one share carrying both a stream and
        // text writes two files and shows two toasts.
        if (src != null) {
            saveTxtToFile(intent, src, DirPathUtil.getDocumentsMyFolderDirectory())
        }
    }

    fun saveUrlToFile(srcUrl: Uri, distDir: File) {
        val contentResolver = App.context.contentResolver
        val cursor = contentResolver.query(srcUrl, null, null, null, null)
        val fileName: String = try {
            if (cursor != null) {
                // The name comes from the provider's DISPLAY_NAME column of the first row.
                val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                cursor.moveToFirst()
                cursor.getString(nameIndex)
            } else {
                ""
            }
        } finally {
            // Closing in finally releases the cursor even when reading the name throws.
            cursor?.close()
        }
        try {
            // ItemUtil chooses the target path from the bare name and the destination directory,
            // passing true.
            val renameFile = ItemUtil.renameSameNameFileEasy(File(fileName), distDir, true)
            // Both streams are closed by use. Opening the output with append false truncates any
            // existing file at that path.
            contentResolver.openInputStream(srcUrl)?.use { inputStream ->
                FileOutputStream(renameFile, false).use { fileOutputStream ->
                    inputStream.copyTo(fileOutputStream)
                }
            }
            Toast.makeText(
                    this@ShareActivity,
                    this@ShareActivity.getString(R.string.message_share_file),
                    Toast.LENGTH_SHORT
            ).show()
        } catch (e: FileNotFoundException) {
            // FileNotFoundException is a subclass of IOException, so this clause must come first
            // to be reached. The order then runs from narrow to broad.
            Toast.makeText(
                    this@ShareActivity,
                    this@ShareActivity.getString(R.string.error_message_share_file),
                    Toast.LENGTH_SHORT
            ).show()
            DLOG.i(e, "%s [saveUrlToFile1]", TAG)
        } catch (e: IOException) {
            Toast.makeText(
                    this@ShareActivity,
                    this@ShareActivity.getString(R.string.error_message_share_file),
                    Toast.LENGTH_SHORT
            ).show()
            DLOG.i(e, "%s [saveUrlToFile2]", TAG)
        } catch (e: Exception) {
            // Any remaining exception lands here and is the only case logged at error level rather
            // than info.
            Toast.makeText(
                    this@ShareActivity,
                    this@ShareActivity.getString(R.string.error_message_share_file),
                    Toast.LENGTH_SHORT
            ).show()
            DLOG.e(e, "%s [saveUrlToFile3]", TAG)
        }
    }

    fun saveTxtToFile(intent: Intent, srcStr: String, distDir: File) {
        var fileName = intent.getStringExtra(Intent.EXTRA_SUBJECT)
        fileName = if (fileName != null) {
            hankakuToZenkaku(fileName)
        } else {
            "TXT"
        }
        // The pattern runs down to milliseconds, so two texts saved within the same second still
        // get distinct names.
        @SuppressLint("SimpleDateFormat")
        val sdf = SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.JAPAN)
        /// タイトル
        val title = intent.getStringExtra(Intent.EXTRA_TITLE)
        // Title takes precedence over subject, and subject over "TXT". For example, subject "a/b"
        // with no title gives "a／b_" plus the timestamp plus ".txt".
        fileName = (title?.let { hankakuToZenkaku(it) } ?: fileName) + "_" + sdf.format(Date()) + ".txt"
        val txtFile = File(distDir, fileName)
        try {
            // FileWriter replaces any existing content and writes with the platform default
            // charset.
            val writer = FileWriter(txtFile)
            writer.use {
                it.write(srcStr)
            }
            Toast.makeText(
                    this@ShareActivity,
                    this@ShareActivity.getString(R.string.message_share_file),
                    Toast.LENGTH_SHORT
            ).show()
        } catch (e: FileNotFoundException) {
            Toast.makeText(
                    this@ShareActivity,
                    this@ShareActivity.getString(R.string.error_message_share_file),
                    Toast.LENGTH_SHORT
            ).show()
            DLOG.i(e, "%s [saveTxtToFile1]", TAG)
        } catch (e: IOException) {
            Toast.makeText(
                    this@ShareActivity,
                    this@ShareActivity.getString(R.string.error_message_share_file),
                    Toast.LENGTH_SHORT
            ).show()
            DLOG.i(e, "%s [saveTxtToFile2]", TAG)
        } catch (e: Exception) {
            Toast.makeText(
                    this@ShareActivity,
                    this@ShareActivity.getString(R.string.error_message_share_file),
                    Toast.LENGTH_SHORT
            ).show()
            DLOG.e(e, "%s [saveTxtToFile3]", TAG)
        }
    }

    /**
     * ファイル送信の未対応難件
     *
     * @param value ファイル名
     * @return 送信可能なファイル名
     */
    fun hankakuToZenkaku(value: String): String {
        // Each character is swapped in place for exactly one full-width character, so the length
        // never changes. For example, "a:b?" becomes "a：b？", while the input "x" comes back
        // unchanged.
        val builder = StringBuilder(value)
        // 半角コードを全角コードに置き換え
        for (i in 0 until builder.length) {
            when (builder[i]) {
                '*' -> builder.setCharAt(i, '＊')
                '?' -> builder.setCharAt(i, '？')
                '"' -> builder.setCharAt(i, '”')
                '<' -> builder.setCharAt(i, '＜')
                '>' -> builder.setCharAt(i, '＞')
                '|' -> builder.setCharAt(i, '｜')
                '/' -> builder.setCharAt(i, '／')
                ':' -> builder.setCharAt(i, '：')
                '¥' -> builder.setCharAt(i, '￥')
                '\\' -> builder.setCharAt(i, '￥')
            }// 半角Windows非対応文字(*?/:\"><|) 未対応のみ
        }
        // Characters outside the listed set pass through untouched.
        return builder.toString()
    }
}
