/*
 * Holds events in memory until enable is called, then writes them to the event database. Before
 * enable, deliverEvent queues each item with its options. enable flips the flag once and flushes
 * the queue. Each later delivery flushes leftovers first, so queued events are inserted ahead of
 * the new one.
 */
package analytics.session

import app.analytics.AnalyticsTracker
import guru.core.analytics.data.db.GuruAnalyticsDatabase
import guru.core.analytics.data.model.EventItem
import config.EventOptions
import logging.Log2
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean

object EventDispatcher: EventSink {

    /**
     * Lock-free queue, so deliveries from several threads can offer while another thread flushes.
     */
    private val pendingEvents = ConcurrentLinkedQueue<Pair<EventItem, EventOptions>>()

    private val enabled = AtomicBoolean(false)

    override fun setUserProperty(name: String, value: String) {
        AnalyticsTracker.putCustomParam(name, value)
    }

    override fun deliverEvent(item: EventItem, options: EventOptions) {
        if (enabled.get()) {
            Log2.debug("EventDispatcher deliverEvent!")
            // Picks up an event offered by a caller that read the flag as false just before enable
            // finished flushing.
            flushPendingEvents()
            val event = AnalyticsTracker.buildEvent(item, options.priority)
            GuruAnalyticsDatabase.instance.eventDao().insertEvent(event)
        } else {
            Log2.debug("EventDispatcher deliverEvent pending!")
            pendingEvents.offer(Pair(item, options))
        }
    }

    private fun flushPendingEvents() {
        Log2.debug("EventDispatcher dispatchPendingEvent ${pendingEvents.size}!")
        if (pendingEvents.isEmpty()) {
            return
        }
        do {
            // poll returns null once the queue is drained, and the return ends the otherwise
            // endless loop.
            val event = pendingEvents.poll()?: return
            val entity = AnalyticsTracker.buildEvent(event.first, event.second.priority)
            GuruAnalyticsDatabase.instance.eventDao().insertEvent(entity)
        } while (true)
    }

    fun enable() {
        // compareAndSet makes later calls no-ops, so the startup flush runs once.
        if (enabled.compareAndSet(false, true)) {
            Log2.debug("EventDispatcher started!")
            flushPendingEvents()
        }
    }
}
