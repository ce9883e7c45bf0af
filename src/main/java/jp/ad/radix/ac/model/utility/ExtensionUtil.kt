/*
 * Sorts file extensions into categories and turns them into list icons and MIME types. The object
 * keeps fixed sets of lowercase extensions without a leading dot, filled by init blocks the first
 * time the object is used. getIconBitmap and isImage lowercase their argument and test it against
 * these sets, so "JPG" matches but ".jpg" does not. getMimeType asks the platform's MimeTypeMap
 * first, then a local extension-to-type table, and finally falls back to a generic binary type, so
 * it never returns null.
 */
package jp.ad.radix.ac.model.utility

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.webkit.MimeTypeMap

import jp.ad.radix.ac.R

object ExtensionUtil {

    /**
     * Read by both getIconBitmap and isImage. Because the set is mutable, extensions added at
     * runtime change the results of both methods.
     */
    val SET_EXTENSION_IMAGE: MutableSet<String> = HashSet()
    val SET_EXTENSION_VIDEO: MutableSet<String> = HashSet()
    val SET_EXTENSION_AUDIO: MutableSet<String> = HashSet()
    val SET_EXTENSION_PDF: MutableSet<String> = HashSet()
    val SET_EXTENSION_TEXT: MutableSet<String> = HashSet()
    val SET_EXTENSION_HTML: MutableSet<String> = HashSet()
    val SET_EXTENSION_EXCEL: MutableSet<String> = HashSet()
    val SET_EXTENSION_WORD: MutableSet<String> = HashSet()
    val SET_EXTENSION_POWER: MutableSet<String> = HashSet()
    val SET_EXTENSION_FLASH: MutableSet<String> = HashSet()
    val SET_EXTENSION_ARCHIVE: MutableSet<String> = HashSet()
    /**
     * Holds the same eight image extensions as SET_EXTENSION_IMAGE. SET_EXTENSION_THUMBNAIL_M
     * below adds them in a different order, but a HashSet has no order, so the two sets compare
     * equal.
     */
    val SET_EXTENSION_THUMBNAIL: MutableSet<String> = HashSet()
    val SET_EXTENSION_THUMBNAIL_M: MutableSet<String> = HashSet()
    /**
     * Maps a lowercase extension to its MIME type. getMimeType reads it only when MimeTypeMap
     * returns null for the extension.
     */
    val SET_EXTENSION_OTHER: MutableMap<String, String> = HashMap()

    /**
     * Init blocks and property initializers run in source order when the object is first touched.
     * All the collections above exist before any of these blocks adds to them, so each init block
     * must stay below the field it fills.
     */
    init {
        SET_EXTENSION_OTHER.put("xdw", "application/vnd.fujixerox.docuworks")

        SET_EXTENSION_OTHER.put("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document")
        SET_EXTENSION_OTHER.put("docm", "application/vnd.ms-word.document.macroEnabled.12")

        SET_EXTENSION_OTHER.put("dotx", "application/vnd.openxmlformats-officedocument.wordprocessingml.template")
        SET_EXTENSION_OTHER.put("dotm", "application/vnd.ms-word.template.macroEnabled.12")

        // xlsm, docm and pptm are also in the Excel, Word and PowerPoint sets. Those sets pick the
        // icon, and this table supplies the MIME type for them.
        SET_EXTENSION_OTHER.put("xlsm", "application/vnd.ms-excel.sheet.macroEnabled.12")

        SET_EXTENSION_OTHER.put("xltx", "application/vnd.openxmlformats-officedocument.spreadsheetml.template")

        SET_EXTENSION_OTHER.put("xlsb", "application/vnd.ms-excel.sheet.binary.macroEnabled.12")
        SET_EXTENSION_OTHER.put("xlam", "application/vnd.ms-excel.addin.macroEnabled.12")

        SET_EXTENSION_OTHER.put("pptm", "application/vnd.ms-powerpoint.presentation.macroEnabled.12")

        SET_EXTENSION_OTHER.put("ppsx", "application/vnd.openxmlformats-officedocument.presentationml.slideshow")
        SET_EXTENSION_OTHER.put("ppsm", "application/vnd.ms-powerpoint.slideshow.macroEnabled.12")

        SET_EXTENSION_OTHER.put("potx", "application/vnd.openxmlformats-officedocument.presentationml.template")
        SET_EXTENSION_OTHER.put("potm", "application/vnd.ms-powerpoint.template.macroEnabled.12")

        SET_EXTENSION_OTHER.put("ppam", "application/vnd.ms-powerpoint.addin.macroEnabled.12")

        SET_EXTENSION_OTHER.put("sldx", "application/vnd.openxmlformats-officedocument.presentationml.slide")
        SET_EXTENSION_OTHER.put("sldm", "application/vnd.ms-powerpoint.slide.macroEnabled.12")


    }

