/*
 * Connects one AppLovin MAX interstitial per integer view id to a Flutter MethodChannel. The
 * companion registry lets callers find or reuse the handler for an id. loadAd builds a fresh
 * MaxInterstitialAd and, on the handler's first load with a slot id, requests an Amazon bid before
 * MAX loads. The MAX listener callbacks update adState and forward each event, tagged with viewId,
 * to the Dart side. Callers load before showAd and call dispose to destroy the ad and drop the
 * registry entry; getStatus reconciles the recorded state with the ad's live readiness.
 */
package ads.applovin.bridge

import android.app.Activity
import android.util.SparseArray
import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxNetworkResponseInfo
import com.applovin.mediation.ads.MaxInterstitialAd
import logging.AppLogger
import io.flutter.plugin.common.MethodChannel

/**
 * The handler is itself the MAX ad and revenue listener, so loadAd can register `this`, and every
 * callback can tag its channel message with viewId for routing on the Dart side.
 */
class InterstitialAdHandler(val viewId: Int, val methodChannel: MethodChannel) : MaxAdListener, MaxAdRevenueListener {
    companion object {
        /**
         * Keyed by viewId; entries are added by init and removed only by dispose.
         */
        private val instances = SparseArray<InterstitialAdHandler>()

        fun getOrCreate(viewId: Int, methodChannel: MethodChannel): InterstitialAdHandler {
            // When an entry already exists, the methodChannel argument is ignored and the existing
            // handler keeps the channel it was built with.
            return findById(viewId) ?: InterstitialAdHandler(viewId, methodChannel)
        }

        fun findById(id: Int): InterstitialAdHandler? {
            return instances.get(id)
        }
    }


    /**
     * Null before the first loadAd and after dispose; each loadAd replaces it with a new instance.
     */
    private var ad: MaxInterstitialAd? = null

    val adUnitId: String?
        get() {
            return ad?.adUnitId
        }

    /**
     * loadAd sets loading, onAdLoaded sets loaded, load or display failures set failed and
     * onAdHidden sets idle; onAdDisplayed leaves it unchanged.
     */
    var adState = AdState.idle
    /**
     * Cleared when the first Amazon bid starts and never set back here, so every later load on
     * this handler goes straight to MAX.
     */
    var bidAllowed = true

    private fun logInfo(s: String) {
        AppLogger.info("InterstitialAd", "[${ad?.adUnitId}] $s")
    }

    private fun logWarning(s: String) {
        AppLogger.warn("InterstitialAd", "[${ad?.adUnitId}] $s")
    }

    private fun logDebug(s: String) {
        AppLogger.debug("InterstitialAd", "[${ad?.adUnitId}] $s")
    }


    init {
        // Because registration happens at construction, building a handler directly with an id
        // already in use replaces the older entry.
        instances.put(viewId, this)
    }

