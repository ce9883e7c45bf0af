/*
 * Maps a login reply XML onto a LoginResponse by scanning every event once with a namespace-aware
 * pull parser and copying the text of nine known elements into fields. Elements are matched by
 * local name regardless of nesting, so a tag at any depth counts, a later duplicate overwrites an
 * earlier one, and unknown tags are skipped. On success, result and message come only from the
 * XML. A parse or read failure forces them to "-1" and an error message.
 */
package jp.ad.radix.ac.model.serverinterface.xml

import java.io.IOException
import java.io.StringReader

import jp.ad.radix.ac.model.serverinterface.response.LoginResponse
import jp.ad.radix.ac.model.utility.DLOG
import jp.ad.radix.ac.model.utility.Utility

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory

class LoginXml : BaseXml() {
    companion object {
        fun toResponse(xmlString: String): LoginResponse {
            val response = LoginResponse()

            try {
                val spf = XmlPullParserFactory.newInstance()
                spf.isNamespaceAware = true
                val xpp = spf.newPullParser()

                xpp.setInput(StringReader(xmlString))
                var eventType = xpp.eventType

                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG && "result" == xpp.name) {
                        // next() moves to the element's text. For an empty element it reaches the
                        // END_TAG instead, and the trailing next() below moves past it.
                        eventType = xpp.next()
                        response.result = Utility.isEmptyDefault(xpp.text)
                        DLOG.d("setResult:%s%s", indentSpace(xpp.depth), Utility.isEmptyDefault(xpp.text))
                    } else if (eventType == XmlPullParser.START_TAG && "message" == xpp.name) {
                        eventType = xpp.next()
                        response.message = Utility.isEmptyDefault(xpp.text)
                        DLOG.d("setMessage:%s%s", indentSpace(xpp.depth), Utility.isEmptyDefault(xpp.text))
                    } else if (eventType == XmlPullParser.START_TAG && "id" == xpp.name) {
                        eventType = xpp.next()
                        response.id = Utility.isEmptyDefault(xpp.text)
                        DLOG.d("setId:%s%s", indentSpace(xpp.depth), Utility.isEmptyDefault(xpp.text))
                    } else if (eventType == XmlPullParser.START_TAG && "ddns" == xpp.name) {
                        eventType = xpp.next()
                        response.ddns = Utility.isEmptyDefault(xpp.text)
                        DLOG.d("setDdns:%s%s", indentSpace(xpp.depth), Utility.isEmptyDefault(xpp.text))
                    } else if (eventType == XmlPullParser.START_TAG && "customerNo" == xpp.name) {
                        eventType = xpp.next()
                        response.customerNo = Utility.isEmptyDefault(xpp.text)
                        DLOG.d("setCustomerNo:%s%s", indentSpace(xpp.depth), Utility.isEmptyDefault(xpp.text))
                    } else if (eventType == XmlPullParser.START_TAG && "alritPort" == xpp.name) {
                        // The alritPort element is stored in response.port, not in a field named
                        // after the tag.
                        eventType = xpp.next()
                        response.port = Utility.isEmptyDefault(xpp.text)
                        DLOG.d("alritPort:%s%s", indentSpace(xpp.depth), Utility.isEmptyDefault(xpp.text))
                    } else if (eventType == XmlPullParser.START_TAG && "alritVersion" == xpp.name) {
                        eventType = xpp.next()
                        response.alritVersion = Utility.isEmptyDefault(xpp.text)
                        DLOG.d("alritVersion:%s%s", indentSpace(xpp.depth), Utility.isEmptyDefault(xpp.text))
                    } else if (eventType == XmlPullParser.START_TAG && "userCd" == xpp.name) {
                        eventType = xpp.next()
                        response.userCd = Utility.isEmptyDefault(xpp.text)
                        DLOG.d("setUserCd:%s%s", indentSpace(xpp.depth), Utility.isEmptyDefault(xpp.text))
                    } else if (eventType == XmlPullParser.START_TAG && "companyId" == xpp.name) {
                        eventType = xpp.next()
                        response.companyId = Utility.isEmptyDefault(xpp.text)
                        DLOG.d("companyId:%s%s", indentSpace(xpp.depth), Utility.isEmptyDefault(xpp.text))
                    }
                    // Runs after every branch, skipping the text or end tag just read, and moves
                    // on from any event not matched above.
                    eventType = xpp.next()
                }
            } catch (e: XmlPullParserException) {
                DLOG.e(e, "[toResponse]")
                // Fields read before the error keep their values; only result and message are
                // overwritten.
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
