// Stand-in for the default renderer source: one renderer for each listener, reporting on the handler.
package playback

import android.os.Handler
import media.util.MediaRenderer
import media.util.MediaRendererFactory
import media.util.RendererListener

class RendererSource(val target: Any?, val kind: Int) : MediaRendererFactory {
    override fun createRenderers(handler: Handler?, first: RendererListener, second: RendererListener, third: RendererListener, fourth: RendererListener): Array<MediaRenderer?> =
        arrayOf(first, second, third, fourth).map<RendererListener, MediaRenderer?> { ListenerRenderer(handler, it) }.toTypedArray()

    class ListenerRenderer(val handler: Handler?, val listener: RendererListener) : MediaRenderer
}
