/*
 * Checks that WindowInsetsHelper.getWindowInsets, turned back with toWindowInsets, equals the
 * insets of the window manager's current window metrics.
 */
package app.insets

import android.view.WindowManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*

@RunWith(RobolectricTestRunner::class)
class WindowInsetsHelperTest {
    @Test fun windowInsetsAreWrapped() {
        val app = RuntimeEnvironment.getApplication()
        val metrics = app.getSystemService(WindowManager::class.java)!!.currentWindowMetrics
        assertEquals(metrics.windowInsets, WindowInsetsHelper.getWindowInsets(app).toWindowInsets())
    }
}
