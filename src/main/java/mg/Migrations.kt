/*
 * Hands Room a new, empty migration array on every call.
 */
package mg

import androidx.room.migration.Migration

/**
 * Schema migrations of GuruAnalyticsDatabase; version 1 has none.
 */
object Migrations {
    fun all(): Array<Migration> = emptyArray()
}
