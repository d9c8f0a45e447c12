/*
 * Contract for sending a JSON event payload and exposing the Retrofit API behind it.
 */
package analytics

import io.reactivex.Observable

interface AnalyticsService {

    val api: AnalyticsApi
    fun sendJson(json: String): Observable<Unit>

}
