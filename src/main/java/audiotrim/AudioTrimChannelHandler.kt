package audiotrim

import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

// SKELETON: the trim helper fills this in (issue 7).
class AudioTrimChannelHandler {
    val scope = CoroutineScope(Dispatchers.Main)

    suspend fun trimAudioFile(sourcePath: String, startTime: Double, endTime: Double, outputFileName: String, result: MethodChannel.Result) { TODO() }

    suspend fun getAudioDuration(result: MethodChannel.Result, sourcePath: String) { TODO() }
}
