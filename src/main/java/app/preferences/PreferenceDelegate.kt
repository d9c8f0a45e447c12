package app.preferences

import android.content.SharedPreferences
import android.util.Log
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KClass
import kotlin.reflect.KProperty

/**
 * Property delegate reading through the shared cache, then SharedPreferences, then the default.
 * Assigning null removes the key instead of storing it.
 */
internal class PreferenceDelegate<T : Any>(
    private val valueClass: KClass<T>,
    private val key: String,
    private val defaultProvider: () -> T
) : ReadWriteProperty<PreferenceStore, T?> {

    private var cachedValue: T? = null;

    override fun getValue(thisRef: PreferenceStore, property: KProperty<*>) =
        resolveValue(thisRef, property).also { setCachedValue(it) }

    override fun setValue(thisRef: PreferenceStore, property: KProperty<*>, value: T?) {
        cachedValue = value
        storeValue(thisRef, property, value)
    }

    private fun wrapStoredValue(preferences: SharedPreferences, property: KProperty<*>): CachedValue =
        CachedValue(
            if (preferences.contains(key)) getFromPreference(preferences, valueClass, defaultProvider(), key)
            else defaultProvider()
        )

    // Prefers the in-memory cache and falls back to the stored value, or the default on any error
    private fun resolveValue(thisRef: PreferenceStore, property: KProperty<*>): T? =
        runCatching {
            // One cache serves every store and is keyed by store name and key, so a cached value
            // of another type is ignored and the stored value is read instead.
            PreferenceStore.cache[thisRef.cacheKey]?.takeIf { valueClass.isInstance(it) } as T?
                ?: wrapStoredValue(thisRef.preferences, property).getValue()
        }.getOrElse { defaultProvider() }


    private val PreferenceStore.cacheKey: String
        get() = "$name/$key"

    fun removeKey(preferences: SharedPreferences) {
        // commit writes synchronously, unlike the apply used by saveValue.
        preferences.edit().remove(key).commit()
    }

    private fun storeValue(thisRef: PreferenceStore, property: KProperty<*>, value: T?) {
        with(thisRef) {
            PreferenceStore.cache.apply {
                // Null also leaves the cache, so the next read falls through to storage or the
                // default.
                if (value != null) put(cacheKey, value)
                else remove(cacheKey)
            }
            observePreferences()
                .subscribeOn(PreferenceStore.scheduler)
                .subscribe(
                    {
                        when (value) {
                            // Null deletes the stored key rather than writing a value, in this
                            // same queued task so that a later save is not undone.
                            null -> removeKey(it)
                            else -> saveValue(value, it)
                        }
                    }, { e ->
                        logSaveError(e)
                    }
                )
        }
    }

    private fun saveValue(value: T, preferences: SharedPreferences) {
        preferences.edit().also {
            putValue(it, valueClass, value, key)
        }.apply()
    }

    private fun logSaveError(e: Throwable) {
        e.printStackTrace()
        Log.d("Preference", "====> jdoe saveNewValue error!", e)
    }

    private fun setCachedValue(value: T?) {
        cachedValue = value
    }

    private inner class CachedValue(private val value: T?) {

        fun getValue(): T? = value
    }
}
