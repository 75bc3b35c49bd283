/*
 * Refills idArray with the uid of each uidArray entry, and copies that uid onto every favourite
 * whose verseId equals the entry's integer id.
 */
package com.velneto.igurbani.utilities

import com.velneto.igurbani.models.Favorites

import java.util.ArrayList

fun handleUidArray (
    uidArray: ArrayList<Map<String, Any>>,
    idArray: ArrayList<String>,
    favoritesArrayList: ArrayList<Favorites>
) {

    // Cleared first so that uids from earlier calls never remain.
    idArray.clear()

    uidArray.forEach {

        idArray.add(it["uid"] as String)

        val id = it["id"] as Int

        for (i in favoritesArrayList.indices) {
            if (favoritesArrayList[i].verseId == id) {
                favoritesArrayList[i].verseUid = it["uid"] as String
            }
        }
    }

}
