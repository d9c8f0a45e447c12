/*
 * Runs a listener-driven consent flow from a singleton. request refreshes consent information, and
 * then loadForm loads a form and either shows it when consent is required or reports the current
 * status. After the form is dismissed, checkForm loads a form again and reports the status at that
 * point. Each loaded form is kept in consentForm, and every load or update failure goes to the
 * listener's onError.
 */
package guru.core.consent.gdpr

import android.app.Activity
import android.content.Context
import androidx.annotation.Keep
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.UserMessagingPlatform

@Keep
object GdprHelper {

    /**
     * Overwritten by each successful load in loadForm or checkForm, so it holds the most recently
     * loaded form.
     */
    var consentForm: ConsentForm? = null

    private fun grantConsent(context: Context) {
    }

    private fun checkForm(request: ConsentRequest) {
        UserMessagingPlatform.loadConsentForm(
            request.activity,
            {
                this.consentForm = it

                val consentInformation =
                    UserMessagingPlatform.getConsentInformation(request.activity)

                request.listener?.onConsentStatus(consentInformation.consentStatus)

                grantConsent(request.activity)
            },
            {
                request.listener?.onError()
            }
        )
    }

    private fun revokeConsent() {
    }

    private fun loadForm(request: ConsentRequest) {
        UserMessagingPlatform.loadConsentForm(
            request.activity,
            {
                this.consentForm = it

                val consentInformation =
                    UserMessagingPlatform.getConsentInformation(request.activity)

                // The form has to be shown first
                if (consentInformation.consentStatus == ConsentInformation.ConsentStatus.REQUIRED) {
                    request.listener?.onFormShown()
                    // The dismissal result is ignored, and checkForm reloads so it can report the
                    // status after the user has answered.
                    it.show(request.activity) { _ -> checkForm(request) }
                } else {
                    request.listener?.onConsentStatus(consentInformation.consentStatus)
                    grantConsent(request.activity)
                }
            },
            {
                request.listener?.onError()
            }
        )
    }

    fun request(request: ConsentRequest) {
        val consentInformation = UserMessagingPlatform.getConsentInformation(request.activity)

        consentInformation.requestConsentInfoUpdate(
            request.activity,
            request.params,
            {
                if (consentInformation.isConsentFormAvailable) {
                    loadForm(request)
                } else {
                    // Reached when no form is available: it reports the fixed value -100 instead
                    // of a library status and skips loadForm.
                    request.listener?.onConsentStatus(-100)
                }
            },
            {
                request.listener?.onError()
            }
        )
    }

    /**
     * Clears the stored consent state, so the next request runs the flow from the start.
     */
    fun reset(activity: Activity) {
        val consentInformation = UserMessagingPlatform.getConsentInformation(activity)
        consentInformation.reset()
    }
}
