// Stand-in for a one-argument consumer.
package util

interface Consumer {
    fun accept(value: Any?)
}
