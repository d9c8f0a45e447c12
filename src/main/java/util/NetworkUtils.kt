/*
 * Small device and network queries, most of which return a fallback instead of failing.
 */
package util

import android.content.Context
import android.content.res.Configuration
import android.net.ConnectivityManager
import java.util.TimeZone

object NetworkUtils {

    @Suppress("DEPRECATION")
    fun isNetworkConnected(context: Context): Boolean {
        // With no ConnectivityManager, the device counts as not connected.
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        // A missing active network also gives false.
        return connectivityManager.activeNetworkInfo?.isConnected == true
    }

    /**
     * A lookup failure or a null versionName gives an empty string.
     */
    fun appVersion(context: Context): String = try {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    } catch (e: Exception) {
        ""
    }

    /**
     * The default time zone's offset from UTC now, in milliseconds.
     */
    fun timezoneOffset(): Int = TimeZone.getDefault().getOffset(System.currentTimeMillis())

    /**
     * Screens whose smallest width is at least 600 dp count as tablets, so 599 dp is a phone.
     */
    fun deviceType(context: Context): String =
        if (context.resources.configuration.smallestScreenWidthDp >= 600) "tablet" else "phone"

    /**
     * Null when the context has no resources.
     */
    fun screenHeight(context: Context): Int? = context.resources?.displayMetrics?.heightPixels

    fun screenWidth(context: Context): Int? = context.resources?.displayMetrics?.widthPixels
}
