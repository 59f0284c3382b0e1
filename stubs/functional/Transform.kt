// Stand-in for a one-argument transform function.
package functional

interface Transform {
    fun apply(value: Any?): Any?
}
