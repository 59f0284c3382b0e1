// Stand-in for a media load event; the adapters keep no part of it.
package source

class LoadEvent
