// Stand-in for the renderer a host adds after the default ones.
package player

import media.util.MediaRenderer

class HostRenderer(val host: RendererHost) : MediaRenderer
