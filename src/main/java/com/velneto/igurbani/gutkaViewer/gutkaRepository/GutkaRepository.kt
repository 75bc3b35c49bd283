/*
 * Declares how gutka sections, a section's verses and a section's HTML file URL are fetched, each
 * result handed to a completion callback rather than returned.
 */
package com.velneto.igurbani.gutkaViewer.gutkaRepository

import com.velneto.igurbani.gutkaViewer.models.GutkaSection
import com.velneto.igurbani.gutkaViewer.models.GutkaVerse
import java.net.URL

interface GutkaRepository {

    fun getGutkaSections(baniMenuId: Int, completion: (Array<GutkaSection>) -> Unit)

    fun getBaniVerses(baniSectionId: Int, completion: (Array<GutkaVerse>) -> Unit)

    fun getHTMLFileURL(baniSectionId: Int, completion: (URL?) -> Unit)

}
