// Stand-in for the owner a track transform checks before passing a track through.
package track

class TrackOwner
