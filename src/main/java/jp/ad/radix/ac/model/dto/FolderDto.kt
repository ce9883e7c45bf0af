/*
 * Holds one file or folder entry as serializable string fields.
 */
package jp.ad.radix.ac.model.dto

import java.io.File
import java.io.Serializable

import jp.ad.radix.ac.model.utility.ItemUtil

open class FolderDto : Serializable {

    var type = ""
    var absolutePath = ""
    var name = ""
    var extension = ""
    var updateDate = ""
    var size = ""

    constructor()

    /**
     * Fills name with the last path segment from java.io.File and extension from ItemUtil, so
     * callers pass only type, path, date and size.
     */
    constructor(
        type        : String,
        absolutePath: String,
        updateDate  : String,
        size        : String
    ){
        this.type = type
        this.absolutePath = absolutePath
        this.name = File(absolutePath).name
        this.extension = ItemUtil.getExtension(absolutePath)
        this.updateDate = updateDate
        this.size = size
    }
}
