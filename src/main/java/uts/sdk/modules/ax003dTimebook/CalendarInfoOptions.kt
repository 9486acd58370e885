/*
 * Holds optional success, fail and complete callbacks that searchEventFromCalendar invokes with
 * results.
 */
package uts.sdk.modules.ax003dTimebook

import io.dcloud.uts.UTSObject

open class CalendarInfoOptions(
    var success : ((res: Any) -> Unit)? = null,
    var fail : ((res: Any) -> Unit)? = null,
    var complete : ((res: Any) -> Unit)? = null
): UTSObject() {
    
}
