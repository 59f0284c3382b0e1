// Stand-in for the player's FormatDetails value, handed to player listeners as it is.
package player

class FormatDetails
