package com.velneto.igurbani.services.shabad

import com.velneto.igurbani.services.shabad.models.ShabadMetadata
import com.velneto.igurbani.services.shabad.models.ShabadVerse

/**
* Interface that represents repositories that can act as a data source for Shabad.
* Includes functionality for fetching Shabad Metadata and Verses.
*
*/

interface ShabadRepository {

    /**
     * Method that is called to return ShabadMetadata with a given ShabadUid
     *
     * @returns ShabadMetadata
     */

    suspend fun fetchShabadMetadata(shabadUid: String, completion: ((ShabadMetadata) -> Unit))

    /**
     * Method that is called to return an array of ShabadVerses with a given ShabadUid
     *
     * @returns A collection of ShabadVerse
     */
    suspend fun fetchShabadWithShabadUid(shabadUid: String, completion: ((ArrayList<ShabadVerse>) -> Unit))

    /**
     * Method that is called to return an array of ShabadVerses with a given VerseUid
     *
     * @returns A collection of ShabadVerse
     */
    suspend fun fetchShabadWithVerseUid(verseUid: String, completion: ((ArrayList<ShabadVerse>) -> Unit))

    /**
     * Method that is called to map a Verse Id to a Shabad Uid
     *
     * @returns A ShabadUid
     */
    suspend fun mapVerseIdToShabadUid(verseId: Int, completion: ((String) -> Unit))

    /**
     * Method that is called to map a Verse Uid to a Shabad Uid
     *
     * @returns A ShabadUid
     */
    suspend fun mapVerseUidToShabadUid(verseUid: String, completion: ((String) -> Unit))
}
