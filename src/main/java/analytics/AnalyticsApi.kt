/*
 * Retrofit interface that posts a request body to the event path under the client's base URL, plus
 * a factory that builds it from a configured Retrofit.
 */
package analytics

import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.POST

interface AnalyticsApi {

  @POST("event")
  fun postEvent(@Body requestBody: RequestBody): Observable<Unit>

  object AnalyticsApiFactory {
    fun create(retrofit: Retrofit): AnalyticsApi = retrofit.create(
        AnalyticsApi::class.java
    )
  }
}
