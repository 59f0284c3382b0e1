// Stand-in for the permission helper that the app calls: it hands on to androidx.core.
package permissions

import android.app.Activity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

object PermissionUtils {
    @JvmStatic
    fun requestPermissions(activity: Activity, permissions: Array<String>, requestCode: Int) =
        ActivityCompat.requestPermissions(activity, permissions, requestCode)

    /** PackageManager.PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1). */
    @JvmStatic
    fun permissionState(activity: Activity, permission: String): Int =
        ContextCompat.checkSelfPermission(activity, permission)
}
