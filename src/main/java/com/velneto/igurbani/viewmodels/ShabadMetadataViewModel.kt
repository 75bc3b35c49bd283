/*
 * Loads the metadata for one shabad by its uid and exposes it as read-only LiveData.
 */
package com.velneto.igurbani.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.velneto.igurbani.services.shabad.models.ShabadMetadata
import com.velneto.igurbani.utilities.DatabaseManager
import javax.inject.Inject

class ShabadMetadataViewModel @Inject constructor(
    private val databaseManager: DatabaseManager,

    ) : ViewModel() {

    val shabadMetadataLiveData = MutableLiveData<ShabadMetadata>()
    val shabadMeta: LiveData<ShabadMetadata> get() = shabadMetadataLiveData


    fun fetch(shabadUid: String) {
        // Assigning value directly requires this callback to run on the main thread, and active
        // observers are notified at once.
        databaseManager.shabadMetadataQuery(shabadUid) { results ->
            shabadMetadataLiveData.value = results
        }
    }

}
