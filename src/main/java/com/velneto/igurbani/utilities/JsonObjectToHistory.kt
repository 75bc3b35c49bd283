/*
 * Imports history from a JSON tree whose root has id "0" and title "Root"; any other root calls
 * completion(false). It clears legacy history on the main dispatcher and builds History entries
 * positioned by display_order. It then resolves verse details through getVerseUids, using the v1
 * id migration when any entry lacks verse_uid. Finally it hands the filled list to
 * notifyHistoryLoaded on the main dispatcher.
 */
package com.velneto.igurbani.utilities

import com.velneto.igurbani.models.History
import com.velneto.igurbani.viewmodels.HistoryVersesViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.json.JSONObject

suspend fun CoroutineScope.jsonObjectToHistory(
    jsonObj: JSONObject,
    databaseManager: DatabaseManager,
    completion: suspend (Boolean) -> Unit,
    historyVersesViewModel: HistoryVersesViewModel
) {
    // getString throws JSONException if either key is missing, so an incomplete root never reaches
    // completion(false).
    if ((jsonObj.getString("id") == "0") && (jsonObj.getString("title") == "Root")) {

        // launch returns without waiting, so the clear is queued on Main while parsing continues.
        launch(Dispatchers.Main) { clearHistoryLegacy(historyVersesViewModel) }

        val historyVersesObj = jsonObj.getJSONArray("history")
        val versesList: ArrayList<History> = arrayListOf()
        // A single entry without verse_uid switches the whole list to the v1 id path.
        var usingVerseV2 = true

        for (index in 0 until historyVersesObj.length()) {
            val jsonObj = historyVersesObj.getJSONObject(index)
            val history = History()

            history.createdDate = jsonObj["created_date"].toString()
            // The cast throws ClassCastException unless display_order holds an Int.
            history.displayOrder = jsonObj["display_order"] as Int

            if ((jsonObj.has("verse_uid")) && (!jsonObj.isNull("verse_uid"))) {
                history.verseUid = jsonObj["verse_uid"].toString()
            } else {
                usingVerseV2 = false

                if (jsonObj.has("id")) {
                    history.verseId = jsonObj["id"].toString().toInt()
                }
            }

            // Inserting at displayOrder needs that index to be at most the current size. For
            // example, orders 0, 1, 2 arriving in that sequence fill the list in order, but an
            // order of 1 arriving while the list is empty throws IndexOutOfBoundsException.
            versesList.add(history.displayOrder, history)
        }

        var v1Uids: ArrayList<String> = arrayListOf()

        if (!usingVerseV2) { // verse UID v1 -> v2 migration to handle Verse v1 IDs -> v2 UIDs.
            // In this branch the list holds v1 verse ids as strings, and that same list is passed
            // on to getVerseUids below.
            v1Uids = ArrayList(versesList.map { it.verseId.toString() })

            databaseManager.getUidsFromV1VerseIds(v1Uids, HistoryUidCallback(v1Uids, versesList))
        } else {
            v1Uids = ArrayList(versesList.map { it.verseUid.toString() })
        }

        databaseManager.getVerseUids(v1Uids) { uidArray ->
            uidArray.forEach { verseObj ->
                val uid = verseObj["uid"] as String

                // Every entry whose verseUid matches is filled, so duplicate verses in the history
                // each receive the details.
                versesList.indices.filter { versesList[it].verseUid == uid }.forEach { index ->
                    val cleanedGurmukhi = Utils.cleanGurmukhi(verseObj["gurmukhi"] as String)

                    versesList[index].apply {
                        ang = verseObj["ang"] as Int
                        // Missing text fields fall back to "Unknown"; ang, id, shabad_id and
                        // source_id have no fallback and throw if absent.
                        english = verseObj["ssk_english"] as String? ?: "Unknown"
                        gurmukhi = cleanedGurmukhi ?: "Unknown"
                        sectionName = verseObj["section_name"] as String? ?: "Unknown"
                        verseId = verseObj["id"] as Int
                        shabadId = verseObj["shabad_id"] as Int
                        sourceId = verseObj["source_id"] as Int
                        shabadUid = verseObj["shabad_uid"] as String? ?: "Unknown"
                        verseUid = verseObj["uid"] as String
                        writerName = verseObj["writer_name"] as String? ?: "Unknown"
                    }
                }
            }

            // runBlocking blocks the thread running this callback until notifyHistoryLoaded has
            // finished on the main dispatcher.
            runBlocking(Dispatchers.Main) {
                notifyHistoryLoaded(historyVersesViewModel, versesList, completion)
            }
        }
    } else {
        completion(false)
    }
}
