/*
 * Sets up the analytics pipeline once and routes everything tracked into it. initialize wires up
 * logging, the database, foreground tracking, lifecycle monitoring, the network headers and an
 * upload daemon, and can also schedule a periodic WorkManager upload. Event and property calls are
 * checked on the caller's thread. Each one is then passed to a single background thread, which
 * hands it to every registered sink in order. The sinks are EventDispatcher and the upload daemon,
 * both added during initialize, so anything delivered before initialize reaches no sink. Identity
 * setters skip the queue and go straight to AnalyticsTracker.
 */
package analytics.session

import android.Manifest
import android.content.Context
import androidx.annotation.RequiresPermission
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import api.EventTrackerBase
import guru.core.analytics.data.db.GuruAnalyticsDatabase
import guru.core.analytics.data.model.EventItem
import guru.core.analytics.impl.AnalyticsWorker
import logging.FileLogTree
import model.UploadStats
import analytics.NetworkManager
import config.EventOptions
import app.preferences.AnalyticsPreferences
import app.analytics.AnalyticsTracker
import app.analytics.DeviceInfoReporter
import app.analytics2.EventCode
import app.analytics2.EventTracker
import utils.EventNameValidator
import utils.SystemProps
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import timber.log.Timber

class AnalyticsImpl : EventTrackerBase() {
    /**
     * Guards initialize so that only the first call does any work; later calls return silently,
     * even with different arguments.
     */
    private val initialized = AtomicBoolean(false)
    /**
     * One worker thread, so events and properties reach the sinks in the order they were delivered
     * and never run at the same time as each other.
     */
    private val executor = Executors.newSingleThreadExecutor()
    /**
     * Copy-on-write, so the executor thread can iterate a snapshot while initialize is still
     * adding sinks.
     */
    private val listeners = CopyOnWriteArrayList<EventSink>()
    private var uploader: EventUploadDaemon? = null
    private var debugMode = false
    /**
     * Reads the daemon's upload statistics, or returns a fresh UploadStats before initialize has
     * created the daemon.
     */
    override val config: UploadStats
        get() = uploader?.getUploadStats() ?: UploadStats()

    @RequiresPermission(allOf = [Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE])
    override fun initialize(
        context: Context,
        batchLimit: Int?,
        uploadPeriodInSecond: Long?,
        startUploadDelayInSecond: Long?,
        eventExpiredInDays: Int?,
        debug: Boolean,
        forceDebug: Boolean,
        enabled: Boolean,
        enqueueWorkManager: Boolean,
        uploadEventBaseUrl: String?,
        totalDurationMs: Long?,
        appId: String?,
        deviceInfo: String?
    ) {
        if (initialized.compareAndSet(false, true)) {
            // EventDispatcher is added before the daemon, so it receives every event first.
            listeners.add(EventDispatcher)
            EventTracker.instance.enabled = enabled
            val packageName = context.packageName
            val appPackageName = SystemProps.getProperty("debug.guru.analytics.app")
            // File logging is planted only when the property read through SystemProps equals this
            // app's package name, or when forceDebug is set.
            if (appPackageName == packageName || forceDebug) {
                Timber.plant(FileLogTree(context, debug))
            }
            debugMode = debug
            Timber.d("[$VERSION]initialize batchLimit:$batchLimit uploadPeriodInSecond:$uploadPeriodInSecond startUploadDelayInSecond:$startUploadDelayInSecond eventExpiredInDays:$eventExpiredInDays debug:$debug")
            GuruAnalyticsDatabase.init(context.applicationContext)
            // FgEventHelper adds its lifecycle callback here, before register attaches the
            // observer below, so the callback also receives the events the observer replays on
            // attach.
            FgEventHelper.getInstance().start(context, totalDurationMs)
            ProcessLifecycleMonitor.getInstance().register()
            DeviceInfoReporter.report(context)
            NetworkManager.enabled = debug
            NetworkManager.putHeader("X-APP-ID", appId)
            NetworkManager.putHeader("X-DEVICE-INFO", deviceInfo)
            // Defaults are 25 events per batch and a 60 s period. Expiry is at least 7 days: 3
            // becomes 7, 10 stays 10 and null becomes 7. The start delay is passed through as
            // given, null included.
            EventUploadDaemon(
                context,
                batchLimit ?: 25,
                uploadPeriodInSecond ?: 60L,
                (eventExpiredInDays ?: 7).coerceAtLeast(7),
                uploadEventBaseUrl
            ).apply {
                start(startUploadDelayInSecond)
                listeners.add(this)
                uploader = this
            }
            // A null or empty URL leaves any previously stored URL in place. Stored before the work is
            // enqueued, since AnalyticsWorker uploads to the stored URL and may run at once.
            if (!uploadEventBaseUrl.isNullOrEmpty()) {
                AnalyticsPreferences.getInstance(context).uploadEventBaseUrl = uploadEventBaseUrl
            }
            if (enqueueWorkManager) {
                scheduleUploadWork(context)
            }
            // The init event records the raw arguments, so a null shows which defaults were
            // applied.
            if (EventTracker.instance.isEnabled()) {
                EventTracker.instance.track(
                    EventCode.STATE_INITIALIZED,
                    mapOf(
                        "version_code" to VERSION,
                        "batchLimit" to batchLimit,
                        "uploadPeriodInSecond" to uploadPeriodInSecond,
                        "startUploadDelayInSecond" to startUploadDelayInSecond,
                        "eventExpiredInDays" to eventExpiredInDays,
                        "debug" to debug
                    )
                )
            }
        }
    }

    override val isDebug: Boolean get() = debugMode

