/*
 * Describes one element of ShareFolderResponse.entities; fields default to empty strings or false,
 * and instances are Serializable.
 */
package jp.ad.radix.ac.model.serverinterface.response

import java.io.Serializable

data class FolderFileResponse(
    var type: String = "",
    var absolutePath: String = "",
    var name: String = "",
    var extension: String = "",
    var updateDate: String = "",
    var size: String = "",
    var isCheckedFlg: Boolean = false
) : Serializable
