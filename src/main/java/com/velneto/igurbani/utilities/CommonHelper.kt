/*
 * Sets default preferences, repairs Gurmukhi text and imports favorites and history, either from
 * fixed JSON files in the app's SGGS directory or from a file the user picks. A picked file is
 * first sniffed as text, then treated as JSON if it has a .json extension or starts with "{"; JSON
 * goes to the overloads that take the completion before the view model. Other text is split into
 * lines, each line is cleaned with cleanGurmukhi and looked up as a verse in its own coroutine,
 * and the results land in the view model's customImportListOfVerseIdArrays before being appended
 * through UserDataService. Results reach the caller only through suspend completion callbacks, and
 * the view models' LiveData is updated with postValue. getUserDataFileData copies a picked file to
 * a temp file before parsing it into a map.
 */
package com.velneto.igurbani.utilities

import android.content.Context
import android.net.Uri
import androidx.core.net.toFile
import com.velneto.igurbani.models.Favorites
import com.velneto.igurbani.models.History
import com.velneto.igurbani.services.shabadFavorites.ShabadFavoritesFolder
import com.velneto.igurbani.services.shabadHistory.ShabadHistoryItem
import com.velneto.igurbani.services.userData.AppendFavoritesResult
import com.velneto.igurbani.services.userData.AppendHistoryResult
import com.velneto.igurbani.services.userData.ProcessFavoritesType
import com.velneto.igurbani.services.userData.ProcessHistoryType
import com.velneto.igurbani.services.userData.UserDataService
import com.velneto.igurbani.viewmodels.FavoritesVersesViewModel
import com.velneto.igurbani.viewmodels.HistoryVersesViewModel
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStreamReader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds no mutable state of its own; the shared state is the view model lists passed in, and each
 * import reports success or failure through its completion argument rather than by returning.
 */
object CommonHelper {
    /**
     * importFavorites and importHistory read these two names from the SGGS directory and parse
     * their contents as JSON whatever the extension says.
     */
    private const val favoritesFileName = "iGurbaniFavorites.igb"
    private const val historyFileName = "iGurbaniHistory.igb"
    /**
     * copyUserDataFileToTemp always writes to this one name, so each new copy replaces the
     * previous one.
     */
    private const val tempUserDataFileName = "tempDataFile.igb"
    private const val PREFS_FILE = "iGurbaniPreferences"

    const val userDataFileName = "iGurbaniUserData.igb"

    /**
     * Overwrites every listed key, so calling this after the user has changed settings discards
     * those changes.
     */
    fun setDefaults(mContext: Context) {
        val sharedPreferences = mContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()

        // The search starts empty, with the Gurmukhi keyboard shown and index 0 for the search-by,
        // writer and raag choices.
        editor.putString("searchString", "")
        editor.putBoolean("showGurmukhiKeyboard", true)
        editor.putString("searchScripture", "Z")
        editor.putInt("searchSearchBy", 0)
        editor.putInt("searchWriter", 0)
        editor.putInt("searchRaag", 0)
        editor.putBoolean("dayModeSwitch", false)
        editor.putBoolean("gurmukhiSwitch", true)
        editor.putInt("gurmukhiStepper", 22)
        editor.putBoolean("gurmukhiVishraamSwitch", true)
        editor.putBoolean("gurmukhiLarivaarSwitch", false)
        editor.putBoolean("transliterationSwitch", false)
        editor.putInt("transliterationStepper", 16)
        editor.putBoolean("englishSSKSwitch", true)
        editor.putInt("englishSSKStepper", 12)
        editor.putBoolean("englishBMSSwitch", false)
        editor.putInt("englishBMSStepper", 16)
        editor.putBoolean("sggsDarpanSwitch", false)
        editor.putInt("sggsDarpanStepper", 16)
        editor.putBoolean("punjabiBMSSwitch", false)
        editor.putInt("punjabiBMSStepper", 16)
        editor.putBoolean("faridkotTeekaSwitch", false)
        editor.putInt("faridkotTeekaStepper", 16)
        editor.putBoolean("santHariSinghSwitch", false)
        editor.putInt("santHariSinghStepper", 16)
        editor.putBoolean("exportToDB", false)
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // reads straight after this call already see the defaults.
        editor.apply()
    }

