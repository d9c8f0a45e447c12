/*
 * Tests single rules under Robolectric: batch splitting in the upload daemon, ordering, marking,
 * release and purge in the event DAO, when the foreground total is reported, how a Date header
 * sets the clock, and how the HTTP client turns failures into responses. FgEventHelper and
 * NetworkManager are shared singletons, so the clock test restores their state in a finally block.
 */
package analytics

import analytics.session.EventUploadDaemon
import analytics.session.FgEventHelper
import androidx.room.Room
import app.analytics.AnalyticsTracker
import app.model.EventEntity
import com.google.gson.JsonParser
import guru.core.analytics.data.db.GuruAnalyticsDatabase
import guru.core.analytics.data.model.EventItem
import okhttp3.Headers
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import util.Clock
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class AnalyticsRulesTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Overrides only the creation time, so the age order is fixed by the test.
     */
    private fun event(name: String, priority: Int, at: Long): EventEntity =
        AnalyticsTracker.buildEvent(EventItem(name), priority).copy(created = at)

    @Test
    fun batchesSplitBySize() {
        val daemon = EventUploadDaemon(context, batchSize = 25)
        val events = List(53) { event("e$it", 10, it.toLong()) }
        // 53 events at size 25 give 25 + 25 + 3.
        assertEquals(listOf(25, 25, 3), daemon.splitIntoBatches(events).map { it.size }.toList().blockingGet())
        // No events give no batch.
        assertEquals(0, daemon.splitIntoBatches(emptyList()).count().blockingGet())
    }

    @Test
    fun daoLoadsByPriorityThenAgeAndMarksWhatItLoads() {
        val db = Room.inMemoryDatabaseBuilder(context, GuruAnalyticsDatabase::class.java).allowMainThreadQueries().build()
        val dao = db.eventDao()
        dao.insertEvents(listOf(event("late", 10, 100), event("urgent_late", 0, 300), event("urgent", 0, 200), event("old", 10, 50)))
        // Priority 0 comes before 10, then older before newer; late (100) falls past the limit of
        // 3.
        assertEquals(listOf("urgent", "urgent_late", "old"), dao.getPendingEventsQuery(3).map { it.eventName })
        // This load also marks the rows; any "fg" row is dropped before comparing.
        val loaded = dao.getPendingEvents(2).filter { it.eventName != "fg" }
        assertEquals(listOf("urgent", "urgent_late"), loaded.map { it.eventName })
        assertEquals(listOf("old", "late"), dao.getPendingEventsQuery(10).map { it.eventName })
        dao.markPending(loaded.take(1))
        assertEquals("urgent", dao.getPendingEventsQuery(1).single().eventName)
        dao.updateStatus(1, "crashed-session", dao.getPendingEventsQuery(10).map { it.providerGeneratedId }.toTypedArray())
        // The pair is (deleted, released): cutoff 0 deletes nothing and releases the three
        // crashed-session rows, while urgent_late keeps its mark.
        assertEquals(0 to 3, dao.purgeEvents(0))
        // Cutoff 101 deletes old (50) and late (100).
        assertEquals(2, dao.purgeEvents(101).first)
        assertEquals(listOf("urgent"), dao.getPendingEventsQuery(10).map { it.eventName })
        db.close()
    }

    @Test
    fun fgDurationIsReportedOnlyPastTheLimit() {
        val helper = FgEventHelper.getInstance()
        helper.setTotalFgDuration(40_000)
        assertEquals(0, helper.getFgDuration(3_600_000))
        assertEquals(40_000, helper.getFgDuration(-1))
        // 40 000 passes a limit of 0, yet 0 comes back, because the previous report used up the
        // total.
        assertEquals(0, helper.getFgDuration(0))
        assertEquals(null, helper.createFgEvent())
    }

    @Test
    fun onlyAShorterDelayResetsTheClock() {
        val serverTime = Date(System.currentTimeMillis() / 1000 * 1000 + 3_600_000)
        // The largest value makes any first delay count as shorter.
        NetworkManager.timeOffset = Long.MAX_VALUE
        try {
            NetworkManager.updateTimeOffset(80, Headers.Builder().add("Date", serverTime).build())
            assertEquals((serverTime.time + 80).toDouble(), Clock.now().toDouble(), 1_000.0)
            // A slower reply (200 > 80) is ignored, and so is a Date that cannot be parsed.
            NetworkManager.updateTimeOffset(200, Headers.Builder().add("Date", Date(0)).build())
            NetworkManager.updateTimeOffset(10, Headers.headersOf("Date", "not a date"))
            // timeOffset holds the shortest accepted delay, not the clock offset.
            assertEquals(80, NetworkManager.timeOffset)
            assertEquals((serverTime.time + 80).toDouble(), Clock.now().toDouble(), 1_000.0)
        } finally {
            Clock.setOffset(System.currentTimeMillis())
            NetworkManager.timeOffset = Long.MAX_VALUE
        }
    }

    @Test
    fun failedCallsBecomeErrorResponses() {
        val client = NetworkManager.buildHttpClient(context)
        val server = MockWebServer()
        server.enqueue(MockResponse().setResponseCode(500).setBody("boom"))
        val request = Request.Builder().url(server.url("/event")).build()
        val serverError = client.newCall(request).execute()
        // The HTTP 500 becomes response code 1, with the real status in the JSON body.
        assertEquals(1, serverError.code)
        assertEquals(500, JsonParser.parseString(serverError.body!!.string()).asJsonObject["code"].asInt)
        server.shutdown()
        val failure = client.newCall(request).execute()
        assertEquals(1, failure.code)
        val body = JsonParser.parseString(failure.body!!.string()).asJsonObject
        // A connection failure gives code -1 and a message.
        assertEquals(-1, body["code"].asInt)
        assertTrue(body["msg"].asString.isNotEmpty())
    }
}
