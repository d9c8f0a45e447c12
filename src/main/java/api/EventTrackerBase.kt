/*
 * Declares the tracker API the app uses and hands out one shared implementation. Callers reach it
 * only through getInstance. Every parameter of initialize after the context is optional, with null
 * or false as its default.
 */
package api

import analytics.session.AnalyticsImpl
import android.content.Context
import config.EventOptions
import model.UploadStats
import java.io.File

/**
 * The analytics library's entry point: the app calls getInstance().initialize(...) once, then the
 * tracking calls.
 */
abstract class EventTrackerBase {

    /**
     * The delivered, expired and uploaded counters, read by callers that wait for uploads.
     */
    abstract val config: UploadStats

    abstract val isDebug: Boolean

    abstract fun initialize(
        context: Context,
        batchLimit: Int? = null,
        uploadPeriodInSecond: Long? = null,
        startUploadDelayInSecond: Long? = null,
        eventExpiredInDays: Int? = null,
        debug: Boolean = false,
        forceDebug: Boolean = false,
        enabled: Boolean = false,
        enqueueWorkManager: Boolean = false,
        uploadEventBaseUrl: String? = null,
        totalDurationMs: Long? = null,
        appId: String? = null,
        deviceInfo: String? = null
    )

    /**
     * Without options, the priority is the default of EventOptions.
     */
    abstract fun trackEvent(
        eventName: String,
        category: String? = null,
        label: String? = null,
        number: Number? = null,
        extra: Map<String, Any>? = null,
        options: EventOptions = EventOptions()
    )

    abstract fun setAdId(adId: String)

    abstract fun setAdjustId(adjustId: String)

    abstract fun setDeviceId(deviceId: String)

    abstract fun setFirebaseId(firebaseId: String)

    abstract fun setScreen(screenName: String)

    abstract fun setUid(uid: String)

    abstract fun setUserProperty(key: String, value: String)

    abstract fun getLogFile(context: Context): File?

    companion object {
        // lazy synchronises by default, so concurrent first calls still create exactly one
        // AnalyticsImpl.
        private val tracker: EventTrackerBase by lazy { AnalyticsImpl() }

        fun getInstance(): EventTrackerBase = tracker
    }
}
