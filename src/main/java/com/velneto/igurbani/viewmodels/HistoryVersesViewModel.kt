package com.velneto.igurbani.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.velneto.igurbani.models.History
import com.velneto.igurbani.services.shabad.models.ShabadMetadata
import com.velneto.igurbani.services.shabad.models.ShabadVerse
import com.velneto.igurbani.services.shabadHistory.ShabadHistoryItem
import com.velneto.igurbani.services.userData.UserDataService

import java.util.Collections
import java.util.Date

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@Singleton
class HistoryVersesViewModel @Inject constructor(private val userDataService: UserDataService) : ViewModel() {

	val historyVersesLiveData = MutableLiveData<ArrayList<ShabadHistoryItem>>()
	var historyVersesUpdated: ((HistoryVersesViewModel) -> Void?)? = null

	var historyVersesLegacy = MutableLiveData<ArrayList<History>>()
	// Verse ids found per line of a plain-text import; filled from concurrent look-ups, so the
	// list is kept synchronized, also when replaced.
	var customImportListOfVerseIdArrays: MutableList<ArrayList<Int>> = Collections.synchronizedList(ArrayList())
		set(value) { field = Collections.synchronizedList(value) }

	fun updatedHistoryArray() {
		historyVersesUpdated?.invoke(this)
	}

	suspend fun addItemToHistory(shabadVerse: ShabadVerse, shabadMetadata: ShabadMetadata): Job {
		return viewModelScope.launch(viewModelScope.coroutineContext + Dispatchers.Default) {
			// Only the first space-separated token of ang is parsed. A null ang becomes 0, and a
			// non-numeric token makes toInt throw.
			val ang = shabadMetadata.ang?.split(' ')?.get(0) ?: "0"
			val angInt = ang.toInt()
			val time = Date()
			val transliteration = shabadVerse.transliteration?.english ?: ""
			val gurmukhi = shabadVerse.gurmukhi ?: ""
			val section = shabadMetadata.section.name ?: ""
			val shabadUid = shabadMetadata.shabadUid ?: ""
			val verseUid = shabadVerse.uid ?: ""
			val shabadId = shabadMetadata.shabadId
			val verseId = shabadVerse.id
			val sourceId = shabadMetadata.source.id.toString()
			val sID = shabadMetadata.shabadId
			val writerName = shabadMetadata.writer.name ?: ""

			val shabadHistoryItem = ShabadHistoryItem(
				angInt,
				time,
				transliteration,
				gurmukhi,
				section,
				shabadUid,
				verseUid,
				shabadId,
				verseId,
				sourceId,
				sID,
				writerName,
				0
			)

			// Semicolons and commas are stripped from the stored Gurmukhi text.
			shabadHistoryItem.gurmukhi = shabadHistoryItem.gurmukhi.replace(";", "")
			shabadHistoryItem.gurmukhi = shabadHistoryItem.gurmukhi.replace(",", "")
			// The list is changed and the LiveData value set on the main thread, and saving runs
			// after it so setHistory receives the list with the new item.
			viewModelScope.launch(Dispatchers.Main) {
				var historyArray = historyVersesLiveData.value
				if (historyArray == null) {
					historyArray = ArrayList()
				}
				// New entries go in at index 0, so the list stays newest first.
				historyArray.add(0, shabadHistoryItem)
				historyVersesLiveData.value = historyArray

				saveToUserData()
			}
		}
	}

	/**
	 * Remove item from history at a specified index.
	 *
	 * @param index The index of history that will be removed.
	 */
	fun removeItemFromHistory(index: Int) {
		// A null list skips the removal, and an out-of-range index makes removeAt throw. The list
		// is changed in place and the value is not reassigned.
		historyVersesLiveData.value?.removeAt(index)
		viewModelScope.launch(Dispatchers.IO) {
			saveToUserData()
		}
	}

	/**
	 * Remove all items from history.
	 */
	fun removeAllItemsFromHistory() {
		historyVersesLiveData.value = arrayListOf()
		viewModelScope.launch(Dispatchers.IO) {
			saveToUserData()
		}
	}

	suspend fun saveToUserData(): Job {
		return viewModelScope.launch(viewModelScope.coroutineContext + Dispatchers.Default) {
			// With no list, history is left as it is, but user data is still saved.
			historyVersesLiveData.value?.let { userDataService.setHistory(it) }
			userDataService.saveUserData()
		}
	}
}
