// Stand-in for a call waiting on its channel reply: the callback that gets the outcome.
package app.adapter

class PendingCall(val callback: (Result<Any?>) -> Unit)
