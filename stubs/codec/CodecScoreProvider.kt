// Stand-in for a scorer that ranks decoders for a format.
package codec

interface CodecScoreProvider {
    fun getScore(o: Any): Int
}
