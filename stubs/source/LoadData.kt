// Stand-in for the data of a media load: the type of the data loaded.
package source

class LoadData(val dataType: Int)
