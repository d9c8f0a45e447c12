/*
 * Manages one MAX banner per integer id, which serves both as the key in a shared SparseArray
 * registry and as the view id of the container laid over the activity's content. load builds a
 * MaxAdView, optionally after fetching an Amazon bid. show attaches or reuses the container found
 * by that id, hide stops refresh and hides the view, and destroy tears both down. show, hide and
 * destroy dereference adView with !!, so load must run first. Listener callbacks update state with
 * AdState codes and forward each event to Dart over the channel, tagged with the banner id.
 */
package ads.applovin.bridge

import android.app.Activity
import android.util.SparseArray
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.util.valueIterator
import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdkUtils
import io.flutter.plugin.common.MethodChannel
import logging.AppLogger
import kotlin.math.abs

class BannerAd(private val bannerId: Int, private val channel: MethodChannel) :
    MaxAdViewAdListener, MaxAdRevenueListener {
    fun setPaddingX(paddingX: Double) {
        this.paddingX = paddingX
    }

    object BannerAdFactory {
        /**
         * Returns the registered banner for the id, or else builds one, which registers itself in
         * init. An existing banner keeps its original channel.
         */
        fun getOrCreate(id: Int, channel: MethodChannel): BannerAd {
            return (instances[id] ?: BannerAd(id, channel))
        }


        fun getById(id: Int): BannerAd? = instances[id]

        /**
         * A null activity destroys nothing and leaves the registry as it is.
         */
        fun destroyAll(activity: Activity?) {
            if (activity == null) return
            // destroy() removes each banner from instances, so iterate over a copy.
            instances.valueIterator().asSequence().toList().forEach { it.destroy(activity) }
        }
    }

    companion object {
        /**
         * Filled by init and emptied by destroy. A second banner built with the same id replaces
         * the entry.
         */
        private val instances = SparseArray<BannerAd>()
    }

    private var adView: MaxAdView? = null
    /**
     * Holds an AdState code. load sets it to loading, and the listener callbacks move it to
     * loaded, failed or hidden.
     */
    var state: Int = AdState.idle
        private set
    /**
     * Gravity and the paddings are read only when show first builds the container, so setting them
     * later does not move a banner already shown.
     */
    private var gravity: Int = Gravity.BOTTOM
    private var paddingX: Double = 0.0
    private var paddingY: Double = 0.0

    init {
        instances.put(bannerId, this)
    }

    /**
     * Unregisters first, then destroys the view and removes the container with the banner id from
     * its parent, if show added one.
     */
    fun destroy(activity: Activity) {
        instances.remove(bannerId)

        adView!!.destroy()
        adView = null
        val rootFromView = activity.findViewById<ViewGroup>(bannerId)
        if (rootFromView != null && rootFromView.parent is ViewGroup) {
            (rootFromView.parent as ViewGroup).removeView(rootFromView)
        }

    }

    /**
     * Acts only once show has added the container. The container stays attached, so a later show
     * takes its reuse branch and restarts refresh.
     */
    fun hide(activity: Activity) {
        val rootView = activity.findViewById<View>(bannerId)
        if (rootView != null) {
            adView!!.stopAutoRefresh()
            adView!!.visibility = View.GONE
        }
    }

    fun load(activity: Activity, adUnitId: String, amazonId: String?, placeId: String?) {
        // Each call creates a new MaxAdView and replaces adView. The earlier view is destroyed,
        // and a shown container holds the new view in its place.
        state = AdState.loading
        val adv = MaxAdView(adUnitId, activity) .apply {
            setPlacement(placeId ?: "Unknown")
            setListener(this@BannerAd)
            setRevenueListener(this@BannerAd)
        }
        adView?.let { old ->
            (old.parent as? ViewGroup)?.let { container ->
                adv.visibility = old.visibility
                container.addView(adv, old.layoutParams)
                container.removeView(old)
            }
            old.destroy()
        }
        adView = adv
        // With an Amazon slot id, a 320x50 bid is requested first, and its response or error is
        // attached to the view as a local extra before MAX loads. Without one, MAX loads at once.
        if (!amazonId.isNullOrBlank()) {
            val amazonAdRequest = DTBAdRequest()
            val adSize = DTBAdSize(320, 50, amazonId)
            amazonAdRequest.setSizes(adSize)
            amazonAdRequest.loadAd(object : DTBAdCallback {
                override fun onFailure(adError: AdError) {
                    logDebug("Amazon:Oops banner ad load has failed: ${adError.message}")
                    // Only this call's view loads, and only while it is still the current one, so
                    // a view replaced by a later load or destroyed is left alone.
                    adv.takeIf { it === adView }?.apply {
                        setLocalExtraParameter("amazon_ad_error", adError)
                        loadAd()
                    }
                }

                override fun onSuccess(dtbAdResponse: DTBAdResponse) {
                    logDebug("Amazon BannerAd load success")
                    adv.takeIf { it === adView }?.apply {
                        setLocalExtraParameter("amazon_ad_response", dtbAdResponse)
                        loadAd()
                    }
                }
            })

        } else {
            adView?.loadAd()
        }
    }

    private fun logDebug(message: String) {
        AppLogger.debug("BannerAd", message)
    }

    private fun logError(message: String) {
        AppLogger.error("BannerAd", message)
    }

    private fun logInfo(message: String) {
        AppLogger.info("BannerAd", message)
    }

    fun setPaddingY(value: Double) {
        paddingY = value
    }

    fun setGravity(value: Int) {
        gravity = value
    }

    fun show(activity: Activity) {
        val rootView = activity.findViewById<View>(bannerId)
        // The first show builds the container. Later calls find it by the banner id and only
        // restart refresh and show the view.
        if (rootView == null) {
            // Banner height is 90 dp on tablets and 50 dp otherwise, converted to pixels.
            val adSize = if (AppLovinSdkUtils.isTablet(activity)) 90 else 50
            val minSize = AppLovinSdkUtils.dpToPx(activity, adSize)
            val bannerDynLayoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                minSize
            )
            adView!!.layoutParams = bannerDynLayoutParams
            val bannerContainer = LinearLayout(activity)
            // This id is what later show, hide and destroy calls look up with findViewById.
            bannerContainer.id = bannerId
            bannerContainer.orientation = LinearLayout.VERTICAL
            bannerContainer.gravity = gravity

            bannerContainer.addView(adView)
            val density = activity.resources.displayMetrics.density

            // A positive paddingX insets from the left and a negative one from the right. For
            // example, paddingX -8 at density 2.0 gives left 0 and right 16 px.
            val paddingLeft = if (paddingX > 0) (paddingX * density).toInt() else 0
            val paddingRight = if (paddingX < 0) (abs(paddingX) * density).toInt() else 0

            // Для вертикального позиционирования:
            if (gravity == Gravity.BOTTOM) {
                val paddingBottom = (paddingY * density).toInt()
                bannerContainer.setPadding(paddingLeft, 0, paddingRight, paddingBottom)
            } else {
                val paddingTop = (paddingY * density).toInt()
                bannerContainer.setPadding(paddingLeft, paddingTop, paddingRight, 0)
            }


            // The container fills the whole content area, and its gravity places the banner inside
            // it.
            activity.addContentView(
                bannerContainer,
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            )
            adView!!.visibility = View.VISIBLE
            adView!!.startAutoRefresh()
        } else {
            adView!!.startAutoRefresh()
            adView!!.visibility = View.VISIBLE
        }
    }

    override fun onAdClicked(ad: MaxAd?) {
        channel.invokeMethod("onBannerAdClicked", AdBridge.createParams(bannerId))
    }

    override fun onAdDisplayFailed(ad: MaxAd?, err: MaxError) {
        state = AdState.failed
        val params = AdBridge.createParams(bannerId, "errorCode", err.code)
        channel.invokeMethod("onBannerAdDisplayFailed", params)
    }

    override fun onAdDisplayed(ad: MaxAd?) {
        val format = ad?.format
        val formatLabel = format?.label
        val sourceNetwork = ad?.networkName
        // A null ad gives revenue -1.0 and empty strings for the other fields.
        val payload = mapOf(
            "ad_revenue" to (ad?.revenue ?: -1.0),
            "ad_format" to (formatLabel ?: ""),
            "ad_source" to (sourceNetwork ?: ""),
            "ad_unit_name" to (ad?.adUnitId ?: ""),
        )
        val params = AdBridge.createParamsWithMap(bannerId, payload)
        channel.invokeMethod("onBannerAdDisplayed", params)
    }

    override fun onAdHidden(ad: MaxAd?) {
        state = AdState.hidden
        channel.invokeMethod("onBannerAdHidden", AdBridge.createParams(bannerId))
        AppLogger.info("Ads", "onBannerAdHidden")
    }

    override fun onAdLoadFailed(adUnitId: String?, err: MaxError) {
        var waterfallName = "unknown"
        // Once a load has succeeded, later failures neither change state nor reach Dart.
        if (state == AdState.loaded) {
            return
        }
        // Waterfall details are only logged. A throw here is caught so the failure event is still
        // sent, with the name left as "unknown" unless one was read.
        try {
            val info = err.waterfall
            info?.let {
                logInfo("Waterfall Name: ${it.name} and Test Name: ${it.testName}")
                logInfo("Waterfall latency was: ${it.latencyMillis} milliseconds")
                it.networkResponses.forEach { response ->
                    logInfo("Network -> ${response.mediatedNetwork}...latency: ${response.latencyMillis}...credentials: ${response.credentials} milliseconds...error: ${response.error}")
                }
                waterfallName = it.name ?: waterfallName
            }
        } catch (error: Throwable) {
            logError("onAdLoadFailed error: ${error.message}")
        }
        state = AdState.failed
        channel.invokeMethod(
            "onBannerAdLoadFailed",
            AdBridge.createParamsWithMap(
                bannerId,
                mapOf(
                    "errorCode" to err.code,
                    "ad_waterfall_name" to waterfallName,
                )
            )
        )
    }

    override fun onAdLoaded(ad: MaxAd?) {
        var waterfallName = "unknown"
        // Same waterfall logging as for failures. The name read here is sent to Dart along with
        // the other ad fields.
        try {
            val info = ad?.waterfall
            info?.let {
                logInfo("Waterfall Name: ${it.name} and Test Name: ${it.testName}")
                logInfo("Waterfall latency was: ${it.latencyMillis} milliseconds")
                it.networkResponses.forEach { response ->
                    logInfo("Network -> ${response.mediatedNetwork}...latency: ${response.latencyMillis}...credentials: ${response.credentials} milliseconds...error: ${response.error}")
                }
                waterfallName = it.name ?: waterfallName
            }
        } catch (error: Throwable) {
            logError("onAdLoadFailed error: ${error.message}")
        }
        val format = ad?.format
        val formatLabel = format?.label
        val sourceNetwork = ad?.networkName
        val payload = mapOf(
            "ad_revenue" to (ad?.revenue ?: -1.0),
            "ad_format" to (formatLabel ?: ""),
            "ad_source" to (sourceNetwork ?: ""),
            "ad_unit_name" to (ad?.adUnitId ?: ""),
            "ad_waterfall_name" to waterfallName,
        )
        // Setting loaded here is what makes onAdLoadFailed ignore later failures.
        state = AdState.loaded
        channel.invokeMethod("onBannerAdLoaded", AdBridge.createParamsWithMap(bannerId, payload))
    }

    override fun onAdRevenuePaid(ad: MaxAd?) {
        // Unlike the other events, this carries no banner id, only the JSON from buildAdInfoJson,
        // which is empty for a null ad or on error.
        channel.invokeMethod("onAdImpression", mapOf("payload" to AdBridge.buildAdInfoJson(ad)))
    }

    /**
     * Expand and collapse events are not forwarded.
     */
    override fun onAdCollapsed(ad: MaxAd?) { }
    override fun onAdExpanded(ad: MaxAd?) { }
}
