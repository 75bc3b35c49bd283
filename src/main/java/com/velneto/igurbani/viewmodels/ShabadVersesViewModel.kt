/*
 * Holds the verses of one shabad in a list that is republished through LiveData whenever it
 * changes. fetchUid replaces the list with query results, and addHistory appends to whichever list
 * is current.
 */
package com.velneto.igurbani.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.velneto.igurbani.services.shabad.models.ShabadVerse
import com.velneto.igurbani.utilities.DatabaseManager
import javax.inject.Inject

class ShabadVersesViewModel @Inject constructor(
    private val databaseManager: DatabaseManager,
) : ViewModel() {

    private var shabadVersesList = arrayListOf<ShabadVerse>()
    val shabadVerses = MutableLiveData<ArrayList<ShabadVerse>>()

    fun addHistory(shabadVerse: ShabadVerse) {
        shabadVersesList.add(shabadVerse)
        // The same list instance is set again, so observers receive the mutated list itself rather
        // than a copy.
        shabadVerses.value = shabadVersesList
    }

    fun getshabadVerses(): LiveData<ArrayList<ShabadVerse>> {
        return shabadVerses
    }

    fun fetchUid(shabadUid: String) {
        databaseManager.shabadDataQuery(shabadUid) { results ->
            shabadVersesList = results
            shabadVerses.value = shabadVersesList
        }
    }

    fun fetchVerseUid(verseId: Int): String {
        var retStr = ""
        databaseManager.verseIdToVerseUidQuery(verseId) { results ->
            retStr = results
        }
        return retStr
    }
}
