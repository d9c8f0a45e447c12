/*
 * Drives the analytics tracker from a script under Robolectric. AppStartup.start prepares
 * WorkManager and the process lifecycle before any tracker call is made. Each script line then
 * becomes a method name and a JSON object, and is dispatched to the matching EventTrackerBase
 * method. trackEvent lines are counted, and afterwards the test polls the tracker's UploadStats
 * until delivery and upload catch up. Diagnostic codes from the registered listener are printed as
 * they arrive, and nothing is asserted: the printed output is the result.
 */
package example

import android.content.Context
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import api.EventTrackerBase
import app.analytics2.EventTracker
import config.EventOptions
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/**
 * What an app's start-up does before it calls the library: WorkManager (its test initialiser, since
 * the AARs' resources are not built here) and the process lifecycle.
 */
object AppStartup {
    fun start(context: Context) {
        // With the synchronous executor, WorkManager runs workers on the calling thread rather
        // than on a background pool.
        WorkManagerTestInitHelper.initializeTestWorkManager(
            context, Configuration.Builder().setExecutor(SynchronousExecutor()).build()
        )
        // Both init methods are static and take the application context, hence the null receiver
        // passed to invoke.
        Class.forName("androidx.lifecycle.LifecycleDispatcher").getMethod("init", Context::class.java)
            .invoke(null, context)
        ProcessLifecycleOwner::class.java.getMethod("init\$lifecycle_process_release", Context::class.java)
            .invoke(null, context)
    }
}

/**
 * The app's part: runs the calls of the file named by -Dcalls, one `method {json arguments}` a line,
 * through EventTrackerBase.getInstance(), waits until what they stored is uploaded, and prints the
 * diagnostic codes and the counters.
 */
@RunWith(RobolectricTestRunner::class)
class AnalyticsExample {
    @Test
    fun run() {
        val context = RuntimeEnvironment.getApplication()
        AppStartup.start(context)
        EventTracker.instance.listeners += { code, details -> println("  code: $code ${details ?: ""}") }
        val tracker = EventTrackerBase.getInstance()
        var tracked = 0
        // Blank lines and lines starting with # are skipped; the method is the text before the
        // first space and the rest is JSON, e.g. setUid {"uid":"u1"} gives setUid with {uid=u1},
        // while a line holding only a method name gives an empty map because substringAfter then
        // yields an empty string.
        File(System.getProperty("calls")).readLines().filter { it.isNotBlank() && !it.startsWith("#") }.forEach { line ->
            val method = line.substringBefore(' ').trim()
            @Suppress("UNCHECKED_CAST")
            val args = (line.substringAfter(' ', "").trim().takeIf { it.isNotEmpty() }
                ?.let { decodeArguments(it) } ?: emptyMap<String, Any?>()) as Map<String, Any?>
            println("> $line")
            fun string(key: String) = args[key] as String
            // JSON numbers arrive as Integer, Long or Double, hence the casts to Number before
            // toInt or toLong; a flag is on only for a literal true, so a missing flag is false.
            when (method) {
                "initialize" -> tracker.initialize(
                    context,
                    batchLimit = (args["batchLimit"] as Number?)?.toInt(),
                    uploadPeriodInSecond = (args["uploadPeriodInSecond"] as Number?)?.toLong(),
                    startUploadDelayInSecond = (args["startUploadDelayInSecond"] as Number?)?.toLong(),
                    eventExpiredInDays = (args["eventExpiredInDays"] as Number?)?.toInt(),
                    debug = args["debug"] == true,
                    forceDebug = args["forceDebug"] == true,
                    enabled = args["enabled"] == true,
                    enqueueWorkManager = args["enqueueWorkManager"] == true,
                    uploadEventBaseUrl = args["uploadEventBaseUrl"] as String?,
                    appId = args["appId"] as String?,
                    deviceInfo = args["deviceInfo"] as String?
                )
                "trackEvent" -> @Suppress("UNCHECKED_CAST") tracker.trackEvent(
                    string("eventName"), args["category"] as String?, args["label"] as String?,
                    args["number"] as Number?, args["extra"] as Map<String, Any>?,
                    EventOptions((args["priority"] as Number?)?.toInt() ?: EventOptions().priority)
                ).also { tracked++ }
                "setUserProperty" -> tracker.setUserProperty(string("key"), string("value"))
                "setScreen" -> tracker.setScreen(string("screenName"))
                "setAdId" -> tracker.setAdId(string("adId"))
                "setAdjustId" -> tracker.setAdjustId(string("adjustId"))
                "setDeviceId" -> tracker.setDeviceId(string("deviceId"))
                "setFirebaseId" -> tracker.setFirebaseId(string("firebaseId"))
                "setUid" -> tracker.setUid(string("uid"))
                else -> println("  unknown call $method")
            }
        }
        // Every tracked event delivered (first_open counts too), and as many uploaded.
        val deadline = System.currentTimeMillis() + 60_000
        // Waits up to 60 s while delivered lags tracked or uploaded lags delivered; e.g. tracked
        // 3, allCount 4 and uploadedCount 2 keep it polling until uploadedCount reaches 4.
        while ((tracker.config.allCount < tracked || tracker.config.uploadedCount < tracker.config.allCount) &&
            System.currentTimeMillis() < deadline
        ) {
            Thread.sleep(200)
        }
        // Printed even after a timeout, which then shows only as counters that fall short.
        println("config: ${tracker.config}")
    }
}
