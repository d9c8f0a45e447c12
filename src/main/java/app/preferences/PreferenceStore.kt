/*
 * Base for preference files: opens a private SharedPreferences by name and hands out typed
 * property delegates, while all stores share one LRU value cache and one background scheduler for
 * saves.
 */
package app.preferences

import android.content.Context
import android.content.SharedPreferences
import android.util.LruCache
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KClass

abstract class PreferenceStore(val context: Context, val name: String) {

    val preferences: SharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    fun <T : Any> preference(
        clazz: KClass<T>,
        key: String,
        defaultProvider: () -> T
    ): ReadWriteProperty<PreferenceStore, T?> =
        PreferenceDelegate(clazz, key, defaultProvider)


    fun observePreferences(): Single<SharedPreferences> = Single.just(preferences)

    companion object {
        // Core size 0 and max 1 with an unbounded queue give at most one thread, so queued saves
        // run one at a time in submit order; the idle thread exits after 60 seconds.
        private val executor = ThreadPoolExecutor(0, 1, 60L, TimeUnit.SECONDS, LinkedBlockingQueue())
        val scheduler: Scheduler = Schedulers.from(executor)
        val cache: LruCache<String, Any> = PreferenceCache
    }
}
