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
     * Both arguments must be numeric strings, or toInt throws NumberFormatException. Order 0 sorts
     * ascending; any other value sorts descending.
     */
    private val mType = type.toInt()
    private val mOrder = order.toInt()

    override fun compare(f1: File?, f2: File?): Int {
        when(mType) {
            0 -> {
                return if(mOrder == 0) {
                    // Compares the files' pathnames.
                    f1!!.compareTo(f2!!)
                } else {
                    f2!!.compareTo(f1!!)
                }
            }
            1 -> {
                return if(mOrder == 0) {
                    // Never returns 0: equal timestamps give 1.
                    if(f1!!.lastModified() >= f2!!.lastModified()) 1 else -1
                } else {
                    if(f2!!.lastModified() >= f1!!.lastModified()) 1 else -1
                }
            }
            2 -> {
                return if(mOrder == 0) {
                    if(f1!!.length() >= f2!!.length()) 1 else -1
                } else {
                    if(f2!!.length() >= f1!!.length()) 1 else -1
                }
            }
        }
        // Any type other than 0, 1 or 2 gives 1 for every pair.
        return 1
    }
}
