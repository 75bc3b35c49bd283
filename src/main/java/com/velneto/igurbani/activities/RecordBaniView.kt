/*
 * Logs a bani view through AnalyticsManager only when a shabad uid is given. In that case baniId
 * must not be null.
 */
package com.velneto.igurbani.activities

import com.velneto.igurbani.utilities.AnalyticsManager
import com.google.firebase.analytics.FirebaseAnalytics

internal fun IGShabadDisplayActivity.recordBaniView(shabadUid: String?) {
    shabadUid?.let {
        FirebaseAnalytics.getInstance(this@recordBaniView).also { firebaseAnalytics ->
            AnalyticsManager(firebaseAnalytics).eventViewBani(shabadUid, baniId!!)
        }
    }
}
