/*
 * Reads the current window's insets from WindowManager's window metrics and returns them as
 * WindowInsetsCompat, without needing a view.
 */
package app.insets

import android.content.Context
import android.view.WindowManager
import androidx.core.view.WindowInsetsCompat

object WindowInsetsHelper {
    fun getWindowInsets(context: Context): WindowInsetsCompat {
        // currentWindowMetrics is only available from API 30 onward.
        val wm = context.getSystemService(WindowManager::class.java)!!
        val metrics = wm.currentWindowMetrics
        return WindowInsetsCompat.toWindowInsetsCompat(metrics.windowInsets, null)
    }
}
