/*
 * Resolves hostnames for OkHttp with the system resolver, falling back to the DNS-over-HTTPS
 * client only when that throws UnknownHostException.
 */
package dns

import analytics.NetworkManager
import android.content.Context
import okhttp3.Dns
import java.net.InetAddress
import java.net.UnknownHostException

/**
 * The system's lookup; when that fails, the DNS-over-HTTPS client's A records.
 */
class ContextDns(private val context: Context) : Dns {

    override fun lookup(hostname: String): List<InetAddress> = try {
        Dns.SYSTEM.lookup(hostname)
    } catch (e: UnknownHostException) {
        val answers = try {
            NetworkManager.getDnsClient(context).resolve(hostname, "A").execute().body()?.answer.orEmpty()
        } catch (ignored: Exception) {
            emptyList()
        }
        // Only A records that carry data count, and each is kept under the queried hostname; a
        // failed query or no such record rethrows the system's original exception.
        answers.filter { it.type == 1 && it.data != null }
            .map { InetAddress.getByAddress(hostname, InetAddress.getByName(it.data).address) }
            .ifEmpty { throw e }
    }
}
