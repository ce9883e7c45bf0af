/*
 * Orders files by path (type 0), last-modified time (type 1) or length (type 2). Order 0 sorts
 * ascending, and any other order value sorts descending by swapping the operands.
 */
package jp.ad.radix.ac.model.sort

import java.io.File
import java.util.Comparator

/**
 * ファイルコンパレータオブジェクト
 * @param type 判断タイプ
 * @param order 降順昇順
 */
class FileComparator(type : String, order : String) : Comparator<File> {

    /**
     * Both settings are parsed once, here, so a non-numeric string throws NumberFormatException
     * when the comparator is built.
     */
    private val mType = type.toInt()
    private val mOrder = order.toInt()

    override fun compare(f1: File?, f2: File?): Int {
        when(mType) {
            0 -> {
                return if(mOrder == 0) {
                    // Null files are not allowed: each branch dereferences them with !!.
                    f1!!.compareTo(f2!!)
                } else {
                    f2!!.compareTo(f1!!)
                }
            }
            1 -> {
                return if(mOrder == 0) {
                    // Equal timestamps give 0.
                    f1!!.lastModified().compareTo(f2!!.lastModified())
                } else {
                    f2!!.lastModified().compareTo(f1!!.lastModified())
                }
            }
            2 -> {
                return if(mOrder == 0) {
                    f1!!.length().compareTo(f2!!.length())
                } else {
                    f2!!.length().compareTo(f1!!.length())
                }
            }
        }
        return 1
    }
}
