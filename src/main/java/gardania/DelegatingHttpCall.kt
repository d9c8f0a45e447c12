/*
 * Wraps an existing Ktor response so its body is read from a different byte channel, with the call
 * supplied by the creator. Headers, status, timings and protocol version are read from the
 * original response on each access, while coroutineContext is copied once when the wrapper is
 * constructed.
 */
package gardania

import io.ktor.client.call.HttpClientCall
import io.ktor.client.statement.HttpResponse
import io.ktor.http.Headers
import io.ktor.http.HttpProtocolVersion
import io.ktor.http.HttpStatusCode
import io.ktor.util.date.GMTDate
import io.ktor.utils.io.ByteReadChannel
import kotlin.coroutines.CoroutineContext

class DelegatingHttpCall(
        override val call: HttpClientCall,
        override val content: ByteReadChannel,
        private val origin: HttpResponse
) : HttpResponse() {

    override val headers: Headers get() = origin.headers

    override val requestTime: GMTDate get() = origin.requestTime

    override val responseTime: GMTDate get() = origin.responseTime

    override val status: HttpStatusCode get() = origin.status

    override val coroutineContext: CoroutineContext = origin.coroutineContext

    override val version: HttpProtocolVersion get() = origin.version
}
