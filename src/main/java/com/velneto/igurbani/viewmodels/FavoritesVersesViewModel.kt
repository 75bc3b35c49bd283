/*
 * Keeps the user's favorite verses in a root folder held in LiveData and saves them through
 * UserDataService. Adding builds an item from a verse and its metadata off the main thread,
 * inserts it on the main thread and then saves. Removing deletes by index at once and then saves
 * in the background. Saving reads the current folder, so the in-memory list must be changed before
 * a save is launched.
 */
package com.velneto.igurbani.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.velneto.igurbani.models.Favorites
import com.velneto.igurbani.services.shabad.models.ShabadMetadata
import com.velneto.igurbani.services.shabad.models.ShabadVerse
import com.velneto.igurbani.services.shabadFavorites.ShabadFavoritesFolder
import com.velneto.igurbani.services.shabadFavorites.ShabadFavoritesItem
import com.velneto.igurbani.services.userData.UserDataService

import java.util.Collections
import java.util.Date

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Singleton
class FavoritesVersesViewModel @Inject constructor (val userDataService: UserDataService) : ViewModel() {
    /**
     * Optional listener that updatedFavoritesArray calls with this view model; when it is unset,
     * that call does nothing.
     */
    var favoriteVersesUpdated: ((FavoritesVersesViewModel) -> Void?)? = null
    /**
     * Root folder with id 0 that starts empty; adds and removes change its lists in place without
     * setting a new value.
     */
    var favoritesVersesLiveData = MutableLiveData(ShabadFavoritesFolder(id = 0, title = "Root", favorites = arrayListOf(), folders = arrayListOf()))
    var favoriteVersesLegacy = MutableLiveData<ArrayList<Favorites>>()
    // Verse ids found per line of a plain-text import; filled from concurrent look-ups, so the
    // list is kept synchronized, also when replaced.
    var customImportListOfVerseIdArrays: MutableList<ArrayList<Int>> = Collections.synchronizedList(ArrayList())
        set(value) { field = Collections.synchronizedList(value) }
    fun updatedFavoritesArray () {
        if(this.favoriteVersesUpdated != null) {
            this.favoriteVersesUpdated?.invoke(this)
        }
    }
    fun addItemToFavorites (shabadVerse: ShabadVerse, shabadMetadata: ShabadMetadata): Job {
        return viewModelScope.launch(Dispatchers.Default) {
            // angId is the first space-separated token of the ang, so "45 x" gives 45 and a null
            // ang gives 0. A non-numeric token makes parseInt throw, and the item is not added.
            val newItem = ShabadFavoritesItem(
                angId = Integer.parseInt((shabadMetadata.ang ?: "0").split(" ")[0]),
                createdDate = Date(),
                english = shabadVerse.transliteration?.english ?: "",
                gurmukhi = shabadVerse.gurmukhi ?: "",
                raagEnglish = shabadMetadata.section.name ?: "",
                shabadUid = shabadMetadata.shabadUid ?: "",
                verseUid = shabadVerse.uid ?: "",
                shabadId = shabadMetadata.shabadId,
                verseId = shabadVerse.id,
                sourceId = shabadMetadata.source.id.toString(),
                sID = shabadMetadata.shabadId,
                writerEnglish = shabadMetadata.writer.name ?: "",
                0
            )
            // Semicolons and commas are removed from the stored Gurmukhi, so "a; b," becomes "a
            // b".
            newItem.gurmukhi = newItem.gurmukhi.replace(";", "")
            newItem.gurmukhi = newItem.gurmukhi.replace(",", "")
            // Inserting at 0 keeps the newest favorite first; if the LiveData holds no folder,
            // nothing is added. The list is changed on the main thread, where it is shown and
            // removed from.
            withContext(Dispatchers.Main) { favoritesVersesLiveData.value?.favorites?.add(0, newItem) }
            this@FavoritesVersesViewModel.saveToUserData()
        }
    }
    fun removeItemFromFavorites (index: Int) {
        // The index must be in 0 until size or removeAt throws; the removal happens on the
        // caller's thread.
        favoritesVersesLiveData.value?.favorites?.removeAt(index)
        viewModelScope.launch(Dispatchers.IO) {
            this@FavoritesVersesViewModel.saveToUserData()
        }
    }
    /**
     * Launches a child coroutine on Dispatchers.Default and returns its Job without waiting; a
     * null folder skips setFavoritesFolder, but saveUserData still runs.
     */
    private suspend fun saveToUserData (): Job {
        return viewModelScope.launch(viewModelScope.coroutineContext + Dispatchers.Default) {
            if (this@FavoritesVersesViewModel.favoritesVersesLiveData.value != null) {
                this@FavoritesVersesViewModel.userDataService.setFavoritesFolder(this@FavoritesVersesViewModel.favoritesVersesLiveData.value!!)
            }
            this@FavoritesVersesViewModel.userDataService.saveUserData()
        }
    }
}
