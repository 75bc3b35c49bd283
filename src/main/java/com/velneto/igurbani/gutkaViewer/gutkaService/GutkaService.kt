/*
 * Callback-based contract for loading bani verses, gutka sections and an HTML file URL by numeric
 * id.
 */
package com.velneto.igurbani.gutkaViewer.gutkaService

import com.velneto.igurbani.gutkaViewer.models.GutkaSection
import com.velneto.igurbani.gutkaViewer.models.GutkaVerse
import java.net.URL

interface GutkaService {

    fun getBaniData(baniSectionId: Int, completion: (Array<GutkaVerse>) -> Unit)
    fun getGutkaSections(baniMenuId: Int, completion: (Array<GutkaSection>) -> Unit)
    fun getHTMLFileURL(baniSectionId: Int, completion: (URL?) -> Unit)
}
