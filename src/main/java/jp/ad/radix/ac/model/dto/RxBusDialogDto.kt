/*
 * Carries a dialog message and tag id, defaulting to DialogTag.none.
 */
package jp.ad.radix.ac.model.dto

import jp.ad.radix.ac.model.constant.DialogTag

data class RxBusDialogDto(
        var message: String = "",
        var tagId: Int = DialogTag.none.get()
)
