/*
 * One calendar event as a search reports it, with its start and end kept as formatted strings.
 */
package uts.sdk.modules.ax003dTimebook

import io.dcloud.uts.UTSObject

open class CalendarSearchModel(
    var id : Long = 0,
    var title : String = "",
    var description : String = "",
    var location : String = "",
    var startTime : String = "",
    var endTime : String = ""
): UTSObject() {

}
