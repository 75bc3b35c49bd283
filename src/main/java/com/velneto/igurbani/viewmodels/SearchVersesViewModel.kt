/*
 * Holds verse search results for observers. fetch hands the query and its filters to the database
 * manager, and its callback cleans each result's Gurmukhi before posting the list. setSearchVerses
 * sets a list directly from the main thread, and searchVerses exposes the same LiveData read-only.
 */
package com.velneto.igurbani.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.velneto.igurbani.models.SearchVerse
import com.velneto.igurbani.utilities.DatabaseManager
import com.velneto.igurbani.utilities.Utils

import java.util.ArrayList

import javax.inject.Inject

class SearchVersesViewModel @Inject constructor(private val databaseManager: DatabaseManager) : ViewModel() {

  var searchVersesLiveData = MutableLiveData<ArrayList<SearchVerse>?>()

  val searchVerses: LiveData<ArrayList<SearchVerse>?>
    get() {
      return searchVersesLiveData
    }

  fun setSearchVerses(searchVersesArrayList: ArrayList<SearchVerse>) {
    this.searchVersesLiveData.value = searchVersesArrayList
  }

  fun fetch(searchText: String, searchSource: Int = 0, searchSection: Int = 0, searchWriter: Int = 0, searchMode: Int = 0) {

    databaseManager.searchVerseQuery(
      searchText,
      searchSource,
      searchSection,
      searchWriter,
      searchMode
    ) { results ->

      for (i in 0 until results.size) {
        results[i].gurmukhi = Utils.cleanGurmukhi(results[i].gurmukhi!!)
      }

      // postValue, unlike setting value, may be called from any thread, so the list is delivered
      // whichever thread runs the callback.
      this.searchVersesLiveData.postValue(results)
    }
  }
}
