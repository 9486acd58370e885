// Stand-in for the UTS runtime's callback into JavaScript.
package io.dcloud.uts

fun interface UTSCallback {
    fun invoke(res: Any)
}
