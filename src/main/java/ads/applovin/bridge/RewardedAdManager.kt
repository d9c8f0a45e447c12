/*
 * Bridges one rewarded ad from the AppLovin MAX SDK to a Flutter method channel, keyed by an
 * integer adId. Each instance adds itself to a shared companion SparseArray when built and removes
 * itself in dispose, so find and getOrCreate return the registered manager for an id. load creates
 * the MAX ad and attaches this object as both its ad listener and its revenue listener. On the
 * first load with a non-empty slot id, load first fetches an Amazon video bid, then calls loadAd
 * with the bid response or error set as a local extra parameter. SDK callbacks update loadState
 * and forward each event to Flutter as a named channel method.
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
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd
import logging.AppLogger
import io.flutter.plugin.common.MethodChannel

/**
 * Building an instance has a side effect: init puts it in the shared map and replaces any manager
 * already stored under the same adId, so getOrCreate is the call that avoids a second one.
 */
class RewardedAdManager(
    val adId: Int,
    val channel: MethodChannel
) : MaxRewardedAdListener, MaxAdRevenueListener {
    /**
     * This is null before the first load and after dispose; every use goes through a safe call, so
     * calls made then do nothing.
     */
    private var rewardedAd: MaxRewardedAd? = null

    /**
     * load sets this to loading, then onAdLoaded sets loaded and onAdLoadFailed or
     * onAdDisplayFailed sets failed; onAdHidden sets idle.
     */
    var loadState = AdState.idle
        private set
    // The Amazon bid is only requested on the first load.
    private var canRequestAmazon = true

    // Reconciles the stored state with whether the ad is actually ready to show.
    val adState: Int
        get() {
            return when (loadState) {
                // For example, a stored loaded with isReady false is reported as failed, and a
                // stored loading with isReady true is reported as loaded before onAdLoaded has set
                // it.
                AdState.loaded -> if (rewardedAd?.isReady == true) AdState.loaded else AdState.failed
                AdState.loading -> if (rewardedAd?.isReady == true) AdState.loaded else AdState.loading
                else -> loadState
            }
        }

    init {
        instances.put(adId, this)
    }

    fun dispose() {
        rewardedAd?.destroy()
        instances.remove(adId)
        // The log runs before rewardedAd is cleared, so its prefix still shows the ad unit id.
        logDebug("dispose")
        // A pending Amazon bid then finds no ad to load.
        rewardedAd = null
    }

    fun load(activity: Activity, adUnitId: String, amazonSlotId: String) {
        // This is set before the Amazon bid starts, so adState reports loading while the bid is
        // pending.
        loadState = AdState.loading
        // The listeners are attached again on each load, so every callback below reaches this
        // manager.
        rewardedAd = MaxRewardedAd.getInstance(adUnitId, activity)?.apply {
            setListener(this@RewardedAdManager)
            setRevenueListener(this@RewardedAdManager)
        }
        // A second load, or a first load with an empty slot id, skips Amazon and loads MAX
        // directly; a first load with a non-empty slot id takes the bid path.
        if (!canRequestAmazon || amazonSlotId.isEmpty()) {
            rewardedAd?.loadAd()
        } else {
            // The flag is cleared before the request, so the bid is not requested again even if
            // this one fails.
            canRequestAmazon = false
            val dtbRequest = DTBAdRequest()
            dtbRequest.setSizes(DTBAdSize.DTBVideo(320, 480, amazonSlotId))
            dtbRequest.loadAd(object : DTBAdCallback {
                // Both the failure and success callbacks still call loadAd, so the MAX load goes
                // ahead whatever the bid outcome.
                override fun onFailure(adError: AdError) {
                    logInfo("amazon reward ad load has failed: ${adError.message}")
                    rewardedAd?.setLocalExtraParameter("amazon_ad_error", adError)
                    rewardedAd?.loadAd()
                }

                override fun onSuccess(dtbAdResponse: DTBAdResponse) {
                    logVerbose("amazon reward ad load success")
                    rewardedAd?.setLocalExtraParameter("amazon_ad_response", dtbAdResponse)
                    rewardedAd?.loadAd()
                }
            })
        }
    }

    /**
     * This returns false when there is no ad or it is not ready, and it never changes loadState;
     * state changes only through the display and hidden callbacks.
     */
    fun showAd(placement: String?): Boolean {
        var success = false
        if (rewardedAd?.isReady == true) {
            logVerbose("show true!")
            rewardedAd?.showAd(placement)
            success = true
        }
        logVerbose("show2 $success")
        return success
    }

    override fun onAdClicked(ad: MaxAd?) {
        channel.invokeMethod("onRewardedVideoAdClicked", AdBridge.createParams(adId))
        logDebug("onAdClicked")
    }

    override fun onAdDisplayFailed(ad: MaxAd?, err: MaxError) {
        // After a failed show, adState reports failed until the next load.
        loadState = AdState.failed
        channel.invokeMethod(
            "onRewardedVideoAdDisplayFailed",
            AdBridge.createParamsWithMap(adId, mapOf("errorCode" to err.code))
        )
        logDebug("onAdDisplayFailed $err")
    }

    override fun onAdDisplayed(ad: MaxAd?) {
        // Missing ad fields fall back to -1.0 revenue or empty strings, so no entry in the map is
        // null.
        val params = mapOf(
            "ad_revenue" to (ad?.revenue ?: -1.0),
            "ad_format" to (ad?.format?.label ?: ""),
            "ad_source" to (ad?.networkName ?: ""),
            "ad_unit_name" to (ad?.adUnitId ?: ""),
            "ad_creative_id" to (ad?.creativeId ?: ""),
            "ad_network_name" to (ad?.networkName ?: ""),
            "payload" to AdBridge.buildAdInfoJson(ad)
        )
        channel.invokeMethod("onRewardedVideoAdDisplayed", AdBridge.createParamsWithMap(adId, params))
        logDebug("onAdDisplayed $params")
    }

    override fun onAdHidden(ad: MaxAd?) {
        // After a shown ad is closed, the manager reports idle until load is called again.
        loadState = AdState.idle
        channel.invokeMethod("onRewardedVideoAdHidden", AdBridge.createParams(adId))
        logDebug("onAdHidden")
    }

    override fun onAdLoadFailed(adUnitId: String?, err: MaxError) {
        // A null waterfall, or any Throwable thrown while reading it, gives the name "unknown";
        // the per-network details only go to the verbose log.
        val waterfallName = try {
            val adWaterfallInfo = err.waterfall
            adWaterfallInfo?.let {
                logVerbose("Waterfall Name: ${it.name} and Test Name: ${it.testName}")
                logVerbose("Waterfall latency was: ${it.latencyMillis} milliseconds")
                for (networkResponseInfo in it.networkResponses) {
                    logVerbose(
                        "Network -> ${networkResponseInfo.mediatedNetwork}...latency: ${networkResponseInfo.latencyMillis}...credentials: ${networkResponseInfo.credentials} milliseconds...error: ${networkResponseInfo.error}"
                    )
                }
                it.name
            } ?: "unknown"
        } catch (e: Throwable) {
            logInfo("onAdLoadFailed error: ${e.message}")
            "unknown"
        }
        val params = mapOf(
            "errorCode" to err.code,
            "ad_unit_name" to (adUnitId ?: ""),
            "ad_waterfall_name" to waterfallName
        )
        loadState = AdState.failed
        channel.invokeMethod("onRewardedVideoAdLoadFailed", AdBridge.createParamsWithMap(adId, params))
        logDebug("onAdLoadFailed $err")
    }

    override fun onAdLoaded(ad: MaxAd?) {
        // The waterfall name is taken the same way as in onAdLoadFailed, with "unknown" as the
        // fallback.
        val waterfallName = try {
            val adWaterfallInfo = ad?.waterfall
            adWaterfallInfo?.let {
                logVerbose("Waterfall Name: ${it.name} and Test Name: ${it.testName}")
                logVerbose("Waterfall latency was: ${it.latencyMillis} milliseconds")
                for (networkResponseInfo in it.networkResponses) {
                    logVerbose(
                        "Network -> ${networkResponseInfo.mediatedNetwork}...latency: ${networkResponseInfo.latencyMillis}...credentials: ${networkResponseInfo.credentials} milliseconds...error: ${networkResponseInfo.error}"
                    )
                }
                it.name
            } ?: "unknown"
        } catch (e: Throwable) {
            logInfo("onAdLoadFailed error: ${e.message}")
            "unknown"
        }
        val params = mapOf(
            "ad_waterfall_name" to waterfallName
        )
        loadState = AdState.loaded
        channel.invokeMethod("onRewardedVideoAdLoaded", AdBridge.createParamsWithMap(adId, params))
    }

    override fun onAdRevenuePaid(ad: MaxAd?) {
        // Unlike the other events, this one sends only the payload map and not the adId.
        channel.invokeMethod("onAdImpression", mapOf("payload" to AdBridge.buildAdInfoJson(ad)))
    }

    override fun onRewardedVideoCompleted(ad: MaxAd?) {
        channel.invokeMethod("onRewardedVideoCompleted", AdBridge.createParams(adId))
        logDebug("onRewardedVideoCompleted")
    }

    override fun onRewardedVideoStarted(ad: MaxAd?) {
        channel.invokeMethod("onRewardedVideoStarted", AdBridge.createParams(adId))
        logDebug("onRewardedVideoStarted")
    }

    override fun onUserRewarded(ad: MaxAd?, reward: MaxReward?) {
        // A null reward is sent as an empty label and an amount of 0.
        channel.invokeMethod(
            "onRewardedVideoUserRewarded", AdBridge.createParams(
                adId, "rewardLabel", reward?.label ?: "",
                "rewardAmount", reward?.amount ?: 0
            )
        )
        logDebug("onUserRewarded")
    }

    private fun logDebug(s: String) {
        // Before load and after dispose the id is null, so the prefix reads "[null]".
        AppLogger.debug("RewardedAd", "[${rewardedAd?.adUnitId}] $s")
    }

    private fun logInfo(s: String) {
        AppLogger.info("RewardedAd", "[${rewardedAd?.adUnitId}] $s")
    }

    private fun logVerbose(s: String) {
        AppLogger.verbose("RewardedAd", "[${rewardedAd?.adUnitId}] $s")
    }

    companion object {
        /**
         * This map is shared by every manager, holds one entry per adId, and is filled by init and
         * cleared by dispose.
         */
        private val instances = SparseArray<RewardedAdManager>()
        fun getInstances(): SparseArray<RewardedAdManager> {
            return instances
        }

        fun getOrCreate(adId: Int, channel: MethodChannel): RewardedAdManager {
            // When a manager already exists for adId, it is returned and the channel argument is
            // not used.
            return find(adId) ?: RewardedAdManager(adId, channel)
        }

        fun find(adId: Int): RewardedAdManager? {
            return instances[adId]
        }
    }
}
