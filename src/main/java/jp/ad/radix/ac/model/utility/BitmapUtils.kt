/*
 * Loads images from files into memory-limited bitmaps, rescales them, and writes them to files or
 * embeds them as JPEG. Both loaders decode twice. A bounds-only pass reads the image size,
 * calculateInSampleSize turns that size into a power-of-two subsampling factor, and a second pass
 * decodes at that factor in RGB_565. resize then fits the result into the requested box. Standard
 * formats go through the platform decoder, and TIFF goes through a TIFF library that reads only
 * the first page.
 */
package jp.ad.radix.ac.model.utility

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.util.Base64

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

import org.beyka.tiffbitmapfactory.TiffBitmapFactory

object BitmapUtils {
    private val TAG = BitmapUtils::class.java.simpleName

    @Throws(OutOfMemoryError::class, Exception::class)
    fun imageFile2Bitmap(dstPath:String, width:Int, height:Int): Bitmap? {
        DLOG.i("%s [imageFile2Bitmap] %s", TAG, dstPath)
        try {
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            // With inJustDecodeBounds set, this call only fills outWidth and outHeight and
            // allocates no pixels.
            BitmapFactory.decodeFile(dstPath, options)
            options.inJustDecodeBounds = false
            // RGB_565 stores 2 bytes per pixel with no alpha, half the size of ARGB_8888.
            options.inPreferredConfig = Bitmap.Config.RGB_565
            options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, width, height)

            return resize(BitmapFactory.decodeFile(dstPath, options), width, height)

        } catch (e: OutOfMemoryError) {
            throw e
        } catch (e: Exception) {
            throw e
        }
    }

    fun tiffTopPage2Bitmap(path:String, reqWidth:Int, reqHeight:Int): Bitmap? {
        DLOG.i("%s [tiffTopPage2Bitmap] %s", TAG, path)
        try {
            val file = File(path)
            val options = TiffBitmapFactory.Options()
            // Caps the memory the TIFF decoder may use at 20 MiB.
            options.inAvailableMemory = (20 * 1024 * 1024).toLong()
            options.inJustDecodeBounds = true
            // Directory 0 is the first page of a multi-page TIFF.
            options.inDirectoryNumber = 0
            TiffBitmapFactory.decodeFile(file, options)
            // 実際に画像を作成させる
            options.inJustDecodeBounds = false
            options.inPreferredConfig = TiffBitmapFactory.ImageConfig.RGB_565
            options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight)
            return resize(TiffBitmapFactory.decodeFile(file, options), reqWidth, reqHeight)

        } catch (error: Exception) {
            DLOG.i("%s [tiffTopPage2Bitmap] %s", TAG, path)
            return null
        }

    }

    @Throws(Exception::class)
    fun resize(bitmap: Bitmap?, newWidth: Int, newHeight: Int): Bitmap? {
        try {
            if (bitmap == null) {
                return null
            }

            val width = bitmap.width
            val height = bitmap.height
            // A bitmap that already fits is returned unchanged, so images are never scaled up and
            // the caller may get the same instance back.
            if (width <= newWidth && height <= newHeight) {
                return bitmap
            }

            // The smaller ratio keeps the aspect ratio inside the box: fitting 2000x1000 into
            // 1000x1000 gives scale 0.5 and a 1000x500 result.
            val scale = Math.min(
                newWidth.toFloat() / width, newHeight.toFloat() / height
            )

            val matrix = Matrix()
            matrix.postScale(scale, scale)

            return Bitmap.createBitmap(
                bitmap, 0, 0, width, height, matrix, false)
        } catch (e: Exception) {
            throw e
        }

    }

    /**
     * Doubles the factor while both half-dimensions, divided by it, still exceed the request. For
     * 4000x3000 into 1000x1000, the halves are 2000 and 1500. Factor 1 passes, while factor 2
     * gives 1000 and 750, which do not exceed the request, so 2 is returned.
     */
    fun calculateInSampleSize(oldWidth: Int, oldHeight: Int, reqWidth: Int, reqHeight: Int): Int {
        var inSampleSize = 1
        if (oldWidth > reqHeight || oldHeight > reqWidth) {
            val halfHeight = oldHeight / 2
            val halfWidth = oldWidth / 2

            while (halfHeight / inSampleSize > reqHeight && halfWidth / inSampleSize > reqWidth) {
                inSampleSize *= 2
            }
        }
        return inSampleSize
    }

    fun saveBitmap2Jpg(bitmap: Bitmap, file: File) {
        DLOG.i("%s [saveBitmap2Jpg] %s", TAG, file.absolutePath)
        try {
            // use closes the stream even if compress throws. The JPEG is written at quality 90,
            // and write errors are logged, not rethrown, so the caller gets no sign that a save
            // failed.
            FileOutputStream(file).use { out ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)
            }
        } catch (e: Exception) {
            DLOG.e(e, "%s [saveBitmap2Jpg]", TAG)
        }
    }

    /**
     * Declared inside BitmapUtils, so it is visible only where that object is in scope. It encodes
     * the bitmap at JPEG quality 100 into an img tag with a data URL, and Base64.DEFAULT inserts
     * line breaks into the data. It returns an empty string if compression fails.
     */
    val Bitmap.bitmapToDataUrlTag: String
        get() {
            ByteArrayOutputStream().use { bas ->
                if (this.compress(Bitmap.CompressFormat.JPEG, 100, bas)) {
                    val base64 = Base64.encodeToString(bas.toByteArray(), Base64.DEFAULT)
                    return "<img src=\"data:image/jpg;base64,${base64}\"/>"
                }
            }
            return ""
        }
}
