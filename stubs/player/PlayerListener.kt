// Stand-in for the player's event listener; each event defaults to no action.
package player

interface PlayerListener {
    fun onStateChanged(state: PlayerState?) {}
    fun onDeviceInfoChanged(details: DeviceDetails?) {}
    fun onCueBatch(cueBatch: text.CueBatch?) {}
    fun onMetadataChanged(metadata: MetadataSnapshot?) {}
    fun onCues(cues: List<*>?) {}
}
