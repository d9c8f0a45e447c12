/*
 * Starts the tracker once per test process against a MockWebServer and records what reaches it.
 * The dispatcher unzips each upload into batches and keeps its headers, or answers 500 and counts
 * the attempt while failing is set. start initialises the tracker on first use only. The helpers
 * flatten batches into event payloads, poll for conditions and count stored rows. All tests share
 * this state, so what one test uploads stays visible to the next.
 */
package analytics

import android.content.Context
import api.EventTrackerBase
import app.analytics2.EventCode
import app.analytics2.EventTracker
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import example.AppStartup
import guru.core.analytics.data.db.GuruAnalyticsDatabase
import okhttp3.Headers
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import java.util.Date
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.zip.GZIPInputStream

/**
 * The library started once for the whole test run, as an app starts it once per process, against
 * a local events server that keeps every batch it received.
 */
object AnalyticsFixture {
    /**
     * Copy-on-write lists, because the server thread appends while test threads read.
     */
    val batches = CopyOnWriteArrayList<String>()
    val requestHeaders = CopyOnWriteArrayList<Headers>()
    val codes = CopyOnWriteArrayList<EventCode>()
    /**
     * Volatile, so a flag set by a test is seen on the server's thread.
     */
    @Volatile
    var failing = false
    @Volatile
    var failedAttempts = 0

    val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // While failing is set, nothing is recorded and the request counts only in
                // failedAttempts.
                if (failing) {
                    failedAttempts++
                    return MockResponse().setResponseCode(500)
                }
                requestHeaders += request.headers
                // The body must be gzip; unzipped, it is one JSON array of payloads.
                batches += GZIPInputStream(request.body.inputStream()).readBytes().toString(Charsets.UTF_8)
                // Answers with a Date header and an empty JSON object.
                return MockResponse().setHeader("Date", Date()).setBody("{}")
            }
        }
        start()
    }

    lateinit var context: Context

    fun start(): EventTrackerBase {
        // The context doubles as the started flag, so later calls skip initialisation and return
        // the same instance.
        if (!::context.isInitialized) {
            context = RuntimeEnvironment.getApplication()
            AppStartup.start(context)
            EventTracker.instance.listeners += { code, _ -> codes += code }
            // A long upload period, so that only priority 0, connectivity and WorkManager upload.
            EventTrackerBase.getInstance().initialize(
                context, batchLimit = 100, uploadPeriodInSecond = 3600, startUploadDelayInSecond = 0,
                debug = true, forceDebug = true, enabled = true, enqueueWorkManager = true,
                uploadEventBaseUrl = server.url("/").toString(), appId = "test-app", deviceInfo = "test-device"
            )
        }
        return EventTrackerBase.getInstance()
    }

    /**
     * Flattens every batch in arrival order, so an event uploaded twice appears twice.
     */
    fun payloads(): List<JsonObject> =
        batches.flatMap { batch -> JsonParser.parseString(batch).asJsonArray.map { it.asJsonObject } }

    fun uploaded(eventName: String) = payloads().filter { it["eventName"].asString == eventName }

    fun awaitEvent(eventName: String): JsonObject {
        await("$eventName uploaded") { uploaded(eventName).isNotEmpty() }
        // The first matching payload, taken from the earliest batch that holds it.
        return uploaded(eventName).first()
    }

    fun await(what: String, condition: () -> Boolean) {
        // Polls every 50 ms for up to 15 s; fail throws AssertionError, which ends the test.
        val deadline = System.currentTimeMillis() + 15_000
        while (!condition()) {
            if (System.currentTimeMillis() > deadline) fail("timed out waiting for $what")
            Thread.sleep(50)
        }
    }

    /** Rows of table Event with that name and status; Room refuses the main thread, so on another. */
    fun storedRows(eventName: String, status: Int): Int = inBackground {
        GuruAnalyticsDatabase.instance.query("SELECT count(*) FROM Event WHERE event = ? AND status = ?", arrayOf(eventName, status))
            .use { it.moveToFirst(); it.getInt(0) }
    }

    /**
     * Uses a new single-thread executor per call; get blocks and wraps a failure in
     * ExecutionException, and finally always shuts the executor down.
     */
    fun <T> inBackground(block: () -> T): T = Executors.newSingleThreadExecutor().let { executor ->
        try {
            executor.submit(block).get()
        } finally {
            executor.shutdown()
        }
    }
}
