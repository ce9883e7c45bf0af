/*
 * Adds directory and permission strings to ResultResponse, plus a mutable list of
 * FolderFileResponse entries that starts empty.
 */
package jp.ad.radix.ac.model.serverinterface.response

data class ShareFolderResponse(
        var currentDirectory: String = "",
        var absolutePath: String = "",
        var readable: String = "",
        var writable: String = "",
        var entities: MutableList<FolderFileResponse> = ArrayList()
) : ResultResponse()
