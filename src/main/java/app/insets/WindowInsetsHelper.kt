package app.insets

import android.content.Context
import android.view.WindowManager
import viewcompat.InsetsWrapper

object WindowInsetsHelper {
    fun getWindowInsets2(context: Context): InsetsWrapper {
        val wm = context.getSystemService(WindowManager::class.java)
        // currentWindowMetrics exists only from API 30, so callers must check the level first.
        val metrics = wm.currentWindowMetrics
        return InsetsWrapper.toInsetsWrapper(metrics.windowInsets, null)
    }
}
