package jp.ad.radix.ac.myfolder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.input.getInputField
import jp.ad.radix.ac.TestSupport.idleMainLooper
import org.robolectric.shadows.ShadowDialog
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** What the tests of this area do on the screens, as a user would: the menu, the bars, buttons by label, typing. */
internal fun Fragment.menu(toolbarId: Int, itemId: Int) {
    view!!.findViewById<Toolbar>(toolbarId).menu.performIdentifierAction(itemId, 0)
    idleMainLooper()
}

internal fun Fragment.shown(id: Int) = view!!.findViewById<View>(id).visibility == View.VISIBLE

/** Presses the button with [label] on the latest dialog (a material dialog, an alert or the action sheet). */
internal fun press(label: String) {
    fun find(v: View): View? = when {
        v is TextView && v.text.toString() == label && v.isClickable -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
        else -> null
    }
    find(ShadowDialog.getLatestDialog().window!!.decorView)!!.performClick()
    idleMainLooper()
}

/** Types [text] into the latest input dialog; presses its positive button if the dialog lets it. */
internal fun answer(text: String): Boolean {
    val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
    dialog.getInputField().setText(text)
    val ok = dialog.getActionButton(WhichButton.POSITIVE)
    if (ok.isEnabled) ok.performClick()
    idleMainLooper()
    return ok.isEnabled
}

/** A real 400x300 picture (PNG, JPEG or TIFF by [format]). */
internal fun picture(file: File, format: String): File {
    val image = BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB)
    image.createGraphics().apply { color = Color.ORANGE; fillRect(0, 0, 400, 300); dispose() }
    check(ImageIO.write(image, format, file)) { format }
    return file
}
