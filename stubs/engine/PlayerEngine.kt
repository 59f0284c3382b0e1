// Stand-in for the player engine: it exposes its current playback info.
package engine

import player.PlayerState

class PlayerEngine(var playbackInfo: PlaybackInfo)

class PlaybackInfo(val state: PlayerState?)
