// Stand-in for a batch of cues, handed to player listeners as it is.
package text

class CueBatch
