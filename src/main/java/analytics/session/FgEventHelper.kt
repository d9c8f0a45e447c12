package analytics.session

import android.content.Context
import android.os.SystemClock
import api.EventTrackerBase
import guru.core.analytics.data.model.EventItem
import model.EventEntity
import app.preferences.AnalyticsPreferences
import app.analytics.AnalyticsTracker
import app.analytics2.EventCode
import app.analytics2.EventTracker
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong

class FgEventHelper private constructor() {
    private var tracker: AnalyticsPreferences? = null
    private val disposables = lj.b_2()
    private val visibilitySubject = hk.a_2.C<Boolean>()

    private val visibleSince = AtomicLong(0)
    private val totalFgDuration = AtomicLong(0)

    /**
     * Synchronized so reading the open window, restarting it and updating the total happen as one
     * step for the timer thread and createFgEvent.
     */
    @Synchronized
    fun getFgDuration(limit: Long): Long {
        val currentVisibleSince = visibleSince.get()
        val currentTime = SystemClock.elapsedRealtime()
        val isVisible = visibilitySubject.E() ?: false
        // A value of 0 means no window is open; while visible, a new window starts now so the same
        // time is never counted twice.
        val nextVisibleSince = if (isVisible) currentTime else 0L
        visibleSince.set(nextVisibleSince)
        val totalDuration = if (currentVisibleSince > 0) {
            (totalFgDuration.get() + (currentTime - currentVisibleSince))
        } else totalFgDuration.get()
        qn.a_2.h("FgEventHelper").a("getFgDuration limit:$limit isVisible:$isVisible totalDuration:$totalDuration")
        // A negative limit acts as 0. Example: stored 40_000, window opened at 10_000, now 30_000
        // gives a total of 60_000. With a limit of 3_600_000 it returns 0 and keeps 60_000; with a
        // limit of 0 it returns 60_000 and resets to 0.
        return if (totalDuration > limit.coerceAtLeast(0)) {
            setTotalFgDuration(0)
            return totalDuration
        } else {
            // With no open window the total is unchanged, so the write is skipped.
            if (currentVisibleSince > 0) {
                setTotalFgDuration(totalDuration)
            }
            0
        }
    }

    /**
     * The value is also persisted once start has set tracker. Before that it is kept only in
     * memory.
     */
    fun setTotalFgDuration(value: Long) {
        totalFgDuration.set(value)
        tracker?.setTotalDurationFgEvent(value)
    }

    /**
     * totalDurationMs is the limit passed to getFgDuration. The default of 0 flushes any positive
     * total.
     */
    fun createFgEvent(totalDurationMs: Long = 0): EventEntity? {
        val fgDuration = getFgDuration(totalDurationMs)
        return if (fgDuration > 0) {
            if (EventTracker.instance.isEnabled()) {
                EventTracker.instance.track(EventCode.EVENT_FG, mapOf("duration" to fgDuration))
            }
            AnalyticsTracker.buildEvent(
                EventItem("fg", extra = mapOf(Pair("duration", fgDuration))),
                0
            )
        } else {
            null
        }
    }

    fun trackFgDuration(fgDuration: Long) {
        if (fgDuration <= 0) {
            return
        }
        val params = mutableMapOf<String, Any>()
        params["duration"] = fgDuration
        EventTrackerBase.getInstance().trackEvent("fg", extra = params)
        if (EventTracker.instance.isEnabled()) {
            EventTracker.instance.track(EventCode.EVENT_FG, mapOf("duration" to fgDuration))
        }
    }

    fun logFirstFgEvent() {
        val tracker = tracker ?: return
        // Raised to at least 1 so an event is sent even when nothing was stored. The stored total
        // is then cleared.
        val fgDuration = tracker.getTotalDurationFgEvent().coerceAtLeast(1L)
        trackFgDuration(fgDuration)

        setTotalFgDuration(0)
        qn.a_2.h("FgEventHelper").a("logFirstFgEvent $fgDuration")
    }

    fun start(context: Context, totalDurationMs: Long?) {
        this.tracker = AnalyticsPreferences.getInstance(context)
        ProcessLifecycleMonitor.getInstance().addMonitor { isVisible ->
            visibilitySubject.a(isVisible)
            qn.a_2.h("FgEventHelper").a("start addLifecycleMonitor isVisible:$isVisible")
        }
        // The result is in seconds. null or a negative value gives 30, a value up to 14 gives 15,
        // and anything larger is used as is.
        val interval = when (val seconds = (totalDurationMs ?: -1L)) {
            in Long.MIN_VALUE..-1 -> 30L
            in Long.MIN_VALUE..14 -> 15L
            else -> seconds
        }
        val flushFg = ij.f.c(
            ij.f.C(0, interval, TimeUnit.SECONDS),
            visibilitySubject.z(ij.a_2.DROP)
        ) { _, isVisible ->
            isVisible
        }.l { _ ->
            logFirstFgEvent()
        }
        disposables.c(
            flushFg.Y(executor).I(executor)
                .F {
                    // A tick reports only once the total passes one hour (3_600_000 ms); smaller
                    // totals keep accumulating.
                    getFgDuration(60 * 60 * 1000)
                }.o { it > 0 }.U({ duration ->
                    trackFgDuration(duration)
                }, {
                    qn.a_2.d(it)
                })
        )
        qn.a_2.h("FgEventHelper").a("start interval:$interval ${disposables.e()}")
    }

    companion object {
        /**
         * A single thread keeps the ticks and the flushes in order.
         */
        private val executor = gk.a_2.b(Executors.newSingleThreadExecutor())

        /**
         * Volatile together with the second null check inside synchronized ensures only one
         * instance is ever created.
         */
        @Volatile
        private var instance: FgEventHelper? = null

        fun getInstance(): FgEventHelper {
            return instance ?: synchronized(this) {
                instance ?: FgEventHelper().also { instance = it }
            }
        }
    }
}
