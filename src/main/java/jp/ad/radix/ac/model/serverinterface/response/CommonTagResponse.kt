/*
 * Holds one tag's id, name, a count kept as text, tagDiv, an optional Bitmap image and a selection
 * flag, and is marked Serializable.
 */
package jp.ad.radix.ac.model.serverinterface.response

import android.graphics.Bitmap

import java.io.Serializable

data class CommonTagResponse(
    var tagId : String = "",
    var tagName : String = "",
    var tagMidokuCount : String = "",
    var tagDiv : String = "",
    var tagImage : Bitmap? = null,
    var isCheckedFlg: Boolean = false
): Serializable
