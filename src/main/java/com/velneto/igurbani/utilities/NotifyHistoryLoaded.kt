/*
 * Stores loaded history in the view model's legacy value, empties the main history value, and then
 * calls completion with true.
 */
package com.velneto.igurbani.utilities

import com.velneto.igurbani.models.History
import com.velneto.igurbani.viewmodels.HistoryVersesViewModel

suspend fun notifyHistoryLoaded(
    historyVersesViewModel: HistoryVersesViewModel,
    historyItemsArrayList: ArrayList<History>, completion: suspend (Boolean) -> Unit
) {
    historyVersesViewModel.historyVersesLegacy.value = historyItemsArrayList
    historyVersesViewModel.historyVersesLiveData.value = arrayListOf()
    completion(true)
}
