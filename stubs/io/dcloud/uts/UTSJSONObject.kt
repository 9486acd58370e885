// Stand-in for the UTS runtime's JSON object, as JavaScript hands it in.
package io.dcloud.uts

/**
 * Empty here, unlike the runtime's, which holds the object's keys and values.
 */
open class UTSJSONObject
