// Stand-in for the platform level checks.
package platform

import android.os.Build

object SdkLevels {
    fun isAtLeastO(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
}
