// Stand-in for a factory of the player's renderers, one listener for each kind of output.
package media.util

import android.os.Handler

interface MediaRendererFactory {
    fun createRenderers(handler: Handler?, first: RendererListener, second: RendererListener, third: RendererListener, fourth: RendererListener): Array<MediaRenderer?>
}
