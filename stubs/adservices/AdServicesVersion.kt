// Stand-in for the ad-services version check: the platform's ad-services extension version (0 before R).
package adservices

import android.os.Build
import android.os.ext.SdkExtensions

class AdServicesVersion {
    fun version(): Int =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) SdkExtensions.getExtensionVersion(SdkExtensions.AD_SERVICES) else 0

    companion object {
        @JvmField val INSTANCE = AdServicesVersion()
    }
}
