/*
 * Wraps the User Messaging Platform consent flow for one activity. gather refreshes consent
 * information and, once that succeeds, shows the consent form only if the library decides one is
 * required. The completion listener of the request is told when the flow ends. The other methods
 * read the same consent information to decide whether ads may be requested and whether a privacy
 * options entry point is needed.
 */
package guru.core.consent.gdpr

import android.app.Activity
import androidx.annotation.Keep
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.UserMessagingPlatform

@Keep
class ConsentManager(private val activity: Activity) {
    private val consentInformation: ConsentInformation =
        UserMessagingPlatform.getConsentInformation(activity)

    fun gather(
        request: ConsentRequest
    ) {
        // A failed update also goes to the completion listener, so the caller gets one callback on
        // either path.
        consentInformation.requestConsentInfoUpdate(
            activity,
            request.params,
            {
                UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                    activity
                ) { formError ->
                    request.consentGatheringCompleteListener?.onComplete(formError)
                }
            },
            { formError ->
                request.consentGatheringCompleteListener?.onComplete(formError)
            }
        )
    }

    fun getCanRequestAds(): Boolean = consentInformation.canRequestAds()

    fun isPrivacyOptionsRequired(): Boolean =
        consentInformation.privacyOptionsRequirementStatus == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED

    fun showPrivacyOptionsForm(
        activity: Activity,
        onConsentFormDismissedListener: ConsentForm.OnConsentFormDismissedListener
    ) {
        UserMessagingPlatform.showPrivacyOptionsForm(activity, onConsentFormDismissedListener)
    }
}
