/*
 * Bundles an activity, built consent request parameters and optional listeners into one request
 * with read-only fields. The Builder collects settings through chained calls, and build turns them
 * into ConsentRequestParameters. Debug settings are attached only when a debug geography or test
 * device IDs were given. ConsentManager reads params and the completion listener, while GdprHelper
 * reads listener.
 */
package guru.core.consent.gdpr

import android.app.Activity
import androidx.annotation.Keep
import com.google.android.ump.ConsentDebugSettings
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError

@Keep
class ConsentRequest internal constructor(
    val activity: Activity,
    val params: ConsentRequestParameters,
    val listener: ConsentListener?,
    val consentGatheringCompleteListener: ConsentGatheringCompleteListener?
) {
    /**
     * Because this is a data class with only activity in its constructor, equals, hashCode and
     * copy take only the activity into account and ignore the collected settings.
     */
    @Keep
    data class Builder(val activity: Activity) {
        /**
         * This is a set, so adding the same device ID twice registers it once.
         */
        private val testDeviceIds = hashSetOf<String>()
        var debugGeography: Int? = null
        private var consentListener: ConsentListener? = null
        private var consentGatheringCompleteListener: ConsentGatheringCompleteListener? = null
        private var tagForUnderAgeOfConsent: Boolean = false

        fun debugGeography(geographyId: Int?): Builder {
            debugGeography = geographyId
            return this
        }

        fun addDeviceIds(ids: Set<String>): Builder {
            testDeviceIds.addAll(ids)
            return this
        }

        fun tagForUnderAgeOfConsent(tagForUnderAgeOfConsent: Boolean): Builder {
            this.tagForUnderAgeOfConsent = tagForUnderAgeOfConsent
            return this
        }

        fun withListener(listener: ConsentListener): Builder {
            this.consentListener = listener
            return this
        }

        fun withConsentGatheringCompleteListener(
            listener: ConsentGatheringCompleteListener
        ): Builder {
            this.consentGatheringCompleteListener = listener
            return this
        }


        fun build(): ConsentRequest {
            val parametersBuilder = ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(tagForUnderAgeOfConsent)

            // Without either setting, no ConsentDebugSettings is built, and the request carries
            // only the under-age tag, which is false unless set.
            if (debugGeography != null || testDeviceIds.isNotEmpty()) {
                val debugSettings = ConsentDebugSettings.Builder(activity)

                debugGeography?.let { debugSettings.setDebugGeography(it) }

                // Each ID is passed on as an already hashed device ID, and build does not hash it.
                testDeviceIds.forEach { deviceId ->
                    debugSettings.addTestDeviceHashedId(deviceId)
                }

                parametersBuilder.setConsentDebugSettings(debugSettings.build())
            }

            val requestParams = parametersBuilder.build()

            return ConsentRequest(
                activity,
                requestParams,
                consentListener,
                consentGatheringCompleteListener
            )
        }
    }

    fun interface ConsentGatheringCompleteListener {
        fun onComplete(formError: FormError?)
    }

    /**
     * GdprHelper reports to this listener a consent status, the showing of a form, or a failure at
     * any step.
     */
    interface ConsentListener {
        fun onConsentStatus(status: Int)
        fun onFormShown()
        fun onError()
    }
}
