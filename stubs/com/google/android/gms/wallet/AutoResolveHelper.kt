// Stand-in for Google Pay's AutoResolveHelper: starts the wallet sheet for result, so its answer
// reaches the caller's onActivityResult under the caller's request code.
package com.google.android.gms.wallet

import android.app.Activity
import android.content.Intent
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task

object AutoResolveHelper {
    const val RESULT_ERROR = 1
    internal const val EXTRA_STATUS = "com.google.android.gms.common.api.AutoResolveHelper.status"

    @JvmStatic
    fun <T> resolveTask(task: Task<T>, activity: Activity, requestCode: Int) {
        // Other outcomes send no result, unlike Google Pay.
        task.addOnCompleteListener(activity) {
            (it.exception as? PaymentsClient.SheetRequired)?.let { e -> activity.startActivityForResult(e.sheet, requestCode) }
        }
    }

    @JvmStatic
    fun getStatusFromIntent(data: Intent?): Status? = data?.getParcelableExtra(EXTRA_STATUS)
}
