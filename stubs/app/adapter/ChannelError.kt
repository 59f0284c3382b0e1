// Stand-in for an error sent over a channel: code, message and details.
package app.adapter

class ChannelError(val code: String, val errorMessage: String?, val details: Any?) : Throwable(errorMessage)
