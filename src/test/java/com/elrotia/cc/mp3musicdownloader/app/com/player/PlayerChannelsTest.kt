/*
 * Runs one long scenario over the player method channel and its event channel, using a WAV file
 * written to disk as the media. It initializes the service, loads a playlist, presses a
 * notification action, then plays, pauses, seeks, moves through the queue under repeat and
 * shuffle, edits the queue and provokes a playback error. State is read both from collected events
 * and from the service's player, and polling through pass lets real playback advance. It ends by
 * disposing the service and checking that setPlaylist and play start it again before answering.
 */
package com.elrotia.cc.mp3musicdownloader.app.com.player

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import com.google.android.exoplayer2.Player
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.AppHarness
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

@RunWith(RobolectricTestRunner::class)
class PlayerChannelsTest {
    private val ch = PlayerChannelHandler.CHANNEL_NAME

    /** A 10 s silent PCM WAV file, which ExoPlayer plays without a codec. */
    private fun tone(): String {
        // 16-bit mono at 8000 Hz is 16,000 bytes a second, so 160,000 bytes last ten seconds.
        val bytes = 160_000
        val b = ByteBuffer.allocate(44 + bytes).order(ByteOrder.LITTLE_ENDIAN)
        // A 44-byte header. The RIFF size is 36 plus the data length. The 16-byte fmt chunk gives
        // format 1 (PCM), one channel, 8000 Hz, byte rate 16000, block align 2 and 16 bits. The
        // data chunk length comes last.
        b.put("RIFF".toByteArray()).putInt(36 + bytes).put("WAVEfmt ".toByteArray()).putInt(16).putShort(1)
            .putShort(1).putInt(8000).putInt(16000).putShort(2).putShort(16).put("data".toByteArray()).putInt(bytes)
        return File.createTempFile("tone", ".wav").apply { deleteOnExit(); writeBytes(b.array()) }.toURI().toString()
    }

    @Test
    fun everyPlayerJobThroughTheChannels() {
        val app = AppHarness.start()
        // events returns what has arrived so far, each entry cast to a map; last finds the newest
        // event of a given type.
        val events = app.listen(PlayerEventHandler.CHANNEL_NAME).let { list -> { list.map { it as Map<*, *> } } }
        fun last(type: String) = events().lastOrNull { it["type"] == type }
        fun item(id: String, url: String) = mapOf("id" to id, "title" to "T$id", "artist" to "A$id", "url" to url)
        // Polls up to 500 times, each after letting 10 ms pass, so for about five seconds.
        fun within5s(done: () -> Boolean) = assertTrue((1..500).any { app.pass(10); done() })
        val url = tone()

        assertEquals(true, app.call(ch, "initialize").value)
        val service = MediaPlayerService.instance!!
        val player = service.player
        // Of the four entries, the one without an id and the one without a url are dropped,
        // leaving two.
        app.call(ch, "setPlaylist", mapOf("items" to listOf(item("a", url), item("b", url), mapOf("url" to url), mapOf("id" to "c"))))
        assertEquals(2, player.mediaItemCount)
        assertEquals("a", (last("mediaChanged")!!["media"] as Map<*, *>)["id"])

        val notification = shadowOf(service.getSystemService(NotificationManager::class.java)).getNotification(MediaPlayerService.NOTIFICATION_ID)
        assertEquals("Ta", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        // The third action is next; idling delivers its intent, which shows up as a
        // notificationAction event.
        notification.actions[2].actionIntent.send()
        app.idle()
        assertEquals("next", last("notificationAction")!!["action"])

        app.call(ch, "play")
        within5s { player.isPlaying }
        assertEquals(true, last("isPlayingChanged")!!["isPlaying"])
        assertEquals("ready", last("stateChanged")!!["state"])
        // An unplugged-headset broadcast pauses playback by clearing playWhenReady.
        app.activity.sendBroadcast(Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0))
        app.idle()
        assertFalse(player.playWhenReady)
        app.call(ch, "play")
        app.call(ch, "pause")
        assertFalse(player.playWhenReady)
        app.call(ch, "seekTo", mapOf("position" to 1500))
        assertEquals(1500L, last("positionChanged")!!["position"])

        // Two nexts end on index 1, the last of two items. After repeat all is set, next wraps to
        // 0 and previous returns to 1.
        app.call(ch, "next")
        app.call(ch, "next")
        assertEquals(1, player.currentMediaItemIndex)
        app.call(ch, "setRepeatMode", mapOf("mode" to Player.REPEAT_MODE_ALL))
        assertEquals(Player.REPEAT_MODE_ALL, last("repeatModeChanged")!!["mode"])
        app.call(ch, "next")
        assertEquals(0, player.currentMediaItemIndex)
        app.call(ch, "previous")
        assertEquals(1, player.currentMediaItemIndex)
        app.call(ch, "setShuffleMode", mapOf("enabled" to true))
        assertEquals(true, last("shuffleModeChanged")!!["enabled"])

        app.call(ch, "setVolume", mapOf("volume" to 0.5))
        assertEquals(0.5f, player.volume)
        // The added item points at a file that does not exist. Removing index 0 leaves b and d.
        app.call(ch, "addToQueue", mapOf("item" to item("d", File("missing.wav").toURI().toString())))
        app.call(ch, "removeFromQueue", mapOf("index" to 0))
        assertEquals(listOf("b", "d"), List(player.mediaItemCount) { player.getMediaItemAt(it).mediaId })
        app.call(ch, "playAtIndex", mapOf("index" to 1))
        // Playing d cannot load its file, which is reported as an error event.
        within5s { last("error") != null }
        app.call(ch, "stop")
        assertEquals(Player.STATE_IDLE, player.playbackState)

        app.call(ch, "dispose")
        // dispose destroys the service, whose last event is serviceDestroyed, and its instance is
        // cleared.
        assertEquals("serviceDestroyed", events().last()["type"])
        assertNull(MediaPlayerService.instance)
        // Without a service, setPlaylist and play start it and go on once it has been created.
        val replaced = app.send(ch, "setPlaylist", mapOf("items" to listOf(item("a", url))))
        within5s { replaced.kind != null }
        assertEquals("success null", replaced.toString())
        assertEquals(1, MediaPlayerService.instance!!.player.mediaItemCount)
        app.call(ch, "dispose")
        val played = app.send(ch, "play")
        within5s { played.kind != null }
        assertEquals("success null", played.toString())
        assertTrue(MediaPlayerService.instance!!.player.playWhenReady)
        app.call(ch, "dispose")
    }
}
