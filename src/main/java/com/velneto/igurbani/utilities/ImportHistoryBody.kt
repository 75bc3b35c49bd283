/*
 * Loads the history backup iGurbaniHistory.igb from Documents/iGurbani, first moving it from plain
 * Documents if only the older location has it. The text is read line by line, parsed into a
 * JSONObject and passed to CommonHelper.jsonObjectToHistory, whose result goes on to completion. A
 * missing file gives completion(false), and so does any exception.
 */
package com.velneto.igurbani.utilities

import android.content.Context

import com.velneto.igurbani.GlobalVariables
import com.velneto.igurbani.viewmodels.HistoryVersesViewModel

import java.io.File

import org.json.JSONObject

suspend fun importHistoryBody(
    context: Context,
    completion: suspend (Boolean) -> Unit,
    databaseManager: DatabaseManager,
    historyVersesViewModel: HistoryVersesViewModel
) {
    // The file name is recorded in the application-wide GlobalVariables before any file is
    // touched.
    try {
        (context.applicationContext as GlobalVariables).setiGHistoryFile("iGurbaniHistory.igb")

        val root = Utils.getAbsoluteDir(context, "Documents/iGurbani")
        var iGFile = File(root, "iGurbaniHistory.igb")

        if (!iGFile.exists()) {

            if (!iGFile.parentFile!!.exists()) {
                iGFile.parentFile!!.mkdirs()
            }

            val oldRoot = Utils.getAbsoluteDir(context, "Documents")
            val oldIgbFile = File(oldRoot, "iGurbaniHistory.igb")

            if (oldIgbFile.exists()) {
                Utils.moveFile(
                    "iGurbaniHistory.igb",
                    oldRoot,
                    root,
                    { }
                )
            }

            iGFile = File(root, "iGurbaniHistory.igb")

            if (!iGFile.exists()) {
                completion(false)
                return
            }
        }

        // read text from file
        var fullJsonString: String = ""
        // forEachLine drops line terminators, so the lines are joined with nothing between them,
        // which leaves the JSON unchanged except where a line break falls inside a string value.
        iGFile.forEachLine {
            fullJsonString += it
        }

        val mJson = JSONObject(fullJsonString)

        CommonHelper.jsonObjectToHistory(mJson, databaseManager, historyVersesViewModel, { completion(it) })

    }
    catch (e: Exception) {
        e.printStackTrace()
        completion(false)
    }
}
