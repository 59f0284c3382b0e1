/*
 * Routes callbacks from Flutter message and method channels, ExoPlayer listener sets and
 * analytics, track selection, cue writing and reflective object construction through one class.
 * The integer kind picks the branch inside each interface method, and target is cast to whatever
 * that branch expects. A wrong pairing of kind and target therefore fails only when the method
 * runs, with a ClassCastException. The secondary constructors drop their ExoPlayer event arguments
 * and fix kind, so the analytics branches of invoke are reached by how the adapter was built.
 */
package app.adapter

import android.util.Log
import android.view.View

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.extractor.FlacStreamMetadata
import com.google.android.exoplayer2.extractor.mp4.FragmentedMp4Extractor
import com.google.android.exoplayer2.extractor.mp4.Track
import com.google.android.exoplayer2.source.LoadEventInfo
import com.google.android.exoplayer2.source.MediaLoadData
import com.google.android.exoplayer2.trackselection.ExoTrackSelection
import com.google.android.exoplayer2.trackselection.RandomTrackSelection
import com.google.android.exoplayer2.trackselection.TrackSelectionUtil
import com.google.android.exoplayer2.util.Consumer
import com.google.android.exoplayer2.util.ListenerSet
import com.google.android.gms.internal.ads.ZD
import com.google.common.base.Function
import com.google.common.collect.ImmutableList
import com.google.gson.internal.UnsafeAllocator
import com.google.gson.internal.ObjectConstructor
import com.elrotia.cc.mp3musicdownloader.app.com.player.PlayerChannelHandler

import analytics.StatsTracker
import audiotrim.AudioTrimChannelHandler
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import engine.PlayerEngine
import player.DeviceDetails
import player.FormatDetails
import player.MetadataSnapshot
import player.PlayerListener
import player.PlayerState
import subtitle.CueSample
import subtitle.CueSampleWriter
import subtitle.TimedCues
import support.ChannelCallbacks
import text.CueBatch
import track.TrackEntry
import track.TrackOwner
import viewmatch.ViewMatcher

import java.io.IOException
import java.lang.reflect.Constructor

import kotlinx.coroutines.launch

