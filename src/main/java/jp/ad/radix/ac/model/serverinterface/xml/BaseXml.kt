/*
 * Builds the log prefix: indentCount spaces, then the count and a colon; 2 gives "  2:".
 */
package jp.ad.radix.ac.model.serverinterface.xml

open class BaseXml {
    companion object {
        fun indentSpace(indentCount: Int): String {
            var indentStr = ""

            for (idx in 0..indentCount - 1) {
                indentStr += " "
            }

            return indentStr + indentCount.toString() + ":"
        }
    }
}
