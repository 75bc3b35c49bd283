/*
 * Creates requested ViewModels reflectively, handing each the same DatabaseManager.
 */
package com.velneto.igurbani.factories

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.velneto.igurbani.utilities.DatabaseManager

class ViewModelFactory(private val databaseManager: DatabaseManager): ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Needs a public constructor taking exactly databaseManager's runtime class, else
        // getConstructor throws.
        return modelClass.getConstructor(databaseManager.javaClass).newInstance(databaseManager)
    }

}
