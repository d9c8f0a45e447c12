/*
 * Bridges a Flutter method channel named "guru_applovin_flutter" to native ad SDKs: AppLovin MAX
 * with Amazon and OpenWrap setup, Google Mobile Ads muting, and a consent manager for GDPR.
 * onMethodCall refuses every call while no activity is attached. Otherwise it reads an optional
 * integer "id" from map arguments and dispatches by method name to a handler, and that handler
 * answers the Result. Activity lifecycle callbacks keep the current activity shared with AdBridge
 * and AppLogger, and a full detach destroys banners and clears it. Banner, interstitial and
 * rewarded handlers look ads up by that id in their factories or managers, which receive the
 * channel. SDK initialization runs at most once per plugin instance, guarded by an atomic flag,
 * and is reached either directly or after consent gathering.
 */
package ads.applovin.bridge

import android.app.Activity
import android.content.Context
import android.view.Gravity
import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.DTBAdNetwork
import com.amazon.device.ads.DTBAdNetworkInfo
import com.amazon.device.ads.MRAIDPolicy
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration.ConsentDialogState
import com.applovin.sdk.AppLovinSdkUtils
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.ump.FormError
import com.pubmatic.sdk.common.OpenWrapSDK
import com.pubmatic.sdk.common.models.POBApplicationInfo
import logging.AppLogger
import guru.core.consent.gdpr.ConsentManager
import guru.core.consent.gdpr.ConsentRequest
import guru.core.consent.gdpr.GdprHelper
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.Result
import java.net.URL
import java.util.concurrent.atomic.AtomicBoolean

/**
 * One instance acts as channel handler and lifecycle receiver at once, so the activity field set
 * by the lifecycle callbacks is the one every handler reads.
 */
class GuruApplovinFlutterPlugin : FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {
    /**
     * Assigned in onAttachedToEngine and passed into the ad factories and managers, so that their
     * ads can talk back over it. Reading it before engine attach throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var channel: MethodChannel

    /**
     * Application context of the last attached activity; releaseActivity leaves it set.
     */
    private var appContext: Context? = null
    /**
     * Current foreground activity, null before the first attach and after a full detach; while
     * null, onMethodCall answers every call with no_activity.
     */
    private var activity: Activity? = null
    /**
     * Flips to true on the first initialize call and is never reset, so any later initialize,
     * including one reached through gatherConsentAndInitialize, answers true without touching the
     * SDKs again.
     */
    private val initialized: AtomicBoolean = AtomicBoolean(false)
    /**
     * Builds the ConsentManager from whatever activity is attached at first access; later activity
     * changes do not rebuild it. First access happens inside handlers that run only after
     * onMethodCall found a non-null activity.
     */
    private val consentManagerLazy = lazy { ConsentManager(activity!!) }


    /**
     * Adapts a consent request's callbacks to one channel Result. A status answers with that
     * integer, an error answers with -100, and showing the form only logs. A Flutter Result takes
     * a single reply, so one request has to end in just one of the two answering callbacks.
     */
    private class ConsentResultListener(private val result: Result) : ConsentRequest.ConsentListener {
        override fun onConsentStatus(status: Int) {
            AppLogger.info("GuruAds", "onConsentResult:$status")
            result.success(status)
        }

        override fun onFormShown() {
            AppLogger.info("GuruAds", "onConsentImpression")
        }