    fun loadAd(activity: Activity, adUnitId: String, slotId: String?) {
        this.adState = AdState.loading

        // Listeners are detached before destroy so the old ad's late callbacks cannot change
        // adState or send events for this handler.
        if (this.ad != null) {
            this.ad!!.setListener(null)
            this.ad!!.setRevenueListener(null)
            this.ad!!.destroy()
        }

        ad = MaxInterstitialAd(adUnitId, activity)
        ad!!.setListener(this)
        ad!!.setRevenueListener(this)

        // A null or blank slot id, or a bid already spent, skips Amazon and loads MAX immediately.
        if (slotId.isNullOrBlank() || !bidAllowed) {
            AppLogger.info("InterstitialAd", "load interstitial ad $adUnitId")
            ad!!.loadAd()
        } else {
            bidAllowed = false
            // Captured so the asynchronous Amazon callbacks can tell whether this ad is still
            // current when they fire.
            val biddingAd = ad
            // for Amazon Bidding Start
            val dtbAdSize = DTBAdSize(320, 480, slotId)
            val adLoader = DTBAdRequest()
            adLoader.setSizes(dtbAdSize)
            adLoader.loadAd(object : DTBAdCallback {
                override fun onFailure(adError: AdError) {
                    logInfo("Amazon:Oops interstitial ad load has failed: " + adError.message)

                    // Only the ad created in this call loads, and only while it is still current,
                    // so an ad replaced by a later load or disposed is left alone.
                    if (ad !== biddingAd) return
                    // A failed bid does not stop the load; the Amazon error is attached as a local
                    // extra and MAX loads anyway.
                    ad?.setLocalExtraParameter("amazon_ad_error", adError)
                    ad?.loadAd()

                }

                override fun onSuccess(dtbAdResponse: DTBAdResponse) {
                    logDebug("Amazon InterstitialAd load success")

                    if (ad !== biddingAd) return
                    // The winning Amazon response is attached under its own key before MAX loads,
                    // so the bid travels with this request.
                    ad?.setLocalExtraParameter("amazon_ad_response", dtbAdResponse)
                    ad?.loadAd()
                }
            })

            // for Amazon Bidding End
        }

    }

    /**
     * Returns false when there is no ad or it is not ready; it never changes adState, since the
     * display and hide callbacks do that.
     */
    fun showAd(placement: String?): Boolean {
        var shown = false
        if (ad != null && ad!!.isReady) {
            logDebug("show true!")
            ad!!.showAd(placement)
            shown = true
        }
        logDebug("show2 " + shown);
        return shown
    }

    fun dispose() {
        ad?.destroy()

        logInfo("dispose")
        // With ad null, a pending Amazon callback fails the identity check and does nothing, and
        // findById now returns null for this id.
        ad = null

        instances.remove(viewId);

    }

    override fun onAdClicked(ad: MaxAd?) {
        methodChannel.invokeMethod("onInterstitialAdClicked", AdBridge.createParams(viewId))

        logInfo("onAdClicked");
    }

    override fun onAdDisplayFailed(ad: MaxAd?, err: MaxError) {
        // Remains failed until the next loadAd, so getStatus reports failed after a display error.
        adState = AdState.failed

        val params = mapOf(
            "errorCode" to err.code,
            "ad_format" to (ad?.format?.label ?: ""),
            "ad_source" to (ad?.networkName ?: ""),
            "ad_unit_name" to (ad?.adUnitId ?: ""),
            "ad_creative_id" to (ad?.creativeId ?: ""),
            "ad_network_name" to (ad?.networkName ?: "")
        )

        methodChannel.invokeMethod(
            "onInterstitialAdDisplayFailed",
            AdBridge.createParamsWithMap(viewId, params)
        )

        logInfo("onAdDisplayFailed");
    }

    override fun onAdDisplayed(ad: MaxAd?) {
        val adParams = mapOf(
            "ad_revenue" to (ad?.revenue ?: -1.0),
            "ad_format" to (ad?.format?.label ?: ""),
            "ad_source" to (ad?.networkName ?: ""),
            "ad_unit_name" to (ad?.adUnitId ?: ""),
            "ad_creative_id" to (ad?.creativeId ?: ""),
            "ad_network_name" to (ad?.networkName ?: "")
        )

        methodChannel.invokeMethod(
            "onInterstitialAdDisplayed",
            AdBridge.createParamsWithMap(viewId, adParams)
        )

        logInfo("onAdDisplayed $adParams");
    }

    override fun onAdHidden(ad: MaxAd?) {
        adState = AdState.idle
        methodChannel.invokeMethod("onInterstitialAdHidden", AdBridge.createParams(viewId))

        logInfo("onAdHidden");
    }

