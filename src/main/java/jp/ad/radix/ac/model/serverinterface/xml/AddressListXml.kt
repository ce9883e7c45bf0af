/*
 * Turns an address-list XML reply into an AddressListResponse by walking the document once with a
 * namespace-aware pull parser. Top-level result, message and total elements fill single fields.
 * Each address element becomes one AddressDetailResponse and each sendmail element one
 * SendmailResponse, both collected in document order. Inner loops read the address and sendmail
 * blocks and consume events up to the block's own end tag, so the outer loop resumes after the
 * block. A parse or I/O failure is caught and reported as result "-1" with a message instead of
 * being thrown.
 */
package jp.ad.radix.ac.model.serverinterface.xml

import java.io.IOException
import java.io.StringReader

import jp.ad.radix.ac.model.serverinterface.response.AddressDetailResponse
import jp.ad.radix.ac.model.serverinterface.response.AddressListResponse
import jp.ad.radix.ac.model.serverinterface.response.SendmailResponse
import jp.ad.radix.ac.model.utility.DLOG
import jp.ad.radix.ac.model.utility.Utility

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory

class AddressListXml : BaseXml() {
    companion object {
        /**
         * Tags are compared by local name because the factory is namespace-aware. A repeated
         * top-level element such as result or total overwrites the earlier value, so the last one
         * wins.
         */
        fun toResponse(xmlString: String): AddressListResponse {
            // result is set only by a result element or by a caught failure; this method gives it
            // no success value of its own.
            val response = AddressListResponse()

            // 結果格納用の変数を定義
            var addressList = mutableListOf<AddressDetailResponse>()
            var sendmailList = mutableListOf<SendmailResponse>()

            try {
                val spf = XmlPullParserFactory.newInstance()
                spf.isNamespaceAware = true
                val xpp = spf.newPullParser()

                xpp.setInput(StringReader(xmlString))
                var eventType = xpp.eventType

                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG && "result" == xpp.name) {
                        // Steps from the start tag to its text. For an empty element such as
                        // <result/>, this lands on the END_TAG instead, so what is read is not
                        // element content.
                        eventType = xpp.next()
                        response.result = Utility.isEmptyDefault(xpp.text)
                        // While on the text event, depth is the enclosing element's depth, so a
                        // depth of 2 logs the prefix "  2:".
                        DLOG.d("setResult:%s%s", indentSpace(xpp.depth), xpp.text)
                    } else if (eventType == XmlPullParser.START_TAG && "message" == xpp.name) {
                        eventType = xpp.next()
                        response.message = Utility.isEmptyDefault(xpp.text)
                        DLOG.d("setMessage:%s%s", indentSpace(xpp.depth), xpp.text)
                    } else if (eventType == XmlPullParser.START_TAG && "address" == xpp.name) {
                        eventType = xpp.next()

                        var addressResponse = AddressDetailResponse()
                        // An address without a mail or tel block still gets these empty lists
                        // rather than leaving the fields unset.
                        addressResponse.mailAddressList = mutableListOf()
                        addressResponse.telNoList = mutableListOf()

                        // Consumes events until the matching </address>. Children other than the
                        // five handled below are stepped over, and a result or total nested in the
                        // block is never seen by the outer loop.
                        while (!((eventType == XmlPullParser.END_TAG && xpp.name == "address"))) {
                            if (eventType == XmlPullParser.START_TAG && "addressId" == xpp.name) {
                                eventType = xpp.next()
                                addressResponse.addressId = Utility.isEmptyDefault(xpp.text)
                                DLOG.d(
                                    "setAddressId:%s%s",
                                    indentSpace(xpp.depth),
                                    xpp.text
                                )
                            } else if (eventType == XmlPullParser.START_TAG && "companyName" == xpp.name) {
                                eventType = xpp.next()
                                addressResponse.companyName = Utility.isEmptyDefault(xpp.text)
                                DLOG.d(
                                    "setCompanyName:%s%s",
                                    indentSpace(xpp.depth),
                                    xpp.text
                                )
                            } else if (eventType == XmlPullParser.START_TAG && "addressName" == xpp.name) {
                                eventType = xpp.next()
                                // The addressName element ("姓 名") is split at its first space into
                                // addressUji and addressNa, the parts the import's duplicate key joins.
                                val name = Utility.isEmptyDefault(xpp.text).split(" ", limit = 2)
                                addressResponse.addressUji = name[0]
                                // With no space, as in "Smith", split gives one element and
                                // addressNa becomes "". "A B C" gives "A" and "B C".
                                addressResponse.addressNa = name.getOrElse(1) { "" }
                                DLOG.d(
                                    "setAddressName:%s%s",
                                    indentSpace(xpp.depth),
                                    xpp.text
                                )
                            } else if (eventType == XmlPullParser.START_TAG && "mail" == xpp.name) {
                                eventType = xpp.next()

                                var mailAddressList = mutableListOf<String>()
                                // Collects every mailAddress in the block, in document order; an
                                // empty one is kept as "".
                                while (!((eventType == XmlPullParser.END_TAG && xpp.name == "mail"))) {
                                    if (eventType == XmlPullParser.START_TAG && "mailAddress" == xpp.name) {
                                        eventType = xpp.next()
                                        mailAddressList.add(Utility.isEmptyDefault(xpp.text))
                                        DLOG.d("mailAddress:%s%s", indentSpace(xpp.depth), xpp.text)
                                    }
                                    // Advances every pass, skipping each </mailAddress> and
                                    // whitespace text, until </mail> ends the loop.
                                    eventType = xpp.next()
                                }
                                // Replaces the list set when the address began. A second mail
                                // block in the same address would replace the first instead of
                                // adding to it.
                                addressResponse.mailAddressList = mailAddressList
                            } else if (eventType == XmlPullParser.START_TAG && "tel" == xpp.name) {
                                eventType = xpp.next()

                                var telNoList = mutableListOf<String>()
                                // Mirrors the mail loop: every telNo is kept in document order
                                // until </tel>.
                                while (!((eventType == XmlPullParser.END_TAG && xpp.name == "tel"))) {
                                    if (eventType == XmlPullParser.START_TAG && "telNo" == xpp.name) {
                                        eventType = xpp.next()
                                        telNoList.add(Utility.isEmptyDefault(xpp.text))
                                        DLOG.d("telNo:%s%s", indentSpace(xpp.depth), xpp.text)
                                    }
                                    eventType = xpp.next()
                                }
                                addressResponse.telNoList = telNoList
                            }

                            // Also steps past the </mail> or </tel> that the inner loops stop on,
                            // so those end tags are not taken as the end of the address.
                            eventType = xpp.next()
                        }
                        // Added once per address block, even when the block held none of the
                        // handled children.
                        addressList.add(addressResponse)
                    } else if (eventType == XmlPullParser.START_TAG && "total" == xpp.name) {
                        eventType = xpp.next()
                        response.total = Utility.isEmptyDefault(xpp.text)
                        DLOG.d("setTotal:%s%s", indentSpace(xpp.depth), xpp.text)
                    } else if (eventType == XmlPullParser.START_TAG && "sendmail" == xpp.name) {
                        eventType = xpp.next()

                        // A type or enable missing from the block keeps whatever SendmailResponse
                        // sets by default.
                        val sendmailResponse = SendmailResponse()
                        while (!((eventType == XmlPullParser.END_TAG && xpp.name == "sendmail"))) {
                            if (eventType == XmlPullParser.START_TAG && "type" == xpp.name) {
                                eventType = xpp.next()
                                sendmailResponse.type = Utility.isEmptyDefault(xpp.text)
                                DLOG.d("setType:%s%s", indentSpace(xpp.depth), xpp.text)
                            } else if (eventType == XmlPullParser.START_TAG && "enable" == xpp.name) {
                                eventType = xpp.next()
                                sendmailResponse.enable = Utility.isEmptyDefault(xpp.text)
                                DLOG.d("setEnable:%s%s", indentSpace(xpp.depth), xpp.text)
                            }
                            eventType = xpp.next()
                        }
                        // sendmailが取得できるので格納
                        sendmailList.add(sendmailResponse)
                    }
                    // After a block, this moves past its closing </address> or </sendmail>.
                    eventType = xpp.next()
                }

                response.addressList = addressList
                response.sendmailList = sendmailList
            } catch (e: XmlPullParserException) {
                DLOG.e(e, "[toResponse]")
                // The partly filled response is still returned. The error message overwrites any
                // message parsed before the failure.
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
