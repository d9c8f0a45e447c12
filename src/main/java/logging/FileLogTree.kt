/*
 * A Timber tree that appends lines to a fixed file in filesDir. Timber asks isLoggable before each
 * line, so without debug DEBUG (3) lines are dropped while INFO (4) and higher are kept.
 */
package logging

import android.content.Context
import android.util.Log
import timber.log.Timber
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * A Timber tree that appends each line to a file in the app's files dir; without debug, lines
 * below INFO are left out.
 */
class FileLogTree(context: Context, private val debug: Boolean = false) : Timber.Tree() {

    private val logFile = File(context.filesDir, "guru_analytics.log")

    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)

    fun getLogFile(): File = logFile

    override fun isLoggable(tag: String?, priority: Int): Boolean = debug || priority >= Log.INFO

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        // One class-wide lock serialises writes from every instance and thread, which also keeps
        // each tree's SimpleDateFormat, not thread-safe, from concurrent use.
        synchronized(FileLogTree::class.java) {
            logFile.appendText("${dateFormat.format(Date())} $priority/${tag ?: "-"}: $message\n")
        }
    }
}
