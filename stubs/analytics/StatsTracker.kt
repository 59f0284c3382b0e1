// Stand-in for the analytics tracker: running counters and the last format and data type seen.
package analytics

import player.FormatDetails

class StatsTracker {
    var frameCount = 0
    var bufferCount = 0
    var format: FormatDetails? = null
    var lastDataType = 0
}
