/*
 * Replays a script of channel calls and permission answers against the real activity, printing
 * each reply and event as it arrives.
 */
package testsupport

import com.grack.nanojson.JsonParser
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import videosite.VideoSiteServer
import java.io.File
import java.nio.file.Paths

/**
 * The example start: `mvn test -Dtest=AppRun -Dcalls=FILE` starts the real AppMainActivity and plays
 * the lines of FILE: `call CHANNEL METHOD [JSON object]`, `listen CHANNEL`, `grant`, `deny`, `wait MS`.
 */
@RunWith(RobolectricTestRunner::class)
class AppRun {
    @Test
    fun run() {
        // When youtube.catalogue names a file, a local VideoSiteServer serves it and youtube.url
        // points at it before the app starts.
        val site = System.getProperty("youtube.catalogue")?.let { VideoSiteServer.start(Paths.get(it)) }
        site?.let { System.setProperty("youtube.url", it.baseUrl()) }
        val app = AppHarness.start()
        val replies = mutableListOf<AppHarness.Reply>()
        File(System.getProperty("calls")).forEachLine { line ->
            val words = line.trim().split(Regex("\\s+"), limit = 4)
            // Lines with any other first word are ignored.
            when (words[0]) {
                "call" -> {
                    val args = words.getOrNull(3)?.let { JsonParser.`object`().from(it) }
                    // Calls do not wait; their replies are kept so the end can wait for all of
                    // them.
                    replies += app.send(words[1], words[2], args) { println("${words[1]} ${words[2]} -> $it") }
                }
                "listen" -> app.listen(words[1]) { println("event ${words[1]} $it") }
                "grant", "deny" -> app.answerPermission(words[0] == "grant")
                "wait" -> app.pass(words[1].toLong())
            }
            // After every line, due work runs and requested services are started or stopped.
            app.idle()
        }
        // Waits up to 60 seconds for every call to be answered before stopping the server.
        app.await(60_000) { replies.all { it.kind != null } }
        site?.stop()
    }
}
