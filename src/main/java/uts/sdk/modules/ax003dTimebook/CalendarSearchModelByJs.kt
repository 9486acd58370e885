/*
 * Subclass of CalendarSearchModel that adds only a no-argument constructor.
 */
package uts.sdk.modules.ax003dTimebook

open class CalendarSearchModelByJs : CalendarSearchModel {
	constructor() : super()
}