        override fun onError() {
            AppLogger.info("GuruAds", "onConsentLoadFailure")
            // Failures are sent as a success carrying -100 rather than through result.error, so
            // Dart receives an integer on both paths.
            result.success(-100)
        }
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        AppLogger.info("Ads", "GuruApplovinFlutterPlugin onAttachedToActivity")
        // The same attach path runs on onReattachedToActivityForConfigChanges, so a rotated
        // activity replaces the old one everywhere it is shared.
        attachActivity(binding.activity)
    }

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        AppLogger.info("Ads", "GuruApplovinFlutterPlugin onAttachedToEngine")
        // The name must equal the one the Dart side uses for its MethodChannel, or no calls arrive
        // here.
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "guru_applovin_flutter")
        channel.setMethodCallHandler(this)
    }

    override fun onDetachedFromActivity() {
        AppLogger.info("Ads", "GuruApplovinFlutterPlugin onDetachedFromActivity")
        releaseActivity()
    }

    /**
     * Left empty, so the activity, its banners and the AdBridge activity are kept across a
     * configuration change until the new activity is reattached. Only a full detach releases them.
     */
    override fun onDetachedFromActivityForConfigChanges() {
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Only the call handler is removed here; the activity and banners are released by the
        // activity detach callbacks, not by engine detach.
        channel.setMethodCallHandler(null)
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        attachActivity(binding.activity)
    }

    /**
     * Entry point for every Dart call. The activity check comes first, before any argument is
     * read. The id is read only when the arguments are a map. For other shapes, such as the plain
     * list that setKeywords receives, id is null, and any ad handler then answers no_hash_id.
     */
    override fun onMethodCall(call: MethodCall, result: Result) {
        if (activity == null) {
            AppLogger.warn("Ads", "GuruApplovinFlutterPlugin onMethodCall activity is null")
            result.error("no_activity", "firebase_admob plugin requires a foreground activity", null)
            return
        }

        val id = if (call.arguments is Map<*, *>) {
            call.argument<Int>("id")
        } else {
            null
        }

        AppLogger.info("Ads", "GuruApplovinFlutterPlugin onMethodCall id: $id" + " method:" + call.method)
        // These method names are the contract with Dart; an unknown name reaches notImplemented,
        // which Dart sees as a MissingPluginException.
        when (call.method) {

/////////////////////// for consent /////////////
            "afterAcceptPrivacy" -> grantPrivacyConsent(call, result)
            "hasUserConsent" -> hasUserConsent(result)
            "isTablet" -> isTablet(result)

/////////////////////// for initialize /////////////
            "initialize" -> initialize(call, result)
            "requestGdpr" -> requestGdpr(call, result)
            "resetGdpr" -> resetGdpr(call, result)
            "checkConsentDialogStatus" -> getConsentDialogStatus(result)
            "openDebugger" -> openMediationDebugger(result)
            "setDebugMode" -> setDebugMode(call, result)
            "setKeywords" -> setKeywords(call, result)
            "clearTargetingData" -> clearTargetingData(call, result)
            "showPrivacyOptionsForm" -> showPrivacyOptionsForm(call, result)
            "gatherConsentAndInitialize" -> gatherConsentAndInitialize(call, result)

/////////////////////// for banner ads  /////////////
            "loadBannerAd" -> loadBannerAd(id, call, result)
            "showBannerAd" -> showBannerAd(id, call, result)
            "hideBannerAd" -> hideBannerAd(id, result)
            "disposeBannerAd" -> disposeBannerAd(id, result)



/////////////////////// for Interstitial ads  /////////////
            "loadInterstitialAd" -> loadInterstitialAd(id, call, result)
            "isInterstitialAdLoaded" -> isInterstitialAdLoaded(id, result)
            "showInterstitialAd" -> showInterstitialAd(id, call, result)
            "disposeInterstitialAd" -> disposeInterstitialAd(id, result)
            "getInterstitialAdState" -> getInterstitialAdState(id, result)



/////////////////////// for rewardedVideo ads  /////////////
            "loadRewardedVideoAd" -> loadRewardedVideoAd(id, call, result)
            "showRewardedVideoAd" -> showRewardedVideoAd(id, call, result)
            "disposeRewardedAd" -> disposeRewardedAd(id, result)
            "getRewardedAdState" -> getRewardedAdState(id, result)
            else -> result.notImplemented()
        }
    }

    /**
     * Single access point, so every consent handler works on the same ConsentManager instance.
     */
    private fun getConsentManager(): ConsentManager {
        return consentManagerLazy.value
    }

    /**
     * A null activity is ignored, leaving the previous one in place. AdBridge and AppLogger
     * receive the same activity that this class stores.
     */
    private fun attachActivity(newActivity: Activity?) {
        if (newActivity != null) {
            AdBridge.setActivity(newActivity)
            activity = newActivity
            appContext = newActivity.applicationContext
            AppLogger.setActivity(newActivity)
        }
    }

    /**
     * Banners are destroyed first, while activity still holds the departing instance that
     * destroyAll receives; only then are the field and AdBridge's copy cleared. Interstitial and
     * rewarded ads are not touched here.
     */
    private fun releaseActivity() {
        BannerAd.BannerAdFactory.destroyAll(activity)
        activity = null
        AdBridge.clearActivity()
    }

    /**
     * Sets AppLovin's user-consent flag to true unconditionally and answers true; the call
     * arguments are ignored.
     */
    private fun grantPrivacyConsent(@Suppress("UNUSED_PARAMETER") call: MethodCall, result: Result) {
        AppLogger.debug("Ads", "applovin native callAfterAcceptPrivacy")
        AppLovinPrivacySettings.setHasUserConsent(true, activity)
        result.success(true)
    }

    private fun hasUserConsent(result: Result) {
        // Answers the consent flag AppLovin holds for this context, which grantPrivacyConsent sets
        // to true.
        result.success(AppLovinPrivacySettings.hasUserConsent(activity))
    }

    /**
     * The reply is sent from the callback that ConsentManager invokes, passing its FormError
     * through MapperAnnotations.map; nothing is answered on return.
     */
    private fun showPrivacyOptionsForm(@Suppress("UNUSED_PARAMETER") call: MethodCall, result: Result) {
        val consentManager = getConsentManager()
        consentManager.showPrivacyOptionsForm(activity!!) { formError ->
            result.success(MapperAnnotations.map(formError))
        }
    }

    /**
     * Maps AppLovin's consent dialog state to ResultCodes: APPLIES gives ok, DOES_NOT_APPLY gives
     * failed, and any other value, null included, gives cancelled. The SDK instance comes from
     * AdBridge's activity rather than this class's field.
     */
    private fun getConsentDialogStatus(result: Result) {
        val status: ConsentDialogState? =
            AppLovinSdk.getInstance(AdBridge.getActivity()).configuration.consentDialogState
        when (status) {
            ConsentDialogState.APPLIES -> result.success(ResultCodes.ok)
            ConsentDialogState.DOES_NOT_APPLY -> result.success(ResultCodes.failed)
            else -> result.success(ResultCodes.cancelled)
        }
    }

    private fun setDebugMode(call: MethodCall, result: Result) {
        if (activity == null) {
            AppLogger.warn("Ads", "applovin native callSetDebugMode activity_is_null")
            result.error("no attach activity", "Activity is null!", null)
        }
        // A missing debug_mode gives false, which turns verbose logging off.
        val debugMode: Boolean = call.argument<Boolean>("debug_mode") ?: false
        AppLovinSdk.getInstance(activity).settings.setVerboseLogging(debugMode)
        result.success(true)
    }

    /**
     * Answers true right after asking AppLovin to show its mediation debugger, without waiting for
     * it to appear or close.
     */
    private fun openMediationDebugger(result: Result) {
        AppLovinSdk.getInstance(activity)
            .showMediationDebugger()

        result.success(true)
    }

    /**
     * The reply comes later through ConsentResultListener, not from this method. test_device_id is
     * read as one String and wrapped in a one-element set; when it is absent the set is empty.
     */
    private fun requestGdpr(call: MethodCall, result: Result) {
        AppLogger.info("GuruAds", "callRequestGdpr " + call.argument<Any>("debug_geography"))
        val debugGeography: Int? = call.argument<Int>("debug_geography")
        val deviceIds: Set<String> = call.argument<Any>("test_device_id")?.let { setOf(it as String) } ?: setOf()

        AppLogger.info("GuruAds", "requestGdpr debugGeography:$debugGeography, deviceIds:$deviceIds")
        val builder = ConsentRequest.Builder(activity!!)
            .debugGeography(debugGeography)
            .addDeviceIds(deviceIds)
            .withListener(ConsentResultListener(result))
        // GdprHelper runs the built request; the listener attached above is what answers result.
        GdprHelper.request(builder.build())
    }

    /**
     * Calls GdprHelper.reset with the current activity and answers true at once, without waiting
     * for any outcome.
     */
    private fun resetGdpr(@Suppress("UNUSED_PARAMETER") call: MethodCall, result: Result) {
        GdprHelper.reset(activity!!)
        result.success(true)
    }

    /**
     * Parses debug_geography and test_device_id the same way requestGdpr does, then starts
     * gathering through ConsentManager. The Result either passes to initialize, whose reply
     * arrives from the AppLovin init callback, or is answered false. The answered flag decides
     * which path owns it.
     */
    private fun gatherConsentAndInitialize(call: MethodCall, result: Result) {
        AppLogger.info("GuruAds", "callGatherConsentAndInitialize " + call.argument<Any>("debug_geography"))
        val debugGeography: Int? = call.argument<Int>("debug_geography")

        val deviceIds: Set<String> = call.argument<Any>("test_device_id")?.let { setOf(it as String) } ?: setOf()

        AppLogger.info("GuruAds", "callGatherConsentAndInitialize debugGeography:$debugGeography, deviceIds:$deviceIds")
        // Set once the result is handed to initialize or answered, so it is answered only once.
        val answered = AtomicBoolean(false)
        val builder = ConsentRequest.Builder(activity!!)
            .debugGeography(debugGeography)
            .addDeviceIds(deviceIds)
            .withConsentGatheringCompleteListener(
                fun(error: FormError?) {
                    // The error is only logged. Initialization still depends on canRequestAds
                    // alone, so an error with consent still available proceeds; without it the
                    // call is answered false.
                    if (error != null) {
                        AppLogger.info("GuruAds", "gather consent error! " + error.code + ": " + error.message)
                    }
                    if (!answered.compareAndSet(false, true)) {
                        return
                    }
                    if (getConsentManager().getCanRequestAds()) {
                        // When initialize already ran in an earlier call, its guard answers true
                        // here at once.
                        initialize(call, result)
                    } else {
                        // False means gathering finished without permission to request ads.
                        // initialized stays false, so a later call can still initialize.
                        result.success(false)
                    }
                }
            )
        getConsentManager().gather(builder.build())
        // The gather callback and this direct check can both find ads allowed, for example when
        // consent was already granted earlier. Only the first one hands the result to initialize.
        if (getConsentManager().getCanRequestAds() && answered.compareAndSet(false, true)) {
            initialize(call, result)
        }
    }

    /**
     * One-time SDK setup. Amazon and the pubmatic store URL are configured first, then AppLovin is
     * set to the "max" provider, muted, given the user id and initialized. The reply is sent from
     * the AppLovin init callback, not on return; a later call is answered true at once.
     */
    private fun initialize(call: MethodCall, result: Result) {
        // Prevent double initialize
        if (!initialized.compareAndSet(false, true)) {
            AppLogger.info("Ads", "call already initialized! ignore!")
            // This early true is sent even while the first call's AppLovin init callback is still
            // pending.
            result.success(true)
            return
        }
        // debug_mode drives both Amazon logging and AppLovin verbose logging below.
        val debugMode: Boolean = call.argument<Boolean>("debug_mode") ?: false

        // A missing user_id becomes an empty string, which skips setting the AppLovin user
        // identifier further down.
        val userId: String = call.argument<String>("user_id") ?: ""

        // Amazon is set up only for a non-blank amazon_appId and an attached activity. Its network
        // info names MAX as the mediator, and MRAID versions 1.0 to 3.0 are declared under the
        // custom policy.
        call.argument<String>("amazon_appId")?.let {
            if (!it.isBlank()) {
                if (activity != null) {
                    AdRegistration.getInstance(it, activity)
                    AdRegistration.setAdNetworkInfo(DTBAdNetworkInfo(DTBAdNetwork.MAX))
                    AdRegistration.setMRAIDSupportedVersions(arrayOf("1.0", "2.0", "3.0"))
                    AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM)
                    AdRegistration.useGeoLocation(true)
                    AdRegistration.enableLogging(debugMode)
                }
            }
        }
        // A store URL that java.net.URL rejects is swallowed by the catch. The application info
        // still goes to OpenWrapSDK, just without a store URL.
        call.argument<String>("pubmatic_store_url")?.let {
            if (!it.isBlank() && activity != null) {
                val appInfo = POBApplicationInfo()
                try {
                    appInfo.setStoreURL(URL(it))
                } catch (ignore: Throwable) {
                }
                OpenWrapSDK.setApplicationInfo(appInfo)
            }
        }

        // Every AppLovin setting here (provider, mute, user id, verbose logging) is applied before
        // initializeSdk is called.
        AppLovinSdk.getInstance(activity).setMediationProvider("max")

        AppLovinSdk.getInstance(activity).settings.isMuted = true
        if (userId.isNotEmpty()) {
            AppLovinSdk.getInstance(activity).userIdentifier = userId
            AppLogger.info("Ads", "set userId" + userId + " success")
        } else {
            AppLogger.info("Ads", "userId is null")
        }
        AppLovinSdk.getInstance(activity).settings.setVerboseLogging(debugMode)
        // Keeps the init callback from replying a second time if it runs again; the flag is set
        // only after the first reply.
        var isInvoked = false
        AppLovinSdk.getInstance(activity).initializeSdk {
            if (!isInvoked) {
                result.success(true)
            }
            AppLogger.info("Ads", "AppLovinSdk initializeSdk success")
            isInvoked = true
        }
        // Google Mobile Ads starts without affecting the Dart reply, which depends only on the
        // AppLovin callback; muting and zero volume apply once it reports status.
        if (activity != null) {
            // 关闭广告音量
            MobileAds.initialize(activity!!) { initializationStatus: InitializationStatus? ->
                MobileAds.setAppMuted(true)
                MobileAds.setAppVolume(0.0f)
            }
        }

    }

    /**
     * The arguments are the whole keyword list, not a map, so onMethodCall's id is null for this
     * call. The list is assigned to AppLovin's targeting keywords.
     */
    private fun setKeywords(call: MethodCall, result: Result) {
        if (activity == null) {
            AppLogger.warn("Ads", "applovin native callSetKeywords activity_is_null")
            result.error("no attach activity", "Activity is null!", null)
        }
        val keywords = call.arguments<List<String>>()
        AppLovinSdk.getInstance(activity).targetingData.keywords = keywords
        result.success(true)
        AppLogger.warn("Ads", "native setKeywords $keywords")
    }

    /**
     * Calls clearAll on AppLovin's targeting data and answers true; the call arguments are
     * ignored.
     */
    private fun clearTargetingData(call: MethodCall, result: Result) {
        if (activity == null) {
            AppLogger.warn("Ads", "applovin native callClearTargetingData activity_is_null")
            result.error("no attach activity", "Activity is null!", null)
        }
        AppLovinSdk.getInstance(activity).targetingData.clearAll()
        result.success(true)
        AppLogger.warn("Ads", "native callClearTargetingData")
    }

    private fun isTablet(result: Result) {
        if (activity == null) {
            AppLogger.warn("Ads", "applovin native callIsTablet activity_is_null")
            result.error("no attach activity", "Activity is null!", null)
        }
        // Answers AppLovinSdkUtils' tablet check for the current activity as a boolean.
        val isTablet = AppLovinSdkUtils.isTablet(activity)
        result.success(isTablet)
    }

