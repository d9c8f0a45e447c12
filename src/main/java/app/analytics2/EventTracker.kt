package app.analytics2

import java.util.concurrent.CopyOnWriteArraySet
import util.GsonUtil

class EventTracker {

    var enabled: Boolean = false

    fun isEnabled() = enabled

    /**
     * Copy-on-write lets listeners change while track iterates; one lambda instance registers only
     * once.
     */
    val listeners: CopyOnWriteArraySet<(EventCode, String?) -> Unit> = CopyOnWriteArraySet()

    /** Passes the code and the details as JSON (null when absent or empty) to every listener; does nothing while disabled. */
    fun track(code: EventCode, details: Map<String, Any?>? = null) {
        if (!enabled) return
        listeners.forEach { listener ->
            val json = details?.takeIf { it.isNotEmpty() }?.let { GsonUtil.gson.toJson(it) }
            listener(code, json)
        }
    }

    companion object {
        val instance by lazy { EventTracker() }
    }
}
