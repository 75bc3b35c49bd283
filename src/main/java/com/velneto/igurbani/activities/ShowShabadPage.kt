/*
 * Fills the placeholders in the HTML template with the activity's shabad info and shabad, then
 * loads the result into the web view with the asset HTML5 folder as the base URL.
 */
package com.velneto.igurbani.activities

import android.os.Build

internal fun IGShabadDisplayActivity.showShabadPage(indexHTML: String) {
    // replace text in html
    val shabadHTML = getShabad()
    val shabadInfoHTML = getShabadInfo()

    var finalHTML = indexHTML.replace("[[SHABAD-INFO]]", shabadInfoHTML).replace("[[SHABAD]]", shabadHTML)

    // On API level VANILLA_ICE_CREAM and above, three line breaks are prepended to the page.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
        finalHTML = "<br/><br/><br/>$finalHTML"
    }

    webView.loadDataWithBaseURL("file:///android_asset/HTML5/", finalHTML, "text/html", "utf-8", "utf-8")
}
