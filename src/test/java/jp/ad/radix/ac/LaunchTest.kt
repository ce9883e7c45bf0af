package jp.ad.radix.ac

import android.view.View
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The start: launches the manifest's launcher activity as the home screen would, prints the texts the
 * screen shows and checks that it is the login form.
 */
@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @Test
    fun launcherShowsTheLoginForm() {
        val intent = TestSupport.launcherIntent()
        val name = intent.component!!.className
        Robolectric.buildActivity(Class.forName(name) as Class<android.app.Activity>, intent).setup().use { controller ->
            TestSupport.idleMainLooper()
            val root = controller.get().window.decorView
            val texts = TestSupport.visibleTexts(root, showFields = true)
            println("$name shows: " + texts.joinToString(" | "))
            for (id in listOf(R.id.loginCompanyEditText, R.id.loginUserEditText, R.id.loginPasswordEditText)) {
                assertTrue(root.findViewById<View>(id) is EditText)
            }
            for (id in listOf(R.id.loginButton, R.id.helpButton, R.id.serverButton)) {
                assertEquals(View.VISIBLE, root.findViewById<View>(id).visibility)
            }
        }
    }
}