    /**
     * Runs a fixed series of plain substring replacements in order, so each step sees the output
     * of the ones before it; the result goes into verse lookups, so its output must stay as the
     * database expects.
     */
    fun cleanGurmukhi(gurmukhi: String): String {
        // Must stay ahead of the next replacement: that one matches this pattern's prefix, and if
        // it ran first, this longer sequence could never match.
        var cleanGurmukhi = gurmukhi.replace("Ë†Ã˜", "N")
        cleanGurmukhi = cleanGurmukhi.replace("Ë†", "N")
        cleanGurmukhi = cleanGurmukhi.replace("Ëœ", "˜")
        cleanGurmukhi = cleanGurmukhi.replace("Ã§", "ç")
        cleanGurmukhi = cleanGurmukhi.replace("â€", "†")
        cleanGurmukhi = cleanGurmukhi.replace("Â¨", "¨")
        cleanGurmukhi = cleanGurmukhi.replace("Â´", "´")
        cleanGurmukhi = cleanGurmukhi.replace("Ã\u008d", "Í")
        cleanGurmukhi = cleanGurmukhi.replace("Ãš", "Ú")
        cleanGurmukhi = cleanGurmukhi.replace("Â®", "®")
        cleanGurmukhi = cleanGurmukhi.replace("Ã¼", "ü")

        // Runs last, so every "´" gets U+2060 on both sides, including any that the replacement
        // above produced.
        cleanGurmukhi = cleanGurmukhi.replace("´", "\u2060´\u2060")

        return cleanGurmukhi
    }

    /**
     * Returns at once; the read and import run in a new coroutine on Dispatchers.IO, and
     * completion is called from there.
     */
    fun importFavorites(
        context: Context,
        favoritesVersesViewModel: FavoritesVersesViewModel,
        databaseManager: DatabaseManager,
        completion: suspend (Boolean) -> Unit
    ){

        // This scope is created on the spot and nothing keeps its Job, so the caller can neither
        // await nor cancel the import.
        CoroutineScope(Dispatchers.IO).launch {
            // If createDir returns null, string concatenation turns it into the text "null", so
            // the path becomes "null/iGurbaniFavorites.igb" and the exists check below decides the
            // outcome.
            val filePath = Utils.createDir(context, "SGGS")?.absolutePath + "/" + favoritesFileName
            val file = File(filePath)

            // A missing file or a directory at that path reports false without reading anything.
            if (file.exists() && file.isFile) {
                try {
                    // Extract the JSON string from the file

                    val jsonString: String = file.readText()

                    // Parse the JSON string to obtain a JsonObject
                    val jsonObject = JSONObject(jsonString)

                    // Import the data from the JsonObject
                    jsonObjectToFavoritesBody(
                        jsonObject,
                        databaseManager,
                        completion,
                        favoritesVersesViewModel
                    )
                } catch (e: IOException) {
                    // If something goes wrong while
                    // extracting, parsing, or importing
                    // the data, return false
                    println(e)
                    completion(false)
                } catch (e: JSONException) {
                    // If something goes wrong while
                    // extracting, parsing, or importing
                    // the data, return false
                    println(e)
                    completion(false)
                }
            } else {
                // If the file doesn't exist, return false
                completion(false)
            }

        }


    }

