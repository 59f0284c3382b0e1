/*
 * Robolectric tests of MultiplexAdapter, written MA. Each adapter is built around one target and a
 * kind number that picks the behaviour under test. Each test checks one kind by its visible
 * result: class matching, cue writing, track transforms, channel error replies, construction,
 * track selection, listener events and stats, instance release, FLAC sample math, and forwarding
 * to the player handler.
 */
package app.adapter

import analytics.StatsTracker
import android.widget.*
import com.elrotia.cc.mp3musicdownloader.app.com.player.PlayerChannelHandler
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.extractor.*
import com.google.android.exoplayer2.extractor.mp4.*
import com.google.android.exoplayer2.source.MediaLoadData
import com.google.android.exoplayer2.source.TrackGroup
import com.google.android.exoplayer2.text.Cue
import com.google.android.exoplayer2.trackselection.*
import com.google.android.gms.internal.ads.ZD
import com.google.common.collect.ImmutableList
import engine.*
import io.flutter.plugin.common.*
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import player.*
import subtitle.*
import text.CueBatch
import track.*
import java.lang.reflect.Proxy

private typealias MA = MultiplexAdapter

@RunWith(RobolectricTestRunner::class)
class MultiplexAdapterTest {
    private val app = RuntimeEnvironment.getApplication()

    class Five(val n: Int = 5)

