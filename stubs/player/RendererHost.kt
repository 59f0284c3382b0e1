// Stand-in for the host that adds its own renderer: target is what default renderers are built for.
package player

class RendererHost(val target: Any?)
