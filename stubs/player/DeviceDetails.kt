// Stand-in for the player's DeviceDetails value, handed to player listeners as it is.
package player

class DeviceDetails
