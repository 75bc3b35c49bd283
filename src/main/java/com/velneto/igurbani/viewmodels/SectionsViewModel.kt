/*
 * Loads sections from DatabaseManager into LiveData and derives a list of their names for
 * selection.
 */
package com.velneto.igurbani.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.velneto.igurbani.models.Section
import com.velneto.igurbani.utilities.DatabaseManager
import javax.inject.Inject

class SectionsViewModel @Inject constructor(
    private val databaseManager: DatabaseManager,
) : ViewModel() {

    lateinit var sectionsStringArrayList: ArrayList<String>

    val sectionsLiveData = MutableLiveData<ArrayList<Section>>()
    val sections: LiveData<ArrayList<Section>> get() = sectionsLiveData

    fun fetchAll() {
        // postValue publishes from any thread, but the value is set on the main thread later, so
        // an immediate read of sectionsLiveData.value may still see the old list.
        databaseManager.getSections { results ->
            sectionsLiveData.postValue(results)
        }
    }

    fun fetchSubset() {
        databaseManager.getSectionsSubset { results ->
            sectionsLiveData.postValue(results)
        }
    }

    fun initSectionsStringArrayList() {
        sectionsStringArrayList = ArrayList()
        // With sections A and B the list becomes All, A, B, so section i sits at index i + 1;
        // before any fetch result arrives only All is present.
        sectionsStringArrayList.add("All")
        sectionsLiveData.value?.forEach {
            sectionsStringArrayList.add(it.sectionName!!)
        }
    }
}