    init {
        SET_EXTENSION_IMAGE.add("bmp")
        SET_EXTENSION_IMAGE.add("jpg")
        SET_EXTENSION_IMAGE.add("jpeg")
        SET_EXTENSION_IMAGE.add("gif")
        SET_EXTENSION_IMAGE.add("png")
        SET_EXTENSION_IMAGE.add("tif")
        SET_EXTENSION_IMAGE.add("tiff")
        SET_EXTENSION_IMAGE.add("ico")
    }

    init {
        SET_EXTENSION_VIDEO.add("wmv")
        SET_EXTENSION_VIDEO.add("avi")
        SET_EXTENSION_VIDEO.add("mpeg")
        SET_EXTENSION_VIDEO.add("mpg")
        SET_EXTENSION_VIDEO.add("vob")
        SET_EXTENSION_VIDEO.add("ogm")
        SET_EXTENSION_VIDEO.add("mov")
        SET_EXTENSION_VIDEO.add("rm")
        SET_EXTENSION_VIDEO.add("divx")
        SET_EXTENSION_VIDEO.add("asf")
        SET_EXTENSION_VIDEO.add("3gp")
        SET_EXTENSION_VIDEO.add("f4v")
        SET_EXTENSION_VIDEO.add("mkv")
        SET_EXTENSION_VIDEO.add("mp4")
        SET_EXTENSION_VIDEO.add("webm")
        SET_EXTENSION_VIDEO.add("xvid")
        SET_EXTENSION_VIDEO.add("m4k")
    }

    init {
        SET_EXTENSION_AUDIO.add("mp3")
        SET_EXTENSION_AUDIO.add("m4a")
        SET_EXTENSION_AUDIO.add("ogg")
        SET_EXTENSION_AUDIO.add("wma")
        SET_EXTENSION_AUDIO.add("flac")
        SET_EXTENSION_AUDIO.add("wav")
        SET_EXTENSION_AUDIO.add("ape")
        SET_EXTENSION_AUDIO.add("wv")
        SET_EXTENSION_AUDIO.add("tta")
        SET_EXTENSION_AUDIO.add("mpc")
        SET_EXTENSION_AUDIO.add("aiff")
        SET_EXTENSION_AUDIO.add("midi")
        SET_EXTENSION_AUDIO.add("aac")
    }

    init {
        SET_EXTENSION_PDF.add("pdf")
    }

    init {
        SET_EXTENSION_TEXT.add("txt")
        SET_EXTENSION_TEXT.add("ini")
        SET_EXTENSION_TEXT.add("rtf")
        SET_EXTENSION_TEXT.add("log")
    }

    init {
        SET_EXTENSION_HTML.add("html")
        SET_EXTENSION_HTML.add("htm")
        SET_EXTENSION_HTML.add("xml")
    }

    init {
        SET_EXTENSION_EXCEL.add("xls")
        SET_EXTENSION_EXCEL.add("xlsx")
        SET_EXTENSION_EXCEL.add("xlsm")
        SET_EXTENSION_EXCEL.add("ods")
    }

