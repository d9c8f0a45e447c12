/*
 * Builds and caches the networking stack for event upload: a lazily created AnalyticsService whose
 * Retrofit client posts through an OkHttp chain, plus a separate DNS lookup client. getService and
 * getDnsClient each create their instance once under the object's lock and reuse it afterwards.
 * Upload requests pass the cache interceptor, then interceptRequest, then logging.
 * interceptRequest adds fixed and caller-supplied headers, estimates server time from the Date
 * header, and turns exceptions and non-2xx replies into synthetic responses with a JSON error
 * body. Headers stored through putHeader apply only to requests built after they are stored.
 */
package analytics

import android.content.Context
import android.os.SystemClock
import android.util.Log
import app.analytics2.EventCode
import app.analytics2.EventTracker
import app.preferences.AnalyticsPreferences
import com.ihsanbal.logging.Level
import com.ihsanbal.logging.LoggingInterceptor
import dns.ContextDns
import dns.DnsService
import java.util.concurrent.TimeUnit
import okhttp3.Dispatcher
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import util.Clock
import util.GsonUtil
import util.NetworkUtils

internal object NetworkManager {

    var enabled: Boolean = false
    @Volatile
    private var service: AnalyticsService? = null
    @Volatile
    private var dnsClient: DnsService? = null

    val headers = mutableMapOf<String, String>()
    /**
     * Smallest one-way delay seen so far, in milliseconds; starting at Long.MAX_VALUE means the
     * first response with a Date header always sets the clock.
     */
    var timeOffset = Long.MAX_VALUE

    fun getService(
        context: Context,
        baseUrl: String?
    ): AnalyticsService {
        return synchronized(this) {
            // The lock makes concurrent first callers share one instance, and obtainApi re-enters
            // the same monitor, which JVM locks allow; baseUrl only matters on the call that
            // creates the service.
            service ?: createService(context, baseUrl).also { service = it }
        }
    }

    fun getDnsClient(context: Context): DnsService {
        return synchronized(this) {
            // Created once; later calls return the cached client whatever context they pass.
            dnsClient ?: createDnsClient(context).also { dnsClient = it }
        }
    }

    fun putHeader(key: String, value: String?) {
        // Null or blank values are dropped, and a repeated key replaces the earlier value.
        if (value == null || value.isBlank()) return
        headers[key] = value
    }

    fun updateTimeOffset(localTimeOffset: Long, headers: Headers?) {
        // Only a tighter delay estimate replaces the stored one: a 400 ms round trip gives 200 and
        // sets the clock, a later 300 ms trip gives 150 and replaces it, and a 600 ms trip gives
        // 300 and is ignored.
        if (headers != null && localTimeOffset < timeOffset) {
            headers.getDate("Date")?.let {
                // Server Date plus the estimated one-way delay approximates the server's time when
                // the reply arrived.
                Clock.setOffset(it.time + localTimeOffset)
                timeOffset = localTimeOffset
            }
        }
    }

    fun createService(context: Context, baseUrl: String?): AnalyticsService = AnalyticsApiClient(
        obtainApi(context, baseUrl)
    )

    fun createDnsClient(context: Context): DnsService {
        // Uses the lighter client from createHttpClient, so lookups skip the upload headers and
        // request interceptor; no Rx call adapter is registered here.
        val retrofit = Retrofit.Builder()
            .baseUrl("https://dns.google.com/")
            .client(createHttpClient(context))
            .addConverterFactory(createGsonConverter())
            .build()

        return DnsService.DnsServiceFactory.create(retrofit)
    }

    fun createApi(context: Context, baseUrl: String): AnalyticsApi {
        // The Rx adapter lets AnalyticsApi return Observable, and the converter uses the shared
        // GsonUtil instance.
        val retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(buildHttpClient(context))
            .addConverterFactory(createGsonConverter())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()

        return AnalyticsApi.AnalyticsApiFactory.create(retrofit)
    }

    fun obtainApi(context: Context, baseUrl: String?): AnalyticsApi {
        // Falls back from the argument to the stored upload URL and then to a built-in default,
        // treating null and empty alike.
        val url = baseUrl.orEmpty().ifEmpty {
            AnalyticsPreferences.getInstance(context).uploadEventBaseUrl.orEmpty().ifEmpty {
                "https://events.example/"
            }
        }
        // When a service already exists its api is reused, and the resolved url is not applied.
        return synchronized(this) { service?.api ?: createApi(context, url) }
    }

    fun buildHttpClient(context: Context, readTimeout: Long = 30, writeTimeout: Long = 30): OkHttpClient {
        val dispatcher = Dispatcher()
        // At most 128 concurrent calls in total and 10 per host.
        dispatcher.maxRequests = 128
        dispatcher.maxRequestsPerHost = 10
        // Interceptors run in the order added, so the cache interceptor wraps the others and sees
        // the response already replaced by interceptRequest.
        val httpClient = OkHttpClient.Builder()
            .dispatcher(dispatcher)
            .dns(ContextDns(context))
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(readTimeout, TimeUnit.SECONDS)
            .writeTimeout(writeTimeout, TimeUnit.SECONDS)
            .addInterceptor(createCacheInterceptor(context))
            .addInterceptor(createRequestInterceptor())
            .addInterceptor(createLogInterceptor())
        return httpClient.build()
    }