    /**
     * withContext waits for the launched child below and all of its own children, so this suspend
     * call returns only after the import has run to the point where appendFavorites has been
     * called.
     */
    suspend fun importCustomFavorites(
        context: Context,
        filepath: Uri,
        userDataService: UserDataService,
        historyVersesViewModel: HistoryVersesViewModel,
        favoritesVersesViewModel: FavoritesVersesViewModel,
        databaseManager: DatabaseManager,
        completion: suspend (Boolean) -> Unit
    ) = withContext(Dispatchers.Default) {
        launch {

            // Builds a File from the Uri's path, while isExternalFileText opens the Uri through
            // the content resolver, so the two checks can read from different places; path is
            // asserted non-null here.
            val file = File(filepath.path!!)
            val isTextFileBoolean = isExternalFileText(filepath.toString(), context)

            // Determine whether file is JSON based on:
            // 1) File type = JSON
            // OR
            // 2) First character of the text string is "{"
            val isJsonFile: Boolean = if (isTextFileBoolean) {
                // Runs before the extension test and reads the whole file, even for a .json file
                // that the extension alone would settle.
                val isJsonFileCharResult = isJsonFileCharCheck(file)
                when {
                    file.extension == "json" -> true
                    isJsonFileCharResult -> true
                    else -> false
                }
            } else {
                // A file that fails the text sniff is never JSON, even with a .json extension, and
                // then reaches the final completion(false).
                false
            }

            if (isJsonFile) {
                try {

                    // The ImportCustomFavorites extension reads the JSON and also converts the
                    // legacy list into the saved favorites folder.
                    importCustomFavorites(context, filepath, completion, databaseManager, favoritesVersesViewModel, userDataService)

                } catch (e: IOException) {
                    println(e)
                    completion(false)
                } catch (e: JSONException) {
                    // If something goes wrong while
                    // extracting, parsing, or importing
                    // the data, return false
                    println(e)
                    completion(false)

                }

            } else {
                if (isTextFileBoolean) {
                    // Reads through the Uri's path with UTF-8; this call sits outside the try, so
                    // a read error here escapes rather than reporting false.
                    val importedString = readFileAsTextUsingInputStream(filepath.path!!)
                    // split then dropLastWhile removes only trailing empty pieces: "a\n\nb\n\n"
                    // gives ["a", "", "b"], keeping the blank line in the middle, and a "\r" from
                    // a CRLF ending stays on its line.
                    val importedStringLines =
                        importedString.split("\n".toRegex()).dropLastWhile { it.isEmpty() }
                            .toTypedArray()

                    // Reset before the lookups so ids from an earlier import don't carry into this
                    // one. One slot per line keeps the file's order whatever order the lookups end in.
                    favoritesVersesViewModel.customImportListOfVerseIdArrays = ArrayList(importedStringLines.map { arrayListOf<Int>() })
                    // An empty array reports false; the sniff already rejects empty files, so this
                    // catches, for example, a file holding only newlines.
                    if (importedStringLines.isNotEmpty()) {

                        try {

                            // Every lookup gets its own child coroutine, so lookups can run at the
                            // same time on the Default dispatcher.
                            val futuresList: ArrayList<Job> = ArrayList()


                            for (i in importedStringLines.indices) {

                                futuresList += launch {

                                    var gurmukhiLine = cleanGurmukhi(importedStringLines[i])

                                    // A failed lookup leaves an empty list in the slot, so that
                                    // line is skipped later instead of failing the whole import.
                                    databaseManager.dbGetVerseIDFromFirstGurmukhi(gurmukhiLine) {
                                        // Writing by index i keeps the file's line order whatever
                                        // order the lookups finish in.
                                        favoritesVersesViewModel.customImportListOfVerseIdArrays.set(i,
                                            when(it){
                                                is DbGetVerseIDFromFirstGurmukhiResult.ResponseGetVerseIDFromFirstGurmukhiSuccessful ->{
                                                    it.result
                                                }
                                                is DbGetVerseIDFromFirstGurmukhiResult.ResponseGetVerseIDFromFirstGurmukhiFailed ->{
                                                    arrayListOf()
                                                }
                                            }
                                        )
                                    }

                                }

                            }

                            // Waits for every lookup coroutine before the slots are read.
                            futuresList.forEach {
                                it.join()
                            }

                            // Only the first id of each non-empty slot is kept: slots [[12, 40],
                            // [], [7]] give verseIds [12, 7], so unmatched lines drop out
                            // silently.
                            val verseIds: ArrayList<Int> = ArrayList()

                            for (idArray in favoritesVersesViewModel.customImportListOfVerseIdArrays) {
                                if (idArray.size > 0) {
                                    verseIds.add(idArray[0])
                                }
                            }

                            // Called even when verseIds is empty, for example when no line
                            // matched; success or failure then depends on appendFavorites alone.
                            userDataService.appendFavorites(
                                verseIds,
                                ProcessFavoritesType.CustomFilePath,
                                null
                            ) { result, favoritesFolder ->
                                when(result) {
                                    is AppendFavoritesResult.AppendFavoritesSuccess -> {
                                        // postValue is used because this runs on a background
                                        // thread; observers see the new folder on the main thread,
                                        // possibly after completion(true) has already run.
                                        favoritesVersesViewModel.favoritesVersesLiveData.postValue(favoritesFolder)
                                        completion(true)
                                    }
                                    is AppendFavoritesResult.AppendFavoritesFailure -> {
                                        completion(false)
                                    }
                                }

                            }


                        } catch (e: IOException) {
                            println(e)
                            completion(false)
                        } catch (e: JSONException) {
                            // If something goes wrong while
                            // extracting, parsing, or importing
                            // the data, return false
                            println(e)
                            completion(false)

                        }
                    } else {

                        completion(false)

                    }
                } else {
                    completion(false)
                }
            }
        }
    }



