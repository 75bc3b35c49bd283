/*
 * Holds the state for viewing one shabad, a metadata record and a LiveData list of verses, both
 * loaded through a ShabadService built from the given repository. The constructor sets empty
 * placeholder metadata and an empty verse list, so both can be read before any fetch returns. Each
 * fetch stores its result in these fields before calling the caller's callback, and fetching
 * verses also starts a metadata fetch for the same shabad.
 */
package com.velneto.igurbani.shabadViewer

import androidx.lifecycle.MutableLiveData

import com.velneto.igurbani.services.ShabadService
import com.velneto.igurbani.services.shabad.ShabadRepository
import com.velneto.igurbani.services.shabad.models.ShabadMetadata
import com.velneto.igurbani.services.shabad.models.ShabadSection
import com.velneto.igurbani.services.shabad.models.ShabadSource
import com.velneto.igurbani.services.shabad.models.ShabadSubsection
import com.velneto.igurbani.services.shabad.models.ShabadVerse
import com.velneto.igurbani.services.shabad.models.ShabadWriter

public class ShabadViewModel {
    private val shabadService: ShabadService
    constructor(shabadRepository: ShabadRepository) {
        this.shabadService = ShabadService(shabadRepository = shabadRepository)
        // Empty placeholder metadata until a shabad is fetched
        val mockShabadSource = ShabadSource(
            id = 0,
            name = "",
            nameShort = ""
        )
        val section = ShabadSection(
            id = 0,
            sourceId = mockShabadSource.id,
            name = "",
            nameGurmukhi = ""
        )
        val subsection = ShabadSubsection(
            id = 0,
            sectionId = 0,
            name = "",
            nameGurmukhi = ""
        )
        val writer = ShabadWriter(
            id = 0,
            name = "",
            nameGurmukhi = ""
        )
        this._shabadMetadata = ShabadMetadata(
            ang = "",
            shabadId = 0,
            shabadUid = "",
            prevShabadUid = "",
            nextShabadUid = "",
            source = mockShabadSource,
            section = section,
            subsection = subsection,
            writer = writer
        )
        // This works even though the property is declared below, because Kotlin runs property
        // initializers before the body of this secondary constructor.
        shabadVersesLiveData.value = arrayListOf<ShabadVerse>()
    }

    /**
     * Always assigned in the constructor, so reading shabadMetadata never finds it uninitialized.
     */
    private lateinit var _shabadMetadata: ShabadMetadata
    public val shabadMetadata: ShabadMetadata
        get() {
            return _shabadMetadata
        }

    public var shabadVersesLiveData: MutableLiveData<ArrayList<ShabadVerse>> = MutableLiveData()
    var shabadVerses: ArrayList<ShabadVerse>
        get() {
            // The empty fallback list is not stored, so adding to it leaves the LiveData
            // unchanged.
            return shabadVersesLiveData.value
                ?: ArrayList<ShabadVerse>()
        }
        set(value) {
            shabadVersesLiveData.value = value
        }

    public fun getShabadMetadata(shabadUid: String, completion: (value: ShabadMetadata) -> Unit) {
        shabadService.fetchShabadMetadata(shabadUid = shabadUid) { results ->
            this._shabadMetadata = results
            completion(results)
        }

    }

    public fun fetchShabadWithShabadUid(shabadUid: String, completion: (results: ArrayList<ShabadVerse>) -> Unit) {
        // The metadata fetch is started with a no-op callback and is not awaited, so
        // _shabadMetadata may update before or after the verse callback runs.
        getShabadMetadata(shabadUid = shabadUid) {}
        shabadService.fetchShabadWithShabadUid(shabadUid = shabadUid) { results ->
            shabadVersesLiveData.value = results
            completion(results)
        }
    }

    @Throws(InterruptedException::class)
    fun fetchShabadWithVerseUid(verseUid: String, completion: (results: ArrayList<ShabadVerse>) -> Unit) {
        shabadService.fetchShabadWithVerseUid(verseUid = verseUid) { results ->
            assert(results.isNotEmpty())
            shabadVersesLiveData.value = results
            // Metadata is loaded using the first verse's shabadUid, and this is skipped when that
            // uid is null.
            results[0].shabadUid?.let { shabadUid ->
                getShabadMetadata(shabadUid = shabadUid) {}
            }
            completion(results)
        }
    }
    @Throws(InterruptedException::class)
    fun mapVerseIdToShabadUid(verseId: Int, completion: (results: String) -> Unit) {
        shabadService.mapVerseIdToShabadUid(verseId = verseId) { results ->
            completion(results)
        }
    }
    @Throws(InterruptedException::class)
    fun mapVerseUidToShabadUid(verseUid: String, completion: (results: String) -> Unit) {
        shabadService.mapVerseUidToShabadUid(verseUid = verseUid) { results ->
            completion(results)
        }
    }
    fun append(shabadVerse: ShabadVerse) {
        // This changes the list in place without setting a new value, so observers are not
        // notified, and nothing happens when the value is null.
        shabadVersesLiveData.value?.add(shabadVerse)
    }
}
