// Stand-in for a player renderer.
package media.util

interface MediaRenderer