    /**
     * Builds a dynamic proxy of interface T; every call on it appends its arguments to seen, in
     * call order, and calls without arguments add nothing.
     */
    private inline fun <reified T> recorder(seen: MutableList<Any?>) =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, _, args -> seen.addAll(args.orEmpty()) } as T

    /**
     * matches is expected to accept a view whose class is in the array and to reject it otherwise.
     */
    @Test fun matchesListedClasses() {
        assertTrue(MA(arrayOf(ImageView::class.java, TextView::class.java), 0).matches(TextView(app)))
        assertFalse(MA(arrayOf(ImageView::class.java), 0).matches(TextView(app)))
    }

    @Test fun cuesWrittenFromStartOrListed() {
        fun cues(startUs: Long) = TimedCues(startUs, 10, listOf(Cue.EMPTY))
        val out = java.io.ByteArrayOutputStream()
        // Both cue batches are expected as samples at 50 and 100, while the stream's size is
        // expected to equal 12 bytes plus the second sample's data.
        val writer = CueSampleWriter(out, 100)
        listOf(50L, 100L).forEach { MA(writer, 7).accept(cues(it)) }
        assertEquals(listOf(50L, 100L), writer.samples.map { it.timeUs })
        assertEquals(12 + writer.samples[1].data.size, out.size())
        val listed = cues(1)
        // With an ImmutableList builder as target, kind 3 adds the cues to the list.
        assertEquals(listOf(listed), ImmutableList.builder<TimedCues>().also { MA(it, 3).accept(listed) }.build())
    }

    @Test fun trackTransform() {
        val entry = TrackEntry()
        // Kind 5 hands the entry back unchanged; kind 0 returns whatever the extractor's
        // modifyTrack returns, here null.
        assertSame(entry, MA(TrackOwner(), 5).apply(entry))
        val extractor = object : FragmentedMp4Extractor() { override fun modifyTrack(track: Track?) = null }
        assertNull(MA(extractor, 0).apply(Track(1, 1, 1, 1, 1, Format.Builder().build(), 0, null, 0, null, null)))
    }

    @Test fun replyFailsTheCallOnItsChannel() {
        val errors = mutableListOf<ChannelError>()
        // Collects the ChannelError carried by each failed reply.
        val call = PendingCall { errors.add(it.exceptionOrNull() as ChannelError) }
        // A one-element list is expected to raise no error. A three-element list becomes code,
        // message and details. So after these two replies, errors holds exactly one entry.
        MA(call, 0).reply(listOf(null))
        MA(call, 2).reply(listOf("c", "m", "d"))
        assertEquals("c m d", errors.single().run { "$code $errorMessage $details" })
        // A plain reply on kinds 0, 1, 3 and 9 fails with code channel-error, and the fifth
        // dot-separated part of each message is expected to be the name listed below for that
        // kind.
        val names = listOf(0, 1, 3, 9).map { MA(call, it).reply("x"); errors.last().run { "$code " + errorMessage!!.split(".")[4] } }
        assertEquals(listOf("WebView", "WebViewClient", "WebViewPoint", "X509Certificate").map { "channel-error $it" }, names)
    }

    @Test fun constructs() {
        // Kind 14, given a constructor, is expected to give n = 5; kind 2, given the class, is
        // expected to give n = 0.
        assertEquals(listOf(5, 0), listOf(MA(Five::class.java.getConstructor(), 14), MA(Five::class.java, 2)).map { (it.construct() as Five).n })
    }

    @Test fun randomSelection() {
        val format = Format.Builder().build()
        val group = TrackGroup(format, format)
        // Kind 0 on the factory is expected to yield a RandomTrackSelection over the same group.
        val s = MA(RandomTrackSelection.Factory(), 0).createAdaptiveTrackSelection(ExoTrackSelection.Definition(group, 0, 1))
        assertTrue(s is RandomTrackSelection && s.trackGroup === group)
    }

    @Test fun listenerEventsAndStats() {
        val seen = mutableListOf<Any?>()
        val engine = PlayerEngine(PlaybackInfo(null))
        val targets = mutableListOf(PlayerState(), DeviceDetails(), CueBatch(), engine, MetadataSnapshot(), listOf(1))
        val events = targets.mapIndexed { i, t -> MA(t, 17 + i) }
        // playbackInfo is replaced after the adapters exist, so kind 20 must read the state when
        // invoked; that is why targets[3] is swapped for that state before the check.
        engine.playbackInfo = PlaybackInfo(PlayerState())
        events.forEach { it.invoke(recorder<PlayerListener>(seen)) }
        targets[3] = engine.playbackInfo.state!!
        assertEquals(targets, seen)

        // The starting counts 1 and 2 are expected to become 11 and 22. lastDataType is expected
        // to be 4, from the MediaLoadData, and format the FormatDetails object.
        val tracker = StatsTracker().apply { frameCount = 1; bufferCount = 2 }
        val format = FormatDetails()
        listOf(MA(ZD(10, 20), 24), MA(format, 25), MA(null, null, 5L), MA(null, null, MediaLoadData(4), null, false)).forEach { it.invoke(tracker) }
        assertEquals(listOf(11, 22, 4, format), tracker.run { listOf(frameCount, bufferCount, lastDataType, this.format) })
    }

    @Test fun releaseRepliesNullOrError() {
        val store = InstanceStore().apply { instances[7L] = "x" }
        val replies = mutableListOf<Any?>()
        // The first message releases identifier 7 and replies a list holding null; the second
        // finds no such instance and replies the error as code, message and details.
        repeat(2) { MA(HostApi(HostApi.Registrar(store)), 0).onMessage(listOf(7L)) { replies.add(it) } }
        val (code, message, details) = replies[1] as List<*>
        assertEquals(listOf(listOf(null), "IllegalStateException"), listOf(replies[0], code))
        assertTrue("$message $details".startsWith("java.lang.$code: No instance with identifier 7 Cause: null, Stacktrace: "))
    }

    @Test fun flacSampleNumber() {
        // At 44100 Hz, 500 000 µs is half a second, so the target sample is 44100 × 0.5 = 22050.
        val flac = FlacStreamMetadata(0, 0, 0, 0, 44100, 2, 16, 88200, arrayListOf(), arrayListOf())
        assertEquals(22050, MA(flac, 0).timeUsToTargetTime(500_000))
    }

    @Test fun kind16ReachesThePlayerHandler() {
        val answers = mutableListOf<Any?>()
        // Kind 16 forwards the call to the player handler, whose initialize answers success(true),
        // recorded as the one argument.
        MA(PlayerChannelHandler(app), 16).onMethodCall(MethodCall("initialize", null), recorder(answers))
        assertEquals(listOf(true), answers)
    }
}
