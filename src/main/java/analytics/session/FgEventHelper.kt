/*
 * Measures how long the app stays in the foreground and reports it as fg events. start subscribes
 * to the visibility flags from ProcessLifecycleMonitor and combines them with a timer. On every
 * timer tick or visibility change, the time since the last mark is added to a running total, which
 * is flushed once it exceeds an hour. The total is mirrored into preferences, and whatever the
 * previous run left is reported once when the subscription starts. All this state sits in one
 * instance per process.
 */
package analytics.session

import android.content.Context
import android.os.SystemClock
import api.EventTrackerBase
import guru.core.analytics.data.model.EventItem
import app.model.EventEntity
import app.preferences.AnalyticsPreferences
import app.analytics.AnalyticsTracker
import app.analytics2.EventCode
import app.analytics2.EventTracker
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.BehaviorSubject
import timber.log.Timber

class FgEventHelper private constructor() {
    /**
     * Null until start runs; until then the total is not persisted and logFirstFgEvent does
     * nothing.
     */
    private var preferences: AnalyticsPreferences? = null
    private val disposables = CompositeDisposable()
    private val visibilitySubject = BehaviorSubject.create<Boolean>()

    /**
     * Elapsed-realtime mark of the last accounting while visible, or 0 when no time is being
     * counted.
     */
    private val visibleSince = AtomicLong(0)
    private val totalFgDuration = AtomicLong(0)

    @Synchronized
    fun getFgDuration(limit: Long): Long {
        val currentVisibleSince = visibleSince.get()
        val currentTime = SystemClock.elapsedRealtime()
        val isVisible = visibilitySubject.value ?: false
        val nextVisibleSince = if (isVisible) currentTime else 0L
        visibleSince.set(nextVisibleSince)
        val totalDuration = if (currentVisibleSince > 0) {
            (totalFgDuration.get() + (currentTime - currentVisibleSince))
        } else totalFgDuration.get()
        Timber.tag("FgEventHelper").d("getFgDuration limit:$limit isVisible:$isVisible totalDuration:$totalDuration")
        return if (totalDuration > limit.coerceAtLeast(0)) {
            setTotalFgDuration(0)
            totalDuration
        } else {
            // With no mark there was no new time to add, so the stored total is left untouched.
            if (currentVisibleSince > 0) {
                setTotalFgDuration(totalDuration)
            }
            0
        }
    }

    /**
     * The value is also persisted once start has set preferences. Before that it is kept only in
     * memory.
     */
    fun setTotalFgDuration(value: Long) {
        totalFgDuration.set(value)
        preferences?.setTotalFgDuration(value)
    }

    /**
     * With the default limit of 0, any positive pending time is flushed into an event; null means
     * nothing had accrued.
     */
    fun createFgEvent(totalDurationMs: Long = 0): EventEntity? {
        val fgDuration = getFgDuration(totalDurationMs)
        return if (fgDuration > 0) {
            if (EventTracker.instance.isEnabled()) {
                EventTracker.instance.track(EventCode.EVENT_FG, mapOf("duration" to fgDuration))
            }
            AnalyticsTracker.buildEvent(
                EventItem("fg", params = mapOf(Pair("duration", fgDuration))),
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
        val preferences = preferences ?: return
        // A stored 0 is reported as 1, so one fg event is sent on every start, after which the
        // total is cleared.
        val fgDuration = preferences.getTotalFgDuration().coerceAtLeast(1L)
        trackFgDuration(fgDuration)

        setTotalFgDuration(0)
        Timber.tag("FgEventHelper").d("logFirstFgEvent $fgDuration")
    }

    fun start(context: Context, totalDurationMs: Long?) {
        this.preferences = AnalyticsPreferences.getInstance(context)
        ProcessLifecycleMonitor.getInstance().addMonitor { isVisible ->
            visibilitySubject.onNext(isVisible)
            Timber.tag("FgEventHelper").d("start addLifecycleMonitor isVisible:$isVisible")
        }
        // A null or negative value gives a 30 s tick and 0 to 14 gives 15; larger values are used
        // as seconds, so 20 gives 20.
        val interval = when (val seconds = (totalDurationMs ?: -1L)) {
            in Long.MIN_VALUE..-1 -> 30L
            in Long.MIN_VALUE..14 -> 15L
            else -> seconds
        }
        // combineLatest emits only after the subject holds a value, so nothing is flushed before
        // the first lifecycle event. After that it emits on every tick and every visibility
        // change, so a pause settles the visible time at once.
        val flushFg = Flowable.combineLatest(
            Flowable.interval(0, interval, TimeUnit.SECONDS),
            visibilitySubject.toFlowable(BackpressureStrategy.DROP)
        ) { _, isVisible ->
            isVisible
        }.doOnSubscribe { _ ->
            logFirstFgEvent()
        }
        disposables.add(
            flushFg.subscribeOn(executor).observeOn(executor)
                .map {
                    // The emitted flag is ignored because getFgDuration reads the subject itself;
                    // the one-hour limit keeps time accumulating until more than an hour is
                    // pending.
                    getFgDuration(60 * 60 * 1000)
                }.filter { it > 0 }.subscribe({ duration ->
                    trackFgDuration(duration)
                }, {
                    Timber.e(it)
                })
        )
        Timber.tag("FgEventHelper").d("start interval:$interval ${disposables.size()}")
    }

    companion object {
        /**
         * One shared thread for subscribing and observing, so the stream's getFgDuration calls
         * never overlap.
         */
        private val executor = Schedulers.from(Executors.newSingleThreadExecutor())

        @Volatile
        private var instance: FgEventHelper? = null

        /**
         * Double-checked locking on the volatile field creates a single instance per process.
         */
        fun getInstance(): FgEventHelper {
            return instance ?: synchronized(this) {
                instance ?: FgEventHelper().also { instance = it }
            }
        }
    }
}
