// Stand-in for a factory that builds an open helper from a database configuration.
package db

import com.google.android.gms.internal.ads.o3

interface OpenHelperFactory {
    fun createConfiguration(sqliteConfig: o3): OpenHelper
}
