/*
 * Reads a history export chosen by URI as UTF-8 text, parses it as one JSON object and passes it
 * to jsonObjectToHistory. On success, the legacy history list is converted and posted to the view
 * model's LiveData. Failures report false through completion, and the caller resumes only after
 * the IO job ends.
 */
package com.velneto.igurbani.utilities

import android.content.Context
import android.net.Uri
import com.velneto.igurbani.services.userData.UserDataService
import com.velneto.igurbani.viewmodels.HistoryVersesViewModel
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

suspend fun CommonHelper.importCustomHistory(context: Context,
                                             filepath: Uri,
                                             completion: suspend (Boolean) -> Unit,
                                             databaseManager: DatabaseManager,
                                             historyVersesViewModel: HistoryVersesViewModel,
                                             userDataService: UserDataService)
    = coroutineScope {
    launch(Dispatchers.IO) {
        try {
            val stringBuilder = StringBuilder()
            val inputStream: InputStream? = context.contentResolver.openInputStream(filepath)
            // If openInputStream returns null, BufferedReader receives a null reader and its
            // constructor throws, which the outer catch reports as false.
            BufferedReader(inputStream?.let { InputStreamReader(it, Charsets.UTF_8) }).use {
                var line : String? = it.readLine()
                while (true) {
                    if (line == null) break
                    // Lines are joined without separators; whitespace between JSON tokens carries
                    // no meaning, so parsing is unaffected.
                    stringBuilder.append(line)
                    line = it.readLine()
                }
            }
            val json: JSONObject

            try {
                json = JSONObject(stringBuilder.toString())
            } catch (ex: Exception) {
                // Malformed JSON reports false directly and skips the stack trace printed by the
                // outer catch.
                completion(false)
                return@launch
            }

            jsonObjectToHistory(json, databaseManager, historyVersesViewModel) { success ->
                if (success) {
                    // A missing legacy list becomes an empty one, so the conversion receives a
                    // non-null list.
                    val value = if (historyVersesViewModel.historyVersesLegacy.value == null) {
                        ArrayList()
                    } else {
                        historyVersesViewModel.historyVersesLegacy.value!!
                    }

                    // Results go through postValue because this runs on an IO thread, where
                    // setValue would throw.
                    convertLegacyData(userDataService, value, null) { shabadHistoryItems, _ ->
                        historyVersesViewModel.historyVersesLiveData.postValue(shabadHistoryItems)
                        completion(true)
                    }
                } else {
                    completion(false)
                }
            }
        } catch (ex: java.lang.Exception) {
            // Errors outside JSON parsing are printed and reported as false.
            ex.printStackTrace()
            completion(false)
        }
    }
}
