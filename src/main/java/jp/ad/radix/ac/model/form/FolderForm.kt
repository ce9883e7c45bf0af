/*
 * Adds a mutable check flag to FolderDto, passing the four string fields straight to its
 * constructor.
 */
package jp.ad.radix.ac.model.form

import jp.ad.radix.ac.model.dto.FolderDto

class FolderForm(
        type: String = "",
        absolutePath: String = "",
        updateDate: String = "",
        size: String = ""
) : FolderDto(type, absolutePath, updateDate, size) {
    // チェック用フラグ
    var isCheckedFlg: Boolean = false
}
