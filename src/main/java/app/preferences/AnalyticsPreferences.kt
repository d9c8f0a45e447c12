/*
 * Keeps analytics counters, a first-open flag, an upload base URL and a total foreground duration
 * in the "guru_analytics" preference file, with one instance shared per process.
 */
package app.preferences

import android.content.Context

class AnalyticsPreferences private constructor(context: Context) : PreferenceStore(context, "guru_analytics") {

    var isFirstOpen: Boolean? by preference(Boolean::class, "is_first_open") { true }
    var eventCountAll: Int? by preference(Int::class, "event_count_all") { 0 }
    var eventCountDeleted: Int? by preference(Int::class, "event_count_deleted") { 0 }
    var eventCountUploaded: Int? by preference(Int::class, "event_count_uploaded") {  0 }
    var uploadEventBaseUrl: String? by preference(String::class, "update_event_base_url") { "" }
    private var totalDurationFgEvent: Long? by preference(Long::class, "total_duration_fg_event") { 0L }

    // The foreground duration is read and written directly, bypassing the cached delegate
    fun getLong(key: String, defaultValue: Long): Long = preferences.getLong(key, defaultValue)

    fun getTotalFgDuration(): Long = getLong("total_duration_fg_event", 0L)

    fun putLong(key: String, value: Long) {
        // commit() writes synchronously, unlike the delegated properties, which save on the shared
        // background scheduler.
        preferences.edit().putLong(key, value).commit()
    }

    fun setTotalFgDuration(value: Long) {
        putLong("total_duration_fg_event", value)
    }

    companion object {
        @Volatile
        private var INSTANCE: AnalyticsPreferences? = null

        /**
         * Double-checked locking: the volatile field is rechecked under the lock so only one
         * instance is built, and holding the application context avoids keeping an Activity.
         */
        fun getInstance(context: Context): AnalyticsPreferences = INSTANCE ?: synchronized(this) {
            INSTANCE ?: AnalyticsPreferences(context.applicationContext).also { INSTANCE = it }
        }
    }
}
