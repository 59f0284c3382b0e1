/*
 * Drives MainChannelHandler through AppHarness the way Dart would. call is for replies expected at
 * once, and send is for replies that wait. Each test covers one channel: permission requests on
 * local_audio, the audio list, metadata extraction with its errors, and the country lookup with
 * its fallbacks. Replies are compared by their text form, kind then value.
 */
package app.channel

import android.content.ContentValues
import android.content.Context
import android.media.MediaMetadataRetriever
import android.provider.MediaStore
import android.telephony.TelephonyManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import testsupport.AppHarness
import testsupport.AppHarness.Companion.PREFIX
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class MainChannelHandlerTest {
    private val app = AppHarness.start()

    @Test
    fun permissionIsAnsweredOnceWhenTheUserAnswers() {
        // Before any grant, checkPermission answers false.
        assertEquals("success false", app.call("$PREFIX/local_audio", "checkPermission").toString())
        val asked = app.send("$PREFIX/local_audio", "requestPermission")
        // After idling the reply is still open: a permission request answers only when the user
        // does, through the pendingCallback that AppMainActivity completes.
        app.idle()
        assertEquals(null, asked.kind)
        app.answerPermission(false)
        assertEquals("success false", asked.toString())
        // A second request gets its own answer, and a granted permission then also shows in
        // checkPermission.
        val again = app.send("$PREFIX/local_audio", "requestPermission")
        app.answerPermission(true)
        assertEquals("success true", again.toString())
        assertEquals("success true", app.call("$PREFIX/local_audio", "checkPermission").toString())
    }

    @Test
    fun fetchAllLocalAudiosWaitsForThePermission() {
        // Sent without permission, the fetch is answered with the grant result, true, and not with
        // a list; the list comes from a later call.
        val fetch = app.send("$PREFIX/local_audio", "fetchAllLocalAudios")
        app.answerPermission(true)
        assertEquals("success true", fetch.toString())
        app.activity.contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.Audio.Media.DISPLAY_NAME, "a.mp3")
            put(MediaStore.Audio.Media.TITLE, "Song A")
            put(MediaStore.Audio.Media.ARTIST, "Band")
        })
        val audios = app.call("$PREFIX/local_audio", "fetchAllLocalAudios").value as List<*>
        // Exactly one row is expected, with its title and artist read back from the inserted
        // values.
        assertEquals(listOf("Song A", "Band"), audios.map { (it as Map<*, *>)["title"] } + (audios[0] as Map<*, *>)["artist"])
    }

    @Test
    fun metadataIsReadOrReportedAsAnError() {
        // The shadow retriever returns these tags for a.mp3 and throws for bad.mp3; the duration
        // string comes back as a Long.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("/music/a.mp3"), MediaMetadataRetriever.METADATA_KEY_TITLE, "Song A")
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("/music/a.mp3"), MediaMetadataRetriever.METADATA_KEY_DURATION, "61000")
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource("/music/bad.mp3"), IllegalArgumentException("unreadable"))
        val one = app.call("$PREFIX/metadata", "extractMetadata", mapOf("filePath" to "/music/a.mp3")).value as Map<*, *>
        assertEquals(listOf("Song A", 61000L), listOf(one["title"], one["duration"]))
        // A batch answers a list of the same maps that single calls give.
        val batch = app.call("$PREFIX/metadata", "extractBatchMetadata", mapOf("filePaths" to listOf("/music/a.mp3")))
        assertEquals(listOf(one), batch.value)
        // Calls without the path argument answer INVALID_ARGUMENT.
        assertEquals("INVALID_ARGUMENT", app.call("$PREFIX/metadata", "extractMetadata").code)
        assertEquals("INVALID_ARGUMENT", app.call("$PREFIX/metadata", "extractBatchMetadata").code)
        assertEquals("METADATA_ERROR", app.call("$PREFIX/metadata", "extractMetadata", mapOf("filePath" to "/music/bad.mp3")).code)
        // One unreadable path fails the whole batch with METADATA_ERROR, instead of answering the
        // readable one.
        val failed = app.call("$PREFIX/metadata", "extractBatchMetadata", mapOf("filePaths" to listOf("/music/a.mp3", "/music/bad.mp3")))
        assertEquals("METADATA_ERROR", failed.code)
    }

    @Test
    fun countryFallsBackFromSimToNetworkToLocale() {
        val telephony = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
        Locale.setDefault(Locale.GERMANY)
        // The SIM value " fr " is trimmed and upper-cased to FR, and it wins over the network
        // value.
        telephony.setSimCountryIso(" fr ")
        telephony.setNetworkCountryIso("it")
        assertEquals("FR", country())
        // An empty SIM country falls through to the network country.
        telephony.setSimCountryIso("")
        assertEquals("IT", country())
        // On a CDMA phone the network country is skipped, which leaves the locale's country, DE.
        telephony.setPhoneType(TelephonyManager.PHONE_TYPE_CDMA)
        assertEquals("DE", country())
        // Locale.ENGLISH has no country, so the answer is an empty string.
        Locale.setDefault(Locale.ENGLISH)
        assertEquals("", country())
    }

    private fun country() = app.call("$PREFIX/country", "getCountry").value
}