    /**
     * Moves onto Dispatchers.Default and hands off to jsonObjectToFavoritesBody, which takes
     * completion before the view model, the order importFavorites also uses.
     */
    internal suspend fun jsonObjectToFavorites(jsonObj: JSONObject, databaseManager: DatabaseManager, favoritesVersesViewModel: FavoritesVersesViewModel, completion: suspend (Boolean) -> Unit): Unit = withContext(
        Dispatchers.Default){

        jsonObjectToFavoritesBody(jsonObj, databaseManager, completion, favoritesVersesViewModel)

    }

    /**
     * Same flow as importFavorites, but reads the history file and passes the parsed object to the
     * jsonObjectToHistory overload that takes completion third.
     */
    fun importHistory(
        context: Context,
        historyVersesViewModel: HistoryVersesViewModel,
        databaseManager: DatabaseManager,
        completion: suspend (Boolean) -> Unit
    ){

        CoroutineScope(Dispatchers.IO).launch {

            // A null directory becomes the text "null" here, as in importFavorites.
            val filePath = Utils.createDir(context, "SGGS")?.absolutePath + "/" + historyFileName
            val file = File(filePath)

            if (file.exists() && file.isFile) {
                try {
                    // Extract the JSON string from the file
                    val jsonString: String = file.readText()

                    // Parse the JSON string to obtain a JsonObject
                    val jsonObject = JSONObject(jsonString)

                    // Import the data from the JsonObject
                    jsonObjectToHistory(
                        jsonObject,
                        databaseManager,
                        completion,
                        historyVersesViewModel
                    )
                } catch (e: IOException) {
                    // If something goes wrong while
                    // extracting, parsing, or importing
                    // the data, return false
                    completion(false)
                    // Unlike the other handlers, this one reports false before printing the
                    // exception.
                    println(e)
                } catch (e: JSONException) {
                    // If something goes wrong while
                    // extracting, parsing, or importing
                    // the data, return false
                    println(e)
                    completion(false)

                }
            } else {
                // If the file doesn't exist, return false
                completion(false)
            }

        }

    }

