/*
 * Runs one upload pass on WorkManager's worker thread, blocking until the upload stream completes.
 */
package guru.core.analytics.impl

import analytics.session.EventUploadDaemon
import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.preferences.AnalyticsPreferences
import guru.core.analytics.data.db.GuruAnalyticsDatabase

/**
 * Periodic work "GuruAnalytics": uploads what is stored to the stored base URL.
 */
class AnalyticsWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result = try {
        GuruAnalyticsDatabase.init(applicationContext)
        val baseUrl = AnalyticsPreferences.getInstance(applicationContext).uploadEventBaseUrl
        // ignoreElements drops the emitted items and blockingAwait rethrows a failure; any
        // exception here becomes retry, so WorkManager schedules another attempt rather than
        // recording a failure.
        EventUploadDaemon(applicationContext, baseUrl = baseUrl).uploadEvents(500).ignoreElements().blockingAwait()
        Result.success()
    } catch (e: Exception) {
        Result.retry()
    }
}
