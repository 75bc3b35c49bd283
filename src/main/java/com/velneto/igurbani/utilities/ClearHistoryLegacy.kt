/*
 * Resets the view model's legacy history verses to a fresh empty list.
 */
package com.velneto.igurbani.utilities

import com.velneto.igurbani.viewmodels.HistoryVersesViewModel

suspend fun clearHistoryLegacy(historyVersesViewModel: HistoryVersesViewModel) {
    historyVersesViewModel.historyVersesLegacy.value = arrayListOf()
}
