/*
 * Passes each request straight to the injected GutkaRepository and forwards the result unchanged
 * to the caller's completion. Threading and timing therefore follow whatever the repository does.
 */
package com.velneto.igurbani.gutkaViewer.gutkaService

import com.velneto.igurbani.gutkaViewer.gutkaRepository.GutkaRepository
import com.velneto.igurbani.gutkaViewer.models.GutkaSection
import com.velneto.igurbani.gutkaViewer.models.GutkaVerse
import java.net.URL

/**
 * Any GutkaRepository, including the SQLite one, can be supplied here. This class never reassigns
 * it.
 */
internal class GutkaServiceImplementation(private var gutkaRepository: GutkaRepository): GutkaService {

    override fun getBaniData(baniSectionId: Int, completion: (Array<GutkaVerse>) -> Unit) {

        gutkaRepository.getBaniVerses(baniSectionId) { results: Array<GutkaVerse> -> completion(results) }

    }

    override fun getGutkaSections(baniMenuId: Int, completion: (Array<GutkaSection>) -> Unit) {

        gutkaRepository.getGutkaSections(baniMenuId) { results: Array<GutkaSection> -> completion(results) }

    }

    override fun getHTMLFileURL(baniSectionId: Int, completion: (URL?) -> Unit) {

        // A null URL from the repository reaches the caller as null.
        gutkaRepository.getHTMLFileURL(baniSectionId) { url: URL? -> completion(url) }
    }

}
