/*
 * Parses an XML address-detail reply into an AddressDetailResponse in one pass over the
 * pull-parser events, from the start of the document to its end. Each known element name selects
 * one of two kinds of branch. A single-value branch reads the one event after the start tag into a
 * response field. A nested loop, used for tag, mail and tel, reads child elements until its
 * closing tag. Repeated tag, mailAddress and telNo entries are gathered in local lists, which are
 * attached to the response only after the walk completes. Parse and read failures are caught and
 * reported through the result and message fields of the returned object.
 */
package jp.ad.radix.ac.model.serverinterface.xml

import java.io.IOException
import java.io.StringReader

import jp.ad.radix.ac.model.serverinterface.response.AddressDetailResponse
import jp.ad.radix.ac.model.serverinterface.response.CommonTagResponse
import jp.ad.radix.ac.model.utility.DLOG
import jp.ad.radix.ac.model.utility.Utility

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory

class AddressDetailXml : BaseXml() {

    /**
     * All parsing lives in the companion, so callers use AddressDetailXml.toResponse without
     * creating an instance.
     */
    companion object {

        /**
         * XMLを取り出し AddressDetailResponseインスタンスを生成する
         */
        fun toResponse(xmlString: String): AddressDetailResponse {
            // This object is returned in every case, including after an exception, so any fields
            // assigned before a failure stay set.
            val response = AddressDetailResponse()
            // These lists collect entries from the whole document, so a tag, mail or tel block
            // that appears more than once adds to the same list rather than replacing it.
            val tagList: MutableList<CommonTagResponse> = mutableListOf()
            val mailList: MutableList<String> = mutableListOf()
            val telNoList: MutableList<String> = mutableListOf()
            try {
                // パーサー生成
                val factory = XmlPullParserFactory.newInstance()
                // With namespaces enabled, parser.name yields the local name, so a prefixed
                // element such as ns:result still matches the plain names compared below.
                factory.setNamespaceAware(true)
                val parser = factory.newPullParser()

                // XMLセット
                parser.setInput(StringReader(xmlString))

                // XML解析
                // XMLイベント種類の取得
                var eventType = parser.eventType

                // 文書終了するまで繰り返す
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    // Elements are matched by local name at any depth, so the same name anywhere
                    // fills the same field. When a name appears twice, the later value overwrites
                    // the first: two companyName elements leave only the second.
                    if (eventType == XmlPullParser.START_TAG && parser.name == "result") {
                        // The value is taken from the single event right after the start tag. For
                        // an empty element that event is already the end tag, and its text is what
                        // gets passed on; the advance at the bottom of the outer loop then steps
                        // past it.
                        eventType = parser.next() // TEXTに移動
                        response.result = Utility.isEmptyDefault(parser.text)
                        DLOG.d("setResult:%s%s", indentSpace(parser.depth), parser.text)

                    } else if (eventType == XmlPullParser.START_TAG && parser.name == "message") {
                        eventType = parser.next() // TEXTに移動
                        response.message = Utility.isEmptyDefault(parser.text)
                        DLOG.d("setMessage:%s%s", indentSpace(parser.depth), parser.text)

                    } else if (eventType == XmlPullParser.START_TAG && parser.name == "shareAddressFlg") {
                        eventType = parser.next() // TEXTに移動
                        response.shareAddressFlg = Utility.isEmptyDefault(parser.text)
                        DLOG.d("setShareAddressFlg:%s%s", indentSpace(parser.depth), parser.text)
                    } else if (eventType == XmlPullParser.START_TAG && parser.name == "tag") {
                        // tagの終わりまで
                        eventType = parser.next()
                        val node = CommonTagResponse()
                        // Runs until the end tag named tag. The end tags of tagId and tagName, and
                        // the events of any other child, are passed over by the advance at the
                        // bottom of this inner loop.
                        while (eventType != XmlPullParser.END_TAG || parser.name != "tag") {
                            if (eventType == XmlPullParser.START_TAG && parser.name == "tagId") {
                                eventType = parser.next()
                                node.tagId = Utility.isEmptyDefault(parser.text)
                                DLOG.d("setTagId:%s%s", indentSpace(parser.depth), parser.text)
                            } else if (eventType == XmlPullParser.START_TAG && parser.name == "tagName") {
                                eventType = parser.next()
                                node.tagName = Utility.isEmptyDefault(parser.text)
                                DLOG.d("setTagName:%s%s", indentSpace(parser.depth), parser.text)
                            }
                            eventType = parser.next()
                        }
                        // One node is added per tag element, even when it had neither tagId nor
                        // tagName; in that case those fields keep the values the new
                        // CommonTagResponse started with.
                        tagList.add(node)
                    } else if (eventType == XmlPullParser.START_TAG && parser.name == "companyName") {
                        eventType = parser.next() // TEXTに移動
                        response.companyName = Utility.isEmptyDefault(parser.text)
                        DLOG.d("setCompanyName:%s%s", indentSpace(parser.depth), parser.text)

                    } else if (eventType == XmlPullParser.START_TAG && parser.name == "addressUji") {
                        eventType = parser.next() // TEXTに移動
                        response.addressUji = Utility.isEmptyDefault(parser.text)
                        DLOG.d("setAddressUji:%s%s", indentSpace(parser.depth), parser.text)

                    } else if (eventType == XmlPullParser.START_TAG && parser.name == "addressNa") {
                        eventType = parser.next() // TEXTに移動
                        response.addressNa = Utility.isEmptyDefault(parser.text)
                        DLOG.d("setAddressNa:%s%s", indentSpace(parser.depth), parser.text)

                    } else if (eventType == XmlPullParser.START_TAG && parser.name == "addressUjiKana") {
                        eventType = parser.next() // TEXTに移動
                        response.addressUjiKana = Utility.isEmptyDefault(parser.text)
                        DLOG.d("setAddressUjiKana:%s%s", indentSpace(parser.depth), parser.text)

                    } else if (eventType == XmlPullParser.START_TAG && parser.name == "addressNaKana") {
                        eventType = parser.next() // TEXTに移動
                        response.addressNaKana = Utility.isEmptyDefault(parser.text)
                        DLOG.d("setAddressNaKana:%s%s", indentSpace(parser.depth), parser.text)

                    } else if (eventType == XmlPullParser.START_TAG && parser.name == "officialPosition") {
                        eventType = parser.next() // TEXTに移動
                        response.officialPosition = Utility.isEmptyDefault(parser.text)
                        DLOG.d("setOfficialPosition:%s%s", indentSpace(parser.depth), parser.text)

                    } else if (eventType == XmlPullParser.START_TAG && parser.name == "userGroup") {
                        eventType = parser.next() // TEXTに移動
                        response.userGroup = Utility.isEmptyDefault(parser.text)
                        DLOG.d("setUserGroup:%s%s", indentSpace(parser.depth), parser.text)

                    } else if (eventType == XmlPullParser.START_TAG && parser.name == "addressNo") {
                        eventType = parser.next() // TEXTに移動
                        response.addressNo = Utility.isEmptyDefault(parser.text)
                        DLOG.d("setAddressNo:%s%s", indentSpace(parser.depth), parser.text)

                    } else if (eventType == XmlPullParser.START_TAG && parser.name == "userAddress") {
                        eventType = parser.next() // TEXTに移動
                        response.userAddress = Utility.isEmptyDefault(parser.text)
                        DLOG.d("setUserAddress:%s%s", indentSpace(parser.depth), parser.text)

                    } else if (eventType == XmlPullParser.START_TAG && parser.name == "homepageUrl") {
                        eventType = parser.next() // TEXTに移動
                        response.homepageUrl = Utility.isEmptyDefault(parser.text)
                        DLOG.d("setHomepageUrl:%s%s", indentSpace(parser.depth), parser.text)

                    } else if (eventType == XmlPullParser.START_TAG && parser.name == "mail") {
                        // mailの終わりまで
                        eventType = parser.next()
                        // Reads to the end of mail, so every mailAddress inside it is collected; an
                        // empty one is kept as "".
                        while (eventType != XmlPullParser.END_TAG || parser.name != "mail") {
                            if (eventType == XmlPullParser.START_TAG && parser.name == "mailAddress") {
                                eventType = parser.next()
                                mailList.add(Utility.isEmptyDefault(parser.text))
                                DLOG.d("mailAddress:%s%s", indentSpace(parser.depth), parser.text)
                            }
                            eventType = parser.next()
                        }

                    } else if (eventType == XmlPullParser.START_TAG && parser.name == "tel") {
                        // telNo以外の終了タグまで
                        eventType = parser.next()
                        // Unlike the mail loop, this one stops at the first end tag not named
                        // telNo, normally the closing tel. For example, a tel holding two telNo
                        // children adds two entries in document order. The end tag of any other
                        // child inside tel would also end the loop at that point.
                        while (eventType != XmlPullParser.END_TAG || parser.name == "telNo") {
                            if (eventType == XmlPullParser.START_TAG && parser.name == "telNo") {
                                eventType = parser.next()
                                telNoList.add(Utility.isEmptyDefault(parser.text))
                                DLOG.d("telNo:%s%s", indentSpace(parser.depth), parser.text)
                            }
                            eventType = parser.next()
                        }

                    } else if (eventType == XmlPullParser.START_TAG && parser.name == "faxNo") {
                        eventType = parser.next() // TEXTに移動
                        response.faxNo = Utility.isEmptyDefault(parser.text)
                        DLOG.d("setFaxNo:%s%s", indentSpace(parser.depth), parser.text)

                    } else if (eventType == XmlPullParser.START_TAG && parser.name == "addressRemarks") {
                        eventType = parser.next() // TEXTに移動
                        response.addressRemarks = Utility.isEmptyDefault(parser.text)
                        DLOG.d("setAddressRemarks:%s%s", indentSpace(parser.depth), parser.text)

                    } else if (eventType == XmlPullParser.START_TAG && parser.name == "image") {
                        eventType = parser.next() // TEXTに移動
                        response.image = Utility.isEmptyDefault(parser.text)
                        DLOG.d("setImage:%s%s", indentSpace(parser.depth), parser.text)

                    }
                    // Advances after every event, including the value event consumed by a branch
                    // or the closing tag that ended a nested loop, so the outer loop never
                    // dispatches on them again.
                    eventType = parser.next()
                }
                // Reached only when the walk finishes without an exception; on failure these three
                // list fields are left as the new response had them.
                response.tagList = tagList
                response.mailAddressList = mailList
                response.telNoList = telNoList
            } catch (e: XmlPullParserException) {
                DLOG.e(e, "[toResponse]")
                // Overwrites any result or message already parsed before the error, so the
                // returned object reports the failure rather than the server's own values.
                response.result = "-1"
                response.message = "XMLパースエラー!!"
            } catch (e: IOException) {
                DLOG.e(e, "[toResponse]")
                // Handled the same way as a parse failure; only the message text differs, which
                // tells a read error from malformed XML.
                response.result = "-1"
                response.message = "入出力エラー!!"
            }
            return response
        }
    }
}
