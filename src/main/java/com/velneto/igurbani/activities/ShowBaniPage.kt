package com.velneto.igurbani.activities

internal fun IGShabadDisplayActivity.showBaniPage(indexHTML: String) {
    // replace text in html
    val shabadHTML: String = getShabad()
    val shabadInfoHTML: String = getShabadInfo()
    // [[SHABAD-INFO]] is replaced first, so a [[SHABAD]] token inside shabadInfo also becomes
    // shabad.
    val finalHTML = indexHTML.replace("[[SHABAD-INFO]]", shabadInfoHTML).replace("[[SHABAD]]", shabadHTML)

    // load html
    webView.loadDataWithBaseURL("file:///android_asset/HTML5/", finalHTML, "text/html", "utf-8", "utf-8")
}
