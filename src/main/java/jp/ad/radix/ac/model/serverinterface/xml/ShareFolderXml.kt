/*
 * Parses a shared-folder listing reply into a ShareFolderResponse. Top-level status and folder
 * fields go straight onto the response, and each entity element inside entities becomes a
 * FolderFileResponse collected into a list. The single outer loop hands the parser to a nested
 * loop when it meets entities, and that loop consumes events through the closing tag before the
 * outer loop resumes. Each entity is stamped with the response's absolutePath, so absolute_path
 * has to come before entities in the document for entities to carry it. Parser and I/O errors end
 * up as result "-1" with a fixed message.
 */
package jp.ad.radix.ac.model.serverinterface.xml

import android.text.TextUtils

import java.io.IOException
import java.io.StringReader

import jp.ad.radix.ac.model.serverinterface.response.FolderFileResponse
import jp.ad.radix.ac.model.serverinterface.response.ShareFolderResponse
import jp.ad.radix.ac.model.utility.DLOG
import jp.ad.radix.ac.model.utility.Utility

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory

/**
 * 共有フォルダXmlオブジェクト XML to ShareFolderResponse
 */
class ShareFolderXml : BaseXml() {
    companion object {

        /**
         * 共有フォルダを解析し結果を返す
         * @param xmlString Xml文字列
         * @return ShareFolderResponse
         */
        fun toResponse(xmlString : String) : ShareFolderResponse {

            val response = ShareFolderResponse()
            // Filled while parsing and attached to the response only after the whole document has
            // been read.
            val entities = ArrayList<FolderFileResponse>()
            var shareFolderFile : FolderFileResponse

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
                                // Moves forward twice. The first step skips the event right after
                                // <result>, and the text of the second event becomes the message.
                                parser.next()
                                parser.next()
                                val message = Utility.isEmptyDefault(parser.text)
                                // An empty message means success and gives result "0". Any text,
                                // say "Denied", gives result "-1" with "Denied" as the message.
                                val result = if(TextUtils.isEmpty(message)) "0" else "-1"
                                response.result = result
                                response.message = message

                                DLOG.d("setResult:%s%s", BaseXml.indentSpace(parser.depth), response.result)
                                DLOG.d("setMessage:%s%s", BaseXml.indentSpace(parser.depth), response.message)
                            }
                            "current_directory" -> {
                                parser.next()
                                response.currentDirectory = Utility.isEmptyDefault(parser.text)
                                DLOG.d("setCurrentDirectory:%s%s", BaseXml.indentSpace(parser.depth), Utility.isEmptyDefault(parser.text))
                            }
                            "absolute_path" -> {
                                parser.next()
                                response.absolutePath = Utility.isEmptyDefault(parser.text)
                                DLOG.d("setAbsolutePath:%s%s", BaseXml.indentSpace(parser.depth), Utility.isEmptyDefault(parser.text))
                            }
                            "readable" -> {
                                parser.next()
                                response.readable = Utility.isEmptyDefault(parser.text)
                                DLOG.d("setReadable:%s%s", BaseXml.indentSpace(parser.depth), Utility.isEmptyDefault(parser.text))
                            }
                            "writable" -> {
                                parser.next()
                                response.writable = Utility.isEmptyDefault(parser.text)
                                DLOG.d("setWritable:%s%s", BaseXml.indentSpace(parser.depth), Utility.isEmptyDefault(parser.text))
                            }
                            "entities" -> {
                                // Consumes events up to </entities>. An empty
                                // <entities></entities> ends the outer loop at once with no entity
                                // added. nextTag steps over the whitespace between tags.
                                eventType = parser.nextTag()
                                // Runs once per entity. It starts on the <entity> start tag that
                                // nextTag landed on and stops at </entities>.
                                while (!(eventType == XmlPullParser.END_TAG && "entities" == parser.name)) {
                                    shareFolderFile = FolderFileResponse()
                                    // Walks every event of one entity until </entity>, picking up
                                    // known child elements by name and ignoring any others.
                                    while (!(eventType == XmlPullParser.END_TAG && "entity" == parser.name)) {
                                        if (eventType == XmlPullParser.START_TAG && "name" == parser.name) {
                                            parser.next()
                                            shareFolderFile.name = Utility.isEmptyDefault(parser.text)
                                            // The extension comes from the same name text, so it
                                            // follows getExtension's rules; a name without a dot
                                            // yields the whole name as its extension.
                                            shareFolderFile.extension = getExtension(Utility.isEmptyDefault(parser.text))
                                            DLOG.d("setName:%s%s", BaseXml.indentSpace(parser.depth), Utility.isEmptyDefault(parser.text))
                                        } else if (eventType == XmlPullParser.START_TAG && "type" == parser.name) {
                                            parser.next()
                                            shareFolderFile.type =Utility.isEmptyDefault(parser.text)
                                            DLOG.d("setType:%s%s", BaseXml.indentSpace(parser.depth), Utility.isEmptyDefault(parser.text))
                                        } else if (eventType == XmlPullParser.START_TAG && "size" == parser.name) {
                                            parser.next()
                                            shareFolderFile.size = Utility.isEmptyDefault(parser.text)
                                            DLOG.d("setSize:%s%s", BaseXml.indentSpace(parser.depth), Utility.isEmptyDefault(parser.text))
                                        } else if (eventType == XmlPullParser.START_TAG && "update_date" == parser.name) {
                                            parser.next()
                                            shareFolderFile.updateDate = Utility.isEmptyDefault(parser.text)
                                            DLOG.d("setUpdateDate:%s%s", BaseXml.indentSpace(parser.depth), Utility.isEmptyDefault(parser.text))
                                        }
                                        eventType = parser.next()
                                    }
                                    // Every entity gets the folder's absolute path as read so far.
                                    // If absolute_path comes later in the document, this copies
                                    // whatever the response held at this point.
                                    shareFolderFile.absolutePath = Utility.isEmptyDefault(response.absolutePath)
                                    entities.add(shareFolderFile)
                                    // Moves past </entity> and any whitespace after it before
                                    // the outer loop tests for </entities>.
                                    eventType = parser.nextTag()
                                }
                            }
                        }
                    }
                    // After the entities branch this steps past </entities>; in every other case
                    // it steps past the current event.
                    eventType = parser.next()
                }
                // Skipped when an exception is thrown, so on error the response keeps whatever
                // entities value ShareFolderResponse starts with.
                response.entities = entities
            } catch (exception: XmlPullParserException) {
                DLOG.e(exception, "[toResponse]")
                response.result = "-1"
                response.message = "XMLパースエラー!!"
            } catch (exception: IOException) {
                DLOG.e(exception, "[toResponse]")
                response.result = "-1"
                response.message = "入出力エラー!!"
            }

                return response
        }

        /**
         * 拡張子を取得します。
         * @param fileName ファイル名
         * @return 拡張子
         */
        fun getExtension(fileName : String) : String {
            return if(fileName.isNotEmpty()) {
                // Takes what follows the last dot: "archive.tar.gz" gives "gz" and "name." gives
                // an empty string. A name without a dot gives the whole name, because lastIndexOf
                // returns -1 and the start index becomes 0.
                fileName.substring(fileName.lastIndexOf(".")+1, fileName.length)
            } else {
                ""
            }
        }

    }
}
