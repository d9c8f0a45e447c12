/*
 * Robolectric tests drive GuruApplovinFlutterPlugin through PluginHost. They check the reply a
 * call gets (its answers, value or errorCode) and the methods of the events it sends to Dart.
 * Every test starts from a freshly resumed activity with the plug-in attached to both engine and
 * activity. The id key in the arguments names an ad across calls, and ad unit ids beginning with
 * fail- are the ones expected to fail loading.
 */
package ads.applovin.bridge

import android.app.Activity
import android.view.Gravity
import android.widget.LinearLayout
import com.amazon.device.ads.AdRegistration
import com.applovin.sdk.AppLovinSdk
import com.pubmatic.sdk.common.OpenWrapSDK
import example.PluginHost
import guru.core.consent.gdpr.ConsentRequest
import io.flutter.plugin.common.MethodCall
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GuruApplovinFlutterPluginTest {
    private lateinit var activity: Activity
    private lateinit var host: PluginHost

    @Before
    fun attach() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        host = PluginHost(activity).attach()
    }

    /**
     * All event names so far in the test, in send order, so later checks drop or filter the
     * earlier ones.
     */
    private fun eventNames() = host.events.map { it.method }

    /**
     * An unknown method answers notImplemented once; after the activity detaches, isTablet errors
     * with no_activity, and detaching from the engine clears the registered handler.
     */
    @Test
    fun attachAndDetach() {
        assertEquals(listOf("notImplemented"), host.call("noSuchMethod").answers)
        host.plugin.onDetachedFromActivity()
        assertEquals("no_activity", host.call("isTablet").errorCode)
        host.plugin.onDetachedFromEngine(host.binding)
        assertNull(host.handler)
    }

    /**
     * Each listed call made without an id answers exactly one error, no_hash_id.
     */
    @Test
    fun callsWithoutAnIdAnswerNoHashId() {
        listOf(
            "loadBannerAd", "showBannerAd", "hideBannerAd", "disposeBannerAd", "loadInterstitialAd",
            "showInterstitialAd", "isInterstitialAdLoaded", "getInterstitialAdState", "loadRewardedVideoAd",
            "showRewardedVideoAd", "getRewardedAdState"
        ).forEach { method ->
            val reply = host.call(method, mapOf("adUnitId" to "unit"))
            // split(' ')[1] takes the code from text such as "error no_hash_id message", so a
            // success would fail the check with its value instead.
            assertEquals(method, listOf("no_hash_id"), reply.answers.map { it.split(' ')[1] })
        }
    }

    /**
     * initialize hands the arguments to the ad SDKs, checked through the user identifier,
     * mediation provider, app key and store URL; a repeated call still answers exactly one
     * success.
     */
    @Test
    fun initializeAnswersOnce() {
        val arguments = mapOf(
            "debug_mode" to true, "user_id" to "user-1", "amazon_appId" to "amazon-app",
            "pubmatic_store_url" to "https://store.example/app"
        )
        assertEquals(listOf("success true"), host.call("initialize", arguments).answers)
        val sdk = AppLovinSdk.getInstance(activity)
        assertEquals("user-1", sdk.userIdentifier)
        assertEquals("max", sdk.mediationProvider)
        assertEquals("amazon-app", AdRegistration.getAppKey())
        assertEquals("https://store.example/app", OpenWrapSDK.getApplicationInfo().storeURL.toString())
        assertEquals(listOf("success true"), host.call("initialize", arguments).answers)
    }

    /**
     * After a configuration-change detach and reattach, a shown banner goes into the recreated
     * activity, where its id finds the container.
     */
    @Test
    fun configChangeAttachesTheNewActivity() {
        host.plugin.onDetachedFromActivityForConfigChanges()
        val recreated = Robolectric.buildActivity(Activity::class.java).setup().get()
        host.plugin.onReattachedToActivityForConfigChanges { recreated }
        host.call("loadBannerAd", mapOf("id" to 15, "adUnitId" to "banner"))
        host.call("showBannerAd", mapOf("id" to 15))
        assertNotNull(recreated.findViewById(15))
    }

    /**
     * Order matters here: showPrivacyOptionsForm fails before any requestGdpr and succeeds after
     * one, and requestGdpr answers 3 at first, then 1 for the other debug geography after
     * resetGdpr.
     */
    @Test
    fun consentCalls() {
        host.call("afterAcceptPrivacy")
        assertEquals(true, host.call("hasUserConsent").value)
        assertEquals(ResultCodes.failed, host.call("showPrivacyOptionsForm").value)
        assertEquals(3, host.call("requestGdpr", mapOf("debug_geography" to 1, "test_device_id" to "hash")).value)
        assertEquals(ResultCodes.ok, host.call("showPrivacyOptionsForm").value)
        assertEquals(true, host.call("resetGdpr").value)
        assertEquals(1, host.call("requestGdpr", mapOf("debug_geography" to 2)).value)
        assertEquals(ResultCodes.cancelled, host.call("checkConsentDialogStatus").value)
        // The builder's under-age flag reaches the built request's params.
        assertTrue(ConsentRequest.Builder(activity).tagForUnderAgeOfConsent(true).build().params.isTagForUnderAgeOfConsent)
    }

    /**
     * A second gatherConsentAndInitialize still answers a single success true.
     */
    @Test
    fun gatherConsentInitializesOnceAdsAreAllowed() {
        assertEquals(listOf("success true"), host.call("gatherConsentAndInitialize", mapOf("debug_geography" to 1)).answers)
        assertEquals(listOf("success true"), host.call("gatherConsentAndInitialize", mapOf("debug_geography" to 1)).answers)
    }

    /**
     * setDebugMode switches on verbose logging, setKeywords takes a bare list as its arguments,
     * clearTargetingData leaves keywords null, and the default test activity is not a tablet.
     */
    @Test
    fun sdkSettingsCalls() {
        assertEquals(true, host.call("openDebugger").value)
        host.call("setDebugMode", mapOf("debug_mode" to true))
        val sdk = AppLovinSdk.getInstance(activity)
        assertEquals(true, sdk.settings.isVerboseLoggingEnabled)
        host.call("setKeywords", listOf("cards", "solitaire"))
        assertEquals(listOf("cards", "solitaire"), sdk.targetingData.keywords)
        host.call("clearTargetingData")
        assertNull(sdk.targetingData.keywords)
        assertEquals(false, host.call("isTablet").value)
    }

    /**
     * Both guards are checked first: showing before any load gives ad_not_loaded, and an empty
     * adUnitId gives no_adunit_id.
     */
    @Test
    fun bannerLoadShowHideDispose() {
        assertEquals("ad_not_loaded", host.call("showBannerAd", mapOf("id" to 11)).errorCode)
        assertEquals("no_adunit_id", host.call("loadBannerAd", mapOf("id" to 11, "adUnitId" to "")).errorCode)
        host.call("loadBannerAd", mapOf("id" to 11, "adUnitId" to "banner"))
        // A load sends onBannerAdLoaded and then onAdImpression.
        assertEquals(listOf("onBannerAdLoaded", "onAdImpression"), eventNames())
        // Offsets arrive as strings; the top anchor with offset 50 becomes paddingTop 50, and the
        // horizontal offset -8 becomes a right padding of 8, giving padding 0, 50, 8, 0.
        host.call("showBannerAd", mapOf("id" to 11, "anchorType" to "top", "anchorOffset" to "50", "horizontalCenterOffset" to "-8"))
        val container = activity.findViewById<LinearLayout>(11)!!
        assertEquals(Gravity.TOP, container.gravity and Gravity.VERTICAL_GRAVITY_MASK)
        assertEquals(listOf(0, 50, 8, 0), listOf(container.paddingLeft, container.paddingTop, container.paddingRight, container.paddingBottom))
        val firstView = container.getChildAt(0)
        // Reloading the same id swaps the view instead of adding one, so the container keeps a
        // single child.
        host.call("loadBannerAd", mapOf("id" to 11, "adUnitId" to "banner"))
        assertEquals(1, container.childCount)
        assertNotSame(firstView, container.getChildAt(0))
        host.call("hideBannerAd", mapOf("id" to 11))
        assertEquals(android.view.View.GONE, container.getChildAt(0).visibility)
        // Dispose answers true and removes the container from the activity.
        assertEquals(true, host.call("disposeBannerAd", mapOf("id" to 11)).value)
        assertNull(activity.findViewById(11))
        // An adUnitId starting with fail- ends in onBannerAdLoadFailed.
        host.call("loadBannerAd", mapOf("id" to 12, "adUnitId" to "fail-banner"))
        assertEquals("onBannerAdLoadFailed", host.events.last().method)
    }

    /**
     * Detaching from the activity destroys every banner: both ids vanish from BannerAdFactory, and
     * the container leaves the view tree.
     */
    @Test
    fun activityDetachDestroysBanners() {
        host.call("loadBannerAd", mapOf("id" to 13, "adUnitId" to "banner"))
        host.call("showBannerAd", mapOf("id" to 13))
        host.call("loadBannerAd", mapOf("id" to 14, "adUnitId" to "banner"))
        host.call("showBannerAd", mapOf("id" to 14))
        host.plugin.onDetachedFromActivity()
        assertNull(BannerAd.BannerAdFactory.getById(13))
        assertNull(BannerAd.BannerAdFactory.getById(14))
        assertNull(activity.findViewById(14))
    }

    /**
     * Takes an interstitial through load, show, dispose and a failed load, checking its state
     * after each step.
     */
    @Test
    fun interstitialLoadShowDispose() {
        val id = mapOf("id" to 21)
        host.call("loadInterstitialAd", mapOf("id" to 21, "adUnitId" to "inter"))
        assertEquals(listOf("onInterstitialAdLoaded"), eventNames())
        assertEquals(true, host.call("isInterstitialAdLoaded", id).value)
        assertEquals(AdState.loaded, host.call("getInterstitialAdState", id).value)
        assertEquals(true, host.call("showInterstitialAd", mapOf("id" to 21, "placement" to "end")).value)
        // drop(1) skips the load event; a show sends displayed, impression and hidden in that
        // order, after which the state falls back to idle.
        assertEquals(listOf("onInterstitialAdDisplayed", "onAdImpression", "onInterstitialAdHidden"), eventNames().drop(1))
        assertEquals(AdState.idle, host.call("getInterstitialAdState", id).value)
        assertEquals("ad_not_loaded", host.call("showInterstitialAd", id).errorCode)
        assertEquals(true, host.call("disposeInterstitialAd", id).value)
        // After dispose the id is unknown, so a lookup answers no_ad_for_id and a second dispose
        // answers ad_not_found.
        assertEquals("no_ad_for_id", host.call("isInterstitialAdLoaded", id).errorCode)
        assertEquals("ad_not_found", host.call("disposeInterstitialAd", id).errorCode)
        host.call("loadInterstitialAd", mapOf("id" to 22, "adUnitId" to "fail-inter"))
        assertEquals(AdState.failed, host.call("getInterstitialAdState", mapOf("id" to 22)).value)
    }

    /**
     * The first load of each ad goes straight to the handler without idling the looper, so
     * anything it posted is still queued when the plain reload arrives; each ad must still produce
     * a single Loaded event.
     */
    @Test
    fun reloadWhileTheAmazonBidIsPendingLoadsOnce() {
        host.handler!!.onMethodCall(MethodCall("loadInterstitialAd", mapOf("id" to 23, "adUnitId" to "inter", "adAmazonSlotId" to "slot")), PluginHost.Reply())
        host.call("loadInterstitialAd", mapOf("id" to 23, "adUnitId" to "inter"))
        host.handler!!.onMethodCall(MethodCall("loadBannerAd", mapOf("id" to 16, "adUnitId" to "banner", "adAmazonSlotId" to "slot")), PluginHost.Reply())
        host.call("loadBannerAd", mapOf("id" to 16, "adUnitId" to "banner"))
        assertEquals(listOf("onInterstitialAdLoaded", "onBannerAdLoaded"), eventNames().filter { it.endsWith("Loaded") })
    }

    /**
     * A shown rewarded ad sends one reward event carrying its id, label and amount, then returns
     * to idle; after dispose, its state query answers an error.
     */
    @Test
    fun rewardedLoadShowDispose() {
        val id = mapOf("id" to 31)
        host.call("loadRewardedVideoAd", mapOf("id" to 31, "adUnitId" to "rewarded"))
        assertEquals(AdState.loaded, host.call("getRewardedAdState", id).value)
        assertEquals(true, host.call("showRewardedVideoAd", id).value)
        val reward = host.events.single { it.method == "onRewardedVideoUserRewarded" }.arguments as Map<*, *>
        assertEquals(mapOf("id" to 31, "rewardLabel" to "coins", "rewardAmount" to 10), reward)
        assertEquals(AdState.idle, host.call("getRewardedAdState", id).value)
        assertEquals(true, host.call("disposeRewardedAd", id).value)
        assertNotNull(host.call("getRewardedAdState", id).errorCode)
    }
}
