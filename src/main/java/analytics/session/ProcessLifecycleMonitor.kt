/*
 * Turns process lifecycle events into a foreground flag for registered callbacks, and records
 * start and pause events in EventTracker. register attaches one observer to ProcessLifecycleOwner.
 * Callbacks added with addMonitor receive true on start and resume and false on pause; stop is
 * only logged.
 */
package analytics.session

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import app.analytics2.EventCode
import app.analytics2.EventTracker
import timber.log.Timber

class ProcessLifecycleMonitor private constructor() {
    /**
     * A set, so adding the same lambda instance twice registers it only once.
     */
    private val monitors = mutableSetOf<(isForeground: Boolean) -> Unit>()

    private val lifecycleObserver = LifecycleEventObserver { source, event ->
        onLifecycleEvent(source, event)
    }

    private fun onLifecycleEvent(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            // Foreground begins on ON_START and ends on ON_PAUSE, not ON_STOP. A resume after a
            // pause without a stop reports true again.
            Lifecycle.Event.ON_START -> {
                Timber.d("ProcessLifecycleMonitor_ON_START ${monitors.size}")
                if (monitors.isNotEmpty()) {
                    monitors.forEach { it(true) }
                }
                if (EventTracker.instance.isEnabled()) {
                    EventTracker.instance.track(EventCode.LIFECYCLE_START)
                }
            }
            // Reports true even right after ON_START; in FgEventHelper a repeated true only moves
            // its mark.
            Lifecycle.Event.ON_RESUME -> {
                Timber.d("ProcessLifecycleMonitor_ON_RESUME")
                monitors.forEach { it(true) }
            }
            Lifecycle.Event.ON_PAUSE -> {
                Timber.d("ProcessLifecycleMonitor_ON_PAUSE ${monitors.size}")
                if (monitors.isNotEmpty()) {
                    monitors.forEach { it(false) }
                }
                if (EventTracker.instance.isEnabled()) {
                    EventTracker.instance.track(EventCode.LIFECYCLE_PAUSE)
                }
            }
            Lifecycle.Event.ON_STOP -> {
                Timber.d("ProcessLifecycleMonitor_ON_STOP")
            }

            else -> {
                // ignore other events
            }
        }
    }

    /**
     * A callback added after register sees only later events, not the state already reached.
     */
    fun addMonitor(monitor: (isForeground: Boolean) -> Unit) {
        monitors.add(monitor)
    }

    fun register() {
        // Adding the observer replays the events up to the current state, so callbacks added
        // before this call still learn that the process is already in the foreground.
        ProcessLifecycleOwner.get().lifecycle.addObserver(lifecycleObserver)
    }

    companion object {
        @Volatile
        private var instance: ProcessLifecycleMonitor? = null

        /**
         * Double-checked locking on the volatile field creates a single instance per process.
         */
        fun getInstance(): ProcessLifecycleMonitor {
            return instance ?: synchronized(this) {
                instance ?: ProcessLifecycleMonitor().also { instance = it }
            }
        }
    }
}
