/*
 * Shows a permission explanation dialog whose message depends on a boolean argument set through
 * newInstance. Its positive button opens the system write-settings screen for this package with
 * REQUEST_CODE_PERMISSIONS and then dismisses the dialog. The negative button only closes it.
 */
package com.dallanor.anyfontsize

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

class RequestPermissionDialogFragment() : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A missing argument counts as true, so a bare constructor call still shows the first-time
        // message.
        val messageId = if (arguments?.get(IS_THE_FIRST_TIME_ARG) as? Boolean ?: true) {
            R.string.permission_request_dialog_message_first_time
        } else {
            R.string.permission_request_dialog_message_not_first_time
        }

        // With no attached activity no builder can be made, so the method falls back to the base
        // DialogFragment dialog.
        activity?.let { activity ->
            return AlertDialog.Builder(activity)
                    .setMessage(messageId)
                    .setPositiveButton(R.string.permission_request_dialog_positive_button
                    ) { _, _ ->
                        /** 直接開啟權限頁面 */
                        val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                                Uri.parse("package:${activity.packageName}"))
                        activity.startActivityForResult(intent, REQUEST_CODE_PERMISSIONS)
                        dismiss()
                    }
                    .setNegativeButton(R.string.permission_request_dialog_negative_button, null)
                    .create()
        }

        return super.onCreateDialog(savedInstanceState)
    }

    companion object {
        private const val IS_THE_FIRST_TIME_ARG = "IS_THE_FIRST_TIME_ARG"
        /**
         * The flag goes in a Bundle rather than a constructor parameter so it survives the
         * framework recreating the fragment.
         */
        fun newInstance(isTheFirstTime: Boolean): RequestPermissionDialogFragment {
            val args = Bundle()
            args.putBoolean(IS_THE_FIRST_TIME_ARG, isTheFirstTime)
            val fragment = RequestPermissionDialogFragment()
            fragment.arguments = args
            return fragment
        }
    }
}

const val PERMISSION_REQUEST_DIALOG_TAG = "PERMISSION_REQUEST_DIALOG_TAG"
