/*
 * Checks three things a DownloadManager built on the Robolectric application answers: it opens
 * SQLite helpers from a SupportSQLiteOpenHelper.Configuration, it looks up application and package
 * info by package name, and it tells whether the calling uid belongs to an instant app. Each test
 * sets up its own state in Robolectric's shadows and reads the answer straight back from the
 * manager.
 */
package app.download

import android.content.pm.*
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.shadows.ShadowBinder

@RunWith(RobolectricTestRunner::class)
class DownloadManagerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val manager = DownloadManager(app)

    @Test fun createConfiguration() {
        val callback = object : SupportSQLiteOpenHelper.Callback(1) {
            override fun onCreate(db: SupportSQLiteDatabase) {}
            override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) {}
        }
        // An empty database name is rejected with IllegalArgumentException. A named one leaves its
        // file in noBackupFilesDir once its writable database has been opened and closed.
        assertThrows(IllegalArgumentException::class.java) {
            manager.create(SupportSQLiteOpenHelper.Configuration(app, "", callback, false))
        }
        manager.create(SupportSQLiteOpenHelper.Configuration(app, "a.db", callback, false)).writableDatabase.close()
        assertTrue(java.io.File(app.noBackupFilesDir, "a.db").exists())
    }

    @Test fun packageInfo() {
        val name = app.packageName
        assertEquals(name, manager.getApplicationInfo(0, name).packageName)
        assertEquals(name, manager.getPackageInfo(0, name).packageName)
    }

    @Test fun callerInstantApp() {
        val pm = Shadows.shadowOf(app.packageManager)
        fun instant(name: String) = pm.installPackage(PackageInfo().apply {
            packageName = name
            applicationInfo = ApplicationInfo().apply { privateFlags = ApplicationInfo.PRIVATE_FLAG_INSTANT }
        })
        // The steps run in order and their changes add up. First this app is marked instant, so
        // the answer is true. Then the calling uid becomes 4321, which has no package name yet, so
        // it is false. Then 4321 is named o and o is installed as instant, so it is true again.
        val steps = listOf({ instant(app.packageName) }, { ShadowBinder.setCallingUid(4321) }, { pm.setNameForUid(4321, "o"); instant("o") })
        assertEquals(listOf(true, false, true), steps.map { it(); manager.isCallerInstantApp() })
    }
}
