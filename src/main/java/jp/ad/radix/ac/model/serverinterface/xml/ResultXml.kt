/*
 * Turns a server reply in XML into a ResultResponse by walking the document with a pull parser and
 * copying the text of the result and message elements into it. Parser and reader failures are
 * caught here and returned inside the same response, not thrown to the caller.
 */
package jp.ad.radix.ac.model.serverinterface.xml

import java.io.IOException
import java.io.StringReader

import jp.ad.radix.ac.model.serverinterface.response.ResultResponse
import jp.ad.radix.ac.model.utility.DLOG
import jp.ad.radix.ac.model.utility.Utility

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory

/**
 * 汎用XMLオブジェクト XML to ResultResponse
 */
class ResultXml : BaseXml() {
    companion object {

        /**
         * 汎用Xmlを解析し結果を返す
         * @param xmlString Xml文字列
         * @return ResultResponse
         */
        fun toResponse(xmlString: String): ResultResponse {

            val response = ResultResponse()

            try {
                val xmlFactoryObject = XmlPullParserFactory.newInstance()
                xmlFactoryObject.isNamespaceAware = true
                val parser = xmlFactoryObject.newPullParser()
                parser.setInput(StringReader(xmlString))
                var eventType: Int = parser.eventType
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {
                        when (parser.name) {
                            "result" -> {
                                // Steps from the start tag to the next event, which is expected to
                                // be the element text; for <result>0</result> the text read is
                                // "0". If an element appears twice, the later value overwrites the
                                // earlier one.
                                parser.next()
                                response.result = Utility.isEmptyDefault(parser.text)
                                DLOG.d("setResult:%s%s", BaseXml.indentSpace(parser.depth), Utility.isEmptyDefault(parser.text))
                            }
                            "message" -> {
                                parser.next()
                                response.message = Utility.isEmptyDefault(parser.text)
                                DLOG.d("setMessage:%s%s", BaseXml.indentSpace(parser.depth), Utility.isEmptyDefault(parser.text))
                            }
                        }
                    }
                    eventType = parser.next()
                }
            } catch (exception: XmlPullParserException) {
                DLOG.e(exception, "[toResponse]")
                // Both catch branches overwrite result and message, so any values read before the
                // failure are lost and result becomes "-1".
                response.result = "-1"
                response.message = "XMLパースエラー!!"
            } catch (exception: IOException) {
                DLOG.e(exception, "[toResponse]")
                response.result = "-1"
                response.message = "入出力エラー!!"
            }

            return response
        }

    }

}
