package com.velneto.igurbani.services.userData

import android.content.Context
import com.velneto.igurbani.models.Favorites
import com.velneto.igurbani.models.History
import com.velneto.igurbani.services.shabadFavorites.ShabadFavoritesFolder
import com.velneto.igurbani.services.shabadFavorites.ShabadFavoritesItem
import com.velneto.igurbani.services.shabadFavorites.createFromLegacy
import com.velneto.igurbani.services.shabadHistory.ShabadHistoryItem
import com.velneto.igurbani.services.shabadHistory.createFromLegacy
import com.velneto.igurbani.utilities.DatabaseManager
import com.velneto.igurbani.utilities.Utils
import java.util.Date
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

@Singleton
class UserDataService @Inject constructor(
    private val context: Context,
    private val userDataRepository: UserDataRepository
){

    private var userId: String? = null
    private var userIsAnonymous = true
    private var createdDate: Date? = null
    private var lastLocalSync: Date? = null
    private var lastRemoteSync: Date? = null
    private var shabadHistory:  List<ShabadHistoryItem> = arrayListOf<ShabadHistoryItem>()
    /**
     * Empty root folder with id 0. Conversion and clearing rebuild it in the same shape.
     */
    private var shabadFavorites = ShabadFavoritesFolder(0, "Root", arrayListOf(), arrayListOf())

    private val saving = Mutex()

    // legacy
    private var favoriteVersesLegacy = ArrayList<Favorites>()
    private var historyVersesLegacy = ArrayList<History>()

    fun setUserId(userId: String) {
        this.userId = userId
    }

    fun getUserId(): String? {
        return userId
    }

    fun setUserIsAnonymous(isAnonymous: Boolean) {
        userIsAnonymous = isAnonymous
    }

    /**
     * True only when an id is set and the user is not anonymous.
     */
    fun userLoggedInAndNotAnonymous (): Boolean {
        if (userId != null) {
            return !userIsAnonymous
        }
        return false
    }

    suspend fun fetchUserData(clearLocalData: Boolean = false, completion: suspend (ArrayList<ShabadHistoryItem>?, ShabadFavoritesFolder?) -> Unit) {
        withContext(Dispatchers.Default) {

            // Clearing runs before the read, so fields are reset before any stored values are
            // assigned.
            if (clearLocalData) {
                clearUserData()
            }

            userDataRepository.get(context) { userData: UserData? ->
                if (userData != null) {
                    // assign user data vars
                    userId = userData.userId
                    userIsAnonymous = userData.userIsAnonymous
                    createdDate = userData.createdDate
                    lastLocalSync = userData.lastLocalSync
                    lastRemoteSync = userData.lastRemoteSync

                    launch(Dispatchers.Main) {
                        // assign userdata saved items
                        shabadHistory = userData.shabadHistory

                        shabadFavorites = userData.shabadFavorites

                        // Completion runs on the main dispatcher, only after history and favorites
                        // are assigned. The history is handed over as an ArrayList.
                        completion(shabadHistory as ArrayList<ShabadHistoryItem>, shabadFavorites)
                    }
                } else {
                    // With no stored data, completion gets nulls and runs on the repository
                    // callback's thread, not on the main dispatcher.
                    completion(null, null)
                }
            }
        }
    }

    suspend fun convertLegacy(shabadHistory: ArrayList<History>? = null, favorites: ArrayList<Favorites>? = null, completion: suspend (List<ShabadHistoryItem>, ShabadFavoritesFolder) -> Unit) {
        withContext(Dispatchers.Default) {

            if (shabadHistory != null) {
                historyVersesLegacy = shabadHistory
                this@UserDataService.shabadHistory = historyVersesLegacy.map { shabad -> ShabadHistoryItem.createFromLegacy(shabad) }

                // Display order is the list index, so three legacy entries get 0, 1 and 2 in their
                // legacy order.
                for (i in 0 until this@UserDataService.shabadHistory.size) {
                    this@UserDataService.shabadHistory[i].displayOrder = i
                }
            }

            // create favorites folder root from legacy, add row cnt as display order
            if (favorites != null) {
                favoriteVersesLegacy = favorites
                val folders = arrayListOf<ShabadFavoritesFolder>()
                val favoriteItems = favoriteVersesLegacy.map { favorite ->
                    ShabadFavoritesItem.createFromLegacy(
                        favorite
                    )
                } as ArrayList<ShabadFavoritesItem>
                // Replaces the whole favorites tree with a root (id 0) that has no subfolders,
                // only the converted items.
                this@UserDataService.shabadFavorites = ShabadFavoritesFolder(0, "Root", folders, favoriteItems)
                
                for (i in 0 until this@UserDataService.shabadFavorites.favorites.size) {
                    this@UserDataService.shabadFavorites.favorites[i].displayOrder = i
                }
            }

            // A null argument leaves that part unchanged, so completion receives the current
            // in-memory value. Saving runs after completion returns.
            completion(this@UserDataService.shabadHistory, this@UserDataService.shabadFavorites)

            saveUserData()
        }
    }

    public fun setHistory(shabadHistory:  ArrayList<ShabadHistoryItem>) {
        this@UserDataService.shabadHistory = shabadHistory
    }

    public fun setFavoritesFolder(shabadFavoritesFolder:  ShabadFavoritesFolder) {
        this@UserDataService.shabadFavorites = shabadFavoritesFolder
    }

    /**
     * Looks the verse ids up in the scripture database and adds those verses, in the given order,
     * at the end of folder, then saves. A null folder starts a new root folder, which replaces the
     * current favorites (as an import from a file does). Ids with no verse are skipped; with no
     * verse found nothing changes and the result is a failure. processType tells where the ids
     * came from.
     */
    suspend fun appendFavorites(verseIds: ArrayList<Int>, processType: ProcessFavoritesType, folder: ShabadFavoritesFolder?, completion: suspend (AppendFavoritesResult, ShabadFavoritesFolder) -> Unit) {
        val targetFolder = folder ?: ShabadFavoritesFolder(0, "Root", arrayListOf(), arrayListOf())
        val items = itemsForVerses(verseIds, targetFolder.favorites.size, ::ShabadFavoritesItem)
        if (items.isEmpty()) {
            completion(AppendFavoritesResult.AppendFavoritesFailure, shabadFavorites)
            return
        }
        targetFolder.favorites.addAll(items)
        if (folder == null) {
            shabadFavorites = targetFolder
        }
        saveUserData()
        completion(AppendFavoritesResult.AppendFavoritesSuccess, shabadFavorites)
    }

    /**
     * As appendFavorites, for history: the verses are added at the end of history, and a null
     * history starts a new list, which replaces the current history.
     */
    suspend fun appendHistory(verseIds: ArrayList<Int>, processType: ProcessHistoryType, history: ArrayList<ShabadHistoryItem>?, completion: suspend (AppendHistoryResult, ArrayList<ShabadHistoryItem>) -> Unit) {
        val targetHistory = history ?: ArrayList()
        val items = itemsForVerses(verseIds, targetHistory.size, ::ShabadHistoryItem)
        if (items.isEmpty()) {
            completion(AppendHistoryResult.AppendHistoryFailed, ArrayList(shabadHistory))
            return
        }
        targetHistory.addAll(items)
        shabadHistory = targetHistory
        saveUserData()
        completion(AppendHistoryResult.AppendHistorySuccess, targetHistory)
    }

    /**
     * One item for each verse row of verseIds, in the order of verseIds (repeats kept, unknown ids
     * skipped), made by make (the favorites or the history item's constructor, which take the same
     * fields), with display orders counting on from firstDisplayOrder.
     */
    private fun <T> itemsForVerses(verseIds: ArrayList<Int>, firstDisplayOrder: Int,
                                   make: (Int, Date, String, String, String, String, String, Int, Int, String, Int, String, Int) -> T): List<T> {
        var rows: List<Map<String, Any>> = arrayListOf()
        DatabaseManager.getInstance(context).getVersesFromIds(ArrayList(verseIds.map { it.toString() })) { rows = it }
        val verses = verseIds.mapNotNull { id -> rows.firstOrNull { it["id"] == id } }
        return verses.mapIndexed { index, verse ->
            make(
                verse["ang"] as Int,
                Date(),
                verse["ssk_english"] as String? ?: "",
                Utils.cleanGurmukhi(verse["gurmukhi"] as String),
                verse["section_name"] as String? ?: "",
                verse["shabad_uid"] as String? ?: "",
                verse["uid"] as String,
                verse["shabad_id"] as Int,
                verse["id"] as Int,
                verse["source_id"].toString(),
                verse["shabad_id"] as Int,
                verse["writer_name"] as String? ?: "",
                firstDisplayOrder + index
            )
        }
    }

    suspend fun clearUserData() {
        withContext(Dispatchers.Default) {
            userId = null
            userIsAnonymous = true
            lastLocalSync = null
            lastRemoteSync = null
            createdDate = null
            shabadHistory = arrayListOf<ShabadHistoryItem>()
            shabadFavorites = ShabadFavoritesFolder(0, "Root", arrayListOf(), arrayListOf())

            // Deletes the stored copy as well as resetting the in-memory state.
            userDataRepository.delete(context)
        }
    }

    suspend fun saveUserData() {
        // One save at a time, each taking the data as it is when its turn comes, so an earlier
        // save never overwrites a later one.
        withContext(Dispatchers.IO) { saving.withLock {
            // The creation date is set only on the first save and kept after that, while
            // lastLocalSync is stamped on every save.
            if (createdDate == null) {
                createdDate = Date()
            }

            val userData = UserData(
                userId = userId,
                userIsAnonymous = userIsAnonymous,
                createdDate = createdDate,
                lastLocalSync = Date(),
                lastRemoteSync = lastRemoteSync,
                shabadHistory = shabadHistory,
                shabadFavorites = shabadFavorites,
            )
            userDataRepository.save(context, userData)
        } }
    }

}

/**
 * Where the ids given to UserDataService.appendFavorites and appendHistory come from
 * (CustomFilePath: the lines of a file the user imports).
 */
enum class ProcessFavoritesType {
    CustomFilePath
}

enum class ProcessHistoryType {
    CustomFilePath
}

sealed class AppendFavoritesResult {
    object AppendFavoritesSuccess : AppendFavoritesResult()
    object AppendFavoritesFailure : AppendFavoritesResult()
}

sealed class AppendHistoryResult {
    object AppendHistorySuccess : AppendHistoryResult()
    object AppendHistoryFailed : AppendHistoryResult()
}