    override fun trackEvent(
        eventName: String,
        category: String?,
        label: String?,
        number: Number?,
        extra: Map<String, Any>?,
        options: EventOptions
    ) {
        // Runs on the caller's thread, so a bad name throws here and nothing is queued. isBlank is
        // checked first, so eventName[0] is never read on an empty string; a name made only of
        // spaces is rejected too.
        if (eventName.isBlank() || eventName.length > 128 ||
            !EventNameValidator.isValidNameStart(eventName[0]) ||
            EventNameValidator.hasInvalidNameCharacters(eventName)
        ) {
            throw IllegalArgumentException("name$eventName must contain 1 to 128 alphanumeric characters.")
        }
        // A name that passes the character rules but appears in reservedEventNames is still
        // refused.
        if (reservedEventNames.contains(eventName)) {
            throw IllegalArgumentException("Event name($eventName) is reserved and cannot be used")
        }
        deliverEvent(
            EventItem(
                eventName,
                category,
                label,
                number,
                extra
            ), options
        )
    }

    /**
     * Each setter forwards straight to AnalyticsTracker on the caller's thread, unlike events and
     * properties, which go through the executor.
     */
    override fun setAdId(adId: String) {
        AnalyticsTracker.setAdId(adId)
        Timber.d("setAdId:$adId")
    }

    override fun setAdjustId(adjustId: String) {
        AnalyticsTracker.setAdjustId(adjustId)
        Timber.d("setAdjustId:$adjustId")
    }

    override fun setDeviceId(deviceId: String) {
        AnalyticsTracker.setDeviceId(deviceId)
        Timber.d("setDeviceId:$deviceId")
    }

    override fun setFirebaseId(firebaseId: String) {
        AnalyticsTracker.setFirebaseId(firebaseId)
        Timber.d("setFirebaseId:$firebaseId")
    }

    override fun setScreen(screenName: String) {
        AnalyticsTracker.setScreen(screenName)
        Timber.d("setScreen:$screenName")
    }

    override fun setUid(uid: String) {
        AnalyticsTracker.setUid(uid)
        Timber.d("setUid:$uid")
    }

    override fun setUserProperty(key: String, value: String) {
        // Same rules as event names, but with a 24-character limit.
        if (key.isBlank() || key.length > 24 ||
            !EventNameValidator.isValidNameStart(key[0]) ||
            EventNameValidator.hasInvalidNameCharacters(key)
        ) {
            throw IllegalArgumentException("name$key must contain 1 to 24 alphanumeric characters.")
        }
        deliverProperty(key, value)
    }

    override fun getLogFile(context: Context): File? {
        // Any failure while building the log tree or locating the file yields null instead of an
        // exception.
        return try {
            FileLogTree(context).getLogFile()
        } catch (ignored: Throwable) {
            null
        }
    }

    /**
     * Logs on the caller's thread, then queues delivery, so it returns before any sink has seen
     * the event.
     */
    fun deliverEvent(eventItem: EventItem, options: EventOptions) {
        Timber.tag("GuruAnalytics").d("deliverEvent ${eventItem.eventName}!")
        executor.execute {
            notifyEventListeners(eventItem, options)
        }
    }

    fun deliverProperty(name: String, value: String) {
        Timber.tag("GuruAnalytics").d("deliverProperty $name = $value")
        executor.execute {
            notifyPropertyListeners(name, value)
        }
    }

    /**
     * Runs on the executor thread. If a sink throws, the loop stops for this event, so the sinks
     * after it miss that event.
     */
    private fun notifyEventListeners(eventItem: EventItem, options: EventOptions) {
        for (listener in listeners) {
            listener.deliverEvent(eventItem, options)
        }
    }

    private fun notifyPropertyListeners(name: String, value: String) {
        for (listener in listeners) {
            listener.setUserProperty(name, value)
        }
    }

    /**
     * Asks for a run about every 6 hours, inside a 15-minute flex window at the end of each
     * period, and only while a network is connected. A failed run is retried after linearly
     * growing delays that start at 15 minutes.
     */
    private fun scheduleUploadWork(context: Context) {
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()
        val repeatInterval = 6L
        val repeatIntervalUnit = TimeUnit.HOURS
        val flexTimeInterval = 15L
        val flexTimeIntervalUnit = TimeUnit.MINUTES
        val analyticsWork =
            PeriodicWorkRequest.Builder(
                AnalyticsWorker::class.java,
                repeatInterval, repeatIntervalUnit,
                flexTimeInterval, flexTimeIntervalUnit
            )
                .setBackoffCriteria(
                    BackoffPolicy.LINEAR,
                    15,
                    TimeUnit.MINUTES
                )
                .addTag("Analytics")
                .setConstraints(constraints)
                .build()
        Timber.d("initAnalyticsPeriodic")
        // REPLACE under a fixed unique name means each initialize with enqueueWorkManager set
        // cancels the existing schedule and starts a new one, so only one schedule exists at a
        // time.
        WorkManager.getInstance(context)
            .enqueueUniquePeriodicWork(
                "GuruAnalytics",
                ExistingPeriodicWorkPolicy.REPLACE,
                analyticsWork
            )
        if (EventTracker.instance.isEnabled()) {
            EventTracker.instance.track(
                EventCode.PERIODIC_WORK_ENQUEUE, mapOf(
                    "repeatInterval" to "6h",
                    "flexTimeInterval" to "15m"
                )
            )
        }
    }

    companion object {
        /**
         * Checked after the character rules in trackEvent; only exact, case-sensitive matches are
         * rejected.
         */
        internal val reservedEventNames = setOf(
            "test"
        )

        /**
         * Reported in the init log line and as version_code in the init event.
         */
        val VERSION = "0.2.1.0"
    }
}
