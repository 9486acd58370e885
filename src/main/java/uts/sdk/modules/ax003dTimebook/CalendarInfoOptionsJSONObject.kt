/*
 * Carries script-side success, fail and complete callbacks, which searchEventFromCalendarByJs
 * forwards through a CalendarInfoOptions.
 */
package uts.sdk.modules.ax003dTimebook

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class CalendarInfoOptionsJSONObject: UTSJSONObject() {
    var success:  UTSCallback? = null

    var fail:  UTSCallback? = null

    var complete:  UTSCallback? = null
}