    fun createHttpClient(context: Context): OkHttpClient {
        // Minimal client for DNS lookups with default dispatcher and timeouts, adding only cache
        // rewriting and logging.
        val httpClient = OkHttpClient.Builder()
            .addInterceptor(createCacheInterceptor(context))
        httpClient.addInterceptor(createLogInterceptor())
        return httpClient.build()
    }

    fun createLogInterceptor(): Interceptor = LoggingInterceptor.Builder()
        .setLevel(Level.BASIC)
        .log(Log.INFO)
        .request("AnalyticsRequest")
        .response("AnalyticsResponse")
        .build()

    fun createRequestInterceptor() = Interceptor { chain ->
        interceptRequest(chain)
    }

    private fun createCacheInterceptor(context: Context) = Interceptor { chain ->
        rewriteCacheControl(context, chain)
    }

    private fun interceptRequest(chain: Interceptor.Chain): Response {
        // The monotonic clock is unaffected by wall-clock changes, so the measured round trip
        // stays valid.
        val localTime = SystemClock.elapsedRealtime()
        val builder = chain.request().newBuilder()
                .addHeader("Content-Type", "application/json")
                .addHeader("Content-Encoding", "gzip")
                .addHeader("x_event_type", "event")

        // addHeader appends, so a stored key that the request already carries is sent twice rather
        // than replaced.
        headers.forEach { (k, v) -> builder.addHeader(k, v) }

        val request = builder.build()

        return try {
            val response = chain.proceed(request)
            // half the round trip estimates the one-way delay
            updateTimeOffset((SystemClock.elapsedRealtime() - localTime) / 2, response.headers)

            if (response.isSuccessful) {
                decodeBody(response)
            } else {
                wrapUnsuccessfulResponse(response)
            }
        } catch (e: Exception) {
            // Exceptions from the rest of the chain never propagate: they are tracked when the
            // tracker is enabled and replaced by errorResponse, so callers get a response with
            // code 1 instead of an exception.
            if (EventTracker.instance.isEnabled()) {
                EventTracker.instance.track(
                    EventCode.ERROR_API,
                    mapOf(Pair("message", e.message),
                        Pair("cause", e.cause?.toString()),
                        Pair("stackTrace", e.stackTrace.contentToString())
                    ))
            }
            errorResponse(e, request)
        }
    }

    private fun rewriteCacheControl(context: Context, chain: Interceptor.Chain): Response {
        try {
            val request = chain.request()
            val response = chain.proceed(request)
            // A server-supplied Cache-Control is kept; otherwise one is set according to
            // connectivity at the moment the response arrives.
            return if (response.headers.names().contains("Cache-Control")) {
                response.newBuilder().build()
            } else if (NetworkUtils.isNetworkConnected(context)) {
                val maxAge = 5 * 60 // read from cache in 5 minute if online

                response.newBuilder()
                        .header("Cache-Control", "public, max-age=$maxAge")
                        .build()
            } else {
                val maxStale = 28 * 24 * 60 * 60 // tolerate 28-day stale if offline
                // 28 days is 2,419,200 seconds.
                val header = "public, only-if-cached, max-stale=$maxStale"
                response.newBuilder()
                        .header("Cache-Control", header)
                        .build()
            }
        } catch (e: Exception) {
            if (EventTracker.instance.isEnabled()) {
                EventTracker.instance.track(
                    EventCode.ERROR_CACHE_CONTROL,
                    mapOf(Pair("message", e.message),
                        Pair("cause", e.cause?.toString()),
                        Pair("stackTrace", e.stackTrace.contentToString())
                    ))
            }
            return errorResponse(e, chain.request())
        }
    }

    fun createGsonConverter(): Converter.Factory {
        return GsonConverterFactory.create(GsonUtil.gson)
    }

    /**
     * Reads the whole body into memory as a string, which consumes the original stream, then
     * rebuilds it with the same content type; a missing body stays null.
     */
    fun decodeBody(response: Response): Response {
        return response.newBuilder()
                .body(response.body?.string()?.let {
                    it.toResponseBody(
                            response.body?.contentType())
                })
                .build()
    }

    private fun wrapUnsuccessfulResponse(response: Response): Response {
        // The message goes through Gson so quotes and backslashes are escaped, e.g. a 404 with
        // message Not Found yields {"code": 404, "msg": "Not Found", "data": null}.
        val errorBody =
                """{"code": ${response.code}, "msg": ${GsonUtil.gson.toJson(response.message)}, "data": null}""".toResponseBody()
        // Releases the original body; code and message are still read from the response object
        // afterwards.
        response.close()
        if (EventTracker.instance.isEnabled()) {
            EventTracker.instance.track(
                EventCode.ERROR_RESPONSE,
                mapOf(Pair("code", response.code),
                    Pair("message", response.message)
                ))
        }
        // The real HTTP status survives only inside the JSON body, while the returned response
        // carries code 1.
        return response.newBuilder()
                .code(1).body(errorBody)
                .build()
    }

    private fun errorResponse(e: Exception, request: Request): Response {
        // Built without any network exchange; a null exception message is written as the text
        // null, and JSON code -1 sets these apart from the HTTP statuses placed in
        // wrapUnsuccessfulResponse bodies.
        val errorBody =
                """{"code": -1, "msg": ${GsonUtil.gson.toJson(e.message.toString())}, "data": null}""".toResponseBody()
        return Response.Builder()
                .code(1)
                .request(request)
                .protocol(Protocol.HTTP_1_1)
                .message("Response.error()")
                .body(errorBody)
                .build()
    }
}
