// Stand-in for androidx.sqlite's framework open helper, which the library keeps internal: it hands on to
// the helper that the library's public FrameworkSQLiteOpenHelperFactory builds.
package dbimpl

import android.content.Context
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory

class DefaultOpenHelper(context: Context, name: String?, callback: SupportSQLiteOpenHelper.Callback, noBackup: Boolean) :
    SupportSQLiteOpenHelper by FrameworkSQLiteOpenHelperFactory().create(
        SupportSQLiteOpenHelper.Configuration(context, name, callback, noBackup)
    )
