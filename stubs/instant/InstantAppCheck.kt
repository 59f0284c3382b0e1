// Stand-in for the instant-app check: asks the package manager from Android O; earlier apps are installed.
package instant

import android.content.Context
import android.os.Build

object InstantAppCheck {
    fun isInstantApp(context: Context): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && context.packageManager.isInstantApp
}
