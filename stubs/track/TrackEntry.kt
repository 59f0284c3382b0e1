// Stand-in for a track entry passed through track transforms unchanged.
package track

class TrackEntry
