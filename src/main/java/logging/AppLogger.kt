package logging

import android.app.Activity
import android.util.Log
import java.lang.ref.WeakReference

/**
 * The ads plug-in's log: each line goes to the Android log under the given tag.
 */
object AppLogger {
    private var activity: WeakReference<Activity>? = null

    /**
     * The foreground activity that the lines are logged for; held weakly.
     */
    fun setActivity(activity: Activity) {
        this.activity = WeakReference(activity)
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
