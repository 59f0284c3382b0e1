// Stand-in for a list builder: a growing list of the timed cues added to it.
package collections

import subtitle.TimedCues

class ListBuilder : ArrayList<TimedCues?>()
