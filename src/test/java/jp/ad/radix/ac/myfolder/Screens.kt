package jp.ad.radix.ac.myfolder

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.input.getInputField
import jp.ad.radix.ac.R
import jp.ad.radix.ac.model.activity.MainActivity
import jp.ad.radix.ac.model.form.AlbumForm
import jp.ad.radix.ac.model.form.FolderForm
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** What the tests of this area do on the screens, as a user would: tap, long-press, type, read. */
internal fun idle() = shadowOf(Looper.getMainLooper()).idle()

internal fun current(c: ActivityController<MainActivity>): Fragment =
    c.get().supportFragmentManager.findFragmentById(R.id.baseContainer)!!

internal fun Fragment.grid(): GridView = view!!.findViewById(R.id.itemGrid)

/** The names (files) or titles (albums) the grid lists, in order. */
internal fun Fragment.names(): List<String> = grid().adapter.let { a ->
    (0 until a.count).map { a.getItem(it).let { item -> if (item is AlbumForm) item.title else (item as FolderForm).name } }
}

internal fun Fragment.click(id: Int) {
    view!!.findViewById<View>(id).performClick()
    idle()
}

internal fun Fragment.tap(name: String) {
    grid().performItemClick(null, names().indexOf(name).also { check(it >= 0) { name } }, 0)
    idle()
}

internal fun Fragment.longPress(name: String) {
    grid().onItemLongClickListener.onItemLongClick(grid(), null, names().indexOf(name), 0)
    idle()
}

internal fun Fragment.menu(toolbarId: Int, itemId: Int) {
    view!!.findViewById<Toolbar>(toolbarId).menu.performIdentifierAction(itemId, 0)
    idle()
}

/** The back arrow of a navigation bar. */
internal fun Fragment.navigateBack(toolbarId: Int) {
    val bar = view!!.findViewById<Toolbar>(toolbarId)
    (0 until bar.childCount).map { bar.getChildAt(it) }.first { it is ImageButton }.performClick()
    idle()
}

internal fun Fragment.shown(id: Int) = view!!.findViewById<View>(id).visibility == View.VISIBLE

internal fun texts(view: View): List<String> = when {
    view.visibility != View.VISIBLE -> emptyList()
    view is TextView -> listOfNotNull(view.text.toString().ifEmpty { null })
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

internal fun dialogTexts(): List<String> = texts(ShadowDialog.getLatestDialog().window!!.decorView)

/** Presses the button with [label] on the latest dialog (a material dialog, an alert or the action sheet). */
internal fun press(label: String) {
    fun find(v: View): View? = when {
        v is TextView && v.text.toString() == label && v.isClickable -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
        else -> null
    }
    find(ShadowDialog.getLatestDialog().window!!.decorView)!!.performClick()
    idle()
}

/** Types [text] into the latest input dialog; presses its positive button if the dialog lets it. */
internal fun answer(text: String): Boolean {
    val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
    dialog.getInputField().setText(text)
    val ok = dialog.getActionButton(WhichButton.POSITIVE)
    if (ok.isEnabled) ok.performClick()
    idle()
    return ok.isEnabled
}

/** Presses the positive button of the latest material dialog (the folder chooser's). */
internal fun ok() {
    (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
    idle()
}

/**
 * FileProvider keeps the roots it resolved first in a static map, which outlives a Robolectric test
 * (whose app folders are new each time): forget them, so the provider resolves this test's folders.
 */
internal fun freshFileProviderRoots() {
    FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
}

/** A real 400x300 picture (PNG, JPEG or TIFF by [format]). */
internal fun picture(file: File, format: String): File {
    val image = BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB)
    image.createGraphics().apply { color = Color.ORANGE; fillRect(0, 0, 400, 300); dispose() }
    check(ImageIO.write(image, format, file)) { format }
    return file
}
