/*
 * Reads the copeId and signedurl elements of an XML reply into a CustomerAttachedResponse in one
 * pass of a namespace-aware pull parser. result and message are not taken from the XML. Reaching
 * the end of the document sets them to "0" and "", while a parse or I/O error sets "-1" and an
 * error message.
 */
package jp.ad.radix.ac.model.serverinterface.xml

import java.io.IOException
import java.io.StringReader

import jp.ad.radix.ac.model.serverinterface.response.CustomerAttachedResponse
import jp.ad.radix.ac.model.utility.DLOG
import jp.ad.radix.ac.model.utility.Utility

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory

class CustomerAttachedXml : BaseXml() {
    companion object {
        fun toResponse(xmlString: String): CustomerAttachedResponse {
            val response = CustomerAttachedResponse()

            try {
                val spf = XmlPullParserFactory.newInstance()
                spf.isNamespaceAware = true
                val xpp = spf.newPullParser()

                xpp.setInput(StringReader(xmlString))
                var eventType = xpp.eventType

                while (eventType != XmlPullParser.END_DOCUMENT) {
                    // Elements are matched by local name at any depth, and a repeated one
                    // overwrites the earlier value.
                    if (eventType == XmlPullParser.START_TAG && "copeId" == xpp.name) {
                        eventType = xpp.next()
                        response.copeId = Utility.isEmptyDefault(xpp.text)
                        DLOG.d(
                            "copeId:%s%s",
                            indentSpace(xpp.depth),
                            Utility.isEmptyDefault(xpp.text)
                        )
                    } else if (eventType == XmlPullParser.START_TAG && "signedurl" == xpp.name) {
                        eventType = xpp.next()
                        response.signedUrl = Utility.isEmptyDefault(xpp.text)
                        DLOG.d(
                            "signedUrl:%s%s",
                            indentSpace(xpp.depth),
                            Utility.isEmptyDefault(xpp.text)
                        )
                    }
                    eventType = xpp.next()
                }

                // This is set even when neither element appeared, so "0" here only means the whole
                // document parsed.
                response.result = "0"
                response.message = ""
            } catch (e: XmlPullParserException) {
                DLOG.e(e, "[toResponse]")
                response.result = "-1"
                response.message = "XMLパースエラー!!"
            } catch (e: IOException) {
                DLOG.e(e, "[toResponse]")
                response.result = "-1"
                response.message = "入出力エラー!!"
            }

            return response
        }
    }
}
