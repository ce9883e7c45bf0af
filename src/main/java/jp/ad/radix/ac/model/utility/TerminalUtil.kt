/*
 * Reads an activity's default display: its size in pixels, and its physical diagonal in inches.
 */
package jp.ad.radix.ac.model.utility

import android.app.Activity
import android.graphics.Point
import android.util.DisplayMetrics

object TerminalUtil {

    /**
     * @return 画面サイズ(px)
     */
    @Suppress("DEPRECATION")
    fun getDisplaySize(activity: Activity): Point {
        val point = Point()
        // getSize can leave out areas taken by system decorations, unlike getRealMetrics below.
        activity.windowManager.defaultDisplay.getSize(point)
        return point
    }

    /**
     * @return 画面の対角サイズ(インチ)
     */
    @Suppress("DEPRECATION")
    fun getInch(activity: Activity): Double {
        val metrics = DisplayMetrics()
        activity.windowManager.defaultDisplay.getRealMetrics(metrics)
        // Pixels divided by dots per inch give inches per side: 1080 px at 400 dpi is 2.7, 1920 px
        // is 4.8, and the diagonal is about 5.5.
        val width = metrics.widthPixels / metrics.xdpi.toDouble()
        val height = metrics.heightPixels / metrics.ydpi.toDouble()
        return Math.sqrt(width * width + height * height)
    }
}
