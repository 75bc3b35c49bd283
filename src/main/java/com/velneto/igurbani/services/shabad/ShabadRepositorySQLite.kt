/*
 * Implements ShabadRepository by forwarding each call to a DatabaseManager query and handing that
 * query's result to the caller's completion unchanged. The manager is obtained once, when the
 * repository is constructed, and reused for every call; nothing is cached or transformed here.
 */
package com.velneto.igurbani.services.shabad

import com.velneto.igurbani.GlobalVariables
import com.velneto.igurbani.services.shabad.models.ShabadMetadata
import com.velneto.igurbani.services.shabad.models.ShabadVerse
import com.velneto.igurbani.utilities.DatabaseManager

class ShabadRepositorySQLite : ShabadRepository {

    //region Private Vars
    private val dbManagerInstance: DatabaseManager

    //endregion

    //region Constructor
    init {
        // GlobalVariables must already hold the app context when this class is created, or
        // construction fails here.
        val context = GlobalVariables.getAppContext().applicationContext
        dbManagerInstance = DatabaseManager.getInstance(context)
    }
    //endregion

    //region Methods
    override suspend fun fetchShabadMetadata(shabadUid: String, completion: (ShabadMetadata) -> Unit) {
        // Whether completion runs, and on which thread, follows the DatabaseManager query; this
        // method adds no suspension of its own.
        dbManagerInstance.shabadMetadataQuery(shabadUid) { result ->
            completion.invoke(result)
        }
    }

    override suspend fun fetchShabadWithShabadUid(shabadUid: String, completion: (ArrayList<ShabadVerse>) -> Unit) {
        dbManagerInstance.shabadDataQuery(shabadUid) { result ->
            completion.invoke(result)
        }
    }

    override suspend fun fetchShabadWithVerseUid(verseUid: String, completion: (ArrayList<ShabadVerse>) -> Unit) {
        dbManagerInstance.shabadVerseDataQuery(verseUid) { result ->
            completion.invoke(result)
        }
    }

    override suspend fun mapVerseIdToShabadUid(verseId: Int, completion: (String) -> Unit) {
        // The verseId is passed to verseIdToVerseUidQuery, and that query's string result goes to
        // completion as-is.
        dbManagerInstance.verseIdToVerseUidQuery(verseId) { result ->
            completion.invoke(result)
        }
    }

    override suspend fun mapVerseUidToShabadUid(verseUid: String, completion: (String) -> Unit) {
        dbManagerInstance.verseUidToShabadUidQuery(verseUid) { result ->
            completion.invoke(result)
        }
    }
    //endregion
}