/////////////////////// for banner ads  /////////////

    private fun loadBannerAd(id: Int?, call: MethodCall, result: Result) {
        // Checks run in order: id, then a non-empty adUnitId, then the activity, and each failure
        // answers an error and stops. The banner is fetched or created by id together with the
        // channel, and true is sent right after load returns. A later load outcome is not part of
        // this reply.
        AppLogger.info("Ads", "applovin native callLoadBannerAd")
        if (id == null) {
            result.error("no_hash_id", "load bannerAd lose hash id", null)
            return
        }
        // Load ads into the ad view
        val adUnitId = call.argument<String>("adUnitId")
        if (adUnitId == null || adUnitId.isEmpty()) {
            AppLogger.warn("Ads", "applovin native callLoadBannerAd adUnitId is null or empty")
            result.error(
                "no_adunit_id",
                "a null or empty adUnitId was provided for ad id=$id",
                null,
            )
            return
        }
        // adAmazonSlotId and placement may be null and are passed to load as they are.
        val adAmazonSlotId = call.argument<String>("adAmazonSlotId")
        val placement = call.argument<String>("placement")
        if (activity == null) {
            AppLogger.warn("Ads", "applovin native callLoadBannerAd activity is null")
            result.error("activity_is_null", "activity_is_null", null)
            return
        }
        val bannerAd = BannerAd.BannerAdFactory.getOrCreate(id, channel)
        AppLogger.info("Ads", "applovin native callLoadBannerAd load")
        bannerAd.load(activity!!, adUnitId, adAmazonSlotId, placement)
        result.success(true)
    }

    /**
     * Only a banner in loaded or hidden state is shown, so a hidden banner can be shown again.
     * Offsets arrive as numeric strings and are parsed to Double; for example "50" becomes 50.0
     * for setPaddingY.
     */
    private fun showBannerAd(id: Int?, call: MethodCall, result: Result) {
        if (id == null) {
            AppLogger.warn("Ads", "applovin native callShowBannerAd lose hash id")
            result.error("no_hash_id", "show bannerAd lose hash id", null)
            return
        }
        val bannerAd = BannerAd.BannerAdFactory.getById(id)
        // && binds tighter than ||, so the error path covers a missing banner and any state other
        // than loaded or hidden.
        if (bannerAd == null || bannerAd.state != AdState.loaded && bannerAd.state != AdState.hidden) {
            AppLogger.warn("Ads", "applovin native callShowBannerAd ad is not loaded ${bannerAd?.state}")
            result.error(
                "ad_not_loaded",
                "show failed for banner ad, no ad was loaded ${bannerAd?.state}",
                null,
            )
            return
        }
        val anchorOffset = call.argument<String>("anchorOffset")
        val horizontalCenterOffset = call.argument<String>("horizontalCenterOffset")
        val anchorType = call.argument<String>("anchorType")
        anchorOffset?.let {
            bannerAd.setPaddingY(it.toDouble())
        }
        horizontalCenterOffset?.let {
            bannerAd.setPaddingX(it.toDouble())
        }
        // Any anchorType other than "bottom", for example "top", gives Gravity.TOP. When
        // anchorType is absent, setGravity is not called.
        anchorType?.let {
            bannerAd.setGravity(if ("bottom" == it) {
                Gravity.BOTTOM
            } else {
                Gravity.TOP
            })
        }
        // The activity is checked after padding and gravity are applied, so those settings stay on
        // the banner even when this call then fails.
        if (activity == null) {
            result.error("activity_is_null", "activity_is_null", null)
            AppLogger.warn("Ads", "applovin native callShowBannerAd activity is null")
            return
        }
        bannerAd.show(activity!!)
        result.success(true)
        AppLogger.info("Ads", "applovin native callShowBannerAd show")
    }

    /**
     * Needs an attached activity because destroy takes it. An id with no banner answers
     * ad_not_found rather than success.
     */
    private fun disposeBannerAd(id: Int?, result: Result) {
        if (id == null) {
            AppLogger.warn("Ads", "applovin native callDisposeBannerAd no_hash_id")
            result.error("no_hash_id", "dispose bannerAd lose hash id", null)
        } else {
            if (activity == null) {
                AppLogger.warn("Ads", "applovin native callDisposeBannerAd activity_is_null")
                result.error("activity_is_null", "activity is detached", null)
                return
            }
            val bannerAd = BannerAd.BannerAdFactory.getById(id)
            if (bannerAd != null) {
                bannerAd.destroy(activity!!)
                result.success(true)
            } else {
                AppLogger.warn("Ads", "applovin native callDisposeBannerAd ad_not_found")
                result.error(
                    "ad_not_found",
                    "dispose failed for bannerAd ad, no add exists for id=$id",
                    null,
                )
            }
        }
    }

    /**
     * Unlike show, hide does not check the banner's state: any banner that exists for the id is
     * hidden.
     */
    private fun hideBannerAd(id: Int?, result: Result) {
        if (id == null) {
            AppLogger.warn("Ads", "applovin native callHideBannerAd no_hash_id")
            result.error("no_hash_id", "hide bannerAd lose hash id", null)
            return
        }
        val bannerAd = BannerAd.BannerAdFactory.getById(id)
        if (bannerAd == null) {
            AppLogger.warn("Ads", "applovin native callHideBannerAd ad_not_loaded")
            result.error("ad_not_loaded", "bannerAd is null", null)
            return
        }
        if (activity == null) {
            AppLogger.warn("Ads", "applovin native callHideBannerAd activity_is_null")
            result.error("activity_is_null", "activity_is_null", null)
            return
        }
        bannerAd.hide(activity!!)
        result.success(true)
    }

