/*
 * Plays the Dart side of a Flutter method channel for the plug-in. attach hands the plug-in the
 * binding and the activity, and the plug-in registers its handler through setMessageHandler. call
 * feeds that handler a MethodCall and a fresh Reply, then idles the main looper. send appends
 * every outgoing call to events, and decodeArguments turns a script line's JSON into the maps,
 * lists and values a channel delivers.
 */
package example

import ads.applovin.bridge.GuruApplovinFlutterPlugin
import android.app.Activity
import android.os.Looper
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * The Flutter host's part: it attaches the plug-in to a stand-in engine binding and to an activity,
 * sends calls from Dart, lets the main looper run, and keeps every reply and every event sent to
 * Dart.
 */
class PluginHost(val activity: Activity) : BinaryMessenger {
    val plugin = GuruApplovinFlutterPlugin()
    val binding = FlutterPlugin.FlutterPluginBinding(this)
    val events = mutableListOf<MethodCall>()
    var handler: MethodChannel.MethodCallHandler? = null
        private set

    /**
     * Engine before activity, the order Flutter itself follows.
     */
    fun attach(): PluginHost = apply {
        plugin.onAttachedToEngine(binding)
        plugin.onAttachedToActivity { activity }
    }

    /**
     * The channel name is ignored: a later registration replaces the earlier one, and null clears
     * it.
     */
    override fun setMessageHandler(channel: String, handler: MethodChannel.MethodCallHandler?) {
        this.handler = handler
    }

    override fun send(channel: String, call: MethodCall) {
        events += call
    }

    /**
     * Throws when no handler is registered, e.g. after onDetachedFromEngine.
     */
    fun call(method: String, arguments: Any? = null): Reply {
        val reply = Reply()
        handler!!.onMethodCall(MethodCall(method, arguments), reply)
        // Runs work the handler posted to the main looper, so replies and events sent
        // asynchronously are recorded before this returns.
        shadowOf(Looper.getMainLooper()).idle()
        return reply
    }

    /** The replies a call got: a Result takes one, more would be a fault. */
    class Reply : MethodChannel.Result {
        val answers = mutableListOf<String>()
        var value: Any? = null
        var errorCode: String? = null

        override fun success(result: Any?) {
            value = result
            answers += "success $result"
        }

        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
            this.errorCode = errorCode
            answers += "error $errorCode $errorMessage"
        }

        override fun notImplemented() {
            answers += "notImplemented"
        }
    }
}

/** Decodes a line's JSON as Flutter's codec hands it over: maps, lists, strings and numbers. */
fun decodeArguments(json: String): Any? = unwrap(JSONTokener(json).nextValue())

/**
 * Recurses through org.json values: objects become maps, arrays become lists, JSONObject.NULL
 * becomes null and everything else passes as is; e.g. {"a":[1,null]} becomes {a=[1, null]}.
 */
private fun unwrap(value: Any?): Any? = when (value) {
    is JSONObject -> value.keys().asSequence().associateWith { unwrap(value.get(it)) }
    is JSONArray -> (0 until value.length()).map { unwrap(value.get(it)) }
    JSONObject.NULL -> null
    else -> value
}

/**
 * Runs the calls of the file named by -Dcalls, one `method {json arguments}` a line, and prints each
 * reply and each event the plug-in sent to Dart.
 */
@RunWith(RobolectricTestRunner::class)
class PluginExample {
    @Test
    fun run() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val host = PluginHost(activity).attach()
        // Unlike AnalyticsExample, the argument may be any JSON value, or null when the line holds
        // only a method name.
        File(System.getProperty("calls")).readLines().filter { it.isNotBlank() && !it.startsWith("#") }.forEach { line ->
            val method = line.substringBefore(' ').trim()
            val arguments = line.substringAfter(' ', "").trim().takeIf { it.isNotEmpty() }?.let { decodeArguments(it) }
            // The count of events already recorded, so that only those this call caused are
            // printed.
            val sent = host.events.size
            val reply = host.call(method, arguments)
            println("> $method ${arguments ?: ""}")
            reply.answers.forEach { println("  reply: $it") }
            host.events.drop(sent).forEach { println("  event: ${it.method} ${it.arguments}") }
        }
    }
}
