/*
 * Serves gutka verses and sections from the local database. Each call gets the DatabaseManager
 * instance through the application context and runs a query for the given id. It then converts
 * every DTO row to its model and passes the resulting array to the caller's completion callback.
 */
package com.velneto.igurbani.gutkaViewer.gutkaRepository

import com.velneto.igurbani.GlobalVariables
import com.velneto.igurbani.gutkaViewer.dtoModels.GutkaSectionDTO
import com.velneto.igurbani.gutkaViewer.dtoModels.GutkaVerseDTO
import com.velneto.igurbani.gutkaViewer.models.GutkaSection
import com.velneto.igurbani.gutkaViewer.models.GutkaVerse
import com.velneto.igurbani.utilities.DatabaseManager
import java.net.URL

internal class GutkaRepositorySQLite: GutkaRepository {

    override fun getBaniVerses(baniSectionId: Int, completion: (Array<GutkaVerse>) -> Unit) {

        val dbManager = DatabaseManager.getInstance(GlobalVariables.getAppContext().applicationContext)

        // The completion runs inside the query's callback, so the caller receives results only
        // when DatabaseManager invokes it. The map keeps the rows in the order the query returned
        // them.
        dbManager.baniDataQuery(baniSectionId) { results: Array<GutkaVerseDTO> -> completion(results.map { dto -> dto.toModel() }.toTypedArray()) }
    }

    override fun getGutkaSections(baniMenuId: Int, completion: (Array<GutkaSection>) -> Unit) {

        val dbManager = DatabaseManager.getInstance(GlobalVariables.getAppContext().applicationContext)

        dbManager.gutkaSectionsQuery(baniMenuId) { results: Array<GutkaSectionDTO> -> completion(results.map { dto -> dto.toModel() }.toTypedArray()) }
    }

    override fun getHTMLFileURL(baniSectionId: Int, completion: (URL?) -> Unit) {

        TODO("Not yet implemented")
    }

}
