/*
 * Forwards each message straight to android.util.Log under the caller's tag, with one method per
 * level from verbose to error, and keeps no state between calls.
 */
package logging

import android.app.Activity
import android.util.Log

/**
 * The ads plug-in's log: each line goes to the Android log under the given tag.
 */
object AppLogger {
    /**
     * The foreground activity; the Android log needs none, so nothing is kept.
     */
    fun setActivity(activity: Activity) {
    }

    fun verbose(tag: String, message: String) {
        Log.v(tag, message)
    }

    fun debug(tag: String, message: String) {
        Log.d(tag, message)
    }

    fun info(tag: String, message: String) {
        Log.i(tag, message)
    }

    fun warn(tag: String, message: String) {
        Log.w(tag, message)
    }

    fun error(tag: String, message: String) {
        Log.e(tag, message)
    }
}