    /**
     * Mirrors importCustomFavorites step for step, but resolves lines into the history view model
     * and appends through appendHistory.
     */
    suspend fun importCustomHistory(
        context: Context,
        filepath: Uri,
        userDataService: UserDataService,
        historyVersesViewModel: HistoryVersesViewModel,
        favoritesVersesViewModel: FavoritesVersesViewModel,
        databaseManager: DatabaseManager,
        completion: suspend (Boolean) -> Unit
    ) = withContext(Dispatchers.Default) {
        launch {

            val file = File(filepath.path!!)
            val isTextFileBoolean = isExternalFileText(filepath.toString(), context)

            // Determine whether file is JSON based on:
            // 1) File type = JSON
            // OR
            // 2) First character of the text string is "{"
            val isJsonFile: Boolean = if (isTextFileBoolean) {
                val isJsonFileCharResult = isJsonFileCharCheck(file)
                when {
                    file.extension == "json" -> true
                    isJsonFileCharResult -> true
                    else -> false
                }
            } else {
                false
            }

            if (isJsonFile) {
                try {
                    // The ImportCustomHistory extension reads the JSON and also converts the
                    // legacy list into the saved history.
                    importCustomHistory(context, filepath, completion, databaseManager, historyVersesViewModel, userDataService)
                } catch (e: IOException) {
                    // If something goes wrong while
                    // extracting, parsing, or importing
                    // the data, return false
                    println(e)
                    completion(false)
                } catch (e: JSONException) {
                    // If something goes wrong while
                    // extracting, parsing, or importing
                    // the data, return false
                    println(e)
                    completion(false)

                }
            } else {
                if (isTextFileBoolean) {
                    // This read sits outside the try below, so a failure here is not turned into
                    // completion(false).
                    val importedString: String = readFileAsTextUsingInputStream(filepath.path!!)

                    val importedStringLines: Array<String> =
                        importedString.split("\n".toRegex()).dropLastWhile { it.isEmpty() }
                            .toTypedArray()
                    if (importedStringLines.isNotEmpty()) {
                        try {
                            val futuresList: ArrayList<Job> = ArrayList()
                            // Reset only once there are lines, so an empty file leaves the
                            // previous import's slots in place; the favorites version resets
                            // before that check.
                            historyVersesViewModel.customImportListOfVerseIdArrays = ArrayList(importedStringLines.map { arrayListOf<Int>() })

                            for (i in importedStringLines.indices) {
                                // One child coroutine per line, each writing only its own slot i.
                                futuresList += launch {
                                    val gurmukhiLine = cleanGurmukhi(importedStringLines[i])

                                    databaseManager.dbGetVerseIDFromFirstGurmukhi(gurmukhiLine) {
                                        historyVersesViewModel.customImportListOfVerseIdArrays.set(i,
                                            when(it){
                                                is DbGetVerseIDFromFirstGurmukhiResult.ResponseGetVerseIDFromFirstGurmukhiSuccessful ->{
                                                    it.result
                                                }
                                                is DbGetVerseIDFromFirstGurmukhiResult.ResponseGetVerseIDFromFirstGurmukhiFailed ->{
                                                    arrayListOf()
                                                }
                                            }
                                        )
                                    }

                                }

                            }

                            futuresList.forEach {
                                it.join()
                            }

                            // Takes the first id per matched line, in file order, as in the
                            // favorites import.
                            val verseIds: ArrayList<Int> = ArrayList()

                            for (idArray in historyVersesViewModel.customImportListOfVerseIdArrays) {
                                if (idArray.size > 0) {
                                    verseIds.add(idArray[0])
                                }
                            }

                            // Called even when verseIds is empty.
                            userDataService.appendHistory(
                                verseIds,
                                ProcessHistoryType.CustomFilePath,
                                null
                            ) { result, historyItems ->
                                when(result){
                                    is AppendHistoryResult.AppendHistorySuccess -> {
                                        // postValue from this background thread; the LiveData
                                        // value may be applied after completion(true) runs.
                                        historyVersesViewModel.historyVersesLiveData.postValue(historyItems)

                                        completion(true)
                                    }
                                    is AppendHistoryResult.AppendHistoryFailed -> {

                                        completion(false)
                                    }
                                }

                            }
                        } catch (e: IOException) {
                            println(e)
                            completion(false)
                        } catch (e: JSONException) {
                            // If something goes wrong while
                            // extracting, parsing, or importing
                            // the data, return false
                            println(e)
                            completion(false)
                        }
                    } else {
                        completion(false)
                    }
                } else {
                    completion(false)
                }
            }
        }
    }



