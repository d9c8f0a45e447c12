/*
 * A thin facade over Timber, so every call reaches every planted tree; tag returns Log2, so a call
 * can chain, e.g. Log2.tag("x").log("y").
 */
package logging

import timber.log.Timber

/**
 * The analytics library's log, on Timber: it reaches whatever trees the app planted.
 */
object Log2 {
    /**
     * Timber formats message with args.
     */
    fun debug(message: String, vararg args: Any?) = Timber.d(message, *args)

    fun log(message: String) = Timber.d(message)

    fun log(priority: Int, message: String) = Timber.log(priority, message)

    fun error(t: Throwable) = Timber.e(t)

    /**
     * Tags the next line logged.
     */
    fun tag(tag: String): Log2 = apply { Timber.tag(tag) }
}
