// Stand-in for Android's media store (the `media` authority), which Robolectric lacks: rows are kept
// in memory and their files under the folder named by the system property media.dir (by default a
// temporary folder, removed at exit), at RELATIVE_PATH/DISPLAY_NAME. At start the audio files
// already in that folder are listed as rows.
package mediastore

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore.Audio.Media
import java.io.File
import java.io.FileNotFoundException
import java.nio.file.Files

class MediaStoreProvider : ContentProvider() {
    private val columns = arrayOf(Media._ID, Media.TITLE, Media.ARTIST, Media.ALBUM, Media.DURATION, Media.DATA, Media.SIZE, Media.IS_MUSIC)
    private val audio = setOf("mp3", "m4a", "aac", "wav", "ogg", "opus", "flac")
    private val rows = LinkedHashMap<Long, ContentValues>()
    private var nextId = 1L
    private lateinit var root: File

    override fun onCreate(): Boolean {
        root = System.getProperty("media.dir")?.let(::File) ?: Files.createTempDirectory("media").toFile()
            .also { Runtime.getRuntime().addShutdownHook(Thread { it.deleteRecursively() }) }
        root.walk().filter { it.isFile && it.extension.lowercase() in audio }.forEach {
            add(ContentValues().apply {
                put(Media.DISPLAY_NAME, it.name)
                put(Media.RELATIVE_PATH, it.parentFile!!.relativeTo(root).path + "/")
            })
        }
        return true
    }

    private fun add(values: ContentValues): Long {
        val id = nextId++
        rows[id] = ContentValues(values)
        return id
    }

    /** The rows that the uri names: the one of its id, or all. */
    private fun rowsOf(uri: Uri): Map<Long, ContentValues> {
        val id = uri.lastPathSegment?.toLongOrNull() ?: return rows
        return rows.filterKeys { it == id }
    }

    private fun fileOf(row: ContentValues) =
        File(root, row.getAsString(Media.RELATIVE_PATH).orEmpty() + "/" + row.getAsString(Media.DISPLAY_NAME))

    /** The row's values with the columns that the store derives itself. */
    private fun full(id: Long, row: ContentValues): Map<String, Any?> {
        val file = fileOf(row)
        val values = row.keySet().associateWith { row.get(it) }.toMutableMap()
        values[Media._ID] = id
        values[Media.DATA] = file.absolutePath
        values[Media.SIZE] = file.length()
        values.putIfAbsent(Media.TITLE, file.nameWithoutExtension)
        values.putIfAbsent(Media.IS_MUSIC, 1)
        return values
    }

    @Synchronized
    override fun insert(uri: Uri, values: ContentValues?): Uri =
        ContentUris.withAppendedId(uri, add(values ?: ContentValues()))

    @Synchronized
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val row = rowsOf(uri).values.firstOrNull() ?: throw FileNotFoundException(uri.toString())
        val file = fileOf(row)
        file.parentFile!!.mkdirs()
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode))
    }

    /**
     * Selection and its arguments are ignored, so every row the uri names changes; MediaStore
     * filters by the selection.
     */
    @Synchronized
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        val matched = rowsOf(uri).values
        matched.forEach { row -> values?.let { row.putAll(it) } }
        return matched.size
    }

    /**
     * Selection is ignored here too, unlike MediaStore, so a collection uri deletes every row and
     * its file.
     */
    @Synchronized
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        val matched = rowsOf(uri).toMap()
        matched.forEach { (id, row) ->
            rows.remove(id)
            fileOf(row).delete()
        }
        return matched.size
    }

    /** Selection: `column = value` or `column != value` (value literal or ?); sort: `column [ASC|DESC]`. */
    @Synchronized
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
        var found = rowsOf(uri).map { (id, row) -> full(id, row) }
        if (selection != null) {
            // Only a single comparison parses; any other selection, such as two joined by AND,
            // throws NullPointerException where MediaStore would run it as SQL.
            val (column, op, given) = Regex("""(\w+)\s*(!=|=)\s*(\S+)""").matchEntire(selection.trim())!!.destructured
            val value = if (given == "?") selectionArgs!![0] else given.trim('\'')
            found = found.filter { (it[column]?.toString() == value) == (op == "=") }
        }
        if (sortOrder != null) {
            val words = sortOrder.trim().split(Regex("\\s+"))
            found = found.sortedWith(compareBy { it[words[0]] as Comparable<*>? })
            if (words.getOrNull(1).equals("DESC", ignoreCase = true)) found = found.reversed()
        }
        val names = projection ?: columns
        return MatrixCursor(names).apply { found.forEach { row -> addRow(names.map { row[it] }) } }
    }

    /**
     * A collection uri gives its first row's MIME_TYPE, where MediaStore gives the audio directory
     * type.
     */
    override fun getType(uri: Uri): String? = rowsOf(uri).values.firstOrNull()?.getAsString(Media.MIME_TYPE)
}