/////////////////////// for Interstitial ads  /////////////

    private fun loadInterstitialAd(id: Int?, call: MethodCall, result: Result) {
        // An ad already in loaded state answers true before adUnitId is checked, so a call without
        // adUnitId succeeds in that case. getOrCreate has already stored the handler for the id
        // even when a later check fails.
        AppLogger.info("Ads", "applovin native callLoadInterstitialAd")
        if (id == null) {
            result.error("no_hash_id", "load interstitialAd lose hash id", null)
            return
        }
        val interstitialAd = InterstitialAdHandler.getOrCreate(id, channel)
        if (interstitialAd.adState == AdState.loaded) {
            AppLogger.warn("Ads", "applovin native callLoadInterstitialAd ad is loaded")
            result.success(true)
            return
        }
        val adUnitId = call.argument<String>("adUnitId")
        if (adUnitId == null || adUnitId.isEmpty()) {
            AppLogger.warn("Ads", "applovin native callLoadInterstitialAd adUnitId is null or empty")
            result.error(
                "no_adunit_id",
                "a null or empty adUnitId was provided for ad id=" + interstitialAd.viewId,
                null,
            )
            return
        }
        val adAmazonSlotId = call.argument<String>("adAmazonSlotId")
        if (activity == null) {
            AppLogger.warn("Ads", "applovin native callLoadInterstitialAd activity is null")
            result.error("activity_is_null", "activity_is_null", null)
            return
        }
        AppLogger.info("Ads", "applovin native callLoadInterstitialAd load adAmazonSlotId:$adAmazonSlotId")
        // adAmazonSlotId may be null here, whereas the rewarded load turns a missing slot into an
        // empty string.
        interstitialAd.loadAd(activity!!, adUnitId, adAmazonSlotId)
        result.success(true)
    }

    /**
     * The reply is whatever showAd returns for the placement, not a fixed true, and only an ad
     * whose adState is loaded reaches it.
     */
    private fun showInterstitialAd(id: Int?, call: MethodCall, result: Result) {
        if (id == null) {
            AppLogger.warn("Ads", "applovin native callShowInterstitialAd lose hash id")
            result.error("no_hash_id", "show interstitialAd lose hash id", null)
            return
        }
        val interstitialAd = InterstitialAdHandler.findById(id)
        if (interstitialAd != null && interstitialAd.adState == AdState.loaded) {
            result.success(interstitialAd.showAd(call.argument<String>("placement")))
            AppLogger.info("Ads", "applovin native callShowInterstitialAd show")
        } else {
            AppLogger.warn("Ads", "applovin native callShowInterstitialAd ad is not loaded")
            result.error(
                "ad_not_loaded",
                "show failed for interstitial ad, no ad was loaded",
                null,
            )
        }
    }

    /**
     * An unknown id is an error (no_ad_for_id), while a known ad in any state other than loaded
     * answers false.
     */
    private fun isInterstitialAdLoaded(id: Int?, result: Result) {
        if (id == null) {
            AppLogger.warn("Ads", "applovin native callInterstitialAdLoaded lose hash id")
            result.error("no_hash_id", "is interstitialAd loaded lose hash id", null)
            return
        }
        val interstitialAd = InterstitialAdHandler.findById(id)
        if (interstitialAd == null) {
            AppLogger.warn("Ads", "applovin native callInterstitialAdLoaded ad is not loaded")
            result.error(
                "no_ad_for_id",
                "isAdLoaded failed, no add exists for interstitialAd id=$id",
                null,
            )
            return
        }
        if (interstitialAd.adState == AdState.loaded) {
            result.success(true)
        } else {
            result.success(false)
        }
        AppLogger.info("Ads", "applovin native callInterstitialAdLoaded status:${interstitialAd.adState}")
    }

    /**
     * Unlike banner disposal, this needs no activity; an unknown id answers ad_not_found.
     */
    private fun disposeInterstitialAd(id: Int?, result: Result) {
        if (id == null) {
            AppLogger.warn("Ads", "applovin native callDisposeInterstitialAd no_hash_id")
            result.error("no_hash_id", "dispose interstitialAd lose hash id", null)
        } else {
            val interstitialAd = InterstitialAdHandler.findById(id)
            if (interstitialAd != null) {
                interstitialAd.dispose()
                result.success(true)
            } else {
                AppLogger.warn("Ads", "applovin native callDisposeInterstitialAd ad_not_found")
                result.error(
                    "ad_not_found",
                    "dispose failed for interstitialAd ad, not found ad",
                    null,
                )
            }
        }
    }

    /**
     * Answers the handler's status value as is; an id without a handler answers ad_not_found.
     */
    private fun getInterstitialAdState(id: Int?, result: Result) {
        if (id == null) {
            AppLogger.warn("Ads", "applovin native callGetInterstitialAdsState no_hash_id")
            result.error("no_hash_id", "get Interstitial STATE lose hash id", null)
        } else {
            val interstitialAd = InterstitialAdHandler.findById(id)
            if (interstitialAd != null) {
                // The reply uses getStatus(), while the load and show checks above use adState.
                val state = interstitialAd.getStatus()
                AppLogger.info(
                    "Ads",
                    "applovin native callGetInterstitialAdsState[" + interstitialAd.adUnitId + "] ad.getState() = " + state,
                )
                result.success(state)
            } else {
                AppLogger.warn("Ads", "applovin native callGetInterstitialAdsState ad_not_found")
                result.error(
                    "ad_not_found",
                    "getAdState for Interstitial ad, not found ad",
                    null,
                )
            }
        }
    }

