/*
 * A Runnable that, when run, calls the activity's webViewHasLoaded.
 */
package com.velneto.igurbani.activities

internal class WebViewLoadedRunnable(private val activity: IGShabadDisplayActivity) : Runnable {
    override fun run() {
        activity.webViewHasLoaded()
    }
}
