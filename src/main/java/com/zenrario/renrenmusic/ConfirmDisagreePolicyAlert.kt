/*
 * Shows a dialog that asks the user to confirm declining the terms and privacy policy, opened over
 * the policy alert. It offers two ways out: go back to that alert, or close the activity that
 * hosts both dialogs.
 */
package com.zenrario.renrenmusic

import android.app.Activity
import android.os.Bundle
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import com.prinotec.cnframework.HBAlertDialog

class ConfirmDisagreePolicyAlert(private val activity: Activity) : HBAlertDialog(activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.alert_disagree_policy_confirm)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        // With cancel off, back press and outside taps do nothing, so the user must pick one of
        // the two buttons.
        setCancelable(false)

        val appName = activity.getString(R.string.app_name)
        val titleTextView = findViewById<AppCompatTextView>(R.id.title)
        titleTextView.text = activity.getString(R.string.need_agree_terms_of_service_and_privacy_policy_title, appName)

        findViewById<AppCompatButton>(R.id.agreeButton).setOnClickListener {
            // The policy alert beneath, with the caller's agreeListener, shows again.
            dismiss()
        }

        findViewById<AppCompatButton>(R.id.disagreeButton).setOnClickListener {
            // This finishes the activity passed in, which owns the policy alert too, rather than
            // just closing this dialog.
            activity.finish()
        }
    }
}
