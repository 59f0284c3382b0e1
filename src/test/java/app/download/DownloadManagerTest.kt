package app.download

import android.content.pm.*
import android.database.sqlite.*
import com.google.android.gms.internal.ads.o3
import dbcallback.OpenHelperCallback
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
        val callback = object : OpenHelperCallback(1) {
            override fun onCreate(db: SQLiteDatabase) {}
            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
        }
        for (c in listOf(o3(app, "a", null, false), o3(app, "", callback, false)))
            assertThrows(IllegalArgumentException::class.java) { manager.createConfiguration(c) }
        val helper = manager.createConfiguration(o3(null, "a.db", callback, false)) as SQLiteOpenHelper
        assertEquals(java.io.File(app.noBackupFilesDir, "a.db").path, helper.databaseName)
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
        val steps = listOf({}, { instant(app.packageName) }, { ShadowBinder.setCallingUid(4321) }, { pm.setNameForUid(4321, "o"); instant("o") })
        assertEquals(listOf(false, true, false, true), steps.map { it(); manager.isCallerInstantApp() })
    }
}
