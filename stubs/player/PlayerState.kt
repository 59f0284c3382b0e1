// Stand-in for the player's PlayerState value, handed to player listeners as it is.
package player

class PlayerState
