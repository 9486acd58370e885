// Stand-in for the UTS runtime's array, and _uA(...) that makes one.
package io.dcloud.uts

open class UTSArray<E> : ArrayList<E>()

fun <E> _uA(vararg elements: E): UTSArray<E> {
    val array = UTSArray<E>()
    array.addAll(elements)
    return array
}
