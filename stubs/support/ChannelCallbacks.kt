// Stand-in for the channel support helpers that fail a pending call's callback.
package support

import app.adapter.ChannelError

object ChannelCallbacks {
    fun failWith(error: ChannelError, channelName: String, callback: (Result<Any?>) -> Unit) =
        callback(Result.failure(error))

    fun failWithChannelError(code: String, message: String, details: String, channelName: String, callback: (Result<Any?>) -> Unit) =
        failWith(ChannelError(code, message, details), channelName, callback)
}
