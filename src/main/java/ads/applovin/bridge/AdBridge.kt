/*
 * Shares the current Activity across callers through an atomic reference. It builds the argument
 * maps that the banner code sends over its method channel, each keyed with "id", and turns a MAX
 * ad into a JSON string of revenue fields. The app version is read from the current activity's
 * package info on first use and then cached.
 */
package ads.applovin.bridge

import android.app.Activity
import com.applovin.mediation.MaxAd
import com.applovin.sdk.AppLovinSdk
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicReference

object AdBridge {
    private val currentActivity = AtomicReference<Activity?>(null)

    /**
     * Reads args as key, value pairs, so createParams(7, "errorCode", 3) gives {id=7,
     * errorCode=3}. An "id" key among the args would replace the given id.
     */
    fun createParams(id:Int, vararg args: Any): Map<String, Any> {
        val  map = HashMap<String, Any>().apply { put("id", id) }

        (0 until args.size step 2).forEach { i ->
            val key = args[i].toString()
            val value = args[i + 1]
            map[key] = value
        }
        return map
    }

    /**
     * Parameters are copied after "id" is set, so an "id" entry in them wins.
     */
    fun createParamsWithMap(id: Int, parameters: Map<String, Any>): Map<String, Any> {
        val result = HashMap<String, Any>()
        result["id"] = id

        // Копируем все параметры
        result.putAll(parameters)

        return result
    }

    fun setActivity(activity: Activity) {
        currentActivity.set(activity)
    }

    fun clearActivity() {
        currentActivity.set(null)
    }

    fun getActivity(): Activity? {
        return currentActivity.get()
    }
    /**
     * Computed once, on the first getAppVersion call. If no activity is set at that moment, the
     * empty string is cached for good.
     */
    private val cachedAppVersion by lazy(AppVersionSupplier)

    private object AppVersionSupplier: () -> String  {
        override fun invoke(): String {
           return AdBridge.getActivity()?.let {
                  it.packageManager.getPackageInfo(
                      it.packageName,
                      0
                  ).versionName
               } ?: ""
        }
    }

    fun  getAppVersion(): String = cachedAppVersion


    /**
     * Returns an empty string for a null ad or when any step throws. The fixed fields ("MAX",
     * "USD" and empty ad group values) are filled here, and the unit id stands in when there is no
     * placement.
     */
    fun buildAdInfoJson(ad: MaxAd?): String {
        if (ad == null) return ""

        return runCatching {
            val sdk = AppLovinSdk.getInstance(getActivity())
            val sdkConfig = sdk.configuration

            val placement = ad.placement
            val networkName = ad.networkName
            val id = ad.creativeId
            val params = mapOf(
                "ad_platform" to "MAX",
                "id" to (id?:""),
                "adunit_id" to ad.adUnitId,
                "adunit_name" to (placement ?: ad.adUnitId),
                "adunit_format" to ad.format.label,
                "adgroup_id" to "",
                "adgroup_name" to "",
                "adgroup_type" to "",
                "currency" to "USD",
                "country" to sdkConfig.countryCode,
                "app_version" to AdBridge.getAppVersion(),
                "publisher_revenue" to ad.revenue,
                "network_name" to (networkName ?: ""),
                "network_placement_id" to ad.networkPlacement,
                "precision" to "publisher_defined"
            )
            JSONObject(params).toString()
        }.getOrDefault("")
    }

}
