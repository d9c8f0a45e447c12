/*
 * A Retrofit interface whose base URL and converter come from the Retrofit passed to
 * DnsServiceFactory.create; that converter must honour Gson's SerializedName for the Answer field
 * to be read.
 */
package dns

import com.google.gson.annotations.SerializedName
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The JSON API of a DNS-over-HTTPS resolver.
 */
interface DnsService {

    @GET("resolve")
    fun resolve(@Query("name") name: String, @Query("type") type: String): Call<DnsResponse>

    object DnsServiceFactory {
        fun create(retrofit: Retrofit): DnsService = retrofit.create(DnsService::class.java)
    }

    /**
     * answer stays null when the reply has no Answer field.
     */
    data class DnsResponse(@SerializedName("Answer") val answer: List<DnsAnswer>?)

    /**
     * type 1 is an A record, whose data is an IPv4 address.
     */
    data class DnsAnswer(val name: String?, val type: Int, val data: String?)
}