// One adapter for many callback interfaces; kind selects the behaviour and target holds the captured object.
class MultiplexAdapter(val target: Any?, val kind: Int) :
    BasicMessageChannel.Reply<Any?>,
    BasicMessageChannel.MessageHandler<Any?>,
    Function<Any?, Any?>,
    ViewMatcher,
    Consumer<Any>,
    TrackSelectionUtil.AdaptiveTrackSelectionFactory,
    ObjectConstructor<Any?>,
    MethodChannel.MethodCallHandler,
    ListenerSet.Event<Any> {


    /**
     * Discards eventTime and keeps only target and kind.
     */
    constructor(
        eventTime: AnalyticsListener.EventTime?,
        target: Any?,
        kind: Int
    ) :this(target, kind)



    /**
     * Expects target to be an array of classes and returns true on the first one the view is an
     * instance of; a null view or an empty array gives false.
     */
    override fun matches(view: View?): Boolean {
        for (cls in target as Array<Class<*>>) if (cls.isInstance(view)) return true
        return false
    }

    /**
     * timeMs is discarded and kind is fixed at 26, whose invoke branch only casts the listener to
     * StatsTracker.
     */
    constructor(
        eventTime: AnalyticsListener.EventTime?,
        target: Any?,
        timeMs: Long
    ) :this(target, 26)

    /**
     * Kind 7 encodes a TimedCues message into a cue sample for the writer; any other kind just
     * collects the message into an ImmutableList builder.
     */
    override fun accept(value: Any) {
        when (kind) {
            7 -> {
                val writer = target as CueSampleWriter
                val message = value as TimedCues
                val startInclusiveUs: Long = message.startTimeUs
                val cues = message.cues
                // The encoded bytes carry the message duration together with its cues, while the
                // start time travels separately in CueSample.
                val cue: ByteArray = CueEncoder.encode(message.durationUs, cues)
                val cueGroup = CueSample(startInclusiveUs, cue)
                // The sample is always kept in writer.samples, even when it is not written out
                // now.
                writer.samples.add(cueGroup)
                val timeUs: Long = writer.outputStartTimeUs
                // Writes only when no output start is set or the cue starts at or after it; with
                // outputStartTimeUs 5_000_000, a cue at 4_000_000 is stored but not written, one
                // at 6_000_000 is written.
                if (timeUs == C.TIME_UNSET || message.startTimeUs >= timeUs) {
                    writer.writeSample(cueGroup)
                }
            }
            else -> {
                val builder = target as ImmutableList.Builder<TimedCues>
                builder.add(value as TimedCues)
            }
        }
    }

    /**
     * Only loadData survives; kind 27 sends invoke to its final branch, which records the load's
     * data type.
     */
    constructor(
        eventTime: AnalyticsListener.EventTime?,
        loadEvent: LoadEventInfo?,
        loadData: MediaLoadData?,
        error: IOException?,
        wasCanceled: Boolean
    ) :this(loadData, 27)


    /**
     * Kind 5 casts target to TrackOwner only as a check and returns the value unchanged as a
     * TrackEntry.
     */
    override fun apply(value: Any?): Any? {
        when (kind) {
            5 -> {
                target as TrackOwner
                return value as TrackEntry?
            }
            else -> {}
        }
        // For other kinds, getDeclaredMethod finds modifyTrack whatever its visibility, and
        // setting isAccessible lets it be invoked on the extractor; its return value becomes the
        // result.
        return FragmentedMp4Extractor::class.java.getDeclaredMethod("modifyTrack", Track::class.java).apply { isAccessible = true }.invoke(target as FragmentedMp4Extractor, value as Track?)
    }

    /**
     * Only the channel name differs by kind; kind 2 and every kind not listed share the
     * X509Certificate name.
     */
    override fun reply(result: Any?) {
        when (kind) {
            0 -> {
                deliverReply(result, "WebView")
                return
            }

            1 -> {
                deliverReply(result, "WebViewClient")
                return
            }

            3 -> {
                deliverReply(result, "WebViewPoint")
                return
            }

            else -> {
                deliverReply(result, "X509Certificate")
                return
            }
        }
    }

    /**
     * A list reply with more than one element is treated as an error triple of code, message and
     * details. A list of zero or one element leaves the callback untouched here, and any non-list
     * reply, null included, is reported as a connection error.
     */
    private fun deliverReply(response: Any?, channelName: String) {
        val callback = (target as PendingCall).callback
        if (response is List<*>) {
            if (response.size > 1) {
                ChannelCallbacks.failWith(ChannelError(response.get(0) as String, response.get(1) as String, response.get(2) as String?), channelName, callback)
            }
        } else {
            // The channel name is spliced into the pigeon path, so "WebView" yields
            // dev.flutter.pigeon.webview_flutter_android.WebView.pigeon_newInstance.
            ChannelCallbacks.failWithChannelError("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android." + channelName + ".pigeon_newInstance'.", "", channelName, callback)
        }
    }

    /**
     * Kind 14 calls a no-argument Constructor. Other kinds allocate the class through
     * UnsafeAllocator, which creates an instance without running any constructor, so fields keep
     * their default values.
     */
    override fun construct(): Any? {
        when (kind) {
            14 -> {
                val constructor = target as Constructor<*>
                return constructor.newInstance()
            }
            else -> {
                val cls = target as Class<*>
                return UnsafeAllocator.INSTANCE.newInstance(cls)
            }
        }
    }

    /**
     * Ignores kind and target and returns a random selection over the group's tracks, seeded by a
     * new Random on each call.
     */
    override fun createAdaptiveTrackSelection(
        group: ExoTrackSelection.Definition
    ): ExoTrackSelection {
        return RandomTrackSelection(group.group, group.tracks, group.type, java.util.Random())
    }

    /**
     * Each branch passes the captured target to one listener callback; kinds 17 and 20 both report
     * a state, but 20 reads it from the engine's playbackInfo at the moment of dispatch.
     */
    override fun invoke(listener: Any) {
        when (kind) {
            17 -> {
                val state = target as PlayerState?
                (listener as PlayerListener).onStateChanged(state)
            }
            18 -> {
                val details = target as DeviceDetails?
                (listener as PlayerListener).onDeviceInfoChanged(details)
                return
            }

            19 -> {
                val cueBatch = target as CueBatch?
                (listener as PlayerListener).onCueBatch(cueBatch)
                return
            }

            20 -> {
                val engine = target as PlayerEngine
                (listener as PlayerListener).onStateChanged(engine.playbackInfo.state)
            }

            21 -> {
                val metadata = target as MetadataSnapshot?
                (listener as PlayerListener).onMetadataChanged(metadata)
            }

            22 -> {
                val cues = target as List<*>?
                (listener as PlayerListener).onCues(cues)
            }

            24 -> {
                val counters = target as ZD
                val tracker = listener as StatsTracker
                // Accumulates rather than replaces: the h field is added to frameCount and f to
                // bufferCount, so repeated events sum up.
                tracker.frameCount = counters.h + tracker.frameCount
                tracker.bufferCount = counters.f + tracker.bufferCount
            }
            25 -> {
                val format = target as FormatDetails?
                (listener as StatsTracker).format = format
            }
            // Kind 26 only casts the listener, failing if it is not a StatsTracker.
            26 -> {
                listener as StatsTracker
            }
            else -> {
                // Reached by kind 27 and any other unlisted kind; target must then be a
                // MediaLoadData.
                run {
                    val loadData = target as MediaLoadData
                    val tracker = listener as StatsTracker
                    tracker.lastDataType = loadData.dataType
                }
            }
        }
    }

    /**
     * Takes the instance identifier from the first list element and releases it from the
     * registrar's InstanceStore. It replies exactly once: [null] on success, the three
     * ChannelError fields for a channel error, or class name, text and cause with stack trace for
     * anything else.
     */
    override fun onMessage(message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
        val api = target as HostApi
        val args = message as List<Any?>
        val identifier = args[0] as Long
        val wrapped: List<Any?> = try {
            (api.registrar.store as InstanceStore).release(identifier, ReleaseCallback(api))
            listOf(null)
        } catch (exception: Throwable) {
            if (exception is ChannelError) {
                listOf(exception.code, exception.errorMessage, exception.details)
            } else {
                listOf(
                    exception.javaClass.simpleName,
                    exception.toString(),
                    "Cause: " + exception.cause + ", Stacktrace: " + Log.getStackTraceString(exception)
                )
            }
        }
        reply.reply(wrapped)
    }

    /**
     * Kind 16 hands the call to PlayerChannelHandler; every other kind serves the audio-trim
     * methods.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (kind) {
            16 -> {
                PlayerChannelHandler.handleMethodCall(target as PlayerChannelHandler, call, result)
            }
            else -> {
                // All four arguments must be present, or the call is answered with INVALID_ARGS
                // and nothing is launched.
                if (call.method == "trimAudio") {
                    val sourcePath = call.argument("sourcePath") as String?
                    val startTime = call.argument("startTime") as Double?
                    val endTime = call.argument("endTime") as Double?
                    val outputFileName = call.argument("outputFileName") as String?

                    if (sourcePath != null && startTime != null && endTime != null && outputFileName != null ) {
                        Log.d("AudioTrimChannelHandler", "🎵 Trim request: $sourcePath")
                        Log.d("AudioTrimChannelHandler", "⏱️ Start: ${startTime}s, End: ${endTime}s")

                        val handler = target as AudioTrimChannelHandler

                        // The trim runs in the handler's coroutine scope, so onMethodCall returns
                        // at once and the handler answers through result later.
                        handler.scope.launch {
                            handler.trimAudioFile(
                                sourcePath,
                                startTime,
                                endTime,
                                outputFileName,
                                result
                            )
                        }
                    } else {
                        result.error(
                            "INVALID_ARGS",
                            "Missing required arguments",
                            null
                        )
                    }
                } else if (call.method == "getAudioDuration") {
                    val sourcePath = call.argument("sourcePath") as String?

                    if (sourcePath != null  ) {
                        val handler = target as AudioTrimChannelHandler

                        // Same asynchronous pattern as the trim, though here result is passed
                        // first and sourcePath second.
                        handler.scope.launch {
                            handler.getAudioDuration(
                                result,sourcePath
                            )

                        }
                    } else {
                        result.error(
                            "INVALID_ARGS",
                            "Missing sourcePath",
                            null
                        )
                    }
                } else {
                    // Any other method name is answered as not implemented.
                    result.notImplemented()
                }
            }
        }
    }

    /**
     * Converts a time in microseconds to a FLAC sample number using the stream's sample rate,
     * clamped to the stream's sample range; at 44100 Hz, 1_000_000 µs gives 44100.
     */
    fun timeUsToTargetTime(timeUs: Long): Long {
        return (target as FlacStreamMetadata).getSampleNumber(timeUs)
    }


}
