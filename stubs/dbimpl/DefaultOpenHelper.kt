// Stand-in for the default open helper: an SQLiteOpenHelper that hands creation and upgrades to the
// callback, with the database in the no-backup directory when asked.
package dbimpl

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import db.OpenHelper
import dbcallback.OpenHelperCallback
import java.io.File

class DefaultOpenHelper(context: Context, name: String, private val callback: OpenHelperCallback, noBackup: Boolean) :
    SQLiteOpenHelper(context, if (noBackup) File(context.noBackupFilesDir, name).path else name, null, callback.version), OpenHelper {
    override fun onCreate(db: SQLiteDatabase) = callback.onCreate(db)

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = callback.onUpgrade(db, oldVersion, newVersion)
}
