/*
 * Fills in verse details for favorites from rows returned by a verse lookup, then publishes the
 * updated list. The class acts as a function taking a list of row maps. Each row's "uid" is
 * matched against each favorite's verseUid, and every match is overwritten from that row. Once all
 * rows are applied, it blocks on the main dispatcher while notifyFavoritesLoaded stores the list
 * in the view model and calls the completion.
 */
package com.velneto.igurbani.utilities

import com.velneto.igurbani.models.Favorites
import com.velneto.igurbani.viewmodels.FavoritesVersesViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

class FavoritesUidCallback(
    private val favoritesArrayList: ArrayList<Favorites>,
    private val favoritesVersesViewModel: FavoritesVersesViewModel,
    private val completion: suspend (Boolean) -> Unit
) : (ArrayList<Map<String, Any>>) -> Unit {
    override fun invoke(uidArray: ArrayList<Map<String, Any>>) {
        for (item in uidArray) {
            val uid = item["uid"] as String
            // All favorites that share a uid get updated. Favorites with no matching row keep
            // their earlier values.
            for (index in favoritesArrayList.indices.filter { favoritesArrayList[it].verseUid == uid }) {
                val gurmukhi = Utils.cleanGurmukhi(item["gurmukhi"] as String)
                favoritesArrayList[index].ang = item["ang"] as Int
                // Optional text columns fall back to "Unknown". The numeric columns and the uid
                // are cast directly.
                favoritesArrayList[index].english = item["ssk_english"] as String? ?: "Unknown"
                favoritesArrayList[index].gurmukhi = gurmukhi ?: "Unknown"
                favoritesArrayList[index].sectionName = item["section_name"] as String? ?: "Unknown"
                favoritesArrayList[index].verseId = item["id"] as Int
                favoritesArrayList[index].shabadId = item["shabad_id"] as Int
                favoritesArrayList[index].sourceId = item["source_id"] as Int
                favoritesArrayList[index].shabadUid = item["shabad_uid"] as String? ?: "Unknown"
                favoritesArrayList[index].verseUid = item["uid"] as String
                favoritesArrayList[index].writerName = item["writer_name"] as String? ?: "Unknown"
            }
        }
        runBlocking(Dispatchers.Main) { notifyFavoritesLoaded(favoritesVersesViewModel, favoritesArrayList, completion) }
    }
}
