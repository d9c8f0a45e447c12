/*
 * Holds at most 32 cached preference values, each counting one.
 */
package app.preferences

import android.util.LruCache

internal object PreferenceCache : LruCache<String, Any>(32) {

    override fun sizeOf(key: String, value: Any): Int = 1
}
