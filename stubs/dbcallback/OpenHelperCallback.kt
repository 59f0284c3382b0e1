// Stand-in for the callback an open helper calls to create or upgrade its database.
package dbcallback

import android.database.sqlite.SQLiteDatabase

abstract class OpenHelperCallback(val version: Int) {
    abstract fun onCreate(db: SQLiteDatabase)
    abstract fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int)
}