    init {

        SET_EXTENSION_WORD.add("doc")
        SET_EXTENSION_WORD.add("docm")
        SET_EXTENSION_WORD.add("docx")
        SET_EXTENSION_WORD.add("odt")

    }

    init {
        SET_EXTENSION_POWER.add("ppt")
        SET_EXTENSION_POWER.add("pptm")
        SET_EXTENSION_POWER.add("pptx")
        SET_EXTENSION_POWER.add("odp")
    }

    init {
        SET_EXTENSION_FLASH.add("fla")
        SET_EXTENSION_FLASH.add("flv")
        SET_EXTENSION_FLASH.add("swf")
        SET_EXTENSION_FLASH.add("swt")
        SET_EXTENSION_FLASH.add("swc")
    }

    /**
     * bz2 is added twice in this block. The set keeps a single copy, so the second add has no
     * effect.
     */
    init {
        SET_EXTENSION_ARCHIVE.add("cpio")
        SET_EXTENSION_ARCHIVE.add("iso")
        SET_EXTENSION_ARCHIVE.add("tar")
        SET_EXTENSION_ARCHIVE.add("bz2")
        SET_EXTENSION_ARCHIVE.add("gz")
        SET_EXTENSION_ARCHIVE.add("lz")
        SET_EXTENSION_ARCHIVE.add("lzma")
        SET_EXTENSION_ARCHIVE.add("xz")
        SET_EXTENSION_ARCHIVE.add("z")
        SET_EXTENSION_ARCHIVE.add("7z")
        SET_EXTENSION_ARCHIVE.add("ace")
        SET_EXTENSION_ARCHIVE.add("arc")
        SET_EXTENSION_ARCHIVE.add("cab")
        SET_EXTENSION_ARCHIVE.add("cpt")
        SET_EXTENSION_ARCHIVE.add("gca")
        SET_EXTENSION_ARCHIVE.add("lzh")
        SET_EXTENSION_ARCHIVE.add("rar")
        SET_EXTENSION_ARCHIVE.add("tbz2")
        SET_EXTENSION_ARCHIVE.add("bz2")
        SET_EXTENSION_ARCHIVE.add("zip")
    }

    init {
        SET_EXTENSION_THUMBNAIL.add("jpg")
        SET_EXTENSION_THUMBNAIL.add("jpeg")
        SET_EXTENSION_THUMBNAIL.add("png")
        SET_EXTENSION_THUMBNAIL.add("gif")
        SET_EXTENSION_THUMBNAIL.add("bmp")
        SET_EXTENSION_THUMBNAIL.add("ico")
        SET_EXTENSION_THUMBNAIL.add("tif")
        SET_EXTENSION_THUMBNAIL.add("tiff")
    }

    init {
        SET_EXTENSION_THUMBNAIL_M.add("jpg")
        SET_EXTENSION_THUMBNAIL_M.add("jpeg")
        SET_EXTENSION_THUMBNAIL_M.add("png")
        SET_EXTENSION_THUMBNAIL_M.add("gif")
        SET_EXTENSION_THUMBNAIL_M.add("bmp")
        SET_EXTENSION_THUMBNAIL_M.add("ico")
        SET_EXTENSION_THUMBNAIL_M.add("tiff")
        SET_EXTENSION_THUMBNAIL_M.add("tif")
    }

