/*
 * Adapts one delegate object to several callback interfaces (Flutter method channel, OkHttp DNS
 * and event listener factory, jsoup node visitor, codec scoring, renderer factory). Each override
 * casts the delegate to the single type it needs. An instance therefore works only through the
 * interface matching its delegate's real type; the others throw ClassCastException. The download
 * request path casts to DownloadManager, runs the download on the IO dispatcher and answers the
 * channel on the main thread.
 */
package app.download2

import android.os.Handler
import android.util.Log
import app.download.DownloadManager
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import codec.CodecInfo
import codec.CodecScoreProvider
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import media.util.MediaRenderer
import media.util.MediaRendererFactory
import media.util.RendererListener
import okhttp3.AsyncDns
import okhttp3.Call
import okhttp3.Dns
import okhttp3.EventListener
import org.jsoup.nodes.CDataNode
import org.jsoup.nodes.Comment
import org.jsoup.nodes.DataNode
import org.jsoup.nodes.Node
import org.jsoup.select.NodeVisitor
import player.HostRenderer
import player.RendererHost
import playback.RendererSource
import java.net.InetAddress

class DownloadBridge(private val delegate: Any) : MethodChannel.MethodCallHandler, Dns, EventListener.Factory, NodeVisitor, CodecScoreProvider, MediaRendererFactory {
    /**
     * The same delegate listener is returned for every call, regardless of which call it is.
     */
    override fun create(call: Call): EventListener {
        return this.delegate as EventListener
    }

    override fun getScore(o: Any): Int {
        val format = this.delegate as Format
        val codec = o as CodecInfo
        // A codec is considered only if its MIME type equals the format's sample MIME type or the
        // alternative one MediaCodecUtil gives for it; otherwise it scores 0.
        if (codec.mimeType != format.sampleMimeType && codec.mimeType != MediaCodecUtil.getAlternativeCodecMimeType(format)) {
            return 0
        }
        // The score is binary: 1 when the codec reports support for the format, else 0.
        return if (codec.supportsFormat(format, false)) 1 else 0
    }

    override fun createRenderers(handler: Handler?, first: RendererListener, second: RendererListener, third: RendererListener, fourth: RendererListener): Array<MediaRenderer?> {
        val host = this.delegate as RendererHost
        val renderers = RendererSource(host.target, 19).createRenderers(handler, first, second, third, fourth)
        // Append the host's own renderer after the default ones
        val result = renderers.copyOf(renderers.size + 1)
        result[renderers.size] = HostRenderer(host)
        return result
    }

    /**
     * Collects the raw text of data, comment and CDATA nodes into the delegate StringBuilder; all
     * other node types add nothing.
     */
    override fun head(node: Node, i: Int) {
        val sb = this.delegate as StringBuilder
        when (node) {
            is DataNode -> sb.append(node.wholeData)
            is Comment -> sb.append(node.data)
            is CDataNode -> sb.append(node.wholeText)
        }
    }

    @OptIn(okhttp3.ExperimentalOkHttpApi::class)
    override fun lookup(hostname: String): List<InetAddress> {
        // The delegate array of asynchronous resolvers is combined into one blocking Dns for this
        // lookup.
        return AsyncDns.toDns(*(this.delegate as Array<AsyncDns>)).lookup(hostname)
    }

    override fun onMethodCall(call: MethodCall, callback: MethodChannel.Result) {
        val manager = this.delegate as DownloadManager
        if (call.method == "downloadSong") {
            val url = call.argument("url") as String?
            val fileName = call.argument("fileName") as String?
            Log.d("DownloadManager", "Received download request - URL: $url, FileName: $fileName")
            if (url != null && fileName != null) {
                // A fresh scope per request keeps the blocking download off the calling thread.
                CoroutineScope(Dispatchers.IO).launch {
                    try {
                        Log.d("DownloadManager", "Starting download...")
                        val downloadedFilePath = DownloadManager.downloadFile(manager, url, fileName)
                        Log.d("DownloadManager", "Download completed: $downloadedFilePath")
                        // The channel reply is posted on the main thread, where Flutter expects
                        // results.
                        withContext(Dispatchers.Main) {
                            callback.success(downloadedFilePath)
                        }
                    } catch (e: Exception) {
                        Log.e("DownloadManager", "Download failed: ${e.message}", e)
                        withContext(Dispatchers.Main) {
                            callback.error("DOWNLOAD_ERROR", e.message, null)
                        }
                    }
                }
            } else {
                Log.e("DownloadManager", "Invalid arguments - URL or fileName is null")
                // Missing arguments are answered at once, without starting a coroutine.
                callback.error("INVALID_ARGS", "URL and fileName required", null)
            }
        } else {
            // Any other method name is reported as not implemented.
            callback.notImplemented()
        }
    }
}
