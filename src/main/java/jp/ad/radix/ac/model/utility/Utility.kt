/*
 * Stateless string, hashing, colour and version helpers. Hashing turns a MessageDigest result into
 * lowercase hex, and the join helpers build delimited lists that drop blank or "null" entries.
 */
package jp.ad.radix.ac.model.utility

import android.content.Context
import android.os.Build
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import jp.ad.radix.ac.BuildConfig

object Utility {

    private val TAG = Utility::class.java.simpleName

    /**
     * Only null or zero length picks def; a string of spaces is returned as it is.
     */
    fun isEmptyDefault(str: CharSequence?, def: CharSequence = ""): String = if (str.isNullOrEmpty()) def.toString() else str.toString()


    /**
     * Runs f only when every argument is non-null, passing the smart-cast values; otherwise
     * nothing happens.
     */
    fun <T1 : Any, T2 : Any> ensureNotNull(p1: T1?, p2: T2?, f: (T1, T2) -> Unit) {
        if (p1 != null && p2 != null) f(p1, p2)
    }

    fun <T1 : Any, T2 : Any, T3 : Any> ensureNotNull(p1: T1?, p2: T2?, p3: T3?, f: (T1, T2, T3) -> Unit) {
        if (p1 != null && p2 != null && p3 != null) f(p1, p2, p3)
    }


    fun isNullOrEmptyList(list: List<*>?) = list == null || list.isEmpty()
    fun isNullOrEmptyList(list: Array<*>?) = list == null || list.isEmpty()

    /**
     * Skips blank entries and the literal text "null", adding the delimiter only between kept
     * entries, e.g. ["a", " ", "null", "b"] gives "a,b".
     */
    fun joinedToString(array: Array<String>?, delimit: String = ","): String {
        if (isNullOrEmptyList(array)) return ""
        val builder = StringBuilder()
        for (str in array!!) {
            if (str.isBlank() or(str == "null")) continue
            if (builder.isNotEmpty()) builder.append(delimit)
            builder.append(str)
        }
        return builder.toString()
    }

    fun joinedToString(list: List<String>?, delimit: String = ","): String {
        if (isNullOrEmptyList(list)) return ""
        return joinedToString(list!!.toTypedArray(), delimit)
    }

    /**
     * Assumes the builder ends with one trailing delimiter and cuts that many characters off, e.g.
     * "a,b," gives "a,b"; an empty builder gives "".
     */
    @JvmOverloads
    fun joinedBuilderToString(builder: StringBuilder, delimit: String = ","): String {
        val n = delimit.length
        return if (builder.isEmpty()) "" else builder.substring(0, builder.length - n)
    }

    fun previousCutString(str: String, num: Int = 1): String {
        val sb = StringBuilder(str)
        return sb.substring(0, if (sb.length <= num) sb.length else num)
    }

    /**
     * Drops the first num characters; when the string is not longer than num only its last
     * character is kept, e.g. "abc" with 5 gives "c", and "" gives "".
     */
    fun behindCutString(str: String, num: Int = 1): String {
        val sb = StringBuilder(str)
        return sb.substring(if (sb.length <= num) maxOf(sb.length - 1, 0) else num, sb.length)
    }

    fun sha1(source: String): String {
        return encryptString("SHA-1", source)
    }

    /**
     * An algorithm the platform lacks is logged and yields "".
     */
    fun encryptString(algorithm: String, source: String): String {
        val messageDigest: MessageDigest
        try {
            messageDigest = MessageDigest.getInstance(algorithm)
        } catch (e: NoSuchAlgorithmException) {
            DLOG.e(e, "%s [encryptString]", TAG)
            return ""
        }

        val bytes = source.toByteArray()
        messageDigest.update(bytes)
        val digest = messageDigest.digest()
        val builder = StringBuilder()
        for (byte in digest) {
            // Masking turns the signed byte into 0..255, and a value below 16 gets a leading zero
            // so each byte is two hex digits, e.g. -1 gives "ff" and 10 gives "0a".
            val b = byte.toInt() and 0xff
            if (b < 16) builder.append("0") // 16 以上の数値は通す
            builder.append(Integer.toHexString(b))
        }
        return builder.toString()
    }

    /**
     * Before API 23 the deprecated Resources.getColor is the call used, hence the suppression.
     */
    @Suppress("DEPRECATION")
    fun getColor(context: Context, @ColorRes id: Int): Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ContextCompat.getColor(context, id)
        } else {
            context.resources.getColor(id)
        }
    }

    fun getAppVersionCode() = Integer.toString(BuildConfig.VERSION_CODE)

    /**
     * Parses each dot-separated part as an integer to drop leading zeros, e.g. "01.05.021" becomes
     * "1.5.21"; a non-numeric part throws NumberFormatException.
     */
    fun formatVersion(version: String) = version.split(".").map {
        Integer.parseInt(it).toString()
    }.joinToString(".")

    /**
     * @return 1.5.0 のドット区切りフォーマットを返す
     */
    fun getAppVersion(): String {
        return "1.5.21"
    }
}
