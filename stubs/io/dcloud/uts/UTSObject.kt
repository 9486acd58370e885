// Stand-in for the UTS runtime's base of the objects it hands to JavaScript.
package io.dcloud.uts

open class UTSObject
