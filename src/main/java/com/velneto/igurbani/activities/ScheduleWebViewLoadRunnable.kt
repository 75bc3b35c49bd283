/*
 * When run, it posts a WebViewLoadedRunnable on the activity's handler to fire two seconds later.
 */
package com.velneto.igurbani.activities

class ScheduleWebViewLoadRunnable(private val activity: IGShabadDisplayActivity) : Runnable {

    override fun run() {
        activity.handler.postDelayed(WebViewLoadedRunnable(activity), TWO_SECONDS)
    }
    companion object {
        private const val TWO_SECONDS = 2000L
    }
}
