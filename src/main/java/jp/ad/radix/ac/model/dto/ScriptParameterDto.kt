/*
 * Splits a pipe-delimited message into up to eight string fields, leaving unset fields empty and
 * logging any parse failure.
 */
package jp.ad.radix.ac.model.dto

import jp.ad.radix.ac.model.utility.DLOG

// "|"区切りのパラメータ文字列を最大8項目に分解して保持する
class ScriptParameterDto() {

    var value1: String = ""
    var value2: String = ""
    var value3: String = ""
    var value4: String = ""
    var value5: String = ""
    var value6: String = ""
    var value7: String = ""
    var value8: String = ""


    constructor(message: String) : this() {
        try {
            // Trailing empty segments are dropped, so "a|b||" gives two args and an empty message
            // gives none.
            val args = message.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            this.value1 = args[0]
            // The first two indexes are unguarded, so with fewer than two args the exception goes
            // to the catch and value1 keeps whatever was set; args past the eighth are ignored.
            this.value2 = args[1]
            if (args.size > 2) this.value3 = args[2]
            if (args.size > 3) this.value4 = args[3]
            if (args.size > 4) this.value5 = args[4]
            if (args.size > 5) this.value6 = args[5]
            if (args.size > 6) this.value7 = args[6]
            if (args.size > 7) this.value8 = args[7]
        } catch (e: Exception) {
            DLOG.e(e, "ScriptParameterDto [constructor] %s", message)
        }
    }
}
