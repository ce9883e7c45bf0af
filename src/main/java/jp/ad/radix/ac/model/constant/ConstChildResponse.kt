/*
 * Lists integer codes for child selection results, with none at -1 outside the 2 to 6 range.
 */
package jp.ad.radix.ac.model.constant

enum class ConstChildResponse(val value: Int) {

    SELECT_MYFOLDER(2),
    SELECT_SHAREFOLDER(3),
    SELECT_SHAREFOLDER_OTHER(4),
    SELECT_UPLOAD_FILE(5),
    SELECT_PHOTO(6),

    none(-1);

    fun get(): Int {
        return value
    }
}
