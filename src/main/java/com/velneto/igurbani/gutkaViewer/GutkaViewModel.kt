/*
 * Fetches gutka sections, verses and HTML file URLs through a GutkaServiceImplementation built
 * from the given repository, and passes each result on to the caller. Sections and verses are
 * first stored in private MutableLiveData, exposed read-only, and then handed to the caller's
 * completion. The HTML URL is kept in a plain field instead.
 */
package com.velneto.igurbani.gutkaViewer

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.velneto.igurbani.gutkaViewer.gutkaRepository.GutkaRepository
import com.velneto.igurbani.gutkaViewer.gutkaService.GutkaServiceImplementation
import com.velneto.igurbani.gutkaViewer.models.GutkaSection
import com.velneto.igurbani.gutkaViewer.models.GutkaVerse

import java.net.URL

class GutkaViewModel(gutkaRepository: GutkaRepository) {
    private val gutkaServiceImplementation = GutkaServiceImplementation(gutkaRepository)

    private val gutkaSectionsLiveData = MutableLiveData<Array<GutkaSection>>()
    val gutkaSections: LiveData<Array<GutkaSection>>
    get() {
        return gutkaSectionsLiveData
    }
    fun getGutkaSections(gutkaMenuId: Int, completion: (Array<GutkaSection>)->Unit){
        gutkaServiceImplementation.getGutkaSections(gutkaMenuId){
            // LiveData is updated before completion runs, so observers and the callback get the
            // same array. Assigning value is only allowed on the main thread, so the service must
            // call back there.
            gutkaSectionsLiveData.value = it
            completion(it)
        }
    }

    private val gutkaVersesLiveData = MutableLiveData<Array<GutkaVerse>>()
    val gutkaVerses: LiveData<Array<GutkaVerse>>
        get() {
            return gutkaVersesLiveData
        }
    fun getGutkaVerses(gutkaSectionId: Int, completion: (Array<GutkaVerse>)->Unit){
        gutkaServiceImplementation.getBaniData(gutkaSectionId){
            // Same order as for sections: verse observers are notified before the completion runs.
            gutkaVersesLiveData.value = it
            completion(it)
        }
    }

    /**
     * Holds the last URL that getHTMLFileURL returned, which can be null.
     */
    private var baniHTMLURL: URL? = null
    fun getHTMLFileURL(gutkaSectionId: Int, completion: (URL?)->Unit){
        gutkaServiceImplementation.getHTMLFileURL(gutkaSectionId){
            baniHTMLURL = it
            completion(it)
        }
    }
}
