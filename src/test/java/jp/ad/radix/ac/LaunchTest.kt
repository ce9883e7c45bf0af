package jp.ad.radix.ac

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The start: launches the manifest's launcher activity as the home screen would, prints the texts the
 * screen shows and checks that it is the login form.
 */
@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @Test
    fun launcherShowsTheLoginForm() {
        val app = RuntimeEnvironment.getApplication()
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val info = app.packageManager.queryIntentActivities(launch, 0).single().activityInfo
        val intent = Intent(launch).setClassName(app, info.name)
        Robolectric.buildActivity(Class.forName(info.name) as Class<android.app.Activity>, intent).setup().use { controller ->
            shadowOf(android.os.Looper.getMainLooper()).idle()
            val root = controller.get().window.decorView
            val texts = visibleTexts(root)
            println("${info.name} shows: " + texts.joinToString(" | "))
            for (id in listOf(R.id.loginCompanyEditText, R.id.loginUserEditText, R.id.loginPasswordEditText)) {
                assertTrue(root.findViewById<View>(id) is EditText)
            }
            for (id in listOf(R.id.loginButton, R.id.helpButton, R.id.serverButton)) {
                assertEquals(View.VISIBLE, root.findViewById<View>(id).visibility)
            }
        }
    }

    private fun visibleTexts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is EditText -> listOf("[" + (view.text.ifEmpty { view.hint ?: "" }) + "]")
        view is TextView -> listOfNotNull(view.text.toString().ifEmpty { null })
        view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
