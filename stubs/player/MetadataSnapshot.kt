// Stand-in for the player's MetadataSnapshot value, handed to player listeners as it is.
package player

class MetadataSnapshot