/////////////////////// for rewardedVideo ads  /////////////
    private fun loadRewardedVideoAd(id: Int?, call: MethodCall, result: Result) {
        // Follows the interstitial load: an ad whose loadState is loaded answers true at once,
        // before adUnitId and the activity are checked, and getOrCreate registers the ad for the
        // id first.
        AppLogger.info("Ads", "RewardedVideo applovin native callLoadRewardedVideoAd")
        if (id == null) {
            AppLogger.warn("Ads", "RewardedVideo applovin native callLoadRewardedVideoAd lose hash id")
            result.error("no_hash_id", "load rewardedVideoAd lose hash id", null)
            return
        }
        val rewardedAd = RewardedAdManager.getOrCreate(id, channel)
        // loadState is the field checked here and in showRewardedVideoAd, while getRewardedAdState
        // replies with adState.
        if (rewardedAd.loadState == AdState.loaded) {
            AppLogger.warn("Ads", "RewardedVideo applovin native callLoadRewardedVideoAd ad is loaded")
            result.success(true)
            return
        }
        val adUnitId = call.argument<String>("adUnitId")
        if (adUnitId == null || adUnitId.isEmpty()) {
            AppLogger.warn("Ads", "RewardedVideo applovin native callLoadRewardedVideoAd adUnitId is null or empty")
            result.error(
                "no_adunit_id",
                "a null or empty adUnitId was provided for rewarded video id=" + rewardedAd.adId,
                null,
            )
            return
        }
        if (activity == null) {
            AppLogger.warn("Ads", "RewardedVideo applovin native callLoadRewardedVideoAd activity is null")
            result.error("activity_is_null", "activity_is_null", null)
            return
        }
        AppLogger.info("Ads", "RewardedVideo applovin native callLoadRewardedVideoAd load")
        // A missing Amazon slot becomes an empty string, so load always receives a non-null slot
        // id.
        val adSlotId = call.argument<String>("adAmazonSlotId") ?: ""
        rewardedAd.load(activity!!, adUnitId, adSlotId)
        result.success(true)
    }

    /**
     * Replies with showAd's return value for the placement; only an ad whose loadState is loaded
     * is shown, and anything else answers ad_not_loaded.
     */
    private fun showRewardedVideoAd(id: Int?, call: MethodCall, result: Result) {
        if (id == null) {
            AppLogger.warn("Ads", "RewardedVideo applovin native callShowRewardedVideoAd lose hash id")
            result.error("no_hash_id", "show rewardedVideoAd lose hash id", null)
            return
        }
        val rewardedAd = RewardedAdManager.find(id)
        if (rewardedAd == null || rewardedAd.loadState != AdState.loaded) {
            AppLogger.warn("Ads", "RewardedVideo applovin native callShowRewardedVideoAd ad is not loaded")
            result.error(
                "ad_not_loaded",
                "show failed for rewardedVideo ad, no ad was loaded",
                null,
            )
            return
        }
        result.success(rewardedAd.showAd(call.argument<String>("placement")))
        AppLogger.info("Ads", "RewardedVideo applovin native callShowRewardedVideoAd show")

    }

    /**
     * Disposes the manager's ad for the id; an unknown id answers ad_not_found without disposing
     * anything.
     */
    private fun disposeRewardedAd(id: Int?, result: Result) {
        if (id == null) {
            AppLogger.warn("Ads", "applovin native callDisposeRewardedVideoAd no_hash_id")
            result.error("no_hash_id", "dispose rewardedVideoAd lose hash id", null)
        } else {
            val rewardedAd = RewardedAdManager.find(id)
            if (rewardedAd != null) {
                rewardedAd.dispose()
                result.success(true)
            } else {
                AppLogger.warn("Ads", "applovin native callDisposeRewardedVideoAd ad_not_found")
                result.error(
                    "ad_not_found",
                    "dispose failed for rewardedVideo ad, not found ad",
                    null,
                )
            }
        }
    }

    /**
     * Sends adState as the reply value. An unknown id answers ad_not_found, and unlike the other
     * not-found paths here, it is not logged.
     */
    private fun getRewardedAdState(id: Int?, result: Result) {
        if (id == null) {
            AppLogger.warn("Ads", "applovin native callGetRewardedAdsState no_hash_id")
            result.error("no_hash_id", "get Rewarded STATE lose hash id", null)
        } else {
            val rewardedAd = RewardedAdManager.find(id)
            if (rewardedAd != null) {
                result.success(rewardedAd.adState)
            } else {
                result.error(
                    "ad_not_found",
                    "get ad state for rewardedVideo ad, not found ad",
                    null,
                )
            }
        }
    }

}
