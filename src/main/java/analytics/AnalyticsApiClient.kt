/*
 * Sends a JSON event by gzip-compressing it and posting the result through AnalyticsApi, handing
 * back that call's Observable.
 */
package analytics

import io.reactivex.Observable
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import util.GzipUtils

class AnalyticsApiClient(analyticsApi: AnalyticsApi) :
  AnalyticsService {

  override var api: AnalyticsApi = analyticsApi

  override fun sendJson(json: String): Observable<Unit> {
    val gzipJson = GzipUtils.compress(json)
    // A null from compression becomes an error Observable, so subscribers receive an
    // IllegalArgumentException rather than the call throwing.
    if (gzipJson == null) {
      return Observable.error(
          IllegalArgumentException("param json is null or gzip fail"))
    }
    val requestFile = gzipJson.toRequestBody("application/json".toMediaTypeOrNull())
    return api.postEvent(requestFile)
  }

}
