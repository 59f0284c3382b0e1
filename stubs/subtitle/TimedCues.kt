// Stand-in for cues with their timing: start time, duration and the cues shown in between.
package subtitle

import com.google.android.exoplayer2.text.Cue

class TimedCues(val startTimeUs: Long, val durationUs: Long, val cues: List<Cue>)