    /**
     * Tests the categories in a fixed order and returns the first match. Example: "XLSX" becomes
     * "xlsx", which is in the Excel set, so the result is ico_excel. "mp4" skips the earlier sets
     * and matches the video set. "exe" matches no set and gets ico_other. None of the checked sets
     * share an entry, so the order only matters if a set is changed to overlap another.
     */
    fun getIconBitmap(extension: String, resources: Resources): Bitmap {

        val options = BitmapFactory.Options()
        // RGB_565 stores 2 bytes per pixel and has no alpha channel. inSampleSize 2 halves both
        // width and height. A 96x96 icon therefore decodes to 48x48, a quarter of the pixels.
        options.inPreferredConfig = Bitmap.Config.RGB_565
        options.inSampleSize = 2

        // Lowercased once here, so every set test below sees the same key.
        val ext = extension.toLowerCase()

        if (SET_EXTENSION_TEXT.contains(ext)) {
            return BitmapFactory.decodeResource(resources, R.mipmap.ico_txt, options)
        }
        if (SET_EXTENSION_HTML.contains(ext)) {
            return BitmapFactory.decodeResource(resources, R.mipmap.ico_html, options)
        }
        if (SET_EXTENSION_EXCEL.contains(ext)) {
            return BitmapFactory.decodeResource(resources, R.mipmap.ico_excel, options)
        }
        if (SET_EXTENSION_WORD.contains(ext)) {
            return BitmapFactory.decodeResource(resources, R.mipmap.ico_word, options)
        }
        if (SET_EXTENSION_POWER.contains(ext)) {
            return BitmapFactory.decodeResource(resources, R.mipmap.ico_ppt, options)
        }
        if (SET_EXTENSION_ARCHIVE.contains(ext)) {
            return BitmapFactory.decodeResource(resources, R.mipmap.ico_zip, options)
        }
        if (SET_EXTENSION_FLASH.contains(ext)) {
            return BitmapFactory.decodeResource(resources, R.mipmap.ico_flash, options)
        }
        // Images, video and audio get generic type icons here, not a preview of the file itself.
        if (SET_EXTENSION_IMAGE.contains(ext)) {
            return BitmapFactory.decodeResource(resources, R.mipmap.ico_photos, options)
        }
        if (SET_EXTENSION_VIDEO.contains(ext)) {
            return BitmapFactory.decodeResource(resources, R.mipmap.ico_movie, options)
        }
        if (SET_EXTENSION_AUDIO.contains(ext)) {
            return BitmapFactory.decodeResource(resources, R.mipmap.ico_music, options)
        }
        if (SET_EXTENSION_PDF.contains(ext)) {
            return BitmapFactory.decodeResource(resources, R.mipmap.ico_pdf, options)
        }

        // This is the fallback for any extension not found in the sets above, including ones that
        // getMimeType can still resolve, such as xdw.
        return BitmapFactory.decodeResource(resources, R.mipmap.ico_other, options)

    }

    /**
     * Uses the same decode options as getIconBitmap, so folder and file icons come out the same
     * size and pixel format.
     */
    fun getDirectoryBitmap(resources: Resources): Bitmap {

        val options = BitmapFactory.Options()
        options.inPreferredConfig = Bitmap.Config.RGB_565
        options.inSampleSize = 2

        return BitmapFactory.decodeResource(resources, R.mipmap.ico_folder, options)

    }

    /**
     * Only the image set is checked. "PNG" returns true, while "webp" and "svg" return false
     * because they are not in the set.
     */
    fun isImage(extension: String): Boolean {

        val ext = extension.toLowerCase()
        if (SET_EXTENSION_IMAGE.contains(ext)) {
            return true
        }

        return false

    }

    /**
     * Returns the first non-null result from three sources in turn. Example: "abc" is not in
     * MimeTypeMap and not in the local table, so the result is "application/octet-stream".
     */
    fun getMimeType(ext: String): String {

        // The platform table is tried first, so its answer wins over any entry in
        // SET_EXTENSION_OTHER for the same extension.
        var mimeType: String? = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase())

        if (mimeType != null) {
            return mimeType
        }

        // Lowercased again here because the map keys are all lowercase.
        mimeType = SET_EXTENSION_OTHER[ext.toLowerCase()]

        if (mimeType != null) {
            return mimeType
        }

        // This generic binary type is the last resort, which keeps the return type non-null for
        // extensions no source recognises.
        mimeType = "application/octet-stream"

        return mimeType

    }

}