    /**
     * Moves onto Dispatchers.Default and calls the jsonObjectToHistory overload that takes
     * completion before the view model; argument order chooses the overload.
     */
    internal suspend fun jsonObjectToHistory(jsonObj: JSONObject, databaseManager: DatabaseManager, historyVersesViewModel: HistoryVersesViewModel, completion: suspend (Boolean) -> Unit): Unit = withContext(
        Dispatchers.Default){

        jsonObjectToHistory(jsonObj, databaseManager, completion, historyVersesViewModel)

    }

    /**
     * Looks up uids for the history items' v1 verse ids, stores each uid on every matching item,
     * then builds ShabadHistoryItems through AddUidsAction and returns them newest first.
     */
    fun addUids(historyItemsArrayList: ArrayList<History>, databaseManager: DatabaseManager) : ArrayList<ShabadHistoryItem> {

        // Starts as the items' v1 ids as strings, in list order; the callback below replaces its
        // contents with uids.
        val ids: ArrayList<String> = ArrayList(historyItemsArrayList.map { it.verseId.toString() })
        val shabadHistoryItems: ArrayList<ShabadHistoryItem> = ArrayList()

        // Replaces the v1 ids with their uids and stores each uid on the matching history items
        val addUidsCallback = { uidArray: ArrayList<Map<String, Any>> ->

            ids.clear()
            for (uidMap in uidArray) {
                // Each returned map must hold "uid" as a String and "id" as an Int, or these casts
                // throw ClassCastException.
                ids.add(uidMap["uid"] as String)

                val currentV1Id = uidMap["id"] as Int

                val indexesToChange: ArrayList<Int> = ArrayList()

                // Collects every match, not just the first: verseIds [5, 9, 5] and a map with id 5
                // and uid "a" set uid "a" on items 0 and 2.
                for (i in historyItemsArrayList.indices) {
                    if (historyItemsArrayList[i].verseId == currentV1Id) {
                        indexesToChange.add(i)
                    }
                }

                for (index in indexesToChange) {
                    historyItemsArrayList[index].verseUid = uidMap["uid"] as String
                }

            }

        }

        // The callback mutates both ids and the history items passed in, so the caller's list
        // gains uids as a side effect.
        databaseManager.getUidsFromV1VerseIds(ids, addUidsCallback)

        // AddUidsAction builds a ShabadHistoryItem from each returned row and adds it to
        // shabadHistoryItems.
        databaseManager.getVerseUids(ids, AddUidsAction(historyItemsArrayList, shabadHistoryItems))
        // The rows come back in the database's order; history is kept newest first.
        shabadHistoryItems.sortByDescending { it.createdDate }

        // A new list; historyItemsArrayList itself is not reordered.
        return shabadHistoryItems

    }


    /**
     * Forwards what fetchUserData returns unchanged; either value may be null, so callers must
     * handle a missing history or folder.
     */
    suspend fun importUserData(
        userDataService: UserDataService,
        completion: suspend (ArrayList<ShabadHistoryItem>?, ShabadFavoritesFolder?) -> Unit
    ) {

        userDataService.fetchUserData { shabadHistoryItems, shabadFavoritesFolder ->
            completion(shabadHistoryItems, shabadFavoritesFolder)
        }

    }



    /**
     * Results go through a ConvertLegacyDataCallback built around completion, and that object is
     * invoked at once, rather than to completion directly.
     */
    suspend fun convertLegacyData(userDataService: UserDataService, legacyHistory: ArrayList<History>?, legacyFavorites: ArrayList<Favorites>?, completion: suspend (ArrayList<ShabadHistoryItem>, ShabadFavoritesFolder) -> Unit) {

        userDataService.convertLegacy(legacyHistory, legacyFavorites) { convertedHistoryItems, convertedFavoritesFolder ->
            ConvertLegacyDataCallback(completion)(convertedHistoryItems, convertedFavoritesFolder)
        }

    }

