/*
 * Tracks whether any cellular or Wi-Fi network is up and publishes that as a boolean stream.
 * register seeds the state from a one-off connectivity check, builds the network request once and
 * registers this object as the system callback. After that, onAvailable and onLost keep a set of
 * live networks and emit only when the overall state flips, tracking an event when the tracker is
 * enabled. Subscribers read the state through observeConnectState.
 */
package analytics.session

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import app.analytics2.EventCode
import app.analytics2.EventTracker
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.subjects.BehaviorSubject
import logging.Log2
import util.NetworkUtils

object ConnectionStateMonitor : ConnectivityManager.NetworkCallback() {

    /**
     * A BehaviorSubject replays its latest value, so a late subscriber gets the current state at
     * once; it starts as false until register runs.
     */
    val connectState = BehaviorSubject.createDefault(false)

    var request: NetworkRequest? = null

    /**
     * The networks reported available and not yet lost; losing one of two leaves the state connected.
     */
    private val networks = mutableSetOf<Network>()

    fun register(context: Context) {
        // Seeding here covers the case where a network was already up before the callback was
        // registered.
        connectState.onNext(NetworkUtils.isNetworkConnected(context))
        if (request == null) {
            request = NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .build()
        }
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE)
            as? ConnectivityManager
        // If the service is not a ConnectivityManager, the safe cast yields null and no callback
        // is registered, so the state stays at the seeded value.
        connectivityManager?.registerNetworkCallback(request!!, this)
    }

    fun observeConnectState(): Flowable<Boolean> {
        // DROP discards states that a slow downstream has not requested.
        return connectState.toFlowable(BackpressureStrategy.DROP)
    }

    override fun onAvailable(network: Network) {
        super.onAvailable(network)
        Log2.debug("ConnectionStateMonitor_onAvailable")
        networks.add(network)
        // A second network coming up while already connected adds to the set but emits nothing.
        if (connectState.value != true) {
            connectState.onNext(true)
            if (EventTracker.instance.isEnabled()) {
                EventTracker.instance.track(EventCode.NETWORK_AVAILABLE)
            }
        }
    }

    override fun onLost(network: Network) {
        super.onLost(network)
        Log2.debug("ConnectionStateMonitor_onLost")
        networks.remove(network)
        if (networks.isEmpty() && connectState.value != false) {
            connectState.onNext(false)
            if (EventTracker.instance.isEnabled()) {
                EventTracker.instance.track(EventCode.NETWORK_LOST)
            }
        }
    }
}
