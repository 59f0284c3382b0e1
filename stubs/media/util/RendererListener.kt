// Stand-in for a listener that a renderer reports its events to.
package media.util

interface RendererListener
