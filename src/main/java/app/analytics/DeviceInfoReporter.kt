/*
 * Gathers app, device, locale and screen details into one map and caches it in a BehaviorSubject.
 * When the tracker is enabled, it also sends the map as an INIT_DEVICE_INFO event. The cache is
 * filled before the tracker check, so getDeviceInfoCache returns the data even when tracking is
 * off.
 */
package app.analytics

import android.content.Context
import android.os.Build
import app.analytics2.EventCode
import app.analytics2.EventTracker
import util.NetworkUtils
import io.reactivex.rxjava3.subjects.BehaviorSubject
import java.util.HashMap
import java.util.Locale

object DeviceInfoReporter {
    private val deviceInfoCache = BehaviorSubject.createDefault<Map<String, Any>>(HashMap())

    fun getDeviceInfoCache(): Map<String, Any> {
        return deviceInfoCache.value ?: HashMap()
    }

    fun report(context: Context) {
        val params: MutableMap<String, Any> = HashMap()
        params["appId"] = context.packageName
        params["platform"] = "ANDROID"
        params["country"] = Locale.getDefault().country.uppercase(Locale.ROOT)
        params["version"] = NetworkUtils.appVersion(context)
        params["tzOffset"] = NetworkUtils.timezoneOffset()
        params["deviceType"] = NetworkUtils.deviceType(context)
        params["brand"] = Build.BRAND
        params["model"] = Build.MODEL
        // The screen size lookups can return null, so 0 is stored instead and the map holds no
        // null values.
        params["screenH"] = NetworkUtils.screenHeight(context) ?: 0
        params["screenW"] = NetworkUtils.screenWidth(context) ?: 0
        params["osVersion"] = Build.VERSION.RELEASE
        params["language"] = Locale.getDefault().language

        deviceInfoCache.onNext(params)

        if (EventTracker.instance.isEnabled()) {
            EventTracker.instance.track(EventCode.INIT_DEVICE_INFO, params)
        }
    }
}
