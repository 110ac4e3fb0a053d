/*
 * Presents the terms-of-service and privacy-policy consent dialog, fills its texts with the app
 * name, and logs each user action through HBAnalytics. Either policy link opens
 * GeneralWebViewActivity with a title and a URL. Declining stacks ConfirmDisagreePolicyAlert on
 * top while this dialog stays up. Agreeing runs agreeListener, stores the consent flag in HBMMKV
 * and dismisses. The listener is read only when agree is tapped, so it must be set before then.
 */
package com.zenrario.renrenmusic

import android.app.Activity
import android.os.Bundle
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import com.prinotec.cnframework.HBAlertDialog
import com.prinotec.cnframework.analytics.HBAnalytics
import com.prinotec.cnframework.mmkv.HBMMKV
import com.zenrario.renrenmusic.common.GeneralWebViewActivity
import com.zenrario.renrenmusic.common.SingleTopIntent

class PolicyAlert(private val activity: Activity) : HBAlertDialog(activity) {

    /**
     * Optional; when null, agreeing still saves the flag and closes the dialog.
     */
    var agreeListener: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.alert_terms_of_service_and_privacy_policy)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        // Not cancellable, so back press and outside taps can't skip the choice.
        setCancelable(false)

        val appName = activity.getString(R.string.app_name)
        findViewById<AppCompatTextView>(R.id.explanation).text = activity.getString(R.string.terms_of_service_and_privacy_policy_explanation_desc, appName)
        findViewById<AppCompatTextView>(R.id.permissionExplanationDesc).text = activity.getString(R.string.important_permission_explanation_desc, appName)
        findViewById<AppCompatTextView>(R.id.locationPermissionExplanation).text = activity.getString(R.string.location_permission_explanation_content, appName)
        findViewById<AppCompatTextView>(R.id.storagePermissionExplanation).text = activity.getString(R.string.storage_permission_explanation_content, appName)

        findViewById<AppCompatTextView>(R.id.termsOfServiceTextView).setOnClickListener {
            // Both links open a single-top web view screen that reads the EXTRA_KEY_TITLE and
            // EXTRA_KEY_URL extras; this dialog is not dismissed and stays beneath it.
            val intent = SingleTopIntent(context, GeneralWebViewActivity::class.java)
            intent.putExtra("EXTRA_KEY_TITLE", context.getString(R.string.terms_of_service))
            intent.putExtra("EXTRA_KEY_URL", Constants.termsOfServiceUrl)
            context.startActivity(intent)
            HBAnalytics.logEvent(context, "guide", "policy", "terms_of_service_clicked")
        }

        findViewById<AppCompatTextView>(R.id.privacyPolicyTextView).setOnClickListener {
            val intent = SingleTopIntent(context, GeneralWebViewActivity::class.java)
            intent.putExtra("EXTRA_KEY_TITLE", context.getString(R.string.privacy_policy))
            intent.putExtra("EXTRA_KEY_URL", Constants.privacyPolicyUrl)
            context.startActivity(intent)
            HBAnalytics.logEvent(context, "guide", "policy", "privacy_policy_clicked")
        }

        findViewById<AppCompatButton>(R.id.disagreeButton).setOnClickListener {
            // This dialog is not dismissed here, so closing the confirmation brings the user back
            // to it.
            ConfirmDisagreePolicyAlert(activity).show()
            HBAnalytics.logEvent(context, "guide", "policy", "disagree")
        }

        findViewById<AppCompatButton>(R.id.agreeButton).setOnClickListener {
            // The listener runs before the flag is written and the dialog dismissed, so at that
            // moment the stored consent flag is not yet set by this tap.
            agreeListener?.invoke()
            HBMMKV.putBoolean(Constants.MMKV_HAS_AGREE_POLICY, true)
            dismiss()
            HBAnalytics.logEvent(context, "guide", "policy", "agree")
        }

    }
}
