/*
 * Receives tracked events with their options, plus user properties.
 */
package analytics.session

import guru.core.analytics.data.model.EventItem
import config.EventOptions

interface EventSink {
    fun deliverEvent(item: EventItem, options: EventOptions)
    fun setUserProperty(name: String, value: String)
}
