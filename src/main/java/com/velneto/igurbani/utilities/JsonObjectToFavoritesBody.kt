/*
 * Turns a favorites JSON export into Favorites objects and passes them to the database lookup that
 * fills in verse details. Only the root object, with id "0" and title "Root", is accepted.
 * Anything else reports false through completion. Each entry keeps its created date and display
 * order, plus its verse uid or, lacking one, its numeric id. The final getVerseUids call hands
 * results to FavoritesUidCallback, which publishes them.
 */
package com.velneto.igurbani.utilities

import com.velneto.igurbani.models.Favorites
import com.velneto.igurbani.viewmodels.FavoritesVersesViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

suspend fun CoroutineScope.jsonObjectToFavoritesBody(
    jsonObj: JSONObject,
    databaseManager: DatabaseManager,
    completion: suspend (Boolean) -> Unit,
    favoritesVersesViewModel: FavoritesVersesViewModel
) {
    if (jsonObj.getString("id").compareTo("0") == 0 && jsonObj.getString(
            "title"
        ).compareTo("Root") == 0
    ) {
        // Clearing the old favorites runs on the main dispatcher in a separate coroutine. This
        // function does not wait for it to finish.
        launch(
            context = Dispatchers.Main,
            block = { clearFavoritesLegacy(favoritesVersesViewModel) }
        )
        val favoritesArrayList = arrayListOf<Favorites>()
        var hasUids = true
        val jsonArray = jsonObj.getJSONArray("favorites")
        for (i in 0 until jsonArray.length()) {
            val jsonObject = jsonArray.getJSONObject(i)
            val favoriteObj = Favorites()
            favoriteObj.createdDate = jsonObject.get("created_date").toString()
            favoriteObj.displayOrder = jsonObject.get("display_order") as Int
            if (jsonObject.has("verse_uid")) {
                favoriteObj.verseUid = jsonObject.get("verse_uid").toString()
            } else {
                if (jsonObject.has("id")) {
                    favoriteObj.verseId = jsonObject.get("id").toString().toInt()
                }
                // A single entry without a uid sends the whole list down the numeric-id path.
                hasUids = false
            }
            favoritesArrayList.add(favoriteObj)
        }
        val idsArrayList: ArrayList<String>
        if (!hasUids) {
            // Entries without a uid only carry the old numeric verse id, which is resolved first
            idsArrayList = ArrayList(favoritesArrayList.map { it.verseId.toString() })
            databaseManager.getUidsFromV1VerseIds(idsArrayList, { handleUidArray(it, idsArrayList, favoritesArrayList) })
        } else {
            idsArrayList = ArrayList(favoritesArrayList.map { it.verseUid.toString() })
        }
        databaseManager.getVerseUids(idsArrayList, FavoritesUidCallback(favoritesArrayList, favoritesVersesViewModel, completion))
    } else {
        completion(false)
    }
}
