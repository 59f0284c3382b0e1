/*
 * Exercises DownloadBridge, which each test builds around a different collaborator and then uses
 * in a matching role: OkHttp EventListener.Factory, codec scorer, renderers factory, jsoup node
 * visitor or DNS. Each check confirms that the role hands back, or passes along, what that
 * collaborator gave it.
 */
package app.download2

import codec.CodecInfo
import com.google.android.exoplayer2.Format
import media.util.RendererListener
import okhttp3.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import player.*
import java.net.InetAddress

@OptIn(ExperimentalOkHttpApi::class)
@RunWith(RobolectricTestRunner::class)
class DownloadBridgeTest {
    @Test fun eventListenerFactory() {
        // The factory gives the call the wrapped listener itself, so the very same instance comes
        // back.
        assertSame(EventListener.NONE, DownloadBridge(EventListener.NONE).create(OkHttpClient().newCall(Request.Builder().url("http://127.0.0.1/").build())))
    }

    @Test fun codecScore() {
        fun codec(mime: String, ok: Boolean = true) = object : CodecInfo {
            override val mimeType = mime
            override fun supportsFormat(format: Format, checkPerformance: Boolean) = ok
        }
        // Against an E-AC-3 JOC format, a codec whose type is audio/eac3-joc or audio/eac3 and
        // that supports the format scores 1. The audio/eac3 codec that declines the format scores
        // 0, and so does the AC-3 codec.
        val codecs = listOf(codec("audio/eac3-joc"), codec("audio/eac3"), codec("audio/eac3", false), codec("audio/ac3"))
        assertEquals(listOf(1, 1, 0, 0), codecs.map(DownloadBridge(Format.Builder().setSampleMimeType("audio/eac3-joc").build())::getScore))
    }

    @Test fun renderersFactory() {
        val host = RendererHost(null)
        val l = object : RendererListener {}
        val renderers = DownloadBridge(host).createRenderers(null, l, l, l, l)
        // Index 4, the fifth renderer, is a HostRenderer holding the host the bridge was built
        // with.
        assertEquals(host, (renderers[4] as HostRenderer).host)
    }

    @Test fun dataVisitor() {
        val text = StringBuilder()
        // The visitor collects script data and comment text but not the paragraph's text, so a and
        // c are kept and b is skipped.
        org.jsoup.Jsoup.parse("<script>a</script><p>b<!--c--></p>").traverse(DownloadBridge(text))
        assertEquals("ac", text.toString())
    }

    @Test fun dnsLookup() {
        val local = listOf(InetAddress.getLoopbackAddress())
        val dns = object : AsyncDns {
            override fun query(hostname: String, callback: AsyncDns.Callback) = callback.onResponse(hostname, local)
        }
        // lookup returns the addresses the AsyncDns passed to its callback for the hostname.
        assertEquals(local, DownloadBridge(arrayOf<AsyncDns>(dns)).lookup("song.test"))
    }
}
