// Stand-in for a track's format: the MIME type of its samples.
package formats

class TrackFormat(val sampleMimeType: String?)
