/*
 * Tests small app helpers under Robolectric: a delegated preference with its shared cache and
 * background writes, the foreground total in AnalyticsPreferences, drawable sizes, the main
 * handler, attaching a cause, and swapping a Ktor response's body. In the preference test, a set
 * value is read back at once from the cache and reaches SharedPreferences later on
 * PreferenceStore.scheduler. A read after eviction goes to storage, then to the default.
 */
package app

import analytics.AnalyticsFixture.await
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.ShapeDrawable
import android.os.Looper
import androidx.compose.ui.geometry.Size
import app.error.attachCause
import app.preferences.AnalyticsPreferences
import app.preferences.PreferenceStore
import app.ui.getIntrinsicSize
import app.ui.mainHandler
import gardania.withContent
import io.ktor.client.HttpClient
import io.ktor.client.engine.mock.MockEngine
import io.ktor.client.engine.mock.respond
import io.ktor.client.request.get
import io.ktor.http.HttpStatusCode
import io.ktor.http.headersOf
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.core.readText
import io.reactivex.rxjava3.core.Completable
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HelpersTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * The name picks the SharedPreferences file; guest is the default when cache and storage hold
     * nothing.
     */
    class ProfileStore(context: Context, name: String = "profile") : PreferenceStore(context, name) {
        var nickname: String? by preference(String::class, "nickname") { "guest" }
    }

    @Test
    fun preferencesReadCacheThenStorageThenDefault() {
        val store = ProfileStore(context)
        assertEquals("guest", store.nickname)
        store.nickname = "ann"
        assertEquals("ann", store.nickname)
        // The write reaches storage off the calling thread, so it is awaited.
        await("nickname stored") { store.preferences.getString("nickname", null) == "ann" }
        // With the cache empty, the read goes to storage, which now holds bob.
        PreferenceStore.cache.evictAll()
        store.preferences.edit().putString("nickname", "bob").commit()
        assertEquals("bob", store.nickname)
        // Null removes the key rather than storing null.
        store.nickname = null
        await("nickname removed") { !store.preferences.contains("nickname") }
        assertEquals("guest", store.nickname)
        store.nickname = null
        store.nickname = "cy"
        // Waiting on the scheduler lets the queued writes run; the stored value must be cy, the
        // last one set.
        repeat(2) { Completable.complete().subscribeOn(PreferenceStore.scheduler).blockingAwait() }
        assertEquals("cy", store.preferences.getString("nickname", null))
        // Another store name shares no values with profile.
        assertEquals("guest", ProfileStore(context, "second_profile").nickname)
    }

    @Test
    fun foregroundTotalGoesStraightToStorage() {
        val preferences = AnalyticsPreferences.getInstance(context)
        preferences.setTotalFgDuration(1234)
        // Readable from storage at once, with no wait like the nickname's.
        assertEquals(1234, preferences.preferences.getLong("total_duration_fg_event", 0))
        assertEquals(1234, preferences.getTotalFgDuration())
    }

    @Test
    fun drawableSizeAndMainHandler() {
        // ColorDrawable reports -1 for both sides, which maps to Size.Unspecified.
        assertEquals(Size.Unspecified, ColorDrawable(Color.RED).getIntrinsicSize())
        val shape = ShapeDrawable().apply { intrinsicWidth = 10; intrinsicHeight = 20 }
        assertEquals(Size(10f, 20f), shape.getIntrinsicSize())
        assertSame(Looper.getMainLooper(), mainHandler.looper)
    }

    @Test
    fun attachCauseSetsTheCause() {
        val cause = IllegalStateException("root")
        val error = RuntimeException("top").apply { attachCause(cause) }
        assertSame(cause, error.cause)
    }

    @Test
    fun withContentKeepsStatusAndHeaders() = runBlocking {
        val client = HttpClient(MockEngine { respond("original", HttpStatusCode.Accepted, headersOf("X-Kind", "test")) })
        val replaced = client.get("http://localhost/").withContent(ByteReadChannel("replaced"))
        assertEquals(HttpStatusCode.Accepted, replaced.status)
        assertEquals("test", replaced.headers["X-Kind"])
        assertEquals("replaced", replaced.content.readRemaining().readText())
    }
}
