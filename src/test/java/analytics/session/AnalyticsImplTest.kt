/*
 * Drives the analytics library end to end under Robolectric through AnalyticsFixture, which starts
 * the tracker and records what reaches its server: uploads, request headers, event codes and
 * failed attempts. Each test acts through the tracker, the upload daemon, the connectivity
 * callbacks, the foreground helper or the WorkManager test driver. It then waits with await or
 * awaitEvent, since the library answers on background threads. storedRows counts rows by name and
 * status, where 0 is pending and 1 is marked by a load. The database test swaps the static
 * database by reflection and restores it in a finally block.
 */
package analytics.session

import analytics.AnalyticsFixture
import analytics.AnalyticsFixture.await
import analytics.AnalyticsFixture.awaitEvent
import analytics.AnalyticsFixture.inBackground
import analytics.AnalyticsFixture.storedRows
import android.database.sqlite.SQLiteException
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.room.Room
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import app.analytics.AnalyticsTracker
import app.analytics.DeviceInfoReporter
import app.analytics2.EventCode
import app.preferences.AnalyticsPreferences
import com.google.gson.JsonParser
import config.EventOptions
import guru.core.analytics.data.db.GuruAnalyticsDatabase
import guru.core.analytics.data.model.EventItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowSystemClock
import util.Clock
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AnalyticsImplTest {
    private val tracker = AnalyticsFixture.start()
    private val context = AnalyticsFixture.context

    @Test
    fun initializeStartsTheLibrary() {
        awaitEvent("first_open")
        assertTrue(GuruAnalyticsDatabase.instance.isOpen)
        assertEquals(context.packageName, DeviceInfoReporter.getDeviceInfoCache()["appId"])
        assertEquals("test-app", AnalyticsFixture.requestHeaders.first()["X-APP-ID"])
        assertEquals("test-device", AnalyticsFixture.requestHeaders.first()["X-DEVICE-INFO"])
        assertEquals(AnalyticsFixture.server.url("/").toString(), AnalyticsPreferences.getInstance(context).uploadEventBaseUrl)
        // Exactly one job runs under the unique name GuruAnalytics.
        assertEquals(1, WorkManager.getInstance(context).getWorkInfosForUniqueWork("GuruAnalytics").get().size)
        assertTrue(AnalyticsFixture.codes.containsAll(listOf(EventCode.INIT_DEVICE_INFO, EventCode.PERIODIC_WORK_ENQUEUE, EventCode.STATE_INITIALIZED)))
    }

    @Test
    fun trackedEventIsUploadedThenDeleted() {
        // EventOptions(0) gives priority 0, which these tests expect to upload without a further
        // trigger; the worker test, by contrast, tracks without options.
        tracker.trackEvent("level_end", "game", "level_1", 300, mapOf("moves" to 87), EventOptions(0))
        // Category, name and value land in params under fixed keys, each wrapped by its type, as
        // do the extra parameters.
        val params = awaitEvent("level_end")["params"].asJsonObject
        assertEquals("game", params["item_category"].asJsonObject["stringValue"].asString)
        assertEquals("level_1", params["item_name"].asJsonObject["stringValue"].asString)
        assertEquals(300, params["value"].asJsonObject["intValue"].asInt)
        assertEquals(87, params["moves"].asJsonObject["intValue"].asInt)
        // With no marked and no pending row left, the row was deleted after upload, not handed
        // back.
        await("level_end deleted") { storedRows("level_end", 1) == 0 }
        assertEquals(0, storedRows("level_end", 0))
    }

    @Test
    fun failedUploadStaysPendingAndIsSentLater() {
        AnalyticsFixture.failing = true
        tracker.trackEvent("retried", options = EventOptions(0))
        // After a failed attempt the row must be pending again, neither marked nor deleted.
        await("a failed attempt, then retried pending again") {
            AnalyticsFixture.failedAttempts > 0 && storedRows("retried", 0) == 1
        }
        assertTrue(AnalyticsFixture.codes.contains(EventCode.UPLOAD_FAIL))
        AnalyticsFixture.failing = false
        // A new urgent event starts another upload, which is expected to carry the retried row
        // too.
        tracker.trackEvent("retry_trigger", options = EventOptions(0))
        awaitEvent("retried")
    }

    @Test
    fun namesAndKeysFollowTheRules() {
        // Rejected: empty, blank, 129 characters, a leading digit or underscore, a hyphen, and
        // test.
        listOf("", " ", "a".repeat(129), "1st", "_x", "bad-name", "test").forEach { name ->
            assertThrows(IllegalArgumentException::class.java) { tracker.trackEvent(name) }
        }
        listOf("", "k".repeat(25), "9lives", "with space").forEach { key ->
            assertThrows(IllegalArgumentException::class.java) { tracker.setUserProperty(key, "v") }
        }
    }

    @Test
    fun propertiesIdsAndScreenShowInLaterEvents() {
        tracker.setUserProperty("level_group", "beginners")
        tracker.setAdId("ad-1")
        tracker.setAdjustId("adjust-1")
        tracker.setDeviceId("device-1")
        tracker.setFirebaseId("firebase-1")
        tracker.setUid("uid-1")
        tracker.setScreen("shop")
        tracker.trackEvent("after_ids", options = EventOptions(0))
        val event = awaitEvent("after_ids")
        // Flattened to a map so all five ids compare at once; an extra or missing id fails.
        val ids = event["userId"].asJsonObject.entrySet().associate { it.key to it.value.asString }
        assertEquals(mapOf("adId" to "ad-1", "adjustId" to "adjust-1", "deviceId" to "device-1", "firebaseId" to "firebase-1", "uid" to "uid-1"), ids)
        // User properties come as plain strings in customParams, while the screen is a typed param
        // like the others.
        assertEquals("beginners", event["customParams"].asJsonObject["level_group"].asString)
        assertEquals("shop", event["params"].asJsonObject["screen_name"].asJsonObject["stringValue"].asString)
    }

    @Test
    fun configCountsDeliveredAndUploadedEvents() {
        awaitEvent("first_open")
        val before = tracker.config
        tracker.trackEvent("counted", options = EventOptions(0))
        awaitEvent("counted")
        // uploadedCount may rise after the server sees the event, so it is awaited; allCount must
        // rise by exactly one.
        await("counters") { tracker.config.uploadedCount > before.uploadedCount }
        assertEquals(before.allCount + 1, tracker.config.allCount)
    }

    @Test
    fun firstOpenIsSentOncePerInstall() {
        awaitEvent("first_open")
        // A second request for first_open sends nothing, since the flag is already cleared.
        EventUploadDaemon(context).sendFirstOpenEvent()
        assertEquals(false, AnalyticsPreferences.getInstance(context).isFirstOpen)
        assertEquals(1, AnalyticsFixture.uploaded("first_open").size)
    }

    @Test
    fun fgEventCarriesTheForegroundTime() {
        val lifecycle = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        val helper = FgEventHelper.getInstance()
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START)
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        // A pause without a stop, as under a system dialog, and the app is in the foreground again.
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        // Resetting and reading the total before the clock moves leaves only the 5 s advanced
        // afterwards for the event.
        helper.setTotalFgDuration(0)
        helper.getFgDuration(Long.MAX_VALUE)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5))
        val event = helper.createFgEvent()!!
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        val params = JsonParser.parseString(event.jsonEvent).asJsonObject["params"].asJsonObject
        assertEquals("fg", event.eventName)
        assertEquals(5000, params["duration"].asJsonObject["intValue"].asInt)
    }

    @Test
    fun expiredEventsArePurgedAndOtherSessionsReleased() {
        // Eight days old, past the seven-day expiry the daemon is given below.
        val old = AnalyticsTracker.buildEvent(EventItem("expired")).copy(created = Clock.now() - 8 * 86_400_000L)
        // Marked under another session, so the purge should release it.
        val marked = AnalyticsTracker.buildEvent(EventItem("marked_elsewhere")).copy(sessionId = "crashed-session", status = 1)
        // Room refuses queries on the main thread, which is the Robolectric test thread.
        inBackground { GuruAnalyticsDatabase.instance.eventDao().insertEvents(listOf(old, marked)) }
        val deletedBefore = tracker.config.deletedCount
        val (deleted, released) = EventUploadDaemon(context, expireDays = 7).deleteExpiredEvents().blockingGet()
        assertEquals(1, deleted)
        assertTrue(released >= 1)
        assertEquals(0, storedRows("expired", 0))
        assertEquals(deletedBefore + 1, tracker.config.deletedCount)
    }

    @Test
    fun uploadsWhenConnectivityIsRegained() {
        awaitEvent("first_open")
        val wifi = ShadowNetwork.newInstance(1)
        val cellular = ShadowNetwork.newInstance(2)
        ConnectionStateMonitor.onAvailable(wifi)
        ConnectionStateMonitor.onAvailable(cellular)
        ConnectionStateMonitor.onLost(wifi)
        // Cellular is still available, so losing wifi keeps the state connected.
        assertEquals(true, ConnectionStateMonitor.connectState.value)
        ConnectionStateMonitor.onLost(cellular)
        tracker.trackEvent("while_offline", options = EventOptions(0))
        await("while_offline stored") { storedRows("while_offline", 0) == 1 }
        // Gives an upload that must not happen time to show before its absence is checked.
        Thread.sleep(300)
        assertTrue(AnalyticsFixture.uploaded("while_offline").isEmpty())
        // Regaining a network should upload what is waiting, with no new event.
        ConnectionStateMonitor.onAvailable(wifi)
        awaitEvent("while_offline")
    }

    @Test
    fun uploadsGoOnAfterTheDatabaseFailsToLoad() {
        awaitEvent("first_open")
        // Swapping this static field is expected to change what GuruAnalyticsDatabase.instance
        // returns.
        val field = GuruAnalyticsDatabase::class.java.getDeclaredField("database").apply { isAccessible = true }
        val database = field.get(null)
        // Every open of the database throws, so each query fails as on a disk error.
        field.set(null, Room.inMemoryDatabaseBuilder(context, GuruAnalyticsDatabase::class.java).openHelperFactory { config ->
            object : SupportSQLiteOpenHelper by FrameworkSQLiteOpenHelperFactory().create(config) {
                override val writableDatabase: SupportSQLiteDatabase get() = throw SQLiteException("disk I/O error")
            }
        }.build())
        // Only a load failure after this count ends the wait.
        val failedLoads = AnalyticsFixture.codes.count { it == EventCode.ERROR_LOAD_MARK }
        try {
            val network = ShadowNetwork.newInstance(1)
            // Losing and regaining the network prompts a load of pending events from the failing
            // database.
            ConnectionStateMonitor.onLost(network)
            ConnectionStateMonitor.onAvailable(network)
            await("a failed load") { AnalyticsFixture.codes.count { it == EventCode.ERROR_LOAD_MARK } > failedLoads }
            Thread.sleep(300)
        } finally {
            // Put back even when the wait times out, so later tests get the real database.
            field.set(null, database)
        }
        // One failed load must not stop later uploads.
        tracker.trackEvent("after_failed_load", options = EventOptions(0))
        awaitEvent("after_failed_load")
    }

    @Test
    fun workerUploadsWhatIsStored() {
        awaitEvent("first_open")
        // Tracked without options, so it waits in storage for the worker.
        tracker.trackEvent("stored_for_worker")
        await("stored_for_worker stored") { storedRows("stored_for_worker", 0) == 1 }
        val work = WorkManager.getInstance(context).getWorkInfosForUniqueWork("GuruAnalytics").get().single()
        val driver = WorkManagerTestInitHelper.getTestDriver(context)!!
        // Meeting the constraints and the period runs the periodic job now.
        driver.setAllConstraintsMet(work.id)
        driver.setPeriodDelayMet(work.id)
        awaitEvent("stored_for_worker")
    }

    @Test
    fun logFileHoldsWhatTheFileLogWrote() {
        tracker.trackEvent("log_check")
        val file = tracker.getLogFile(context)!!
        // The file log's line for log_check must already be in the file.
        assertTrue(file.readText().contains("deliverEvent log_check!"))
        assertFalse(tracker.getLogFile(context)!!.path.isEmpty())
    }
}
