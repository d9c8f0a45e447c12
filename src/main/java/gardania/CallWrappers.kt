/*
 * Swaps this response's body channel while keeping its call and metadata.
 */
package gardania

import io.ktor.client.statement.HttpResponse
import io.ktor.utils.io.ByteReadChannel

internal fun HttpResponse.withContent(content: ByteReadChannel): HttpResponse {
    return DelegatingHttpCall(call, content, this)
}
