/*
 * Replaces idArray's contents with the uid from each returned row. It also copies that uid onto
 * every history item whose verseId equals the row's numeric "id". Both lists are changed in place
 * for the caller.
 */
package com.velneto.igurbani.utilities

import com.velneto.igurbani.models.History

class HistoryUidCallback(
    private val idArray: ArrayList<String>,
    private val historyItemsArrayList: ArrayList<History>,
) : (ArrayList<Map<String, Any>>) -> Unit {
    override fun invoke(uidArray: ArrayList<Map<String, Any>>) {
        idArray.clear()
        for (uidItem in uidArray) {
            idArray.add(uidItem["uid"] as String)
            val intId = uidItem["id"] as Int
            for (index in historyItemsArrayList.indices.filter { historyItemsArrayList[it].verseId == intId }) {
                historyItemsArrayList[index].verseUid = uidItem["uid"] as String
            }
        }
    }
}