    /**
     * A file counts as text when it can be read, is not empty and its first 1024 bytes hold no
     * NUL byte.
     */
    private fun isExternalFileText(uriString: String, context: Context): Boolean {
        return try {
            context.contentResolver.openInputStream(Uri.parse(uriString))?.use { input ->
                val buffer = ByteArray(1024)
                // Only one read is checked, and it may return fewer than 1024 bytes; a zero-length
                // file makes read return -1, giving false.
                val count = input.read(buffer)
                // A 3-byte file "abc" gives count 3 with no zero byte, so true; any 0 byte among
                // the bytes read makes it false.
                count > 0 && (0 until count).none { buffer[it] == 0.toByte() }
            } ?: false
        } catch (e: IOException) {
            false
        }
    }

    /**
     * True when the first character after any leading white space is "{".
     */
    private fun isJsonFileCharCheck(file: File): Boolean {
        return try {
            // Reads the whole file as UTF-8 text: "  \n{...}" counts, while "[...]" does not.
            file.readText().trimStart().startsWith("{")
        } catch (e: IOException) {
            false
        }
    }

    private fun readFileAsTextUsingInputStream(path: String): String {
        // Throws FileNotFoundException, an IOException, when the path cannot be opened; use closes
        // the reader either way.
        return FileInputStream(path).bufferedReader(Charsets.UTF_8).use { it.readText() }
    }

    /*
    * @function copyUserDataFileToTemp -- Copy user data file to temp directory
    * @param fileURL - URL location of the file
    * @return the Uri of the temp file, or null if copying did not succeed
    * */
    private suspend fun copyUserDataFileToTemp(fileURL: Uri, context: Context) : Uri? {

        // Returns null instead of throwing when any step fails, since every Exception is caught
        // below.
        return try {
            val tempFileUri = Utils.getTempFileUri(tempUserDataFileName)
            if (tempFileUri.toFile().exists()) {

                // Deletes the old temp file first so the copy does not start from leftover
                // contents.
                Utils.deleteFile(tempFileUri.path!!) { }

            }

            // The copy callback is ignored; the temp Uri is returned once copyFile returns.
            Utils.copyFile(fileURL, tempFileUri, context) { }
            tempFileUri

        } catch (e: Exception) {
            println(e)
            null
        }


    }

    /**
     * Always returns a map: parsed JSON plus "fileUri", a "favorites" line list plus "fileUri", or
     * a single "Error" entry, so callers must check for the "Error" key.
     */
    suspend fun getUserDataFileData(fileUri: Uri, context: Context) : Map<String, Any> {

        val fileUriTemp: Uri? = copyUserDataFileToTemp(fileUri, context)

        return if(fileUriTemp != null){

            try {
                // A new default Gson per call; for a Map target, Gson reads JSON numbers as
                // Double, so an id of 3 comes back as 3.0.
                val gson: Gson = GsonBuilder().create()

                // An empty file makes fromJson return null, which leads to the error map below; a
                // top-level JSON array throws and goes to the text fallback.
                val map: Map<String, Any>? = InputStreamReader(FileInputStream(fileUriTemp.toFile()), Charsets.UTF_8).buffered().use { gson.fromJson(it, Map::class.java) } as? Map<String, Any>

                if (map != null) {
                    val mapMutable = map.toMutableMap()

                    // Records the temp copy, not the original Uri, so later steps read the copy.
                    mapMutable["fileUri"] = fileUriTemp

                    mapMutable

                } else {
                    mapOf(Pair("Error", "Unable to parse input file."))
                }

            } catch (e: Exception) {
                // Not JSON: a text file is taken as a favorites list, one Gurmukhi line each,
                // which importCustomFavorites matches to verses.
                if (isExternalFileText(fileUriTemp.toString(), context)) {
                    // lines splits on \n, \r\n and \r, and blank lines are dropped: "a\r\n\r\n
                    // \nb" gives ["a", "b"].
                    val lines = readFileAsTextUsingInputStream(fileUriTemp.path!!).lines().filter { it.isNotBlank() }
                    mapOf(Pair("favorites", ArrayList(lines)), Pair("fileUri", fileUriTemp))
                } else {
                    mapOf(Pair("Error", "Unable to parse input file."))
                }
            }

        } else {
            // Reached when the temp copy could not be made; same message as the parse failures.
            mapOf(Pair("Error", "Unable to parse input file."))
        }

    }


}
