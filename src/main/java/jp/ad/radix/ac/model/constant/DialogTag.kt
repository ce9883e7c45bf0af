/*
 * Numbers dialog kinds as integers from -1 to 13; none uses -2, so it differs from every real tag,
 * including ERROR.
 */
package jp.ad.radix.ac.model.constant

enum class DialogTag(val value: Int) {

    ERROR(-1),
    FINISH(0),
    ADDRESS_INPORT(1),
    ADDRESS_EXPORT(2),
    DELETE(3),
    EXCHANGE(4),
    NEW_FOLDER(5),
    RENAME(6),
    UPLOAD(7),
    DOWNLOAD(8),
    LOGIN(9),
    PROGRESS(10),
    OPINION(11),
    LOGOUT(12),
    ERROR_LOGOUT(13),

    none(-2);

    fun get(): Int {
        return value
    }
}