    override fun onAdLoadFailed(unitId: String?, err: MaxError) {

        var waterfallName = "unknown"

        // Waterfall inspection is wrapped so any exception, including the !! on a null response
        // entry, only logs a warning; the failure event still reaches Dart.
        try {
            val waterfall = err.waterfall
            if (waterfall != null) {
                val testName = waterfall.testName
                logDebug("Waterfall Name: ${waterfall.name} and Test Name: $testName")

                val latencyMillis = waterfall.latencyMillis
                logDebug("Waterfall latency was: $latencyMillis milliseconds")

                val networkResponses: List<MaxNetworkResponseInfo?> =
                    waterfall.networkResponses
                for (networkResponse in networkResponses) {
                    val networkName = networkResponse!!.mediatedNetwork

                    // Latency of the mediated SDK request in milliseconds.
                    val requestLatencyMillis = networkResponse.latencyMillis

                    val credentials = networkResponse.credentials

                    val error = networkResponse.error
                    logDebug("Network -> $networkName...latency: $requestLatencyMillis...credentials: $credentials milliseconds...error: $error")
                }
                // waterfallName stays "unknown" when there is no waterfall or it has no name.
                waterfall.name?.let { waterfallName = it }
            }
        } catch (e: Throwable) {
            logWarning("onAdLoadFailed error: ${e.message}")
        }

        adState = AdState.failed
        logDebug("onAdLoadFailed[$unitId] ${err.message}")

        methodChannel.invokeMethod(
            "onInterstitialAdLoadFailed", AdBridge.createParamsWithMap(
                viewId, mapOf(
                    "errorCode" to err.code,
                    "ad_unit_name" to (unitId ?: ""),
                    "ad_waterfall_name" to waterfallName,
                )
            )
        )
    }

    override fun onAdLoaded(ad: MaxAd?) {
        // Same waterfall logging as onAdLoadFailed, but only the waterfall name is forwarded to
        // Dart.
        var waterfallName = "unknown"

        try {
            val waterfall = ad?.waterfall
            if (waterfall != null) {
                val testName = waterfall.testName
                logDebug("Waterfall Name: ${waterfall.name} and Test Name: $testName")

                val latencyMillis = waterfall.latencyMillis
                logDebug("Waterfall latency was: $latencyMillis milliseconds")

                val networkResponses: List<MaxNetworkResponseInfo?> =
                    waterfall.networkResponses
                for (networkResponse in networkResponses) {
                    val networkName = networkResponse!!.mediatedNetwork

                    // Latency of the mediated SDK request in milliseconds.
                    val requestLatencyMillis = networkResponse.latencyMillis

                    val credentials = networkResponse.credentials

                    val error = networkResponse.error
                    logDebug("Network -> $networkName...latency: $requestLatencyMillis...credentials: $credentials milliseconds...error: $error")
                }
                waterfall.name?.let { waterfallName = it }
            }
        } catch (e: Throwable) {
            logWarning("onAdLoadFailed error: ${e.message}")
        }

        val adParams = mapOf(
            "ad_waterfall_name" to waterfallName
        )

        adState = AdState.loaded

        methodChannel.invokeMethod(
            "onInterstitialAdLoaded", AdBridge.createParamsWithMap(
                viewId, adParams
            )
        )

        logInfo("onAdLoaded");
    }


    override fun onAdRevenuePaid(ad: MaxAd?) {
        // Unlike the other events, this message carries no viewId, only the ad info JSON under
        // "payload".
        methodChannel.invokeMethod(
            "onAdImpression",
            mapOf("payload" to AdBridge.buildAdInfoJson(ad))
        );
    }


    /**
     * Checks recorded state against readiness: loaded but no longer ready gives failed, loading
     * with a ready ad gives loaded, and idle or failed are returned unchanged.
     */
    fun getStatus(): Int {
        var status = this.adState;
        if (status == AdState.loaded) {
            status = if (this.ad?.isReady == true) {
                AdState.loaded
            } else {
                AdState.failed
            }
        } else if (status == AdState.loading) {
            status = if (this.ad?.isReady == true) {
                AdState.loaded
            } else {
                AdState.loading
            }
        }
        return status
    }
}
