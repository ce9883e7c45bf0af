/*
 * Writes one Java-serializable object to a file and reads it back. Both methods catch I/O failures
 * and pass them to DLOG.e instead of throwing.
 */
package jp.ad.radix.ac.model.utility

import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

object SerialDataHoldUtil {
    private val TAG = SerialDataHoldUtil::class.java.simpleName

    fun save(filePath: String, obj: Serializable) {
        try {
            DLOG.i("%s [save] %s", TAG, filePath)
            // Append is false, so each save replaces the file and it holds only the newest object.
            FileOutputStream(filePath, false).use { fileStream ->
                ObjectOutputStream(fileStream).use { oos -> oos.writeObject(obj) }
            }
        } catch (e: IOException) {
            DLOG.e(e, "%s [save]", TAG)
        }

    }

    fun load(fileName: String): Any? {
        var obj: Any? = null
        try {
            DLOG.i("%s [load] %s", TAG, fileName)
            FileInputStream(fileName).use { fileStream ->
                ObjectInputStream(fileStream).use { ois -> obj = ois.readObject() }
            }
        } catch (e: IOException) {
            DLOG.e(e, "%s [load]", TAG)
        } catch (e: ClassNotFoundException) {
            DLOG.e(e, "%s [load]", TAG)
        }

        // Stays null when the file is missing or unreadable, or when its class cannot be found, so
        // callers must null-check and cast.
        return obj
    }
}
