// Stand-in for an encoded cue sample and the time it starts at.
package subtitle

class CueSample(val timeUs: Long, val data: ByteArray)
