/*
 * Declares a suspending interceptor that gets a chain exposing the request and a size, and may
 * return a null response.
 */
package app.pipeline

import app.request.Request
import app.request.Response
import app.size.Size

interface RequestInterceptor {
    suspend fun intercept(chain: Chain): Response?
    interface Chain {
        val size: Size

        val request: Request

    }
}
